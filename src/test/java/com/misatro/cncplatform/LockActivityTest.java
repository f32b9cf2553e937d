/*
 * Drives LockActivity under Robolectric by filling its four single-digit fields twice. The first
 * pass switches the title to the confirmation prompt. A matching second pass finishes the screen
 * with result 101 and writes the digest to PreferenceUtil; a mismatch shows a failure toast and
 * writes nothing.
 */
package com.misatro.cncplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.misatro.cncplatform.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The PIN lock: four digits twice store the PIN's MD5 digest; a different repeat is refused. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /**
     * Clears what earlier tests left, so a PIN stored by one test is not read by the next.
     */
    @Before
    public void forgetEarlierTests() throws Exception {
        AppState.reset();
    }

    /**
     * Puts one character in each field, in order; digits needs at least four characters or
     * substring throws. The tests expect the screen to react once the fourth field is set, with no
     * further click.
     */
    private static void type(Activity a, String digits) {
        int[] ids = {R.id.et_lock_one, R.id.et_lock_two, R.id.et_lock_three, R.id.et_lock_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) a.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void pinEnteredTwiceIsStoredAsItsMd5Digest() {
        ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup();
        LockActivity a = c.get();
        type(a, "1234");
        assertEquals(a.getString(R.string.lock_check), ((TextView) a.findViewById(R.id.tv_lock_title)).getText().toString());
        type(a, "1234");
        assertTrue(a.isFinishing());
        // 101 is the result code the screen sets when the PIN is confirmed.
        assertEquals(101, shadowOf(a).getResultCode());
        // The preference holds the hex digest, not the typed digits.
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", PreferenceUtil.getInstance(a).getLockPw());
    }

    @Test
    public void differentRepeatIsRefusedAndNothingStored() {
        LockActivity a = Robolectric.buildActivity(LockActivity.class).setup().get();
        type(a, "1234");
        type(a, "4321");
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.lock_edit_fail), ShadowToast.getTextOfLatestToast());
        // null shows the mismatch left the preference unset rather than keeping the first entry.
        assertEquals(null, PreferenceUtil.getInstance(a).getLockPw());
    }
}

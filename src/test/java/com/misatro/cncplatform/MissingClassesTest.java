/*
 * Checks three screens through their views under Robolectric: MainActivity with its menu fragment
 * placed behind the content, the horizontal list of shared users in ClientAddActivity, and the
 * company search dialog, which matches Korean initial consonants. Each test starts signed in as
 * "hong", with a matching UserData in Globals. The screens read the current user from
 * PreferenceUtil and look that id up in the user map.
 */
package com.misatro.cncplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.misatro.cncplatform.client.ClientDeptData;
import com.misatro.cncplatform.client.detail.ClientAddActivity;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.choice.HorizontalListView;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.menu.MenuData;
import com.misatro.cncplatform.menu.MenuFragment;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.web.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The own classes the first commit named but lacked, through the screens that use them: the
 * sliding activity, the horizontal list and the initial-consonant search.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingClassesTest {

    @Before
    public void signedIn() throws Exception {
        // Clears state left by other tests before the sign-in below is written.
        AppState.reset();
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putUserId("hong");
        // The first argument "7" is what the profile screen later receives as member_seq, and
        // "hong" near the end matches the user id stored above.
        Globals.getInstance().getUserDataMap().put("hong", new UserData("7", "1", "영업팀", "1", "", "", "0",
                "홍길동", "hong@example.com", "01012345678", "", "", "과장", "", "", "hong", "", false));
    }

    @Test
    public void mainActivityHostsMenuFragmentBehindWhichPicksTheContent() {
        // A single menu entry with the URL "/notice.do" gives MainActivity something to show; the
        // content frame is then expected to hold a WebFragment.
        Globals.getInstance().getMenuData().add(new MenuData("201001", "", R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, "공지사항", 1, "/notice.do", "Y", false));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work and short delays on the main looper, so the fragment transactions are
        // done before the fragments are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Fragment menu = a.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertTrue(menu instanceof MenuFragment);
        // The menu fragment's view sits directly in menu_frame, with no extra container in
        // between.
        assertSame(a.findViewById(R.id.menu_frame), menu.getView().getParent());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WebFragment);
    }

    @Test
    public void tapOnSharedUserInHorizontalListOpensTheirProfile() {
        ClientAddActivity a = Robolectric.buildActivity(ClientAddActivity.class).setup().get();
        // Runs the pending layout and adapter work so the list has child views to touch.
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView list = (HorizontalListView) a.findViewById(R.id.hlv_client_shere_user);
        View user = list.getChildAt(0);
        // Aims at the centre of the first child; y uses only the height because the child's top is
        // taken as zero in the list's coordinates.
        float x = user.getLeft() + user.getWidth() / 2f, y = user.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then an up at the same point, 50 ms apart and with no movement, make a tap
        // rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("member_seq"));
    }

    @Test
    public void companySearchMatchesInitialConsonantsAndLettersInARow() {
        // These three companies, one of them named partly in Latin letters, are the only entries
        // the search dialog can show.
        for (String name : new String[] {"삼성전자", "현대자동차", "LG화학"}) {
            Globals.getInstance().getClientDeptList().add(new ClientDeptData("1", name, name, "", "", "", "", "", "", "", "", "", false));
        }
        ClientAddActivity a = Robolectric.buildActivity(ClientAddActivity.class).setup().get();
        // Opens the company search dialog; its views are found through the latest dialog, not the
        // activity.
        a.findViewById(R.id.ll_client_company_search).performClick();
        EditText search = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_client_company_search);
        ListView companies = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_client_company_list);

        // Each pair is a query and the one company it should match. "ㅎㄷ" is the initials of 현대,
        // and "자ㄷ" mixes a full syllable with the initial of the next one. "ㅈㅈ" is the initials of
        // 전자 at the end of 삼성전자, and "g화" shows Latin letters match regardless of case.
        String[][] cases = {{"ㅎㄷ", "현대자동차"}, {"자ㄷ", "현대자동차"}, {"ㅈㅈ", "삼성전자"}, {"g화", "LG화학"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // The query is the assertion message, so a failure names the case.
            assertEquals(c[0], 1, companies.getAdapter().getCount());
            assertEquals(c[0], c[1], ((ClientDeptData) companies.getAdapter().getItem(0)).getCompanyName());
        }
        // The same initials in the wrong order, ㄷ before ㅎ, match nothing, so the letters must
        // follow each other in the name.
        search.setText("ㄷㅎ");
        assertEquals(0, companies.getAdapter().getCount());
    }
}

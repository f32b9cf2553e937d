/*
 * Drives the settings and profile screens end to end against the stub groupware server, each test
 * starting from a signed-in home screen. The pin helper plays the lock screen: it builds
 * LockActivity from the intent the settings screen asked with, types the digits and feeds the
 * lock's result code back, so the toggle icon and the stored MD5 hash can be checked. Profile
 * tests answer the album, camera and crop requests in the order the screen queues them. They then
 * read the server's users row and Globals to see what was sent and what was kept.
 */
package com.misatro.cncplatform.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.DeviceMedia;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.IntroActivity;
import com.misatro.cncplatform.LockActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.login.LoginActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.Md5Encryption;
import com.misatro.cncplatform.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupwareServer;
import stubserver.GroupwareServer.Row;

/** The settings screens (from home and from the slide menu), the profile screen and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private GroupwareServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts from AppState.reset(), then keeps the server AppState hands out so its
        // tables can be checked directly.
        AppState.reset();
        server = AppState.server();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // Reads which drawable resource the button's image was created from, so on and off states
        // are compared as R.drawable ids.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static PreferenceUtil prefs() {
        // The application-wide preferences, read back to check the stored PIN hash and sign-in
        // values.
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Enters the PIN in the lock screen the activity asked for (goes back from it if null) and hands its result back. */
    private static void pin(Activity asker, String digits, boolean twice) {
        // Consumes the request, so each call must follow exactly one click that asked for a PIN.
        Intent asked = shadowOf(asker).getNextStartedActivityForResult().intent;
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, asked).setup().get();
        // A null digits means no entry: back is pressed on the lock screen and the loop below runs
        // zero times, so only the lock's result code for going back is returned.
        if (digits == null) {
            lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        int[] ids = {R.id.et_lock_one, R.id.et_lock_two, R.id.et_lock_three, R.id.et_lock_four};
        // Rounds are 0 for null, 2 to set a new PIN (entry and confirmation) and 1 to check an
        // existing one; with "1357" and twice, the four fields get "1", "3", "5", "7" in each of
        // two rounds. digits must hold at least four characters or substring throws.
        for (int n = digits == null ? 0 : twice ? 2 : 1; n > 0; n--) {
            for (int i = 0; i < 4; i++) {
                ((EditText) lock.findViewById(ids[i])).setText(digits.substring(i, i + 1));
            }
        }
        // Result data is null: the asker gets only the lock's result code.
        shadowOf(asker).receiveResult(asked, shadowOf(lock).getResultCode(), null);
    }

    @Test
    public void homeSettingsShowTheVersionAndTurnThePinLockOnAndOff() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        home.findViewById(R.id.btn_home_setting).performClick();
        CncSettingActivity settings = AppState.next(home);
        // The version text carries its leading " | " separator.
        assertEquals(" | ver 1.0.0", text(settings, R.id.tv_app_version));
        // After the reset the lock starts off.
        assertEquals(R.drawable.btn_modify_off, icon(settings, R.id.ibtn_cnc_lock));

        settings.findViewById(R.id.ibtn_cnc_lock).performClick();
        // Turning the lock on needs the PIN twice.
        pin(settings, "1357", true);
        assertEquals(R.drawable.btn_modify_on, icon(settings, R.id.ibtn_cnc_lock));
        // Only the MD5 hash of the PIN is kept in the preferences, not the digits.
        assertEquals(new Md5Encryption().getMd5("1357"), prefs().getLockPw());
        settings.findViewById(R.id.ibtn_cnc_lock).performClick();
        // Turning it off asks once, then clears the stored hash to an empty string.
        pin(settings, "1357", false);
        assertEquals(R.drawable.btn_modify_off, icon(settings, R.id.ibtn_cnc_lock));
        assertEquals("", prefs().getLockPw());

        // The location switch needs no PIN and flips on at the first tap.
        settings.findViewById(R.id.ibtn_cnc_location).performClick();
        assertEquals(R.drawable.btn_modify_on, icon(settings, R.id.ibtn_cnc_location));
        settings.findViewById(R.id.rl_cnc_profile).performClick();
        assertEquals(ProfileSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slideMenuSettingsTurnThePinLockOnInsideTheMainScreen() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "201002");
        main.findViewById(R.id.btn_setting).performClick();
        // The fragment switch from the slide menu is checked only after AppState.settle(400).
        AppState.settle(400);
        // Slide-menu settings show as CncSettingFragment inside MainActivity, so the same view ids
        // are found through main.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CncSettingFragment);
        assertEquals(main.getString(R.string.settings), text(main, R.id.tv_content_title));
        assertEquals(" | ver 1.0.0", text(main, R.id.tv_app_version));

        main.findViewById(R.id.ibtn_cnc_lock).performClick();
        pin(main, "2468", true);
        assertEquals(R.drawable.btn_modify_on, icon(main, R.id.ibtn_cnc_lock));
        main.findViewById(R.id.ibtn_cnc_lock).performClick();
        pin(main, null, false); // back from the unlock screen: the PIN stays, and so does the lock
        assertEquals(R.drawable.btn_modify_on, icon(main, R.id.ibtn_cnc_lock));
        main.findViewById(R.id.ibtn_cnc_lock).performClick();
        pin(main, "2468", false);
        assertEquals(R.drawable.btn_modify_off, icon(main, R.id.ibtn_cnc_lock));
        assertEquals("", prefs().getLockPw());
    }

    /** Taps the field's button, types the value and taps it again to save. */
    private static String edit(Activity a, int button, int field, String value) {
        // The first click opens the field for editing and the second saves it; each save must show
        // the modify_complet toast.
        a.findViewById(button).performClick();
        ((EditText) a.findViewById(field)).setText(value);
        a.findViewById(button).performClick();
        assertEquals(a.getString(R.string.modify_complet), ShadowToast.getTextOfLatestToast());
        // Returns what the field holds after saving, which the test later compares with the next
        // sign-in's data instead of the typed literal.
        return ((EditText) a.findViewById(field)).getText().toString();
    }

    /** Hands the screen's last request the answer of the app it asked (album, camera, crop). */
    private static Intent answer(Activity a, Intent data) {
        // Answers the oldest pending request-for-result with RESULT_OK; the request is returned so
        // the caller can check which app was asked, as with the crop action.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        return asked;
    }

    @Test
    public void profileChangesAreSentStoredAndReturnedByTheNextLogin() throws Exception {
        DeviceMedia.install();
        // A 600x800 photo in a Camera folder whose Uri is used as the album pick.
        Uri picked = DeviceMedia.photo("Camera", "me.png", 600, 800);
        HomeActivity home = AppState.home("hong", "1234");
        home.findViewById(R.id.tv_login_user_info).performClick();
        ProfileSettingActivity profile = AppState.next(home);
        // The profile screen opens from the user info on home and shows the signed-in user's name
        // and mail from the server.
        assertEquals("홍길동", text(profile, R.id.tv_profile_setting_user_name));
        assertEquals("hong@mailcorp.example", text(profile, R.id.et_profile_setting_email));

        profile.findViewById(R.id.rl_profile_setting_photo).performClick();
        profile.findViewById(R.id.btn_photo_gallery).performClick();
        // Album route: the pick is answered with the photo's Uri, then the crop request that
        // follows is answered with no data; after that the users row holds a FILE_URL under
        // /upload/photo/.
        answer(profile, new Intent().setData(picked));
        assertEquals("com.android.camera.action.CROP", answer(profile, null).getAction());
        String album = server.first("users", "USER_ID", "hong").get("FILE_URL");
        assertTrue(album, album.startsWith("/upload/photo/"));
        profile.findViewById(R.id.rl_profile_setting_photo).performClick();
        profile.findViewById(R.id.btn_photo_camera).performClick();
        // peek leaves the camera request queued so the next answer call still takes it; shoot
        // makes the capture 300x300. Two answers follow, camera then crop.
        DeviceMedia.shoot(shadowOf(profile).peekNextStartedActivityForResult().intent, 300, 300);
        answer(profile, null);
        answer(profile, null);
        String photo = server.first("users", "USER_ID", "hong").get("FILE_URL");
        assertFalse(photo.equals(album));
        // The uploaded bytes decode to a 300-wide bitmap, the camera shot's size, and Globals
        // keeps the new file URL for hong.
        Bitmap sent = BitmapFactory.decodeByteArray(server.uploaded(photo), 0, server.uploaded(photo).length);
        assertEquals(300, sent.getWidth());
        assertEquals(photo, Globals.getInstance().getUserDataMap().get("hong").getFile_url());
        ImageView shown = (ImageView) profile.findViewById(R.id.iv_profile_setting_user_photo);
        AppState.untilPhoto(shown);

        // Each edit returns the saved field text for the later sign-in check.
        String tel = edit(profile, R.id.btn_profile_setting_bizcall, R.id.et_profile_setting_bizcall, "02-555-0101");
        String mobile = edit(profile, R.id.btn_profile_setting_mobile, R.id.et_profile_setting_mobile, "010-9999-0001");
        edit(profile, R.id.btn_profile_setting_email, R.id.et_profile_setting_email, "gildong@mailcorp.example");
        edit(profile, R.id.btn_profile_setting_keyword, R.id.et_profile_setting_keyword, "모바일 & 웹");
        // The password dialog takes the old password "1234" and the new one twice.
        profile.findViewById(R.id.ll_password_modify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_before_pw)).setText("1234");
        ((EditText) dialog.findViewById(R.id.et_dialog_new_pw)).setText("5678");
        ((EditText) dialog.findViewById(R.id.et_dialog_new_pw_confirm)).setText("5678");
        dialog.findViewById(R.id.btn_dialog_pw_modify_ok).performClick();
        Row hong = server.first("users", "USER_ID", "hong");
        // The server keeps the MD5 of the new password, while the preferences keep it as typed.
        assertEquals(new Md5Encryption().getMd5("5678"), hong.get("PASSWORD_MD5"));
        assertEquals("5678", prefs().getUserPw());
        // The keyword with Korean text and an ampersand arrives unchanged, so the form encoding
        // keeps it intact.
        assertEquals("모바일 & 웹", hong.get("KEYWORD"));

        // Drains home's queue of started activities before signing in again.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the album and crop screens asked for above
        }
        // Globals and the activity list are emptied so the next sign-in loads user data from the
        // server instead of the copy edited above.
        Globals.getInstance().clear();
        Globals.mActivityList.clear();
        // Signs in with the new password, then checks each edited field as the server returned it.
        AppState.home("hong", "5678");
        UserData me = Globals.getInstance().getUserDataMap().get("hong");
        assertEquals(tel, me.getBizCall());
        assertEquals(mobile, me.getPhone());
        assertEquals("gildong@mailcorp.example", me.getEmail());
        assertEquals("모바일 & 웹", me.getKeyword());
        assertEquals(photo, me.getFile_url());
    }

    @Test
    public void logoutClearsTheSignInAndTheLauncherShowsTheLoginForm() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        home.findViewById(R.id.tv_login_user_info).performClick();
        ProfileSettingActivity profile = AppState.next(home);
        profile.findViewById(R.id.btn_logout).performClick();
        // OK in the logout confirmation dialog does the sign-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        assertEquals(profile.getString(R.string.logout), ShadowToast.getTextOfLatestToast());
        // Both home and profile finish, and the saved ID and password become empty strings.
        assertTrue(home.isFinishing());
        assertTrue(profile.isFinishing());
        assertEquals("", prefs().getUserId());
        assertEquals("", prefs().getUserPw());

        Globals.mActivityList.clear(); // "pm clear" ends the process on a device
        // A fresh launcher start with no saved sign-in must go to LoginActivity after
        // AppState.settle(300).
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppState.settle(300);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}

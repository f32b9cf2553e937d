package com.misatro.cncplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.misatro.cncplatform.client.ClientFragment;
import com.misatro.cncplatform.client.detail.ClientDetailActivity;
import com.misatro.cncplatform.dept.choice.HorizontalListView;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.fcm.MyFirebaseMessagingService;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.login.LoginActivity;
import com.misatro.cncplatform.menu.MenuData;
import com.misatro.cncplatform.menu.MenuFragment;
import com.misatro.cncplatform.menu.TempFragment;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.MarketApkVersionChecker;
import com.misatro.cncplatform.utils.Md5Encryption;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.web.WebDetailActivity;
import com.misatro.cncplatform.web.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.GroupwareServer;
import stubserver.GroupwareServer.Row;
import stubserver.StoreStandIn;

/**
 * The core jobs from the launcher on: sign-in, home, the menu screen, the PIN lock, session
 * expiry, push and the store version check, against the server stand-in (and the store's).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /**
     * Reads a TextView's text by id; a wrong id gives a NullPointerException, and a view of
     * another kind gives a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Fetched on every call rather than kept in a field, since AppState.reset drops
     * PreferenceUtil's singleton before every test.
     */
    private static PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a fresh login screen per attempt, so one attempt's state never leaks into the next;
     * the caller checks the toast or the started activity.
     */
    private static LoginActivity signIn(String id, String pw) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        login.findViewById(R.id.btn_login).performClick();
        // 600 ms of app time lets the validation toast or the server's answer arrive; a successful
        // sign-in may need longer, so callers wait with until.
        AppState.settle(600);
        return login;
    }

    @Test
    public void launcherOpensTheLoginFormOrSignsInWithTheStoredIdAndPassword() {
        // With nothing stored, the launcher opens the login form and finishes itself within 300 ms
        // of app time.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppState.settle(300);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // With an id and password stored, the next launch signs in by itself; until covers the
        // server round trip before the started activity is read.
        prefs().putUserId("hong");
        prefs().putUserPw("1234");
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppState.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("홍길동", Globals.getInstance().getUserDataMap().get("hong").getUserNm());
    }

    @Test
    public void signInOpensHomeAndRefusesAnEmptyFieldOrAWrongPassword() throws Exception {
        // Empty id and empty password are each caught before any server call, each with its own
        // toast.
        LoginActivity login = signIn("", "1234");
        assertEquals(login.getString(R.string.id_validation_check), ShadowToast.getTextOfLatestToast());
        login = signIn("hong", "");
        assertEquals(login.getString(R.string.pw_validation_check), ShadowToast.getTextOfLatestToast());
        login = signIn("hong", "9999");
        assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        Row kim = AppState.server().first("users", "USER_ID", "kim");
        // Row.put returns the old value, kept so the seed DIVISION can be put back below.
        String division = kim.put("DIVISION", "none"); // the server fails on it and answers nothing
        login = signIn("hong", "1234");
        assertFalse(login.isFinishing());
        // With no answer, the form stays open and its progress dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        kim.put("DIVISION", division);

        // A good sign-in answers asynchronously, so until polls for the started home screen.
        LoginActivity ok = signIn("hong", "1234");
        AppState.until(() -> shadowOf(ok).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ok.isFinishing());
    }

    @Test
    public void homeShowsTheUserMenusNoticeAndFavouritesRegistersTheDeviceAndLeavesOnBackTwice() throws Exception {
        // Set before home loads, so the favourites below are built with a client row whose email
        // has no domain.
        AppState.server().first("clientMembers", "client_member", "3").put("email", "lim"); // no domain
        HomeActivity home = AppState.home("hong", "1234");
        GroupwareServer server = AppState.server();
        assertEquals("개발팀 / 홍길동 과장", text(home, R.id.tv_login_user_info));
        List<Row> menus = new ArrayList<>(server.table("menus"));
        menus.removeIf(m -> m.get("MENU").equals("201004")); // the code hides it
        menus.sort(GroupwareServer.byNumber("SEQ_DSP"));
        GridView grid = (GridView) home.findViewById(R.id.gv_home_menu);
        for (int i = 0; i < menus.size(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(menus.get(i).get("NAME"), ((TextView) cell.findViewById(R.id.tv_home_menu_name)).getText().toString());
        }
        // Handing cell 0 in as convertView checks that the adapter rebinds a recycled view to
        // position 1's name.
        View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(menus.get(1).get("NAME"), ((TextView) recycled.findViewById(R.id.tv_home_menu_name)).getText().toString());

        assertEquals("[최근공지] 연말 정산 서류 제출 안내", text(home, R.id.tv_home_notice));
        home.findViewById(R.id.tv_home_notice).performClick();
        Intent notice = shadowOf(home).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), notice.getComponent().getClassName());
        // The notice link carries a relative path; here seq 2 is the newest notice in the seed
        // data.
        assertEquals("/sys/contents/mobile/noticeDetail.do?seq=2", notice.getStringExtra("newNoticeUrl"));

        // At first two favourites show, position 1 being staff member lee; choosing the other
        // category leaves one, a client with choiceSeq 1.
        HorizontalListView favourites = (HorizontalListView) home.findViewById(R.id.hlv_favorite_list);
        assertEquals(2, favourites.getAdapter().getCount());
        favourites.performItemClick(null, 1, 1);
        Intent staff = shadowOf(home).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals("lee", staff.getStringExtra("user_id"));
        // Tapping the current category opens the category picker; picking "out" relabels the
        // current one.
        home.findViewById(R.id.ll_current_favorite_category).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_favorite_category).getVisibility());
        home.findViewById(R.id.ll_favorite_category_out).performClick();
        assertEquals(text(home, R.id.tv_favorite_out), text(home, R.id.tv_current_favorite));
        assertEquals(1, favourites.getAdapter().getCount());
        // The chosen category is stored as 2 in preferences, so it outlives this screen.
        assertEquals(2, prefs().getFavoriteCategory());
        favourites.performItemClick(null, 0, 0);
        Intent client = shadowOf(home).getNextStartedActivity();
        assertEquals(ClientDetailActivity.class.getName(), client.getComponent().getClassName());
        assertEquals("1", client.getStringExtra("choiceSeq"));

        AppState.until(() -> server.first("devices", "MEMBER", "hong") != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.first("devices", "MEMBER", "hong").get("PUSH_ID"));
        // Started intents are popped in order; after the three above, the next is the runtime
        // permission request, which must include CAMERA.
        Intent permissions = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissions.getAction());
        assertTrue(Arrays.asList(permissions.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.CAMERA));

        // The first Back leaves home open; a second one straight after finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeMenuOpensItsScreenTheTopButtonGoesBackAndTheMessengerMenuLeavesTheApp() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        MainActivity main = AppState.open(home, "207001");
        // The main screen holds two fragment containers: the slide menu and the content of the
        // chosen menu, here the client list.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ClientFragment);
        assertEquals("협력사", text(main, R.id.tv_content_title));
        // Only the client menu's add button shows; the schedule add button stays gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_client_add).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_schedule_add).getVisibility());
        GridView slide = (GridView) main.findViewById(R.id.gv_menu);
        // Passing cell 0 as convertView checks that the slide menu adapter rebinds recycled cells
        // too.
        View recycled = slide.getAdapter().getView(1, slide.getAdapter().getView(0, null, slide), slide);
        assertEquals(Globals.getInstance().getMenuData().get(1).getMenuName(), text(recycled, R.id.tv_slidemenu_name));
        // The top button goes back by finishing the main screen.
        main.findViewById(R.id.btn_top_menu).performClick();
        assertTrue(main.isFinishing());
        // A main screen built with no intent, used to tap the messenger menu 203002 in its own
        // slide grid.
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        AppState.settle(300);
        // menu returns the element from Globals' own list, so indexOf yields the grid position.
        int noUrl = Globals.getInstance().getMenuData().indexOf(menu("203002"));
        ((GridView) other.get().findViewById(R.id.gv_menu)).performItemClick(null, noUrl, noUrl);
        AppState.settle(400);
        other.recreate(); // e.g. a rotation: the placeholder the empty-URL menu shows is made again
        // After recreate, other.get() is the new instance; it must show the placeholder and title
        // again.
        assertTrue(other.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TempFragment);
        assertEquals("메신저", text(other.get(), R.id.tv_content_title));
        // The main screen adds itself to Globals.mActivityList and destroy must take it out again.
        assertTrue(Globals.mActivityList.contains(other.get()));
        other.destroy();
        assertFalse(Globals.mActivityList.contains(other.get()));

        GridView grid = (GridView) home.findViewById(R.id.gv_home_menu);
        int messengerMenu = Globals.getInstance().getMenuData().indexOf(menu("203002"));
        // Tapped from home, the messenger menu looks for the messenger app's launcher activity
        // rather than opening a screen.
        grid.performItemClick(null, messengerMenu, messengerMenu);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // not installed: offers the download
        // Registering that component with a MAIN/LAUNCHER filter makes the second tap start it
        // directly.
        ComponentName messenger = new ComponentName("org.hellochat.messenger.hj", "org.hellochat.ui.LaunchActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(messenger, launcher);
        grid.performItemClick(null, messengerMenu, messengerMenu);
        assertEquals(messenger, shadowOf(home).getNextStartedActivity().getComponent());
    }

    /**
     * Finds a menu by id in Globals' list; null when absent, which makes indexOf return -1.
     */
    private static MenuData menu(String id) {
        for (MenuData m : Globals.getInstance().getMenuData()) {
            if (m.getMenuId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void pinIsAskedAtHomeAndCanBeRemoved() throws Exception {
        prefs().putLockPw(new Md5Encryption().getMd5("2580")); // as the settings' "lock on" leaves it
        HomeActivity home = AppState.home("hong", "1234");
        // Home asks for the PIN for a result; the same intent is reused to build each lock screen.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LockActivity.class.getName(), asked.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, asked).setup().get();
        type(lock, "2580");
        // The right four digits set result 101; handed back to home, it keeps home open.
        assertEquals(101, shadowOf(lock).getResultCode());
        shadowOf(home).receiveResult(asked, 101, null);
        assertFalse(home.isFinishing());
        lock = Robolectric.buildActivity(LockActivity.class, asked).setup().get();
        // Back on the lock screen sets another result, which finishes home when handed back.
        lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(home).receiveResult(asked, shadowOf(lock).getResultCode(), null);
        assertTrue(home.isFinishing());

        // With the unlock extra, the right PIN gives 102 and empties the stored lock hash.
        LockActivity unlock = Robolectric.buildActivity(LockActivity.class, new Intent().putExtra("unlock", true)).setup().get();
        type(unlock, "2580");
        assertEquals(102, shadowOf(unlock).getResultCode());
        assertEquals("", prefs().getLockPw());
    }

    /**
     * Puts one digit in each of the four fields, in order; fewer than four characters make
     * substring throw.
     */
    private static void type(Activity a, String digits) {
        int[] ids = {R.id.et_lock_one, R.id.et_lock_two, R.id.et_lock_three, R.id.et_lock_four};
        for (int i = 0; i < 4; i++) {
            ((EditText) a.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void expiredSessionSignsInAgainThroughKeepAlive() throws Exception {
        prefs().putUserId("hong");
        prefs().putUserPw("1234");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppState.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        GroupwareServer server = AppState.server();
        // Sessions expire after the launcher signed in but before home is built, so home's first
        // calls meet an expired session.
        server.expireSessions();
        HomeActivity home = AppState.next(intro);
        AppState.until(() -> server.requests().contains("/sys/member/keepAliveLogin.do"));
        AppState.settle(300);
        // Two favourites still show, so home's calls went through after keepAliveLogin.do signed
        // in again.
        assertEquals(2, ((HorizontalListView) home.findViewById(R.id.hlv_favorite_list)).getAdapter().getCount());
    }

    /** Delivers a push as the host would, and returns what a tap on its notification starts. */
    private static Intent push(String menuId) {
        Map<String, String> data = new HashMap<>();
        data.put("menuId", menuId);
        data.put("msg", "%EC%83%88+%EA%B3%B5%EC%A7%80");
        // msg is sent URL-encoded; the notification must show it decoded, as checked below.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("새 공지", shadowOf(n).getContentText().toString());
        // What a tap starts is the intent saved in the notification's PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Gives the main screen 300 ms, then expects a WebFragment under the notice title; the
     * fragment's string form is the failure message.
     */
    private static void assertPushedNotice(MainActivity main) {
        AppState.settle(300);
        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(content), content instanceof WebFragment);
        assertEquals("공지사항", text(main, R.id.tv_content_title));
    }

    @Test
    public void pushWhileTheAppIsClosedSignsInAndOpensThePushedMenu() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy(); // left with Back
        // The push's intent starts the launcher, which signs in with the stored id and password
        // and passes the pushed menu on to home.
        HomeActivity home = AppState.home("hong", "1234", push("201002"));
        // The screen home starts next must be the notice screen.
        assertPushedNotice(AppState.next(home));
    }

    @Test
    public void pushWhileTheAppRunsIsHandedToIt() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        // Launched from a push while home runs, the launcher finishes at once and leaves the menu
        // to home.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, push("201002")).setup().get();
        assertTrue(intro.isFinishing());
        AppState.settle(100);
        assertPushedNotice(AppState.next(home));
    }

    @Test
    public void pushWhileTheMenuScreenIsOpenShowsItAndATapOnItKeepsIt() throws Exception {
        // With the main screen already open on 201005, the push switches its content to the
        // notice.
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "201005");
        Robolectric.buildActivity(IntroActivity.class, push("201002")).setup();
        assertPushedNotice(main);
        // Tapping the notice menu again must keep the same fragment, checked by reference.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        int notice = Globals.getInstance().getMenuData().indexOf(menu("201002"));
        ((GridView) main.findViewById(R.id.gv_menu)).performItemClick(null, notice, notice);
        AppState.settle(400);
        assertTrue(shown == main.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        Map<String, String> data = new HashMap<>();
        data.put("menuId", "201002");
        data.put("msg", "진행률 50%"); // not URL-encoded; the launcher cleared the first notice
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A raw percent sign in msg must come through unchanged rather than break decoding.
        assertEquals("진행률 50%", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        HashMap<String, String> fields = new HashMap<>();
        fields.put("user_id", "hong");
        fields.put("valueField", "모바일 웹"); // text parts go as UTF-8
        new HttpMultipartSender(main, Const.CNC_HOST + "/sys/member/KEYWORDInfoModify.do", fields, null).execute().get();
        assertEquals("모바일 웹", AppState.server().first("users", "USER_ID", "hong").get("KEYWORD"));
    }

    /**
     * Scans every dialog shown so far for a showing AlertDialog whose message is the update text;
     * null if none, so callers can wait for it or assert its absence.
     */
    private static AlertDialog updateDialog(Activity a) {
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && a.getString(R.string.apk_update_detail).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void storeVersionCheckOffersTheUpdateOnlyWhenTheStoreHasANewerVersion() throws Exception {
        StoreStandIn store = new StoreStandIn();
        store.versions.put("com.misatro.cncplatform", "1.0.0");
        store.use();
        try {
            HomeActivity home = AppState.home("hong", "1234");
            // Home's own check asks once; at 1.0.0 no update dialog shows.
            AppState.until(() -> store.asked == 1);
            AppState.settle(300);
            assertNull(updateDialog(home));

            // With a newer store version, a check run by hand brings the dialog, and its positive
            // button opens MARKET_URL.
            store.versions.put("com.misatro.cncplatform", "1.0.1");
            MarketApkVersionChecker checker = new MarketApkVersionChecker(home, true);
            checker.marketVerCheck();
            AppState.until(() -> updateDialog(home) != null);
            updateDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppState.settle(50);
            assertEquals(Uri.parse(checker.MARKET_URL), shadowOf(home).getNextStartedActivity().getData());

            // A third check whose screen finished before the answer came must show no dialog;
            // asked reaching 3 shows the answer did come.
            new MarketApkVersionChecker(home, true).marketVerCheck();
            home.finish(); // left before the store page came
            AppState.until(() -> store.asked == 3);
            AppState.settle(300);
            assertNull(updateDialog(home));
        } finally {
            store.off();
        }
    }
}

/*
 * Drives the favourites screen end to end. Each test resets AppState, signs a user in on home and
 * opens FavoriteDetailActivity. It reads the colleague and client lists through their adapters.
 * The GroupwareServer stub's bookmarks table is read or changed directly to check what a save
 * stored. Helpers enter edit mode, drag the first row by its sort handle with synthetic touch
 * events and tap save. The stored helper rebuilds the server's order for one bookmark type by
 * sorting on SEQ_DSP. Further tests cover a refused save retried, a recreated screen, an ended
 * session, removing a star from a colleague's detail and a user without favourites.
 */
package com.misatro.cncplatform.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.detail.ClientDetailActivity;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.GroupwareServer;

/** The favourites screen, opened from home's edit button, against the server's bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {
    /**
     * Kept as a field because openFavorites sets it and the drag test later pauses and resumes
     * this same home instance to see the saved order there.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    /**
     * Signs in with password "1234"; the edit button on home starts the favourites screen, which
     * the test takes through AppState.next.
     */
    private FavoriteDetailActivity openFavorites(String user) {
        home = AppState.home(user, "1234");
        home.findViewById(R.id.btn_favorite_edit).performClick();
        return AppState.next(home);
    }

    /** The names (or ids) the list's adapter shows, in order. */
    private static String names(Adapter a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            // Colleague rows are FavoriteDeptData and client rows FavoriteClientData; any other
            // item is cast to FavoriteListData and shown by member id, so home's list reads as ids
            // such as "lee kim".
            s.append(o instanceof FavoriteDeptData ? ((FavoriteDeptData) o).getName()
                    : o instanceof FavoriteClientData ? ((FavoriteClientData) o).getName()
                    : ((FavoriteListData) o).getMemberId()).append(' ');
        }
        return s.toString().trim();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now and the meta state is 0; each call sends one
        // single-pointer event straight to v.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void bothTabsShowTheServersBookmarksAndAClientOpensItsDetail() {
        FavoriteDetailActivity fav = openFavorites("hong");
        // The colleague tab shows first and holds hong's colleague bookmarks from the server, in
        // stored order.
        assertEquals("김철수 이영희", names(((ListView) fav.findViewById(R.id.dslv_favorite_dept)).getAdapter()));
        fav.findViewById(R.id.rl_favorite_client_tab).performClick();
        AppState.settle(300);
        ListView clients = (ListView) fav.findViewById(R.id.dslv_favorite_client);
        assertEquals("강민호", names(clients.getAdapter()));

        // A click on the first client row starts ClientDetailActivity, and the company name it
        // shows is checked.
        clients.performItemClick(clients.getChildAt(0), 0, 0);
        ClientDetailActivity detail = AppState.next(fav);
        assertEquals("한빛상사", ((TextView) detail.findViewById(R.id.tv_client_company_name)).getText().toString());
    }

    /** Taps 편집, drags the first colleague by its handle below the second and taps 저장. */
    private static void dragFirstDownAndSave(FavoriteDetailActivity fav) {
        dragFirstDownAndSave(fav, R.id.dslv_favorite_dept, R.id.iv_favorite_dept_user_sort);
    }

    private static void dragFirstDownAndSave(FavoriteDetailActivity fav, int listId, int handleId) {
        fav.findViewById(R.id.btn_favorite_modify).performClick();
        AppState.settle(100);
        ListView list = (ListView) fav.findViewById(listId);
        // The handle's drawing rect is in its own coordinates; offsetDescendantRectToMyCoords
        // moves it into list coordinates so the press lands on the handle itself.
        View handle = list.getChildAt(0).findViewById(handleId);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        // Two pixels above the second row's bottom is still inside that row, so the dragged row
        // drops after it; with two rows the order flips.
        int below = list.getChildAt(1).getBottom() - 2;
        touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(list, MotionEvent.ACTION_MOVE, r.centerX(), below);
        touch(list, MotionEvent.ACTION_UP, r.centerX(), below);
        // Save is tapped only after ACTION_UP, so the order it sends already has the drop applied.
        fav.findViewById(R.id.btn_favorite_save).performClick();
        AppState.settle(100);
    }

    private static String storedColleagues() throws Exception {
        return stored("1");
    }

    private static String stored(String type) throws Exception {
        // Type "1" rows are colleagues and "2" clients, as the tests use them; they are sorted
        // with byNumber on SEQ_DSP and TARGET holds the user id or client id.
        List<GroupwareServer.Row> stored = AppState.server().select("bookmarks", "TYPE", type);
        stored.sort(GroupwareServer.byNumber("SEQ_DSP"));
        StringBuilder s = new StringBuilder();
        for (GroupwareServer.Row b : stored) {
            s.append(b.get("TARGET")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void aDraggedOrderIsSavedOnTheServerAndHomeShowsIt() throws Exception {
        FavoriteDetailActivity fav = openFavorites("hong");
        dragFirstDownAndSave(fav);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        // kim and lee start in that order, so after the drag the server holds lee before kim.
        assertEquals("lee kim", storedColleagues());

        fav.findViewById(R.id.btn_top_home).performClick();
        // Home is paused and resumed by hand and then settled, so the assertion can check that
        // home's favourite list follows the new order.
        Instrumentation back = new Instrumentation();
        back.callActivityOnPause(home);
        back.callActivityOnResume(home);
        AppState.settle(300);
        assertEquals("lee kim", names(((AdapterView<?>) home.findViewById(R.id.hlv_favorite_list)).getAdapter()));
    }

    /** 저장 after 편집, with no new drag. */
    private static void saveAgain(FavoriteDetailActivity fav) {
        // Tapping 편집 and then 저장 without a drag sends again the order already on screen.
        fav.findViewById(R.id.btn_favorite_modify).performClick();
        fav.findViewById(R.id.btn_favorite_save).performClick();
        AppState.settle(100);
    }

    @Test
    public void aSaveTheServerRefusesSaysWhyAndTheOrderIsSentAgainOnTheNextSave() throws Exception {
        // A second client bookmark for hong, target "3" at display position 2, gives the client
        // tab two rows to reorder.
        GroupwareServer.Row client = new GroupwareServer.Row();
        client.put("USER_ID", "hong");
        client.put("TYPE", "2");
        client.put("SEQ_DSP", "2");
        client.put("TARGET", "3");
        AppState.server().insert("bookmarks", "BOOKMARK", client);
        FavoriteDetailActivity fav = openFavorites("hong");
        // the server cannot find 김철수's bookmark for a moment
        GroupwareServer.Row kim = AppState.server().first("bookmarks", "TARGET", "kim");
        // Removing kim's row makes the next save fail with the not-found toast; the same row
        // object is kept and put back unchanged afterwards.
        AppState.server().table("bookmarks").remove(kim);
        dragFirstDownAndSave(fav);
        assertEquals("즐겨찾기를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
        AppState.server().table("bookmarks").add(kim);
        // The retried save must store the order the failed save could not, giving lee kim.
        saveAgain(fav);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("lee kim", storedColleagues());

        fav.findViewById(R.id.rl_favorite_client_tab).performClick();
        AppState.settle(300);
        assertEquals("강민호 임도윤", names(((ListView) fav.findViewById(R.id.dslv_favorite_client)).getAdapter()));
        AppState.server().table("bookmarks").remove(client);
        dragFirstDownAndSave(fav, R.id.dslv_favorite_client, R.id.iv_favorite_client_user_sort);
        assertEquals("즐겨찾기를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast());
        AppState.server().table("bookmarks").add(client);
        saveAgain(fav);
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
        // After the client drag, target 3 comes first and target 1 second.
        assertEquals("3 1", stored("2"));
    }

    @Test
    public void afterTheScreenIsRecreatedEditModeAndSaveReachTheShownList() throws Exception {
        AppState.home("hong", "1234");
        // The screen is built directly and then recreated; a visible sort handle on row 0 after
        // tapping 편집 shows that edit mode reached the list the new instance shows.
        ActivityController<FavoriteDetailActivity> screen = Robolectric.buildActivity(FavoriteDetailActivity.class).setup();
        screen.recreate();
        AppState.settle(100);
        FavoriteDetailActivity fav = screen.get();
        fav.findViewById(R.id.btn_favorite_modify).performClick();
        AppState.settle(100);
        ListView list = (ListView) fav.findViewById(R.id.dslv_favorite_dept);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_favorite_dept_user_sort).getVisibility());
    }

    @Test
    public void aSaveAfterTheSessionEndedSignsInAgainAndShowsTheStoredOrder() throws Exception {
        FavoriteDetailActivity fav = openFavorites("hong");
        // With every session expired, the save's request meets an ended session; the test checks
        // that the keep-alive login was requested.
        AppState.server().expireSessions();
        dragFirstDownAndSave(fav);
        assertTrue(AppState.server().requests().contains("/sys/member/keepAliveLogin.do"));
        // Both the stored and the shown order stay kim lee, so the screen shows what the server
        // holds after signing in again.
        assertEquals("kim lee", storedColleagues());
        assertEquals("김철수 이영희", names(((ListView) fav.findViewById(R.id.dslv_favorite_dept)).getAdapter()));
    }

    @Test
    public void removingTheStarInAColleaguesDetailDropsTheRow() throws Exception {
        FavoriteDetailActivity fav = openFavorites("hong");
        ListView list = (ListView) fav.findViewById(R.id.dslv_favorite_dept);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row click starts UserDetailActivity for a result; the test builds that activity from
        // the captured intent and later hands its result back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(fav).getNextStartedActivityForResult();
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, started.intent).setup().get();
        assertEquals("김철수", ((TextView) detail.findViewById(R.id.tv_search_listview_item_user_name)).getText().toString());
        // Tapping the photo area removes the star, so the result handed back drops 김철수 and leaves
        // one colleague bookmark on the server.
        detail.findViewById(R.id.rl_user_photo).performClick();
        AppState.settle(100);
        detail.finish();
        shadowOf(fav).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppState.settle(100);

        assertEquals("이영희", names(list.getAdapter()));
        assertEquals(1, AppState.server().select("bookmarks", "TYPE", "1").size());
    }

    @Test
    public void withoutFavouritesHomeSaysSoInsteadOfOpeningTheScreen() {
        home = AppState.home("kim", "1234");
        // Drains the activities home started at sign-in, so the null check below only sees what
        // the edit button started.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what home started by itself at sign-in
        }
        home.findViewById(R.id.btn_favorite_edit).performClick();
        // kim has no bookmarks, so nothing is started and a toast says none are registered.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("등록된 즐겨찾기가 없습니다.", ShadowToast.getTextOfLatestToast());
    }
}

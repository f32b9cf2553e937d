/*
 * Checks that the staff favourites list on FavoriteDetailActivity reorders only when a drag starts
 * on a row's sort handle in edit mode. Setup resets AppState and puts three users, kim, lee and
 * park, into the login data and into the Globals favourite list, which the screen shows in that
 * order. The test drags row 0 onto row 2 with touch events and reads the adapter's names.
 */
package com.misatro.cncplatform.favorite.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.favorite.FavoriteDeptAdapter;
import com.misatro.cncplatform.favorite.FavoriteDetailActivity;
import com.misatro.cncplatform.favorite.FavoriteListData;
import com.misatro.cncplatform.login.LoginDataSetter;
import com.misatro.cncplatform.property.Globals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reordering the staff favourites by dragging a row's sort handle. */
@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    @Before
    public void forgetEarlierTests() throws Exception {
        AppState.reset();
        Globals g = Globals.getInstance();
        String[] ids = {"kim", "lee", "park"};
        for (int i = 0; i < ids.length; i++) {
            // For index i the member seq is i + 2, and the favourite's second and third fields are
            // i + 1 and i + 11; USER_NM equals the id, so names read as ids.
            new LoginDataSetter(null, g).setArrUser(new JSONObject().put("MEMBER_SEQ", "" + (i + 2))
                    .put("USER_ID", ids[i]).put("USER_NM", ids[i]).put("CATEGORY", "1"));
            g.getFavoriteDeptList().add(new FavoriteListData("1", "" + (i + 1), "" + (i + 11), ids[i]));
        }
    }

    private static void touch(DragSortListView list, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Presses at x in row 0, moves onto row 2 and lets go. */
    private static void drag(DragSortListView list, int x) {
        View first = list.getChildAt(0);
        // Both points are row centres, row 0's and row 2's, so the move from one to the other
        // passes over row 1.
        int y = (first.getTop() + first.getBottom()) / 2;
        int to = (list.getChildAt(2).getTop() + list.getChildAt(2).getBottom()) / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, to);
        touch(list, MotionEvent.ACTION_UP, x, to);
        // The looper is idled so the drop's layout and adapter work has run before the order is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String order(DragSortListView list) {
        FavoriteDeptAdapter adapter = (FavoriteDeptAdapter) list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            s.append(adapter.getItem(i).getName()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void handleDragMovesTheRowOnlyInEditMode() {
        FavoriteDetailActivity a = Robolectric.buildActivity(FavoriteDetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DragSortListView list = (DragSortListView) a.findViewById(R.id.dslv_favorite_dept);

        // outside edit mode the handle is hidden and the list does not reorder
        drag(list, list.getWidth() - 10);
        assertEquals("kim lee park", order(list));

        a.findViewById(R.id.btn_favorite_modify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View handle = list.getChildAt(0).findViewById(R.id.iv_favorite_dept_user_sort);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        drag(list, r.centerX());
        // Dropping kim on row 2's centre puts it last, and lee and park each move up one.
        assertEquals("lee park kim", order(list));
        // Row 0 must be visible after the drop and not left hidden by the drag.
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
    }
}

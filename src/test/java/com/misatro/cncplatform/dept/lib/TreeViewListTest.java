/*
 * Checks the department tree on the member picker screen. Before the test, five departments are
 * fed to the login data setter in login order: a root, two divisions and two teams under the first
 * division. Two users are also fed, one in each team. The test opens DeptChoiceActivity and reads
 * the visible tree rows by their name text. It clicks rows to open and close them and checks both
 * the rows and the user list beside the tree.
 */
package com.misatro.cncplatform.dept.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.login.LoginDataSetter;
import com.misatro.cncplatform.property.Globals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The department tree of the member picker, built from the departments in login order. */
@RunWith(RobolectricTestRunner.class)
public class TreeViewListTest {

    @Before
    public void forgetEarlierTests() throws Exception {
        AppState.reset();
        LoginDataSetter login = new LoginDataSetter(null, Globals.getInstance());
        // Each row is DIVISION, NAME, LVL, PARENT_DIVISION; only D00 has level "0" and an empty
        // parent, so the tree starts with one top node.
        String[][] depts = {{"D00", "본사", "0", ""}, {"D10", "경영지원본부", "1", "D00"}, {"D11", "인사팀", "2", "D10"},
                {"D12", "재무팀", "2", "D10"}, {"D20", "기술본부", "1", "D00"}};
        for (String[] d : depts) {
            login.setArrDept(new JSONObject().put("DIVISION", d[0]).put("NAME", d[1]).put("LVL", d[2])
                    .put("PARENT_DIVISION", d[3]).put("CATEGORY", "0"));
        }
        // Both users sit in teams (D11 and D12), so neither the root nor the division D10 holds a
        // user directly.
        login.setArrUser(new JSONObject().put("MEMBER_SEQ", "2").put("USER_ID", "kim").put("USER_NM", "김철수")
                .put("DIVISION", "D11").put("NAME", "인사팀").put("CATEGORY", "1"));
        login.setArrUser(new JSONObject().put("MEMBER_SEQ", "3").put("USER_ID", "lee").put("USER_NM", "이영희")
                .put("DIVISION", "D12").put("NAME", "재무팀").put("CATEGORY", "1"));
    }

    private static String rows(ListView list) {
        // Idling the main looper lets posted layout work run first, so the rows read reflect the
        // last click.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder s = new StringBuilder();
        // Only attached child views are read, so the result lists the rows laid out on screen,
        // joined by single spaces.
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_treeview_item_dept_name)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    private static void click(TreeViewList tree, int row) {
        // The click goes through performItemClick with the row's view and adapter id, so the
        // tree's item click listener runs as it would on a tap.
        tree.performItemClick(tree.getChildAt(row), row, tree.getItemIdAtPosition(row));
    }

    @Test
    public void startsCollapsedAndARowClickOpensItsChildrenAndListsTheirUsers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeptChoiceActivity.class)
                .putStringArrayListExtra("userList", new ArrayList<String>()).putExtra("type", 1001);
        DeptChoiceActivity a = Robolectric.buildActivity(DeptChoiceActivity.class, intent).setup().get();
        TreeViewList tree = (TreeViewList) a.findViewById(R.id.tvl_dept);
        ListView users = (ListView) a.findViewById(R.id.lv_dept_user);
        assertEquals("본사", rows(tree));

        // Opening row 0 shows only its direct children, so the teams under 경영지원본부 stay hidden
        // until row 1 is clicked.
        click(tree, 0);
        assertEquals("본사 경영지원본부 기술본부", rows(tree));
        click(tree, 1);
        assertEquals("본사 경영지원본부 인사팀 재무팀 기술본부", rows(tree));
        // 경영지원본부 has no users of its own: those of its teams are shown
        assertEquals(2, users.getAdapter().getCount());

        // After the second click row 2 is 인사팀, the team holding only 김철수, so the user list drops
        // to one row.
        click(tree, 2);
        assertEquals("김철수", ((UserData) users.getAdapter().getItem(0)).getUserNm());
        assertEquals(1, users.getAdapter().getCount());

        // the indicator closes the top node and everything under it, and leaves the user list alone
        tree.getChildAt(0).findViewById(R.id.treeview_list_item_image_layout).performClick();
        assertEquals("본사", rows(tree));
        assertEquals(1, users.getAdapter().getCount());
        // Reopening the root shows only its direct children again, so the collapse did not leave
        // the inner division open.
        click(tree, 0);
        assertEquals("본사 경영지원본부 기술본부", rows(tree));
    }
}

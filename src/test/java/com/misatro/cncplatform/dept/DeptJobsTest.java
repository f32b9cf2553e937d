/*
 * Robolectric tests that sign in through AppState.home, open the department screens and drive them
 * through their views, checking what each list shows and which intents, toasts and stub-server
 * rows come out. The private helpers are the shared path: rows reads list text, tap clicks a row,
 * click returns the intent a click starts, page finds the visible detail fragment, and
 * searchAndOpen chains search and tap into a detail screen. Each helper calls AppState.settle
 * before the test reads the result. The chart, search and detail tests run on MainActivity and
 * UserDetailActivity. The picker tests reach DeptChoiceActivity from a schedule or from the mail
 * receiver screen and hand its result back by hand.
 */
package com.misatro.cncplatform.dept;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.dept.detail.UserDetailFragment;
import com.misatro.cncplatform.dept.lib.TreeViewList;
import com.misatro.cncplatform.mail.MailChoiceReceiverActivity;
import com.misatro.cncplatform.mail.MailWriteActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleDetailActivity;
import com.misatro.cncplatform.schedule.ScheduleOtherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubserver.GroupwareServer.Row;

/** The organisation chart, colleague search, the colleague detail and the member picker, from home. */
@RunWith(RobolectricTestRunner.class)
public class DeptJobsTest {
    @Before
    public void setUp() throws Exception {
        // Every test starts after AppState.reset(), and the fixed counts, names and favourites
        // asserted below assume that starting point.
        AppState.reset();
    }

    /** The rows a list shows: the text of the given view id in each. */
    private static String rows(AdapterView<?> list, int textId) {
        AppState.settle(50);
        StringBuilder s = new StringBuilder();
        // getChildCount counts only the child views laid out on screen, not the adapter's items,
        // so this reads the visible rows; getAdapter().getCount() is used where the full size
        // matters.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view must contain a TextView with textId, or the cast or the call fails.
            s.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(' ');
        }
        // Trimming drops the final space; a list with no children gives an empty string.
        return s.toString().trim();
    }

    private static void tap(AdapterView<?> list, int row) {
        // The row index is used both as adapter position and as child index, which agree only
        // while the list shows its first item at the top.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AppState.settle(50);
    }

    @Test
    public void chartOpensFromHomeAndADepartmentListsItsPeopleWhoseDetailOpens() throws Exception {
        // Opens the chart screen from a home screen signed in as the given user.
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "202001");
        TreeViewList tree = (TreeViewList) main.findViewById(R.id.tvl_dept);
        AdapterView<?> people = (AdapterView<?>) main.findViewById(R.id.lv_dept_user);
        // At first only the root department is shown, collapsed.
        assertEquals("본사", rows(tree, R.id.tv_treeview_item_dept_name));
        // The people list already holds all eight colleagues, though it is counted through the
        // adapter, not the visible rows.
        assertEquals(8, people.getAdapter().getCount());

        // Tapping the collapsed root expands it, inserting its three divisions below it.
        tap(tree, 0);
        assertEquals("본사 경영지원본부 기술본부 영업본부", rows(tree, R.id.tv_treeview_item_dept_name));
        // Row 2 expands in place: its two teams are inserted at rows 3 and 4, pushing the last
        // division to row 5.
        tap(tree, 2);
        assertEquals("본사 경영지원본부 기술본부 개발팀 품질팀 영업본부", rows(tree, R.id.tv_treeview_item_dept_name));
        // 기술본부 has no one of its own: its teams' people, in name order
        assertEquals("윤서연 정수진 홍길동", rows(people, R.id.tv_listview_item_user_name));
        // Row 3 is the first team, and picking it narrows the people list to its two members.
        tap(tree, 3);
        assertEquals("윤서연 홍길동", rows(people, R.id.tv_listview_item_user_name));
        tap(tree, 2); // closes it, and picks it again
        assertEquals("본사 경영지원본부 기술본부 영업본부", rows(tree, R.id.tv_treeview_item_dept_name));
        assertEquals("윤서연 정수진 홍길동", rows(people, R.id.tv_listview_item_user_name));

        // Row 2 of the three-name list opens the detail screen.
        tap(people, 2);
        UserDetailActivity detail = AppState.next(main);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_user_detail);
        // The pager holds one page per person in the list the tap came from (3), opened at the
        // tapped position (2).
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("홍길동", ((TextView) detail.findViewById(R.id.tv_search_listview_item_user_name)).getText().toString());
        // The right arrow is hidden on the last page.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ib_slide_right).getVisibility());
        // The left arrow moves to position 1; the longer settle gives the page change time before
        // its views are read.
        detail.findViewById(R.id.ib_slide_left).performClick();
        AppState.settle(100);
        assertEquals("정수진", ((TextView) detail.findViewById(R.id.tv_search_listview_item_user_name)).getText().toString());
        assertEquals("품질팀", ((TextView) page(detail).findViewById(R.id.tv_team_name)).getText().toString());
        // The parent division is shown after a "/ " prefix.
        assertEquals("/ 기술본부", ((TextView) page(detail).findViewById(R.id.tv_commend_name)).getText().toString());
    }

    private static View page(UserDetailActivity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_user_detail);
        // Asks the adapter for the fragment at the current position and returns its view, taken to
        // be the page on screen.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void searchFindsColleaguesByInitialConsonantsPhoneDepartmentAndGrade() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "202001");
        EditText box = (EditText) main.findViewById(R.id.et_user_search);
        AdapterView<?> found = (AdapterView<?>) main.findViewById(R.id.lv_user_search);
        // Each pair is a query and the names it should find, in list order: initial consonants,
        // phone digits, a team name, a grade, and consonants matching several people.
        String[][] cases = {{"ㅎㄱ", "홍길동"}, {"0004", "박민수"}, {"품질", "정수진"}, {"대리", "김철수 윤서연"}, {"ㅅㅇ", "박민수 윤서연 한상우"}};
        for (String[] c : cases) {
            box.setText(c[0]);
            // The query is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], rows(found, R.id.tv_search_listview_item_user_name));
            // While results are shown the chart pane is hidden.
            assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_dept).getVisibility());
        }
        // A blank query counts as no search: the chart comes back and the result list is gone.
        box.setText(" ");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_dept).getVisibility());
        assertEquals(View.GONE, found.getVisibility());

        box.setText("이영");
        tap(found, 0);
        UserDetailActivity detail = AppState.next(main);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_user_detail);
        // from the search the pager runs over everyone
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
    }

    private static UserDetailActivity searchAndOpen(MainActivity main, String query) {
        ((EditText) main.findViewById(R.id.et_user_search)).setText(query);
        tap((AdapterView<?>) main.findViewById(R.id.lv_user_search), 0);
        return AppState.next(main);
    }

    private static Intent click(Activity from, View v) {
        v.performClick();
        AppState.settle(50);
        // getNextStartedActivity removes the intent it returns from the queue, so each click sees
        // only what it started; it is null when nothing was started.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void detailBuildsContactIntentsAndAFavouriteIsStoredAndShownOnHome() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.hlv_favorite_list);
        // The strip starts with two stored favourites.
        assertEquals("김철수 이영희", rows(strip, R.id.tv_choice_user_name));
        UserDetailActivity detail = searchAndOpen(AppState.open(home, "202001"), "박민수");
        View page = page(detail);
        Intent call = click(detail, page.findViewById(R.id.btn_mobile));
        // The mobile number is dialled directly with ACTION_CALL, while SMS uses the smsto scheme.
        assertEquals(Intent.ACTION_CALL + " tel:010-1111-0004", call.getAction() + " " + call.getDataString());
        Intent sms = click(detail, page.findViewById(R.id.btn_sms));
        assertEquals(Intent.ACTION_SENDTO + " smsto:010-1111-0004", sms.getAction() + " " + sms.getDataString());
        assertEquals("tel:02-555-0004", click(detail, page.findViewById(R.id.btn_call)).getDataString());
        Intent mail = click(detail, page.findViewById(R.id.btn_email));
        // Mail and schedule open screens inside the app, carrying the colleague's address, name
        // and login id as extras.
        assertEquals(MailWriteActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("park@mailcorp.example 박민수", mail.getStringExtra("mailAddress") + " " + mail.getStringExtra("mailToName"));
        Intent schedule = click(detail, page.findViewById(R.id.btn_schedule));
        assertEquals(ScheduleOtherActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("park", schedule.getStringExtra("userId"));

        View star = detail.findViewById(R.id.iv_favorite_btn);
        // The star's state is read from the drawable resource its background was created from.
        assertEquals(R.drawable.ic_favorite_nor, shadowOf(star.getBackground()).getCreatedFromResId());
        // Tapping the photo area toggles the favourite.
        click(detail, detail.findViewById(R.id.rl_user_photo));
        assertEquals(R.drawable.ic_favorite_pre, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals("즐겨찾기가 추가되었습니다.", ShadowToast.getTextOfLatestToast());
        Row stored = AppState.server().first("bookmarks", "TARGET", "park");
        // The stored row has the signed-in user as owner, type 1 and display order 3, with two
        // favourites already stored.
        assertEquals("hong 1 3", stored.get("USER_ID") + " " + stored.get("TYPE") + " " + stored.get("SEQ_DSP"));
        // onResume is called directly, so home reloads the strip as it would on return.
        home.onResume(); // back home, as when the detail screen closes
        AppState.settle(200);
        assertEquals("김철수 이영희 박민수", rows(strip, R.id.tv_choice_user_name));

        // A second tap removes the favourite, both on screen and on the server.
        click(detail, detail.findViewById(R.id.rl_user_photo));
        assertEquals(R.drawable.ic_favorite_nor, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals(null, AppState.server().first("bookmarks", "TARGET", "park"));
        home.onResume();
        AppState.settle(200);
        assertEquals("김철수 이영희", rows(strip, R.id.tv_choice_user_name));

        // a refused change leaves the star and the server as they were, and says why
        AppState.server().expireSessions();
        click(detail, detail.findViewById(R.id.rl_user_photo));
        assertEquals("세션이 만료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_nor, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals(null, AppState.server().first("bookmarks", "TARGET", "park"));
        // and the next tap asks to add again, not to remove
        String remove = "/sys/bookmark/mobile/bookmarkDelete.do";
        // Counting delete requests before and after the next tap shows whether that tap tried to
        // remove; an unchanged count means the refused add left the local state on "not a
        // favourite".
        int removals = Collections.frequency(AppState.server().requests(), remove);
        click(detail, detail.findViewById(R.id.rl_user_photo));
        assertEquals(removals, Collections.frequency(AppState.server().requests(), remove));
    }

    @Test
    public void aFavouriteOnHomeOpensItsOwnDetailWithTheStarOn() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        // Row 1 of the favourite strip opens a detail screen for just that person.
        tap((AdapterView<?>) home.findViewById(R.id.hlv_favorite_list), 1);
        UserDetailActivity detail = AppState.next(home);
        // A favourite's pager has a single page, with the star already on.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_user_detail)).getAdapter().getCount());
        assertEquals("이영희", ((TextView) detail.findViewById(R.id.tv_search_listview_item_user_name)).getText().toString());
        assertEquals(R.drawable.ic_favorite_pre, shadowOf(detail.findViewById(R.id.iv_favorite_btn).getBackground()).getCreatedFromResId());
        assertEquals("영업1팀", ((TextView) page(detail).findViewById(R.id.tv_team_name)).getText().toString());

        // another colleague's screen opened meanwhile leaves this page on its own colleague
        UserDetailActivity found = searchAndOpen(AppState.open(home, "202001"), "박민수");
        // Opening another colleague's detail must not change who this page mails: each page keeps
        // its own colleague.
        assertEquals("이영희", click(detail, page(detail).findViewById(R.id.btn_email)).getStringExtra("mailToName"));

        // a page made again from saved state once the process, and so its user map, is gone
        Bundle saved = new Bundle();
        // Saves the second detail screen's state, then clears the shared user map to stand for a
        // process that is gone.
        new Instrumentation().callActivityOnSaveInstanceState(found, saved);
        Globals.getInstance().getUserDataMap().clear();
        // The screen is rebuilt from its original intent and the saved bundle, so the pages come
        // back from saved state alone.
        UserDetailActivity restored = Robolectric.buildActivity(UserDetailActivity.class, found.getIntent()).setup(saved).get();
        ArrayList<String> shown = new ArrayList<>();
        for (Fragment f : restored.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserDetailFragment) {
                // Every restored detail fragment is clicked, and the recipient each would mail is
                // collected.
                shown.add(click(restored, f.getView().findViewById(R.id.btn_email)).getStringExtra("mailToName"));
            }
        }
        // contains, not equals, since the fragment manager may hold more than one detail page.
        assertEquals(true, shown.contains("박민수"));
    }

    @Test
    public void aChatAppDownloadEndingWhileAwayClosesTheSpinner() throws Exception {
        UserDetailActivity detail = searchAndOpen(AppState.open(AppState.home("hong", "1234"), "202001"), "박민수");
        // The messenger button asks first; confirming it puts up a progress dialog.
        page(detail).findViewById(R.id.btn_messanger).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppState.settle(400);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals(true, spinner.isShowing());
        Instrumentation away = new Instrumentation();
        // The screen is paused before the download-complete broadcast arrives, then resumed.
        away.callActivityOnPause(detail);
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppState.settle(100);
        away.callActivityOnResume(detail);
        // After resuming, the spinner must be closed, though the broadcast came while the screen
        // was away.
        assertEquals(false, spinner.isShowing());
    }

    @Test
    public void attendeePickerKeepsYouAndTheOtherAndHandsTheChosenBackToTheSchedule() throws Exception {
        UserDetailActivity detail = searchAndOpen(AppState.open(AppState.home("hong", "1234"), "202001"), "박민수");
        // Detail, then the colleague's schedule, then adding a schedule, then choosing attendees:
        // the picker is reached as a user would reach it.
        page(detail).findViewById(R.id.btn_schedule).performClick();
        ScheduleOtherActivity other = AppState.next(detail);
        other.findViewById(R.id.btn_other_schedule_add).performClick();
        ScheduleDetailActivity schedule = AppState.next(other);
        schedule.findViewById(R.id.ll_choice).performClick();
        // peekNextStartedActivityForResult leaves the request queued; it is kept so the picker's
        // result can be handed back later.
        Intent request = shadowOf(schedule).peekNextStartedActivityForResult().intent;
        DeptChoiceActivity picker = AppState.next(schedule);
        AdapterView<?> chips = (AdapterView<?>) picker.findViewById(R.id.hlv_choice_user_list);
        AdapterView<?> people = (AdapterView<?>) picker.findViewById(R.id.lv_dept_user);
        TreeViewList tree = (TreeViewList) picker.findViewById(R.id.tvl_dept);
        // The picker starts with the signed-in user and the colleague whose schedule it is.
        assertEquals("홍길동 박민수", rows(chips, R.id.tv_choice_user_name));

        tap(tree, 0);
        tap(tree, 2); // 기술본부: 윤서연 정수진 홍길동
        // Row 2 is the signed-in user, who cannot be unticked.
        tap(people, 2);
        assertEquals("본인은 선택 해제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // "All" adds the department's people not yet chosen.
        picker.findViewById(R.id.rl_all_choice).performClick();
        assertEquals("홍길동 박민수 윤서연 정수진", rows(chips, R.id.tv_choice_user_name));
        // With everyone ticked, "all" removes them again but keeps the signed-in user and the
        // required colleague.
        picker.findViewById(R.id.rl_all_choice).performClick(); // all ticked: all off but yourself
        assertEquals("홍길동 박민수", rows(chips, R.id.tv_choice_user_name));
        // The required colleague's chip cannot be removed either.
        tap(chips, 1);
        assertEquals("필수 선택사항으로 해제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        tap(people, 0);
        ((EditText) picker.findViewById(R.id.et_user_search)).setText("김");
        // A search result can be chosen as well; it is added after the others.
        tap((AdapterView<?>) picker.findViewById(R.id.lv_user_search), 0);
        assertEquals("홍길동 박민수 윤서연 김철수", rows(chips, R.id.tv_choice_user_name));
        // Chip 2 is an ordinary choice, so tapping it removes it.
        tap(chips, 2);
        assertEquals("홍길동 박민수 김철수", rows(chips, R.id.tv_choice_user_name));
        // a row shown for yourself, reused for someone else, offers the cancel mark again
        View reused = chips.getAdapter().getView(0, null, chips);
        // Row 0 hides the cancel mark for the signed-in user; passing that view back as
        // convertView for row 2 must show the mark again.
        assertEquals(View.VISIBLE, chips.getAdapter().getView(2, reused, chips).findViewById(R.id.iv_choice_cancel).getVisibility());
        ((EditText) picker.findViewById(R.id.et_user_search)).setText("박");
        // With the search showing only people already chosen, "all" unticks them, but the required
        // colleague stays.
        picker.findViewById(R.id.rl_all_choice).performClick(); // all ticked: the other stays too
        assertEquals("홍길동 박민수 김철수", rows(chips, R.id.tv_choice_user_name));

        picker.findViewById(R.id.btn_choice_complet).performClick();
        // Completing closes the picker.
        assertEquals(true, picker.isFinishing());
        // The result is delivered to the schedule by hand, using the request kept earlier.
        shadowOf(schedule).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("홍길동 박민수 김철수",
                rows((AdapterView<?>) schedule.findViewById(R.id.hlv_schedule_user), R.id.tv_schedule_detail_user_name));
    }

    @Test
    public void mailReceiverPickerReturnsColleaguesAndKeepsOutsideAddresses() throws Exception {
        AppState.home("hong", "1234");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MailChoiceReceiverActivity.class)
                .putExtra("userList", new ArrayList<>(Arrays.asList("guest@outside.example"))).putExtra("receiverType", 2222);
        MailChoiceReceiverActivity receivers = Robolectric.buildActivity(MailChoiceReceiverActivity.class, open).setup().get();
        receivers.findViewById(R.id.mailUser_choice).performClick();
        Intent request = shadowOf(receivers).peekNextStartedActivityForResult().intent;
        DeptChoiceActivity picker = AppState.next(receivers);
        // In mail mode the picker shows its own complete button and hides the schedule one.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.mail_receiver_complete).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.btn_choice_complet).getVisibility());
        ((EditText) picker.findViewById(R.id.et_user_search)).setText("ㅇㅇ");
        tap((AdapterView<?>) picker.findViewById(R.id.lv_user_search), 0);
        // The outside address appears as an "UnKnown" chip ahead of the chosen colleague.
        assertEquals("UnKnown 이영희", rows((AdapterView<?>) picker.findViewById(R.id.hlv_choice_user_list), R.id.tv_choice_user_name));
        picker.findViewById(R.id.mail_receiver_complete).performClick();
        assertEquals(1004, shadowOf(picker).getResultCode());
        // The result list keeps the outside address first, then the chosen colleague's login id.
        assertEquals("[guest@outside.example, lee]", shadowOf(picker).getResultIntent().getStringArrayListExtra("userList").toString());
        shadowOf(receivers).receiveResult(request, 1004, shadowOf(picker).getResultIntent());
        // Handed back, the receiver screen lists both entries.
        assertEquals(2, ((AdapterView<?>) receivers.findViewById(R.id.hlv_mail_user)).getAdapter().getCount());
    }
}

/*
 * Drives the schedule screens end to end under Robolectric against the stub groupware server that
 * AppState holds. Each test resets that state, signs in, opens a screen and clicks its views, then
 * waits with AppState.settle or AppState.until. It then checks both the widgets and the rows the
 * server stored. The helpers read text, click and settle, find a day's cell in the shown month,
 * open a list row's detail, answer the time, purpose and member pickers, and hand a closed
 * screen's result back to the screen beneath it. Expected titles and days follow the server's
 * seeded entries, which the assertions place today, a month ahead and a month back.
 */
package com.misatro.cncplatform.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.calendar.CalendarInfo;
import com.misatro.cncplatform.schedule.timeline.TimelineActivity;
import com.misatro.cncplatform.schedule.timeline.TimelineScheduleData;
import com.misatro.cncplatform.session.SessionControl;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.GroupwareServer.Row;

/** The schedule part from the home menu 203003, the toolbar add button, a colleague's detail and a push. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
    /**
     * Text color the test expects on the day cells for next month's 10th and last month's 20th;
     * the 11th is expected to have a different color.
     */
    private static final int MARKED = Color.parseColor("#666b7d");
    /**
     * JUnit builds a new instance for each test, so each test reads the clock once, and every
     * expected date below is derived from this value.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        // The tests add, edit, delete and complete server rows, so shared app and stub-server
        // state is cleared before each one to keep earlier changes from leaking in.
        AppState.reset();
    }

    @Test
    public void monthCalendarShowsTheServersEntriesByDayAndMonth() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        Globals.getInstance().startDay = ""; // what a push for another menu leaves behind
        AppState.server().expireSessions(); // the list is built again after the keep-alive sign-in
        // The menu code opens MainActivity with the month grid and the list for the selected day,
        // which is today.
        MainActivity main = AppState.open(home, "203003");
        ListView list = main.findViewById(R.id.lv_schedule);
        GridView grid = main.findViewById(R.id.gv_calendar_day);
        assertEquals("일정", text(main, R.id.tv_content_title));
        // Today holds two seeded entries; the first title carries a "client : " prefix and the
        // second has none.
        assertEquals(Arrays.asList("가람전자 : 영업 > 신규 방문", "지원 > 교육"), titles(list));
        // A null convertView builds a fresh row. The time text is start~end with AM/PM, then the
        // duration: 09:00 to 10:30 gives 1시간30분.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("오전09:00~오전10:30(1시간30분)", text(row, R.id.tv_schedule_item_time));
        assertEquals("홍길동", text(row, R.id.tv_schedule_user_name));
        // Reusing the same row as convertView checks that the adapter resets the complete badge
        // and does not keep the state from the previous entry.
        list.getAdapter().getView(1, row, list); // a colleague's entry in the recycled row: no badge of ours
        assertEquals(View.GONE, row.findViewById(R.id.tv_schedule_complete).getVisibility());
        String day = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        // An adapter built directly over two of hong's entries for today checks the duration math.
        // 090000 to 093000 is 30 minutes, shown as 0시간30분, and 090000 to 101500 is 75 minutes,
        // shown as 1시간15分 would be wrong: it is 1시간15분.
        ScheduleAdapter half = new ScheduleAdapter(main, 0, new ArrayList<>(Arrays.asList(
                new ScheduleData("9", "회의", day, "090000", day, "093000", "hong", "", "", "", "", "", "hong", "", "", "2"),
                new ScheduleData("10", "회의", day, "090000", day, "101500", "hong", "", "", "", "", "", "hong", "", "", "2"))));
        assertEquals("오전09:00~오전09:30(0시간30분)", text(half.getView(0, null, list), R.id.tv_schedule_item_time));
        assertEquals("오전09:00~오전10:15(1시간15분)", text(half.getView(1, null, list), R.id.tv_schedule_item_time));

        // Uses 2 when today is the 1st and 1 otherwise, so this cell always differs from today's.
        int otherDay = today.getDayOfMonth() == 1 ? 2 : 1;
        // The same view is redrawn for another day, so the bold flag must be cleared on reuse
        // rather than carried over.
        View cellView = grid.getAdapter().getView(cell(grid, today.getDayOfMonth()), null, grid); // bold, selected
        TextView cellDay = cellView.findViewById(R.id.tv_cell_day);
        grid.getAdapter().getView(cell(grid, otherDay), cellView, grid);
        assertEquals(0, cellDay.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG);
        grid.getAdapter().getView(cell(grid, today.getDayOfMonth()), cellView, grid);
        // Position 0 is a leading cell from the previous month; drawing it into the reused view
        // must remove today's background image.
        grid.getAdapter().getView(0, cellView, grid); // a day of the month before
        assertNull(((ImageView) cellView.findViewById(R.id.iv_cell_day_bg)).getDrawable());
        int position = cell(grid, otherDay);
        // Choosing the other day empties the list and shows the empty layout. "Go today" then
        // restores the two entries and hides its own button.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_schedule_null).getVisibility());
        click(main, R.id.btn_go_today);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, main.findViewById(R.id.btn_go_today).getVisibility());

        // The title shows the month as two digits, e.g. March as "03".
        click(main, R.id.ib_calendar_next_month);
        assertEquals(String.format("%02d", today.plusMonths(1).getMonthValue()), text(main, R.id.tv_calendar_title_month));
        assertEquals(MARKED, dayColor(grid, 10));
        assertEquals(Color.parseColor("#959aab"), dayColor(grid, 11));
        AppState.server().expireSessions(); // the month is fetched again after the keep-alive sign-in
        // Two steps back from next month land one month before today; that month is fetched after
        // the forced re-sign-in.
        click(main, R.id.ib_calendar_last_month);
        click(main, R.id.ib_calendar_last_month);
        assertEquals(String.format("%02d", today.minusMonths(1).getMonthValue()), text(main, R.id.tv_calendar_title_month));
        assertEquals(MARKED, dayColor(grid, 20));
    }

    @Test
    public void anEntryAddedFromTheToolbarIsStoredAndShown() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "203003");
        // The toolbar add button opens ScheduleDetailActivity in creation mode.
        click(main, R.id.btn_schedule_add);
        ScheduleDetailActivity detail = AppState.next(main);
        assertEquals("활동등록", text(detail, R.id.tv_schedule_detail_title));
        // The time row first shows an AlertDialog whose positive button accepts its default, and
        // then the start and end time pickers follow in turn.
        click(detail, R.id.ll_schedule_time);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Start is set to 10:00. An end of 10:00 equals the start and is refused with the toast.
        // Slot 1 is the second half hour, so the end that is accepted is 11:30.
        pickTime(10, 0);
        pickTime(10, 0);
        assertEquals("시작 이후 시간을 설정해 주세요.", ShadowToast.getTextOfLatestToast());
        pickTime(11, 1);
        assertEquals("오전 10:00", text(detail, R.id.tv_schedule_start_time));
        assertEquals("오전 11:30", text(detail, R.id.tv_schedule_end_time));
        // The purpose dialog lists two choices. The first pick(1) takes the second main purpose
        // and the second pick takes the second sub-purpose, which is stored below as LPURPOSE 20
        // and SPURPOSE 22.
        click(detail, R.id.ll_purpose);
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_client_company_list)).getCount());
        pick(1);
        pick(1);
        assertEquals("지원 > 교육", text(detail, R.id.tv_schedule_title));
        // The client row starts a picker activity. Its result (request code 100, client 1, 한빛상사)
        // becomes the title prefix and the CLIENT field.
        click(detail, R.id.ll_client);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 100,
                new Intent().putExtra("clientCode", "1").putExtra("clientName", "한빛상사"));
        choose(detail, "hong", "kim");
        // Two real 8×8 PNGs are placed in the shared gallery list. The photo result (code 1002, no
        // intent) makes the screen take them from there.
        Globals.getInstance().getGalleryPhoto().addAll(Arrays.asList(photo("a.png"), photo("b.png")));
        click(detail, R.id.ll_active_photo_add);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 1002, null);
        // The private queue fills only after background copying, so it is read by reflection and
        // polled until both photos are present.
        Field queue = ScheduleDetailActivity.class.getDeclaredField("mArrPhotoFile");
        queue.setAccessible(true);
        List<?> photos = (List<?>) queue.get(detail);
        AppState.until(() -> photos.size() == 2); // copied and shrunk in the background
        ((EditText) detail.findViewById(R.id.et_schedule_location)).setText("본관 5층");
        ((EditText) detail.findViewById(R.id.et_schedule_memo)).setText("견적 & 일정 협의");
        // Saving uploads the photos and stores the entry; the screen finishes once the server has
        // answered.
        click(detail, R.id.btn_schedule_save);
        AppState.until(detail::isFinishing);

        // Dates are yyyyMMdd and times HHmmss. Attendees are joined by commas. CALENDAR_DIV "2" is
        // the value a row reads as 미완료 in the completion test below.
        Row e = AppState.server().first("schedules", "TITLE", "한빛상사 : 지원 > 교육");
        assertEquals(Arrays.asList(today.format(DateTimeFormatter.BASIC_ISO_DATE), "100000", "113000", "hong,kim", "1", "20", "22", "본관 5층", "견적 & 일정 협의", "2"),
                Arrays.asList(e.get("START_DAY"), e.get("START_TIME"), e.get("END_TIME"), e.get("JOIN_MEMBER"), e.get("CLIENT"),
                        e.get("LPURPOSE"), e.get("SPURPOSE"), e.get("LOCATION"), e.get("MEMO"), e.get("CALENDAR_DIV")));
        // FILE_URL holds one comma-separated URL per photo. Skipping the 5 characters of "path="
        // leaves the name under which the stub kept the upload.
        String[] urls = e.get("FILE_URL").split(",");
        assertEquals(2, urls.length);
        assertNotNull(AppState.server().uploaded(urls[1].substring(urls[1].indexOf("path=") + 5)));
        // Handing the detail's result back to main reloads the list, which then contains the new
        // title.
        returnTo(main, detail);
        assertTrue(titles(main.findViewById(R.id.lv_schedule)).contains("한빛상사 : 지원 > 교육"));
    }

    @Test
    public void ownEntryOpensAndIsEditedThenDeleted() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "203003");
        ListView list = main.findViewById(R.id.lv_schedule);
        // Row 0 is hong's own entry, calendar 1. The detail splits the client from the purpose and
        // shows it in view mode.
        ScheduleDetailActivity detail = openRow(main, list, 0);
        assertEquals(Arrays.asList("활동상세", "가람전자", "영업 > 신규 방문", "오전 09:00", "오전 10:30", "가람전자 본사"),
                Arrays.asList(text(detail, R.id.tv_schedule_detail_title), text(detail, R.id.tv_client_title), text(detail, R.id.tv_schedule_title),
                        text(detail, R.id.tv_schedule_start_time), text(detail, R.id.tv_schedule_end_time), text(detail, R.id.et_schedule_location)));
        // The horizontal list shows both attendees. The reject button is hidden because hong owns
        // the entry.
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.hlv_schedule_user)).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_schedule_reject).getVisibility());
        click(detail, R.id.btn_schedule_modify);
        ((EditText) detail.findViewById(R.id.et_schedule_location)).setText("가람전자 연구소");
        click(detail, R.id.btn_schedule_save);
        AppState.until(detail::isFinishing);
        // The row is looked up by its id. Only the location changed; start time, title and
        // CALENDAR_DIV keep their stored values.
        Row e = AppState.server().first("schedules", "CALENDAR", "1");
        assertEquals(Arrays.asList("가람전자 연구소", "090000", "가람전자 : 영업 > 신규 방문", "2"),
                Arrays.asList(e.get("LOCATION"), e.get("START_TIME"), e.get("TITLE"), e.get("CALENDAR_DIV")));

        returnTo(main, detail);
        detail = openRow(main, list, 0);
        assertEquals("가람전자 연구소", text(detail, R.id.et_schedule_location));
        click(detail, R.id.btn_schedule_delete);
        // The confirm dialog's OK button carries this id; its click sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        AppState.until(detail::isFinishing);
        assertNull(AppState.server().first("schedules", "CALENDAR", "1"));
        returnTo(main, detail);
        // With calendar 1 gone, only the second of today's entries remains.
        assertEquals(Arrays.asList("지원 > 교육"), titles(list));

        click(main, R.id.ib_calendar_last_month); // an entry without client, location or memo keeps them so
        GridView grid = main.findViewById(R.id.gv_calendar_day);
        // The 20th of last month holds the entry stored as calendar 5.
        int position = cell(grid, 20);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        detail = openRow(main, list, 0);
        click(detail, R.id.btn_schedule_modify);
        ((EditText) detail.findViewById(R.id.et_schedule_location)).setText("본관 2층");
        click(detail, R.id.btn_schedule_save);
        AppState.until(detail::isFinishing);
        // That entry has no client, so its title has no prefix, and MEMO and CLIENT are saved back
        // as empty strings.
        e = AppState.server().first("schedules", "CALENDAR", "5");
        assertEquals(Arrays.asList("지원 > 기술 지원", "본관 2층", "", ""),
                Arrays.asList(e.get("TITLE"), e.get("LOCATION"), e.get("MEMO"), e.get("CLIENT")));
    }

    @Test
    public void anInvitationIsRejectedAndTodaysOwnEntryMarkedComplete() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "203003");
        ListView list = main.findViewById(R.id.lv_schedule);
        // Row 1 is the entry hong was invited to. It shows 기타 as the client, an empty memo with
        // its hint, and no modify button.
        ScheduleDetailActivity detail = openRow(main, list, 1);
        assertEquals(Arrays.asList("기타", "", "메모 없음"), Arrays.asList(text(detail, R.id.tv_client_title), text(detail, R.id.et_schedule_memo),
                ((TextView) detail.findViewById(R.id.et_schedule_memo)).getHint().toString()));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_schedule_modify).getVisibility());
        // Rejecting removes hong from JOIN_MEMBER and leaves "kim", so after the result comes back
        // the entry drops out of hong's list.
        click(detail, R.id.btn_schedule_reject);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        AppState.until(detail::isFinishing);
        assertEquals("kim", AppState.server().first("schedules", "CALENDAR", "2").get("JOIN_MEMBER"));
        returnTo(main, detail);
        assertEquals(Arrays.asList("가람전자 : 영업 > 신규 방문"), titles(list));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("미완료", text(row, R.id.tv_schedule_complete));
        // Completing today's own entry sets CALENDAR_DIV to 1 on the server. A freshly built row
        // then shows 완료 and hides the button.
        row.findViewById(R.id.btn_schedule_complete).performClick();
        AppState.settle(300);
        assertEquals("1", AppState.server().first("schedules", "CALENDAR", "1").get("CALENDAR_DIV"));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("완료", text(row, R.id.tv_schedule_complete));
        assertEquals(View.GONE, row.findViewById(R.id.btn_schedule_complete).getVisibility());
    }

    @Test
    public void aColleaguesCalendarOpensFromTheirDetailAndTakesAnEntryWithThem() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        // The colleague detail is opened directly with lee's member sequence, id and the solo
        // search flag.
        Intent intent = new Intent(home, UserDetailActivity.class).putExtra("member_seq", "3").putExtra("user_id", "lee")
                .putExtra("search_flag", "solo");
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        AppState.settle(300);
        // The schedule button opens ScheduleOtherActivity, titled with the colleague's name and
        // listing only lee's entries.
        click(user, R.id.btn_schedule);
        ScheduleOtherActivity other = AppState.next(user);
        assertEquals("이영희님의 일정", text(other, R.id.tv_other_schedule_title));
        assertEquals(Arrays.asList("누리물류 : 지원 > 기술 지원"), titles(other.findViewById(R.id.lv_schedule)));

        // Adding from the colleague's calendar preselects lee as the second attendee, after hong.
        click(other, R.id.btn_other_schedule_add);
        ScheduleDetailActivity detail = AppState.next(other);
        AdapterView<?> people = detail.findViewById(R.id.hlv_schedule_user);
        assertEquals("lee", ((UserData) people.getAdapter().getItem(1)).getUserId());
        click(detail, R.id.ll_schedule_time);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickTime(15, 0);
        pickTime(16, 0);
        click(detail, R.id.ll_purpose);
        // Index 0 twice takes the first main purpose and its first sub-purpose. No client is
        // chosen, so the title has no prefix and CLIENT is stored empty.
        pick(0);
        pick(0);
        click(detail, R.id.btn_schedule_save);
        AppState.until(detail::isFinishing);
        Row e = AppState.server().first("schedules", "TITLE", "영업 > 신규 방문");
        assertEquals(Arrays.asList("hong", "hong,lee", "", "150000"),
                Arrays.asList(e.get("MASTER_MEMBER"), e.get("JOIN_MEMBER"), e.get("CLIENT"), e.get("START_TIME")));
        returnTo(other, detail);
        assertTrue(titles(other.findViewById(R.id.lv_schedule)).contains("영업 > 신규 방문"));
        // recreate() rebuilds the screen from the same intent, so the list must be fetched again
        // rather than restored from fields.
        ScheduleOtherActivity again = Robolectric.buildActivity(ScheduleOtherActivity.class, other.getIntent()).setup().recreate().get();
        AppState.settle(300); // made again by the system, as after the process was ended
        assertTrue(titles(again.findViewById(R.id.lv_schedule)).contains("영업 > 신규 방문"));
    }

    @Test
    public void dayViewGoesBackToTheMonthAndARefusedSaveFreesTheScreen() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "203003");
        ListView list = main.findViewById(R.id.lv_schedule);
        View grid = main.findViewById(R.id.rl_calender);
        String day = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        // The toggle hides the calendar grid, and the list then shows a single day.
        click(main, R.id.btn_schedule_list_up_down); // day view: the arrows step by day
        AppState.settle(300);
        assertEquals(View.GONE, grid.getVisibility());
        click(main, R.id.btn_go_today);
        // In this mode the title moves to next month while the static selected day stays today.
        click(main, R.id.ib_calendar_next_month);
        assertEquals(day, MainActivity.mSelectDay);
        assertEquals(String.format("%02d", today.plusMonths(1).getMonthValue()), text(main, R.id.tv_calendar_title_month));

        click(main, R.id.btn_schedule_list_up_down);
        AppState.settle(300);
        // Completing the first entry triggers a rebuild that restores the month grid.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_schedule_complete).performClick();
        AppState.settle(300); // the rebuild after completing shows the month again
        assertEquals(View.VISIBLE, grid.getVisibility());
        // With the grid showing again, the arrow changes the month but leaves the selected day
        // unchanged.
        click(main, R.id.ib_calendar_next_month);
        assertEquals(day, MainActivity.mSelectDay);

        ScheduleDetailActivity detail = openRow(main, list, 0);
        click(detail, R.id.btn_schedule_modify);
        // The session ends before saving, so the save fails with the session toast and must
        // dismiss its progress dialog.
        AppState.server().expireSessions();
        click(detail, R.id.btn_schedule_save);
        assertEquals("세션이 만료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDayTimelineShowsTheChosenAttendeesSideBySide() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "203003");
        click(main, R.id.btn_schedule_add);
        ScheduleDetailActivity detail = AppState.next(main);
        // Three attendees are chosen. The timeline dialog then keeps positions 0 and 2, so the
        // grid shows two columns and the second is 이영희.
        choose(detail, "hong", "kim", "lee");
        click(detail, R.id.ll_timeline);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView users = dialog.findViewById(R.id.lv_timeline_user);
        for (int i : new int[] {0, 2}) {
            users.performItemClick(null, i, i);
        }
        dialog.findViewById(R.id.btn_dialog_timeline_ok).performClick();
        TimelineActivity line = AppState.next(detail);
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(line, R.id.tv_timeline_title_date));
        GridView names = line.findViewById(R.id.gv_timeline_user_list);
        assertEquals("이영희", text(names.getAdapter().getView(1, null, names), R.id.tv_timeline_user_name));
        GridView data = line.findViewById(R.id.gv_timeline_user_data);
        // Slots are half hours from midnight: slot 18 is 09:00, slot 29 is 14:30 and slot 26 is
        // 13:00.
        assertEquals("가람전자 : 영업 > 신규 방문", slot(data, 0, 18).getTitle());
        assertTrue(slot(data, 0, 29).getCheck());
        assertEquals("누리물류 : 지원 > 기술 지원", slot(data, 1, 26).getTitle());
        click(line, R.id.ib_timeline_next_day);
        assertEquals(today.plusDays(1).format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), text(line, R.id.tv_timeline_title_date));
        // On the next day the 09:00 slot of the first column is no longer flagged.
        assertEquals(false, slot(data, 0, 18).getCheck());

        // a day the server can't be reached for says so
        SessionControl.httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9));
        // The proxy set just above points at a closed local port, so this day's fetch fails and
        // shows the network toast. SessionControl.httpclient is static and shared, so the proxy is
        // removed right away.
        click(line, R.id.ib_timeline_next_day);
        SessionControl.httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        assertEquals("네트워크 상태를 확인 해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSchedulePushOpensThePushedDayAndEntry() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        // Setting startDay and calendarSeq in Globals stands for a received push. Opening the menu
        // then jumps to that month and opens entry 3 by itself.
        LocalDate day = today.plusMonths(1).withDayOfMonth(10);
        Globals.getInstance().startDay = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        Globals.getInstance().calendarSeq = "3";
        MainActivity main = AppState.open(home, "203003");
        ScheduleDetailActivity detail = AppState.next(main);
        assertEquals(String.format("%02d", day.getMonthValue()), text(main, R.id.tv_calendar_title_month));
        assertEquals(Arrays.asList("활동상세", "한빛상사", "계약서 초안 검토"),
                Arrays.asList(text(detail, R.id.tv_schedule_detail_title), text(detail, R.id.tv_client_title), text(detail, R.id.et_schedule_memo)));
        assertTrue(text(detail, R.id.tv_schedule_date).startsWith(day.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))));
        GridView grid = main.findViewById(R.id.gv_calendar_day);
        int position = cell(grid, 10);
        // Selecting the pushed day lists only the pushed entry.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertEquals(Arrays.asList("한빛상사 : 영업 > 계약 협의"), titles(main.findViewById(R.id.lv_schedule)));
    }

    private static String text(Activity a, int id) {
        // EditText extends TextView, so this cast also reads the et_ fields.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Every click is followed by a 300 ms settle so background fetches and posted UI work finish
     * before the next assertion.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppState.settle(300);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are read from the adapter data, not from drawn rows, so off-screen entries
            // count too.
            out.add(((ScheduleData) list.getItemAtPosition(i)).getTitle());
        }
        return out;
    }

    /**
     * Cells from the adjacent months are skipped, so a leading 30 from the previous month is never
     * taken for this month's 30th. The loop has no upper bound, so the day must exist in the shown
     * month.
     */
    private static int cell(GridView grid, int day) {
        for (int i = 0; ; i++) {
            CalendarInfo c = (CalendarInfo) grid.getAdapter().getItem(i);
            if (c.getIsInMonth() && c.getDay() == day) {
                return i;
            }
        }
    }

    private static int dayColor(GridView grid, int day) {
        // A fresh view is built each time, so no recycled state affects the color read.
        return ((TextView) grid.getAdapter().getView(cell(grid, day), null, grid).findViewById(R.id.tv_cell_day)).getCurrentTextColor();
    }

    private static ScheduleDetailActivity openRow(MainActivity main, ListView list, int position) {
        // A freshly built row is passed as the clicked view; AppState.next then returns the detail
        // screen that the click started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppState.next(main);
    }

    /** Sets the shown time picker (a half-hour slot for the minutes) and confirms. */
    private static void pickTime(int hour, int slot) {
        // The short settle lets the picker dialog appear before it is read.
        AppState.settle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker picker = d.findViewById(R.id.tp_timeline);
        picker.setHour(hour);
        // The minute is given as a half-hour slot index, not in minutes.
        picker.setMinute(slot);
        d.findViewById(R.id.btn_timepicker_ok).performClick();
    }

    private static void pick(int position) {
        // The latest dialog is looked up on every call, so a second pick lands in the list shown
        // after the first one.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_client_company_list);
        list.performItemClick(null, position, position);
    }

    /** The member picker hands back its choice as it does. */
    private static void choose(ScheduleDetailActivity detail, String... users) {
        click(detail, R.id.ll_choice);
        Intent picker = shadowOf(detail).getNextStartedActivity();
        // The picker must be started with only the signed-in user. Its result is delivered with
        // request code 1001.
        assertEquals(Arrays.asList("hong"), picker.getStringArrayListExtra("userList"));
        shadowOf(detail).receiveResult(picker, 1001, new Intent().putStringArrayListExtra("userList", new ArrayList<>(Arrays.asList(users))));
    }

    private static String photo(String name) throws Exception {
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A real PNG is written to the app cache so the background copy and shrink have a
        // decodable file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    private static TimelineScheduleData slot(GridView data, int user, int slot) {
        // Each grid item is one attendee's column, and its inner list holds that attendee's slots.
        ListView slots = data.getAdapter().getView(user, null, data).findViewById(R.id.lv_timeline_schedule);
        return (TimelineScheduleData) slots.getAdapter().getItem(slot);
    }

    /** The closed screen goes away, its result reaches the screen under it, which comes back to the front. */
    private static void returnTo(Activity host, Activity closed) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy run in the order a finish produces. The result is delivered
        // before onResume so the host sees it when it reloads.
        in.callActivityOnPause(host);
        in.callActivityOnPause(closed);
        in.callActivityOnStop(closed);
        in.callActivityOnDestroy(closed);
        shadowOf(host).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        in.callActivityOnResume(host);
        AppState.settle(300);
    }
}

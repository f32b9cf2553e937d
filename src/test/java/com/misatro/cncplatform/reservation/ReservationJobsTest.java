/*
 * Runs the room reservation screens end to end against GroupwareServer, whose tables (rooms,
 * locks, reservations) tests read and edit through insert, first, put and delete. openReservation
 * signs in and waits for the three room rows that every room(i) lookup relies on. The status list,
 * my-reservation list, lock dialogs, timeline grid and booking form are driven by clicks and
 * synthetic pulls, then checked through row texts, toasts, dialogs and server rows. Timeline slots
 * are half hours, so slot index i starts at i × 30 minutes (slot 24 is 12:00). Every expected date
 * comes from TODAY through day().
 */
package com.misatro.cncplatform.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.messaging.RemoteMessage;
import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.fcm.MyFirebaseMessagingService;
import com.misatro.cncplatform.reservation.timeline.ReservationTimelineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Map;

import stubserver.GroupwareServer;
import stubserver.GroupwareServer.Row;

/**
 * Room reservation from the home menu (and a push): room status per day, locks, my reservations
 * and the rooms' day timeline with booking, against the server stand-in's seed: room 2 (hong is
 * one of its managers) locked from tomorrow 12:00, kim's booking of room 3 tomorrow 10:00-11:30,
 * hong's of room 1 tomorrow 14:00-15:00 and yesterday.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobsTest {
    /**
     * Fixed when the class loads; day() and pickSpan build every expected date from it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private GroupwareServer server;
    private MainActivity main;
    private ListView rooms;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        // Each test gets the server from a freshly reset AppState and may then change its rows.
        server = AppState.server();
    }

    private void openReservation() {
        // Signs in through the home screen, then opens the same menu id that the push test sends.
        main = AppState.open(AppState.home("hong", "1234"), "203004");
        rooms = (ListView) main.findViewById(R.id.plv_reservation_room);
        // Every row lookup below uses child indexes 0 to 2, so all three room rows must be laid
        // out first.
        AppState.until(() -> rooms.getChildCount() == 3);
    }

    @Test
    public void roomStatusOfADayAndPullToRefresh() {
        openReservation();
        assertEquals("대회의실 5층 가능", room(0));
        assertEquals("세미나실 2층 가능", room(2));
        // The lock button shows on row 0 and is gone on row 2, so it depends on the room.
        assertEquals(View.VISIBLE, rooms.getChildAt(0).findViewById(R.id.btn_reservation_item_lock).getVisibility());
        assertEquals(View.GONE, rooms.getChildAt(2).findViewById(R.id.btn_reservation_item_lock).getVisibility());

        // A whole-day booking (0000 to 2400) of facility 3 for today, "+0" days away. Row 2 must
        // then read 사용중 after a pull.
        server.insert("reservations", "RESERVE", new Row(Map.of("FACILITY", "3", "MEMBER", "kim", "START_DAY", "+0",
                "END_DAY", "+0", "START_TIME", "0000", "END_TIME", "2400", "TITLE", "1", "MEET_CNT", "2", "MEMO", "")));
        // The pull is sent to the list's parent, the pull-to-refresh layout.
        pull((View) rooms.getParent());
        AppState.until(() -> room(2).equals("세미나실 2층 사용중"));

        // Moving one day ahead must show tomorrow's day of month and drop today's booking from row
        // 2.
        main.findViewById(R.id.ib_reservation_next_day).performClick();
        assertEquals(day(1, "dd"), ((TextView) main.findViewById(R.id.tv_reservation_title_day)).getText().toString());
        AppState.until(() -> room(2).equals("세미나실 2층 가능"));

        // A pull and a lock on the moved day reload that day, not today.
        PullToRefreshLayout layout = (PullToRefreshLayout) rooms.getParent();
        pull(layout);
        AppState.until(() -> !layout.isRefreshing());
        // Gives a stray reload of today time to arrive, which would turn row 2 back to 사용중.
        AppState.settle(100);
        assertEquals("세미나실 2층 가능", room(2));
        // A lock set from the moved day must reload that day too, so row 2 stays 가능 while row 0
        // turns 불가능.
        rooms.getChildAt(0).findViewById(R.id.btn_reservation_item_lock).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        pickSpan(lock);
        lock.findViewById(R.id.btn_pofile_logout_ok).performClick();
        AppState.until(() -> room(0).equals("대회의실 5층 불가능"));
        assertEquals("세미나실 2층 가능", room(2));
    }

    @Test
    public void reloadsThatFailEndTheSpinnerAndEmptyTheLists() {
        openReservation();
        // Opens the my-reservations tab. Of the two seeded bookings of this user, only tomorrow's
        // shows (yesterday's does not), hence one row.
        main.findViewById(R.id.rl_my_state).performClick();
        ListView mine = (ListView) main.findViewById(R.id.plv_reservation_my);
        AppState.until(() -> mine.getChildCount() == 1);
        // A booking row the server cannot read: its room and booking lists fail (HTTP 500).
        server.insert("reservations", "RESERVE", new Row(Map.of("FACILITY", "1", "MEMBER", "hong")));
        // Both lists must stop the spinner and end up empty after the failed reload.
        for (ListView list : new ListView[] {rooms, mine}) {
            PullToRefreshLayout layout = (PullToRefreshLayout) list.getParent();
            pull(layout);
            AppState.until(() -> !layout.isRefreshing() && list.getChildCount() == 0);
        }
    }

    @Test
    public void reservationScreenIsRebuiltWhenItsActivityIsRecreated() {
        openReservation();
        // Passes as long as recreating the activity and running its work throws nothing.
        main.recreate();
        AppState.settle(500);
    }

    @Test
    public void managerLocksARoomForASpanAndUnlocksItFromTheLockDetail() {
        openReservation();
        rooms.getChildAt(0).findViewById(R.id.btn_reservation_item_lock).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        pickSpan(lock);
        lock.findViewById(R.id.btn_pofile_logout_ok).performClick();
        AppState.until(() -> room(0).equals("대회의실 5층 불가능"));
        // The lock is saved as four fields. For example, with today 20240101 they join to
        // 202401010000202401022330, since pickSpan's end minute index 1 means :30.
        Row saved = server.first("locks", "FACILITY", "1");
        assertEquals(day(0, "yyyyMMdd") + "0000" + day(1, "yyyyMMdd") + "2330", saved.get("CLOSE_START_DAY")
                + saved.get("CLOSE_START_TIME") + saved.get("CLOSE_END_DAY") + saved.get("CLOSE_END_TIME"));

        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_pofile_logout_cancel).getVisibility());
        // The lock detail prints the span as yyyy.MM.dd HH:mm, matching the picked 00:00 and
        // 23:30.
        assertTrue(message(detail).contains("회의실명 : 대회의실\n시작일시 : " + day(0, "yyyy.MM.dd") + " 00:00\n종료일시 : "
                + day(1, "yyyy.MM.dd") + " 23:30"));
        // From the room list, cancel first asks for a confirmation; only its OK removes the lock
        // row.
        detail.findViewById(R.id.btn_pofile_logout_cancel).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals("잠금 해제 하시겠습니까?", message(unlock));
        unlock.findViewById(R.id.btn_pofile_logout_ok).performClick();
        AppState.until(() -> room(0).equals("대회의실 5층 가능"));
        assertNull(server.first("locks", "FACILITY", "1"));
    }

    @Test
    public void lockByOneNoLongerManagerIsRefusedWithTheServersMessage() {
        openReservation();
        // Only the server learns of the new manager; the list is not reloaded, so the lock button
        // is still offered.
        server.first("rooms", "FACILITY", "1").put("MEMBER", "kim");
        rooms.getChildAt(0).findViewById(R.id.btn_reservation_item_lock).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        pickSpan(lock);
        lock.findViewById(R.id.btn_pofile_logout_ok).performClick();
        // The server's refusal text is toasted, the lock dialog stays open and no lock row is
        // written.
        assertEquals("회의실 관리자만 잠금을 설정할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());
        assertNull(server.first("locks", "FACILITY", "1"));
    }

    @Test
    public void reservationPushOpensMyReservationsFromTodayOnAndOneIsCancelled() throws Exception {
        // Empty start and end times are expected to show as 종일 in the list.
        server.insert("reservations", "RESERVE", new Row(Map.of("FACILITY", "1", "MEMBER", "hong", "START_DAY", "+2",
                "END_DAY", "+2", "START_TIME", "", "END_TIME", "", "TITLE", "4", "MEET_CNT", "2", "MEMO", "")));
        // Bookings are listed by date, then time: tomorrow 14:00, then the all-day one and
        // 12:00-12:30 two days ahead.
        server.insert("reservations", "RESERVE", new Row(Map.of("FACILITY", "1", "MEMBER", "hong", "START_DAY", "+2",
                "END_DAY", "+2", "START_TIME", "1200", "END_TIME", "1230", "TITLE", "4", "MEET_CNT", "2", "MEMO", "")));
        // The service receives a data message with only a menuId; its notification's content
        // intent is replayed into the home screen.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("menuId", "203004")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the intent wrapped in the notification's PendingIntent.
        Intent push = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        HomeActivity home = AppState.home("hong", "1234", push);
        main = AppState.next(home);
        assertEquals("예약", ((TextView) main.findViewById(R.id.tv_content_title)).getText().toString());

        main.findViewById(R.id.rl_my_state).performClick();
        ListView mine = (ListView) main.findViewById(R.id.plv_reservation_my);
        AppState.until(() -> mine.getChildCount() == 3);
        // Times show as 오후 HH:mm with the length in brackets: 14:00-15:00 gives (1시간), and
        // 12:00-12:30 gives (30분).
        assertEquals(day(1, "yyyy.MM.dd") + " 대회의실 고객미팅 오후 14:00~오후 15:00(1시간)", myRow(mine, 0));
        assertEquals(day(2, "yyyy.MM.dd") + " 대회의실 고객미팅 종일", myRow(mine, 1));
        assertEquals(day(2, "yyyy.MM.dd") + " 대회의실 고객미팅 오후 12:00~오후 12:30(30분)", myRow(mine, 2));
        // Deleting the first row removes booking 2 from the server while booking 3 stays.
        mine.getChildAt(0).findViewById(R.id.btn_my_room_delete).performClick();
        AppState.until(() -> mine.getChildCount() == 2);
        assertNull(server.first("reservations", "RESERVE", "2"));
        assertNotNull(server.first("reservations", "RESERVE", "3"));
    }

    @Test
    public void timelineShowsBookedLockedAndFreeSlotsTheirDetailsAndUnlocks() {
        ReservationTimelineActivity timeline = timelineOfRooms2And3Tomorrow().get();
        // Column 0 is the room of row 1 and column 1 is the room of row 2. Slot 24 (12:00) starts
        // column 0's lock, and the slots either side of it show no text.
        assertEquals("", slot(timeline, 0, 23).getText().toString());
        assertEquals("잠금", slot(timeline, 0, 24).getText().toString());
        assertEquals("", slot(timeline, 0, 25).getText().toString());
        assertEquals("", slot(timeline, 1, 19).getText().toString());
        // The 10:00-11:30 booking covers slots 20 to 22: its first slot shows the purpose and its
        // second the booker's name.
        assertEquals("내부회의", slot(timeline, 1, 20).getText().toString());
        assertEquals("김철수", slot(timeline, 1, 21).getText().toString());

        // Slot 22 (11:00) is still inside that booking, so tapping it shows the booker's details.
        tap(timeline, 1, 22);
        Dialog booked = ShadowDialog.getLatestDialog();
        assertTrue(message(booked), message(booked).startsWith("이름 : 김철수\n직급 : 대리\n"));
        assertTrue(message(booked).endsWith("사용목적 : 내부회의\n사용인원 : 4 명\n회의주제 : 주간 회의"));

        // Slot 30 (15:00) lies inside the lock that starts at 12:00, so the lock detail opens.
        tap(timeline, 0, 30);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(message(lock).contains("회의실명 : 소회의실\n시작일시 : " + day(1, "yyyy.MM.dd") + " 12:00"));
        // Here cancel removes the lock without any confirmation being clicked; the server row is
        // gone and slot 24 is blank.
        lock.findViewById(R.id.btn_pofile_logout_cancel).performClick();
        AppState.settle(300);
        assertNull(server.first("locks", "FACILITY", "2"));
        assertEquals("", slot(timeline, 0, 24).getText().toString());

        // A booking row the server cannot read: the next day fails and shows no other day's slots.
        String unreadable = server.insert("reservations", "RESERVE", new Row(Map.of("FACILITY", "3", "MEMBER", "hong")));
        timeline.findViewById(R.id.ib_timeline_next_day).performClick();
        AppState.settle(300);
        assertTrue(ShadowToast.showedToast("서버가 응답하지 않습니다.\n재시도 바랍니다."));
        // An empty grid shows that the failed day does not keep tomorrow's columns.
        assertEquals(0, ((GridView) timeline.findViewById(R.id.gv_timeline_user_data)).getChildCount());

        // An error page in place of the day's list: no other day's slots either, and it says so.
        server.delete("reservations", "RESERVE", unreadable);
        // Goes back from the failed day to tomorrow, which loads again now that the bad row is
        // gone.
        timeline.findViewById(R.id.ib_timeline_last_day).performClick();
        AppState.settle(300);
        // register returns the endpoint it replaced, which is put back right after the failing
        // request.
        GroupwareServer.Endpoint day = server.register("/sys/reserve/mobile/reserveMultiList.do", r -> GroupwareServer.Answer.html("<html>오류</html>"));
        // Clears earlier toasts, so showedToast can only match one from this request.
        ShadowToast.reset();
        timeline.findViewById(R.id.ib_timeline_next_day).performClick();
        AppState.settle(300);
        server.register("/sys/reserve/mobile/reserveMultiList.do", day);
        assertTrue(ShadowToast.showedToast("서버가 응답하지 않습니다.\n재시도 바랍니다."));
        assertEquals(0, ((GridView) timeline.findViewById(R.id.gv_timeline_user_data)).getChildCount());
    }

    @Test
    public void freeSlotIsBookedAndShowsInTheTimelineAndMyReservations() {
        ActivityController<ReservationTimelineActivity> c = timelineOfRooms2And3Tomorrow();
        ReservationTimelineActivity timeline = c.get();
        // Slot 28 of column 1 is 14:00, so the form opens for that room at 오후 02:00.
        ReservationSubmitActivity form = book(timeline, 1, 28);
        assertEquals("세미나실", ((TextView) form.findViewById(R.id.tv_reservation_submit_title)).getText().toString());
        assertEquals("오후 02:00", ((TextView) form.findViewById(R.id.tv_reservation_submit_start_time)).getText().toString());
        fillAndSave(form, "분기 보고");
        assertTrue(form.isFinishing());
        assertTrue(ShadowToast.showedToast("예약이 완료되었습니다."));
        Row saved = server.first("reservations", "RESERVE", "4");
        // The end time 1500 is one hour after the start. TITLE 1 and MEET_CNT 3 are the picked
        // list positions 0 and 2 plus one.
        assertEquals("3 hong " + day(1, "yyyyMMdd") + " 1400 1500 1 3 분기 보고", String.join(" ", saved.get("FACILITY"),
                saved.get("MEMBER"), saved.get("START_DAY"), saved.get("START_TIME"), saved.get("END_TIME"),
                saved.get("TITLE"), saved.get("MEET_CNT"), saved.get("MEMO")));

        // Pausing and resuming the timeline reloads it, so the new booking shows in slots 28 and
        // 29.
        c.pause().resume();
        AppState.settle(300);
        assertEquals("내부회의", slot(timeline, 1, 28).getText().toString());
        assertEquals("홍길동", slot(timeline, 1, 29).getText().toString());

        main.findViewById(R.id.rl_my_state).performClick();
        ListView mine = (ListView) main.findViewById(R.id.plv_reservation_my);
        // The my-reservations list is refreshed by a pull, then shows the seeded booking first and
        // the new one second.
        pull((View) mine.getParent());
        AppState.until(() -> mine.getChildCount() == 2);
        assertEquals(day(1, "yyyy.MM.dd") + " 세미나실 내부회의 오후 14:00~오후 15:00(1시간)", myRow(mine, 1));
    }

    @Test
    public void slotsOverlappingALockOrABookingGiveTheirMessages() {
        // Room 2's lock now ends tomorrow at 12:30, so it spans only 12:00-12:30.
        server.first("locks", "FACILITY", "2").putAll(Map.of("CLOSE_END_DAY", "+1", "CLOSE_END_TIME", "1230"));
        ReservationTimelineActivity timeline = timelineOfRooms2And3Tomorrow().get();
        // Slot 23 (11:30) with the default one-hour length runs to 12:30 and overlaps the lock.
        ReservationSubmitActivity form = book(timeline, 0, 23);
        form.findViewById(R.id.btn_reservation_submit_save).performClick();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("예약하신 시간이 회의실 잠금 시간과 중복됩니다."));

        // 11:00 to 14:00 is cut to two hours, shown so, and holds the whole lock of 12:00-12:30.
        form = book(timeline, 0, 22);
        TextView end = (TextView) form.findViewById(R.id.tv_reservation_submit_end_time);
        // From slot 22 (11:00) the end defaults to 12:00, one hour later.
        assertEquals("오후 12:00", end.getText().toString());
        form.findViewById(R.id.ll_reservation_submit_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((TimePicker) time.findViewById(R.id.tp_timeline)).setHour(14);
        time.findViewById(R.id.btn_timepicker_ok).performClick();
        // An end of 14:00 is three hours after the start, so it is cut to 13:00, the start plus
        // two hours.
        assertEquals("최대 2시간까지 예약 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("오후 01:00", end.getText().toString());
        form.findViewById(R.id.btn_reservation_submit_save).performClick();
        // The message gives the cut span 11:00 ~ 13:00, which still holds the lock.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(day(1, "yyyy.MM.dd") + " 11:00 ~ 13:00\n\n잠금시간"));

        // Slot 19 (09:30) to the default 10:30 overlaps the 10:00 booking. The server refuses it,
        // so the form stays open and the table keeps its three rows.
        form = book(timeline, 1, 19);
        fillAndSave(form, "");
        assertTrue(ShadowToast.showedToast("이미 예약된 시간입니다."));
        assertFalse(ShadowToast.showedToast("예약이 완료되었습니다."));
        assertFalse(form.isFinishing());
        assertEquals(3, server.table("reservations").size());
    }

    /** Ticks rooms 2 and 3 today, opens their timeline and moves it to tomorrow. */
    private ActivityController<ReservationTimelineActivity> timelineOfRooms2And3Tomorrow() {
        openReservation();
        // The settle lets the first tick's work finish before the second row is touched.
        rooms.getChildAt(1).findViewById(R.id.iv_room_checkbox).performClick();
        AppState.settle(100);
        rooms.getChildAt(2).findViewById(R.id.iv_room_checkbox).performClick();
        main.findViewById(R.id.rl_reservation_timeline_default).performClick();
        // The timeline is built from the intent the main screen recorded, and the controller is
        // kept so a test can pause and resume it.
        ActivityController<ReservationTimelineActivity> c = Robolectric.buildActivity(ReservationTimelineActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.ib_timeline_next_day).performClick();
        AppState.settle(300);
        return c;
    }

    /** Taps a free slot, says yes and returns the booking form it opens. */
    private ReservationSubmitActivity book(ReservationTimelineActivity timeline, int room, int slot) {
        tap(timeline, room, slot);
        // The OK button of the dialog that asks whether to book the tapped slot.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pofile_logout_ok).performClick();
        return AppState.next(timeline);
    }

    /** Purpose 내부회의, 3 people, the subject, then 예약. */
    private static void fillAndSave(ReservationSubmitActivity form, String subject) {
        form.findViewById(R.id.ll_reservation_submit_purpose).performClick();
        ((ListView) form.findViewById(R.id.lv_purpose)).performItemClick(null, 0, 0);
        form.findViewById(R.id.ll_reservation_submit_person).performClick();
        ((ListView) form.findViewById(R.id.lv_person)).performItemClick(null, 2, 2);
        ((TextView) form.findViewById(R.id.et_reservation_submit_subject)).setText(subject);
        form.findViewById(R.id.btn_reservation_submit_save).performClick();
    }

    /** Today 00:00 to tomorrow 23:30, through the date and lock time pickers. */
    private static void pickSpan(Dialog lock) {
        // The start and the end each open a date picker first, then a time picker.
        lock.findViewById(R.id.ll_lock_start).performClick();
        pickDayAndTime(TODAY, 0, 0);
        lock.findViewById(R.id.ll_lock_end).performClick();
        pickDayAndTime(TODAY.plusDays(1), 23, 1);
    }

    private static void pickDayAndTime(LocalDate d, int hour, int half) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the minus one.
        date.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the date OK, so the time dialog is the latest dialog before it
        // is read.
        AppState.settle(0);
        Dialog time = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) time.findViewById(R.id.tp_timeline);
        picker.setHour(hour);
        // half is a half-hour index, not minutes: 1 is saved as :30.
        picker.setMinute(half);
        time.findViewById(R.id.btn_timepicker_ok).performClick();
    }

    /** Drags the content of a pull-to-refresh layout down from the top. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time, so they form one gesture: a 590-pixel drag from y
        // 10 to y 600 over 200 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    private String room(int i) {
        View row = rooms.getChildAt(i);
        // For example "대회의실 5층 가능": name, location and state joined by single spaces.
        return text(row, R.id.tv_reservation_item_room) + " " + text(row, R.id.tv_reservation_item_loc) + " "
                + text(row, R.id.tv_reservation_state);
    }

    private static String myRow(ListView mine, int i) {
        View row = mine.getChildAt(i);
        return text(row, R.id.tv_my_reservation_item_date) + " " + text(row, R.id.tv_my_reservation_item_room) + " "
                + text(row, R.id.tv_my_reservation_item_purpose) + " " + text(row, R.id.tv_my_reservation_item_time);
    }

    private static ListView slots(Activity timeline, int room) {
        GridView grid = (GridView) timeline.findViewById(R.id.gv_timeline_user_data);
        // The grid has one child per ticked room, each holding a list of half-hour slots.
        return (ListView) grid.getChildAt(room).findViewById(R.id.lv_timeline_schedule);
    }

    private static TextView slot(Activity timeline, int room, int i) {
        return (TextView) slots(timeline, room).getChildAt(i).findViewById(R.id.tv_timeline_schedule);
    }

    private static void tap(Activity timeline, int room, int i) {
        ListView list = slots(timeline, room);
        // Passes the index as both position and id.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String day(int plus, String pattern) {
        // plus is a day offset from TODAY; for example, 1 with "dd" gives tomorrow's day of month.
        return TODAY.plusDays(plus).format(DateTimeFormatter.ofPattern(pattern));
    }
}

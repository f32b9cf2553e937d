/*
 * Runs the client screens end to end under Robolectric. Each test signs in through AppState.home
 * and talks to the server that AppState.server() holds; the tests edit its tables and read its
 * request log. Helpers find list pages inside the host activity's fragments, tap rows through a
 * freshly built row view, and bring MainActivity back to the front by replaying pause, resume and
 * post-resume. Several tests set MainActivity.mClientAddState to force the refresh that runs on
 * that return. They also check that a failed or partial refresh keeps the old lists and leaves the
 * flag set.
 */
package com.misatro.cncplatform.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.IntroActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.detail.ClientAddActivity;
import com.misatro.cncplatform.client.detail.ClientDetailActivity;
import com.misatro.cncplatform.client.detail.ClientDetailFragment;
import com.misatro.cncplatform.client.share.ClientShareActivity;
import com.misatro.cncplatform.client.share.ClientRequestFragment;
import com.misatro.cncplatform.client.share.ClientShareData;
import com.misatro.cncplatform.fcm.MyFirebaseMessagingService;
import com.misatro.cncplatform.mail.MailWriteActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleData;
import com.misatro.cncplatform.schedule.ScheduleDetailActivity;
import com.misatro.cncplatform.session.SessionControl;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.GroupwareServer.Answer;
import stubserver.GroupwareServer.Endpoint;
import stubserver.GroupwareServer.Row;

/** The client screens from the home menu, the toolbar, a push and the schedule form, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests left in the app and on the server, so each test starts from
        // the same data.
        AppState.reset();
    }

    /** What a list's adapter shows, one name a row. */
    private static String names(Adapter a) {
        // Joins each item's label with spaces and trims the end. A member gives its name and a
        // company its company name; any other item is read as a share, its left and right names
        // joined by ">", as in "홍길동>강민호".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            s.append(o instanceof ClientData ? ((ClientData) o).getClientMemberName()
                    : o instanceof ClientDeptData ? ((ClientDeptData) o).getCompanyName()
                    : ((ClientShareData) o).getLeftName() + ">" + ((ClientShareData) o).getRightName()).append(' ');
        }
        return s.toString().trim();
    }

    private static String names(View root, int listId) {
        return names(((ListView) root.findViewById(listId)).getAdapter());
    }

    private static void tap(View root, int listId, int position) {
        ListView list = (ListView) root.findViewById(listId);
        // performItemClick needs a row view, and a fresh one from the adapter works even for a row
        // that is off screen; the position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Gives the work posted by the click 100 ms to run before the caller reads the result.
        AppState.settle(100);
    }

    private static View view(Object root) {
        // Lets the helpers take an activity, a dialog's decor view or a fragment's view alike.
        return root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
    }

    private static void click(Object root, int id) {
        view(root).findViewById(id).performClick();
        AppState.settle(100);
    }

    /** The client screen's page (0 customer, 1 provider) in MainActivity or the company picker. */
    private static View page(FragmentActivity a, int index) {
        // In MainActivity the client screen is the fragment in content_frame, and its pages are
        // child fragments. The company picker has no such host, so its own fragment manager is
        // searched instead.
        Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : (host == null ? a.getSupportFragmentManager() : host.getChildFragmentManager()).getFragments()) {
            // Index 0 picks the ClientCostomerFragment and any other index the first other
            // fragment; fragments without a view are skipped so only laid-out pages count.
            if (f instanceof ClientCostomerFragment == (index == 0) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The detail screen's page now shown. */
    private static View shown(ClientDetailActivity d) {
        // Pages are matched by their "page" argument because the pager keeps neighbouring
        // fragments alive beside the one on screen.
        int current = ((ViewPager) d.findViewById(R.id.vp_client_detail)).getCurrentItem();
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClientDetailFragment && f.getArguments().getInt("page") == current && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + current);
    }

    private static String text(Object root, int id) {
        return ((TextView) view(root).findViewById(id)).getText().toString();
    }

    /** The screen below comes to the front again, as when the one on top has finished. */
    private static void backTo(Activity a) throws Exception {
        // Pause then resume runs the activity's onResume again. onPostResume is protected, so it
        // is called by reflection to complete the sequence the framework would run.
        Instrumentation i = new Instrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnResume(a);
        Method post = Activity.class.getDeclaredMethod("onPostResume");
        post.setAccessible(true);
        post.invoke(a);
        // 300 ms lets any refresh started by the return get its answer and redraw.
        AppState.settle(300);
    }

    private static MainActivity clients(String user) {
        // "207001" is the menu id that opens the client screen.
        return AppState.open(AppState.home(user, "1234"), "207001");
    }

    @Test
    public void listShowsBothTabsNarrowsToACompanySearchesAndShowsMine() throws Exception {
        MainActivity main = clients("hong");
        // Page 0 lists customer companies and their members. For "hong" the share button shows and
        // the new-request button does not; the registrant test sees the reverse.
        assertEquals("누리물류", names(page(main, 0), R.id.lv_client));
        assertEquals("노지훈", names(page(main, 0), R.id.lv_client_user));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_client_share).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_client_share_new).getVisibility());

        // Choosing the provider tab moves the pager to page 1 and colours that tab's label.
        click(main, R.id.rl_provider);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Color.parseColor("#fb6e52"), ((TextView) main.findViewById(R.id.tv_provider)).getCurrentTextColor());
        View provider = page(main, 1);
        assertEquals("한빛상사 가람전자", names(provider, R.id.lv_client));
        assertEquals("강민호 송하늘 임도윤", names(provider, R.id.lv_client_user));

        EditText search = (EditText) provider.findViewById(R.id.et_client_search);
        // "ㅇㄷ" is the initials of 임도 in 임도윤, the only match. Typing any text swaps the lists for
        // the search results.
        search.setText("ㅇㄷ");
        assertEquals(View.VISIBLE, provider.findViewById(R.id.lv_client_search).getVisibility());
        assertEquals("임도윤", names(provider, R.id.lv_client_search));
        // Company names match too: 한빛 returns both members of 한빛상사.
        search.setText("한빛");
        assertEquals("강민호 송하늘", names(provider, R.id.lv_client_search));
        // Clearing the text brings the company and member lists back.
        search.setText("");
        assertEquals(View.VISIBLE, provider.findViewById(R.id.ll_client).getVisibility());

        // The first schedule with CALENDAR "1" gets a new END_TIME, and its history entry's time
        // text is then expected to end in a duration of 1 hour 15 minutes.
        AppState.server().first("schedules", "CALENDAR", "1").put("END_TIME", "101500");
        ((ListView) provider.findViewById(R.id.lv_client)).getChildAt(1).findViewById(R.id.btn_active_history).performClick();
        AppState.settle(100);
        // Row 1 of the provider list is 가람전자; its history button opens a dialog that reuses the
        // company-list layout.
        Dialog history = ShadowDialog.getLatestDialog();
        assertEquals("활동이력", text(history.getWindow().getDecorView(), R.id.tv_dialog_title));
        ListView entries = (ListView) history.findViewById(R.id.lv_client_company_list);
        assertEquals("가람전자 : 영업 > 신규 방문", ((ScheduleData) entries.getAdapter().getItem(0)).getTitle());
        assertTrue(text(entries.getAdapter().getView(0, null, entries), R.id.tv_schedule_item_time).endsWith("(1시간15분)"));
        history.findViewById(R.id.btn_client_company_list_close).performClick();
        assertFalse(history.isShowing());

        // Tapping 한빛상사 narrows the members to its two.
        tap(provider, R.id.lv_client, 0);
        assertEquals("강민호 송하늘", names(provider, R.id.lv_client_user));
        // The list-type button cuts both lists down to 가람전자 and 임도윤, whose creator is the
        // signed-in user, as the next test shows.
        click(provider, R.id.ibtn_client_list_type);
        assertEquals("가람전자", names(provider, R.id.lv_client));
        assertEquals("임도윤", names(provider, R.id.lv_client_user));
    }

    @Test
    public void detailPagesThroughMembersWithCompanyInfoContactsAndStar() throws Exception {
        MainActivity main = clients("hong");
        click(main, R.id.rl_provider);
        // Member 2 is 임도윤, the last in the provider list, so the right slide button is hidden.
        tap(page(main, 1), R.id.lv_client_user, 2);
        ClientDetailActivity detail = AppState.next(main);
        assertEquals("가람전자", text(detail, R.id.tv_client_company_name));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ib_slide_right).getVisibility());
        View member = shown(detail);
        assertEquals("임도윤", text(member, R.id.tv_client_user_name));
        assertEquals("홍길동", text(member, R.id.tv_detail_creator));

        // Mobile dials and texts through tel: and smsto: intents, and the office number uses
        // ACTION_CALL. Email opens the app's own mail form with the address as an extra.
        click(member, R.id.btn_mobile);
        assertEquals("tel:010-2222-2001", shadowOf(detail).getNextStartedActivity().getDataString());
        click(member, R.id.btn_sms);
        assertEquals("smsto:010-2222-2001", shadowOf(detail).getNextStartedActivity().getDataString());
        click(member, R.id.btn_call);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:031-888-2001", call.getAction() + " " + call.getDataString());
        click(member, R.id.btn_email);
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(MailWriteActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("lim@garam.example", mail.getStringExtra("mailAddress"));

        // Starring adds a bookmark row whose TARGET is this member's code, "3".
        click(member, R.id.iv_favorite);
        assertEquals("즐겨찾기가 추가되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppState.server().select("bookmarks", "TARGET", "3").size());

        click(detail, R.id.rl_client_company_logo);
        Dialog info = ShadowDialog.getLatestDialog();
        // The company dialog's message begins with the company name line.
        assertTrue(text(info.getWindow().getDecorView(), R.id.tv_dialog_msg).startsWith("상호 : 가람전자\n"));
        info.findViewById(R.id.btn_pofile_logout_cancel).performClick();
        assertFalse(info.isShowing());

        // Sliding left moves to the previous member, 송하늘, and the header follows to that member's
        // company, 한빛상사.
        click(detail, R.id.ib_slide_left);
        assertEquals("한빛상사", text(detail, R.id.tv_client_company_name));
        member = shown(detail);
        assertEquals("송하늘", text(member, R.id.tv_client_user_name));
        // This member's mobile is hidden behind a "비공개" hint, and dialling it only raises the
        // phone_null toast.
        assertEquals("비공개", ((TextView) member.findViewById(R.id.tv_detail_mobile)).getHint().toString());
        click(member, R.id.btn_mobile);
        assertEquals(detail.getString(R.string.phone_null), ShadowToast.getTextOfLatestToast());

        // A star the server refused is asked for again, not taken off.
        AppState.server().expireSessions();
        // After the expiry the first tap is refused. A last logged request of bookmarkInsert.do
        // shows the second tap repeats the add rather than sending a delete.
        click(member, R.id.iv_favorite);
        click(member, R.id.iv_favorite);
        List<String> asked = AppState.server().requests();
        assertEquals("/sys/bookmark/mobile/bookmarkInsert.do", asked.get(asked.size() - 1));
    }

    @Test
    public void aFavouriteClientOnHomeOpensAloneAndItsStarComesOff() throws Exception {
        // Category 2 makes the home strip list favourite clients, the first of them 강민호.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putFavoriteCategory(2);
        HomeActivity home = AppState.home("hong", "1234");
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.hlv_favorite_list);
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        ClientDetailActivity detail = AppState.next(home);
        // Opened from a favourite, the detail has no neighbour to slide to, so the left button is
        // hidden.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ib_slide_left).getVisibility());
        View member = shown(detail);
        assertEquals("강민호", text(member, R.id.tv_client_user_name));

        // Unstarring deletes the bookmark and returns result 200 with the member code "1" as
        // deleteUserId. It also empties the favourites held in Globals.
        click(member, R.id.iv_favorite);
        assertEquals("즐겨찾기가 해제되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.server().select("bookmarks", "TYPE", "2").isEmpty());
        assertEquals(200, shadowOf(detail).getResultCode());
        assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("deleteUserId"));
        assertTrue(Globals.getInstance().getFavoriteClientList().isEmpty());
    }

    @Test
    public void anAddedMemberAndItsChangeShowInTheList() throws Exception {
        MainActivity main = clients("hong");
        click(main, R.id.btn_client_add);
        ClientAddActivity add = AppState.next(main);
        click(add, R.id.ll_client_company_search);
        Dialog companies = ShadowDialog.getLatestDialog();
        ListView list = (ListView) companies.findViewById(R.id.lv_client_company_list);
        // Rows in the company picker hide the history button that the main list shows.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_active_history).getVisibility());
        // Row 2 of the picker is 누리물류.
        tap(companies.getWindow().getDecorView(), R.id.lv_client_company_list, 2);
        assertEquals("누리물류", text(add, R.id.tv_client_company_name));
        ((EditText) add.findViewById(R.id.et_client_name)).setText("한지민");
        ((EditText) add.findViewById(R.id.et_client_grade)).setText("과장 대리");
        ((EditText) add.findViewById(R.id.et_client_moblie)).setText("010-3333-4444");
        ((EditText) add.findViewById(R.id.et_client_work)).setText("월&화 방문 50%");
        // The saved row keeps the spaces, "&" and "%" of the typed text, so the form's encoding is
        // checked as well. Its client is "3", 누리물류's code, and its member id is the signed-in
        // user.
        click(add, R.id.btn_client_save);
        assertEquals("등록이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        Row added = AppState.server().first("clientMembers", "client_member_name", "한지민");
        assertEquals("3 과장 대리 월&화 방문 50% hong", added.get("client") + " " + added.get("position") + " "
                + added.get("client_member_memo") + " " + added.get("client_member_id"));

        // A refresh that cannot reach the server keeps the lists and stays pending for the next return.
        SessionControl.httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9));
        // With the shared HTTP client routed through a proxy at local port 9, the refresh fails.
        // The flag stays true, and the four cached clients and the old member list remain.
        backTo(main);
        assertTrue(MainActivity.mClientAddState);
        assertEquals(4, Globals.getInstance().getClientList().size());
        assertEquals("노지훈", names(page(main, 0), R.id.lv_client_user));
        // Without the proxy, later requests reach the server again.
        SessionControl.httpclient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        // So does a reply without some of its lists.
        Endpoint clientList = AppState.server().register("/project/client/mobile/clientList.do",
                r -> Answer.json(new JSONObject().put("clientList", new JSONArray())));
        // The client list endpoint now answers with an empty "clientList" and nothing else.
        // register returned the earlier handler, which is put back straight after this return.
        backTo(main);
        AppState.server().register("/project/client/mobile/clientList.do", clientList);
        // The partial reply also leaves the flag and the four clients in place.
        assertTrue(MainActivity.mClientAddState);
        assertEquals(4, Globals.getInstance().getClientList().size());
        // The third return gets the normal reply, so the new member appears after 노지훈.
        backTo(main);
        assertEquals("노지훈 한지민", names(page(main, 0), R.id.lv_client_user));
        // Row 1 is the new member; its modify button starts ClientAddActivity for a result.
        tap(page(main, 0), R.id.lv_client_user, 1);
        ClientDetailActivity detail = AppState.next(main);
        click(shown(detail), R.id.btn_client_info_share_modify);
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // Robolectric only records the started intent, so the test builds it into a real activity
        // here.
        ClientAddActivity modify = Robolectric.buildActivity(ClientAddActivity.class, started.intent).setup().get();
        assertEquals("한지민", text(modify, R.id.tv_client_name));
        // The mobile comes back without the dashes typed when it was created.
        assertEquals("01033334444", text(modify, R.id.et_client_moblie));
        ((EditText) modify.findViewById(R.id.et_client_grade)).setText("부장");
        click(modify, R.id.btn_client_save);
        assertEquals("부장", AppState.server().first("clientMembers", "client_member_name", "한지민").get("position"));
        // Handing the form's result back makes the detail screen finish.
        shadowOf(detail).receiveResult(started.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertTrue(detail.isFinishing());

        // The return refreshes again, and the member's position shows the new value.
        backTo(main);
        ListView members = (ListView) page(main, 0).findViewById(R.id.lv_client_user);
        assertEquals("부장", ((ClientData) members.getAdapter().getItem(1)).getPosition());
    }

    @Test
    public void aCompanyGoneAtARefreshLeavesTheOthersToTapAndAGoneFavouriteShowsNoCompany() throws Exception {
        // A fourth customer company exists before the screen loads, so page 0 lists it second and
        // the tap below selects it.
        AppState.server().table("clients").add(new Row(Map.of("client", "4", "client_type", "2", "company_name", "다온식품")));
        MainActivity main = clients("hong");
        tap(page(main, 0), R.id.lv_client, 1);
        // It is deleted while selected. The forced refresh has to drop it and still let the
        // remaining company be tapped.
        AppState.server().delete("clients", "client", "4");
        MainActivity.mClientAddState = true;
        backTo(main);
        assertEquals("누리물류", names(page(main, 0), R.id.lv_client));
        tap(page(main, 0), R.id.lv_client, 0);
        assertEquals("노지훈", names(page(main, 0), R.id.lv_client_user));

        // The favourite 강민호 whose entry the server no longer sends.
        AppState.server().delete("clientMembers", "client_member", "1");
        MainActivity.mClientAddState = true;
        backTo(main);
        // A detail for member "1" is built directly. With no matching entry the company name stays
        // empty, and the logo click does not fail.
        Intent solo = new Intent(main, ClientDetailActivity.class).putExtra("choiceSeq", "1").putExtra("type", "solo");
        ClientDetailActivity detail = Robolectric.buildActivity(ClientDetailActivity.class, solo).setup().get();
        click(detail, R.id.rl_client_company_logo);
        assertEquals("", text(detail, R.id.tv_client_company_name));
    }

    /** The share screen's page: 0 received requests, 1 my requests. */
    private static View sharePage(ClientShareActivity a, int index) {
        // Index 0 picks the ClientRequestFragment and any other index the first other fragment
        // that has a view.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClientRequestFragment == (index == 0) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /**
     * Clicks a button inside a fresh row view of the request list; btn_right and btn_left carry
     * each row's two actions.
     */
    private static void row(View page, int position, int button) {
        ListView list = (ListView) page.findViewById(R.id.lv_client_share_request);
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        AppState.settle(100);
    }

    @Test
    public void aShareRequestWaitsForTheRegistrant() throws Exception {
        MainActivity main = clients("hong");
        click(main, R.id.rl_provider);
        // Provider member 1 is 송하늘, whom hong has not asked to share yet.
        tap(page(main, 1), R.id.lv_client_user, 1);
        ClientDetailActivity detail = AppState.next(main);
        View member = shown(detail);
        assertEquals("송하늘", text(member, R.id.tv_client_user_name));
        // Asking to share swaps the add button for the waiting one and writes a share row with
        // hong's id and state "01".
        click(member, R.id.btn_client_info_share_add);
        assertEquals(View.VISIBLE, member.findViewById(R.id.btn_client_info_share_add_stay).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.btn_client_info_share_add).getVisibility());
        Row asked = AppState.server().first("shares", "client_member", "2");
        assertEquals("hong 01", asked.get("user_id") + " " + asked.get("state"));

        detail.finish();
        // After the detail finishes, the return leaves the flag false. The second client shows
        // permit "2", and hong's submitted requests number two.
        backTo(main);
        assertFalse(MainActivity.mClientAddState);
        assertEquals("2", Globals.getInstance().getClientList().get(1).getPermit());
        assertEquals(2, Globals.getInstance().getClientShareSubmitList().size());
    }

    @Test
    public void droppingAnApprovedShareHidesTheContacts() throws Exception {
        // "kim" holds an approved share, share_seq 2, for provider member 0, so the mobile is
        // shown at first.
        MainActivity main = clients("kim");
        click(main, R.id.rl_provider);
        tap(page(main, 1), R.id.lv_client_user, 0);
        View member = shown(AppState.next(main));
        assertEquals("010-2222-1001", text(member, R.id.tv_detail_mobile));
        // Dropping the share deletes that row, blanks the mobile and offers the add button again.
        click(member, R.id.btn_client_info_share_delete);
        assertNull(AppState.server().first("shares", "share_seq", "2"));
        assertEquals("", text(member, R.id.tv_detail_mobile));
        assertEquals(View.VISIBLE, member.findViewById(R.id.btn_client_info_share_add).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.btn_client_info_share_delete).getVisibility());
    }

    @Test
    public void theRegistrantApprovesAndRefusesFromTheNewButton() throws Exception {
        // "lee" has pending requests to answer, so the new-request button shows instead of the
        // share button.
        MainActivity main = clients("lee");
        assertEquals(View.GONE, main.findViewById(R.id.btn_client_share).getVisibility());
        click(main, R.id.btn_client_share_new);
        ClientShareActivity share = AppState.next(main);
        View received = sharePage(share, 0);
        assertEquals("홍길동>강민호 박민수>노지훈", names(received, R.id.lv_client_share_request));

        // Approving row 0 sets share 1 to state "02". Row 0 is then the next request, and refusing
        // it deletes share 3.
        row(received, 0, R.id.btn_right);
        assertEquals("승인 하셨습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("02", AppState.server().first("shares", "share_seq", "1").get("state"));
        row(received, 0, R.id.btn_left);
        assertEquals("반려 하셨습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(AppState.server().first("shares", "share_seq", "3"));
        // With no request left the empty text shows; on return the two buttons swap back.
        assertEquals(View.VISIBLE, received.findViewById(R.id.tv_client_share_request_null).getVisibility());

        share.finish();
        backTo(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_client_share).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_client_share_new).getVisibility());
    }

    @Test
    public void aPushOpensTheShareScreenWhereMyRequestIsSentAgainAndWithdrawn() throws Exception {
        HomeActivity home = AppState.home("hong", "1234");
        Row request = new Row();
        // A pending request from kim for member 3 gives the received page an entry.
        request.putAll(Map.of("share_seq", "4", "client_member", "3", "user_id", "kim", "state", "01"));
        AppState.server().table("shares").add(request);
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A push with menu id "207001" posts a notification. Its tap intent is replayed into
        // IntroActivity, which leads on to the share screen opened over home.
        push.onMessageReceived(new RemoteMessage(Map.of("menuId", "207001", "msg", "공유 요청")));
        NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(notes).getAllNotifications().get(0).contentIntent;
        Robolectric.buildActivity(IntroActivity.class, shadowOf(tap).getSavedIntent()).setup();
        AppState.settle(300);

        ClientShareActivity share = AppState.next(home);
        assertEquals("김철수>임도윤", names(sharePage(share, 0), R.id.lv_client_share_request));
        // The my-requests tab lists hong's own request. Right sends it again; left withdraws it,
        // deleting share 1.
        click(share, R.id.rl_client_share_submit_tab);
        View mine = sharePage(share, 1);
        assertEquals("강민호>이영희", names(mine, R.id.lv_client_share_request));
        row(mine, 0, R.id.btn_right);
        assertEquals("재요청 하였습니다.", ShadowToast.getTextOfLatestToast());
        row(mine, 0, R.id.btn_left);
        assertEquals("취소 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(AppState.server().first("shares", "share_seq", "1"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_client_share_request_null).getVisibility());

        share.finish();
        // Reopening the client menu refreshes, and with the request gone the first client's permit
        // is "0".
        AppState.open(home, "207001");
        assertEquals("0", Globals.getInstance().getClientList().get(0).getPermit());
    }

    @Test
    public void theCompanyPickerHandsTheChosenCompanyToTheScheduleForm() throws Exception {
        // "203003" opens the schedule screen, whose add button leads to the form.
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "203003");
        click(main, R.id.btn_schedule_add);
        ScheduleDetailActivity form = AppState.next(main);
        // The company field starts ClientChoiceActivity. The recorded intent is built into a real
        // activity so its result can be handed back.
        click(form, R.id.ll_client);
        Intent asked = shadowOf(form).getNextStartedActivity();
        ActivityController<ClientChoiceActivity> made = Robolectric.buildActivity(ClientChoiceActivity.class, asked).setup();
        AppState.settle(300);
        // Made again (a configuration change), then back from a company added meanwhile: the pages shown refresh.
        made.recreate();
        // The recreated picker has to bring its pages back before the refresh below.
        AppState.settle(300);
        AppState.server().table("clients").add(new Row(Map.of("client", "4", "client_type", "2", "company_name", "다온식품")));
        MainActivity.mClientAddState = true;
        // Pausing and resuming with the flag set makes the recreated picker reload, so 다온식품
        // appears after 누리물류.
        made.pause().resume();
        AppState.settle(300);
        ClientChoiceActivity picker = made.get();
        assertEquals("누리물류 다온식품", names(page(picker, 0), R.id.lv_client));
        // In picker mode a title is shown and the search hint names the company field.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_detail_title).getVisibility());
        EditText search = (EditText) page(picker, 0).findViewById(R.id.et_client_search);
        assertEquals("회사명", search.getHint().toString());
        search.setText("ㄴㄹ");
        assertEquals("누리물류", names(page(picker, 0), R.id.lv_client_search));

        // Provider row 1, 가람전자, is chosen and the picker finishes. Its result carries clientCode
        // "2", and the form shows the company as its client title.
        click(picker, R.id.rl_provider);
        tap(page(picker, 1), R.id.lv_client, 1);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("가람전자", text(form, R.id.tv_client_title));
        assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("clientCode"));
    }
}

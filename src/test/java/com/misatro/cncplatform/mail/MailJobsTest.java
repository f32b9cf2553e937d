/*
 * Drives the mail screens end to end against a GreenMail server that AppState.startMail starts,
 * with hong's mailbox at ME and password PW. Test mail is delivered straight into that mailbox.
 * Mail the app sends is read back from GreenMail's received messages by subject. Before each test
 * the app state, SyncManager and the static Const mail fields are reset, with IMAP ("Y") as the
 * mail type; GreenMail stops after each test. Helpers build plain and multipart messages, sign
 * hong in and open the mail menu, and wait for a list to reach a row count. They also answer the
 * password dialog, decode the page a WebView was given and hand a finished screen's result back to
 * its caller.
 */
package com.misatro.cncplatform.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.filechooser.FileChooser;
import com.misatro.cncplatform.mail.db.data.MailDbBean;
import com.misatro.cncplatform.mail.db.service.AttachDb;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * Mail from the app's start (home menu 203001, the toolbar write button, a colleague's detail)
 * against GreenMail on loopback, where hong has the mailbox hong@COMPANY_MAIL_CODE.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    /**
     * ME and KIM are on the company mail domain, so the app shows kim's mail under the name 김철수;
     * addresses elsewhere match no colleague.
     */
    private static final String ME = "hong@" + Const.COMPANY_MAIL_CODE;
    private static final String KIM = "kim@" + Const.COMPANY_MAIL_CODE;
    private static final String PW = "mailpw";
    private GreenMail mail;
    private GreenMailUser hong;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        SyncManager.init();
        mail = AppState.startMail("hong", PW);
        // The GreenMail user's login and email are both ME with password PW, the pair the app must
        // send.
        hong = mail.setUser(ME, ME, PW);
        // These Const fields are static, so they are set again here to keep one test's account or
        // protocol from carrying into the next.
        Const.MAIL_TYPE = "Y";
        Const.MAIL_ID = "";
        Const.MAIL_PWD = "";
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    private static MimeMessage text(String from, String subject) throws Exception {
        // A Session with empty properties is enough to build the message, since deliver stores it
        // in the mailbox without a connection.
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom(new InternetAddress(from));
        m.setRecipients(Message.RecipientType.TO, ME);
        m.setSubject(subject, "UTF-8");
        m.setSentDate(new Date());
        // The body is the subject plus " 본문", so tests can look for it in the shown page or in a
        // quoted reply.
        m.setText(subject + " 본문", "UTF-8");
        return m;
    }

    /** From kim: an HTML body showing the images cid:logo and cid:kim's-logo, and the attachment 견적서.pdf. */
    private static MimeMessage rich(byte[] logo, byte[] pdf) throws Exception {
        MimeMessage m = text(KIM, "견적 요청");
        MimeBodyPart html = new MimeBodyPart();
        html.setText("<p>견적서를 보내 주세요</p><img src=\"cid:logo\"/><img src=\"cid:kim's-logo\"/>", "UTF-8", "html");
        MimeBodyPart related = new MimeBodyPart();
        // The layout is mixed(related(html, logo as logo, logo as kim's-logo), pdf); both inline
        // parts carry the same bytes, and the apostrophe in the second id tests quoting in the
        // javascript URL.
        related.setContent(new MimeMultipart("related", html, inline(logo, "<logo>"), inline(logo, "<kim's-logo>")));
        MimeBodyPart file = new MimeBodyPart();
        file.setDataHandler(new DataHandler(new ByteArrayDataSource(pdf, "application/pdf")));
        // encodeText turns the Korean file name into an RFC 2047 encoded word, which the app must
        // decode to show and save it.
        file.setFileName(MimeUtility.encodeText("견적서.pdf"));
        m.setContent(new MimeMultipart(related, file));
        // saveChanges fills headers such as Content-Type and Message-ID from the content before
        // delivery.
        m.saveChanges();
        return m;
    }

    private static MimeBodyPart inline(byte[] png, String contentId) throws Exception {
        MimeBodyPart image = new MimeBodyPart();
        image.setDataHandler(new DataHandler(new ByteArrayDataSource(png, "image/png")));
        // Content ids carry angle brackets, while the HTML refers to them as cid:logo without
        // them.
        image.setContentID(contentId);
        image.setDisposition(Part.INLINE);
        return image;
    }

    /** The page a WebView was given: as base64, so that a '#' or '%' in a mail stays text. */
    private static String page(WebView view) {
        ShadowWebView.LoadData data = shadowOf(view).getLastLoadData();
        // The encoding must be base64; the data is then decoded back to UTF-8 text for the content
        // checks.
        assertEquals("base64", data.encoding);
        return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Signs hong in and opens the mail menu; saved: the mail password was kept from before. */
    private MainActivity openMail(boolean saved) {
        // With saved true the mail id and password go into preferences first, and no password
        // answer is given later; with false the first open asks for the password.
        if (saved) {
            prefs().putUserMailId(ME);
            prefs().putUserMailPwd(PW);
        }
        HomeActivity home = AppState.home("hong", "1234");
        // 203001 is the home menu code of the mail screen.
        return AppState.open(home, "203001");
    }

    private static PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    private static ListView inbox(Activity main, int rows) {
        ListView list = main.findViewById(R.id.mailListView);
        // Blocks in AppState.until until the adapter holds exactly rows items, so callers read a
        // list that has loaded that many mails.
        AppState.until(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static String title(ListView list, int row) {
        return ((MailDbBean) list.getAdapter().getItem(row)).getMailTitle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void password(String pw) {
        // The latest dialog must be a MailPwdDialog; its edit field gets the password and its ok
        // button submits it.
        MailPwdDialog dialog = (MailPwdDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_dialog_edt)).setText(pw);
        dialog.findViewById(R.id.btn_pofile_logout_ok).performClick();
    }

    private static void waitToast(String s) {
        AppState.until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message GreenMail received over SMTP with that subject. */
    private MimeMessage received(String subject) {
        // A one-element array lets the lambda keep the match, since locals a lambda captures must
        // be effectively final.
        MimeMessage[] found = new MimeMessage[1];
        AppState.until(() -> {
            for (MimeMessage m : mail.getReceivedMessages()) {
                try {
                    // getSubject decodes the header, so Korean subjects compare as text; a checked
                    // exception is rethrown as AssertionError so the test fails at once.
                    if (subject.equals(m.getSubject())) {
                        found[0] = m;
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String addresses(MimeMessage m, Message.RecipientType type) throws Exception {
        return InternetAddress.toString(m.getRecipients(type));
    }

    /** Hands the result of the screen started by from (and now finished) back to from. */
    private static void returnTo(Activity from, Intent request, Activity done) {
        // The started screen must have finished before its result code and intent are read and
        // handed back.
        assertTrue(done.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        AppState.settle(100);
    }

    private static MailDetailActivity openRow(Activity main, ListView list, int row) {
        // The row view comes fresh from getView rather than from the list's children, so rows not
        // laid out still click; position and id are both row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return AppState.next(main);
    }

    @Test
    public void firstOpenAsksThePasswordThenListsColleaguesByNameAndPhoto() throws Exception {
        // One mail from a colleague and one from an outside address let the test check both the
        // main list and the etc list.
        hong.deliver(text(KIM, "주간 회의"));
        hong.deliver(text("광고 <ad@other.example>", "특가 안내"));
        MainActivity main = openMail(false);
        // The mail id is already saved as hong's company address before any password is typed.
        assertEquals(ME, prefs().getMailId());

        // A wrong password comes first; the test waits for the error toast, then the right one
        // loads the inbox.
        password("틀린암호");
        waitToast("계정정보가 잘못 되었습니다. 다시 시도해주세요");
        password(PW);
        // Only kim's mail is in this list, so it has one row; the outsider's mail shows under
        // etcBtn.
        ListView list = inbox(main, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("김철수", text(row, R.id.mailSenderTxt));
        assertEquals("주간 회의", text(row, R.id.mailSubjectTxt));
        // the shown row gets kim's photo from the server; the outsider's row none
        AppState.untilPhoto((ImageView) list.getChildAt(0).findViewById(R.id.mail_users_photo));

        // The etc list shows the outsider by display name, and its row gets no photo.
        main.findViewById(R.id.etcBtn).performClick();
        AppState.settle(500);
        assertEquals("광고", text(list.getChildAt(0), R.id.mailSenderTxt));
        assertNull(photo(list));
    }

    private static Drawable photo(ListView list) {
        return ((ImageView) list.getChildAt(0).findViewById(R.id.mail_users_photo)).getDrawable();
    }

    /** Drags the list down from its top, as far as a pull to refresh takes, and waits for the reload. */
    private static void pullToRefresh(Activity main) {
        View layout = main.findViewById(R.id.ptr_refresh_layout);
        // Down at y 10 and a move to y 400 make a 390 pixel pull from the top; no ACTION_UP is
        // sent, and refreshing must already have started.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 400, 0));
        // ptr_refresh_layout is a static field of MailListFragment; the wait ends once the refresh
        // is over.
        assertTrue(MailListFragment.ptr_refresh_layout.isRefreshing());
        AppState.until(() -> !MailListFragment.ptr_refresh_layout.isRefreshing());
    }

    /** The list reports its last rows shown, then that the scrolling stopped. */
    private static void scrollToTheEnd(MailListFragment f, ListView list) {
        int rows = list.getAdapter().getCount();
        // Reports the last five rows as visible and then idle; with 20 rows that is first visible
        // 15, 5 visible, total 20.
        f.onScroll(list, rows - 5, 5, rows);
        f.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void refreshedThenScrolledBackToTheFirstMail(String mailType, int mails) throws Exception {
        // Mails are numbered 1 up to mails in delivery order, so "메일 " + mails is the newest and
        // "메일 1" the oldest.
        for (int i = 1; i <= mails; i++) {
            hong.deliver(text(KIM, "메일 " + i));
        }
        Const.MAIL_TYPE = mailType;
        MainActivity main = openMail(true);
        MailListFragment f = (MailListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The first page holds 20 mails and still holds 20 after a refresh, newest on top, so the
        // refresh adds no duplicates.
        ListView list = inbox(main, 20);
        pullToRefresh(main);
        inbox(main, 20);
        assertEquals("메일 " + mails, title(list, 0));
        scrollToTheEnd(f, list);
        // One scroll to the end loads the rest: another 20 for 40 mails, the last 2 for 22. The
        // oldest lands at index mails - 1, and a second scroll only brings the no-more-mail toast.
        inbox(main, mails);
        assertEquals("메일 1", title(list, mails - 1));
        scrollToTheEnd(f, list);
        waitToast("더이상 가져올 메일이 없습니다.");
    }

    @Test
    public void imapPagesBackToTheFirstMail() throws Exception {
        // With 40 mails, IMAP serves two full pages of 20.
        refreshedThenScrolledBackToTheFirstMail("Y", 40);
    }

    @Test
    public void pop3PagesBackToTheFirstMail() throws Exception {
        refreshedThenScrolledBackToTheFirstMail("N", 22); // the last page is the oldest two
    }

    private void refreshAddsTheNewMailOnce(String mailType) throws Exception {
        hong.deliver(text(KIM, "첫 메일"));
        Const.MAIL_TYPE = mailType;
        MainActivity main = openMail(true);
        ListView list = inbox(main, 1);
        // The new mail from lee arrives after the first list is shown; the refresh must add it
        // once, on top.
        hong.deliver(text("lee@" + Const.COMPANY_MAIL_CODE, "새 메일"));
        pullToRefresh(main);
        inbox(main, 2);
        assertEquals("새 메일", title(list, 0));
        assertEquals("첫 메일", title(list, 1));
    }

    @Test
    public void imapPullToRefreshAddsTheNewMailOnce() throws Exception {
        refreshAddsTheNewMailOnce("Y");
    }

    @Test
    public void pop3PullToRefreshAddsTheNewMailOnce() throws Exception {
        refreshAddsTheNewMailOnce("N");
    }

    @Test
    public void settingsTurnTheInboxToPop3() throws Exception {
        hong.deliver(text(KIM, "IMAP 으로 받은 메일"));
        Const.MAIL_POP3_PORT = 110; // the app's own default until the settings say otherwise
        MainActivity main = openMail(true);
        inbox(main, 1);
        main.findViewById(R.id.mailSettingImg).performClick();
        MailSettingActivity settings = AppState.next(main);
        settings.findViewById(R.id.settingConfirmBtn).performClick();
        // Confirming the empty form stops at the first check, the mail address.
        assertEquals("메일주소를 입력해주세요", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.mailAddressEdt, ME);
        type(settings, R.id.mailPasswordEdt, PW);
        type(settings, R.id.mailReceiveMailEdt, Const.MAIL_HOST);
        // An eleven-digit port is refused with the receive-port toast, and the settings screen
        // stays open.
        type(settings, R.id.mailReceivePortEdt, "99999999999");
        settings.findViewById(R.id.settingConfirmBtn).performClick();
        assertEquals("받는메일 포트를 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        type(settings, R.id.mailReceivePortEdt, "" + mail.getPop3().getPort());
        type(settings, R.id.mailSendMailEdt, Const.MAIL_SMTP_HOST);
        type(settings, R.id.mailSendPortEdt, "" + mail.getSmtp().getPort());
        ((Switch) settings.findViewById(R.id.tlsSslAvailableSwitch)).setChecked(false);
        ((Switch) settings.findViewById(R.id.mailTypeSwitch)).setChecked(false);
        // Both switches are off, so receiving goes over POP3 without TLS. This mail arrives after
        // the IMAP list was read, so only the POP3 fetch can bring it in as the top row.
        hong.deliver(text(KIM, "POP3 로 받은 메일"));
        settings.findViewById(R.id.settingConfirmBtn).performClick();
        assertTrue(settings.isFinishing());

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming main loads the inbox again with the new settings; afterwards
        // SyncManager's pSession is set.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        ListView list = inbox(main, 2);
        assertNotNull(SyncManager.singleton().pSession);
        assertEquals("POP3 로 받은 메일", title(list, 0));
    }

    @Test
    public void aMailShowsItsBodyAndInlineImageAndSavesItsAttachment() throws Exception {
        // Only the base64 of logo is compared later, so these bytes need not form a whole image.
        byte[] logo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        byte[] pdf = "%PDF-1.4 견적".getBytes("UTF-8");
        hong.deliver(rich(logo, pdf));
        MainActivity main = openMail(true);
        MailDetailActivity detail = openRow(main, inbox(main, 1), 0);
        assertEquals("김철수", text(detail, R.id.senderTxt));
        assertEquals("견적 요청", text(detail, R.id.subjectTxt));

        WebView body = detail.findViewById(R.id.bodyWebView);
        // Waits until the WebView has been given data before reading the page.
        AppState.until(() -> shadowOf(body).getLastLoadData() != null);
        assertTrue(page(body).contains("<p>견적서를 보내 주세요</p><img src=\"cid:logo\"/>"));
        // only the page's own script may run, not any script in the mail
        assertTrue(body.getSettings().getJavaScriptEnabled() && page(body).contains("script-src 'nonce-"));
        // the page's frame has loaded: its script asks for the cid images, the app puts them in;
        // an image of no part of the mail stays as it is
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "x-mailcore-msgviewloaded:");
        // The app's WebViewClient answers the x-mailcore-msgviewloaded: URL by calling
        // findCIDImageURL in the page.
        assertEquals("javascript: findCIDImageURL()", shadowOf(body).getLastLoadedUrl());
        ((MailDetailActivity.MyJavaScriptInterface) shadowOf(body).getJavascriptInterface("Android"))
                .someCallBack("[\"cid:logo\",\"cid:none\"]");
        AppState.settle(100);
        // The callback got cid:logo, which has a part, and cid:none, which has none, so the last
        // call replaces only cid:logo with a data URL of the logo's base64.
        assertEquals("javascript:replaceImageSrc('cid:logo','data:image/png;base64,"
                + Base64.encodeToString(logo, Base64.NO_WRAP) + "')", shadowOf(body).getLastLoadedUrl());
        ((MailDetailActivity.MyJavaScriptInterface) shadowOf(body).getJavascriptInterface("Android"))
                .someCallBack("[\"cid:kim's-logo\"]");
        AppState.settle(100);
        // The apostrophe in the content id is escaped as \' inside the single-quoted javascript
        // argument.
        assertEquals("javascript:replaceImageSrc('cid:kim\\'s-logo','data:image/png;base64,"
                + Base64.encodeToString(logo, Base64.NO_WRAP) + "')", shadowOf(body).getLastLoadedUrl());

        ListView attachments = detail.findViewById(R.id.attachListView);
        AppState.until(() -> attachments.getAdapter() != null);
        View row = attachments.getAdapter().getView(0, null, attachments);
        assertEquals("견적서.pdf", text(row, R.id.attachFileName));
        // Before saving, the button reads 저장; after saving it reads 열기, and AttachDb lists the
        // file under the message id.
        assertEquals("저장", text(row, R.id.attachFileDownload));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The public downloads folder is created first, since the saved attachment is read from
        // there.
        downloads.mkdirs();
        row.findViewById(R.id.attachFileDownload).performClick();
        waitToast("견적서.pdf 파일 다운완료");
        assertArrayEquals(pdf, Files.readAllBytes(new File(downloads, "견적서.pdf").toPath()));
        assertEquals("열기", text(attachments.getAdapter().getView(0, null, attachments), R.id.attachFileDownload));
        String messageId = detail.getIntent().getStringExtra("messageId");
        assertEquals("견적서.pdf", new AttachDb(detail).getAttachList(messageId).get(0).getAttachFileName());
    }

    @Test
    public void replyAndForwardOpenTheWriteScreenFilledIn() throws Exception {
        // The rich mail is delivered first and the plain one second, so the plain mail is row 0
        // and the rich mail row 1.
        hong.deliver(rich(new byte[] {1, 2, 3}, new byte[] {4, 5, 6}));
        hong.deliver(text(KIM, "출장 일정 안내"));
        MainActivity main = openMail(true);
        ListView list = inbox(main, 2);
        MailDetailActivity plain = openRow(main, list, 0);
        WebView plainBody = plain.findViewById(R.id.bodyWebView);
        AppState.until(() -> shadowOf(plainBody).getLastLoadData() != null);
        assertTrue(page(plainBody).contains("출장 일정 안내 본문"));
        assertFalse(plainBody.getSettings().getJavaScriptEnabled()); // a mail without inline images runs no script
        plain.findViewById(R.id.replyBtn).performClick();
        MailWriteActivity replyToPlain = AppState.next(plain);
        WebView plainOriginal = replyToPlain.findViewById(R.id.ccBodyWebView);
        AppState.until(() -> shadowOf(plainOriginal).getLastLoadData() != null);
        assertTrue(page(plainOriginal).contains("출장 일정 안내 본문"));
        assertFalse(plainOriginal.getSettings().getJavaScriptEnabled());
        replyToPlain.findViewById(R.id.sendMailBtn).performClick();
        // The reply is sent untouched; its first body part quotes the original's subject line and
        // body text.
        String quoted = ((Multipart) received("RE:출장 일정 안내").getContent()).getBodyPart(0).getContent().toString();
        assertTrue(quoted.contains("Subject: 출장 일정 안내") && quoted.contains("출장 일정 안내 본문"));

        MailDetailActivity detail = openRow(main, list, 1);
        ListView attachments = detail.findViewById(R.id.attachListView);
        AppState.until(() -> attachments.getAdapter() != null);
        // The attachment is saved before reply and forward; the forwarded mail later carries its
        // bytes 4, 5, 6.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.attachFileDownload).performClick();
        waitToast("견적서.pdf 파일 다운완료");

        detail.findViewById(R.id.replyBtn).performClick();
        MailWriteActivity reply = AppState.next(detail);
        assertEquals("답장", text(reply, R.id.tv_schedule_detail_title));
        assertEquals("RE:견적 요청", text(reply, R.id.sendMailTitle));
        // Reply fills the subject with "RE:" and the sender as receiver, shown by colleague name.
        assertEquals("김철수", text(reply, R.id.receiveUser));
        WebView original = reply.findViewById(R.id.ccBodyWebView);
        AppState.until(() -> shadowOf(original).getLastLoadData() != null);
        assertTrue(page(original).contains("견적서를 보내 주세요"));
        ((MailWriteActivity.MyJavaScriptInterface) shadowOf(original).getJavascriptInterface("Android"))
                .someCallBack("[\"cid:logo\",\"cid:none\",\"cid:kim's-logo\"]");
        // Of the three cids, only cid:logo and cid:kim's-logo have parts, and the last call is for
        // kim's-logo; bytes 1, 2, 3 encode in base64 as AQID.
        AppState.settle(100);
        assertEquals("javascript:replaceImageSrc('cid:kim\\'s-logo','data:image/png;base64,AQID')",
                shadowOf(original).getLastLoadedUrl());
        type(reply, R.id.sendMailEdt, "보내 드립니다.");
        reply.findViewById(R.id.sendMailBtn).performClick();
        MimeMessage sent = received("RE:견적 요청");
        assertEquals(KIM, addresses(sent, Message.RecipientType.TO));
        assertTrue(((Multipart) sent.getContent()).getBodyPart(0).getContent().toString().contains("견적서를 보내 주세요"));

        detail.findViewById(R.id.tossBtn).performClick();
        MailWriteActivity forward = AppState.next(detail);
        assertEquals("전달", text(forward, R.id.tv_schedule_detail_title));
        assertEquals("FW:견적 요청", text(forward, R.id.sendMailTitle));
        // Forward starts with no receiver but with the saved attachment.
        assertEquals("", text(forward, R.id.receiveUser));
        assertEquals("견적서.pdf", text(forward, R.id.sendAttachFile));
        forward.findViewById(R.id.addReceiver).performClick();
        // peekNextStartedActivity keeps the start intent for returnTo, while AppState.next takes
        // the started picker.
        Intent toPicker = shadowOf(forward).peekNextStartedActivity();
        MailChoiceReceiverActivity picker = AppState.next(forward);
        type(picker, R.id.unknownUser, "partner@other.example");
        picker.findViewById(R.id.unKnownUserAdd).performClick();
        picker.findViewById(R.id.btn_mail_save).performClick();
        returnTo(forward, toPicker, picker);
        forward.findViewById(R.id.sendMailBtn).performClick();
        MimeBodyPart file = (MimeBodyPart) ((Multipart) received("FW:견적 요청").getContent()).getBodyPart(0);
        assertEquals("견적서.pdf", MimeUtility.decodeText(file.getFileName()));
        // The forwarded file is the first body part; its name decodes back from RFC 2047 and its
        // bytes are the original attachment's.
        assertArrayEquals(new byte[] {4, 5, 6}, file.getInputStream().readAllBytes());
    }

    @Test
    public void writeFromTheToolbarSendsToPickedAndTypedReceiversWithAFile() throws Exception {
        MainActivity main = openMail(true);
        // The inbox is empty here, so writeFromToolbar waits for the no-mail toast before tapping
        // write.
        MailWriteActivity write = writeFromToolbar(main);

        // receivers: a colleague from the org chart and a typed address
        write.findViewById(R.id.addReceiver).performClick();
        Intent toPicker = shadowOf(write).peekNextStartedActivity();
        MailChoiceReceiverActivity picker = AppState.next(write);
        // mailUser_choice opens the org chart; a name search there picks 김철수, and
        // mail_receiver_complete finishes the chart.
        picker.findViewById(R.id.mailUser_choice).performClick();
        Intent toChart = shadowOf(picker).peekNextStartedActivity();
        DeptChoiceActivity chart = AppState.next(picker);
        type(chart, R.id.et_user_search, "김철수");
        ListView found = chart.findViewById(R.id.lv_user_search);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        chart.findViewById(R.id.mail_receiver_complete).performClick();
        returnTo(picker, toChart, chart);
        type(picker, R.id.unknownUser, "partner@other.example");
        picker.findViewById(R.id.unKnownUserAdd).performClick();
        picker.findViewById(R.id.btn_mail_save).performClick();
        returnTo(write, toPicker, picker);
        // Receivers show comma-joined, colleagues by name and typed addresses as typed.
        assertEquals("김철수,partner@other.example", text(write, R.id.receiveUser));

        // a copy to a typed address
        write.findViewById(R.id.addCc).performClick();
        toPicker = shadowOf(write).peekNextStartedActivity();
        picker = AppState.next(write);
        type(picker, R.id.unknownUser, "boss@other.example");
        picker.findViewById(R.id.unKnownUserAdd).performClick();
        picker.findViewById(R.id.btn_mail_save).performClick();
        returnTo(write, toPicker, picker);

        // a file picked in the file chooser
        byte[] pdf = "%PDF-1.4 제안".getBytes("UTF-8");
        // The file goes into external storage's root, where the chooser lists it by name.
        Files.write(new File(Environment.getExternalStorageDirectory(), "제안서.pdf").toPath(), pdf);
        write.findViewById(R.id.addAttachRl).performClick();
        Intent toChooser = shadowOf(write).peekNextStartedActivity();
        FileChooser chooser = AppState.next(write);
        ListView files = chooser.findViewById(R.id.lv_file_chooser);
        int at = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("제안서.pdf".equals(files.getAdapter().getItem(i))) {
                at = i;
            }
        }
        // The chooser click passes a null view, so only the position picks the file.
        files.performItemClick(null, at, at);
        returnTo(write, toChooser, chooser);
        assertEquals("제안서.pdf", text(write, R.id.sendAttachFile));

        type(write, R.id.sendMailTitle, "제안서 송부");
        type(write, R.id.sendMailEdt, "검토 부탁드립니다.");
        write.findViewById(R.id.sendMailBtn).performClick();
        MimeMessage sent = received("제안서 송부");
        // From is hong's address; TO holds kim's address for 김철수 and then the typed address.
        assertEquals(ME, InternetAddress.toString(sent.getFrom()));
        assertEquals(KIM + ", partner@other.example", addresses(sent, Message.RecipientType.TO));
        assertEquals("boss@other.example", addresses(sent, Message.RecipientType.CC));
        MimeBodyPart file = (MimeBodyPart) ((Multipart) sent.getContent()).getBodyPart(0);
        assertEquals("제안서.pdf", MimeUtility.decodeText(file.getFileName()));
        assertArrayEquals(pdf, file.getInputStream().readAllBytes());
        AppState.until(write::isFinishing);
        assertEquals("메일을 성공적으로 전송하였습니다.", ShadowToast.getTextOfLatestToast());

        // the sent box lists it from the local mail database, with its file
        ((Spinner) main.findViewById(R.id.mailSubjectSpinner)).setSelection(1);
        AppState.settle(100);
        // Item 1 of the subject spinner was selected above; the sent mail is then its only row.
        ListView list = inbox(main, 1);
        assertEquals("제안서 송부", title(list, 0));
        MailDetailActivity detail = openRow(main, list, 0);
        // The sent mail's body shows as text in bodyMailTxt.
        assertEquals("검토 부탁드립니다.", text(detail, R.id.bodyMailTxt));
        ListView attachments = detail.findViewById(R.id.attachListView);
        assertEquals("제안서.pdf", text(attachments.getAdapter().getView(0, null, attachments), R.id.attachFileName));
    }

    @Test
    public void mailFromAColleaguesDetailGoesOutWithTheSavedAccount() throws Exception {
        prefs().putUserMailId(ME);
        prefs().putUserMailPwd(PW);
        HomeActivity home = AppState.home("hong", "1234");
        // 202001 opens the org chart, where a name search leads to the colleague's detail.
        MainActivity main = AppState.open(home, "202001");
        type(main, R.id.et_user_search, "김철수");
        ListView found = main.findViewById(R.id.lv_user_search);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        UserDetailActivity user = AppState.next(main);
        // Only the fragment whose page argument matches the ViewPager's current item gets its
        // email button clicked.
        int page = ((ViewPager) user.findViewById(R.id.vp_user_detail)).getCurrentItem();
        for (Fragment f : user.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("page") == page) {
                f.getView().findViewById(R.id.btn_email).performClick();
            }
        }
        MailWriteActivity write = AppState.next(user);
        assertEquals("김철수", text(write, R.id.receiveUser));
        type(write, R.id.sendMailTitle, "회의록");
        write.findViewById(R.id.sendMailBtn).performClick();
        MimeMessage sent = received("회의록");
        assertEquals(ME, InternetAddress.toString(sent.getFrom()));
        assertEquals(KIM, addresses(sent, Message.RecipientType.TO));
    }

    @Test
    public void aTypedCompanyAddressOfNoKnownUserShowsAgainInThePicker() throws Exception {
        // This address is on the company domain but belongs to no user; the picker must still show
        // it when opened again.
        String nobody = "nobody@" + Const.COMPANY_MAIL_CODE;
        MainActivity main = openMail(true);
        MailWriteActivity write = writeFromToolbar(main);
        write.findViewById(R.id.addReceiver).performClick();
        Intent toPicker = shadowOf(write).peekNextStartedActivity();
        MailChoiceReceiverActivity picker = AppState.next(write);
        type(picker, R.id.unknownUser, nobody);
        picker.findViewById(R.id.unKnownUserAdd).performClick();
        picker.findViewById(R.id.btn_mail_save).performClick();
        returnTo(write, toPicker, picker);
        assertEquals(nobody, text(write, R.id.receiveUser));

        write.findViewById(R.id.addReceiver).performClick();
        MailChoiceReceiverActivity again = AppState.next(write);
        // The second picker opens with the chosen receivers, so its first row shows the typed
        // address.
        android.widget.Adapter shown = ((android.widget.AdapterView<?>) again.findViewById(R.id.hlv_mail_user)).getAdapter();
        View row = shown.getView(0, null, again.findViewById(R.id.hlv_mail_user));
        assertEquals(nobody, text(row, R.id.tv_schedule_detail_user_name));
    }

    /** The write screen from the empty inbox's toolbar. */
    private static MailWriteActivity writeFromToolbar(MainActivity main) {
        waitToast("메일이 없습니다.");
        main.findViewById(R.id.btn_mail_write).performClick();
        return AppState.next(main);
    }

    @Test
    public void csRegisterScreenIsDeclaredAndShowsItsLayout() throws Exception {
        // getActivityInfo throws NameNotFoundException for an undeclared activity, so a non-null
        // result shows the manifest declares the screen.
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), MailCSRegisterActivity.class);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0));
        MailCSRegisterActivity screen = Robolectric.buildActivity(MailCSRegisterActivity.class).setup().get();
        // The content view's first child must show the mail_cs_register string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mail_cs_register),
                ((TextView) ((android.view.ViewGroup) shadowOf(screen).getContentView()).getChildAt(0)).getText().toString());
    }
}

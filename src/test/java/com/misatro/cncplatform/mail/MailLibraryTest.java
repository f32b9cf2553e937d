/*
 * Checks that the mail list and the mail detail screen show what a GreenMail server on loopback
 * holds. Before each test, one multipart mail (a text part and one PDF attachment) is sent to the
 * account over SMTP. openInbox stores that account's credentials, sets the protocol in the static
 * Const.MAIL_TYPE and attaches MailListFragment. waitFor then polls while idling the main looper
 * so the fragment's callbacks can land. The password test instead expects a toast, the stored
 * password cleared and the password dialog shown again.
 */
package com.misatro.cncplatform.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.R;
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

import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * The inbox read from a GreenMail server on loopback (IMAP or POP3, as the mail settings say):
 * the list shows a mail sent there over SMTP, and its detail screen lists its attachment.
 */
@RunWith(RobolectricTestRunner.class)
public class MailLibraryTest {
    /**
     * The address both sides share: the SMTP send below delivers to it, and openInbox saves it as
     * the user's mail id.
     */
    private static final String ME = "me@" + Const.COMPANY_MAIL_CODE;
    private GreenMail server;

    @Before
    public void startServer() throws Exception {
        AppState.reset();
        SyncManager.init();
        // The server must be running before the send below, because the SMTP port is read from it.
        server = AppState.startMail("me", "secret");

        Properties smtp = new Properties();
        smtp.put("mail.smtp.host", Const.MAIL_SMTP_HOST);
        // The port is the one this GreenMail instance listens on, turned into a string for the
        // mail properties.
        smtp.put("mail.smtp.port", "" + server.getSmtp().getPort());
        MimeMessage mail = new MimeMessage(Session.getInstance(smtp));
        // The personal name is UTF-8 encoded so the list row can show it; the sender assertion
        // expects that name rather than the address.
        mail.setFrom(new InternetAddress("kim@" + Const.COMPANY_MAIL_CODE, "김민수", "UTF-8"));
        mail.setRecipients(Message.RecipientType.TO, ME);
        // The charset keeps the Korean subject intact through SMTP and the read back over IMAP or
        // POP3.
        mail.setSubject("주간 회의", "UTF-8");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("회의 자료를 보냅니다.", "UTF-8");
        MimeBodyPart pdf = new MimeBodyPart();
        // The 2000 zero bytes are never checked; only the attachment's name and count are
        // asserted.
        pdf.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[2000], "application/pdf")));
        pdf.setFileName("회의자료.pdf");
        // Two body parts give exactly one attachment on the detail screen, since the text part is
        // the body.
        mail.setContent(new MimeMultipart(text, pdf));
        // The send completes here, so the mail is already on the server before any test opens the
        // inbox.
        Transport.send(mail);
    }

    @After
    public void stopServer() {
        // Each test starts its own server in setUp, so this one is stopped to end its run.
        server.stop();
    }

    /** Opens the mail list with the given protocol ("Y" IMAP, "N" POP3) and password. */
    private FragmentActivity openInbox(String mailType, String password) {
        // Const.MAIL_TYPE is static, so it is set before the fragment is created and stays set
        // until the next call.
        Const.MAIL_TYPE = mailType;
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        // Credentials are written before the fragment is committed, ahead of any load it starts.
        prefs.putUserMailId(ME);
        prefs.putUserMailPwd(password);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment at once, so callers can find its views right after this
        // returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MailListFragment()).commitNow();
        return activity;
    }

    /** Lets the mail worker's callbacks run on the main looper until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. Each sleep gives background work time, and
        // each idle runs the callbacks it posted to the main thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void listsTheMailAndItsAttachment(String mailType) throws Exception {
        FragmentActivity activity = openInbox(mailType, "secret");
        ListView list = activity.findViewById(R.id.mailListView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, so its texts can be read without a layout
        // pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("주간 회의", text(row, R.id.mailSubjectTxt));
        assertEquals("김민수", text(row, R.id.mailSenderTxt));

        list.performItemClick(row, 0, 0);
        // The click only records the intent; the detail activity is built and set up from that
        // recorded intent here.
        Activity detail = Robolectric.buildActivity(MailDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView attachments = detail.findViewById(R.id.attachListView);
        // The attachment list gets its adapter only after loading, so a null adapter means "not
        // yet".
        waitFor(() -> attachments.getAdapter() != null);
        assertEquals(1, attachments.getAdapter().getCount());
        assertEquals("회의자료.pdf", text(attachments.getAdapter().getView(0, null, attachments),
                R.id.attachFileName));
    }

    @Test
    public void imapInboxListsTheMailAndItsAttachment() throws Exception {
        listsTheMailAndItsAttachment("Y");
    }

    @Test
    public void pop3InboxListsTheMailAndItsAttachment() throws Exception {
        listsTheMailAndItsAttachment("N");
    }

    @Test
    public void wrongPasswordIsForgottenAndAskedAgain() throws Exception {
        // Only the password differs from the login the server was started with.
        openInbox("Y", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("계정정보가 잘못 되었습니다. 다시 시도해주세요", ShadowToast.getTextOfLatestToast());
        // A refused login must leave no stored password, and the password dialog must be the
        // latest one shown.
        assertNull(PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).getMailPwd());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MailPwdDialog);
    }
}

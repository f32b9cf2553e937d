/*
 * Composes and sends a mail over SMTP with JavaMail. The mail can be new, or a reply or forward of
 * a message fetched through mailcore. onCreate loads the stored credentials into Const, init reads
 * the extras to choose the mode and start fetching the original, and setSmtp builds the session.
 * Pickers report recipients and attachments back through onActivityResult into address and path
 * lists. onClick turns those lists into a multipart MIME message, which SendMailTask sends and, on
 * success, records in the local mail and attachment tables. For replies and forwards the original
 * is shown in a WebView whose script reports inline cid images to MyJavaScriptInterface, and the
 * handler swaps them for base64 data URLs that the sent body also quotes.
 */
package com.misatro.cncplatform.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.filechooser.FileChooser;
import com.misatro.cncplatform.mail.db.data.AttachDbBean;
import com.misatro.cncplatform.mail.db.data.MailDbBean;
import com.misatro.cncplatform.mail.db.service.AttachDb;
import com.misatro.cncplatform.mail.db.service.MailDb;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.Func;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.libmailcore.AbstractPart;
import com.libmailcore.Attachment;
import com.libmailcore.IMAPFetchContentOperation;
import com.libmailcore.IMAPMessage;
import com.libmailcore.IMAPMessageRenderingOperation;
import com.libmailcore.MailException;
import com.libmailcore.MessageParser;
import com.libmailcore.OperationCallback;
import com.libmailcore.POPFetchMessageOperation;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailWriteActivity extends Activity implements View.OnClickListener {
    private final String TAG = "MailWriteActivity";

    private Context context;

    /**
     * Each entry is either a full address or a user data map key without '@'; onClick appends '@'
     * plus Const.COMPANY_MAIL_CODE to the latter when it builds the recipients.
     */
    private ArrayList<String> realMailReceiverAddr = new ArrayList<String>();
    /**
     * Same form as realMailReceiverAddr, for the CC recipients.
     */
    private ArrayList<String> realMailCcAddr = new ArrayList<String>();

    private TextView receiveUser; // 받는사람
    private TextView receiveCcUser; // 참조인
    private EditText sendMailTitle; // 제목
    private TextView sendAttachFile; // 첨부파일
    private Button sendMailBtn; // 전송버튼
    private EditText sendMailEdt; // 내용

    private Button addReceiver; // 받는 사람 추가
    private Button addCc; // 참조인 추가
    private LinearLayout addAttachRl; // 첨부파일 추가

    private WebView ccBodyWebView; // 웹뷰

    private TextView myNameCardTxt;

    private ProgressDialog mProgress;

    private String mailReceiver = ""; // 회신 및 전달시 받는사람

    private String mailBody = ""; // 회신 및 전달시 내용
    private String mailTitle = ""; // 회신 및 전달시 제목
    private String messageId = ""; // 회신 및 전달시 메세지 ID

    private TextView tv_schedule_detail_title; // 메일작성, 회신, 전달 타이틀

    /**
     * Position passed to the POP3 fetch in baseHtmlDataGetPop3; it defaults to 0 when the extra is
     * absent.
     */
    private int index = 0; // 회신, 전달시 메세지의 Index
    /**
     * Inserted after 'Date:' in the quoted original of a reply or forward.
     */
    private String time = ""; // 회신,전달 메세지의 Time
    private String userDetailToMailAddress = "";
    private String userDetailToMailName = "";

    /**
     * 'A' sends only the typed text; init switches to 'B' for reply and forward, which also quote
     * the original and its inline images.
     */
    private String sendType = "A";

    /**
     * Parallel lists filled by someCallBack: cid.get(i) is a src found in the page and
     * base64.get(i) is the data URL that replaces it, both in the WebView and in the sent body.
     */
    private ArrayList<String> cid;
    private ArrayList<String> base64;
    private String imageEncoded;

    private IMAPMessageRenderingOperation renderingOp;
    /**
     * Message selected in SyncManager when the activity opened; baseHtmlDataGet fetches and
     * renders it by UID from INBOX.
     */
    private IMAPMessage message;
    /**
     * Built in onClick and read by SendMailTask, which sends this field rather than its parameter.
     */
    private MimeMessage mMessage;
    private Globals mGlobals;
    private PreferenceUtil mPreference;
    /**
     * Full paths of the files to attach, taken from the file chooser or from the forwarded mail's
     * stored attachments.
     */
    private ArrayList<String> realAttachList = new ArrayList<String>();
    /**
     * Parsed original mail, set asynchronously by the fetch callbacks and null until one succeeds;
     * someCallBack and the reply quote both read it.
     */
    private MessageParser parser;
    private MyJavaScriptInterface javaScriptInterface;

    /**
     * Created in setSmtp; every MimeMessage built in onClick is bound to it.
     */
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_write);

        context = this;
        mPreference = PreferenceUtil.getInstance(this);
        // Credentials are copied into Const before setSmtp runs, because its Authenticator reads
        // Const.MAIL_ID and Const.MAIL_PWD when the session authenticates.
        if (mPreference.getMailId() != null) {
            Const.MAIL_ID = mPreference.getMailId();
            Const.MAIL_PWD = mPreference.getMailPwd();
        }
        message = SyncManager.singleton().currentMessage;
        mGlobals = Globals.getInstance();
        // Created before init, which registers it with the WebView under the name 'Android'.
        javaScriptInterface = new MyJavaScriptInterface();

        init();

        setSmtp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's result code, not the request code, tells which list came back, so the
        // receiver and CC branches have the same shape.
        if (resultCode == Const.MAIL_RECEIVER_ADD) {
            final ArrayList<String> list = data.getStringArrayListExtra("userList");
            String names = "";
            // The returned list replaces the previous selection; a null list leaves the receivers
            // empty while the displayed names stay as they were.
            realMailReceiverAddr.clear();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (mGlobals.getUserDataMap().get(list.get(i)) == null) {
                        names += list.get(i);
                        realMailReceiverAddr.add(list.get(i));
                    } else {
                        realMailReceiverAddr.add(mGlobals.getUserDataMap().get(list.get(i)).getEmail());
                        names += mGlobals.getUserDataMap().get(list.get(i)).getUserNm();
                    }

                    if (i == list.size() - 1) {
                        names = names + "";
                    } else {
                        names = names + ",";
                    }
                }
                receiveUser.setText(names);
            }
        } else if (resultCode == Const.MAIL_CC_ADD) {
            final ArrayList<String> list = data.getStringArrayListExtra("userList");
            String names = "";

            realMailCcAddr.clear();

            if (list != null) {
                realMailCcAddr.clear();
                for (int i = 0; i < list.size(); i++) {
                    if (mGlobals.getUserDataMap().get(list.get(i)) == null) {
                        names += list.get(i);
                        realMailCcAddr.add(list.get(i));
                    } else {
                        realMailCcAddr.add(mGlobals.getUserDataMap().get(list.get(i)).getEmail());
                        names += mGlobals.getUserDataMap().get(list.get(i)).getUserNm();
                    }
                    if (i == list.size() - 1) {
                        names = names + "";
                    } else {
                        names = names + ",";
                    }
                }
                receiveCcUser.setText(names);
            }
        } else {
            // Only the attachment request is matched by request code, and it must also return
            // RESULT_OK.
            switch (requestCode) {
                case Const.MAIL_ATTACH_ADD:
                    if (resultCode == RESULT_OK) {
                        String filePath = data.getStringExtra("fileSelected");
                        String orgText = sendAttachFile.getText().toString();
                        String comma = "";

                        if (orgText.length() > 0) {
                            comma = "\n";
                        }

                        // Only the last path segment is shown, each file on its own line, while
                        // the full path goes to realAttachList: '/sdcard/doc/a.pdf' shows 'a.pdf'.
                        String[] texts = filePath.split("/");

                        sendAttachFile.setText(orgText + comma + "" + texts[texts.length - 1]);

                        realAttachList.add(filePath);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void init() {
        Intent intent = getIntent();

        // These extras decide the mode below: replyReceiver means reply, replyTitle without
        // replyReceiver means forward, and neither means a new mail.
        mailTitle = intent.getStringExtra("replyTitle");
        mailReceiver = intent.getStringExtra("replyReceiver");
        mailBody = intent.getStringExtra("replyContents");
        index = intent.getIntExtra("replyIndex", 0);
        time = intent.getStringExtra("replyTime");
        messageId = intent.getStringExtra("replyMessageId");
        userDetailToMailAddress = intent.getStringExtra("mailAddress");
        userDetailToMailName = intent.getStringExtra("mailToName");

        receiveUser = (TextView) findViewById(R.id.receiveUser);
        receiveCcUser = (TextView) findViewById(R.id.receiveCcUser);
        sendMailTitle = (EditText) findViewById(R.id.sendMailTitle);
        sendAttachFile = (TextView) findViewById(R.id.sendAttachFile);
        myNameCardTxt = (TextView) findViewById(R.id.myNameCardTxt);

        sendMailEdt = (EditText) findViewById(R.id.sendMailEdt);

        addReceiver = (Button) findViewById(R.id.addReceiver);
        addCc = (Button) findViewById(R.id.addCc);
        addAttachRl = (LinearLayout) findViewById(R.id.addAttachRl);

        sendMailBtn = (Button) findViewById(R.id.sendMailBtn);

        ccBodyWebView = (WebView) findViewById(R.id.ccBodyWebView);
        // Script is needed for the cid image lookup that calls back into MyJavaScriptInterface;
        // baseHtmlDataGet turns it off again when the mail has no inline images.
        ccBodyWebView.getSettings().setJavaScriptEnabled(true);
        ccBodyWebView.addJavascriptInterface(javaScriptInterface, "Android");
        ccBodyWebView.setWebViewClient(new MailWebViewClient());
        ccBodyWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ccBodyWebView.getSettings().setDomStorageEnabled(true);

        tv_schedule_detail_title = (TextView) findViewById(R.id.tv_schedule_detail_title);

        // The business card text is built from the signed-in user's entry in the user data map,
        // looked up by the stored user id.
        myNameCardTxt.setText(mGlobals.getUserDataMap().get(mPreference.getUserId()).getUserNm() + "|"
                + "(주)샘플회사 "
                + mGlobals.getUserDataMap().get(mPreference.getUserId()).getName() + "\t\n"
                + "서울시 샘플구 샘플로 1\t\n"
                + "Tel:" + mGlobals.getUserDataMap().get(mPreference.getUserId()).getBizCall() + "/Fax:02-000-0000" + "\t\n"
                + mGlobals.getUserDataMap().get(mPreference.getUserId()).getEmail());

        SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer2);

        // The drawer holding the original mail is hidden for a new mail, which has no title extra.
        if (mailTitle == null) {
            drawer.setVisibility(View.GONE);
        }

        addReceiver.setOnClickListener(this);
        addCc.setOnClickListener(this);
        addAttachRl.setOnClickListener(this);
        sendMailBtn.setOnClickListener(this);

        if (mailReceiver != null) {
            sendType = "B";

            int removeIndex = mailReceiver.indexOf("@");
            ccBodyWebView.setVisibility(View.VISIBLE);
            tv_schedule_detail_title.setText("답장");

            if (mGlobals.getUserDataMap().get(mailReceiver.substring(0, removeIndex)) != null) {
                receiveUser.setText(mGlobals.getUserDataMap().get(mailReceiver.substring(0, removeIndex)).getUserNm());
                realMailReceiverAddr.add(mailReceiver.substring(0, removeIndex));
            } else {
                receiveUser.setText(mailReceiver);
                realMailReceiverAddr.add(mailReceiver);
            }

            sendMailTitle.setText("RE:" + mailTitle);
            // 'N' selects the POP3 fetch by index; any other mail type fetches over IMAP by the
            // current message's UID.
            if (Const.MAIL_TYPE.equals("N")) {
                baseHtmlDataGetPop3();
            } else {
                baseHtmlDataGet();
            }
        } else if (mailReceiver == null && mailTitle != null) {
            sendType = "B";

            // The forwarded mail's stored attachments are looked up by its message id and added to
            // realAttachList, so they are sent again.
            AttachDb attachDb = new AttachDb(MailWriteActivity.this);
            ArrayList<AttachDbBean> list = attachDb.getAttachList(messageId);

            ccBodyWebView.setVisibility(View.VISIBLE);
            tv_schedule_detail_title.setText("전달");

            sendMailTitle.setText("FW:" + mailTitle);

            if (Const.MAIL_TYPE.equals("N")) {
                baseHtmlDataGetPop3();
            } else {
                baseHtmlDataGet();
            }

            if (list.size() > 0) {
                String attachFileName = "";
                // Names are joined with commas and none follows the last: a.pdf and b.xls show
                // 'a.pdf,b.xls'.
                for (int i = 0; i < list.size(); i++) {
                    String comma = "";
                    if (i == list.size() - 1) {
                        comma = "";
                    } else {
                        comma = ",";
                    }
                    attachFileName += list.get(i).getAttachFileName() + comma;
                    realAttachList.add(list.get(i).getAttachFilePath());
                }

                sendAttachFile.setText(attachFileName);
            }
        }

        // A receiver passed from a user detail screen is added on top of any reply receiver, and
        // its name replaces the displayed receiver text.
        if (!TextUtils.isEmpty(userDetailToMailAddress) && !TextUtils.isEmpty(userDetailToMailName)) {
            realMailReceiverAddr.add(userDetailToMailAddress);
            receiveUser.setText(userDetailToMailName);
        }
    }

    private void setSmtp() {
        Properties prop = new Properties();

        // Port 465 gets an SSL socket factory so the connection uses TLS from the start; other
        // ports connect in plain text and rely on the STARTTLS setting from Const.
        if (Const.MAIL_SMTP_PORT.equals("465")) {
            prop.put("mail.smtp.auth", "true");
            prop.put("mail.smtp.starttls.enable", Const.MAIL_START_TLS_ENABLE);
            prop.put("mail.smtp.host", Const.MAIL_SMTP_HOST);
            prop.put("mail.smtp.port", Const.MAIL_SMTP_PORT);
            prop.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        } else {
            prop.put("mail.smtp.auth", "true");
            prop.put("mail.smtp.starttls.enable", Const.MAIL_START_TLS_ENABLE);
            prop.put("mail.smtp.host", Const.MAIL_SMTP_HOST);
            prop.put("mail.smtp.port", Const.MAIL_SMTP_PORT);
        }

        // The Authenticator is asked for credentials when a transport connects, so it returns the
        // Const values current at send time, not those at session creation.
        session = Session.getInstance(prop,
            new Authenticator() {

                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(Const.MAIL_ID, Const.MAIL_PWD);
                }

            });
    }

    @Override
    public void onClick(View v) {
        // The current list goes to the picker as 'userList', and the same constant serves as both
        // request code and receiverType.
        if (v.getId() == R.id.addReceiver) {
            Intent intent = new Intent(MailWriteActivity.this, MailChoiceReceiverActivity.class);
            intent.putExtra("userList", realMailReceiverAddr);
            intent.putExtra("receiverType", Const.MAIL_RECEIVER_ADD);
            startActivityForResult(intent, Const.MAIL_RECEIVER_ADD);
        } else if (v.getId() == R.id.addCc) {
            Intent intent = new Intent(MailWriteActivity.this, MailChoiceReceiverActivity.class);
            intent.putExtra("userList", realMailCcAddr);
            intent.putExtra("receiverType", Const.MAIL_CC_ADD);
            startActivityForResult(intent, Const.MAIL_CC_ADD);
        } else if (v.getId() == R.id.addAttachRl) {
            Intent intent = new Intent(MailWriteActivity.this, FileChooser.class);

            ArrayList<String> extensions = new ArrayList<String>();

            // 선택 가능한 첨부파일 확장자
            extensions.add(".pdf");
            extensions.add(".xls");
            extensions.add(".xlsx");
            extensions.add(".ppt");
            extensions.add(".hwp");
            extensions.add(".pptx");
            extensions.add(".png");
            extensions.add(".jpg");
            extensions.add(".jpeg");

            // The chooser reports the chosen path under 'fileSelected', which onActivityResult
            // reads.
            intent.putStringArrayListExtra("filterFileExtension", extensions);
            // Activity returns an activity result when a file has been selected

            startActivityForResult(intent, Const.MAIL_ATTACH_ADD);
        } else if (v.getId() == R.id.sendMailBtn) {

            // Checks run in order: network, at least one receiver, then a non-empty title. The
            // first one that fails shows a toast and nothing is built.
            if (!Func.isOnline(MailWriteActivity.this)) {
                Toast.makeText(MailWriteActivity.this, "네트워크 상태를 확인 해 주세요.", Toast.LENGTH_SHORT).show();
            } else {
                if (realMailReceiverAddr.size() <= 0) {
                    Toast.makeText(MailWriteActivity.this, "받는사람을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sendMailTitle.getText().toString().equals("")) {
                    Toast.makeText(MailWriteActivity.this, "제목을 선택해주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    InternetAddress[] to = new InternetAddress[realMailReceiverAddr.size()];
                    InternetAddress[] cc = new InternetAddress[realMailCcAddr.size()];

                    // Entries without '@' are user keys: 'hong' becomes 'hong@' plus
                    // Const.COMPANY_MAIL_CODE.
                    for (int i = 0; i < realMailReceiverAddr.size(); i++) {
                        if (realMailReceiverAddr.get(i).indexOf("@") > -1) {
                            to[i] = new InternetAddress(realMailReceiverAddr.get(i));
                        } else {
                            to[i] = new InternetAddress(realMailReceiverAddr.get(i) + "@" + Const.COMPANY_MAIL_CODE);
                        }
                    }

                    for (int i = 0; i < realMailCcAddr.size(); i++) {
                        if (realMailCcAddr.get(i).indexOf("@") > -1) {
                            cc[i] = new InternetAddress(realMailCcAddr.get(i));
                        } else {
                            cc[i] = new InternetAddress(realMailCcAddr.get(i) + "@" + Const.COMPANY_MAIL_CODE);
                        }
                    }


                    //Create email message
                    mMessage = new MimeMessage(session);
                    // The From address is the login id copied from preferences in onCreate.
                    mMessage.setFrom(new InternetAddress(Const.MAIL_ID));

                    mMessage.setRecipients(javax.mail.Message.RecipientType.TO, to);
                    mMessage.setRecipients(javax.mail.Message.RecipientType.CC, cc);

                    mMessage.setSubject(sendMailTitle.getText().toString());

                    // Attachments are added first and the text part last, all in one 'mixed'
                    // multipart.
                    Multipart multipart = new MimeMultipart("mixed");

                    // A file that fails here stops the loop and prints the error; the mail is
                    // still sent with the parts added before it.
                    try {
                        for (String filePath : realAttachList) {

                            MimeBodyPart attachmentPart = new MimeBodyPart();
                            DataSource source = new FileDataSource(filePath);
                            attachmentPart.setDataHandler(new DataHandler(source));
                            // encodeText keeps non-ASCII file names valid in the MIME header and
                            // leaves plain ASCII names unchanged.
                            attachmentPart.setFileName(MimeUtility.encodeText(source.getName()));
                            multipart.addBodyPart(attachmentPart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MimeBodyPart messagePart = new MimeBodyPart();

                    // A new mail wraps the typed text in one bold div of an HTML page sent as
                    // utf-8.
                    if (sendType.equals("A")) {
                        String htmlText = "<html>" +
                            "<head><title>This is not usually displayed</title></head>" +
                            "<body><div><strong>" + sendMailEdt.getText().toString() +
                            "</strong></div></body></html>";

                        messagePart.setText(htmlText, "utf-8", "html");
                    } else if (sendType.equals("B")) {
                        String replyBody = "";

                        // The quote comes from the parsed original; if no fetch has finished yet,
                        // parser is null and the quote is empty. Header labels are moved onto
                        // their own lines, and the reply time is placed after 'Date:'.
                        if (parser != null) {
                            replyBody = parser.plainTextRendering().replace("Date:", "<br/><br/>Date: " + time + "<br/><br/>").replace("To:", "<br/><br/>To:").replace("Subject:", "<br/><br/>Subject:");
                        }

                        String imgTag = "";

                        // Inline images found by someCallBack are appended as img tags with data
                        // URLs, because the cid parts themselves are not attached.
                        if (base64 != null && base64.size() > 0) {
                            for (int i = 0; i < base64.size(); i++) {
                                imgTag += "<br/><img src =\"" + base64.get(i) + "\"/><br/>";
                            }
                        }

                        String htmlTextReply = "<html>" +
                            "<head><title>This is not usually displayed</title></head>" +
                            "<body><div><strong>" + sendMailEdt.getText().toString() + "</strong></div>" +
                            "<div><br/><br/>=====================원본내용=====================<br/><br/>" + replyBody + "<br/>" + imgTag + "</div></body></html>";
                        messagePart.setText(htmlTextReply, "utf-8", "html");
                    }

                    multipart.addBodyPart(messagePart);
                    mMessage.setContent(multipart);

                    // Sending runs off the main thread because Transport.send does network I/O.
                    SendMailTask task = new SendMailTask();
                    task.execute(mMessage);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call makes a new cancelable spinner and keeps it in mProgress, which onPostExecute
     * dismisses.
     */
    private void getLoadingCircleDialog(String message) {
        mProgress = new ProgressDialog(MailWriteActivity.this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(message);
        mProgress.setCancelable(true);
        mProgress.show();
    }

    /**
     * Sends mMessage in the background and returns '0' on success or '1' on a MessagingException.
     * onPostExecute then records the sent mail or shows a failure toast.
     */
    public class SendMailTask extends AsyncTask<javax.mail.Message, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            getLoadingCircleDialog("메일을 전송하는 중입니다. 잠시만 기다려주세요.");
        }

        @Override
        protected String doInBackground(javax.mail.Message... messages) {
            String returnType = "0";
            try {
                // Transport.send connects with the session's properties and Authenticator, sends
                // the message and closes the connection.
                Transport.send(mMessage);
            } catch (MessagingException e) {
                e.printStackTrace();

                returnType = "1";
            }

            return returnType;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // On success the sent mail is stored locally under a new random UUID, which also
            // serves as the message id that links its attachment rows.
            if (results.equals("0")) {
                Toast.makeText(MailWriteActivity.this, "메일을 성공적으로 전송하였습니다.", Toast.LENGTH_SHORT).show();

                ArrayList<MailDbBean> mailList = new ArrayList<MailDbBean>();
                ArrayList<AttachDbBean> attachList = new ArrayList<AttachDbBean>();
                MailDb mailDb = new MailDb(MailWriteActivity.this);
                AttachDb attachDb = new AttachDb(MailWriteActivity.this);
                MailDbBean insertMailData = new MailDbBean();

                String messageId = String.valueOf(UUID.randomUUID());

                insertMailData.setMailId(messageId);
                insertMailData.setMailUid("");
                insertMailData.setMailIndex(0);
                insertMailData.setMailSender(receiveUser.getText().toString().trim());
                insertMailData.setMailSenderName(mGlobals.getUserDataMap().get(mPreference.getUserId()).getUserNm());
                insertMailData.setMailType("1");
                insertMailData.setMailPart("0");
                insertMailData.setMailContent(sendMailEdt.getText().toString());
                insertMailData.setMailTitle(sendMailTitle.getText().toString().trim());
                insertMailData.setMailReceiver(receiveUser.getText().toString().trim());
                insertMailData.setMailReceiverName("");
                // The time is saved as 'yyyy-MM-dd HH:mm' in the device's default time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                long now = System.currentTimeMillis();
                String time = format.format(new Date(now));
                insertMailData.setMailTime(time);
                insertMailData.setMailChecked("0");
                insertMailData.setMailRelationMember(receiveCcUser.getText().toString());
                insertMailData.setMailPhotoUrl(mGlobals.getUserDataMap().get(mPreference.getUserId()).getFile_url());

                mailList.add(insertMailData);

                mailDb.insertMailData(mailList);

                if (realAttachList.size() > 0) {
                    for (int i = 0; i < realAttachList.size(); i++) {
                        AttachDbBean insertAttachData = new AttachDbBean();
                        DataSource source = new FileDataSource(realAttachList.get(i));

                        File file = new File(realAttachList.get(i));

                        insertAttachData.setAttachFileName(source.getName());
                        insertAttachData.setAttachFilePath(realAttachList.get(i));
                        // Sizes are whole units after integer division: 800 bytes gives '800
                        // byte', 5000 gives '4 kb' and 3,000,000 gives '2 mb'. Exactly 1024 or
                        // 1048576 bytes match none of the first three tests and take the last
                        // branch.
                        if (file.length() < 1024) {
                            insertAttachData.setAttachFileSize(file.length() + " byte");
                        } else if (file.length() > 1024 && file.length() < 1048576) {
                            insertAttachData.setAttachFileSize((file.length() / 1024) + " kb");
                        } else if (file.length() > 1048576) {
                            insertAttachData.setAttachFileSize((file.length() / 1024 / 1024) + " mb");
                        } else {
                            insertAttachData.setAttachFileSize("크기초과");
                        }
                        insertAttachData.setAttachMessageId(messageId);

                        attachList.add(insertAttachData);
                    }

                    attachDb.insertAttachData(attachList);
                }

                if (mProgress != null) {
                    mProgress.dismiss();
                }

                // The activity closes only after a successful send; on failure it stays open with
                // the composed fields, so send can be pressed again.
                finish();
            } else {
                Toast.makeText(MailWriteActivity.this, "메일 전송에 실패하였습니다. 다시 시도해 주세요", Toast.LENGTH_SHORT).show();

                if (mProgress != null) {
                    mProgress.dismiss();
                }
            }

        }
    }

    /**
     * Fetches the original by POP3 index, keeps its parser for the reply quote and the cid lookup,
     * and shows it in the WebView.
     */
    private void baseHtmlDataGetPop3() {
        final POPFetchMessageOperation popFetchMessageOperation =
            SyncManager.singleton().pSession.fetchMessageOperation(index);

        popFetchMessageOperation.start(new OperationCallback() {
            @Override
            public void succeeded() {
                byte[] data = popFetchMessageOperation.data();
                parser = MessageParser.messageParserWithData(data);

                String renderedBody = parser.htmlBodyRendering();

                String nonce = UUID.randomUUID().toString(); // only the page's own script runs, not the mail's
                // The page defines imageElements; findCIDImageURL, which sends every img src
                // starting with 'cid:' or 'x-mailcore-image:' to Android.someCallBack as a JSON
                // array; and replaceImageSrc, which changes the first img whose src starts with
                // the given key. The body is cut at its first '<hr/>' when there is one, and a
                // zero-size iframe pointing at 'x-mailcore-msgviewloaded:' follows it.
                String dataString = "<html lang=\"ko\"><head><meta charset=\"utf-8\"/>" +
                    "<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-" + nonce + "'\"/>" +
                    "<script nonce=\"" + nonce + "\">var imageElements = function() {" +
                    "var imageNodes = document.getElementsByTagName('img');" +
                    "return [].slice.call(imageNodes);" +
                    "};" +
                    "\n" +
                    "var findCIDImageURL = function() {" +
                    "var images = imageElements();" +
                    "\n" +
                    "var imgLinks = [];" +
                    "for (var i = 0; i < images.length; i++){" +
                    "var url = images[i].getAttribute('src');" +
                    "if (url.indexOf('cid:') == 0 || url.indexOf('x-mailcore-image:') == 0)" +
                    "imgLinks.push(url);" +
                    "}" +
                    "return window.Android.someCallBack(JSON.stringify(imgLinks))" +
                    "};" +
                    "\n" +
                    "var replaceImageSrc = function(URLKey, LocalPathKey) {" +
                    "var images = imageElements();" +
                    "\n" +
                    "for (var i = 0; i < images.length; i++) {" +
                    "var url = images[i].getAttribute('src');" +
                    "if (url.indexOf(URLKey) == 0)" +
                    "{" +
                    "images[i].setAttribute('src', LocalPathKey);" +
                    "break;" +
                    "}" +
                    "}" +
                    "};" +
                    "</script></head>" +
                    "<body>" + (parser.htmlBodyRendering().indexOf("<hr/>") > -1 ? parser.htmlBodyRendering().substring(0, parser.htmlBodyRendering().indexOf("<hr/>")) : renderedBody) + "</body><iframe src='x-mailcore-msgviewloaded:' style='width: 0px; height: 0px; border: none;'></iframe></html>";


                String decodedString = "";
                // With a subject, the page loads as UTF-8; loading it as base64 keeps '#' and '%'
                // in the HTML from being read as URL syntax.
                if (parser.header().subject().length() > 0 || parser.header().extractedSubject().length() > 0) {
                    ccBodyWebView.loadData(Base64.encodeToString(dataString.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                } else {
                    // 제목이 없는 메일은 EUC-KR 로 다시 디코딩
                    try {
                        // Reinterprets the page: each char becomes one ISO-8859-1 byte, and those
                        // bytes are read as EUC-KR. Chars above 0xFF become '?' first. If this
                        // throws, decodedString stays empty and an empty page loads.
                        decodedString = new String(dataString.getBytes("ISO-8859-1"), "EUC-KR");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ccBodyWebView.loadData(Base64.encodeToString(decodedString.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                }
            }

            @Override
            public void failed(MailException error) {
                // Failure only logs and shows a toast, and parser keeps its previous value.
                Log.i(TAG, error.getMessage() + "");
                Toast.makeText(context, "메일을 열 수 없습니다. 다시 시도해주세요", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the IMAP original and shows it; the branch depends on whether the message has inline
     * HTML attachments, which need the cid script.
     */
    private void baseHtmlDataGet() {

        if (message.htmlInlineAttachments().size() > 0) {

            // One fetch of the whole message starts per inline attachment. Each success reparses
            // into parser and reloads the page, so the result is whichever fetch completes last.
            for (int i = 0; i < message.htmlInlineAttachments().size(); i++) {

                IMAPFetchContentOperation contentOp = SyncManager.singleton().session
                    .fetchMessageByUIDOperation("INBOX", message.uid());

                contentOp.start(new OperationCallback() {
                    @Override
                    public void succeeded() {
                        byte[] data = contentOp.data();
                        parser = MessageParser.messageParserWithData(data);

                        String renderedBody = parser.htmlBodyRendering();

                        String nonce = UUID.randomUUID().toString(); // only the page's own script runs, not the mail's
                        // Same page as in baseHtmlDataGetPop3, but loaded as UTF-8 without the
                        // subject check.
                        String dataString = "<html lang=\"ko\"><head><meta charset=\"utf-8\"/>" +
                            "<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-" + nonce + "'\"/>" +
                            "<script nonce=\"" + nonce + "\">var imageElements = function() {" +
                            "var imageNodes = document.getElementsByTagName('img');" +
                            "return [].slice.call(imageNodes);" +
                            "};" +
                            "\n" +
                            "var findCIDImageURL = function() {" +
                            "var images = imageElements();" +
                            "\n" +
                            "var imgLinks = [];" +
                            "for (var i = 0; i < images.length; i++){" +
                            "var url = images[i].getAttribute('src');" +
                            "if (url.indexOf('cid:') == 0 || url.indexOf('x-mailcore-image:') == 0)" +
                            "imgLinks.push(url);" +
                            "}" +
                            "return window.Android.someCallBack(JSON.stringify(imgLinks))" +
                            "};" +
                            "\n" +
                            "var replaceImageSrc = function(URLKey, LocalPathKey) {" +
                            "var images = imageElements();" +
                            "\n" +
                            "for (var i = 0; i < images.length; i++) {" +
                            "var url = images[i].getAttribute('src');" +
                            "if (url.indexOf(URLKey) == 0)" +
                            "{" +
                            "images[i].setAttribute('src', LocalPathKey);" +
                            "break;" +
                            "}" +
                            "}" +
                            "};" +
                            "</script></head>" +
                            "<body>" + (parser.htmlBodyRendering().indexOf("<hr/>") > -1 ? parser.htmlBodyRendering().substring(0, parser.htmlBodyRendering().indexOf("<hr/>")) : renderedBody) + "</body><iframe src='x-mailcore-msgviewloaded:' style='width: 0px; height: 0px; border: none;'></iframe></html>";

                        ccBodyWebView.loadData(Base64.encodeToString(dataString.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");

                        Log.i(TAG, "Body : " + dataString);
                    }

                    @Override
                    public void failed(MailException error) {
                        error.printStackTrace();
                    }
                });

            }


        } else {
            // the reply quotes the parsed original, as in the branch above; a mail without inline
            // images needs no script
            ccBodyWebView.getSettings().setJavaScriptEnabled(false);
            // Two independent operations run here: this one only fills parser for the reply quote,
            // while the rendering below fills the WebView, and either may finish first.
            IMAPFetchContentOperation contentOp = SyncManager.singleton().session
                .fetchMessageByUIDOperation("INBOX", message.uid());
            contentOp.start(new OperationCallback() {
                @Override
                public void succeeded() {
                    parser = MessageParser.messageParserWithData(contentOp.data());
                }

                @Override
                public void failed(MailException error) {
                    error.printStackTrace();
                }
            });

            // mailcore renders the message's HTML body, which is loaded as is with script
            // disabled.
            renderingOp = SyncManager.singleton().session.htmlBodyRenderingOperation(message, "INBOX");
            renderingOp.start(new OperationCallback() {

                @Override
                public void failed(MailException error) {
                    error.printStackTrace();
                }

                @Override
                public void succeeded() {
                    String html = renderingOp.result();

                    ccBodyWebView.loadData(Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
                }

            });
        }
    }


    /**
     * Registered as 'Android'. Its method runs on a WebView background thread, so it only collects
     * data and leaves the WebView calls to handler on the main thread.
     */
    class MyJavaScriptInterface {
        // 본문의 cid 이미지 목록(JSON 배열)을 받아 base64 data URL 로 변환
        @JavascriptInterface
        public void someCallBack(String json) {
            Log.i(TAG, "Javascript return : " + json);

            // '[]' has length 2, so an empty list does nothing. The array is parsed by stripping
            // brackets and quotes and splitting on commas: '["cid:a@x","cid:b"]' gives 'cid:a@x'
            // and 'cid:b'.
            if (json.length() > 2) {
                json = json.replace("[", "").replace("]", "");
                json = json.replace("\"", "");

                String imgArr[] = json.split(",");

                cid = new ArrayList<String>();
                base64 = new ArrayList<String>();

                for (int i = 0; i < imgArr.length; i++) {
                    // The 'cid:' prefix is removed to look the part up by content id, and the part
                    // is then fetched by unique id as an Attachment. A src with no matching part
                    // or no data is skipped.
                    AbstractPart part = parser.partForContentID(imgArr[i].replace("cid:", "").trim());
                    final Attachment attachment = part == null ? null : (Attachment) parser.partForUniqueID(part.uniqueID());
                    if (attachment != null && attachment.data() != null) { // cid and base64 stay in step
                        cid.add(imgArr[i]);
                        imageEncoded = Base64.encodeToString(attachment.data(), Base64.NO_WRAP);
                        imageEncoded = imageEncoded.trim();

                        // Every image is labeled image/png, whatever its actual type.
                        imageEncoded = "data:image/png;base64," + imageEncoded;
                        Log.i(TAG, "Encoded : " + imageEncoded);
                        base64.add(imageEncoded);
                    }
                }

                // Message 1000 tells handler to apply the new lists to the page.
                handler.sendEmptyMessage(1000);
            }
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs where WebView calls
     * are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1000) {
                for (int i = 0; i < cid.size(); i++) {
                    // The cid is escaped for a single-quoted JavaScript string, and '%' becomes
                    // '%25' because loadUrl decodes percent escapes in javascript: URLs. The data
                    // URL holds only base64 characters and its prefix, so it needs no escaping.
                    // For cid:a'b the call is replaceImageSrc('cid:a\'b','data:...').
                    String callJS = "replaceImageSrc('" + cid.get(i).replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "','" + base64.get(i) + "')";
                    ccBodyWebView.loadUrl("javascript:" + callJS);
                }
            }
        }
    };
}

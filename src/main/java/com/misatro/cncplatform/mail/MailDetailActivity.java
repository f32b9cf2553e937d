/*
 * Shows one mail in detail. It reads the header fields from the launching intent, then picks a
 * path by folder and protocol. For the inbox, the body is fetched and rendered into a WebView:
 * over POP by parsing the fetched bytes with MessageParser, over IMAP through a full-message fetch
 * or a rendering operation. Sent and draft mail show the plain text content from the intent.
 * Attachment rows go into AttachDb and are listed by MailDetailAttachAdapter, which posts download
 * requests back to the handler. Inline images flow from the page script through someCallBack,
 * which fills the parallel cid and base64 lists and posts message 1000 so the handler swaps image
 * sources. The shared parser field must be set by a fetch before someCallBack or
 * attachmentFileDownload use it.
 */
package com.misatro.cncplatform.mail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.mail.adapter.MailDetailAttachAdapter;
import com.misatro.cncplatform.mail.db.data.AttachDbBean;
import com.misatro.cncplatform.mail.db.service.AttachDb;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.libmailcore.AbstractPart;
import com.libmailcore.Attachment;
import com.libmailcore.IMAPFetchContentOperation;
import com.libmailcore.IMAPMessage;
import com.libmailcore.IMAPMessageRenderingOperation;
import com.libmailcore.IMAPPart;
import com.libmailcore.MailException;
import com.libmailcore.MessageParser;
import com.libmailcore.OperationCallback;
import com.libmailcore.POPFetchMessageOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MailDetailActivity extends Activity implements View.OnClickListener{

	private final String TAG = "MailDetailActivity";

	private TextView bodyMailTxt;
	private TextView senderTxt;
	private TextView subjectTxt;
	private TextView timeTxt;
	private TextView switchingTxt;

	private WebView bodyWebView;

	private EditText bodyEdt;

	private Button replyBtn;
	private Button tossBtn;
	private Button dHandleBtn;

	private LinearLayout detailFuncLayout;

	private String body = "";
	private String sender = "";
	private String subject = "";
	private String time = "";
	private String messageId = "";
	private String content = "";
	/**
	 * Holds the last data URI built in someCallBack. Each matched image overwrites it before its
	 * copy is added to base64.
	 */
	private String imageEncoded;

	/**
	 * POP message index from the intent, defaulting to 0. It is passed to fetchMessageOperation
	 * and forwarded to the write screen.
	 */
	private int index = 0;
	private int inlineAttachCnt = 0;

	private IMAPMessage message;
	private IMAPMessageRenderingOperation renderingOp;
	/**
	 * Overwritten by init and by each attachment method, so it holds only the most recently
	 * computed path.
	 */
	private File mFile;
	private Context context;

	private ListView attachListView;
	private ProgressDialog mProgress;
	private MailDetailAttachAdapter mailDetailAttachAdapter;
	/**
	 * Set in the success callbacks of the POP fetch and the IMAP inline fetch. It is read later by
	 * someCallBack and attachmentFileDownload.
	 */
	private MessageParser parser;

	private Globals mGlobals;

	private MyJavaScriptInterface javaScriptInterface;

	/**
	 * Parallel lists filled by someCallBack. Entry i of cid is the image URL that entry i of
	 * base64 replaces.
	 */
	private ArrayList<String> cid,base64;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_detail);

		context = this;
		// The IMAP branch loads nothing unless this shared message is non-null.
		message = SyncManager.singleton().currentMessage;
		javaScriptInterface = new MyJavaScriptInterface();

		init();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init(){

		mGlobals = Globals.getInstance();

		Intent intent = getIntent();
		sender = intent.getStringExtra("sender");
		subject = intent.getStringExtra("subject");
		time = intent.getStringExtra("time");
		messageId = intent.getStringExtra("messageId");
		index = intent.getIntExtra("index",0);
		content = intent.getStringExtra("content");

		bodyMailTxt = (TextView)findViewById(R.id.bodyMailTxt);
		senderTxt = (TextView)findViewById(R.id.senderTxt);
		subjectTxt = (TextView)findViewById(R.id.subjectTxt);
		timeTxt = (TextView)findViewById(R.id.timeTxt);
		switchingTxt = (TextView)findViewById(R.id.switchingTxt);

		replyBtn = (Button)findViewById(R.id.replyBtn);
		tossBtn = (Button)findViewById(R.id.tossBtn);
		dHandleBtn = (Button)findViewById(R.id.dHandleBtn);

		bodyWebView = (WebView)findViewById(R.id.bodyWebView);

		bodyWebView.getSettings().setJavaScriptEnabled(true);
		// Registers the bridge as window.Android, so the page's findCIDImageURL can call
		// someCallBack.
		bodyWebView.addJavascriptInterface(javaScriptInterface, "Android");
		bodyWebView.setWebViewClient(new MailWebViewClient());

		bodyWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		bodyWebView.getSettings().setDomStorageEnabled(true);
		bodyWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		attachListView = (ListView)findViewById(R.id.attachListView);

		SlidingDrawer drawer = (SlidingDrawer)findViewById(R.id.slidingdrawer2);

		detailFuncLayout = (LinearLayout)findViewById(R.id.detailFuncLayout);

		replyBtn.setOnClickListener(this);
		tossBtn.setOnClickListener(this);

		// The user map is keyed by the part before "@" plus the mail code. For example, a sender
		// "abc@" followed by that code gives startIndex 3 and key "abc". A hit shows the user
		// name; a miss or any other domain shows the raw address.
		if (sender != null) {
			int startIndex = sender.indexOf("@" + Const.COMPANY_MAIL_CODE);
			if(startIndex > -1){
				if(mGlobals.getUserDataMap().get(sender.substring(0,startIndex)) != null){
					senderTxt.setText(mGlobals.getUserDataMap().get(sender.substring(0,startIndex)).getUserNm());
				} else {
					senderTxt.setText(sender);
				}
			} else {
				senderTxt.setText(sender);
			}
			subjectTxt.setText(subject);
			timeTxt.setText(time);
		}

		// In sent mail the field holds the recipient, so the label changes and the raw address
		// overrides any name found above.
		if(MailListFragment.mailType.equals("1")) { //보낸메일일경우 답장하기,전달하기 기능은 쓰지 않는다
			detailFuncLayout.setVisibility(View.GONE);
			switchingTxt.setText("받는사람");
			senderTxt.setText(sender);
		}

		if(MailListFragment.mailType.equals("2")) { //임시보관함일경우 답장하기,전달하기 기능은 쓰지 않는다
			detailFuncLayout.setVisibility(View.GONE);
		}

		dHandleBtn.setText("첨부파일");

		 // 0 : INBOX(받은메일함), 1 : SENT(보낸메일함), 2 : DRAFTS(임시보관함)
		if(MailListFragment.mailType.equals("0")) {
			bodyWebView.setVisibility(View.VISIBLE);
			bodyMailTxt.setVisibility(View.GONE);

			//프로토콜 설정에 따라 POP, IMAP 분기
			if(Const.MAIL_TYPE.equals("N")) {
				Toast.makeText(context, "메일을 여는중입니다.. 그림파일이 메일본문에 첨부된경우 다소 시간이 걸릴 수 있습니다", Toast.LENGTH_SHORT).show();
				// mkdir creates only the last directory level and returns false if the mailCore
				// parent is missing.
				mFile = new File(Environment.getExternalStorageDirectory()+"/mailCore//" + messageId + "/");
				if(!mFile.exists()) {
					mFile.mkdir();
				}

				final POPFetchMessageOperation popFetchMessageOperation = SyncManager.singleton().pSession.fetchMessageOperation(index);

				popFetchMessageOperation.start(new OperationCallback() {
					@Override
					public void succeeded() {
						byte[] data = popFetchMessageOperation.data();
						parser = MessageParser.messageParserWithData(data);

						//첨부파일 목록 생성
						if (parser.attachments().size() > 0) {
							getAttachmentItemInMessagePop3(parser);
						}

						String htmlBody = parser.htmlBodyRendering();

						String nonce = UUID.randomUUID().toString(); // only the page's own script runs, not the mail's
						// The CSP meta allows only scripts that carry this nonce, so scripts
						// inside the mail body are blocked while the helpers still run.
						// findCIDImageURL collects img sources starting with cid: or
						// x-mailcore-image: and hands them as JSON to someCallBack.
						// replaceImageSrc changes only the first image whose source starts with
						// the key. The body is cut at its first "<hr/>", and a hidden iframe
						// requesting an x-mailcore-msgviewloaded: URL follows it.
						String others = "<html lang=\"ko\"><head><meta charset=\"utf-8\"/><meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-" + nonce + "'\"/><script nonce=\"" + nonce + "\">" +
								"var imageElements = function() {" +
								"var imageNodes = document.getElementsByTagName('img');" +
								"return [].slice.call(imageNodes);" +
								"};\n" +

								"var findCIDImageURL = function() {" +
								"var images = imageElements();\n" +
								"var imgLinks = [];" +
								"for (var i = 0; i < images.length; i++){" +
								"var url = images[i].getAttribute('src');" +
								"if (url.indexOf('cid:') == 0 || url.indexOf('x-mailcore-image:') == 0)" +
								"imgLinks.push(url);" +
								"}" +
								"return window.Android.someCallBack(JSON.stringify(imgLinks))};\n" +

								"var replaceImageSrc = function(URLKey, LocalPathKey) {" +
								"var images = imageElements();\n" +
								"for (var i = 0; i < images.length; i++) {" +
								"var url = images[i].getAttribute('src');" +
								"if (url.indexOf(URLKey) == 0){" +
								"images[i].setAttribute('src', LocalPathKey);" +
								"break;" +
								"}" +
								"}" +
								"};" +
								"</script></head><body>" + (parser.htmlBodyRendering().indexOf("<hr/>") > -1? parser.htmlBodyRendering().substring(0,parser.htmlBodyRendering().indexOf("<hr/>")) : htmlBody) +
								"</body>" +
								"<iframe src='x-mailcore-msgviewloaded:' style='width: 0px; height: 0px; border: none;'></iframe>" +
								"</html>";

						String decodingString = "";
						//한글이 깨지는 현상을 해결하기 위함
						if(!(parser.header().subject().length() > 0 || parser.header().extractedSubject().length() > 0)){
							try {
								decodingString = new String(others.getBytes("ISO-8859-1"),"EUC-KR");

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Passing base64 of the UTF-8 bytes stops loadData from treating '#'
							// or '%' in the HTML as URL syntax.
							bodyWebView.loadData(Base64.encodeToString(decodingString.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
						} else {
							bodyWebView.loadData(Base64.encodeToString(others.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
						}
					}

					@Override
					public void failed(MailException error) {
						// On failure only a log line and a toast are produced; the WebView stays
						// blank.
						Log.i(TAG, "" + error.getMessage());
						Toast.makeText(context,"메일을 열 수 없습니다. 다시 시도해주세요",Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				if (message != null) {
					Toast.makeText(context, "메일을 여는중입니다.. 그림파일이 메일본문에 첨부된경우 다소 시간이 걸릴 수 있습니다", Toast.LENGTH_SHORT).show();
					mFile = new File(Environment.getExternalStorageDirectory() + "/mailCore//" + messageId + "/");
					if (!mFile.exists()) {
						mFile.mkdir();
					}

					// Four cases: inline images only, both kinds, regular attachments only, or
					// neither. getHtmlBody, which disables script, runs only in the two cases
					// without inline images.
					if (message.htmlInlineAttachments().size() > 0 && message.attachments().size() == 0) {
						getInlineAttachmentItemInMessage();
					} else if (message.htmlInlineAttachments().size() > 0 && message.attachments().size() > 0) {
						getInlineAttachmentItemInMessage();
						getAttachmentItemInMessage();
					} else if (message.htmlInlineAttachments().size() == 0 && message.attachments().size() > 0) {
						getAttachmentItemInMessage();

						renderingOp = SyncManager.singleton().session.htmlBodyRenderingOperation(message, "INBOX");
						getHtmlBody();
					} else {
						getHtmlBody();
					}
				}
			}
		} else {
			// Sent and draft folders show the intent's plain text. Their attachment rows come from
			// AttachDb by messageId.
			bodyMailTxt.setVisibility(View.VISIBLE);
			bodyWebView.setVisibility(View.GONE);


			bodyMailTxt.setText(content);

			AttachDb attachDb = new AttachDb(context);
			ArrayList<AttachDbBean> list = attachDb.getAttachList(messageId);
			if(list.size() > 0){
				attachDb.insertAttachData(list);
				setAdapter();
			}
		}
	}

	/**
	 * The list is re-read from the database, so it shows every row stored for messageId. The
	 * handler is passed so rows can post download requests.
	 */
	private void setAdapter(){
		AttachDb attachDB = new AttachDb(context);
		ArrayList<AttachDbBean> list = attachDB.getAttachList(messageId);
		mailDetailAttachAdapter = new MailDetailAttachAdapter(this,list,handler);
		attachListView.setAdapter(mailDetailAttachAdapter);
	}

	/**
	 * 받은메일함 인라인 첨부가 있는 메일 본문 로드
	 * */
	private void getInlineAttachmentItemInMessage(){
		// Each iteration fetches the whole message again by UID and reloads the page. With N
		// inline parts there are N fetches, and parser ends up as whichever result arrives last.
		for(int i = 0; i < message.htmlInlineAttachments().size(); i++){
			final IMAPFetchContentOperation fetchOperation = SyncManager.singleton().session.fetchMessageByUIDOperation("INBOX",message.uid());
			fetchOperation.start(new OperationCallback() {
				@Override
				public void succeeded() {
					byte[] data = fetchOperation.data();
					parser = MessageParser.messageParserWithData(data);

					String htmlBody = parser.htmlBodyRendering();

					String nonce = UUID.randomUUID().toString(); // only the page's own script runs, not the mail's
					String others = "<html lang=\"ko\"><head><meta charset=\"utf-8\"/><meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'nonce-" + nonce + "'\"/><script nonce=\"" + nonce + "\">" +
							"var imageElements = function() {" +
							"var imageNodes = document.getElementsByTagName('img');" +
							"return [].slice.call(imageNodes);" +
							"};\n" +

							"var findCIDImageURL = function() {" +
							"var images = imageElements();\n" +
							"var imgLinks = [];" +
							"for (var i = 0; i < images.length; i++){" +
							"var url = images[i].getAttribute('src');" +
							"if (url.indexOf('cid:') == 0 || url.indexOf('x-mailcore-image:') == 0)" +
							"imgLinks.push(url);" +
							"}" +
							"return window.Android.someCallBack(JSON.stringify(imgLinks))};\n" +

							"var replaceImageSrc = function(URLKey, LocalPathKey) {" +
							"var images = imageElements();\n" +
							"for (var i = 0; i < images.length; i++) {" +
							"var url = images[i].getAttribute('src');" +
							"if (url.indexOf(URLKey) == 0){" +
							"images[i].setAttribute('src', LocalPathKey);" +
							"break;" +
							"}" +
							"}" +
							"};" +
							"</script></head><body>" + (parser.htmlBodyRendering().indexOf("<hr/>") > -1? parser.htmlBodyRendering().substring(0,parser.htmlBodyRendering().indexOf("<hr/>")) : htmlBody) +
							"</body>" +
							"<iframe src='x-mailcore-msgviewloaded:' style='width: 0px; height: 0px; border: none;'></iframe>" +
							"</html>";

					String decodingString = "";

					//한글이 깨지는 현상을 해결하기 위함
					if(!(message.header().subject().length() > 0 || message.header().extractedSubject().length() > 0)){
						try {
							decodingString = new String(others.getBytes("ISO-8859-1"),"EUC-KR");
						} catch (Exception e) {
							e.printStackTrace();
						}
						bodyWebView.loadData(Base64.encodeToString(decodingString.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
					} else {
						bodyWebView.loadData(Base64.encodeToString(others.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
					}
				}

				@Override
				public void failed(MailException error) {
					Log.i(TAG, "Inline message serverConnect failed..");
					error.printStackTrace();
				}
			});
		}
	}

	/**
	 * Builds one row per IMAP attachment, pointing at public Downloads plus the part's filename.
	 * No file is written here.
	 */
	private void getAttachmentItemInMessage(){
		ArrayList<AttachDbBean> list = new ArrayList<>();

		for(int i = 0; i < message.attachments().size(); i++){
			IMAPPart part = (IMAPPart)message.attachments().get(i);
			mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), part.filename());

			AttachDbBean bean = new AttachDbBean();
			bean.setAttachMessageId(messageId);
			bean.setAttachFileName(part.filename());
			bean.setAttachFilePath(mFile.getPath());

			// Integer division gives, for example, 5000 bytes as "4 kb" and 3,500,000 as "3 mb".
			// Exactly 1024, exactly 1048576 and anything of 10485760 or more fall through to
			// "OutOfMemory".
			if(part.size()<1024){
				bean.setAttachFileSize(part.size() + " byte");
			} else if(part.size() > 1024 && part.size() < 1048576){
				bean.setAttachFileSize((part.size()/1024) + " kb");
			} else if(part.size() > 1048576 && part.size() < 10485760){
				bean.setAttachFileSize((part.size()/1024/1024) + " mb");
			} else {
				bean.setAttachFileSize("OutOfMemory");
			}

			list.add(bean);
		}

		if(list.size() > 0){
			AttachDb attachDB = new AttachDb(context);
			attachDB.insertAttachData(list);
			setAdapter();
		}
	}

	private void getHtmlBody(){
		// Script stays off for this WebView afterward, since nothing re-enables it.
		bodyWebView.getSettings().setJavaScriptEnabled(false); // a mail without inline images needs no script
		renderingOp = SyncManager.singleton().session.htmlBodyRenderingOperation(message, "INBOX");
		renderingOp.start(new OperationCallback() {

			@Override
			public void succeeded() {
					// Everything from the first "<hr/>" is dropped. For example,
					// "<p>a</p><hr/>quoted" becomes "<p>a</p>".
					String htmlBody = renderingOp.result();
					if(htmlBody.indexOf("<hr/>") > -1){
						htmlBody = htmlBody.substring(0,htmlBody.indexOf("<hr/>"));
					}

					String decodingString = "";

					//한글이 깨지는 현상을 해결하기 위함
					if(!(message.header().subject().length() > 0 || message.header().extractedSubject().length() > 0)){
						try {
							decodingString = new String(htmlBody.getBytes("ISO-8859-1"),"EUC-KR");
						} catch (Exception e) {
							e.printStackTrace();
						}
						bodyWebView.loadData(Base64.encodeToString(decodingString.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
					} else {
						bodyWebView.loadData(Base64.encodeToString(htmlBody.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
					}
				}

			@Override
			public void failed(MailException error) {
				Log.i(TAG, "message body serverConnect failed..");
				error.printStackTrace();
			}
		});
	}

	/**
	 * POP counterpart of getAttachmentItemInMessage. Sizes come from the decoded data length, and
	 * paths sit directly under mailCore rather than the per-message folder made in init.
	 */
	private void getAttachmentItemInMessagePop3(MessageParser mailParser){
		ArrayList<AttachDbBean> list = new ArrayList<>();

		for(int i = 0; i < mailParser.attachments().size(); i++){
			Attachment attachment = (Attachment) mailParser.attachments().get(i);

			mFile = new File(Environment.getExternalStorageDirectory()+"/mailCore/" + attachment.filename());

			AttachDbBean bean = new AttachDbBean();
			bean.setAttachMessageId(messageId);
			bean.setAttachFileName(attachment.filename());
			bean.setAttachFilePath(mFile.getPath());

			if(attachment.data().length<1024){
				bean.setAttachFileSize(attachment.data().length + " byte");
			} else if(attachment.data().length > 1024 && attachment.data().length < 1048576){
				bean.setAttachFileSize((attachment.data().length/1024) + " kb");
			} else if(attachment.data().length > 1048576 && attachment.data().length < 10485760){
				bean.setAttachFileSize((attachment.data().length/1024/1024) + " mb");
			} else {
				bean.setAttachFileSize("OutOfMemory");
			}

			list.add(bean);
		}

		if(list.size() > 0){
			AttachDb attachDB = new AttachDb(context);
			attachDB.insertAttachData(list);

			setAdapter();
		}
	}

	/**
	 * Pop3일때의 첨부파일 다운로드
	 * */
	private void attachmentFileDownload(int downloadPosition){
		// The position indexes parser.attachments() directly, so it must follow the order in which
		// getAttachmentItemInMessagePop3 built the rows.
		Attachment attachment = (Attachment) parser.attachments().get(downloadPosition);

		mFile = new File(Environment.getExternalStorageDirectory()+"/mailCore/" + attachment.filename());

		// A filename such as "../x" resolves outside mailCore, so the method returns without
		// writing or opening anything.
		if (!isInsideFolder(new File(Environment.getExternalStorageDirectory()+"/mailCore/"), mFile)) {
			Log.i(TAG, "attachment path outside mailCore: " + attachment.filename());
			if (mProgress != null) mProgress.dismiss();
			return;
		}

		File file = new File(mFile.getPath());

		try {
			// An existing file is reused, never overwritten.
			if (file.exists()) {
				Log.i(TAG,"이미 있음");
			} else {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(attachment.data());
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mProgress != null) mProgress.dismiss();
		} finally{
			// The finally block runs even after an IOException, so the toast and viewFile still
			// happen. viewFile does nothing if the file was not written.
			if (file.exists()) {
				Toast.makeText(context, attachment.filename() + " 파일을 여는 중입니다", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, attachment.filename() + " 파일 다운완료", Toast.LENGTH_SHORT).show();
				if (mProgress != null) mProgress.dismiss();
			}
			viewFile(context, mFile.getPath(),attachment.filename());
		}
	}

	/**
	 * Compares canonical paths. The trailing separator stops a sibling such as "mailCore2/x" from
	 * matching "mailCore". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Created on the UI thread, so work posted here from the JavaScript bridge thread runs where
	 * the WebView may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A missing "downloadPosition" reads as -1 and skips the download. Message 1000 comes
			// from someCallBack.
			int downloadPosition = msg.getData().getInt("downloadPosition",-1);
			if(downloadPosition != -1) attachmentFileDownload(downloadPosition);

			if(msg.what ==1000){
				//replace image
				for(int i = 0; i < cid.size();i++) {
					// Backslash and quote are escaped for the JavaScript string, and '%' becomes
					// "%25" so the javascript: URL's percent-decoding restores it. The data URIs
					// need no escaping because base64 output holds no quotes.
					bodyWebView.loadUrl("javascript:replaceImageSrc('" + cid.get(i).replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "','" + base64.get(i) + "')");
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Reply passes the sender as receiver; forward below omits it. Both store the message back
		// on SyncManager before starting the write screen.
		if(v.getId() == R.id.replyBtn){
			Intent intent = new Intent(this, MailWriteActivity.class);
			intent.putExtra("replyMessageId",messageId);
			intent.putExtra("replyTitle",subject);
			intent.putExtra("replyReceiver",sender);
			intent.putExtra("replyContents",body);
			intent.putExtra("replyIndex",index);
			intent.putExtra("replyTime",time);
			SyncManager.singleton().currentMessage = message;
			startActivity(intent);
		}

		if(v.getId() == R.id.tossBtn){
			Intent intent = new Intent(this, MailWriteActivity.class);
			intent.putExtra("replyMessageId",messageId);
			intent.putExtra("replyTitle",subject);
			intent.putExtra("replyContents",body);
			intent.putExtra("replyIndex",index);
			intent.putExtra("replyTime",time);
			SyncManager.singleton().currentMessage = message;
			startActivity(intent);
		}
	}

	//확장자를 반환합니다.
	public static String getExtension(String fileStr) {
		// Returns the text after the last dot, so "a.tar.gz" gives "gz". With no dot, lastIndexOf
		// is -1 and the whole string comes back.
		return fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());
	}

	/**
	 * 해당 파일을 열 수 있는 뷰어를 실행한다.
	 * @param path 파일위치
	 */
	public static void viewFile(Context context,String path, String fileNm) {
		/* 인텐트 생성 및 데이터 fetch */
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		Uri fileUri;

		File destination = new File(path);
		/* 경로에 파일이 존재한다면; */
		if(destination.exists()){
			/* 파일 Uri 생성 */
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				// The content URI is built from mailCore plus fileNm, not from path. It is used
				// only for images, text and PDF; other types use Uri.fromFile(destination).
				fileUri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",new File(Environment.getExternalStorageDirectory()+"/mailCore/", fileNm));
			} else {
				fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/mailCore/", fileNm));
			}

			String type = getExtension(destination.getAbsolutePath());
			/* 오디오 */
			if (type.equalsIgnoreCase("mp3")) { intent.setDataAndType(Uri.fromFile(destination), "audio/*");  }
			/* 동영상 */
			else if (type.equalsIgnoreCase("mp4")) { intent.setDataAndType(Uri.fromFile(destination), "video/*");  }
			/* 이미지 */
			else if (	type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg") ||
					type.equalsIgnoreCase("gif") || type.equalsIgnoreCase("png") ||
					type.equalsIgnoreCase("bmp")) {

				intent.setDataAndType(fileUri, "image/*");
			}
			/* 텍스트 */
			else if (type.equalsIgnoreCase("txt")) { intent.setDataAndType(fileUri, "text/*");  }
			/* 워드 */
			else if( type.equalsIgnoreCase("doc") || type.equalsIgnoreCase("docx")) {  intent.setDataAndType(Uri.fromFile(destination), "application/msword"); }
			/* 엑셀 */
			else if( type.equalsIgnoreCase("xls") || type.equalsIgnoreCase("xlsx")) {  intent.setDataAndType(Uri.fromFile(destination), "application/vnd.ms-excel");}
			/* 파워포인트 */
			else if( type.equalsIgnoreCase("ppt") || type.equalsIgnoreCase("pptx")) {  intent.setDataAndType(Uri.fromFile(destination), "application/vnd.ms-powerpoint");}
			/* PDF */
			else if(type.equalsIgnoreCase("pdf")) { intent.setDataAndType(fileUri, "application/pdf");  }
			/* Hwp */
			else if (type.equalsIgnoreCase("hwp")) { intent.setDataAndType(Uri.fromFile(destination), "application/haansofthwp");  }

			PackageManager pm = context.getPackageManager();
			// An unlisted extension leaves the intent without data or type. Whether any activity
			// matches then decides between the toast and starting it.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

			if(list.size() == 0 ){
				Toast.makeText(context,destination.getName() + "을 확인할 수 있는 앱이 설치되지 않았습니다.",Toast.LENGTH_SHORT).show();
			} else {
				context.startActivity(intent);
			}

		}
	}

	class MyJavaScriptInterface{
		@JavascriptInterface
		public void someCallBack(final String imgLinks){
			// "[]" has length 2, so an empty link list does nothing.
			if(imgLinks.length() > 2) {
				// Strips brackets and quotes and splits on commas. For example, ["cid:a","cid:b"]
				// gives cid:a and cid:b.
				String[] imgArr = imgLinks.replace("[", "").replace("]","").replace("\"","").split(",");
				cid = new ArrayList<>();
				base64 = new ArrayList<>();
				for (int i = 0; i < imgArr.length; i++) {
					// The cid: prefix is removed to find the part by content ID, then the part is
					// looked up by uniqueID as an Attachment. Links with no matching data are left
					// out of both lists.
					AbstractPart part = parser.partForContentID(imgArr[i].replace("cid:", "").trim());
					Attachment image = part == null ? null : (Attachment) parser.partForUniqueID(part.uniqueID());
					if (image != null && image.data() != null) { // cid and base64 stay in step
						cid.add(imgArr[i]);
						imageEncoded = Base64.encodeToString(image.data(), Base64.NO_WRAP);
						imageEncoded = imageEncoded.trim();
						// Every image is labeled image/png whatever its real format.
						imageEncoded = "data:image/png;base64," + imageEncoded;
						base64.add(imageEncoded);
					}
				}
				// Posted whenever the JSON is non-empty, even if no link matched. The handler loop
				// then has nothing to replace.
				handler.sendEmptyMessage(1000);
			}
		}
	}
}

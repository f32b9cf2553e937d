/*
 * Shows a server page in a WebView and connects it to the device. The page requests actions by
 * navigating to URLs whose authority names the action (photo, photoSubmit, logout and the like),
 * and shouldOverrideUrlLoading intercepts them. A photo request opens the camera/gallery chooser.
 * onActivityResult then starts a background task that resizes each image and re-encodes it as PNG,
 * and returns it to the page through fnMobileSetImg. Attached files build up in the shared Globals
 * photo list, which newContentsSubmit posts as multipart. Page downloads go to DownloadManager,
 * and a receiver registered between onResume and onPause opens the saved file when a download
 * completes.
 */
package com.misatro.cncplatform.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.gallery.GalleryFolderActivity;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.session.SessionLogout;
import com.misatro.cncplatform.utils.PhotoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class WebDetailActivity extends Activity implements OnClickListener {
	
	private WebView wv_detail;
	private TextView tv_detail_title;
	private ImageView line_title;
	
	/**
	 * Page URL picked in initView from Globals. onBackPressed later overwrites it with the
	 * WebView's current original URL.
	 */
	private String mUrl;
	private RelativeLayout rl_photo_dialog;
	private View dialog_photo_bg;
	private Button btn_photo_camera, btn_photo_gallery, btn_photo_zoom_close;
	private Context context;
	
	/**
	 * Files produced by the latest background task. They are index-aligned with mArrPhotoEncoded,
	 * and onPostExecute pairs element i of both lists.
	 */
	private ArrayList<File> mArrPhotoFile;
	/**
	 * Base64 PNG strings for the latest task. onActivityResult replaces the list on every result.
	 */
	private ArrayList<String> mArrPhotoEncoded = new ArrayList<String>();
	
	private File mPhotoFile;
	private ProgressDialog mProgress;
	/**
	 * Static, so it is shared by every instance of this screen. It holds the camera output URI,
	 * the picked gallery URI, and then the path of the working copy that the task and crop step
	 * write to.
	 */
	private static Uri mPhotoUri;
	private Bitmap mPhotoBitmap;
	private Globals mGlobals;
	private String mTitle;
	private String mDelImgId;
	private String mDelSeq;
	private String mSubmitUrl;
	private String mFileName;
	private String mModuleNo;
	private String mAttachGrpNo;
	/**
	 * Taken from the page's photo request. The value 1 selects the single-image path (system
	 * picker, then crop); any other value selects the multi-select gallery screen.
	 */
	private int mPhotoCount;
	/**
	 * Chooses which case doInBackground runs. It is set in onActivityResult and can be switched to
	 * CROP_RESULTCODE inside the task itself.
	 */
	private int mPhotoType;
	
	/**
	 * Request codes for startActivityForResult. GALLERY_RESULTCODE and PHOTO_ADD_CANCEL are also
	 * compared against result codes in onActivityResult.
	 */
	private final int CAMERA_RESULTCODE = 1001;
	private final int GALLERY_RESULTCODE = 1002;
	private final int LIST_REFRESH_RESULTCODE = 1003;
	private final int PHOTO_ADD_CANCEL = 1005;
	private final int CROP_RESULTCODE = 1006;
	
	/**
	 * Set by the page's fnBackTarget signal and reset by every intercepted navigation. When set,
	 * back calls the page's fnBackTarget once instead of leaving.
	 */
	private boolean mBackKeyControl = false;
	private boolean mWrite = false;
	private boolean mGoogleLogin = false;
	/**
	 * True when the screen was opened with a qrUrl extra. In that mode back ignores
	 * mBackKeyControl.
	 */
	private boolean mQrState = false;
	/**
	 * The quotes around the name are optional, and the group stops at the first quote. For
	 * example, attachment; filename="report.pdf" gives report.pdf. An inline header does not
	 * match.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment\\s*;\\s*filename\\s*=\\s*\"*([^\"]*)\"*");
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webdetail);
		
		context = this;
		// Registers this screen in the shared activity list. onDestroy removes it.
		Globals.mActivityList.add(this);
		mTitle = getIntent().getStringExtra("title");
		mWrite = getIntent().getBooleanExtra("write", false);
		// The URI is static, so it is cleared here so that a value left by an earlier instance
		// cannot reach this screen's photo task.
		mPhotoUri = null;
		
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		mArrPhotoEncoded = new ArrayList<String>();
		mArrPhotoEncoded.clear();
		
		// A cancel result code is checked before any request code, so it wins over every branch
		// below.
		if(resultCode == PHOTO_ADD_CANCEL) {
			Toast.makeText(this, R.string.photo_attach_cancel, Toast.LENGTH_SHORT).show();
		}
		else if(requestCode == GALLERY_RESULTCODE || resultCode == GALLERY_RESULTCODE) {
			mPhotoType = GALLERY_RESULTCODE;
			
			// Only a gallery request whose result code is not 1002 carries a picked URI in data.
			// That pick replaces pending attachments, and its path is appended to the Globals
			// gallery list. A null data, for example from a cancelled picker, returns before any
			// task starts. Otherwise the gallery list is used as it stands.
			if(requestCode == GALLERY_RESULTCODE && resultCode != GALLERY_RESULTCODE) {

				if(data == null) {
					return;
				}
				
				mArrPhotoEncoded.clear();
				mGlobals.getPhotoFile().clear();
				
				mPhotoUri = data.getData();
				
				mPhotoFile = PhotoUtil.getImageFile(this, mPhotoUri);
				mGlobals.getGalleryPhoto().add(mPhotoFile.getPath());
			}
			addPhotoThumbAsyncTask();
			
		} else if(requestCode == CAMERA_RESULTCODE) {
			mPhotoType = CAMERA_RESULTCODE;

			// For a single-photo request the new shot replaces earlier attachments. Larger counts
			// keep adding to them.
			if(mPhotoCount == 1) {
				mArrPhotoEncoded.clear();
				mGlobals.getPhotoFile().clear();
			}
			addPhotoThumbAsyncTask();
			
		} else if (requestCode == CROP_RESULTCODE && resultCode == RESULT_OK) {
			mPhotoType = CROP_RESULTCODE;
			addPhotoThumbAsyncTask();
		}
	}
	
	@SuppressLint({ "InlinedApi", "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {
		
		mGlobals = Globals.getInstance();
		// A pending push menu id is consumed by opening this screen.
		if(!TextUtils.isEmpty(mGlobals.pushMenuId)) mGlobals.pushMenuId = null;
		
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		btn_photo_zoom_close = (Button) findViewById(R.id.btn_photo_zoom_close);
		btn_photo_zoom_close.setOnClickListener(this);
		
		wv_detail = (WebView) findViewById(R.id.wv_detail);
		wv_detail.getSettings().setJavaScriptEnabled(true);
		wv_detail.getSettings().setDefaultTextEncodingName("UTF-8");
		wv_detail.getSettings().setUseWideViewPort(true); 
		wv_detail.getSettings().setLoadWithOverviewMode(true);
		wv_detail.getSettings().setBuiltInZoomControls(true);
		wv_detail.getSettings().setSupportZoom(true);
		wv_detail.getSettings().setDomStorageEnabled(true);
		wv_detail.getSettings().setDatabaseEnabled(true);
		wv_detail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			wv_detail.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		
		wv_detail.setWebChromeClient(new CncWebChromeClient(this));
		wv_detail.setWebViewClient(new CncWebViewDetailClient());
		
		// A detail title set in Globals by another screen is used once and cleared. Without one,
		// the intent's title is shown.
		if(!TextUtils.isEmpty(mGlobals.detailTitle)) {
			tv_detail_title.setText(mGlobals.detailTitle);
			mGlobals.detailTitle = null;
		} else {
			tv_detail_title.setText(mTitle);
		}
		
		initWebViewDownload();
		
		line_title = (ImageView) findViewById(R.id.line_title);
		
		dialog_photo_bg = findViewById(R.id.dialog_photo_bg);
		rl_photo_dialog = (RelativeLayout) findViewById(R.id.rl_photo_dialog);
		
		btn_photo_camera = (Button) findViewById(R.id.btn_photo_camera);
		btn_photo_gallery = (Button) findViewById(R.id.btn_photo_gallery);
		
		btn_photo_camera.setOnClickListener(this);
		btn_photo_gallery.setOnClickListener(this);
		
		// Picks the URL. The openGoogleFile view uses detailUrl as a full URL, allows sensor
		// rotation and shows the close button. Write mode and plain detail mode append writeUrl or
		// detailUrl to the server host.
		if(mGlobals.openGoogleFile) {
			mUrl = mGlobals.detailUrl;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			tv_detail_title.setText("자료실");
			btn_photo_zoom_close.setVisibility(View.VISIBLE);
		} else if(mWrite){
			mUrl = Const.CNC_HOST + mGlobals.writeUrl;
		} else {
			mUrl = Const.CNC_HOST + mGlobals.detailUrl;
		}
		
		final Intent intent = getIntent();
		final String newScanUrl = intent.getStringExtra("qrUrl");
		final String newNoticeUrl = intent.getStringExtra("newNoticeUrl");
		
		// Intent extras take priority over mUrl: qrUrl first, then newNoticeUrl, which is a path
		// on the host. mUrl is only loaded when neither extra is present.
		if(newScanUrl != null) {
			Uri scanUri = Uri.parse(newScanUrl), hostUri = Uri.parse(Const.CNC_HOST);
			wv_detail.getSettings().setJavaScriptEnabled(hostUri.getScheme().equalsIgnoreCase(scanUri.getScheme()) && hostUri.getAuthority().equalsIgnoreCase(scanUri.getAuthority()));	// scripts and the page links below only on the server's own pages
			wv_detail.loadUrl(newScanUrl);
			mQrState = true;
			// Also sets the fragment's static QR flag.
			WebFragment.mQrState = true;
			tv_detail_title.setText("QR코드검색");
		} else if (newNoticeUrl != null) {
			wv_detail.loadUrl(Const.CNC_HOST + newNoticeUrl);
			tv_detail_title.setText("최근공지");
		}
		else {
			wv_detail.loadUrl(mUrl);
		}
		
		// Cleared only after mUrl has been built from it, so later screens do not reuse the URL.
		mGlobals.detailUrl = null;
		// Created here, so the photo task depends on initView having run.
		mArrPhotoFile = new ArrayList<File>();
	}
	
	private void initWebViewDownload() {
		wv_detail.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				
				try {
					
					// The header is URL-decoded before parsing. If the attachment pattern finds no
					// name, the raw header is used instead: inline; filename= and all quotes are
					// removed, so inline; filename="a.pdf" becomes a.pdf.
					String decodedContentDisposition = URLDecoder.decode(contentDisposition, "UTF-8");
					mFileName = parseContentDisposition(decodedContentDisposition);
					if(mFileName == null) {
						mFileName = contentDisposition.replace("inline; filename=", "");
						mFileName = mFileName.replaceAll("\"", "");
					}
					// Keeps only the last path segment, so dir/a.pdf becomes a.pdf.
					mFileName = new File(mFileName).getName();
					
					// mkdir creates only this one folder level under external storage.
					String saveDir = Environment.getExternalStorageDirectory() + "/HelloCompany/";
					File file = new File(saveDir);
					if(!file.exists()) {
						file.mkdir();
					}
					
					File saveFile = new File(file, mFileName);
					// The resolved file must lie inside the download folder. If it does not (for
					// example, a name of .. resolves to the parent), nothing is enqueued and no
					// message is shown.
					if(!saveFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
						return;
					}
					
					Uri saveUri = Uri.fromFile(saveFile);
					Log.e("TESTER", "saveDir + mFileName = " + saveDir + mFileName);
					// The extension is the last dot-separated part in lower case, so Report.PDF
					// gives pdf. A name without a dot yields the whole name, which usually maps to
					// no MIME type.
					String nameParts[] = mFileName.split("\\.");
					String extension = nameParts[nameParts.length - 1].toLowerCase();
					
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
					Uri downloadUri = Uri.parse(url);
					
					String mimeType = mime.getMimeTypeFromExtension(extension);
					DownloadManager.Request request = new DownloadManager.Request(downloadUri);
					request.setTitle(mFileName);
					request.setDescription(url);
					
					
					request.setMimeType(mimeType);
					request.setDestinationUri(saveUri);
					request.allowScanningByMediaScanner();
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// mFileName stays in the field, and startFileContent uses it to open the file
					// when the download completes.
					downloadManager.enqueue(request);
			        
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}); 
	}
	
	/**
	 * Returns group 1 of the first match, or null when the pattern does not match. For example,
	 * attachment; filename=a b.txt gives a b.txt.
	 */
	static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			
			if(m.find()) { return m.group(1); }
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public class CncWebViewDetailClient extends WebViewClient {
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			Log.d("TESTER", "js error description: " + description);
			Log.d("TESTER", "js error failingUrl: " + failingUrl);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			Log.e("TESTER", "detail urlStr = " + urlStr);
			Uri uri = Uri.parse(urlStr.replace("aspn://", "http://"));
			mBackKeyControl = false;
			
			// Download links are loaded by the WebView itself, which hands them to the
			// DownloadListener. This check runs before the action checks.
			if(urlStr.indexOf("referenceFileDownload") > -1) return false;
			if(uri.getAuthority() == null) return super.shouldOverrideUrlLoading(view, urlStr);	// mailto:, tel:, javascript: and the like
			if(!view.getSettings().getJavaScriptEnabled()) return urlStr.startsWith("aspn://") || super.shouldOverrideUrlLoading(view, urlStr);	// an outside page scanned from a QR code: its links reach no page handler
			
			// Action names are compared ignoring case. Ordinary page hosts match none of them and
			// fall through to default handling at the end.
			if (uri.getAuthority().equalsIgnoreCase("logout")) {
				sessionLogout();
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("goBack")) {
				btn_photo_zoom_close.setVisibility(View.VISIBLE);
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("link")) {
				String linkUrl = uri.getQuery().replace("url=", "");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
				view.getContext().startActivity(intent);
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("photo")) {
				// Shows the chooser overlay. The camera or gallery is started later from onClick,
				// using this count.
				mPhotoCount = Integer.parseInt(uri.getQueryParameter("count"));
				
				dialog_photo_bg.setVisibility(View.VISIBLE);
				rl_photo_dialog.setVisibility(View.VISIBLE);
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("photoDel")) {
				// Removes every pending file whose name equals imgNm.
				mDelImgId = uri.getQueryParameter("imgNm");
				removePhotoFile();
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("photoSubmit")) {
				// The dialog is shown before the blocking submit, and newContentsSubmit dismisses
				// it.
				getLoadingCircleDialog(getResources().getString(R.string.edit_comit));

				mAttachGrpNo = uri.getQueryParameter("ATTACH_GRP_NO");
				mModuleNo = uri.getQueryParameter("MODULE");
				mSubmitUrl = uri.getQueryParameter("actionUrl");
				mDelSeq = uri.getQueryParameter("DEL_SEQ");
				newContentsSubmit();
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("submitFail")) {
				// Clears all three pending lists so that the next attempt starts empty.
				mArrPhotoEncoded.clear();
				mGlobals.getPhotoFile().clear();
				mGlobals.getGalleryPhoto().clear();
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("refreshList")) {
				
				// The refresh result code is set whether or not the screen closes. Only closeDoc Y
				// closes it.
				setResult(LIST_REFRESH_RESULTCODE);
				String closeDoc = uri.getQueryParameter("closeDoc");
				
				if(closeDoc.equals("Y")) {
					finish();
				}
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("fnBackTarget")) {
				
				mBackKeyControl = true;
				return true;
				
			} else if(uri.getAuthority().equalsIgnoreCase("googleLogin")) {
				mGoogleLogin = true;
				return true;
				 
			} else if(uri.getAuthority().equalsIgnoreCase("memberInfo")) {
				Intent intent;
				String memberSeq = uri.getQueryParameter("memberSeq");
				// Rebuilds the shared selected-user list with every cached user whose member_seq
				// matches. UserDetailActivity reads the selection from that list.
				mGlobals.getSelectDeptUser().clear();
				
				for(String key : mGlobals.getUserDataMap().keySet()) {
					String seqNo = mGlobals.getUserDataMap().get(key).getMember_seq();
					
					if(seqNo.equals(memberSeq)) {
						mGlobals.getSelectDeptUser().add(mGlobals.getUserDataMap().get(key));
					}
				}
				
				intent = new Intent(WebDetailActivity.this, UserDetailActivity.class);
				intent.putExtra("member_seq", memberSeq);
				intent.putExtra("search_flag", "depart");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, urlStr);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		}
	}
	
	/**
	 * 세션 로그아웃 후 성공하면 페이지를 다시 불러온다
	 */
	private void sessionLogout() {
		// get() waits on the calling thread until the logout task returns. A resCd of 0000 reloads
		// the page; any other code shows resMsg.
		String result = null;
		try {
			SessionLogout logoutTask = new SessionLogout(WebDetailActivity.this);
			result = logoutTask.execute(null, null, null).get();
			if(result == null) return;	// the request failed
			JSONObject json = new JSONObject(result);
			
			if(json.getString("resCd").equals("0000")) {
				wv_detail.reload();
			} else {
				Toast.makeText(WebDetailActivity.this, json.getString("resMsg"), Toast.LENGTH_SHORT).show();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getLoadingCircleDialog(String str) {
		// Each call makes a new non-cancelable dialog and replaces the field. Callers dismiss only
		// the latest one through it.
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(str);
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	private void callCamera() {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes to this URI. The CAMERA case of the photo task reads the image
		// back from it.
		mPhotoUri = PhotoUtil.createSaveCropFile(context);
		i.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(i, CAMERA_RESULTCODE);
	}
	
	private void callAlbum() {
		Intent intent = null;
		// A count of 1 uses the system picker. Other counts open the multi-select gallery screen.
		// Both use the gallery request code, and onActivityResult tells them apart by result code
		// and data.
		if(mPhotoCount == 1) {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, GALLERY_RESULTCODE);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} else {
			intent = new Intent(WebDetailActivity.this, GalleryFolderActivity.class);
			intent.putExtra("type", "web");
			startActivityForResult(intent, GALLERY_RESULTCODE);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
	/**
	 * 본문 저장, 수정
	 * MODULE : 모듈번호
	 * ATTACH_GRP_NO: 글번호
	 * DEL_SEQ : 삭제할 파일SEQ
	 */
	private void newContentsSubmit() {
		String result = null;
		
		// Parameter values come straight from the photoSubmit query and can be null when a
		// parameter is missing.
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, File> images = new HashMap<String, File>();
		
		params.put("MODULE", mModuleNo);
		params.put("ATTACH_GRP_NO", mAttachGrpNo);
		params.put("DEL_SEQ", mDelSeq);
		
		// Files are keyed by name, so two files with the same name send only the later one.
		for(int i = 0; i < mGlobals.getPhotoFile().size(); i++) {
			images.put(mGlobals.getPhotoFile().get(i).getName(), mGlobals.getPhotoFile().get(i));
		}
		
		try {
			HttpMultipartSender httpMulti = new HttpMultipartSender(WebDetailActivity.this, Const.CNC_HOST + mSubmitUrl, params, images);
			// get() waits on the calling thread for the multipart response.
			result = httpMulti.execute(null, null,null).get();
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs even after an exception, in which case result is null and parsing is
				// skipped. A resCd of 0000 tells the page through fnFileSubmitYn; any other code
				// shows resMsg.
				if(!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					if(!TextUtils.isEmpty(json.get("resCd").toString())) {
						if(json.get("resCd").equals("0000")) {
							wv_detail.loadUrl("javascript: fnFileSubmitYn();");
							PhotoUtil.setCncFolder();
						} else {
							Toast.makeText(WebDetailActivity.this, json.get("resMsg").toString(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The dialog from the photoSubmit handler is dismissed on every outcome, including a
			// JSON error.
			if(mProgress != null) mProgress.dismiss();
		}
	}
	
	private void removePhotoFile() {
		for(int i = 0; i < mGlobals.getPhotoFile().size(); i++) {
			String imgName = mGlobals.getPhotoFile().get(i).getName();
			if(imgName.equals(mDelImgId)) {
				mGlobals.getPhotoFile().remove(i);
				// The index steps back after a removal so that the element shifted into slot i is
				// checked too. This removes all files with the matching name.
				i--;
			}
		}
	}
	
	private void addPhotoThumbAsyncTask() {
		// onPreExecute and onPostExecute run on the UI thread, and doInBackground on a worker
		// thread. All of them share this screen's photo fields.
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				getLoadingCircleDialog(getResources().getString(R.string.photo_attach));
			}
			
			@Override
			protected String doInBackground(Void... params) {
				String stringBitmap = null;
				mArrPhotoFile.clear();

				switch (mPhotoType) {
				case GALLERY_RESULTCODE:

                    // Single pick: the picked image is copied to a new file, resized and rewritten
                    // as PNG, and the copy is sent to a crop app. Nothing is added to the lists
                    // here. The crop result comes back as CROP_RESULTCODE and starts the task
                    // again in the crop case.
                    if(mPhotoCount == 1 && mPhotoType != CROP_RESULTCODE) {
                        File file = PhotoUtil.getImageFile(WebDetailActivity.this, mPhotoUri);

                        mPhotoUri = Uri.fromFile(PhotoUtil.getCncFile(PhotoUtil.createSaveCropFile(context)));
                        mPhotoFile = new File(mPhotoUri.getPath());
                        PhotoUtil.copyFile(file, mPhotoFile);
                        mPhotoBitmap = PhotoUtil.photoResize(mPhotoUri.getPath());

                        try {
                            FileOutputStream fop = new FileOutputStream(mPhotoFile);
                            int quality = 100;
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            mPhotoBitmap.compress(CompressFormat.PNG, quality, byteArrayOutputStream);
                            byteArrayOutputStream.writeTo(fop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /** 파일 첨부시 이미지 자르기 **/
                        grantUriPermission("com.android.camera", mPhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.setDataAndType(mPhotoUri, "image/*");
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
                        if(list.isEmpty()) {	// no crop app: the copy is attached as it is, as a crop result
                            mPhotoType = CROP_RESULTCODE;
                            // Runs the crop case on the same copy within this background call.
                            return doInBackground(params);
                        }
                        grantUriPermission(list.get(0).activityInfo.packageName, mPhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                        startActivityForResult(cropIntent, CROP_RESULTCODE);
                    } else {
                        try {
                            // Multi-select: each gallery path is copied into a fresh file,
                            // resized, rewritten as PNG and queued with its Base64 form. Three
                            // selected photos give three file and string pairs.
                            for(int i = 0; i < mGlobals.getGalleryPhoto().size(); i++) {
                                File file = new File(mGlobals.getGalleryPhoto().get(i).toString());
                                mPhotoUri = Uri.fromFile(PhotoUtil.getCncFile(PhotoUtil.createSaveCropFile(context)));

                                String filePath = mPhotoUri.getPath();

                                mPhotoFile = new File(filePath);
                                PhotoUtil.copyFile(file, mPhotoFile);
                                mPhotoBitmap = PhotoUtil.photoResize(filePath);

                                if(mPhotoCount != 1) {
                                    FileOutputStream fop = new FileOutputStream(mPhotoFile);
                                    int quality = 100;
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    mPhotoBitmap.compress(CompressFormat.PNG, quality, byteArrayOutputStream);
                                    byteArrayOutputStream.writeTo(fop);
                                    // NO_WRAP keeps the string on one line, so it fits inside the
                                    // single-quoted JavaScript call in onPostExecute.
                                    stringBitmap = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
                                    mArrPhotoEncoded.add(stringBitmap.trim());
                                    mArrPhotoFile.add(mPhotoFile);

                                    fop.close();
                                    byteArrayOutputStream.close();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
					break;
					
				case CAMERA_RESULTCODE:
					// 사진 첨부시 이미지 사이즈 수정후 파일 다시 생성하기
					try {
						// The camera app wrote the image at mPhotoUri. It is resized and
						// overwritten in place as PNG, then queued once.
						String filepath = PhotoUtil.getCncFile(mPhotoUri).getPath();
						
						mPhotoFile = new File(filepath);
						mPhotoBitmap = PhotoUtil.photoResize(filepath);
						
						FileOutputStream fop = new FileOutputStream(mPhotoFile);
						int quality = 100;
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						mPhotoBitmap.compress(CompressFormat.PNG, quality, byteArrayOutputStream);
						byteArrayOutputStream.writeTo(fop);
						
						stringBitmap = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
						
						mArrPhotoEncoded.add(stringBitmap.trim());
						mArrPhotoFile.add(mPhotoFile);
						
						fop.close();
						byteArrayOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case CROP_RESULTCODE:
					String filePath = mPhotoUri.getPath();
					File file = new File(filePath);
					mPhotoBitmap = PhotoUtil.photoResize(filePath);	// the crop app's result, written in place
					// Clears the encoded list so that the cropped image is the only string sent.
					mArrPhotoEncoded.clear();
					
					try {
						FileOutputStream fop = new FileOutputStream(file);
						int quality = 100;
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						mPhotoBitmap.compress(CompressFormat.PNG, quality, byteArrayOutputStream);
						byteArrayOutputStream.writeTo(fop);
						stringBitmap = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
						mArrPhotoEncoded.add(stringBitmap.trim());
						mArrPhotoFile.add(file);
						
						fop.close();
						byteArrayOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				}
				
				// Returns the last encoded string. onPostExecute does not use it.
				return stringBitmap;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Skipped only for a single gallery pick that is waiting for its crop. Each queued
				// pair goes to the page's fnMobileSetImg and is appended to the Globals list,
				// which onClick caps and newContentsSubmit uploads.
				if(mPhotoCount != 1 || mPhotoType == CROP_RESULTCODE || mPhotoType == CAMERA_RESULTCODE) {
					for(int i = 0; i < mArrPhotoFile.size(); i++) {
						wv_detail.loadUrl("javascript: fnMobileSetImg('"+mArrPhotoEncoded.get(i)+"','"+mArrPhotoFile.get(i).getName()+"');");
						mGlobals.getPhotoFile().add(mArrPhotoFile.get(i));
					}
				}
				// Dismisses the dialog shown in onPreExecute.
				if(mProgress != null) mProgress.dismiss();
			}
		}.execute(null, null, null);
	}

	
	/**
	 * Opens the file named by the most recent download start, whichever completion triggered the
	 * call.
	 */
	private void startFileContent() {
		Intent openFileIntent = new Intent();
		openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		openFileIntent.setAction(Intent.ACTION_VIEW);
		// setFlags replaces the flags, so only CLEAR_TOP is left after this line.
		openFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		
		String fileName = Environment.getExternalStorageDirectory() + "/HelloCompany/" + mFileName;
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		
		openFileIntent.setDataAndType(Uri.fromFile(new File(fileName)), mimetype);
		
		try {
			startActivity(openFileIntent);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed app can view the file's type.
			Toast.makeText(this, "Not found. Cannot open file.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Registered only between onResume and onPause, so downloads that finish while the screen is
	 * paused open nothing.
	 */
	private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent receiverIntent) {
			if(receiverIntent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				startFileContent();
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mCompleteReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mCompleteReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
		// Clears the pending attachments so that they do not carry over to the next screen. The
		// openGoogleFile mode ends with this screen.
		mGlobals.getPhotoFile().clear();
		if(mGlobals.openGoogleFile) {
			mGlobals.openGoogleFile = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// In openGoogleFile mode, back first walks the WebView history. At the first page it calls
		// finish() and carries on into the checks below.
		if(mGlobals.openGoogleFile) {
			if(wv_detail.canGoBack()) {
				wv_detail.goBack();
				return;
			} else {
				finish();
			}
		}
		mUrl = wv_detail.getOriginalUrl();
		
		// Priority order: if the close button is visible, call the page's fnBackList; if the
		// chooser is open, close it; if the page set a back target and this is not QR mode, call
		// fnBackTarget once; otherwise confirm leaving an Edit page, or go back normally.
		if(btn_photo_zoom_close != null && btn_photo_zoom_close.getVisibility() == View.VISIBLE) {
			wv_detail.loadUrl("javascript: fnBackList();");
			btn_photo_zoom_close.setVisibility(View.GONE);
		} else if(rl_photo_dialog != null && rl_photo_dialog.getVisibility() == View.VISIBLE) {
			dialog_photo_bg.setVisibility(View.GONE);
			rl_photo_dialog.setVisibility(View.GONE);
		} else if(mBackKeyControl && !mQrState) {
			wv_detail.loadUrl("javascript: fnBackTarget();");
			mBackKeyControl = false;
		} else {
			// The URL must contain Edit after its first character before the cancel-edit dialog is
			// shown.
			if(!TextUtils.isEmpty(wv_detail.getOriginalUrl()) && wv_detail.getOriginalUrl().indexOf("Edit") > 0) {
				WebCommonDialog dialog = new WebCommonDialog(this, getResources().getString(R.string.edit_cancel));
				dialog.show();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo_camera:
			dialog_photo_bg.setVisibility(View.GONE);
			rl_photo_dialog.setVisibility(View.GONE);
			
			// Attaching is allowed while fewer than 5 files are pending. With 4 pending, a
			// multi-select can still add several more in one pass.
			if(mGlobals.getPhotoFile().size() < 5) {
				callCamera();
			} else {
				Toast.makeText(this, R.string.max_file_attach, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_photo_gallery:
			dialog_photo_bg.setVisibility(View.GONE);
			rl_photo_dialog.setVisibility(View.GONE);
			
			if(mGlobals.getPhotoFile().size() < 5) {
				callAlbum();
			} else {
				Toast.makeText(this, R.string.max_file_attach, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_photo_zoom_close:
			
			// In openGoogleFile mode the button closes the screen. Otherwise it returns the page
			// to its list and hides itself.
			if(mGlobals.openGoogleFile) {
				finish();
			} else {
				wv_detail.loadUrl("javascript: fnBackList();");
				btn_photo_zoom_close.setVisibility(View.GONE);
			}
			break;
		}
	}
}

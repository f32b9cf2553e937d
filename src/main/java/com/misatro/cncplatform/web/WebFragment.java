/*
 * Shows one page of the site in a pull-to-refresh WebView and carries out the commands
 * CncWebViewClient posts to mHandler. These include opening WebDetailActivity, showing or hiding
 * the write button, logging out, QR scanning, the Drive login prompt, the update check and taking
 * over the back key. State moves between components through Globals (detailUrl, writeVisible,
 * gDriveLogin) and through the static mQrState and ptr_webview_layout. The title and URL travel in
 * the fragment arguments so the empty constructor can rebuild the fragment. MainActivity sends
 * back presses to onBack while the listener set in onAttach stays registered, and onDestroyView
 * removes it.
 */
package com.misatro.cncplatform.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.login.LoginActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.session.SessionLogout;
import com.misatro.cncplatform.utils.MarketApkVersionChecker;
import com.misatro.cncplatform.utils.PhotoUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import com.misatro.cncplatform.property.Const;

public class WebFragment extends Fragment implements View.OnClickListener,
		MainActivity.OnKeyBackPressedListener, OnRefreshListener {

	/**
	 * onActivityResult compares these with the result code, not the request code, so any launched
	 * activity that returns 1003 triggers a reload.
	 */
	private final int LIST_REFRESH_RESULTCODE = 1003;
	private final int SESSION_LOGOUT = 1004;
	/**
	 * Request code for the QR scanner; onActivityResult reacts only to the result code.
	 */
	private final int REQUEST_CODE = 2000;

	private WebView webview;
	private Button btn_write;

	private Globals mGlobals;

	private MainActivity mMainActivity;

	/**
	 * Static flag that outside code can set; onResume uses it once to open the scanner, then
	 * clears it.
	 */
	public static boolean mQrState;

	/**
	 * Set by the page's fnBackTarget command so that the next back press is handed to the page.
	 */
	private boolean mBackKeyControl = false;

	private String mTitle;
	private String mUrl;

	public WebFragment(String title, String url) {
		mTitle = title;
		mUrl = url;
		Bundle args = new Bundle();	// kept for the re-creation, which uses the empty constructor
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	public WebFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("SONG", "WEB FRAGMENT");
		View view = inflater.inflate(R.layout.fragment_main, null);

		mGlobals = Globals.getInstance();
		// The arguments override the constructor fields, and after re-creation they are the only
		// source of the title and URL.
		if (getArguments() != null) {
			mTitle = getArguments().getString("title");
			mUrl = getArguments().getString("url");
		}

		initView(view);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == LIST_REFRESH_RESULTCODE) {
			webview.reload();
		} else if (resultCode == SESSION_LOGOUT) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}

	private void initView(View view) {
		MainActivity.setMainTitle(mTitle);

		ptr_webview_layout = (PullToRefreshLayout) view
				.findViewById(R.id.ptr_webview_layout);

		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
				.listener(this).setup(ptr_webview_layout);

		webview = (WebView) view.findViewById(R.id.webview);
		// JavaScript must be on, since onBack drives the page through a javascript: URL.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		/* HTML5 구성 */
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		// mHandler comes from a field initializer, so it already exists when initView runs.
		webview.setWebViewClient(new CncWebViewClient(mHandler));

		btn_write = (Button) view.findViewById(R.id.btn_write);
		btn_write.setOnClickListener(this);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(mUrl)
						&& mUrl.indexOf("http://") >= 0) {
					webview.loadUrl(mUrl);
				} else {
					webview.loadUrl(Const.CNC_HOST + mUrl);
				}

				Globals globals = Globals.getInstance();

				PhotoUtil.setCncFolder();
				// This needs Globals.loadHandler to be set already, or the call fails.
				Globals.getInstance().loadHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_LOAD_MESSAGE);
				// A document left pending in Globals, for example by openDocument, opens at once
				// without a result request, so returning from it does not reload the list.
				if (!TextUtils.isEmpty(globals.detailUrl)) {
					Log.e("SONG", "detail - 2");
					Intent intent = new Intent(getActivity(),
							WebDetailActivity.class);
					intent.putExtra("title", mTitle);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_left);
				}

			}
		}, 100);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mMainActivity = (MainActivity) activity;
		mMainActivity.setOnKeyBackPressedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Drive dialog sets this flag; the page reloads once on return and the flag is cleared
		// so later resumes do not reload.
		if (mGlobals.gDriveLogin) {
			webview.reload();
			mGlobals.gDriveLogin = false;
		}

		if (mQrState) {
			mQrState = false;
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_write) {
			Log.e("SONG", "detail - 3");
			// The write extra marks this as the write screen; it starts without a result request.
			Intent intent = new Intent(getActivity(), WebDetailActivity.class);
			intent.putExtra("title", mTitle);
			intent.putExtra("write", true);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering stops MainActivity from calling onBack after the view and webview are
		// gone.
		mMainActivity.setOnKeyBackPressedListener(null);
	}

	/**
	 * A Handler built with no Looper uses the thread that creates the fragment, so messages are
	 * handled on that thread in order.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Const.HANDLE_MESSAGE_DETAIL_PAGE:
				// A message can arrive after the fragment has left its activity, so the null check
				// avoids starting a screen without a context.
				if (getActivity() != null) {
					Log.e("SONG", "detail = " + mTitle);
					Intent intent = new Intent(getActivity(),
							WebDetailActivity.class);
					intent.putExtra("title", mTitle);
					// The detail screen starts with request code 1003, and the list reloads only
					// if that screen returns result code 1003.
					startActivityForResult(intent, LIST_REFRESH_RESULTCODE);
					getActivity().overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_left);
				}
				break;

			case Const.HANDLE_MESSAGE_GO_BACK:
				mBackKeyControl = true;
				break;

			case Const.HANDLE_MESSAGE_SESSION_LOGOUT:
				SessionLogout logoutTask = new SessionLogout(getActivity());
				try {
					// get() blocks this handler's thread until the logout task finishes; resCd
					// "0000" reloads the page, and any other code shows resMsg in a toast.
					String result = logoutTask.execute(null, null, null).get();
					if (result == null) break;	// the request failed
					JSONObject json = new JSONObject(result);
					if (json.getString("resCd").equals(
							"0000")) {
						webview.reload();
					} else {
						Toast.makeText(
								getActivity(),
								json.getString("resMsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case Const.HANDLE_MESSAGE_WRITE_VISIBLE:
				Globals globals = Globals.getInstance();
				// Only the exact value "Y" shows the button; every other value hides it.
				if (globals.writeVisible.equals("Y")) {
					btn_write.setVisibility(View.VISIBLE);
				} else {
					btn_write.setVisibility(View.GONE);
				}
				break;

			case Const.HANDLE_MESSAGE_MARKET_UPDATE_CHECK:
				new MarketApkVersionChecker(getActivity(), true)
						.marketVerCheck();
				break;

			case Const.HANDLE_MESSAGE_QRCODE:
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;

			case Const.HANDLE_MESSAGE_GOOGLE_DRIVE_LOGIN:
				if (getActivity() != null) {
					// Passing mHandler lets the dialog's OK button post the detail-page message
					// back here.
					new WebCommonDialog(getActivity(), "구글 로그인이 필요합니다.\n로그인 페이지로 이동하시겠습니까?", mHandler).show();
				}
				break;
			}
		};
	};

	@Override
	public void onBack() {
		// The takeover is one-shot: after one press goes to the page's fnBackTarget the flag
		// resets, and the page must send the command again.
		if (mBackKeyControl) {
			webview.loadUrl("javascript: fnBackTarget();");
			mBackKeyControl = false;
		} else {
			// The listener is removed and then the activity handles the press itself.
			mMainActivity.setOnKeyBackPressedListener(null);
			mMainActivity.onBackPressed();
		}
	}

	/**
	 * Static, so it holds the layout from the most recent initView of any instance.
	 */
	public static PullToRefreshLayout ptr_webview_layout;

	@Override
	public void onRefreshStarted(View view) {
		// The refresh indicator is cleared right after reload starts, not when the page finishes
		// loading.
		webview.reload();
		completeRefresh();
	}

	private void completeRefresh() {
		Log.e("SONG", "completeRefresh()");
		Log.e("SONG",
				"(ptr_webview_layout!= null) = " + (ptr_webview_layout != null));
		Log.e("SONG", "(ptr_webview_layout.isRefreshing()) = "
				+ ptr_webview_layout.isRefreshing());
		if (ptr_webview_layout != null && ptr_webview_layout.isRefreshing()) {
			ptr_webview_layout.setRefreshComplete();
		}
	}
}

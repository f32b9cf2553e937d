/*
 * One dialog layout serves three modes, fixed by which constructor runs: answering a page's
 * JavaScript dialog through its JsResult, closing the host Activity, or asking before a Google
 * Drive login. Each constructor sets only the fields its mode uses. onClick branches on mType, and
 * both buttons always dismiss the dialog afterwards.
 */
package com.misatro.cncplatform.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;

public class WebCommonDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Mode codes; mType holds one of them and chooses the branch in onClick.
	 */
	private final int DIALOG_TYPE_WEB = 101;
	private final int DIALOG_TYPE_NATIVE = 102;
	private final int DIALOG_TYPE_GDRIVE = 103;
	private int mType;
	
	/**
	 * Set only by the web constructor; the page's script waits until confirm or cancel is called
	 * on it.
	 */
	private JsResult mResult;
	private Activity mActivity;
	private Handler mHandler;
	
	private TextView tv_dialog_msg;
	private Button btn_cancel_ok;
	private Button btn_cancel_cancel;
	
	/**
	 * With isAlert true the cancel button is hidden, leaving a single OK button as an alert needs.
	 */
	public WebCommonDialog(Context context, String msg, JsResult result, boolean isAlert) {
		super(context);
		
		mResult = result;
		
		mType = DIALOG_TYPE_WEB;
		
		initView(msg);
		setOnCancelListener(new OnCancelListener() {	// the back key answers the page as the cancel button does
			@Override
			public void onCancel(DialogInterface dialog) {
				mResult.cancel();
			}
		});
		
		if (isAlert) {
			btn_cancel_ok.setText("확인");
			btn_cancel_cancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Native mode: OK finishes the activity, while cancel only closes the dialog.
	 */
	public WebCommonDialog(Activity activity, String msg) {
		super(activity);
		mActivity = activity;
		mType = DIALOG_TYPE_NATIVE;
		initView(msg);
	}

	/**
	 * Drive mode: OK marks the login and posts a detail-page message to the handler, while cancel
	 * drops the pending document.
	 */
	public WebCommonDialog(Activity activity, String msg, Handler handler) {
		super(activity);
		mActivity = activity;
		mHandler = handler;
		
		mType = DIALOG_TYPE_GDRIVE;
		initView(msg);
	}
	
	private void initView(String msg) {
		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With outside touches ignored, only the buttons or the back key close the dialog.
		setCanceledOnTouchOutside(false); // remove touch outside

		setContentView(R.layout.dialog_web_common);
		
		tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
		btn_cancel_ok = (Button) findViewById(R.id.btn_cancel_ok);
		btn_cancel_cancel = (Button) findViewById(R.id.btn_cancel_cancel);
		btn_cancel_ok.setOnClickListener(this);
		btn_cancel_cancel.setOnClickListener(this);
		
		tv_dialog_msg.setText(msg);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.btn_cancel_ok) :
			if (mType == DIALOG_TYPE_WEB) {
				mResult.confirm();
			} else if (mType == DIALOG_TYPE_NATIVE) {
				mActivity.finish();
			} else if (mType == DIALOG_TYPE_GDRIVE) {
				// WebFragment.onResume reloads its page when this flag is set, then clears it.
				Globals.getInstance().gDriveLogin = true;
				mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);
			}
			dismiss();
			break;
			
		case (R.id.btn_cancel_cancel) :
			if (mType == DIALOG_TYPE_WEB) {
				mResult.cancel();
			} else if (mType == DIALOG_TYPE_GDRIVE) {
				// Clearing detailUrl drops the document that openDocument stored, so WebFragment's
				// startup check, which opens the detail page only for a non-empty detailUrl, skips
				// it.
				Globals.getInstance().detailUrl = null;
			}
			dismiss();
			break;
		}
	}
}

/*
 * Shows a one-button message dialog that an outside touch cannot close. Pressing 확인 opens
 * LoginActivity, finishes the activity that created the dialog, and closes the dialog.
 */
package com.misatro.cncplatform.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.login.LoginActivity;

public class SessionLogoutDialog extends Dialog implements View.OnClickListener {

	private Button btn_cancel_ok;
	private Button btn_cancel_cancel;
	private TextView tv_dialog_msg;
	private Activity mActivity;

	public SessionLogoutDialog(Activity activity, String message) {
		super(activity);
		this.mActivity = activity;
		initView(message);
	}

	private void initView(String message) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.dialog_web_common);

		tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);

		btn_cancel_ok = (Button) findViewById(R.id.btn_cancel_ok);
		btn_cancel_cancel = (Button) findViewById(R.id.btn_cancel_cancel);

		// Hiding the shared layout's cancel button leaves 확인 as the only button.
		btn_cancel_cancel.setVisibility(View.GONE);
		btn_cancel_ok.setText("확인");
		btn_cancel_ok.setOnClickListener(this);

		tv_dialog_msg.setText(message);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_cancel_ok:
			// The login screen is started before the host activity finishes, and the dialog is
			// dismissed last, after its activity has begun finishing.
			Intent intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
			mActivity.finish();
			dismiss();
			break;
		}
	}

}

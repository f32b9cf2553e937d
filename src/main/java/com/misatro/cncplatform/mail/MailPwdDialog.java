/*
 * On confirm, a non-empty entry is written both to preferences and to Const.MAIL_PWD before the
 * listener hears true; cancel reports false. Either way the dialog then dismisses itself.
 * setOnPasswordListener must be called before any button is pressed, because onClick calls the
 * listener directly. The context passed separately from the owning activity serves for
 * preferences, toasts and the input manager.
 */
package com.misatro.cncplatform.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.utils.PreferenceUtil;

/**
 * Asks for the mail password by reusing the logout dialog layout with its edit field shown. The
 * outcome is reported to OnPasswordListener.
 */
public class MailPwdDialog extends Dialog implements android.view.View.OnClickListener{

	private String mMsg;
	private Context mContext;
	private Button btn_pofile_logout_cancel;
	private Button btn_pofile_logout_ok;
	private TextView tv_dialog_msg;
	private EditText tv_dialog_edt;
	private OnPasswordListener onPasswordListener = null;
	
	// listener 에 넣기 위한 method
	public void setOnPasswordListener(OnPasswordListener onPasswordListener){
		this.onPasswordListener = onPasswordListener;
	}
	private PreferenceUtil mPreference;
	/**
	 * The window feature is requested before setContentView, as Android requires. Touches outside
	 * the dialog do not close it.
	 */
	public MailPwdDialog(Activity a, String msg,Context con) {
		super(a);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_logout);
		
		mMsg = msg;
		mContext = con;
		mPreference = PreferenceUtil.getInstance(mContext);
		initView();
	}
	

	
	private void initView(){
		tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
		btn_pofile_logout_cancel = (Button) findViewById(R.id.btn_pofile_logout_cancel);
		btn_pofile_logout_ok = (Button) findViewById(R.id.btn_pofile_logout_ok);
		tv_dialog_edt = (EditText) findViewById(R.id.tv_dialog_edt);
		// Shows the layout's edit field, which this dialog reads as the password.
		tv_dialog_edt.setVisibility(View.VISIBLE);
		
		tv_dialog_msg.setText(mMsg);
		btn_pofile_logout_cancel.setText("취소");
		btn_pofile_logout_ok.setText("확인");
		btn_pofile_logout_cancel.setOnClickListener(this);
		btn_pofile_logout_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.btn_pofile_logout_cancel:
			onPasswordListener.onPassword(false);
			dismiss();
			break;
		case R.id.btn_pofile_logout_ok:
			// Only emptiness is checked; the text is not trimmed, so a password of spaces is
			// accepted.
			if( tv_dialog_edt.getText().toString().length() <= 0){
				Toast.makeText(mContext, "비밀번호가 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
			}else{
				mPreference.putUserMailPwd(tv_dialog_edt.getText().toString());
				Const.MAIL_PWD = tv_dialog_edt.getText().toString();
				// The keypad is hidden while the field is still attached, before the dialog
				// closes.
				keypadHide();
				onPasswordListener.onPassword(true);
				dismiss();
				keypadHide();
			}
			break;
		}
	}
	private void keypadHide(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tv_dialog_edt.getWindowToken(), 0);
	}
	/**
	 * Receives true when a password was saved and false on cancel.
	 */
	public interface OnPasswordListener{
		void onPassword(boolean loginFlag);
	}
}

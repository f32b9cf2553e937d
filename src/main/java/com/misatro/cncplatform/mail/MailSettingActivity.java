/*
 * Gathers mail account settings from six text fields and three switches, checks them, and writes
 * them into the Const statics that SyncManager reads when it builds a session. Only the address
 * and the password are also saved to preferences. Cancel finishes without writing anything.
 * SyncManager keeps its first session, so new values take effect only after SyncManager.init
 * discards it. The fields start empty, and the switches start as the layout sets them.
 */
package com.misatro.cncplatform.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.utils.PreferenceUtil;

public class MailSettingActivity extends Activity implements View.OnClickListener{
	private final String TAG = "MailSettingActivity";
	
	private Button settingCancelBtn,settingConfirmBtn;
	private EditText mailAddressEdt,mailPasswordEdt,mailReceiveMailEdt,mailReceivePortEdt,mailSendMailEdt,mailSendPortEdt;
	private Switch tlsSslAvailableSwitch ,starttlsSwitch ,mailTypeSwitch;
	/**
	 * The activity itself, used for toasts and preferences.
	 */
	private Context context;
	private ProgressDialog mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_setting);
		context = this;
		init();
	}
	
	private void init(){
		
		settingCancelBtn = (Button) findViewById(R.id.settingCancelBtn);
		settingCancelBtn.setOnClickListener(this);
		settingConfirmBtn = (Button) findViewById(R.id.settingConfirmBtn);
		settingConfirmBtn.setOnClickListener(this);
		
		mailAddressEdt = (EditText) findViewById(R.id.mailAddressEdt);
		mailPasswordEdt = (EditText) findViewById(R.id.mailPasswordEdt);
		mailReceiveMailEdt = (EditText) findViewById(R.id.mailReceiveMailEdt);
		mailReceivePortEdt = (EditText) findViewById(R.id.mailReceivePortEdt);
		mailSendMailEdt = (EditText) findViewById(R.id.mailSendMailEdt);
		mailSendPortEdt = (EditText) findViewById(R.id.mailSendPortEdt);
		
		tlsSslAvailableSwitch = (Switch) findViewById(R.id.tlsSslAvailableSwitch);
		starttlsSwitch = (Switch) findViewById(R.id.starttlsSwitch);
		mailTypeSwitch = (Switch) findViewById(R.id.mailTypeSwitch);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingCancelBtn:
			finish();
			break;
		case R.id.settingConfirmBtn:
			// Fields are checked in screen order and only the first empty one (or a receive port
			// that is no number of at most five digits) is reported. Each break leaves the switch,
			// so nothing is saved until all six fields are filled.
			if(mailAddressEdt.getText().toString().trim().length() <= 0){
				Toast.makeText(context, "메일주소를 입력해주세요", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mailPasswordEdt.getText().toString().trim().length() <= 0){
				Toast.makeText(context, "메일 비밀번호를 입력해주세요", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mailReceiveMailEdt.getText().toString().trim().length() <= 0){
				Toast.makeText(context, "받는메일 주소를 입력해주세요", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!mailReceivePortEdt.getText().toString().trim().matches("\\d{1,5}")){
				Toast.makeText(context, "받는메일 포트를 입력해주세요", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mailSendMailEdt.getText().toString().trim().length() <= 0){
				Toast.makeText(context, "보낼메일 주소를 입력해주세요", Toast.LENGTH_SHORT).show();
				break;
			}
			// Unlike the receive port, any non-blank text passes here, so "abc" is accepted.
			if(mailSendPortEdt.getText().toString().trim().length() <= 0){
				Toast.makeText(context, "보낼메일 포트를 입력해주세요", Toast.LENGTH_SHORT).show();
				break;
			}
			// Host, ports and switch states live only in Const, not in preferences.
			PreferenceUtil.getInstance(context).putUserMailId(mailAddressEdt.getText().toString().trim());
			PreferenceUtil.getInstance(context).putUserMailPwd(mailPasswordEdt.getText().toString().trim());
			
			Const.MAIL_ID = mailAddressEdt.getText().toString().trim();
			Const.MAIL_PWD = mailPasswordEdt.getText().toString().trim();
			Const.MAIL_HOST = mailReceiveMailEdt.getText().toString().trim();
			// The receive port was checked above to be a number Integer.parseInt reads. The SMTP
			// port, in contrast, is stored as a string.
			Const.MAIL_IMAP_PORT = Integer.parseInt(mailReceivePortEdt.getText().toString().trim());
			// POP3 and IMAP share the one receive port, so whichever protocol mailTypeSwitch
			// selects uses it.
			Const.MAIL_POP3_PORT = Const.MAIL_IMAP_PORT;
			Const.MAIL_SMTP_HOST = mailSendMailEdt.getText().toString().trim();
			Const.MAIL_SMTP_PORT = mailSendPortEdt.getText().toString().trim();
			
			// SyncManager reads "Y" here to choose one connection type and anything else to choose
			// the other.
			if(tlsSslAvailableSwitch.isChecked()){
				Const.MAIL_TLS_YN = "Y";
			}else{
				Const.MAIL_TLS_YN = "N";
			}
			
			// Stored as "true" or "false" rather than the Y/N form the other two switches use.
			if(starttlsSwitch.isChecked()){
				Const.MAIL_START_TLS_ENABLE = "true";
			}else{
				Const.MAIL_START_TLS_ENABLE = "false";
			}
			
			// SyncManager opens an IMAP session when this is "Y" and a POP session otherwise.
			if(mailTypeSwitch.isChecked()){
				Const.MAIL_TYPE = "Y";
			}else{
				Const.MAIL_TYPE = "N";
			}
			// Set only after every value above is written.
			Const.CHANGE_MAIL_SETTING = true;
			finish();
			break;
		}
	}
	private void getLoadingCircleDialog(String message){
		mProgress = new ProgressDialog(context);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(message);
		mProgress.setCancelable(true);
		mProgress.setProgress(0);
		mProgress.setMax(100);
		mProgress.show();
	}

}

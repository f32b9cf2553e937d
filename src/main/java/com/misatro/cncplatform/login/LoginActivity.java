/*
 * Login screen: it checks that both fields are filled, shows a spinner, and half a second later
 * runs LoginProcess on the main thread. It finishes itself if the login succeeds. Clicks are
 * debounced so that taps within two seconds of the last accepted one are ignored. A separate flag
 * stops a second login from starting while one is in progress. The screen registers itself in
 * Globals.mActivityList while it is alive, and the back key clears the shared Globals state.
 */
package com.misatro.cncplatform.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;

public class LoginActivity extends Activity implements View.OnClickListener
{
	private Context context;

	private Button btn_login;
	
	private LinearLayout ll_forgot_password;
	private TextView tv_forgot_password;
	
	private EditText et_login_id;
	private EditText et_login_pw;

	private ProgressDialog mProgress;
	
	/**
	 * True while a new login attempt may start; it is cleared before LoginProcess runs and set
	 * back only on failure.
	 */
	private boolean isLogin = true;
	
	/**
	 * Time of the last accepted click; 0 makes the first click always pass.
	 */
	private long mLoginPressedTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		context = this;
		Globals.mActivityList.add(this);
		initView();
	}

	private void initView()
	{
		ll_forgot_password = (LinearLayout)findViewById(R.id.ll_forgot_password);
		tv_forgot_password = (TextView)findViewById(R.id.tv_forgot_password);

		et_login_id = (EditText)findViewById(R.id.et_login_id);
		et_login_pw = (EditText)findViewById(R.id.et_login_pw);

		btn_login = (Button)findViewById(R.id.btn_login);

		tv_forgot_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	
	/**
	 * The dialog cannot be cancelled by the user; it is passed to LoginProcess and is also
	 * dismissed in onResume and onDestroy.
	 */
	private void getLoadingCircleDialog(String message)
	{
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(message);
		mProgress.setCancelable(false);
        mProgress.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list

		if(mProgress!=null)
		{
			mProgress.dismiss();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Clears a spinner left showing when the user comes back to this screen.
		if(mProgress!=null)
		{
			mProgress.dismiss();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Runs after super, which finishes the activity, so the shared state is cleared on the way
		// out.
		Globals.getInstance().clear();			
	}
	
	@Override
	public void onClick(View v)
	{
		long now = System.currentTimeMillis();
		long checktime = now - mLoginPressedTime;
		// The debounce covers both buttons: with an accepted click at 1000 ms, a click at 2500 ms
		// (1500 apart) is ignored and one at 3100 ms (2100 apart) passes.
		if(0<=checktime && 2000>=checktime)
		{
			return;
		}
		// Updated before validation, so a click rejected for an empty field still starts a new
		// two-second window.
		mLoginPressedTime=now;
		switch (v.getId())
		{
			case R.id.tv_forgot_password:
			{
				// Opens a mail composer addressed to the support mailbox through a mailto URI.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:help@mail.example"));
				startActivity(emailIntent);
			}
			break;

			case R.id.btn_login:
			{
				// Only the raw text length is checked; trimming happens only when the values are
				// passed to login.
				if (et_login_id.getText().toString().length() <= 0)
				{
					Toast.makeText(context, getResources().getString(R.string.id_validation_check), Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_login_pw.getText().toString().length() <= 0)
				{
					Toast.makeText(context, getResources().getString(R.string.pw_validation_check), Toast.LENGTH_SHORT).show();
					return;
				}

			    // Hides the keyboard from both fields before the spinner appears.
			    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(et_login_id.getWindowToken(), 0);
			    imm.hideSoftInputFromWindow(et_login_pw.getWindowToken(), 0);
				
				getLoadingCircleDialog(getResources().getString(R.string.loging));
				
				// The Handler is created on the main thread, so the runnable runs there 500 ms
				// later, after the dialog has had time to show.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Prevents a second attempt from starting while one is still in progress.
						if(isLogin)
						{
							isLogin = false;
							LoginProcess loginProcess = new LoginProcess(LoginActivity.this, mProgress);
							boolean ret = loginProcess.login(et_login_id.getText().toString().trim(),et_login_pw.getText().toString().trim());
							// On success isLogin becomes false and the screen closes; on failure
							// it becomes true again so another tap can retry.
							isLogin = !ret;//ret true : Success, ret false : Fail
							if (false == isLogin)
							{
								finish();
							}
						}
					}
				}, 500);
			}
			break;

			default:
				break;
		}

	}
}

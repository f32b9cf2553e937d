/*
 * Displays the activity_mail_cs_register layout and does nothing more: it holds no state and
 * handles no input.
 */
package com.misatro.cncplatform.mail;

import android.app.Activity;
import android.os.Bundle;

import com.misatro.cncplatform.R;

public class MailCSRegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_cs_register);
	}

}

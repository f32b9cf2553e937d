/*
 * Launch screen. It clears every notification, copies push-related extras from the starting intent
 * into the Globals singleton, then branches on whether any app activity is already registered. If
 * one is, it signals the push handler and closes, so the running screens deal with the push.
 * Otherwise it shows an init message and, 200 ms later, runs loginCheck, which either logs in with
 * stored credentials or opens LoginActivity. copyIcu4cDat and getAttachmentsFolder copy a bundled
 * asset into a cache subfolder once and return that folder's path.
 */
package com.misatro.cncplatform;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.misatro.cncplatform.login.LoginActivity;
import com.misatro.cncplatform.login.LoginProcess;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IntroActivity extends Activity {
	private TextView tv_intro_state;
	private PreferenceUtil mPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);		
		NotificationManager notifManager=(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
		notifManager.cancelAll();
 
		Globals globals = Globals.getInstance();
		mPreference = PreferenceUtil.getInstance(this);
		
		Intent intent = getIntent();
		if(intent != null){
			// getStringExtra returns null for an absent key, so a plain launch without push extras
			// resets these Globals fields to null.
			globals.pushMenuId = intent.getStringExtra("menuId");
			globals.detailUrl = intent.getStringExtra("actionUrl");
			globals.startDay = intent.getStringExtra("startDay");
			globals.calendarSeq = intent.getStringExtra("calendar");
			globals.pushRoomName = intent.getStringExtra("roomName");
		}
		
		// A non-empty list means screens that register themselves (BaseActivity, LockActivity,
		// MainActivity) are still alive, so this instance only forwards the push message and
		// closes without running login.
		if(Globals.mActivityList.size() > 0){
			globals.pushHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_PUSH_MESSAGE);
			finish();
		}
		else{
			tv_intro_state = (TextView)findViewById(R.id.tv_intro_state);
			tv_intro_state.setText(R.string.app_init);
			final Handler handler = new Handler();
			// loginCheck runs on the main thread 200 ms after onCreate has returned, when the init
			// text has already been set.
			handler.postDelayed(new Runnable() {
				public void run() {				
					loginCheck();
				}
			}, 200);
		}
		
	}
	
	public String copyIcu4cDat() {
	    byte[] buffer = new byte[1024];    
	 
	    File attachmentsFolder = getAttachmentsFolder();
	    String dstPath = attachmentsFolder.getAbsolutePath();
	    // Do not include trailing separator! 
	    String dataDir = dstPath; 
	    String dstFilename = dataDir + "/" + "icudt54l.dat";
	    File dstFile = new File(dstFilename);
	    // The asset is copied only when the destination file is absent. On an IOException the
	    // stack trace is printed and the folder path is still returned.
	    if (!dstFile.exists()) {
	        // Do the copy only if not there yet
	        String srcFilename = "icudt54l.dat";
	        AssetManager am = this.getAssets();
	        try {
	            InputStream is = am.open(srcFilename);
	            FileOutputStream fos = new FileOutputStream(dstFile);
	            int count;
	            while (true) {
	                // Each pass reads up to 1024 bytes and writes exactly count of them, so a
	                // short final read is not padded. A return of -1 marks the end of the asset.
	                count = is.read(buffer);
	                if (count == -1)
	                    break;
	                fos.write(buffer, 0, count);
	            }
	            fos.flush();
	            is.close();
	            fos.close();
	        } catch (IOException ioE) {
	            ioE.printStackTrace();
	        }
	    }
	    return dataDir;
	}
	
	public final File getAttachmentsFolder() {
	    // The folder lives under the app cache directory and is created on first use. The result
	    // of mkdir is not checked.
	    File f = new File(getCacheDir(), "attachment");
	    if (!f.exists()) {
	    	f.mkdir();
	    }
	    return f;            
	}

	private void loginCheck(){
		tv_intro_state.setText(R.string.login_info_check);
		// Auto-login needs both a stored id and a stored password. If login returns false,
		// this screen stays open.
		if(!TextUtils.isEmpty(mPreference.getUserId()) && !TextUtils.isEmpty(mPreference.getUserPw()))	{		
			LoginProcess loginProcess = new LoginProcess(this);
			if(loginProcess.login(mPreference.getUserId(), mPreference.getUserPw())){
				finish();
			}
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
}

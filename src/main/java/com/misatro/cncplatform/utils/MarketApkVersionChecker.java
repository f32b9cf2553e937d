/*
 * Checks whether the store lists a newer app version than the installed one and, if it does,
 * offers the update. marketVerCheck scrapes the store page on a background thread with
 * getMarketApkVersion. It then compares that version with the installed one on the main thread in
 * checkInitConnData, which either shows a dialog or posts a notification, as chosen by the isAlert
 * flag given to the constructor. Both paths give the user an ACTION_VIEW intent for the store
 * page, and mIsUpdate is the state shared between the task and marketVerCheck's return value.
 */
package com.misatro.cncplatform.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.misatro.cncplatform.R;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MarketApkVersionChecker{
	private Activity mActivity;
	/**
	 * Written only in onPostExecute, after the background task finishes.
	 */
	private boolean   mIsUpdate = false;
	private boolean   mIsAlert = false;
	public final String MARKET_URL = "https://play.google.com/store/apps/details?id=com.misatro.cncplatform";
	
	public MarketApkVersionChecker(Activity activity,boolean isAlert) {
		mActivity = activity;
		mIsAlert = isAlert;
	}
	
	public boolean marketVerCheck() {
		// Runs on the thread pool executor, and marketVerCheck returns before the task completes.
		// Its return value is therefore mIsUpdate as set by an earlier finished check, false on
		// the first call; the result of this check shows up as the dialog or notification.
		new AsyncTask<Void, Void, String>() {
	    	
	    	@Override
	    	protected String doInBackground(Void... params) {
	    		return getMarketApkVersion();
	    	}
	    	@Override
	    	protected void onPostExecute(String marketApkVersion) {
	    		if(TextUtils.isEmpty(marketApkVersion)) {
	    			// A failed or empty scrape becomes "0", which parses to 0, never exceeds the
	    			// installed version and so never prompts.
	    			marketApkVersion = "0";
	    		}
	    		try {
					mIsUpdate = checkInitConnData(DeviceInfo.getAppVersion(mActivity), marketApkVersion);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
	    	}
	    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		return mIsUpdate;
	}
	
	private boolean checkInitConnData(String ver,String marketApkVersion) {
		
		boolean result = true;
		
		// Versions compare as integers with the dots removed: "1.2.3" becomes 123, so device 1.2.3
		// against market 1.3.0 compares 123 with 130 and asks for an update.
		int deviceVer = Integer.parseInt(ver.replace(".",""));
		int marketVer = Integer.parseInt(marketApkVersion.replace(".",""));
		Log.e("SONG", "##### VERSION ##### : Market =  " + marketVer + ", Device = " + deviceVer);
		if (marketVer > deviceVer) {
			// 업데이트 필요
			Log.e("SONG", "##### VERSION ##### : market > device =  " + (marketVer > deviceVer));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(MARKET_URL));
			Log.e("SONG", "##### VERSION ##### : mIsAlert =  " + mIsAlert);
			// true shows a dialog on the current screen; false posts a system notification with
			// the same title, text and intent.
			if(mIsAlert) {
				getAlert(mActivity.getResources().getString(R.string.apk_update), mActivity.getResources().getString(R.string.apk_update_detail), intent);
			} else {
				sendNotification(mActivity.getResources().getString(R.string.apk_update), mActivity.getResources().getString(R.string.apk_update_detail), intent);
			}
			
			result = true;
			
		} else {
			// 업데이트 불필요
			result = false;
		}
		
		return result;
	}
	
	public void sendNotification(String title , String msg ,  Intent intent) {
          
		// A random request code keeps each PendingIntent distinct, and a second random number is
		// the notification id, so repeated checks add new notifications rather than replace one.
		Random random =new Random();
		 int code  =random.nextInt();
		
		PendingIntent pi =PendingIntent.getActivity(mActivity ,  code , intent , PendingIntent.FLAG_CANCEL_CURRENT);
      
      Uri alarmSound =RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);        
      
      // Uses the default notification sound; tapping fires the store intent and auto-cancel then
      // removes the notification.
      NotificationCompat.Builder builder =new NotificationCompat.Builder(mActivity)            
              .setSmallIcon(R.drawable.ic_launcher)            //알림바에 표시될 아이콘
              .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))    //bigText() : 큰 문자
              .setTicker(title)            //알림바를 내려서 잘 보이지는 않지만 일단 알림이 왔을때 잠시 보였다가 감춰짐
              .setContentTitle(title)        //드래그바에 표시될 타이틀
              .setContentText(msg)
              .setAutoCancel(true)            //알림바를 클릭하면 해당 알림표시는 읽은것으로 간주되어 사라지는 옵션
              .setSound(alarmSound)
              .setVibrate(new  long[]{100 ,  0 , 100 , 0})
              .setContentIntent(pi);

      NotificationManager notificationManager =(NotificationManager)mActivity.getSystemService(mActivity.NOTIFICATION_SERVICE);
      notificationManager.notify(random.nextInt() ,  builder.build());

  }
	
	private void getAlert(String title, String message, final Intent intent) {
		// The screen may have closed while the store page was read; a dialog needs a live window.
		if(mActivity.isFinishing() || mActivity.isDestroyed()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so back and outside taps do not dismiss it; the negative button only
		// closes it, while the positive one opens the store page.
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.apk_update_cancel, null);
		builder.setPositiveButton(R.string.apk_update_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.startActivity(intent);
			}
		}).show();
	}
	
	/**
	 * Returns an empty string when the page cannot be fetched or no version text is found.
	 */
	public String getMarketApkVersion() {
		String marketVersion = "";
		Document doc = null;
		try {
			doc = Jsoup.connect(MARKET_URL).get();
			// Only the first eight elements with the htlgb class are checked, and the first whose
			// text fits a one-digit, dot, one-digit, dot, one-digit form such as 2.0.1 wins. With
			// fewer than eight elements and no earlier match, get throws, and the catch below
			// leaves the result empty.
			Elements eles = doc.select(".htlgb");
			for (int i = 0; i < 8; i++) {
				String text = eles.get(i).text();
				if(Pattern.matches("^[0-9]{1}.[0-9]{1}.[0-9]{1}$", text))
				{
					marketVersion = eles.get(i).text();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return marketVersion;
	}
}

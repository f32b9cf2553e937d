/*
 * Runs a login against the server and, on success, loads the returned user, department and menu
 * data before opening HomeActivity. login saves the credentials to preferences, and sendLoginInfo
 * posts the id with an MD5 hash of the password and passes the response to loginJsonParser. A
 * "0000" result code leads to setLoginData, which fills Globals through LoginDataSetter on a
 * background thread while the caller waits, and then a client list request. Failure paths close
 * the optional progress dialog, set mReturnLoginState false, and either return to LoginActivity or
 * show a JSON error dialog. login returns that flag once this chain has run.
 */
package com.misatro.cncplatform.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.IntroActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientListRequest;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.Md5Encryption;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class LoginProcess {
	private Activity mActivity;
	private PreferenceUtil mPreference;
	private ProgressDialog mProgress;
	private String mSetDeviceUrl;
	private Globals mGlobals;

	/**
	 * Appended to Const.CNC_HOST to form the login endpoint.
	 */
	private final String LOGIN_URL             = "/sys/member/appLogin.do";

	private static String TAG = "LoginProcess";

	/**
	 * Value returned by login(). It starts true, each failure path sets it false, and a completed
	 * background load sets it true again.
	 */
	private boolean mReturnLoginState = true;
	/**
	 * Set when the background load hits a JSONException. It is read and cleared in onPostExecute
	 * so the next attempt starts clear.
	 */
	private boolean mJsonError        = false;
	public static HashMap<String, Integer> notifyMap;

	JSONArray mailArr = null;

	public LoginProcess(Activity context) {
		// Without a ProgressDialog, mProgress stays null and every dismiss below is skipped.
		mActivity = context;
		mPreference = PreferenceUtil.getInstance(mActivity);
		mGlobals = Globals.getInstance();
	}

	/** ProgressDialog를 함께 받는 생성자, 오류 시 닫는다 */
	public LoginProcess(Activity context, ProgressDialog progress) {
		mActivity = context;
		mProgress = progress;
		mPreference = PreferenceUtil.getInstance(mActivity);
		mGlobals = Globals.getInstance();
	}

	/** ID, PW를 설정 및 로그인 정보 요청 */
	public boolean login(String userId, String userPw) {
		// Credentials are stored first because sendLoginInfo reads them back from preferences. The
		// flag is read only after sendLoginInfo has run loginJsonParser.
		mPreference.putUserId(userId);
		mPreference.putUserPw(userPw);
		sendLoginInfo(Const.CNC_HOST + LOGIN_URL);
		return mReturnLoginState;	
	}

	/** 로그인 정보 요청, url로 ID, PW를 송신 */
	public void sendLoginInfo(String url) {
		HashMap<String, String> textMap = new HashMap<>();
		Md5Encryption md5 = new Md5Encryption();
		String md5Pw = md5.getMd5(mPreference.getUserPw());

		// Only the MD5 hash of the stored password is sent, under user_pwd, next to the plain
		// user_id.
		textMap.put("user_id", mPreference.getUserId());
		textMap.put("user_pwd", md5Pw);

		try {
			HttpMultipartSender httpConnector = 
					new HttpMultipartSender(mActivity, url, textMap, null);
			// get() makes this thread wait for the response string before it is parsed. Any
			// exception from the request or escaping the parser marks the login failed and closes
			// the dialog.
			String data = httpConnector.execute(null, null, null).get();
			loginJsonParser(data);
		} catch (Exception e) {
			mReturnLoginState = false;
			if(mProgress != null) {
				mProgress.dismiss();
			}
			e.printStackTrace();
		}
	}

	/** JSON 가공 */
	public void loginJsonParser(String jsonData) {
		// A null or empty response counts as failure. Unless the user is already on LoginActivity,
		// they are sent there and this activity finishes.
		if(TextUtils.isEmpty(jsonData)){ // is Null or empty
			mReturnLoginState = false;
			if(mProgress != null) {
				mProgress.dismiss();
			}
			if(!mActivity.getClass().equals(LoginActivity.class)) {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		} else {
			try {
				JSONObject jObj = new JSONObject(jsonData);
				// The resUrl is kept for HomeActivity. The client list is requested only after
				// setLoginData has returned.
				if(jObj.getString("resCd").equals("0000")) { // is success Login
					mSetDeviceUrl = jObj.getString("resUrl");
					mGlobals.hostUrl = Const.CNC_HOST;
					setLoginData(jObj);
					new ClientListRequest(mActivity).getClientList(); // ClientList
				} else {
					// Any other code shows resMsg in a toast and returns to LoginActivity unless
					// the user is already there.
					mReturnLoginState = false;
					String errMsg = jObj.getString("resMsg");
					Log.e("SONG", "Login ERROR = " + errMsg);
					if(mProgress != null) {
						mProgress.dismiss();
					}
					Log.e("SONG", "Login Activity = " + mActivity.getClass());
					Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show(); 
					if(!mActivity.getClass().equals(LoginActivity.class)) {
						Intent intent = new Intent(mActivity, LoginActivity.class);
						mActivity.startActivity(intent);
						mActivity.finish();
					}
				}
			} catch (JSONException e) {
				// A body that is not JSON, or lacks resCd, resUrl or resMsg, lands here and shows
				// the error dialog instead of redirecting.
				e.printStackTrace();
				mReturnLoginState = false;
				if(mProgress != null) {
					mProgress.dismiss();
				}
				jsonErrorAlert();
			}
		}
	}

	/** 가공된 JSON 데이터 셋팅 */
	private void setLoginData(final JSONObject jObj) {
		try {
			// Loads the data on a pool thread. get() blocks the caller until doInBackground
			// returns, while onPostExecute runs later on the main thread.
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						LoginDataSetter dataSetter = new LoginDataSetter(mActivity, mGlobals);
						/** userData, deptData 셋팅 */
						JSONArray addUserListArr = jObj.getJSONArray("addUserList");
						for(int i = 0; i < addUserListArr.length(); i++) {
							// A MEMBER_SEQ other than "0" marks a user. A null, absent or "0"
							// value marks a department, so "15" goes to setArrUser and "0" to
							// setArrDept.
							if(!addUserListArr.getJSONObject(i).isNull("MEMBER_SEQ")
									&& !addUserListArr.getJSONObject(i).getString("MEMBER_SEQ").equals("0")) {
								dataSetter.setArrUser(addUserListArr.getJSONObject(i));
							} else {
								dataSetter.setArrDept(addUserListArr.getJSONObject(i));
							}
						}

						/** menuData 셋팅 */
						JSONArray menuListArr = jObj.getJSONArray("menuList");
						for (int i = 0; i < menuListArr.length(); i++){
							dataSetter.setArrMenu(menuListArr.getJSONObject(i));
						}

						mReturnLoginState = true;
					} catch (JSONException e) {
						// A missing addUserList or menuList stops loading here, and records
						// already added stay in Globals.
						mJsonError = true;
						e.printStackTrace();
						if(mProgress != null) {
							mProgress.dismiss();
						}
					}
					return mReturnLoginState;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Checked before result because this failure leaves mReturnLoginState
					// unchanged.
					if(mJsonError) {
						mJsonError = false;
						jsonErrorAlert();
					} else if(result) { // if Loading success, go HomeActivity
						// HomeActivity receives resUrl under setDeviceUrl, and the current
						// activity is not finished on this path.
						Intent intent = new Intent(mActivity, HomeActivity.class);
						intent.putExtra("setDeviceUrl", mSetDeviceUrl);
						mActivity.startActivity(intent);
					} else {
						if(mProgress != null) {
							mProgress.dismiss();
						}
						if(!mActivity.getClass().equals(LoginActivity.class)) {
							Intent intent = new Intent(mActivity, LoginActivity.class);
							mActivity.startActivity(intent);
							mActivity.finish();
						}
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (InterruptedException e) {
			// Interruption or a failure inside the task only closes the dialog and leaves
			// mReturnLoginState as it was.
			e.printStackTrace();
			if(mProgress != null) {
				mProgress.dismiss();
			}
		} catch (ExecutionException e) {
			e.printStackTrace();
			if(mProgress != null) {
				mProgress.dismiss();
			}
		}
	}

	/** Json Error 발생 알림 */
	private void jsonErrorAlert() {
		String msg = null;
		String btnTxt = null;
		// The text depends on the current activity: IntroActivity offers going to login, and
		// LoginActivity offers a retry.
		if(mActivity.getClass().equals(IntroActivity.class)) {
			msg = mActivity.getResources().getString(R.string.go_login);
			btnTxt = mActivity.getResources().getString(R.string.go);
		} else if(mActivity.getClass().equals(LoginActivity.class)) {
			msg = mActivity.getResources().getString(R.string.go_retry);
			btnTxt = mActivity.getResources().getString(R.string.retry);
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setIcon(R.drawable.ic_launcher);
		alert.setMessage(mActivity.getResources().getString(R.string.alert_json_error) + msg);

		// Not cancelable, so the user must choose finish or the positive button.
		alert.setCancelable(false);
		alert.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
			}
		});
		alert.setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// IntroActivity에서는 LoginActivity로, LoginActivity에서는 IntroActivity로 이동한다.
				if(mActivity.getClass().equals(IntroActivity.class)) {
					Intent intent = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
				} else if(mActivity.getClass().equals(LoginActivity.class)) {
					Intent intent = new Intent(mActivity, IntroActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
				}
			}
		}).show();
	}
}

package com.misatro.cncplatform.client;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.misatro.cncplatform.client.share.ClientShareData;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

/**
 * Fetches client data for the stored user and rebuilds four shared Globals lists: companies,
 * members, share requests and submitted shares.
 */
public class ClientListRequest {
	private Activity mActivity = null;
	
	/**
	 * This path is appended to the fixed host when the request is built.
	 */
	private final String CLIENT_LIST_URL = "/project/client/mobile/clientList.do";
	
	private Globals mGlobals = null;
	
	public ClientListRequest(Activity activity) {
		mActivity = activity;
		mGlobals = Globals.getInstance();
	}
	
	/**
	 * 서버에서 클라이언트 목록을 받아 글로벌 목록을 갱신한다.
	 * 
	 * @return 목록을 받아 해석했으면 true, 받지 못했거나 해석하지 못했으면 false
	 */
	public boolean getClientList() {
		HashMap<String, String> textMap = new HashMap<String, String>();
		// user_id from preferences is the only form field sent.
		textMap.put("user_id", PreferenceUtil.getInstance(mActivity).getUserId());

		String resultStr = "";
		try {
			// get() blocks the calling thread until the HTTP task ends, so a caller on the main
			// thread waits for the whole request. If the request fails, the sender gives null, the
			// parser reports false and the global lists are left as they were.
			resultStr = new HttpMultipartSender(mActivity, Const.CNC_HOST + CLIENT_LIST_URL, textMap, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			// JSON파서
			return clientListJsonParser(resultStr);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		} finally {
			Log.e("SONG", "finally");
		}
		// Only a parsed answer returns true, so callers keep their refresh pending after a failure.
		return false;
	}
	
	/**
	 * Parses on a pool thread but waits for it to finish, so the caller returns only after the
	 * global lists are rebuilt. Returns whether all four lists were read.
	 */
	private boolean clientListJsonParser(final String result) {
		try {
			return new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// A result that is not a JSON object (or none, after a failed request), or one
						// without any of the four arrays, throws here, before the four lists are
						// cleared, so they stay as they were.
						JSONObject jObj = new JSONObject(result);
						JSONArray clientArray = jObj.getJSONArray("clientList"), memberArray = jObj.getJSONArray("clientMemberList"),
								requestArray = jObj.getJSONArray("shareRequestList"), submitArray = jObj.getJSONArray("shareSubmitList");

						// 클라이언트 목록
						mGlobals.getClientDeptList().clear();
						mGlobals.getClientList().clear();
						mGlobals.getClientShareRequestList().clear();
						mGlobals.getClientShareSubmitList().clear();
						
						JSONArray jsonArray = null;
						
						// 협력사, 고개사
						jsonArray = clientArray;
						for (int i = 0; i < jsonArray.length(); i++) {
							// isNull is true for both a missing key and JSON null, and either case
							// becomes "". "client" is stored as the client sequence and "member"
							// as the creator ID. Selection always starts false.
							mGlobals.getClientDeptList().add(new ClientDeptData((jsonArray.getJSONObject(i).isNull("client_type")) ? "" : jsonArray.getJSONObject(i).getString("client_type"),
																   (jsonArray.getJSONObject(i).isNull("client")) ? "" : jsonArray.getJSONObject(i).getString("client"),
																   (jsonArray.getJSONObject(i).isNull("company_name")) ? "" : jsonArray.getJSONObject(i).getString("company_name"),
																   (jsonArray.getJSONObject(i).isNull("type1")) ? "" : jsonArray.getJSONObject(i).getString("type1"),
																   (jsonArray.getJSONObject(i).isNull("type2")) ? "" : jsonArray.getJSONObject(i).getString("type2"),
																   (jsonArray.getJSONObject(i).isNull("ceo")) ? "" : jsonArray.getJSONObject(i).getString("ceo"),
																   (jsonArray.getJSONObject(i).isNull("address")) ? "" : jsonArray.getJSONObject(i).getString("address"),
																   (jsonArray.getJSONObject(i).isNull("memo")) ? "" : jsonArray.getJSONObject(i).getString("memo"),
																   (jsonArray.getJSONObject(i).isNull("file_url")) ? "" : jsonArray.getJSONObject(i).getString("file_url"),
																   (jsonArray.getJSONObject(i).isNull("homepage")) ? "" : jsonArray.getJSONObject(i).getString("homepage"),
																   (jsonArray.getJSONObject(i).isNull("cooperation_id")) ? "" : jsonArray.getJSONObject(i).getString("cooperation_id"),
																   (jsonArray.getJSONObject(i).isNull("member")) ? "" : jsonArray.getJSONObject(i).getString("member"),
																   false));
							
						}
						// 클라이언트 멤버 목록
						jsonArray = memberArray;
								
						for (int i = 0; i < jsonArray.length(); i++) {
							// Fourteen fields are passed by position, so their order must match
							// ClientData's constructor.
							mGlobals.getClientList().add(new ClientData((jsonArray.getJSONObject(i).isNull("client_type")) ? "" : jsonArray.getJSONObject(i).getString("client_type"),
																		(jsonArray.getJSONObject(i).isNull("client_member")) ? "" : jsonArray.getJSONObject(i).getString("client_member"),
																		(jsonArray.getJSONObject(i).isNull("client")) ? "" : jsonArray.getJSONObject(i).getString("client"),
																		(jsonArray.getJSONObject(i).isNull("client_member_name")) ? "" : jsonArray.getJSONObject(i).getString("client_member_name"),
																		(jsonArray.getJSONObject(i).isNull("position")) ? "" : jsonArray.getJSONObject(i).getString("position"),
																		(jsonArray.getJSONObject(i).isNull("email")) ? "" : jsonArray.getJSONObject(i).getString("email"),
																		(jsonArray.getJSONObject(i).isNull("phone1")) ? "" : jsonArray.getJSONObject(i).getString("phone1"),
																		(jsonArray.getJSONObject(i).isNull("phone2")) ? "" : jsonArray.getJSONObject(i).getString("phone2"),
																		(jsonArray.getJSONObject(i).isNull("client_member_id")) ? "" : jsonArray.getJSONObject(i).getString("client_member_id"),
																		(jsonArray.getJSONObject(i).isNull("client_member_memo")) ? "" : jsonArray.getJSONObject(i).getString("client_member_memo"),
																		(jsonArray.getJSONObject(i).isNull("company_name")) ? "" : jsonArray.getJSONObject(i).getString("company_name"),
																		(jsonArray.getJSONObject(i).isNull("file_url")) ? "" : jsonArray.getJSONObject(i).getString("file_url"),
																		(jsonArray.getJSONObject(i).isNull("permit")) ? "" : jsonArray.getJSONObject(i).getString("permit"),
																		(jsonArray.getJSONObject(i).isNull("share_seq")) ? "" : jsonArray.getJSONObject(i).getString("share_seq")));
							
						}
						jsonArray = requestArray;
						
						for (int i = 0; i < jsonArray.length(); i++) {
							// The sharing member's name, grade and photo come before the client
							// member's fields here. The submit list below passes the client member
							// first, so the same constructor slots hold different people in each
							// list.
							mGlobals.getClientShareRequestList().add(new ClientShareData((jsonArray.getJSONObject(i).isNull("share_seq")) ? "" : jsonArray.getJSONObject(i).getString("share_seq"),
																		(jsonArray.getJSONObject(i).isNull("share_member_nm")) ? "" : jsonArray.getJSONObject(i).getString("share_member_nm"),
																		(jsonArray.getJSONObject(i).isNull("job_grade_nm")) ? "" : jsonArray.getJSONObject(i).getString("job_grade_nm"),
																		(jsonArray.getJSONObject(i).isNull("user_file_url")) ? "" : jsonArray.getJSONObject(i).getString("user_file_url"),
																		(jsonArray.getJSONObject(i).isNull("client_member_name")) ? "" : jsonArray.getJSONObject(i).getString("client_member_name"),
																		(jsonArray.getJSONObject(i).isNull("position")) ? "" : jsonArray.getJSONObject(i).getString("position"),
																		(jsonArray.getJSONObject(i).isNull("client_file_url")) ? "" : jsonArray.getJSONObject(i).getString("client_file_url")));

						}
						jsonArray = submitArray;

						for (int i = 0; i < jsonArray.length(); i++) {
							mGlobals.getClientShareSubmitList().add(new ClientShareData((jsonArray.getJSONObject(i).isNull("share_seq")) ? "" : jsonArray.getJSONObject(i).getString("share_seq"),
																		(jsonArray.getJSONObject(i).isNull("client_member_name")) ? "" : jsonArray.getJSONObject(i).getString("client_member_name"),
																		(jsonArray.getJSONObject(i).isNull("position")) ? "" : jsonArray.getJSONObject(i).getString("position"),
																		(jsonArray.getJSONObject(i).isNull("client_file_url")) ? "" : jsonArray.getJSONObject(i).getString("client_file_url"),
																		(jsonArray.getJSONObject(i).isNull("share_member_nm")) ? "" : jsonArray.getJSONObject(i).getString("share_member_nm"),
																		(jsonArray.getJSONObject(i).isNull("job_grade_nm")) ? "" : jsonArray.getJSONObject(i).getString("job_grade_nm"),
																		(jsonArray.getJSONObject(i).isNull("user_file_url")) ? "" : jsonArray.getJSONObject(i).getString("user_file_url")));

						}
						return true;
					} catch (Exception e) {
						// The error is only logged and false is returned. An entry that is not an
						// object throws after the clear, and the entries added before it stay.
						e.printStackTrace();
					}
					
					return false;
				}
				
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (InterruptedException e) {
			// An interrupted or failed parse task is only logged, and the lists are left in
			// whatever state the task reached.
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}
}

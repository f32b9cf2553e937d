/*
 * Fetches the schedule list for one client code from the server. It posts the stored user id and
 * the code through HttpMultipartSender on the thread pool and blocks on get() for the response. It
 * then parses the JSON in a second pool task, also blocked on with get(), so the list is filled
 * before getClientActiveHistory returns. Each call returns the same ArrayList instance, cleared
 * and refilled by the parser.
 */
package com.misatro.cncplatform.client;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleData;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.utils.SortUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import com.misatro.cncplatform.property.Const;

public class ClientActiveHistoryRequest {
	
	/**
	 * Shared between the parser's background task and the caller, and returned directly, so
	 * holders of an earlier result see later refills.
	 */
	private ArrayList<ScheduleData> mActiveHistory;
	private final String CLIENT_ACTIVE_HISTORY_URL = "/sys/calendar/mobile/calendarByClientList.do";
	private Activity mActivity;
	private Globals mGlobals;
	
	public ClientActiveHistoryRequest(Activity a){
		mActivity = a;
		mGlobals = Globals.getInstance();
		mActiveHistory = new ArrayList<ScheduleData>();
	}
	
	/**
	 * 거래처별 일정list 받아온다.
	 * @return
	 */
	public ArrayList<ScheduleData> getClientActiveHistory(String clientCd){
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("user_id", PreferenceUtil.getInstance(mActivity).getUserId());
		params.put("CLIENT", clientCd); // 외주처 코드 조회
		
		try {
			// 거래처별 일정 리스트 받아옴
			String result;
			  // get() blocks the calling thread until the response string arrives. If it is
			  // interrupted or fails, the parser is skipped and the list is returned with whatever
			  // the previous call left in it.
			  result = new HttpMultipartSender(mActivity, Const.CNC_HOST+CLIENT_ACTIVE_HISTORY_URL, params, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			  clientActiveHistoryJsonParser(result);
			  
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			// Runs on every call, whether the request succeeded or not.
			Log.e("SONG","finally");
		}
		return mActiveHistory;
	}
	
	/**
	 * The list is cleared before parsing, and get() waits for the background task to finish. The
	 * task's Boolean result is discarded, so every outcome reaches the caller only through the
	 * list's contents.
	 */
	private void clientActiveHistoryJsonParser(final String result) {
		mActiveHistory.clear();
		try {
			new AsyncTask<Void, Void, Boolean>() {
				
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						
						JSONArray jArr = new JSONArray(result);
						// When the first element carries resCd "2007", the reply is treated as a
						// status message and the list stays empty. An empty array makes
						// getJSONObject(0) throw, which also leaves the list empty.
						if (!jArr.getJSONObject(0).isNull("resCd") && jArr.getJSONObject(0).getString("resCd").equals("2007")) {
							return true;
						} else {
							for(int i=0;i<jArr.length();i++){
								// Each absent or JSON-null field becomes "". Arguments are
								// positional, so their order must match the ScheduleData
								// constructor's parameter order.
								mActiveHistory.add(new ScheduleData(
										jArr.getJSONObject(i).isNull("CALENDAR") ? "":jArr.getJSONObject(i).getString("CALENDAR"),// 일정 시퀀스
										jArr.getJSONObject(i).isNull("TITLE") ? "":jArr.getJSONObject(i).getString("TITLE"),	//일정 제목
										jArr.getJSONObject(i).isNull("START_DAY") ? "":jArr.getJSONObject(i).getString("START_DAY"),// 일정 시작일
										jArr.getJSONObject(i).isNull("START_TIME") ? "":jArr.getJSONObject(i).getString("START_TIME"),// 일정 시작 시간
										jArr.getJSONObject(i).isNull("END_DAY") ? "":jArr.getJSONObject(i).getString("END_DAY"),// 일정 종료일
										jArr.getJSONObject(i).isNull("END_TIME") ? "":jArr.getJSONObject(i).getString("END_TIME"),// 일정 종료 시간
										jArr.getJSONObject(i).isNull("MASTER_MEMBER") ? "":jArr.getJSONObject(i).getString("MASTER_MEMBER"),// 주담당자
										jArr.getJSONObject(i).isNull("MEMO") ? "":jArr.getJSONObject(i).getString("MEMO"),	// 일정 설명
										jArr.getJSONObject(i).isNull("LOCATION") ? "":jArr.getJSONObject(i).getString("LOCATION"),// 일정 장소
										jArr.getJSONObject(i).isNull("LPURPOSE") ? "":jArr.getJSONObject(i).getString("LPURPOSE"),// 대분류
										jArr.getJSONObject(i).isNull("SPURPOSE") ? "":jArr.getJSONObject(i).getString("SPURPOSE"),	// 소분류
										jArr.getJSONObject(i).isNull("CLIENT") ? "":jArr.getJSONObject(i).getString("CLIENT"),	// 외주처 코드
										jArr.getJSONObject(i).isNull("JOIN_MEMBER") ? "":jArr.getJSONObject(i).getString("JOIN_MEMBER"), //보조 담당자
										jArr.getJSONObject(i).isNull("ATTACH_GRP_NO") ? "":jArr.getJSONObject(i).getString("ATTACH_GRP_NO"), // 파일키 값
										jArr.getJSONObject(i).isNull("FILE_URL") ? "":jArr.getJSONObject(i).getString("FILE_URL"), // 파일 URL
										jArr.getJSONObject(i).isNull("CALENDAR_DIV") ? "":jArr.getJSONObject(i).getString("CALENDAR_DIV") // 일정 구분
										)
								);
							}
							// Sorting by historyComparator and then reversing yields that
							// comparator's order turned around.
							Collections.sort(mActiveHistory,SortUtil.historyComparator);
							Collections.reverse(mActiveHistory);
						}
					
						
						
					} catch (JSONException e) {
						// If a later element is malformed, the entries added before it stay in the
						// list, unsorted.
						e.printStackTrace();
						return false;
					}
					return false;
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lists pending share requests from the global store and lets the user approve or reject each one.
 * The adapter reports a button press with its row position. onItemClickResult stores that position
 * and the decision, then setShareResult posts them to the server and waits for the reply.
 * shareResultJsonParser reads the reply. On success it removes the row from the global list, which
 * the adapter also holds, refreshes the list and shows a toast. On failure it shows the server's
 * message.
 */
package com.misatro.cncplatform.client.share;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.share.ClientShareAdapter.OnItemClickResultListener;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class ClientRequestFragment extends Fragment implements OnItemClickResultListener {
	private Globals mGlobals;
	private View mView;
	private ListView lv_client_share_request;
	private TextView tv_client_share_request_null;
	private ClientShareAdapter mAdapter;
	/**
	 * Row being answered. It is set before the request and read when the reply is handled, so it
	 * must not change in between.
	 */
	private int mPosition;
	/**
	 * Set to CLIENT_SHARE_APPROVE or CLIENT_SHARE_REJECT before the request. It chooses which
	 * success toast is shown.
	 */
	private String mRequestType;
	
	private final String CLIENT_SHARE_REQUEST_URL = "/project/client/mobile/shareApprUpdate.do";
	/**
	 * Sent as share_appr. The right button sends the approve code and the left button sends the
	 * reject code.
	 */
	private final String CLIENT_SHARE_APPROVE = "02";
	private final String CLIENT_SHARE_REJECT = "03";

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_client_share_request, null);

		mGlobals = Globals.getInstance();
		initView(mView);
		
		return mView;
	}

	/**
	 * 인터페이스 정의 
	 * */
	private void initView(View view) {
		lv_client_share_request = (ListView)view.findViewById(R.id.lv_client_share_request);
		tv_client_share_request_null = (TextView)view.findViewById(R.id.tv_client_share_request_null);

		// The adapter gets the global list itself, so later removals from that list show up after
		// notifyDataSetChanged.
		if(mGlobals.getClientShareRequestList().size() > 0) {
			lv_client_share_request.setVisibility(View.VISIBLE);
			tv_client_share_request_null.setVisibility(View.GONE);
			
			mAdapter = new ClientShareAdapter(getActivity(), R.layout.client_share_request_list_item, mGlobals.getClientShareRequestList());
			mAdapter.setOnItemClickResultListener(this);
			lv_client_share_request.setAdapter(mAdapter);

		} else {
			lv_client_share_request.setVisibility(View.GONE);
			tv_client_share_request_null.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 상호공유 승인/반려
	 * */
	public void setShareResult(String shareSeq, String approval) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("share_seq", shareSeq);
			params.put("share_appr", approval);

			// Posts share_seq and share_appr to the server host joined with the update path.
			HttpMultipartSender sender = new HttpMultipartSender(getActivity(), Const.CNC_HOST + CLIENT_SHARE_REQUEST_URL, params, null);
			// get() waits for the send to finish and returns the response body. Any exception is
			// only printed, so the user sees nothing and the row stays in the list.
			String strJson = sender.execute(null, null, null).get();
			
			shareResultJsonParser(strJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void shareResultJsonParser(final String result) {
		// A null or empty response is ignored without any message.
		if(!TextUtils.isEmpty(result)) {
			try {
				new AsyncTask<Void, Void, Boolean>() {
					
					@Override
					protected Boolean doInBackground(Void... params) {
						boolean succeeded = false;

						try {
							JSONObject jsonObj = new JSONObject(result); 
							// resCd "0000" means success. Only then is the answered row removed
							// from the shared list.
							if(jsonObj.getString("resCd").equals("0000")) {
								succeeded = true;
								mGlobals.getClientShareRequestList().remove(mPosition);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return succeeded;
					}
					
					@Override
					protected void onPostExecute(Boolean resultBool) {
						// After a removal leaves the list empty, the list view is swapped for the
						// empty-state text, the same layout initView chooses when there are no
						// requests.
						if(resultBool) {
							mAdapter.notifyDataSetChanged();
							if(mGlobals.getClientShareRequestList().size() == 0) {
								lv_client_share_request.setVisibility(View.GONE);
								tv_client_share_request_null.setVisibility(View.VISIBLE);
							}
							if(mRequestType.equals(CLIENT_SHARE_APPROVE)) {
								Toast.makeText(getActivity(), "승인 하셨습니다.", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "반려 하셨습니다.", Toast.LENGTH_SHORT).show();
							}
						} else {
							try {
								// On failure the reply is parsed again to show the server's
								// resMsg. If the reply was not JSON, both parses fail and only
								// stack traces are printed.
								JSONObject jsonObj = new JSONObject(result);
								Toast.makeText(getActivity(), jsonObj.getString("resMsg"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.execute(null, null, null).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClickResult(int position, boolean isRightClick) {
		mPosition = position;
		if(isRightClick) {
			// The entry is read by position from the global list, so the position must still be
			// valid there.
			Log.e("DEV", "BTN RIGHT CLICK = " + mGlobals.getClientShareRequestList().get(position).toString());
			mRequestType = CLIENT_SHARE_APPROVE;
			setShareResult(mGlobals.getClientShareRequestList().get(position).getShareSeq(), CLIENT_SHARE_APPROVE);
		} else {
			Log.e("DEV", "BTN LEFT CLICK = " + mGlobals.getClientShareRequestList().get(position).toString());
			mRequestType = CLIENT_SHARE_REJECT;
			setShareResult(mGlobals.getClientShareRequestList().get(position).getShareSeq(), CLIENT_SHARE_REJECT);
		}
	}
}

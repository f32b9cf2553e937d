/*
 * Shows the shared client submission list held in Globals and lets the user cancel or re-request
 * each entry on the server. A click from the adapter reaches onItemClickResult, which stores the
 * row position and request path in fields and then calls setSubmitResult. setSubmitResult posts
 * the row's share_seq and waits for the reply. submitResultJsonParser reads the reply in a
 * background task, removes the row from the shared list after a successful cancel, and then either
 * refreshes the list or shows the server's message. The parser reads mPosition and mSubmitType
 * rather than taking them as parameters, so both must be set before the request is sent.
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

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

public class ClientSubmitFragment extends Fragment implements ClientShareAdapter.OnItemClickResultListener {
	private View mView;
	
	private TextView tv_client_share_request_null;
	private ListView lv_client_share_request;
	
	private Globals mGlobals;
	private ClientShareAdapter mAdapter;
	/**
	 * Index of the last clicked row, which the parser uses to remove that row after a successful
	 * cancel.
	 */
	private int mPosition;
	/**
	 * Holds one of the two path constants and is compared by equality against them to tell a
	 * cancel from a re-request.
	 */
	private String mSubmitType;
	
	private final String CLIENT_SHARE_SUBMIT_CANCEL = "/project/client/mobile/myShareApprDelete.do";	// 결재요청 취소
	private final String CLIENT_SHARE_SUBMIT_PUSH = "/project/client/mobile/shareApprPush.do";		// 결재 재요청
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_client_share_request, null);
		
		mGlobals = Globals.getInstance();
		
		initView(mView);
		
		return mView;
	}

	private void initView(View view) {
		lv_client_share_request = (ListView) view.findViewById(R.id.lv_client_share_request);
		tv_client_share_request_null = (TextView) view.findViewById(R.id.tv_client_share_request_null);
		
		// The list gets an adapter only when the shared list has entries; otherwise the
		// empty-state text shows and mAdapter stays null.
		if(mGlobals.getClientShareSubmitList().size() > 0) {
			lv_client_share_request.setVisibility(View.VISIBLE);
			tv_client_share_request_null.setVisibility(View.GONE);
			mAdapter = new ClientShareAdapter(getActivity(), R.layout.client_share_submit_list_item, mGlobals.getClientShareSubmitList());
			mAdapter.setOnItemClickResultListener(this);
			lv_client_share_request.setAdapter(mAdapter); 
		}else {
			lv_client_share_request.setVisibility(View.GONE);
			tv_client_share_request_null.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a one-entry parameter map and sends it to the host plus the given path. get() blocks
	 * until the sender returns the response text, which then goes to the parser. Any exception is
	 * only printed, so a failed send shows nothing to the user.
	 */
	public void setSubmitResult(String submitPath, String shareSeq) {
		String resPost = null;
		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("share_seq", shareSeq);
			
			HttpMultipartSender sender = new HttpMultipartSender(getActivity(), Const.CNC_HOST + submitPath, paramMap, null);
			resPost = sender.execute(null, null, null).get();
			
			submitResultJsonParser(resPost);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void submitResultJsonParser(final String result) {
		// A null or empty response skips all handling, so no toast appears.
		if(!TextUtils.isEmpty(result)) {
			AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
				
				@Override
				protected Boolean doInBackground(Void... params) {
					boolean bCheck = false;
					try {
						JSONObject json = new JSONObject(result);
						Log.e("SONG", "RES CODE = " + json.getString("resCd"));

						// A resCd of "0000" marks success. Only a successful cancel removes the
						// row at mPosition from the shared list, which is the list that was passed
						// to the adapter.
						if(json.getString("resCd").equals("0000")) {
							bCheck = true;
							if(mSubmitType.equals(CLIENT_SHARE_SUBMIT_CANCEL)) {
								mGlobals.getClientShareSubmitList().remove(mPosition);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return bCheck;
				}
				
				@Override
				protected void onPostExecute(Boolean success) {
					if(success) {
						MainActivity.mClientAddState = true;
						
						mAdapter.notifyDataSetChanged();
						// After the last row is removed, the list is swapped for the empty-state
						// text, the same switch that initView makes.
						if(mGlobals.getClientShareSubmitList().size() == 0) {
							lv_client_share_request.setVisibility(View.GONE);
							tv_client_share_request_null.setVisibility(View.VISIBLE);
						}
						
						if(mSubmitType.equals(CLIENT_SHARE_SUBMIT_CANCEL)) {
							Toast.makeText(getActivity(), "취소 되었습니다.", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(getActivity(), "재요청 하였습니다.", Toast.LENGTH_SHORT).show();
						}
					}else {
						// On any other code the reply is parsed again to show its resMsg; if that
						// parse fails, the exception is only printed.
						try {
							JSONObject json = new JSONObject(result);
							Toast.makeText(getActivity(), json.getString("resMsg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			try {
				// get() makes this method wait for the task, including onPostExecute's toast,
				// before returning.
				asyncTask.execute(null, null, null).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onItemClickResult(int position, boolean rightClick) {
		// The position is stored first because the parser reads it after the request completes.
		// rightClick selects re-request, and any other click selects cancel.
		this.mPosition = position;
		if(rightClick) {
			Log.e("SONG", "BTN RIGHT CLICK = " + mGlobals.getClientShareSubmitList().get(position).toString());
			mSubmitType = CLIENT_SHARE_SUBMIT_PUSH;
			setSubmitResult(CLIENT_SHARE_SUBMIT_PUSH, mGlobals.getClientShareSubmitList().get(position).getShareSeq());
		}else {
			Log.e("SONG", "BTN LEFT CLICK = " + mGlobals.getClientShareSubmitList().get(position).toString());
			mSubmitType = CLIENT_SHARE_SUBMIT_CANCEL;
			setSubmitResult(CLIENT_SHARE_SUBMIT_CANCEL, mGlobals.getClientShareSubmitList().get(position).getShareSeq());
		}
	}
}

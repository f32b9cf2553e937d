/*
 * Shows one client's details on a page and handles its actions: calls and messages, the favorite
 * toggle, and sharing requests. The static create() stores a shared client list, and each page's
 * "page" argument is its index into that list. initView() fills the labels and picks which share
 * buttons to show from the client's permit value ("0", "1" or "2"). Button taps send a form
 * request to the host, wait for the reply, then parse it in a second AsyncTask whose onPostExecute
 * updates the view, the list entry and global flags. A client counts as a favorite when its member
 * seq matches an entry in the global favorite client list.
 */
package com.misatro.cncplatform.client.detail;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientData;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.favorite.FavoriteListData;
import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.mail.MailWriteActivity;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import com.misatro.cncplatform.property.Const;

/**
 * Serves as the click listener for the favorite icon and for the buttons that initView registers,
 * which excludes the waiting-state share button.
 */
public class ClientDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Index into sArrClient for this page, read from the "page" argument in onCreate.
	 */
	private int mPageNumber;
	/**
	 * Static, so every instance reads the list from the most recent create() call rather than a
	 * per-instance copy.
	 */
	private static ArrayList<ClientData> sArrClient = null;

	private TextView tv_client_user_name;
	private TextView tv_client_user_grade;
	private TextView tv_detail_creator;
	private TextView tv_detail_mobile;
	private TextView tv_detail_call;
	private TextView tv_detail_email;
	private TextView tv_detail_memo;

	private ImageView iv_favorite;

	private Button btn_creator;
	private Button btn_mobile;
	private Button btn_sms;
	private Button btn_call;
	private Button btn_email;
	private Button btn_client_info_share_modify;
	private Button btn_client_info_share_delete;
	private Button btn_client_info_share_add;
	private Button btn_client_info_share_add_stay;

	private Globals mGlobals;

	/**
	 * The four request paths are appended to Const.CNC_HOST when a request URL is built.
	 */
	private final String FAVORITE_INSERT_URL = "/sys/bookmark/mobile/bookmarkInsert.do";
	private final String FAVORITE_DELETE_URL = "/sys/bookmark/mobile/bookmarkDelete.do";
	private final String CLIENT_SHARE_ADD_URL = "/project/client/mobile/clientMemberShare.do";
	private final String CLIENT_SHARE_DELETE_URL = "/project/client/mobile/clientShareDelete.do";

	/**
	 * Result code set on the host activity after a favorite is removed, paired with a
	 * "deleteUserId" extra.
	 */
	private final int RESULTCODE_FAVORITE_CLIENT = 200;
	/**
	 * Also passed as the request code when the modify screen is opened; onActivityResult checks it
	 * against resultCode only.
	 */
	private final int RESULTCODE_CLIENT_MODIFY = 100;

	/**
	 * Whether this client is currently a favorite; initView sets it from the global list, and it
	 * changes only after the server accepts a toggle.
	 */
	private boolean mFavoriteState = false;

	/**
	 * Replaces the shared static list with arrClient and stores pageNumber in the arguments, so
	 * onCreate can index the list after the fragment is built.
	 */
	public static ClientDetailFragment create(int pageNumber, ArrayList<ClientData> arrClient) {

		sArrClient = null;

		ClientDetailFragment fragment = new ClientDetailFragment();

		Bundle args = new Bundle();
		args.putInt("page", pageNumber);
		fragment.setArguments(args);

		sArrClient = arrClient;

		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; create()
	 * is the factory that sets the arguments.
	 */
	public ClientDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// getArguments() is non-null only when the fragment was built through create(), which sets
		// the "page" int.
		mPageNumber = getArguments().getInt("page");

		mGlobals = Globals.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's own root layout params are not resolved
		// against the container.
		View rootView = inflater.inflate(R.layout.fragment_client_detail, null);

		initView(rootView);

		return rootView;
	}

	//ClientModify finish
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result of 100 from the modify screen closes the whole host activity instead of
		// refreshing this page.
		if(resultCode == RESULTCODE_CLIENT_MODIFY) {
			getActivity().finish();
		}
	}

	/**
	 * Binds the views, fills them from sArrClient.get(mPageNumber), then sets share-button
	 * visibility, the favorite icon and dimmed buttons. The dimming at the end depends on the text
	 * the permit branch has just set.
	 */
	private void initView(View view) {

		tv_client_user_name    = (TextView) view.findViewById(R.id.tv_client_user_name); //성명
		tv_client_user_grade   = (TextView) view.findViewById(R.id.tv_client_user_grade); //직위
		tv_detail_creator      = (TextView) view.findViewById(R.id.tv_detail_creator); //등록자
		tv_detail_mobile	   = (TextView) view.findViewById(R.id.tv_detail_mobile); //핸드폰
		tv_detail_call         = (TextView) view.findViewById(R.id.tv_detail_call); //전화
		tv_detail_email        = (TextView) view.findViewById(R.id.tv_detail_email); //전자메일
		tv_detail_memo         = (TextView) view.findViewById(R.id.tv_detail_memo); //업무메모

		iv_favorite = (ImageView) view.findViewById(R.id.iv_favorite); //관심목록 (pre = 선택됨, nor = 선택되지 않음)
		iv_favorite.setOnClickListener(this);

		btn_creator = (Button) view.findViewById(R.id.btn_creator);
		btn_mobile	= (Button) view.findViewById(R.id.btn_mobile);
		btn_sms	    = (Button) view.findViewById(R.id.btn_sms);
		btn_call    = (Button) view.findViewById(R.id.btn_call);
		btn_email	= (Button) view.findViewById(R.id.btn_email);
		btn_client_info_share_modify = (Button) view.findViewById(R.id.btn_client_info_share_modify);
		btn_client_info_share_delete = (Button) view.findViewById(R.id.btn_client_info_share_delete);
		btn_client_info_share_add = (Button) view.findViewById(R.id.btn_client_info_share_add);
		btn_client_info_share_add_stay = (Button) view.findViewById(R.id.btn_client_info_share_add_stay);

		btn_creator.setOnClickListener(this);
		btn_mobile.setOnClickListener(this);
		btn_sms.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		btn_client_info_share_modify.setOnClickListener(this);
		btn_client_info_share_delete.setOnClickListener(this);
		btn_client_info_share_add.setOnClickListener(this);

		tv_client_user_name.setText(sArrClient.get(mPageNumber).getClientMemberName());
		tv_client_user_grade.setText(sArrClient.get(mPageNumber).getPosition());
		// Looks up the creator's display name in the global user map, keyed by the client's create
		// id.
		tv_detail_creator.setText(mGlobals.getUserDataMap().get(sArrClient.get(mPageNumber).getClientCreateId()).getUserNm());

		Log.e("DEV", "PERMIT = " + sArrClient.get(mPageNumber).getPermit());

		// Permit "0" and "2" set only a hint and leave the contact text empty; only "1" shows the
		// real numbers and email. Any other value skips all three branches, so the contact fields
		// stay blank and the buttons keep their layout defaults.
		if(sArrClient.get(mPageNumber).getPermit().equals("0")) { //비공개
			tv_detail_mobile.setHint("비공개");
			tv_detail_call.setHint("비공개");
			tv_detail_email.setHint("비공개");
			btn_client_info_share_modify.setVisibility(View.GONE); //수정
			btn_client_info_share_delete.setVisibility(View.GONE); //삭제
			btn_client_info_share_add.setVisibility(View.VISIBLE); //추가
			btn_client_info_share_add_stay.setVisibility(View.GONE); //대기
		} else if(sArrClient.get(mPageNumber).getPermit().equals("1")){ //공개
			tv_detail_mobile.setText(sArrClient.get(mPageNumber).getPhone());
			tv_detail_call.setText(sArrClient.get(mPageNumber).getBizPhone());
			tv_detail_email.setText(sArrClient.get(mPageNumber).getEmail());
			btn_client_info_share_modify.setVisibility(View.VISIBLE); //수정
			// The delete button is hidden when the client's create id equals the logged-in user id
			// from preferences.
			if(sArrClient.get(mPageNumber).getClientCreateId().equals(PreferenceUtil.getInstance(getActivity()).getUserId())) { //본인이 등록한 고객은 삭제 안됨
				btn_client_info_share_delete.setVisibility(View.GONE); //삭제
			} else {
				btn_client_info_share_delete.setVisibility(View.VISIBLE); //삭제
			}
			btn_client_info_share_add.setVisibility(View.GONE); //추가
			btn_client_info_share_add_stay.setVisibility(View.GONE); //대기
		} else if(sArrClient.get(mPageNumber).getPermit().equals("2")) { //대기
			tv_detail_mobile.setHint("비공개");
			tv_detail_call.setHint("비공개");
			tv_detail_email.setHint("비공개");
			btn_client_info_share_modify.setVisibility(View.GONE); //수정
			btn_client_info_share_delete.setVisibility(View.GONE); //삭제
			btn_client_info_share_add.setVisibility(View.GONE); //추가
			btn_client_info_share_add_stay.setVisibility(View.VISIBLE); //대기
		}

		// The memo is shown whatever the permit value is.
		tv_detail_memo.setText(sArrClient.get(mPageNumber).getClientMemberWork());

		// Counts favorite entries whose member id equals this client's member seq. One match or
		// more marks it as a favorite with the selected icon, and none resets it to the unselected
		// icon.
		int favoriteCount = 0;
		for(int i=0; i<mGlobals.getFavoriteClientList().size(); i++) {
			if(mGlobals.getFavoriteClientList().get(i).getMemberId().equals(sArrClient.get(mPageNumber).getClientMemberSeq())) {
				mFavoriteState = true;
				iv_favorite.setBackgroundResource(R.drawable.ic_favorite_pre);
				favoriteCount++;
			}
		}
		if(favoriteCount == 0) {
			mFavoriteState = false;
			iv_favorite.setBackgroundResource(R.drawable.ic_favorite_nor);
		}

		// getText() ignores the hint, so a hidden client (permit "0" or "2") ends up with all four
		// contact buttons at half alpha. The buttons stay clickable, and onClick shows a toast for
		// empty fields.
		if(TextUtils.isEmpty(tv_detail_mobile.getText().toString())) {
			btn_mobile.setAlpha(0.5f);
			btn_sms.setAlpha(0.5f);
		}
		if(TextUtils.isEmpty(tv_detail_call.getText().toString())) {
			btn_call.setAlpha(0.5f);
		}
		if(TextUtils.isEmpty(tv_detail_email.getText().toString())) {
			btn_email.setAlpha(0.5f);
		}

	}

	/**
	 * Writes this client into the device contacts. An empty ContentValues insert creates a raw
	 * contact, and its id links each Data row added after it.
	 */
	private void saveUserInfo() {
		try {
			ContentValues values = new ContentValues();
			// parseId takes the trailing numeric id from the returned URI; any failure in this or
			// a later insert falls to the catch, so the toast never shows.
			Uri rawContactUri = getActivity().getContentResolver().insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);

			// Name
			if(!TextUtils.isEmpty(sArrClient.get(mPageNumber).getClientMemberName())) {
				// The same ContentValues is reused, so each block clears it first to keep one
				// row's columns out of the next row.
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME, sArrClient.get(mPageNumber).getClientMemberName());
				getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
			}

			// Office Phone
			if(!TextUtils.isEmpty(sArrClient.get(mPageNumber).getPhone())) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, sArrClient.get(mPageNumber).getPhone());
				values.put(Phone.TYPE, Phone.TYPE_WORK);
				getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
			}

			// Mobile
			if(!TextUtils.isEmpty(sArrClient.get(mPageNumber).getPhone())) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, sArrClient.get(mPageNumber).getPhone());
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
			}

			// E-MAIL
			if(!TextUtils.isEmpty(sArrClient.get(mPageNumber).getEmail())) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, sArrClient.get(mPageNumber).getEmail());
				values.put(Email.TYPE, Email.TYPE_WORK);
				getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
			}

			// Reached only after every insert returns without throwing; empty fields are skipped
			// rather than stored.
			Toast.makeText(getActivity(), R.string.save_complet, Toast.LENGTH_SHORT).show();

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens an SMS composer with no recipient and a body listing the client's name, then biz
	 * phone, phone and email, each on its own line and only when non-empty. A client named "N"
	 * with biz phone "" and email "e" gives "N\ne" plus the phone line when present.
	 */
	private void exportData() {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));

		StringBuffer sb = new StringBuffer();

		sb.append(sArrClient.get(mPageNumber).getClientMemberName());

		if(sArrClient.get(mPageNumber).getBizPhone().length() > 0) {
			sb.append("\n" + sArrClient.get(mPageNumber).getBizPhone());
		}

		if(sArrClient.get(mPageNumber).getPhone().length() > 0) {
			sb.append("\n" + sArrClient.get(mPageNumber).getPhone());
		}

		if(sArrClient.get(mPageNumber).getEmail().length() > 0) {
			sb.append("\n" + sArrClient.get(mPageNumber).getEmail());
		}

		// The "sms_body" extra pre-fills the message text in the messaging app.
		sendIntent.putExtra("sms_body", sb.toString());

		startActivity(sendIntent);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	/**
	 * state is the wanted new state, so true asks to add a favorite and false asks to remove it.
	 * Both requests carry the same three params and differ only in URL.
	 */
	private void setFavorite(boolean state) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.clear();

		String url = null;

		// TYPE "2" matches the type string used when a favorite client entry is added to the
		// global list on success.
		if(state == true) { // ADD
			params.put("TYPE", "2");
			params.put("user_id", PreferenceUtil.getInstance(getActivity()).getUserId());
			params.put("arrTarget", sArrClient.get(mPageNumber).getClientMemberSeq());
			url = Const.CNC_HOST + FAVORITE_INSERT_URL;
		} else { // DELETE
			params.put("user_id", PreferenceUtil.getInstance(getActivity()).getUserId());
			params.put("TYPE", "2");
			params.put("arrTarget", sArrClient.get(mPageNumber).getClientMemberSeq());
			url = Const.CNC_HOST + FAVORITE_DELETE_URL;
		}

		try {
			// get() waits for the request task to finish, so this click handler returns only after
			// the response string is known; interruption or task failure skips parsing.
			String json = new HttpMultipartSender(getActivity(), url, params, null).execute(null, null, null).get();
			favoriteJsonParser(json);			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads resCd from the reply; "0000" means success, and anything else, including a reply that
	 * does not parse, counts as failure. An empty or null result does nothing, with no toast and
	 * no state change.
	 */
	private void favoriteJsonParser(final String result) {
		if(!TextUtils.isEmpty(result)) {

			try {
				// get() returns once doInBackground ends. onPostExecute is posted to the main
				// thread, so when this runs from a click it updates the UI after the caller has
				// returned.
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean checkState = false;
						try {
							JSONObject json = new JSONObject(result);

							String resCode = json.getString("resCd");
							// A JSON error leaves checkState false, sending the reply to the
							// failure branch, which then tries to read resMsg.
							if(resCode.equals("0000")) {
								checkState = true;
							} else {
								checkState = false;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						return checkState;
					}

					@Override
					protected void onPostExecute(Boolean success) {
						if(success) {

							// Only a change the server made flips the state, so a refused tap is
							// sent again as it was.
							mFavoriteState = !mFavoriteState;
							// Tells the home screen that favorites changed.
							HomeActivity.sFavoriteEdit = true;

							// ADD
							if(mFavoriteState == true) {
								iv_favorite.setBackgroundResource(R.drawable.ic_favorite_pre);
								Toast.makeText(getActivity(), "즐겨찾기가 추가되었습니다.", Toast.LENGTH_SHORT).show();
								// The new entry's second value is the list size before the add, so
								// with 3 entries it becomes "3"; its member id is this client's
								// member seq.
								mGlobals.getFavoriteClientList().add(new FavoriteListData("2", "" + mGlobals.getFavoriteClientList().size(), "", sArrClient.get(mPageNumber).getClientMemberSeq()));
							} else { // DELETE

								iv_favorite.setBackgroundResource(R.drawable.ic_favorite_nor);
								Toast.makeText(getActivity(), "즐겨찾기가 해제되었습니다.", Toast.LENGTH_SHORT).show();
								
								// Removes entries whose member id equals this client's member seq,
								// leaving the global list consistent with the unselected icon.
								for(int i=0; i<mGlobals.getFavoriteClientList().size(); i++) {
									if(sArrClient.get(mPageNumber).getClientMemberSeq().equals(mGlobals.getFavoriteClientList().get(i).getMemberId())) {
										mGlobals.getFavoriteClientList().remove(i);
									}
								}

								// Reports the removed member seq to whoever started the host
								// activity, under result code 200.
								Intent deleteResultIntent = new Intent();
								deleteResultIntent.putExtra("deleteUserId", sArrClient.get(mPageNumber).getClientMemberSeq());
								getActivity().setResult(RESULTCODE_FAVORITE_CLIENT, deleteResultIntent);
							}

						} else {

							// FAIL
							try {
								// The server's resMsg is shown as a toast, and mFavoriteState and
								// the icon stay unchanged.
								JSONObject json = new JSONObject(result);

								Toast.makeText(getActivity(), json.getString("resMsg"), Toast.LENGTH_SHORT).show();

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

	/**
	 * Asks the server to share this client with the logged-in user, waits for the reply, then
	 * hands it to shareAddJsonParser.
	 */
	private void sendShareAdd() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("user_id", PreferenceUtil.getInstance(getActivity()).getUserId());
		params.put("client_member", sArrClient.get(mPageNumber).getClientMemberSeq());

		try {
			String json = new HttpMultipartSender(getActivity(), Const.CNC_HOST + CLIENT_SHARE_ADD_URL, params, null).execute(null, null, null).get();
			shareAddJsonParser(json);			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same resCd "0000" rule as the favorite parser; on success the client moves to the
	 * waiting state.
	 */
	private void shareAddJsonParser(final String result) {
		Log.e("DEV", "result = " + result);
		if(!TextUtils.isEmpty(result)) {

			try {
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean checkState = false;
						try {
							JSONObject json = new JSONObject(result);

							String resCode = json.getString("resCd");
							if(resCode.equals("0000")) {
								checkState = true;
							} else {
								checkState = false;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						return checkState;
					}

					@Override
					protected void onPostExecute(Boolean success) {
						if(success) {

							// Flags the main screen that the client data changed.
							MainActivity.mClientAddState = true;

							// Permit "2" is set on the shared list entry, so a page rebuilt by
							// initView shows the same waiting layout that the lines below set.
							sArrClient.get(mPageNumber).setPermit("2");
							btn_client_info_share_modify.setVisibility(View.GONE); //수정
							btn_client_info_share_delete.setVisibility(View.GONE); //삭제
							btn_client_info_share_add.setVisibility(View.GONE); //추가
							btn_client_info_share_add_stay.setVisibility(View.VISIBLE); //대기

						} else {

							// FAIL
							try {
								JSONObject json = new JSONObject(result);

								Toast.makeText(getActivity(), json.getString("resMsg"), Toast.LENGTH_SHORT).show();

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

	/**
	 * Asks the server to remove this client's sharing for the logged-in user, waits, then hands
	 * the reply to shareDeleteJsonParser.
	 */
	private void sendShareDelete() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("user_id", PreferenceUtil.getInstance(getActivity()).getUserId());
		params.put("client_member", sArrClient.get(mPageNumber).getClientMemberSeq());

		try {
			String json = new HttpMultipartSender(getActivity(), Const.CNC_HOST + CLIENT_SHARE_DELETE_URL, params, null).execute(null, null, null).get();
			shareDeleteJsonParser(json);			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same resCd "0000" rule; on success the page switches to the permit "0" layout in
	 * place without reloading.
	 */
	private void shareDeleteJsonParser(final String result) {
		Log.e("DEV", "result = " + result);

		if(!TextUtils.isEmpty(result)) {

			try {
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean checkState = false;
						try {
							JSONObject json = new JSONObject(result);

							String resCode = json.getString("resCd");
							if(resCode.equals("0000")) {
								checkState = true;
							} else {
								checkState = false;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						return checkState;
					}

					@Override
					protected void onPostExecute(Boolean success) {
						if(success) {

							MainActivity.mClientAddState = true;

							// Setting permit "0" on the list entry keeps a rebuilt page consistent
							// with the layout set below.
							sArrClient.get(mPageNumber).setPermit("0");
							tv_detail_mobile.setHint("비공개");
							tv_detail_call.setHint("비공개");
							tv_detail_email.setHint("비공개");
							
							// The text is cleared as well as the hint set, since the hint shows
							// only when the text is empty, and onClick tests the text.
							tv_detail_mobile.setText("");
							tv_detail_call.setText("");
							tv_detail_email.setText("");

							// These match the dimming initView applies to empty fields.
							btn_mobile.setAlpha(0.5f);
							btn_sms.setAlpha(0.5f);
							btn_call.setAlpha(0.5f);
							btn_email.setAlpha(0.5f);
							btn_client_info_share_modify.setVisibility(View.GONE); //수정
							btn_client_info_share_delete.setVisibility(View.GONE); //삭제
							btn_client_info_share_add.setVisibility(View.VISIBLE); //추가
							btn_client_info_share_add_stay.setVisibility(View.GONE); //대기

						} else {

							// FAIL
							try {
								JSONObject json = new JSONObject(result);

								Toast.makeText(getActivity(), json.getString("resMsg"), Toast.LENGTH_SHORT).show();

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

	/**
	 * Dispatches on the clicked view's id. The contact buttons check the displayed text, not the
	 * model, so hidden fields answer with a toast.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.btn_creator: //등록자
			intent = new Intent(getActivity(), UserDetailActivity.class);
			// Passes the creator's member seq from the global user map and the create id as
			// user_id to the user detail screen.
			intent.putExtra("member_seq", mGlobals.getUserDataMap().get(sArrClient.get(mPageNumber).getClientCreateId()).getMember_seq());
			intent.putExtra("user_id", sArrClient.get(mPageNumber).getClientCreateId());
			intent.putExtra("search_flag", "solo");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case R.id.btn_mobile: //핸드폰
			if(!TextUtils.isEmpty(tv_detail_mobile.getText().toString())) {
				// ACTION_CALL places the call at once instead of opening the dialer, using the
				// number shown in the view.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_detail_mobile.getText().toString())));
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_sms: //SMS
			if(!TextUtils.isEmpty(tv_detail_mobile.getText().toString())) {
				// smsto: with the number opens a messaging screen addressed to it.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + tv_detail_mobile.getText().toString())));
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), R.string.phone_null, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_call: //사무실
			if(!TextUtils.isEmpty(tv_detail_call.getText().toString())) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_detail_call.getText().toString())));
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), R.string.biz_call_null, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_email: //전자메일
			if(!TextUtils.isEmpty(tv_detail_email.getText().toString())) {
				Intent in = new Intent(getActivity(), MailWriteActivity.class);
				// The address comes from the model, while the guard above checks the shown text;
				// for a visible client these hold the same value.
				in.putExtra("mailAddress", sArrClient.get(mPageNumber).getEmail());
				in.putExtra("mailToName", sArrClient.get(mPageNumber).getClientMemberName());
				startActivity(in);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				Toast.makeText(getActivity(), R.string.email_null, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.iv_favorite:
			// The request uses the toggled state; mFavoriteState is flipped when the server accepts it
			setFavorite(!mFavoriteState);
			break;

		case R.id.btn_client_info_share_add: //추가
			// Shown only for permit "0", so this runs only for clients not yet shared.
			sendShareAdd();
			break;

		case R.id.btn_client_info_share_modify: //수정
			intent = new Intent(getActivity(), ClientAddActivity.class);
			intent.putExtra("shareModify", true);
			intent.putExtra("clientCompanyName", sArrClient.get(mPageNumber).getCompanyName());
			intent.putExtra("clientName", sArrClient.get(mPageNumber).getClientMemberName());
			intent.putExtra("clientGrade", sArrClient.get(mPageNumber).getPosition());
			// Hyphens are removed before the modify screen gets the numbers, so "02-123-4567" is
			// passed as "021234567".
			intent.putExtra("clientPhone", sArrClient.get(mPageNumber).getPhone().replace("-", ""));
			intent.putExtra("clientBizPhone", sArrClient.get(mPageNumber).getBizPhone().replace("-", ""));
			intent.putExtra("clientEmail", sArrClient.get(mPageNumber).getEmail());
			intent.putExtra("clientWork", sArrClient.get(mPageNumber).getClientMemberWork());
			intent.putExtra("clientSeq", sArrClient.get(mPageNumber).getClientSeq());
			intent.putExtra("clientMemberSeq", sArrClient.get(mPageNumber).getClientMemberSeq());
			intent.putExtra("clientShareSeq", sArrClient.get(mPageNumber).getShareSeq());
			// A result code of 100 from this screen closes the host activity in onActivityResult.
			startActivityForResult(intent, RESULTCODE_CLIENT_MODIFY);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;

		case R.id.btn_client_info_share_delete: //삭제
			// Shown only for permit "1" when the user is not the client's creator.
			sendShareDelete();
			break;

		}
	}
}

/*
 * Lets the user build a list of mail receivers and returns their ids under the "userList" extra,
 * the same key the launching intent uses to pass the starting list. Two lists are kept
 * index-aligned: mUserData feeds the horizontal list's adapter, and receiverIds holds what is
 * returned. Entries arrive three ways: from the launching intent in init, from the
 * DeptChoiceActivity result, which replaces both lists, and from a typed address. Any id missing
 * from the global user map is wrapped as a placeholder UserData built from the raw string.
 */
package com.misatro.cncplatform.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.dept.choice.HorizontalListView;
import com.misatro.cncplatform.mail.adapter.MailChoiceReceiverAdapter;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;

import java.util.ArrayList;

public class MailChoiceReceiverActivity extends Activity implements View.OnClickListener{
	private Globals mGlobals;
	
	private LinearLayout mailUser_choice;
	private HorizontalListView hlv_mail_user;
	private Button btn_mail_save,unKnownUserAdd;
	private EditText unknownUser;
	
	private MailChoiceReceiverAdapter mailChoiceReceiverAdapter;
	/**
	 * Shared by reference with the adapter, so changes show only after notifyDataSetChanged.
	 */
	private ArrayList<UserData> mUserData;
	private ArrayList<String> receiveUserId;
	
	/**
	 * Grows and clears together with mUserData, so the two lists stay the same length.
	 */
	private ArrayList<String> receiverIds;
	/**
	 * Used as the result code on save, so the caller can tell which receiver field was edited; 0
	 * when the extra is absent.
	 */
	private int receiverType = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_detail_choice_receiver);
		mGlobals = Globals.getInstance();
		init();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's result code, not the request code, selects this branch.
		if(resultCode == Const.CHOICE_TYPE_MAIL){
			ArrayList<String> userList = data.getStringArrayListExtra("userList"); 
			if(userList != null){
				// Both lists are cleared so the picker's selection replaces the current receivers
				// instead of adding to them.
				mUserData.clear();
				receiverIds.clear();
				for(int i=0; i<userList.size(); i++){
					// Here the whole string is the lookup key; no company-mail suffix is stripped
					// as in init.
					if(mGlobals.getUserDataMap().get(userList.get(i))!=null){
						mUserData.add(mGlobals.getUserDataMap().get(userList.get(i)));
						receiverIds.add(userList.get(i));
					}else{
						UserData unDefineUser = new UserData(null, null, userList.get(i), null, null, null, null, userList.get(i),
								userList.get(i), null, null, null, null, null, null, null, null, false);
						mUserData.add(unDefineUser);
						receiverIds.add(userList.get(i));
					}
					
				}
				mailChoiceReceiverAdapter.notifyDataSetChanged();
			}
		}
		
	}
	private void init(){
		Intent intent = getIntent();
		// Defaults to 0 when the launching intent gives no receiverType.
		receiverType = intent.getIntExtra("receiverType", 0);
		receiveUserId = intent.getStringArrayListExtra("userList");
		mailUser_choice = (LinearLayout) findViewById(R.id.mailUser_choice);
		btn_mail_save = (Button) findViewById(R.id.btn_mail_save);
		unKnownUserAdd = (Button) findViewById(R.id.unKnownUserAdd);
		unknownUser = (EditText) findViewById(R.id.unknownUser);
		hlv_mail_user = (HorizontalListView) findViewById(R.id.hlv_mail_user);
		mUserData = new ArrayList<UserData>();
		receiverIds = new ArrayList<String>();
		mailUser_choice.setOnClickListener(this);
		btn_mail_save.setOnClickListener(this);
		unKnownUserAdd.setOnClickListener(this);
		// A null or empty list leaves both lists empty.
		if(receiveUserId!=null){
			if(receiveUserId.size() > 0){
				for(int i = 0; i < receiveUserId.size(); i++){
					// An entry containing "@" + Const.COMPANY_MAIL_CODE is looked up by the part before it, so
					// "abc@<COMPANY_MAIL_CODE>" uses the key "abc". Any other entry, or one whose key is no
					// known user, is kept as a raw address.
					int position = receiveUserId.get(i).indexOf("@" + Const.COMPANY_MAIL_CODE);
					if(position > -1 && mGlobals.getUserDataMap().get(receiveUserId.get(i).substring(0,position)) != null){
						mUserData.add(mGlobals.getUserDataMap().get(receiveUserId.get(i).substring(0,position)));
						// Known users are stored as the bare key, while unknown entries keep their
						// full address.
						receiverIds.add(receiveUserId.get(i).substring(0,position));
					}else{
						UserData unDefineUser = new UserData(null, null, receiveUserId.get(i), null, null, null, null, receiveUserId.get(i),
								receiveUserId.get(i), null, null, null, null, null, null, null, null, false);
						mUserData.add(unDefineUser);
						receiverIds.add(receiveUserId.get(i));
					}
				}	
			}
		}
		
		// Built after the lists are filled, so the first layout already shows the starting
		// receivers.
		mailChoiceReceiverAdapter = new MailChoiceReceiverAdapter(this, mUserData);
		hlv_mail_user.setAdapter(mailChoiceReceiverAdapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.mailUser_choice:
			// Sends each receiver's user id to the picker, or its name when the id is null.
			ArrayList<String> saveUserArray = new ArrayList<String>();
			saveUserArray.clear();
			
			for(int i = 0; i < mUserData.size(); i++){
				if(mUserData.get(i).getUserId()!=null){
					saveUserArray.add(mUserData.get(i).getUserId());
				}else{
					saveUserArray.add(mUserData.get(i).getName());
				}
			}
			
			Intent mailReceiveChoice_intent = new Intent(this, DeptChoiceActivity.class);
			mailReceiveChoice_intent.putStringArrayListExtra("userList", saveUserArray);
			mailReceiveChoice_intent.putExtra("type", Const.CHOICE_TYPE_MAIL);
			// The request code matches the result code that onActivityResult checks.
			startActivityForResult(mailReceiveChoice_intent, Const.CHOICE_TYPE_MAIL);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
			
			
		case R.id.btn_mail_save:
			Intent intent = new Intent();
			// Returns receiverIds exactly as held, with receiverType as the result code.
			setResult(receiverType,intent.putStringArrayListExtra("userList", receiverIds));
			finish();
			break;
			
		case R.id.unKnownUserAdd:
			if(unknownUser.getText().toString().length()==0 ||
					unknownUser.getText().toString().indexOf("@") <= -1 ||
					unknownUser.getText().toString().indexOf(".") <= -1){
				Toast.makeText(this, "잘못된 이메일 형식입니다.", Toast.LENGTH_SHORT).show();
			}else{
				UserData unDefineUser = new UserData(null, null, unknownUser.getText().toString(), null, null, null, null, 
						unknownUser.getText().toString(),unknownUser.getText().toString(), 
						null, null, null, null, null, null, null, null, false);
				// A repeated address is added again, since neither list is checked for duplicates.
				mUserData.add(unDefineUser);
				receiverIds.add(unknownUser.getText().toString());
				mailChoiceReceiverAdapter.notifyDataSetChanged();
				// Clears the field so the next address can be typed.
				unknownUser.setText("");
			}
			break;
		}
	}

}

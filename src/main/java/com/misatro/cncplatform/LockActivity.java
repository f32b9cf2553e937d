package com.misatro.cncplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.Md5Encryption;
import com.misatro.cncplatform.utils.PreferenceUtil;

/**
 * Four-digit lock-code screen used both to set a code and to confirm one. Each one-character field
 * moves focus forward when filled and back when emptied. When the fourth fills, the digits are
 * joined and MD5-hashed. If no code is known yet, that hash becomes mPw and the fields reset for a
 * second entry; otherwise the new hash must equal mPw. On a match, the stored code is either
 * cleared (unlock mode) or saved, a result code is set, and the screen closes.
 */
public class LockActivity extends Activity{
	
	private TextView tv_lock_title, tv_lock_detail;
	private EditText et_lock_one, et_lock_two, et_lock_three, et_lock_four;
	private InputMethodManager mInputMethodManager;
	private PreferenceUtil mPreference;
	/**
	 * Returned to the caller when a new code was saved.
	 */
	private final int RESULT_LOCK_SETTING_OK = 101;
	/**
	 * Returned when a code was cleared in unlock mode, or when the user leaves with Back.
	 */
	private final int RESULT_LOCK_SETTING_CANCEL = 102;
	/**
	 * Holds the MD5 hash of the first entry, or the stored hash loaded in initView. mPwRe holds
	 * the hash of the confirming entry.
	 */
	private String mPw = null;
	private String mPwRe = null;
	/**
	 * Taken from the "unlock" intent extra, defaulting to false. When true, a matching entry
	 * clears the stored code instead of saving it.
	 */
	private boolean mUnLockState = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		Globals.mActivityList.add(this);
		
		mPreference = PreferenceUtil.getInstance(this);
		
		Intent intent = getIntent();
		mUnLockState = intent.getBooleanExtra("unlock", false);
		
		initView();
	}
	
	private void initView(){
		tv_lock_title = (TextView)findViewById(R.id.tv_lock_title);
		tv_lock_detail = (TextView)findViewById(R.id.tv_lock_detail);
		et_lock_one = (EditText)findViewById(R.id.et_lock_one);
		et_lock_two = (EditText)findViewById(R.id.et_lock_two);
		et_lock_three = (EditText)findViewById(R.id.et_lock_three);
		et_lock_four = (EditText)findViewById(R.id.et_lock_four);
		
		// The stored value is the hash written by putLockPw(mPw) below, so loading it into mPw
		// makes the very first entry a confirmation against it.
		if(!TextUtils.isEmpty(mPreference.getLockPw())){
			tv_lock_title.setText(R.string.lock_input);
			tv_lock_detail.setText(R.string.lock_edit);
			mPw = mPreference.getLockPw();
		}
		
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		final Handler handler =  new Handler();
		// Posted 100 ms later rather than called directly in onCreate, so the keyboard request
		// runs after this method returns.
		handler.postDelayed(new Runnable() {
			public void run() {
				mInputMethodManager.showSoftInput(et_lock_one, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
		
		et_lock_one.addTextChangedListener(new TextWatcher() {   
			   public void afterTextChanged(Editable s) {   
			   }   
			   
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
			   }   
			   
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
				   // The first field only moves forward; there is no earlier field to fall back
				   // to.
				   if(et_lock_one.length() == 1){
				    	et_lock_two.requestFocus();
				    }
			   }   
		});
		
		et_lock_two.addTextChangedListener(new TextWatcher() {   
			   public void afterTextChanged(Editable s) {   
			   }   
			   
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
			   }   
			   
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
				   if(et_lock_two.length() == 1){
				    	et_lock_three.requestFocus();
				    }
				   else if(et_lock_two.length() == 0){
					    et_lock_one.requestFocus();
				   }
			   }   
		});
		
		et_lock_three.addTextChangedListener(new TextWatcher() {   
			   public void afterTextChanged(Editable s) {   
			   }   
			   
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
			   }   
			   
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
				   if(et_lock_three.length() == 1){
				    	et_lock_four.requestFocus();
				    }
				   else if(et_lock_three.length() == 0){
					    et_lock_two.requestFocus();
				   }
			   }   
		});
		
		et_lock_four.addTextChangedListener(new TextWatcher() {   
			   public void afterTextChanged(Editable s) {   
			   }   
			   
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
			   }   
			   
			   public void onTextChanged(CharSequence s, int start, int before, int count) {   
				    // Fires once the fourth digit is typed. Clearing this field later reports
				    // length 0, which takes neither branch.
				    if(et_lock_four.length() == 1){
				    	if(TextUtils.isEmpty(mPw)){
				    		// Digits 1, 2, 3, 4 join to "1234", which is then replaced by its MD5
				    		// hash, so only the hash is kept or stored.
				    		mPw = et_lock_one.getText().toString() + et_lock_two.getText().toString() + et_lock_three.getText().toString() + et_lock_four.getText().toString();
				    		mPw = new Md5Encryption().getMd5(mPw);
				    		
				    		tv_lock_title.setText(R.string.lock_check);
				    		tv_lock_detail.setText(R.string.lock_edit_re);
				    		et_lock_one.setText("");
				    		et_lock_two.setText("");
				    		et_lock_three.setText("");
				    		et_lock_four.setText("");
				    		// The setText("") calls above fire the other watchers, which shift
				    		// focus backwards field by field. This final request puts focus on the
				    		// first field regardless.
				    		et_lock_one.requestFocus();
				    	}else{
				    		mPwRe = et_lock_one.getText().toString() + et_lock_two.getText().toString() + et_lock_three.getText().toString() + et_lock_four.getText().toString();
				    		mPwRe = new Md5Encryption().getMd5(mPwRe);
				    		
				    		if(mPw.equals(mPwRe)){
				    			mInputMethodManager.hideSoftInputFromWindow(et_lock_four.getWindowToken(), 0);
				    			
				    			// In unlock mode a correct entry empties the stored code and
				    			// reports 102. Otherwise the confirmed hash is stored and 101 is
				    			// reported.
				    			if(mUnLockState){
				    				mPreference.putLockPw("");
				    				setResult(RESULT_LOCK_SETTING_CANCEL);
				    			}
				    			else{
				    				mPreference.putLockPw(mPw);
				    				setResult(RESULT_LOCK_SETTING_OK);
				    			}
				    			finish();
				    		}else{
				    			// On a mismatch only the second entry is discarded. mPw is kept,
				    			// so the user retries the confirmation rather than starting over.
				    			mPwRe = null;
				    			et_lock_one.setText("");
				    			et_lock_two.setText("");
					    		et_lock_three.setText("");
					    		et_lock_four.setText("");
					    		et_lock_one.requestFocus();
				    			Toast.makeText(LockActivity.this, R.string.lock_edit_fail, Toast.LENGTH_SHORT).show();
				    		}
				    	}
				    }
			   }  
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delete on the fourth field moves focus to the third and returns false, leaving the key
		// unhandled. Every other key, Back included, returns true and is consumed here.
		if(keyCode == KeyEvent.KEYCODE_DEL){
			if(et_lock_four.isFocused()){
				et_lock_three.requestFocus();
				return false;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK){
				// Leaving with Back always reports 102, whether the user was setting or clearing a
				// code.
				setResult(RESULT_LOCK_SETTING_CANCEL);
				finish();
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
	}
}

/*
 * Main content screen, built on top of BaseActivity's sliding menu. It keeps its title and toolbar
 * buttons in static fields so that the static setMainTitle and setRightMenu can retitle the screen
 * and show the buttons for a menu id; onClick then opens the matching screen. onResume finishes
 * every registered activity and restarts IntroActivity when Globals holds no user data, and
 * refreshes the client-share buttons for menu 207001. Its Handler is published as
 * Globals.loadHandler, and a registered back-press listener replaces the default Back handling.
 */
package com.misatro.cncplatform;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.client.detail.ClientAddActivity;
import com.misatro.cncplatform.client.share.ClientShareActivity;
import com.misatro.cncplatform.dept.choice.DeptChoiceActivity;
import com.misatro.cncplatform.mail.MailWriteActivity;
import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleDetailActivity;
import com.misatro.cncplatform.utils.AlarmUtil;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.web.WebDetailActivity;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private PreferenceUtil mPreference;
	private InputMethodManager mInputMethodManager;
	private ProgressDialog mProgress;
	
	/**
	 * These static views are assigned in initView, so the static setters below work only after an
	 * instance has been created.
	 */
	private  static Button btn_schedule_add;
	private  static Button btn_client_add;
	private  static Button btn_client_share;
	private  static Button btn_client_share_new;
	private  static Button btn_mail_write;
	private static Button btn_talk_user_add;
	private static Button btn_whole_notice;
	private Button btn_top_menu;
	/**
	 * Used both as the request code for the schedule screen and as the result code that marks a
	 * schedule as added.
	 */
	private final int RESULTCODE_ADD_SCHEDULE = 100;
	/**
	 * Set to true in onActivityResult when a returning screen reports result 100.
	 */
	public static boolean mScheduleState;
	public static boolean mClientAddState;
	/**
	 * Sent as the "date" extra when the schedule-add screen is opened.
	 */
	public static String mSelectDay;
	/**
	 * Holds the last menu id passed to setRightMenu. onCreate resets it to "", so the equals check
	 * in onResume never runs on null.
	 */
	private static String mMenu;
	/**
	 * Kept current by the layout listener set up in initView.
	 */
	private boolean mKeyboardState = false;
	private OnKeyBackPressedListener mOnKeyBackPressedListener;
	/**
	 * While a listener is set, Back calls its onBack instead of the default behaviour; passing
	 * null restores the default.
	 */
	public void setOnKeyBackPressedListener(OnKeyBackPressedListener listener) {
        mOnKeyBackPressedListener = listener;
    }
	
	private static TextView tv_content_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Log.e("TRACE","MAIN ACTIVITY");
		setContentView(R.layout.content_frame);
		// BaseActivity.onCreate has already added this instance, so the list holds it twice;
		// BaseActivity.onDestroy removes every copy.
		Globals.mActivityList.add(this);
		
		mMenu = "";
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Globals globals = Globals.getInstance();
		
		// With no user data, every listed activity is finished (this one included) and the intro
		// screen is started again, which reruns login.
		if(globals.getUserDataMap().isEmpty()){
			for(int i=0;i< Globals.mActivityList.size();i++){
				Globals.mActivityList.get(i).finish();			
			}
			
			Intent intent = new Intent(this,IntroActivity.class);
			startActivity(intent);
		}
		
		// For the client menu, the share-request list may have changed while another screen was on
		// top, so exactly one of the two share buttons is shown again.
		if(mMenu.equals("207001")){
			if(globals.getClientShareRequestList().size() == 0){
				btn_client_share_new.setVisibility(View.GONE);
				btn_client_share.setVisibility(View.VISIBLE);
			}
			else{
				btn_client_share_new.setVisibility(View.VISIBLE);
				btn_client_share.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning early on RESULT_CANCELED means data is not read for a cancelled result.
		if(resultCode == RESULT_CANCELED)
			return;
		
		if(resultCode == RESULTCODE_ADD_SCHEDULE)
			mScheduleState = true;
		else if((requestCode & 0xffff) == 2000){
			String url = data.getStringExtra("quCodeResultUrl");
			Intent intent = new Intent(this,WebDetailActivity.class);
			intent.putExtra("qrUrl", url);
			startActivity(intent);
		}
	}

	private void initView() {
		// Other code can send messages to this handler through Globals; a load-finished message
		// dismisses the progress dialog.
		Globals.getInstance().loadHandler = mHandler;
		
		mPreference = PreferenceUtil.getInstance(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// track whether the soft keyboard is shown
		final RelativeLayout rl_main = (RelativeLayout)findViewById(R.id.rl_main);
		rl_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            // The root view is compared with this layout; a gap above 100 px counts as the
	            // keyboard being open. For example, a root of 1920 and a layout of 1180 leave 740,
	            // so the state is true.
	            int heightDiff = rl_main.getRootView().getHeight() - rl_main.getHeight();
	            if (heightDiff > 100)
	            	mKeyboardState = true;
	            else
	            	mKeyboardState = false;
	        }
		});
		
		tv_content_title = (TextView) findViewById(R.id.tv_content_title);
		btn_top_menu = (Button)findViewById(R.id.btn_top_menu);
		btn_schedule_add = (Button) findViewById(R.id.btn_schedule_add);
		btn_client_add = (Button) findViewById(R.id.btn_client_add);
		btn_client_share = (Button) findViewById(R.id.btn_client_share);
		btn_client_share_new = (Button) findViewById(R.id.btn_client_share_new);
		btn_whole_notice = (Button) findViewById(R.id.btn_whole_notice);
		btn_talk_user_add = (Button) findViewById(R.id.btn_talk_user_add);
		btn_mail_write = (Button) findViewById(R.id.btn_mail_write);
		 
		btn_top_menu.setOnClickListener(this);
		btn_schedule_add.setOnClickListener(this);
		btn_client_add.setOnClickListener(this);
		btn_client_share.setOnClickListener(this);
		btn_client_share_new.setOnClickListener(this);
		btn_whole_notice.setOnClickListener(this);
		btn_talk_user_add.setOnClickListener(this);
		btn_mail_write.setOnClickListener(this);
		
		AlarmUtil alarm = new AlarmUtil(MainActivity.this);
		// The bell background starts out matching the saved whole-notice setting.
		if(alarm.getWholeNotiCondition())	btn_whole_notice.setBackgroundResource(R.drawable.btn_bell_pressed);
		else										btn_whole_notice.setBackgroundResource(R.drawable.btn_bell_default);
	}
	
	public static void setMainTitle(String title) {
		// Needs initView to have run, because tv_content_title is static and is set only there.
		tv_content_title.setText(title);
	}
	
	public static void setRightMenu(String menu){
		// Each known id sets which toolbar buttons are visible, and any other id hides them all.
		// For 207001 only one share button is made visible here; the other keeps its previous
		// visibility until onResume sets both.
		mMenu = menu;
		if(menu.equals("203003")){
			btn_talk_user_add.setVisibility(View.GONE);
			btn_whole_notice.setVisibility(View.GONE);
			btn_mail_write.setVisibility(View.GONE);
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);
			btn_schedule_add.setVisibility(View.VISIBLE);
		}else if(menu.equals("203002")){
			btn_talk_user_add.setVisibility(View.VISIBLE);
			btn_whole_notice.setVisibility(View.VISIBLE);
			
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);
			
			btn_schedule_add.setVisibility(View.GONE);
			btn_mail_write.setVisibility(View.GONE);
		}else if(menu.equals("203001")){
			btn_schedule_add.setVisibility(View.GONE);
			btn_talk_user_add.setVisibility(View.GONE);
			btn_whole_notice.setVisibility(View.GONE);
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);
			
			btn_mail_write.setVisibility(View.VISIBLE);
		}else if(menu.equals("207001")){			
			btn_schedule_add.setVisibility(View.GONE);
			btn_talk_user_add.setVisibility(View.GONE);
			btn_whole_notice.setVisibility(View.GONE);
			btn_client_add.setVisibility(View.VISIBLE);
			
			btn_mail_write.setVisibility(View.GONE);
			
			if(Globals.getInstance().getClientShareRequestList().size() > 0)	btn_client_share_new.setVisibility(View.VISIBLE);			
			else																btn_client_share.setVisibility(View.VISIBLE);
		}
		else{
			btn_schedule_add.setVisibility(View.GONE);
			btn_client_add.setVisibility(View.GONE);
			btn_client_share.setVisibility(View.GONE);
			btn_client_share_new.setVisibility(View.GONE);
			btn_talk_user_add.setVisibility(View.GONE);
			btn_whole_notice.setVisibility(View.GONE);
			btn_mail_write.setVisibility(View.GONE);
		}
	}
	
	public interface OnKeyBackPressedListener {
        public void onBack();
    }
	
	public void onBackPressed() {
		
        if (mOnKeyBackPressedListener != null) {
            mOnKeyBackPressedListener.onBack();
        } else {
            super.onBackPressed();
        }
    }
	
	/**
	 * Runs on the main thread. Messages are ignored unless they are the load message and a dialog
	 * is present.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == Const.HANDLE_MESSAGE_LOAD_MESSAGE && mProgress != null){
				mProgress.dismiss();
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_menu:
			// The top menu button closes this screen with a slide-to-the-right animation.
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.btn_schedule_add:
			Intent intent = new Intent(MainActivity.this, ScheduleDetailActivity.class);
			intent.putExtra("date", MainActivity.mSelectDay);
			// Started for a result, so the schedule screen's result 100 reaches onActivityResult
			// and sets mScheduleState.
			startActivityForResult(intent, RESULTCODE_ADD_SCHEDULE);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;	
		case R.id.btn_client_add:
			intent = new Intent(MainActivity.this,ClientAddActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case R.id.btn_client_share_new:
		case R.id.btn_client_share:
			intent = new Intent(MainActivity.this,ClientShareActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case R.id.btn_talk_user_add:
			// The chooser starts with the current user's id already in the list.
			ArrayList<String> userList = new ArrayList<String>();
			userList.add(mPreference.getUserId());
			intent = new Intent(MainActivity.this,DeptChoiceActivity.class);
			intent.putStringArrayListExtra("userList", userList);
			intent.putExtra("type", Const.CHOICE_TYPE_MESSENGER);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case R.id.btn_whole_notice:			
			AlarmUtil alarm = new AlarmUtil(MainActivity.this);
			
			// Toggles the saved whole-notice setting, and the bell background follows the new
			// value.
			if(alarm.getWholeNotiCondition()){
				alarm.setWholeNotiCondition(false);
				btn_whole_notice.setBackgroundResource(R.drawable.btn_bell_default);
			}
			else{
				alarm.setWholeNotiCondition(true);
				btn_whole_notice.setBackgroundResource(R.drawable.btn_bell_pressed);
			}
			break;
		case R.id.btn_mail_write:
			intent = new Intent(MainActivity.this,MailWriteActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
}

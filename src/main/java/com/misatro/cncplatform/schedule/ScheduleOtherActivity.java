/*
 * Shows another member's schedule. The "userId" extra supplies the name in the title and, together
 * with the URL of menu "203003", configures a ScheduleFragment placed in fl_other_schedule. The
 * add button opens ScheduleDetailActivity with the selected day and that user id. A result code of
 * 100 sets the static mScheduleState flag, which this class never resets. The activity registers
 * itself in Globals.mActivityList on create and removes itself on destroy.
 */
package com.misatro.cncplatform.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;

public class ScheduleOtherActivity extends FragmentActivity implements
		View.OnClickListener {
	private final int RESULTCODE_ADD_SCHEDULE = 100; // 일정작성후 결과 코드
	private Button btn_other_schedule_add;
	private String mUserId; // 다른사람 아이디
	private String mUrl;
	/**
	 * Not assigned in this class. Whatever it holds when the add button is pressed, possibly null,
	 * is sent as the "date" extra.
	 */
	public static String mSelectDay;

	public static boolean mScheduleState = false;
	private TextView tv_other_schedule_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_schedule_other);

		Globals.mActivityList.add(ScheduleOtherActivity.this);
		Globals globals = Globals.getInstance();
		mUserId = getIntent().getStringExtra("userId");
		tv_other_schedule_title = (TextView) findViewById(R.id.tv_other_schedule_title);
		btn_other_schedule_add = (Button) findViewById(R.id.btn_other_schedule_add);
		btn_other_schedule_add.setOnClickListener(this);
		tv_other_schedule_title
				.setText(globals.getUserDataMap().get(mUserId).getUserNm()
						+ "님의 일정");
		// The loop does not stop at a match, so the last menu with id "203003" wins. With no
		// match, mUrl stays null.
		for (int i = 0; i < globals.getMenuData().size(); i++) {
			if (globals.getMenuData().get(i).getMenuId().equals("203003")) {
				mUrl = globals.getMenuData().get(i).getMenuUrl();
			}
		}

		// 플래그먼트 교체

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment scheduleFragment = new ScheduleFragment(mUrl, mUserId, true);
		fragmentTransaction.replace(R.id.fl_other_schedule, scheduleFragment);

		fragmentTransaction.commitAllowingStateLoss();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		} else {
			// Only the result code is checked, not the request code, so any child activity
			// returning 100 sets the flag.
			if(resultCode == RESULTCODE_ADD_SCHEDULE){
				mScheduleState =true;
			}
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		Intent scheduleDetailIntent = new Intent(
				ScheduleOtherActivity.this, ScheduleDetailActivity.class);
		scheduleDetailIntent.putExtra("date", mSelectDay);
		scheduleDetailIntent.putExtra("other", mUserId);
		startActivityForResult(scheduleDetailIntent, RESULTCODE_ADD_SCHEDULE);

		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
	}
}

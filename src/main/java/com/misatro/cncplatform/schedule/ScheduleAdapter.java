/*
 * Fills a schedule list in which each row shows the registrant's photo and name from the Globals
 * user map, the title, a start–end time with its duration, and the location. Rows registered by
 * the logged-in user also get a 완료/미완료 badge chosen by the calendar division code. Incomplete
 * entries that start today also get a complete button, which reports the row position to
 * OnItemActiveCompleteListener. getUserInfo rewrites the shared fields mUserName and mUserPhotoUrl
 * for each row just before getView reads them. mToday is fixed when the adapter is built.
 */
package com.misatro.cncplatform.schedule;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.bumptech.glide.Glide;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import com.misatro.cncplatform.property.Const;

public class ScheduleAdapter extends ArrayAdapter<ScheduleData> implements
		View.OnClickListener {
	private Context mContext = null;
	private ArrayList<ScheduleData> mScheduleArr;
	private Globals mGlobals;
	private String mUserName;// 유저 이름
	private String mUserPhotoUrl; // 유저사진 url
	/**
	 * Eight-digit yyyyMMdd text, compared verbatim with each entry's start day. It is set once in
	 * the constructor, so an adapter kept past midnight still uses the day it was created.
	 */
	private String mToday;// 오늘날짜
	private PreferenceUtil mPreference;

	/**
	 * onClick calls this without a null check, so it must be set before any complete button can be
	 * pressed.
	 */
	private OnItemActiveCompleteListener onItemActiveCompleteListener = null;

	public interface OnItemActiveCompleteListener {
		public void onActiveCompleteItem(int position);
	}

	public void setOnItemActiveCompleteListener(
			OnItemActiveCompleteListener onItemActiveCompleteListener) {
		this.onItemActiveCompleteListener = onItemActiveCompleteListener;
	}

	public ScheduleAdapter(Context context, int textViewResourceId,
			ArrayList<ScheduleData> data) {
		super(context, textViewResourceId);

		this.mContext = context;
		this.mScheduleArr = data;
		this.mGlobals = Globals.getInstance();
		// 오늘날짜 구하기
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd");
		mToday = todayFormat.format(date);
		mPreference = PreferenceUtil.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return mScheduleArr.size();
	}

	@Override
	public ScheduleData getItem(int position) {
		return mScheduleArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		public ImageView iv_schedule_user_photo = null; // 내사진
		public TextView tv_schedule_item_title = null;
		public TextView tv_schedule_item_time = null;
		public TextView tv_schedule_item_loc = null;
		public TextView tv_schedule_user_name = null; // 등록한사람
		public Button btn_schedule_complete = null; // 활동완료버튼
		public TextView tv_schedule_complete = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.schedule_list_item, null);

			holder = new ViewHolder();
			holder.iv_schedule_user_photo = (ImageView) convertView
					.findViewById(R.id.iv_schedule_user_photo);
			holder.tv_schedule_item_title = (TextView) convertView
					.findViewById(R.id.tv_schedule_item_title);
			holder.tv_schedule_item_time = (TextView) convertView
					.findViewById(R.id.tv_schedule_item_time);
			holder.tv_schedule_item_loc = (TextView) convertView
					.findViewById(R.id.tv_schedule_item_loc);
			holder.tv_schedule_user_name = (TextView) convertView
					.findViewById(R.id.tv_schedule_user_name);
			holder.tv_schedule_complete = (TextView) convertView
					.findViewById(R.id.tv_schedule_complete);
			holder.btn_schedule_complete = (Button) convertView
					.findViewById(R.id.btn_schedule_complete);
			// A focusable button inside a list row would take focus from the row and block its
			// item clicks. Making it non-focusable keeps the row clickable while the button still
			// gets its own clicks.
			holder.btn_schedule_complete.setFocusable(false);
			holder.btn_schedule_complete.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 재사용된 뷰도 현재 위치를 가리키도록 매번 갱신
		holder.btn_schedule_complete.setTag(position);
		
		// 글라이드 적용
		getUserInfo(getItem(position).getMasterMember());

		// Relies on getUserInfo having just set mUserPhotoUrl and mUserName for this row's
		// registrant. Reading them before that call would show the previous row's person.
		Glide.with(mContext).load(Const.CNC_HOST + mUserPhotoUrl)
				.into(holder.iv_schedule_user_photo);

		holder.tv_schedule_item_title.setText(getItem(position).getTitle());
		holder.tv_schedule_item_time.setText(getScheduleDate(getItem(position)
				.getStartDay(), getItem(position).getStartTime(), getItem(
				position).getEndDay(), getItem(position).getEndTime()));
		holder.tv_schedule_item_loc.setText(getItem(position).getLocation());
		holder.tv_schedule_user_name.setText(mUserName);
		// A recycled row may still show another entry's badge or button; only own entries set them.
		holder.btn_schedule_complete.setVisibility(View.GONE);
		holder.tv_schedule_complete.setVisibility(View.GONE);
		
		// Division "1" shows the blue 완료 badge and "2" the 미완료 badge. Any other value leaves both
		// views hidden from the reset above, and other users' rows never get either.
		if (getItem(position).getMasterMember().equals(mPreference.getUserId())) { // 등록자와
																			// 내가
																			// 같다면
																			// 활동완료버튼
																			// 보여준다.
			if (getItem(position).getCalendarDiv().equals("1")) { // 활동완료 데이터라면
				holder.btn_schedule_complete.setVisibility(View.GONE);
				holder.tv_schedule_complete.setVisibility(View.VISIBLE);
				holder.tv_schedule_complete
						.setBackgroundResource(R.drawable.btn_or_blue);
				holder.tv_schedule_complete.setText("완료");
			} else if (getItem(position).getCalendarDiv().equals("2")) {// 활동미완료
																		// 데이터라면
				holder.btn_schedule_complete.setVisibility(View.GONE);
				holder.tv_schedule_complete.setVisibility(View.VISIBLE);
				holder.tv_schedule_complete
						.setBackgroundResource(R.drawable.btn_or_pressed);
				holder.tv_schedule_complete.setText("미완료");
				// The days are compared as raw strings, so an entry that started yesterday and is
				// still 미완료 shows the badge but no button.
				if (mToday.equals(getItem(position).getStartDay())) { // 오늘날짜만 활동완료버튼
																		// 보여준다.
					holder.btn_schedule_complete.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_schedule_complete) {
			Log.e("DEV", "활동완료 = " + (Integer) v.getTag() + " 째 아이템이 눌렸음");
			// The tag holds the position written in getView, so a recycled button reports the row
			// it currently shows.
			onItemActiveCompleteListener
					.onActiveCompleteItem((Integer) v.getTag());
		}

	}

	/** 유저 정보 가져오기 */
	private void getUserInfo(String userId) {
		// The registrant id must be a key of the user map, because getUserNm is called on the
		// lookup result without a check.
		mUserName = mGlobals.getUserDataMap().get(userId).getUserNm();
		mUserPhotoUrl = mGlobals.getUserDataMap().get(userId).getFile_url();
	}

	/** 일정시작,끝 Date가져오기 */
	private String getScheduleDate(String startDate, String startTime,
			String endDate, String endTime) {
		// Expects six-digit HHmmss times and eight-digit yyyyMMdd days. A time strictly above
		// 120000 counts as 오후, so exactly 120000 is 오전, and the printed hour stays on the 24-hour
		// clock.
		String startAM = "";
		String endAM = "";
		String duration = "";

		if (Integer.parseInt(startTime) > 120000) {
			startAM = "오후";
		} else {
			startAM = "오전";
		}

		if (Integer.parseInt(endTime) > 120000) {
			endAM = "오후";
		} else {
			endAM = "오전";
		}

		String startDateStr = startDate + startTime;
		String endDateStr = endDate + endTime;
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// Parsing with a ParsePosition returns null instead of throwing on unreadable text, and
		// getTime then throws NullPointerException.
		Date startToDate = simpleFormat.parse(startDateStr, new ParsePosition(
				0));
		long startMillis = startToDate.getTime();
		Date endToDate = simpleFormat
				.parse(endDateStr, new ParsePosition(0));
		long endMillis = endToDate.getTime();
		// Whole minutes between start and end, with seconds dropped by integer division. An end
		// before the start gives a negative value, which skips the loop and prints "0시간".
		long durationTime = (endMillis - startMillis) / (60 * 1000);
		int durationHour = 0;
		int durationMinute = 0;
		// Counts full hours; the minutes left over follow: 150 min gives "2시간30분", 30 gives
		// "0시간30분", 120 gives "2시간", 135 gives "2시간15분".
		while (durationTime >= 60) {
			durationTime -= 60;
			durationHour++;
		}
		durationMinute = (int) durationTime;

		if (durationMinute > 0) {
			duration = "" + durationHour + "시간" + durationMinute + "분";
		} else {
			duration = "" + durationHour + "시간";
		}

		// Example: start "090000" and end "103000" on the same day give 90 minutes and
		// "오전09:00~오전10:30(1시간30분)". A start of "143000" prints as "오후14:30".
		return startAM + startTime.substring(0, 2) + ":"
				+ startTime.substring(2, 4) + "~" + endAM + endTime.substring(0, 2) + ":"
				+ endTime.substring(2, 4) + "(" + duration + ")";
	}

}

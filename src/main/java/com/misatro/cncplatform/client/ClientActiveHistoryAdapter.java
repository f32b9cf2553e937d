/*
 * Shows a list of schedule entries as rows of the schedule_list_item layout. For each row, getView
 * first calls getUserInfo to look up the entry's master member in the Globals user map, then reads
 * the name and photo URL that call left in two fields. The photo is loaded with Glide from the
 * host plus that URL. The time text is built by getScheduleDate, which uses getDate for the day
 * part. Counts and items come from the list passed to the constructor, not from ArrayAdapter's own
 * storage.
 */
package com.misatro.cncplatform.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.schedule.ScheduleData;
import com.bumptech.glide.Glide;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class ClientActiveHistoryAdapter extends ArrayAdapter<ScheduleData> {

	/**
	 * Holds the row's child views so a recycled row skips findViewById; it is stored in the row's
	 * tag.
	 */
	private class ViewHolder {
		// 일정 리스트 변수
		public ImageView iv_schedule_user_photo = null;
		public TextView tv_schedule_item_title = null;
		public TextView tv_schedule_item_time = null;
		public TextView tv_schedule_item_loc = null;
		public TextView tv_schedule_user_name = null;
		public Button btn_schedule_complete = null;
		public TextView tv_schedule_complete = null;
		
	}

	private Context mContext = null;
	/**
	 * The caller's list is kept by reference, so getCount and getItem always reflect its current
	 * contents.
	 */
	private ArrayList<ScheduleData> mScheduleArr;
	private Globals mGlobals;
	/**
	 * Scratch values written by getUserInfo for the row being bound and read right after in the
	 * same getView call.
	 */
	private String mUserName;
	private String mUserPhotoUrl;

	public ClientActiveHistoryAdapter(Context context, ArrayList<ScheduleData> arr) {
		// Resource 0 and no items: getView inflates its own layout, and the overrides below answer
		// from mScheduleArr instead of the superclass's empty storage.
		super(context, 0);
		
		mContext = context;
		mScheduleArr = arr;
		mGlobals = Globals.getInstance();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated and its views looked up only when there is no recycled view;
		// otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			// With a null parent the root's layout_* attributes are not applied, which is why the
			// InflateParams lint warning is suppressed.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, null);
			holder = new ViewHolder();

			// 일정 변수
			holder.iv_schedule_user_photo = (ImageView) convertView.findViewById(R.id.iv_schedule_user_photo);
			holder.tv_schedule_item_title = (TextView) convertView.findViewById(R.id.tv_schedule_item_title);
			holder.tv_schedule_item_time = (TextView) convertView.findViewById(R.id.tv_schedule_item_time);
			holder.tv_schedule_item_loc = (TextView) convertView.findViewById(R.id.tv_schedule_item_loc);
			holder.tv_schedule_user_name = (TextView) convertView.findViewById(R.id.tv_schedule_user_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 일정 담당자의 id를 이용하여 사람 이름, 사람 사진등 받아온다.
		getUserInfo(getItem(position).getMasterMember());
		// 이미지
		Glide.with(mContext).load(Const.CNC_HOST+mUserPhotoUrl).into(holder.iv_schedule_user_photo);

		holder.tv_schedule_item_title.setText(getItem(position).getTitle());
		holder.tv_schedule_item_time.setText(getScheduleDate(getItem(position).getStartDay(),getItem(position).getStartTime(), getItem(position).getEndDay(),getItem(position).getEndTime()));
		holder.tv_schedule_item_loc.setText(getItem(position).getMemo());
		// mUserName was set by the getUserInfo call earlier in this same getView, so it belongs to
		// this row's master member.
		holder.tv_schedule_user_name.setText(mUserName);

		
		return convertView;
	}

	/**
	 * The id must be a key in the Globals user map; the name and the photo URL come from two
	 * separate lookups of the same entry.
	 */
	private void getUserInfo(String userId){
		mUserName = mGlobals.getUserDataMap().get(userId).getUserNm();
		mUserPhotoUrl = mGlobals.getUserDataMap().get(userId).getFile_url();
	}
	
	/**
	 * 날짜 표시 형식을 변경 함
	 * 
	 * @param date
	 *            형식 20150208
	 * @return
	 */
	private String getDate(String date) {
		// Expects at least 8 characters in yyyyMMdd form, e.g. "20150208" becomes "2015.02.08"; a
		// shorter string throws StringIndexOutOfBoundsException.
		String start_val1 = date.substring(0, 4);
		String start_val2 = date.substring(4, 6);
		String start_val3 = date.substring(6, 8);
		return start_val1 + "." + start_val2 + "." + start_val3;
	}

	/**
	 * 시간표시
	 * 
	 * @param sDay
	 *            시작일
	 * @param sTime
	 *            시작시간
	 * @param eDay
	 *            종료일
	 * @param eTime
	 *            종료시간
	 * @return
	 */
	private String getScheduleDate(String sDay, String sTime, String eDay, String eTime) {
		String am_pm_fmt;
		String am_pm_fmt_end;

		// Times are HHmmss, so "143000" parses to 143000 and is labelled 오후, while exactly 120000
		// is still 오전. The hour printed later stays in 24-hour form, e.g. 오후14:30.
		if (Integer.parseInt(sTime) > 120000) {
			am_pm_fmt = "오후";
		} else {
			am_pm_fmt = "오전";
		}

		if (Integer.parseInt(eTime) > 120000) {
			am_pm_fmt_end = "오후";
		} else {
			am_pm_fmt_end = "오전";
		}

		int hour = 0;
		int min = 0;
		String total_time;

		// Day and time are joined into a 14-digit stamp. Each parse gets its own ParsePosition
		// because parsing advances it. On a malformed stamp, parse returns null and getTime
		// throws.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String fmt_start_day = sDay + sTime;
		String fmt_end_day = eDay + eTime;
		ParsePosition pos = new ParsePosition(0);
		ParsePosition pos_end = new ParsePosition(0);
		long f_start_day_long = format.parse(fmt_start_day, pos).getTime();
		long f_end_day_long = format.parse(fmt_end_day, pos_end).getTime();

		// 날짜 + 시간의 차이 분 값
		long diff = (f_end_day_long - f_start_day_long) / 60000; // (1000*60)

		// The loop turns the minute difference into hours and remaining minutes. For 150 minutes,
		// the first pass leaves 90 with 1 hour, and the second leaves 30 with 2 hours, which stops
		// it with min 30. For 75 minutes, the result is 1 hour and 15 minutes. A negative
		// difference gives a negative min and 0 hours.
		for (;;) {

			if (diff >= 60) {
				diff = diff - 60;
				hour = hour + 1;

				if (diff == 30) {
					min = 30;
					break;
				} else {
					continue;
				}

			} else {
				// 남은 분 (30분, 45분, 1시간 15분의 15분)
				min = (int) diff;
				break;
			}

		}

		// Whole hours drop the minute part, e.g. 300 minutes gives "5시간".
		if (min > 0) {
			total_time = hour + "시간" + min + "분";
		} else {
			total_time = hour + "시간";
		}

		// Only the start day is shown. For example, 20150208/093000 to 20150208/143000 gives
		// "2015.02.08\n오전09:30~오후14:30(5시간)".
		return getDate(sDay) + "\n" + am_pm_fmt + sTime.substring(0, 2) + ":" + sTime.substring(2, 4) + "~"
				+ am_pm_fmt_end + eTime.substring(0, 2) + ":" + eTime.substring(2, 4) + "(" + total_time + ")";
	}

	
}

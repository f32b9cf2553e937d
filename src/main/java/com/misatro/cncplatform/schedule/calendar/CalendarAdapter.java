/*
 * Renders one calendar grid cell per CalendarInfo day, showing the day number and a text color
 * that depends on whether the day is in the shown month. An in-month day is drawn darker and bold
 * when some schedule starts on it, and gets a background when it is selected or is today. The
 * adapter fixes `today` as a yyyyMMdd string at construction and compares it, each day's
 * getDateToString and each schedule's getStartDay by exact string equality. Cells are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.misatro.cncplatform.schedule.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.schedule.ScheduleData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

	private int width;
	private int mResource;

	private LayoutInflater mInflater;

	private ArrayList<CalendarInfo> mDayList;
	private ArrayList<ScheduleData> mScheduleList; // 캘린더에 표시할 일정 리스트
	private Context mContext;
	/**
	 * Set once in the constructor and never refreshed, so it stays the date on which the adapter
	 * was built.
	 */
	private String today;

	public CalendarAdapter(Context context, int resource,
			ArrayList<CalendarInfo> dayList, ArrayList<ScheduleData> scheduleList) {
		this.mContext = context;
		this.mDayList = dayList;
		this.mScheduleList = scheduleList;
		this.mResource = resource;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		today = sdf.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public int getCount() {
		return mDayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CalendarInfo calendarInfo = mDayList.get(position);
		ViewHolder holder = null;
		// Screen width in pixels, reread on every getView call; it is read by getCellWidthDP and
		// getRestCellWidthDP.
		width = mContext.getResources().getDisplayMetrics().widthPixels;

		// A new cell is inflated and its two views are looked up once; a recycled cell reuses them
		// through the tag.
		if (view == null) {
			view = mInflater.inflate(mResource, null);

			holder = new ViewHolder();
			holder.iv_cell_day = (ImageView) view.findViewById(R.id.iv_cell_day_bg);
			holder.tv_cell_day = (TextView) view.findViewById(R.id.tv_cell_day);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (null != calendarInfo) {

			holder.tv_cell_day.setText(String.valueOf(calendarInfo.getDay()));
			// A recycled cell may still be bold from a day with a schedule.
			holder.tv_cell_day.setPaintFlags(holder.tv_cell_day.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);

			// Sets the in-month base color first, so the schedule, selected and today branches
			// below can override it.
			if (calendarInfo.getIsInMonth()) {// 현재달에 속한 날짜일경우
				holder.tv_cell_day.setTextColor(Color.parseColor("#959aab"));

					// Every schedule is checked by exact string match on the start day, and no
					// loop breaks early, so several schedules on one day only repeat the same
					// color and bold.
					if (mScheduleList.size() > 0) {
						// 서버에서 내려온 값이 있을경우에는 게시물이 있다고판단하여 색상을 변경해줌
						for (int i = 0; i < mScheduleList.size(); i++) {
							if (calendarInfo.getDateToString().equals(mScheduleList.get(i).getStartDay())) {
								holder.tv_cell_day.setTextColor(Color.parseColor("#666b7d"));
								holder.tv_cell_day.setPaintFlags(holder.tv_cell_day.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
							}
						}
					}

				// A selected day wins over today, and both replace the schedule color; the bold
				// flag set above still stays on.
				if (mDayList.get(position).getSelectDay()) {// 선택된 날짜일 경우
					holder.iv_cell_day.setImageResource(R.drawable.bg_calendar_select_day);
					holder.tv_cell_day.setTextColor(Color.WHITE);
				} else if (calendarInfo.getDateToString().equals(today)) {// 오늘날짜일 경우
					holder.iv_cell_day.setImageResource(R.drawable.bg_calendar_today);
					holder.tv_cell_day.setTextColor(Color.parseColor("#fb6e52"));
				} else {
					// Clears any background left by a recycled cell that was selected or today.
					holder.iv_cell_day.setImageResource(0);
				}

			} else {// 현재달에 속한 날짜가아닌 그외에 날짜일 경우
				// Days outside the month ignore schedules and selection and always get the light
				// color with no background.
				holder.tv_cell_day.setTextColor(Color.parseColor("#dee1eb"));
				holder.iv_cell_day.setImageResource(0);
			}
		}
		return view;
	}

	/**
	 * Splits the width over seven columns by integer division, so 1080 px gives 154 per cell and
	 * getRestCellWidthDP gives the 2 left over.
	 */
	private int getCellWidthDP() {
		return (width / 7);
	}

	private int getRestCellWidthDP() {
		return (width % 7);
	}

	private int getCellHeightDP() {
		return 120;
	}

	/**
	 * Holds the cell's views so that recycled cells skip findViewById.
	 */
	public class ViewHolder {
		public TextView tv_cell_day;
		public ImageView iv_cell_day;
	}
}

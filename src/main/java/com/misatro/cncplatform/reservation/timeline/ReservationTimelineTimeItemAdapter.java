/*
 * Renders 48 time-slot cells for a reservation timeline, each taken from the same index of the
 * constructor's list. Every cell is painted with its entry's color string. Only entries whose
 * check flag is true also show a label, which getReservationTitle makes from a numeric purpose
 * code. The list must hold at least 48 entries, because each row indexes it directly by position.
 */
package com.misatro.cncplatform.reservation.timeline;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misatro.cncplatform.R;

import java.util.ArrayList;

public class ReservationTimelineTimeItemAdapter extends ArrayAdapter<ReservationTimelineScheduleData> {
	
	private LayoutInflater mInflater;
	private ArrayList<ReservationTimelineScheduleData> mScheduleArr = null;
	
	public ReservationTimelineTimeItemAdapter(Context context, int textViewResourceId,ArrayList<ReservationTimelineScheduleData> mScheduleArr) {
		// The superclass gets no list, so counts and items come only from mScheduleArr through the
		// overrides below.
		super(context, textViewResourceId);
		
		this.mInflater			    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mScheduleArr			= mScheduleArr;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView			    = mInflater.inflate(R.layout.timeline_schedule_time_item, parent, false);
			
			holder					= new ViewHolder();
			holder.tv_timeline_schedule = (TextView)convertView.findViewById(R.id.tv_timeline_schedule);
			
			convertView.setTag(holder);
		}else{
			holder					= (ViewHolder)convertView.getTag();
		}
		// Both branches set the background and the text, so a recycled cell never keeps an earlier
		// slot's label or color. Color.parseColor throws IllegalArgumentException on a string it
		// cannot parse.
		if(mScheduleArr.get(position).getCheck()){
			holder.tv_timeline_schedule.setText(getReservationTitle(mScheduleArr.get(position).getTitle()));
			holder.tv_timeline_schedule.setBackgroundColor(Color.parseColor(mScheduleArr.get(position).getColor()));
		}else{
			holder.tv_timeline_schedule.setText("");
			holder.tv_timeline_schedule.setBackgroundColor(Color.parseColor(mScheduleArr.get(position).getColor()));
		}
		return convertView;
	}
//	0:빈칸, 1:내부회의 2:내부교육 3:공동작업 4:고객미팅 5:면접 6:워크샵  99:잠금, 그 외는 그대로 반환
	private String getReservationTitle(String title) {
		// A code with no branch, such as "7", is returned unchanged. The title must be non-null
		// because equals is called on it.
		String returnTitle = title;
		
		if(title.equals("0")){
			returnTitle = "";
		}else if(title.equals("1")){
			returnTitle = "내부회의";
		}else if(title.equals("2")){
			returnTitle = "내부교육";
		}else if(title.equals("3")){
			returnTitle = "공동작업";
		}else if(title.equals("4")){
			returnTitle = "고객미팅";
		}else if(title.equals("5")){
			returnTitle = "면접";
		}else if(title.equals("6")){
			returnTitle = "워크샵";
		}else if(title.equals("99")){
			returnTitle = "잠금";
		}
		
		
		return returnTitle;
	}

	@Override
	public ReservationTimelineScheduleData getItem(int position) {
		return mScheduleArr.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		// Always 48 rows, however long mScheduleArr is.
		return 48;
	}
	
	public class ViewHolder {
		public TextView tv_timeline_schedule		= null;
	}
	
}

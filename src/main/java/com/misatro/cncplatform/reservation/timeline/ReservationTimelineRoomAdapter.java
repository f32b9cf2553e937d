/*
 * Supplies the header row of the timeline, one cell per room name, each showing an icon and the
 * name. Count and items come straight from the list passed in, and the activity passes its own
 * mArrRoomName. Clearing that list therefore empties this adapter too.
 */
package com.misatro.cncplatform.reservation.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;

import java.util.ArrayList;

public class ReservationTimelineRoomAdapter extends  ArrayAdapter<String> {
	private LayoutInflater mInflater;
	private ArrayList<String> mRoomArr;

	public ReservationTimelineRoomAdapter(Context context, int textViewResourceId,
			ArrayList<String> arrName) {
		// The base adapter is given no items; getCount, getItem and getView are overridden to read
		// mRoomArr instead.
		super(context, textViewResourceId);
		this.mInflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		this.mRoomArr = arrName;
	}
	
	@Override
	public int getCount() {
		return mRoomArr.size();
	}

	@Override
	public String getItem(int position) {
		return mRoomArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		public ImageView iv_timeline_user_photo = null;
		public TextView tv_timeline_room_name = null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the cell the grid's layout
			// params without adding it to the grid here.
			view = mInflater.inflate(R.layout.timeline_user_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_timeline_user_photo = (ImageView) view.findViewById(
					R.id.iv_timeline_user_photo);
			viewHolder.tv_timeline_room_name = (TextView) view.findViewById(
					R.id.tv_timeline_user_name);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Every room cell shows the same meeting-room icon; only the name differs.
		viewHolder.iv_timeline_user_photo.setImageResource(R.drawable.ic_meeting_room);
		viewHolder.tv_timeline_room_name.setText(mRoomArr.get(position));
		return view;
	}
}

/*
 * Lists users with a photo and a name, one row per entry in the list given to the constructor.
 * Each row loads its photo with Glide from Const.CNC_HOST joined to the user's file URL. Inflated
 * rows are reused through a ViewHolder kept in the view's tag.
 */
package com.misatro.cncplatform.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class ScheduleDetailAdapter extends ArrayAdapter<UserData> {
	
	private LayoutInflater mInflater;
	private ArrayList<UserData> mUserArr = null;
	private Context mContext = null;
	private Globals mGlobals;
	
	
	public ScheduleDetailAdapter(Context context, ArrayList<UserData> data) {
		// The layout id is passed up but no list, so the superclass storage stays empty and
		// getCount and getItem read mUserArr directly.
		super(context, R.layout.schedule_detail_user_listview_item);
		
		this.mInflater			    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mGlobals			    = Globals.getInstance();
		this.mContext				= context;
		this.mUserArr				= data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView			    = mInflater.inflate(R.layout.schedule_detail_user_listview_item, parent, false);
			
			holder					= new ViewHolder();
			holder.iv_schedule_detail_user_photo 		= (ImageView) convertView.findViewById(R.id.iv_schedule_detail_user_photo);
			holder.tv_schedule_detail_user_name 			= (TextView)convertView.findViewById(R.id.tv_schedule_detail_user_name);
			
			convertView.setTag(holder);
		}else{
			holder					= (ViewHolder)convertView.getTag();
		}
		
		// Glide is called on every bind, recycled rows included, so each ImageView gets the
		// current user's photo request instead of keeping an older one.
		Glide.with(mContext).load(Const.CNC_HOST + mUserArr.get(position).getFile_url())
		  						.into(holder.iv_schedule_detail_user_photo);

		holder.tv_schedule_detail_user_name.setText(mUserArr.get(position).getUserNm());
		
		return convertView;
	}

	@Override
	public UserData getItem(int position) {
		return mUserArr.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		
		return mUserArr.size();
	}
	
	public class ViewHolder {
		public ImageView iv_schedule_detail_user_photo	;
		public TextView tv_schedule_detail_user_name		;
		
		
	}
	
}

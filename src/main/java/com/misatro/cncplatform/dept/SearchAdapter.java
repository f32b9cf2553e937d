/*
 * Renders search-result users as rows with a photo, name, grade and department, loading the photo
 * with Glide from the host plus the user's file path. Rows come from the list given at
 * construction, not from ArrayAdapter's own storage, so the owner changes that list and calls
 * notifyDataSetChanged. In schedule or messenger choice mode, each row also shows a checkbox image
 * that reflects the user's choice flag.
 */
package com.misatro.cncplatform.dept;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class SearchAdapter extends ArrayAdapter<UserData>{
	
	private LayoutInflater mInflater;
	private Globals mGlobals;
	private int mRes;
	private int mType;
	private Context mContext;
	private ArrayList<UserData> mUserArr;

	public SearchAdapter(Context context, int resId, ArrayList<UserData> data, int type) {
		// The super constructor gets no items; getCount and getItem are overridden to read
		// mUserArr instead.
		super(context, resId);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mUserArr = data;
		this.mRes = resId;
		this.mType = type;
		mGlobals = Globals.getInstance();
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// New rows are inflated and their views cached in a ViewHolder tag, and recycled rows
		// reuse that tag. The checkbox is looked up only in choice modes, so outside them it stays
		// null and is touched only under the same mode check below.
		if (v == null) {

			v = mInflater.inflate(mRes, parent, false);
			holder = new ViewHolder();
			
			holder.iv_search_user_photo = (ImageView) v.findViewById(R.id.iv_search_user_photo);
			holder.tv_search_listview_item_user_name = (TextView) v.findViewById(R.id.tv_search_listview_item_user_name);
			holder.tv_search_listview_item_grade = (TextView) v.findViewById(R.id.tv_search_listview_item_grade);
			holder.tv_search_listview_item_user_dept = (TextView) v.findViewById(R.id.tv_search_listview_item_user_dept);
			
			if(mType == Const.CHOICE_TYPE_SCHEDULE || mType == Const.CHOICE_TYPE_MESSENGER) {
				holder.iv_user_choice_search_checkbox = (ImageView) v.findViewById(R.id.iv_user_choice_search_checkbox);
			}
			
			v.setTag(holder);
			
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// The photo is requested on every bind, so a recycled row loads the new user's photo.
		Glide.with(mContext).load(Const.CNC_HOST + mUserArr.get(position).getFile_url())
				.into(holder.iv_search_user_photo);

		holder.tv_search_listview_item_user_name.setText(mUserArr.get(position).getUserNm());
		holder.tv_search_listview_item_grade.setText(mUserArr.get(position).getJob_grade());
		holder.tv_search_listview_item_user_dept.setText(mUserArr.get(position).getName());
		
		if(mType == Const.CHOICE_TYPE_SCHEDULE || mType == Const.CHOICE_TYPE_MESSENGER) {
			holder.iv_user_choice_search_checkbox.setVisibility(View.VISIBLE);
			if(mUserArr.get(position).getChoice()) {
				holder.iv_user_choice_search_checkbox.setImageResource(R.drawable.ic_user_choice_pre);
			}else {
				holder.iv_user_choice_search_checkbox.setImageResource(R.drawable.ic_user_choice_nor);
			}
		}
		
		return v;
	}

	@Override
	public int getCount() {
		return mUserArr.size();
	}

	@Override
	public UserData getItem(int position) {
		return mUserArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	public class ViewHolder {
		public ImageView iv_search_user_photo;
		public ImageView iv_user_choice_search_checkbox;
		public TextView tv_search_listview_item_user_name;
		public TextView tv_search_listview_item_grade;
		public TextView tv_search_listview_item_user_dept;
	}
}

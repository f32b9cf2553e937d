/*
 * Binds share-request rows into a list. Each row shows two people, each with a photo, name and
 * grade, plus a left button and a right button. A press on either button is passed to the
 * registered OnItemClickResultListener as the row position, with true for the right button and
 * false for the left. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.misatro.cncplatform.client.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class ClientShareAdapter extends ArrayAdapter<ClientShareData> implements OnClickListener {
	private Context mContext = null;
	private int mRes;
	/**
	 * Held by reference, not copied, so changes the owner makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ClientShareData> mClientShareArr;
	private Globals mGlobals;

	/**
	 * Must be set before any row button is pressed, since onClick calls it directly.
	 */
	private OnItemClickResultListener onItemClickResultListener = null;

	public ClientShareAdapter(Context context, int resource, ArrayList<ClientShareData> list) {
		// The list is not passed to ArrayAdapter, so getCount and getItem below are overridden to
		// read mClientShareArr.
		super(context, resource);
		this.mContext = context;
		this.mRes = resource;
		this.mClientShareArr = list;
		mGlobals = Globals.getInstance();
	}

	public interface OnItemClickResultListener {
		void onItemClickResult(int position, boolean isRightClick);
	}

	public void setOnItemClickResultListener(OnItemClickResultListener onItemClickResultListener) {
		this.onItemClickResultListener = onItemClickResultListener;
	}

	@Override
	public int getCount() {
		return mClientShareArr.size();
	}

	@Override
	public ClientShareData getItem(int position) {
		return mClientShareArr.get(position);
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static private class ViewHolder
	{
		public ImageView iv_left_photo = null;
		public TextView tv_left_name = null;
		public TextView tv_left_grade = null;
		public ImageView iv_right_photo = null;
		public TextView tv_right_name = null;
		public TextView tv_right_grade = null;
		public Button btn_left = null;
		public Button btn_right = null;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mRes, null);
			holder = new ViewHolder();

			holder.iv_left_photo = (ImageView)convertView.findViewById(R.id.iv_left_photo);
			holder.tv_left_name = (TextView)convertView.findViewById(R.id.tv_left_name);
			holder.tv_left_grade = (TextView)convertView.findViewById(R.id.tv_left_grade);
			holder.iv_right_photo = (ImageView)convertView.findViewById(R.id.iv_right_photo);
			holder.tv_right_name = (TextView)convertView.findViewById(R.id.tv_right_name);
			holder.tv_right_grade = (TextView)convertView.findViewById(R.id.tv_right_grade);

			holder.btn_left = (Button)convertView.findViewById(R.id.btn_left);
			holder.btn_right = (Button)convertView.findViewById(R.id.btn_right);
			
			// The adapter itself handles clicks for every row. The row is identified later from
			// the button's tag.
			holder.btn_left.setOnClickListener(this);
			holder.btn_right.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// recycled rows must point at the current position
		holder.btn_left.setTag(position);
		holder.btn_right.setTag(position);

		// Photos load from the server host joined with each person's photo path.
		Glide.with(mContext).load(Const.CNC_HOST + mClientShareArr.get(position).getLeftPhotoUrl()).into(holder.iv_left_photo);

		holder.tv_left_name.setText(mClientShareArr.get(position).getLeftName());
		holder.tv_left_grade.setText(mClientShareArr.get(position).getLeftGrade());

		Glide.with(mContext).load(Const.CNC_HOST + mClientShareArr.get(position).getRightPhotoUrl()).into(holder.iv_right_photo);


		holder.tv_right_name.setText(mClientShareArr.get(position).getRightName());
		holder.tv_right_grade.setText(mClientShareArr.get(position).getRightGrade());

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids move when rows are removed.
		return position;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
	    case R.id.btn_left:
	        // The tag holds the boxed position set in getView. The left button is reported as
	        // false.
	        onItemClickResultListener.onItemClickResult((Integer) v.getTag(), false);
	        break;
	    case R.id.btn_right:
			onItemClickResultListener.onItemClickResult((Integer) v.getTag(), true);
	        break;
	    default:
	        break;
	    }
	}
	
}

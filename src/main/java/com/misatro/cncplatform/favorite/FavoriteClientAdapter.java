/*
 * Shows favorite clients as list rows, one per FavoriteClientData in a list the caller owns.
 * getCount and getItem read that list directly, so changes show up after notifyDataSetChanged.
 * Each row loads a logo image, shows name, grade and company text, and shows or hides a drag
 * handle according to the entry's mode flag.
 */
package com.misatro.cncplatform.favorite;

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

public class FavoriteClientAdapter extends ArrayAdapter<FavoriteClientData> {

	/**
	 * Used to build the LayoutInflater and the Glide request for each row.
	 */
	private Context mContext		 		= null;
	/**
	 * The caller's list itself, not a copy; the fragment adds, removes and reorders this same
	 * list.
	 */
	private ArrayList<FavoriteClientData> 	mFavoriteArr;
	private Globals 						mGlobals;
	
	public FavoriteClientAdapter(Context context, int resource, ArrayList<FavoriteClientData> arr) {
		// No list is handed to the base class, so its own storage stays empty; getCount and
		// getItem are overridden to read mFavoriteArr instead.
		super(context, resource);
		
		mContext 		= context;
		mFavoriteArr 	= arr;
		mGlobals 		= Globals.getInstance();
	}
	
	@Override
	public int getCount() {
		return mFavoriteArr.size();
	}

	@Override
	public FavoriteClientData getItem(int position) {
		return mFavoriteArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an item's id changes when it is dragged to a new place.
		return position;
	}

	// Setting ListView
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder vh;
		// A view is inflated and its children looked up only when none is recycled; the ViewHolder
		// stored in the tag saves repeated findViewById calls on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_client_listview_item, null);
			vh = new ViewHolder();
			
			vh.iv_favorite_client_user_photo = (ImageView) convertView.findViewById(R.id.iv_favorite_client_user_photo);
			vh.tv_favorite_client_user_name  = (TextView) convertView.findViewById(R.id.tv_favorite_client_user_name);
			vh.tv_favorite_client_user_grade = (TextView) convertView.findViewById(R.id.tv_favorite_client_user_grade);
			vh.tv_favorite_dept_user_company = (TextView) convertView.findViewById(R.id.tv_favorite_dept_user_company);
			vh.iv_favorite_client_user_sort  = (ImageView) convertView.findViewById(R.id.iv_favorite_client_user_sort);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The logo field holds a path; prefixing Const.CNC_HOST makes the full URL Glide loads
		// into the photo view.
		Glide.with(mContext).load(Const.CNC_HOST + mFavoriteArr.get(position).getLogo()).into(vh.iv_favorite_client_user_photo);
		
		vh.tv_favorite_client_user_name.setText(mFavoriteArr.get(position).getName());
		vh.tv_favorite_client_user_grade.setText(mFavoriteArr.get(position).getGrade());
		vh.tv_favorite_dept_user_company.setText(mFavoriteArr.get(position).getCompany());
		
		// The mode flag controls the sort image, which the fragment registers as the drag handle;
		// hiding it with GONE outside modify mode leaves no handle to grab.
		if(mFavoriteArr.get(position).getMode()){
			vh.iv_favorite_client_user_sort.setVisibility(View.VISIBLE);
		} else {
			vh.iv_favorite_client_user_sort.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views, found once per inflated row.
	 */
	private static class ViewHolder {
		
		public ImageView iv_favorite_client_user_photo	= null;
		public ImageView iv_favorite_client_user_sort	= null;
		
		public TextView tv_favorite_client_user_name	= null;
		public TextView tv_favorite_client_user_grade 	= null;
		public TextView tv_favorite_dept_user_company 	= null;
	}
}

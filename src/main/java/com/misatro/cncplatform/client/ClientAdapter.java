/*
 * Shows client entries as rows of client_listview_item, with the member name and position text in
 * each row. Rows are recycled through a ViewHolder kept in the view tag. Counts and items come
 * from the list passed to the constructor rather than from ArrayAdapter's own storage.
 */
package com.misatro.cncplatform.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misatro.cncplatform.R;

import java.util.ArrayList;

public class ClientAdapter extends ArrayAdapter<ClientData> {
		
	private ArrayList<ClientData> mClientArr;
	private LayoutInflater inflater;
	
	public ClientAdapter(Context context, ArrayList<ClientData> arr){
		// The adapter is built with no items, so getCount and getItem must be overridden to read
		// mClientArr.
		super(context, R.layout.client_listview_item);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClientArr = arr;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		if (convertView == null) {
			// Inflating against the parent without attaching applies the root's layout params to
			// the row, and the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.client_listview_item, parent, false);
			holder = new ViewHolder();
			holder.tv_client_name = (TextView)convertView.findViewById(R.id.tv_client_name);
			holder.tv_client_grade = (TextView)convertView.findViewById(R.id.tv_client_grade);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_client_name.setText(mClientArr.get(position).getClientMemberName());
		holder.tv_client_grade.setText(mClientArr.get(position).getPosition());
		
		return convertView;
	}
	
	  
	@Override
	public int getCount() {
		return mClientArr.size();
	}
	
	@Override
	public ClientData getItem(int position) {
		return mClientArr.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Caches the two text views of a row; it is created once per inflated row and reused through
	 * the tag.
	 */
	public class ViewHolder {
		TextView tv_client_name;
		TextView tv_client_grade;
	}


}

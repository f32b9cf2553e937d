/*
 * Lists activity purposes by name only, reusing the client row layout and hiding its history
 * button. Count, items and ids are read from mActivePurposeArr, so ArrayAdapter's own list stays
 * empty.
 */
package com.misatro.cncplatform.schedule.purpose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;

import java.util.ArrayList;

public class ActivePurposeAdapter extends ArrayAdapter<ActivePurposeData> {
	private LayoutInflater mInflater;

	private ArrayList<ActivePurposeData> mActivePurposeArr = null;
	private Globals mGlobals = null;

	public ActivePurposeAdapter(Context context, ArrayList<ActivePurposeData> activeArr) {
		// The layout given to super is not used for drawing, since getView inflates its own rows.
		super(context, R.layout.client_dept_listview_item);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mActivePurposeArr = activeArr;
		mGlobals = Globals.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.client_dept_listview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_client_company = (TextView) convertView.findViewById(R.id.tv_client_company);
			viewHolder.btn_active_history = (Button) convertView.findViewById(R.id.btn_active_history);
			// Hidden only at inflation; every row of this adapter hides it, so recycled rows keep
			// it hidden.
			viewHolder.btn_active_history.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Shows only the name; the purpose code, tree and depth of each entry are not displayed.
		viewHolder.tv_client_company.setText(mActivePurposeArr.get(position).getName());

		return convertView;
	}

	@Override
	public int getCount() {
		return mActivePurposeArr.size();
	}

	@Override
	public ActivePurposeData getItem(int position) {
		return mActivePurposeArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position.
		return position;
	}

	public class ViewHolder {
		TextView tv_client_company;
		Button btn_active_history;
	}
}

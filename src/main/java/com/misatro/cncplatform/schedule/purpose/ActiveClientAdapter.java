package com.misatro.cncplatform.schedule.purpose;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientDeptData;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

/**
 * Lists client companies with logo and name; getCount and getItem read mClientArr, so
 * ArrayAdapter's own list stays empty.
 */
public class ActiveClientAdapter extends ArrayAdapter<ClientDeptData> {
	private Context mContext;
	private LayoutInflater mInflater;

	private ArrayList<ClientDeptData> mClientArr = null;
	private Globals mGlobals = null;

	public ActiveClientAdapter(Context context, ArrayList<ClientDeptData> clientArr) {
		super(context, R.layout.client_dept_listview_item);
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mClientArr = clientArr;
		this.mContext = context;
		mGlobals = Globals.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.client_dept_listview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_client_logo = (ImageView) convertView.findViewById(R.id.iv_client_logo);
			viewHolder.tv_client_company = (TextView) convertView.findViewById(R.id.tv_client_company);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A logo is requested only when the file URL is non-empty; the URL is server-relative and
		// the host is prefixed here. With an empty URL a recycled row's logo or pending load is cleared.
		if (!TextUtils.isEmpty(mClientArr.get(position).getFileUrl())) {
			Glide.with(mContext).load(Const.CNC_HOST + mClientArr.get(position).getFileUrl()).into(viewHolder.iv_client_logo);
		} else {
			Glide.clear(viewHolder.iv_client_logo);
		}

		viewHolder.tv_client_company.setText(mClientArr.get(position).getCompanyName());

		return convertView;
	}

	@Override
	public int getCount() {
		return mClientArr.size();
	}

	@Override
	public ClientDeptData getItem(int position) {
		return mClientArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever the list order changes.
		return position;
	}

	public class ViewHolder {
		TextView tv_client_company;
		ImageView iv_client_logo;
	}
}

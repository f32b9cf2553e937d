package com.misatro.cncplatform.client;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

/**
 * Adapter for client company rows. Clicks on a row's activity-history button go to the registered
 * listener, along with the row position.
 */
public class ClientDeptAdapter extends ArrayAdapter<ClientDeptData> implements View.OnClickListener {
	// 데이터
	private ArrayList<ClientDeptData> mClientDeptArr;
	// 컨텍스트
	private Context mContext;
	private OnItemActiveHistoryListener onItemActiveHistoryListener = null;
	
	public ClientDeptAdapter(Context context, ArrayList<ClientDeptData> clientDeptArr) {
		// No list is given to super, so ArrayAdapter's own storage stays empty. getCount and
		// getItem are overridden to read mClientDeptArr, which is held by reference.
		super(context, R.layout.client_dept_listview_item);
		// 데이터
		mClientDeptArr = clientDeptArr;
		
		Log.e("SONG", "SIZE = " + mClientDeptArr.size());
		// 컨텍스트
		mContext = context;
	}

	/**
	 * 활동이력 버튼 클릭 리스너
	 * 
	 */
	public interface OnItemActiveHistoryListener {
		public void onActiveHistoryItem(int i);
	}

	public void setOnItemActiveHistoryListener(OnItemActiveHistoryListener l){
		onItemActiveHistoryListener = l;
	}

	// 어뎁터에서 사용되는 데이터의 개수를 리턴.
	@Override
	public int getCount() {
		return mClientDeptArr.size();
	}
	
	// 지정한 위치(position)에 있는 데이터 리턴 
	@Override
	public ClientDeptData getItem(int position) {
		return mClientDeptArr.get(position);
	}

	// 지정한 위치(position)에 있는 데이터와 관계된 아이템(row)의 ID를 리턴.
	@Override
	public long getItemId(int position) {
		// The ID is just the position, so IDs change whenever the list order changes.
		return position;
	}

	public class ViewHolder {
		ImageView iv_select_company;
		ImageView iv_client_logo;
		TextView tv_client_company;
		Button btn_active_history;
		LinearLayout ll_dept_area;
	}
	
	// 각 아이템을 그릴 때 마다 getView 메소드가 실행 됨.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		final View view;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.client_dept_listview_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.ll_dept_area = (LinearLayout) view.findViewById(R.id.ll_dept_area);
			viewHolder.iv_select_company = (ImageView) view.findViewById(R.id.iv_select_company);
			viewHolder.iv_client_logo = (ImageView) view.findViewById(R.id.iv_client_logo);
			viewHolder.tv_client_company = (TextView) view.findViewById(R.id.tv_client_company);
			viewHolder.btn_active_history = (Button) view.findViewById(R.id.btn_active_history);
			// One listener, the adapter itself, serves every button. The row that was hit is read
			// from the button's tag.
			viewHolder.btn_active_history.setOnClickListener(this);
			// A list without a history listener (the add screen's company picker) shows no history button.
			if(onItemActiveHistoryListener == null) viewHolder.btn_active_history.setVisibility(View.GONE);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// The tag must be reset on every bind. Otherwise a recycled row reports the position it
		// was first drawn for.
		viewHolder.btn_active_history.setTag(position);
		Log.e("SONG", "POSITION = " + position);
		
		// Both branches set a colour, so a recycled row never keeps the previous row's highlight.
		if(mClientDeptArr.get(position).getSelected()) {
			viewHolder.ll_dept_area.setBackgroundColor(Color.parseColor("#f1f2f6"));
		} else {
			viewHolder.ll_dept_area.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		// image
		Glide.with(mContext)
		.load(Const.CNC_HOST + mClientDeptArr.get(position).getFileUrl())
		.into(viewHolder.iv_client_logo);
		
		// 회사명
		viewHolder.tv_client_company.setText(mClientDeptArr.get(position).getCompanyName());
		
		return view;
	}

	@Override
	public void onClick(View v) {
		Log.e("SONG", "활동이력 = "+ v.getTag() + " 째 아이템이 눌렸음");
		Log.e("SONG", "선택회사 = "+ mClientDeptArr.get((Integer) v.getTag()).getCompanyName());
		// The tag is the Integer position set in getView. Only rows of a list with a listener show the
		// button.
		onItemActiveHistoryListener.onActiveHistoryItem((Integer) v.getTag());
	}
}

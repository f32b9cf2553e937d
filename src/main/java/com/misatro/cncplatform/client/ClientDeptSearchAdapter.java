/*
 * Turns a list of company records into search-result rows that show only the company logo and
 * name. The row layout also holds person name and grade views, which are hidden as each row is
 * first inflated. Items come from the list given to the constructor, not from ArrayAdapter's own
 * storage, so getCount, getItem and getView all index that list.
 */
package com.misatro.cncplatform.client;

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

public class ClientDeptSearchAdapter extends ArrayAdapter<ClientDeptData> {
	// 리스트 뷰에 내부 항목 설정을 위한 인플레이터 객체
	private LayoutInflater mInflater;
	// 데이터
	private ArrayList<ClientDeptData> mClientArr;
	// 컨텍스트
	private Context mContext;
	// 글로벌에서 선언된 단스
	private Globals mGlobals;
	
	public ClientDeptSearchAdapter(Context context, ArrayList<ClientDeptData> clientArr) {
		// Only the layout id reaches the base class, so ArrayAdapter's internal list stays empty
		// and the overrides below supply every item.
		super(context, R.layout.client_search_listview_item);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 데이터
		mClientArr = clientArr;
		// 글로벌
		mGlobals = Globals.getInstance();
		// 컨텍스트
		mContext = context;
	}
	
	// 어뎁터에서 사용되는 데이터의 개수를 리턴.
	@Override
	public int getCount() {
		return mClientArr.size();
	}
	
	// 지정한 위치(position)에 있는 데이터 리턴 
	@Override
	public ClientDeptData getItem(int position) {
		return mClientArr.get(position);
	}

	// 지정한 위치(position)에 있는 데이터와 관계된 아이템(row)의 ID를 리턴.
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a different record if the list is reordered.
		return position;
	}

	public class ViewHolder {
		TextView tv_search_client_name;
		TextView tv_search_client_grade;
		TextView tv_search_client_company;
		ImageView iv_client_company_logo;
	}
	
	// 각 아이템을 그릴 때 마다 getView 메소드가 실행 됨.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		View view;
		if(convertView == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it.
			view = mInflater.inflate(R.layout.client_search_listview_item, parent, false);
			viewHolder = new ViewHolder();
			
			viewHolder.iv_client_company_logo = (ImageView) view.findViewById(R.id.iv_client_company_logo);
			viewHolder.tv_search_client_name = (TextView) view.findViewById(R.id.tv_search_client_name);
			viewHolder.tv_search_client_grade = (TextView) view.findViewById(R.id.tv_search_client_grade);
			viewHolder.tv_search_client_company = (TextView) view.findViewById(R.id.tv_search_client_company);
			// 이름과 직급 숨기기
			viewHolder.tv_search_client_name.setVisibility(View.GONE);
			viewHolder.tv_search_client_grade.setVisibility(View.GONE);
			
			view.setTag(viewHolder);
		} else {
			view = convertView;
			// Reuses the holder stored by setTag above, so a recycled row skips the findViewById
			// calls.
			viewHolder = (ViewHolder) view.getTag();
		}

		// 이미지
		Glide.with(mContext)
			 .load(Const.CNC_HOST + mClientArr.get(position).getFileUrl())
			 .into(viewHolder.iv_client_company_logo);
		
		// 회사명
		viewHolder.tv_search_client_company.setText(mClientArr.get(position).getCompanyName());
		
		return view;
	}
	
}

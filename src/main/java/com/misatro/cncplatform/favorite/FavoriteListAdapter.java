/*
 * Turns a list of favorite entries into list rows, each showing a photo and a name. The favorite
 * category stored in PreferenceUtil picks the row style. Category 1 reads the department member
 * from the Globals user map, keyed by the entry's member id. Category 2 scans the Globals client
 * list for a client whose member seq equals that id. Rows are recycled, and a ViewHolder kept in
 * the view tag holds their child views.
 */
package com.misatro.cncplatform.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class FavoriteListAdapter extends ArrayAdapter<FavoriteListData> {

	private LayoutInflater mInflater;
	/**
	 * ArrayAdapter's own storage stays empty because super gets no list, so the count and item
	 * overrides read this list instead.
	 */
	private ArrayList<FavoriteListData> mFavoriteArr;
	private Globals mGlobals;
	private Context mContext;
	private PreferenceUtil mPreference;
	
	public FavoriteListAdapter(Context context, ArrayList<FavoriteListData> favoriteArr) {
		super(context, R.layout.favorite_choice_user_listview_item);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFavoriteArr = favoriteArr;
		mGlobals = Globals.getInstance();
		mContext = context;
		mPreference = PreferenceUtil.getInstance(context);
	}

	//뷰 홀더
	public class ViewHolder {
		RelativeLayout rl_favorite_photo_dept;
		RelativeLayout rl_favorite_photo_client;
		ImageView iv_choice_dept_photo;
		ImageView iv_choice_client_photo;
		TextView tv_choice_user_name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// 최초 getView 호출이면 화면구성과 view hodler를 구성한다.
		if (convertView == null) {
			// inflate를 한번만 실행한다.
			convertView = mInflater.inflate(
					R.layout.favorite_choice_user_listview_item, parent, false);

			// view holder pattern
			holder = new ViewHolder();
			
			holder.rl_favorite_photo_dept = (RelativeLayout) convertView.findViewById(R.id.rl_favorite_photo_dept);
			holder.rl_favorite_photo_client = (RelativeLayout) convertView.findViewById(R.id.rl_favorite_photo_client);
			
			holder.iv_choice_dept_photo = (ImageView) convertView.findViewById(R.id.iv_choice_dept_photo);
			holder.iv_choice_client_photo = (ImageView) convertView.findViewById(R.id.iv_choice_client_photo);
			
			holder.tv_choice_user_name = (TextView) convertView.findViewById(R.id.tv_choice_user_name);
			
			// Keeping the holder in the tag lets a recycled row skip every findViewById call when
			// it is bound again.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//categoryType 에 따른 레이아웃 처리
		switch(mPreference.getFavoriteCategory()){
		
		case 1:
			//즐겨찾기 내부 => DEPT
			setFavoriteCategory(holder,1);
			// The photo URL is Const.CNC_HOST followed by the member's file_url. For example, host
			// plus "a.jpg" loads the image from that joined address.
			Glide.with(mContext).load(Const.CNC_HOST+mGlobals.getUserDataMap().get(mFavoriteArr.get(position).getMemberId()).getFile_url()).into(holder.iv_choice_dept_photo);
			holder.tv_choice_user_name.setText(mGlobals.getUserDataMap().get(mFavoriteArr.get(position).getMemberId()).getUserNm());
			break;
			
		case 2:
			//즐겨찾기 외부 => CLIENT
			setFavoriteCategory(holder,2);
			// This is a linear scan over all clients, and each match binds the photo and name
			// again. If ids repeat, the last match is the one shown.
			for(int i=0;i<mGlobals.getClientList().size();i++){
				if(mGlobals.getClientList().get(i).getClientMemberSeq().equals(mFavoriteArr.get(position).getMemberId())){
					Glide.with(mContext).load(Const.CNC_HOST+mGlobals.getClientList().get(i).getFileUrl()).into(holder.iv_choice_client_photo);
					holder.tv_choice_user_name.setText(mGlobals.getClientList().get(i).getClientMemberName());
				}
			}
			break;

		default:
			break;
		}
		

		return convertView;
	}
	
	/**
	 * 즐겨찾기 카테고리 (내부/외부) 에 따른 레이아웃 처리
	 * @param holder
	 * @param categoryType
	 */
	private void setFavoriteCategory(ViewHolder holder, int categoryType){
		// Any other value leaves both photo containers as they are.
		switch(categoryType){
		case 1:
			holder.rl_favorite_photo_dept.setVisibility(View.VISIBLE);
			holder.rl_favorite_photo_client.setVisibility(View.GONE);
			break;
			
		case 2:
			holder.rl_favorite_photo_dept.setVisibility(View.GONE);
			holder.rl_favorite_photo_client.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public int getCount() { // 몇개의 데이터를 리스트뷰로 보여줄지 정하는 것으로
							// ArrayList의 개수를 반환하면 되겠다.
		return mFavoriteArr.size();
	}

	@Override
	public FavoriteListData getItem(int position) { // ArrayList의 i번째 아이템 정보를 넘겨주면 되겠다.
		return mFavoriteArr.get(position);
	}

	@Override
	public long getItemId(int position) { // i번째 아이템의 ID값으로 위치를 그대로 반환한다.
		// The position is used as the stable id.
		return position;
	}

	

}

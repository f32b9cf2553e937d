/*
 * Fills the home screen grid with a fixed 16 cells, binding the first positions to MenuData
 * entries from the given list and leaving the rest as blank white cells. Each cell is inflated
 * once, its child views cached in a ViewHolder stored as the view's tag, and its height set from
 * the grid height given at construction. For an entry with its badge flag set, the shown count is
 * read from PreferenceUtil by menu id.
 */
package com.misatro.cncplatform.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.ArrayList;

public class HomeMenuAdapter extends ArrayAdapter<MenuData> {
	/**
	 * The same list handed to ArrayAdapter; positions at or past its size are drawn blank.
	 */
	private ArrayList<MenuData> mMenu;
	private int mGvHeight;
	private LayoutInflater inflater;
	private PreferenceUtil mPreference;
	
	/* Menu Viewholder */
	public class ViewHolder {
		LinearLayout ll_home_menu_item;
		TextView tv_home_menu_name;
		TextView tv_badge;
		ImageView iv_home_menu_icon;
	}
	
	public HomeMenuAdapter(Context context, ArrayList<MenuData> objects, int gvHeight) {
		super(context, 0, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenu = objects;
		mGvHeight = gvHeight;
		mPreference = PreferenceUtil.getInstance(context);
	}

	@Override
	public int getCount() {
		// Always 16 cells whatever the list size: with 10 menus, positions 10 to 15 are blank, and
		// entries past the 16th are never shown.
		return 16;
	}

	@Override
	public MenuData getItem(int position) {
		// Returns null for every position; getView reads entries straight from mMenu.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * 컨트롤러 설정 및 초기화
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_home_menu_gridview_item, parent, false);
			
			mViewHolder = new ViewHolder();
			mViewHolder.ll_home_menu_item = (LinearLayout)convertView.findViewById(R.id.ll_home_menu_item);
			mViewHolder.tv_home_menu_name = (TextView)convertView.findViewById(R.id.tv_home_menu_name);
			mViewHolder.tv_badge = (TextView)convertView.findViewById(R.id.tv_badge);
			mViewHolder.iv_home_menu_icon = (ImageView)convertView.findViewById(R.id.iv_home_menu_icon);
			
			convertView.setTag(mViewHolder);
			
			// Height is mGvHeight minus 2, so 200 gives 198; it is set only when the view is
			// inflated, and recycled views keep it.
			mViewHolder.ll_home_menu_item.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mGvHeight-2));
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}

		// Content is bound for every position, so a recycled view shows its new menu.
		if(position < mMenu.size()) {
			mViewHolder.ll_home_menu_item.setBackgroundColor(Color.parseColor("#eef1f5"));
			mViewHolder.tv_home_menu_name.setText(mMenu.get(position).getMenuName());
			mViewHolder.iv_home_menu_icon.setImageResource(mMenu.get(position).getHomeMenuIcon());

			if(mMenu.get(position).getBadge()) {
				mViewHolder.tv_badge.setVisibility(View.VISIBLE);
				// Concatenating with "" turns the stored count into text for the badge.
				mViewHolder.tv_badge.setText("" + mPreference.getBadgeMenu(mMenu.get(position).getMenuId()));
			} else {
				mViewHolder.tv_badge.setVisibility(View.GONE);
			}
		} else {
			// 메뉴가 없는 빈 칸은 흰색 배경으로 채움
			mViewHolder.ll_home_menu_item.setBackgroundColor(Color.WHITE);
			mViewHolder.tv_home_menu_name.setText("");
			// Resource 0 clears the icon, so a recycled cell does not keep the icon of a menu it
			// showed before.
			mViewHolder.iv_home_menu_icon.setImageResource(0);
			mViewHolder.tv_badge.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}

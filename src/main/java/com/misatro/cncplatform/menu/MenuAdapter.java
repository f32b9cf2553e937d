/*
 * Fills the slide-menu grid with one cell per MenuData entry in the list given at construction.
 * Cells are inflated once, their views cached in a ViewHolder kept as the view's tag, and their
 * height set from the given grid height. For an entry whose main-menu value is "Y", the normal
 * icon is made invisible and the name is drawn in a highlight colour.
 */
package com.misatro.cncplatform.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuData> {
	private ArrayList<MenuData> mMenu;
	private int mGvHeight;
	private LayoutInflater inflater;
	
	/* Menu Viewholder */
	public class ViewHolder {
		RelativeLayout rl_menu_item;
		TextView tv_slidemenu_name;
		ImageView iv_slidemenu_icon_nor;
		ImageView iv_slidemenu_icon_sel;
	}
	
	public MenuAdapter(Context context, ArrayList<MenuData> objects, int gvHeight) {
		super(context, 0, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenu = objects;
		mGvHeight = gvHeight;
	}

	@Override
	public int getCount() {
		// Every entry gets exactly one cell, and an empty list shows no cells.
		return mMenu.size();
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
			convertView = inflater.inflate(R.layout.fragment_slide_menu_gridview_item, parent, false);
			
			mViewHolder = new ViewHolder();
			mViewHolder.rl_menu_item = (RelativeLayout)convertView.findViewById(R.id.rl_menu_item);
			mViewHolder.tv_slidemenu_name = (TextView)convertView.findViewById(R.id.tv_slidemenu_name);
			mViewHolder.iv_slidemenu_icon_nor = (ImageView)convertView.findViewById(R.id.iv_slidemenu_icon_nor);
			mViewHolder.iv_slidemenu_icon_sel = (ImageView)convertView.findViewById(R.id.iv_slidemenu_icon_sel);
			
			convertView.setTag(mViewHolder);
			
			// Height is mGvHeight minus 2, set only at inflation, so recycled views keep it.
			mViewHolder.rl_menu_item.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mGvHeight-2));
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		// Icons and name are set for every position, so a recycled view shows its new entry.
		mViewHolder.iv_slidemenu_icon_nor.setImageResource(mMenu.get(position).getMenuNormalIcon());
		mViewHolder.iv_slidemenu_icon_sel.setImageResource(mMenu.get(position).getMenuClickIcon());
		mViewHolder.tv_slidemenu_name.setText(mMenu.get(position).getMenuName());
		
		// 현재 선택된 메인 메뉴는 선택 아이콘과 강조 색으로 표시
		if(mMenu.get(position).getMainMenu().equals("Y")){
			mViewHolder.iv_slidemenu_icon_nor.setVisibility(View.INVISIBLE);
			mViewHolder.tv_slidemenu_name.setTextColor(Color.parseColor("#fb6e52"));
		} else {
			// Both branches set visibility and colour, so a cell recycled from the selected entry
			// loses its highlight.
			mViewHolder.iv_slidemenu_icon_nor.setVisibility(View.VISIBLE);
			mViewHolder.tv_slidemenu_name.setTextColor(Color.parseColor("#7b818d"));
		}
		
		return convertView;
	}
}

/*
 * Drives the sliding side menu: it shows the signed-in user's profile header and a grid of menu
 * entries held in the shared Globals, and swaps the main content frame to the screen chosen for
 * each entry. initView stores this fragment's Handler in Globals so push messages can reach
 * setPushFragment, then after a short delay setMenuInfo loads the menu list and opens the entry
 * flagged main. The "Y"/"N" flag on each MenuData, mOldMenuPosition and mGlobals.fragment together
 * record the current selection. Item clicks, push handling and the settings button each update
 * these before setFragment replaces the content.
 */
package com.misatro.cncplatform.menu;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientFragment;
import com.misatro.cncplatform.client.share.ClientShareActivity;
import com.misatro.cncplatform.dept.DeptFragment;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.mail.MailListFragment;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.reservation.ReservationFragment;
import com.misatro.cncplatform.schedule.ScheduleFragment;
import com.misatro.cncplatform.settings.CncSettingFragment;
import com.misatro.cncplatform.settings.ProfileSettingActivity;
import com.misatro.cncplatform.slide.SlidingFragmentActivity;
import com.misatro.cncplatform.slide.SlidingMenu;
import com.misatro.cncplatform.utils.PreferenceUtil;
import com.misatro.cncplatform.web.WebFragment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener  {

	private Globals			mGlobals;	
	private RelativeLayout 	rl_profile_photo;
	private ImageView		iv_menu_photo;
	private TextView		tv_menu_name;
	private TextView		tv_menu_grade;
	private TextView		tv_menu_dept;
	private ImageView		iv_logo_lable;
	private GridView		gv_menu;
	private Button			btn_setting;
    private MenuAdapter   	mAdapter;
    private SlidingMenu   	mSlidingMenu;
	
    private ArrayList<MenuData>	mMenu;
	private int 			mOldMenuPosition;
	private boolean			isSetting = true;
	
	Handler mHandler;
	
	/**
	 * The handler acts only on Const.HANDLE_MESSAGE_PUSH_MESSAGE. setPushFragment dereferences
	 * mMenu and mAdapter, which setMenuInfo assigns, so that message has to arrive after the menu
	 * has loaded.
	 */
	public MenuFragment(){
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case Const.HANDLE_MESSAGE_PUSH_MESSAGE:
					setPushFragment();
					break;
				}
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("SONG", "MENU FRAGMENT");
		// Inflated without a parent, so the layout's root layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_slide_menu, null);
		initView(view);
		return view;
	}
	
    @Override
    public void onResume() {
       super.onResume();
       // The header is refreshed only while this flag is set. The user record comes from the
       // Globals map keyed by the stored user id, and the flag is cleared afterwards so later
       // resumes skip the reload.
       if(mGlobals.changeProfilePhoto) {
    	   UserData userData = mGlobals.getUserDataMap().get(PreferenceUtil.getInstance(getActivity()).getUserId());
    	   Glide.with(getActivity()).load(Const.CNC_HOST + userData.getFile_url()).into(iv_menu_photo);
    	   tv_menu_name.setText(userData.getUserNm());
    	   tv_menu_grade.setText(userData.getJob_grade());
    	   tv_menu_dept.setText(userData.getName());
    	   mGlobals.changeProfilePhoto = false;
       }
    }
	
	private void initView(View view) {
    	mGlobals = Globals.getInstance();
    	// Registered before anything else, so push messages are routed here as soon as the view
    	// exists.
    	mGlobals.pushHandler = mHandler;
		rl_profile_photo 	= (RelativeLayout) view.findViewById(R.id.rl_profile_photo);
		iv_menu_photo 	 	= (ImageView) view.findViewById(R.id.iv_menu_photo);
		tv_menu_name	 	= (TextView) view.findViewById(R.id.tv_menu_name);
		tv_menu_grade 		= (TextView) view.findViewById(R.id.tv_menu_grade);
		tv_menu_dept 		= (TextView) view.findViewById(R.id.tv_menu_dept);
		iv_logo_lable	 	= (ImageView) view.findViewById(R.id.iv_logo_lable);
		gv_menu			 	= (GridView) view.findViewById(R.id.gv_menu);
		btn_setting  		= (Button) view.findViewById(R.id.btn_setting);
		
		rl_profile_photo.setOnClickListener(this);
		iv_logo_lable.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		gv_menu.setOnItemClickListener(this);
		
        // The host activity has to be a SlidingFragmentActivity, or this cast throws.
        mSlidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
        
        // setMenuInfo reads gv_menu.getHeight(), which is 0 until the grid's first layout pass.
        // Posting it 100 ms later gives that pass a chance to run first.
        new Handler().postDelayed(new Runnable() {
                   public void run() {
                	   setMenuInfo();
                   }
               }, 100);
		
	}
	
	private void setMenuInfo() {
 		mMenu = mGlobals.getMenuData();
 		
 		// A pending push id rewrites the flags so only the matching entry is "Y". If no entry
 		// matches, every entry becomes "N" and the loop below opens nothing. The id is consumed so
 		// later calls don't reapply it.
 		if(!TextUtils.isEmpty(mGlobals.pushMenuId)) {	// push로 호출된 메뉴 표시
         	for(int i=0; i<mMenu.size(); i++) {
        		if(mMenu.get(i).getMenuId().equals(mGlobals.pushMenuId)) {
        			mMenu.get(i).setMainMenu("Y");
        			mOldMenuPosition = i;
        		} else {
        			mMenu.get(i).setMainMenu("N");
        		}
         	}
         	mGlobals.pushMenuId = null;
		} 
     	
         // Every "Y" entry gets its screen opened. With two such entries, the second replace wins,
         // and it also ends up in mGlobals.fragment and mOldMenuPosition.
         for(int i=0; i<mMenu.size(); i++) {
        	 if(mMenu.get(i).getMainMenu().equals("Y")) {
        		 if(mMenu.get(i).getMenuId().equals("202001")) {
        			 MainActivity.setRightMenu("");
					 setFragment(new DeptFragment());	 
				 } else if(mMenu.get(i).getMenuId().equals("203002")) {
				 } else if(mMenu.get(i).getMenuId().equals("203003")) { // 스케줄  
					 MainActivity.setRightMenu("203003");
					 setFragment(new ScheduleFragment(mMenu.get(i).getMenuName(), mMenu.get(i).getMenuUrl()));
				 } else if(mMenu.get(i).getMenuId().equals("203004")) { // 예약  
					 MainActivity.setRightMenu("");
					 MainActivity.setMainTitle("예약");
					 setFragment(new ReservationFragment(mMenu.get(i).getMenuUrl()));
				 } else if(mMenu.get(i).getMenuId().equals("203001")) {
					 MainActivity.setRightMenu("203001");	
					 MainActivity.setMainTitle("이메일");
					 setFragment(new MailListFragment());
				 } else if(mMenu.get(i).getMenuId().equals("207001")) {
					 MainActivity.setRightMenu("207001");
					 MainActivity.setMainTitle("협력사");
					 setFragment(new ClientFragment());
				 } else {	//  from url webview
        			 MainActivity.setRightMenu("");
        			 setFragment(new WebFragment(mMenu.get(i).getMenuName(), mMenu.get(i).getMenuUrl()));
        		 }
        		 mGlobals.fragment = mMenu.get(i).getMenuId();
        		 mOldMenuPosition = i;
        	}	
         }
         // Passes a quarter of the grid's height to the adapter, e.g. 800 px gives 200. The value
         // is 0 if the grid was not laid out yet.
         mAdapter = new MenuAdapter(getActivity(), mMenu, gv_menu.getHeight()/4);
         gv_menu.setAdapter(mAdapter);
	}
	
	/**
	 * There are three cases. A calendar seq opens the schedule screen for the entry matching
	 * pushMenuId. Otherwise a push id opens that entry, or, for id 207001, a separate activity.
	 * With neither, the current "Y" entry is reopened.
	 */
	private void setPushFragment() {
		// calendarSeq is only read here, never cleared.
		if(!TextUtils.isEmpty(mGlobals.calendarSeq)) {	// 일정 정보가 있으면 스케줄 메뉴 표시
			for(int i=0; i<mMenu.size(); i++) {
				if(mMenu.get(i).getMenuId().equals(mGlobals.pushMenuId)) {
		        	MainActivity.setRightMenu("203003");
					setFragment(new ScheduleFragment(mMenu.get(i).getMenuName(), mMenu.get(i).getMenuUrl()));
		        	mGlobals.fragment = mGlobals.pushMenuId;
					mMenu.get(i).setMainMenu("Y");
					mOldMenuPosition = i;
				} else {
					mMenu.get(i).setMainMenu("N");
				}
			}
		} else if(!TextUtils.isEmpty(mGlobals.pushMenuId)){		// push로 호출된 메뉴 표시
			// This path starts ClientShareActivity on top and leaves the flags, mGlobals.fragment
			// and mOldMenuPosition unchanged. CLEAR_TOP removes activities above an existing
			// ClientShareActivity in the task.
			if(mGlobals.pushMenuId.equals("207001")) {
                Intent intent = new Intent(getActivity(), ClientShareActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("push", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			} else {
				for(int i=0; i<mMenu.size(); i++) {
					if(mMenu.get(i).getMenuId().equals(mGlobals.pushMenuId)) {
		        		MainActivity.setRightMenu("");
		        		setFragment(new WebFragment(mMenu.get(i).getMenuName(), mMenu.get(i).getMenuUrl()));
		        		mGlobals.fragment = mGlobals.pushMenuId;
		        		mMenu.get(i).setMainMenu("Y");
	   				 	mOldMenuPosition = i;
		        	} else {
		        		mMenu.get(i).setMainMenu("N");
		        	}
				}
			}
		} else {	
			// Each "Y" entry is reopened as a WebFragment, whatever its id.
			for(int i=0; i<mMenu.size(); i++) {			// 선택된 메인 메뉴 표시
				if(mMenu.get(i).getMainMenu().equals("Y")) {
					MainActivity.setRightMenu("");
	        		setFragment(new WebFragment(mMenu.get(i).getMenuName(), mMenu.get(i).getMenuUrl()));
	        		mGlobals.fragment = mMenu.get(i).getMenuId();
	   			    mOldMenuPosition = i;
	        	}	
	         }
		}
		// Clearing the id lets the next push start fresh. The adapter then redraws every item from
		// its flag.
		if(!TextUtils.isEmpty(mGlobals.pushMenuId)) 
			mGlobals.pushMenuId = null;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Always replaces whatever occupies content_frame. commitAllowingStateLoss lets this run from
	 * delayed runnables or push messages after the activity saved state, without throwing. Such a
	 * change can be lost if the activity is later restored.
	 */
	private void setFragment(Fragment newFragment) {
		FragmentManager fragmentManager = ((SlidingFragmentActivity) getActivity()).getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, newFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // Tapping the entry that is already current only closes the menu.
		 if(!mMenu.get(position).getMenuId().equals(mGlobals.fragment)) {
			 setMenuBtnSelected(parent, position);
			 
			 // The first grid cell always opens DeptFragment, whatever its id.
			 if(position == 0) { // 부서 
				 MainActivity.setRightMenu("");
				 setFragment(new DeptFragment());	 
			 } else if(TextUtils.isEmpty(mMenu.get(position).getMenuUrl())) {
				 if(mMenu.get(position).getMenuId().equals("203001")) {
					 MainActivity.setRightMenu("203001");	
					 MainActivity.setMainTitle("이메일");
					 setFragment(new MailListFragment());
				 } else {
					 MainActivity.setRightMenu("");
					 setFragment(new TempFragment(mMenu.get(position).getMenuName()));
				 }
			 } else if(mMenu.get(position).getMenuId().equals("203003")) { // 스케줄	
				 MainActivity.setRightMenu("203003");
				 setFragment(new ScheduleFragment(mMenu.get(position).getMenuName(), mMenu.get(position).getMenuUrl()));
			 } else if(mMenu.get(position).getMenuId().equals("203004")) { // 예약  
				 MainActivity.setRightMenu("");
				 MainActivity.setMainTitle("예약");
				 setFragment(new ReservationFragment(mMenu.get(position).getMenuUrl()));	 
			 }  else {
	        	 MainActivity.setRightMenu("");
	        	 setFragment(new WebFragment(mMenu.get(position).getMenuName(), mMenu.get(position).getMenuUrl()));
        	 } 
        	 // Recorded before the menu closes, so a quick second tap on the same entry takes the
        	 // close-only path.
        	 mGlobals.fragment = mMenu.get(position).getMenuId();
        	 // Closing waits 300 ms after the replace is committed. The else branch closes at once
        	 // since the content does not change.
        	 new Handler().postDelayed(new Runnable() {
                   public void run() {
                       mSlidingMenu.showContent();
                   }
               }, 300);
		 } else {
			 mSlidingMenu.showContent();
		 }
	}
	
	/**
	 * Recolors views directly instead of rebinding the adapter. getChildAt takes an index among
	 * visible children, so the first visible position is subtracted from the adapter position.
	 */
	private void setMenuBtnSelected(AdapterView<?> parent, int position) {
		// Resetting isSetting makes the next settings tap close the menu with a delay again.
		isSetting = true;
		btn_setting.setBackgroundResource(R.drawable.btn_setting_nor);
		mMenu.get(position).setMainMenu("Y");
		// E.g. position 7 with first visible 4 reads child 3. Its first child holds rl_menu_item,
		// whose children 1 and 2 carry the icon and the name.
		View rl_pre = ((RelativeLayout) parent.getChildAt(position - parent.getFirstVisiblePosition())).getChildAt(0);
		RelativeLayout rl_menu_view = (RelativeLayout) rl_pre.findViewById(R.id.rl_menu_item);
		TextView tv_slidemenu_name = (TextView) rl_menu_view.getChildAt(2).findViewById(R.id.tv_slidemenu_name);
		ImageView iv_slidemenu_nor = (ImageView) rl_menu_view.getChildAt(1).findViewById(R.id.iv_slidemenu_icon_nor);
		tv_slidemenu_name.setTextColor(Color.parseColor("#fb6e52"));
		iv_slidemenu_nor.setVisibility(View.INVISIBLE);
	
		// After the settings button, mGlobals.fragment is null and every flag is already "N", so
		// the old item is left alone.
		if(mOldMenuPosition < mMenu.size() &&!TextUtils.isEmpty(mGlobals.fragment)) {
			// An item scrolled out of sight has no view; the adapter draws it from its flag.
			View oldItem = parent.getChildAt(mOldMenuPosition - parent.getFirstVisiblePosition());
			if(oldItem != null) {
				rl_pre = ((RelativeLayout) oldItem).getChildAt(0);
				rl_menu_view = (RelativeLayout) rl_pre.findViewById(R.id.rl_menu_item);
				TextView tv_slidemenu_name_pre = (TextView) rl_menu_view.getChildAt(2).findViewById(R.id.tv_slidemenu_name);
				ImageView iv_slidemenu_nor_pre = (ImageView) rl_menu_view.getChildAt(1).findViewById(R.id.iv_slidemenu_icon_nor);
				tv_slidemenu_name_pre.setTextColor(Color.parseColor("#7b818d"));
				iv_slidemenu_nor_pre.setVisibility(View.VISIBLE);
			}
			mMenu.get(mOldMenuPosition).setMainMenu("N");
		
		}	
		// Remembered so the next selection knows which item to un-highlight.
		mOldMenuPosition = position;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.rl_profile_photo :
				Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				// Marks that the settings screen should be opened with the delayed close next
				// time.
				isSetting = true;
				break;	
			case R.id.iv_logo_lable :
				// Opens an external product page through whatever app handles ACTION_VIEW for that
				// URI.
				Intent intentProduct = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.vendor.example/product/"));
				startActivity(intentProduct);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case R.id.btn_setting :
				btn_setting.setBackgroundResource(R.drawable.btn_setting_pre);
				// Clearing every flag and mGlobals.fragment means any menu item tapped next counts
				// as a change, since no id equals null.
				for(int i=0; i<mMenu.size(); i++) {
					mMenu.get(i).setMainMenu("N");
				}
				mGlobals.fragment = null;
				mAdapter.notifyDataSetChanged();

				MainActivity.setRightMenu("");
				setFragment(new CncSettingFragment());
				// Only the first settings open after a menu or profile tap waits 300 ms. The
				// runnable then clears isSetting, so repeated settings taps close at once.
				if(isSetting) {
					new Handler().postDelayed(new Runnable() {
		                   public void run() {
		                       mSlidingMenu.showContent();
		                       isSetting = false;
		                   }
		               }, 300);
				} else {
					mSlidingMenu.showContent();
				}
				break;
		}
	}
}

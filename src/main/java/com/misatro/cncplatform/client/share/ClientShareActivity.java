/*
 * Hosts two tabs in a ViewPager: the share-request fragment at index 0 and the submit fragment at
 * index 1. Header tab taps and page swipes both update mTapState and call tabClick, so the
 * highlighted tab follows the visible page either way. When the activity is started or
 * re-delivered with a "push" extra set to true, it also asks ClientListRequest to reload the
 * client list.
 */
package com.misatro.cncplatform.client.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientListRequest;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.ArrayList;

public class ClientShareActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener {
	private ClientRequestFragment mClientRequestFragment;
	private ClientSubmitFragment mClientSubmitFragment;
	
	private RelativeLayout rl_client_share_request_tab;
	private RelativeLayout rl_client_share_submit_tab;
	
	private TextView tv_client_share_request_tab;
	private TextView tv_client_share_submit_tab;

	private ViewPager viewpager;

	/**
	 * These constants are also the fragment indices in mFragmentList and the pager page numbers.
	 */
	private final int TAP_CLIENT_SHARE_REQUEST = 0;
	private final int TAP_CLIENT_SHARE_SUBMIT = 1;
	private int mTapState = TAP_CLIENT_SHARE_REQUEST;

	private ArrayList<Fragment> mFragmentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_share);
		
		if(getIntent().getBooleanExtra("push", false)){
			new ClientListRequest(ClientShareActivity.this).getClientList();
		}
		
		mClientRequestFragment = new ClientRequestFragment();
		mClientSubmitFragment = new ClientSubmitFragment();
		
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent.getBooleanExtra("push", false)){
			new ClientListRequest(ClientShareActivity.this).getClientList();
		}
	}

	/**
	 * 인터페이스 정의 
	 * */
	private void initView() {
		mFragmentList = new ArrayList<Fragment>();
		// Each fragment is inserted at the index of its tab constant, so page numbers and tab
		// states match.
		mFragmentList.add(TAP_CLIENT_SHARE_REQUEST, mClientRequestFragment);
		mFragmentList.add(TAP_CLIENT_SHARE_SUBMIT, mClientSubmitFragment);

		rl_client_share_request_tab = (RelativeLayout)findViewById(R.id.rl_client_share_request_tab);
		rl_client_share_submit_tab = (RelativeLayout)findViewById(R.id.rl_client_share_submit_tab);
		
		tv_client_share_request_tab = (TextView)findViewById(R.id.tv_client_share_request_tab);
		tv_client_share_submit_tab = (TextView)findViewById(R.id.tv_client_share_submit_tab);

		rl_client_share_request_tab.setOnClickListener(this);
		rl_client_share_submit_tab.setOnClickListener(this);
		
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		// Returns the same two fragment instances held in mFragmentList rather than creating new
		// ones.
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		});
		viewpager.setOnPageChangeListener(this);
		// The stored favorite category is turned into a tab by subtracting one. For example, 1
		// gives the request tab (0) and 2 gives the submit tab (1).
		mTapState = PreferenceUtil.getInstance(this).getFavoriteCategory() - 1;
		viewpager.setCurrentItem(mTapState, true);
		// Called directly because setCurrentItem to the page already shown does not fire
		// onPageSelected, which would leave the tabs unstyled.
		tabClick();
	}

	/**
	 * Gives the active tab the orange text and the pressed background, and gives the other tab the
	 * grey text and the normal background. A state other than 0 or 1 changes nothing.
	 */
	protected void tabClick() {
		if(mTapState == TAP_CLIENT_SHARE_REQUEST) {
			tv_client_share_request_tab.setTextColor(Color.parseColor("#fb6e52"));
			tv_client_share_submit_tab.setTextColor(Color.parseColor("#e5e6ec"));
			
			rl_client_share_request_tab.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
			rl_client_share_submit_tab.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
		} else if(mTapState == TAP_CLIENT_SHARE_SUBMIT) {
			tv_client_share_request_tab.setTextColor(Color.parseColor("#e5e6ec"));
			tv_client_share_submit_tab.setTextColor(Color.parseColor("#fb6e52"));
			
			rl_client_share_request_tab.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
			rl_client_share_submit_tab.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mTapState = position;
		tabClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_client_share_request_tab:
				// A tap on the tab already active does nothing.
				if(mTapState != TAP_CLIENT_SHARE_REQUEST) {
					mTapState = TAP_CLIENT_SHARE_REQUEST;
					// This page change may also fire onPageSelected, which sets the same state and
					// styles the tabs again.
					viewpager.setCurrentItem(mTapState, true);
					
					tabClick();
				}
				break;
	
			case R.id.rl_client_share_submit_tab:
				if(mTapState != TAP_CLIENT_SHARE_SUBMIT) {
					mTapState = TAP_CLIENT_SHARE_SUBMIT;
					viewpager.setCurrentItem(mTapState, true);
					
					tabClick();
				}
				break;
		}
	}
}

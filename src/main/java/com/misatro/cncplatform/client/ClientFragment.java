/*
 * Shows a customer page and a partner page in a ViewPager under two tab headers, keeping the
 * header highlight, the current page and mTapState in step whether the user taps a header or
 * swipes. On resume, if MainActivity's add flag is set, it reloads the shared client lists from
 * the server and asks both pages to refresh, clearing the flag only after a successful load. When
 * its view is destroyed it clears the selection flag of every company in the global department
 * list.
 */
package com.misatro.cncplatform.client;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;

import java.util.ArrayList;

public class ClientFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/* 고객사 탭 클릭 값 */
	private final int TAP_CUSTOMER_CLIENT = 0;
	/* 협력사 탭 클릭 값 */
	private final int TAP_PROVIDER_CLIENT = 1;
	/**
	 * Holds a page index: TAP_CUSTOMER_CLIENT is page 0 and TAP_PROVIDER_CLIENT is page 1, so
	 * pager positions and tab states are the same numbers.
	 */
	private int mTapState = TAP_CUSTOMER_CLIENT;
	// 글로벌에서 선언된 단수
	private Globals mGlobals;
	
	/*
	 * 클라이언트 현황
	 * ###############################################################
	 * */
	private ClientCostomerFragment mClientCostomerFragment;
	private ClientProviderFragment mClientProviderFragment;
	// 고객사, 협력사 페이지 목록
	private ArrayList<Fragment> mFragmentList;
	private ViewPager viewpager;
	// 고객사 클릭
	private RelativeLayout rl_customer;
	// 협력사 클릭
	private RelativeLayout rl_provider;
	// 고객사 네임텍
	private TextView tv_customer;
	// 협력사 네임텍
	private TextView tv_provider;
	// 메인 뷰
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// layout 설정
		mView = inflater.inflate(R.layout.fragment_client, null);
		
		// 하위 프래그먼트 생성
		mClientCostomerFragment = new ClientCostomerFragment();
		mClientProviderFragment = new ClientProviderFragment();
		// A view made again (or a recreated screen) shows the pages the child manager kept, and
		// the pager does not ask getItem for them; onResume must refresh those.
		for(Fragment f : getChildFragmentManager().getFragments()) {
			if(f instanceof ClientCostomerFragment) mClientCostomerFragment = (ClientCostomerFragment) f;
			if(f instanceof ClientProviderFragment) mClientProviderFragment = (ClientProviderFragment) f;
		}
		// 글로벌
		mGlobals = Globals.getInstance();
		
		// view 초기화
		initView();
		return mView;
	}
	
	private void initView() {
		Log.e("SONG", "initView");
		// The list is rebuilt each time the view is created; its indexes must match the tab
		// constants because onPageSelected copies the position into mTapState.
		mFragmentList = new ArrayList<Fragment>();
		
		// 고객사, 협력사 페이지
		mFragmentList.add(TAP_CUSTOMER_CLIENT, mClientCostomerFragment);
		mFragmentList.add(TAP_PROVIDER_CLIENT, mClientProviderFragment);

		//  고객사, 협력사 클릭
		rl_customer = (RelativeLayout) mView.findViewById(R.id.rl_customer);
		rl_provider = (RelativeLayout) mView.findViewById(R.id.rl_provider);
		
		// 네임텍
		tv_customer = (TextView) mView.findViewById(R.id.tv_customer);
		tv_provider = (TextView) mView.findViewById(R.id.tv_provider);
		
		rl_customer.setOnClickListener(this);
		rl_provider.setOnClickListener(this);
		
		viewpager = (ViewPager) mView.findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}
			
			@Override
			public Fragment getItem(int i) {
				// FragmentPagerAdapter calls this only for a position with no fragment already in
				// the child manager; otherwise it reuses the kept one.
				return mFragmentList.get(i);
			}
		});

		// Swipes arrive at onPageSelected, which keeps the tab headers in step with the page.
		viewpager.setOnPageChangeListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// 선택 상태 초기화
		for(int i=0; i<mGlobals.getClientDeptList().size(); i++) {
			if(mGlobals.getClientDeptList().get(i).getSelected() == true) {
				mGlobals.getClientDeptList().get(i).setSelected(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(MainActivity.mClientAddState) {
			// getClientList blocks this main-thread call until the request and the parsing finish.
			// On failure the flag stays true, so the next resume tries again.
			if(new ClientListRequest(getActivity()).getClientList()) {
				// 다시 돗구
				MainActivity.mClientAddState = false;
				
				mClientCostomerFragment.refreshClientList();
				mClientProviderFragment.refreshClientList();
			}
		}
	}

	/**
	 * 선택된 탭에 맞게 탭 색상과 배경을 바꾼다.
	 */
	protected void tabClick() {
		// Puts the highlight text color and pressed background on the active tab and the plain
		// ones on the other; any other state changes nothing.
		if (mTapState == TAP_CUSTOMER_CLIENT) {
			tv_customer.setTextColor(Color.parseColor("#fb6e52"));
			tv_provider.setTextColor(Color.parseColor("#e5e6ec"));
			
			rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
			rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
		} else if (mTapState == TAP_PROVIDER_CLIENT) {
			tv_customer.setTextColor(Color.parseColor("#e5e6ec"));
			tv_provider.setTextColor(Color.parseColor("#fb6e52"));
			
			rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
			rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
		}
	}
	
	/**
	 * Tab 클릭 이벤트
	 * 
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			// 고객사 클릭
			case R.id.rl_customer:
				// Tapping the tab that is already active does nothing.
				if (mTapState == TAP_CUSTOMER_CLIENT)
					return;
				
				mTapState = TAP_CUSTOMER_CLIENT;
				// When the page changes, the pager also calls onPageSelected, so tabClick runs
				// again there with the same state.
				viewpager.setCurrentItem(mTapState, true);
				tabClick();
				break;
			// 협력사 클릭
			case R.id.rl_provider:
				if (mTapState == TAP_PROVIDER_CLIENT)
					return;
				
				mTapState = TAP_PROVIDER_CLIENT;
				viewpager.setCurrentItem(mTapState, true);
				tabClick();
				break;
			
			default:
				break;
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
		// Page 0 or 1 maps directly onto the tab constants.
		mTapState = position;
		tabClick();
	}
}

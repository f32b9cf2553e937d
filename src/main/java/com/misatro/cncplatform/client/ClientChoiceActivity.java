/*
 * Lets the user pick a client from two pages, customer and provider, shown in a ViewPager with
 * both fragments created in choice mode. A tab bar and the pager are kept in step through
 * mTapState, whose values double as page indices. On resume, if MainActivity marks that a client
 * was added, the client list is reloaded from the server and both fragments are refreshed. On
 * destroy, the selection flags on the Globals client department list are cleared.
 */
package com.misatro.cncplatform.client;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;

import java.util.ArrayList;

/**
 * 거래처 선택
 */
public class ClientChoiceActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private ClientCostomerFragment mClientCostomerFragment;
	private ClientProviderFragment mClientProviderFragment;
	private ArrayList<Fragment> mFragmentList;
	private Globals mGlobals;
	
	// 액션바 변수
	private TextView tv_detail_title;
	private RelativeLayout rl_customer;
	private RelativeLayout rl_provider;
	private TextView tv_customer;
	private TextView tv_provider;
	private ViewPager viewpager;
	
	/**
	 * The constant values equal the page indices in mFragmentList, so mTapState is passed straight
	 * to setCurrentItem.
	 */
	private final int TAP_CUSTOMER_CLIENT = 0; 
	private final int TAP_PROVIDER_CLIENT = 1; 
	private int mTapState = TAP_CUSTOMER_CLIENT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_client);
		
		mClientCostomerFragment = new ClientCostomerFragment();
		Bundle customerArgs = new Bundle(1);
		// The choiceMode argument is true for both pages, so each fragment opens in choice mode.
		customerArgs.putBoolean("choiceMode", true);
		mClientCostomerFragment.setArguments(customerArgs);
		
		mClientProviderFragment = new ClientProviderFragment();
		Bundle providerArgs = new Bundle(1);
		providerArgs.putBoolean("choiceMode", true);
		mClientProviderFragment.setArguments(providerArgs);
		// A recreated screen shows the pages its manager kept, and the pager does not ask getItem
		// for them; onResume must refresh those.
		for(Fragment f : getSupportFragmentManager().getFragments()) {
			if(f instanceof ClientCostomerFragment) mClientCostomerFragment = (ClientCostomerFragment) f;
			if(f instanceof ClientProviderFragment) mClientProviderFragment = (ClientProviderFragment) f;
		}
		
		// Kept for onDestroy, which clears selection state in this shared instance.
		mGlobals = Globals.getInstance();
		
		initView();
	}
	
	private void initView(){
		Log.e("SONG", "initView");
		
		// The insertion order fixes the page index: customer is page 0 and provider is page 1,
		// matching the tab constants.
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(0, mClientCostomerFragment);
		mFragmentList.add(1, mClientProviderFragment);
		
		rl_customer = (RelativeLayout) findViewById(R.id.rl_customer);
		rl_provider = (RelativeLayout) findViewById(R.id.rl_provider);
		tv_customer = (TextView) findViewById(R.id.tv_customer);
		tv_provider = (TextView) findViewById(R.id.tv_provider);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_title.setVisibility(View.VISIBLE);
		
		rl_customer.setOnClickListener(this);
		rl_provider.setOnClickListener(this);

		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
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
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The selected flags live in the shared Globals list, so they are reset here or they would
		// persist after this screen closes.
		for(int i=0;i<mGlobals.getClientDeptList().size();i++){
			mGlobals.getClientDeptList().get(i).setSelected(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// 거래처 추가 화면으로 넘어갔다 온 경우
		  if (MainActivity.mClientAddState) {
			  
			  // 거래처 정보 받아옴. (추가 하고 난후 리스트를 서버에서 받아와야 한다.)
			  if (new ClientListRequest(ClientChoiceActivity.this).getClientList()) {
				  // The flag is cleared only when the reload reports success; on failure it stays
				  // set, so the next onResume tries again.
				  MainActivity.mClientAddState = false;
				  // 갱신후 Fragment Ui 갱신
				  mClientCostomerFragment.refreshClientList();
				  mClientProviderFragment.refreshClientList();
			  }
			  
		  }
	
	}

	/**
	 * 탭클릭 이벤트
	 */
	protected void tabClick(){
		
		// The active tab gets the highlight colour and the pressed background, and the other tab
		// gets the plain ones.
		if(mTapState == TAP_CUSTOMER_CLIENT){
			tv_customer.setTextColor(Color.parseColor("#fb6e52"));
			tv_provider.setTextColor(Color.parseColor("#e5e6ec"));
			rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
			rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
			
		}else if(mTapState == TAP_PROVIDER_CLIENT){
			tv_customer.setTextColor(Color.parseColor("#e5e6ec"));
			tv_provider.setTextColor(Color.parseColor("#fb6e52"));
			rl_customer.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
			rl_provider.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 고객사 거래처 클릭시 이벤트
		case R.id.rl_customer: 
			// A tap on the tab already shown does nothing. Otherwise setCurrentItem changes the
			// page, which also fires onPageSelected and sets the same state again.
			if(mTapState != TAP_CUSTOMER_CLIENT){
				mTapState = TAP_CUSTOMER_CLIENT;
				
				viewpager.setCurrentItem(mTapState, true);
				tabClick();
			}
			break;
			
		// 외주처 거래처 클릭시 이벤트
		case R.id.rl_provider:
			if(mTapState != TAP_PROVIDER_CLIENT){
				mTapState = TAP_PROVIDER_CLIENT;
				
				viewpager.setCurrentItem(mTapState, true);
				tabClick();
			}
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
		// A swipe updates mTapState, so the tab-click checks in onClick compare against the page
		// actually shown.
		this.mTapState = position;
		tabClick();
	}
	
	
}

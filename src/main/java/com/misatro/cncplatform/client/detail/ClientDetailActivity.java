/*
 * Shows a swipeable detail view for a set of clients taken from the global client list, with a
 * header showing the current client's company logo and name. onCreate builds mClientArr from the
 * intent extras, and initView then sets the header and opens the pager on the chosen member.
 * Swiping or pressing the arrow buttons changes the page, and each page change refreshes the
 * header and arrow visibility through setClientInfo. Tapping the logo opens a company dialog for
 * the selected client. The activity adds itself to Globals.mActivityList while it exists.
 */
package com.misatro.cncplatform.client.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.client.ClientData;
import com.misatro.cncplatform.property.Globals;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

public class ClientDetailActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener {
	/**
	 * Each pager page is built from mClientArr, so the page index and the list index are the same.
	 */
	private ViewPager vp_client_detail;
	private PagerAdapter mPagerAdapter;
	protected Fragment mFrag;
	private ArrayList<ClientData> mClientArr;
	private RelativeLayout rl_client_company_logo;
	private ImageView iv_client_company_logo;
	private TextView tv_client_company_name;
	private ImageButton ib_slide_left;
	private ImageButton ib_slide_right;
	/**
	 * Index into mClientArr of the client shown in the header; it also chooses which client the
	 * logo dialog opens.
	 */
	private int mSelectUserPosition;
	private Globals mGlobals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_detail);

		// Removed again in onDestroy.
		Globals.mActivityList.add(this);
		String type = getIntent().getStringExtra("type");
		String choiceSeq = getIntent().getStringExtra("choiceSeq");

		mGlobals = Globals.getInstance();
		mClientArr = new ArrayList<ClientData>();
		
		// Any type other than "default" or "solo" leaves mClientArr empty, so the pager has no
		// pages and the logo tap does nothing.
		if(type.equals("default")){
			ArrayList<String> seqList = getIntent().getStringArrayListExtra("seqList");
			
			// Entries keep the order of the global list, not of seqList: with a global list [A, B,
			// C] and seqList ["C", "A"], mClientArr becomes [A, C]. A seq repeated in seqList adds
			// that client once per repeat.
			for(int i = 0; i < mGlobals.getClientList().size(); i++) {
				for(int j = 0; j < seqList.size(); j++) {	
					if(mGlobals.getClientList().get(i).getClientMemberSeq().equals(seqList.get(j))){
						mClientArr.add(mGlobals.getClientList().get(i));
					}
				}
			}
		} else if(type.equals("solo")) {
			// Adds every global client whose member seq equals choiceSeq, which is usually one
			// entry.
			for(int i = 0; i < mGlobals.getClientList().size(); i++){
				if(mGlobals.getClientList().get(i).getClientMemberSeq().equals(choiceSeq)){
					mClientArr.add(mGlobals.getClientList().get(i));
				}
			}
		}
		
		initView(choiceSeq);
	}

	/**
	 * 인터페이스 정의 
	 * */
	private void initView(String memberSeq) {

		vp_client_detail = (ViewPager)findViewById(R.id.vp_client_detail);
		rl_client_company_logo = (RelativeLayout)findViewById(R.id.rl_client_company_logo);
		iv_client_company_logo = (ImageView)findViewById(R.id.iv_client_company_logo);
		tv_client_company_name = (TextView)findViewById(R.id.tv_client_company_name);
		ib_slide_left = (ImageButton)findViewById(R.id.ib_slide_left);
		ib_slide_right = (ImageButton)findViewById(R.id.ib_slide_right);

		rl_client_company_logo.setOnClickListener(this);
		ib_slide_left.setOnClickListener(this);
		ib_slide_right.setOnClickListener(this);

		// Finds where choiceSeq sits in the filtered list. If several entries match, the last one
		// wins. If none match, mSelectUserPosition stays 0 and the header is not filled here.
		for(int i = 0; i < mClientArr.size(); i++) {
			if(mClientArr.get(i).getClientMemberSeq().equals(memberSeq)) {
				setClientInfo(i);
			}
		}
 
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		vp_client_detail.setAdapter(mPagerAdapter);
		// The page listener is attached after this jump, so opening on the selected page does not
		// call setClientInfo a second time. The loop above has already set the header.
		vp_client_detail.setCurrentItem(mSelectUserPosition);
		vp_client_detail.setOnPageChangeListener(this);
	}

	/**
	 * Records the selected index and updates the header. An arrow is hidden when there is no page
	 * in its direction. For example, with 3 clients, position 0 hides left, 2 hides right, and 1
	 * shows both. A single client hides both arrows.
	 */
	private void setClientInfo(final int position) {
		mSelectUserPosition = position;
		if(mClientArr.size() == 1) {
			ib_slide_left.setVisibility(View.INVISIBLE);
			ib_slide_right.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			ib_slide_left.setVisibility(View.INVISIBLE);
			if(mClientArr.size() > 1) {
				ib_slide_right.setVisibility(View.VISIBLE);
			}
		} else if (mClientArr.size() == position + 1) {
			ib_slide_right.setVisibility(View.INVISIBLE);
			ib_slide_left.setVisibility(View.VISIBLE);
		} else {
			ib_slide_left.setVisibility(View.VISIBLE);
			ib_slide_right.setVisibility(View.VISIBLE);
		}
		
		// The logo is loaded from the server host joined with the client's file path.
		Glide.with(ClientDetailActivity.this).load(Const.CNC_HOST + mClientArr.get(position).getFileUrl()).into(iv_client_company_logo);
		tv_client_company_name.setText(mClientArr.get(position).getCompanyName());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Runs for swipes and for arrow-driven page changes alike, so the header always follows
		// the visible page.
		setClientInfo(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_slide_left:
				// 왼쪽 화살표 버튼
				if(vp_client_detail.getCurrentItem() > 0) {
					vp_client_detail.setCurrentItem(vp_client_detail.getCurrentItem() - 1);
				}
				break;
	
			case R.id.ib_slide_right:
				// 오른쪽 화살표 버튼
				if(mPagerAdapter.getCount() > vp_client_detail.getCurrentItem()) {
					vp_client_detail.setCurrentItem(vp_client_detail.getCurrentItem() + 1);
				}
				break;
	
			case R.id.rl_client_company_logo:
				// 회사 로고 클릭 (no member found for the intent's seqs: no company to show)
				if(mClientArr.isEmpty()) break;
				// Passes the client seq of the entry selected in the header, which is not the
				// member seq used for filtering.
				ClientCompanyInfoDialog dialog = new ClientCompanyInfoDialog(ClientDetailActivity.this, mClientArr.get(mSelectUserPosition).getClientSeq());
				dialog.show();
				break;
		}
	}

	// Fragment Adapter
	private class PagerAdapter extends  FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment gets the whole list plus its index, not only its own client.
			return ClientDetailFragment.create(position, mClientArr);
		}

		@Override
		public int getCount() {
			return mClientArr.size();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globals.mActivityList.remove(this); // added in onCreate; a closed screen leaves the list
	}
}

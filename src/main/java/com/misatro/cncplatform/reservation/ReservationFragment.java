/*
 * Hosts a two-page ViewPager under a pair of tab headers, with ReservationRoomStateFragment as
 * page 0 and ReservationMyStateFragment as page 1. Taps on a header and swipes of the pager both
 * set mTapState and then call tabClick, which repaints both headers so the selected one stands
 * out. onCreateView creates the page fragments and initView puts them in the pager. onResume runs
 * initView again when the static isRefresh flag has been set.
 */
package com.misatro.cncplatform.reservation;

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

import com.misatro.cncplatform.R;

import java.util.ArrayList;
import com.misatro.cncplatform.property.Const;

/**
 * 회의실 상태 || 나의 예약 화면
 */
public class ReservationFragment extends Fragment implements View.OnClickListener,
ViewPager.OnPageChangeListener {

    /**
     * These tab constants are also pager page indices. onPageSelected copies the page position
     * straight into mTapState, so the values must match the order in which initView adds the
     * fragments.
     */
    private final int TAP_ROOM_RESERVATION_STATE = 0;
    private final int TAP_MY_RESERVATION_STATE = 1;
    private final String mUrl;
    private View mView;
    private RelativeLayout rl_room_state, rl_my_state;
    private TextView tv_room_state, tv_my_state;
    private ViewPager viewpager;
    private ArrayList<Fragment> mFragmentList;
    private int mTapState = TAP_ROOM_RESERVATION_STATE;
    ReservationRoomStateFragment mRoomFragment;
    ReservationMyStateFragment mMyFragment;
    /**
     * Static, so every instance shares it. When it is true at onResume, the views and pager
     * adapter are rebuilt once and the flag is cleared.
     */
    public static boolean isRefresh = false;
    
    public ReservationFragment() {
        this("");
    }

    /**
     * The path is appended to Const.CNC_HOST. The no-argument constructor passes an empty path,
     * which leaves the host alone.
     */
    public ReservationFragment(String path) {
        mUrl = Const.CNC_HOST + path;
        Log.e("DEV", "Reservation Url = " + mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reservation, null);
        
        mRoomFragment = new ReservationRoomStateFragment();
        mMyFragment = new ReservationMyStateFragment();
        
        initView();
        return mView;
    }
    
    private void initView() {
        Log.e("DEV", "initView");
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(0, mRoomFragment);
        mFragmentList.add(1, mMyFragment);

        rl_room_state = (RelativeLayout) mView.findViewById(R.id.rl_room_state);
        rl_my_state = (RelativeLayout) mView.findViewById(R.id.rl_my_state);

        tv_room_state = (TextView) mView.findViewById(R.id.tv_room_state);
        tv_my_state = (TextView) mView.findViewById(R.id.tv_my_state);

        rl_room_state.setOnClickListener(this);
        rl_my_state.setOnClickListener(this);

        viewpager = (ViewPager) mView.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The adapter serves pages straight from mFragmentList, so its count is two here.
        viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

        });
        // Registering this fragment means swipes reach onPageSelected, which keeps the headers in
        // step with the visible page.
        viewpager.setOnPageChangeListener(this);        
    }
    
    @Override
    public void onResume() {        
        super.onResume();
        if(isRefresh) {
            initView();
            isRefresh = false;
        }
        
    }
    
    @SuppressWarnings("deprecation")
    protected void tabClick() {
        // Gives the selected header the accent text color and pressed background, and dims the
        // other header. Any mTapState other than the two constants leaves both headers unchanged.
        if (mTapState == TAP_ROOM_RESERVATION_STATE) {
            tv_room_state.setTextColor(Color.parseColor("#fb6e52"));
            tv_my_state.setTextColor(Color.parseColor("#e5e6ec"));

            rl_room_state
                    .setBackgroundResource(R.drawable.btn_reservation_tab_pre);
            rl_my_state
                    .setBackgroundResource(R.drawable.btn_reservation_tab_nor);
        } else if (mTapState == TAP_MY_RESERVATION_STATE) {
            tv_room_state.setTextColor(Color.parseColor("#e5e6ec"));
            tv_my_state.setTextColor(Color.parseColor("#fb6e52"));

            rl_room_state
                    .setBackgroundResource(R.drawable.btn_reservation_tab_nor);
            rl_my_state
                    .setBackgroundResource(R.drawable.btn_reservation_tab_pre);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_room_state: // 회의실 상태
            // Nothing happens if the tapped header is already selected. Otherwise the pager
            // scrolls with animation and the headers are repainted at once; onPageSelected then
            // repaints them again for the new page.
            if (mTapState != TAP_ROOM_RESERVATION_STATE) {
                mTapState = TAP_ROOM_RESERVATION_STATE;                
                viewpager.setCurrentItem(mTapState, true);
                tabClick();
            }
            break;

        case R.id.rl_my_state: // 나의 예약
            if (mTapState != TAP_MY_RESERVATION_STATE) {
                mTapState = TAP_MY_RESERVATION_STATE;                
                viewpager.setCurrentItem(mTapState, true);
                tabClick();
            }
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
        // Page positions equal the tab constants, so a swipe to page 1 selects the own-reservation
        // tab.
        mTapState = position;
        tabClick();
    }

}

/*
 * Hosts two swipeable pages, department favorites at index 0 and client favorites at index 1, with
 * tab headers and a header button that switches between modify and save. mTapState tracks the
 * current page and decides which fragment the modify and save buttons act on. Page changes,
 * whether from swipes or tab clicks, take both fragments out of reorder mode. When the public
 * static isRefresh flag is set, the next onResume rebuilds the pager and views and clears the
 * flag.
 */
package com.misatro.cncplatform.favorite;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.util.ArrayList;

public class FavoriteDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Globals mGlobals = null;

    private FavoriteDeptFragment mDeptFragment = null;
    private FavoriteClientFragment mClientFragment = null;

    private RelativeLayout rl_favorite_dept_tab = null;
    private RelativeLayout rl_favorite_client_tab = null;

    private TextView tv_favorite_dept_tab = null;
    private TextView tv_favorite_client_tab = null;

    private Button btn_favorite_modify = null;
    private Button btn_favorite_save = null;

    private Button btn_top_home = null;

    private ViewPager viewpager = null;

    private ArrayList<Fragment> mFragmentList = null;

    public static boolean isRefresh = false;

    private final int TAP_FAVORITE_DEPT = 0;
    private final int TAP_FAVORITE_CLIENT = 1;
    private final int RIGHT_BTN_MODIFY = 1000;
    private final int RIGHT_BTN_SAVE = 1001;

    /**
     * Index of the page currently shown: 0 is the department page and 1 the client page, matching
     * the positions in the fragment list.
     */
    private int mTapState = TAP_FAVORITE_DEPT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);

        mGlobals = Globals.getInstance();

        // Created once per activity instance; the pager adapter may replace them with the
        // fragments the manager restores.
        mDeptFragment = new FavoriteDeptFragment();
        mClientFragment = new FavoriteClientFragment();

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the views and the pager adapter, then clears the flag so the rebuild happens
        // once per request.
        if (isRefresh) {
            initView();
            isRefresh = false;
        }
    }

    private void initView() {

        // The list positions must equal the tab constants, because getItem and instantiateItem
        // index by them.
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(TAP_FAVORITE_DEPT, mDeptFragment);
        mFragmentList.add(TAP_FAVORITE_CLIENT, mClientFragment);

        rl_favorite_dept_tab = (RelativeLayout) findViewById(R.id.rl_favorite_dept_tab);
        rl_favorite_client_tab = (RelativeLayout) findViewById(R.id.rl_favorite_client_tab);

        tv_favorite_dept_tab = (TextView) findViewById(R.id.tv_favorite_dept_tab);
        tv_favorite_client_tab = (TextView) findViewById(R.id.tv_favorite_client_tab);

        btn_favorite_modify = (Button) findViewById(R.id.btn_favorite_modify);
        btn_favorite_save = (Button) findViewById(R.id.btn_favorite_save);

        btn_top_home = (Button) findViewById(R.id.btn_top_home);

        rl_favorite_dept_tab.setOnClickListener(this);
        rl_favorite_client_tab.setOnClickListener(this);

        btn_favorite_modify.setOnClickListener(this);
        btn_favorite_save.setOnClickListener(this);

        btn_top_home.setOnClickListener(this);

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

            // After a restore the manager hands back its own fragments; modify and save must reach those.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == TAP_FAVORITE_DEPT) {
                    mDeptFragment = (FavoriteDeptFragment) fragment;
                } else {
                    mClientFragment = (FavoriteClientFragment) fragment;
                }
                return fragment;
            }
        });

        viewpager.setOnPageChangeListener(this);

        // The stored favorite category is 1-based, so category 1 opens the department page and 2
        // opens the client page.
        mTapState = PreferenceUtil.getInstance(this).getFavoriteCategory() - 1;

        viewpager.setCurrentItem(mTapState, true);

        // Applies the tab styling for the starting page.
        tabClick();
    }

    /**
     * Shows exactly one of the modify and save buttons; any other state value leaves both as they
     * are.
     */
    public void setRightBtn(int btnState) {

        switch (btnState) {
        case RIGHT_BTN_MODIFY:

            btn_favorite_modify.setVisibility(View.VISIBLE);
            btn_favorite_save.setVisibility(View.GONE);

            break;
        case RIGHT_BTN_SAVE:

            btn_favorite_modify.setVisibility(View.GONE);
            btn_favorite_save.setVisibility(View.VISIBLE);

            break;
        }
    }

    /**
     * Highlights the selected tab with the accent text color and pressed background and dims the
     * other tab; a state other than 0 or 1 changes nothing.
     */
    protected void tabClick() {

        if (mTapState == TAP_FAVORITE_DEPT) {

            tv_favorite_dept_tab.setTextColor(Color.parseColor("#fb6e52"));
            tv_favorite_client_tab.setTextColor(Color.parseColor("#e5e6ec"));

            rl_favorite_dept_tab.setBackgroundResource(R.drawable.btn_reservation_tab_pre);
            rl_favorite_client_tab.setBackgroundResource(R.drawable.btn_reservation_tab_nor);

        } else if (mTapState == TAP_FAVORITE_CLIENT) {

            tv_favorite_dept_tab.setTextColor(Color.parseColor("#e5e6ec"));
            tv_favorite_client_tab.setTextColor(Color.parseColor("#fb6e52"));

            rl_favorite_dept_tab.setBackgroundResource(R.drawable.btn_reservation_tab_nor);
            rl_favorite_client_tab.setBackgroundResource(R.drawable.btn_reservation_tab_pre);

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

        // Leaving a page cancels reorder mode on both fragments without saving and puts the modify
        // button back.
        mDeptFragment.setModifyMode(false);
        mClientFragment.setModifyMode(false);

        setRightBtn(RIGHT_BTN_MODIFY);

        mTapState = position;

        tabClick();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_favorite_modify:

            // Reorder mode starts only when the current tab's global favorite list is non-empty;
            // otherwise a toast reports that no favorites are registered.
            if (mTapState == TAP_FAVORITE_DEPT) {

                if (mGlobals.getFavoriteDeptList().size() > 0) {
                    mDeptFragment.setModifyMode(true);

                    setRightBtn(RIGHT_BTN_SAVE);
                    Toast.makeText(FavoriteDetailActivity.this, "순서를 변경할 수 있습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FavoriteDetailActivity.this, "등록된 즐겨찾기가 없습니다.", Toast.LENGTH_SHORT).show();
                }

            } else if (mTapState == TAP_FAVORITE_CLIENT) {

                if (mGlobals.getFavoriteClientList().size() > 0) {
                    mClientFragment.setModifyMode(true);

                    setRightBtn(RIGHT_BTN_SAVE);
                    Toast.makeText(FavoriteDetailActivity.this, "순서를 변경할 수 있습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FavoriteDetailActivity.this, "등록된 즐겨찾기가 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            break;
        case R.id.btn_favorite_save:

            // Asks the current tab's fragment to send its order, then shows the modify button
            // again whatever the outcome.
            if (mTapState == TAP_FAVORITE_DEPT) {
                mDeptFragment.setModifyComplete();

                setRightBtn(RIGHT_BTN_MODIFY);
            } else if (mTapState == TAP_FAVORITE_CLIENT) {
                mClientFragment.setModifyComplete();

                setRightBtn(RIGHT_BTN_MODIFY);
            }

            break;
        case R.id.btn_top_home:
            // Closes the screen and plays the slide-right exit animation.
            finish();

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            break;

        case R.id.rl_favorite_client_tab:

            // A click on the tab that is already selected does nothing. Otherwise the pager moves,
            // which also dispatches onPageSelected and so ends reorder mode.
            if (mTapState != TAP_FAVORITE_CLIENT) {
                mTapState = TAP_FAVORITE_CLIENT;

                viewpager.setCurrentItem(mTapState, true);

                tabClick();
            }

            break;
        case R.id.rl_favorite_dept_tab:

            if (mTapState != TAP_FAVORITE_DEPT) {
                mTapState = TAP_FAVORITE_DEPT;

                viewpager.setCurrentItem(mTapState, true);

                tabClick();
            }

            break;
        }
    }
}

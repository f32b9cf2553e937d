package com.misatro.cncplatform.slide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView fills the content above,
 * setBehindContentView the menu behind. Both are in the window from onCreate on, so ids in
 * either (e.g. a fragment container behind) are found at once.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.mAbove.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.mAbove);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.mBehind.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mSlidingMenu.mBehind);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}

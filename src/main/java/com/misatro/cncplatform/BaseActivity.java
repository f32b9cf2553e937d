/*
 * Sets up the sliding menu that sits behind each screen's content. onCreate installs the
 * menu_frame layout, registers the activity in the shared Globals.mActivityList, then calls
 * initView. initView either creates a MenuFragment or recovers the one already restored into
 * menu_frame, and configures the menu's shadow, offset, fade and touch mode. onDestroy drops the
 * activity from the shared list, so the activity stays on that list for as long as it lives.
 */
package com.misatro.cncplatform;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.misatro.cncplatform.menu.MenuFragment;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.slide.SlidingFragmentActivity;
import com.misatro.cncplatform.slide.SlidingMenu;
import com.misatro.cncplatform.slide.SlidingMenu.CanvasTransformer;

import java.util.Collections;

/**
 * Base for screens with the sliding menu behind their content; every subclass is added to the
 * global activity list when created and removed from it when destroyed.
 */
public class BaseActivity extends SlidingFragmentActivity {

	protected Fragment mFrag;
	private CanvasTransformer mTransformer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("TRACE","BASE ACTIVITY");
		setBehindContentView(R.layout.menu_frame);
		
		Globals.mActivityList.add(this);
		initView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every entry of this screen goes, including one a subclass added itself.
		Globals.mActivityList.removeAll(Collections.singleton(this));
	}
	
	private void initView(Bundle savedInstanceState){
		mTransformer = new CanvasTransformer() {
	            @Override
	            public void transformCanvas(Canvas canvas, float percentOpen) {
	                // Maps menu openness to a zoom between 0.75 and 1.0 around the canvas centre:
	                // percentOpen 0 gives 0.75, 0.5 gives 0.875, and 1 gives full size.
	                float scale = (float) (percentOpen * 0.25 + 0.75);
	                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
	            }
	        };

	    // Only a fresh start creates and commits a new MenuFragment. After recreation the fragment
	    // manager has already restored the fragment into menu_frame, so it is looked up instead,
	    // which keeps a second copy from stacking on top.
	    if (savedInstanceState == null) {
	            mFrag = new MenuFragment();
	            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
	            t.replace(R.id.menu_frame, mFrag);
	            t.commitAllowingStateLoss();
	    } else {
	            mFrag = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	    }

	        // customize the SlidingMenu
	    SlidingMenu sm = getSlidingMenu();
	    sm.setShadowWidthRes(R.dimen.shadow_width);
	    sm.setShadowDrawable(R.drawable.shadow);
	    sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	    sm.setFadeDegree(0.35f);
	    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	    sm.setBehindScrollScale(0.0f);
	    sm.setBehindCanvasTransformer(mTransformer);
	}
}

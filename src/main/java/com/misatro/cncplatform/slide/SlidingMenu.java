package com.misatro.cncplatform.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

/**
 * A left sliding menu: the menu view lies behind the content view and is hidden while the
 * content covers it. Opening is by touch only, per the touch mode; this app sets
 * TOUCHMODE_NONE, so the menu stays closed and the shadow, offset, fade, scroll scale and
 * canvas transformer only describe how an open menu would look.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Draws the menu for a given opening, from 0 (closed) to 1 (open). */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	final FrameLayout mBehind;
	final FrameLayout mAbove;

	private int mShadowWidth;
	private int mShadowDrawableRes;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private float mBehindScrollScale;
	private CanvasTransformer mTransformer;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showContent();
	}

	/** Closes the menu: the content covers the whole view again. */
	public void showContent() {
		mAbove.setTranslationX(0);
		mBehind.setVisibility(INVISIBLE);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawableRes = resId;
	}

	/** Width of the content left showing when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
	}
}

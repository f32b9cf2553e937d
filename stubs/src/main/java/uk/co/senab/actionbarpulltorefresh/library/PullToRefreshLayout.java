// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (not served by a registry): a
// FrameLayout that starts a refresh when its content, scrolled to the top, is dragged down.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mStartY = -1; // where a drag from the top began; -1 when none
    private final float mPullDistance = 64 * getResources().getDisplayMetrics().density;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return true;
    }

    /** Follows a drag; true once it has been pulled far enough and the refresh has started. */
    private boolean pulled(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = !mRefreshing && mListener != null && atTop() ? event.getY() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mStartY >= 0
                && event.getY() - mStartY > mPullDistance) {
            mStartY = -1;
            setRefreshing(true);
            mListener.onRefreshStarted(getChildCount() > 0 ? getChildAt(0) : this);
            return true;
        }
        return false;
    }

    private boolean atTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }
}

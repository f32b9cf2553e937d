/*
 * Lays out an adapter's item views left to right in one row and scrolls them sideways by touch.
 * The DataSetObserver marks the data as changed and requests a layout. onLayout then rebuilds the
 * children from the adapter only while that mark is set, and on every pass measures them and
 * places them edge to edge. A GestureDetector, fed every touch through dispatchTouchEvent, turns
 * drags into scrollBy calls, which the scrollTo override clamps, and turns taps into
 * performItemClick for the child under the finger.
 */
package com.misatro.cncplatform.dept.choice;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 가로 리스트: the adapter's views side by side in one row, scrolled sideways by dragging. A tap
 * on an item reaches the OnItemClickListener as (this, item view, position, id), and the row is
 * built again whenever the adapter reports a change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true, so the first layout builds the children even before setAdapter is called; with
	 * no adapter that builds none.
	 */
	private boolean mDataChanged = true;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			// Setting the flag alone rebuilds nothing; requestLayout is what makes onLayout run
			// and read it.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector go on to report scrolls and
				// taps for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollBy((int) distanceX, 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children sit in content coordinates, so the scroll offset is added to the touch
				// x: a tap at 50 while scrolled by 200 tests against 250.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index serves as the adapter position, because onLayout adds
						// one child per position in order.
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Returns to the start, since the old offset may not fit the new row.
		scrollTo(0, 0);
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			// Every view is made anew with a null convertView, so nothing is reused between
			// rebuilds.
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A positive fixed width is enforced exactly; WRAP_CONTENT or MATCH_PARENT let the
			// child take its own width.
			int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Clamps the scroll again, because the rebuilt row may now be narrower.
		scrollTo(getScrollX(), 0);
	}

	/** Keeps the row inside the view: from its first item to its last. */
	@Override
	public void scrollTo(int x, int y) {
		// max is how far the last child's right edge reaches past the view: a row 900 wide in a
		// view 400 wide gives 500. When the row fits, max is negative and the clamp gives 0.
		int max = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() - getWidth();
		super.scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | makes the children get every event even when the detector has
		// used it.
		return mGesture.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}
}

package com.misatro.cncplatform.favorite.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. A drag is started by the touch listener
 * (DragSortController) through startDrag; a floating copy of the row then follows the finger and
 * the row itself leaves a gap. On release the DropListener gets the row's old and new adapter
 * positions; the list does not touch the adapter, the listener moves the item and notifies.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /** Makes and releases the floating copy of a dragged row. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener = null;
    private FloatViewManager mFloatViewManager = null;

    private View mFloatView = null;
    private View mHiddenRow = null;
    private int mFrom;
    private int mFloatTop;
    private int mTouchOffsetY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setFloatViewManager(FloatViewManager m) {
        mFloatViewManager = m;
    }

    public boolean isDragging() {
        return mFloatView != null;
    }

    /**
     * Starts dragging the shown row at the adapter position; touchOffsetY is where the finger
     * is inside that row. False when no drag starts.
     */
    public boolean startDrag(int position, int touchOffsetY) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (isDragging() || row == null || mFloatViewManager == null) {
            return false;
        }
        mFloatView = mFloatViewManager.onCreateFloatView(position);
        if (mFloatView == null) {
            return false;
        }
        mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
        mFrom = position;
        mFloatTop = row.getTop();
        mTouchOffsetY = touchOffsetY;
        mHiddenRow = row;
        row.setVisibility(View.INVISIBLE);
        invalidate();
        return true;
    }

    /** Ends the drag; with drop, the listener gets the position under the floating row. */
    public void stopDrag(boolean drop) {
        if (!isDragging()) {
            return;
        }
        int to = positionAt(mFloatTop + mFloatView.getHeight() / 2);
        mHiddenRow.setVisibility(View.VISIBLE);
        mFloatViewManager.onDestroyFloatView(mFloatView);
        mFloatView = null;
        mHiddenRow = null;
        invalidate();
        if (drop && mDropListener != null) {
            mDropListener.drop(mFrom, to);
        }
    }

    /** The position of the shown row at y; above or below all rows, the first or last one. */
    private int positionAt(int y) {
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + count - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mFloatTop = (int) ev.getY() - mTouchOffsetY;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            mFloatTop = (int) ev.getY() - mTouchOffsetY;
            stopDrag(true);
            break;
        case MotionEvent.ACTION_CANCEL:
            stopDrag(false);
            break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDragging()) {
            canvas.save();
            canvas.translate(0, mFloatTop);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}

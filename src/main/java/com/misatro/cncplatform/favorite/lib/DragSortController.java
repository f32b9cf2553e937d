package com.misatro.cncplatform.favorite.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Starts drags on a DragSortListView: set as its touch listener, it starts a drag when a touch
 * goes down on a row's drag handle while that handle is shown. Any other touch is left to the
 * list, so without a shown handle the list scrolls and clicks as usual. The floating row is a
 * bitmap copy of the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /** Drag starts as the finger goes down on the handle. */
    public static final int ON_DOWN = 0;

    private final DragSortListView mDslv;
    private int mDragHandleId = 0;
    private boolean mSortEnabled = false;
    private int mDragInitMode = ON_DOWN;
    private Bitmap mFloatBitmap = null;

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN || !mSortEnabled || mDragInitMode != ON_DOWN) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = mDslv.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return false;
        }
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        View handle = row.findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        mDslv.offsetDescendantRectToMyCoords(handle, r);
        return r.contains(x, y) && mDslv.startDrag(position, y - row.getTop());
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        ImageView floatView = new ImageView(mDslv.getContext());
        floatView.setImageBitmap(mFloatBitmap);
        return floatView;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        mFloatBitmap.recycle();
        mFloatBitmap = null;
    }
}

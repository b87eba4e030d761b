/*
 * Decides per gesture who handles touches: on ACTION_DOWN it finds the SlideView row under the
 * finger and shrinks the row touched before; the first move past the touch slop fixes the
 * direction; a horizontal drag on a row then goes only to that row, while the list gets one
 * cancel.
 */
package com.pelvinia.shgqfsupply.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows are SlideViews: a horizontal drag slides the touched row, any other touch
 * works as in a plain ListView. Touching another row closes the one left open.
 */
public class SlideListView extends ListView {

    /**
     * Row under the latest ACTION_DOWN, or null when the touch missed every SlideView row.
     */
    private SlideView mFocusedItemView;
    private float mDownX;
    private float mDownY;
    /**
     * 0 while the direction is undecided, then 1 for a horizontal drag or 2 for anything else.
     */
    private int mDirection;
    /**
     * Travel in pixels before the direction is decided.
     */
    private int mTouchSlop;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDirection = 0;
                SlideView touched = null;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                if (position != INVALID_POSITION) {
                    // pointToPosition gives an adapter position; subtracting the first visible one
                    // gives the child index.
                    View child = getChildAt(position - getFirstVisiblePosition());
                    if (child instanceof SlideView) {
                        touched = (SlideView) child;
                    }
                }
                if (mFocusedItemView != null && mFocusedItemView != touched) {
                    mFocusedItemView.shrink();
                }
                mFocusedItemView = touched;
                if (mFocusedItemView != null) {
                    // The row also sees ACTION_DOWN, which stops its running animation and records
                    // the start x.
                    mFocusedItemView.onRequireTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                float dy = Math.abs(event.getY() - mDownY);
                if (mDirection == 0 && (dx > mTouchSlop || dy > mTouchSlop)) {
                    // E.g. dx 20 and dy 5 past a slop of 8 gives 1; without a focused row it is
                    // always 2, so the list scrolls.
                    mDirection = (dx > dy && mFocusedItemView != null) ? 1 : 2;
                    if (mDirection == 1) {
                        // The list and the row's children stop tracking this gesture.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
        }
        // Once horizontal, ListView sees nothing more until the next ACTION_DOWN; even ACTION_UP
        // goes to the row so it can settle.
        if (mDirection == 1) {
            mFocusedItemView.onRequireTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}

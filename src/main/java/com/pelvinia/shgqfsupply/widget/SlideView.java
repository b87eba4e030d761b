/*
 * A horizontal row with a content frame and a delete holder from slide_view_merge, moved by
 * scrolling the row itself: scrollX 0 shows only the content, and scrollX equal to the holder's
 * width shows all of it. Releases and shrink settle through Scroller, which computeScroll advances
 * frame by frame.
 */
package com.pelvinia.shgqfsupply.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.pelvinia.shgqfsupply.R;

/**
 * Cart row that slides to delete: the row layout goes into mViewContent, and the delete area
 * (id holder) sits just past its right edge. Dragging left scrolls the holder into view;
 * SlideListView passes the drag in through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public FrameLayout mViewContent;
    private View mHolder;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    /**
     * x of the previous event, so each move scrolls by the change since then.
     */
    private int mLastX = 0;
    /**
     * True between the first move and release, so START_SCROLL is reported once per drag.
     */
    private boolean mScrolling = false;

    public interface OnSlideListener {
        /**
         * @param status SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON
         */
        public void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        setOrientation(LinearLayout.HORIZONTAL);
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 收起删除区域
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * Moves the row by the horizontal drag; on release it opens when more than half the holder
     * shows, otherwise it closes, and the listener hears the final status.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling) {
                    mScrolling = true;
                    notifySlide(SLIDE_STATUS_START_SCROLL);
                }
                // A finger moving left raises scrollX: holder 200, scrollX 50, last x 300, x 260
                // gives 90, kept within 0 to 200.
                int newScrollX = getScrollX() + mLastX - x;
                newScrollX = Math.max(0, Math.min(newScrollX, mHolder.getWidth()));
                scrollTo(newScrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrolling = false;
                // Integer half of the holder; with 200, scrollX 101 opens and 100 closes.
                boolean open = getScrollX() > mHolder.getWidth() / 2;
                smoothScrollTo(open ? mHolder.getWidth() : 0);
                // The status is the target, reported at once while the animation still runs.
                notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                break;
        }
        // Updated after every action, so the first move measures from the down point.
        mLastX = x;
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // Three milliseconds per pixel: closing from 200 takes 600 ms.
        mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        // invalidate leads to a redraw, which calls computeScroll and starts the animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Keeps asking for frames until the Scroller finishes.
            postInvalidate();
        }
    }
}

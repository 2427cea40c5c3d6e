/*
 * Turns a downward drag made while at the top into a pull. The pull moves the child by half the
 * finger's distance and reports it to the listener. On release or cancel it springs back to 0. At
 * any other scroll position, touches go to the plain ScrollView.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled down past its top; the listener gets the pull as a
 * negative y (0 when released).
 */
public class PullRefreshScrollView extends ScrollView {
    private ScrollListener scrollListener;
    /**
     * -1 means no pull start yet; it is set on the first MOVE at the top, not on DOWN, so the pull
     * counts from where the top was reached.
     */
    private float startY = -1;
    /**
     * Current pull, 0 or negative.
     */
    private int pull;

    public interface ScrollListener {
        void onScrollChanged(int y);
    }

    public PullRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private void setPull(int y) {
        pull = y;
        View content = getChildAt(0);
        if (content != null) {
            // y is negative, so the translation is positive and the content moves down.
            content.setTranslationY(-y);
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0) {
                    if (startY < 0) startY = ev.getY();
                    // Half the finger's distance; 120 px down gives 60, reported as -60.
                    int distance = (int) ((ev.getY() - startY) / 2);
                    if (distance > 0) {
                        setPull(-distance);
                        // Consumed so ScrollView does not scroll this move.
                        return true;
                    }
                    // Dragging back above the start point clears the pull.
                    if (pull != 0) setPull(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next gesture picks a fresh start.
                startY = -1;
                if (pull != 0) {
                    setPull(0);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}

/*
 * A ViewPager whose swiping can be turned off with setNoScroll. While the flag is set, both the
 * intercept and the touch handler return false, so the pager neither claims nor handles drags.
 * setCurrentItem and scrollTo only pass on to the parent, so page changes made from code still
 * work.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MViewPager extends ViewPager{

    /**
     * Defaults to false, so the pager swipes normally until setNoScroll(true) is called.
     */
    private boolean noScroll = false;

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /*
         * Returning false here keeps the view pager from intercepting
         * touch events, which disables swiping.
         */
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * Returning false here also disables touch handling of the view pager.
         */
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(event);
    }


    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}

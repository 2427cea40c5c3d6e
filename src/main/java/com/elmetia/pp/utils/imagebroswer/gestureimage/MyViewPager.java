/*
 * A ViewPager that holds an array of GifImageView pages passed in through setGestureImages. Its
 * touch, intercept and scroll overrides all defer to ViewPager, so paging works as in the stock
 * widget.
 */
package com.elmetia.pp.utils.imagebroswer.gestureimage;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import pl.droidsonroids.gif.GifImageView;

public class MyViewPager extends ViewPager {
    private GifImageView[] gifImages;

    /**
     * The AttributeSet constructor lets the pager be inflated from an XML layout.
     */
    public MyViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        new PointF();
        new PointF();
    }

    public void setGestureImages(GifImageView[] gifImages) {
        this.gifImages = gifImages;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);

    }
}

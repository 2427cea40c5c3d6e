/*
 * Lets the user drag this block sideways between three stops, left, screen centre and right,
 * numbered 0, 1 and 2. The block is its own touch listener. While the finger moves, the block's
 * centre follows it within minX..maxX and reports progress with a provisional stop; on release it
 * snaps to the nearest stop and reports that stop. The bounds are computed once, on the first
 * global layout after attaching, because they need the block's laid-out width.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import lib.display.util.ScreenUtils;
import com.nineoldandroids.view.ViewHelper;

public class SlidingBlockView extends RelativeLayout implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set to false after the first layout pass computes the bounds, so later layouts keep them.
     */
    private boolean needsInit = true;
    private Context context;
    private float minX;
    private float centerX;
    private float maxX;
    private int viewWidth;
    SlidingFinishedListener slidingFinishedListener;

    public SlidingBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOnTouchListener(this);
        ViewConfiguration conf = ViewConfiguration.get(context);
        int touchSlop = conf.getScaledTouchSlop();
    }

    public void setOnSlidingFinishedListener(SlidingFinishedListener listener) {
        this.slidingFinishedListener = listener;
    }

    /**
     * Places the view so its horizontal centre sits at rawX; for example, a 200 px block at rawX
     * 540 gets x = 440.
     */
    private void moveView(View view, float rawX) {
        ViewHelper.setX(view, rawX -  viewWidth / 2.0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listener on detach stops the tree observer from calling back into a
        // detached view.
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (needsInit) {
            viewWidth = this.getWidth();
            // Left stop in px is huge + huge / 2 - small; the right stop is screen width - (huge -
            // huge / 2 + half the block width). Casting context to Activity requires an Activity
            // context.
            minX = context.getResources().getDimensionPixelSize(R.dimen.margin_huge) + context.getResources().getDimensionPixelSize(R.dimen.margin_huge) / 2f - context.getResources().getDimensionPixelSize(R.dimen.margin_small);
            centerX = ScreenUtils.getScreenWidth((Activity) context) / 2f;
            maxX = ScreenUtils.getScreenWidth((Activity) context) - (context.getResources().getDimensionPixelSize(R.dimen.margin_huge) - context.getResources().getDimensionPixelSize(R.dimen.margin_huge) / 2f + viewWidth / 2f);
            needsInit = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
                /*
                 * event.getX()获取相对应自身左上角的x坐标
                 * event.getY()获取相对应自身左上角的y坐标
                 * event.getRawX()获取相对于屏幕左上角的x坐标值
                 * event.getRawY()获取相对于屏幕左上角的y坐标值；
                 */
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Past either bound the block is pinned there and no progress is reported.
                float absX = Math.abs(event.getRawX());

                if (absX < minX) {
                    moveView(v, minX);
                } else if (absX > maxX) {
                    moveView(v, maxX);
                } else {
                    if (absX < centerX) {
                        // Example: centerX 540 and minX 100 give a midpoint of 320. A finger at
                        // 160 yields progress 20 * 160 / 320 = 10 with state 0, while a finger at
                        // 400 reports state 1.
                        float progress = 20 * absX / ((centerX + minX) / 2f);
                        if (absX < (centerX + minX) / 2f) {
                            slidingFinishedListener.onSlidingProgress(progress, 0);
                        } else {
                            slidingFinishedListener.onSlidingProgress(progress, 1);
                        }
                    } else if (absX > centerX) {
                        float progress = 20 * absX / ((centerX + minX) / 2f);
                        if (absX < (centerX + maxX) / 2f) {
                            slidingFinishedListener.onSlidingProgress(progress, 1);
                        } else {
                            slidingFinishedListener.onSlidingProgress(progress, 2);
                        }
                    }
                    moveView(v, absX);
                }

                break;
            case MotionEvent.ACTION_UP:
                float upX = Math.abs(event.getRawX());
                // Snaps to the nearest stop, using the midpoints between stops as the dividing
                // lines. A release exactly at centerX matches neither branch, so nothing is
                // reported and the block stays where it is.
                if (upX < centerX) {
                    if (upX < (centerX + minX) / 2f) {
                        slidingFinishedListener.onSlidingFinished(0);
                        moveView(v, minX);
                    } else {
                        slidingFinishedListener.onSlidingFinished(1);
                        moveView(v, centerX);
                    }
                } else if (upX > centerX) {
                    if (upX < (centerX + maxX) / 2f) {
                        slidingFinishedListener.onSlidingFinished(1);
                        moveView(v, centerX);
                    } else {
                        slidingFinishedListener.onSlidingFinished(2);
                        moveView(v, maxX);
                    }
                }

                break;
        }
        // Consuming every event, including the press, keeps the following move and release events
        // coming to this listener.
        return true;
    }

    public interface SlidingFinishedListener {
        void onSlidingFinished(int state);

        void onSlidingProgress(float progress, int state);
    }
}

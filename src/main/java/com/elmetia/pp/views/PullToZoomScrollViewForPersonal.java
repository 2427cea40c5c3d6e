/*
 * Stretches a header view on a downward pull at the top of the scroll and animates it back on
 * release, as the general zoom scroll view does, but with a header sized only from the screen
 * width and with no callbacks. onMeasure fixes the base header height once. onTouchEvent maps
 * finger travel to negative setT values. When the finger lifts or the gesture cancels, an
 * ObjectAnimator drives setT through the "t" property toward 0.
 */
package com.elmetia.pp.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

public class PullToZoomScrollViewForPersonal extends ScrollView {
    private ViewGroup zoomView;
    private LinearLayout contentLayout;

    private boolean measured;
    private int zoomViewHeight;
    private int scrollY = 0;

    private ObjectAnimator resetAnimator;
    private boolean touchStarted; //first touch
    private boolean zooming;      //record Zoom State(start or stop)

    private Context context = null;
    private float startY = 0F;
    private float moveDistance = 0F;

    public PullToZoomScrollViewForPersonal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Disables the edge effect so a pull at the top shows only the header stretch.
        setOverScrollMode(OVER_SCROLL_NEVER);
        WindowManager mWindowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        this.context = context;

    }

    public void animateReset() {
        if ((this.resetAnimator != null) && (this.resetAnimator.isRunning())) {
            return;
        }
        // The animator finds setT through the "t" property name. It starts from the header
        // enlargement left by the last move, which it reads from moveDistance.
        this.resetAnimator = ObjectAnimator.ofInt(this, "t",  -(int)(moveDistance/1.5), 0);
        this.resetAnimator.start();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!this.measured) {
            // Requires a LinearLayout first child whose own first child is the header, and an
            // Activity context.
            this.contentLayout = ((LinearLayout)getChildAt(0));
            this.zoomView = ((ViewGroup)this.contentLayout.getChildAt(0));
             // The height follows a 375:224 width-to-height ratio, so a 1080-px wide screen gives
             // 645 px.
             int targetZoomViewHeight = (int) (ScreenUtils.getScreenWidth((Activity) context) * 224 / 375.0F);

            this.zoomView.getLayoutParams().height = targetZoomViewHeight;
            this.zoomViewHeight = targetZoomViewHeight;
            this.measured = true;
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.scrollY = t;
        int i = this.zoomViewHeight;
        // Undoing scrolls during a pull keeps the content still while the header grows.
        if (this.zooming) {
            scrollTo(0, 0);
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a pull that begins at the top zooms; startY is the finger position on the
                // first such move.
                if (this.scrollY <= 0) {
                    if (!this.touchStarted) {
                        this.touchStarted = true;
                        this.startY = e.getY();
                    }
                    moveDistance = e.getY() - startY;
                    LogUtils.log("=================ACTION_MOVE distance="+moveDistance);
                    if (moveDistance > 0) {
                        this.zooming = true;
                        // Two thirds of the drag go to the header: 90 px down adds 60 px.
                        setT((int)(-moveDistance/1.5));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.log("=================ACTION_CANCEL");
                // moveDistance is not cleared here. The next gesture recomputes it from a fresh
                // startY on its first move at the top.
                if (this.zooming) {
                    animateReset();
                    this.zooming = false;
                }
                this.touchStarted = false;
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.log("=================ACTION_UP");
                if (this.zooming) {
                    animateReset();
                    this.zooming = false;
                }
                this.touchStarted = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    public void setCallbackEvent(ZoomCallbackForPersonal zoomCallback) {
    }

    public void setT(int paramInt) {
        scrollTo(0, 0);
        // Only negative values change the height, so a call with 0 leaves the header at whatever
        // size it last had.
        if (paramInt < 0) {
            this.zoomView.getLayoutParams().height = (this.zoomViewHeight - paramInt);
            this.zoomView.requestLayout();
        }
    }

    public static abstract interface ZoomCallbackForPersonal {
    }
}

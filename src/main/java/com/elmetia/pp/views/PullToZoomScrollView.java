/*
 * Stretches a header view when the user pulls down while the scroll view is at the top, and
 * animates it back on release. onMeasure sizes the header once from the screen width. onTouchEvent
 * turns downward finger travel into negative values for setT, which grows the header. On up or
 * cancel, an ObjectAnimator drives setT back to 0 through the "t" property. onScrollChanged
 * forwards each offset to the ZoomCallback and pins the view at the top while zooming, and a pull
 * longer than 500 px also fires onRelease.
 */
package com.elmetia.pp.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

public class PullToZoomScrollView extends ScrollView {
    private ViewGroup zoomView;
    private LinearLayout contentLayout;

    private boolean measured;
    private int zoomViewHeight;
    private int scrollY = 0;

    private ObjectAnimator resetAnimator;
    private boolean touchStarted; //first touch
    private boolean zooming;      //record Zoom State(start or stop)

    private ZoomCallback zoomCallback;
    private Context context = null;
    private float startY = 0F;
    private float moveDistance = 0F;

    /**
     * When false, onTouchEvent consumes nothing and the view neither scrolls nor zooms.
     */
    boolean touchable = true;

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the platform edge effect, so a pull at the top shows only the header stretch.
        setOverScrollMode(OVER_SCROLL_NEVER);
        WindowManager mWindowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        this.context = context;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void animateReset() {
        // A reset already running is left to finish rather than restarted.
        if ((resetAnimator != null) && (resetAnimator.isRunning())) {
            return;
        }
        // The "t" property makes the animator call setT by reflection, so setT must keep that
        // public name. The animation runs from the header's last enlargement back to 0; for
        // example, a 300-px pull starts it at -200.
        this.resetAnimator = ObjectAnimator.ofInt(this, "t",  -(int)(moveDistance/1.5), 0);
        this.resetAnimator.start();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!this.measured) {
            // Expects the first child to be a LinearLayout whose own first child is the header;
            // the context must be an Activity for the screen-width lookup.
            this.contentLayout = ((LinearLayout)getChildAt(0));
            this.zoomView = ((ViewGroup)this.contentLayout.getChildAt(0));
                double mScreenWidth = ScreenUtils.getScreenWidth((Activity) context);

            // Example: a 1080-px wide screen gives 553 plus 48 dp. The status bar height is added
            // below on API 19 and above.
            int targetZoomViewHeight = (int)(mScreenWidth/1.95) + ScreenUtils.dp2px(context,48);
            if (Build.VERSION.SDK_INT >= 19) {
                // 4.4及以上加上状态栏高度
                targetZoomViewHeight += ScreenUtils.getStatusBarHeight(context);
            }

            this.zoomView.getLayoutParams().height = targetZoomViewHeight;
            this.zoomViewHeight = targetZoomViewHeight;
            // Sizing happens once, so later measure passes keep zoomViewHeight as the base that
            // setT enlarges.
            this.measured = true;
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The callback is used without a null check, so setCallbackEvent must be called before the
        // view first scrolls.
        this.zoomCallback.onScroll(t);
        this.scrollY = t;
        int i = this.zoomViewHeight;
        // While a pull is zooming, any scroll is undone so the header grows instead of the content
        // moving.
        if (this.zooming) {
            scrollTo(0, 0);
        }
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (!touchable) return false;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Zooming only starts from the top. startY is taken on the first move there, so
                // the distance counts from where the finger was when the top was reached.
                if (this.scrollY <= 0) {
                    if (!this.touchStarted) {
                        this.touchStarted = true;
                        this.startY = e.getY();
                    }
                    moveDistance = e.getY() - startY;
                    LogUtils.log("=================ACTION_MOVE distance="+moveDistance);
                    if (moveDistance > 0) {
                        this.zooming = true;
                        // Two thirds of the pull enlarge the header: 150 px down gives setT(-100),
                        // making the header 100 px taller. Upward travel leaves zooming as it is.
                        setT((int)(-moveDistance/1.5));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils.log("=================ACTION_CANCEL");
                // A pull longer than 500 px counts as a release action for the callback.
                if(moveDistance>500){
                    zoomCallback.onRelease();
                }
                if (this.zooming) {
                    // animateReset must run before moveDistance is zeroed, because it reads that
                    // distance as the animation's start.
                    animateReset();
                    this.zooming = false;
                }
                this.touchStarted = false;
                moveDistance = 0F;
                break;
            // Same sequence as cancel: callback check, reset animation, then clearing the gesture
            // state.
            case MotionEvent.ACTION_UP:
                LogUtils.log("=================ACTION_UP");
                if(moveDistance>500){
                    zoomCallback.onRelease();
                }
                if (this.zooming) {
                    animateReset();
                    this.zooming = false;
                }
                this.touchStarted = false;
                moveDistance = 0F;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    public void setCallbackEvent(ZoomCallback zoomCallback) {
        this.zoomCallback = zoomCallback;
    }

    /**
     * Negative values enlarge the header by their magnitude, and zero, where the reset animation
     * ends, gives back its normal height. Positive values leave its height unchanged.
     */
    public void setT(int paramInt) {
        // Keeps the content pinned at the top on every frame of a pull or reset.
        scrollTo(0, 0);
        if (paramInt <= 0) {
            this.zoomView.getLayoutParams().height = (this.zoomViewHeight - paramInt);
            this.zoomView.requestLayout();
        }
    }

    public void setViewTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * onScroll gets every new vertical scroll offset; onRelease fires when a finger lifts or a
     * gesture cancels after a pull longer than 500 px.
     */
    public static abstract interface ZoomCallback {
        public abstract void onScroll(int scrollY);
        public abstract void onRelease();
    }
}

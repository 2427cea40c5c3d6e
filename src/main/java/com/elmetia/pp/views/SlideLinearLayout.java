/*
 * Detects a vertical swipe over this layout's children and reports it as a slide up or slide down.
 * On press it records the screen Y; on release or cancel, a move of more than 50 px in either
 * direction fires the callback and intercepts the event, otherwise events pass through untouched.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlideLinearLayout extends LinearLayout {

    public SlideCallback slideCallback;
    float touchStartY;

    public SlideLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取按下点的Y坐标
                touchStartY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (slideCallback != null) {
                    // Example: pressed at Y 800 and released at 700 gives 100 > 50, a slide up; a
                    // 40 px move fires nothing.
                    if (touchStartY - ev.getRawY() > 50) {
                        slideCallback.onSlideUp();
                        return true;
                    } else if (ev.getRawY() - touchStartY > 50) {
                        slideCallback.onSlideDown();
                        return true;
                    }
                }

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnSlideCallBackListener(SlideCallback listener){
        this.slideCallback=listener;
    }

    public interface SlideCallback {
        void onSlideUp();

        void onSlideDown();
    }
}

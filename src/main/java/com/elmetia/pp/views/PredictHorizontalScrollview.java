/*
 * Logs an analytics event when the user drags this horizontal scroll view. onTouchEvent clears a
 * flag on ACTION_DOWN, onScrollChanged sets it whenever the scroll position changes, and on
 * ACTION_UP the event is logged if the flag was set. Scrolling itself is left to
 * HorizontalScrollView.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.helpers.AnalyticsLogger;

/**
 * 停车场详细抽屉的预约时间面板
 *
 */
public class PredictHorizontalScrollview extends HorizontalScrollView {

    private Context context;
    /**
     * True once the scroll offset has changed since the last ACTION_DOWN. Scrolling that continues
     * after release also sets it, but the next press clears it.
     */
    boolean scrolled = false;

    public PredictHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PredictHorizontalScrollview(Context context, AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrolled = true;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                scrolled = false;
                getScrollX();
                break;
            case MotionEvent.ACTION_UP:
                getScrollX();
                if (scrolled){
                    AnalyticsLogger.logEvent(context, AnalyticsEventKeys.parkDetailPredictScrollCount,AnalyticsEventKeys.parkDetailSlidePredictPanel);
                }
                break;
        }
        // Every event is passed on to the superclass, so scrolling behaviour is unchanged.
        return super.onTouchEvent(ev);
    }
}

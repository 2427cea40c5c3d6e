/*
 * Passes each scroll change to the registered callback: first the new vertical offset, then
 * whether the content can scroll no further down.
 */
package com.elmetia.pp.views.scroll.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Content of a ScrollLayout; reports its scroll position and when it reaches the bottom.
 */
public class ContentScrollView extends ScrollView {
    private ScrollEventCallback callbackEvent;

    public interface ScrollEventCallback {
        void onReachBottom(boolean reachedBottom);

        void onContentScrolled(int scrolledLength);
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbackEvent(ScrollEventCallback callbackEvent) {
        this.callbackEvent = callbackEvent;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbackEvent != null) {
            callbackEvent.onContentScrolled(t);
            // Sent on every scroll change, not only when the value flips, so callers get true
            // again and again while at the bottom.
            callbackEvent.onReachBottom(!canScrollVertically(1));
        }
    }
}

/*
 * ScrollView that, on each scroll change, tells an optional callback whether the bottom was
 * reached and how many pixels of content remain below the visible area.
 */
package com.elmetia.pp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MapScrollView extends ScrollView {
    public interface MapScrollCallback {
        void onRemainingHeight(int height);

        void onReachBottom(boolean isReach);
    }

    MapScrollCallback callback;

    @SuppressLint("NewApi")
    public MapScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The bottom counts as reached when the top offset plus the visible height covers the
        // whole scroll range; only true is ever sent, and leaving the bottom sends nothing.
        if (t + this.getHeight() >= this.computeVerticalScrollRange()) {
            if (callback != null) {
                this.callback.onReachBottom(true);
            }
        }
        // Remaining height is the last child's bottom minus the visible bottom edge, e.g. 2000 -
        // (800 + 1000) = 200; the view must hold a child, since getChildAt returns null otherwise.
        int i = this.getChildAt(this.getChildCount() - 1).getBottom() - (this.getHeight() + this.getScrollY());
        if (callback != null) {
            this.callback.onRemainingHeight(i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setCallbackEvent(MapScrollCallback delegate) {
        this.callback = delegate;
    }

}

/*
 * Lets the first child of this scroll view be dragged past the top or bottom edge and springs it
 * back on release. dispatchTouchEvent sees every touch before ScrollView handles it. Once the view
 * sits at an edge, each move shifts the child's layout by a third of the finger travel, and the
 * child's resting bounds are recorded on the first such move. On up or cancel, animateBack
 * attaches a short translate animation whose frames can be reported to the optional listener, and
 * the child is laid back to the recorded bounds.
 */
package com.elmetia.pp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可下拉/上拉回弹的滚动视图
 */
public class PullScrollView extends ScrollView {

    /**
     * Passes each frame's interpolated time, from 0 to 1, to the scroll listener while
     * callbackEnabled is set, so a caller can follow the spring-back.
     */
    class ScrollTranslateAnimation extends TranslateAnimation {

        public ScrollTranslateAnimation(float fromXDelta, float toXDelta,
                                        float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {

            super.applyTransformation(interpolatedTime, t);

            if (scrollListener != null && callbackEnabled) {
                scrollListener.onScroll(interpolatedTime);
            }
        }

    }

    public interface OnScrollListener {

        void onScroll(float factor);
    }

    /**
     * First child, captured after inflation; while it is null every touch goes straight to
     * ScrollView.
     */
    private View contentView;
    private OnScrollListener scrollListener;

    private int lastY = 0;
    private int downY = 0;

    private int currentY = 0;

    private int deltaY = 0;

    /**
     * Resting bounds of the child, recorded on the first edge move of a gesture and emptied on
     * release; an empty rect means no displacement is pending.
     */
    private Rect originalRect = new Rect();
    private boolean callbackEnabled = true;

    public PullScrollView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onFinishInflate() {
        if (this.getChildCount() > 0) {
            contentView = this.getChildAt(0);
        }
    }

    private void animateBack() {

        // Built before the child is laid back, so getTop() still reads the displaced position as
        // the start.
        TranslateAnimation anim = new ScrollTranslateAnimation(0, 0,
                contentView.getTop(), originalRect.top);
        anim.setDuration(100);
        anim.setInterpolator(new AccelerateInterpolator());
        contentView.setAnimation(anim);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:

            lastY = (int) ev.getY();
            downY = (int) ev.getY();

            break;
        case MotionEvent.ACTION_MOVE:

            currentY = (int) ev.getY();

            deltaY = lastY - currentY;

            lastY = currentY;

            // Scrolled away from the top and short of the bottom (measured child height minus view
            // height is the furthest scroll): plain scrolling, no drag.
            if (getScrollY() != 0
                    && contentView.getMeasuredHeight() - getHeight() > getScrollY()) {
                break;
            }

            if (originalRect.isEmpty()) {
                originalRect.set(contentView.getLeft(), contentView.getTop(),
                        contentView.getRight(), contentView.getBottom());
            }

            // Moves the child by a third of the finger travel, truncated toward zero. A 30-px
            // downward move gives deltaY -30 and shifts the child 10 px down, while moves of 1 or
            // 2 px shift nothing.
            contentView.layout(contentView.getLeft(), contentView.getTop()	- (deltaY / 3), contentView.getRight(), contentView.getBottom()	- (deltaY / 3));

            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:

            if (!originalRect.isEmpty()) {
                animateBack();
                // 将视图立即返回原来的位置
                contentView.layout(originalRect.left, originalRect.top,
                        originalRect.right, originalRect.bottom);
            }

            downY = 0;
            currentY = 0;
            // Emptying the rect makes the next edge drag record fresh bounds.
            originalRect.setEmpty();

            break;

        default:
            break;

        }

        // Every event still reaches ScrollView, so scrolling and child clicks keep working
        // alongside the drag.
        return super.dispatchTouchEvent(ev);
    }

}

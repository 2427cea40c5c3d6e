/*
 * Keeps its content at a negative scrollY so only the lower part of the panel, of the height set
 * for the current status, is visible. An animated move starts a Scroller that computeScroll steps
 * frame by frame, while jumpTo sets the position at once. Vertical drags are intercepted, clamped
 * between the open and lowest heights, and on release animate to the nearest allowed status. The
 * listener is sent progress, state 1 when a drag starts, 2 when an animated move starts, 0 when
 * one settles, and the final status.
 */
package com.elmetia.pp.views.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.elmetia.pp.views.scroll.content.ContentScrollView;

/**
 * Bottom panel that can be dragged or scrolled between three heights: OPENED shows maxOffset
 * pixels of it, CLOSED minOffset and EXIT exitOffset (EXIT only when exit is supported).
 */
public class ScrollLayout extends FrameLayout {

    public enum Status {
        OPENED, CLOSED, EXIT
    }

    public interface ScrollStateListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onScrollStateChanged(int scrollState);

        void onAutoScrollToExit();
    }

    private final Scroller scroller;
    private final int touchSlop;
    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private boolean supportExit;
    private boolean allowHorizontalScroll = true;
    private ScrollStateListener listener;
    /**
     * Last settled status; jumpTo sets it even before layout so that onSizeChanged places the
     * panel there.
     */
    private Status status = Status.CLOSED;
    /**
     * Status an animated move is heading for; null when none is running or when a touch has
     * interrupted it.
     */
    private Status target;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    public void setAllowHorizontalScroll(boolean allowHorizontalScroll) {
        this.allowHorizontalScroll = allowHorizontalScroll;
    }

    public void setOnScrollChangedListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    /** scrollY that shows the given visible height of the panel at the bottom. */
    private int scrollFor(int visible) {
        // A 1200px view showing 300px needs scrollY -900, which pushes the content 900px down.
        return visible - getHeight();
    }

    private int offsetOf(Status s) {
        return s == Status.OPENED ? maxOffset : s == Status.CLOSED ? minOffset : exitOffset;
    }

    public void scrollToOpen() {
        scrollTo(Status.OPENED);
    }

    public void scrollToClose() {
        scrollTo(Status.CLOSED);
    }

    public void scrollToExit() {
        scrollTo(Status.EXIT);
    }

    /** Opens the panel at once, without animation. */
    public void expand() {
        jumpTo(Status.OPENED);
    }

    public void setToExit() {
        jumpTo(Status.EXIT);
    }

    private void jumpTo(final Status s) {
        scroller.forceFinished(true);
        // With no height yet the target scrollY can't be computed, so the jump is retried from a
        // posted runnable; status is set now so getCurrentStatus and onSizeChanged already see it.
        if (getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    jumpTo(s);
                }
            });
            status = s;
            return;
        }
        scrollTo(0, scrollFor(offsetOf(s)));
        finish(s);
    }

    private void scrollTo(Status s) {
        // Without a height an animated move has no start or end, so it falls back to a jump.
        if (getHeight() == 0) {
            jumpTo(s);
            return;
        }
        target = s;
        int dy = scrollFor(offsetOf(s)) - getScrollY();
        // Duration grows with distance up to a cap: a 200px move takes 300ms, and any move of
        // 300px or more takes 400ms.
        scroller.startScroll(0, getScrollY(), 0, dy, Math.min(400, Math.abs(dy) + 100));
        if (listener != null) listener.onScrollStateChanged(2);
        invalidate();
    }

    private void finish(Status s) {
        status = s;
        target = null;
        if (listener != null) {
            listener.onScrollStateChanged(0);
            listener.onScrollFinished(s);
        }
    }

    public Status getCurrentStatus() {
        return status;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // scrollFor depends on the height, so the same visible height is restored whenever the
        // size changes.
        scrollTo(0, scrollFor(offsetOf(status)));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        } else if (target != null) {
            Status s = target;
            if (s == Status.EXIT && listener != null) listener.onAutoScrollToExit();
            finish(s);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && maxOffset != minOffset) {
            // 0 at the closed height and 1 at the open one: with min 300 and max 900, a visible
            // height of 600 gives 0.5; heights beyond either end are clamped.
            float progress = (t - scrollFor(minOffset)) / (float) (maxOffset - minOffset);
            listener.onScrollProgressChanged(Math.max(0, Math.min(1, progress)));
        }
    }

    private ContentScrollView findContent(View view) {
        if (view instanceof ContentScrollView) return (ContentScrollView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ContentScrollView found = findContent(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                // A touch during an animation stops it and becomes a drag at once.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.forceFinished(true);
                    target = null;
                    if (listener != null) listener.onScrollStateChanged(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A move counts as a drag only past the touch slop and when mostly vertical,
                // unless horizontal scrolling is disallowed, when any slope counts.
                if (Math.abs(dy) > touchSlop && (Math.abs(dy) > Math.abs(dx) || !allowHorizontalScroll)) {
                    ContentScrollView content = findContent(this);
                    boolean contentAtTop = content == null || !content.canScrollVertically(-1);
                    // When opened, the panel moves only on a downward drag with the content
                    // already at its top; otherwise the content scrolls itself.
                    if (status != Status.OPENED || (dy > 0 && contentAtTop)) {
                        dragging = true;
                        // lastY is reset here so the panel doesn't jump by the slop distance
                        // already travelled.
                        lastY = ev.getY();
                        if (listener != null) listener.onScrollStateChanged(1);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int top = scrollFor(maxOffset);
                // The lowest reachable height is the exit height only when exit is supported.
                int bottom = scrollFor(supportExit ? exitOffset : minOffset);
                int y = (int) (getScrollY() + lastY - ev.getY());
                scrollTo(0, Math.max(Math.min(top, bottom), Math.min(Math.max(top, bottom), y)));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps to the status whose height is closest to the visible height, and a tie
                // keeps the earlier status in enum order: with min 300 and max 900, a visible
                // height of 500 snaps to CLOSED.
                int visible = getScrollY() + getHeight();
                Status nearest = Status.OPENED;
                for (Status s : Status.values()) {
                    if (s == Status.EXIT && !supportExit) continue;
                    if (Math.abs(offsetOf(s) - visible) < Math.abs(offsetOf(nearest) - visible)) nearest = s;
                }
                scrollTo(nearest);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

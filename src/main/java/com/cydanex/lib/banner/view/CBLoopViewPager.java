/*
 * Keeps the adapter and loop flag so it can convert between real item indexes and pager pages: in
 * loop mode real item r sits at page getRealCount() + r, otherwise at page r. Loop changes are
 * pushed to the adapter, and touch handling is cut off while manualPageable is false.
 */
package com.cydanex.lib.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.cydanex.lib.banner.adapter.BannerPagerAdapter;

/**
 * ViewPager over a BannerPagerAdapter; in loop mode it starts on a middle page so it can be swiped
 * both ways, and it ignores touches while manual paging is off.
 */
public class CBLoopViewPager extends ViewPager {
    private BannerPagerAdapter adapter;
    private boolean canLoop = true;
    private boolean manualPageable = true;

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BannerPagerAdapter adapter, boolean canLoop) {
        this.adapter = adapter;
        this.canLoop = canLoop;
        // Loop mode and the pager are set on the adapter before super.setAdapter, so the adapter
        // is configured before the ViewPager first queries it.
        adapter.setLoop(canLoop);
        adapter.setPager(this);
        super.setAdapter(adapter);
        // Starts on the first page of the current mode, for example page 4 for 4 looping items, or
        // page 0 without looping.
        setCurrentItem(getFristItem(), false);
    }

    public int getFristItem() {
        return canLoop && adapter != null ? adapter.getRealCount() : 0;
    }

    public int getLastItem() {
        // An empty adapter gives -1.
        return adapter == null ? 0 : adapter.getRealCount() - 1;
    }

    public int getRealItem() {
        return adapter == null ? 0 : adapter.getRealPosition(getCurrentItem());
    }

    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) return;
        this.canLoop = canLoop;
        if (adapter == null) return;
        // The real item is read before the mode changes, because the mapping from page to real
        // item depends on the mode.
        int real = getRealItem();
        adapter.setLoop(canLoop);
        // notifyDataSetChanged lets the ViewPager re-read the adapter before the jump to the same
        // real item in the new mode.
        adapter.notifyDataSetChanged();
        setCurrentItem(getFristItem() + real, false);
    }

    public void setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With manual paging off the super handler is never called, so swipes are neither claimed
        // nor handled, while setCurrentItem still works.
        return manualPageable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return manualPageable && super.onInterceptTouchEvent(ev);
    }
}

/*
 * Wraps a CBLoopViewPager with a dot row and a self-reposting turn task, and converts between real
 * item indexes and pager pages through the pager's getFristItem and getRealItem. setPages builds a
 * BannerPagerAdapter and hands it to the pager with the current loop flag. setPageIndicator then
 * builds the dots and an IndicatorPageListener, which the pager's page-change callback feeds with
 * real indexes. Automatic turning is a Runnable posted on this view and controlled by the turning
 * flag and turningTime.
 */
package com.cydanex.lib.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.cydanex.lib.banner.adapter.BannerPagerAdapter;
import com.cydanex.lib.banner.holder.HolderCreator;
import com.cydanex.lib.banner.indicator.IndicatorPageListener;
import com.cydanex.lib.banner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping page banner: a CBLoopViewPager with a row of indicator dots and optional automatic
 * turning. Item indexes given and returned here are real item indexes.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * Horizontal placement for the dot row; setPageIndicatorAlign turns the matching layout rule
     * on and the other two off.
     */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final CBLoopViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * One dot per item, in item order; every setPageIndicator call rebuilds the list.
     */
    private final ArrayList<ImageView> indicators = new ArrayList<>();
    /**
     * Null until setPageIndicator builds dots; while it is null, page changes update no dots.
     */
    private IndicatorPageListener indicatorListener;
    private BannerPagerAdapter<T> adapter;
    /**
     * The list passed to setPages, or a new empty list for null; its size at setPageIndicator time
     * sets the dot count.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Loop flag applied to each adapter that setPages builds; setCanLoop also pushes it to the
     * pager.
     */
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;

    /**
     * Advances one page and reposts itself after turningTime. With turning off, no adapter or
     * fewer than two pages, it returns without reposting, so the chain ends and only startTurning
     * restarts it.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        // The pager fills the whole banner; the dot row is added after it, so it draws on top,
        // anchored bottom-centre by default.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null) {
                    // Pages are converted to real item indexes before they reach the indicator, so
                    // the dots see 0..n-1 even in loop mode.
                    indicatorListener.onPageSelected(viewPager.getRealItem());
                }
            }
        });
    }

    public ConvenientBanner<T> setPages(HolderCreator holderCreator, List<T> data) {
        // Null data becomes an empty list, so items is never null when setPageIndicator reads its
        // size.
        items = data == null ? new ArrayList<T>() : data;
        adapter = new BannerPagerAdapter<>(holderCreator, items);
        viewPager.setAdapter(adapter, canLoop);
        return this;
    }

    public ConvenientBanner<T> setPages(HolderCreator holderCreator, List<T> data, int item, boolean smoothScroll) {
        setPages(holderCreator, data);
        // In loop mode the first page equals the real count, so with 5 items and item 2 the pager
        // goes to page 7; without looping it goes to page 2.
        viewPager.setCurrentItem(viewPager.getFristItem() + item, smoothScroll);
        return this;
    }

    /**
     * @param ids [0] the dot of the other pages, [1] the dot of the current page; null hides the
     *            dots
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        // Old dots and the old listener are cleared first, so a repeat call, or a call with null,
        // never leaves stale dots behind.
        indicatorLayout.removeAllViews();
        indicators.clear();
        indicatorListener = null;
        if (ids == null) return this;
        // Dots come from items.size() at this moment, so call this after setPages; a later
        // setPages does not rebuild them. ids needs at least two entries.
        int current = viewPager.getRealItem();
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            dot.setImageResource(i == current ? ids[1] : ids[0]);
            indicators.add(dot);
            indicatorLayout.addView(dot);
        }
        indicatorListener = new IndicatorPageListener(indicators, ids);
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align, int bottomMargin) {
        // The cast holds because the constructor added the row with RelativeLayout params;
        // ALIGN_PARENT_BOTTOM keeps the value set there.
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        // Passing 0 removes a rule, so exactly one of the three horizontal rules stays active; for
        // example, RIGHT clears the default CENTER_HORIZONTAL.
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        lp.bottomMargin = bottomMargin;
        // Setting the params again makes the layout pick up the changed rules and margin.
        indicatorLayout.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        // Removing any pending task first keeps a single turn chain, so repeated calls don't speed
        // up turning.
        stopTurning();
        turning = true;
        turningTime = autoTurningTime;
        // The first turn happens one full interval after the call, not at once.
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        // removeCallbacks drops the queued turn, and the cleared flag makes turnTask return
        // without moving if it is called.
        removeCallbacks(turnTask);
    }

    public void setCanLoop(boolean canLoop) {
        // Stored for the next setPages and passed to the pager, which switches the current
        // adapter's mode while keeping the real item.
        this.canLoop = canLoop;
        viewPager.setCanLoop(canLoop);
    }

    public void setManualPageable(boolean manualPageable) {
        // Affects touch swiping only; automatic turning and setcurrentitem still move the pager.
        viewPager.setManualPageable(manualPageable);
    }

    public int getCurrentItem() {
        return viewPager.getRealItem();
    }

    public void setcurrentitem(int item) {
        // Jumps without animation to the page for real item item, offset the same way as setPages.
        viewPager.setCurrentItem(viewPager.getFristItem() + item, false);
    }
}

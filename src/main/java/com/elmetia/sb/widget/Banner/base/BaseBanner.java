/*
 * Hosts a ViewPager filling the layout and a padded bar along the bottom for the indicator view.
 * Subclasses supply pages through getView, the indicator through buildIndicators and its
 * highlighting through setCurrentIndicator, which the page listener calls with each newly selected
 * position. setSource installs a new adapter over the list, rebuilds the indicator and restarts
 * the 5 second auto-advance timer, which wraps from the last page to the first.
 */
package com.elmetia.sb.widget.Banner.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pages built by getView, with an indicator bar at the bottom and automatic scrolling.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    protected Context bannerContext;
    protected List<E> dataList = new ArrayList<>();
    protected int currentPosition;
    /**
     * Previously selected page, updated along with currentPosition on every selection.
     */
    protected int lastPosition;
    private final ViewPager viewPager;
    private final RelativeLayout bottomBar;
    /**
     * When false the pager ignores touches, so pages change only from code or auto scroll.
     */
    private boolean scanScroll = true;
    private boolean autoScrollEnabled = true;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself when disabled or with fewer than two items; only setSource
            // or setAutoScrollEnabled posts it again.
            if (autoScrollEnabled && dataList.size() > 1) {
                // Wraps around: with 3 items, position 2 advances to 0.
                viewPager.setCurrentItem((currentPosition + 1) % dataList.size());
                postDelayed(this, 5000);
            }
        }
    };

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bannerContext = context;
        viewPager = new ViewPager(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Short-circuits, so a disabled pager never handles the event at all.
                return scanScroll && super.onTouchEvent(ev);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return scanScroll && super.onInterceptTouchEvent(ev);
            }
        };
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomBar = new RelativeLayout(context);
        int padding = dp2px(8);
        bottomBar.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lastPosition = currentPosition;
                currentPosition = position;
                setCurrentIndicator(position);
            }
        });
    }

    public abstract View getView(int position);

    public abstract View buildIndicators();

    public abstract void setCurrentIndicator(int position);

    /**
     * Shows the items from the first page and starts scrolling when auto scroll is on.
     */
    public T setSource(List<E> list) {
        // The caller's list is kept by reference, not copied; null becomes an empty list so
        // getCount can't fail.
        dataList = list == null ? new ArrayList<E>() : list;
        currentPosition = 0;
        lastPosition = 0;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = getView(position);
                // A null page from the subclass is swapped for an empty view, so the adapter
                // always has a view to add and return.
                if (view == null) view = new View(bannerContext);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        bottomBar.removeAllViews();
        View indicators = buildIndicators();
        // Detaches an indicator view that already has a parent, such as one returned again from an
        // earlier call, since a view can have only one parent.
        if (indicators.getParent() != null) ((ViewGroup) indicators.getParent()).removeView(indicators);
        bottomBar.addView(indicators);
        // Removing before posting leaves one pending timer however often setSource is called.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, 5000);
        return (T) this;
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    public void setAutoScrollEnabled(boolean autoScrollEnabled) {
        this.autoScrollEnabled = autoScrollEnabled;
        removeCallbacks(scrollTask);
        if (autoScrollEnabled) postDelayed(scrollTask, 5000);
    }

    public int dp2px(float dp) {
        // Rounds to nearest: 8dp at density 2.625 gives 21px.
        return (int) (dp * bannerContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}

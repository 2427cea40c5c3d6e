/*
 * Keeps a row of indicator images in step with the selected page and passes every page callback on
 * to an optional second listener. The selected index shows imageResources[1] and all others
 * imageResources[0], so the array needs at least two entries.
 */
package com.cydanex.lib.banner.indicator;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    private ArrayList<ImageView> indicators;
    private int[] imageResources;
    private ViewPager.OnPageChangeListener
            pageListener;

    public IndicatorPageListener(ArrayList<ImageView> indicators, int[] imageResources) {
        this.indicators = indicators;
        this.imageResources = imageResources;
    }

    public void setPageListener(ViewPager.OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With 3 indicators and position 1, index 1 gets imageResources[1] while 0 and 2 get
        // imageResources[0]; a position of 3 or more highlights nothing and resets all.
        for (int i = 0; i < indicators.size(); i++) {
            if (position < indicators.size()) {
                indicators.get(position).setImageResource(imageResources[1]);
            }
            if (position != i) {
                indicators.get(i).setImageResource(imageResources[0]);
            }
        }
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }
}

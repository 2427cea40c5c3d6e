/*
 * Supplies a ViewPager with holder-built views for a list of items, optionally repeating the list
 * to fake endless scrolling. instantiateItem maps a pager position to an item index with
 * getRealPosition, and getView creates a holder, builds its view and binds that item. finishUpdate
 * reads the pager, so setPager must be called before the first update.
 */
package com.cydanex.lib.banner.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cydanex.lib.banner.R;
import com.cydanex.lib.banner.holder.HolderCreator;
import com.cydanex.lib.banner.holder.ItemHolder;
import com.cydanex.lib.banner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter<T> extends PagerAdapter {

    protected List<T> items = new ArrayList<>();
    protected HolderCreator holderCreator;
    private boolean loop = true;
    private CBLoopViewPager pager;


    /**
     * Copies the given items into the adapter's own list; a null or empty list leaves it empty.
     */
    public BannerPagerAdapter(HolderCreator holderCreator, List<T> itemList) {
        this.holderCreator = holderCreator;
        this.items.clear();
        if (itemList != null && itemList.size() > 0) {
            items.addAll(itemList);
        }
    }

    public View getView(int position, View convertView, ViewGroup container) {
        ItemHolder holder;
        // The holder is stored on its view under a tag so a reused view can find it again;
        // instantiateItem always passes null, so every page goes through createHolder.
        if (convertView == null) {
            holder = (ItemHolder) holderCreator.createHolder();
            convertView = holder.createView(container.getContext());
            convertView.setTag(R.id.cb_item_tag, holder);
        } else {
            holder = (ItemHolder) convertView.getTag(R.id.cb_item_tag);
        }
        if (items == null || items.isEmpty()) return convertView;
        holder.bindView(container.getContext(), position, items.get(position));
        return convertView;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPager(CBLoopViewPager pager) {
        this.pager = pager;
    }

    /**
     * Example: with 3 items and looping on, getCount is 900, and position 899 gives 899 % 3 = 2;
     * zero items return 0 rather than taking a modulo by zero.
     */
    public int getRealPosition(int position) {
        int count = getRealCount();
        if (count == 0) return 0;
        int realPosition = position % count;
        return realPosition;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        int position = pager.getCurrentItem();
        // Positions 0 and getCount() - 1 are the ends of the range, so the pager is moved without
        // animation to its getFristItem or getLastItem position instead.
        if (position == 0) {
            position = pager.getFristItem();
        } else if (position == getCount() - 1) {
            position = pager.getLastItem();
        }
        try {
            pager.setCurrentItem(position, false);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public int getCount() {
        return loop ? getRealCount() * 300 : getRealCount();
    }

    public int getRealCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(getRealPosition(position), null, container);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}

/*
 * Serves a list of ready-made views as ViewPager pages; each page's view is also its own key
 * object.
 */
package com.dradaza.adapters;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private List<View> pages;
	
	public ImagePagerAdapter() {
		pages = new ArrayList<View>();
	}
	
	/**
	 * A null or empty list is ignored and the old pages stay; otherwise the given views are copied
	 * into the adapter's own list.
	 */
	public void setPages(List<View> pages) {
		if (CollectionUtils.isEmpty(pages)) {
			return;
		}
		this.pages.clear();
		this.pages.addAll(pages);
		notifyDataSetChanged();
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pages.get(position));
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		return pages != null ? pages.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pages.get(position), 0);  
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}

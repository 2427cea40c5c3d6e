/*
 * Supplies a ViewPager with a fixed list of already-built page views, adding each one to the
 * container when the pager asks for it and removing it when the pager drops it.
 */
package com.dradaza.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MapPagerAdapter extends PagerAdapter {
  private List<View> views;

  public MapPagerAdapter(List<View> views) {
    this.views = views;
  }

  @Override
  public int getCount() {
    // A null or empty list gives zero pages.
    if (views != null && views.size() > 0) {
      return views.size();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page key returned by instantiateItem is the View itself, so identity comparison is
    // enough.
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The same View instance is added each time, so destroyItem must have removed it first;
    // addView throws if the view still has a parent.
    container.addView(views.get(position));

    return views.get(position);
  }

  @Override
  public int getItemPosition(Object object) {
    // With POSITION_NONE, notifyDataSetChanged makes the pager destroy and re-create every page.
    return PagerAdapter.POSITION_NONE;
  }
}

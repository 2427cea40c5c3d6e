/*
 * Hosts an offline parks screen as a two-page pager, with the list at index 0 and the map at index
 * 1, and two tab buttons kept in step with it. Tab clicks move the pager, and pager swipes select
 * the matching tab with the pager move turned off, so the two never drive each other in a loop.
 * Broadcast actions refresh the list, hide the map's progress, or hand a park to the list.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import common.device.util.NetworkUtils;
import com.elmetia.pp.R;
import com.elmetia.pp.adapters.ViewPagerAdapter;
import com.elmetia.pp.storage.PrefStore;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.views.MViewPager;
import com.elmetia.pp.views.OfflineParkListView;
import com.elmetia.pp.views.PPOfflineMapView;

import java.util.ArrayList;
import java.util.List;

public class PPOfflineActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	public PPOfflineMapView mapView;
	public OfflineParkListView listView;
	private MViewPager viewPager;
	private Button mapTab, listTab;
	/**
	 * Page order here fixes the indexes used by setCurrentItem and onPageSelected: 0 is the list,
	 * 1 is the map.
	 */
	private List<View> pageViews;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Starts true and only decides which icon the expand/collapse button shows next.
	 */
	private boolean expanded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_pp_offline);
		mapTab = (Button) this.findViewById(R.id.map_tab);
		mapTab.setText(getString(R.string.pp_offline_map));
		listTab = (Button) this.findViewById(R.id.list_tab);
		// The list tab starts selected because the pager opens on page 0, the list.
		listTab.setSelected(true);
		viewPager = (MViewPager) this.findViewById(R.id.view_pager);
		mapView = new PPOfflineMapView(this);
		listView = new OfflineParkListView(this);

		pageViews = new ArrayList<View>();
		pageViews.add(listView.getView());
		pageViews.add(mapView.getView());

		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		mapView.load();
		listView.refresh();

		// Clears the map red-tip flag once this screen has been opened.
		PrefStore.getInstance().putBoolean("PPOfflineParkMapRedTip", false);
	}

	public void viewClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.map_tab:
			this.selectMapTab(true);
			break;
		case R.id.list_tab:
			this.selectListTab(true);
			break;
		case R.id.expand_collapse:
			if (expanded) {
				expanded = false;
				((ImageView) view).setImageResource(R.drawable.icon_expand);
			} else {
				expanded = true;
				((ImageView) view).setImageResource(R.drawable.icon_collapse);
			}
			break;
		}
	}

	@Override
	public final void onActionReceived(int action, Intent intent) {
		super.onActionReceived(action, intent);
		if (intent != null) {
			switch (action) {
			// Action 106 ends a map load: it hides the progress and refreshes the list, and toasts
			// a failure only when the extra_data int is also 106.
			case 106:
				this.mapView.hideProgress();
				this.listView.refresh();
				int what = intent.getIntExtra("extra_data", 0);
				switch (what) {
				case 106:
					ToastHelper.show(this, "地图下载失败");
					break;
				}
				break;
			// Action 107 carries a FinderPark under ext_normal1 and hands it to the list page.
			case 107:
				FinderPark park = (FinderPark) intent
						.getSerializableExtra("ext_normal1");
				this.listView.setPark(park);
				break;

			}
		}
	}

	public final void selectListTab(boolean changeViewPager) {
		// Refreshes the list on every call, even when the list tab is already selected.
		listView.refresh();
		if (!listTab.isSelected()) {
			mapTab.setSelected(false);
			listTab.setSelected(true);
			if (changeViewPager) {
				viewPager.setCurrentItem(0);
			}
		}
	}

	private void selectMapTab(boolean changeViewPager) {
		if (!mapTab.isSelected()) {
			mapTab.setSelected(true);
			listTab.setSelected(false);
			if (changeViewPager) {
				viewPager.setCurrentItem(1);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Passes false because the pager is already on this page, and setting it again is not
			// needed.
			selectListTab(false);
			NetworkUtils.ensureNetwork(this);
			break;
		case 1:
			selectMapTab(false);
			break;
		}
	}
}

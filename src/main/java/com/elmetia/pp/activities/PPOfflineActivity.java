/*
 * Offline park-map manager with two swipeable pages. Page 0 holds the local list (mapView) and
 * page 1 the network list (downloadView). The download-manage and all-city buttons act as tabs: a
 * button click selects its tab and moves the pager, and a swipe reaches the same select methods
 * through onPageSelected without moving the pager again. handleAction takes download notifications
 * from elsewhere: action 106 rebuilds both lists, and action 107 updates one park's progress.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.elmetia.pp.R;
import com.dradaza.adapters.MapPagerAdapter;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.LocalParkListView;
import com.elmetia.pp.views.MViewPager;
import com.elmetia.pp.views.NetParkListView;

import java.util.ArrayList;
import java.util.List;

public class PPOfflineActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	public NetParkListView downloadView;
	public LocalParkListView mapView;
	private MViewPager viewPager;
	private MapPagerAdapter mapPagerAdapter;
	private List<View> viewList;

	private void initView() {
		allCityButton = (Button) findViewById(R.id.all_city);
		allCityButton.setText(getString(R.string.pp_offline_all_park_title));
		viewPager = (MViewPager) findViewById(R.id.viewpager);
		downloadManage = (Button) findViewById(R.id.download_manage);
		downloadManage.setSelected(true);
		downloadView = new NetParkListView(this);
		mapView = new LocalParkListView(this);
		viewList = new ArrayList<>();
		// The list order fixes the page numbers: the local list is page 0 and the network list is
		// page 1.
		viewList.add(mapView.getRootView());
		viewList.add(downloadView.getRootView());
		mapPagerAdapter = new MapPagerAdapter(viewList);
		viewPager.setAdapter(mapPagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void handleAction(int requestCode, Intent data) {
		super.handleAction(requestCode, data);
		// Actions that arrive without an Intent are ignored, so both cases can read extras without
		// a null check.
		if (data != null) {
			switch (requestCode) {
				case 106: {
					downloadView.buildCityParkGroups();
					mapView.refreshData();
					
					// The extra defaults to 0. Only the value 106 is treated as a failed download
					// and toasted.
					int cause = data.getIntExtra("extra_data", 0);
					
					if (cause == 106) {
						showToastText("地图下载失败");
					}
					break;
				}
				
				case 107: {
					// The park carried in "ext_normal1" is passed to the local list to update its
					// download percent.
					FinderPark park = (FinderPark)data.getSerializableExtra("ext_normal1");
					mapView.updateParkPercent(park);
					break;
				}
			}
		}
	}

	/**
	 * Both buttons are assigned in initView, and the select methods below depend on that.
	 */
	private Button allCityButton, downloadManage;
	private boolean arrows = true;

	/**
	 * Selects the all-city tab, which is page 1. Nothing happens if it is already selected.
	 * useAnim is false when called from a swipe, because the pager is already on that page.
	 */
	public void selectAllCity(boolean useAnim) {
		if (!allCityButton.isSelected()) {
			allCityButton.setSelected(true);
			downloadManage.setSelected(false);
			if (useAnim) {
				viewPager.setCurrentItem(1);
			}
		}
	}

	/**
	 * Selects the download-manage tab, which is page 0. The local list is refreshed on every call,
	 * even when the tab is already selected.
	 */
	public void selectDownloadManage(boolean useAnim) {
		mapView.refreshData();
		if (!downloadManage.isSelected()) {
			allCityButton.setSelected(false);
			downloadManage.setSelected(true);
			if (useAnim) {
				viewPager.setCurrentItem(0);
			}
		}
	}
	
	public void viewClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.all_city:
				selectAllCity(true);
				break;
			case R.id.download_manage:
				selectDownloadManage(true);
				break;
			// Toggles only the arrow's icon and the arrows flag.
			case R.id.iv_arrow:
				if (arrows == true) {
					arrows = false;
					((ImageView) view).setImageResource(R.drawable.top);
				} else {
					arrows = true;
					((ImageView) view).setImageResource(R.drawable.bottom);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline);
		setPageTag("PPOfflineActivity");
		initView();
		// Both lists are loaded once at start, after initView has created them.
		downloadView.loadData();
		mapView.refreshData();
		// Clears the "PPOfflineParkMapRedTip" flag in preferences once this screen has been
		// opened.
		PrefsProvider.getInstance().putBoolean("PPOfflineParkMapRedTip", false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the button state in step with swipes. useAnim is false to avoid setting the
		// current page a second time.
		switch (position) {
			case 0:
				selectDownloadManage(false);
				break;
			case 1:
				selectAllCity(false);
				break;
		}
	}

}

/*
 * Manages offline map downloads using the application's shared MKOfflineMap. onCreate indexes
 * every province and city from the offline city list into recordsByCityId. refreshRecords then
 * rebuilds the sectioned download list from the map's update info. initView puts a download-manage
 * page and an all-cities search page into a two-page pager tied to two tab buttons. The records
 * list and the id index are exposed to other classes, and both page views are built with this
 * activity. Each user action (start, pause, resume, restart, delete) calls the offline map first
 * and then redraws both pages. Progress events arrive through handleAction, which updates the
 * matching record in place.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.MapPagerAdapter;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.OffLineRecord;
import com.elmetia.pp.views.DownloadManageView;
import com.elmetia.pp.views.MViewPager;
import com.elmetia.pp.views.SearchCityView;
import common.collection.util.CollectionUtils;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BdOfflineActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/** 存放数据 **/
	public ArrayList<OffLineRecord> records;
	private Button downloadManageButton;
	private Button allCityButton;
	private MViewPager pager;
	private List<View> pageViews;
	private DownloadManageView downloadListView;
	private MapPagerAdapter pagerAdapter;
	private SearchCityView cityListView;
	private MKOfflineMap offlineMap;
	/**
	 * Index of every province and city record, keyed by the city id as a decimal string.
	 * buildRecords fills it once, and refreshRecords and handleMapState look records up here.
	 */
	private HashMap<String, OffLineRecord> recordsByCityId;

	public MKOfflineMap getOfflineMap() {
		return offlineMap;
	}

	public HashMap<String, OffLineRecord> getRecordsByCityId() {
		return recordsByCityId;
	}

	public BdOfflineActivity() {
		super();
		// Taken from the application object at construction. It may be null, which onCreate checks
		// before building anything.
		offlineMap = AppApplication.getInstance().offlineMap;
		recordsByCityId = new HashMap<String, OffLineRecord>();
	}

	@Override
	public void handleAction(int action, Intent rtnIntent) {
		super.handleAction(action, rtnIntent);
		switch (action) {
			case 104 : {
				// The first argument comes from the "offline_state" extra and the second from
				// "offline_type". handleMapState treats its first argument as the city id and its
				// second as the event kind.
				int type = rtnIntent.getIntExtra("offline_state", 0);
				int state = rtnIntent.getIntExtra("offline_type", 0);
				handleMapState(type, state);

				break;
			}
			// Both 1104 and 1105 only rebuild the list from the offline map's current update info.
			case 1104 : {
				// 刷新离线地图列表
				refreshRecords();
				break;
			}
			case 1105 : {
				// 刷新离线地图列表
				refreshRecords();
				break;
			}
		}
	}

	/**
	 * For event 0, type is a city id, and its fresh update element replaces the record's update so
	 * progress shows without a full rebuild. Only when ratio reaches 100 is the list rebuilt,
	 * moving the city into the finished section, and its selection flag cleared. Event 6 is only
	 * logged, and any other event does nothing.
	 */
	public void handleMapState(int type, int state) {
		LogUtils.debug("map state type state=" + state + " " + type);
		// 下载进度更新
		if (state == 0) {
			MKOLUpdateElement mkUpdate = offlineMap.getUpdateInfo(type);
			if (recordsByCityId.containsKey(type + "") && mkUpdate != null) {
				LogUtils.debug("map state city=" + mkUpdate.cityName);
				LogUtils.debug("mkUpdate.ratio=" + mkUpdate.ratio);
				LogUtils.debug("mkUpdate_status=" + mkUpdate.status);
				OffLineRecord record = recordsByCityId.get(type + "");
				record.update = mkUpdate;
				if (mkUpdate.ratio == 100) {
					refreshRecords();
					recordsByCityId.get(type + "").isSelected = false;
				}
				// 刷新列表
				cityListView.refreshAdapters();
				downloadListView.refreshData();
			}
		}
		// 添加新的离线地图
		else if (state == 6) {
			LogUtils.debug("TYPE_NEW_OFFLINE=   " + type);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline);
		setPageTag("BdOfflineActivity");
		initDialogStrategy();
		// Without the offline map nothing is built and initView never runs, so only the toast
		// appears.
		if (null != offlineMap) {
			buildRecords(offlineMap.getOfflineCityList());
			// refreshRecords runs before initView, so on this first pass its view refreshes are
			// skipped by their null checks. The list is already built when initView creates the
			// pages.
			refreshRecords();
			initView();
			checkWifiWarning();
		} else {
			showToastText("初始化失败");
		}
	}

	/**
	 * Recursively indexes a city list. An entry with child cities becomes a TYPE_PRVI record,
	 * otherwise a TYPE_CITY record, and its children are indexed the same way. A repeated city id
	 * replaces the earlier record, and a null or empty list adds nothing.
	 */
	private void buildRecords(ArrayList<MKOLSearchRecord> offlineCityList) {
		if (!CollectionUtils.isEmpty(offlineCityList)) {
			for (MKOLSearchRecord record : offlineCityList) {
				OffLineRecord offlineRecord = new OffLineRecord();
				if (!CollectionUtils.isEmpty(record.childCities)) {
					offlineRecord.type = OffLineRecord.TYPE_PRVI;
				} else {
					offlineRecord.type = OffLineRecord.TYPE_CITY;
				}
				offlineRecord.city = record;
				recordsByCityId.put(record.cityID + "", offlineRecord);
				// 二级查询
				if (null != record.childCities && record.childCities.size() > 0) {
					buildRecords(record.childCities);
				}
			}
		}

	}
	/**
	 * Rebuilds records from getAllUpdateInfo. Elements whose status isActiveStatus rejects are
	 * removed from the offline map and skipped. The rest are attached to their records and split
	 * by ratio. Example: ratios 40, 100 and 100 give [header 104, the 40% city, header 103, the
	 * two finished cities, empty record]. With no update info, records stays empty.
	 */
	private void refreshRecords() {
		if (null == records) {
			records = new ArrayList<OffLineRecord>();
		}
		records.clear();
		if (null != downloadListView) {
			// The download view is refreshed against the cleared list before rebuilding starts.
			downloadListView.refreshData();
		}
		ArrayList<OffLineRecord> recordsFinished = new ArrayList<OffLineRecord>();
		ArrayList<OffLineRecord> recordsUnfinished = new ArrayList<OffLineRecord>();
		// 添加已经下载或待下载的城市列表
		ArrayList<MKOLUpdateElement> updateInfo = offlineMap.getAllUpdateInfo();
		if (!CollectionUtils.isEmpty(updateInfo)) {

			for (MKOLUpdateElement e : updateInfo) {
				Log.d("com.elmetia.pp","城市名称:" + e.cityName + "，状态:" + e.status);
				// 状态不在显示范围内的城市直接移除
				if (!isActiveStatus(e.status)) {
					offlineMap.remove(e.cityID);
					continue;
				}
				OffLineRecord lm = recordsByCityId.get(e.cityID + "");
				if (!NetworkUtils.isNetAvailable(BdOfflineActivity.this)) {
					// With no network, each kept element's status is overwritten with 6 before it
					// is attached, so the list shows that status while offline.
					e.status = 6;
				}
				lm.update = e;
				if (e.ratio == 100) {
					// 完成
					recordsFinished.add(lm);
				} else {
					recordsUnfinished.add(lm);
				}
			}
			if (recordsUnfinished.size() > 0) {

				// 添加"正在下载"标记
				OffLineRecord rcd = new OffLineRecord(104);
				records.add(rcd);
				// 添加未下载完城市
				records.addAll(recordsUnfinished);
			}
			// 添加已下载城市列表
			if (recordsFinished.size() > 0) {
				// 添加该分类
				OffLineRecord rcd = new OffLineRecord(103);
				records.add(rcd);
				// 添加下载完成城市
				records.addAll(recordsFinished);
			}

			// The trailing empty record is added whenever there is at least one update element,
			// even if every element was removed above.
			OffLineRecord rcd = new OffLineRecord();
			records.add(rcd);
		}

		// Views are redrawn only once initView has created both of them.
		if (null != cityListView && null != downloadListView) {
			cityListView.refreshAdapters();
			downloadListView.refreshData();
		}

	}

	/**
	 * Accepts statuses 1, 2, 3, 4, 6, 8 and 10. Any other status makes refreshRecords remove that
	 * city from the offline map.
	 */
	public boolean isActiveStatus(int status) {
		boolean active = false;
		// 只有这些状态的城市显示在下载列表中
		if (status == 1 || status == 4 || status == 3 || status == 2
				|| status == 6
				|| status == 8
				|| status == 10) {
			active = true;
		}
		return active;
	}

	/**
	 * Page 0 is the download list and page 1 the city search list, and onPageSelected and both tab
	 * methods rely on this order. The download tab starts selected to match page 0.
	 */
	private void initView() {
		allCityButton = (Button) this.findViewById(R.id.all_city);
		downloadManageButton = (Button) this
				.findViewById(R.id.download_manage);
		downloadManageButton.setSelected(true);
		pager = (MViewPager) this.findViewById(R.id.viewpager);
		cityListView = new SearchCityView(this);
		downloadListView = new DownloadManageView(this);
		pageViews = new ArrayList<>();
		pageViews.add(downloadListView.getRootView());
		pageViews.add(cityListView.getRootView());
		pagerAdapter = new MapPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	/**
	 * Warns only when a network is available that is not Wi-Fi. With no network at all nothing is
	 * shown.
	 */
	private void checkWifiWarning() {
		// 非WiFi环境下使用流量警告提示
		if (NetworkUtils.isNetAvailable(this)
				&& !NetworkUtils.isWifiAvailable(this)) {
			showToast(R.string.pp_offline_net_is_not_wifi);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Called after the pager has already moved, so the tab methods get false and update only
		// the buttons.
		switch (arg0) {
			case 0 :
				// Leaving the search page hides the keyboard for its search field. Any exception
				// is printed and ignored so the tab buttons still switch.
				try {
					NetworkUtils.hideKeyboard(this, cityListView.searchEdit);
				} catch (Exception e) {
					e.printStackTrace();
				}
				selectDownloadTab(false);
				break;
			case 1 :
				selectAllCityTab(false);
				break;
		}
	}

	/**
	 * 激活show all city tab
	 * 
	 * @param pageSwitch
	 */
	private void selectAllCityTab(boolean pageSwitch) {
		// Does nothing if the tab is already selected, so a repeat click neither touches the
		// buttons nor moves the pager.
		if (!allCityButton.isSelected()) {
			allCityButton.setSelected(true);
			downloadManageButton.setSelected(false);
			if (pageSwitch) {
				pager.setCurrentItem(1);
			}
		}
	}

	/**
	 * 激活download tab
	 * 
	 * @param pageSwitch
	 */
	private void selectDownloadTab(boolean pageSwitch) {
		// Same rule as selectAllCityTab, for page 0.
		if (!downloadManageButton.isSelected()) {
			allCityButton.setSelected(false);
			downloadManageButton.setSelected(true);
			if (pageSwitch) {
				pager.setCurrentItem(0);
			}
		}
	}

	/**
	 * Click handler for the tab buttons, the back button and the list rows. Rows carry their
	 * OffLineRecord as the view tag.
	 */
	public void viewClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.all_city :// 激活所有城市list
				AnalyticsLogger.logEvent(BdOfflineActivity.this,
						AnalyticsEventKeys.offlineMapAllCities,AnalyticsEventKeys.offlineMapAllCitiesCn);
				selectAllCityTab(true);
				break;
			case R.id.download_manage :// 激活下载管理list
				AnalyticsLogger.logEvent(BdOfflineActivity.this,
						AnalyticsEventKeys.offlineMapDownloadManagement,AnalyticsEventKeys.offlineMapDownloadManagementCn);
				selectDownloadTab(true);
				break;
			case R.id.city_layout :
				OffLineRecord model = (OffLineRecord) v.getTag();
				// Clicking a province toggles its flag and clears the flag on a different province
				// previously held by hotCityAdapter, so at most one province stays selected. City
				// rows go through handleCityClick.
				if (model.type == OffLineRecord.TYPE_PRVI) {
					model.isSelected = !model.isSelected;
					if (null != cityListView.hotCityAdapter
							.getSelectedRecord()
							&& !cityListView.hotCityAdapter
									.getSelectedRecord()
									.equals(model)) {
						cityListView.hotCityAdapter.getSelectedRecord().isSelected = false;
					}
					cityListView.hotCityAdapter.setSelectedRecord(model);
					cityListView.refreshAdapters();
				} else if (model.type == OffLineRecord.TYPE_CITY) {
					handleCityClick(model);
				}
				break;
			case R.id.chirld_layout :
				model = (OffLineRecord) v.getTag();
				handleCityClick(model);
				break;
			case R.id.back :
				finish();
				break;
			case R.id.down_city_info :
				OffLineRecord locationModel = (OffLineRecord) v.getTag();
				// Toggles the row's selection flag and redraws only the download list.
				locationModel.isSelected = !locationModel.isSelected;
				downloadListView.refreshData();
				break;
		}
	}

	/**
	 * A record with no update element is not in the download list yet, so a click starts its
	 * download. Otherwise the click only switches to the download tab.
	 */
	private void handleCityClick(OffLineRecord model) {
		if (null == model.update) {
			// 尚未下载：开始下载
			AnalyticsLogger.logEvent(BdOfflineActivity.this,
					AnalyticsEventKeys.allCitiesSelectAndDownload, AnalyticsEventKeys.allCitiesDownloadCityMap);
			startDownload(model.city.cityID);
		} else {
			// 切换到下载列表
			selectDownloadTab(true);
		}
	}

	/**
	 * Checks the network, starts the city's download, then rebuilds the list and redraws both
	 * pages.
	 */
	private void startDownload(int cityId) {
		// 未开启网络
		if (!NetworkUtils.isNetAvailable(this)) {
			showToast(R.string.pp_net_error);
			return;
		}
		offlineMap.start(cityId);
		refreshRecords();
		cityListView.refreshAdapters();
		downloadListView.refreshData();
	}

	public void pauseDownload(final OffLineRecord record) {
		// 未开启网络
		if (!NetworkUtils.isNetAvailable(this)) {
			showToast(R.string.pp_net_error);
			return;
		}
		MKOLUpdateElement update = record.update;
		// 暂停状态
		update.status = 3;
		offlineMap.pause(update.cityID);
		cityListView.refreshAdapters();
		downloadListView.refreshData();
	}

	public void resumeDownload(final OffLineRecord record) {
		// 未开启网络
		if (!NetworkUtils.isNetAvailable(this)) {
			showToast(R.string.pp_net_error);
			return;
		}
		offlineMap.start(record.update.cityID);
		refreshRecords();
		cityListView.refreshAdapters();
		downloadListView.refreshData();
	}

	public void restartDownload(OffLineRecord record) {
		// Removing before starting drops the city's existing offline data so the download begins
		// again. Unlike start, pause and resume, there is no network check here.
		offlineMap.remove(record.update.cityID);
		offlineMap.start(record.update.cityID);
		refreshRecords();
		cityListView.refreshAdapters();
		downloadListView.refreshData();
	}

	public void confirmDelete(OffLineRecord record) {
		String title = getString(R.string.promt_del_offline_map_title);
		// Only the confirm button carries a listener, an OcnLinerImp bound to this record.
		dialogStrategy.showLeftOptionConfirm(
				getString(R.string.pp_prompt_delete), title, R.string.pp_confirm,new OcnLinerImp(record), R.string.pp_cancel);
	}

	/**
	 * Deletes the confirmed city by pausing before removing it. It then clears record.update so
	 * the record counts as not downloaded and a later click starts a fresh download.
	 */
	class OcnLinerImp implements View.OnClickListener {
		OffLineRecord record;

		OcnLinerImp(OffLineRecord record) {
			this.record = record;
		}

		@Override
		public void onClick(View v) {
			record.isSelected = false;
			offlineMap.pause(record.update.cityID);
			offlineMap.remove(record.update.cityID);
			record.update = null;
			refreshRecords();
			cityListView.refreshAdapters();
			downloadListView.refreshData();
		}
	}

	/**
	 * 转换file大小
	 *
	 * @param fileS
	 * @return 以M为单位的大小
	 */
	public static String formatSize(long fileS) {
		String showSize = "";
		// Converts bytes to megabytes by dividing twice by 1024: 5242880 gives 5.0, which
		// formatDouble formats before "M" is appended.
		double doubleValue = (double) fileS / 1024 / 1024;
		showSize = StringUtils.formatDouble(doubleValue) + "M";
		return showSize;
	}

	/**
	 * The three green getters return the same colour, as do the two red ones.
	 */
	public int getPrimaryGreen() {
		return ResourceHelper.getColor(R.color.green);
	}

	public int getAltGreen() {
		return ResourceHelper.getColor(R.color.green);
	}

	public int getTipGreen() {
		return ResourceHelper.getColor(R.color.green);
	}

	public int getRedColor() {
		return ResourceHelper.getColor(R.color.red);
	}

	public int getAlertRed() {
		return ResourceHelper.getColor(R.color.red);
	}

}

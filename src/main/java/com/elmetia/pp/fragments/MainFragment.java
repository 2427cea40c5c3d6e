/*
 * Home screen fragment that splits its work among five controllers, created in onActivityCreated
 * once the host MainTabActivity exists. Clicks are dispatched to a controller by view id, and
 * broadcast codes, permission actions and activity results are translated into controller calls.
 * Page data is refreshed on every resume and when the main tab is selected again. Polling and
 * switching stop on pause, and the countdown and polling task are cancelled on destroy. The host
 * must be a MainTabActivity, because every tab check casts to it.
 */
package com.elmetia.pp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.fragments.home.HomeReportCard;
import com.elmetia.pp.fragments.home.ParkListController;
import com.elmetia.pp.fragments.home.ParkingActionController;
import com.elmetia.pp.fragments.home.ParkingBannerHolder;
import com.elmetia.pp.fragments.home.SearchEntryHolder;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.models.banner.AppBannerItem;
import lib.log.util.LogUtils;

import java.util.List;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

	private ParkingBannerHolder parkingController;
	private ParkListController locationController;
	private ParkingActionController photoController;
	private HomeReportCard reportController;
	private SearchEntryHolder searchController;
	/**
	 * Set true in both onPause and onResume; it keeps the 802 broadcast from triggering a refresh
	 * before the first resume.
	 */
	private boolean resumedOnce = false;

	/**
	 * Polling starts only for a logged-in user on the main tab; otherwise, whether logged out or
	 * on another tab, the PARKING banners are removed. The other three refreshes need only the
	 * main tab.
	 */
	private void refreshPageData() {
		if (AppApplication.getInstance().dataCacheManager.getUser().isLogin() && ((MainTabActivity) getActivity()).currentTabId == R.id.rl_main) {
			parkingController.startPolling();
		} else {
			parkingController.removeBannersOfType(AppBannerItem.BannerType.PARKING);
		}

		if (((MainTabActivity) getActivity()).currentTabId == R.id.rl_main) {
			photoController.refreshCarLocation();
			reportController.startSwitch();
			reportController.refreshReportState();
		}
	}

	/**
	 * Returns the parking controller's banner height.
	 */
	public int getParkingCount() {
		return parkingController.getBannerHeight();
	}
	
	/**
	 * Returns true when the parking controller reports no cars.
	 */
	public boolean hasParkingData(){
		return parkingController.hasNoCars();
	}

	public void onMainTabChanged(int id) {
		if (id == R.id.rl_main) {
			refreshPageData();
		}
	}

	/**
	 * initHeader must run first, because it binds leftIcon and titleText from rootView, which
	 * onCreateView inflated before onActivityCreated calls this method.
	 */
	private void setupViews() {
		this.initHeader();
		leftIcon.setVisibility(View.GONE);
		titleText.setText(ResourceHelper.getString(R.string.app_name));
		locationController.initViews();
		parkingController.initViews();
		photoController.initViews();
		reportController.initViews();
		searchController.bindViews();
		parkingController.startCountdown();
	}
	
	public void setReportEnabled(boolean isEnabled) {
		if(isEnabled) {
			reportController.setBannerVisible(true);
		}else {
			reportController.setBannerVisible(false);
		}
	}

	/**
	 * 102 and 103 are logged as location success and failure, and each is passed to the location
	 * controller's handler as 3001 or 3002.
	 */
	@Override
	public void onBroadcastReceived(int action, Intent intent) {
		switch (action) {
		case 102:
			LogUtils.info("Mainfragment handleBroadcast 定位成功");
			locationController.handler.sendEmptyMessage(3001);
			break;
		case 103:
			LogUtils.info("Mainfragment handleBroadcast 定位失败");
			locationController.handler.sendEmptyMessage(3002);
			break;
		// Refreshes only after the first resume and only on the main tab; in every case it then
		// reaches the reset below.
		case 802:
			LogUtils.info("Mainfragment 进出场通知");
			if (resumedOnce && ((MainTabActivity) getActivity()).currentTabId == R.id.rl_main) {
				parkingController.refreshIfLoggedIn();
			}
			// 继续执行下一分支，重置车辆数据
		case 1108:
			parkingController.resetCars();
			break;
		}
	}

	/**
	 * Picker results arrive here with isAllow true. For action 2, the location service starts only
	 * if the user granted access and the app-op also allows it; otherwise the location controller
	 * gets 3003.
	 */
	@Override
	public void onPermissionResult(int action, boolean isAllow) {
		switch (action) {
		case 1:
			photoController.openFindCar();
			break;
		case 3:
			photoController.openQrScan();
			break;
		case 2:
			LogUtils.info("定位权限=" + isAllow);
			if (isAllow && hasLocationPermission()) {
				ServiceHelper.startLocService(getActivity());
			} else {
				this.locationController.handler.sendEmptyMessage(3003);
			}
			break;
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		// For request 8, the result is forwarded only when all 9 requested permissions are
		// granted; for example, 7 of 9 is logged and nothing else happens.
		if (requestCode == 8) {
			LogUtils.info("已经授权权限:" + JSON.toJSONString(list));
			if (list.size() == 9) {
				super.onPermissionsGranted(requestCode, list);
			}
			return;
		}
		super.onPermissionsGranted(requestCode, list);
	}

	/**
	 * The controllers are built here, so they exist before onResume's first refreshPageData and
	 * before setupViews uses them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parkingController = new ParkingBannerHolder((MainTabActivity) getActivity(), this);
		locationController = new ParkListController((MainTabActivity) getActivity(), this);
		photoController = new ParkingActionController((MainTabActivity) getActivity(), this);
		reportController = new HomeReportCard((MainTabActivity) getActivity(), this);
		searchController = new SearchEntryHolder((MainTabActivity) getActivity(), this);
		setupViews();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent returns early, so none of the cases below run, including 2003 and
		// 2009, which do not read data.
		if (data == null) {
			return;
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				switch (requestCode) {
				case 1001:
					photoController.handleActivityResult(resultCode, data);
					break;

				case 2003:
					photoController.openRecharge();
					break;

				case 2009:
					photoController.openLoginFlow();
					break;
				}
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		((MainTabActivity) getActivity()).showPreventCorruptMask(500);
		switch (v.getId()) {
		case R.id.rl_park_main_footer:
		case R.id.iv_refresh_location:
		case R.id.iv_nav:
		case R.id.item_layout:
		case R.id.view_refresh_location:
		case R.id.rl_distance_first:
		case R.id.rl_price_first:
			locationController.onClick(v);
			break;
		case R.id.ll_recharge:
		case R.id.ll_qr_scan:
		case R.id.ll_take_photo:
			photoController.onClick(v);
			break;
		case R.id.rl_search:
		case R.id.ibt_voice_search:
			searchController.onClick(v);
			break;
		case R.id.iv_report:
			reportController.onClick(v);
			break;
		case R.id.tv_other_1:
		case R.id.tv_other_2:
		case R.id.tv_other_3:
		case R.id.tv_other_4:
			parkingController.onClick(v);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is stored in rootView, which initHeader and the controllers read
		// later.
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with startCountdown in setupViews and with the polling started in refreshPageData.
		parkingController.cancelCountdown();
		parkingController.stopPollingTask();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling and report switching stop here, and onResume restarts them through
		// refreshPageData.
		resumedOnce = true;
		parkingController.stopPolling();
		reportController.stopSwitch();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumedOnce = true;
		refreshPageData();
		// Called after the refresh, so the search controller's pending flag is cleared on every
		// resume.
		searchController.resetPendingFlag();
	}

}

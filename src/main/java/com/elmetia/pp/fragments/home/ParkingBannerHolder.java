/*
 * Keeps the home screen's banner carousel in step with the user's parked cars. A Timer posts a
 * message every minute to pollHandler, which requests parking records when the user is logged in.
 * onParkingResult filters and reorders those records, and syncParkingBanners either updates the
 * existing PARKING items in place or rebuilds them at the front of the banners list. A separate
 * CountDownTimer ticks once a second and advances each shown car's times and status locally
 * between polls. initViews must run before any refresh, because every banner update goes through
 * the views it looks up.
 */
package com.elmetia.pp.fragments.home;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.adapters.banner.AppBannerViewFactory;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.fragments.MainFragment;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.NearBy;
import com.elmetia.pp.models.ParkingCar;
import com.elmetia.pp.models.banner.AppBannerItem;
import com.elmetia.pp.models.banner.AppBannerItem.BannerType;
import com.cydanex.lib.banner.ConvenientBanner;
import com.cydanex.lib.banner.holder.HolderCreator;
import common.collection.util.CollectionUtils;
import common.hash.util.HashUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ParkingBannerHolder {

	private MainTabActivity activity;

	private MainFragment fragment;
	
	private int bannerHeight;
	
	private RelativeLayout bannerContainer;

	private ConvenientBanner<AppBannerItem> banner;
	
	private AppBannerViewFactory adapter;

	PollTask pollTask;
	
	/**
	 * Created together with pollTask in startPolling and cancelled and nulled by stopPolling or
	 * stopPollingTask, so a restart never leaves this holder with two timers.
	 */
	private Timer pollTimer;
	
	private String lastTicket;
	
	/**
	 * Latest server list after reversing and filtering; set to null after a 1002 result or
	 * resetCars, which hasNoCars treats the same as empty.
	 */
	private List<ParkingCar> cars;
	
	private long requestTime;
	
	private long responseTime;
	
	/**
	 * Set from the request round trip, applied once by advanceParkingTimes, then cleared to 0 so
	 * the same amount is not added again.
	 */
	private long elapsedMinutes;
	
	/**
	 * Backing list handed to the carousel; syncParkingBanners inserts PARKING items at its front,
	 * so index cars.size() - 1 is the last parking page.
	 */
	private List<AppBannerItem> banners = new ArrayList<AppBannerItem>();
	
	public ParkingBannerHolder(MainTabActivity activity, MainFragment fragment) {
		super();
		this.activity = activity;
		this.fragment = fragment;
	}
	
	/**
	 * The carousel asks this creator for a holder, and it returns the single adapter built in
	 * initViews each time.
	 */
	private HolderCreator createHolderCreator() {
        return new HolderCreator<AppBannerViewFactory>() {
            @Override
            public AppBannerViewFactory createHolder() {
                return adapter;
            }
        };
    }
	
	private int getTargetPage(boolean parkingUpdated) {
		// After a parking update the last parking item is chosen, so with three cars the target is
		// page 2; otherwise the current page is kept.
		return parkingUpdated ? (cars.size() - 1) : banner.getCurrentItem();
	}
	
	/**
	 * Returns the ParkingCar objects held by the current PARKING items, in banner order; these are
	 * the same objects the countdown changes.
	 */
	private List<ParkingCar> collectParkingCars() {
		List<ParkingCar> parkingCars = new ArrayList<>();
		for (AppBannerItem item : banners) {
			if (item.getType() == BannerType.PARKING) 
				parkingCars.add(item.getmParkingCar());
		}
		return parkingCars;
	}
	
	private void requestParkingData() {
		// Stamped before the call so onParkingResult can measure the round trip.
		requestTime = System.currentTimeMillis();
		NetHelper.create(activity).getParkingEnters(new BeanCallback() {

			@Override
			public void onBeanResult(BeanResult result) {
				onParkingResult(result);
			}
		});
	}
	
	private void advanceParkingTimes() {
		if (!CollectionUtils.isEmpty(cars) && elapsedMinutes > 0) {
			int minutes = (int)elapsedMinutes;
			// Each car gains the elapsed amount of parking time. Free time counts down and turns
			// the car PARKING_SAFELY at zero; buffer time counts down while over time counts up,
			// and buffer expiry turns it PAY_OVER_TIME.
			for (ParkingCar car : cars) {
				// 停车时长
				car.setParking_time(car.getParking_time() + minutes);
				
				if ("PARKING_FREE".equals(car.getStatus())) {
					// 免费时间
					car.setRemain_free_time(car.getRemain_free_time() - minutes);
					if (car.getRemain_free_time() <= 0) {
						car.setStatus("PARKING_SAFELY");
					}
				} else if ("PAY_BUFFER_TIME".equals(car.getStatus())) {
					// 剩余离场时长
					car.setRemain_buffer_time(car.getRemain_buffer_time() - minutes);
					// 当前超时时长
					car.setOver_time(car.getOver_time() + minutes);
					if (car.getRemain_buffer_time() <= 0) {
						car.setStatus("PAY_OVER_TIME");
					}
				} else if ("PAY_OVER_TIME".equals(car.getStatus())) {
					car.setOver_time(car.getOver_time() + minutes);
				}
			}
		}
	}
	
	private void onParkingResult(BeanResult result) {
		if (result.code == 1001) {
			responseTime = System.currentTimeMillis();
			// Half the round trip in whole seconds: a reply after 5000 ms gives 5000 / 1000 / 2 =
			// 2 with integer division.
			elapsedMinutes = (responseTime - requestTime) / 1000 / 2;
			
			cars = (List<ParkingCar>) result.bean;
			// Reversed before items are built, so banner order is the reverse of server order.
			Collections.reverse(cars);

			removeInvalidCars();
			advanceParkingTimes();
			// 将偏移量重置为0
			elapsedMinutes = 0;
			syncParkingBanners();
		} else if (result.code == 1002) {
			// Code 1002 clears the list and every PARKING item.
			cars = null;
			removeBannersOfType(BannerType.PARKING);
		} else {
			// Any other code goes to the activity's error handler; the cached park list is cleared
			// only when that returns true.
			if (activity.handleResultError(result, false)) {
				AppApplication.getInstance().dataCacheManager.clearParkList();
			}
		}
	}
	
	/**
	 * Compares null-ness, then size, then an MD5 of the concatenated tickets. Order therefore
	 * counts: tickets A,B against B,A hash "AB" and "BA" and report a change.
	 */
	private boolean isCarListChanged(List<ParkingCar> left, List<ParkingCar> right) {
		if (left != null && right == null)
			return true;
		if (left == null && right != null)
			return true;
		
		if (left.size() != right.size())
			return true;
		
		StringBuffer sb = new StringBuffer();
		for (ParkingCar car : left) {
			sb.append(car.getParking_ticket());
		}
		String key = HashUtils.md5(sb.toString());
		
		sb = new StringBuffer();
		for (ParkingCar car : right) {
			sb.append(car.getParking_ticket());
		}
		
		if (!key.equals(HashUtils.md5(sb.toString()))) 
			return true;
		
		return false;
	}
	
	/**
	 * Logs one analytics event chosen by status, and for PARKING_SAFELY also by car type and
	 * post-paid flag. It then starts a plate payment when the car has a ticket and recognition 1,
	 * recording that ticket in lastTicket; otherwise it opens the QR scanner.
	 */
	private void handleCarClick(ParkingCar parkingCar) {
		if (parkingCar == null) 
			return;
		
		if ("PARKING_FREE".equals(parkingCar.getStatus()))
			AnalyticsLogger
					.logEvent(activity,
							AnalyticsEventKeys.mainBannerFreeParkingTapped,
							AnalyticsEventKeys.dashboardRemainingFreeDuration);
		else if ("PARKING_SAFELY".equals(parkingCar.getStatus()))
		{
			if(ParkingCar.CarType.NORMAL_CAR==parkingCar.getCar_type()) //普通停车
			{
				if(ParkingCar.PostPaid.open==parkingCar.getPostpaid()) //后付费
					AnalyticsLogger
							.logEvent(activity,
									AnalyticsEventKeys.mainBannerParkingPostPaidTapped,
									AnalyticsEventKeys.dashboardAutoPayOnExit);
				else
					AnalyticsLogger
							.logEvent(activity,
									AnalyticsEventKeys.mainBannerParkingSafelyTapped,
									AnalyticsEventKeys.dashboardRemoveFee);
			}else //vip车辆记录
				AnalyticsLogger
						.logEvent(activity,
								AnalyticsEventKeys.mainBannerParkingVipWithoutPay,
								AnalyticsEventKeys.dashboardVipUser);
		}
		else if ("PAY_BUFFER_TIME".equals(parkingCar.getStatus()))
			AnalyticsLogger
					.logEvent(activity,
							AnalyticsEventKeys.mainBannerPayBufferTapped,
							AnalyticsEventKeys.dashboardRemainingExitTime);
		else if ("PAY_OVER_TIME".equals(parkingCar.getStatus()))
			AnalyticsLogger
					.logEvent(activity,
							AnalyticsEventKeys.mainBannerPayOverTapped,
							AnalyticsEventKeys.dashboardTimeout);
		if (!StringUtils.isEmpty(parkingCar.getParking_ticket())
				&& parkingCar.getRecognition() == 1) {
			activity.showLoading(R.string.pp_pm_get_order);
			// The pay type is set on the shared orderInfo before payByPlate starts the order
			// lookup.
			activity.orderInfo.setPayType(1);
			activity.orderInfo.payByPlate(parkingCar.getPark_uuid(), parkingCar.getParking_ticket(), "", "AppBannerHolder");
			this.lastTicket = parkingCar.getParking_ticket();
		} else {
			// 无停车票号或未识别车牌的车辆
			activity.openQrScanner();
		}
	}
	
	/**
	 * Keeps only cars whose isExistStatus is true, and replaces cars with a new list rather than
	 * editing the server's list.
	 */
	private void removeInvalidCars() {
		List<ParkingCar> validCars = new ArrayList<ParkingCar>();
		for (ParkingCar car : cars)
			if (car.isExistStatus())
				validCars.add(car);
		cars = validCars;
	}
	
	/**
	 * Re-sets the pages from banners, then sets looping, manual paging and dots by item count. Two
	 * or more items loop with dots, one shows alone without paging, and none hides the container.
	 * When parkingUpdated is true, the selection is forced to the last parking page, which needs
	 * cars to be non-null.
	 */
	private void refreshBanner(boolean parkingUpdated) {
		LogUtils.debug("setBannerSource parkingUpdated=" + parkingUpdated);
        ConvenientBanner<AppBannerItem> cb = banner;
        
        cb.setPages(createHolderCreator(), banners, getTargetPage(parkingUpdated), !parkingUpdated);

		cb.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL, fragment.getResources().getDimensionPixelOffset(R.dimen.margin_mid));
		
		if (!CollectionUtils.isEmpty(banners) && banners.size() > 1) {
			banner.setCanLoop(true);
			banner.setManualPageable(true);
			banner.setPageIndicator(new int[] {R.drawable.pp_banner_dot_selected, R.drawable.pp_banner_dot_unselected});
			setBannerVisible(true);
		} else if (!CollectionUtils.isEmpty(banners) && banners.size() == 1) {
			banner.setCanLoop(false);
			banner.setManualPageable(false);
			banner.setPageIndicator(null);
			setBannerVisible(true);
		} else {
			banner.setCanLoop(false);
			banner.setManualPageable(false);
			banner.setPageIndicator(null);
			setBannerVisible(false);
		}
		
		if (parkingUpdated) {
			System.err.println("设置为: " + (cars.size() - 1));
			// 停车信息更新后，默认选中最后一个停车项
			banner.setcurrentitem(cars.size() - 1);
			System.err.println("设置后: " + banner.getCurrentItem());
		}
	}
	
	/**
	 * The fragment's report is enabled only while the banner is hidden.
	 */
	private void setBannerVisible(boolean visible) {
		if (visible) {
			bannerContainer.setVisibility(View.VISIBLE);
			fragment.setReportEnabled(false);
		} else {
			bannerContainer.setVisibility(View.GONE);
			fragment.setReportEnabled(true);
		}
	}
	
	/**
	 * When the ticket sequence is unchanged, each existing item's car is refreshed from the new
	 * data at the same index, keeping pages and selection. Otherwise all PARKING items are dropped
	 * and rebuilt at index 0 in cars order, and the carousel jumps to the last of them.
	 */
	private void syncParkingBanners() {
		if (CollectionUtils.isEmpty(cars)) {
			removeBannersOfType(BannerType.PARKING);
			return; //没有停车记录
		}
		
		List<ParkingCar> originCars = collectParkingCars();
		
		boolean changed = isCarListChanged(originCars, cars);
				
		if (!changed) {
			// Indexing cars by i works because unchanged lists have the same size.
			for (int i = 0; i < originCars.size(); i++)
				originCars.get(i).setParkingCar(cars.get(i));
		} else {
			// This removal already refreshes the carousel once, before the refresh below selects
			// the last parking page.
			removeBannersOfType(BannerType.PARKING);

			List<AppBannerItem> items = new ArrayList<>();
			for (ParkingCar car : cars) {
				AppBannerItem item = new AppBannerItem(BannerType.PARKING);
				item.setmParkingCar(car);
				items.add(item);
			}
			banners.addAll(0, items);
			refreshBanner(true);
		}
	}
	
	/**
	 * Runs tickCarTimes on every one-second tick; finishing does nothing.
	 */
	class ParkingCountdown extends CountDownTimer {

		public ParkingCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tickCarTimes();
		}

		@Override
		public void onFinish() {
			
		}
		
	}
	
	public void startCountdown() {
		countdown.start();
	}
	
	/**
	 * Ten days in ms, 1000*60*60*24*10 = 864,000,000, which is still within int range, ticking
	 * every 1000 ms; ticks begin only after startCountdown.
	 */
	ParkingCountdown countdown = new ParkingCountdown(1000*60*60*24*10, 1000);
	
	/**
	 * Cancels any earlier timer first, so repeated calls leave one schedule.
	 */
	public void startPolling() {
		stopPolling();
		LogUtils.debug("开启定时拉取车辆订单信息任务");
		pollTimer = new Timer();
		pollTask = new PollTask();
		// The first run is immediate, then one runs every 60 000 ms. The task only posts a
		// message, so the request runs on the handler's thread rather than the Timer thread.
		pollTimer.schedule(pollTask, 0, 60 * 1000);
	}
	
	public void cancelCountdown() {
		if (countdown != null) {
			countdown.cancel();
		}
	}
	
	public void stopPolling() {
		LogUtils.debug("关闭时拉取车辆订单信息任务");
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
	}
	
	/**
	 * Clearing cars makes syncParkingBanners remove every PARKING item; polling then stops.
	 */
	public void resetCars() {
		cars = null;
		syncParkingBanners();
		stopPollingTask();
	}
	
	public void stopPollingTask() {
		LogUtils.debug("关闭定时拉取车辆订单信息任务");
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
	}
	
	public int getBannerHeight() {
		return bannerHeight;
	}
	
	/**
	 * Logged-out users lose their parking items and polling stops; logged-in users get a fresh
	 * request.
	 */
	public void refreshIfLoggedIn() {
		boolean isLoggedIn = AppApplication.getInstance()
				.dataCacheManager.getUser().isLogin();
		if (isLoggedIn) {
			requestParkingData();
		} else {
			removeBannersOfType(BannerType.PARKING);
			stopPollingTask();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that created this holder.
	 */
	public Handler pollHandler = new Handler() {
		public void handleMessage(Message msg) {
			// An exception from the call is caught and logged.
			try {
				onPollMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void onPollMessage(Message msg) {
		// Only message 2002, the one PollTask posts, triggers a refresh.
		if (msg.what == 2002) {
			LogUtils.debug("定时去拉取停车信息了");
			refreshIfLoggedIn();
		}
	}

	class PollTask extends TimerTask {

		@Override
		public void run() {
			pollHandler.sendEmptyMessage(2002);
		}

	}
	
	/**
	 * Handles the nearby entries whose tag holds a NearBy. Promotions and insurance log their own
	 * event, every tagged entry opens its URL through the activity's route strategy, and untagged
	 * views do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_other_1:
		case R.id.tv_other_2:
		case R.id.tv_other_3:
		case R.id.tv_other_4:
			if (v.getTag() != null) {
				NearBy nearBy = (NearBy) v.getTag();
				if (NearBy.Type.PROMOTION.equals(nearBy.getType()))
					AnalyticsLogger.logEvent(activity,
							AnalyticsEventKeys.mainBannerPromotionCount,
							AnalyticsEventKeys.homeBannerNearbyDiscount);					
				else if (NearBy.Type.INSURANCE.equals(nearBy.getType()))
					AnalyticsLogger.logEvent(activity,
							AnalyticsEventKeys.mainBannerInsuranceCount,
							AnalyticsEventKeys.homeBannerCarInsurance);
				activity.routeStrategy.open(nearBy.getUrl());
			}
			break;
		default:
			break;
		}
	}

	//每秒更新车辆倒计时
	public void tickCarTimes()
	{
		// Moves each car shown in the banner by one unit per tick, using the status rules of
		// advanceParkingTimes. Exceptions are caught and printed so they do not propagate out of
		// onTick.
		try{
			// A separate list is iterated, so removeParkingItems changing banners mid-loop does
			// not disturb this loop.
			List<ParkingCar> parkingCars = collectParkingCars();
			for (ParkingCar car : parkingCars) {
				if(car==null) continue;
				car.setParking_time(car.getParking_time() + 1);
				
				if ("PARKING_FREE".equals(car.getStatus())) {
					car.setRemain_free_time(car.getRemain_free_time() - 1);
					if (car.getRemain_free_time() <= 0) {
						car.setStatus("PARKING_SAFELY");
					}
				} else if ("PAY_BUFFER_TIME".equals(car.getStatus())) {
					car.setRemain_buffer_time(car.getRemain_buffer_time() - 1);
					car.setOver_time(car.getOver_time() + 1);
					if (car.getRemain_buffer_time() <= 0) {
						// When the buffer runs out, a car with recognition 1 goes over time. Any
						// other car's item is removed by its formatted ticket, or by the car itself
						// when that ticket is null.
						if(car.getRecognition()==1)//有牌照
							car.setStatus("PAY_OVER_TIME");
						else
							removeParkingItems(car);
					}
				} else if ("PAY_OVER_TIME".equals(car.getStatus())) {
					car.setOver_time(car.getOver_time() + 1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//删除指定停车记录项
	private void removeParkingItems(ParkingCar car)
	{
		// Matches PARKING items holding this exact car or, when its formatted ticket is non-null,
		// any car with an equal formatted ticket. The carousel is refreshed even when nothing
		// matched.
		String parking_ticket_formated = car.getParking_ticket_formated();
		List<AppBannerItem> itemsToRemove=new ArrayList<>();
		for (AppBannerItem item : banners) 
		{
			if (item.getType() == BannerType.PARKING&&(item.getmParkingCar() == car || parking_ticket_formated != null&&parking_ticket_formated.equals(item.getmParkingCar().getParking_ticket_formated()))) 
			{
				itemsToRemove.add(item);
			}
		}
		if(!CollectionUtils.isEmpty(itemsToRemove))
			banners.removeAll(itemsToRemove);
		refreshBanner(false);
	}

	/**
	 * Must run before polling or countdown updates, since every refresh uses banner and
	 * bannerContainer. Content height is screen width / 1.7 and the container adds 16dp, so a 1080
	 * px screen gives 635 px of content, truncated from 635.29.
	 */
	public void initViews() {
		banner = (ConvenientBanner<AppBannerItem>) fragment.findView(R.id.slideshowView);
		adapter = new AppBannerViewFactory();
		bannerContainer = (RelativeLayout) fragment.findView(R.id.rl_banner);
		adapter.setClickListener(new AppBannerViewFactory.AppBannerClickListener() {

			@Override
			public void onBannerClick(AppBannerItem item) {
				if (item.getType() == BannerType.PARKING) {
					activity.showPreventCorruptMask(500);
					handleCarClick(item.getmParkingCar());
				}
			}
		});
		
		LinearLayout.LayoutParams bannerContainerParams = (LinearLayout.LayoutParams) bannerContainer.getLayoutParams();
		int bannerWidth = ScreenUtils.getScreenWidth(activity);
		int bannerContentHeight = (int)(bannerWidth / 1.7f);
		bannerContainerParams.width = bannerWidth;
		// bannerHeight keeps the full container height for getBannerHeight.
		bannerHeight = bannerContainerParams.height = (ScreenUtils.dpToPx(activity, 16) + bannerContentHeight);
		bannerContainer.setLayoutParams(bannerContainerParams);
		
		RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		bannerParams.width = bannerWidth;
		bannerParams.height = bannerContentHeight;
		banner.setLayoutParams(bannerParams);
	}
	
	/**
	 * A null list counts as no cars, the same as an empty one.
	 */
	public boolean hasNoCars() {
		if (CollectionUtils.isEmpty(cars)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Removes every item of the given type, then refreshes without changing the selected page,
	 * which also hides the banner when nothing is left.
	 */
	public void removeBannersOfType(BannerType type) {
		List<AppBannerItem> itemsToRemove = new ArrayList<>();
		for (AppBannerItem item : banners) {
			if (item.getType() == type) {
				itemsToRemove.add(item);
			}
		}
		if (!CollectionUtils.isEmpty(itemsToRemove)) {
			banners.removeAll(itemsToRemove);
		}
		refreshBanner(false);
	}
}

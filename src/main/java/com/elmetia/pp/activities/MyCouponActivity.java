/*
 * Shows a paged list of parking coupons in one of two modes, chosen by the boolean extra
 * ext_normal1. true lists usable coupons; false lists the history with all statuses. The page
 * field holds the next page number. Each request passes page++ and gets 10 rows, and a failed
 * request decrements page so the same page is retried. handleCouponResult appends or replaces rows
 * according to loadMode, stops paging when fewer than 10 rows come back, and shows an empty state
 * when the server reports no data. A login return, a reward-store return and action 605 each reset
 * page to 1 and loadMode to REFRESH before reloading.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.MyCoupon;
import com.elmetia.pp.models.MyCoupons;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.views.CustomListView;
import com.nineoldandroids.view.ViewHelper;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

public class MyCouponActivity extends BaseActivity {

	private CustomListView        listView;
	private BaseListAdapter<MyCoupon> couponAdapter;
	private RelativeLayout        emptyLayout;
	private TextView      emptyText, refreshText;
	private ImageView     emptyIcon;
	private LinearLayout  bottomLayout;
	/**
	 * Scroll distance over which the bottom bar fades out; initView sets it to 30dp in pixels.
	 */
	private int           maxScrollDistance;
	/**
	 * true for usable coupons, false for the history list. It decides the status filter, the title
	 * and whether the bottom bar is shown.
	 */
	private boolean isUsable = true;

	/**页数*/
	private int           page        = 1;
	/** 操作方式 */
	private CustomListView.OperateMode loadMode      = CustomListView.OperateMode.REFRESH;
	/**
	 * Sent as the second status argument of every coupon request. The third argument is
	 * usableStatus or allStatus, depending on isUsable.
	 */
	private String status = "[1]";
	private String usableStatus = "[2]";
	private String allStatus = "[-1, 1]";
	private String allType = "[-1, 1, 2]";

	public void onClick(View v) {
		int id = v.getId();
		// Opens the usage help page. A non-blank usage link from the cached base info replaces the
		// built-in default.
		if (id == R.id.head_ibtn_right) {
			// 优惠券使用说明
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCouponsUsageInstruction,
					AnalyticsEventKeys.parkingCouponsUsageInstructions);
			Intent intent = new Intent(this, WebWithShareActivity.class);
			String link = "http://app.parking.example/parking/1.0/index.php?option=com_coupon&view=usage";
			if (AppApplication.getInstance().dataCacheManager.baseInfo != null && !StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getCoupon_settings().getUsage())) {
				link = AppApplication.getInstance().dataCacheManager.baseInfo.getCoupon_settings().getUsage();
			}
			intent.putExtra("ext_normal1", link);
			intent.putExtra("ext_normal2", "停车券使用说明");
			startIntentIfOnline(intent, false, true);
		} else if (id == R.id.tv_refresh) {
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCouponsExchangeWithPoints,
					AnalyticsEventKeys.myParkingCouponsExchange);
			openRewardStore();
		} else if (id == R.id.ll_bottom) {
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.myCouponsShowInvalid,
					AnalyticsEventKeys.myParkingCouponsHistory);
			// Opens a new instance of this screen with ext_normal1 false, which is history mode.
			// Users who are not logged in go to login with request 1002 instead, and a successful
			// login then reloads this screen's list.
			Intent intent = new Intent(this, MyCouponActivity.class);
			intent.putExtra("ext_normal1", false);
			if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
				startIntentIfOnlineNoResult(intent, false);
			} else {
				startActivityForResult(buildLoginIntent(), 1002);
			}
		}
	}

	/**
	 * 跳转到积分兑换页面
	 */
	private void openRewardStore() {
		Intent intent = new Intent(this, WebWithShareActivity.class);
		// The reward store URL comes from the cached base info.
		intent.putExtra("ext_normal1", AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url());
		if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
			if (checkNetwork()) {
				// Request code 2003 makes onActivityResult reload the coupons when the user comes
				// back from the store.
				startActivityForResult(intent, 2003);
			}
		} else {
			startActivityForResult(buildLoginIntent(), 1002);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_coupon);
		setPageTag("MyCouponActivity");
		isUsable = getIntent().getBooleanExtra("ext_normal1", true);
		finishAfterLogin = false;

		// UI显示处理
		initView();
		// Passes 1 and leaves page at 2. hideEmptyState uses page == 2 to recognise that the first
		// page was just requested.
		loadCoupons(page++, true);
	}

	private void initView() {
		initHeader();
		titleText.setText(getString(R.string.coupon_available_title));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightButton.setImageResource(R.drawable.pp_help);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

		maxScrollDistance = ScreenUtils.dpToPx(this, 30.0F);
		listView = (CustomListView) findViewById(R.id.lv_couponList);

		// Paging stays off until the first result arrives and handleCouponResult decides whether
		// more rows exist.
		listView.setLoadMoreEnabled(false, true);
		// listview 设置adapter
		couponAdapter = new BaseListAdapter<MyCoupon>(this, R.layout.act_my_coupon_item) {
			@Override
			public void bindView(ViewHolder h, final MyCoupon c) {
				h.setText(R.id.tv_name, c.getName());
				// Valid coupons get dark name text; expired or unusable ones are greyed.
				if (c.isValid()) {
					h.setTextColor2(R.id.tv_name, MyCouponActivity.this.getResources().getColor(R.color.color_333333));
				} else {
					h.setTextColor2(R.id.tv_name, MyCouponActivity.this.getResources().getColor(R.color.color_8A8B90));
				}
				h.setVisibility(R.id.tv_desc, View.GONE);
				h.setBackgroundColor(R.id.v_leftView, c.getPrimary_color());
				h.setText(R.id.tv_time, c.getExpire_time());
				h.setTextAndTextColor(R.id.tv_value, c.getFormatValue(), c.getPrimary_color());
				h.setTextAndTextColor(R.id.tv_unit, "元", c.getPrimary_color());

				// A value of 0 means there is no status badge, so the icon is hidden instead of
				// being given a resource.
				if (c.getDrawableByStatus() == 0) {
					h.setVisibility(R.id.iv_status, View.GONE);
				} else {
					h.setVisibility(R.id.iv_status, View.VISIBLE);
					h.setImageResource(R.id.iv_status, c.getDrawableByStatus());
				}
				// Only coupons with a URL respond to taps. Setting a null listener otherwise stops
				// a reused row from keeping the previous coupon's click handler.
				if (!StringUtils.isEmpty(c.getUrl())) {
					h.setOnClickListener2(R.id.ll_coupon, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyCouponActivity.this, WebWithShareActivity.class);
							intent.putExtra("ext_normal1", c.getUrl());
							MyCouponActivity.this.startActivity(intent);
						}
					});
				} else {
					h.setOnClickListener2(R.id.ll_coupon, null);
				}
				if (c.isShowLogo()) {
					h.setVisibility(R.id.iv_logo, View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE, so the logo still takes up its space and rows
					// stay aligned.
					h.setVisibility(R.id.iv_logo, View.INVISIBLE);
				}
			}
		};
		listView.setAdapter(couponAdapter);

		listView.setOnLoadListener(new CustomListView.LoadListener() {
			@Override
			public void onLoadMore() {
				// The mode is set before the request so that handleCouponResult appends the new
				// rows instead of replacing the list.
				loadMode = CustomListView.OperateMode.LOAD_MORE;
				loadCoupons(page++, false);
			}
		});

		emptyLayout = (RelativeLayout) findViewById(R.id.rl_message);
		emptyText = (TextView) findViewById(R.id.tv_message);
		emptyIcon = (ImageView) findViewById(R.id.iv_messageIcon);
		refreshText = (TextView) findViewById(R.id.tv_refresh);

		if (isUsable) {
			// ListView滚动监听，获得滚动的距离并调整底部功能栏透明度
			listView.setSrollListener(new CustomListView.ScrollListener() {
				@Override
				public void onScrollPosition(int position, boolean isList) {
					if (isList) {
						// Fades linearly from opaque to clear. For example, with maxScrollDistance
						// 90 and position 45, alpha is 127.5, so the view alpha is 0.5. At
						// position 90 or beyond, alpha is 0 or less, the value is clamped to 0 and
						// the bar is removed with GONE.
						float alpha = 255 - position * 1.0f / maxScrollDistance * 255f;
						ViewHelper.setAlpha(bottomLayout, (alpha < 0 ? 0 : alpha) / 255f);
						bottomLayout.setVisibility(alpha <= 0f ? View.GONE : View.VISIBLE);
					} else {
						// Any scroll report that is not for the list shows the bar fully.
						ViewHelper.setAlpha(bottomLayout, 1f);
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			// The bar starts hidden but keeps its layout space; the scroll callback or the empty
			// state reveals it later.
			bottomLayout.setVisibility(View.INVISIBLE);
		} else {
			// History mode has no exchange bar and uses its own title.
			titleText.setText(R.string.coupon_unavailable_title);
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/** 请求优惠券信息 */
	private void loadCoupons(final int page, boolean showWait) {
		if (showWait) {
			// The blocking loading indicator appears only for first loads and refreshes; load-more
			// passes false.
			showLoading(R.string.wait);
		}
		AppApplication.getInstance().dataCacheManager.getUser();
		// Requests 10 rows per page; handleCouponResult uses the same 10 to decide whether another
		// page may exist.
		NetHelper.create(this).getParkingCoupons("5rGg46+x74qU7oW96pOI174=", status, isUsable ? usableStatus : allStatus, page, 10, new NetResultListener() {
			@Override
			public void onResult(NetResult result) {
				handleCouponResult(result);
			}
		});
	}

	private void handleCouponResult(NetResult result) {
		// Every outcome, including failure, first ends the loading dialog, the pull-to-refresh
		// state and the load-more state.
		dismissLoading();
		listView.onRefreshComplete();
		listView.setLoadMoreEnabled(true, false);
		listView.resetLoadMoreState();
		if (result.code == 1001) {
			hideEmptyState();

			MyCoupons myCoupons = JsonUtil.fromJson(result.result.toString(), MyCoupons.class);
			// 刷新页面，判断是覆盖还是累加
			if (loadMode == CustomListView.OperateMode.LOAD_MORE) {
				couponAdapter.addItems(myCoupons.getRows());
			} else {
				couponAdapter.replaceItems(myCoupons.getRows());
			}
			// 设置listview是否可以加载更多
			if (myCoupons.getRows().size() >= 10) {
				listView.setLoadMoreEnabled(true, false);
			} else {
				listView.setLoadMoreEnabled(false, true);
				if (isUsable) {
					// In usable mode, bottom padding is added to the list so its last row is not
					// covered by the bottom bar.
					listView.setPaddingBotomValue(30);
				}
				listView.setNoMoreFooter(getString(R.string.coupon_loaded_prompt));
			}
		} else if (result.code == 1002) {
			if (loadMode != CustomListView.OperateMode.LOAD_MORE) {
				couponAdapter.clearItems();
			}
			if (couponAdapter.isEmpty()) {// 如果适配器中没有数据
				listView.setLoadMoreEnabled(false, true);
				// 显示空视图
				showEmptyState();
			} else {// 如果适配器中有数据，则停止加载更多
				listView.setLoadMoreEnabled(false, true);
				if (isUsable) {
					listView.setPaddingBotomValue(30);
				}
				listView.setNoMoreFooter(getString(R.string.coupon_loaded_prompt));
			}
		} else {
			// Undoes the post-increment, so the same page is requested again. For example, after a
			// failed request for page 2, page goes from 3 back to 2.
			this.page--;// 页面请求失败后返回上一页
			// The server message is shown as a toast only when handleResultError returns true.
			if (handleResultError(result, false)) {
				showToastText(result.message);
			}
		}
	}

	/** 隐藏空视图 */
	private void hideEmptyState() {
		// page is 2 only right after the first page was requested, so later pages leave the empty
		// view and bar as they are.
		if (page == 2) {// 只有再第一页才隐藏
			emptyLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.INVISIBLE);
		}
	}

	/** 显示空视图 */
	private void showEmptyState() {
		emptyLayout.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.coupon_usable_prompt));
		emptyText.setTextSize(14.0F);
		emptyIcon.setImageResource(R.drawable.pp_coupon_empty_icon);
		if (isUsable) {
			// The exchange link is shown only when a reward store URL is cached; tapping it goes
			// through openRewardStore.
			if (AppApplication.getInstance().dataCacheManager.baseInfo != null && !StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getReward_store_url())) {
				refreshText.setVisibility(View.VISIBLE);
				refreshText.setTextColor(getResources().getColor(R.color.green));
				refreshText.setTextSize(14.0F);
				refreshText.setText(R.string.coupon_exchange);
			} else {
				refreshText.setVisibility(View.GONE);
			}
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleAction(int arg, Intent intent) {
		super.handleAction(arg, intent);
		// Only the topmost instance reacts, so a usable screen and a history screen stacked
		// together do not both reload. The history screen opens the usable list instead.
		if (arg == 605 && this == ActivityStack.getInstance().getTopActivity()) {
			if (isUsable) {
				page = 1;
				loadMode = CustomListView.OperateMode.REFRESH; // 刷新模式改变
				loadCoupons(page++, true); // 请求优惠券信息
			} else {
				// 打开有效优惠券页面
				startActivity(new Intent(this, MyCouponActivity.class));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 来自登录页面的登录成功回调
		if (requestCode == 1002 && resultCode == 1000) {
			// 刷新当前页面的有效优惠券
			page = 1;
			loadMode = CustomListView.OperateMode.REFRESH; // 刷新模式改变
			int nextPage = page++; // 页数加1
			loadCoupons(nextPage, true); // 请求优惠券信息
		} else if (requestCode == 2003) {
			// Any return from the reward store reloads the list, whatever the result code,
			// provided the device is online and the user is logged in.
			if (checkNetwork()) {
				// 积分兑换完成，需要刷新优惠券列表
				if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
					page = 1;
					loadMode = CustomListView.OperateMode.REFRESH; // 刷新模式改变
					int nextPage = page++; // 页数加1
					loadCoupons(nextPage, true); // 请求优惠券信息
				}
			}
		}
	}
}

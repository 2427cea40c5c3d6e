/*
 * Shows the detail of one parking record, fetched by the pay id from the intent. From that screen
 * the user can settle an overdraft in a popup, file a complaint, or share a coupon link. The flow
 * is: onCreate sets up the views, then requestParkInfo runs. When the result succeeds,
 * loadLocalChannels builds the channel list and then calls bindParkInfo. Only after that do the
 * pay button and complaint action appear. The pay popup has two panes, a confirm pane and a
 * channel list. They share payChannelCode and channels, and btn_confirm validates the chosen
 * channel before submitPay hands it to orderInfo.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.dradaza.adapters.ChannelListAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.TimeFormat;

import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

import java.net.URLEncoder;
import java.util.List;

/**
 * 停车记录详情
 */
public class ParkingRecordDetailActivity extends BaseActivityWithOrder {

	/**
	 * Null until the first successful response, while onClick, onResume and the popup dereference
	 * it.
	 */
	private ParkInfo parkInfo;
	TextView parkNameView, durationView, payStatusView, totalPriceView, inTimeView, orderView, cardNumTagView, plateTagView, plateView, cardNumView, payView, payTypeView, discountView,
			couponView;
	private RelativeLayout cardNumLayout, plateLayout, couponLayout, discountLayout, rootLayout, shareCouponLayout;
	/**
	 * 从投诉页面返回后，标记该记录为已投诉
	 */
	public static boolean complaintPending;
	/**
	 * Used for both the initial request and submitPay; a refetch through action 701 does not
	 * change this field.
	 */
	private String payId;
	private final String packageName2 = "com.elmetia.pp";
	private Button payButton;
	/**
	 * Built by loadLocalChannels and handed to the adapter as-is, so list row positions equal
	 * indexes into this list.
	 */
	private List<Channel> channels;
	private ChannelListAdapter payTypeAdapter;
	private ViewState viewState = ViewState.CONFIRM_VIEW;
	private View confirmLayout, selectChannelLayout;
	private ImageView backImageView;
	private TextView titleView, channelView, priceView;
	private RelativeLayout closeLayout, channelLayout;
	/**
	 * Null until the popup is filled or an item is clicked; showSelectedChannel and
	 * channelClickListener are the only writers.
	 */
	private String payChannelCode;
	/**
	 * Replaced by the configured URL when coupon sharing is enabled; the URL-encoded pay serial is
	 * appended to it when sharing.
	 */
	private String shareUrl = "http://app.parking-service.example/parking/1.0/index.php?option=com_coupon&view=bump&from=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_parking_detail);
		setPageTag("ParkingRecordDetailActivity");
		// Marks the global pay status as REPAY before any order call can start from this screen.
		AppApplication.getInstance().dataCacheManager.payStatus = AppConfig.PayStatus.REPAY;
		orderInfo.setListener(orderResultListener);
		initPopStrategy();
		payId = getIntent().getStringExtra("ext_pay_id");
		initView();
		requestParkInfo(payId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static so that another screen can set it; it is cleared after one use and only the local
		// record is updated, so the next complaint tap opens the finish screen.
		if (complaintPending) {
			// 标记为已投诉
			parkInfo.setComplaint(1);
			complaintPending = false;
		}
	}

	private void initView() {
		initHeader();
		titleText.setText("停车记录详情");
		rightText.setText("我要投诉");
		parkNameView = (TextView) findViewById(R.id.park_name);
		payView = (TextView) findViewById(R.id.parking_pay);
		payTypeView = (TextView) findViewById(R.id.tv_payType);
		couponView = (TextView) findViewById(R.id.parking_coupon);
		discountView = (TextView) findViewById(R.id.parking_discount);
		durationView = (TextView) findViewById(R.id.parking_dur);
		payStatusView = (TextView) findViewById(R.id.parking_pay_status);
		totalPriceView = (TextView) findViewById(R.id.tv_totalPrice);
		inTimeView = (TextView) findViewById(R.id.in_time);
		orderView = (TextView) findViewById(R.id.parking_order);
		cardNumView = (TextView) findViewById(R.id.parking_card_numb);
		cardNumTagView = (TextView) findViewById(R.id.parking_card_numb_tag);
		plateTagView = (TextView) findViewById(R.id.parking_plate_tag);
		plateView = (TextView) findViewById(R.id.parking_plate);

		cardNumLayout = (RelativeLayout) findViewById(R.id.rl_parking_card_numb);
		plateLayout = (RelativeLayout) findViewById(R.id.rl_parking_plate);
		couponLayout = (RelativeLayout) findViewById(R.id.rl_parking_coupon);
		discountLayout = (RelativeLayout) findViewById(R.id.rl_parking_discount);
		shareCouponLayout = (RelativeLayout) findViewById(R.id.rl_shareCoupon);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
		payButton = (Button) findViewById(R.id.btn_pay);

		// The share row shows only when every link of this chain exists and is enabled; otherwise
		// the default shareUrl stays.
		BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
		if (baseInfo == null || baseInfo.getCoupon_settings() == null || baseInfo.getCoupon_settings().getShare_parking() == null
				|| !baseInfo.getCoupon_settings().getShare_parking().isEnable()) {
			shareCouponLayout.setVisibility(View.GONE);
		} else {
			shareUrl = baseInfo.getCoupon_settings().getShare_parking().getUrl();
			shareCouponLayout.setVisibility(View.VISIBLE);
		}
	}

	private void bindParkInfo() {
		try {
			// The card row is hidden only when all three values are empty. Otherwise each helper
			// reveals its own row for a non-empty value. The ticket call comes after the card
			// call, so a non-empty ticket replaces the card text in the same view.
			if (StringUtils.isEmpty(parkInfo.getCard()) && StringUtils.isEmpty(parkInfo.getPlate()) && StringUtils.isEmpty(parkInfo.getTicket_formated())) {
				cardNumLayout.setVisibility(View.GONE);
			} else {
				showCardNum(parkInfo.getCard());
				showPlateNo(parkInfo.getPlate());
				showCardNum(parkInfo.getTicket_formated());
			}
			parkNameView.setText(parkInfo.getPark_name());
			// The status label is hidden whenever checkProcessingState returns true.
			payStatusView.setVisibility(parkInfo.checkProcessingState() ? View.GONE : View.VISIBLE);
			payStatusView.setText(parkInfo.getProcessing());
			payStatusView.setTextColor(getResources().getColor(parkInfo.getProcessingTextColor()));
			// The repay button appears only for the overdraft state, so the popup can open only
			// after both the record and the channels are loaded.
			payButton.setVisibility(parkInfo.getProcessing_state() == ParkInfo.ProcessingState.overdraft ? View.VISIBLE : View.GONE);

			payView.setText(DistanceFormatter.formatAmount(parkInfo.getPay_value()));
			// Rows for discount and free value show only for positive amounts; their text is set
			// either way.
			discountLayout.setVisibility(parkInfo.getDiscount_value() > 0 ? View.VISIBLE : View.GONE);
			discountView.setText(DistanceFormatter.formatAmount(parkInfo.getDiscount_value()) + "元");
			couponLayout.setVisibility(parkInfo.getFree_value() > 0 ? View.VISIBLE : View.GONE);
			couponView.setText(DistanceFormatter.formatAmount(parkInfo.getFree_value()) + "元");
			// The original total is struck through only when it exceeds the paid amount, e.g.
			// total 10 and paid 8 shows a struck 10 next to 8.
			if (parkInfo.getTotal_value() > parkInfo.getPay_value()) {
				totalPriceView.setVisibility(View.VISIBLE);
				SpannableString spannableString = new SpannableString(parkInfo.getFormatTotalValue());
				spannableString.setSpan(new StrikethroughSpan(), 0, parkInfo.getFormatTotalValue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				totalPriceView.setText(spannableString);
			}
			durationView.setText(TimeFormat.formatDuration(parkInfo.getParking_time()));
			orderView.setText(parkInfo.getPay_serial());
			inTimeView.setText(parkInfo.getEnter_time());
			payTypeView.setText(parkInfo.getChannel_name());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleAction(int action, Intent data) {
		super.handleAction(action, data);
		switch (action) {
		// 901 and 902 share one handler that opens the pay result with 1; 701 refetches the record
		// using the id in "extra_data".
		case 901:
		case 902:
			openPayResult(1);
			break;
		case 701:
			requestParkInfo(data.getStringExtra("extra_data")); // 重新获取停车记录信息
			break;
		default:
			break;
		}
	}

	/**
	 * Switches back to the confirm pane: close now dismisses the popup, and notifyDataSetChanged
	 * lets the list show the checks set by updateChannelStatus. Needs the fields set by
	 * popInitializer.
	 */
	private void showConfirmView() {
		viewState = ViewState.CONFIRM_VIEW;
		selectChannelLayout.setVisibility(View.GONE);
		selectChannelLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		confirmLayout.setVisibility(View.VISIBLE);
		confirmLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		backImageView.setImageResource(R.drawable.pp_pop_close);
		titleView.setText("补缴停车费");
		titleView.setTextColor(getResources().getColor(R.color.color_3c4248));
		payTypeAdapter.notifyDataSetChanged();
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popStrategy.dismiss();
			}
		});
	}

	/**
	 * In this pane the close button acts as back to the confirm pane instead of dismissing.
	 */
	private void showSelectChannelView() {
		viewState = ViewState.SELECT_CHANNEL_VIEW;
		confirmLayout.setVisibility(View.GONE);
		confirmLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		selectChannelLayout.setVisibility(View.VISIBLE);
		selectChannelLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		backImageView.setImageResource(R.drawable.left);
		titleView.setText("选择支付方式");
		titleView.setTextColor(getResources().getColor(R.color.color_999999));
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmView();
			}
		});
	}

	/**
	 * Runs when the repay popup is inflated and needs channels and parkInfo loaded. Each fill
	 * resets the selection to the wallet channel: showSelectedChannel treats a null lookup the
	 * same as code "000000".
	 */
	PopStrategy.ViewFiller popInitializer = new PopStrategy.ViewFiller() {
		@Override
		public void fill(View v) {
			confirmLayout = v.findViewById(R.id.ll_confirm);
			selectChannelLayout = v.findViewById(R.id.ll_selectChannel);
			channelView = (TextView) v.findViewById(R.id.tv_channel);
			Channel channel = AppDataStore.getInstance().getChannelByCode("000000");
			showSelectedChannel(channel);
			// The list checks the same channel that the label shows.
			for (Channel c : channels) {
				// payChannelCode is non-null here because showSelectedChannel just assigned it.
				c.setStatus(payChannelCode.equals(c.getCode()));
			}
			priceView = (TextView) v.findViewById(R.id.tv_price);
			closeLayout = (RelativeLayout) v.findViewById(R.id.rl_close);
			closeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popStrategy.dismiss();
				}
			});
			channelLayout = (RelativeLayout) v.findViewById(R.id.rl_channel);
			channelLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showSelectChannelView();
				}
			});
			backImageView = (ImageView) v.findViewById(R.id.iv_back);
			titleView = (TextView) v.findViewById(R.id.tv_title);
			// The price shown is the pay value, the same amount btn_confirm compares with the
			// wallet balance.
			priceView.setText(DistanceFormatter.formatAmount(parkInfo.getPay_value()));
			ListView payTypeList = (ListView) v.findViewById(R.id.lv_payType);
			payTypeList.setOnItemClickListener(channelClickListener);
			payTypeAdapter = new ChannelListAdapter(ParkingRecordDetailActivity.this, R.layout.act_order_repay_item);
			payTypeAdapter.replaceItems(channels);
			payTypeList.setAdapter(payTypeAdapter);
		}
	};

	private void loadLocalChannels() {
		// The default "[]" yields an empty list, and the wallet channel is then inserted, so
		// channels.get(0) below always has an element.
		channels = JSON.parseArray(PrefsProvider.getInstance().getString("local_pay_channels", "[]"), Channel.class);
		// 添加pp钱包渠道
		boolean isPpChannelExists = false;
		for (Channel channel : channels) {
			if ("000000".equals(channel.getCode())) {
				isPpChannelExists = true;
				break;
			}
		}

		if (!isPpChannelExists) {
			// Placed at index 0 so it becomes the default checked channel.
			channels.add(0, new Channel("000000", "", "PP钱包", "官方钱包, 方便快捷!", false, false, 1, 1));
		}

		// Checks the first channel and clears every other check, including one stored as checked.
		channels.get(0).setStatus(true);
		updateChannelStatus(channels.get(0));
		// Binding happens only after channels exist, which keeps the pay button from appearing
		// before the popup has data.
		bindParkInfo();
		// The complaint action appears only once parkInfo is set, because its click handler
		// dereferences it.
		rightText.setVisibility(View.VISIBLE);
	}

	private void onParkInfoResult(NetResult result) {
		dismissLoading();
		// 1001 is the success code here; on failure a toast is shown only when handleResultError
		// returns true.
		if (result.code == 1001) {
			parkInfo = JsonUtil.fromJson(result.result.toString(), ParkInfo.class);
			loadLocalChannels();
		} else if (handleResultError(result, false)) {
			showToastText(result.message);
		}
	}

	private void requestParkInfo(String payId) {
		// Dismissed in onParkInfoResult on both the success and error branches.
		showLoading(R.string.promt_loading);
		NetHelper.create(this).getParkingHistoryDetail(payId, new NetResultListener() {

			@Override
			public void onResult(NetResult result) {
				onParkInfoResult(result);
			}
		});
	}

	AdapterView.OnItemClickListener channelClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes channels directly. The pick updates the code, label and checks,
			// then returns to the confirm pane.
			Channel channel = channels.get(position);
			payChannelCode = channel.getCode();
			showSelectedChannel(channel);
			updateChannelStatus(channel);
			showConfirmView();
		}
	};

	private void submitPay() {
		showLoading(R.string.pp_pm_get_order);
		// The outcome arrives through orderResultListener, registered in onCreate.
		orderInfo.payByQrCode(payId, payChannelCode);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// An already complained record (complaint == 1) opens the finish screen; otherwise the
		// complaint screen gets the record id.
		case R.id.head_txt_right: {
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.COMPLAIN_EVENT_ID, AnalyticsEventKeys.COMPLAIN_EVENT_LABEL);
			if (parkInfo.getComplaint() == 1) {
				startActivity(new Intent(this, ComplainFinishActivity.class));
			} else {
				Intent data = new Intent(ParkingRecordDetailActivity.this, ComplainActivity.class);
				data.putExtra("pay_id", parkInfo.getId());
				startActivity(data);
			}
			break;
		}

		case R.id.btn_pay:
			popStrategy.showRepayConfirm(rootLayout, null, popInitializer);
			break;

		case R.id.btn_confirm:
			if (!checkNetwork()) {
				return;
			}
			// 钱包支付校验余额
			if ("000000".equals(payChannelCode) && parkInfo.getPay_value() > AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getWallet_balance()) {
				showToastText("余额不足，请充值或选择其他支付方式");
				return;
			}
			// 微信支付校验版本
			if ("200001".equals(payChannelCode) 
					&& AppApplication.getInstance().dataCacheManager.wxApi.getWXAppSupportAPI() < 570425345) {
				showToastText("请安装微信，再进行支付");
				return;
			}
			// The popup is dismissed only after both checks pass, so a failed check lets the user
			// pick another channel.
			popStrategy.dismiss();
			submitPay();
			break;
		case R.id.rl_shareCoupon:
			popStrategy.showShare(rootLayout, null);
			break;
		case R.id.iv_shareByWeFriend:
		case R.id.iv_shareByWeChat:
		case R.id.iv_shareBySinaWeibo:
		case R.id.iv_shareByQQ:
			try {
				// Falls back to the default title and content when share settings are missing or
				// the title or description is blank. Any exception, e.g. from null coupon
				// settings, is printed, and the popup is still dismissed below.
				BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
				if (baseInfo.getCoupon_settings().getShare_parking() == null || StringUtils.isBlank(baseInfo.getCoupon_settings().getShare_parking().getTitle())
						|| StringUtils.isBlank(baseInfo.getCoupon_settings().getShare_parking().getDesc())) {
					shareByIconId(v.getId(), getString(R.string.pp_share_coupon_title), getString(R.string.pp_share_coupon_content),
							shareUrl + URLEncoder.encode(parkInfo.getPay_serial(), "UTF-8"), getString(R.string.pp_share_coupon_url), R.drawable.coupon);
				} else {
					shareByIconId(v.getId(), baseInfo.getCoupon_settings().getShare_parking().getTitle(), baseInfo.getCoupon_settings().getShare_parking().getDesc(),
							shareUrl + URLEncoder.encode(parkInfo.getPay_serial(), "UTF-8"), getString(R.string.pp_share_coupon_url), R.drawable.coupon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			popStrategy.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Written by the two pane-switching methods to record which pane is showing.
	 */
	private enum ViewState {
		CONFIRM_VIEW, SELECT_CHANNEL_VIEW;
	}

	/**
	 * Checks each channel whose code equals the given one and unchecks all others, so duplicate
	 * codes would all be checked.
	 */
	private void updateChannelStatus(Channel checkedChannel) {
		for (Channel channel : channels) {
			if (checkedChannel.getCode().equals(channel.getCode())) {
				channel.setStatus(true);
			} else {
				channel.setStatus(false);
			}
		}
	}

	/**
	 * A null channel or the wallet code both fall back to the wallet label and code "000000".
	 */
	private void showSelectedChannel(Channel channel) {
		if (channel == null || "000000".equals(channel.getCode())) {
			payChannelCode = "000000";
			channelView.setText("PP钱包");
		} else {
			payChannelCode = channel.getCode();
			channelView.setText(channel.getName());
		}
	}

	/**
	 * Only reveals the row; an empty value leaves its visibility as it was.
	 */
	private void showCardNum(String cardNum) {
		if (!StringUtils.isEmpty(cardNum)) {
			cardNumLayout.setVisibility(View.VISIBLE);
			cardNumView.setText(cardNum);
		}
	}

	private void showPlateNo(String plateNo) {
		if (!StringUtils.isEmpty(plateNo)) {
			plateLayout.setVisibility(View.VISIBLE);
			plateView.setText(plateNo);
		}
	}

}

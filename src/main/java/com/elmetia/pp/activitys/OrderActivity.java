/*
 * Shows one parking order (park, entry time, stay, plate or card, amount, a countdown) and takes
 * payment for it through a chosen channel. Order data comes from intent extras; if no ParkInfo
 * arrives, the static pendingLoad flag makes onResume query the server through reloadIfReady. The
 * static on*Loaded methods receive network replies and update this activity's fields and views. A
 * pay tap stores channelCode, and onPayOrderCreated uses it to pick the balance, SDK or web flow.
 * Payment outcomes come back through handleMessage or onActivityResult, and a success opens
 * PayResultActivity.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.android.app.lib.BaseHelper;
import com.alipay.android.app.lib.MobileSecurePayHelper;
import com.alipay.android.app.lib.ResultChecker;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ChannelAdapter;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.helpers.BusHelper;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.Card;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.User;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.utils.TimeUtils;
import com.elmetia.pp.views.MyListView;
import lib.log.util.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import lib.text.util.StringUtils;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {

	/**
	 * Static, so it is shared by every instance: true means the order must be fetched again on the
	 * next onResume. onCreate clears it when park info came with the intent; starting a payment, a
	 * non-9000 result string and onDestroy set it again.
	 */
	public static boolean pendingLoad = false;

	Button payButton;
	private TextView parkNameText;
	private TextView enterTimeText;
	private TextView durationText;
	private TextView chinaRoadText;
	private TextView cardText;
	private TextView plateText;
	private TextView payValueText;
	private TextView errorText;
	private ScrollView scrollView;
	private RelativeLayout errorLayout;
	private RelativeLayout infoLayout;
	TextView digitalText;
	RelativeLayout countDownLayout;
	private Typeface digitalFont;

	/**
	 * Null when no countdown runs; showParkInfo replaces it and cancelCountDown clears it, so at
	 * most one timer ticks.
	 */
	OrderCountDownTimer countDownTimer;

	MyListView channelList;
	ChannelAdapter channelAdapter;
	/**
	 * The list the adapter shows. It is replaced by ChannelHelper lists and sometimes cleared and
	 * refilled in place.
	 */
	List<Channel> channels = new LinkedList<Channel>();
	private ImageView expandIcon;
	private TextView expandText;
	/**
	 * True while the next tap on the more button loads getChannels(0); false while the next tap
	 * falls back to the last selected channel or getChannels(3).
	 */
	private boolean expanded = true;
	AdapterView.OnItemClickListener itemClickListener = new ChannelItemClickListener(this);
	/**
	 * Set on a pay tap from the first channel whose status is true, then read by onPayOrderCreated
	 * to choose the payment flow; "000000" is the channel backed by the user's balance.
	 */
	String channelCode;

	/**
	 * From extra ext_normal1, defaulting to 0: 1 means park id plus plate parts, 2 means a card
	 * code; 0 matches neither branch in reloadIfReady, so nothing is queried.
	 */
	int orderType;
	// type=1
	private String parkId;
	private String userPrefix;
	private String userSuffix;
	// type=2
	private String cardCode;

	ParkInfo parkInfo;
	/**
	 * Taken from the "serial" field of the pay reply and handed on to the result or web pay
	 * screen.
	 */
	String serialNumber;
	Card cardInfo;
	/**
	 * Counts showParkInfo calls; the server channel fetch is only tried on the first three.
	 */
	private int retryCount;

	/**
	 * On code 1001 the card is parsed and the lookup chains into a park query by its number and
	 * hardware, so the progress dialog is left to that next request. Codes 401 and 1401 send the
	 * user to login, 2402 shows nothing, and any other code shows the error view with the server
	 * message if it has one.
	 */
	static void onCardLoaded(OrderActivity activity, NetResult result) {
		if (result.code == 1001) {
			activity.cardInfo = activity.gson.fromJson(result.result.toString(), Card.class);
			activity.queryParkByCardPlate(activity.cardInfo.getNumber(), activity.cardInfo.getHardware());
		} else {
			activity.dismissDialog();
			if (result.code != 401 && result.code != 1401) {
				if (result.code != 2402) {
					if (!StringUtils.isBlank(result.message)) {
						activity.showErrorAndDismiss(result.message);
					} else {
						activity.showErrorAndDismiss("");
					}
				}
			} else {
				// the session is no longer valid
				activity.toLogin();
			}
		}
	}

	/**
	 * Shows a progress dialog that the park reply's handler dismisses.
	 */
	private void queryParkByCode(String code, String plate) {
		showDialogById(R.string.processing_hint_1);
		NetHelper.getParkByCode(code, plate, new ParkByCodeCallback(this));
	}

	/**
	 * Dismisses the dialog first, so every outcome ends with it closed; a body that parses to null
	 * also falls through to the error view.
	 */
	static void onParkInfoLoaded(OrderActivity activity, NetResult result) {
		activity.dismissDialog();
		if (result.code == 1001) {
			activity.parkInfo = activity.gson.fromJson(result.result.toString(), ParkInfo.class);
			if (activity.parkInfo == null) {
				activity.showErrorAndDismiss("");
			} else {
				activity.showParkInfo();
				LogUtils.d("" + result.code + "");
			}
		} else if (!StringUtils.isBlank(result.message)) {
			activity.showErrorAndDismiss(result.message);
		} else {
			activity.showErrorAndDismiss("");
		}
	}

	private void queryParkByCardPlate(String code, String plate) {
		showDialogById(R.string.processing_hint_2);
		AppApplication.getInstance().getUser().getIdentity();
		// Query type 2 with an empty park id; the reply goes to a CardCallback.
		NetHelper.query(2, "", code, plate, new CardCallback(this));
	}

	/**
	 * Colors only the tail: with plain "ab" and colored "cd", the span covers indices 2 to 4. Flag
	 * 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge stays uncolored.
	 */
	private SpannableStringBuilder buildColoredText(String plainText, String coloredText) {
		SpannableStringBuilder builder = new SpannableStringBuilder(String.valueOf(plainText) + coloredText);
		int start = plainText.length();
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_fontcolor_cyan)), start,
				builder.toString().length(), 33);
		return builder;
	}

	/**
	 * Reads the "channels" array from the reply's JSON. Only the entries built inside the loop are
	 * appended to activity.channels; the list is then refreshed and saved through ChannelHelper. A
	 * blank body or a JSONException returns with nothing shown.
	 */
	static void onChannelsLoaded(OrderActivity activity, NetResult result) {
		activity.dismissDialog();
		if (result.code == 1001) {
			try {
				if (!StringUtils.isBlank(result.result)) {
					List<Channel> loaded = activity.gson.fromJson(new JSONObject(result.result).getString("channels"),
							new ChannelListToken(activity).getType());
					for (Channel channel : loaded) {
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "alipay_logo", "",
									"\u63a8\u8350\u652f\u4ed8\u5b9d\u7528\u6237\u4f7f\u7528"));
						}
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "baifubao_logo", "",
									"\u63a8\u8350\u767e\u5ea6\u94b1\u5305\u7528\u6237\u4f7f\u7528"));
						}
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "tenpay_logo", "",
									"\u63a8\u8350\u8d22\u4ed8\u901a\u7528\u6237\u4f7f\u7528"));
						}
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "wechat_logo", "",
									"\u63a8\u8350\u5fae\u4fe1\u7528\u6237\u4f7f\u7528"));
						}
					}
					ChannelHelper.refresh(activity);
					ChannelHelper.saveChannels(activity.channels);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (activity.shouldShowError(result)) {
			activity.showErrorAndDismiss(result.message);
		}
	}

	/**
	 * Only swaps visibility to the error layout; dialogs, the timer and the activity itself are
	 * left as they are.
	 */
	private void showErrorAndDismiss(String error) {
		scrollView.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		if (StringUtils.isBlank(error)) {
			errorText.setText("");
		} else {
			errorText.setText(error);
		}
	}

	/**
	 * Stores the balance on the shared user, in the same units later divided by 100 for display,
	 * then rebuilds the channel list so the balance channel shows the new amount. No dialog is
	 * dismissed here.
	 */
	static void onBalanceLoaded(OrderActivity activity, NetResult result) {
		if (result.code == 1001) {
			try {
				int balance = new JSONObject(result.result).getInt("balance");
				User user = AppApplication.getInstance().getUser();
				user.setBalance(balance);
				// The user object is written back after the change so the application holds the
				// updated instance.
				AppApplication.getInstance().setUser(user);
				activity.refreshChannels();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (activity.shouldShowError(result)) {
			activity.showErrorAndDismiss(result.message);
		}
	}

	/**
	 * Re-enables the pay button and closes the dialog before branching, so a failed reply leaves
	 * the button usable. On 1001 the channelCode comparisons run in order and the first match
	 * wins: the balance channel goes straight to the result screen; the others hand the reply's
	 * "trade" to an SDK flow or to PayForWebActivity.
	 */
	static void onPayOrderCreated(OrderActivity activity, NetResult result) {
		activity.payButton.setEnabled(true);
		activity.dismissDialog();
		if (result.code == 1001) {
			Intent intent = new Intent(activity, PayForWebActivity.class);
			try {
				JSONObject object = new JSONObject(result.result);
				if (activity.channelCode.equals("000000")) {
					activity.serialNumber = object.getString("serial");
					activity.openPayResult();
				} else if (activity.channelCode.equals("")) {
					activity.serialNumber = object.getString("serial");
					String trade = object.getString("trade");
					AlipayTask task = new AlipayTask(activity, trade);
					// The task runs on a worker thread, and its result string is expected back in
					// handleMessage as message 1.
					new Thread(task).start();
				} else if (!activity.channelCode.equals("") && !activity.channelCode.equals("")
						&& !activity.channelCode.equals("") && !activity.channelCode.equals("")) {
					if (activity.channelCode.equals("")) {
						activity.serialNumber = object.getString("serial");
						String trade = object.getString("trade");
						try {
							UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
									new JSONObject(trade).getString(""), "00");
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.show(activity,
									"\u94f6\u8054\u652f\u4ed8\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u652f\u4ed8\u65b9\u5f0f");
						}
					} else if (activity.channelCode.equals("")) {
						activity.serialNumber = object.getString("serial");
						String trade = object.getString("trade");
						try {
							JSONObject tradeObject = new JSONObject(trade);
							LogUtils.d(trade);
							PayReq req = new PayReq();
							req.appId = tradeObject.getString("app_id");
							req.partnerId = tradeObject.getString("partner");
							req.prepayId = tradeObject.getString("pay_id");
							req.nonceStr = tradeObject.getString("nonce");
							req.timeStamp = tradeObject.getString("timestamp");
							req.packageValue = tradeObject.getString("package");
							req.sign = tradeObject.getString("sign");
							// The handler is registered with the application before sendReq so the
							// client's reply can reach this activity.
							AppApplication.getInstance().setHandler(activity.handler);
							activity.showDialogByStringId(R.string.processing_hint_3);
							AppApplication.getInstance().wxApi.sendReq(req);
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.show(activity,
									"\u5fae\u4fe1\u652f\u4ed8\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u652f\u4ed8\u65b9\u5f0f");
						}
					}
				} else {
					// paid through the web page
					activity.serialNumber = object.getString("serial");
					// The web pay screen receives the trade, channel, serial, order type and
					// amount under the numbered extras.
					intent.putExtra("ext_normal1", object.getString("trade"));
					LogUtils.d("" + object.getString("trade"));
					intent.putExtra("ext_normal2", activity.channelCode);
					intent.putExtra("ext_normal3", activity.serialNumber);
					intent.putExtra("ext_normal4", activity.orderType);
					intent.putExtra("ext_normal5", activity.parkInfo.getPay_value());
					activity.startActivity(intent);
				}
				LogUtils.d("" + result.code + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (result.code == 2405 && activity.channelCode.equals("000000")) {
			activity.showRechargeDialog();
		} else if (result.code == 2402) {
			// The countdown is hidden but keeps running, so the retry dialog can still use the
			// remaining time.
			activity.countDownLayout.setVisibility(View.GONE);
			activity.showPayFailDialog();
		} else {
			activity.dismissDialog();
			// Any other failure stops the countdown so the expired order does not tick on behind
			// the error view.
			if (activity.countDownTimer != null) {
				activity.countDownTimer.cancel();
				activity.countDownTimer = null;
			}
			if (activity.shouldShowError(result)) {
				activity.showErrorAndDismiss(result.message);
			}
		}
	}

	/**
	 * Requires parkInfo to be set, since the amount is read from it; startActivityAndFinish closes
	 * this screen after launching the result.
	 */
	final void openPayResult() {
		Intent intent = new Intent(this, PayResultActivity.class);
		intent.putExtra("ext_normal1", serialNumber);
		intent.putExtra("ext_normal2", orderType);
		intent.putExtra("ext_normal3", true);
		intent.putExtra("ext_normal4", parkInfo.getPay_value());
		startActivityAndFinish(intent, true);
	}

	final void showPayFailDialog() {
		// The reply may arrive after the user has left, and showing a dialog on a finishing
		// activity is avoided.
		if (!this.isFinishing()) {
			sharedState = new ConfirmDialog(this, R.layout.notice_customwidget, "", "", "", new RetryPayListener(
					this), "", new CancelPayListener(this), null);
			sharedState.show();
		}
	}

	/**
	 * Reloads the full channel list and sets the balance channel's display from the user's balance
	 * divided by 100, so 1250 shows as 12.5, then resizes the list to fit its rows.
	 */
	final void refreshChannels() {
		ChannelHelper.refresh(this);
		channels = ChannelHelper.getChannels(0);
		for (Channel channel : channels) {
			if (channel.getCode().equals("000000")) {
				channel.setName("");
				double d = AppApplication.getInstance().getUser().getBalance() / 100.0;
				channel.setBalance("" + String.format("", d) + "");
			}
		}
		channelAdapter.setChannels(channels);
		UiUtils.setListViewHeightToContent(channelList);
	}

	final void showRechargeDialog() {
		sharedState = new ConfirmDialog(this, "", "",
				"", "", new RechargeConfirmListener(this), new RechargeCancelListener(this));
		sharedState.show();
	}

	final void showParkInfo() {
		try {
			scrollView.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
			// Buffer time is read in minutes: 15 becomes 15 × 60 × 1000 = 900000 ms.
			long millis = parkInfo.getBuffer_time() * 60 * 1000;

			// Any earlier timer is cancelled first, so a reload does not leave two timers updating
			// the display.
			cancelCountDown();
			countDownTimer = new OrderCountDownTimer(this, millis);
			countDownTimer.start();

			parkNameText.setText(parkInfo.getName());
			enterTimeText.setText(buildColoredText("", parkInfo.getEnter_time()));
			durationText.setText(buildColoredText("",
					TimeUtils.getDuration(parkInfo.getLeave_time(), parkInfo.getEnter_time())));
			chinaRoadText.setText(buildColoredText("", parkInfo.getChinaroad()));
			// Card is shown for type 2 and plate for type 1; if the matching field is blank, both
			// views keep their current visibility.
			if (orderType == 2 && !StringUtils.isBlank(parkInfo.getCard())) {
				cardText.setVisibility(View.VISIBLE);
				plateText.setVisibility(View.GONE);
				cardText.setText(buildColoredText("", parkInfo.getCard()));
			} else if (orderType == 1 && !StringUtils.isBlank(parkInfo.getPlate())) {
				plateText.setVisibility(View.VISIBLE);
				cardText.setVisibility(View.GONE);
				plateText.setText(buildColoredText("", parkInfo.getPlate()));
			}
			// The amount is in hundredths: 350 is shown as 3.5.
			payValueText.setText(String.valueOf(parkInfo.getPay_value() / 100.0));

			ChannelHelper.refresh(this);
			channels = ChannelHelper.getChannels(0);
			// too few channels known: load them from the server, at most three times
			if (++retryCount <= 3 && channels.size() < 2) {
				showDialogByStringId(R.string.processing_hint_3);
				NetHelper.queryChannels(new ChannelsRetryCallback(this));
			} else {
				refreshChannels();
				scrollView.smoothScrollTo(0, 0);
			}

			// Enabled even while channels are still loading; the pay tap then finds no selected
			// channel and shows a toast.
			payButton.setEnabled(true);
		} catch (Exception e) {
			showErrorAndDismiss("");
		}
	}

	/**
	 * Also hides the countdown layout, so the display does not freeze on a stale time.
	 */
	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownLayout.setVisibility(View.GONE);
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			String result;
			switch (msg.what) {
			case 1:
				result = (String) msg.obj;
				LogUtils.d(result);
				try {
					int imei = result.indexOf("resultStatus=");
					// Takes the text between "resultStatus={" and "};memo=": for
					// "resultStatus={9000};memo=..." it yields "9000". If the end marker is
					// missing, indexOf returns -1 and substring throws, which the catch below
					// shows as the raw result.
					String dr = result.substring("resultStatus={".length() + imei, result.indexOf("};memo="));

					ResultChecker resultChecker = new ResultChecker(result);
					int retVal = resultChecker.checkSign();
					// A checkSign value of 1 shows the sign-check failure dialog and nothing else.
					if (retVal == 1) {
						BaseHelper.showDialog(this, "", getResources().getString(R.string.check_sign_failed),
								android.R.drawable.ic_dialog_alert);
					} else {
						if (dr.equals("9000")) {
							openPayResult();
						} else {
							// Any status but 9000 disables paying and marks the order for reload
							// on the next resume.
							payButton.setEnabled(false);
							pendingLoad = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					BaseHelper.showDialog(this, "", result,
							R.drawable.ditu_vertical_horizontal_default_bg);
				}

				break;
			case 1000:
				try {
					dismissDialog();
					openPayResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads "pay_result" from the returned extras and only logs the outcome; the screen itself
		// does not change here.
		if (data != null) {
			LogUtils.d("" + requestCode);
			LogUtils.d("" + resultCode);
			Bundle bundle = data.getExtras();
			String pay_result = bundle.getString("pay_result");
			if (pay_result.equalsIgnoreCase("success")) {
				LogUtils.d("\u94f6\u8054\u652f\u4ed8\u6210\u529f");
			} else if (pay_result.equalsIgnoreCase("fail")) {
				LogUtils.d("");
			} else if (pay_result.equalsIgnoreCase("cancel")) {
				LogUtils.d("");
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_channel_button_more:
			// Toggles between the full list from getChannels(0) and a short list, either the last
			// selected channel alone or getChannels(3).
			if (expanded) {
				expanded = false;
				expandText.setText("\u9690\u85cf\u66f4\u591a\u652f\u4ed8\u65b9\u5f0f");
				expandIcon.setImageResource(R.drawable.arrow_up);
				ChannelHelper.refresh(this);
				channels = ChannelHelper.getChannels(0);
			} else {
				expanded = true;
				ChannelHelper.refresh(this);
				Channel lastSelected = ChannelHelper.getSelected();
				if (lastSelected != null) {
					channels.clear();
					channels.add(lastSelected);
				} else {
					ChannelHelper.refresh(this);
					channels = ChannelHelper.getChannels(3);
				}
			}
			channelAdapter.setChannels(channels);
			UiUtils.setListViewHeightToContent(channelList);
			break;
		case R.id.pay_button_navi:
			navigateTo(parkInfo.getLongitude(), parkInfo.getLatitude());
			break;
		case R.id.pay_button_yes:
			// pay with the first selected channel
			for (Channel channel : channels) {
				if (channel.isStatus()) {
					channelCode = channel.getCode();

					// fall back to another code when the secure pay plugin is not installed
					if (channelCode.equals("")) {
						MobileSecurePayHelper helper = new MobileSecurePayHelper(this);
						boolean isMobile_spExist = helper.detectMobile_sp();
						if (!isMobile_spExist) {
							channelCode = "";
						}
					}
					// the installed WeChat client must support the pay API
					if (channelCode.equals("")) {
						// Stops with a toast before the button is disabled if the installed
						// client's supported API level is below the fixed minimum.
						boolean isPaySupported = AppApplication.getInstance().wxApi.getWXAppSupportAPI() >= 570425345;
						if (!isPaySupported) {
							ToastHelper.show(this, "");
							return;
						}
					}

					// Disabled before any dialog or request so repeated taps cannot send a second
					// pay request; onPayOrderCreated enables it again.
					payButton.setEnabled(false);

					// The balance channel needs a bound mobile number, so without one the bind
					// dialog opens and no request is sent.
					if ("000000".equals(channelCode) && StringUtils.isEmpty(AppApplication.getInstance().getUser().getMobile())) {
						sharedState = new ConfirmDialog(this, R.layout.notice_customwidget, "", "",
										"", null,
										"", new BindMobileConfirmListener(this), new BindMobileCancelListener(this));
						sharedState.show();
						return;
					} else {
						// balance too low for the order
						if (parkInfo.getPay_value() > AppApplication.getInstance().getUser().getBalance()
								&& channelCode.equals("000000")) {
							showRechargeDialog();
							return;
						}
					}

					showDialogById(R.string.processing_hint_3);
					// Set before the request so that returning from an external pay app reloads
					// the order in onResume.
					pendingLoad = true;
					NetHelper.pay(parkInfo.getPay_order(), "", "", channelCode,
							new PayCallback(this));

					return;
				}
			}
			ToastHelper.show(this, "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Registered here and unregistered in onDestroy, so each instance receives bus events only
		// while it exists.
		BusHelper.getInstance().register(this);

		// The WeChat API object is kept on the application singleton, where the pay flow later
		// reads it.
		AppApplication.getInstance().wxApi = WXAPIFactory.createWXAPI(this, "", false);
		AppApplication.getInstance().wxApi.registerApp("");

		initViews();
		titleView.setText("");
		scrollView = (ScrollView) findViewById(R.id.pay_layout_parkinfo_container);
		expandIcon = (ImageView) findViewById(R.id.pay_channel_icon_more);
		expandText = (TextView) findViewById(R.id.pay_channel_text_more);
		payButton = (Button) findViewById(R.id.pay_button_yes);
		payButton.setEnabled(false);

		parkNameText = (TextView) findViewById(R.id.pay_text_parkname);
		enterTimeText = (TextView) findViewById(R.id.pay_text_entertime);
		durationText = (TextView) findViewById(R.id.pay_text_pakedtime);
		chinaRoadText = (TextView) findViewById(R.id.pay_text_chinaroad);
		cardText = (TextView) findViewById(R.id.pay_text_ordernumber);
		plateText = (TextView) findViewById(R.id.pay_text_ordernumber2);
		payValueText = (TextView) findViewById(R.id.pay_text_price);

		digitalFont = Typeface.createFromAsset(getAssets(), "fonts/DS-Digital-Bold.TTF");
		digitalText = (TextView) findViewById(R.id.pay_digital_countdown);
		digitalText.setTypeface(digitalFont);
		infoLayout = (RelativeLayout) findViewById(R.id.pay_layout_parkinfo);
		errorText = (TextView) findViewById(R.id.pay_text_retry);
		errorLayout = (RelativeLayout) findViewById(R.id.common_layout_error);
		countDownLayout = (RelativeLayout) findViewById(R.id.pay_layout_countdown);

		channelList = (MyListView) findViewById(R.id.channel_list_pay);
		channelList.setOnItemClickListener(itemClickListener);
		// The adapter is created only once; the list view is given the same instance.
		if (channelAdapter == null) {
			channelAdapter = new ChannelAdapter(this);
		}
		channelList.setAdapter(channelAdapter);

		initNaviEngine();

		// Extras keys depend on type: type 2 reads the card code and park info from ext_normal2
		// and ext_normal3; other types read park id, plate prefix and suffix, and park info from
		// ext_normal2 to ext_normal5.
		orderType = getIntent().getIntExtra("ext_normal1", 0);
		if (orderType == 2) {
			cardCode = getIntent().getStringExtra("ext_normal2");
			parkInfo = (ParkInfo) getIntent().getSerializableExtra("ext_normal3");
		} else {
			parkId = getIntent().getStringExtra("ext_normal2");
			userPrefix = getIntent().getStringExtra("ext_normal3");
			userSuffix = getIntent().getStringExtra("ext_normal4");
			parkInfo = (ParkInfo) getIntent().getSerializableExtra("ext_normal5");
		}
		
		// Park info passed in is shown at once and no fetch is needed; otherwise onResume performs
		// the query.
		if (parkInfo != null) {
			showParkInfo();
			pendingLoad = false;
		} else {
			pendingLoad = true;
		}
		
		// 如果已登录，则请求余额
		if (AppApplication.getInstance().getUser().isLogin()) {
			// The balance reply updates the user and refreshes the channels, so the balance
			// channel shows a current amount.
			NetHelper.queryBalance(AppApplication.getInstance().getUser().getIdentity(), new BalanceCallback(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the flag is static, this leaves it set for the next instance; onCreate then
		// overwrites it according to its extras.
		pendingLoad = true;
		cancelCountDown();
		BusHelper.getInstance().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any dialog left open while another screen was in front, such as during an
		// external payment.
		dismissDialog();
		if (AppApplication.getInstance().getUser().isUpdate()) {
			// The flag is cleared before refreshing so the channel list is rebuilt only once per
			// update.
			AppApplication.getInstance().getUser().setUpdate(false);
			refreshChannels();
		}
		reloadIfReady();
	}

	/**
	 * Does nothing unless pendingLoad is set and never clears the flag itself. For type 2, a code
	 * 6 to 8 characters long is sent as a plate, one of 32 characters as a code, and any other
	 * length goes through the card lookup; for type 1, the plate is prefix plus suffix, so "A" and
	 * "12345" give "A12345".
	 */
	final void reloadIfReady() {
		if (pendingLoad) {
			if (orderType == 2) {
				if (cardCode.length() == 6 || cardCode.length() == 7 || cardCode.length() == 8) {
					queryParkByCode("", cardCode);
				} else if (cardCode.length() == 32) {
					queryParkByCode(cardCode, "");
				} else {
					queryParkByCardPlate("", cardCode);
				}
			} else if (orderType == 1) {
				showDialogById(R.string.processing_hint_3);
				String id = parkId;
				String plate = userPrefix + userSuffix;
				AppApplication.getInstance().getUser().getIdentity();
				NetHelper.query(1, id, plate, "", new ChannelsCallback(this));
			}
		}
	}
}

/*
 * Screen for topping up a wallet: the user picks one of five preset amounts or types one, picks a
 * payment channel from a list, and submits. Channels are read from ChannelHelper's local store;
 * while fewer than two are stored, loadChannels asks the server, and onChannelsResult saves the
 * reply and calls loadChannels again. Submitting calls NetHelper.recharge, and onRechargeResult
 * hands the returned trade to a payment SDK or to RchgForWebActivity. Messages reaching
 * handleMessage open RchgResultActivity. The amount field is a whole number that is multiplied by
 * 100 each time it leaves the screen.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.android.app.lib.BaseHelper;
import com.alipay.android.app.lib.MobileSecurePayHelper;
import com.alipay.android.app.lib.ResultChecker;
import lib.log.util.LogUtils;
import com.checkkit.util.NumberUtils;
import lib.text.util.StringUtils;
import common.device.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ChannelAdapter;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.views.MyListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRchgActivity extends BaseActivity {

	private RelativeLayout moreChannelsLayout;
	private TextView moreChannelsText;
	private ImageView moreChannelsIcon;
	private RelativeLayout amountLayout6;
	private RelativeLayout amountLayout10;
	private RelativeLayout amountLayout50;
	private RelativeLayout amountLayout100;
	private RelativeLayout amountLayout200;
	/**
	 * Holds the same five preset tiles in the order 6, 10, 50, 100, 200 so clearSelectedMark can
	 * loop over them. It is filled in onCreate and must be filled before clearSelectedMark first
	 * runs, or the loop meets null entries.
	 */
	private RelativeLayout[] amountLayouts = new RelativeLayout[5];
	private ImageView imageView;
	private ScrollView scrollView;

	/**
	 * Set by selectChannelFromList from the last channel whose status is true; it keeps its old
	 * value when no channel is marked.
	 */
	String selectedChannelCode;
	Intent intent;
	EditText amountInput;
	Button rechargeBt;
	ChannelAdapter channelAdapter;
	MyListView channelList;
	/**
	 * Backs the adapter. loadChannels and onClick replace it, onChannelsResult appends to it, and
	 * itemClickListener indexes it by list position, so it must match what the adapter shows.
	 */
	List<Channel> channels = new LinkedList<Channel>();

	/**
	 * True means the next tap on the more-channels row loads the full list; false means the next
	 * tap shrinks the list to one channel.
	 */
	private boolean expanded = true;
	/**
	 * Counts loadChannels calls; once it passes 3, stored channels are shown without another
	 * server query.
	 */
	private int retryCount;
	/**
	 * A value of 0 means the typed-in field is in use (set by the et_amount_other tap). The start
	 * value of 50 matches showSelectedMark(50) in onCreate.
	 */
	int amount = 50;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clearing every status before setting the tapped one keeps at most one channel
			// marked, like a radio group.
			for (Channel channel : channels) {
				channel.setStatus(false);
			}
			channels.get(position).setStatus(true);
			channelAdapter.setChannels(channels);
		}
	};


	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focusing the custom amount field removes the highlight from whichever preset tile
			// had it.
			if (hasFocus) {
				clearSelectedMark();
			}
		}
	};


	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_rchg);
		// The launching Intent is kept and later retargeted with setClass, so any extras it
		// arrived with travel to the result or web page too.
		intent = getIntent();
		initViews();
		mTitleBarView.setText("");
		scrollView = (ScrollView) findViewById(R.id.sv_wallet_rchg);

		moreChannelsLayout = (RelativeLayout) findViewById(R.id.rl_more_channels);
		moreChannelsIcon = (ImageView) findViewById(R.id.iv_more_channels);
		moreChannelsText = (TextView) findViewById(R.id.tv_more_channels);

		amountInput = (EditText) findViewById(R.id.et_amount_other);
		amountInput.addTextChangedListener(textWatcher);
		amountInput.setOnFocusChangeListener(focusListener);
		// 不可写
		amountInput.setFocusable(false);
		// 设置不可编辑
		amountInput.setLongClickable(false);
		amountInput.setTextIsSelectable(false);

		rechargeBt = (Button) findViewById(R.id.button_pay);
		rechargeBt.setText("");

		// One highlight view is shared by all tiles; a view can have only one parent, so it has to
		// be detached from one tile before addView puts it on another.
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.img_highlight2);

		amountLayout6 = (RelativeLayout) findViewById(R.id.rl_amount_6);
		amountLayouts[0] = amountLayout6;
		amountLayout10 = (RelativeLayout) findViewById(R.id.rl_amount_10);
		amountLayouts[1] = amountLayout10;
		amountLayout50 = (RelativeLayout) findViewById(R.id.rl_amount_50);
		amountLayouts[2] = amountLayout50;
		amountLayout100 = (RelativeLayout) findViewById(R.id.rl_amount_100);
		amountLayouts[3] = amountLayout100;
		amountLayout200 = (RelativeLayout) findViewById(R.id.rl_amount_200);
		amountLayouts[4] = amountLayout200;
		// Marks the 50 tile to agree with the starting value of amount.
		showSelectedMark(50);

		channelList = (MyListView) findViewById(R.id.listview_recharge);
		channelList.setOnItemClickListener(itemClickListener);
		// The adapter is created once and then reused. loadChannels fills it at the end of
		// onCreate.
		if (channelAdapter == null) {
			channelAdapter = new ChannelAdapter(this);
		}
		channelList.setAdapter(channelAdapter);

		loadChannels();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes any wait dialog still showing when the screen comes back, such as the one opened
		// just before the WeChat request is sent.
		dismissDialog();
	}

	

	/**
	 * 锁定输入框
	 * */
	private void lockInput(EditText amountInput) {
		// Turning focus off keeps a later tap on the field from reopening the keyboard until the
		// et_amount_other click enables it again.
		NetworkUtils.hideKeyboard(this);
		amountInput.setFocusable(false);
	}

	/**
	 * 显示选择框
	 * */
	private void showSelectedMark(int amount) {
		// Clearing first detaches the shared highlight; an amount outside the five presets, such
		// as 0 for custom input, leaves no tile marked.
		clearSelectedMark();
		switch (amount) {
		case 6:
			amountLayout6.addView(imageView);
			break;
		case 10:
			amountLayout10.addView(imageView);
			break;
		case 50:
			amountLayout50.addView(imageView);
			break;
		case 100:
			amountLayout100.addView(imageView);
			break;
		case 200:
			amountLayout200.addView(imageView);
			break;
		default:
			break;
		}
	}

	private void gotoResultPage() {
		intent.setClass(this, RchgResultActivity.class);
		// amount转换成分
		intent.putExtra("ext_normal1", amount * 100);
		intent.putExtra("ext_normal2", true);
		startActivityAndFinish(intent, true);
	}

	final void loadChannels() {
		ChannelHelper.init(this);
		// Replaces the list with the stored one and refreshes selectedChannelCode before the size
		// check.
		channels = ChannelHelper.getChannels("000000");
		selectChannelFromList();
		retryCount++;
		// Trace with one stored channel: calls 1 to 3 each start a server query, and call 4
		// (retryCount 4) shows what is stored. A stored list of two or more channels is shown at
		// once. A failed query does not call back into this method, so no further attempt follows
		// it.
		if (retryCount > 3 || channels.size() >= 2) {
			// 平台方式>=3种时，不显示更多
			if (channels.size() >= 3) {
				moreChannelsLayout.setVisibility(View.GONE);
			}
			channelAdapter.setChannels(channels);
			UiUtils.setListViewHeightToContent(channelList);
			// ScrollView滚动到顶部
			scrollView.smoothScrollTo(0, 0);
			return;
		}
		showDialogByStringId(R.string.common_wait_for_loading);
		// The wait dialog shown just before is closed in onChannelsResult.
		NetHelper.queryChannels(new ChannelsLoadCallback(this));
	}

	/**
	 * Static and given the activity explicitly. On code 1001 with a non-blank body, the "channels"
	 * array is parsed with Gson. Each parsed entry that passes one of the code checks appends a
	 * locally built Channel with its own logo and hint, and the parsed objects themselves are not
	 * kept. The list is then saved and re-read through loadChannels. A blank body or bad JSON
	 * stops silently, while other codes show a toast only when checkResult allows it.
	 */
	static void onChannelsResult(WalletRchgActivity activity, NetResult result) {
		activity.dismissDialog();
		if (result.code == 1001) {
			try {
				if (!StringUtils.isBlank(result.result)) {
					List<Channel> loaded = activity.gson.fromJson(
							new JSONObject(result.result).getString("channels"),
							new TypeToken<List<Channel>>() {
							}.getType());
					for (Channel channel : loaded) {
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "alipay_logo", "",
									"推荐支付宝用户使用"));
						}
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "baifubao_logo", "",
									"推荐百度钱包用户使用"));
						}
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "tenpay_logo", "",
									"推荐财付通用户使用"));
						}
						if (channel.getCode().equals("")) {
							activity.channels.add(new Channel("", "wechat_logo", "",
									"推荐微信用户使用"));
						}
					}
					ChannelHelper.init(activity);
					ChannelHelper.saveChannels(activity.channels);
					activity.loadChannels();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (activity.checkResult(result)) {
			ToastHelper.showToast(activity, result.message);
		}
	}

	final void clearSelectedMark() {
		for (RelativeLayout amountLayout : amountLayouts) {
			// A tile with two children is taken to be holding the highlight next to its own
			// content.
			if (amountLayout.getChildCount() == 2) {
				amountLayout.removeView(imageView);
			}
		}
	}

	private void payOrRecharge() {
		// Fails when no channel in the current list is marked, so a channel must be tapped first.
		if (!selectChannelFromList()) {
			ToastHelper.showToast(WalletRchgActivity.this, "请选择充值方式");
			return;
		}
		submitRecharge();
	}

	final void submitRecharge() {
		showDialogByStringId(R.string.common_wait_for_loading);
		// 防止重复提交请求
		rechargeBt.setClickable(false);
		NetHelper.recharge(AppApplication.getInstance().getUser()
				.getIdentity(), selectedChannelCode, amount * 100,
				new RechargeCallback(this));
	}

	/**
	 * Re-enables the button and then, on code 1001, reads "trade" and "channel" from the reply and
	 * stores them with the amount (times 100) as extras for RchgForWebActivity. Depending on the
	 * channel and selectedChannelCode, it starts a payment SDK, resubmits, or opens the web page.
	 * A missing field throws JSONException, which is only printed.
	 */
	static void onRechargeResult(WalletRchgActivity activity, NetResult result) {
		activity.dismissDialog();
		activity.rechargeBt.setClickable(true);
		if (result.code == 1001) {
			activity.intent.setClass(activity, RchgForWebActivity.class);
			LogUtils.log("" + result.result + "");
			try {
				JSONObject object = new JSONObject(result.result);
				String trade = object.getString("trade");
				LogUtils.log("" + object.getString("trade"));
				String channel = object.getString("channel");
				activity.intent.putExtra("ext_normal1", trade);
				activity.intent.putExtra("ext_normal2", channel);
				activity.intent.putExtra("ext_normal3", activity.amount * 100);
				if (channel.equals("")) {
					// When the helper's detection returns false, the code is cleared and the
					// recharge is sent again; otherwise the trade string goes to AlipayPayTask.
					if (!new MobileSecurePayHelper(activity).detectMobile_sp()) {
						activity.selectedChannelCode = "";
						activity.submitRecharge();
					} else {
						AlipayPayTask payTask = new AlipayPayTask(activity, trade);
						// The payment task runs on its own thread instead of the main one.
						new Thread(payTask).start();
					}
				} else if (!channel.equals("") && !channel.equals("")
						&& !channel.equals("")
						&& !activity.selectedChannelCode.equals("")) {
					if (activity.selectedChannelCode.equals("")) {
						String tradeJson = object.getString("trade");
						try {
							// The trade value is itself parsed as JSON, and one field of it is
							// passed to the UnionPay plugin. Any exception, including a missing
							// field, becomes a toast.
							UPPayAssistEx.startPayByJAR(activity, PayActivity.class,
									null, null,
									new JSONObject(tradeJson).getString(""), "00");
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper.showToast(activity,
									"银联支付暂不可用，请选择其它支付方式");
						}
					} else if (activity.selectedChannelCode.equals("")) {
						// 已安装的微信版本需支持支付接口
						if (AppApplication.getInstance().wxApi.getWXAppSupportAPI() >= 570425345) {
							try {
								// Each PayReq field comes from the trade JSON. The handler is
								// registered with the application before sendReq, so a later
								// message can reach handleMessage on this screen.
								JSONObject payJson = new JSONObject(trade);
								LogUtils.log(trade);
								PayReq req = new PayReq();
								req.appId = payJson.getString("app_id");
								req.partnerId = payJson.getString("partner");
								req.prepayId = payJson.getString("pay_id");
								req.nonceStr = payJson.getString("nonce");
								req.timeStamp = payJson.getString("timestamp");
								req.packageValue = payJson.getString("package");
								req.sign = payJson.getString("sign");
								AppApplication.getInstance().setHandler(activity.handler);
								activity.showDialogByStringId(R.string.common_wait_for_loading);
								AppApplication.getInstance().wxApi.sendReq(req);
							} catch (Exception e) {
								e.printStackTrace();
								ToastHelper.showToast(activity,
										"微信支付暂不可用，请选择其它支付方式");
							}
						} else {
							ToastHelper.showToast(activity, "");
						}
					}
				} else {
					// Channels that go to no SDK open the web payment screen with the extras set
					// above.
					activity.startActivity(activity.intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (activity.checkResult(result)) {
			ToastHelper.showToast(activity, result.message);
		}
	}

	/**
	 * Checks every channel, so if several are marked the last one wins. An empty list returns
	 * false and leaves selectedChannelCode unchanged.
	 */
	private boolean selectChannelFromList() {
		boolean channelSelected = false;
		for (Channel channel : channels) {
			if (channel.isStatus()) {
				channelSelected = true;
				selectedChannelCode = channel.getCode();
			}
		}
		return channelSelected;
	}

	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			dismissDialog();
			String strRet = (String) msg.obj;
			LogUtils.log(strRet);
			try {
				// 处理交易结果
				String name = "resultStatus=";
				// The + 1 skips the brace after the key. Trace: "resultStatus={9000};memo={}"
				// gives start 14 and end 18, so result is "9000". If either marker is missing,
				// substring throws and the raw string is shown as a toast.
				int start = strRet.indexOf(name) + name.length() + 1;// 有个括号
				int end = strRet.indexOf("};memo=");
				String result = strRet.substring(start, end);
				// 判断是否交易成功
				ResultChecker resultChecker = new ResultChecker(strRet);
				int retVal = resultChecker.checkSign();
				// A checkSign value of 1 shows a warning dialog. Otherwise only a status equal to
				// "9000" opens the result page, and any other status just leaves the dialog
				// closed.
				if (retVal == 1) {
					BaseHelper.showDialog(WalletRchgActivity.this, "", getResources()
							.getString(R.string.platpay_check), android.R.drawable.ic_dialog_alert);
				} else {
					if (result.equals("9000")) {
						gotoResultPage();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastHelper.showToast(WalletRchgActivity.this, strRet);
			}
			break;
		// This message goes straight to the result page without parsing anything.
		case 1000:
			dismissDialog();
			gotoResultPage();
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_all_channles:
		case R.id.layout_bottom:
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			break;
		case R.id.rl_more_channels:
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			// Expanding loads every stored channel; collapsing keeps only the one returned by
			// getChannel.
			if (expanded) {
				expanded = false;
				moreChannelsText.setText("隐藏更多充值方式");
				moreChannelsIcon.setImageResource(R.drawable.img_arrow_down);
				ChannelHelper.init(WalletRchgActivity.this);
				channels = ChannelHelper
						.getChannels("000000");
			} else {
				expanded = true;
				ChannelHelper.init(WalletRchgActivity.this);
				Channel channel = ChannelHelper
						.getChannel("000000");
				// The list is shrunk in place to the single channel; without one, the full list is
				// loaded again.
				if (channel != null) {
					channels.clear();
					channels.add(channel);
				} else {
					ChannelHelper.init(WalletRchgActivity.this);
					channels = ChannelHelper
							.getChannels("000000");
				}
			}
			channelAdapter.setChannels(channels);
			UiUtils.setListViewHeightToContent(channelList);
			break;
		case R.id.button_pay:
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			// This channel code, combined with a user type other than 0, shows a confirmation
			// dialog with PasswordConfirmListener and returns without submitting.
			if ("000000".equals(selectedChannelCode)
					&& AppApplication.getInstance().getUser().getType() != 0) {
				dialog = new ConfirmDialog(
						WalletRchgActivity.this,
						R.layout.dialog_imageorview_selection, "", "",
						"", null, "", new PasswordConfirmListener(
								WalletRchgActivity.this), null);
				dialog.show();
				return;
			}
			// An amount of 0 means the typed value is used. "abc" stops with the integer message,
			// "0" stops with the minimum message, and "25" sets amount to 25, which is sent as
			// 2500.
			if (amount == 0) {
				String amountStr = amountInput.getText().toString();
				if (StringUtils.isEmpty(amountStr)) {
					ToastHelper.showToast(WalletRchgActivity.this, "");
					return;
				}
				if (!NumberUtils.isInteger(amountStr, "")) {
					ToastHelper.showToast(WalletRchgActivity.this, "金额只能是整数");
					return;
				}
				int num = Integer.parseInt(amountStr);
				if (num <= 0) {
					ToastHelper.showToast(WalletRchgActivity.this, "金额不能小于1元");
					return;
				}
				amount = Integer.parseInt(amountStr);
				payOrRecharge();
			} else {
				payOrRecharge();
			}
			break;
		case R.id.rl_amount_6:
			// Each preset tap hides the keyboard, locks the custom field, sets amount and moves
			// the highlight to the tapped tile.
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			lockInput(amountInput);
			amount = 6;
			showSelectedMark(amount);
			break;
		case R.id.rl_amount_10:
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			lockInput(amountInput);
			amount = 10;
			showSelectedMark(amount);
			break;
		case R.id.rl_amount_50:
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			lockInput(amountInput);
			amount = 50;
			showSelectedMark(amount);
			break;
		case R.id.rl_amount_100:
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			lockInput(amountInput);
			amount = 100;
			showSelectedMark(amount);
			break;
		case R.id.rl_amount_200:
			NetworkUtils.hideKeyboard(WalletRchgActivity.this, amountInput);
			lockInput(amountInput);
			amount = 200;
			showSelectedMark(amount);
			break;
		case R.id.et_amount_other:
			// Setting amount to 0 makes button_pay validate the typed text. Requesting focus fires
			// focusListener, which clears the preset highlight.
			amount = 0;
			amountInput.setFocusable(true);
			amountInput.setFocusableInTouchMode(true);
			amountInput.requestFocus();
			break;
		default:
			break;
		}
	}

	
}

/*
 * Recharges a monthly card. The user picks an option in RchgBoxActivity, then a pay tap asks the
 * server for a recharge order, and the reply is routed to a payment path by channel. resultIntent
 * is the incoming intent, reused and re-targeted for each next screen, so extras put on it earlier
 * (prices, trade, serial) travel to whichever activity it starts. Payment success reported through
 * onPaySuccess, handleAction or request 1124 opens MonthCardRchgResultActivity with the order
 * serial.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.models.NetResult;

import lib.abc.util.AbcPayHelper;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public class MonthCardRchgActivity extends BaseActivityWithRecharge {
	private final String appPackage="com.elmetia.pp";
	private ScrollView scrollView;
	private TextView rechargeTypePromptView;
	private TextView rchgValueView;
	private TextView plateView;
	private TextView totalPriceView;
	private Button payButton;
	private MonthCard monthCard;
	/**
	 * Zero until an option is chosen in RchgBoxActivity; onClick refuses to start a recharge while
	 * it is zero.
	 */
	private int payAmount;
	private int originalPrice;
	private int currentPrice;
	private int quantity;
	private Intent resultIntent;
	private String tradeInfo;
	private String serialNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_monthcardrchg);
		setPageTag("MonthCardRchgActivity");
	    resultIntent=getIntent();
		monthCard=(MonthCard) resultIntent.getSerializableExtra("ext_normal1");
		
		initView();
		
	}
	
	private void handleRechargeResult(NetResult r) {
		dismissLoading();
		// Re-enables the button disabled in doRecharge, whatever the outcome.
		payButton.setClickable(true);
		if (r.code == 1001) {
			resultIntent.setClass(this, PayForWebActivity.class);
			LogUtils.debug("======================充值请求接口：code："+r.result+"\tmsg：获取成功========================");
			
			// The result JSON carries serial, trade and channel. They are copied into extras
			// ext_normal1 to ext_normal3 for PayForWebActivity before branching.
			JSONObject o=JSON.parseObject(r.result);
			serialNo=o.getString("serial");
			tradeInfo = o.getString("trade");
			String channel=o.getString("channel");
			resultIntent.putExtra("ext_normal1", tradeInfo);
			resultIntent.putExtra("ext_normal2", channel);
			resultIntent.putExtra("ext_normal3", serialNo);
			// Some branches test the channel returned by the server and others test the inherited
			// channelCode. Branches that call startActivity open PayForWebActivity with the extras
			// above.
			if (channel.equals("100002")) {
				payByAlipay(tradeInfo);
			}else if(channelCode.equals("500006")){
				String trade=o.getString("trade");
				// For this channel, trade is itself JSON holding a token and a url. The token is
				// used when the payment app is installed; otherwise the url replaces ext_normal1
				// and the web page opens.
				String token= JSON.parseObject(trade).getString("token");
				String tradeUrl=JSON.parseObject(trade).getString("url");
				if (AbcPayHelper.isAppInstalled(this)) {
					AbcPayHelper.startPay(this, appPackage, "com.elmetia.pp.activities.AbcActivity", "pay", token);	
				}else{
					tradeInfo=o.getString("trade");
					resultIntent.putExtra("ext_normal1", tradeUrl);
					LogUtils.debug("支付"+tradeUrl);
					startActivity(resultIntent);
				}								
			}else if(channel.equals("500007")){
				if(!StringUtils.isBlank(o.getString("trade"))){
					LogUtils.debug("======================"+o.getString("trade"));
					LogUtils.debug("======================"+o.getString("trade").substring(5));
					// The token is trade with its first five characters removed.
					String token=o.getString("trade").substring(5);
					jallerix.abchina.com.paysdk.pay.PayLauncher launcher=new jallerix.abchina.com.paysdk.pay.PayLauncher();
					Bundle bundle=new Bundle();
					bundle.putString("TOKEN", token);
					launcher.startPay(MonthCardRchgActivity.this, bundle, 0);
				}
			}
			else if(channel.equals("100001") || channel.equals("100003")
					|| channel.equals("100004")){				
				startActivity(resultIntent);
			}else if(channelCode.equals("100005")){
				startActivity(resultIntent);
			}else if(channelCode.equals("500004")){
				startActivity(resultIntent);
			}else if(channelCode.equals("100006")){
			    payByUnionPay(tradeInfo);
			}
			else if (channelCode.equals("200001")) {
				payByWeChatIfSupported(tradeInfo);
			} else {
				gotoRechargeResult(1);
			}
		} else {
			if (handleResultError(r, false)) {
				showToastText(r.message);
			}
		}
	}
	
	// Request a recharge
	private void requestRecharge() {
			// Sends the chosen option's prices and quantity with the selected channelCode; the
			// reply is handled in handleRechargeResult.
			NetHelper.create(this)
					.requestMonthCardRecharge(monthCard.getCard_number(), originalPrice, 0, currentPrice, quantity, "", channelCode,
					new NetResultListener() {
				@Override
				public void onResult(NetResult r) {
					handleRechargeResult(r);
				}
			});
	}
	
	private void gotoRechargeResult(int payResult) {
		// Re-targets the shared intent, which still carries extras from earlier steps. serialNo
		// stays null until handleRechargeResult stores it.
		resultIntent.setClass(this, MonthCardRchgResultActivity.class);
		resultIntent.putExtra("ext_normal1", serialNo);
		startIntent(resultIntent, true);
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		initHeader();
		titleText.setText("充值");
		initPayChannels();
		
		scrollView=(ScrollView) findViewById(R.id.scrollview);
		
		rechargeTypePromptView =(TextView) findViewById(R.id.tv_rechargeTypePrompt);
		rechargeTypePromptView.setText(monthCard.getRchgTypePrompt());
		rchgValueView=(TextView) findViewById(R.id.tv_rchgValue);
		totalPriceView=(TextView) findViewById(R.id.tv_totalPrice);
		plateView=(TextView) findViewById(R.id.tv_plate);
		plateView.setText(monthCard.getPlate());
		payButton=(Button) findViewById(R.id.btn_pay);
		payButton.setText("立即支付");
		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	protected void onPaySuccess(String channel) {
		gotoRechargeResult(1);
		
	}

	@Override
	protected void onPayFailed(String channel) {}
	
	@Override
	protected void onPayCancel() {}
	
	@Override
	public void handleAction(int action, Intent data) {
		super.handleAction(action, data);
		// Actions 901 and 902 both open the result page, and only when data is present.
		if (data == null) return;
		switch (action) {
		case 901:
			gotoRechargeResult(1);
			break;
		case 902:
			gotoRechargeResult(1);
		}
	}
	
	@Override
	protected void doRecharge() {
		showLoading(R.string.wait);
		// Disabling the button until handleRechargeResult runs blocks repeated taps while an order
		// request is pending.
		payButton.setClickable(false);
		requestRecharge();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1000 is handled, for either request code.
		if(resultCode==1000){
			switch(requestCode){
			case 2001:
				MonthCard c=(MonthCard) data.getSerializableExtra("ext_normal1");
				rchgValueView.setText(c.getFormatQuantity()+c.getReminderUnit());
				// payAmount mirrors currentPrice, so choosing an option unlocks paying.
				// originalPrice is also stored on resultIntent as payValue.
				payAmount=currentPrice=c.getCurrent_price();
				originalPrice=c.getOriginal_price();
				resultIntent.putExtra("payValue", originalPrice);
				quantity=c.getQuantity();
				totalPriceView.setText("￥"+c.getFormatCurrentPrice());
				payButton.setText("立即支付"+"("+"￥"+c.getFormatCurrentPrice()+")");
				break;
			case 1124:
				String resMessage=data.getStringExtra("resMessage");
				// Only the exact strings succeed and failed are recognised; success is reported as
				// channel 500007.
				if("succeed".equals(resMessage)){
					//支付成功
					onPaySuccess("500007");
				}else if("failed".equals(resMessage)){
					//支付失败
					LogUtils.debug("支付失败");
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The base class handles the click first.
		super.onClick(view);
		int id=view.getId();
		switch (id) {
		case R.id.btn_pay:
			if (!checkNetwork()) return;
			if(payAmount==0){
				showToastText("请"+monthCard.getRchgTypePrompt());
			}else{	
				startRecharge();
			}			
			break;
		case R.id.rl_selector:
			if (!checkNetwork()) return;
			resultIntent.setClass(this, RchgBoxActivity.class);
			resultIntent.putExtra("ext_normal1", monthCard);
			// Request code 2001 brings the chosen option back to onActivityResult.
			startActivityForResult(resultIntent, 2001);
			break;
		}
		
	}

}

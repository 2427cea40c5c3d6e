/*
 * Shows the details of one monthly-card trade. The detail is fetched using an extra id plus the
 * passed trade's serial, pay serial and type, and the fields are filled only when the reply
 * arrives. On success, the fetched trade replaces the passed one. The status text and colour still
 * come from the passed trade, captured in onCreate before the request.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.MonthCardTrade;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.util.JsonUtil;

import lib.text.util.StringUtils;

public class MonthCardRchgDetailActivity extends BaseActivity{

	MonthCardTrade monthCardTrade;
	TextView payStatusView, payView, rchgItemView,parkingNameView,rchgTimeView,orderNoView;
	private String extraId;
	private String statusStr;
	private int statusStrColor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_monthcard_rchg_detail);
		
		setPageTag("MonthCardRchgDetailActivity");
		
		monthCardTrade=(MonthCardTrade) getIntent().getSerializableExtra("ext_normal1");
		// Captured here because handleDetailResult replaces monthCardTrade with the server copy.
		statusStr=monthCardTrade.getStatusStr();
		statusStrColor=monthCardTrade.getStatusStrColor();
		extraId = getIntent().getStringExtra("ext_normal2");
		
		initView();
		
		requestDetail();
	}
	
	private void initView() {
		initHeader();
		titleText.setText("充值明细");
		
		payStatusView=(TextView) findViewById(R.id.tv_parkingPayStatus);
		payView=(TextView) findViewById(R.id.tv_parkingPay);
		rchgItemView=(TextView) findViewById(R.id.tv_rchgItem);
		parkingNameView=(TextView) findViewById(R.id.tv_parkingName);
		rchgTimeView=(TextView) findViewById(R.id.tv_rchgTime);
		orderNoView=(TextView) findViewById(R.id.tv_orderNo);	
	}
	
	private void showTradeDetail(){
		// The status is shown only when the text is not blank and the colour resource is nonzero;
		// otherwise the layout's default stays.
		if(!(StringUtils.isBlank(statusStr)) && statusStrColor!=0){
			payStatusView.setText(statusStr);
			payStatusView.setTextColor(getResources().getColor(statusStrColor));
		}
		payView.setText(monthCardTrade.getFormatValue());
		rchgItemView.setText(monthCardTrade.getTrade_name());
		parkingNameView.setText(monthCardTrade.getRecharge().getSafeName());
		rchgTimeView.setText(monthCardTrade.getTrade_time());
		orderNoView.setText(monthCardTrade.getRecharge().getPay_serial());
	}
	
	private void handleDetailResult(NetResult r) {
		dismissLoading();
		// On any other code the fields stay empty, and a toast appears only when handleResultError
		// returns true.
		if (r.code == 1001) {
			monthCardTrade = JsonUtil.fromJson(r.result
					.toString(), MonthCardTrade.class);
			showTradeDetail();
		} else {
			if (handleResultError(r, false)) {
				showToastText(r.message);
			}
		}
	}
	
	private void requestDetail(){
		// The views stay empty until this reply is handled.
		showLoading(R.string.promt_loading);
			NetHelper.create(this).getMonthCardTradeDetail(extraId, monthCardTrade.getSerial(),
					monthCardTrade.getPay_serial(),
					monthCardTrade.getType(), new NetResultListener() {
						@Override
						public void onResult(NetResult result) {
							handleDetailResult(result);
						}
					});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Shows the payment detail of one month-card trade. onCreate takes the MonthCardTrade from
 * "ext_normal1" and an order id from "ext_normal2". loadPayDetail uses the order id plus the
 * trade's serial and type to request the full record. On code 1001 the parsed response replaces
 * trade and bindPayDetail fills the views from its parking data.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.MonthCardTrade;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.TimeFormat;

/**
 * Payment detail
 */
public class MonthCardPayDetailActivity extends BaseActivity
{
    /**
     * Starts as the intent extra, which supplies the request's serial and type, and is then
     * replaced by the server's version.
     */
    MonthCardTrade trade;//月卡订单对象
    TextView totalPriceView;
    TextView freeValueView;
    TextView parkingPayView;
    TextView orderNoView;
    TextView parkingDurView;
    TextView enterTimeView;
    TextView plateView;
    TextView parkingNameView;
    private RelativeLayout freeValueLayout;
    private String orderId;

    //初始化
    private void initView()
    {
        initHeader();
        titleText.setText("\u652f\u4ed8\u660e\u7ec6");

        freeValueLayout = (RelativeLayout) findViewById(R.id.rl_freeValue);
        freeValueView = (TextView) findViewById(R.id.tv_freeValue);
        totalPriceView = (TextView) findViewById(R.id.tv_totalPrice);
        parkingPayView = (TextView) findViewById(R.id.parking_pay);
        parkingDurView = (TextView) findViewById(R.id.parking_dur);
        enterTimeView = (TextView) findViewById(R.id.tv_enterTime);

        plateView = (TextView) findViewById(R.id.parking_plate);
        parkingNameView = (TextView) findViewById(R.id.tv_parkingName);

        orderNoView = (TextView) findViewById(R.id.tv_orderNo);

    }

    //显示支付明细在界面上
    private void bindPayDetail()
    {
        parkingPayView.setText(trade.getFormatValue());
        // The free-value row appears only when free_value is above 0.
        if (trade.getParking().getFree_value() > 0)
        {
            freeValueView.setText(trade.getParking().getFormatFreeValue());
            freeValueLayout.setVisibility(View.VISIBLE);
        }

        // The total is shown struck through only when it exceeds the paid amount. For example, a
        // total of 20 against a payment of 15 shows the 20 crossed out next to the paid value.
        if (trade.getParking().getTotal_value() > trade.getParking().getPay_value())
        {
            totalPriceView.setVisibility(View.VISIBLE);
            SpannableString spanString = new SpannableString(trade.getParking().getFormatTotalValue());
            // The span covers the whole formatted total string.
            spanString.setSpan(new StrikethroughSpan(), 0, trade.getParking().getFormatTotalValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalPriceView.setText(spanString);
        }
        // The raw parking time goes through TimeFormat.formatDuration before display.
        parkingDurView.setText(TimeFormat.formatDuration(trade.getParking().getParking_time()));
        enterTimeView.setText(trade.getParking().getEnter_time());
        plateView.setText(trade.getParking().getFormatPlate());
        parkingNameView.setText(trade.getParking().getPark_name());
        orderNoView.setText(trade.getParking().getPay_serial());
    }

    //服务器返回月卡支付明细后的操作
    private void onDetailResult(NetResult result)
    {
        dismissLoading();
        if (result.code == 1001)
        {
            // result.result is turned into a string and parsed as a MonthCardTrade, overwriting
            // the trade passed in.
            trade = JsonUtil.fromJson(result.result.toString(), MonthCardTrade.class);
            bindPayDetail();
        }
        else if (handleResultError(result,false))
        {
            showToastText(result.message);
        }
    }

    //获取月卡支付明细
    private void loadPayDetail()
    {
        showLoading(R.string.promt_loading);
        // The third argument is sent as an empty string.
        NetHelper.create(MonthCardPayDetailActivity.this).getMonthCardTrade(orderId,trade.getSerial(),"",trade.getType(),new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                onDetailResult(result);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_monthcard_pay_detail);
        setPageTag("MonthCardPayDetailActivity");

        // loadPayDetail reads the trade's serial and type right after initView, so this extra must
        // be present.
        trade = (MonthCardTrade) getIntent().getSerializableExtra("ext_normal1");
        orderId = getIntent().getStringExtra("ext_normal2");
        initView();
        loadPayDetail();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}

/*
 * Starts Alipay, WeChat and UnionPay payments and turns each result into one of three abstract
 * callbacks: onPaySuccess or onPayFailed with a channel code, or onPayCancel. Alipay runs on a
 * background thread and posts its result map to msgHandler as message 100. WeChat is sent through
 * the application's wxApi after msgHandler is registered with the application, and its result is
 * read from message 1000. UnionPay results come back through onActivityResult with request code
 * 10. handleMsg lets the parent handle each message first, then dispatches these two codes.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.AlipayPayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Map;

import org.json.JSONObject;

import lib.log.util.LogUtils;

public abstract class BaseActivityWithEscrow extends BaseActivityWithShare {
    private void payByWeChat(String tradeText) {
        try {
            JSONObject trade = new JSONObject(tradeText);
            LogUtils.log(tradeText);
            PayReq payReq = new PayReq();
            payReq.appId = trade.getString("app_id");
            payReq.partnerId = trade.getString("partner");
            payReq.prepayId = trade.getString("pay_id");
            payReq.nonceStr = trade.getString("nonce");
            payReq.timeStamp = trade.getString("timestamp");
            payReq.packageValue = trade.getString("package");
            payReq.sign = trade.getString("sign");
            // Registers this activity's handler with the application before the request is sent,
            // so the WeChat result can reach handleMsg, where the loading indicator is dismissed.
            AppApplication.getInstance().setHandler(this.msgHandler);
            showLoading(R.string.wait);
            AppApplication.getInstance().dataCacheManager.wxApi.sendReq(payReq);
        } catch (Exception e) {
            e.printStackTrace();
            // Any missing key in the trade JSON, or a parse failure, ends here with no request
            // sent.
            showToastText("微信支付暂不可用，请选择其它支付方式");
        }
    }

    private void handleAlipayResult(Map<String, String> map) {
        // Only result status "9000" counts as success. Any other status, including a cancelled
        // payment, goes to onPayFailed with channel "100002".
        if (TextUtils.equals(new AlipayPayResult(map).getResultStatus(), "9000")) {
            onPaySuccess("100002");
        } else {
            onPayFailed("100002");
        }
    }

    private void handleWeChatPayResult(Message message) {
        dismissLoading();
        // arg1 2001 means success and 2003 means cancel. Every other value counts as failure for
        // channel "200001".
        int result = message.arg1;
        if (result == 2001) {
            onPaySuccess("200001");
        } else if (result == 2003) {
            onPayCancel();
        } else {
            onPayFailed("200001");
        }
    }

    protected abstract void onPayCancel();

    protected abstract void onPayFailed(String channel);

    protected abstract void onPaySuccess(String channel);

    protected void payByAlipay(final String trade) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs off the main thread. Its map
                // is then handed back through msgHandler as message 100.
                Map<String, String> pay = new PayTask(BaseActivityWithEscrow.this).payV2(trade, true);
                Message message = new Message();
                message.what = 100;
                message.obj = pay;
                BaseActivityWithEscrow.this.msgHandler.sendMessage(message);
            }
        }).start();
    }

    protected void payByUnionPay(String trade) {
        try {
            // Only the "tn" field of the trade JSON is used. A parse failure or a missing field
            // shows the unavailable toast instead of starting UnionPay.
            UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, new JSONObject(trade).getString("tn"), "00");
        } catch (Exception e) {
            e.printStackTrace();
            showToastText("银联支付暂不可用，请选择其它支付方式");
        }
    }

    protected void payByWeChatIfSupported(String trade) {
        // The installed WeChat must report an API level at least this high. Otherwise the user is
        // only asked to install WeChat.
        if (AppApplication.getInstance().dataCacheManager.wxApi.getWXAppSupportAPI() >= 570425345) {
            payByWeChat(trade);
        } else {
            showToastText("请安装微信，再进行充值");
        }
    }

    @Override
    protected void handleMsg(Message message) {
        super.handleMsg(message);
        int what = message.what;
        if (what == 100) {
            dismissLoading();
            handleAlipayResult((Map) message.obj);
        } else if (what == 1000) {
            handleWeChatPayResult(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent returns at once, without calling super.
        if (data == null) {
            return;
        }
        LogUtils.log("银联支付requestCode：" + requestCode);
        LogUtils.log("银联支付resultCode：" + resultCode);
        if (requestCode == 10) {
            // Request 10 is read as the UnionPay result. "pay_result" equal to "success", in any
            // letter case, is success, and any other value is failure.
            if (data.getExtras().getString("pay_result").equalsIgnoreCase("success")) {
                onPaySuccess("100006");
            } else {
                onPayFailed("100006");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initDialogStrategy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

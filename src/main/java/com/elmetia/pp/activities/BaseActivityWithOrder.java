/*
 * Routes order results to the next step of a parking payment: opening a web page, querying an
 * order, checking a month card, or launching a payment channel. orderResultListener switches on
 * resultType 1002 to 1007 to private handlers. orderCallback instead calls the overridable
 * onOrderResult, which by default delegates back to orderResultListener. onCreate creates
 * orderInfo, which the handlers read (parkInfo, qrCode, parkId) and drive (queryOrder, payByPlate,
 * queryPoi). handlePayResult picks a channel and calls the base class's payByAlipay, payByUnionPay
 * or payByWeChatIfSupported, or opens PayForWebActivity. A successful in-app payment then opens
 * the result page through onPaySuccess.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.OrderCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.managers.OrderManager;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.models.OrderResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.Poi;

import java.util.Map;

import lib.abc.util.AbcPayHelper;
import lib.text.util.StringUtils;

public abstract class BaseActivityWithOrder extends BaseActivityWithEscrow {
    /**
     * Result types outside 1002 to 1007 are ignored.
     */
    public OrderCallback orderResultListener = new OrderCallback() {
        @Override
        public void onOrderResult(OrderResult orderResult) {
            switch (orderResult.resultType) {
                case 1002:
                    BaseActivityWithOrder.this.handleParkCheckResult(orderResult);
                    return;
                case 1003:
                    BaseActivityWithOrder.this.handleRedirectResult(orderResult);
                    return;
                case 1004:
                    BaseActivityWithOrder.this.handlePayResult(orderResult);
                    return;
                case 1005:
                    BaseActivityWithOrder.this.handlePoiResult(orderResult);
                    return;
                case 1006:
                    BaseActivityWithOrder.this.handleParkInfoResult(orderResult);
                    return;
                case 1007:
                    BaseActivityWithOrder.this.handleOrderFailure(orderResult);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Passes every result to the onOrderResult hook, for pages that handle orders themselves.
     */
    public OrderCallback orderCallback = new OrderCallback() {
        @Override
        public void onOrderResult(OrderResult orderResult) {
            BaseActivityWithOrder.this.onOrderResult(orderResult);
        }
    };
    private final String packageName = "com.elmetia.pp";
    public String channelCode = "";

    /**
     * Looks up the month card for this plate and park. The result goes to handleMonthCardResult,
     * which dismisses the loading indicator that handleParkInfoResult left showing.
     */
    private void checkMonthCard(ParkInfo parkInfo) {
        NetHelper.create(this).queryMonthCard(parkInfo.getPlate(), parkInfo.getPark_uuid(), new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                BaseActivityWithOrder.this.handleMonthCardResult(beanResult);
            }
        });
    }

    private void handleRedirectResult(OrderResult orderResult) {
        // On code 1001 the bean is the scanned content as a string. An http or https address opens
        // in WebWithShareActivity, and anything else is parsed as parameters.
        if (orderResult.code == 1001) {
            Object obj = orderResult.bean;
            if (obj == null) {
                dismissLoading();
            } else if (((String) obj).startsWith("http://") || ((String) orderResult.bean).startsWith("https://")) {
                dismissLoading();
                Intent intent = new Intent(this, WebWithShareActivity.class);
                intent.putExtra("ext_normal1", (String) orderResult.bean);
                startIntentIfOnline(intent, false, true);
            } else {
                Map<String, String> params = StringUtils.parseParams((String) orderResult.bean);
                // Only content whose callback_redirect is "parkpay" goes on; other content is
                // ignored.
                if (!"parkpay".equals(params.get("callback_redirect"))) {
                    return;
                }
                // ticket_number takes priority over card_number, which takes priority over plate,
                // and they set pay type 3, 2 or 1. Example: params holding ticket_number 88 and
                // ticket_type 2 lead to setPayType(3) and then queryOrder("88", 2).
                if (params.containsKey("ticket_number")) {
                    this.orderInfo.setPayType(3);
                    this.orderInfo.queryOrder(params.get("ticket_number"), parseType(params.get("ticket_type")));
                } else if (params.containsKey("card_number")) {
                    // Card type 1 pays by card number at once. Type 2 first queries a POI, whose
                    // result comes back as type 1005 to handlePoiResult. Any other type, including
                    // a missing one that parses to 0, does nothing.
                    int cardType = parseType(params.get("type"));
                    if (cardType == 1) {
                        this.orderInfo.setPayType(2);
                        this.orderInfo.payByCardNumber(params.get("card_number"), params.get("hardware"));
                    } else if (cardType == 2) {
                        showLoading(R.string.wait);
                        this.orderInfo.queryPoi(params.get("hardware"), params.get("card_number"));
                    }
                } else if (params.containsKey("plate")) {
                    this.orderInfo.setPayType(1);
                    this.orderInfo.payByPlate(params.get("park_uuid"), params.get("plate"), params.get("area"), "");
                }
            }
        } else {
            dismissLoading();
            if (handleResultError(orderResult, false)) {
                showToastText(orderResult.message);
            }
        }
    }

    /** The number in a scanned code's type parameter, or 0 when it is missing or not a number. */
    private static int parseType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void handleParkCheckResult(OrderResult orderResult) {
        int code = orderResult.code;
        // Code 1001 and code 2401 both depend on isTesting. When it is true they open the order
        // page or result page 0; when it is false the park's testing_url is passed to handleSchema
        // instead.
        if (code == 1001) {
            if (this.orderInfo.parkInfo.isTesting()) {
                openOrderPage(orderResult.parkPayType);
            } else {
                handleSchema(this.orderInfo.parkInfo.getTesting_url(), false);
            }
        } else if (code == 2401) {
            if (this.orderInfo.parkInfo.isTesting()) {
                openPayResult(0);
            } else {
                handleSchema(this.orderInfo.parkInfo.getTesting_url(), false);
            }
        } else if (handleResultError(orderResult, false)) {
            showToastText(orderResult.message);
        }
        // Runs after every branch, so the loading indicator is dismissed whatever the code was.
        dismissLoading();
    }

    private void handleParkInfoResult(OrderResult orderResult) {
        ParkInfo parkInfo = (ParkInfo) orderResult.bean;
        // A month-card park continues to the month card query and keeps the loading indicator up.
        // Any other park dismisses it and shows the message.
        if (parkInfo.isMonthcard()) {
            checkMonthCard(parkInfo);
            return;
        }
        dismissLoading();
        showToastText(orderResult.message);
    }

    private void handlePayResult(OrderResult orderResult) {
        dismissLoading();
        int code = orderResult.code;
        if (code == 1001) {
            Intent intent = new Intent(this, PayForWebActivity.class);
            try {
                // The bean is expected to be a fastjson JSONObject with a "trade" string. A wrong
                // type or a missing field falls into the catch below and is only printed.
                JSONObject tradeInfo = (JSONObject) orderResult.bean;
                String trade = tradeInfo.getString("trade");
                String channel = orderResult.channel;
                int parkPayType = orderResult.parkPayType;
                // Channel "000000" needs no payment step and opens result page 1, the same page
                // onPaySuccess opens.
                if (channel.equals("000000")) {
                    openPayResult(1);
                } else if (channel.equals("100002")) {
                    payByAlipay(trade);
                } else if (channel.equals("500006")) {
                    // Both token and url come from the trade JSON. If AbcPayHelper finds its app
                    // installed, it receives the token; otherwise the url loads in
                    // PayForWebActivity.
                    String token = JSON.parseObject(trade).getString("token");
                    String payUrl = JSON.parseObject(trade).getString("url");
                    if (AbcPayHelper.isAbcAppInstalled(this)) {
                        AbcPayHelper.startPay(this, "com.elmetia.pp", "com.elmetia.pp.activities.AbcActivity", "pay", token);
                    } else {
                        intent.putExtra("ext_normal1", payUrl);
                        intent.putExtra("ext_normal2", channel);
                        intent.putExtra("ext_normal3", this.orderInfo.qrCode);
                        intent.putExtra("ext_normal4", parkPayType);
                        startActivity(intent);
                    }
                } else if (channel.equals("500007")) {
                } else {
                    // These channels load in PayForWebActivity. The raw trade string is extra 1,
                    // followed by the channel, orderInfo.qrCode and parkPayType.
                    if (channel.equals("100001") || channel.equals("100003") || channel.equals("100004") || channel.equals("100005") || channel.equals("500004")) {
                        intent.putExtra("ext_normal1", trade);
                        intent.putExtra("ext_normal2", channel);
                        intent.putExtra("ext_normal3", this.orderInfo.qrCode);
                        intent.putExtra("ext_normal4", parkPayType);
                        startActivity(intent);
                    } else if (channel.equals("100006")) {
                        payByUnionPay(trade);
                    } else if (channel.equals("200001")) {
                        payByWeChatIfSupported(trade);
                    } else {
                        // An unrecognised channel goes straight to result page 1.
                        openPayResult(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 2405) {
            // Code 2405 shows an insufficient-balance prompt, 2401 opens result page 0, and 401 or
            // 1401 go to handleUnauthorized. Every other code uses the generic error handling.
            showToastText("余额不足，请充值或选择其他支付方式");
        } else if (code == 2401) {
            openPayResult(0);
        } else if (code == 401 || code == 1401) {
            handleUnauthorized(orderResult.message);
        } else if (handleResultError(orderResult, false)) {
            showToastText(orderResult.message);
        }
    }

    private void handleMonthCardResult(BeanResult beanResult) {
        dismissLoading();
        if (beanResult.code == 1001) {
            MonthCard monthCard = (MonthCard) beanResult.bean;
            // A card with status 1 opens its detail page by card number. Any other status shows a
            // dialog whose confirm button opens the recharge page with the whole MonthCard.
            if (monthCard.getStatus() == 1) {
                Intent intent = new Intent(this, MonthCardDetailActivity.class);
                intent.putExtra("ext_normal1", monthCard.getCard_number());
                intent.putExtra("from", AppConfig.ActionTags.monthCardRechargeTag);
                startActivity(intent);
                return;
            }
            this.dialogStrategy.showFeedbackDialog("您输入的车牌为月卡车辆\n如需续费，请点击“充值”按钮", R.string.pp_cancel, R.string.pp_recharge, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseActivityWithOrder.this, MonthCardRchgActivity.class);
                    intent.putExtra("ext_normal1", monthCard);
                    intent.putExtra("from", AppConfig.ActionTags.monthCardRechargeTag);
                    BaseActivityWithOrder.this.startActivity(intent);
                }
            });
            return;
        }
        if (handleResultError(beanResult, false)) {
            showToastText(beanResult.message);
        }
    }

    /**
     * Subclasses override this to handle results themselves. By default it falls back to
     * orderResultListener, so both callbacks behave the same unless it is overridden.
     */
    protected void onOrderResult(OrderResult orderResult) {
        orderResultListener.onOrderResult(orderResult);
    }

    protected void handleOrderFailure(OrderResult orderResult) {
        showToastText(orderResult.message);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // orderInfo has to exist before any result arrives, because every handler here reads or
        // drives it.
        this.orderInfo = new OrderManager(this);
    }

    @Override
    protected void onPayCancel() {
    }

    @Override
    protected void onPayFailed(String channel) {
    }

    @Override
    protected void onPaySuccess(String channel) {
        openPayResult(1);
    }

    private void handlePoiResult(OrderResult orderResult) {
        if (orderResult.code == 1001) {
            Poi poi = (Poi) orderResult.bean;
            // When isTesting is false the POI's testing_url goes to handleSchema. Otherwise the
            // add-car payment page opens with the POI and orderInfo.parkId.
            if (!poi.isTesting()) {
                handleSchema(poi.getTesting_url(), false);
            } else {
                openAddCarToPay(poi, this.orderInfo.parkId);
            }
        } else if (handleResultError(orderResult, false)) {
            showToastText(orderResult.message);
        }
        dismissLoading();
    }
}

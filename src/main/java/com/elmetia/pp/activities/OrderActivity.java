/*
 * Runs the parking-order payment screen, from looking up the order to handing off to a payment
 * channel. readIntentExtras picks one of three lookup modes from payType and binds any ParkInfo
 * passed in; requestOrder asks OrderManager, whose answers come back through payCallback into
 * handleCardResult and handleOrderResult. bindParkInfo fills the views, and handleChannels,
 * filterChannels, showChannels, displayChannels and selectDefaultChannel build and preselect the
 * channel list. The pay button leads through onClick and pay() to a confirm request, and
 * handlePayResult then starts a channel SDK, a web payment screen or PayResultActivity. Two
 * CountDownTimers share the promptVisible and noticeVisible flags, and onResume reloads the order
 * after a recharge, a bind or an external payment.
 */
package com.elmetia.pp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.dradaza.adapters.ChannelSelectAdapter;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.callbacks.OrderCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.managers.OrderManager;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Card;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.Coupon;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Notice;
import com.elmetia.pp.models.OrderResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.TimeFormat;
import com.elmetia.pp.views.MyListView;

import lib.abc.util.AbcPayHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * <br/>==========================
 * <br/> 停车订单
 * <br/>==========================
 */
public class OrderActivity extends BaseActivityWithEscrow {
        /**
         * Created in onCreate with payCallback as its listener; handleOrderResult reads its
         * parkInfo field to tell a found order from a failed lookup.
         */
        private OrderManager orderManager;
        /**
         * Set by a list click or by selectChannel; handlePayResult checks its type to treat type 2
         * channels as already paid.
         */
        private Channel selectedChannel;
        /**
         * Set in bindParkInfo from the suggested coupon; pay() and openPayResult count it only
         * while couponIcon is selected.
         */
        private Coupon selectedCoupon;
        /**
         * The list handed to the adapter: at most the first two channels until load-more is
         * pressed, then the same list object as allChannels.
         */
        private List<Channel> displayedChannels = new ArrayList<>();
        private List<Channel> allChannels;

        /**
         * Read from "ext_normal1"; 1, 2 and 3 choose which lookup requestOrder sends and which
         * extras readIntentExtras reads, and the value is forwarded to the result and web payment
         * screens.
         */
        private int payType;
        /**
         * orderId is used by lookup modes 2 and 3, secondaryId only by mode 2, bizCode, datePart
         * and timePart only by mode 1, and payExtra only by mode 3.
         */
        private String orderId;
        private String secondaryId;
        private String bizCode;
        private String datePart;
        private String timePart;
        private int payExtra;
        /**
         * Taken from "pay_id" in a successful confirm response and passed to PayResultActivity and
         * PayForWebActivity.
         */
        private String payId;
        private String trade;

        private ParkInfo parkInfo;
        private boolean channelSelected;
        /**
         * Drives the checks in pay() and the branch chosen in handlePayResult; onResume treats any
         * non-empty code other than "100002" as a reason to reload the order.
         */
        private String currentChannelCode;
        /**
         * The channel whose code is "000000", or null when the list has none; its balance is
         * compared with the display value before paying.
         */
        private Channel walletChannel;
        /**
         * Set when the user leaves for the bind web page or the recharge screen; onResume clears
         * both and reloads the order so new balances and bindings show.
         */
        private boolean bindPending;
        private boolean rechargePending;
        private boolean repeatObtain;
        private String bindChannelCode;
        /**
         * Each start method cancels the running timer first, so at most one of each kind is
         * active.
         */
        private NoticeCountdown noticeTimer;
        private BufferCountdown bufferTimer;
        private Notice notice;
        /**
         * Subtracted from the pay value in the pay-button check and sent with the confirm request.
         */
        private int discountValue;
        /**
         * Set in onCreate to 80% of the screen height, so a 1000 px screen gives 800.
         */
        private int popupHeight;
        /**
         * Lets bindParkInfo call showNotice only on the first bind, so an order reload does not
         * restart the notice timer.
         */
        private boolean firstLoad = true;
        /**
         * Makes onResume skip the reload on the resume that directly follows onCreate.
         */
        private boolean firstResume = true;

        /**
         * Loaded in onCreate before initView, which applies it to the countdown text view.
         */
        private Typeface digitalFont;

        private ScrollView scrollView;
        protected TextView payTypePrompt;
        private HtmlTextView noticeView;
        private TextView orderPromptTimeView;
        private RelativeLayout loadMoreLayout;
        private ImageView loadMoreIcon;
        private TextView loadMoreText;
        private RelativeLayout promptLayout;
        private LinearLayout orderPromptLayout;
        private Button payButton;
        private TextView payTipView;
        private RelativeLayout payLayout;
        private TextView messageView;
        private RelativeLayout messageLayout;

        private TextView parkNameView;
        private TextView enterTimeView;
        private TextView parkTimeView;
        private TextView cardNoLabel;
        private TextView cardNoView;
        private TextView parkPriceView;
        private TextView paymentView;

        private RelativeLayout businessCouponRow;
        private TextView businessCouponPrompt;
        private ImageView businessCouponArrow;

        private RelativeLayout businessCouponLayout;
        private LinearLayout couponIconLayout;
        private TextView businessCouponValue;
        private TextView couponPromptView;
        private ImageView couponIcon;
        private LinearLayout parkDetailLayout;
        private MyListView payTypeList;
        private ChannelSelectAdapter channelAdapter;
        private TextView balanceNotEnoughView;
        private ImageView orderPromptIcon;
        private View hiddenView;
        private LinearLayout payChannelLayout;
        /**
         * Passed to the bank app SDK and used to build the name of the activity it returns to.
         */
        private final String packageName = "com.elmetia.pp";

        /**
         * Last accepted bind-click time, kept apart from lastItemClickTime.
         */
        long lastBindClickTime = 0;

        /**
         * Detached for prepaid parks in handleChannels, so that list can't be changed there.
         */
        AdapterView.OnItemClickListener channelClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This shares lastItemClickTime with onClick, so a list tap within 500 ms of a
                // button tap is ignored.
                if (!isClickTooFast()) {
                    return;
                }
                final Channel channel = (Channel) payTypeList.getItemAtPosition(position);
                // Type 2 channels need to be bound and to have enough balance before they can be
                // selected.
                if (channel.getType() == 2) {
                    if (!channel.isBound()) {
                        // A second 500 ms gate on its own timestamp keeps a double tap from
                        // opening two bind dialogs.
                        if (isBindClickTooFast()) {
                            return;
                        }
                        // Confirming opens the channel's bind URL in a web screen; cancelling only
                        // re-enables the pay button.
                        dialogStrategy.showDismissableConfirm(getString(R.string.pp_bind_member_point_tip), R.string.pp_cancel, R.string.pp_bind
                                , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(OrderActivity.this, WebWithShareActivity.class);
                                        intent.putExtra("ext_normal1", channel.getBind_url());
                                        // Without a network the web screen is not opened and the
                                        // pending flag stays false, so onResume won't reload.
                                        if (checkNetwork()) {
                                            startIntent(intent, false);
                                            bindChannelCode = channel.getCode();
                                            bindPending = true;
                                        }
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        setPayEnabled(true);
                                    }
                                });
                    } else {
                        // A balance of 300 against need_pay 500 only shows the toast and leaves
                        // the current selection as it is.
                        if (channel.getBalance() < channel.getNeed_pay()) {
                            showToastAt(R.string.pp_member_point_balance_not_enough, Gravity.CENTER);
                        } else {
                            channelSelected = true;
                            channelAdapter.selectChannel(position);
                            selectedChannel = (Channel) payTypeList.getItemAtPosition(position);
                            currentChannelCode = selectedChannel.getCode();
                            // Points channels are remembered through AppDataStore by id, while
                            // other channels go to preferences.
                            AppDataStore.getInstance().selectChannel(selectedChannel.getId());
                        }
                    }
                } else {
                    channelSelected = true;
                    channelAdapter.selectChannel(position);
                    selectedChannel = (Channel) payTypeList.getItemAtPosition(position);
                    currentChannelCode = selectedChannel.getCode();
                    // Saved as JSON under "local_pay_channel_selected"; showChannels reads it back
                    // to preselect the same code on the next load.
                    PrefsProvider.getInstance().putString("local_pay_channel_selected", JSON.toJSONString(selectedChannel));
                }
            }
        };

    /**
     * Called only from selectDefaultChannel; it also re-enables the pay button that initView and
     * requestOrder turned off.
     */
    private void selectChannel(Channel channel) {
        selectedChannel = channel;
        currentChannelCode = selectedChannel.getCode();
        setPayEnabled(true);
    }

    /**
     * promptVisible is driven by BufferCountdown and noticeVisible by NoticeCountdown;
     * updatePromptVisibility combines them.
     */
    boolean promptVisible = false, noticeVisible = false;
        /**
         * resultType 1001 is routed to the card lookup step and 1002 to the order step; any other
         * type is ignored.
         */
        public OrderCallback payCallback = new OrderCallback() {
            @Override
            public void onOrderResult(OrderResult result) {
                switch (result.resultType) {
                    case 1001:
                        handleCardResult(result);
                        break;
                    case 1002:
                        handleOrderResult(result);
                        break;
                }
            }
        };

    /**
     * After this, displayedChannels is the same list object as allChannels, so later changes to
     * one show in the other; refreshChannelBalances then pushes it to the adapter.
     */
    private void showAllChannels() {
        displayedChannels.clear();
        displayedChannels = allChannels;
        refreshChannelBalances();
    }

    /**
     * Shows the load-more row with the "bottom" icon; showChannels calls it whenever there are two
     * or more channels.
     */
    private void showMorePayTypes() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loadMoreIcon.setImageResource(R.drawable.bottom);
        loadMoreText.setText("更多支付方式");
    }

    /**
     * Shown when the pay value minus discountValue is zero or less; confirming finishes
     * MainActivity through ActivityStack, and no payment request is sent.
     */
    private void showDiscountSuccess() {
        dialogStrategy.showOptionConfirm("优惠抵扣成功", "1.您选择的优惠已经足够抵扣停车费，无需再支付\n2.点击“确定”结束支付，出场时将相关凭证交予收费员核对之后即可出场。"
                , R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityStack.getInstance().finishActivity(MainActivity.class);
                    }
                });
    }

    /**
     * Recharge uses request code 1003 and sets rechargePending so onResume reloads the order on
     * return; cancelling re-enables the pay button.
     */
    private void showInsufficientBalance() {
        dialogStrategy.showOptionConfirmCancelable("余额不足！", "请充值继续支付或使用第三方支付", R.string.pp_cancel, R.string.pp_recharge
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderActivity.this, WalletRchgActivity.class);
                        intent.putExtra("ext_normal4", "OrderActivity");
                        startActivityForResult(intent, 1003);
                        rechargePending = true;
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setPayEnabled(true);
                    }
                });
    }

    /**
     * Hides the load-more row, switches the shown list to every channel, redraws it with a default
     * selection and scrolls to the bottom so the added rows are in view.
     */
    private void collapseChannels() {
        displayedChannels.clear();
        loadMoreLayout.setVisibility(View.GONE);
        loadMoreText.setText("更多支付方式");
        loadMoreIcon.setImageResource(R.drawable.top);
        showAllChannels();
        displayChannels(displayedChannels);
        scrollToBottom();
    }

    /**
     * The shared prompt area is hidden only when neither the notice nor the buffer countdown is
     * showing.
     */
    private void updatePromptVisibility() {
        if (!noticeVisible && !promptVisible) {
            promptLayout.setVisibility(View.GONE);
        } else {
            promptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The isFinishing check keeps the dialog from being shown on an activity that is already
     * closing; retry goes back through requestOrder.
     */
    private void showOrderExpired() {
        if (!isFinishing()) {
            dialogStrategy.showTwoButtonConfirm("订单已过期，请重新获取订单", R.string.pp_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatObtain = false;
                    finish();
                }
            }, R.string.pp_repeat_obtain, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatObtain = true;
                    requestOrder();
                }
            });
        }
    }

    /**
     * Called when parkInfo.isTesting() is false: a blank testing URL opens NoticeActivity,
     * otherwise routeStrategy opens the URL.
     */
    private void openTestingUrl() {
        if (StringUtils.isBlank(parkInfo.getTesting_url())) {
            startActivity(new Intent(this, NoticeActivity.class));
        } else {
            routeStrategy.open(parkInfo.getTesting_url());
        }
    }

    /**
     * Ticks every 1000 ms; cancelling first means that calling this again restarts the timer
     * instead of stacking a second one.
     */
    private void startNoticeCountdown(long time) {
        cancelNoticeCountdown();
        noticeTimer = new NoticeCountdown(time, 1000);
        noticeTimer.start();
    }

    private void startBufferCountdown(long time) {
        cancelBufferCountdown();
        bufferTimer = new BufferCountdown(time, 1000);
        bufferTimer.start();
    }

    /**
     * Only the buffer countdown is stopped here; the notice timer is left running.
     */
    private void clearOrderPrompt() {
        cancelBufferCountdown();
    }

    /**
     * The notice view is hidden only when a timer exists, so with no timer this does nothing.
     */
    private void cancelNoticeCountdown() {
        if (noticeTimer != null) {
            noticeView.setVisibility(View.GONE);
            noticeTimer.cancel();
            noticeTimer = null;
        }
    }

    private void cancelBufferCountdown() {
        if (bufferTimer != null) {
            orderPromptLayout.setVisibility(View.GONE);
            bufferTimer.cancel();
            bufferTimer = null;
        }
    }

    /**
     * When payChannelLayout is shown, only a visible prompt icon is faded out; otherwise both the
     * icon and the hidden view are set to GONE and the hidden view plays the fade-out.
     */
    private void togglePayTypeList()
    {
        if(payChannelLayout!=null && payChannelLayout.getVisibility() == View.VISIBLE)
        {
           if(orderPromptIcon.getVisibility()==View.VISIBLE)
           {
               orderPromptIcon.setVisibility(View.GONE);
               Animation animation_start = AnimationUtils.loadAnimation(OrderActivity.this, R.anim.push_fade_out);
               orderPromptIcon.startAnimation(animation_start);
           }
        }else
        {
               orderPromptIcon.setVisibility(View.GONE);
               hiddenView.setVisibility(View.GONE);
               Animation animation_start = AnimationUtils.loadAnimation(OrderActivity.this, R.anim.push_fade_out);
               hiddenView.startAnimation(animation_start);
        }
    }

    /**
     * Returns the first channel whose code equals the given code, or null when none does; each
     * channel must have a non-null code.
     */
    private Channel findChannel(List<Channel> channels, String code)
    {
        for (Channel channel : channels) {
            if (channel.getCode().equals(code)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Disables pay and shows loading before the request; bindParkInfo turns pay back on once an
     * order is bound. Any payType other than 1, 2 or 3 sends no request.
     */
    private void requestOrder()
    {
        setPayEnabled(false);
        orderManager.setPayType(payType);
        showLoading(R.string.pp_pm_get_order);

        if(payType== 2)
        {
            orderManager.payByCardNumber(orderId,secondaryId);
        }else if(payType==1)
        {
            // datePart and timePart are joined with no separator, and the last two arguments are
            // sent empty.
            orderManager.payByPlate(bizCode,datePart+timePart,"","");
        }else if (payType==3)
        {
            orderManager.queryOrder(orderId,payExtra);
        }
    }

    // 过滤掉不支持的支付通道
    private List<Channel> filterChannels(List<Channel> channels) {
        // Keeps only the channel codes listed here and rebuilds them as new Channel objects with
        // type forced to 0. Member-points channels (type 2) are kept as they are. Every
        // other code is dropped.
        List<Channel> displayed = new LinkedList<>();
        for (Channel channel : channels) {
            if (channel.getCode().equals("000000")) {
                displayed.add(new Channel("000000", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("100002")) {
                displayed.add(new Channel("100002", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("100003")) {
                displayed.add(new Channel("100003", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("100004")) {
                displayed.add(new Channel("100004", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("200001")) {
                displayed.add(new Channel("200001", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("100006")) {
                displayed.add(new Channel("100006", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("500001")) {
                displayed.add(new Channel("500001", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("500004")) {
                displayed.add(new Channel("500004", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("500006")) {
                displayed.add(new Channel("500006", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            } else if (channel.getCode().equals("500007")) {
                displayed.add(new Channel("500007", channel.getIcon(), channel.getName(),
                        channel.getDesc(), channel.isStatus(), channel.isRechargeStatus(), 0, channel.getBasic()));
            }
            // This check runs after the code chain, not instead of it, so a type 2 channel with a
            // listed code is added both as a rebuilt copy and as itself.
            if (channel.getType() == 2) {
                displayed.add(channel);
            }
        }
        return displayed;
    }

    /**
     * On success the card bean leads to a second lookup (type 1 by number and hardware, type 2 by
     * hardware as plate with datePart+timePart), and loading stays on until that lookup answers;
     * other card types do nothing.
     */
    private void handleCardResult(OrderResult result) {
        if (result.code == 1001) {
            Card orderBean = (Card) result.bean;
            if (orderBean.getType() == 1) {
                orderManager.payByCardNumber(orderBean.getNumber(), orderBean.getHardware());
            } else if (orderBean.getType() == 2) {
                orderManager.payByPlate(orderBean.getHardware(), datePart + timePart, "", "");
            }
        } else {
            dismissLoading();
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    /**
     * Dismissing loading and re-enabling pay first leaves the button usable in every branch; for
     * code 1001 the JSON body supplies pay_id, and currentChannelCode picks the hand-off. Any
     * parse failure in that branch is caught and only printed.
     */
    private void handlePayResult(NetResult result)
    {
        dismissLoading();
        setPayEnabled(true);
        switch (result.code)
        {
            case 1001:
                Intent intent = new Intent(this, PayForWebActivity.class);
                try
                {
                    JSONObject jb = JSON.parseObject(result.result);
                    payId = jb.getString("pay_id");

                    long orderTimeStamp=0;
                    if(!currentChannelCode.equals("000000"))
                    {
                        orderTimeStamp=System.currentTimeMillis();
                    }
                    // Wallet and type 2 channels need no outside step, so the result screen opens
                    // at once with 1.
                    if (currentChannelCode.equals("000000"))
                    {
                        openPayResult(1);
                    }else if(selectedChannel!=null && selectedChannel.getType()==2)//积分会员支付
                    {
                        openPayResult(1);
                    }
                    else if (currentChannelCode.equals("500006")) //农行支付
                    {
                        // "trade" holds a nested JSON string with a token and a URL; with the bank
                        // app installed the token goes to its SDK, otherwise the URL opens in
                        // PayForWebActivity.
                        String abctrace = jb.getString("trade");
                        String token = JSON.parseObject(abctrace).getString("token");
                        String purl = JSON.parseObject(abctrace).getString("url");

                        if (AbcPayHelper.isAppInstalled(this)) {
                            // The callback activity name is built from packageName, giving
                            // "com.elmetia.pp.activities.AbcActivity".
                            AbcPayHelper.startPay(this, packageName, packageName + ".activities.AbcActivity", "pay", token);
                        } else {
                            trade=jb.getString("trade");
                            intent.putExtra("ext_normal1", purl);
                            LogUtils.debug("支付"+purl);
                            intent.putExtra("ext_normal2", currentChannelCode);
                            intent.putExtra("ext_normal3", payId);
                            intent.putExtra("ext_normal4", payType);
                            startActivity(intent);
                        }
                    }else if(currentChannelCode.equals("500007"))
                    {
                        // substring(5) drops the first five characters to get the token, so
                        // "abcdeXYZ" gives "XYZ"; a shorter trade throws, and the surrounding
                        // catch absorbs it.
                        if (!StringUtils.isBlank(jb.getString("trade")))
                        {
                            LogUtils.debug("======================" + jb.getString("trade"));
                            LogUtils.debug("======================" + jb.getString("trade").substring(5));
                            final String accessToken = jb.getString("trade").substring(5);
                            jallerix.abchina.com.paysdk.pay.PayLauncher pay = new jallerix.abchina.com.paysdk.pay.PayLauncher();
                            Bundle extraMap = new Bundle();
                            extraMap.putString("TOKEN",accessToken);
                            int tradeType = 0;
                            pay.startPay(this, extraMap, tradeType);
                        }
                    }
                    else if (currentChannelCode.equals("100002"))
                    {
                        trade=jb.getString("trade");
                        payByAlipay(trade);
                    }
                    else if(currentChannelCode.equals("100001")
                            || currentChannelCode.equals("100003")
                            || currentChannelCode.equals("100004")
                            || currentChannelCode.equals("100005")
                            ||currentChannelCode.equals("500004"))
                    {
                        // These channels pay in PayForWebActivity, which receives the raw trade
                        // string, the channel code, payId and payType.
                        trade=jb.getString("trade");
                        intent.putExtra("ext_normal1", trade);
                        LogUtils.debug("支付"+jb.getString("trade"));
                        intent.putExtra("ext_normal2", currentChannelCode);
                        intent.putExtra("ext_normal3", payId);
                        intent.putExtra("ext_normal4", payType);
                        startActivity(intent);
                    }else if(currentChannelCode.equals("100006")){
                        trade=jb.getString("trade");
                        payByUnionPay(trade);
                    }else if(currentChannelCode.equals("200001"))
                    {
                        trade=jb.getString("trade");
                        payByWeChatIfSupported(trade);
                    }
                    LogUtils.debug("======================确认订单接口：code：" + result.code + "\tmsg：" +
                            "获取停车详情成功" + "========================");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 2405 opens the insufficient-balance dialog, 2401 opens the result screen with 0, and
            // 2402 hides the prompt and offers to reload an expired order.
            case 2405:
                showInsufficientBalance();
                break;
            case 2401:
                openPayResult(0);
                break;
            case 2402://订单已过期
                promptLayout.setVisibility(View.GONE);
                showOrderExpired();
                break;
            case 401:
            case 1401:
                handleUnauthorized(result.message);
                break;
            // Any other code shows the error, stops the buffer countdown and fetches the order
            // again.
            default:
                if (handleResultError(result, false))
                {
                    showToastText(result.message);
                }
                dismissLoading();
                clearOrderPrompt();
                requestOrder();
                break;
        }
    }

    /**
     * Whether OrderManager filled its parkInfo decides between binding an order and showing an
     * error screen.
     */
    private void handleOrderResult(OrderResult result)
    {
        if (orderManager.parkInfo != null)
        {
            dismissLoading();
            // 获取到停车详情
            parkInfo = orderManager.parkInfo;
            switch (result.code) {
                case 1001:
                    // On a bind, the manager's copy is cleared and displayValue is reset to
                    // pay_value before the views are filled; the activity keeps its own reference.
                    if (parkInfo.isTesting())
                    {
                        orderManager.clearParkInfo();
                        parkInfo.setDisplayValue(parkInfo.getPay_value());
                        bindParkInfo();
                    } else {
                        openTestingUrl();
                    }
                    break;
                case 2401:
                    if (parkInfo.isTesting()) {
                        openPayResult(0);
                    } else {
                        openTestingUrl();
                    }
                    break;
                default:
                    if (handleResultError(result, false)) {
                        showToastText(result.message);
                    }
                    break;
            }
        } else {
            // 未获取到停车详情
            switch (result.code) {
                case 401:
                case 1401:
                    dismissLoading();
                    handleUnauthorized(result.message);
                    break;
                // Without park info, anything but an auth failure replaces the content with the
                // error message screen.
                default:
                    dismissLoading();
                    showOrderError(result.message);
                    break;
            }
        }
    }

    /**
     * setPayEnabled needs payButton, so pay is turned off only after the button is found; the
     * adapter is created once and reused if initView runs again.
     */
    private void initView() {
        initHeader();
        titleText.setText("停车订单");
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        noticeView = (HtmlTextView) findViewById(R.id.tv_notice);
        payTypePrompt = (TextView) findViewById(R.id.tv_payTypePrompt);
        loadMoreIcon = (ImageView) findViewById(R.id.iv_loadMoreIcon);
        loadMoreText = (TextView) findViewById(R.id.tv_loadMore);
        payButton = (Button) findViewById(R.id.btn_pay);
        payTipView = (TextView) findViewById(R.id.tv_pay_tip);
        balanceNotEnoughView = (TextView) findViewById(R.id.tv_balance_not_enough);
        setPayEnabled(false);
        parkNameView = (TextView) findViewById(R.id.tv_park);
        enterTimeView = (TextView) findViewById(R.id.tv_enterTime);
        parkTimeView = (TextView) findViewById(R.id.tv_parkTime);
        parkPriceView = (TextView) findViewById(R.id.tv_parkPrice);
        paymentView = (TextView) findViewById(R.id.tv_payment);

        businessCouponRow = (RelativeLayout) findViewById(R.id.rl_businessCoupon);
        businessCouponPrompt = (TextView) findViewById(R.id.tv_businessCouponPrompt);
        businessCouponArrow = (ImageView) findViewById(R.id.iv_businessCouponRightIcon);

        orderPromptTimeView = (TextView) findViewById(R.id.tv_orderPromptTime);
        orderPromptTimeView.setTypeface(digitalFont);
        payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
        messageView = (TextView) findViewById(R.id.tv_message);
        messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
        loadMoreLayout = (RelativeLayout) findViewById(R.id.rl_loadMore);
        promptLayout = (RelativeLayout) findViewById(R.id.rl_prompt);
        orderPromptLayout = (LinearLayout) findViewById(R.id.ll_orderPrompt);
        cardNoLabel = (TextView) findViewById(R.id.tv_cardNoLabel);
        cardNoView = (TextView) findViewById(R.id.tv_cardNo);
        couponPromptView = (TextView) findViewById(R.id.tv_couponPrompt);
        couponIcon = (ImageView) findViewById(R.id.iv_couponIcon);

        couponIconLayout = (LinearLayout) findViewById(R.id.ll_couponIcon);


        parkDetailLayout = (LinearLayout) findViewById(R.id.ll_parkDetail);
        payTypeList = (MyListView) findViewById(R.id.lv_payType);
        payTypeList.setOnItemClickListener(channelClickListener);
        if (channelAdapter == null) {
            channelAdapter = new ChannelSelectAdapter(this, R.layout.act_order_pay_item);
        }
        payTypeList.setAdapter(channelAdapter);
        orderPromptIcon= (ImageView)findViewById(R.id.iv_orderPrompt);
        hiddenView=findViewById(R.id.rl_hidden);
        businessCouponLayout= (RelativeLayout) findViewById(R.id.rl_business_coupon);
        businessCouponValue= (TextView) findViewById(R.id.tv_business_coupon_value);
    }

    /**
     * Prepaid parks keep the notice up for a fixed 86400000 ms; others use the notice's countdown
     * in seconds times 1000, so 30 gives 30000 ms. A null notice stops the timer and hides the
     * notice.
     */
    private void showNotice(Notice notice)
    {
        this.notice = notice;
        if (this.notice != null) {
            if (parkInfo.getPrepaid() == 1) {
                noticeView.setHtml(this.notice.getContent(), new org.sufficientlysecure.htmltextview.HtmlHttpImageGetter(noticeView));
                startNoticeCountdown(86400000L);
            } else {
                noticeView.setHtml(this.notice.getContent(), new org.sufficientlysecure.htmltextview.HtmlHttpImageGetter(noticeView));
                startNoticeCountdown(this.notice.getCountdown() * 1000);
            }
        } else {
            cancelNoticeCountdown();
        }
    }

    /**
     * An empty channel list falls back to the cached "local_pay_channels" JSON. A non-empty list
     * also copies the wallet channel's balance into the cached user.
     */
    private void handleChannels(List<Channel> channels) {
        if (CollectionUtils.isEmpty(channels)) {
            allChannels = JSON.parseArray(PrefsProvider.getInstance().getString("local_pay_channels", "[]"), Channel.class);
            showChannels(allChannels);
        } else {
            // Prepaid parks show only the first channel, forced selected and post-paid; the pay
            // button is hidden, a tip shown and list clicks turned off.
            if (parkInfo.getPrepaid() == 1) {
                allChannels = channels;
                walletChannel = findChannel(channels, "000000");
                if (walletChannel != null) {
                    User user = AppApplication.getInstance().dataCacheManager.getUser();
                    user.getUniformBalance().setWallet_balance(walletChannel.getBalance());
                    AppApplication.getInstance().dataCacheManager.setUser(user);
                    // The warning shows only when the wallet is the first channel and the amount
                    // exceeds its balance, such as 1500 against 1000.
                    if (parkInfo.getDisplayValue() > walletChannel.getBalance() && walletChannel == allChannels.get(0)) {
                        balanceNotEnoughView.setVisibility(View.VISIBLE);
                    }
                }
                Channel channel = allChannels.get(0);
                channel.setStatus(true);
                channel.setIsPostPaid(true);

                List<Channel> displayed = new ArrayList<>();
                displayed.add(channel);
                allChannels = displayed;
                // 预付费停车场
                displayChannels(displayed);
                payButton.setVisibility(View.GONE);
                payTipView.setVisibility(View.VISIBLE);
                payTypePrompt.setText("当前支付方式");
                payTypeList.setOnItemClickListener(null);
            } else {
                payTypeList.setOnItemClickListener(channelClickListener);
                allChannels = channels;
                walletChannel = findChannel(channels, "000000");
                if (walletChannel != null) {
                    User user = AppApplication.getInstance().dataCacheManager.getUser();
                    user.getUniformBalance().setWallet_balance(walletChannel.getBalance());
                    AppApplication.getInstance().dataCacheManager.setUser(user);
                }
                // If filtering removes every channel, the cached list is shown instead.
                allChannels = filterChannels(channels);
                if (CollectionUtils.isEmpty(allChannels)) {
                    allChannels = JSON.parseArray(PrefsProvider.getInstance().getString("local_pay_channels", "[]"), Channel.class);
                }
                showChannels(allChannels);
            }
        }
    }

    /**
     * The extras are read by position per payType: mode 2 reads ids from 2 and 3 and park info
     * from 4, mode 3 reads the id from 2, park info from 3 and an int from 4, and the rest read
     * three strings and park info from 5. Passed park info is bound at once, before any network
     * reply.
     */
    private void readIntentExtras()
    {
        payTypePrompt.setText("选择支付方式");
        payType=getIntent().getIntExtra("ext_normal1",0);

        if(payType==2)
        {
            orderId=getIntent().getStringExtra("ext_normal2");
            secondaryId=getIntent().getStringExtra("ext_normal3");
            parkInfo= (ParkInfo) getIntent().getSerializableExtra("ext_normal4");
        }else if(payType==3)
        {
            orderId=getIntent().getStringExtra("ext_normal2");
            parkInfo= (ParkInfo) getIntent().getSerializableExtra("ext_normal3");
            payExtra=getIntent().getIntExtra("ext_normal4",0);
        }else
        {
            bizCode=getIntent().getStringExtra("ext_normal2");
            datePart=getIntent().getStringExtra("ext_normal3");
            timePart=getIntent().getStringExtra("ext_normal4");
            parkInfo= (ParkInfo) getIntent().getSerializableExtra("ext_normal5");
        }

        if(parkInfo!=null)
        {
            bindParkInfo();
        }

    }

    /**
     * Moves the wallet channel to the front, restores the saved selection, and shows at most the
     * first two channels.
     */
    private void showChannels(List<Channel> channels)
    {
        displayedChannels.clear();
        Channel selected = null;
        String rawSelected = PrefsProvider.getInstance().getString("local_pay_channel_selected", "");
        if (!StringUtils.isEmpty(rawSelected)) {
            selected = JSON.parseObject(rawSelected, Channel.class);
        }
        // Each "000000" entry found is removed and reinserted at index 0.
        for(int i=0;i<channels.size();i++)
        {
            if("000000".equals(channels.get(i).getCode()))
            {
                channels.add(0,channels.remove(i));
            }
        }
        if (selected != null)
        {
            Channel channel;
            for (int i = 0; i < channels.size(); i++)
            {
                channel = channels.get(i);
                // A saved match at index 2 or beyond is moved to index 1 so it lands among the two
                // shown rows: [wallet, A, B, C] with C saved becomes [wallet, C, A, B].
                if ((selected.getCode().equals(channel.getCode()))&& !"700001".equals(channel.getCode()))
                {
                    channel.setStatus(true);
                    if (i == 0 && channel.getCode().equals("000000"))
                    {
                        channel.setStatus(true);
                        break;
                    }
                    if (i > 1)
                    {
                        channel = channels.remove(i);
                        channel.setStatus(true);
                        channels.add(1, channel);
                    }
                }else if(selected.getCode().equals(channel.getCode()) && "700001".equals(channel.getCode()))//积分会员支持
                {
                    if(channel.isBound())
                    {
                        if(channel.getBalance()>=channel.getNeed_pay())
                        {
                            channel.setStatus(true);
                        }
                    }
                }
            }
        }

        // Two or more channels show the load-more row; the first two are copied out of the subList
        // view into displayedChannels.
        if(channels.size()>=2){
            showMorePayTypes();
        }
        if (channels.size() > 2) {
            List<Channel> subList = channels.subList(0, 2);
            displayedChannels.addAll(subList);
        } else {
            displayedChannels.addAll(channels);
        }
        displayChannels(displayedChannels);
    }

    private boolean isBindClickTooFast() {
        long time = System.currentTimeMillis();
        boolean tooFast = time - lastBindClickTime < 500;
        if (!tooFast) {
            lastBindClickTime = time;
        }
        return tooFast;
    }

    private long lastItemClickTime = 0;

    // 返回 true 表示距上次点击已超过 500ms，允许处理
    private boolean isClickTooFast() {
        long time = System.currentTimeMillis();
        if ((time - lastItemClickTime) > 500) {
            lastItemClickTime = time;
            return true;
        } else {
            return false;
        }
    }

    private void pay()
    {
        setPayEnabled(false);
        if (!AppApplication.getInstance().dataCacheManager.getUser().isLogin())
        {
            startActivityForResult(buildLoginIntent(), 2001);
            setPayEnabled(true);
            return;
        }

        if(currentChannelCode.equals("000000"))
        {
            if(walletChannel!=null)
            {
                if(parkInfo.getDisplayValue() > walletChannel.getBalance())
                {
                    showInsufficientBalance();
                    return;
                }
            }
        }

        showLoading(R.string.wait);

        int useCouponValue = -1;
        String couponCode = "";
        if (selectedCoupon != null && couponIcon.isSelected()) {
            useCouponValue = selectedCoupon.getFree_value();
            couponCode = selectedCoupon.getCode();
        }

        Coupon selectedBusinessCoupon = (Coupon) businessCouponPrompt.getTag();
        String business_coupon_code = selectedBusinessCoupon != null ? selectedBusinessCoupon.getCode() : "";

        NetHelper.create(this).confirmParking(parkInfo.getPay_order(), "",
                "", currentChannelCode, useCouponValue, couponCode, discountValue,
                business_coupon_code, parkInfo.getVoucher(), new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                handlePayResult(result);
            }
        });

    }

    /**
     * The wallet row loses its balance text when walletChannel is null, or when the user type is
     * non-zero and the mobile is blank; the adapter gets the list with no default selection.
     */
    private void refreshChannelBalances() {
        for (Channel channel : displayedChannels) {
            if (channel.getCode().equals("000000")) {
                channel.setName("PP钱包");
                if (walletChannel == null || (AppApplication.getInstance().dataCacheManager.getUser().getType() != 0
                        && StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.getUser().getMobile()))) {
                    channel.setBalanceStr("");
                } else {
                    channel.setBalanceStr("(" + walletChannel.getFormatBalance() + "元)");
                }
            }
        }
        channelAdapter.replaceItems(displayedChannels);
    }

    /**
     * An empty or null list is left as it is. The default selection is made from
     * displayedChannels, not from the argument, before the adapter receives the argument.
     */
    private void displayChannels(List<Channel> channels)
    {
        if (CollectionUtils.isEmpty(channels)) {
            return;
        }
        for (Channel channel : channels) {
            if (channel.getCode().equals("000000")) {
                channel.setName("PP钱包");
                if (walletChannel != null && (AppApplication.getInstance().dataCacheManager.getUser().getType() == 0
                        || !StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.getUser().getMobile()))) {
                    channel.setBalanceStr("(" + walletChannel.getFormatBalance() + "元)");
                } else {
                    channel.setBalanceStr("");
                }
            }
        }
        selectDefaultChannel(displayedChannels);
        channelAdapter.replaceItems(channels);
    }

    /**
     * The first channel already marked selected wins; otherwise the first non-type-2 channel, or
     * the first type 2 channel that is bound and covers need_pay, is marked and chosen. An empty
     * list selects nothing.
     */
    private void selectDefaultChannel(List<Channel> channels)
    {
        boolean hasDefault = false;
        for (Channel channel : channels) {
            if (channel.isStatus()) {
                selectChannel(channel);
                hasDefault = true;
                break;
            }
        }
        if (!hasDefault) {
            for (Channel channel : channels)
            {
                if(channel.getType()==2)// 积分会员存在,跳过
                {
                    if(channel.isBound())
                    {
                        if(channel.getBalance()>=channel.getNeed_pay())
                        {
                            channel.setStatus(true);
                            selectChannel(channel);
                            return;
                        }
                    }
                }else
                {
                    channel.setStatus(true);
                    selectChannel(channel);
                    return;
                }
            }
        }
    }


    private void setPayEnabled(boolean state) {
        payButton.setEnabled(state);
    }

    /**
     * Deselecting also drops selectedCoupon; selecting leaves setting it to the caller.
     */
    private void setCouponSelected(boolean selected, String text) {
        if (!selected) {
            selectedCoupon = null;
            couponPromptView.setText(text);
            couponIcon.setSelected(false);
        } else {
            couponPromptView.setText(text);
            couponIcon.setSelected(true);
        }
    }

    /**
     * Hides the order and pay areas and shows the message screen, with a default text when the
     * message is blank.
     */
    private void showOrderError(String errorMsg) {
        clearOrderPrompt();
        scrollView.setVisibility(View.GONE);
        payLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        if (StringUtils.isBlank(errorMsg)) {
            messageView.setText("订单获取失败");
        } else {
            messageView.setText(errorMsg);
        }
    }

    /**
     * Any exception while binding falls back to the error screen. It ends by enabling pay,
     * scrolling to the top and hiding the message screen.
     */
    private void bindParkInfo()
    {
        try {
            parkDetailLayout.setFocusable(true);
            parkDetailLayout.setFocusableInTouchMode(true);
            scrollView.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);

            if (parkInfo.getBuffer_time() > 0)
            {
                // buffer_time is in minutes: 15 starts a 900000 ms countdown, and 0 or less starts
                // none.
                startBufferCountdown(parkInfo.getBuffer_time() * 60 * 1000);
            }

            parkNameView.setText(parkInfo.getPark_name());
            enterTimeView.setText(parkInfo.getEnter_time());
            parkTimeView.setText(TimeFormat.formatDuration(parkInfo.getParking_time()));
            // The identifier shown is the plate if present, then the card number, then the
            // formatted ticket.
            if (!StringUtils.isEmpty(parkInfo.getPlate()))
            {
                cardNoLabel.setText("车牌号码");
                cardNoView.setText(parkInfo.getPlate());
            }
            else if (!StringUtils.isEmpty(parkInfo.getCard()))
            {
                cardNoLabel.setText("停车卡号");
                cardNoView.setText(parkInfo.getCard());
            }
            else
            {
                cardNoLabel.setText("停车卡号");
                cardNoView.setText(parkInfo.getTicket_formated());
            }
            String originValue = DistanceFormatter.format(parkInfo.getPay_value());
            parkPriceView.setText("¥ " + originValue);

            //商家优惠
            if (!StringUtils.isEmpty(parkInfo.getFree_description())) {
                businessCouponValue.setText(parkInfo.getFree_description());
                businessCouponLayout.setVisibility(View.VISIBLE);
            } else {
                businessCouponLayout.setVisibility(View.GONE);
            }

            businessCouponRow.setVisibility(View.GONE);

            // With a suggested coupon the amount due is that coupon's pay_value; without one it is
            // the park's full pay_value.
            if (parkInfo.getSuggest_coupon() != null) {
                setCouponSelected(true, parkInfo.getSuggest_coupon().getFree_desc());
                couponIcon.setSelected(true);
                selectedCoupon = parkInfo.getSuggest_coupon();
                setPayValue(selectedCoupon.getPay_value());
            } else {
                setCouponSelected(false, "暂无可用");
                couponIcon.setSelected(false);
                selectedCoupon = parkInfo.getSuggest_coupon();
                setPayValue(parkInfo.getPay_value());
            }

            if (firstLoad) {
                showNotice(parkInfo.getNotice());
                firstLoad = false;
            }

            LogUtils.debug("============="+ JSON.toJSONString(parkInfo.getChannels()));

            handleChannels(parkInfo.getChannels());

            setPayEnabled(true);
            scrollToTop();
            messageLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            showOrderError("订单获取失败");
        }
    }

    /**
     * Also stores the value as displayValue, which pay() and handleChannels compare with the
     * wallet balance.
     */
    private void setPayValue(int value) {
        paymentView.setText("¥ " + DistanceFormatter.format(value));
        parkInfo.setDisplayValue(value);
    }

    @Override
    protected void onPaySuccess(String channelCode) {
        openPayResult(1);
    }

    /**
     * Request codes 901 and 902 count as success only when an intent comes back.
     */
    @Override
    public void handleAction(int requestCode, Intent intent)
    {
        super.handleAction(requestCode, intent);
        if (intent != null)
        {
            switch (requestCode)
            {
                case 901:
                    openPayResult(1);
                    break;
                case 902:
                    openPayResult(1);
                    break;
            }
        }
    }

    /**
     * Confirming sends the leave report; on 1001 it broadcasts action 108 and shows a dialog whose
     * button closes this screen. Both paths log an analytics event.
     */
    protected void confirmLeave() {
        dismissLoading();
        dialogStrategy.showOptionConfirmCancelable("温馨提示", "如您的车辆已出场，但仍在停车计费\n请点击“我已出场”上报信息\n(请您放心，期间不会产生停车费)",
                R.string.pp_cancel, R.string.pp_leave, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent(OrderActivity.this, AnalyticsEventKeys.parkingOrderAlreadyLeaveSure,
                                AnalyticsEventKeys.alreadyLeaveMyExit);
                        showLoading(R.string.wait);

                        NetHelper.create(OrderActivity.this).deleteParkingEnter(parkInfo.getPlate(), parkInfo.getParking_serial(),
                                parkInfo.getPark_uuid(), "", "", new BeanCallback() {
                                    @Override
                                    public void onBeanResult(BeanResult result) {
                                        dismissLoading();
                                        if (result.code == 1001) {
                                            sendAction(108);
                                            dialogStrategy.showBoolOptionConfirm("提交成功","已为您更新车辆状态并取消计费\n给您带来不便，请谅解！",
                                                    R.string.pp_ok, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            finish();
                                                        }
                                                    }, true);
                                        } else if (handleResultError(result, false)) {
                                            showToastText(result.message);
                                        }
                                    }
                                });
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsLogger.logEvent(OrderActivity.this, AnalyticsEventKeys.parkingOrderAlreadyLeaveCancel,
                                AnalyticsEventKeys.alreadyLeaveCancel);
                    }
                });
    }

    /**
     * The amount extra is the coupon's free_value when a coupon is applied, otherwise the park's
     * pay_value.
     */
    @Override
    protected void openPayResult(int result) {
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("ext_normal1", payId);
        intent.putExtra("ext_normal2", payType);
        intent.putExtra("ext_normal3", result);

        if (selectedCoupon != null && couponIcon.isSelected()) {
            intent.putExtra("ext_normal4", selectedCoupon.getFree_value());
        } else {
            intent.putExtra("ext_normal4", parkInfo.getPay_value());
        }
        intent.putExtra("ext_normal5", parkInfo);
        startIntent(intent, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1124 with "succeed" counts as a success for channel "500007"; "failed" is
        // only logged.
        if (requestCode == 1124 && resultCode == RESULT_OK)
        {
            String resMsg = data.getStringExtra("resMessage");
            if ("succeed".equals(resMsg)) {
                onPaySuccess("500007");
            } else if ("failed".equals(resMsg)) {
                LogUtils.debug("支付失败");
            }
        }
    }

    public void onClick(View v)
    {
        // 防止短时间内双击后重复请求
        if (!isClickTooFast())
        {
            return;
        }

        // For the pay button the order of checks is network, login, full discount, chosen channel,
        // WeChat support, then pay().
        switch (v.getId()) {
            case R.id.btn_pay:
                if (!checkNetwork())
                {
                    return;
                }

                AnalyticsLogger.logEvent(OrderActivity.this, AnalyticsEventKeys.parkingOrderPayNow,
                        AnalyticsEventKeys.parkingOrderPayNowCn);

                if (!AppApplication.getInstance().dataCacheManager.getUser().isLogin())
                {
                    startActivityForResult(buildLoginIntent(), 2001);
                    return;
                }

                // pay_value 500 with discountValue 500 gives 0, so the discount dialog opens and
                // no confirm request is sent.
                if (parkInfo.getPay_value() - discountValue <= 0)
                {
                    showDiscountSuccess();
                    return;
                }

                // 如果选择支付方式
                boolean hasSelect = false;
                // Only the first adapter item marked selected is used, and its code replaces
                // currentChannelCode.
                for (Channel channel : channelAdapter.items)
                {
                    if (channel.isStatus())
                    {
                        hasSelect = true;
                        currentChannelCode = channel.getCode();
                        LogUtils.debug("====================="+"code="+currentChannelCode+"==========================");

                        //检查微信支持
                        if(currentChannelCode.equals("200001") )
                        {
                            // WeChat is used only when the installed app reports a support level
                            // at or above this fixed threshold.
                            boolean payReady= AppApplication.getInstance().dataCacheManager.wxApi.getWXAppSupportAPI()
                                    >= 570425345;

                            if (!payReady)
                            {
                                showToastText("请安装微信，再进行支付");
                                return;
                            }
                        }
                        pay();
                        break;
                    }
                }
                // 如果未选择支付方式
                if (!hasSelect) {
                    showToastText("请选择支付方式");
                }
                break;

            case R.id.tv_notice:
                if (notice != null && !StringUtils.isEmpty(notice.getLink())) {
                    routeStrategy.open(notice.getLink());
                }
                break;

            case R.id.rl_loadMore:
                AnalyticsLogger.logEvent(OrderActivity.this, AnalyticsEventKeys.parkingOrderMorePaymentMethod,
                        AnalyticsEventKeys.parkingOrderMorePayment);
                collapseChannels();
                break;

            case R.id.btn_recharge:
                AnalyticsLogger.logEvent(OrderActivity.this, AnalyticsEventKeys.orderAutoPayToRecharge,
                        AnalyticsEventKeys.parkingOrderTopUp);
                Intent intent = new Intent(OrderActivity.this, WalletRchgActivity.class);
                intent.putExtra("ext_normal4", "OrderActivity");
                startActivityForResult(intent, 1003);
                rechargePending = true;
                break;

            case R.id.head_txt_right:
                AnalyticsLogger.logEvent(OrderActivity.this, AnalyticsEventKeys.parkingOrderAlreadyLeave,
                        AnalyticsEventKeys.parkingOrderAlreadyLeaveCn);
                confirmLeave();
                break;

            case R.id.iv_orderPrompt:
            case R.id.rl_hidden:
                togglePayTypeList();
                break;
        }
    }

    /**
     * The font must be loaded before initView, and initView must run before readIntentExtras,
     * which writes to its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order);

        digitalFont = Typeface.createFromAsset(getAssets(),"fonts/DS-Digital-Bold.TTF");

        setPageTag("OrderActivity");
        initDialogStrategy();
        finishAfterLogin = false;

        // Clears the cached park list and puts the shared pay status into PAY for the rest of the
        // app.
        AppApplication.getInstance().dataCacheManager.clearParkList();
        AppApplication.getInstance().dataCacheManager.payStatus = AppConfig.PayStatus.PAY;
        initParkingStrategy();
        initPopStrategy();

        orderManager = new OrderManager(this);
        orderManager.setListener(payCallback);

        popupHeight = (int) (ScreenUtils.getScreenHeight(this) * 0.8f);
        initView();

        readIntentExtras();

        String fromActivity=getIntent().getStringExtra("ext_normal6");
        // The "我已出场" header action appears only for mode 1 orders opened from MainActivity, as
        // given by "ext_normal6".
        if(payType==1 && MainActivity.class.getName().equals(fromActivity))
        {
            rightText.setText("我已出场");
            rightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stopping both timers keeps their callbacks from touching views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearOrderPrompt();
        cancelNoticeCountdown();
    }

    /**
     * Later getIntent calls see the new extras, but readIntentExtras is not run again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Intent intent1 = getIntent();
        if (intent1 != null && intent1.getExtras() != null) {
            LogUtils.debug("=== onNewIntent()" + "intent1.getExtras=" + JSON.toJSONString(intent1.getExtras()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissLoading();
        if (AppApplication.getInstance().dataCacheManager.getUser().isUpdate()) {
            AppApplication.getInstance().dataCacheManager.getUser().setUpdate(false);
        }
        // Reloads only for a logged-in user who is returning from a recharge or bind, or who has a
        // channel code other than "100002".
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin() && (rechargePending || bindPending || (!StringUtils.isEmpty(currentChannelCode) && !currentChannelCode.equals("100002")))) {
            if (!firstResume) {
                dialogStrategy.dismissConfirmDialog();
                rechargePending = false;
                bindPending = false;
                requestOrder();
            }
        }

        firstResume = false;
    }

    /**
     * Leaving the screen re-enables pay so it isn't stuck off when the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setPayEnabled(true);
    }

    /**
     * Posting delays the scroll until after the pending layout pass, so the full height including
     * new rows is known.
     */
    public void scrollToBottom() {

        new Handler().post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    public void scrollToTop() {

        new Handler().post(new Runnable() {
            public void run() {
                scrollView.fullScroll(scrollView.FOCUS_UP);
            }
        });
    }

    @Override
    protected void onPayCancel() {
        // Cancelling leaves the order as it is, so the user can pay again.
        setPayEnabled(true);
    }

    /**
     * Only a failure on channel "100002" triggers an order reload.
     */
    @Override
    protected void onPayFailed(String channelCode) {
        if (channelCode.equals("100002")) {
            requestOrder();
        }
    }

    /**
     * The constructor shows the notice and raises noticeVisible; onFinish slides the notice up by
     * its own height and may hide the prompt area. Ticks do nothing.
     */
    class NoticeCountdown extends CountDownTimer {
        public NoticeCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            noticeView.setVisibility(View.VISIBLE);
            noticeVisible = true;
            updatePromptVisibility();
        }

        @Override
        public void onFinish() {
            noticeVisible = false;
            ViewPropertyAnimator.animate(noticeView).translationY(-noticeView.getHeight());
            updatePromptVisibility();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * For prepaid parks the timer hides the prompt and only waits to expire; otherwise the time
     * view is sized to fit "00:00" so changing digits don't resize it.
     */
    class BufferCountdown extends CountDownTimer {
        public BufferCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            if (parkInfo.getPrepaid() == 1) {
                orderPromptLayout.setVisibility(View.GONE);
                promptVisible = false;
                updatePromptVisibility();
            } else {
                promptVisible = true;
                updatePromptVisibility();
                orderPromptLayout.setVisibility(View.VISIBLE);
                orderPromptTimeView.setText("00:00");
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                orderPromptTimeView.measure(widthSpec, heightSpec);
                int width = orderPromptTimeView.getMeasuredWidth();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                orderPromptTimeView.setLayoutParams(lp);
                orderPromptTimeView.setGravity(Gravity.CENTER);
            }
        }

        /**
         * Expiry hides the prompt and offers to reload the expired order.
         */
        @Override
        public void onFinish() {
            LogUtils.debug("CountDown：onFinish()");
            orderPromptLayout.setVisibility(View.GONE);
            promptVisible = false;
            showOrderExpired();
            updatePromptVisibility();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 754321 ms gives s 754, m 12 and n 34, so "12:34"; 125 minutes gives m_s 12 and
            // prints "125:..".
            int s = (int) (millisUntilFinished / 1000);
            int m = s / 60;
            int n = s % 60;
            int m_s = m / 10;
            int m_g = m % 10;
            int n_s = n / 10;
            int n_g = n % 10;
            orderPromptTimeView.setText("" + m_s + m_g + ":" + n_s + n_g);
        }
    }
}

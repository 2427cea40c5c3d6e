/*
 * Shows the outcome of a parking payment and counts down the time left to exit. onCreate reads the
 * serial, pay mode and source type from the intent. Source type 1 queries the server through
 * requestPayResult, handlePayResponse and updateResultView(1), and polls again every 2 seconds
 * while the order is still pending. Source type 0 wraps a passed ParkInfo in a PayResult and calls
 * updateResultView(0). Both paths fetch an ad banner and place it under whichever block is
 * showing. resultState decides how exitResultPage leaves, and onDestroy stops any pending poll and
 * the timer.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.PayResult;
import com.elmetia.pp.models.banner.AdvanceBannerItem;
import com.elmetia.pp.util.TimeFormat;
import com.elmetia.pp.views.ShortCutPayResultBanner;
import lib.text.util.StringUtils;
import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import com.elmetia.pp.helpers.DistanceFormatter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付结果展示
 */
public class PayResultActivity extends BaseActivityWithShare {

    /**
     * State used by exitResultPage; only processing asks the user to confirm before leaving.
     */
    private enum PayResultState {
        success, processing, error
    }

    /**
     * View references are filled once in initView and must be set before any result is rendered.
     */
    private TextView resultText, promptText, parkTimeText, plateNoText,
            paymentText, payChannelText;
    private ImageView iconView;
    private RelativeLayout shareCouponLayout, plateNoLayout, paymentLayout,
            parkTimeLayout, payChannelLayout, rootLayout;
    private LinearLayout parkDetailLayout;
    private Animation rotateAnimation;
    /**
     * Serial sent with every result query and with the 701 action; read from the ext_normal1
     * extra.
     */
    private String paySerial;
    /**
     * At most one timer is alive at a time; both start methods cancel the previous one first.
     */
    private PayCountDownTimer countDownTimer;
    /**
     * Created only when a re-query is scheduled, so onDestroy checks it for null.
     */
    private Handler queryHandler;
    /**
     * 查询次数
     */
    private int queryCount;
    private ShortCutPayResultBanner shortCutBanner;
    /**
     * Used only through getPayments().get(0); built from the server JSON or from the intent's
     * ParkInfo.
     */
    private PayResult payResult;
    // 缴费模式
    private int payMode;
    /**
     * 默认优惠券分享链接
     */
    String couponShareUrl = "http://app.parkingservice.example/parking/1.0/index.php?option=com_coupon&view=bump&from=";
    /**
     * Loaded from assets in initView and applied to the prompt digits in showPaySuccess.
     */
    private Typeface dinTypeface;
    private PayResultState resultState;
    private TextView successTipText;
    private List<AdvanceBannerItem> bannerItems = new ArrayList<>();
    /**
     * Read from ext_normal3 with default -1; only 0 and 1 lead to a result being shown.
     */
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payresult);
        setPageTag("PayResultActivity");
        initPopStrategy();
        initDialogStrategy();
        Intent intent = getIntent();
        paySerial = intent.getStringExtra("ext_normal1");
        payMode = intent.getIntExtra("ext_normal2", 0);
        sourceType = intent.getIntExtra("ext_normal3", -1);
        // The animation must be loaded before initView, which starts it on the icon at once.
        rotateAnimation = AnimationUtils
                .loadAnimation(this, R.anim.pp_rotate);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        initView();
        // With any other source type neither branch runs, and the page keeps the rotating icon and
        // the initial title.
        if (sourceType == 1) {
            requestPayResult();
        } else if (sourceType == 0) {
            ParkInfo parkInfo = (ParkInfo) intent
                    .getSerializableExtra("ext_normal5");
            // The passed ParkInfo becomes the single payment, so updateResultView can read index 0
            // the same way on both paths.
            List<ParkInfo> payments = new ArrayList<ParkInfo>();
            payments.add(parkInfo);
            payResult = new PayResult();
            payResult.setPayments(payments);
            payResult.setRemaining_time(parkInfo.getRemaining_time());
            updateResultView(0);
            parkDetailLayout.setVisibility(View.VISIBLE);
        }
        PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
    }

    /**
     * 支付结果退出
     */
    private void exitResultPage() {
        // Pending orders ask for confirmation; the exit option returns to MainActivity, and the
        // second button is given no listener.
        if (resultState == PayResultState.processing) {

            dialogStrategy
                    .showLeftOptionConfirm("订单处理中，请稍候...",
                            "如现在退出，请现金缴费出场"
                                    + "\n" + "订单确认后我们会为您办理退款",
                            R.string.pp_exit, new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    ActivityStack.getInstance().backTo(
                                            MainActivity.class);

                                }
                            }, R.string.pp_waiting);
        } else if (AppApplication.getInstance().dataCacheManager.payStatus == AppConfig.PayStatus.REPAY) {
            finish();
        } else {
            ActivityStack.getInstance().backTo(MainActivity.class);
        }

    }

    /**
     * 主动请求支付结果
     */
    private void requestPayResult() {
        // The response arrives through handlePayResponse, which may schedule this call again.
        NetHelper.create(this).getParkingResult(paySerial,
                new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        handlePayResponse(result);
                    }
                });
    }

    private void showBanner(NetResult netResult) {
        // Only a 1001 response with a non-empty body is parsed; otherwise the banner keeps its
        // layout visibility.
        if (netResult.code == 1001
                && !StringUtils.isEmpty(netResult.result)) {
            bannerItems = JsonUtil
                    .fromJsonArray(netResult.result, AdvanceBannerItem.class);

            if (!CollectionUtils.isEmpty(bannerItems)) {
                shortCutBanner.setVisibility(View.VISIBLE);
                shortCutBanner
                        .setOnItemClickListener(new ShortCutPayResultBanner.OnPosterClickListener() {
                            @Override
                            public void onPosterClick(AdvanceBannerItem item) {
                                // A tap opens the poster's link, with its name passed along,
                                // through the route strategy.
                                routeStrategy.openWithArg(item.getLink(), item.getName());
                            }
                        });
                shortCutBanner.setPosters(bannerItems);
                // Runs after the banner becomes visible, because adjustBannerPosition checks
                // isShown on it.
                adjustBannerPosition();
            }

        }
    }

    /**
     * 查询结果
     */
    private void handlePayResponse(NetResult result) {
        // Only code 1001 is parsed; the count rises before updateResultView reads it, so the first
        // reply is count 1.
        if (result.code == 1001) {
            dismissLoading();
            payResult = JsonUtil.fromJson(result.result.toString(),
                    PayResult.class);
            queryCount++;
            parkDetailLayout.setVisibility(View.VISIBLE);
            updateResultView(1);
        } else {
            // Any other code marks the order as abnormal; handleResultError decides whether the
            // server message is also shown as a toast.
            setResultState(PayResultState.error);
            boolean showToast = handleResultError(result, false);
            if (showToast) {
                showToastText(result.message);
            }
        }
    }

    /**
     * 支付成功显示
     */
    private void showPaySuccess() {
        // Hides the detail block that handlePayResponse just made visible, so only the countdown
        // remains.
        parkDetailLayout.setVisibility(View.GONE);
        resultText.setTextSize(14);

        LinearLayout.LayoutParams iconLayout = (LinearLayout.LayoutParams) iconView
                .getLayoutParams();
        // Top margins are 7dp for the icon and 12dp for the result and prompt texts, converted to
        // pixels for the current screen.
        iconLayout.setMargins(0, ScreenUtils.dip2px(this, 7), 0, 0);
        iconView.setLayoutParams(iconLayout);

        ((LinearLayout.LayoutParams) resultText.getLayoutParams()).setMargins(0,
                ScreenUtils.dip2px(this, 12), 0, 0);

        LinearLayout.LayoutParams resultLayout = (LinearLayout.LayoutParams) resultText
                .getLayoutParams();
        resultLayout.setMargins(0,
                ScreenUtils.dip2px(this, 12), 0, 0);
        resultText.setLayoutParams(resultLayout);

        LinearLayout.LayoutParams promptLayout = (LinearLayout.LayoutParams) promptText
                .getLayoutParams();
        promptLayout.setMargins(0,
                ScreenUtils.dip2px(this, 12), 0, 0);
        promptText.setLayoutParams(promptLayout);

        promptText.setTypeface(dinTypeface);

        resultText.setText("支付成功，剩余出场时间：");
        // remaining_time is multiplied by 1000 because CountDownTimer takes milliseconds; tip mode
        // moves the suffix into successTipText.
        startCountDownWithTip(payResult.getRemaining_time() * 1000,
                "", "超出后需补缴停车费", true);
    }

    /**
     * The park uuid is passed as the swipePlateNo argument, and the reply goes to showBanner.
     */
    private void requestCouponBanner(String swipePlateNo) {
        NetHelper
                .create(this)
                .getAds("1", swipePlateNo, "1", new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        showBanner(result);
                    }
                });

    }

    /**
     * Also hides the park details; any state other than error is drawn as processing, with the
     * rotating icon.
     */
    private void setResultState(PayResultState state) {
        resultState = state;
        parkDetailLayout.setVisibility(View.GONE);
        if (resultState == PayResultState.error) {
            resultText.setText("订单异常");
            titleText.setText("订单异常");
            resultText.setTextColor(getResources().getColor(R.color.red_F44532));
            promptText.setText("订单核对后将为您办理退款!");
            iconView.setImageResource(R.drawable.pay_result_fail);
            // Stops the rotation started in initView or by an earlier processing state.
            iconView.clearAnimation();
        } else {
            resultText.setText("");
            titleText.setText("订单处理中");
            promptText.setText("正在确认支付结果，请稍候!");
            iconView.setImageResource(R.drawable.pay_result_processing);
            iconView.startAnimation(rotateAnimation);
        }
    }

    private void adjustBannerPosition() {
        // Priority is share coupon, then park details, then the result block; addRule replaces the
        // earlier BELOW anchor, so repeated calls do not pile up. isShown needs the view and all
        // its parents to be visible.
        if (shortCutBanner.isShown() && shareCouponLayout.isShown()) {
            RelativeLayout.LayoutParams borrowLayoutParams = (RelativeLayout.LayoutParams) shortCutBanner
                    .getLayoutParams();
            borrowLayoutParams.addRule(RelativeLayout.BELOW,
                    R.id.rl_shareCoupon);
            shortCutBanner.setLayoutParams(borrowLayoutParams);
        } else if (shortCutBanner.isShown() && parkDetailLayout.isShown()) {
            RelativeLayout.LayoutParams borrowLayoutParams = (RelativeLayout.LayoutParams) shortCutBanner
                    .getLayoutParams();
            borrowLayoutParams.addRule(RelativeLayout.BELOW,
                    R.id.ll_parkDetail);
            shortCutBanner.setLayoutParams(borrowLayoutParams);
        } else if (shortCutBanner.isShown() && !shareCouponLayout.isShown()) {
            RelativeLayout.LayoutParams borrowLayoutParams = (RelativeLayout.LayoutParams) shortCutBanner
                    .getLayoutParams();
            borrowLayoutParams.addRule(RelativeLayout.BELOW, R.id.ll_payResult);
            shortCutBanner.setLayoutParams(borrowLayoutParams);
        }
    }

    /**
     * @param noNeedPay 0:无需支付 其他:支付结果
     */
    private void updateResultView(int noNeedPay) {
        // The banner request goes out before the branch, so both paths show ads for the same park.
        ParkInfo parkInfo = payResult.getPayments().get(0);
        requestCouponBanner(parkInfo.getPark_uuid());
        // noNeedPay 0 is the free-exit path from the intent; any other value is a server result.
        if (noNeedPay == 0 && payResult != null) {
            resultState = PayResultState.success;
            resultText.setText("无需支付");
            titleText.setText("无需支付");
            iconView.setImageResource(R.drawable.ic_err_clock);
            showParkDetail(parkInfo);
            // The plate row is shown only when payMode is 1 and the plate is non-empty.
            plateNoLayout
                    .setVisibility(payMode == 1
                            && !StringUtils.isEmpty(parkInfo.getPlate()) ? View.VISIBLE
                            : View.GONE);
            iconView.clearAnimation();
            // Four cases follow: paid with time left, paid with no time left, free time left, and
            // no free time left.
            if (parkInfo.getPaid() > 0) {
                paymentText.setText(DistanceFormatter.formatPrice(parkInfo
                        .getPaid()) + "元");
                paymentLayout.setVisibility(View.VISIBLE);

                if (parkInfo.getRemaining_time() > 0) {
                    resultText.setText("无需支付，剩余出场时间：");
                    iconView.setImageResource(R.drawable.pay_result_success);
                    // For example remaining_time 125 starts a 125000 ms countdown that first shows
                    // 02分05秒 above the suffix.
                    startCountDown(parkInfo.getRemaining_time() * 1000, "", "超出后需补缴停车费");
                } else {
                    resultText.setText("");
                    iconView.setImageResource(R.drawable.ic_warning);
                    promptText.setText("您已支付停车费，请及时出场\n以免因停车时长变动而补交费用");
                }
            } else if (parkInfo.getRemaining_time() > 0) {
                resultText.setText("无需支付，免费停车时长剩余：");
                iconView.setImageResource(R.drawable.pay_result_success);
                startCountDown(parkInfo.getRemaining_time() * 1000, "", "超出后需付费");
            } else {
                // With neither free time nor free value left, an orange warning is shown;
                // otherwise the text says a coupon covers the fee.
                if (parkInfo.getFree_time() <= 0 && parkInfo.getFree_value() <= 0) {
                    resultText.setText("");
                    iconView.setImageResource(R.drawable.ic_warning);
                    promptText.setText("入场免费时间已结束\n" +
                            "现在出场可能会产生停车费");
                    promptText.setTextColor(ResourceHelper.getColor(R.color.color_ff8800));
                }else{
                    iconView.setImageResource(R.drawable.pay_result_success);
                    promptText.setText("您的优惠券可抵扣当前停车费\n" +
                            "当停车费超出优惠券额度后需缴费");
                }

            }
        } else {
            titleText.setText("支付成功");
            // Only the success state stops polling; paying, notifying and overdraft poll again,
            // and any other state is an error.
            if (parkInfo.getProcessing_state() == ParkInfo.ProcessingState.success) {
                // Action 701 is sent with the serial both on success and when polling gives up.
                sendActionWithData(701, paySerial);
                showParkDetail(parkInfo);
                paymentText.setText(DistanceFormatter.formatPrice(parkInfo
                        .getPay_value()) + "元");
                paymentLayout.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.pay_result_success);
                // Repay mode hides the time, plate and prompt rows and shows the channel name in
                // their place.
                if (AppApplication.getInstance().dataCacheManager.payStatus == AppConfig.PayStatus.REPAY) {
                    titleText.setText("支付成功");
                    resultText.setText("停车费补缴成功");
                    parkTimeLayout.setVisibility(View.GONE);
                    plateNoLayout.setVisibility(View.GONE);
                    promptText.setVisibility(View.GONE);
                    payChannelText.setText(parkInfo.getChannel_name());
                    payChannelLayout.setVisibility(View.VISIBLE);
                } else {
                    showPaySuccess();
                }
                // Set after the branch so the countdown's onFinish, which calls exitResultPage,
                // sees success.
                resultState = PayResultState.success;
                iconView.setImageResource(R.drawable.pay_result_success);
                iconView.clearAnimation();
            } else if (parkInfo.getProcessing_state() == ParkInfo.ProcessingState.paying
                    || parkInfo.getProcessing_state() == ParkInfo.ProcessingState.notifying
                    || parkInfo.getProcessing_state() == ParkInfo.ProcessingState.overdraft) {
                // queryCount reaches 6 on the sixth 1001 reply, so at most six queries run, each
                // 2000 ms after the previous reply.
                if (queryCount > 5) {
                    setResultState(PayResultState.error);
                    sendActionWithData(701, paySerial);
                } else {
                    setResultState(PayResultState.processing);
                    // 2 秒后再次查询支付结果
                    try {
                        // The runnable is posted to a Handler made on the current thread, and
                        // onDestroy removes it.
                        queryHandler = new Handler();
                        queryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestPayResult();
                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                setResultState(PayResultState.error);
            }
            // The share entry is decided for every server result state, and the coupon URL is
            // replaced by the configured one when sharing is enabled.
            BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
            if (baseInfo != null
                    && baseInfo.getCoupon_settings() != null
                    && baseInfo.getCoupon_settings().getShare_parking() != null
                    && baseInfo.getCoupon_settings().getShare_parking()
                    .isEnable()) {
                couponShareUrl = baseInfo.getCoupon_settings()
                        .getShare_parking().getUrl();
                shareCouponLayout.setVisibility(View.VISIBLE);
                // Re-anchors the banner below the share entry once that entry is visible.
                adjustBannerPosition();
            } else {
                shareCouponLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showParkDetail(ParkInfo parkInfo) {
        // TimeFormat turns the parking time into text; the plate is shown as given.
        parkTimeText.setText(TimeFormat.formatDuration(parkInfo
                .getParking_time()));
        plateNoText.setText(parkInfo.getPlate());

    }

    private void startCountDown(long millisInFuture, String prefix, String suffix) {
        // Cancelling first keeps two timers from writing to promptText at once.
        cancelCountDown();
        // Ticks every 1000 ms; tipMode stays false, so the countdown is shown with the suffix on
        // the next line.
        countDownTimer = new PayCountDownTimer(millisInFuture,
                1000);
        countDownTimer.setPrefix(prefix);
        countDownTimer.setSuffix(suffix);
        countDownTimer.start();
    }

    private void startCountDownWithTip(long millisInFuture, String prefix, String suffix, boolean isTip) {
        cancelCountDown();
        countDownTimer = new PayCountDownTimer(millisInFuture,
                1000);
        countDownTimer.setPrefix(prefix);
        countDownTimer.setSuffix(suffix);
        // True moves the suffix into successTipText and enlarges the digits with buildTimeText.
        countDownTimer.setTipMode(isTip);
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the field keeps a later cancel from reaching a timer that has already
            // stopped.
            countDownTimer = null;
        }
    }

    private void initView() {
        initHeader();
        titleText.setText("支付结果");
        // The back button is hidden, so the right-hand text is the way out through onClick.
        leftButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        dinTypeface = Typeface.createFromAsset(getAssets(), "fonts/DIN Condensed Bold.ttf");

        resultText = (TextView) findViewById(R.id.tv_payResult);
        promptText = (TextView) findViewById(R.id.tv_payResultPrompt);
        parkTimeText = (TextView) findViewById(R.id.tv_parkTime);
        plateNoText = (TextView) findViewById(R.id.tv_plateNo);
        payChannelText = (TextView) findViewById(R.id.tv_payChannel);
        paymentText = (TextView) findViewById(R.id.tv_parkPayment);
        iconView = (ImageView) findViewById(R.id.iv_payresult_icon);
        // The icon spins from the start, so the page shows progress until a result sets a state.
        iconView.startAnimation(rotateAnimation);
        plateNoLayout = (RelativeLayout) findViewById(R.id.rl_plateNo);
        paymentLayout = (RelativeLayout) findViewById(R.id.rl_parkPayment);
        parkTimeLayout = (RelativeLayout) findViewById(R.id.rl_parkTime);
        payChannelLayout = (RelativeLayout) findViewById(R.id.rl_payChannel);
        shareCouponLayout = (RelativeLayout) findViewById(R.id.rl_shareCoupon);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        parkDetailLayout = (LinearLayout) findViewById(R.id.ll_parkDetail);
        shortCutBanner = (ShortCutPayResultBanner) findViewById(R.id.shortCutBanner);
        successTipText = (TextView) findViewById(R.id.tv_pay_success_tip);
    }

    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            // The header's right text acts as the done button and takes the same exit path as a
            // finished countdown.
            case R.id.head_txt_right:
                exitResultPage();
                break;
            case R.id.rl_shareCoupon:
                // Opens the share popup anchored on the root layout; the icons below handle the
                // chosen target.
                popStrategy.showShare(rootLayout, null);
                break;
            case R.id.iv_shareByWeFriend:
            case R.id.iv_shareByWeChat:
            case R.id.iv_shareBySinaWeibo:
            case R.id.iv_shareByQQ:
                try {
                    // 分享优惠券
                    BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
                    // The configured title and description are used only if both are non-empty;
                    // otherwise the string resources are used.
                    if (baseInfo.getCoupon_settings().getShare_parking() != null
                            && !StringUtils.isEmpty(baseInfo
                            .getCoupon_settings().getShare_parking()
                            .getTitle())
                            && !StringUtils.isEmpty(baseInfo
                            .getCoupon_settings().getShare_parking()
                            .getDesc())) {
                        // The link is the coupon share URL with the first payment's pay serial
                        // appended, URL-encoded as UTF-8.
                        shareByIconId(
                                v.getId(),
                                baseInfo.getCoupon_settings().getShare_parking()
                                        .getTitle(),
                                baseInfo.getCoupon_settings().getShare_parking()
                                        .getDesc(),
                                couponShareUrl
                                        + URLEncoder
                                        .encode(payResult
                                                        .getPayments()
                                                        .get(0)
                                                        .getPay_serial(),
                                                "UTF-8"),
                                getString(R.string.pp_share_coupon_url),
                                R.drawable.coupon);
                    } else {
                        shareByIconId(
                                v.getId(),
                                getString(R.string.pp_share_coupon_title),
                                getString(R.string.pp_share_coupon_content),
                                couponShareUrl
                                        + URLEncoder
                                        .encode(payResult
                                                        .getPayments()
                                                        .get(0)
                                                        .getPay_serial(),
                                                "UTF-8"),
                                getString(R.string.pp_share_coupon_url),
                                R.drawable.coupon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popStrategy.dismiss();
                break;

        }
    }


    /**
     * Renders the remaining time into promptText every tick and leaves the page through
     * exitResultPage when time runs out.
     */
    class PayCountDownTimer extends CountDownTimer {

        String prefix;
        String suffix;
        /**
         * False by default, so timers from startCountDown use the plain two-line format.
         */
        boolean tipMode = false;

        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isTipMode() {
            return tipMode;
        }

        public void setTipMode(boolean tipMode) {
            this.tipMode = tipMode;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public void onFinish() {
            // Runs on the main thread when the count reaches zero; the page then exits as it would
            // for its current state.
            exitResultPage();
        }

        /**
         * Enlarges only the digit runs to 22sp. For 02, 分, 05, 秒 the spans cover characters 0 to 2
         * and 3 to 5, and the unit characters keep the view's 15sp.
         */
        private SpannableString buildTimeText(String minute, String minText, String second, String secText) {
            SpannableString spannableString = new SpannableString(minute + minText + second + secText);
            int size = ScreenUtils.sp2px(PayResultActivity.this, 22);
            spannableString.setSpan(new AbsoluteSizeSpan(size), 0, minute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(size), minute.length() + minText.length(),
                    minute.length() + minText.length() + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example 125400 ms gives 125 seconds, which is 2 minutes and 5 seconds, shown as
            // 0, 2, 0 and 5, so the text reads 02分05秒.
            int leftSecond = (int) (millisUntilFinished / 1000);
            int minuteLeft = leftSecond / 60;
            // Minutes of 100 or more still print in full: 123 gives 12 and 3.
            int mLeft = minuteLeft / 10;
            int mRight = minuteLeft % 10;

            int secondLeft = leftSecond % 60;
            int sLeft = secondLeft / 10;
            int sRight = secondLeft % 10;

            if (!isTipMode()) {
                String countDownTxt = mLeft + "" + mRight + "分" + sLeft
                        + "" + sRight + "秒" + "\n";
                SpannableString spannableString = new SpannableString(prefix
                        + countDownTxt + suffix);
                promptText.setText(spannableString);
            } else {

                String countDownTxt = mLeft + "" + mRight + "分" + sLeft
                        + "" + sRight + "秒";


                promptText.setTextSize(15);
                SpannableString spannableString = buildTimeText(mLeft + "" + mRight, "分", sLeft + "" + sRight, "秒");

                promptText.setText(spannableString);

                // The tip text is set only on the first tick and stays as it is for the rest of
                // the countdown.
                if (successTipText.getVisibility() != View.VISIBLE) {
                    successTipText.setText(suffix);
                    successTipText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onShareComplete(String platForm) {
    }

    @Override
    public void onShareCancel(String platform) {
    }

    @Override
    protected void onDestroy() {
        if (queryHandler != null) {
            // Removes a pending re-query so requestPayResult does not run after the page is
            // destroyed.
            queryHandler.removeCallbacksAndMessages(null);
        }
        // Cancelling keeps onFinish from calling exitResultPage on a destroyed page.
        cancelCountDown();
        super.onDestroy();
    }
}

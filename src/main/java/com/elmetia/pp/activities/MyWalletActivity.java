/*
 * Shows the user's wallet: balance, counts of coupons, bounds and month cards, and the status of
 * an automatic payment way, with entries that open the related screens. On create it fills views
 * from the cached user; each resume refreshes the balance from the network (only with a mobile
 * number) and reloads payment ways, and both replies write back into the cached user before
 * updating views. Entries that need login are started with a request code so that onActivityResult
 * can reopen the same screen after login returns data. The payment way chosen from the reply fills
 * order, account and channel, which the unbind screen intent then carries.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.PaymentWay;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;

import java.util.List;

public class MyWalletActivity extends BaseActivity {

    private TextView moneyView;

    private TextView couponTagView;

    private TextView boundsTagView;

    private TextView monthCardTagView;

    private TextView statusView;

    /**
     * Set only by applyPaymentWay from a non-null payment way, and read by createUnbindIntent.
     */
    private String account;

    private String order;

    /**
     * Looked up from the payment way's channel code; its short name is the status text.
     */
    private Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_mywallet);

        setPageTag("MyWalletActivity");

        finishAfterLogin = false;
        initViews();
    }

    private void initViews() {
        initHeader();

        titleText.setText("我的钱包");

        moneyView = (TextView) findViewById(R.id.tv_money);

        couponTagView = (TextView) findViewById(R.id.tv_couponTag);
        boundsTagView = (TextView) findViewById(R.id.tv_boundsTag);
        monthCardTagView = (TextView) findViewById(R.id.tv_monthCardTag);

        // 设置可用余额
        UniformBalance balance = AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance();
        // Shows the cached balance at once; onResume may replace it after the network reply.
        setMoneyText(balance.getFormatBalance());

        statusView = (TextView) findViewById(R.id.tv_status);
        // Re-applies the cached payment way, which also saves the user and sets the status text.
        applyPaymentWay(AppApplication.getInstance().dataCacheManager.getUser().getPaymentWay());

        refreshMessageTip();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data nothing is reopened.
        if (data == null) {
            return;
        }
        // Request codes mirror those in onClick, e.g. 2006 was used for the month card entry, so
        // returning from login reopens the screen the user tapped.
        switch (requestCode) {
            case 2001: {
                Intent intent = new Intent(this, WalletRchgActivity.class);
                startActivity(intent);
                break;
            }
            case 2002: {
                Intent intent = new Intent(this, CouponActivity.class);
                startActivity(intent);
                break;
            }
            case 2003: {
                Intent intent = new Intent(this, WalletTradeList.class);
                startActivity(intent);
                break;
            }
            case 2004: {
                Intent intent = createUnbindIntent();
                startActivity(intent);
                break;
            }
            case 2005: {
                Intent intent = new Intent(this, WithholdingChannelActivity.class);
                startActivity(intent);
                break;
            }
            case 2006: {
                Intent intent = new Intent(this, MyMonthCardActivity.class);
                startActivity(intent);
                break;
            }
            case 2007: {
                Intent intent = new Intent(this, CouponCodeActivity.class);
                startActivity(intent);
                break;
            }
            case 2008: {
                Intent intent = new Intent(this, BoundsActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            refreshUserInfo();
            // Counts come from the cached user; the balance text itself is set by refreshUserInfo,
            // either now or when the network reply arrives.
            setCouponCount(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getCoupon_available());
            setBoundsAmount(AppApplication.getInstance().dataCacheManager.getUser().getUniformBounds().getTotal_value());
            setMonthCardCount(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getMonthcard_available());
        } else {
            // -1 is the sentinel that clears each tag.
            setMoneyText("0.00");
            setCouponCount(-1);
            setBoundsAmount(-1);
            setMonthCardCount(-1);
        }

        // Payment ways are reloaded on every resume, logged in or not.
        loadWalletData();

        refreshMessageTip();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_recharge:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_RECHARGE_ID, AnalyticsEventKeys.WALLET_RECHARGE_LABEL);
                if (!AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
                    // Recharge alone starts the login intent directly and opens the recharge
                    // screen itself when already logged in; the other entries go through
                    // startIntentForLogin.
                    startActivityForResult(buildLoginIntent(), 2001);
                } else {
                    Intent intent = new Intent(this, WalletRchgActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_walletDetail:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_DETAIL_ID, AnalyticsEventKeys.WALLET_DETAIL_LABEL);
                startIntentForLogin(new Intent(this, WalletTradeList.class), 2003);
                break;
            case R.id.rl_more:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_WITHHOLDING_ID, AnalyticsEventKeys.WALLET_WITHHOLDING_LABEL);
                PaymentWay paymentWay = AppApplication.getInstance().dataCacheManager.getUser().getPaymentWay();
                // No payment way or an inactive one opens channel selection (code 2005); an active
                // one opens the same screen with unbind extras (code 2004).
                if (paymentWay == null || !paymentWay.isActive()) {
                    Intent intent = new Intent(this, WithholdingChannelActivity.class);
                    startIntentForLogin(intent, 2005);
                } else {
                    Intent intent = createUnbindIntent();
                    startIntentForLogin(intent, 2004);
                }
                break;
            case R.id.rl_coupon:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_COUPON_ID, AnalyticsEventKeys.WALLET_COUPON_LABEL);
                startIntentForLogin(new Intent(this, CouponActivity.class), 2002);
                break;
            case R.id.rl_bounds:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_BOUNDS_ID, AnalyticsEventKeys.WALLET_BOUNDS_LABEL);
                Intent intent = new Intent(this, BoundsActivity.class);
                startIntentForLogin(intent, 2008);
                break;
            case R.id.rl_monthCard:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_MONTH_CARD_ID, AnalyticsEventKeys.WALLET_MONTH_CARD_LABEL);
                startIntentForLogin(new Intent(this, MyMonthCardActivity.class), 2006);
                break;
            case R.id.rl_couponCode:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_COUPON_CODE_ID, AnalyticsEventKeys.WALLET_COUPON_CODE_LABEL);
                startIntentForLogin(new Intent(this, CouponCodeActivity.class), 2007);
                break;
            default:
                break;
        }
    }

    /**
     * Carries the channel code and name plus order and account as last set by applyPaymentWay, so
     * a non-null payment way must have been applied first.
     */
    private Intent createUnbindIntent() {
        Intent intent = new Intent(this, WithholdingChannelActivity.class);
        intent.putExtra("ext_normal1", channel.getCode());
        intent.putExtra("ext_normal2", channel.getName());
        intent.putExtra("ext_normal3", order);
        intent.putExtra("ext_normal4", account);
        return intent;
    }

    /**
     * -1 clears the tag; otherwise e.g. 3 shows "3 张" with the number coloured.
     */
    public void setCouponCount(int count) {
        if (count == -1) {
            couponTagView.setText("");
        } else {
            SpannableStringBuilder style = buildColoredText("" + count, "张");
            couponTagView.setText(style);
        }
    }

    /**
     * Same scheme as setCouponCount but with the "分" suffix, e.g. 250 shows "250 分".
     */
    public void setBoundsAmount(int amount) {
        if (amount == -1) {
            boundsTagView.setText("");
        } else {
            SpannableStringBuilder style = buildColoredText("" + amount, "分");
            boundsTagView.setText(style);
        }
    }

    public void setMonthCardCount(int count) {
        if (count == -1) {
            monthCardTagView.setText("");
        } else {
            SpannableStringBuilder style = buildColoredText("" + count, "张");
            monthCardTagView.setText(style);
        }
    }

    private void refreshUserInfo() {
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        // Only users with a mobile number trigger a balance request; others see the cached
        // balance.
        if (!lib.text.util.StringUtils.isEmpty(user.getMobile())) {
            NetHelper.getInstance(this).requestUniformBalance(new UserBalanceCallback(this));
        } else {
            setMoneyText(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance());
        }
    }

    /**
     * Only code 1001 updates anything; other results just end the loading state, and the bounds
     * tag is left as onResume set it.
     */
    private void onBalanceResult(BeanResult result) {
        dismissLoading();
        if (result.code == 1001) {
            UniformBalance balance = (UniformBalance) result.bean;

            User user = AppApplication.getInstance().dataCacheManager.getUser();
            user.setUniformBalance(balance);

            // Writes the fresh balance back into the cache so later screens and the next onResume
            // read it.
            AppApplication.getInstance().dataCacheManager.setUser(user);

            setMoneyText(balance.getFormatBalance());
            setCouponCount(balance.getCoupon_available());
            setMonthCardCount(balance.getMonthcard_available());
        }
    }

    public void setMoneyText(String moneyText) {
        moneyView.setText(moneyText);
    }

    private void loadWalletData() {
        NetHelper.getInstance(this).requestPaymentWays(new PaymentWayCallback(this));
    }

    /**
     * A null bean leaves the status as it was; otherwise the first row with both process and
     * status equal to 1 is chosen, e.g. rows (1,0),(1,1),(1,1) pick the second.
     */
    private void onPaymentWaysResult(BeanResult result) {
        if (result.bean == null) {
            return;
        }
        PaymentWay paymentWay = null;
        // An empty list leaves paymentWay null, which shows the not-opened status.
        if (!common.collection.util.CollectionUtils.isEmpty((List<?>) result.bean)) {
            for (PaymentWay row : ((List<PaymentWay>) result.bean)) {
                if (row.getProcess() == 1 && row.getStatus() == 1) {
                    paymentWay = row;
                    break;
                }
            }
        }
        applyPaymentWay(paymentWay);
    }

    private void applyPaymentWay(PaymentWay paymentWay) {
        // The choice, even null, is stored on the cached user and saved, so onClick's active check
        // reads it.
        AppApplication.getInstance().dataCacheManager.getUser().setPaymentWay(paymentWay);
        AppApplication.getInstance().dataCacheManager.saveUser();

        if (paymentWay == null) {
            statusView.setText("未开通");
        } else {
            this.order = paymentWay.getOrder();
            this.account = paymentWay.getAccount();
            // The status text comes from the channel found for the payment way's channel code.
            channel = AppDataStore.getInstance().getChannelByCode(paymentWay.getChannel());
            statusView.setText(channel.getShortName());
        }
    }

    /**
     * Holds the activity and forwards the reply to onBalanceResult.
     */
    private static class UserBalanceCallback implements BeanCallback {
        private final MyWalletActivity activity;

        UserBalanceCallback(MyWalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBeanResult(BeanResult result) {
            activity.onBalanceResult(result);
        }
    }

    /**
     * Holds the activity and forwards the reply to onPaymentWaysResult.
     */
    private static class PaymentWayCallback implements BeanCallback {
        private final MyWalletActivity activity;

        PaymentWayCallback(MyWalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBeanResult(BeanResult result) {
            activity.onPaymentWaysResult(result);
        }
    }

    private void refreshMessageTip() {
        // The header tip is shown only when the stored unread-message flag is true; it defaults to
        // false.
        rightMenuTip.setVisibility(PrefsProvider.getInstance().getBoolean("is_pull_unread_message", false) ? View.VISIBLE : View.GONE);
    }

    private SpannableStringBuilder buildColoredText(String count, String txt) {
        // For count "12" and txt "张" the text is "12 张" (length 4), and the span covers 0 to 2,
        // the number only; this assumes a one-character suffix.
        SpannableStringBuilder style = new SpannableStringBuilder(count + " " + txt);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_ff7700));
        style.setSpan(span, 0, style.toString().length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }
}

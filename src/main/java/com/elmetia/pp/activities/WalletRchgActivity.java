/*
 * Shows the wallet balance and lets the user pick an amount in a FlexRchgBox, then pay it through
 * a pay channel. Pressing pay checks any typed amount. doRecharge then checks login, disables the
 * button and asks the server for a trade. handleRechargeResult re-enables the button and hands the
 * trade to a payment path chosen by the channel string in the response. The cached User in
 * dataCacheManager is the shared state: loadBalance overwrites its wallet balance with the server
 * value, while each success path adds the paid amount to it locally and then finishes or refreshes
 * the screen.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.RchgItem;
import com.elmetia.pp.models.User;
import com.elmetia.pp.views.FlexRchgBox;

import lib.display.util.ScreenUtils;
import lib.abc.util.AbcPayHelper;
import lib.log.util.LogUtils;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;
import jallerix.abchina.com.paysdk.pay.PayLauncher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class WalletRchgActivity extends BaseActivityWithRecharge {

    private TextView balanceText;
    protected Button payButton;
    private ScrollView scrollView;
    private RelativeLayout payLayout;
    /**
     * Lets onResume ask the server for the balance only once; later resumes just redisplay the
     * cached value.
     */
    private boolean firstResume = true;
    private RelativeLayout bonusExplainLayout;
    private TextView bonusPromptText;
    private ImageView bonusPromptIcon;
    /**
     * The intent that launched this screen, reused as the intent for the payment web page, so the
     * payment extras are added on top of the launch extras.
     */
    private Intent rechargeIntent;
    /**
     * Caller tag read from extra ext_normal4. "OrderActivity" makes a finished recharge close this
     * screen instead of refreshing it.
     */
    private String sourcePage = "";
    /**
     * Trade from the last recharge response, passed to the Alipay, UnionPay and WeChat helpers.
     */
    private String tradeNo;
    /**
     * Stays null when dataCacheManager has no base info; initView then hides the bonus row and
     * offers only a custom amount.
     */
    private BaseInfo.WalletSettings walletSettings;
    /**
     * Passed to AbcPayHelper.startPay together with the AbcActivity class name and "pay".
     */
    private final String packageName = "com.elmetia.pp";

    /**
     * Returns false and opens login with request 2001. BaseActivityWithRecharge restarts the
     * recharge for 2001 when the user is then logged in, so it resumes after a completed login.
     */
    private boolean ensureLogin() {
        if (!AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            Intent intent1 = buildLoginIntent();
            startActivityForResult(intent1, 2001);
            return false;
        }

        return true;
    }

    /**
     * Does nothing when nobody is logged in, so the screen keeps showing the cached balance.
     */
    private void loadBalance() {
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            NetHelper.create(this).getWalletBalance(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), (short) 1, new NetResultListener() {
                @Override
                public void onResult(NetResult result) {
                    handleBalanceResult(result);
                }
            });
        }

    }

    /**
     * Applies a completed recharge locally without waiting for the server. It adds the selected
     * box price to the cached wallet balance, saves the user back and redisplays it. Example: a
     * cached 500 and a selected price of 100 show 600. Unless the screen then closes, loadBalance
     * later replaces this with the server figure.
     */
    private void onRechargeSucceeded() {
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        user.getUniformBalance().setWallet_balance(user.getUniformBalance().getWallet_balance() + rechargeBox.getCurrentPrice());
        AppApplication.getInstance().dataCacheManager.setUser(user);
        balanceText.setText(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance());
        showToastText("充值成功");
        finishOrRefresh();
    }

    /**
     * Runs after each successful recharge. A caller tagged as the order screen gets the user back.
     * Otherwise the page scrolls to the top and re-reads the balance, so the server corrects the
     * local sum.
     */
    private void finishOrRefresh() {
        if ("OrderActivity".equals(sourcePage)) {
            finish();
        } else {
            scrollView.scrollTo(0, 0);
            loadBalance();
        }
    }

    /**
     * Only code 1001 is parsed, and its integer "balance" replaces the cached wallet balance
     * outright rather than being added. Other codes go to handleResultError, whose return value
     * decides whether the server message is toasted. A body without an integer balance throws
     * JSONException, which is only printed, so the old balance stays on screen.
     */
    private void handleBalanceResult(NetResult result) {
        if (result.code == 1001) {
            try {
                JSONObject jsonObj = new JSONObject(result.result);
                int balance = jsonObj.getInt("balance");

                User user = AppApplication.getInstance().dataCacheManager.getUser();
                user.getUniformBalance().setWallet_balance(balance);
                AppApplication.getInstance().dataCacheManager.setUser(user);

                balanceText.setText(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (handleResultError(result, false))
            showToastText(result.message);
    }


    /**
     * Both steps run before any branch, so an error response or an unmatched channel still leaves
     * the loader gone and the button usable.
     */
    private void handleRechargeResult(NetResult result) {
        dismissLoading();
        //请求返回后重新启用充值按钮
        payButton.setClickable(true);
        if (result.code == 1001) {
            // Points the reused launch intent at the web payment page. The intent is started only
            // in the branches that call startActivityForResult with 2004.
            rechargeIntent.setClass(this, PayForWebActivity.class);
            LogUtils.log("======================充值请求接口：code：" + result.code + "\tmsg：获取成功========================");
            try {
                JSONObject jsonObj = new JSONObject(result.result);
                tradeNo = jsonObj.getString("trade");
                String channel = jsonObj.getString("channel");
                // Extra ext_normal1 carries the trade, ext_normal2 the channel and ext_normal6 the
                // price. The 2004 result in onActivityResult reads the paid amount back from its
                // own ext_normal1.
                rechargeIntent.putExtra("ext_normal1", tradeNo);
                rechargeIntent.putExtra("ext_normal2", channel);
                rechargeIntent.putExtra("ext_normal6", rechargeBox.getCurrentPrice());
                if (channel.equals("100002")) {
                    payByAlipay(tradeNo);

                } else if (channelCode.equals("500006")) {
                    String trade = jsonObj.getString("trade");
                    String token = JSON.parseObject(trade).getString("token");
                    String url = JSON.parseObject(trade).getString("url");
                    //判断是否安装模块化
                    if (AbcPayHelper.isAppInstalled(this)) {
                        AbcPayHelper.startPay(
                                this,
                                packageName,
                                "com.elmetia.pp.activities.AbcActivity",
                                "pay",
                                token);
                    } else {
                        tradeNo = jsonObj.getString("trade");
                        rechargeIntent.putExtra("ext_normal1", url);
                        LogUtils.log("支付" + url);
                        startActivityForResult(rechargeIntent, 2004);
                    }
                } else if (channel.equals("500007")) {
                    // When the trade is not blank, its first five characters are dropped and the
                    // rest goes to PayLauncher as TOKEN. Example: a trade of "abcdeXYZ" sends
                    // "XYZ".
                    if (!StringUtils.isBlank(jsonObj.getString("trade"))) {

                        String orderInfo = jsonObj.getString("trade").substring(5);
                        PayLauncher payLauncher = new PayLauncher();
                        Bundle args = new Bundle();
                        String token = orderInfo;

                        args.putString("TOKEN", token);

                        payLauncher.startPay(this, args, 0);
                    }
                } else if (channel.equals("100001") || channel.equals("100003") || channel.equals("100004") || channelCode.equals("100005") || channelCode.equals("500004")) {
                    // These channels pay on the web page, whose result comes back to
                    // onActivityResult as request 2004.
                    startActivityForResult(rechargeIntent, 2004);
                } else if (channelCode.equals("100006")) {
                    payByUnionPay(tradeNo);
                } else if (channelCode.equals("200001")) {
                    payByWeChatIfSupported(tradeNo);
                }
            } catch (JSONException e) {
                // A response without a trade or channel ends up here. The exception is only
                // printed; nothing is launched and the button is already re-enabled.
                e.printStackTrace();
            }
        } else if (handleResultError(result, false))
            showToastText(result.message);
    }

    /**
     * Must run before initView, which reads walletSettings for the bonus row and the amount
     * choices.
     */
    private void loadWalletSettings() {
        if (AppApplication.getInstance().dataCacheManager.baseInfo == null)
            return;
        walletSettings = AppApplication.getInstance().dataCacheManager.baseInfo.getWallet_settings();
    }

    @SuppressLint("NewApi")
    private void initView() {
        // Shows the cached balance at once, before any server reply arrives.
        initHeader();
        titleText.setText("我的钱包");

        initPayChannels();

        balanceText = (TextView) findViewById(R.id.tv_balance);
        balanceText.setText(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance());

        bonusExplainLayout = (RelativeLayout) findViewById(R.id.rl_bonusExplain);
        // The bonus row appears only when there is bonus text, and its arrow icon only when a
        // bonus url is also set.
        if (walletSettings != null && !StringUtils.isEmpty(walletSettings.getRecharge_bonus_text())) {
            bonusExplainLayout.setVisibility(View.VISIBLE);
            bonusPromptText = (TextView) findViewById(R.id.tv_bonusPrompt);
            bonusPromptText.setText(walletSettings.getRecharge_bonus_text());
            bonusPromptIcon = (ImageView) findViewById(R.id.iv_bounsPromptRightIcon);
            bonusPromptIcon.setVisibility(StringUtils.isEmpty(walletSettings.getRecharge_bonus_url()) ? View.GONE : View.VISIBLE);
        } else
            bonusExplainLayout.setVisibility(View.GONE);

        payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setText("立即充值");

        payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) payLayout.getLayoutParams();
        // Places the pay bar with a top margin so its bottom meets the screen bottom: screen
        // height minus status bar height minus the bar's own height. Example: 1920, 60 and 150
        // give a top margin of 1710.
        layoutParams.setMargins(0, ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this) - layoutParams.height, 0, 0);
        payLayout.setLayoutParams(layoutParams);

        rechargeBox = (FlexRchgBox) findViewById(R.id.flxRchgBox);
        if (walletSettings != null)
            rechargeBox.setItems(walletSettings.getRecharge_values(),
                    walletSettings.isShowRechargeAnyValue());
        else
            // Without settings only the custom-amount cell is offered, so the box still has a
            // selected cell and taps on the screen do not index an empty list.
            rechargeBox.setItems(new ArrayList<RchgItem>(), true);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0, 0);

    }


    @Override
    protected void onPaySuccess(String tradeNumber) {
        onRechargeSucceeded();
    }

    @Override
    protected void onPayFailed(String resMessage) {

    }

    /**
     * A cancelled payment leaves the recharge as it is; the user can pay again.
     */
    @Override
    protected void onPayCancel() {
    }

    @Override
    public void handleAction(int requestCode, Intent data) {
        super.handleAction(requestCode, data);

        // Requests 901 and 902 count as a completed recharge only when they return data; the base
        // class has already run by this point.
        if (data == null)
            return;
        switch (requestCode) {
            case 901:
            case 902:
                onRechargeSucceeded();
                break;
        }
    }

    @Override
    protected void doRecharge() {
        if (!ensureLogin())
            return;

        showLoading(R.string.wait);
        //禁止重复点击，请求返回后恢复
        payButton.setClickable(false);
        NetHelper.create(this).rechargeWallet(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), (short) 1, channelCode, rechargeBox.getCurrentPrice(), new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                handleRechargeResult(result);
            }
        });
    }

    /*
    判断触摸点是否在输入框之外
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        // Compares the edit box's window position and size with the event's X and Y as the
        // activity receives them. A point exactly on an edge counts as outside. A null view or a
        // view that is not an EditText never counts as outside.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused field, the recharge box's edit field loses focus,
        // and the event is still dispatched normally. Other actions go to the window first and
        // fall back to onTouchEvent, the same steps Activity.dispatchTouchEvent takes for them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                EditText editText = rechargeBox.getCurrEdtView();
                if (editText != null && editText.isFocused()) {
                    rechargeBox.clearEditFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1124:
                // Request 1124 reports its outcome as a resMessage string. Only "succeed" re-reads
                // the balance, and "failed" is only logged.
                String resMessage = data.getStringExtra("resMessage");
                if ("succeed".equals(resMessage)) {
                    loadBalance();
                } else if ("failed".equals(resMessage)) {
                    LogUtils.log("支付失败");
                }
                break;
            // Request 2001 (login) is handled by BaseActivityWithRecharge.onActivityResult, which
            // restarts the recharge only when the user is then logged in; calling doRecharge here
            // as well would create a second trade.
            case 2001:
                break;
            // Request 2002 retries the recharge with the current channel and amount.
            case 2002:
                doRecharge();
                break;
            case 2003:
                Intent intent = new Intent(this, WalletTradeList.class);
                startActivity(intent);
                break;
            case 2004:
                // The web payment page answers with result code 1000, the paid amount in
                // ext_normal1 and a success flag in ext_normal2. Only a true flag adds the
                // returned amount, not the box price, to the cached balance. Example: 500 plus a
                // returned 100 shows 600.
                if (resultCode == 1000) {
                    if (data != null) {
                        int amount = data.getIntExtra("ext_normal1", 0);
                        boolean successful = data.getBooleanExtra("ext_normal2", false);
                        data.getStringExtra("ext_normal4");
                        if (successful) {
                            User user = AppApplication.getInstance().dataCacheManager.getUser();
                            user.getUniformBalance().setWallet_balance(user.getUniformBalance().getWallet_balance() + amount);
                            AppApplication.getInstance().dataCacheManager.setUser(user);
                            balanceText.setText(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance());
                            showToastText("充值成功");
                            finishOrRefresh();
                        }
                    }
                    System.out.println("=======================网页支付回调");


                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_bonusExplain:
                // The bonus row opens its url through routeStrategy only when a url is set.
                if (!StringUtils.isEmpty(walletSettings.getRecharge_bonus_url()))
                    routeStrategy.open(walletSettings.getRecharge_bonus_url());
                break;
            case R.id.btn_pay:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_PAY_CLICK_ID, AnalyticsEventKeys.WALLET_PAY_CLICK_NAME);
                EditText editText = rechargeBox.getCurrEdtView();
                rechargeBox.clearEditFocus();
                // A typed amount must match ^[1-9][0-9]*$, a whole number without a leading zero,
                // before the recharge starts. Inputs such as "05" or "1.5" get a toast. With no
                // edit view, the selected amount is used as it is.
                if (editText != null) {
                    String text = editText.getText().toString();
                    if (StringUtils.isEmpty(text))
                        showToastText("请输入充值金额");
                    else if (!RegexUtils.isMatch(text, "^[1-9][0-9]*$"))
                        showToastText("金额只能是整数");
                    else if (Integer.parseInt(text) <= 0)
                        showToastText("金额不能小于1元");
                    else {
                        startRecharge();
                    }
                } else
                    startRecharge();
                break;
            case R.id.tv_balance:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_BALANCE_CLICK_ID, AnalyticsEventKeys.WALLET_BALANCE_CLICK_NAME);
                Intent balanceIntent = new Intent(this, WalletTradeList.class);
                startIntentForResultIfOnline(balanceIntent, 2003);
                break;
            case R.id.tv_pay_setting:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_PAY_SETTING_CLICK_ID, AnalyticsEventKeys.WALLET_PAY_SETTING_CLICK_NAME);
                Intent intent2 = new Intent(this, WithholdingChannelActivity.class);
                startIntentForLogin(intent2, 2005);
                break;
            case R.id.tv_walletDetail:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.WALLET_DETAIL_CLICK_ID, AnalyticsEventKeys.WALLET_DETAIL_CLICK_NAME);
                Intent intent = new Intent(this, WalletTradeList.class);
                startIntentForResultIfOnline(intent, 2003);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are assigned before super.onCreate runs.
        lightTitleStyle = false;
        statusBarColor = R.color.color_00BF70;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_walletrchg);

        setPageTag("WalletRchgActivity");

        rechargeIntent = getIntent();
        if (rechargeIntent != null) {
            // sourcePage becomes null when ext_normal4 is missing, and finishOrRefresh then
            // refreshes instead of finishing.
            sourcePage = rechargeIntent.getStringExtra("ext_normal4");
        }
        loadWalletSettings();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redisplays the cached balance on each resume because the cached user is shared. Only the
        // first resume also asks the server.
        balanceText.setText(AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance());

        if (firstResume) {
            firstResume = false;
            loadBalance();
        }
    }

}

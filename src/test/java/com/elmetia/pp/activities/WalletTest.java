/*
 * Drives the wallet, trade list, recharge and coupon-redeem screens under Robolectric against the
 * backend replacement held by the BackendRule field. Before each test the fixed mobile is signed
 * in and the server config is applied. Some tests seed the server-side user record before building
 * an activity, so the screen loads those values. Others build the activity, click through it, and
 * then check both its views and the server data. Navigation is checked by taking the next started
 * intent from the activity's shadow and building the target activity from that same intent.
 * Results from started screens are fed back with receiveResult, and the main looper is then idled
 * so the wallet's result handling runs.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Wallet, recharge and coupon screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The one account used by the sign-in before each test, and by every server lookup of the
     * user's balance, trades and coupons.
     */
    private static final String MOBILE = "13800138017";

    /**
     * JUnit builds a new test instance for each test method, so each test gets a new BackendRule
     * object whose server the tests seed and read directly.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Runs before every test, so each screen starts with a signed-in user and the server config
     * already applied.
     */
    @Before
    public void signIn() throws Exception {
        backend.signIn(MOBILE, "pass1234");
        useServerConfig();
    }

    @Test
    public void walletShowsServerBalanceAndTrades() throws Exception {
        // The server-side user object is changed in place before the activity is built, so the
        // screen's first load already sees the seeded balance and trades.
        JSONObject user = backend.server.user(MOBILE);
        // The balance is stored in cents: 12345 must be shown as "123.45".
        user.put("balance", 12345);
        JSONArray trades = new JSONArray();
        // Two trades are added in this order, the recharge of 10000 and then the payment of -500;
        // rows 0 and 1 of the list are matched against them below.
        trades.add(new JSONObject().fluentPut("serial", "W1").fluentPut("kind", "user:wallet:recharge").fluentPut("type", 1)
                .fluentPut("name", "钱包充值").fluentPut("value", 10000).fluentPut("trade_time", System.currentTimeMillis()));
        trades.add(new JSONObject().fluentPut("serial", "W2").fluentPut("kind", "user:wallet:payment").fluentPut("type", 1)
                .fluentPut("name", "停车缴费-市民中心停车场").fluentPut("value", -500).fluentPut("trade_time", System.currentTimeMillis()));
        user.put("trades", trades);

        WalletRchgActivity wallet = Robolectric.buildActivity(WalletRchgActivity.class, new Intent()).setup().get();
        TextView balance = wallet.findViewById(R.id.tv_balance);
        // The balance arrives asynchronously, so the test waits until the text matches instead of
        // reading it once.
        waitUntil(() -> "123.45".equals(balance.getText().toString()));

        // The click only starts an intent; the trade list activity is then built separately from
        // that intent.
        wallet.findViewById(R.id.tv_walletDetail).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WalletTradeList.class.getName(), next.getComponent().getClassName());

        WalletTradeList list = Robolectric.buildActivity(WalletTradeList.class, next).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // The two seeded trades must give exactly two rows.
        waitUntil(() -> count(rows) == 2);
        assertEquals("钱包充值", text(row(rows, 0), R.id.tv_desc));
        assertEquals("停车缴费-市民中心停车场", text(row(rows, 1), R.id.tv_desc));
    }

    @Test
    public void webRechargeCreditsTheWalletOnlyWhenPaid() throws Exception {
        WalletRchgActivity wallet = Robolectric.buildActivity(WalletRchgActivity.class, new Intent()).setup().get();
        TextView balance = wallet.findViewById(R.id.tv_balance);
        // the pay page answers unpaid unless told otherwise: it returns to the app, nothing is credited
        rechargeOnWeb(wallet);
        // The unpaid attempt still leaves a recharge record on the server, still in the paying
        // state, while the balance stays at 0.
        JSONObject recharge = backend.server.data().getJSONArray("recharges").getJSONObject(0);
        assertEquals("100003", recharge.getString("channel"));
        assertEquals("paying", recharge.getString("processing_state"));
        assertEquals(0, backend.server.user(MOBILE).getIntValue("balance"));
        assertEquals("0.00", balance.getText().toString());

        // From here on the pay page answers paid, so the second attempt credits 5000 cents, which
        // the screen shows as "50.00".
        backend.server.answerWebPay(true);
        rechargeOnWeb(wallet);
        assertEquals("充值成功", toastText());
        assertEquals("50.00", balance.getText().toString());
        assertEquals(5000, backend.server.user(MOBILE).getIntValue("balance"));
        // The credit is also recorded as a wallet recharge trade on the server-side user.
        assertEquals("钱包充值", backend.server.user(MOBILE).getJSONArray("trades").getJSONObject(0).getString("name"));
    }

    @Test
    public void loginAskedForByPayIsNotAskedAgainWhenCancelledAndRechargesOnceWhenDone() throws Exception {
        WalletRchgActivity wallet = Robolectric.buildActivity(WalletRchgActivity.class, new Intent()).setup().get();
        pickWebChannel(wallet);
        // Marking the cached user as logged out makes the pay button start the login screen
        // instead of paying.
        AppApplication.getInstance().dataCacheManager.getUser().setLogin(false);
        wallet.findViewById(R.id.btn_pay).performClick();
        // Result code 0 is Android's cancelled result; after the looper runs, no further screen
        // may have been started, so a cancelled login does not prompt for login again by itself.
        shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivity(), 0, null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // A second click asks for login again; this time the user is marked logged in and the
        // login returns code 1000, after which the wallet must go on to start the next screen.
        wallet.findViewById(R.id.btn_pay).performClick();
        Intent login = shadowOf(wallet).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppApplication.getInstance().dataCacheManager.getUser().setLogin(true);
        shadowOf(wallet).receiveResult(login, 1000, new Intent());
        waitUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        // Idling for a further second lets delayed posts run, so a duplicate recharge would appear
        // before the count of exactly one is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, backend.server.data().getJSONArray("recharges").size());
    }

    @Test
    public void walletOpenedBeforeTheConfigAsksForAnAmount() {
        // With baseInfo cleared, the pay click must stop at the amount check and show a toast
        // instead of starting anything.
        AppApplication.getInstance().dataCacheManager.baseInfo = null;
        WalletRchgActivity wallet = Robolectric.buildActivity(WalletRchgActivity.class, new Intent()).setup().get();
        wallet.findViewById(R.id.btn_pay).performClick();
        assertEquals("请输入充值金额", toastText());
    }

    /**
     * Clicks every channel row whose code is 100003, passing the row index as both position and
     * id; if no row has that code, nothing is clicked.
     */
    private void pickWebChannel(WalletRchgActivity wallet) {
        ListView channels = wallet.findViewById(R.id.lv_payType);
        for (int i = 0; i < count(channels); i++) {
            if ("100003".equals(((com.elmetia.pp.models.Channel) rows(channels).getItem(i)).getCode())) {
                channels.performItemClick(row(channels, i), i, i);
            }
        }
    }

    /** Recharges through the web channel 100003: the wallet opens its pay page, which returns its answer to the wallet. */
    private void rechargeOnWeb(WalletRchgActivity wallet) throws Exception {
        pickWebChannel(wallet);
        wallet.findViewById(R.id.btn_pay).performClick();
        // The pay page is started after an asynchronous step, so the test peeks without consuming
        // until an intent appears, and only then takes it.
        waitUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        Intent pay = shadowOf(wallet).getNextStartedActivity();
        assertEquals(PayForWebActivity.class.getName(), pay.getComponent().getClassName());
        // payOnWeb runs the pay page from that intent, and the page must already be finishing
        // before its result is handed back.
        PayForWebActivity page = payOnWeb(pay);
        assertTrue(page.isFinishing());
        // The page's own result code and data are passed to the wallet unchanged, and the looper
        // then runs the wallet's result handling.
        shadowOf(wallet).receiveResult(pay, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void redeemedCodeAddsCoupon() throws Exception {
        CouponCodeActivity redeem = Robolectric.buildActivity(CouponCodeActivity.class, new Intent()).setup().get();
        ((EditText) redeem.findViewById(R.id.edt_couponCode)).setText("PARK2026");
        // Redeeming a code the server knows ends in a dialog on the same screen rather than a new
        // screen.
        redeem.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> dialogShows("兑换成功，获得5元停车券"));

        // The dialog's view-coupons button starts the coupon list, which is built from that intent
        // and must show the one new coupon.
        clickInDialog("查看券");
        Intent next = shadowOf(redeem).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), next.getComponent().getClassName());
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, next).setup().get();
        ListView list = coupons.findViewById(R.id.lv_couponList);
        waitUntil(() -> count(list) == 1);
        assertEquals("5元停车券", text(row(list, 0), R.id.tv_name));

        // The header's right button opens the usage page, whose ext_normal1 extra must equal the
        // usage field of coupon_settings in the server config.
        coupons.findViewById(R.id.head_ibtn_right).performClick();
        Intent usage = shadowOf(coupons).getNextStartedActivity();
        assertEquals(WebWithShareActivity.class.getName(), usage.getComponent().getClassName());
        assertEquals(backend.server.data().getJSONObject("config").getJSONObject("coupon_settings").getString("usage"),
                usage.getStringExtra("ext_normal1"));
    }

    @Test
    public void unknownCodeShowsServerMessage() throws Exception {
        CouponCodeActivity redeem = Robolectric.buildActivity(CouponCodeActivity.class, new Intent()).setup().get();
        ((EditText) redeem.findViewById(R.id.edt_couponCode)).setText("NOSUCHCODE");
        redeem.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> dialogShows("兑换码无效"));
        // Either a missing or an empty coupons array on the server-side user counts as no coupon
        // added.
        assertTrue(backend.server.user(MOBILE).getJSONArray("coupons") == null
                || backend.server.user(MOBILE).getJSONArray("coupons").isEmpty());
    }

    @Test
    public void emptyCodeIsRefused() {
        CouponCodeActivity redeem = Robolectric.buildActivity(CouponCodeActivity.class, new Intent()).setup().get();
        ((EditText) redeem.findViewById(R.id.edt_couponCode)).setText("   ");
        // A code made only of spaces is refused like an empty one: a toast is shown and no screen
        // is started.
        redeem.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入兑换码", toastText());
        assertNull(shadowOf(redeem).getNextStartedActivity());
    }
}

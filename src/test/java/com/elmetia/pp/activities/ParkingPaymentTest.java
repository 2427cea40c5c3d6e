/*
 * Drives the parking payment screens against the backend held by BackendRule. Each test signs in,
 * runs the home screen once so the pay channels are stored, and has the server record the car
 * entering the park, then goes from the pay-by-plate screen to OrderActivity. payWith picks a
 * channel by its code and taps pay. The tests then check both the next started screen and the
 * server's own data, reading the payments array through firstPayment and this plate's parking
 * through session. waitUntil steps the main looper while background calls finish.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.server.ParkingHandlers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Parking payment screens: pay by plate or scan, the order, its result and records, complaints and fault reports. */
@RunWith(RobolectricTestRunner.class)
public class ParkingPaymentTest {

    /**
     * The plate and park handed to carEnters in setup. session() finds the parking by this plate,
     * and every order in these tests is for it.
     */
    private static final String MOBILE = "13800138016";
    private static final String PLATE = "粤B12345";
    private static final String PARK = "P440300001";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Order matters. signIn comes first so later requests carry the user. useServerConfig then
     * runs home until the pay channels are in prefs. Only after that is the car entered, with the
     * last argument passed as given.
     */
    @Before
    public void signInAndPark() throws Exception {
        backend.signIn(MOBILE, "pass1234");
        useServerConfig();
        ParkingHandlers.carEnters(backend.server, PLATE, PARK, 95);
    }

    /** Pay by plate as the scanner's header button opens it, up to the order the server computed. */
    private OrderActivity openOrderByPlate() throws Exception {
        // The plate is stored split into its prefix and the rest, under the keys the pay-by-plate
        // screen reads, so tapping save submits this plate without any typing.
        PrefsProvider.getInstance().putString("CarPlaceAbbrForPay", "粤B");
        PrefsProvider.getInstance().putString("CarPlateNoForPay", "12345");
        AddCarToPayActivity byPlate = Robolectric.buildActivity(AddCarToPayActivity.class,
                new Intent().putExtra("ext_normal1", "PayByPlateActivity")).setup().get();
        byPlate.findViewById(R.id.btn_save).performClick();
        // Saving goes to the server first, so the test polls for a started activity instead of
        // reading it right after the click.
        waitUntil(() -> shadowOf(byPlate).peekNextStartedActivity() != null);
        return openOrder(shadowOf(byPlate).getNextStartedActivity());
    }

    /**
     * Fails at once if the intent is not for OrderActivity. It then builds the screen and waits
     * until the channel list has rows, so that payWith has rows to tap by index.
     */
    private OrderActivity openOrder(Intent next) throws Exception {
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        ListView channels = order.findViewById(R.id.lv_payType);
        waitUntil(() -> count(channels) > 0);
        return order;
    }

    /**
     * Channel 000000 is the wallet, as the wallet test's balance change shows, and it is listed
     * without expanding. Any other code needs the load-more row tapped first so its row exists.
     * Every row whose channel code matches is clicked. A code that matches no row clicks nothing,
     * and pay is pressed with whatever channel was already selected.
     */
    private void payWith(OrderActivity order, String code) throws InterruptedException {
        ListView channels = order.findViewById(R.id.lv_payType);
        if (!"000000".equals(code)) {
            order.findViewById(R.id.rl_loadMore).performClick();
            ShadowLooper.idleMainLooper();
            // Real time, not looper time, is waited here, so the channel tap that follows falls
            // outside the screen's half-second tap guard.
            Thread.sleep(600);
        }
        for (int i = 0; i < count(channels); i++) {
            if (code.equals(((Channel) rows(channels).getItem(i)).getCode())) {
                channels.performItemClick(row(channels, i), i, i);
            }
        }
        // the screen ignores a second tap within half a second
        Thread.sleep(600);
        order.findViewById(R.id.btn_pay).performClick();
    }

    /**
     * Returns the live JSONObject from the server's parkings array, so later calls see fields the
     * server changes, such as paid or left. Returns null when no parking has this plate.
     */
    private JSONObject session() {
        for (Object o : backend.server.data().getJSONArray("parkings")) {
            if (PLATE.equals(((JSONObject) o).getString("plate"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Null when the server has no payments array or it is empty. expiredOrderIsFetchedAgain relies
     * on that null to show nothing was paid.
     */
    private JSONObject firstPayment() {
        JSONArray payments = backend.server.data().getJSONArray("payments");
        return payments == null || payments.isEmpty() ? null : payments.getJSONObject(0);
    }

    /**
     * Starts with a balance of 5000 and an order the server prices at 1000. Paying from the wallet
     * leaves 5000 − 1000 = 4000 on the server, and the payment is stored as success. The result
     * screen's fee text is only required to contain 10, while the server holds 1000.
     */
    @Test
    public void payByPlateFromWalletShowsServerFeeAndRecord() throws Exception {
        backend.server.user(MOBILE).put("balance", 5000);
        OrderActivity order = openOrderByPlate();
        assertEquals("市民中心停车场", ((TextView) order.findViewById(R.id.tv_park)).getText().toString());

        payWith(order, "000000");
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        JSONObject paid = firstPayment();
        assertEquals("success", paid.getString("processing_state"));
        assertEquals(1000, paid.getIntValue("pay_value"));
        assertEquals(4000, backend.server.user(MOBILE).getIntValue("balance"));

        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, next).setup().get();
        TextView payment = result.findViewById(R.id.tv_parkPayment);
        waitUntil(() -> payment.getText().toString().contains("10"));

        ParkHistoryActivity history = Robolectric.buildActivity(ParkHistoryActivity.class, new Intent()).setup().get();
        ListView records = history.findViewById(R.id.lv_category);
        // The && binds tighter than ||, so the wait ends once there is a row and the park name
        // appears anywhere under the list's root, or once there are two rows. The loop below then
        // requires that some drawn row itself shows the park name.
        waitUntil(() -> count(records) > 0 && withText(records.getRootView(), "市民中心停车场") != null
                || count(records) > 1);
        boolean found = false;
        for (int i = 0; i < count(records); i++) {
            found |= withText(row(records, i), "市民中心停车场") != null;
        }
        assertTrue(found);
    }

    /**
     * A balance of 100 is below the 1000 order, so the wallet payment stops at the low-balance
     * dialog. Tapping recharge opens the wallet recharge screen, and the unchanged balance of 100
     * shows that nothing was taken.
     */
    @Test
    public void walletTooLowShowsRechargePrompt() throws Exception {
        backend.server.user(MOBILE).put("balance", 100);
        OrderActivity order = openOrderByPlate();
        payWith(order, "000000");
        waitUntil(() -> dialogShows("余额不足！"));
        clickInDialog(order.getString(R.string.pp_recharge));
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(WalletRchgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, backend.server.user(MOBILE).getIntValue("balance"));
    }

    /**
     * The server is set through answerWebPay(true) before the order is opened. Channel 500006 then
     * leads to PayForWebActivity with the channel code in ext_normal2. payOnWeb follows the
     * server's page back into the app, after which the result screen gets ext_normal3 = 1 and the
     * session's paid field holds the full 1000.
     */
    @Test
    public void abcPayWithoutTheBankAppPaysOnItsWebPage() throws Exception {
        backend.server.answerWebPay(true);
        OrderActivity order = openOrderByPlate();
        payWith(order, "500006");
        // the bank app is not installed: the order opens the trade's page in the web pay screen
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PayForWebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("500006", pay.getStringExtra("ext_normal2"));

        Intent next = shadowOf(payOnWeb(pay)).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("ext_normal3", 0));
        assertEquals("success", firstPayment().getString("processing_state"));
        assertEquals(1000, session().getIntValue("paid"));
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, next).setup().get();
        TextView payment = result.findViewById(R.id.tv_parkPayment);
        waitUntil(() -> payment.getText().toString().contains("10"));
    }

    /**
     * After paying with channel 100002 the payment stays recorded under that channel in the paying
     * state. The session's paid stays 0 and no screen is started.
     */
    @Test
    public void externalPayChannelEndsUnpaid() throws Exception {
        OrderActivity order = openOrderByPlate();
        // Taken before paying, so the wait below sees the server's live orders map grow to two
        // once the screen fetches a fresh order.
        JSONObject orders = backend.server.data().getJSONObject("orders");
        payWith(order, "100002");
        // the Alipay stand-in answers unpaid: the screen fetches a new order and stays
        waitUntil(() -> orders.size() == 2);
        assertEquals("100002", firstPayment().getString("channel"));
        assertEquals("paying", firstPayment().getString("processing_state"));
        assertEquals(0, session().getIntValue("paid"));
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    /**
     * Channel 100006 starts the UnionPay plugin's activity and hands it the payment's pay_serial
     * as the tn extra. The test goes no further, so the session's paid stays 0.
     */
    @Test
    public void unionPayHandsItsTradeNumberToThePluginAndStaysUnpaid() throws Exception {
        OrderActivity order = openOrderByPlate();
        payWith(order, "100006");
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent plugin = shadowOf(order).getNextStartedActivity();
        assertEquals(com.unionpay.uppay.PayActivity.class.getName(), plugin.getComponent().getClassName());
        assertEquals(firstPayment().getString("pay_serial"), plugin.getStringExtra("tn"));
        assertEquals(0, session().getIntValue("paid"));
    }

    /**
     * Every order is expired before pay is tapped, so even with a 5000 balance the screen shows
     * the expired-order dialog. Choosing to fetch again adds a second order on the server, and no
     * payment is recorded.
     */
    @Test
    public void expiredOrderIsFetchedAgain() throws Exception {
        backend.server.user(MOBILE).put("balance", 5000);
        OrderActivity order = openOrderByPlate();
        JSONObject orders = backend.server.data().getJSONObject("orders");
        // Every order the server holds gets expires = 0, not only the one on screen, so whichever
        // order the screen sends is expired.
        for (String id : orders.keySet()) {
            orders.getJSONObject(id).put("expires", 0L);
        }
        payWith(order, "000000");
        waitUntil(() -> dialogShows("订单已过期，请重新获取订单"));
        clickInDialog(order.getString(R.string.pp_repeat_obtain));
        waitUntil(() -> orders.size() == 2);
        assertEquals(null, firstPayment());
    }

    /**
     * A success payment with id and pay_id P900 is put straight into the server's data, so the
     * complaint screen opened with pay_id P900 has a record to complain about.
     */
    @Test
    public void complaintAndFaultReportReachTheServer() throws Exception {
        JSONObject record = new JSONObject().fluentPut("id", "P900").fluentPut("pay_id", "P900")
                .fluentPut("identity", backend.server.user(MOBILE).getString("identity")).fluentPut("park_name", "市民中心停车场")
                .fluentPut("plate", PLATE).fluentPut("processing_state", "success").fluentPut("pay_value", 1000);
        JSONArray payments = backend.server.data().getJSONArray("payments");
        // The server may have no payments array yet. It is created and stored first, so the record
        // is added to the list the server itself reads.
        if (payments == null) {
            payments = new JSONArray();
            backend.server.data().put("payments", payments);
        }
        // The test keeps this same object, so the waits below read the complaint fields the server
        // writes onto it.
        payments.add(record);

        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, new Intent().putExtra("pay_id", "P900")).setup().get();
        ((EditText) complain.findViewById(R.id.edt_complain)).setText("出场后仍被计费");
        ((EditText) complain.findViewById(R.id.edt_mobile)).setText(MOBILE);
        complain.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> record.getIntValue("complaint") == 1);
        assertEquals("出场后仍被计费", record.getString("complaint_content"));
        waitUntil(() -> shadowOf(complain).peekNextStartedActivity() != null);
        assertEquals(ComplainFinishActivity.class.getName(), shadowOf(complain).getNextStartedActivity().getComponent().getClassName());

        // The fault report is built from the live session's parking_serial with the park and
        // plate. After the first reason row and the mobile are submitted, the server marks the
        // session left and stores a non-empty complaint and this mobile.
        JSONObject car = new JSONObject().fluentPut("parking_serial", session().getString("parking_serial")).fluentPut("park_uuid", PARK)
                .fluentPut("parking_ticket", PLATE).fluentPut("car_desc", "市民中心停车场");
        ParkingComplainActivity fault = Robolectric.buildActivity(ParkingComplainActivity.class,
                new Intent().putExtra("parkingCarStr", car.toJSONString())).setup().get();
        fault.findViewById(R.id.rl_tip_reason_1).performClick();
        ((EditText) fault.findViewById(R.id.edt_mobile)).setText(MOBILE);
        fault.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> session().getBooleanValue("left"));
        assertNotEquals("", session().getString("complaint"));
        assertEquals(MOBILE, session().getString("complaint_mobile"));
    }
}

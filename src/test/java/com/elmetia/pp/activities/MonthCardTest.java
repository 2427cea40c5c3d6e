/*
 * Tests month cards with Robolectric against the server held by BackendRule. The first test goes
 * from an empty card list through park search and plate entry on the custom plate keyboard, then
 * opens the new card's detail and deletes it. The second recharges a seeded card: it picks an
 * amount in the picker, pays through the web channel and checks the result screen, the order state
 * and the card's new expiry.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.views.PlateKeyBorad;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


/** Month cards: adding one for a park and plate, its detail, deleting it and recharging it. */
@RunWith(RobolectricTestRunner.class)
public class MonthCardTest {

    private static final String MOBILE = "13800138027";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signIn() throws Exception {
        backend.signIn(MOBILE, "pass1234");
        useServerConfig();
    }

    @Test
    public void addListShowAndDeleteCard() throws Exception {
        ActivityController<MyMonthCardActivity> mine = Robolectric.buildActivity(MyMonthCardActivity.class, new Intent()).setup();
        // The empty view must show first, so the list has loaded and the user has no cards before
        // one is added.
        waitUntil(() -> mine.get().findViewById(R.id.ll_emptyView).getVisibility() == View.VISIBLE);
        mine.get().findViewById(R.id.btn_addMonthCard).performClick();
        Intent next = shadowOf(mine.get()).getNextStartedActivity();

        MonthCardParkingActivity parks = Robolectric.buildActivity(MonthCardParkingActivity.class, next).setup().get();
        ((EditText) parks.findViewById(R.id.edt_search)).setText("市民");
        ListView parkList = parks.findViewById(R.id.lv_list);
        waitUntil(() -> count(parkList) == 1);
        parkList.performItemClick(row(parkList, 0), 0, 0);
        next = shadowOf(parks).getNextStartedActivity();
        assertEquals(MonthCardPlateActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches and lays out the window, so the keyboard keys have positions and
        // sizes for tapKey.
        MonthCardPlateActivity plate = Robolectric.buildActivity(MonthCardPlateActivity.class, next).setup().visible().get();
        assertEquals("市民中心停车场", text(plate.getWindow().getDecorView(), R.id.tv_parkingName));
        // Tapping the province field opens the plate keyboard. The taps then enter "粤", "B" and
        // "3K777", which gives 粤B3K777.
        plate.findViewById(R.id.tv_province).performClick();
        tapKey(plate, "粤");
        tapKey(plate, "B");
        for (String key : new String[] { "3", "K", "7", "7", "7" }) {
            tapKey(plate, key);
        }
        plate.findViewById(R.id.btn_save).performClick();
        waitUntil(plate::isFinishing);

        MyMonthCardActivity again = Robolectric.buildActivity(MyMonthCardActivity.class, new Intent()).setup().get();
        ListView cards = again.findViewById(R.id.lv_list);
        waitUntil(() -> count(cards) == 1);
        assertEquals("市民中心停车场", text(row(cards, 0), R.id.tv_parking));
        cards.performItemClick(row(cards, 0), 0, 0);
        next = shadowOf(again).getNextStartedActivity();
        // The card is passed to the detail by its number, MC440300001.
        assertEquals("MC440300001", next.getStringExtra("ext_normal1"));

        MonthCardDetailActivity detail = Robolectric.buildActivity(MonthCardDetailActivity.class, next).setup().get();
        TextView park = detail.findViewById(R.id.tv_parkingName);
        waitUntil(() -> "市民中心停车场".equals(park.getText().toString()));
        assertEquals("粤B3K777", text(detail.getWindow().getDecorView(), R.id.tv_plate));

        detail.findViewById(R.id.btn_del).performClick();
        clickInDialog(detail.getString(R.string.pp_confirm));
        waitUntil(detail::isFinishing);
        // Deleting finishes the detail with result code 1000, and the card is gone from the user's
        // "cards" on the server.
        assertEquals(1000, shadowOf(detail).getResultCode());
        JSONArray left = backend.server.user(MOBILE).getJSONArray("cards");
        assertTrue(left == null || left.isEmpty());
    }

    @Test
    public void cardRechargePaidOnWebExtendsTheCard() throws Exception {
        JSONObject user = backend.server.user(MOBILE);
        JSONArray cards = new JSONArray();
        cards.add("MC440300001");
        user.put("cards", cards);
        JSONObject card = (JSONObject) backend.server.data().getJSONArray("monthcards").get(0);
        // The card object is the server's own, so its expected expiry, one month after the seeded
        // date, is worked out before the payment changes it.
        String expiry = java.time.LocalDate.parse(card.getString("expired_time")).plusMonths(1).toString();
        backend.server.answerWebPay(true);

        MonthCardDetailActivity detail = Robolectric.buildActivity(MonthCardDetailActivity.class,
                new Intent().putExtra("ext_normal1", "MC440300001")).setup().get();
        TextView park = detail.findViewById(R.id.tv_parkingName);
        waitUntil(() -> "市民中心停车场".equals(park.getText().toString()));
        detail.findViewById(R.id.btn_recharge).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();

        MonthCardRchgActivity recharge = Robolectric.buildActivity(MonthCardRchgActivity.class, next).setup().get();
        recharge.findViewById(R.id.rl_selector).performClick();
        Intent pick = shadowOf(recharge).getNextStartedActivity();
        assertEquals(RchgBoxActivity.class.getName(), pick.getComponent().getClassName());

        RchgBoxActivity box = Robolectric.buildActivity(RchgBoxActivity.class, pick).setup().get();
        waitUntil(() -> cardCell(box.findViewById(R.id.rchgBoxView)) != null);
        cardCell(box.findViewById(R.id.rchgBoxView)).performClick();
        assertEquals(1000, shadowOf(box).getResultCode());
        // Robolectric does not pass results between activities built separately, so the picker's
        // result is handed to the recharge screen by hand.
        shadowOf(recharge).receiveResult(pick, 1000, shadowOf(box).getResultIntent());
        assertEquals("￥300.00", text(recharge.getWindow().getDecorView(), R.id.tv_totalPrice));

        ListView channels = recharge.findViewById(R.id.lv_payType);
        int web = -1;
        // Finds the list position of the channel with code "100004", which is then used for
        // payment.
        for (int i = 0; i < count(channels); i++) {
            if ("100004".equals(((com.elmetia.pp.models.Channel) rows(channels).getItem(i)).getCode())) {
                web = i;
            }
        }
        channels.performItemClick(row(channels, web), web, web);
        recharge.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent pay = shadowOf(recharge).getNextStartedActivity();
        assertEquals(PayForWebActivity.class.getName(), pay.getComponent().getClassName());

        PayForWebActivity page = payOnWeb(pay);
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(MonthCardRchgResultActivity.class.getName(), next.getComponent().getClassName());
        MonthCardRchgResultActivity result = Robolectric.buildActivity(MonthCardRchgResultActivity.class, next).setup().get();
        TextView state = result.findViewById(R.id.tv_rchgResult);
        waitUntil(() -> "充值成功".equals(state.getText().toString()));
        assertEquals("车牌号：粤B3K777", text(result.getWindow().getDecorView(), R.id.tv_rchgAccount));
        JSONObject order = (JSONObject) backend.server.data().getJSONArray("monthcard_orders").get(0);
        assertEquals("success", order.getString("processing_state"));
        // card is the same object as the server's first month card, so this reads the expiry as
        // changed by the successful payment.
        assertEquals(expiry, card.getString("expired_time"));
    }

    /** The first amount cell of the picker (cells carry their MonthCard option as tag). */
    private static View cardCell(View root) {
        // A view's own tag is checked before its children, so the first tagged cell in child order
        // is returned.
        if (root.getTag() instanceof MonthCard) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cardCell(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the plate keyboard where it draws the key with this label, as a finger would. */
    private static void tapKey(Activity activity, String label) {
        // The main looper runs for 100 ms first, so the keyboard has been shown and laid out
        // before keys are looked up.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        PlateKeyBorad keyboard = activity.findViewById(R.id.ll_keyboard);
        View key = null;
        // The key is searched for row by row until a view with this label is found.
        for (int i = 0; key == null && i < keyboard.getChildCount(); i++) {
            key = withText(keyboard.getChildAt(i), label);
        }
        View row = (View) key.getParent();
        int rowIndex = ((ViewGroup) row.getParent()).indexOfChild(row);
        float x = key.getLeft() + key.getWidth() / 2f;
        // y stacks the earlier rows, each key height plus margin_mid, then adds half a key,
        // pp_40dp and the status bar height. For example, row 2 with 100 px keys, a 10 px margin,
        // 120 px for pp_40dp and a 60 px status bar gives 2 * 110 + 50 + 120 + 60 = 450.
        float y = rowIndex * (key.getMeasuredHeight() + activity.getResources().getDimensionPixelSize(R.dimen.margin_mid))
                + key.getMeasuredHeight() / 2f + activity.getResources().getDimensionPixelSize(R.dimen.pp_40dp)
                + lib.display.util.ScreenUtils.getStatusBarHeight(activity);
        // The keyboard itself receives the touch at (x, y), so its own touch handling decides
        // which key was hit.
        tap(keyboard, x, y);
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Exercises the car list, add-car and auto-pay channel screens for one signed-in account against
 * the BackendRule server. Results are read back from that account's record on the server. addCar
 * seeds the plate through PrefsProvider, so the screen opens with it, and then presses save. Tests
 * then wait for the screen to finish or for a dialog or toast. The auto-pay test follows a binding
 * through the web payment page and back to the channel screen.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.prefs.PrefsProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My cars: adding (with the app's plate rule), reclaiming a plate, deleting, and the auto-pay channels. */
@RunWith(RobolectricTestRunner.class)
public class CarManagementTest {

    private static final String MOBILE = "13800138026";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signIn() {
        // Every test starts signed in, both on the server and in the app's cache.
        backend.signIn(MOBILE, "pass1234");
    }

    private JSONArray cars() {
        // Read live from the server on every call, so each wait sees the latest list.
        return backend.server.user(MOBILE).getJSONArray("car_list");
    }

    /** The add-car screen as the car list opens it, with the plate the user last typed. */
    private AddCarActivity addCar(String abbr, String no) {
        // The plate is stored as a province prefix plus the number, and it is stored before the
        // screen is built.
        PrefsProvider.getInstance().putString("CarPlaceAbbr", abbr);
        PrefsProvider.getInstance().putString("CarPlateNo", no);
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                new Intent().putExtra("ext_normal1", "CarMgrActivity")).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        return add;
    }

    @Test
    public void addCarAsPrimaryThenDeleteIt() throws Exception {
        AddCarActivity add = addCar("粤B", "A8888");
        waitUntil(add::isFinishing);
        assertEquals(1000, shadowOf(add).getResultCode());
        assertEquals(1, cars().size());
        assertEquals("粤BA8888", cars().getJSONObject(0).getString("plate"));
        // The first car added becomes the primary one.
        assertEquals(1, cars().getJSONObject(0).getIntValue("primary"));

        CarMgrActivity mgr = Robolectric.buildActivity(CarMgrActivity.class, new Intent()).setup().get();
        ListView list = mgr.findViewById(R.id.lv_cars);
        // The list fills from the server after setup, hence the wait.
        waitUntil(() -> count(list) == 1);
        // A car with no auto-pay channel shows an empty label.
        assertEquals("", text(row(list, 0), R.id.tv_autoPayLabel));
        // the row's swipe menu: its first button is 删除
        ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
        waitUntil(() -> cars().isEmpty());
    }

    @Test
    public void plateOfAnotherAccountIsRefusedAndOffersReclaim() throws Exception {
        backend.server.signIn("13800138027", "pass1234");
        // A second account already owns 粤BC6666 as its primary car.
        backend.server.user("13800138027").getJSONArray("car_list").add(new JSONObject().fluentPut("plate", "粤BC6666").fluentPut("primary", 1));

        AddCarActivity add = addCar("粤B", "C6666");
        // Instead of saving, the screen shows the reclaim prompt and adds no car.
        waitUntil(() -> dialogShows(add.getString(R.string.pp_cm_findcar_prompt)));
        assertTrue(cars().isEmpty());
        clickInDialog(add.getString(R.string.pp_find));
        Intent reclaim = shadowOf(add).getNextStartedActivity();
        assertEquals(FindCarPlateActivity.class.getName(), reclaim.getComponent().getClassName());
        // The reclaim screen receives the prefix and the number as separate extras.
        assertEquals("粤B", reclaim.getStringExtra("ext_normal1"));
        assertEquals("C6666", reclaim.getStringExtra("ext_normal2"));
    }

    @Test
    public void invalidPlateIsRefusedBeforeAnyRequest() throws Exception {
        // "1港345" fails the app's plate rule on the screen: there is a toast, no car is added and
        // no dialog is shown.
        AddCarActivity add = addCar("粤B", "1港345");
        assertEquals("请输入正确的车牌号", toastText());
        assertTrue(cars().isEmpty());
        assertNull(shownDialog());
    }

    @Test
    public void autoPayShowsNothingBoundAndBindsOnItsWebPage() throws Exception {
        ActivityController<WithholdingChannelActivity> screen = Robolectric.buildActivity(WithholdingChannelActivity.class, new Intent()).setup();
        WithholdingChannelActivity autopay = screen.get();
        ListView channels = autopay.findViewById(R.id.lv_channel);
        waitUntil(() -> count(channels) > 0);
        // Will hold the row of the channel with code 300003, found during the scan.
        int union = -1;
        for (int i = 0; i < count(channels); i++) {
            Channel c = (Channel) rows(channels).getItem(i);
            // At the start, every channel whose code begins with 30000 must read as not bound.
            if (String.valueOf(c.getCode()).startsWith("30000")) {
                assertTrue(text(row(channels, i), R.id.tv_name).contains("未绑定"));
            }
            if ("300003".equals(c.getCode())) {
                union = i;
            }
        }
        channels.performItemClick(channels.getChildAt(union), union, union);
        waitUntil(() -> dialogShows(autopay.getString(R.string.pp_union_dialog_title)));
        clickInDialog(autopay.getString(R.string.pp_confirm));
        waitUntil(() -> shadowOf(autopay).peekNextStartedActivity() != null);
        Intent sign = shadowOf(autopay).getNextStartedActivity();
        assertEquals(PayForWebActivity.class.getName(), sign.getComponent().getClassName());
        JSONArray entrusts = backend.server.user(MOBILE).getJSONArray("entrusts");
        // Opening the page does not record a binding yet.
        assertTrue(entrusts == null || entrusts.isEmpty());

        // signed on the page: it returns to the screen, which makes the channel the default
        backend.server.answerWebPay(true);
        assertTrue(payOnWeb(sign).isFinishing());
        // Pausing and resuming is how the screen notices the return from the page, the same as
        // coming back from the real page.
        screen.pause().resume();
        waitUntil(() -> "设置成功".equals(toastText()));
        assertEquals("300003", backend.server.user(MOBILE).getString("autopay"));
        // Copied into a final local so the lambda can use it.
        int signed = union;
        waitUntil(() -> text(row(channels, signed), R.id.tv_name).contains("已绑定"));
    }
}

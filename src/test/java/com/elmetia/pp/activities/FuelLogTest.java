/*
 * Tests the fuel log with Robolectric against the server held by BackendRule. Refuels are entered
 * through the AddOilWearActivity form, or put straight into the user's "refuels" JSON array. The
 * tests then check the economy figures that a newly built overview, the history list and the chart
 * compute from them. Each figure is read from a fresh OilWearActivity, so it reflects the latest
 * save or server edit.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fuel log: refuels, the economy overview and the consumption chart. */
@RunWith(RobolectricTestRunner.class)
public class FuelLogTest {

    private static final String MOBILE = "13800138018";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signIn() {
        backend.signIn(MOBILE, "pass1234");
    }

    @Test
    public void refuelsGiveTheEconomyInOverviewAndChart() throws Exception {
        OilWearActivity overview = Robolectric.buildActivity(OilWearActivity.class, new Intent()).setup().get();
        overview.findViewById(R.id.btn_add).performClick();
        // The intent started by the add button is kept, and saveRefuel builds a new form activity
        // from it for each fill.
        Intent add = shadowOf(overview).getNextStartedActivity();
        saveRefuel(add, "10000", "300", "7.5", "40");
        saveRefuel(add, "10500", "375", "7.5", "50");

        // 500 km on the 40 l bought before the last fill: 8 l per 100 km, 300 yuan / 500 km
        assertEquals("8.00升/百公里", averageShown());
        assertEquals("0.60元/公里", averageMoneyShown());

        // A third fill at 11000 km closes the stretch that began at 10500 km, so the 50 l bought
        // there now counts and the chart gets its second point.
        saveRefuel(add, "11000", "300", "7.5", "40");
        OilWearListActivity history = Robolectric.buildActivity(OilWearListActivity.class, new Intent()).setup().get();
        ListView refuels = history.findViewById(R.id.listview);
        waitUntil(() -> count(refuels) == 3);
        // The history's title button starts the statistics screen. Robolectric only records that
        // start, so the recorded intent is used to build the chart activity by hand.
        history.findViewById(R.id.head_txt_right).performClick();
        OilWearStatisticalActivity chart = Robolectric.buildActivity(OilWearStatisticalActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        LineDataSet line = (LineDataSet) ((LineChart) chart.findViewById(R.id.chart)).getData().getDataSets().get(0);
        // oldest stretch first: 40 l on 500 km, then 50 l on 500 km
        assertEquals(2, line.entries.size());
        assertEquals(8f, line.entries.get(0).getY(), 0.01f);
        assertEquals(10f, line.entries.get(1).getY(), 0.01f);
    }

    @Test
    public void editingAndDeletingARefuelChangeTheEconomy() throws Exception {
        // The test keeps a reference to the array it put into the user object, so deletes made
        // through the screens show up here as a change in size.
        JSONArray stored = new JSONArray();
        backend.server.user(MOBILE).put("refuels", stored);
        stored.add(refuel(1, 20000, 40));
        stored.add(refuel(2, 20400, 40));
        stored.add(refuel(3, 20800, 40));
        // There are three fills 400 km apart. The two older ones, 80 l, were burnt over 800 km, so
        // 80 / 800 * 100 = 10.00.
        assertEquals("10.00升/百公里", averageShown());

        OilWearActivity overview = Robolectric.buildActivity(OilWearActivity.class, new Intent()).setup().get();
        ListView list = overview.findViewById(R.id.lv_refuelRecorder);
        // Three refuels give five rows, and overviewValue reads row 0 as the summary head, so
        // refuels are addressed by row position.
        waitUntil(() -> count(list) == 5);
        // the newest fill (row 1) is left out of the burnt fuel; the one before it (row 2) counts
        list.performItemClick(row(list, 2), 2, 2);
        Intent edit = shadowOf(overview).getNextStartedActivity();
        AddOilWearActivity form = Robolectric.buildActivity(AddOilWearActivity.class, edit).setup().get();
        EditText fuel = form.findViewById(R.id.edt_fuel);
        // The form shows the stored amount after it opens. Waiting until "40" appears keeps that
        // value from replacing the 48 typed next.
        waitUntil(() -> fuel.getText().toString().startsWith("40"));
        fuel.setText("48");
        ((EditText) form.findViewById(R.id.edt_money)).setText("360");
        form.findViewById(R.id.head_txt_right).performClick();
        waitUntil(form::isFinishing);
        // (40 + 48) l on 800 km
        assertEquals("11.00升/百公里", averageShown());

        OilWearListActivity history = Robolectric.buildActivity(OilWearListActivity.class, new Intent()).setup().get();
        ListView refuels = history.findViewById(R.id.listview);
        waitUntil(() -> count(refuels) == 3);
        // the swipe menu's delete button of the oldest fill
        View oldest = refuels.getAdapter().getView(2, null, refuels);
        ((android.view.ViewGroup) ((android.view.ViewGroup) oldest).getChildAt(1)).getChildAt(0).performClick();
        // This waits on the server array rather than the list, because the next overview has to be
        // built from the data after the delete.
        waitUntil(() -> stored.size() == 2);
        // 48 l on 400 km
        assertEquals("12.00升/百公里", averageShown());
    }

    @Test
    public void priceIsSavedInRoundedCents() throws Exception {
        OilWearActivity overview = Robolectric.buildActivity(OilWearActivity.class, new Intent()).setup().get();
        overview.findViewById(R.id.btn_add).performClick();
        // The price field's 8.29 has to reach the server as the integer 829, that is the amount
        // times 100.
        saveRefuel(shadowOf(overview).getNextStartedActivity(), "10000", "331.6", "8.29", "40");
        assertEquals(829, backend.server.user(MOBILE).getJSONArray("refuels").getJSONObject(0).getIntValue("price"));
    }

    /**
     * Builds a refuel in the server's stored form, where money and price are in hundredths. At 750
     * per litre, 40 l gives money 30000.
     */
    private com.alibaba.fastjson.JSONObject refuel(int id, int mileage, int litres) {
        return new com.alibaba.fastjson.JSONObject().fluentPut("id", id).fluentPut("plate", "").fluentPut("when", System.currentTimeMillis())
                .fluentPut("mileage", mileage).fluentPut("money", litres * 750).fluentPut("price", 750).fluentPut("amount", (double) litres);
    }

    private void saveRefuel(Intent add, String mileage, String money, String price, String litres) throws InterruptedException {
        AddOilWearActivity form = Robolectric.buildActivity(AddOilWearActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.edt_mileage)).setText(mileage);
        ((EditText) form.findViewById(R.id.edt_priceToday)).setText(price);
        ((EditText) form.findViewById(R.id.edt_money)).setText(money);
        ((EditText) form.findViewById(R.id.edt_fuel)).setText(litres);
        form.findViewById(R.id.head_txt_right).performClick();
        waitUntil(form::isFinishing);
    }

    /** The overview's average consumption, as a freshly opened overview shows it. */
    private String averageShown() throws InterruptedException {
        return overviewValue(R.id.ll_averageOilWear, R.id.tv_oil);
    }

    private String averageMoneyShown() throws InterruptedException {
        return overviewValue(R.id.ll_averageOilWear, R.id.tv_price);
    }

    /**
     * Builds a new overview and waits for more than two rows so the head is filled. It then
     * inflates row 0 through the adapter and reads text view `value` inside `box`. A value still
     * starting with "--" fails the test, with that text as the message.
     */
    private String overviewValue(int box, int value) throws InterruptedException {
        OilWearActivity overview = Robolectric.buildActivity(OilWearActivity.class, new Intent()).setup().get();
        ListView list = overview.findViewById(R.id.lv_refuelRecorder);
        waitUntil(() -> count(list) > 2);
        View head = rows(list).getView(0, null, list);
        String shown = text(head.findViewById(box), value);
        assertTrue(shown, !shown.startsWith("--"));
        return shown;
    }
}

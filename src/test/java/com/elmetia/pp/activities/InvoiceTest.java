/*
 * Tests invoices for paid parking with Robolectric against the server held by BackendRule. One
 * test seeds a successful payment and picks it in the selection list. It then submits the invoice
 * form and follows the started intents into history and detail, checking the recipient data end to
 * end. The other checks that an empty recipient is rejected before anything reaches the server.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Invoices for paid parking records. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    private static final String MOBILE = "13800138047";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signIn() throws Exception {
        backend.signIn(MOBILE, "pass1234");
        // Each test signs in and then applies useServerConfig before any screen is built.
        useServerConfig();
    }

    @Test
    public void invoiceForChosenRecordsIsInHistory() throws Exception {
        JSONArray payments = new JSONArray();
        payments.add(new JSONObject().fluentPut("id", "P900").fluentPut("pay_id", "P900").fluentPut("pay_serial", "S900")
                .fluentPut("identity", backend.server.user(MOBILE).getString("identity")).fluentPut("park_name", "市民中心停车场")
                .fluentPut("plate", "粤B3K777").fluentPut("value", 1500).fluentPut("total_value", 1500).fluentPut("pay_value", 1500)
                .fluentPut("processing_state", "success").fluentPut("result_time", "2026-12-01 10:00:00").fluentPut("channel", "000000"));
        // This replaces the seeded payments with one successful payment of 1500 for the signed-in
        // user's identity, with pay serial "S900".
        backend.server.data().put("payments", payments);

        InvoiceSelectionActivity choose = Robolectric.buildActivity(InvoiceSelectionActivity.class, new Intent()).setup().get();
        ListView list = choose.findViewById(R.id.listview);
        waitUntil(() -> count(list) == 2);
        // performItemClick counts header views, so the adapter's second row is at the header count
        // plus 1.
        int record = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(record, null, list), record, record);
        choose.findViewById(R.id.ll_next).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        // The chosen record is passed on by its pay_serial "S900", not by its id "P900".
        assertEquals(new ArrayList<>(java.util.Collections.singletonList("S900")), next.getStringArrayListExtra("ext_normal1"));

        InvoiceActivity form = Robolectric.buildActivity(InvoiceActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.edt_recipient)).setText("张三");
        ((EditText) form.findViewById(R.id.edt_tel)).setText("13912345678");
        ((EditText) form.findViewById(R.id.edt_address)).setText("深圳市福田区福中三路1号");
        form.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> dialogShows("提交成功"));
        // Confirming the success dialog is what starts the history screen, whose intent is checked
        // next.
        clickInDialog(form.getString(R.string.pp_confirm));
        next = shadowOf(form).getNextStartedActivity();
        assertEquals(InvoiceHistoryActivity.class.getName(), next.getComponent().getClassName());

        InvoiceHistoryActivity history = Robolectric.buildActivity(InvoiceHistoryActivity.class, next).setup().get();
        ListView invoices = history.findViewById(R.id.listview);
        waitUntil(() -> count(invoices) == 1);
        invoices.performItemClick(row(invoices, 0), 1, 1);
        next = shadowOf(history).getNextStartedActivity();
        InvoiceDetailActivity detail = Robolectric.buildActivity(InvoiceDetailActivity.class, next).setup().get();
        TextView recipient = detail.findViewById(R.id.tv_recipient);
        waitUntil(() -> "张三".equals(recipient.getText().toString()));
        assertEquals("13912345678", text(detail.getWindow().getDecorView(), R.id.tv_phone));
        assertEquals("深圳市福田区福中三路1号", text(detail.getWindow().getDecorView(), R.id.tv_address));
    }

    @Test
    public void emptyRecipientIsRefused() {
        ArrayList<String> serials = new ArrayList<>();
        serials.add("S900");
        // The form is opened directly with one serial and false for ext_normal2, without going
        // through the selection screen.
        InvoiceActivity form = Robolectric.buildActivity(InvoiceActivity.class,
                new Intent().putStringArrayListExtra("ext_normal1", serials).putExtra("ext_normal2", false)).setup().get();
        ((EditText) form.findViewById(R.id.edt_recipient)).setText("");
        ((EditText) form.findViewById(R.id.edt_tel)).setText("13912345678");
        ((EditText) form.findViewById(R.id.edt_address)).setText("深圳市福田区福中三路1号");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("收件人不能为空", toastText());
        // The refusal has to come before any request, so the server never creates an "invoices"
        // array.
        assertNull(backend.server.data().getJSONArray("invoices"));
    }
}

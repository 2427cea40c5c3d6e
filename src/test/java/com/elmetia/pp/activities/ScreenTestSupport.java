package com.elmetia.pp.activities;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Waiting and view lookups shared by the wallet, month-card, points and invoice screen tests. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** The app's config as the server serves it, and the server's pay channels as the recharge screens keep them. */
    static void useServerConfig(BackendRule backend) {
        String config = backend.server.data().getJSONObject("config").toJSONString();
        AppApplication.getInstance().dataCacheManager.baseInfo = JsonUtil.fromJson(config, BaseInfo.class);
        PrefsProvider.getInstance().putString("local_recharge_channels",
                JSON.toJSONString(backend.server.data().getJSONObject("config").getJSONArray("channels")));
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** The row as the list draws it. */
    static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last toast, as the app's toast layout shows it. */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), com.elmetia.pp.R.id.tv_toast);
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** True when the dialog on screen shows this text. */
    static boolean dialogShows(String text) {
        Dialog dialog = shownDialog();
        return dialog != null && withText(dialog.getWindow().getDecorView(), text) != null;
    }

    static void clickInDialog(String text) {
        withText(shownDialog().getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }
}

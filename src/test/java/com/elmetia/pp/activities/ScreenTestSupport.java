package com.elmetia.pp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.services.LocService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waiting and view lookups shared by the wallet, month-card, points and invoice screen tests. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** The app's config and the pay channels it keeps, fetched by the home as at every start. */
    static void useServerConfig() throws InterruptedException {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).create();
        waitUntil(() -> PrefsProvider.getInstance().getString("local_pay_channels", null) != null);
        home.destroy();
        // the permission request home made at its start is not what the screen under test opens
        shadowOf(home.get()).clearNextStartedActivities();
    }

    /** The user allows all the screen asked for; the screen then starts the location service, which runs here. */
    static void allowAllAndLocate(Activity screen) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // 0 = granted
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        runStartedService(LocService.class);
    }

    /** Runs the service a screen started, as the system would: it must be of this class. */
    static void runStartedService(Class<? extends Service> service) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    /**
     * The pay page the app opens, followed as a browser would: the server's page is loaded and its
     * script's return URL handed to the app's web client. Returns the page's screen.
     */
    static PayForWebActivity payOnWeb(Intent pay) throws Exception {
        PayForWebActivity web = Robolectric.buildActivity(PayForWebActivity.class, pay).setup().get();
        WebView view = web.findViewById(com.elmetia.pp.R.id.webview);
        String page;
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int at = page.indexOf("location.href='");
        if (at >= 0) {
            view.getWebViewClient().shouldOverrideUrlLoading(view, page.substring(at + 15, page.indexOf('\'', at + 15)));
        }
        ShadowLooper.idleMainLooper();
        return web;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen");
            }
            // the screen's clock moves with the time waited, so its delayed steps run
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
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

    /** A finger's tap at (x, y) in the view's own coordinates: down, then up 50 ms later. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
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

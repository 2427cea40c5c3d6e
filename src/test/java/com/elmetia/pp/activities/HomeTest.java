/*
 * Tests the home screen, the personal page, the update service and push handling with Robolectric
 * against the server held by BackendRule. Each test seeds the server's JSON (users, parked cars,
 * payments, update info) and builds the screen or service. It then waits for the shown texts,
 * dialogs, toasts or started intents to match, and often checks the server's data as well. texts,
 * carButton, dialogText and toast read the view tree, the latest dialog and the latest toast.
 * waitUntil pumps the main looper in 20 ms steps so that callbacks posted from answered requests
 * get run.
 */
package com.elmetia.pp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.activitys.PersonalActivity;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.models.ParkingCar;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.User;
import com.elmetia.pp.server.ParkingHandlers;
import com.elmetia.pp.services.PushIntentService;
import com.elmetia.pp.services.UpdateService;
import com.igexin.sdk.message.GTTransmitMessage;

import app.file.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The home, the personal page and their services against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * All tests that sign in use this number, so server.user(MOBILE) is the same object that the
     * screens read and change.
     */
    private static final String MOBILE = "13800000014";
    private static final String PLATE = "粤B12345";

    /** Every text shown under the view, joined. */
    private static String texts(View v) {
        // Anything not VISIBLE gives "", and recursion stops there, so text inside a hidden parent
        // is never collected.
        if (v == null || v.getVisibility() != View.VISIBLE)
            return "";
        // Each TextView adds its text plus "|". For example, visible children "a" and "b" give
        // "a|b|", which is the form the shortcut test matches.
        if (v instanceof TextView)
            return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The shown view with this id whose tag is a parked car, or null. */
    private static View carButton(View v, int id) {
        // The search is depth first and returns the first match. isShown also checks the
        // ancestors, so a button inside a hidden parent is skipped.
        if (v.getId() == id && v.getTag() instanceof ParkingCar && v.isShown())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = carButton(((ViewGroup) v).getChildAt(i), id);
                if (f != null)
                    return f;
            }
        return null;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog yet or the latest one has been dismissed, so callers
        // can poll it with contains.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown. Otherwise it reads the tv_toast text from the
        // toast's own view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private JSONObject parkCar(int minutesAgo) {
        // The car is added to the user's car_list with postpaid 0 before it enters the first
        // seeded park. The returned session object stays live, so tests can change it and watch
        // the screens change it.
        backend.server.user(MOBILE).getJSONArray("car_list").add(new JSONObject().fluentPut("plate", PLATE).fluentPut("postpaid", 0));
        return ParkingHandlers.carEnters(backend.server, PLATE, backend.server.data().getJSONArray("parks").getJSONObject(0).getString("uuid"), minutesAgo);
    }

    private MainActivity home() {
        AppApplication app = AppApplication.getInstance();
        // sqlStatements belongs to the application object, so it is filled from the "sqls" asset
        // only while empty. Calling home() twice does not add the lines again.
        if (app.dataCacheManager.sqlStatements.isEmpty())
            app.dataCacheManager.sqlStatements.addAll(FileUtils.readAssetLines(app, "sqls"));
        // The storage permissions are granted before the activity is built, so its start-up does
        // not ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    @Test
    public void homeShowsTheParkedCarWithItsState() throws Exception {
        backend.signIn(MOBILE, "abc123");
        parkCar(10);
        MainActivity a = home();
        View root = a.getWindow().getDecorView();
        // The plate is matched without its first two characters, here "12345".
        waitUntil(() -> texts(root).contains(PLATE.substring(2)));
        assertTrue(texts(root), texts(root).contains("免费"));
    }

    @Test
    public void lockAndUnlockReachTheServer() throws Exception {
        backend.signIn(MOBILE, "abc123");
        JSONObject session = parkCar(90);
        session.put("locking", 0);
        MainActivity a = home();
        View root = a.getWindow().getDecorView();
        // The button is looked up again for each wait and click, because home may rebuild its car
        // views after each answer.
        waitUntil(() -> carButton(root, R.id.tv_other_2) != null);
        carButton(root, R.id.tv_other_2).performClick();
        waitUntil(() -> session.getIntValue("locking") == 1);
        waitUntil(() -> dialogText().contains(a.getString(R.string.pp_lock_done)));
        ShadowDialog.getLatestDialog().dismiss();
        // Waits until the rebuilt button's tag reports locking 1, so the second click acts as
        // unlock rather than lock.
        waitUntil(() -> carButton(root, R.id.tv_other_2) != null && ((ParkingCar) carButton(root, R.id.tv_other_2).getTag()).getLocking() == 1);
        carButton(root, R.id.tv_other_2).performClick();
        waitUntil(() -> session.getIntValue("locking") == 0);
        waitUntil(() -> "解锁成功".equals(toast()));
    }

    @Test
    public void checkinAddsPointsOnceADay() throws Exception {
        backend.signIn(MOBILE, "abc123");
        MainActivity a = home();
        View report = a.findViewById(R.id.iv_report);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) a.findViewById(R.id.iv_reportAnim)).getFakeSurfaceHolder();
        // The fake surface never reports a size by itself. Calling surfaceChanged with 120 x 120
        // on every callback lets the check-in animation run until the report button appears.
        for (SurfaceHolder.Callback c : surface.getCallbacks())
            c.surfaceChanged(surface, PixelFormat.TRANSPARENT, 120, 120);
        waitUntil(() -> report.getVisibility() == View.VISIBLE);
        report.performClick();
        waitUntil(() -> toast() != null && toast().startsWith("签到成功"));
        int points = backend.server.user(MOBILE).getIntValue("reward_balance");
        assertTrue(points > 0);
        // Without this reset, toast() would still return the first success toast and the second
        // wait would end at once.
        ShadowToast.reset();
        report.performClick();
        waitUntil(() -> toast() != null);
        assertTrue(toast(), toast().startsWith("今日已签到"));
        assertEquals(points, backend.server.user(MOBILE).getIntValue("reward_balance"));
    }

    @Test
    public void homeShowsServerShortcutsAndNoticesWithBoundedFetches() throws Exception {
        backend.signIn(MOBILE, "abc123");
        MainActivity a = home();
        View shortcuts = a.findViewById(R.id.shortCutView);
        TextView notice = a.findViewById(R.id.switchViewGroup).findViewById(R.id.first_content_TV);
        // texts joins labels with "|" in child order, so this also checks the order of the
        // server's shortcuts.
        waitUntil(() -> texts(shortcuts).contains("记油钱|停车百科|钱包|停车券|积分|车险|查违章|汽车用品|洗车|我的车辆|"));
        waitUntil(() -> notice.getText().toString().startsWith("车友阿明获得"));
        // the bar asks again once per round through the seeded drivers' points, not on every answer
        int fetched = backend.server.requests("GET bonus/events");
        // The main looper runs for about five seconds in 20 ms steps. The fetch count may then
        // rise by at most 2, so a bar that fetched after every answer fails.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(fetched + " then " + backend.server.requests("GET bonus/events"), backend.server.requests("GET bonus/events") <= fetched + 2);

        ((View) ScreenTestSupport.withText(shortcuts, "车险").getParent()).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebWithShareActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(backend.server.data().getJSONObject("config").getString("vehicle_insurance_url"), web.getStringExtra("ext_normal1"));
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        backend.server.data().getJSONObject("update").put("build", 1);
        MainActivity same = home();
        // No dialog is expected here, so there is nothing to wait for. Sleeping and then idling
        // once gives the update check time to answer before the absence is asserted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(dialogText(), dialogText().contains(same.getString(R.string.version_update)));
        same.finish();

        backend.server.data().getJSONObject("update").fluentPut("build", 999).fluentPut("ver", "9.9").fluentPut("note", "修复问题");
        MainActivity newer = home();
        waitUntil(() -> dialogText().contains(newer.getString(R.string.version_update)));
        assertTrue(dialogText().contains("9.9"));
    }

    @Test
    public void unpaidFeeReminderShowsForAUserWithDebt() throws Exception {
        User u = backend.signIn(MOBILE, "abc123");
        JSONArray payments = backend.server.data().getJSONArray("payments");
        // The seed data may have no "payments" array, so one is created and put in place before
        // the overdue payment is added.
        if (payments == null)
            backend.server.data().put("payments", payments = new JSONArray());
        payments.add(new JSONObject().fluentPut("id", "20001").fluentPut("identity", u.getIdentity())
                .fluentPut("processing_state", "overdraft").fluentPut("result_time", "2026-12-01 10:00:00"));
        home();
        waitUntil(() -> dialogText().contains("扣款失败"));
    }

    @Test
    public void aShakeWithALocationListsNearbyParks() throws Exception {
        // The property is set before the activity is built, and clearLocation removes it after
        // every test.
        System.setProperty("pp.location", "22.5433,114.0582,深圳市");
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before MainActivity is built, so the activity finds a sensor
        // to listen to when it starts.
        sensors.addSensor(accelerometer);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ScreenTestSupport.allowAllAndLocate(a);
        // Intents started during start-up and locating are dropped, so the next started activity
        // is the one the shake causes.
        shadowOf(a).clearNextStartedActivities();
        ShadowLooper.idleMainLooper();

        // Two readings 60 ms apart, 0 and then 30 on each axis, form the sudden change that counts
        // as a shake.
        for (float v : new float[]{0, 30}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{v, v, v}).build());
            Thread.sleep(60);
        }
        // the screen's halves part and close again, then home asks for the nearby parks
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(NearbyParkListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("市民中心停车场", ((List<Poi>) list.getSerializableExtra("ext_normal1")).get(0).getName());
    }

    @After
    public void clearLocation() {
        // Runs after each test, even a failed one, so the location property cannot leak into later
        // tests in the same JVM.
        System.clearProperty("pp.location");
    }

    @Test
    public void personalPageShowsTheBalance() throws Exception {
        backend.signIn(MOBILE, "abc123");
        // The balance is stored in hundredths, so 1234 is expected to be shown as "12.34".
        backend.server.user(MOBILE).put("balance", 1234);
        Application app = RuntimeEnvironment.getApplication();
        PersonalActivity a = Robolectric.buildActivity(PersonalActivity.class, new Intent(app, PersonalActivity.class)).setup().get();
        TextView balance = a.findViewById(R.id.tv_balance);
        waitUntil(() -> balance.getText().toString().contains("12.34"));
    }

    /**
     * Polls for up to 20 s. Each round idles the main looper by 20 ms and sleeps 20 ms, so both
     * posted callbacks and background threads can progress. A timeout ends the test through fail.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void updateServiceDownloadsThePackageAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(AppConfig.StoragePaths.basePath + "pp.apk");
        // The old package is deleted first, so the byte comparison can only pass for a file
        // written in this run.
        apk.delete();
        String url = backend.server.data().getJSONObject("update").getString("url");
        ServiceHelper.startUpdateService(app, url, "pp", "", false);
        ScreenTestSupport.runStartedService(UpdateService.class);

        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file saved by the service must match byte for byte what the same URL serves.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void pushMessageIsForwardedAsItsInAppAction() {
        Application app = RuntimeEnvironment.getApplication();
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        GTTransmitMessage msg = new GTTransmitMessage();
        // The payload's action, type and msg are expected back as the extras extra_action,
        // ext_normal3 and ext_normal2.
        msg.setPayload("{\"action\":803,\"type\":\"car:parking:enter\",\"msg\":\"粤B12345已入场\"}".getBytes(StandardCharsets.UTF_8));
        service.onReceiveMessageData(app, msg);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked. onReceiveMessageData is called directly, so
        // no waiting is needed.
        Intent action = sent.get(sent.size() - 1);
        assertEquals("normal_action", action.getAction());
        assertEquals(803, action.getIntExtra("extra_action", 0));
        assertEquals("car:parking:enter", action.getStringExtra("ext_normal3"));
        assertEquals("粤B12345已入场", action.getStringExtra("ext_normal2"));
    }
}

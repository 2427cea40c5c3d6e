/*
 * Covers app start, pushed prompts and the tab home, with the backend rule in place.
 * AgreementActivity shows the privacy dialog only while first_in is unset and opens
 * WelcomeActivity. After about a second, Welcome opens GuideActivity on a first start and
 * MainActivity on a later one. startedBefore sets both prefs so those first-start steps are
 * skipped. Other tests cover a renew link, the token refresh, broadcast prompts, the tab home at a
 * position set through the pp.location property, and a WeChat pay answer.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.allowAllAndLocate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elmetia.pp.activities.ScreenTestSupport.waitUntil;
import static com.elmetia.pp.activities.ScreenTestSupport.withText;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.fragments.ServiceFragment;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start (Agreement → Welcome → Guide or home), the in-app prompts and the tab home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Declining on the privacy dialog finishes the agreement screen and leaves first_in unset.
     */
    @Test
    public void firstLaunchShowsThePrivacyDialogAndDecliningFinishes() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.btn_disagree).performClick();
        assertTrue(agreement.isFinishing());
        assertEquals("", PrefsProvider.getInstance().getString("first_in", ""));
    }

    @Test
    public void acceptingGoesToWelcomeThenTheGuideOnFirstStart() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        Intent welcome = shadowOf(agreement).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // Agreeing stores first_in as 1 before the welcome screen runs.
        assertEquals("1", PrefsProvider.getInstance().getString("first_in", ""));

        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // 1100 ms of looper time lets the welcome screen's delayed step run. Because
        // first_start_app_new is still unset, that step opens the guide.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.tv_go_main).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guideScreen).getNextStartedActivity().getComponent().getClassName());
        // Leaving the guide for home stores first_start_app_new as false.
        assertFalse(PrefsProvider.getInstance().getBoolean("first_start_app_new", true));
    }

    @Test
    public void aLaterStartGoesHome() {
        startedBefore();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // With first_in already 1 no privacy dialog is built, and the agreement screen goes
        // straight to welcome.
        assertNull(ShadowDialog.getLatestDialog());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(agreement).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRenewLinkOpensHomeWithTheMonthCardRecharge() throws Exception {
        startedBefore();
        backend.signIn("13800138000", "abc123");
        AppApplication app = AppApplication.getInstance();
        // The link is the month-card renew scheme with plate and park in its query, sent in
        // ext_normal1 with ext_normal2 set to true. Welcome passes ext_is_month_card_recharge on
        // to home. Home then opens the month card detail for MC440300001, the card the server
        // answers with for that plate and park.
        Intent link = new Intent(app, WelcomeActivity.class).putExtra("ext_normal2", true).putExtra("ext_normal1",
                app.getString(R.string.pp_schema_for_month_card_renew) + "?plate=粤B3K777&park_uuid=P440300001");
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ext_is_month_card_recharge", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ScreenTestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(MonthCardDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("MC440300001", card.getStringExtra("ext_normal1"));
    }

    @Test
    public void aLoggedInStartRefreshesTheTokenOnTheServer() throws Exception {
        startedBefore();
        String old = backend.signIn("13800138000", "abc123").getToken();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        String now = old;
        // The refresh runs in the background, so this polls up to 100 times, 50 ms apart, for the
        // cached user's token to change. The server's tokens map must then hold the new token and
        // no longer the old one.
        for (int i = 0; i < 100 && now.equals(old); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            now = AppApplication.getInstance().dataCacheManager.getUser().getToken();
        }
        assertNotEquals(old, now);
        assertTrue(backend.server.data().getJSONObject("tokens").containsKey(now));
        assertFalse(backend.server.data().getJSONObject("tokens").containsKey(old));
    }

    @Test
    public void pushedActionsShowTheirPrompts() {
        PrefsProvider.getInstance().putString("first_in", "1");
        GuideActivity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // setPackage keeps the broadcast inside the app. Action 803 with type car:parking:enter
        // brings a prompt titled 车辆已入场 that shows the pushed text. Action 601 brings one titled
        // 通知.
        Intent entered = new Intent("normal_action").setPackage(screen.getPackageName()).putExtra("extra_action", 803)
                .putExtra("ext_normal2", "粤B12345 已驶入").putExtra("ext_normal3", "car:parking:enter");
        RuntimeEnvironment.getApplication().sendBroadcast(entered);
        ShadowLooper.idleMainLooper();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("车辆已入场", text(prompt, R.id.tv_msg));
        assertEquals("粤B12345 已驶入", text(prompt, R.id.tv_prompt));
        prompt.findViewById(R.id.btn_left).performClick();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("normal_action").setPackage(screen.getPackageName())
                .putExtra("extra_action", 601).putExtra("ext_normal2", "系统维护通知"));
        ShadowLooper.idleMainLooper();
        prompt = ShadowDialog.getLatestDialog();
        assertEquals("通知", text(prompt, R.id.tv_msg));
        assertEquals("系统维护通知", text(prompt, R.id.tv_prompt));
    }

    @Test
    public void theTabHomeListsNearbyParksAndItsTabsSwitch() throws Exception {
        // At this position the nearby list shows 市民中心停车场, while the position in the next test
        // gives the no-park-within-1-km message. Tapping service shows only ServiceFragment with
        // its 停车券 shortcut, and tapping personal switches the tab again.
        MainTabActivity tabs = openTabHomeAt("22.5433,114.0582");
        assertEquals(R.id.rl_main, tabs.currentTabId);
        waitUntil(() -> withText(tabs.findViewById(R.id.ll_main_park), "市民中心停车场") != null);
        tabs.findViewById(R.id.rl_service).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.rl_service, tabs.currentTabId);
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // The message names the fragment's class. Every fragment except ServiceFragment must
            // be hidden.
            assertEquals(f.getClass().getSimpleName(), !(f instanceof ServiceFragment), f.isHidden());
        }
        assertTrue(withText(tabs.findViewById(R.id.shortcut_view), "停车券").isShown());
        tabs.findViewById(R.id.rl_personal).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.rl_personal, tabs.currentTabId);
    }

    @Test
    public void theTabHomeSaysWhenNoParkIsNear() throws Exception {
        MainTabActivity tabs = openTabHomeAt("22.5152,113.9653");
        waitUntil(() -> withText(tabs.findViewById(R.id.ll_main_park), "您所在地1公里内没有停车场") != null);
    }

    @Test
    public void theTabHomeNoticeBarWithoutPointsNewsAsksForThemOnce() throws Exception {
        // Every seeded user loses reward_trades, so the notice bar has no points news. Over three
        // seconds of looper time the server may then see bonus/events requested at most twice.
        for (Object user : backend.server.data().getJSONObject("users").values()) {
            ((com.alibaba.fastjson.JSONObject) user).remove("reward_trades");
        }
        openTabHomeAt("22.5433,114.0582");
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(backend.server.requests("GET bonus/events") + " asks", backend.server.requests("GET bonus/events") <= 2);
    }

    /** The tab home once the user has allowed what it asks for and the location service reports this position. */
    private static MainTabActivity openTabHomeAt(String position) throws Exception {
        // The position and city are set as a system property before the screen is built. The
        // @After method clears it so it does not leak into other tests.
        System.setProperty("pp.location", position + ",深圳市");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Waits until the screen has recorded a permission request, which allowAllAndLocate then
        // grants before running the location service.
        waitUntil(() -> shadowOf(tabs).getLastRequestedPermission() != null);
        allowAllAndLocate(tabs);
        return tabs;
    }

    @After
    public void clearLocation() {
        System.clearProperty("pp.location");
    }

    @Test
    public void aWeChatPayAnswerReachesTheAppHandler() {
        List<Message> got = new ArrayList<>();
        // Each message is copied with Message.obtain because the looper recycles the original once
        // handleMessage returns.
        AppApplication.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.add(Message.obtain(m));
            }
        });
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        // errCode 0 arrives at the application's handler as what 1000 with arg1 2001, and the
        // entry screen finishes afterwards.
        paid.errCode = 0;
        entry.onResp(paid);
        ShadowLooper.idleMainLooper();
        assertEquals(1000, got.get(0).what);
        assertEquals(2001, got.get(0).arg1);
        assertTrue(entry.isFinishing());
    }

    private static void startedBefore() {
        // The two prefs a finished first start leaves behind: first_in as 1 and
        // first_start_app_new as false.
        PrefsProvider.getInstance().putString("first_in", "1");
        PrefsProvider.getInstance().putBoolean("first_start_app_new", false);
    }

    private static String text(Dialog dialog, int id) {
        // Looks the id up on the dialog itself, unlike the support class's text, which searches
        // under a given view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

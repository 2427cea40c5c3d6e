/*
 * Checks, under Robolectric, where three kinds of input lead. Scanned QR texts go through
 * ScanResultParser. Saved pay channels are read back through ChannelHelper. Links are opened by
 * the UrlRouter that a set-up MoreActivity keeps in routeStrategy. The router tests read each
 * started screen with shadowOf(screen).getNextStartedActivity(), which hands back started intents
 * in the order they were started, so each open is checked before the next one. The store test puts
 * its BaseInfo into the app's data cache before it builds the activity.
 */
package com.elmetia.pp.strategies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.FeedbackActivity;
import com.elmetia.pp.activities.LoginActivity;
import com.elmetia.pp.activities.MoreActivity;
import com.elmetia.pp.activities.WebWithShareActivity;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Where a scanned text, a link and a payment go. */
@RunWith(RobolectricTestRunner.class)
public class RoutingRulesTest {

    @Test
    public void scannedTextsBecomeTheCodeTheyCarry() {
        // The parser is built with null. These cases expect a trimmed bare code, the value of a
        // code or order_id query parameter, and null for a link without such a parameter, for
        // plain words, and for an empty string.
        ScanResultParser parser = new ScanResultParser(null);
        assertEquals("P1230042", parser.parse(" P1230042 "));
        assertEquals("P1230042", parser.parse("https://example.org/qr?code=P1230042"));
        assertEquals("A1B2C3D4", parser.parse("pp://pay?order_id=A1B2C3D4"));
        assertNull(parser.parse("https://example.org/about"));
        assertNull(parser.parse("hello world"));
        assertNull(parser.parse(""));
    }

    @Test
    public void payChannelSelectionAndRechargeChannels() {
        // Only 200001 is marked selected, and only 200001 and 100002 allow recharge. So
        // getSelected must return 200001, getChannels(2) must give two channels and getChannels(0)
        // all three.
        ChannelHelper.saveChannels(Arrays.asList(channel("000000", false, false), channel("200001", true, true),
                channel("100002", false, true)));
        assertEquals("200001", ChannelHelper.getSelected().getCode());
        assertEquals(2, ChannelHelper.getChannels(2).size());
        assertEquals(3, ChannelHelper.getChannels(0).size());
        // Asked with the code 000000, the list is expected to hold the other two codes in the
        // order they were saved.
        assertEquals(Arrays.asList("200001", "100002"), Arrays.asList(ChannelHelper.getChannels("000000").get(0).getCode(),
                ChannelHelper.getChannels("000000").get(1).getCode()));
        // An unknown code gives null rather than throwing.
        assertNull(ChannelHelper.getChannel("x"));
    }

    @Test
    public void linksOpenTheirScreens() {
        // setup() runs the activity through its start-up lifecycle, so routeStrategy is in place
        // before the router is read.
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        UrlRouter router = screen.routeStrategy;
        // An ftp link is neither handled nor opened, while an empty link still counts as opened.
        assertFalse(router.canHandle("ftp://x"));
        assertFalse(router.open("ftp://x"));
        assertTrue(router.open(""));

        // The feedback-with-keyboard scheme must start FeedbackActivity with ext_normal1 set to
        // true.
        assertTrue(router.open(screen.getString(R.string.pp_schema_for_feedbacks_with_open_keyboard)));
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getBooleanExtra("ext_normal1", false));

        // openWithArg hands its second argument to the web screen as ext_normal2.
        assertTrue(router.openWithArg("https://example.org/rules", "积分规则"));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebWithShareActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("积分规则", web.getStringExtra("ext_normal2"));
    }

    @Test
    public void storeLinkOpensWithoutLoginOwnScreensAskForItAndABadIdIsNotSupported() {
        // The store URL goes into the app's cache before the activity is built, and the router is
        // expected to pass it on as ext_normal1.
        BaseInfo info = new BaseInfo();
        info.setVehicle_store_url("https://store.example.org/");
        AppApplication.getInstance().dataCacheManager.baseInfo = info;
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        UrlRouter router = screen.routeStrategy;
        assertTrue(router.open(screen.getString(R.string.pp_schema_for_car_store)));
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebWithShareActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("https://store.example.org/", store.getStringExtra("ext_normal1"));

        // Nothing in this test signs a user in, and the wallet link is expected to lead to
        // LoginActivity instead.
        assertTrue(router.open(screen.getString(R.string.pp_schema_for_wallet)));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The schema with 3 appended is an id the router does not support, so open must return
        // false.
        assertFalse(router.open(screen.getString(R.string.pp_schema) + "3"));
    }

    /**
     * Builds a Channel whose status flag marks it as selected and whose recharge flag allows
     * recharge, as the channel test reads them.
     */
    private static Channel channel(String code, boolean selected, boolean recharge) {
        Channel c = new Channel();
        c.setCode(code);
        c.setStatus(selected);
        c.setRechargeStatus(recharge);
        return c;
    }
}

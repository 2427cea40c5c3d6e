package com.elmetia.pp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elmetia.pp.AppConfig;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.services.PushIntentService;
import com.elmetia.pp.services.UpdateService;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home's services (issue 14) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void updateServiceDownloadsThePackageAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(AppConfig.StoragePaths.basePath + "pp.apk");
        apk.delete();
        String url = backend.server.data().getJSONObject("update").getString("url");
        ServiceHelper.startUpdateService(app, url, "pp", "", false);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void pushMessageIsForwardedAsItsInAppAction() {
        Application app = RuntimeEnvironment.getApplication();
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        GTTransmitMessage msg = new GTTransmitMessage();
        msg.setPayload("{\"action\":803,\"type\":\"car:parking:enter\",\"msg\":\"粤B12345已入场\"}".getBytes(StandardCharsets.UTF_8));
        service.onReceiveMessageData(app, msg);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent action = sent.get(sent.size() - 1);
        assertEquals("normal_action", action.getAction());
        assertEquals(803, action.getIntExtra("extra_action", 0));
        assertEquals("car:parking:enter", action.getStringExtra("ext_normal3"));
        assertEquals("粤B12345已入场", action.getStringExtra("ext_normal2"));
    }
}

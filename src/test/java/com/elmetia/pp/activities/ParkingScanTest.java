/*
 * Checks how a scanned code leads to a screen. In the camera test a URL carrying plate and park is
 * encoded as a QR code and turned into a grayscale frame. The frame is fed to CameraManager until
 * QRScanActivity decodes it and finishes with result code 1000 and the text under result.
 * homeHandles and homeReceives hand such a result to MainActivity as the scan screen's answer, and
 * the remaining tests feed results in directly: a bare park code, text with a bar, and a card code
 * with no type.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.server.ParkingHandlers;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.camera.CameraManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A park code scanned by the camera (a frame handed to the camera stand-in) is resolved by the server and opens its order. */
@RunWith(RobolectricTestRunner.class)
public class ParkingScanTest {

    private static final String MOBILE = "13800138036";
    private static final String PLATE = "粤B54321";
    private static final String PARK = "P440300001";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void signInAndPark() throws Exception {
        // Signs in, stores the server's config and enters the car, so the scanned park and plate
        // already have an order waiting.
        backend.signIn(MOBILE, "pass1234");
        useServerConfig();
        ParkingHandlers.carEnters(backend.server, PLATE, PARK, 95);
    }

    @Test
    public void scannedParkCodeOpensItsOrder() throws Exception {
        // a phone on silent: no beep to load, the scan still vibrates
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The scanner is opened with ext_normal1 = 1, as homeReceives does too. surfaceCreated is
        // called directly with the preview's holder, as the system would once the preview surface
        // exists, before any frame is fed.
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class, new Intent().putExtra("ext_normal1", 1)).setup().get();
        scan.surfaceCreated(((android.view.SurfaceView) scan.findViewById(R.id.capture_preview)).getHolder());
        String code = "https://pay.pp.example/p?plate=" + PLATE + "&park_uuid=" + PARK;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // One byte per pixel in row order at index y*240+x. A dark module becomes 0 and a light
        // one 255, giving black modules on white. For example, the pixel at x=3, y=2 goes to index
        // 2*240+3 = 483.
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // Each pass asks for the capture handler and hands the same frame in again. The loop ends
        // only when a decode makes the scanner finish, or the wait times out.
        waitUntil(() -> {
            scan.getCaptureHandler();
            CameraManager.getInstance().onPreviewFrame(frame, 240, 240);
            return scan.isFinishing();
        });
        Intent scanned = shadowOf(scan).getResultIntent();
        assertEquals(1000, shadowOf(scan).getResultCode());
        // Compared after trim, so only leading or trailing whitespace may differ from the encoded
        // URL.
        assertEquals(code, scanned.getStringExtra("result").trim());

        Intent next = homeHandles(scanned, OrderActivity.class);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        waitUntil(() -> count((ListView) order.findViewById(R.id.lv_payType)) > 0);
        assertEquals("市民中心停车场", ((TextView) order.findViewById(R.id.tv_park)).getText().toString());
    }

    /**
     * A result that is only the park id, with no plate, makes home open the pay-by-plate screen.
     * That screen shows its notice asking for the full plate number to look up the fee.
     */
    @Test
    public void scannedBareParkCodeAsksForThePlateUnderTheParksNotice() throws Exception {
        Intent next = homeHandles(new Intent().putExtra("result", PARK), AddCarToPayActivity.class);
        AddCarToPayActivity byPlate = Robolectric.buildActivity(AddCarToPayActivity.class, next).setup().get();
        TextView notice = byPlate.findViewById(R.id.tv_notice);
        waitUntil(() -> notice.getVisibility() == View.VISIBLE && notice.getText().toString().contains("请输入完整车牌号查询停车费"));
    }

    /**
     * The text goes straight to handleScanResult with no camera. The bar does not split it: the
     * result carries it whole with result code 1000.
     */
    @Test
    public void scannedTextWithABarIsHandedOnWhole() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class, new Intent().putExtra("ext_normal1", 1)).setup().get();
        scan.handleScanResult("ABC|123");
        assertEquals(1000, shadowOf(scan).getResultCode());
        assertEquals("ABC|123", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    /**
     * A link with card_number but no type leads nowhere. The test only checks that home is still
     * running.
     */
    @Test
    public void scannedCardCodeWithoutItsTypeLeavesHomeStanding() throws Exception {
        MainActivity main = homeReceives(new Intent().putExtra("result", "https://pay.pp.example/p?card_number=C1"));
        assertFalse(main.isFinishing());
    }

    /** Home receives the scan screen's answer and opens the screen the server's answer leads to. */
    private Intent homeHandles(Intent scanned, Class<?> screen) throws Exception {
        MainActivity main = homeReceives(scanned);
        // The next started screen must be of the expected class. A different one at the head of
        // the queue keeps the wait going until it times out.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && screen.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        return shadowOf(main).getNextStartedActivity();
    }

    private MainActivity homeReceives(Intent scanned) {
        // Home is only created, not resumed, and is then given the scan result as if returning
        // from the scanner.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).create().get();
        Intent openScan = new Intent(main, QRScanActivity.class).putExtra("ext_normal1", 1);
        // The result below is matched to this intent and request code 1001. Result code 1000 is
        // the one the scan screen finishes with.
        main.startActivityForResult(openScan, 1001);
        // home's permission request at its start and the scan screen
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(openScan, 1000, scanned);
        // the screen handles a result after a short delay
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

}

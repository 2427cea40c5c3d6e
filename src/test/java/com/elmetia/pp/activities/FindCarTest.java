/*
 * Drives the find-my-car screens under Robolectric against the backend rule's server. A scanned
 * pillar code, a tap in the park list and a tap in the offline package list each start a park-map
 * download, and a camera picture leaves a stored photo record. Each test builds the screen and
 * feeds it what a user or the device would give: a scan result, an item click or a picture
 * callback. It then runs the started download service by hand and polls with waitUntil until the
 * views or the app data store show the outcome.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.count;
import static com.elmetia.pp.activities.ScreenTestSupport.row;
import static com.elmetia.pp.activities.ScreenTestSupport.runStartedService;
import static com.elmetia.pp.activities.ScreenTestSupport.text;
import static com.elmetia.pp.activities.ScreenTestSupport.toastText;
import static com.elmetia.pp.activities.ScreenTestSupport.waitUntil;
import static com.elmetia.pp.activities.ScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.services.DownloadParkMapService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Find my car: the parks with indoor maps, their map packages, the bay-number search, the photographed bay. */
@RunWith(RobolectricTestRunner.class)
public class FindCarTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void readTheSchema() {
        // The welcome activity is only constructed, never set up, so its schema statements are
        // read without running its start flow.
        Robolectric.buildActivity(WelcomeActivity.class).get().loadSqlStatements();
    }

    @Test
    public void scannedPillarCodeMarksTheCarOnceTheParkMapIsDownloaded() throws InterruptedException {
        // the code on the pillar next to bay C018: park code 18, point 0002
        FindCarActivity a = scanPillar("180002");
        // Robolectric only records started services, so the test waits for the scan to produce one
        // and then runs it itself.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedService(DownloadParkMapService.class);
        // The park name and the area on two lines appear only once the downloaded map has placed
        // the scanned point.
        waitUntil(() -> withText(a.getWindow().getDecorView(), "华强北地下停车场\nB2C区") != null);
    }

    @Test
    public void pillarCodeOfAnUnknownParkEndsWithAnError() throws InterruptedException {
        scanPillar("990002");
        // Read as the existing comment reads 180002, this code names park 99, which is not the
        // seeded park, so the screen ends with a toast and no download.
        waitUntil(() -> "无法识别的二维码".equals(toastText()));
    }

    /**
     * Taps the QR-code option and then the car-location entry, which must launch a scan for a
     * result, then answers that scan with the code under the "result" extra.
     */
    private FindCarActivity scanPillar(String code) {
        FindCarActivity a = Robolectric.buildActivity(FindCarActivity.class, new Intent()).setup().get();
        a.onClick(a.findViewById(R.id.ll_qrCode));
        a.onClick(a.findViewById(R.id.ll_carLoc));
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // Pins the request code the screen used, so the reply below reaches the screen's handler
        // for it; 1000 is passed as the result code.
        assertEquals(258, scan.requestCode);
        shadowOf(a).receiveResult(scan.intent, 1000, new Intent().putExtra("result", code));
        return a;
    }

    @Test
    public void parkListDownloadsTheMapAndTheBaySearchFindsTheBay() throws InterruptedException {
        // space-number mode's 记录车位 opens the park list with an empty Intent
        FinderParkListActivity parks = Robolectric.buildActivity(FinderParkListActivity.class, new Intent()).setup().get();
        ListView list = parks.findViewById(R.id.lv_parkList);
        // The list fills from the server asynchronously, so the test polls until exactly one park
        // is shown.
        waitUntil(() -> count(list) == 1);
        assertEquals("华强北地下停车场", text(row(list, 0), R.id.tv_name));

        // The row tap starts the map download; once the service has run, the list moves on to the
        // next screen and park 1001's map must be stored.
        shadowOf(list).performItemClick(0);
        runStartedService(DownloadParkMapService.class);
        waitUntil(() -> shadowOf(parks).peekNextStartedActivity() != null);
        assertTrue(AppDataStore.getInstance().hasParkMap(1001));

        // The POI screen is built from the Intent the park list started, so it gets whatever park
        // the list passed on.
        PoiActivity a = Robolectric.buildActivity(PoiActivity.class, shadowOf(parks).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.edt_poi)).setText("018");
        // The search on typed text is run on the main looper after a delay, which this 900 ms idle
        // lets pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        ListView bays = a.findViewById(R.id.lv_poiList);
        waitUntil(() -> count(bays) == 1);
        assertEquals("B2C区C018", text(row(bays, 0), R.id.tv_name));
    }

    @Test
    public void offlinePackageListDownloadsTheParkMap() throws InterruptedException {
        PPOfflineActivity a = Robolectric.buildActivity(PPOfflineActivity.class, new Intent()).setup().get();
        // The all-parks list is found from downloadView's root and the downloaded list from
        // mapView's root.
        ExpandableListView all = a.downloadView.getRootView().findViewById(R.id.city_listview);
        waitUntil(() -> all.getExpandableListAdapter().getGroupCount() == 1 && all.isGroupExpanded(0));
        View park = all.getExpandableListAdapter().getChildView(0, 0, true, null, all);
        assertEquals("华强北地下停车场", text(park, R.id.tv_parkName));
        assertEquals("未下载", text(park, R.id.tv_state));

        // Flat position 1 is the first child, because the expanded group's header takes position
        // 0.
        all.performItemClick(park, 1, 0);
        runStartedService(DownloadParkMapService.class);
        ExpandableListView downloaded = a.mapView.getRootView().findViewById(R.id.city_listview);
        waitUntil(() -> downloaded.getExpandableListAdapter().getGroupCount() == 1
                && "已下载".equals(text(downloaded.getExpandableListAdapter().getChildView(0, 0, true, null, downloaded), R.id.tv_state)));
        // The downloaded package must have filled the store with two POIs for map 1001 under the
        // arguments 2 and 1.
        assertEquals(2, AppDataStore.getInstance().getPoisByMap(1001, 2, 1).size());
    }

    @Test
    public void photographedBayIsRememberedAndShownAgain() throws InterruptedException {
        TakeCarportActivity take = Robolectric.buildActivity(TakeCarportActivity.class,
                new Intent().putExtra("ext_normal1", 1)).setup().get();
        // the camera delivers a picture as the device would
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The camera manager's private callback is read by reflection and called directly with
        // JPEG bytes, as a capture would deliver them.
        com.elmetia.pp.camera.CameraManager.PictureDataCallback camera =
                org.robolectric.util.ReflectionHelpers.getField(com.elmetia.pp.camera.CameraManager.getInstance(), "pictureDataCallback");
        camera.onPictureResult(1000, jpeg.toByteArray());
        // The screen finishes itself after storing the picture, and the toast confirms it.
        waitUntil(take::isFinishing);
        assertEquals("车位照片已记录", com.elmetia.pp.activities.ScreenTestSupport.toastText());

        // A fresh FindCarActivity must load the one stored photo of the latest record into its
        // photo view.
        int record = AppDataStore.getInstance().getLatestPhotoRecordId();
        assertEquals(1, AppDataStore.getInstance().getPhotoInfos(record).size());
        FindCarActivity again = Robolectric.buildActivity(FindCarActivity.class, new Intent()).setup().get();
        waitUntil(() -> again.photoView.photos != null && again.photoView.photos.size() == 1);
    }
}

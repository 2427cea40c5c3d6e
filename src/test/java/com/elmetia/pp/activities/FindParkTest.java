/*
 * Exercises the car-park finding screens under Robolectric against the backend rule's server,
 * signed in as one user standing near the civic centre. Each test opens a screen with the Intent
 * its caller would send and acts on its views. It then checks those views, or polls the server's
 * recorded favourites, shares and contributions until the request arrives. The position is set in
 * two places: the pp.location system property the location service reports from, and the app's
 * cached BDLocation the screens read; the after-step clears the property. The openDetail helper
 * opens the civic-centre detail page, where the favourite, report, fee and navigation tests start.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.model.LatLng;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.services.LocService;
import com.elmetia.pp.views.MainParkLinearLayout;

import app.file.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Finding a car park: map, lists, search, detail, favourites, reports, navigation, routes and offline maps. */
@RunWith(RobolectricTestRunner.class)
public class FindParkTest {

    /**
     * The account signed in before each test; favourites are read back from the server under this
     * number.
     */
    private static final String MOBILE = "13800138019";
    /**
     * The civic-centre park's uuid, against which the detail page, favourites, shares and
     * contributions are all checked.
     */
    private static final String CIVIC = "P440300001";

    @Rule
    public BackendRule backend = new BackendRule();

    /** A fresh install: no folder left by earlier runs; the app makes its own at its start. */
    @BeforeClass
    public static void noFilesFromEarlierRuns() {
        // deletePath removes the folder together with its subfolders, as
        // deletedFolderGoesWithItsSubfolders checks.
        FileUtils.deletePath(AppConfig.StoragePaths.cacheDir);
    }

    @Before
    public void nearTheCivicCentre() {
        // Signing in first makes favourite and report requests go out as this user.
        backend.signIn(MOBILE, "pass1234");
        AppApplication app = AppApplication.getInstance();
        // the tables the start creates from the schema asset
        app.dataCacheManager.sqlStatements.addAll(FileUtils.readAssetLines(app, "sqls"));
        // The default position, near the civic centre;
        // freeTabMarksTheFreeParkAroundTheDefaultPosition moves it before opening its map.
        standAt(22.5433, 114.0582);
    }

    @After
    public void clearLocation() {
        // System properties live for the whole JVM, so without clearing, one test's position would
        // carry into the next.
        System.clearProperty("pp.location");
    }

    /** The location stand-in's position, as the location service hands it to the app. */
    private void standAt(double lat, double lng) {
        // The property reads "lat,lng,city", for the default position "22.5433,114.0582,深圳市".
        System.setProperty("pp.location", lat + "," + lng + ",深圳市");
        // The cached location is changed in place too, so screens that read it before any fix see
        // the same point.
        BDLocation here = AppApplication.getInstance().dataCacheManager.location;
        here.setLatitude(lat);
        here.setLongitude(lng);
    }

    @Test
    public void mapListsTheParksAroundWithTheirFreeSpaces() throws Exception {
        Intent intent = new Intent().putExtra("isLoc", true);
        FindParkActivity map = Robolectric.buildActivity(FindParkActivity.class, intent).setup().get();
        // the location service reports the stand-in's position to the open screens
        Robolectric.buildService(LocService.class).create().startCommand(0, 1);
        // the panel refreshes a second after the first fix
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainParkLinearLayout parks = map.findViewById(R.id.ll_park_list);
        waitUntil(() -> withText(parks, "市民中心停车场") != null);
        // The name label sits deeper than its row; the loop climbs parents until one holds
        // tv_balance, the free-space text that must contain the seeded 86.
        View row = (View) withText(parks, "市民中心停车场").getParent();
        while (row.findViewById(R.id.tv_balance) == null) {
            row = (View) row.getParent();
        }
        assertTrue(text(row, R.id.tv_balance).contains("86"));
    }

    @Test
    public void parkListIsSortedByDistance() throws Exception {
        // The list is centred on 22.545,114.075 and asked for parks shown on the Baidu map, so it
        // does not depend on the default position.
        Intent intent = new Intent().putExtra("ext_normal1", FindParkActivity.ParkListTo.BAIDU_MAP)
                .putExtra("lat", 22.545).putExtra("lng", 114.075).putExtra("type", MarkerType.PARK);
        ParkListActivity list = Robolectric.buildActivity(ParkListActivity.class, intent).setup().get();
        ListView parks = list.findViewById(R.id.park_list);
        // Picks the third distance option, wide enough that all three seeded parks must appear,
        // nearest first.
        list.findViewById(R.id.rl_distance_3).performClick();
        waitUntil(() -> count(parks) == 3);
        assertEquals("福华路免费停车场", ((Poi) rows(parks).getItem(0)).getName());
        assertEquals("华强北地下停车场", ((Poi) rows(parks).getItem(1)).getName());
        assertEquals("市民中心停车场", ((Poi) rows(parks).getItem(2)).getName());
    }

    @Test
    public void searchFindsASeededParkAndRefusesAnEmptyKeyword() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        EditText box = search.findViewById(R.id.et_popSearch);
        LinearLayout results = search.findViewById(R.id.view_container);

        // A keyword of spaces only must start no request: no progress bar, and no "no result"
        // message either.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(search.findViewById(R.id.progress).getVisibility() == View.VISIBLE);
        assertEquals(null, withText(results, search.getString(R.string.promt_no_search_result)));

        // Typing alone, without the search key, starts the search once the looper idles; the civic
        // centre's address shows it was found.
        box.setText("市民中心");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitUntil(() -> withText(results, "福田区福中三路2001号") != null);
    }

    @Test
    public void clearingTheBoxBeforeTheAnswerKeepsTheHistory() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        EditText box = search.findViewById(R.id.et_popSearch);
        box.setText("市民中心");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Clearing the box right after sending, before any answer, must leave the history panel
        // rl_collection visible.
        box.setText("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_collection).getVisibility());
    }

    @Test
    public void parkDetailShowsTheTariff() throws Exception {
        ParkDetailActivity detail = openDetail();
        View fees = detail.findViewById(R.id.fee_list_view);
        // The seeded tariff's rows: a per-hour unit and a 5 yuan price.
        assertNotNull(withText(fees, "每小时"));
        assertNotNull(withText(fees, "5元"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_fee_rule).getVisibility());
    }

    @Test
    public void favouriteParkIsInTheFavourites() throws Exception {
        ParkDetailActivity detail = openDetail();
        detail.findViewById(R.id.iv_collect).performClick();
        // The favorites array may be absent until the first favourite, hence the null check before
        // contains.
        waitUntil(() -> backend.server.user(MOBILE).getJSONArray("favorites") != null
                && backend.server.user(MOBILE).getJSONArray("favorites").contains(CIVIC));

        CollectedParkActivity favourites = Robolectric.buildActivity(CollectedParkActivity.class, new Intent()).setup().get();
        ListView list = favourites.findViewById(R.id.park_list);
        waitUntil(() -> count(list) == 1);
        // Favourites rows are ParkDetail items, so their uuid is compared with the park just
        // collected.
        assertEquals(CIVIC, ((com.elmetia.pp.models.ParkDetail) rows(list).getItem(0)).getUuid());
    }

    @Test
    public void sharedFreeSpacesAndReportedErrorsReachTheServer() throws Exception {
        ParkDetailActivity detail = openDetail();
        // The correct-info row opens the CommitParking share screen, checked by class name.
        detail.findViewById(R.id.rl_correct).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommitParking.class.getName(), share.getComponent().getClassName());
        CommitParking commit = Robolectric.buildActivity(CommitParking.class, share).setup().get();
        commit.findViewById(R.id.tv_submit).performClick();
        // Submitting with no count chosen is refused with a toast before any request.
        assertEquals("车位数不能为空", toastText());
        // The seeded share count is taken first so the wait notices a new share.
        int seeded = backend.server.data().getJSONArray("shares").size();
        // The more-than-10 choice sends at once, and the server records it as ">10".
        commit.findViewById(R.id.iv_moreThan10).performClick();
        waitUntil(() -> backend.server.data().getJSONArray("shares").size() > seeded);
        JSONObject shared = backend.server.data().getJSONArray("shares").getJSONObject(0);
        assertEquals(CIVIC, shared.getString("park_uuid"));
        assertEquals(">10", shared.getString("realtime"));

        ParkDetailActivity again = openDetail();
        // The space-correction button opens the amend screen, where 350 is entered as the space
        // count and must appear in the stored contribution.
        again.findViewById(R.id.btn_correct_park_space).performClick();
        Intent amend = shadowOf(again).getNextStartedActivity();
        assertEquals(AmendParkSpaceInfoActivity.class.getName(), amend.getComponent().getClassName());
        AmendParkSpaceInfoActivity report = Robolectric.buildActivity(AmendParkSpaceInfoActivity.class, amend).setup().get();
        ((EditText) report.findViewById(R.id.edt_parkingNum)).setText("350");
        report.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> backend.server.data().getJSONArray("contributions") != null
                && !backend.server.data().getJSONArray("contributions").isEmpty());
        JSONObject correction = backend.server.data().getJSONArray("contributions").getJSONObject(0);
        assertEquals("correct", correction.getString("kind"));
        assertEquals(CIVIC, correction.getString("uuid"));
        assertTrue(correction.toJSONString(), correction.toJSONString().contains("350"));
    }

    @Test
    public void chargeReportWithoutAPhotoReachesTheServer() throws Exception {
        // Drops charge_fees from the first seeded park before its detail page loads.
        backend.server.data().getJSONArray("parks").getJSONObject(0).remove("charge_fees");
        AmendParkChargeInfoActivity report = openChargeReport();
        ((EditText) report.findViewById(R.id.edt_otherInfo)).setText("每小时6元");
        report.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> backend.server.data().getJSONArray("contributions") != null
                && !backend.server.data().getJSONArray("contributions").isEmpty());
        JSONObject correction = backend.server.data().getJSONArray("contributions").getJSONObject(0);
        assertEquals(CIVIC, correction.getString("uuid"));
        assertEquals("每小时6元", correction.getString("remark"));
        // Sent with no photo, the contribution carries no charge_image key at all.
        assertFalse(correction.containsKey("charge_image"));
    }

    @Test
    public void chargeReportWithAPhotoSendsItsPicture() throws Exception {
        AmendParkChargeInfoActivity report = openChargeReport();
        // the album hands back a picture
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the picked file's Uri back as an album result with request code 1000, as the
        // screen would receive it.
        report.onActivityResult(1000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        report.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> backend.server.data().getJSONArray("contributions") != null
                && !backend.server.data().getJSONArray("contributions").isEmpty());
        JSONObject correction = backend.server.data().getJSONArray("contributions").getJSONObject(0);
        // The picture is uploaded before the report, which then carries the server's files/
        // address for it.
        assertTrue(correction.toJSONString(), correction.getString("charge_image").startsWith(backend.server.baseUrl() + "files/"));
    }

    @Test
    public void freeTabMarksTheFreeParkAroundTheDefaultPosition() throws Exception {
        // Stands by the free park so it falls among the parks marked around the position.
        standAt(22.548359, 114.066152);
        FindParkActivity map = Robolectric.buildActivity(FindParkActivity.class, new Intent().putExtra("isLoc", true)).setup().get();
        Robolectric.buildService(LocService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The mode button opens a dialog whose free option switches the map to free parks.
        map.findViewById(R.id.tv_poiMode).performClick();
        shownDialog().findViewById(R.id.tv_free).performClick();
        // a tap on the park's place on the map opens its card once its marker is there
        Point at = map.mapView.getMap().getProjection().toScreenLocation(new LatLng(22.5486, 114.0665));
        View surface = map.mapView.getChildAt(0);
        // Markers arrive asynchronously, so each poll taps again until the card shows the free
        // park's name.
        waitUntil(() -> {
            tap(surface, at.x, at.y - 8);
            return "福华路免费停车场".equals(text(map.getWindow().getDecorView(), R.id.tv_poi_park_name));
        });
    }

    @Test
    public void addedParkReachesTheServer() throws Exception {
        AddParkActivity add = filledAddPark();
        add.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> backend.server.data().getJSONArray("contributions") != null
                && !backend.server.data().getJSONArray("contributions").isEmpty());
        JSONObject added = backend.server.data().getJSONArray("contributions").getJSONObject(0);
        // A new park is sent as a contribution of kind "collect", with its name in the body.
        assertEquals("collect", added.getString("kind"));
        assertTrue(added.toJSONString(), added.toJSONString().contains("福中路临时停车场"));
    }

    /** A free roadside park, named and placed, ready to be sent. */
    private static AddParkActivity filledAddPark() {
        // The position the new park is placed at; the form then sets a name, a free charge and a
        // roadside type.
        Intent intent = new Intent().putExtra("lat", 22.5440).putExtra("lng", 114.0600);
        AddParkActivity add = Robolectric.buildActivity(AddParkActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edt_parkingName)).setText("福中路临时停车场");
        add.findViewById(R.id.rl_chargeTypeFree).performClick();
        add.findViewById(R.id.rl_parkingTypeSide).performClick();
        return add;
    }

    @Test
    public void addedParkThatTheServerDoesNotTakeKeepsItsPage() throws Exception {
        AddParkActivity add = filledAddPark();
        // With the server stopped, the commit fails; once its progress dialog closes, the page
        // must stay open so the entry is not lost.
        backend.server.stop();
        add.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> !add.isDialogShowing());
        assertFalse(add.isFinishing());
    }

    @Test
    public void feeCalculatorGivesTheTariffsFee() throws Exception {
        ParkDetailActivity detail = openDetail();
        detail.findViewById(R.id.btn_calculate).performClick();
        FeeCalculateActivity calculator = Robolectric.buildActivity(FeeCalculateActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // the default 1 h 30 min: the first 30 minutes are free, then one started hour at 5 yuan
        assertEquals("1时30", text(calculator.getWindow().getDecorView(), R.id.tv_parking_time));
        calculator.findViewById(R.id.btn_calculate).performClick();
        assertEquals("¥ 5", text(calculator.getWindow().getDecorView(), R.id.tv_price));
        calculator.findViewById(R.id.tv_correct).performClick();
        Intent report = shadowOf(calculator).getNextStartedActivity();
        assertEquals(AmendParkingInfoActivity.class.getName(), report.getComponent().getClassName());
        AmendParkingInfoActivity amend = Robolectric.buildActivity(AmendParkingInfoActivity.class, report).setup().get();
        // The report screen opened from the calculator is titled "我要报错".
        assertEquals("我要报错", amend.titleText.getText().toString());
        // no photo taken: the report goes out at once, with no upload
        ((EditText) amend.findViewById(R.id.edt_otherInfo)).setText("入口已改到福中三路");
        amend.findViewById(R.id.btn_commit).performClick();
        waitUntil(() -> backend.server.data().getJSONArray("contributions") != null
                && !backend.server.data().getJSONArray("contributions").isEmpty());
        assertEquals("入口已改到福中三路", backend.server.data().getJSONArray("contributions").getJSONObject(0).getString("remark"));
    }

    @Test
    public void navigationStartsTheGuide() throws Exception {
        ParkDetailActivity detail = openDetail();
        detail.findViewById(R.id.iv_nav).performClick();
        // Idles a second so the delayed start of navigation runs before the started Intent is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent guide = shadowOf(detail).getNextStartedActivity();
        assertEquals(BDNavGuideActivity.class.getName(), guide.getComponent().getClassName());
        BDNavGuideActivity screen = Robolectric.buildActivity(BDNavGuideActivity.class, guide).setup().get();
        assertFalse(screen.isFinishing());
        // The guide screen's first content child is a TextView that must show the civic centre's
        // position, 22.5431,114.0579.
        TextView shown = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("22.5431,114.0579"));
    }

    @Test
    public void routePlanShowsTheComputedDistance() throws Exception {
        RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, routeToHuaqiangbei()).setup().get();
        TextView distance = route.findViewById(R.id.route_dis);
        waitUntil(() -> distance.getText().toString().startsWith("驾车距离"));
        // The expected value uses the same DistanceUtil between the default position and the
        // Huaqiangbei park, truncated to whole metres and formatted as the screen formats it.
        int metres = (int) com.baidu.mapapi.utils.DistanceUtil.getDistance(
                new com.baidu.mapapi.model.LatLng(22.5433, 114.0582), new com.baidu.mapapi.model.LatLng(22.5466, 114.0855));
        assertEquals(route.getString(R.string.driving_distance, com.elmetia.pp.helpers.DistanceFormatter.format((double) metres)),
                distance.getText().toString());
    }

    /** The route screens' Intent to the Huaqiangbei car park. */
    private static Intent routeToHuaqiangbei() {
        return new Intent().putExtra("lat", 22.5466).putExtra("lng", 114.0855).putExtra("name", "华强北地下停车场");
    }

    /** The device's sensors, with the orientation sensor that the route plan's compass listens to. */
    private static android.hardware.SensorManager withCompass() {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) AppApplication.getInstance()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        // Registers an orientation sensor so getDefaultSensor finds one for the compass to listen
        // to.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
        return sensors;
    }

    @Test
    public void routePlanBeforeAnyFixEndsItsWait() throws Exception {
        // With no cached location, the screen has no fix to plan from.
        AppApplication.getInstance().dataCacheManager.location = null;
        android.hardware.SensorManager sensors = withCompass();
        RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, routeToHuaqiangbei()).setup().get();
        // One orientation event with an azimuth of 90 degrees; two seconds later, the wait dialog
        // must be gone.
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ORIENTATION), new float[] {90, 0, 0}).build());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(route.isDialogShowing());
    }

    @Test
    public void routePlanCompassStopsWhileTheScreenIsAway() {
        android.hardware.SensorManager sensors = withCompass();
        org.robolectric.android.controller.ActivityController<RoutePlanActivity> route =
                Robolectric.buildActivity(RoutePlanActivity.class, routeToHuaqiangbei()).setup();
        // Pausing must unregister the compass listener, and resuming must register exactly one
        // again.
        route.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        route.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void routeDetailWithoutAFixOrAnAnswerEndsItsWait() {
        // No cached location, and the route service's answer below is null: the wait must still
        // end, and a null result must not throw.
        AppApplication.getInstance().dataCacheManager.location = null;
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, routeToHuaqiangbei()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(detail.isDialogShowing());
        // the route service may answer with no result at all
        detail.onGetDrivingRouteResult(null);
    }

    @Test
    public void deletedFolderGoesWithItsSubfolders() throws Exception {
        // Builds root/1001/b2 holding one file, so deletePath has to remove a file two folders
        // down as well as the folders.
        File root = java.nio.file.Files.createTempDirectory("parkmap").toFile();
        File floor = new File(root, "1001/b2");
        assertTrue(floor.mkdirs());
        new FileOutputStream(new File(floor, "1001.txt")).close();
        FileUtils.deletePath(root.getPath());
        assertFalse(root.exists());
    }

    @Test
    public void offlineCityMapDownloadCompletes() throws Exception {
        BdOfflineActivity offline = Robolectric.buildActivity(BdOfflineActivity.class, new Intent()).setup().get();
        offline.findViewById(R.id.all_city).performClick();
        View city = findCityRow(offline.getWindow().getDecorView(), "深圳市");
        assertNotNull(city);
        // viewClick on the city row starts the download; the loop idles 500 ms at a time, 30 times
        // at most, so 15 s of simulated time, until the update is finished.
        offline.viewClick(city);
        for (int i = 0; i < 30 && !finished(340); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(finished(340));
    }

    private boolean finished(int cityId) {
        // getUpdateInfo is null until a download is known; done means a ratio of 100 together with
        // the FINISHED status.
        MKOLUpdateElement e = AppApplication.getInstance().offlineMap.getUpdateInfo(cityId);
        return e != null && e.ratio == 100 && e.status == MKOLUpdateElement.FINISHED;
    }

    /** The city row (its clickable city_layout) of a hot-city list. */
    private View findCityRow(View root, String name) {
        // First looks for the label in the laid-out tree; failing that, it builds each row of the
        // hot-city adapter with getView, returning the city_layout that holds the name, or null if
        // none does.
        View label = withText(root, name);
        if (label == null) {
            ListView hot = root.findViewById(R.id.city_listview);
            for (int i = 0; hot != null && i < rows(hot).getCount(); i++) {
                View row = rows(hot).getView(i, null, hot);
                View found = withText(row, name);
                if (found != null && row.findViewById(R.id.city_layout) != null
                        && withText(row.findViewById(R.id.city_layout), name) != null) {
                    return row.findViewById(R.id.city_layout);
                }
            }
            return null;
        }
        View v = label;
        // From a found label, climbs parents until the one with id city_layout; it returns null if
        // the root is reached first.
        while (v != null && v.getId() != R.id.city_layout) {
            v = v.getParent() instanceof ViewGroup ? (View) v.getParent() : null;
        }
        return v;
    }

    private AmendParkChargeInfoActivity openChargeReport() throws InterruptedException {
        ParkDetailActivity detail = openDetail();
        detail.findViewById(R.id.btn_correct_charge_info).performClick();
        // The charge-correction button's Intent is built straight into the report screen.
        return Robolectric.buildActivity(AmendParkChargeInfoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private ParkDetailActivity openDetail() throws InterruptedException {
        Intent intent = new Intent().putExtra("park_uuid", CIVIC);
        ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_name);
        // The name is polled until it starts with the park's name, since the detail loads
        // asynchronously and the text may carry more after the name.
        waitUntil(() -> name.getText().toString().startsWith("市民中心停车场"));
        return detail;
    }
}

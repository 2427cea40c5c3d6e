package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.count;
import static com.elmetia.pp.activities.ScreenTestSupport.row;
import static com.elmetia.pp.activities.ScreenTestSupport.text;
import static com.elmetia.pp.activities.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.ParkMap;
import com.elmetia.pp.util.DesUtils;
import com.elmetia.pp.util.JsonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Find my car (issue 19): the bay-number search over a park's stored indoor-map points. */
@RunWith(RobolectricTestRunner.class)
public class FindCarTest {
    /** The key the store reads its map points with (AppDataStore's own constant, as the code gives it). */
    private static final String POI_KEY = "YOUR_POI_DATA_KEY";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void readTheSchema() {
        Robolectric.buildActivity(WelcomeActivity.class).get().loadSqlStatements();
    }

    private static FinderPoi bay(int id, String name) {
        FinderPoi p = new FinderPoi();
        p.setId(id);
        p.setPark_id(1001);
        p.setMap_id(1);
        p.setPoi_name(DesUtils.encrypt(name, POI_KEY));
        p.setPoi_floor_name("B2");
        p.setPoi_x(DesUtils.encrypt("120", POI_KEY));
        p.setPoi_y(DesUtils.encrypt("80", POI_KEY));
        p.setType(1);
        p.setArea(DesUtils.encrypt("A区", POI_KEY));
        p.setNearby(DesUtils.encrypt("电梯旁", POI_KEY));
        return p;
    }

    @Test
    public void bayNumberSearchFindsTheBay() throws InterruptedException {
        List<City> cities = JsonUtil.fromJsonArray(backend.server.data().getJSONArray("finder").toJSONString(), City.class);
        AppDataStore.getInstance().saveCities(cities);
        ParkMap map = new ParkMap();
        map.setId(1);
        map.setPark_id(1001);
        map.setMap_name("B2");
        List<FinderPoi> bays = new ArrayList<>();
        bays.add(bay(1, "B2-018"));
        bays.add(bay(2, "B2-019"));
        bays.add(bay(3, "C1-007"));
        map.setPoi(bays);
        AppDataStore.getInstance().saveParkMaps(Collections.singletonList(map));
        FinderPark park = AppDataStore.getInstance().getPark(440300, 1001);

        Intent intent = new Intent().putExtra("ext_normal1", "FinderParkListActivity").putExtra("ext_normal2", park);
        PoiActivity a = Robolectric.buildActivity(PoiActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.edt_poi)).setText("018");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        ListView list = a.findViewById(R.id.lv_poiList);
        waitUntil(() -> count(list) == 1);
        assertTrue(text(row(list, 0), R.id.tv_name).contains("B2-018"));
    }

    @Test
    public void photographedBayIsRememberedAndShownAgain() throws InterruptedException {
        TakeCarportActivity take = Robolectric.buildActivity(TakeCarportActivity.class,
                new Intent().putExtra("ext_normal1", 1)).setup().get();
        // the camera delivers a picture as the device would
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        com.elmetia.pp.camera.CameraManager.PictureDataCallback camera =
                org.robolectric.util.ReflectionHelpers.getField(com.elmetia.pp.camera.CameraManager.getInstance(), "pictureDataCallback");
        camera.onPictureResult(1000, jpeg.toByteArray());
        waitUntil(take::isFinishing);
        assertEquals("车位照片已记录", com.elmetia.pp.activities.ScreenTestSupport.toastText());

        int record = AppDataStore.getInstance().getLatestPhotoRecordId();
        assertEquals(1, AppDataStore.getInstance().getPhotoInfos(record).size());
        FindCarActivity again = Robolectric.buildActivity(FindCarActivity.class, new Intent()).setup().get();
        waitUntil(() -> again.photoView.photos != null && again.photoView.photos.size() == 1);
    }
}

/*
 * Shows a map centred on coordinates passed in the launching intent's lat_extra and lng_extra
 * extras. The my-location layer is on, zoom gestures are allowed, and the zoom and scale controls
 * are hidden. Pause, resume and destroy are forwarded to the MapView.
 */
package com.elmetia.pp.activitys;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.elmetia.pp.R;

public class OfflineMapPreviewActivity extends BaseActivity {
    private final static String TAG = OfflineMapPreviewActivity.class.getSimpleName();
    private MapView mapView;
    private BaiduMap baiduMap;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_preview);
        initViews();
        titleView.setText(R.string.tit_preview);
        mapView = (MapView) findViewById(R.id.mapView);
        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // Uses NORMAL location mode with direction shown and no custom marker icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        try {
            // Missing extras default to 0, 0. Any exception while centring is caught, and the map
            // keeps its initial position.
            LatLng ll = new LatLng(getIntent().getDoubleExtra("lat_extra", 0), getIntent().getDoubleExtra("lng_extra", 0));
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(u);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView gets its destroy callback after the activity's own.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the map follows the activity's lifecycle.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}

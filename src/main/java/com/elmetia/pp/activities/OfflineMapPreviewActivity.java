/*
 * Shows a Baidu map centred on coordinates passed in the launching intent, with the my-location
 * layer on and the on-screen zoom and scale controls hidden. onCreate builds the header and the
 * map. onPause, onResume and onDestroy are then forwarded to the MapView so the map follows the
 * activity lifecycle.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.elmetia.pp.R;

public class OfflineMapPreviewActivity extends BaseActivity {
    private static final String TAG = OfflineMapPreviewActivity.class.getSimpleName();

    private MapView mapView;
    private BaiduMap baiduMap;

    private void initView() {
        initHeader();
        titleText.setText(R.string.check_map);
        mapView = (MapView) findViewById(R.id.view_baiduMap);
    }

    /**
     * Looks up the MapView again and takes its BaiduMap. Pinch zoom stays enabled even though the
     * zoom buttons are hidden.
     */
    void initMap() {
        mapView = (MapView) findViewById(R.id.view_baiduMap);
        baiduMap = mapView.getMap();

        baiduMap.setMyLocationEnabled(true);
        // NORMAL mode draws the user's position without moving the map to follow it, so the map
        // stays centred on the passed coordinates.
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfigeration(configuration);
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);

        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        // A missing "lat_extra" or "lng_extra" defaults to 0.0, so an intent without extras
        // animates the map to latitude 0, longitude 0. Any exception while centring is swallowed
        // and the map keeps its default position.
        try {
            LatLng ll = new LatLng(getIntent().getDoubleExtra("lat_extra",0d),getIntent().getDoubleExtra("lng_extra",0d));
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(u);
        } catch (Exception e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_offlinemap_preview);
        setPageTag("OfflineMapPreviewActivity");
        initView();
        initMap();
    }

    /**
     * mapView is assigned in onCreate, so each of these lifecycle forwards depends on onCreate
     * having run first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }



}

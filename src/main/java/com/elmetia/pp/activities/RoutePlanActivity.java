/*
 * Shows a driving route on a map, from the device's location to coordinates given in the launching
 * intent. The screen adds a compass-driven location marker, zoom buttons, traffic and satellite
 * toggles, and a header button that opens the step list. The first onResume centres the map on the
 * cached location and, one second later, starts an asynchronous driving search.
 * onGetDrivingRouteResult then draws the first route, fits the camera to it, and keeps its steps
 * and distance for openRouteDetail. Map type and traffic state live in static fields of
 * FindParkActivity, so they are shared with that screen and reapplied on each resume.
 */
package com.elmetia.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.models.RouteStepDetail;
import com.elmetia.pp.utils.map.overlay.BaseRouteOverlay;
import com.elmetia.pp.utils.map.overlay.RouteOverlay;

import java.util.ArrayList;

public class RoutePlanActivity extends BaseActivity implements
        OnGetRoutePlanResultListener {

    /**
     * Location used for the marker and for centring. It is set from the application cache at
     * creation and replaced by handleAction code 102.
     */
    BDLocation currentLocation;
    private boolean firstLocate = true;

    LatLng destination;
    BaiduMap baiduMap;
    private MapView mapView;
    RoutePlanSearch routeSearch = null;

    private TextView distanceView;

    ImageView decreaseButton;
    ImageView increaseButton;

    /**
     * Stays null until a driving search succeeds; openRouteDetail does nothing while it is null.
     */
    private ArrayList<RouteStepDetail> stepDetails;

    private int distance;

    private SensorManager sensorManager;
    private Sensor compassSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_routeplan);

        setPageTag("RoutePlanActivity");
        ServiceHelper.startLocService(this);

        loadIntentLocation();
        initViews();
        initSensor();

        showLoadingOptions(R.string.promt_route_planning, false, false);
    }

    /**
     * Missing lat or lng extras default to 0. The cached location may still be null here, which
     * onSensorChanged and moveToCurrentLocation both check for.
     */
    void loadIntentLocation() {
        destination = new LatLng(this.getIntent().getDoubleExtra("lat", 0),
                this.getIntent().getDoubleExtra("lng", 0));
        currentLocation = AppApplication.getInstance().dataCacheManager.location;
    }

    private void initViews() {

        initHeader();
        titleText.setText("");

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("");
        distanceView = (TextView) findViewById(R.id.route_dis);

        decreaseButton = (ImageView) findViewById(R.id.decrease);
        increaseButton = (ImageView) findViewById(R.id.increase);

        initMap();
    }

    private void initMap() {

        mapView = (MapView) findViewById(R.id.view_baiduMap);
        baiduMap = mapView.getMap();

        baiduMap.setMyLocationEnabled(true);
        // Zoom level 17 is only the starting view; a successful route result refits the camera
        // with zoomToSpan.
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.zoomTo(17);
        baiduMap.animateMapStatus(statusUpdate);
        // The second argument enables direction display, so the bearing passed in MyLocationData
        // turns the marker; null keeps the default marker icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        baiduMap.setMapType(FindParkActivity.mapType);
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        // Created here, before onResume can schedule planRoute, which issues its search on this
        // object.
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Re-checks the zoom buttons after every finished camera change, whether it came
                // from gestures, buttons or zoomToSpan.
                updateZoomButtons();
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent e) {
            // For the orientation sensor, values[0] is the azimuth in degrees. It is stored even
            // without a location, so handleAction can reuse the latest bearing.
            bearing = e.values[SensorManager.DATA_X];
            if (currentLocation == null) {
                return;
            }
            // Each reading rebuilds the marker from the stored location plus the new bearing, so
            // the marker's position changes only when currentLocation does.
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(currentLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(bearing)
                    .latitude(currentLocation.getLatitude())
                    .longitude(currentLocation.getLongitude()).build();
            baiduMap.setMyLocationData(data);
        }
    };
    float bearing;

    /**
     * Only the sensor handles are fetched here. Registration happens in onResume, and removal in
     * onPause and onDestroy.
     */
    void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Baidu MapView needs the activity lifecycle forwarded to it: onResume here, onPause and
        // onDestroy below.
        mapView.onResume();
        // Picks up map type and traffic values that may have changed in FindParkActivity's static
        // fields while this screen was paused.
        refreshMapSettings();
        // The compass runs only while the screen shows; onPause stops it.
        sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_FASTEST);
        // firstResume makes the centring and the delayed route search happen once per activity
        // instance, not on every return to the screen.
        if (firstResume) {
            firstResume = false;
            moveToCurrentLocation();
            msgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    planRoute();
                }
            }, 1000);
        }
    }

    void refreshMapSettings() {
        baiduMap.setMapType(FindParkActivity.mapType);
        baiduMap.setTrafficEnabled(FindParkActivity.trafficEnabled);
        // The mode button shows as selected for any map type other than MAP_TYPE_NORMAL.
        if (FindParkActivity.mapType == BaiduMap.MAP_TYPE_NORMAL) {
            findViewById(R.id.map_mode).setSelected(false);
        } else {
            findViewById(R.id.map_mode).setSelected(true);
        }
        findViewById(R.id.map_traffic).setSelected(FindParkActivity.trafficEnabled);
    }

    protected void updateZoomButtons() {
        // Compares exactly against the limits. At the minimum zoom the minus button is disabled
        // and given its pressed drawable.
        if (baiduMap.getMapStatus().zoom == baiduMap.getMinZoomLevel()) {
            decreaseButton.setEnabled(false);
            decreaseButton.setImageResource(R.drawable.pp_findpark_decrease_press);
        } else {
            // The button is re-enabled, and its selector restored, only when it was disabled, so
            // ordinary zoom changes do not reset its image.
            if (!decreaseButton.isEnabled()) {
                decreaseButton.setEnabled(true);
                decreaseButton.setImageResource(R.drawable.pp_findpark_decrease_selector);
            }
        }

        if (baiduMap.getMapStatus().zoom == baiduMap.getMaxZoomLevel()) {
            increaseButton.setEnabled(false);
            increaseButton.setImageResource(R.drawable.pp_findpark_increase_press);
        } else {
            if (!increaseButton.isEnabled()) {
                increaseButton.setEnabled(true);
                increaseButton.setImageResource(R.drawable.pp_findpark_increase_selector);
            }
        }
    }

    void planRoute() {
        // This local shadows the field, so the route starts from the cache's current fix rather
        // than from the location handleAction stored in the field.
        BDLocation currentLocation = AppApplication.getInstance().dataCacheManager.location;
        // Without a fix there is no start point: the wait ends and the map stays without a route.
        if (currentLocation == null) {
            dismissLoading();
            return;
        }
        PlanNode start = PlanNode.withLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        PlanNode end = PlanNode.withLocation(destination);
        try {
            routeSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(start).to(end));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The compass listener is removed before the map pauses, so no further readings reach
        // setMyLocationData.
        sensorManager.unregisterListener(sensorListener);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown clears the location layer and overlays before mapView.onDestroy, then nulls
        // mapView, releases the route search and removes the compass listener again.
        baiduMap.setMyLocationEnabled(false);
        baiduMap.clear();
        mapView.onDestroy();
        mapView = null;
        routeSearch.destroy();
        sensorManager.unregisterListener(sensorListener);
        super.onDestroy();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_txt_right:
                openRouteDetail();
                break;
            case R.id.map_traffic:
                // The old selection state is read before it is flipped. Example: from unselected,
                // traffic is turned on, the shared flag becomes true and the button becomes
                // selected.
                baiduMap.setTrafficEnabled(!view.isSelected());
                FindParkActivity.trafficEnabled = !view.isSelected();
                view.setSelected(view.isSelected() ? false : true);
                break;
            case R.id.map_mode:
                // Selected means satellite is showing. A tap then switches to MAP_TYPE_NORMAL,
                // stores that for FindParkActivity and clears the selection; a tap while
                // unselected does the reverse.
                baiduMap.setMapType(view.isSelected() ? BaiduMap.MAP_TYPE_NORMAL : BaiduMap.MAP_TYPE_SATELLITE);
                FindParkActivity.mapType = view.isSelected() ? BaiduMap.MAP_TYPE_NORMAL : BaiduMap.MAP_TYPE_SATELLITE;
                view.setSelected(view.isSelected() ? false : true);
                break;
            case R.id.increase:
                // Zoom requests step one level from the current status, and the limit check reads
                // the status right after the animated request. The opposite button is re-enabled
                // because a step in this direction moves away from its limit.
                MapStatusUpdate update1 = MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom + 1);
                baiduMap.animateMapStatus(update1);
                if (baiduMap.getMapStatus().zoom == baiduMap
                        .getMaxZoomLevel()) {
                    view.setEnabled(false);
                    ((ImageView) view).setImageResource(R.drawable.pp_findpark_increase_press);
                }
                findViewById(R.id.decrease).setEnabled(true);
                ((ImageView) findViewById(R.id.decrease))
                        .setImageResource(R.drawable.pp_findpark_decrease_selector);
                break;
            case R.id.decrease:
                MapStatusUpdate update2 = MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom - 1);
                baiduMap.animateMapStatus(update2);
                if (baiduMap.getMapStatus().zoom == baiduMap
                        .getMinZoomLevel()) {
                    view.setEnabled(false);
                    ((ImageView) view).setImageResource(R.drawable.pp_findpark_decrease_press);
                }
                findViewById(R.id.increase).setEnabled(true);
                ((ImageView) findViewById(R.id.increase))
                        .setImageResource(R.drawable.pp_findpark_increase_selector);
                break;
            case R.id.center:
                moveToCurrentLocation();
                break;
        }
    }

    private void openRouteDetail() {
        if (stepDetails != null) {
            Intent intent = new Intent(RoutePlanActivity.this,
                    RouteDetailActivity.class);
            // Passes the step list under "detail_list" and the formatted distance under
            // "tag_disance".
            intent.putExtra("detail_list", stepDetails);
            intent.putExtra("tag_disance", DistanceFormatter.format((double) distance));
            startActivity(intent);
        }
    }

    /**
     * Reset to -1 whenever a new route overlay is drawn.
     */
    int selectedMarkerIndex = -1;


    /**
     * Holds the last drawn overlay, which is also the map's marker click listener.
     */
    RouteOverlay routeOverlay = null;
    boolean showEndpoints = false;
    /**
     * Supplies start and end marker icons to BaseRouteOverlay, returning them only while
     * showEndpoints is true and null otherwise.
     */
    private class RouteOverlayWithIcons extends BaseRouteOverlay {

        public RouteOverlayWithIcons(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarkerIcon() {
            return showEndpoints ? BitmapDescriptorFactory.fromResource(R.drawable.pp_route_plan_start):null;
        }

        @Override
        public BitmapDescriptor getEndMarkerIcon() {
            return showEndpoints ? BitmapDescriptorFactory.fromResource(R.drawable.pp_route_plan_end):null;
        }
    }

    /**
     * Animates the camera to the stored location without changing zoom; it does nothing when no
     * location is stored yet.
     */
    private void moveToCurrentLocation() {
        if (currentLocation != null) {
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory
                    .newLatLng((new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
            baiduMap.animateMapStatus(statusUpdate);
        }
    }

    boolean firstResume = true;

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Loading is dismissed before any check, so it ends for every outcome of the search.
        dismissLoading();
        if (result != null) {
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                // route
                // not
                // exist
            } else {
                // route
                // exist
            }
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        // On success the first route line is drawn and the camera is fitted to it. The zoom
        // buttons are then re-evaluated because zoomToSpan changes the zoom level.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            selectedMarkerIndex = -1;
            BaseRouteOverlay overlay = new RouteOverlayWithIcons(baiduMap);
            routeOverlay = overlay;
            // The new overlay becomes the marker click listener, so marker taps reach the newest
            // route.
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
            updateZoomButtons();

            stepDetails = new ArrayList<>();
            // Steps and distance are kept for openRouteDetail; unlike in RouteDetailActivity, no
            // blank rows are added here.
            DrivingRouteLine r = result.getRouteLines().get(0);
            for (DrivingRouteLine.DrivingStep s : r.getAllStep()) {
                stepDetails.add(new RouteStepDetail(s.getInstructions()));
            }
            distance = r.getDistance();
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText(getString(R.string.driving_distance,
                    DistanceFormatter.format((double) distance)));

        }
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissLoading();
    }

    /**
     * Code 102 carries a new location as a parcelable under "extra_data". It replaces the field
     * and redraws the marker with the last compass bearing.
     */
    @Override
    public void handleAction(int code, Intent data) {
        super.handleAction(code, data);

        switch (code) {
            case 102:
                currentLocation = data
                        .getParcelableExtra("extra_data");
                MyLocationData locationData = new MyLocationData.Builder()
                        .accuracy(currentLocation.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(bearing)
                        .latitude(currentLocation.getLatitude())
                        .longitude(currentLocation.getLongitude()).build();
                baiduMap.setMyLocationData(locationData);
                if (firstLocate) {
                    firstLocate = false;
                }
                break;
        }
    }
}

/*
 * Shows a driving route from the current location to a destination passed in the intent, on a
 * Baidu map. onCreate reads the destination, sets up the map, the route search, the compass sensor
 * and the event-bus subscription, and shows a loading dialog. The first onResume centers on the
 * last known location and posts a delayed init task. planDrivingRoute sends a search, and
 * onGetDrivingRouteResult draws the first route, stores its step instructions and distance and
 * fills the distance tip. Map type and traffic settings live in static fields of FindParkActivity
 * and are shared with that screen. The compass heading and location events both feed the location
 * marker, and navigation goes either to the navigation engine or to the Baidu Map app.
 */
package com.elmetia.pp.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.BaiduNaviManager;
import com.squareup.otto.Subscribe;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.common.LocationEvent;
import com.elmetia.pp.helpers.BusHelper;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.dialog.LoadingDialog;
import com.elmetia.pp.models.RouteStepDetail;

import java.util.ArrayList;

/**
 * As the route-search listener, it receives the reply to the drivingSearch call in
 * planDrivingRoute.
 */
public class RoutePlanActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    private TextView distanceText;
    private MapView mapView;
    BaiduMap baiduMap;
    /**
     * Holds the latest fix: the application's stored location at first, then each bus event. The
     * compass listener reuses it to redraw the marker.
     */
    BDLocation myLocation;
    private boolean firstLocate = true;
    /**
     * The last heading that was applied, in degrees. Location events and compass updates both put
     * it on the marker.
     */
    float direction;
    private SensorManager sensorManager;
    private Sensor compassSensor;

    private int routeDistance;
    RoutePlanSearch routePlanSearch = null;
    int selectedRouteIndex = -1;
    RouteLine routeLine = null;
    OverlayManager routeOverlay = null;
    boolean routeDetailShown = false;
    /**
     * Makes the first-resume work run once, even though onResume runs on every return to this
     * screen.
     */
    boolean needsInit = true;
    /**
     * Stays null until a successful route result arrives, and openRouteDetail does nothing while
     * it is null.
     */
    private ArrayList<RouteStepDetail> routeSteps;
    /**
     * Both extras default to 0, so a missing "lat" or "lng" becomes 0.
     */
    LatLng destination;

    ImageView zoomOutButton;
    ImageView zoomInButton;


    /**
     * Delivered through Otto between the register call in onCreate and the unregister call in
     * onDestroy. It replaces the stored fix and redraws the marker with the current compass
     * heading.
     */
    @Subscribe
    public void onLocationEvent(LocationEvent locationEvent) {
        myLocation = locationEvent.getLocation();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(myLocation.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(direction).latitude(myLocation.getLatitude())
                .longitude(myLocation.getLongitude()).build();
        baiduMap.setMyLocationData(locData);

        if (firstLocate) {
            firstLocate = false;
        }
    }

    /**
     * 监听罗盘
     */
    private final SensorEventListener compassListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // For an orientation sensor, values[0] is the azimuth in degrees.
            float newDirection = event.values[0];
            // 方向变化过小时不更新，避免刷新太频繁
            if (Math.abs(newDirection - direction) < 0.6) {
                return;
            }

            direction = newDirection;
            // The heading is stored before this check, so the first location event already has the
            // latest heading.
            if (myLocation == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder().accuracy(myLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(direction).latitude(myLocation.getLatitude())
                    .longitude(myLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_plan);

        destination = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        // Seeding from the application's last fix lets the first onResume center the map before
        // any bus event arrives.
        myLocation = AppApplication.getInstance().currentLocation;

        initViews();

        titleView.setText("");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("");

        distanceText = (TextView) findViewById(R.id.routedetail_distance_tip);
        zoomOutButton = (ImageView) findViewById(R.id.route_plan_zoomout);
        zoomInButton = (ImageView) findViewById(R.id.route_plan_zoomin);

        mapView = (MapView) findViewById(R.id.route_plan_map);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        // The map opens at zoom level 16; zoomToSpan changes this later, once a route is drawn.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16f);
        baiduMap.animateMapStatus(msu);

        // NORMAL mode shows the marker without following it, true shows the heading, and null
        // keeps the default marker icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        // The map type is shared with FindParkActivity, so this screen opens in whatever mode that
        // screen last used.
        baiduMap.setMapType(FindParkActivity.mapType);

        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        //Initialize search
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        baiduMap.setOnMapStatusChangeListener(new MapStatusListener(this));
        initNaviEngine();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor supplies the compass azimuth read in compassListener.
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        BusHelper.getInstance().register(this);

        // If the base dialog is already showing, only its message is changed. This avoids stacking
        // a second loading dialog.
        if (!isDialogShowing()) {
            dialog = LoadingDialog.createLoadingDialog(this, getResources().getString(R.string.dialog_route_plan_progress_tip), true, null);
            // Skipping show() on a finishing activity avoids attaching a dialog window to a screen
            // that is closing.
            if (!RoutePlanActivity.this.isFinishing()) {
                dialog.show();
            }
        } else {
            ((TextView) dialog.findViewById(R.id.progress_hud_message)).setText(getString(R.string.dialog_route_plan_progress_tip));
        }
    }

    /**
     * The zoom is compared exactly with the map's limits. A button is re-enabled and its image
     * reset only when it is currently disabled, so no redundant image changes happen.
     */
    protected final void updateZoomButtons() {
        if (baiduMap.getMapStatus().zoom == baiduMap.getMinZoomLevel()) {
            zoomOutButton.setEnabled(false);
            zoomOutButton.setImageResource(R.drawable.ic_map_zoomout_disable);
        } else if (!zoomOutButton.isEnabled()) {
            zoomOutButton.setEnabled(true);
            zoomOutButton.setImageResource(R.drawable.ic_map_zoomout_normal);
        }



        if (baiduMap.getMapStatus().zoom == baiduMap.getMaxZoomLevel()) {
            zoomInButton.setEnabled(false);
            zoomInButton.setImageResource(R.drawable.ic_map_zoomin_disable);
        } else if (!zoomInButton.isEnabled()) {
            zoomInButton.setEnabled(true);
            zoomInButton.setImageResource(R.drawable.ic_map_zoomin_normal);
        }

    }

    final void planDrivingRoute() {

        // The start point is the application's stored fix, not the bus-updated myLocation field.
        BDLocation bdLoc = AppApplication.getInstance().currentLocation;
        // Without a fix there is no start point: the wait ends and the map stays without a route.
        if (bdLoc == null) {
            dismissDialog();
            return;
        }
        PlanNode startNode = PlanNode.withLocation(new LatLng(bdLoc.getLatitude(),bdLoc.getLongitude()));
        PlanNode endNode = PlanNode.withLocation(destination);
        try {
            // The route comes back asynchronously in onGetDrivingRouteResult.
            routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(startNode)
                    .to(endNode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // The dialog is dismissed before any checks, so a null or failed result also ends the
        // wait.
        dismissDialog();


        if (drivingRouteResult == null) {
            return;
        }


        // Any other error code leaves the map without a route and routeSteps unchanged.
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {

            selectedRouteIndex = -1;
            // Only the first route line is used, both here and for the overlay, the steps and the
            // distance.
            routeLine = drivingRouteResult.getRouteLines().get(0);

            DrivingRouteOverlay overlay = new RouteOverlay(this, baiduMap);
            routeOverlay = overlay;
            // The overlay is registered as the marker click handler, so taps on the route's
            // markers reach it.
            baiduMap.setOnMarkerClickListener(overlay);
            DrivingRouteLine routeLine = drivingRouteResult.getRouteLines().get(0);
            overlay.setData(drivingRouteResult.getRouteLines().get(0));
            overlay.addToMap();
            // zoomToSpan fits the whole route into view, which changes the zoom, so the zoom
            // buttons are refreshed next.
            overlay.zoomToSpan();

            updateZoomButtons();

            // A new list is built for each result, holding one entry per driving step in route
            // order. openRouteDetail passes it on.
            routeSteps = new ArrayList<RouteStepDetail>();
            for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
                RouteStepDetail r = new RouteStepDetail(step.getInstructions());
                routeSteps.add(r);
            }

            routeDistance = routeLine.getDistance();
            distanceText.setVisibility(View.VISIBLE);
            // The same formatter output is sent to the detail screen, so both screens show the
            // same distance text.
            distanceText.setText(getString(R.string.route_detail_distance_tip, DistanceFormatter.format((double) routeDistance)));
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    protected void onPause() {
        // The compass is stopped whenever the screen is hidden; onResume registers it again. The
        // MapView must also be told about each pause.
        sensorManager.unregisterListener(compassListener);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        // Both settings are read again from FindParkActivity's statics on each resume, because
        // that screen may have changed them.
        baiduMap.setMapType(FindParkActivity.mapType);
        baiduMap.setTrafficEnabled(FindParkActivity.trafficEnabled);

        // Any type other than normal marks the satellite button as selected.
        if (FindParkActivity.mapType == BaiduMap.MAP_TYPE_NORMAL) {
            findViewById(R.id.route_plan_satelite).setSelected(false);
        } else {
            findViewById(R.id.route_plan_satelite).setSelected(true);
        }
        findViewById(R.id.route_plan_traffic).setSelected(FindParkActivity.trafficEnabled);

        // The compass runs only while the screen shows; onPause stops it.
        sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_FASTEST);
        if (needsInit) {
            needsInit = false;

            moveToMyLocation();

            // The task is posted on the base handler one second after the first resume, and only
            // once because needsInit is cleared.
            handler.postDelayed(new DelayedInitTask(this), 1000);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The location layer and the overlays are cleared before the MapView is destroyed, and the
        // search object is released. Unregistering the compass again does no harm if onPause
        // already did it. Leaving the bus stops location events from reaching a destroyed map.
        baiduMap.setMyLocationEnabled(false);
        baiduMap.clear();
        mapView.onDestroy();
        mapView = null;
        routePlanSearch.destroy();
        // 注销罗盘
        sensorManager.unregisterListener(compassListener);
        BusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The dialog is also dismissed after back, so a pending route search does not leave it on
        // screen.
        dismissDialog();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.route_plan_zoomin:
                // Zooms in one level from the current zoom. Zooming in always leaves room to zoom
                // out, so the zoom-out button is re-enabled below.
                MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom + 1.0f);
                baiduMap.animateMapStatus(update);
                if (baiduMap.getMapStatus().zoom == baiduMap.getMaxZoomLevel()) {
                    v.setEnabled(false);
                    ((ImageView)v).setImageResource(R.drawable.ic_map_zoomin_disable);
                }
                findViewById(R.id.route_plan_zoomout).setEnabled(true);
                ((ImageView)findViewById(R.id.route_plan_zoomout)).setImageResource(R.drawable.ic_map_zoomout_normal);
                break;
            case R.id.route_plan_zoomout:
                // Mirrors zoom-in: one level down, and the zoom-in button is re-enabled.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom - 1.0f);
                baiduMap.animateMapStatus(mapStatusUpdate);

                if (baiduMap.getMapStatus().zoom == baiduMap.getMinZoomLevel()) {
                    v.setEnabled(false);
                    ((ImageView)v).setImageResource(R.drawable.ic_map_zoomout_disable);
                }
                findViewById(R.id.route_plan_zoomin).setEnabled(true);
                ((ImageView)findViewById(R.id.route_plan_zoomin)).setImageResource(R.drawable.ic_map_zoomin_normal);
                break;
            case R.id.route_plan_location:
                moveToMyLocation();
                break;
            case R.id.route_plan_detail:
            case R.id.routeplan_religt_btn:
                openRouteDetail();
                break;
            case R.id.route_plan_traffic:
                // The new traffic state is the inverse of the button's selection. It is saved in
                // FindParkActivity's static field before the button is toggled, so the next
                // onResume and that screen see the same value.
                baiduMap.setTrafficEnabled(FindParkActivity.trafficEnabled = !v.isSelected());
                v.setSelected(!v.isSelected());
                break;
            case R.id.route_plan_satelite:
                // A selected button switches to the normal map and an unselected one to satellite.
                // The choice is saved in the shared static field.
                baiduMap.setMapType(FindParkActivity.mapType = (v.isSelected() ? BaiduMap.MAP_TYPE_NORMAL
                        : BaiduMap.MAP_TYPE_SATELLITE));
                v.setSelected(v.isSelected() ? false : true);
                break;
            case R.id.rightButton:
                try {
                    // If the navigation engine reports ready, in-app navigation is used, with
                    // longitude passed before latitude. If it is not ready or throws, navigation
                    // falls back to the Baidu Map app.
                    if (BaiduNaviManager.getInstance().checkEngineStatus(
                            getApplicationContext())) {
                        navigateTo(destination.longitude, destination.latitude);
                    } else {
                        startNaviNavigation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    startNaviNavigation();
                }
                break;
        }
    }

    /**
     * Does nothing without a stored fix. Otherwise it asks the Baidu Map app to navigate from that
     * fix to the destination. If the app is missing or too old, a dialog offers to open its
     * install page.
     */
    private void startNaviNavigation() {
        BDLocation origin = AppApplication.getInstance().currentLocation;
        if (origin == null) {
            return;
        }
        NaviPara para = new NaviPara();
        para.startPoint = new LatLng(origin.getLatitude(), origin.getLongitude());
        para.startName = "";
        para.endPoint = new LatLng(destination.latitude, destination.longitude);
        para.endName = "";
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
            builder.setTitle("");
            builder.setPositiveButton("",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BaiduMapNavigation.GetLatestBaiduMapApp(RoutePlanActivity.this);
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Does nothing before a route has arrived. It passes the steps and the formatted distance
     * under the keys RouteDetailActivity reads.
     */
    private void openRouteDetail() {
        if (routeSteps != null) {
            Intent intent = new Intent(this, RouteDetailActivity.class);
            intent.putExtra("detail_list", routeSteps);
            intent.putExtra("tag_disance", DistanceFormatter.format((double) routeDistance));
            startActivity(intent);
        }
    }

    /**
     * Moves the map center only and keeps the zoom. It does nothing while no location is known.
     */
    private void moveToMyLocation() {
        if (myLocation != null) {
            MapStatusUpdate center = MapStatusUpdateFactory
                    .newLatLng(new LatLng(myLocation.getLatitude(),
                            myLocation.getLongitude()));
            baiduMap.animateMapStatus(center);
        }
    }
}

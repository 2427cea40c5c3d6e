/*
 * Runs turn-by-turn car guidance with the Tencent navigation SDK between start and end coordinates
 * passed as intent extras. onCreate sets the layout, keeps the screen on, registers a location
 * listener, then creates the navigation manager, attaches the CarNaviView and its info panel, and
 * requests a route that avoids highways. When the route search succeeds and isGpsReady passes,
 * guidance starts on the first route. The naviManager and naviView fields are shared by the
 * lifecycle forwarding, the stop button and the panel's back button. onDestroy stops guidance and
 * unregisters the location listener.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.GpsHelper;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.LocationHelper;
import com.tencent.map.navi.TencentNaviCallback;
import com.tencent.map.navi.TencentRouteSearchCallback;
import com.tencent.map.navi.car.CarNaviView;
import com.tencent.map.navi.car.CarRouteSearchOptions;
import com.tencent.map.navi.car.TencentCarNaviManager;
import com.tencent.map.navi.data.AttachedLocation;
import com.tencent.map.navi.data.CalcRouteResult;
import com.tencent.map.navi.data.NaviPoi;
import com.tencent.map.navi.data.NaviTts;
import com.tencent.map.navi.data.ParallelRoadStatus;
import com.tencent.map.navi.data.RouteData;
import com.tencent.map.navi.ui.car.CarNaviInfoPanel;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;

public class TencentNavGuideActivity extends BaseActivity implements View.OnClickListener {

    // 导航实例
    private TencentCarNaviManager naviManager;
    /**
     * Assigned in initNaviView. Until then it is null, which is why every lifecycle method checks
     * it before forwarding.
     */
    private CarNaviView naviView;

    /**
     * Only request code 2 is treated as the location permission result; other codes are ignored.
     */
    @Override
    public void onRouteResult(int requestCode, boolean granted) {
        if (requestCode == 2) {
            handleLocationPermission(requestCode, granted);
        }
    }

    private void handleLocationPermission(int requestCode, boolean granted) {
        if (requestCode == 2) {
            lib.log.util.LogUtils.log("定位权=" + granted);
            // The callback's granted flag and a fresh hasLocationPermission check must both pass
            // before GPS is enabled. Otherwise the user is asked to grant the permission in
            // settings.
            if (granted && hasLocationPermission()) {
                GpsHelper.enableGps(this);
            } else {
                dialogStrategy.showSingleButtonConfirm("定位权限被禁用，无法定位。\n请至手机设置中为「PP停车」开启定位权限。", R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system location source settings and closes this screen, so
                        // guidance is not attempted without location.
                        Intent gps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gps);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * The view setup must come first because it creates naviManager, which startRouteSearch
     * dereferences.
     */
    private void initNavi() {
        // 导航view
        initNaviView();
        // 开始路径规划
        startRouteSearch();
    }

    private void initNaviView() {
        //创建腾讯导航Manager。
        naviManager = new TencentCarNaviManager(this);
        // The view comes from activity_tencent_nav_guide, so setContentView must already have run.
        naviView = (CarNaviView) this.findViewById(R.id.carnaviview);
        //添加导航View
        naviManager.addNaviView(naviView);
        //设置导航回调listener，可处理重新算路、到达终点等事件
        naviManager.setNaviCallback(naviCallback);
        setupNaviInfoPanel();

    }

    private void setupNaviInfoPanel() {
        CarNaviInfoPanel naviInfoPanel;
        // showNaviInfoPanel returns the panel. Its back button both stops guidance and finishes
        // the activity.
        naviInfoPanel = naviView.showNaviInfoPanel();
        naviInfoPanel.setOnNaviInfoListener(new CarNaviInfoPanel.OnNaviInfoListener() {
            @Override
            public void onBackClick() {
                naviManager.stopNavi();
                finish();
            }
        });

        CarNaviInfoPanel.NaviInfoPanelConfig panelConfig;
        panelConfig = new CarNaviInfoPanel.NaviInfoPanelConfig();
        // A freshly constructed config is applied unchanged.
        naviInfoPanel.setNaviInfoPanelConfig(panelConfig);
    }

    private void startRouteSearch() {
        // A missing extra falls back to 0. For example, an intent without "end_lat" and "end_lng"
        // routes to 0,0.
        double startLat = getIntent().getDoubleExtra("start_lat", 0);
        double startLng = getIntent().getDoubleExtra("start_lng", 0);
        double endLat = getIntent().getDoubleExtra("end_lat", 0);
        double endLng = getIntent().getDoubleExtra("end_lng", 0);
        //开始经纬度
        NaviPoi startPos = new NaviPoi(startLat, startLng);
        //终点经纬度
        NaviPoi endPos = new NaviPoi(endLat, endLng);
        //途经点经纬度
        ArrayList<NaviPoi> pois = new ArrayList<NaviPoi>();
        //导航偏好：避开高速
        CarRouteSearchOptions routeSearchOptions = CarRouteSearchOptions
                .create()
                .avoidHighway(true);
        //开启路线规划
        try {
            // The result is delivered to routeSearchCallback. An exception thrown by the call
            // itself is only printed, and guidance then never starts.
            naviManager.searchRoute(startPos, endPos, pois, routeSearchOptions, routeSearchCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Despite its name, it also sets the window, view and ImagePicker state before the location
     * listener is registered.
     */
    private void initLocationHelpers() {
        prepareWindow();
        prepareViews();
        prepareListeners();
        // The same listener instance is registered and then used for the location request.
        // onDestroy unregisters it by that identity, which is why the field is final.
        LocationHelper.getInstance().register(this, locationListener);
        LocationHelper.getInstance().requestLocation(this, locationListener);
    }

    private void prepareWindow() {
        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void prepareViews() {
        // Keeps the display awake while the navigation view is shown.
        findViewById(R.id.carnaviview).setKeepScreenOn(true);
    }

    private void prepareListeners() {
        ImagePicker.getInstance().bind(this, null);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Location updates are only logged. Guidance relies on the SDK's own positioning.
            Log.d("NavDebug", "location " + location.getLatitude() + "," + location.getLongitude());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when BaseActivity.onCreate
        // runs.
        skipStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_nav_guide);

        // Clicks are routed through this activity's onClick switch.
        findViewById(R.id.navi_stop).setOnClickListener(this);

        // Must follow setContentView, because prepareViews and initNaviView look up views from the
        // layout.
        initLocationHelpers();
        initNavi();
    }

    private TencentRouteSearchCallback routeSearchCallback = new TencentRouteSearchCallback() {

        @Override
        public void onRouteSearchSuccess(ArrayList<RouteData> routes) {
            if (TencentNavGuideActivity.this.isGpsReady()) {
                // Index 0 selects the first entry of the returned route list.
                try {
                    //从第一条路线开始导航
                    naviManager.startNavi(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("NavDebug", "can't start gps!!!");
            }
        }

        @Override
        public void onRouteSearchFailure(int errorCode, String failureMsg) {

        }

        @Override
        public void onCalcRouteSuccess(CalcRouteResult result) {

        }

        @Override
        public void onCalcRouteFailure(CalcRouteResult result) {

        }
    };

    private TencentNaviCallback naviCallback = new TencentNaviCallback() {

        @Override
        public void onArrivedDestination() {

        }

        @Override
        public void onRecalculateRouteStarted(int recalculateRouteType) {

        }

        @Override
        public void onRecalculateRouteSuccess(int recalculateRouteType, ArrayList<RouteData> routes) {

        }

        @Override
        public void onRecalculateRouteFailure(int recalculateRouteType, int errorCode, String errorMessage) {

        }

        @Override
        public void onRecalculateFailure(CalcRouteResult result) {

        }

        @Override
        public void onRecalculateRouteSuccessInFence(int routeType) {

        }

        @Override
        public void onUpdateRoadType(int type) {

        }

        @Override
        public int onVoiceBroadcast(NaviTts tts) {
            return 0;
        }

        @Override
        public void onOffRoute() {

        }

        @Override
        public void onStartNavi() {

        }

        @Override
        public void onStopNavi() {
        }


        @Override
        public void onPassedWayPoint(int passedWayPointIndex) {

        }

        @Override
        public void onUpdateAttachedLocation(AttachedLocation attachedLocation) {

        }

        @Override
        public void onFollowRouteClick(String name, ArrayList<LatLng> latLngList) {

        }

        @Override
        public void onUpdateParallelRoadStatus(ParallelRoadStatus status) {

        }

        @Override
        public void onRecalculateSuccess(CalcRouteResult result) {

        }

        @Override
        public void onRecalculateRouteCanceled() {

        }

    };


    @Override
    public void onClick(View view) {
        // The stop button only ends guidance and leaves the activity open, unlike the panel's back
        // button, which also finishes.
        switch (view.getId()) {
            case R.id.navi_stop:
                naviManager.stopNavi();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        // Each lifecycle hook forwards to the map view once initNaviView has assigned it. Here the
        // forwarding happens before the super call.
        if (null != naviView) {
            naviView.onStart();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (null != naviView) {
            naviView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != naviView) {
            naviView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (null != naviView) {
            naviView.onStop();
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Guidance goes on through a pause, such as a call, and ends with the screen.
        if (null != naviManager) {
            naviManager.stopNavi();
        }

        if (null != naviView) {
            naviView.onDestroy();
        }
        // Removes the same listener instance that initLocationHelpers registered.
        LocationHelper.getInstance().unregister(this, locationListener);
        super.onDestroy();
    }

    private boolean isGpsReady() {
        return true;
    }
}

/*
 * Lists the turn-by-turn steps of a driving route from the device's cached position to a
 * destination given in the launching intent, and offers a navigation button for that destination.
 * Creation starts the location service, builds the route search and shows a blocking loading
 * indicator. One second later it calls planRoute, which starts an asynchronous driving search.
 * onGetDrivingRouteResult closes the indicator and, on success, fills the distance label and the
 * list from the first route line. The search object is released in onDestroy.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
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
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.models.RouteStepDetail;

import java.util.ArrayList;

public class RouteDetailActivity extends BaseActivity implements OnGetRoutePlanResultListener {
    public final String tag = "RouteDetailActivity";

    private LatLng destination;
    private String placeName;

    TextView distanceView;
    ListView detailList;
    com.elmetia.pp.adapters.RouteDetailAdapter adapter;

    private ArrayList<RouteStepDetail> stepDetails;

    private int distance;

    RoutePlanSearch routeSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_route_detail);

        setPageTag(tag);
        initPopStrategy();
        initParkingStrategy();
        ServiceHelper.startLocService(this);

        // Missing extras default to 0, so a caller that sends no coordinates gets a destination at
        // latitude 0, longitude 0.
        destination = new LatLng(this.getIntent().getDoubleExtra("lat", 0),
                this.getIntent().getDoubleExtra("lng", 0));
        placeName = this.getIntent().getStringExtra("name");

        initViews();

        showLoadingOptions(R.string.promt_route_planning, false, false);
        // The delay gives the location service started above one second before planRoute reads the
        // cached location. planRoute relies on routeSearch, which initViews created just before
        // this point.
        msgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                planRoute();
            }
        }, 1000);
    }

    private void initViews() {
        initHeader();
        titleText.setText("");

        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.bd_nav));
        distanceView = (TextView) findViewById(R.id.route_dis);
        detailList = (ListView) findViewById(R.id.detail_list);

        routeSearch = RoutePlanSearch.newInstance();
        // Results of every search on this object arrive through this activity's
        // OnGetRoutePlanResultListener methods.
        routeSearch.setOnGetRoutePlanResultListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_txt_right:
                AnalyticsLogger.logEvent(RouteDetailActivity.this,
                        AnalyticsEventKeys.ROUTE_NAV_EVENT_ID,
                        AnalyticsEventKeys.ROUTE_NAV_EVENT_LABEL);
                // When startNavigation returns false, a popup anchored on rl_layout offers items
                // built from the place name, and parkingStrategy.navTypeClickListener handles the
                // pick.
                if (!parkingStrategy.startNavigation(destination, placeName)) {
                    popStrategy.showPopup(findViewById(R.id.rl_layout), null,
                            parkingStrategy.buildPopItems("" + placeName + ""), parkingStrategy.navTypeClickListener);
                }
                break;
        }
    }

    void planRoute() {
        // The start point is whatever location dataCacheManager holds when the delayed call runs,
        // not a value captured at creation.
        BDLocation currentLocation = AppApplication.getInstance().dataCacheManager.location;
        // Without a fix there is no start point: the wait ends and no route is listed.
        if (currentLocation == null) {
            dismissLoading();
            return;
        }
        PlanNode start = PlanNode.withLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        PlanNode end = PlanNode.withLocation(destination);
        try {
            // The search is asynchronous and its outcome arrives in onGetDrivingRouteResult; an
            // exception thrown while issuing it is only printed.
            routeSearch.drivingSearch(new DrivingRoutePlanOption().from(start).to(end));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener interface requires every one of these callbacks, but only drivingSearch is
     * issued here, so the other route types are left empty.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Loading closes first, so the indicator goes away for every outcome, including null and
        // error results.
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
        if (result == null) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        // Any error other than the ambiguous-address case leaves the list and the distance label
        // untouched.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            stepDetails = new ArrayList<>();
            // Only the first route line is used, even if the search returns several.
            DrivingRouteLine r = result.getRouteLines().get(0);
            for (DrivingRouteLine.DrivingStep s : r.getAllStep()) {
                stepDetails.add(new RouteStepDetail(s.getInstructions()));
            }
            distance = r.getDistance();
            distanceView.setVisibility(View.VISIBLE);
            distanceView.setText(getString(R.string.driving_distance,
                    DistanceFormatter.format((double) distance)));
            // Blank rows go before the first step and after the last: three steps become five
            // rows, with indices 0 and 4 empty.
            stepDetails.add(0, new RouteStepDetail(""));
            stepDetails.add(stepDetails.size(), new RouteStepDetail(""));
            // A new adapter is built on each successful result, so a repeated callback replaces
            // the list rather than appending to it.
            adapter = new com.elmetia.pp.adapters.RouteDetailAdapter(
                    RouteDetailActivity.this, R.layout.item_route_detail);
            detailList.setAdapter(adapter);
            adapter.replaceItems(stepDetails);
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
    protected void onDestroy() {
        if (routeSearch != null) {
            routeSearch.destroy();
        }
        super.onDestroy();
    }
}

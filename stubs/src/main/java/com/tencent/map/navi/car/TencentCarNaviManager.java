// Stand-in for the Tencent navigation SDK's car navigation manager (no engine here): a route
// search answers with one route from start to end, and starting/stopping guidance is reported
// to the guidance callback.
package com.tencent.map.navi.car;

import android.content.Context;

import com.tencent.map.navi.TencentNaviCallback;
import com.tencent.map.navi.TencentRouteSearchCallback;
import com.tencent.map.navi.data.NaviPoi;
import com.tencent.map.navi.data.RouteData;

import java.util.ArrayList;

public class TencentCarNaviManager {
    private TencentNaviCallback naviCallback;
    private boolean navigating;

    public TencentCarNaviManager(Context context) {
    }

    public void addNaviView(CarNaviView view) {
    }

    public void setNaviCallback(TencentNaviCallback callback) {
        naviCallback = callback;
    }

    public void searchRoute(NaviPoi from, NaviPoi to, ArrayList<NaviPoi> wayPoints, CarRouteSearchOptions options,
                            TencentRouteSearchCallback callback) {
        ArrayList<RouteData> routes = new ArrayList<>();
        routes.add(new RouteData());
        callback.onRouteSearchSuccess(routes);
    }

    public void startNavi(int routeIndex) {
        navigating = true;
        if (naviCallback != null) {
            naviCallback.onStartNavi();
        }
    }

    public void stopNavi() {
        if (navigating && naviCallback != null) {
            naviCallback.onStopNavi();
        }
        navigating = false;
    }
}

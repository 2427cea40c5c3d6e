// Stand-in for the Baidu route planning service: a driving route is the straight line between the two points, one
// step long, with its haversine length; the answer comes on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    private static final String[] HEADINGS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real service's road routes from its server, the step is derived locally: a point
     * due east gives bearing 90, index round(450/45)%8 = 2; 1234 m gives 1.2公里.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng a = option.from.location;
        LatLng b = option.to.location;
        int distance = (int) Math.round(DistanceUtil.getDistance(a, b));
        double bearing = Math.toDegrees(Math.atan2((b.longitude - a.longitude) * Math.cos(Math.toRadians(a.latitude)), b.latitude - a.latitude));
        String heading = HEADINGS[(int) Math.round((bearing + 360) / 45) % 8];
        String length = distance < 1000 ? distance + "米" : distance / 100 / 10.0 + "公里";
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(new DrivingRouteLine(distance,
                Collections.singletonList(new DrivingRouteLine.DrivingStep("从起点向" + heading + "行驶" + length + "，到达终点")), a, b)));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}

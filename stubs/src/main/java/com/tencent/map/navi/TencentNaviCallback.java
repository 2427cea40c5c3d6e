// Stand-in for the Tencent navigation SDK's guidance callback.
package com.tencent.map.navi;

import com.tencent.map.navi.data.AttachedLocation;
import com.tencent.map.navi.data.CalcRouteResult;
import com.tencent.map.navi.data.NaviTts;
import com.tencent.map.navi.data.ParallelRoadStatus;
import com.tencent.map.navi.data.RouteData;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;

public interface TencentNaviCallback {
    void onArrivedDestination();

    void onRecalculateRouteStarted(int recalculateRouteType);

    void onRecalculateRouteSuccess(int recalculateRouteType, ArrayList<RouteData> routes);

    void onRecalculateRouteFailure(int recalculateRouteType, int errorCode, String errorMessage);

    void onRecalculateFailure(CalcRouteResult result);

    void onRecalculateRouteSuccessInFence(int routeType);

    void onUpdateRoadType(int type);

    int onVoiceBroadcast(NaviTts tts);

    void onOffRoute();

    void onStartNavi();

    void onStopNavi();

    void onPassedWayPoint(int passedWayPointIndex);

    void onUpdateAttachedLocation(AttachedLocation attachedLocation);

    void onFollowRouteClick(String name, ArrayList<LatLng> latLngList);

    void onUpdateParallelRoadStatus(ParallelRoadStatus status);

    void onRecalculateSuccess(CalcRouteResult result);

    void onRecalculateRouteCanceled();
}

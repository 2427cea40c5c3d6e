/*
 * Gives RouteOverlay the pieces for one driving route. getOverlayOptions yields start and end
 * markers for addToMap, and getPoints yields the two endpoints for zoomToSpan. Both return empty
 * lists until setData has given a route.
 */
package com.elmetia.pp.utils.map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线覆盖物：起点和终点标记，图标由子类给出，为null时不画该标记。
 */
public abstract class BaseRouteOverlay extends RouteOverlay {
    private DrivingRouteLine route;

    public BaseRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * Only stores the route; nothing changes on the map until addToMap or zoomToSpan is called.
     */
    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    public abstract BitmapDescriptor getStartMarkerIcon();

    public abstract BitmapDescriptor getEndMarkerIcon();

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (route != null && getStartMarkerIcon() != null) {
            // zIndex 10 draws the marker above overlays with a lower z-index; the icon getter is
            // called twice, once for the check and once for use.
            options.add(new MarkerOptions().position(route.getStartPoint()).icon(getStartMarkerIcon()).zIndex(10));
        }
        if (route != null && getEndMarkerIcon() != null) {
            options.add(new MarkerOptions().position(route.getEndPoint()).icon(getEndMarkerIcon()).zIndex(10));
        }
        return options;
    }

    @Override
    protected List<LatLng> getPoints() {
        // Only the two endpoints are used, so zoomToSpan centres on their midpoint.
        List<LatLng> points = new ArrayList<>();
        if (route != null) {
            points.add(route.getStartPoint());
            points.add(route.getEndPoint());
        }
        return points;
    }
}

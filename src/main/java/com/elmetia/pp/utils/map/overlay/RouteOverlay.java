/*
 * Base for a group of map overlays. Subclasses supply the overlay options and the points. The
 * class keeps the overlays it last added so the next addToMap can remove them first. It implements
 * the marker click listener but does not register itself with the map.
 */
package com.elmetia.pp.utils.map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一组覆盖物：addToMap先移除上次添加的再重新添加，zoomToSpan把地图中心移到各点范围的中心。
 */
public abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {
    protected BaiduMap baiduMap;
    /**
     * Holds the map's handles to what the last addToMap added; the class owns them and removes
     * them itself.
     */
    private final List<Overlay> overlays = new ArrayList<>();

    public RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    protected abstract List<OverlayOptions> getOverlayOptions();

    protected abstract List<LatLng> getPoints();

    public void addToMap() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
        for (OverlayOptions options : getOverlayOptions()) {
            overlays.add(baiduMap.addOverlay(options));
        }
    }

    public void zoomToSpan() {
        List<LatLng> points = getPoints();
        if (points.isEmpty()) {
            return;
        }
        // The centre is the plain mean of the points, so (30,120) and (32,122) give (31,121); the
        // zoom level is left as it is.
        double lat = 0, lng = 0;
        for (LatLng p : points) {
            lat += p.latitude;
            lng += p.longitude;
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / points.size(), lng / points.size())));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Subclasses can override this to react to taps on their markers; as written, no click is
        // handled.
        return false;
    }
}

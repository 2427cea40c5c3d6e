// Stand-in for the Baidu map SDK's projection: a linear screen <-> coordinate transform around the map centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final LatLng center;
    private final double lngPerPx;
    private final double latPerPx;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        center = status.target;
        lngPerPx = 360 / (256 * Math.pow(2, status.zoom));
        // The scale is fixed at the centre's latitude, unlike the SDK's Mercator map, where it
        // changes with latitude.
        latPerPx = lngPerPx * Math.cos(Math.toRadians(center.latitude));
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point p) {
        return new LatLng(center.latitude - (p.y - height / 2.0) * latPerPx,
                center.longitude + (p.x - width / 2.0) * lngPerPx);
    }

    public Point toScreenLocation(LatLng l) {
        return new Point((int) Math.round(width / 2.0 + (l.longitude - center.longitude) / lngPerPx),
                (int) Math.round(height / 2.0 - (l.latitude - center.latitude) / latPerPx));
    }
}

// Stand-in for the Baidu map SDK's marker description.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * The argument is ignored: in the SDK it turns the marker's near-large, far-small effect on or
     * off.
     */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Marker(position, icon, zIndex);
    }
}

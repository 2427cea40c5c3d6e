// Stand-in for the Tencent navigation SDK's route point.
package com.tencent.map.navi.data;

public class NaviPoi {
    public final double latitude;
    public final double longitude;

    public NaviPoi(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

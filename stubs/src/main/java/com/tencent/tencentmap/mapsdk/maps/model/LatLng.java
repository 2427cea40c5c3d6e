// Stand-in for the Tencent map SDK's coordinate (used as a type only).
package com.tencent.tencentmap.mapsdk.maps.model;

public class LatLng {
}

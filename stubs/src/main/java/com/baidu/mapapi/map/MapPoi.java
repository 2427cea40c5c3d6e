// Stand-in for the Baidu map SDK's base-map POI handed to OnMapClickListener.onMapPoiClick (the stand-in map has none).
package com.baidu.mapapi.map;

public final class MapPoi {
}

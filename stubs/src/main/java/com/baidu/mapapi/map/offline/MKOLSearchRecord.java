// Stand-in for the Baidu map SDK's offline city record: a city or province, its package size in bytes, and its cities.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public long dataSize;
    public ArrayList<MKOLSearchRecord> childCities;
    final LatLng center;

    MKOLSearchRecord(int cityID, String cityName, long dataSize, LatLng center, ArrayList<MKOLSearchRecord> childCities) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.dataSize = dataSize;
        this.center = center;
        this.childCities = childCities;
    }
}

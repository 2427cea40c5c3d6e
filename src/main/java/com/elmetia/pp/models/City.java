/*
 * Groups one city's car parks for the offline car-finder maps, with a flag marking the city found
 * by location.
 */
package com.elmetia.pp.models;

import java.util.List;

/**
 * 找车离线地图的城市及其停车场
 */
public class City {
    private int id;
    private int city_id;
    private String city;// 城市名
    private boolean gps;// 是否为当前定位城市
    /**
     * Null until setParks is called. The list is stored and returned as the same reference, so a
     * change made through either side shows in both.
     */
    private List<FinderPark> parks;

    public void setId(int id) {
        this.id = id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public List<FinderPark> getParks() {
        return parks;
    }

    public void setParks(List<FinderPark> parks) {
        this.parks = parks;
    }
}

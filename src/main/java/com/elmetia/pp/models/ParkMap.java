/*
 * Holds one park map's data: a rotation angle, key and map image references, a map name, the
 * owning park's id and a list of FinderPoi points, each behind a plain getter and setter. Unlike
 * ParkDetail and ParkInfo, it does not implement Serializable.
 */
package com.elmetia.pp.models;

import java.util.List;

public class ParkMap {
    private double angle;
    private int id;
    private String key_img;
    private String map_img;
    private String map_name;
    /**
     * An int here, while ParkInfo carries its park as the String park_uuid.
     */
    private int park_id;
    private List<FinderPoi> poi;

    public double getAngle() {
        return angle;
    }

    public int getId() {
        return id;
    }

    public String getKey_img() {
        return key_img;
    }

    public String getMap_img() {
        return map_img;
    }

    public String getMap_name() {
        return map_name;
    }

    public int getPark_id() {
        return park_id;
    }

    public List<FinderPoi> getPoi() {
        // Returns the stored list itself, possibly null if setPoi was never called.
        return poi;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey_img(String key_img) {
        this.key_img = key_img;
    }

    public void setMap_img(String map_img) {
        this.map_img = map_img;
    }

    public void setMap_name(String map_name) {
        this.map_name = map_name;
    }

    public void setPark_id(int park_id) {
        this.park_id = park_id;
    }

    public void setPoi(List<FinderPoi> poi) {
        this.poi = poi;
    }
}

/*
 * One point on a car park's indoor map, such as a bay, lift or entrance, tied to a park and a
 * floor map. It carries the coordinates twice: poi_x and poi_y as received strings, and x and y as
 * floats. No code here links the two, so whoever decodes the strings must also set x and y. The
 * display fields park, code, floor and poi are set separately from poi_name and poi_floor_name.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 停车场室内地图上的位置（车位、电梯、出入口等）
 */
public class FinderPoi implements Serializable {
    private int id;
    private int park_id;
    private int map_id;// 所属地图（楼层）
    private String poi_name;// 位置名称，如车位号
    private String poi_floor_name;// 楼层名
    private String poi_x;// 坐标（加密）
    private String poi_y;// 坐标（加密）
    /**
     * Only 3 is named; the int is not range-checked.
     */
    private int type;// 位置类型，3 为电梯
    private String area;// 区域
    private String nearby;// 附近
    private String park;// 停车场名称
    private String code;// 停车场编码或扫到的码
    private String floor;// 楼层
    private String poi;// 显示用的完整位置名
    /**
     * Reads as 0.0f until setX is called, whatever poi_x holds.
     */
    private float x;// 解密后的坐标
    /**
     * Set only through setY, independent of poi_y in the same way that x is independent of poi_x.
     */
    private float y;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPark_id() {
        return park_id;
    }

    public void setPark_id(int park_id) {
        this.park_id = park_id;
    }

    public int getMap_id() {
        return map_id;
    }

    public void setMap_id(int map_id) {
        this.map_id = map_id;
    }

    public String getPoi_name() {
        return poi_name;
    }

    public void setPoi_name(String poi_name) {
        this.poi_name = poi_name;
    }

    public String getPoi_floor_name() {
        return poi_floor_name;
    }

    public void setPoi_floor_name(String poi_floor_name) {
        this.poi_floor_name = poi_floor_name;
    }

    public String getPoi_x() {
        return poi_x;
    }

    public void setPoi_x(String poi_x) {
        this.poi_x = poi_x;
    }

    public String getPoi_y() {
        return poi_y;
    }

    public void setPoi_y(String poi_y) {
        this.poi_y = poi_y;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNearby() {
        return nearby;
    }

    public void setNearby(String nearby) {
        this.nearby = nearby;
    }

    public String getPark() {
        return park;
    }

    public void setPark(String park) {
        this.park = park;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}

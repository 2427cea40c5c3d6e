/*
 * Records one photo taken to remember where a car was parked. It holds the file name and hash, the
 * place text and coordinates, and the time taken, and tid groups photos under one photo record.
 */
package com.elmetia.pp.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 停车位置照片信息
 */
public class CarPhotoInfo {
    private int id;
    private int tid;// 所属拍照记录
    private String name;// 照片文件名
    private String hash;// 照片文件哈希
    private String address;// 拍照地点
    private double lat;
    private double lng;
    /**
     * Epoch milliseconds; getFormatCreateTime treats 0 or any negative value as no time.
     */
    private long createTime;// 拍照时间

    public void setId(int id) {
        this.id = id;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Same pattern the saved photo list is parsed with; no time (0 or less) gives "".
     */
    public String getFormatCreateTime() {
        // Uses dots between the date parts, unlike the dashed pattern the other models use. A
        // formatter is built only for a positive time, so an unset field returns "" without any
        // formatting.
        return createTime > 0 ? new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(createTime)) : "";
    }
}

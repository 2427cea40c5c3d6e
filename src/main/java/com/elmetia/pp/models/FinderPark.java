/*
 * Describes one car park in the offline car-finder. It holds the park's identity and location, the
 * map package's URL, version and size, and int feature flags. It also holds the download status,
 * progress, selection and update flags that a list shows, and getStatusStr maps the numeric status
 * to its label.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 找车离线地图中的停车场
 */
public class FinderPark implements Serializable {
    private int park_id;
    private int city_id;
    private String uuid;
    private String park;// 停车场名称
    private String code;
    private String img;// 图片
    private String address;
    private double lat;
    private double lng;
    /**
     * Kept exactly as received; this class never decodes it.
     */
    private String file_url;// 地图包地址（加密）
    private int version;// 地图包版本
    private int file_size;// 地图包大小，单位K
    /**
     * These four flags are ints rather than booleans. Only 1 marks the feature, and the unset
     * default of 0 does not.
     */
    private int multi_floor;// 1 为多层
    private int parking_number;// 1 为支持车位号
    private int locate_by_plate;// 1 为支持车牌找车
    private int payment;// 1 为支持缴费
    private String city;// 城市名
    /**
     * An object that was never given a status holds 0, which getStatusStr maps to an empty string.
     */
    private int status;// 下载状态：100 已下载，101 下载中，102 未下载，103 等待下载，104 解压中，105/106 下载失败
    /**
     * A plain int; nothing here limits it to 0–100.
     */
    private int percent;// 下载进度
    private boolean selected;// 是否选中
    /**
     * Set from outside; nothing here compares version values to work it out.
     */
    private boolean update;// 是否有更新

    public int getPark_id() {
        return park_id;
    }

    public void setPark_id(int park_id) {
        this.park_id = park_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getMulti_floor() {
        return multi_floor;
    }

    public void setMulti_floor(int multi_floor) {
        this.multi_floor = multi_floor;
    }

    public int getParking_number() {
        return parking_number;
    }

    public void setParking_number(int parking_number) {
        this.parking_number = parking_number;
    }

    public int getLocate_by_plate() {
        return locate_by_plate;
    }

    public void setLocate_by_plate(int locate_by_plate) {
        this.locate_by_plate = locate_by_plate;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Maps each known code to its label, and 105 and 106 share the failure label. Any other code,
     * including the default 0, gives "" rather than a number.
     */
    public String getStatusStr() {
        switch (status) {
            case 100:
                return "已下载";
            case 101:
                return "下载中";
            case 102:
                return "未下载";
            case 103:
                return "等待下载";
            case 104:
                return "解压中";
            case 105:
            case 106:
                return "下载失败";
            default:
                return "";
        }
    }
}

package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 可办理月卡的停车场，也是月卡的基类
 */
public class MonthCardParking implements Serializable {
    private String uuid;
    private String address;
    private String usingParkName;// 停车场名称
    protected int type;// 月卡类型：0 免费，1 月卡，2 储值，3 计次，4 日卡
    private int status;// 1 为正常

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUsingParkName() {
        return usingParkName;
    }

    public void setUsingParkName(String usingParkName) {
        this.usingParkName = usingParkName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

package com.elmetia.pp.models;

/**
 * 按月汇总的缴费金额
 */
public class MonthStat {
    private String key;// 月份，如 2016-05
    private String value;// 金额，单位分

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

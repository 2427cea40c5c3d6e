/*
 * One row of a car park's fee table, holding a time-band label and its price as ready-made text.
 * Both fields are Strings, so a row can be serialized along with its holder.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 停车场收费标准中的一条
 */
public class ChargeFee implements Serializable {
    private String desc;// 时段说明
    private String price;// 价格文字，如 "5元/小时"

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

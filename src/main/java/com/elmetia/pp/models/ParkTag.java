package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 停车场标签图标
 */
public class ParkTag implements Serializable {
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

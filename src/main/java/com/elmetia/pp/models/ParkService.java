package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 停车场详情页的服务项
 */
public class ParkService implements Serializable {
    private String name;
    private String icon;
    private String refer_url;// 点击跳转的链接
    private boolean empty;// 补齐格子用的空项

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRefer_url() {
        return refer_url;
    }

    public void setRefer_url(String refer_url) {
        this.refer_url = refer_url;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}

package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 停车卡片上的周边推荐（优惠、保险）
 */
public class NearBy implements Serializable {

    /**
     * 推荐类型
     */
    public interface Type {
        String PROMOTION = "promotion";
        String INSURANCE = "insurance";
    }

    private String name;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.elmetia.pp.models.banner;

/**
 * 配置下发的广告轮播项
 */
public class JDBannerItem extends BannerItem {
    private String uuid;// 广告标识，用于记录已读

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

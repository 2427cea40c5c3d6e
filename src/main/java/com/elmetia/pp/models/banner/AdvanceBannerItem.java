package com.elmetia.pp.models.banner;

/**
 * 支付结果页的广告
 */
public class AdvanceBannerItem {
    private String name;
    private String poster;// 海报图
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

package com.elmetia.pp.models.banner;

/**
 * 轮播图项的基类
 */
public class BannerItem {
    private String image_url;
    public String detail_url;// 点击跳转的链接

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }
}

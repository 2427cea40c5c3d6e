package com.elmetia.pp.models.banner;

import java.io.Serializable;

/**
 * 停车场详情页的资讯：category 2 为图片轮播，0/1 为文字资讯
 */
public class NewsBannerItem implements Serializable {
    private int category;
    private String image;
    private String title;
    private String detail_url;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }
}

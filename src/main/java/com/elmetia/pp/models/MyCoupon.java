package com.elmetia.pp.models;

/**
 * 我的优惠券：优惠券加上点击打开的详情页地址
 */
public class MyCoupon extends Coupon {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

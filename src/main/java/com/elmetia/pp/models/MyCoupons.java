package com.elmetia.pp.models;

import java.util.List;

/**
 * 我的优惠券分页
 */
public class MyCoupons {
    private List<MyCoupon> rows;

    public List<MyCoupon> getRows() {
        return rows;
    }

    public void setRows(List<MyCoupon> rows) {
        this.rows = rows;
    }
}

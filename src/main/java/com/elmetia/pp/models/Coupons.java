/*
 * Wraps one page of coupons as a rows list; unlike CommonModels, it has no total.
 */
package com.elmetia.pp.models;

import java.util.List;

/**
 * 优惠券分页
 */
public class Coupons {
    private List<Coupon> rows;

    public List<Coupon> getRows() {
        return rows;
    }

    public void setRows(List<Coupon> rows) {
        this.rows = rows;
    }
}

/*
 * Holds the coupon suggested for a payment along with discount figures, and derives a prompt text
 * from that coupon when none was supplied.
 */
package com.elmetia.pp.models;

import lib.text.util.StringUtils;

import java.io.Serializable;

/**
 * 推荐使用的代金券
 */
public class SuggestCoupon implements Serializable {

    private static final long	serialVersionUID	= 1L;

    /** 优惠券code */
    private String			    code;

    private String			    free_desc;

    /** 本次优惠了多少钱 */
    private int			        free_value;

    private int			        status;

    private String		        suggestCouponPrompt;

    private Coupon			    suggest_coupon;

    private int			        total_value;

    public String getCode() {
        return code;
    }

    public String getFree_desc() {
        return free_desc;
    }

    public int getFree_value() {
        return free_value;
    }

    public int getStatus() {
        return status;
    }

    public String getSuggestCouponPrompt() {
        // Builds the prompt only when the stored one is blank and a coupon exists, then keeps it
        // in the field. Later changes to the coupon therefore do not alter it until the prompt is
        // set blank again.
        if (StringUtils.isBlank(suggestCouponPrompt) && suggest_coupon != null) {
            if (StringUtils.isBlank(suggest_coupon.getFree_desc())) {
                // When the coupon has no description of its own, the prompt is its prefixed value,
                // unit and default name joined with no separators.
                suggestCouponPrompt = suggest_coupon.getValueWithPrefix() + suggest_coupon.getUnit() + suggest_coupon.getDefaultName();
            } else {
                suggestCouponPrompt = suggest_coupon.getFree_desc();
            }
        }
        // With no coupon and a blank stored prompt, the blank or null value is returned unchanged.
        return suggestCouponPrompt;
    }

    public Coupon getSuggest_coupon() {
        return suggest_coupon;
    }

    public int getTotal_value() {
        return total_value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFree_desc(String free_desc) {
        this.free_desc = free_desc;
    }

    public void setFree_value(int free_value) {
        this.free_value = free_value;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuggestCouponPrompt(String suggestCouponPrompt) {
        this.suggestCouponPrompt = suggestCouponPrompt;
    }

    public void setSuggest_coupon(Coupon suggest_coupon) {
        this.suggest_coupon = suggest_coupon;
    }

    public void setTotal_value(int total_value) {
        this.total_value = total_value;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}

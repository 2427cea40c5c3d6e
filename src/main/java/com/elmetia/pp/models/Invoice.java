/*
 * A parking-fee invoice with its amount in fen, issue state, shipping terms and delivery contact.
 * The int fields are read only as display text through getFormatValue, getStatusStr and
 * getFreeShippingStr. create_time arrives as a string and is returned unchanged.
 */
package com.elmetia.pp.models;

import java.text.DecimalFormat;

/**
 * 停车费发票
 */
public class Invoice {
    private int id;
    private int value;// 开票金额，单位分
    private int status;// 0 待开票，1 已开票
    private int free_shipping;// 1 为包邮
    private String create_time;
    private String receiver;// 收件人
    private String mobile;
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * value is in fen, e.g. 2050 gives "20.50".
     */
    public String getFormatValue() {
        return new DecimalFormat("0.00").format(value / 100.0);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusStr() {
        // Any status other than 1, not only 0, reads as pending.
        return status == 1 ? "已开票" : "待开票";
    }

    public void setFree_shipping(int free_shipping) {
        this.free_shipping = free_shipping;
    }

    public String getFreeShippingStr() {
        // Only 1 means free shipping; every other value, including the default 0, shows "到付" (cash
        // on delivery).
        return free_shipping == 1 ? "包邮" : "到付";
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

/*
 * Serializable holder for one payment record, with a getter and setter per field and no other
 * logic. The numeric fields are boxed Integers and the times, serial and channel are plain
 * Strings, so every field starts null until set. Times are kept as strings and are never parsed
 * here.
 */
package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 
 * 支付类
 * 
 */
public class Payment implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those stored
     * or passed forms fail to load.
     */
    private static final long serialVersionUID = 7533261361005626530L;

    // id
    private Integer id;
    // serial 金额下单编号
    private String serial;
    // pay_type 金额数据类型
    private Integer pay_type;
    // parking_order 生成的停车订单
    private Integer parking_order;
    // order 生成的停车订单编号
    private String order;
    // value 金额数值
    private Integer value;
    // channel_name
    private String channel_name;
    // status 支付状态
    private Integer status;
    // pay_time
    private String pay_time;
    // pay_serial 第三方流水号
    private String pay_serial;
    // result 支付结果
    private Integer result;
    // result_time
    private String result_time;
    // create_time
    private String create_time;
    // channel 渠道号
    private String channel;

    /**
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Integer getPay_type() {
        return pay_type;
    }

    public void setPay_type(Integer pay_type) {
        this.pay_type = pay_type;
    }

    public Integer getParking_order() {
        return parking_order;
    }

    public void setParking_order(Integer parking_order) {
        this.parking_order = parking_order;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * @return value
     */
    public Integer getValue() {
        // Returns null when no value was set; callers that unbox it to an int must check first.
        return value;
    }

    /**
     * @param value 值
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    /**
     * @return status
     */
    public Integer getStatus() {
        // Returns null until setStatus is called, same as every other getter here.
        return status;
    }

    /**
     * @param status status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getPay_serial() {
        return pay_serial;
    }

    public void setPay_serial(String pay_serial) {
        this.pay_serial = pay_serial;
    }

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public String getResult_time() {
        return result_time;
    }

    public void setResult_time(String result_time) {
        this.result_time = result_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * @return channel
     */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}

/*
 * Carries a parking card's number and hardware id; type tells which of the two the order lookup
 * should use.
 */
package com.elmetia.pp.models;

/**
 * 停车卡：按卡号或卡片硬件号查询订单
 */
public class Card {
    private String number;// 卡号
    private String hardware;// 卡片硬件号
    /**
     * Only 1 and 2 have a stated meaning; the int is not checked, and an unset card holds 0.
     */
    private int type;// 1 按卡号和硬件号查询，2 按硬件号查询

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

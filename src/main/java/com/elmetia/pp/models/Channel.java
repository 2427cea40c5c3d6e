/*
 * Describes one payment or top-up channel: its code, labels and icon, whether it can pay or top
 * up, its balance and amount due in fen, and its binding and default flags. It can be created
 * empty and filled through setters, or built through the eight-argument constructor. Every field
 * is a String, int or boolean, so with Serializable a whole instance can be written with Java
 * serialization.
 */
package com.elmetia.pp.models;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 支付/充值渠道
 */
public class Channel implements Serializable {
    private int id;
    private String code;// 渠道代码，000000 为 PP 钱包
    private String icon;
    private String name;
    private String shortName;
    private String desc;
    private String time;
    private boolean status;// 是否可用于支付
    private boolean rechargeStatus;// 是否可用于充值
    private int type;// 2 为会员积分类渠道
    private int basic;
    /**
     * Kept as whole fen; getFormatBalance converts it to yuan only for display.
     */
    private int balance;// 渠道余额，单位分
    /**
     * Set on its own and not derived from balance; getFormatBalance does not read it.
     */
    private String balanceStr;// 显示在渠道名后的余额文字
    /**
     * Also in fen, but it has no formatter here, so callers must divide by 100 themselves to show
     * yuan.
     */
    private int need_pay;// 需支付，单位分
    private String bind_url;// 绑定页地址
    private int primary;// 1 为默认渠道
    private boolean bound;// 是否已绑定
    private boolean postPaid;// 是否先停后付

    public Channel() {
    }

    /**
     * id, shortName, time, balance, balanceStr, need_pay, bind_url, primary, bound and postPaid
     * keep their Java defaults of 0, null or false until their setters run.
     */
    public Channel(String code, String icon, String name, String desc, boolean status, boolean rechargeStatus, int type, int basic) {
        this.code = code;
        this.icon = icon;
        this.name = name;
        this.desc = desc;
        this.status = status;
        this.rechargeStatus = rechargeStatus;
        this.type = type;
        this.basic = basic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isRechargeStatus() {
        return rechargeStatus;
    }

    public void setRechargeStatus(boolean rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBasic() {
        return basic;
    }

    public void setBasic(int basic) {
        this.basic = basic;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * balance is in fen, shown in yuan with two decimals, e.g. 1250 gives "12.50".
     */
    public String getFormatBalance() {
        // Dividing by 100.0 forces double arithmetic; int division would drop the fen, since 1250
        // / 100 gives 12. A negative balance such as -5 shows as "-0.05".
        return new DecimalFormat("0.00").format(balance / 100.0);
    }

    public String getBalanceStr() {
        return balanceStr;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }

    public int getNeed_pay() {
        return need_pay;
    }

    public void setNeed_pay(int need_pay) {
        this.need_pay = need_pay;
    }

    public String getBind_url() {
        return bind_url;
    }

    public void setBind_url(String bind_url) {
        this.bind_url = bind_url;
    }

    public int getPrimary() {
        return primary;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isPostPaid() {
        return postPaid;
    }

    /**
     * The setter is named setIsPostPaid while the getter is isPostPaid, so code that sets this
     * flag must call that name.
     */
    public void setIsPostPaid(boolean postPaid) {
        this.postPaid = postPaid;
    }
}

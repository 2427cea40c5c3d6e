package com.elmetia.pp.models;

/**
 * 自动扣费（免密支付）签约
 */
public class PaymentWay {
    private String channel;// 渠道代码
    private String account;
    private String order;// 签约单号
    private int process;// 1 为已签约
    private int status;// 1 为有效

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Signed (process 1) and in force (status 1).
     */
    public boolean isActive() {
        return process == 1 && status == 1;
    }
}

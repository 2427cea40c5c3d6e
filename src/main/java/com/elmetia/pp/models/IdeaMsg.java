/*
 * One piece of a submitted suggestion: a business key, a message type and the message text. Per
 * its comment, type holds one of the FeedbackMsg.Type strings, but nothing here enforces that.
 */
package com.elmetia.pp.models;

/**
 * 提交建议的一条内容，序列化后随反馈发送
 */
public class IdeaMsg {
    private String business;// 业务，如 app:submit:idea
    private String type;// FeedbackMsg.Type
    private String msg;

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * One message in a feedback chat. It holds its text or image reference, a type from the Type
 * constants, an optional link, who sent it, and grouping data for display. isReceiverMsg decides
 * which side of the chat the message sits on.
 */
package com.elmetia.pp.models;

/**
 * 意见反馈会话中的一条消息
 */
public class FeedbackMsg {

    /**
     * 消息类型
     */
    public interface Type {
        /**
         * These constants are Strings matched against type, so compare them with equals rather
         * than ==.
         */
        String TEXT = "text";
        String IMG = "img";
        String HTML = "html";
    }

    private long id;// 消息时间戳，-1 为本地提示
    private String message;// 文字，或图片地址 "url#宽x高"
    private String type;
    private String refer;// 点击跳转的链接
    private short question;// 1 为用户发出的消息，0 为客服回复
    private String time;// 分组显示的时间
    private boolean group;// 是否为一组的第一条

    public FeedbackMsg() {
    }

    /**
     * Leaves refer, time and group at null, null and false until their setters run.
     */
    public FeedbackMsg(long id, String message, String type, short question) {
        this.id = id;
        this.message = message;
        this.type = type;
        this.question = question;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public short getQuestion() {
        return question;
    }

    public void setQuestion(short question) {
        this.question = question;
    }

    /**
     * Replies and local tips (question 0) are shown on the receiving side.
     */
    public boolean isReceiverMsg() {
        // Any other value, including 1 and unexpected ones, counts as sent by the user.
        return question == 0;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }
}

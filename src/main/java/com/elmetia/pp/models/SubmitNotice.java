package com.elmetia.pp.models;

/**
 * 首页滚动的车友上报/分享动态
 */
public class SubmitNotice {
    private String text;
    private User user;// 发出动态的车友

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

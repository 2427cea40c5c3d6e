package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 页面公告
 */
public class Notice implements Serializable {
    private String type;// 显示位置，如 HEADER_OF_PLATE_INPUT
    private String content;// html 内容
    private String link;
    private int countdown;// 自动关闭倒计时，单位秒

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}

package com.elmetia.pp.models;

/**
 * 签到结果
 */
public class ReportInfo {
    private int combo;// 连续签到天数
    private String message;
    private String link;

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

/*
 * One complaint reason shown as a choice, with a flag for whether it is picked. The flag's getter
 * is named getStatus, not isStatus.
 */
package com.elmetia.pp.models;

/**
 * 投诉原因
 */
public class Complain {
    private String content;
    private boolean status;// 是否选中

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

package com.elmetia.pp.models;

/**
 * 首页/服务页的快捷入口
 */
public class MainFooterApp {
    private String name;
    private String icon;
    private String sup_icon;// 角标图标
    private String link;// http 地址或 app scheme
    private String event_key;// 统计事件
    private boolean tip;// 显示红点
    private boolean isNew;// 显示"新"角标，键为 new

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSup_icon() {
        return sup_icon;
    }

    public void setSup_icon(String sup_icon) {
        this.sup_icon = sup_icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEvent_key() {
        return event_key;
    }

    public void setEvent_key(String event_key) {
        this.event_key = event_key;
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}

/*
 * Describes one points task for display: its identity, name, icons and short text, plus its
 * progress state and the points gained today. It is a plain data holder, and no field is worked
 * out from another.
 */
package com.elmetia.pp.models;

/**
 * 积分任务
 */
public class BoundsTask {
    private String uuid;// 任务标识，如 app:mobile:bind
    private String name;
    private String icon;
    private String sup_icon;// 角标
    private String brief_desc;
    /**
     * Stored as a raw int; nothing here checks that it stays within 0 to 2, so any other value
     * passes through unchanged.
     */
    private int progress;// 0 未完成，1 已完成，2 已领取
    private int type;
    /**
     * Set from outside and never derived from progress or type.
     */
    private int today_gained_value;// 今日已得积分

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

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

    public String getBrief_desc() {
        return brief_desc;
    }

    public void setBrief_desc(String brief_desc) {
        this.brief_desc = brief_desc;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getToday_gained_value() {
        return today_gained_value;
    }

    public void setToday_gained_value(int today_gained_value) {
        this.today_gained_value = today_gained_value;
    }
}

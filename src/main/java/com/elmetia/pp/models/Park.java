package com.elmetia.pp.models;

/**
 * 车牌缴费时附近可选的停车场
 */
public class Park {
    private String uuid;
    private String name;
    private boolean selected;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

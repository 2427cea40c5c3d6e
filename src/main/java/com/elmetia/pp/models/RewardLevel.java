package com.elmetia.pp.models;

import java.io.Serializable;

/**
 * 会员等级
 */
public class RewardLevel implements Serializable {
    private String name;
    private String shortname;
    private String icon;
    private int turnover;// 达到该等级所需积分

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTurnover() {
        return turnover;
    }

    public void setTurnover(int turnover) {
        this.turnover = turnover;
    }
}

package com.elmetia.pp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 停车场空位预测
 */
public class RealtimePrediction implements Serializable {
    private List<String> periods;// 时段
    private List<Integer> spaces;// 各时段的预测空位数

    public List<String> getPeriods() {
        return periods;
    }

    public void setPeriods(List<String> periods) {
        this.periods = periods;
    }

    public List<Integer> getSpaces() {
        return spaces;
    }

    public void setSpaces(List<Integer> spaces) {
        this.spaces = spaces;
    }
}

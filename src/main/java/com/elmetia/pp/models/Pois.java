package com.elmetia.pp.models;

import java.util.List;

/**
 * 停车场搜索结果
 */
public class Pois {
    private List<Poi> rows;

    public List<Poi> getRows() {
        return rows;
    }
}

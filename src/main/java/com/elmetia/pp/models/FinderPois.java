/*
 * One page of POI search results: the matching points and a separately set total, in the same
 * shape as CommonModels of FinderPoi.
 */
package com.elmetia.pp.models;

import java.util.List;

/**
 * 找车 POI 搜索结果
 */
public class FinderPois {
    private List<FinderPoi> rows;
    private int total;

    public List<FinderPoi> getRows() {
        return rows;
    }

    public void setRows(List<FinderPoi> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

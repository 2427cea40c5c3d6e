/*
 * A generic page of results. rows and total are set independently, so nothing here keeps total
 * equal to rows.size().
 */
package com.elmetia.pp.models;

import java.util.List;

/**
 * 通用分页数据
 */
public class CommonModels<T> {
    private List<T> rows;
    private int total;

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

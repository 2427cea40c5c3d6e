/*
 * Wraps one page of invoices as a rows list, with no total.
 */
package com.elmetia.pp.models;

import java.util.List;

/**
 * 发票记录分页
 */
public class Invoices {
    private List<Invoice> rows;

    public List<Invoice> getRows() {
        return rows;
    }

    public void setRows(List<Invoice> rows) {
        this.rows = rows;
    }
}

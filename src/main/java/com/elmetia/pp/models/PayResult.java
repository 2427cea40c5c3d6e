/*
 * Carries the outcome of a payment, a list of ParkInfo payment entries and a remaining_time count,
 * both stored and returned as given with no checks.
 */
package com.elmetia.pp.models;

import java.util.List;

public class PayResult {

    private List<ParkInfo>	payments;
    private int			        remaining_time;

    public List<ParkInfo> getPayments() {
        return payments;
    }

    public int getRemaining_time() {
        return remaining_time;
    }

    public void setPayments(List<ParkInfo> payments) {
        this.payments = payments;
    }

    public void setRemaining_time(int remaining_time) {
        this.remaining_time = remaining_time;
    }

}

/*
 * Pairs an Economy summary with a list of DrivingRefuel entries; both start null and the setters
 * store the given references as they are.
 */
package com.elmetia.pp.models;

import java.util.List;

public class DrivingRefuelEconomy {

    private Economy economy;
    private List<DrivingRefuel> refuels;

    public Economy getEconomy() {
        return this.economy;
    }

    public List<DrivingRefuel> getRefuels() {
        return this.refuels;
    }

    public void setEconomy(Economy economy) {
        this.economy = economy;
    }

    public void setRefuels(List<DrivingRefuel> refuels) {
        this.refuels = refuels;
    }
}

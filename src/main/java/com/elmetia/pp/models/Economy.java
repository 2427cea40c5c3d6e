/*
 * Holds fuel-economy figures and renders each one as a display string, showing "--" whenever the
 * stored value is zero or negative. Float fields are formatted directly with the pattern "0.00",
 * while the int money fields are first divided by 100, so total_money 12345 displays as 123.45.
 * The raw getters and setters beside them expose the unconverted numbers.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.helpers.DistanceFormatter;

import java.io.Serializable;

public class Economy implements Serializable {

    private float avg_amount_per_100km;
    private int avg_money_per_km;
    private int driving_mileage;
    private float total_amount;
    private int total_money;
    private float wear_amount;
    private int wear_money;

    /**
     * A positive average is formatted to two decimals, for example 6.5f gives 6.50; zero or less
     * shows "--".
     */
    public String getAvgAmount() {
        return this.avg_amount_per_100km > 0.0f ?
                DistanceFormatter.format(this.avg_amount_per_100km, "0.00") :
                "--";
    }

    public String getAvgMoney() {
        // The cast to float before dividing keeps the fraction: 85 becomes 0.85, whereas int
        // division would give 0.
        return this.avg_money_per_km > 0 ? DistanceFormatter.format(((float) this.avg_money_per_km) / 100.0f, "0.00") : "--";
    }

    public float getAvg_amount_per_100km() {
        return this.avg_amount_per_100km;
    }

    public int getAvg_money_per_km() {
        return this.avg_money_per_km;
    }

    public int getDriving_mileage() {
        return this.driving_mileage;
    }

    public String getFormatDrivingMileage() {
        // The mileage is shown as a plain integer with no pattern; zero or less shows "--".
        return this.driving_mileage > 0 ? this.driving_mileage + "" : "--";
    }

    public String getTotalAmount() {
        return this.total_amount > 0.0f ? DistanceFormatter.format(this.total_amount, "0.00") : "--";
    }

    public String getTotalMoney() {
        return this.total_money > 0 ? DistanceFormatter.format(((float) this.total_money) / 100.0f, "0.00") : "--";
    }

    public float getTotal_amount() {
        return this.total_amount;
    }

    public int getTotal_money() {
        return this.total_money;
    }

    public String getWearAmount() {
        return this.wear_amount > 0.0f ? DistanceFormatter.format(this.wear_amount, "0.00") : "--";
    }

    public String getWearMoney() {
        return this.wear_money > 0 ? DistanceFormatter.format(((float) this.wear_money) / 100.0f, "0.00") : "--";
    }

    public float getWear_amount() {
        return this.wear_amount;
    }

    public int getWear_money() {
        return this.wear_money;
    }

    public void setAvg_amount_per_100km(float avg_amount_per_100km) {
        this.avg_amount_per_100km = avg_amount_per_100km;
    }

    public void setAvg_money_per_km(int avg_money_per_km) {
        this.avg_money_per_km = avg_money_per_km;
    }

    public void setDriving_mileage(int driving_mileage) {
        this.driving_mileage = driving_mileage;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }

    public void setTotal_money(int total_money) {
        this.total_money = total_money;
    }

    public void setWear_amount(float wear_amount) {
        this.wear_amount = wear_amount;
    }

    public void setWear_money(int wear_money) {
        this.wear_money = wear_money;
    }
}

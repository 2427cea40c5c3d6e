/*
 * One fuel-up log entry: the date, odometer reading, money paid, price per litre, litres and the
 * economy for this fill. Money and price are whole fen and amount is litres, and each getFormat
 * method turns one of them into display text.
 */
package com.elmetia.pp.models;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 加油记录
 */
public class DrivingRefuel implements Serializable {
    private int id;
    /**
     * Epoch milliseconds; getFormatWhen shows only the day, in the JVM default time zone.
     */
    private long when;// 加油日期
    private int mileage;// 里程表读数，单位公里
    private int money;// 加油金额，单位分
    private int price;// 油价，单位分/升
    private double amount;// 加油量，单位升
    /**
     * Stored as passed in; nothing here computes it from mileage, money or amount.
     */
    private Economy economy;// 本次油耗

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public String getFormatWhen() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(when));
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * money is in fen, e.g. 30000 gives "300.00".
     */
    public String getFormatMoney() {
        return new DecimalFormat("0.00").format(money / 100.0);
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * price is in fen per litre, e.g. 750 gives "7.50".
     */
    public String getFormatPrice() {
        return new DecimalFormat("0.00").format(price / 100.0);
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getFormatAmount() {
        // Litres are already a double, so there is no division. DecimalFormat rounds half-even, so
        // 35.125 gives "35.12".
        return new DecimalFormat("0.00").format(amount);
    }

    public Economy getEconomy() {
        return economy;
    }

    public void setEconomy(Economy economy) {
        this.economy = economy;
    }
}

/*
 * One entry in the points ledger, exposing its signed value and trade time as display text.
 */
package com.elmetia.pp.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 积分流水
 */
public class BoundsTrade {
    private String name;
    private int value;// 积分变动，正为获得，负为消耗
    private long trade_time;// 交易时间

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setTrade_time(long trade_time) {
        this.trade_time = trade_time;
    }

    /**
     * Formats the millisecond trade_time to the minute in the JVM default time zone, building a
     * new formatter on each call.
     */
    public String getFormatTradeTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(trade_time));
    }

    /**
     * Points are whole numbers; a gain gets a "+", e.g. 20 gives "+20" and -50 gives "-50".
     */
    public String getFormatValue() {
        // Zero is not positive, so it gets no sign and shows as "0".
        return value > 0 ? "+" + value : String.valueOf(value);
    }
}

/*
 * Holds one item with an integer value, a type code and a bonus description, and formats the value
 * as a price.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.helpers.DistanceFormatter;

public class RchgItem {
    
    /**
     * Type code constant; no member here checks type against it.
     */
    public static final int RCHG_TYPE_INPUT = 2;
    private String bonus_desc;
    private int       type;
    private int       value;

    public RchgItem() {

    }

    public String getBonus_desc() {
        return bonus_desc;
    }

    /**
     * Hands value to DistanceFormatter.formatPrice and appends "元" to its result.
     */
    public String getFormatOriginPrice() {
        return DistanceFormatter.formatPrice(value) + "元";
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setBonus_desc(String bonus_desc) {
        this.bonus_desc = bonus_desc;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public RchgItem(int value, String bonus_desc, int type) {
        super();
        this.value = value;
        this.bonus_desc = bonus_desc;
        this.type = type;
    }
}

/*
 * Holds one coupon record and turns its raw fields into display values: names, formatted amounts,
 * units, colors and status badges. The integer type decides how value, min_value, max_value and
 * free_value are rendered, and the integer status decides whether the coupon is drawn as usable or
 * greyed out with a badge. Every getter only reads fields except getName, which writes a fallback
 * name into the name field. Being Serializable, an instance can be passed whole between
 * components, and every field is a primitive or a String.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.R;

import lib.date.util.DateUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

import java.io.Serializable;

public class Coupon implements Serializable {

    /**
     * The business value that makes isShowLogo return true.
     */
    public static final String BUSINESS = "car:parking:cashier";

    public static final String NEARBY_BUSINESE = "merchant:nearby:coupon";

    /**
     * Status codes compared against the status field; STATE_USE (2) is the only code that isValid,
     * getPrimary_color and getValueColor treat as usable.
     */
    public static final int STATE_DUE = -1;

    public static final int STATE_USED = 1;

    public static final int STATE_USE = 2;
    private String business;
    private String code;
    private String description;
    private long expire_time;
    private String free_desc;
    private int free_value;
    private String link;
    private int max_value;
    private int min_value;
    private String name;
    private int pay_value;
    private String primary_color;
    private int status;
    private int type;
    private String use_desc;
    private int value;

    // 初始化优惠劵
    public Coupon() {

    }

    public Coupon(String name) {
        this.name = name;
    }

    public String getBusiness() {
        return this.business;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Fallback name for getName when name is blank. Type 1 returns the fixed label; getName calls
     * this only when name is blank, so through getName the name branch never wins. Type 2 builds
     * its label from free_value, not value. Any other type gives an empty string.
     */
    public String getDefaultName() {
        if (this.type == 1) {
            return StringUtils.isBlank(this.name) ? "PP停车代金券" : this.name;
        }
        if (this.type == 2) {
            return "优惠(-" + DistanceFormatter.formatMoney(this.free_value) + "元)";
        }

        return "";
    }

    public String getDescription() {
        return this.description;
    }

    public int getDrawableByStatus() {
        // The literal -1 equals STATE_DUE. Status 0, STATE_USE or any other code returns 0,
        // meaning no badge resource.
        if (this.status == -1) {
            return R.drawable.ticket_due;
        }
        if (this.status == STATE_USED) {
            return R.drawable.ticket_used;
        }
        return 0;
    }

    public String getExpire_time() {
        // Returns a label with the expiry formatted by DateUtils.DATE_FORMAT, not the long that
        // setExpire_time stores.
        return "有效期至：" + DateUtils.formatDate(this.expire_time, DateUtils.DATE_FORMAT);
    }

    /**
     * Type 1 formats value as money, type 2 formats it as a discount, and type 3 joins min_value
     * and max_value with a dash into a range; an unknown type shows "0".
     */
    public String getFormatValue() {
        if (this.type == 1) {
            return DistanceFormatter.formatMoney(this.value);
        }
        if (this.type == 2) {
            return DistanceFormatter.formatDiscount(this.value);
        }
        if (this.type == 3) {
            return DistanceFormatter.formatMoney(this.min_value) + "-" + DistanceFormatter.formatMoney(this.max_value);
        }
        return "0";
    }

    public String getFree_desc() {
        return this.free_desc;
    }

    public int getFree_value() {
        return this.free_value;
    }

    public String getLink() {
        return this.link;
    }

    public int getMax_value() {
        return this.max_value;
    }

    public int getMin_value() {
        return this.min_value;
    }

    public String getName() {
        // The fallback is written into the field, so later calls return it without recomputing.
        // For an unknown type the fallback is empty, the name stays blank, and it is recomputed on
        // every call.
        if (StringUtils.isBlank(this.name)) {
            this.name = getDefaultName();
        }
        return this.name;
    }

    public int getPay_value() {
        return this.pay_value;
    }

    public String getPrimary_color() {
        // Only a usable coupon shows its own color, with a fixed fallback string when
        // primary_color is blank; every other status gets the fixed grey string.
        return this.status == STATE_USE ?
                StringUtils.isBlank(this.primary_color) ? "#00bf70" : this.primary_color :
                "#B4B7BC";
    }

    public int getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public String getUnit() {
        // Type 2 (discount) takes the discount unit; every other type, including range type 3 and
        // unknown types, takes the currency unit.
        return this.type == 2 ? "折" : "元";
    }

    public String getUse_desc() {
        return this.use_desc;
    }

    public int getValue() {
        return this.value;
    }

    public int getValueColor() {
        // Returns color resource ids, not color strings as getPrimary_color does; only a usable
        // coupon gets orange_F58941.
        return this.status == STATE_USE ?
                R.color.orange_F58941 :
                R.color.GRAY_B4B7BC;
    }

    /**
     * Unlike getFormatValue there is no type 3 branch, so a range coupon shows "0" here.
     */
    public String getValueWithPrefix() {
        if (this.type == 1) {
            return DistanceFormatter.formatMoney(this.value);
        }
        if (this.type == 2) {
            return "享" + DistanceFormatter.formatDiscount(this.value);
        }
        return "0";
    }

    /**
     * True only when business exactly equals BUSINESS; a null business gives false because equals
     * is called on the constant.
     */
    public boolean isShowLogo() {
        return BUSINESS.equals(this.business);
    }

    /**
     * Only STATE_USE counts, so STATE_DUE, STATE_USED and any unknown code such as 0 are all
     * invalid.
     */
    public boolean isValid() {
        return this.status == STATE_USE;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public void setFree_desc(String free_desc) {
        this.free_desc = free_desc;
    }

    public void setFree_value(int free_value) {
        this.free_value = free_value;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMax_value(int max_value) {
        this.max_value = max_value;
    }

    public void setMin_value(int min_value) {
        this.min_value = min_value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPay_value(int pay_value) {
        this.pay_value = pay_value;
    }

    public void setPrimary_color(String primary_color) {
        this.primary_color = primary_color;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUse_desc(String use_desc) {
        this.use_desc = use_desc;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

/*
 * Describes one entry in a card's trade history, either a recharge or a payment, and derives its
 * status text, colors and money text from it. The value is kept in fen and only turned into yuan
 * when formatted, and its sign decides whether it is drawn green or in color_ff6600. Its
 * processing state uses its own nested enum.
 */
package com.elmetia.pp.models;

import com.elmetia.pp.R;

import com.elmetia.pp.helpers.DistanceFormatter;

import java.io.Serializable;

public class MonthCardTrade implements Serializable {
    /**
     * These are the codes stored in type: RCHG marks a recharge or renewal and PAY marks a
     * payment.
     */
    public static int RCHG = 1;
    public static int PAY = 2;

    private String serial;
    private String pay_serial;
    private short type;//	1 充值（续费） 2 支付
    private short monthcard_type;// 月卡类型
    private ParkInfo parking;//停车场信息
    private ParkInfo recharge; //充值记录
    private int value;//	单位为分，正数显示为绿色
    private String trade_name; //	类型描述
    private String trade_time;//	交易时间
    private ProcessingState processing_state;

    public String getSerial() {
        return serial;
    }

    public short getMonthcard_type() {
        return monthcard_type;
    }

    public ParkInfo getRecharge() {
        return recharge;
    }

    public String getPay_serial() {
        return pay_serial;
    }

    public ProcessingState getProcessing_state() {
        return processing_state;
    }

    /**
     * Only the in-progress, revoked and refunded states get a label; success, unknown and a null
     * state return an empty string.
     */
    public String getStatusStr() {
        if (processing_state == ProcessingState.paying || processing_state == ProcessingState.notifying)
            return "处理中";
        else if (processing_state == ProcessingState.revoked)
            return "核对中";
        else if (processing_state == ProcessingState.refunded)
            return "已退款";
        return "";
    }

    /**
     * Returns a color resource id in step with getStatusStr, or 0 whenever no status text is
     * shown.
     */
    public int getStatusStrColor() {
        if (processing_state == ProcessingState.paying || processing_state == ProcessingState.notifying)
            return R.color.orange_E3A401;
        else if (processing_state == ProcessingState.revoked)
            return R.color.red_F44532;
        else if (processing_state == ProcessingState.refunded)
            return R.color.green_02BA7C;
        return 0;
    }

    public int getValueColor() {
        // Only positive values are green; zero and negative values get color_ff6600.
        if (value > 0)
            return R.color.green_02BA7C;
        return R.color.color_ff6600;
    }

    public ParkInfo getParking() {
        return parking;
    }

    public int getValue() {
        return value;
    }

    public short getType() {
        return type;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_name(String trade_name) {
        this.trade_name = trade_name;
    }

    public void setRecharge(ParkInfo recharge) {
        this.recharge = recharge;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setMonthcard_type(short monthcard_type) {
        this.monthcard_type = monthcard_type;
    }

    public void setPay_serial(String pay_serial) {
        this.pay_serial = pay_serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setProcessing_state(ProcessingState processing_state) {
        this.processing_state = processing_state;
    }

    public void setParking(ParkInfo parking) {
        this.parking = parking;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getTrade_name() {
        return trade_name;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }

    public String getFormatValue() {
        // Drops the sign and converts fen to yuan before formatting with the 0.00 pattern; for
        // example, -1250 becomes 12.5 first, which leaves the direction to the color.
        String price = DistanceFormatter.format(Math.abs(value / 100f),
                "0.00");
        if (value > 0) {
        }
        return price;
    }

    public String getFormatValueWithPrefix() {
        // Keeps the sign: positive values gain a leading +, zero gets none, and negatives are
        // passed to format as negative numbers; for example, 500 becomes 5.0 and then gets the +.
        String price = DistanceFormatter.format(value / 100f, "0.00");
        if (value > 0) {
            price = "+" + price;
        }
        return price;
    }


    /**
     * Although it has the same constants as MonthCard.ProcessingState, a state of this type never
     * equals one of that type.
     */
    public enum ProcessingState {refunded, success, paying, notifying, revoked, unknown }
}

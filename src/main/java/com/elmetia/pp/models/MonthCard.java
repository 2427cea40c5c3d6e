/*
 * Holds one parking card account from the server, along with its latest recharge or renewal
 * result, and turns the inherited type code into display text. Every label, unit and reminder
 * method branches on the same codes: 4 is a day card, 3 a count card, 1 a month card and 2 a
 * stored-value card, and any other value is treated as a free card. Money amounts are ints passed
 * through DistanceFormatter.formatPrice before display, while day and count balances are printed
 * as raw numbers. The reminder methods return spans so that a used-up balance or an expired month
 * card can be drawn in the caller's red color.
 */
package com.elmetia.pp.models;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.util.UiUtils;

import lib.date.util.DateUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

/**
 * 描述：月账户的模型
 */
public class MonthCard extends MonthCardParking {
    /**
     * getReminder compares this against 1 to mark a month card as expired; every other value
     * counts as not expired.
     */
    private int expired;//	int	是否过期
    /**
     * Holds remaining days, remaining uses or stored money depending on type; the reminder methods
     * show zero or below in red.
     */
    private int balance;//余额
    private String plate;//	string	车牌号
    private String card_number;//	string	卡号
    private String expired_time;//	string	月卡过期时间
    private String expired_notice;
    private int trade;//	int	交易记录
    private String renewal_time;//	string	最后续费时间
    private String identity; //用户身份

    /**
     * This enum is separate from MonthCardTrade.ProcessingState even though the constants match,
     * so values must be converted by name between the two.
     */
    public enum ProcessingState {refunded, success, paying, notifying, revoked, unknown}

    private ProcessingState processing_state; //充值或续费的结果状态

    private String pay_serial;//	string	支付流水号
    private int charge_price;//	续费价格
    private int current_price;//	当前实付金额
    private int original_price;//原价
    private String result_time;//	string	充值或续费的结果确认时间

    /**
     * Only the value 1 makes hasTrades return true.
     */
    private int recharged;//是否有扣费记录
    private int expired_recharge;//过期后是否可以继续充值
    private int quantity;
    private int pay_value;//实际支付的价格

    public int getExpired_recharge() {
        return expired_recharge;
    }

    public String getExpired_notice() {
        // A null, empty or blank notice falls back to a fixed message saying expired cards can't
        // be recharged online and must be handled at the management office.
        return StringUtils.isBlank(expired_notice) ? "已过期月卡不能在线充值\n请到管理处人工办理" : expired_notice;
    }

    public ProcessingState getProcessing_state() {
        return processing_state;
    }

    public String getPay_serial() {
        return pay_serial;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getFormatQuantity() {
        // A stored-value card's quantity is money, so it goes through formatPrice; every other
        // type prints the plain count.
        if (type == 2)
            return DistanceFormatter.formatPrice(quantity);
        else
            return String.valueOf(quantity);
    }

    public int getTrade() {
        return trade;
    }

    public int getPay_value() {
        return pay_value;
    }

    public void setPay_value(int pay_value) {
        this.pay_value = pay_value;
    }

    public boolean hasTrades() {
        return recharged == 1;
    }

    public int getBalance() {
        return balance;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getExpired_time() {
        return expired_time;
    }

    //1：过期
    public int getExpired() {
        return expired;
    }

    public String getIdentity() {
        return identity;
    }

    public String getRenewal_time() {
        return renewal_time;
    }

    public int getCharge_price() {
        return charge_price;
    }

    public String getSingleRatesName() {
        // Stored-value cards (type 2) and any unlisted type get an empty string here, as they do
        // in getSingleRatesValue.
        if (type == 4)
            return "日卡价格：";
        else if (type == 3)
            return "次卡价格：";
        else if (type == 1)
            return "月卡价格：";
        return "";
    }

    public String getSingleRatesValue() {
        // Appends the per-day, per-use or per-month unit to the formatted charge_price; for
        // example, type 3 appends 元/次.
        if (type == 4)
            return DistanceFormatter.formatPrice(charge_price) + "元/天";
        else if (type == 3)
            return DistanceFormatter.formatPrice(charge_price) + "元/次";
        else if (type == 1)
            return DistanceFormatter.formatPrice(charge_price) + "元/月";
        return "";
    }

    public int getCurrent_price() {
        return current_price;
    }

    public String getFormatCurrentPrice() {
        return DistanceFormatter.formatPrice(current_price);
    }

    public int getOriginal_price() {
        return original_price;
    }

    public String getFormatOriginalPrice() {
        return DistanceFormatter.formatPrice(original_price);
    }

    public String getResult_time() {
        return result_time;
    }

    public void setExpired_recharge(int expired_recharge) {
        this.expired_recharge = expired_recharge;
    }

    public void setExpired_notice(String expired_notice) {
        this.expired_notice = expired_notice;
    }

    public void setPay_serial(String pay_serial) {
        this.pay_serial = pay_serial;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setOriginal_price(int original_price) {
        this.original_price = original_price;
    }

    public void setCharge_price(int charge_price) {
        this.charge_price = charge_price;
    }

    public void setCurrent_price(int current_price) {
        this.current_price = current_price;
    }

    public void setResult_time(String result_time) {
        this.result_time = result_time;
    }

    public void setTrade(int trade) {
        this.trade = trade;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPlate() {
        return plate;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public void setExpired_time(String expired_time) {
        this.expired_time = expired_time;
    }

    public void setProcessing_state(ProcessingState processing_state) {
        this.processing_state = processing_state;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setRenewal_time(String renewal_time) {
        this.renewal_time = renewal_time;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setRecharged(int recharged) {
        this.recharged = recharged;
    }

    public String getRchgTypePrompt() {
        // Prompt for the recharge input; unlike the price methods, type 2 gets text here (充值金额,
        // recharge amount).
        if (type == 4)
            return "充值天数";
        else if (type == 3)
            return "充值次数";
        else if (type == 1)
            return "充值月数";
        else if (type == 2)
            return "充值金额";
        return "";
    }

    public String getRchgLabel() {
        if (type == 4)
            return "充值天数：";
        else if (type == 3)
            return "充值次数：";
        else if (type == 1)
            return "充值月数：";
        else if (type == 2)
            return "充值余额：";
        return "";
    }

    /******************************** 关于月卡续费提示 ************************************/
    public Drawable getReminderIcon() {
        // Stored-value cards get the value icon; every other type, free cards included, gets the
        // time icon.
        if (type == 2)
            return ResourceHelper.getDrawable(R.drawable.pp_monthcard_value_icon);
        return ResourceHelper.getDrawable(R.drawable.pp_monthcard_time_icon);
    }

    public SpannableStringBuilder getReminderValue(int colorResRed) {
        // The unit is looked up once and appended after the number; month and unlisted types don't
        // use it, because their branch shows the expiry date instead.
        String remainUnit = getReminderUnit();
        if (type == 4 || type == 3) {
            // A balance of 0 counts as used up, so 0 remaining days is highlighted just like a
            // negative balance.
            if (balance <= 0) {
                return UiUtils.buildTwoColorSpan("", "" + balance, remainUnit, colorResRed);
            } else {
                return new SpannableStringBuilder(balance + remainUnit);
            }
        } else if (type == 2) {
            if (balance <= 0) {
                return UiUtils.buildTwoColorSpan("", DistanceFormatter.formatPrice(balance), remainUnit, colorResRed);
            } else {
                return new SpannableStringBuilder(DistanceFormatter.formatPrice(balance) + remainUnit);
            }
        } else {
            // Month cards and unlisted types parse expired_time as yyyy-MM-dd and compare it with
            // the current time; a date earlier than now gets the (已过期) suffix in red, and
            // otherwise execution reaches the plain date at the end.
            if (DateUtils.parseToMillis(expired_time, "yyyy-MM-dd") < DateUtils.currentTimeMillis()) {
                return UiUtils.buildTwoColorSpan("", expired_time + " (已过期)", "", colorResRed);
            }
        }
        // Reached only from the month or unlisted branch when the date is not past; it returns the
        // raw expired_time with no unit.
        return new SpannableStringBuilder(expired_time);
    }


    public String getReminderUnit() {
        if (type == 4)
            return "天";
        else if (type == 3)
            return "次";
        else if (type == 1)
            return "个月";
        // Type 2 and any unlisted type fall back to yuan.
        return "元";
    }

    public String getReminderLabel() {
        if (type == 4)
            return "剩余天数：";
        else if (type == 3)
            return "剩余次数：";
        else if (type == 1)
            return "有效期至：";
        else if (type == 2)
            return "余额：";
        // Unlisted types are free cards, so the label is the word 免费 (free) rather than a field
        // name.
        return "免费";
    }

    /**
     * Builds the whole labelled line as one span, unlike getReminderLabel plus getReminderValue,
     * and decides month-card expiry from the expired flag instead of parsing expired_time, so the
     * two paths can disagree when the flag and the date differ.
     */
    public SpannableStringBuilder getReminder(int colorResourceRed) {
        if (type == 4) {
            if (balance <= 0) {
                return UiUtils.buildTwoColorSpan("剩余天数：", "" + balance, "天", colorResourceRed);
            } else {
                return new SpannableStringBuilder("剩余天数：" + balance + "天");
            }
        } else if (type == 3) {
            if (balance <= 0) {
                return UiUtils.buildTwoColorSpan("剩余次数：", "" + balance, "次", colorResourceRed);
            } else {
                return new SpannableStringBuilder("剩余次数：" + balance + "次");
            }
        } else if (type == 1) {
            if (expired == 1) {
                return UiUtils.buildTwoColorSpan("有效期至：", expired_time + " (已过期)", "", colorResourceRed);
            } else {
                return new SpannableStringBuilder("有效期至：" + expired_time);
            }
        } else if (type == 2) {
            if (balance <= 0) {
                // Stored-value cards are labelled 储值卡余额 here, while getReminderLabel gives just
                // 余额.
                return UiUtils.buildTwoColorSpan("储值卡余额：", "" + DistanceFormatter.formatPrice(balance), "元", colorResourceRed);
            } else {
                return new SpannableStringBuilder("储值卡余额：" + DistanceFormatter.formatPrice(balance) + "元");
            }
        }
        return new SpannableStringBuilder("免费");
    }

    public String getCardType() {
        if (type == 4) {
            return "日卡";
        } else if (type == 3)
            return "次卡";
        else if (type == 1)
            return "月卡";
        else if (type == 2)
            return "储值卡";
        // Any type other than 1 to 4 is named a free card, matching the 免费 fallback in the
        // reminder methods.
        return "免费卡";
    }

    public String getPaymentName() {
        // Builds the payment title from quantity for timed cards; for example, type 1 with
        // quantity 3 gives 月卡续费3个月. Stored-value top-ups get a fixed title, and unlisted types get
        // an empty string.
        if (type == 4) {
            return "日卡续费" + quantity + "天";
        } else if (type == 3)
            return "次卡续费" + quantity + "次";
        else if (type == 1)
            return "月卡续费" + quantity + "个月";
        else if (type == 2)
            return "储值卡充值";
        return "";
    }
}

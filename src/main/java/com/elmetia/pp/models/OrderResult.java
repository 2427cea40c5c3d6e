/*
 * Carries the outcome of one order step to its receiver: resultType names the step with the
 * constants below, and bean holds whatever object that step produced, so a receiver must know its
 * type from resultType.
 */
package com.elmetia.pp.models;

/**
 * 描述：订单的结果
 */
public class OrderResult extends CallBackResult {

    public static final int GET_CARDINFO = 1001;
    public static final int GET_ORDERINFO = 1002;
    public static final int GET_SUGGEST_COUPON = 1003;
    public static final int CHECK_QRCODE = 1003;
    public static final int ORDER_CONFIRM = 1004;
    public static final int GET_PARKING = 1005;

    /**
     * 月卡续费的请求
     */
    public static final int MONTH_CARD_RECHARGE = 1006;
    public static final int SHOW_TIPS_DIALOG = 1007;


    /**
     * 结果当前所属的类别
     */
    public int resultType;

    public int parkPayType;
    /**
     * 渠道
     */
    public String channel;
    /**
     * 传递的对像
     */
    public Object bean;

    /**
     * Code and message are passed to CallBackResult; the remaining arguments are stored as given.
     */
    public OrderResult(int resultType, int parkPayType, int code, String message, String channel, Object object) {
        super(code, message);
        this.resultType = resultType;
        this.parkPayType = parkPayType;
        this.channel = channel;
        this.bean = object;
    }

}

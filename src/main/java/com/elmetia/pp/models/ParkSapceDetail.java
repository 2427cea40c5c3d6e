/*
 * Holds the details of one parking-space provider and realtime entry, and turns the raw provider
 * fields into display text. Names are trimmed when set and shortened by a width count when read.
 * getNickName falls back from the name to the mobile number to a fixed label. The realtime
 * description is reduced to a bare number by stripping sign and comparison characters. Apart from
 * addCashier_like, every member is a plain getter or setter with no synchronization.
 */
package com.elmetia.pp.models;

import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 车位信息
 */
public class ParkSapceDetail implements Serializable {

    private static final long		serialVersionUID	= -6857717376277163304L;

    /**
     * Names in this set mark a provider as official when getNickName picks its fallback label; the
     * static block fills it once and nothing here changes it afterwards.
     */
    private static final Set<String>	OFFICAL_CASHIERS	= new HashSet<String>();

    static {
        OFFICAL_CASHIERS.add("热心车友");
        OFFICAL_CASHIERS.add("PP停车");
    }

    private String			cashier;

    private String			cashier_avatar;									// 车位提供者头像

    private int			    cashier_like;									// 车位提供者被赞次数
    
    private String		    cashier_mobile;									// 车位提供者手机号

    private String		    cashier_name;									// 车位提供者名字

    private String			device;

    private String			realtime;

    private String			realtime_desc;

    private short			status;											// VIP用户 status = 2

    private int			    thumbed;											// 已经点赞标致

    private int			    total;											// 实时状态总次数

    /**
     * Raises the in-memory count by one in place, e.g. 7 becomes 8, with no upper bound.
     */
    public void addCashier_like() {
        ++cashier_like;
    }

    public String getCashier() {
        return cashier;
    }

    public String getCashier_avatar() {
        return cashier_avatar;
    }

    public int getCashier_like() {
        return cashier_like;
    }
    
    public String getCashier_mobile() {
        return cashier_mobile;
    }

    /**
     * 处理昵称，超过10个字节的用户名进行截取并添加*
     *
     * @return 昵称
     */
    public String getCashier_name() {
        // A null name and a name emptied by the trim in setCashier_name both give "".
        if (StringUtils.isEmpty(cashier_name)) { return ""; }

        float len = 0;
        String[] arr = cashier_name.split("");
        // The loop starts at 0 and cuts at i, which matches a split result with no leading empty
        // element. On that layout, six Chinese characters reach 10 at i = 4 and 12 at i = 5, giving
        // the first five characters plus "*".
        for (int i = 0; i < arr.length; i ++) {
            // Each Han character in the basic CJK range counts 2 units and anything else counts 1;
            // len is a float but only ever holds whole numbers.
            len += RegexUtils.matches(arr[i], "[\\u4e00-\\u9fa5]") ? 2 : 1;
            // Cuts just before the character that pushes the count past 10; for example, eleven
            // ASCII letters reach 11 at i = 10 and return the first ten letters plus "*".
            if (len > 10) { return cashier_name.substring(0, i) + "*"; }
        }
        return cashier_name;
    }
    
    public String getDevice() {
        return device;
    }

    /**
     * With bCare true the shortened name from getCashier_name is tried first, otherwise the raw
     * trimmed name; an empty name falls through to the mobile number.
     */
    public String getNickName(boolean bCare) {
        String cashier_name = this.cashier_name;
        if (bCare) {
            cashier_name = getCashier_name();
        }
        if (!StringUtils.isEmpty(cashier_name)) { return cashier_name; }

        if (!StringUtils.isEmpty(cashier_mobile)) { return cashier_mobile; }

        // Reached only when both the chosen name and the mobile number are empty.
        if (StringUtils.isEmpty(this.cashier_name)) { return "PP停车大数据"; }

        if (OFFICAL_CASHIERS.contains(this.cashier_name)) { return "PP停车大数据"; }

        return "PP用户";
    }

    public String getRealtime() {
        return realtime;
    }

    public int getRealtimeNo() {
        // Null, empty or whitespace-only descriptions give 0 instead of reaching parseInt.
        if (StringUtils.isBlank(realtime_desc)) { return 0; }

        // Removes every "+", "-", ">" and "<" before parsing, so ">10" and "-10" both give 10; any
        // other non-digit left over makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(realtime_desc.replace("+", "").replace("-", "").replace(">", "").replace("<", ""));
    }

    public String getRealtime_desc() {
        return realtime_desc;
    }

    public short getStatus() {
        return status;
    }

    public int getThumbed() {
        return thumbed;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns true only when thumbed is exactly 0; any other value, including a negative one,
     * gives false.
     */
    public boolean isThumbed() {
        return thumbed == 0;
    }

    public boolean isTrue() {
        // Calls equals on the literal, so a null cashier returns true rather than throwing; only
        // that exact string gives false.
        return !"PPPPPPPPPPPPPPPPPPPPPPPP".equals(cashier);
    }

    /**
     * 是否为VIP用户
     * @return VIP用户返回true
     */
    public boolean isVip() {
        return status == 2;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public void setCashier_avatar(String cashier_avatar) {
        this.cashier_avatar = cashier_avatar;
    }

    public void setCashier_like(int cashier_like) {
        this.cashier_like = cashier_like;
    }
    
    public void setCashier_mobile(String cashier_mobile) {
        this.cashier_mobile = cashier_mobile;
    }

    public void setCashier_name(String cashier_name) {
        this.cashier_name = cashier_name == null ? null : cashier_name.trim();
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setRealtime(String realtime) {
        this.realtime = realtime;
    }

    public void setRealtime_desc(String realtime_desc) {
        this.realtime_desc = realtime_desc;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setThumbed(int thumbed) {
        this.thumbed = thumbed;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

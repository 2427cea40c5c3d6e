/*
 * Holds a user's account summary: balances, frozen amounts, reward level data, rankings, check-in
 * state, and available coupons and month cards. Most members read and write fields directly.
 * getLevel and getReward_level create an empty RewardLevel on first read, so callers never receive
 * null from them. getFormatBalance turns the wallet balance from fen into a two-decimal string,
 * and getProgressDesc builds the text about reaching the next level from next_level and
 * total_value.
 */
package com.elmetia.pp.models;

import lib.text.util.StringUtils;

import java.io.Serializable;

public class UniformBalance implements Serializable {

    /** 余额 */
    private int		            balance;

    private int			        freeze_value;

    /** 当前等级 */
    private RewardLevel	        level;

    /** 代金券 */
    private int			        coupon_available;

    /** 月卡 */
    private int		            monthcard_available;

    private float			    defeated_percent;

    /** 下一等级 */
    private RewardLevel	        next_level;

    /** 上一等级 */
    private RewardLevel	        prev_level;

    /** 排名 */
    private int			        ranking;

    /** 奖励账户余额 */
    private int			        reward_balance;

    /** 签到标志，0为已签到 */
    private int			        reward_checkin_flag;

    private int                 reward_checkin_combo;

    private float			    reward_defeated_percent;

    private RewardLevel	        reward_level;

    private int			        reward_ranking;

    /** 累计积分 */
    private int			        total_value;

    /** 钱包余额，单位：分 */
    private int			        wallet_balance;

    private int			        wallet_freeze_value;

    public int getBalance() {
        return balance;
    }

    public int getCoupon_available() {
        return coupon_available;
    }

    public float getDefeated_percent() {
        return defeated_percent;
    }

    /**
     * Reads wallet_balance, not balance, and divides it by 100f, so 1234 becomes "12.34" and -5
     * becomes "-0.05". String.format uses the default locale, which decides the decimal separator.
     */
    public String getFormatBalance() {
        if (wallet_balance != 0) { return String.format("%.2f", (wallet_balance / 100f)); }

        // Zero skips the format call and returns the fixed text directly.
        return "0.00";
    }

    public int getFreeze_value() {
        return freeze_value;
    }

    public RewardLevel getLevel() {
        // The created object is stored, so repeated calls return the same instance until setLevel
        // replaces it; after setLevel(null), the next read creates a fresh one.
        if (null == level) {
            level = new RewardLevel();
        }

        return level;
    }

    public int getMonthcard_available() {
        return monthcard_available;
    }

    public RewardLevel getNext_level() {
        return next_level;
    }

    public RewardLevel getPrev_level() {
        return prev_level;
    }

    /**
     * 进度描述
     * 
     * @return 进度文字描述
     */
    public String getProgressDesc() {
        // Falls back to the congratulation text when there is no next level or its name is empty,
        // taking the current level's name from the null-safe getLevel.
        if (next_level == null || StringUtils.isEmpty(next_level.getName())) { return "恭喜您已成为" + getLevel().getName(); }

        // Points still needed are next_level's turnover minus total_value, e.g. 500 - 320 gives
        // "还需 180 积分"; the difference is not clamped, so a total above the turnover shows a
        // negative number.
        return "距离" + next_level.getName() + "还需 " + String.valueOf(next_level.getTurnover() - total_value) + " 积分";
    }

    public int getRanking() {
        return ranking;
    }

    public int getReward_balance() {
        return reward_balance;
    }

    public int getReward_checkin_combo() {
        return reward_checkin_combo;
    }

    public int getReward_checkin_flag() {
        return reward_checkin_flag;
    }

    public float getReward_defeated_percent() {
        return reward_defeated_percent;
    }

    public RewardLevel getReward_level() {
        // Same lazy creation as getLevel, kept separately for the reward level.
        if (reward_level == null) {
            reward_level = new RewardLevel();
        }

        return reward_level;
    }

    public int getReward_ranking() {
        return reward_ranking;
    }

    public int getTotal_value() {
        return total_value;
    }

    public int getWallet_balance() {
        return wallet_balance;
    }

    public int getWallet_freeze_value() {
        return wallet_freeze_value;
    }

    public boolean isReport() {
        // Reads the check-in flag alone, and any nonzero value gives false.
        return reward_checkin_flag == 0;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setCoupon_available(int coupon_available) {
        this.coupon_available = coupon_available;
    }

    public void setDefeated_percent(float defeated_percent) {
        this.defeated_percent = defeated_percent;
    }

    public void setFreeze_value(int freeze_value) {
        this.freeze_value = freeze_value;
    }

    public void setLevel(RewardLevel level) {
        this.level = level;
    }

    public void setMonthcard_available(int monthcard_available) {
        this.monthcard_available = monthcard_available;
    }

    public void setNext_level(RewardLevel next_level) {
        this.next_level = next_level;
    }

    public void setPrev_level(RewardLevel prev_level) {
        this.prev_level = prev_level;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setReward_balance(int reward_balance) {
        this.reward_balance = reward_balance;
    }

    public void setReward_checkin_combo(int reward_checkin_combo) {
        this.reward_checkin_combo = reward_checkin_combo;
    }

    public void setReward_checkin_flag(int reward_checkin_flag) {
        this.reward_checkin_flag = reward_checkin_flag;
    }

    public void setReward_defeated_percent(float reward_defeated_percent) {
        this.reward_defeated_percent = reward_defeated_percent;
    }

    public void setReward_level(RewardLevel reward_level) {
        this.reward_level = reward_level;
    }

    public void setReward_ranking(int reward_ranking) {
        this.reward_ranking = reward_ranking;
    }

    public void setTotal_value(int total_value) {
        this.total_value = total_value;
    }

    public void setWallet_balance(int wallet_balance) {
        this.wallet_balance = wallet_balance;
    }

    public void setWallet_freeze_value(int wallet_freeze_value) {
        this.wallet_freeze_value = wallet_freeze_value;
    }
}

/*
 * Describes one wallet transaction and formats its amount and time for display. The amount is
 * stored in cents; the formatting methods divide it by 100 and apply the "0.00" pattern, and
 * getName substitutes a default label when no name is set.
 */
package com.elmetia.pp.models;

import lib.date.util.DateUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

import java.io.Serializable;

public class WalletTrade implements Serializable{
	private static final long serialVersionUID = 1L;

	/** 留言 */
	private String motto;
	/** 用户昵称 */
	private String name;
	/** 流水号 */
	private String serial;
	/** 交易时间 */
	private long trade_time;
	/** 交易类型 */
	private int type;
	/** 操作值，单位分 */
	private int value;
	/** 用户祝愿 */
	private String wishes;
	public String getFormatTradeTime(String format){
		return DateUtils.formatDate(trade_time, format);
	}
	public String getFormatValue(){
		// The float division turns cents into units, so -300 becomes -3.0 before formatting.
		String val = DistanceFormatter.format((float)value/100,"0.00");
		if (value > 0){
		}
		return  val;
	}
	public String getFormatValueWithPrefix(){
		String val = DistanceFormatter.format((float)value/100,"0.00");
		// Only positive amounts get a "+": 1250 becomes 12.5 before formatting and then gets the
		// sign, while zero gets none.
		if (value > 0){
			val = "+" + val;
		}
		return  val;
	}
	public String getMotto() {
		return motto;
	}
	public String getName() {
		// A blank or missing name is replaced by a fixed label.
		return StringUtils.isBlank(name)?"车位数分享":name;
	}
	public String getSerial() {
		return serial;
	}
	public long getTrade_time() {
		return trade_time;
	}
	public int getType() {
		return type;
	}
	public int getValue() {
		return value;
	}
	public String getWishes() {
		return wishes;
	}
	public void setMotto(String motto) {
		this.motto = motto;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setTrade_time(long trade_time) {
		this.trade_time = trade_time;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public void setWishes(String wishes) {
		this.wishes = wishes;
	}
}

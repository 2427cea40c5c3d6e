/*
 * Holds a user's profile, login token, cars and balances, with getters that smooth over missing
 * data. Several getters return defaults instead of stored nulls: avatar, token and identity fall
 * back to an empty string, type falls back to 0, and the two UniformBalance fields are created on
 * first read and then kept. Derived views such as getPlates, getStrGender and getUserName are
 * recomputed from the fields on every call. removeCarByPlate edits the car list in place, so the
 * list passed to setCar_list is the one that changes.
 */
package com.elmetia.pp.models;

import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 * 
 */
public class User{

	private static final long serialVersionUID = 1L;

	private String account;

	/** 用户头像 */
	private String avatar;

	/** 车辆列表 */
	private List<Car> car_list;

	private String clientID;

	private String expires;

	/** 性别 */
	private short gender;

	/** 身份证 */
	private String identity;

	/** 是否已经登录 */
	private boolean isLogin;

	/** 手机号码 */
	private String mobile;

	/** 昵称 */
	private String nickname;

	/** 密码 */
	private String password;

	private PaymentWay paymentWay;

	private String timestamp;

	/** 登录token */
	private String token;

	/**
	 * Boxed, so an unset type stays null here; getType reports null as 0.
	 */
	private Integer type;

	/** 当前统一账户余额 */
	private UniformBalance uniformBalance;

	/** 是否需要更新 */
	private boolean isUpdate;

	/**
	 * Same type as uniformBalance, and its getter likewise creates it on first read.
	 */
	private UniformBalance uniformBounds;

	/** 余额，单位分 */
	private int balance;

	/** 排行榜显示的名称 */
	private String display_name;

	public String getAccount() {
		return account;
	}

	/**
	 * The balance is an int in cents, so this boxed result is never null; 1999 stands for 19.99.
	 */
	public Integer getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getAvatar() {
		// Avatars that isEmpty rejects come back as an empty string; identity uses the stricter
		// isBlank check instead.
		return StringUtils.isEmpty(avatar) ? "" : avatar;
	}

	public List<Car> getCar_list() {
		return car_list;
	}

	public String getClientID() {
		return clientID;
	}

	public String getExpires() {
		return expires;
	}

	public short getGender() {
		return gender;
	}

	public String getIdentity() {
		return StringUtils.isBlank(identity) ? "" : identity;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		// A blank nickname is returned untouched, so this can still give null or spaces; otherwise
		// surrounding whitespace is trimmed, e.g. " Tom " gives "Tom".
		return StringUtils.isBlank(nickname) ? nickname : nickname.trim();
	}

	public String getPassword() {
		return password;
	}

	public PaymentWay getPaymentWay() {
		return paymentWay;
	}

	/** 获取所有的车牌 */
	public List<String> getPlates() {
		// Returns null rather than an empty list when there are no cars; otherwise it returns one
		// plate per car in list order, duplicates kept.
		if (CollectionUtils.isEmpty(car_list)) {
			return null;
		}
		List<String> plates = new ArrayList<String>();
		for (Car car : car_list) {
			plates.add(car.getPlate());
		}
		return plates;
	}

	/** 获取性别 */
	public String getStrGender() {
		// 1 maps to male, 0 to female, and any other value, such as -1, to not set.
		if (gender == 1) {
			return "男";
		} else if (gender == 0) {
			return "女";
		} else {
			return "未设置";
		}
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return StringUtils.isEmpty(token) ? "" : token;
	}

	public int getType() {
		return type == null ? 0 : type;
	}

	public UniformBalance getUniformBalance() {
		// Created once and stored, so repeated calls return the same object and changes made
		// through it stay with this user.
		if (uniformBalance == null) {
			uniformBalance = new UniformBalance();
		}
		return uniformBalance;
	}

	public UniformBalance getUniformBounds() {
		if (uniformBounds == null) {
			uniformBounds = new UniformBalance();
		}
		return uniformBounds;
	}

	public String getUserName() {
		// Tries nickname, then mobile, then a fixed default name; unlike getNickname, the nickname
		// is not trimmed here.
		if (!StringUtils.isBlank(nickname)) {
			return nickname;
		} else if (!StringUtils.isBlank(mobile)) {
			return mobile;
		} else {
			return "热心车友";
		}
	}

	public boolean isLogin() {
		return isLogin;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	/** 根据车牌删除 */
	public void removeCarByPlate(String plate) {
		if (CollectionUtils.isEmpty(car_list)) {
			return;
		}
		// Only the first car with a matching plate is removed. Removal waits until after the loop
		// because removing inside a for-each over a standard list would break the iteration.
		Car item = null;
		for (Car car : car_list) {
			if (car.getPlate().equals(plate)) {
				item = car;
				break;
			}
		}
		if (item != null) {
			car_list.remove(item);
		}
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCar_list(List<Car> car_list) {
		this.car_list = car_list;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public void setGender(short gender) {
		this.gender = gender;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPaymentWay(PaymentWay paymentWay) {
		this.paymentWay = paymentWay;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUniformBalance(UniformBalance uniformBalance) {
		this.uniformBalance = uniformBalance;
	}

	public void setUniformBounds(UniformBalance uniformBounds) {
		this.uniformBounds = uniformBounds;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}

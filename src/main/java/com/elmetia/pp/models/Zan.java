/*
 * Holds one entry of a user list with like and share counts, an avatar and a display name derived
 * from name or mobile. ListType selects the list mode the entry belongs to. The static set of
 * fixed names is filled once when the class loads and is referenced by getNickName.
 */
package com.elmetia.pp.models;

import lib.text.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class Zan {
	private static final Set<String> OFFICAL_CASHIERS = new HashSet<>();
	static {
		OFFICAL_CASHIERS.add("热心车友");
		OFFICAL_CASHIERS.add("PP停车");
	}
	/**
	 * The declaration order gives the ordinals 0 to 3, matching the codes listed on the type
	 * field, so reordering the constants changes any ordinal-based value.
	 */
	public enum ListType {
		USER_INFO, SHARE_COUNT, ZAN_COUNT, ZAN
	}

	/** 用户头像 */
	private String avatar;
	/** 操作时间 */
	private String create_time;

	/** 点赞次数 */
	private int like;
	/** 手机号码 */
	private String mobile;
	/** 用户昵称 */
	private String name;
	/** 分享次数 */
	private int share;
	/** 列表类型:0(用户展示)，1(分享次数)，2(点赞次数)，3(点赞列表) */
	private ListType type;
	private UniformBalance uniformBalance;


	public String getAvatar() {
		return avatar;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getLike() {
		return like;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	/**
	 * The result is the name when it is non-empty, otherwise the mobile when that is non-empty,
	 * otherwise the fixed default name. For example, an empty name with a mobile set returns the
	 * mobile.
	 */
	public String getNickName(){
		String realName = name;
		if (!StringUtils.isEmpty(realName)){
			return  realName;
		}
		if (!StringUtils.isEmpty(mobile)){
			return mobile;
		}
		if(StringUtils.isEmpty(name)){
			return "热心车友";
		}
		if (OFFICAL_CASHIERS.contains(name)){
			return name;
		}
		return "PP用户";
	}

	public int getShare() {
		return share;
	}

	public ListType getType() {
		return type;
	}

	public UniformBalance getUniformBalance() {
		return uniformBalance;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public void setType(ListType type) {
		this.type = type;
	}

	public void setUniformBalance(UniformBalance uniformBalance) {
		this.uniformBalance = uniformBalance;
	}
}

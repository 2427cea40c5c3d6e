/*
 * Thin wrappers over fastjson that turn a JSON string into one object or a typed list.
 */
package com.elmetia.pp.util;

import com.alibaba.fastjson.JSON;

import lib.text.util.StringUtils;

import java.util.List;

/**
 * 类名称：JsonUtil
 * 类的介绍：提供简单的JSON与实体互转方法
 */
public class JsonUtil {

	public static <T> T fromJson(String jsons, Class<T> type) {
		// An empty string returns null before fastjson is called.
		if (StringUtils.isEmpty(jsons))
			return null;
		return JSON.parseObject(jsons, type);
	}

	public static <T> List<T> fromJsonArray(String jsons, Class<T> type) {
		if (StringUtils.isEmpty(jsons) && StringUtils.isEmpty("[]"))
			return null;
		return JSON.parseArray(jsons, type);
	}
}

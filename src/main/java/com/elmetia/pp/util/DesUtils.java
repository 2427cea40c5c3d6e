/*
 * Wraps CryptoUtil for text. encrypt encodes its output as single-line Base64, while decrypt hands
 * the string itself to CryptoUtil.decrypt and reads the returned bytes as UTF-8.
 */
package com.elmetia.pp.util;

import android.util.Base64;

import com.elmetia.pp.security.CryptoUtil;

/**
 * 文本的 DES 加解密（UTF-8，密文为 Base64），失败时返回空串
 */
public class DesUtils {

	public static String encrypt(String data, String key) {
		try {
			return Base64.encodeToString(CryptoUtil.encrypt(data.getBytes("UTF-8"), key), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypt(String data, String key) {
		try {
			return new String(CryptoUtil.decrypt(data, key), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

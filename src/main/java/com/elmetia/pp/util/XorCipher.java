/*
 * Scrambles text by inverting each byte and XOR-ing it with a key character picked by its distance
 * from the end of the data, and moves the bytes to and from text with CityCodeUtil. encrypt always
 * uses AppConfig.signatureA, while decrypt takes its key as an argument. The byte step undoes
 * itself: applying it again with the same key and length restores the input.
 */
package com.elmetia.pp.util;

import com.elmetia.pp.AppConfig;

import lib.text.core.CityCodeUtil;

public class XorCipher {

	public static String encrypt(Object source) {
		String result = "";
		try {
			// Any failure leaves the empty string as the result.
			result = CityCodeUtil.encode(xorBytes(source.toString(), AppConfig.signatureA));
		} catch (Exception e) {
		}
		return result;
	}

	public static String decrypt(String source, String key) {
		byte[] cipherTexts = null;
		try {
			cipherTexts = CityCodeUtil.decodeBytes(source);
			xorInPlace(cipherTexts, key);
		} catch (Exception e) {
			cipherTexts = null;
		}
		// A failed decode or an empty byte array returns an empty string.
		if (cipherTexts == null || cipherTexts.length <= 0) {
			return "";
		} else {
			return new String(cipherTexts);
		}
	}

	public static byte[] xorBytes(String source, String key) {
		byte[] cipherTexts = source.getBytes();
		int seedLen = key.length();
		int cipherLen = cipherTexts.length;
		for (int i = 0; i < cipherTexts.length; ++i) {
			// For 3 bytes and a 2-character key, offsets are 3, 2, 1, so key characters 1, 0, 1
			// are used.
			int offset = cipherLen - i;
			cipherTexts[i] = (byte) ((~cipherTexts[i]) ^ key.charAt(offset % seedLen));
		}
		return cipherTexts;
	}

	public static byte[] xorInPlace(byte[] cipherTexts, String key) {
		int seedLen = key.length();
		int cipherLen = cipherTexts.length;
		for (int i = 0; i < cipherTexts.length; ++i) {
			int offset = cipherLen - i;
			cipherTexts[i] = (byte) ((~cipherTexts[i]) ^ key.charAt(offset % seedLen));
		}
		return cipherTexts;
	}

}

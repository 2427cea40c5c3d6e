/*
 * Holds the code, message and decrypted byte body of a park map response. The byte-array
 * constructor parses the raw reply as JSON and reads each key only when it is present and not
 * null. The "result" string goes through CryptoUtil.decrypt. The other constructors just set code
 * and message directly.
 */
package com.elmetia.pp.models;

import lib.log.util.LogUtils;
import com.elmetia.pp.security.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场地图获取结果
 */
public class ParkMapResult {
	public final static int NET_ERROR = -999;
	// 返回码
	public int code;
	
	// 返回字符串
	public String message;
	
	// 返回包体
	public byte[] result;
	
	public ParkMapResult() {
		
	}
	
	public ParkMapResult(int code) {
		this.code = code;
	}
	
	public ParkMapResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Null input leaves code 0 and message and result null. On a JSON error, the stack trace is
	 * printed and the fields already set before the failure are kept.
	 */
	public ParkMapResult(byte[] result) {
		if (result != null) {
			try {
				LogUtils.log(new String(result));
				JSONObject json = new JSONObject(new String(result));
				// code
				if (!json.isNull("code")) {
					this.code = json.getInt("code");
				}
				// message
				if (!json.isNull("message")) {
					this.message = json.getString("message");
				}
				// result byte[] 解密
				if (!json.isNull("result")) {
					this.result = CryptoUtil.decrypt(json.getString("result"),
							"YOUR_DECRYPT_KEY");
					LogUtils.log(this.result.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

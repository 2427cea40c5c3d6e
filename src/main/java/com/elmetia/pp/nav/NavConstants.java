package com.elmetia.pp.nav;

/**
 * 导航相关常量
 */
public class NavConstants {

	// 百度导航语音播报的应用 ID
	public static String getServiceNumber() {
		return "YOUR_TTS_APP_ID";
	}
}

/*
 * Static settings shared across the app. Fields such as currentInterfaceMode, apiBaseUrl and
 * loginType are plain mutable statics, written at runtime and read elsewhere with no
 * synchronisation. The nested classes hold constant relative API paths, an action tag, database
 * settings, storage paths and two enums.
 */
package com.elmetia.pp;

import com.elmetia.pp.models.DevModel;

/**
 * 全局配置：接口地址、编码密钥、构建模式和各类路径常量
 */
public class AppConfig {

	public static DevModel buildModel = DevModel.RELEASE;

	// 接口根地址，启动时由 AppApplication 从系统属性 pp.api.base 读取，默认为当前接口模式
	public static String apiBaseUrl = DomainConfig.firstLevelDomain;

	/**
	 * Replaced in AppApplication.onCreate by the value stored under AppCurrInterfaceMode, with
	 * firstLevelDomain as the default.
	 */
	public static String currentInterfaceMode = DomainConfig.firstLevelDomain;

	public static String updateUrlFormat = "app/update";

	public static String filesHostFormat = "files/upload";

	// 请求参数编码密钥
	public static final String signatureA = "pp-request-2016";

	// 返回数据解码密钥
	public static final String signatureB = "pp-result-2016";

	// 登录方式：0 手机号，200 QQ，300 微信，400 微博
	public static int loginType;

	/**
	 * The two server roots; firstLevelDomain is the startup default for both the interface mode
	 * and apiBaseUrl.
	 */
	public static class DomainConfig {
		public static final String firstLevelDomain = "http://127.0.0.1:8080/";
		public static final String secondLevelDomain = "http://127.0.0.1:8081/";
	}

	/**
	 * Paths with no leading slash, while both roots end in one.
	 */
	public static class ApiUrls {
		public static final String favoritesUrl = "user/park/favorites";
		public static final String messagesUrl = "article/messages";
		public static final String unreadUrl = "article/unread";
		public static final String historyUrl = "parking/history";
		public static final String thumbUrl = "article/thumb";
		public static final String commentThumbUrl = "article/comment/thumb";
		public static final String thumbsUrl = "article/comment/thumbs";
		public static final String carFinderDataUrl = "finder/parks";
	}

	public static class ActionTags {
		public static final String monthCardRechargeTag = "month_card_recharge";
	}

	public static class DatabaseConfig {
		public static final String dbName = "pp.db";
		public static final int dbVersion = 1;
	}

	/**
	 * Absolute folders; AppApplication creates cacheDir at startup but not basePath.
	 */
	public static class StoragePaths {
		public static final String basePath = "/data/data/com.elmetia.pp/Files/Download/";
		public static final String cacheDir = "/data/data/com.elmetia.pp/Files/Cache/";
	}

	public static class Paths {
		/**
		 * Also created at startup by AppApplication, together with cacheDir.
		 */
		public static final String IMAGE_DIR = "/data/data/com.elmetia.pp/Files/Images/";
	}

	public enum NavType {
		BAIDU_CLIENT, GAODE_CLIENT, TENCENT_CLIENT, DEFAULT, UNKNOW
	}

	public enum PayStatus {
		PAY, REPAY
	}
}

/*
 * Runs process-wide startup when the application is created. It exposes itself through
 * getInstance, prepares preferences and storage folders, and picks the API base from preferences
 * and a system property. It then starts the image loader, the map SDK and the DataCacheManager. It
 * also holds the Handler that screens register through setHandler.
 */
package com.elmetia.pp;

import android.app.Application;
import android.os.Handler;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.elmetia.pp.managers.DataCacheManager;
import com.elmetia.pp.prefs.PrefsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.file.FileUtils;

public class AppApplication extends Application {

	private static AppApplication instance;

	public DataCacheManager dataCacheManager;

	public MKOfflineMap offlineMap;

	// 接收微信登录、支付、分享回调的界面 Handler
	private Handler handler;

	public static AppApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so code called during the rest of onCreate can already reach getInstance.
		instance = this;
		// Must run before the PrefsProvider.getInstance() read below.
		PrefsProvider.init(this);
		// the photo screens save into these folders before an upload, and nothing else creates them
		FileUtils.ensureDir(AppConfig.StoragePaths.cacheDir);
		FileUtils.ensureDir(AppConfig.Paths.IMAGE_DIR);
		AppConfig.currentInterfaceMode = PrefsProvider.getInstance().getString("AppCurrInterfaceMode",
				AppConfig.DomainConfig.firstLevelDomain);
		// When the property is unset, apiBaseUrl equals the currentInterfaceMode read just above.
		AppConfig.apiBaseUrl = System.getProperty("pp.api.base", AppConfig.currentInterfaceMode);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SDKInitializer.initialize(this);
		offlineMap = new MKOfflineMap();
		// Created only after the SDK and image loader are initialised, before its config and API
		// registration calls.
		dataCacheManager = new DataCacheManager(this);
		// initAssetsAndState 由 WelcomeActivity 在读入建表语句之后调用，它可能打开数据库
		dataCacheManager.initConfig();
		dataCacheManager.registerWxApi();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}
}

/*
 * Runs as a sticky background service that reports location every 2000 ms. It also holds a partial
 * wake lock and keeps offline maps current. Location fixes, connectivity changes and offline-map
 * state all go to the app as package-scoped "normal_action" broadcasts, told apart by an integer
 * "extra_action" code. onCreate registers the connectivity receiver, starts location, initialises
 * the offline map and takes the wake lock, then updates and resumes map downloads. onDestroy
 * releases the wake lock, unregisters the receiver and stops location. Good fixes are also cached
 * in the application's data cache and saved to preferences as strings.
 */
package com.elmetia.pp.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.prefs.PrefsProvider;

import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;
import common.device.util.NetworkUtils;

import java.util.ArrayList;

public class LocService extends Service implements MKOfflineMapListener {
   	/**
   	 * Created in startLocation; stopLocation and cleanup use it during onDestroy.
   	 */
   	LocationClient locationClient = null;
	ConnectivityReceiver connectivityReceiver;

	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Registering for CONNECTIVITY_ACTION delivers the current sticky state at once, so
			// the first callback is skipped rather than reported as a change.
			if (ignoreInitialConnectivity) {
				ignoreInitialConnectivity = false;
				return;
			}
			
			Intent intent1 = new Intent("normal_action");
			intent1.setPackage(getPackageName());
				
				// With no network the app gets code 1104. Otherwise offline-map updates and
				// resumed downloads are started first, and then code 1105 is sent.
				if (!NetworkUtils.isNetworkAvailable(LocService.this)) {
					intent1.putExtra("extra_action", 1104);
					sendBroadcast(intent1);
				} else if (NetworkUtils.isNetworkAvailable(LocService.this)) {
					autoUpdateOfflineMaps();
					resumeOfflineDownloads();
					intent1.putExtra("extra_action", 1105);
					sendBroadcast(intent1);
				}
		}

	};
	/**
	 * Acts only on an active Wi-Fi connection and when "map_auto_update" is on (default true). For
	 * each city flagged as updated, it removes the stored copy and starts a fresh download.
	 */
	private void autoUpdateOfflineMaps() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			LogUtils.log("有更新");
			boolean mapAutoUpdate = PrefsProvider.getInstance().getBoolean("map_auto_update", true);
			if (!mapAutoUpdate) {
				return;
			}
			ArrayList<MKOLUpdateElement> allUpdateInfo = AppApplication.getInstance().offlineMap.getAllUpdateInfo();
			if (CollectionUtils.isEmpty(allUpdateInfo))
				return;
			for (MKOLUpdateElement e : allUpdateInfo) {
				if (e.update) {
					AppApplication.getInstance().offlineMap.remove(e.cityID);
					AppApplication.getInstance().offlineMap.start(e.cityID);
				}
			}
		}
	}
	/**
	 * Cleared by the first receiver callback, after which every connectivity broadcast is handled.
	 */
	private boolean ignoreInitialConnectivity = true;
	
	private PowerManager.WakeLock wakeLock;
	/**
	 * The null check makes repeated calls acquire only once. releaseWakeLock nulls the field, so a
	 * later call creates and acquires a new lock.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KeepCPURunning");
			wakeLock.acquire();
		}
	}
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release(); 
			wakeLock = null;  
		}
	}
	
	/**
	 * Releases what onCreate set up; unregisterReceiver relies on initReceivers having registered
	 * connectivityReceiver.
	 */
	private void cleanup() {
		releaseWakeLock();
		unregisterReceiver(connectivityReceiver);
		stopLocation();
		LogUtils.log("locservice已停止");
	}
	
	/**
	 * Only the connectivity receiver is registered; the local filter is not passed to any
	 * registration.
	 */
	private void initReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("normal_action");
		registerConnectivityReceiver();
	}
	
	/**
	 * Asks for GPS, an address and "bd09ll" coordinates every 2000 ms. Each result arrives in
	 * LocationListener.onReceiveLocation.
	 */
	private void startLocation() {
		locationClient = new LocationClient(this);
		locationListener = new LocationListener(); 
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);	
		option.setCoorType("bd09ll");
		int span = 2000;
		option.setScanSpan(span);
		locationClient.setLocOption(option);
		locationClient.start();
	}
	
	/**
	 * Passing this service makes it the offline-map listener, so state changes reach
	 * onGetOfflineMapState. Exceptions are logged and swallowed, so the preference is written only
	 * after init succeeds.
	 */
	private void initOfflineMap() {
		try {
			if (AppApplication.getInstance().offlineMap != null) {
				AppApplication.getInstance().offlineMap.init(this);
					PrefsProvider.getInstance().putString("is_first_time_open_loc_service", "1");
			}
		} catch (Exception e) {
			LogUtils.log("Exception initOffLineMap");
			e.printStackTrace();
		}
	}
	
	private void stopLocation() {
		// GPS is switched off in the client's options before the client is stopped.
		locationClient.getLocOption().setOpenGps(false);
		locationClient.stop();
	}

	/**
	 * 监听网络变化的广播
	 */
	void registerConnectivityReceiver() {
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
	}
	
	/**
	 * Restarts downloads for cities whose status is 6 or 8. It returns early without a network or
	 * when there is no update info.
	 */
	public void resumeOfflineDownloads() {
		if(!NetworkUtils.isNetworkAvailable(this))return;
		ArrayList<MKOLUpdateElement> arrayList = AppApplication.getInstance().offlineMap.getAllUpdateInfo();
		if (CollectionUtils.isEmpty(arrayList))return;
		for (MKOLUpdateElement e : arrayList) {
			if (e.status == 6||e.status == 8) {
				AppApplication.getInstance().offlineMap.start(e.cityID);
			}
		}
	}
	
	/**
	 * locResultType becomes the "extra_action" code; l is null for failed fixes (code 103).
	 */
	public void broadcastLocation(BDLocation l,int locResultType){
		Intent intent = new Intent("normal_action");
		intent.setPackage(getPackageName());
		intent.putExtra("extra_data", l);
		intent.putExtra("extra_action", locResultType);
		sendBroadcast(intent);
	}
	
	private LocationListener locationListener;
	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location, or a coordinate equal to Double.MIN_VALUE, is reported as code 103
			// with no data, and nothing is cached.
			if (location == null) {
				broadcastLocation(null, 103);
				return;
			}
			if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
				broadcastLocation(null, 103);
				return;
			}
			// Valid fixes replace the shared cached location and are saved as strings, then
			// broadcast with code 102.
			AppApplication.getInstance().dataCacheManager.location = location;
			PrefsProvider.getInstance().putString("Longitude", ""	+ location.getLongitude());
			PrefsProvider.getInstance().putString("Latitude", ""	+ location.getLatitude());
			broadcastLocation(location, 102);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// An exception aborts the remaining setup steps, but it is only printed, so the service
		// still finishes creating.
		try {
			initReceivers();
			startLocation();
			initOfflineMap();
			acquireWakeLock();
			autoUpdateOfflineMaps();
			resumeOfflineDownloads();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanup();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Sends the SDK's type and state unchanged under code 104.
		Intent intent = new Intent("normal_action");
		intent.setPackage(getPackageName());
		intent.putExtra("offline_state", state);
		intent.putExtra("offline_type", type);
		intent.putExtra("extra_action", 104);
		sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.log("locservice启动成功");
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent itself is ignored.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
}

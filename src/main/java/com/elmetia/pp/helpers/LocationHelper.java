/*
 * Wraps the system LocationManager, looked up again from the context on every call, so unregister
 * must get the same listener object that register or requestLocation was given.
 */
package com.elmetia.pp.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * 系统GPS定位：register持续接收位置，requestLocation先交出最近一次已知位置再请求一次新位置，unregister停止两者。
 * 调用前须已获得定位权限。
 */
@SuppressLint("MissingPermission")
public class LocationHelper {
    private static final LocationHelper instance = new LocationHelper();

    public static LocationHelper getInstance() {
        return instance;
    }

    public void register(Context context, LocationListener listener) {
        // Updates come at most every 1000 ms and only after a move of at least 1 metre.
        manager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, listener);
    }

    public void requestLocation(Context context, LocationListener listener) {
        LocationManager manager = manager(context);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            // The cached fix is delivered at once, before the fresh request, so the listener can
            // be called twice: now, and again when the new fix arrives.
            listener.onLocationChanged(last);
        }
        // A null Looper means the calling thread's looper, so this must run on a thread that has
        // one.
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, null);
    }

    public void unregister(Context context, LocationListener listener) {
        manager(context).removeUpdates(listener);
    }

    private LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}

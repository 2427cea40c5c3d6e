// Stand-in for the Baidu location SDK's client (the device): reports the position of the system property
// pp.location = "lat,lng[,city]" (default in Shenzhen) on the main looper, once on start and then every scan span;
// the address asked for is that of the nearest stand-in place (PoiStore).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String[] f = System.getProperty("pp.location", "22.548359,114.066152,深圳市").split(",");
            double lat = Double.parseDouble(f[0].trim());
            double lng = Double.parseDouble(f[1].trim());
            String city = f.length > 2 ? f[2].trim() : null;
            PoiInfo place = option.isNeedAddress ? PoiStore.nearest(new LatLng(lat, lng), 50000) : null;
            String street = place == null ? null : place.address;
            String addr = street == null ? null : (city == null ? "" : city) + street;
            BDLocation location = new BDLocation(lat, lng, option.openGps ? 10f : 40f, city, street, addr);
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}

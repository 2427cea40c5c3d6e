// Stand-in for the Baidu map SDK's offline map manager: a small list of cities with their package sizes; a download
// moves 10% every half second on the main looper, one city at a time, and each step is reported to the listener.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final long MB = 1024 * 1024;

    private final ArrayList<MKOLSearchRecord> cities = new ArrayList<>();
    private final ArrayList<MKOLSearchRecord> hotCities = new ArrayList<>();
    private final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            MKOLUpdateElement e = next();
            if (e == null) {
                return;
            }
            e.status = MKOLUpdateElement.DOWNLOADING;
            e.ratio = Math.min(100, e.ratio + 10);
            if (e.ratio == 100) {
                e.status = MKOLUpdateElement.FINISHED;
            }
            if (listener != null) {
                // Only download updates are sent, while the SDK's listener also gets other types,
                // such as new or updated offline packages.
                listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
            }
            schedule();
        }
    };

    public MKOfflineMap() {
        MKOLSearchRecord gz = city(257, "广州市", 64, 23.135, 113.271), sz = city(340, "深圳市", 58, 22.547, 114.066),
                hz = city(179, "杭州市", 48, 30.280, 120.162), bj = city(131, "北京市", 95, 39.915, 116.404),
                sh = city(289, "上海市", 82, 31.236, 121.480);
        cities.addAll(Arrays.asList(bj, sh, province(7, "广东省", gz, sz, city(119, "东莞市", 30, 23.027, 113.758)),
                province(31, "浙江省", hz, city(180, "宁波市", 33, 29.874, 121.556))));
        hotCities.addAll(Arrays.asList(bj, sh, gz, sz, hz));
    }

    private static MKOLSearchRecord city(int id, String name, long mb, double lat, double lng) {
        return new MKOLSearchRecord(id, name, mb * MB, new LatLng(lat, lng), null);
    }

    private static MKOLSearchRecord province(int id, String name, MKOLSearchRecord... children) {
        long size = 0;
        for (MKOLSearchRecord c : children) {
            size += c.dataSize;
        }
        return new MKOLSearchRecord(id, name, size, children[0].center, new ArrayList<>(Arrays.asList(children)));
    }

    public void init(MKOfflineMapListener listener) {
        this.listener = listener;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return cities;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        return hotCities;
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> found = new ArrayList<>();
        search(cities, name, found);
        return found;
    }

    private static void search(ArrayList<MKOLSearchRecord> records, String name, ArrayList<MKOLSearchRecord> found) {
        for (MKOLSearchRecord r : records) {
            if (r.cityName.contains(name)) {
                found.add(r);
            }
            if (r.childCities != null) {
                search(r.childCities, name, found);
            }
        }
    }

    /** Copies: the caller may change them without touching the downloads. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        ArrayList<MKOLUpdateElement> all = new ArrayList<>();
        for (MKOLUpdateElement e : downloads.values()) {
            all.add(e.copy());
        }
        return all;
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        MKOLUpdateElement e = downloads.get(cityID);
        return e == null ? null : e.copy();
    }

    /** Starts or resumes a city's download; it waits while another city downloads. */
    public boolean start(int cityID) {
        MKOLUpdateElement e = downloads.get(cityID);
        if (e == null) {
            ArrayList<MKOLSearchRecord> all = new ArrayList<>();
            search(cities, "", all);
            for (MKOLSearchRecord r : all) {
                if (r.cityID == cityID) {
                    e = new MKOLUpdateElement(r.cityID, r.cityName, r.center);
                    downloads.put(cityID, e);
                }
            }
            if (e == null) {
                return false;
            }
        } else if (e.status == MKOLUpdateElement.FINISHED || e.status == MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        e.status = MKOLUpdateElement.WAITING;
        if (next() == e) {
            e.status = MKOLUpdateElement.DOWNLOADING;
        }
        schedule();
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement e = downloads.get(cityID);
        if (e == null || e.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        e.status = MKOLUpdateElement.SUSPENDED;
        schedule();
        return true;
    }

    /**
     * Only drops the record, since no package data exists here; the SDK's remove also deletes the
     * city's downloaded data.
     */
    public boolean remove(int cityID) {
        boolean removed = downloads.remove(cityID) != null;
        schedule();
        return removed;
    }

    /** The city downloading now, else the first one waiting. */
    private MKOLUpdateElement next() {
        MKOLUpdateElement waiting = null;
        for (MKOLUpdateElement e : downloads.values()) {
            if (e.status == MKOLUpdateElement.DOWNLOADING) {
                return e;
            }
            if (waiting == null && e.status == MKOLUpdateElement.WAITING) {
                waiting = e;
            }
        }
        return waiting;
    }

    private void schedule() {
        handler.removeCallbacks(step);
        if (next() != null) {
            handler.postDelayed(step, 500);
        }
    }
}

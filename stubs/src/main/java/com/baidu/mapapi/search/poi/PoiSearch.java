// Stand-in for the Baidu POI search service: keyword search over the stand-in place data (PoiStore), in a box, in a
// city or around a point (nearest first); the answer comes on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInBound(PoiBoundSearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : PoiStore.match(option.keyword)) {
            if (option.bound.contains(p.location)) {
                found.add(p);
            }
        }
        return answer(found, option.pageCapacity, 0);
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = PoiStore.match(option.keyword);
        found.sort(Comparator.comparing(p -> !p.city.equals(option.city)));
        if (option.cityLimit) {
            found.removeIf(p -> !p.city.equals(option.city));
        }
        // The city option has no page settings here, so this search only ever returns the first
        // ten places.
        return answer(found, 10, 0);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = PoiStore.match(option.keyword);
        found.removeIf(p -> DistanceUtil.getDistance(p.location, option.location) > option.radius);
        found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(p.location, option.location)));
        return answer(found, option.pageCapacity, option.pageNum);
    }

    private boolean answer(List<PoiInfo> found, int pageCapacity, int pageNum) {
        int from = Math.min(found.size(), pageCapacity * pageNum);
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageCapacity))));
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        // Always true, because nothing goes over the network; the SDK returns false when a search
        // cannot be sent.
        return true;
    }

    public void destroy() {
        listener = null;
    }
}

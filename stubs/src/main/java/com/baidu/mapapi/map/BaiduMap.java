// Stand-in for the Baidu map SDK's map controller: keeps the map state, overlays and listeners, and fires the listeners on the calls and gestures that move or touch the map.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    final List<Overlay> overlays = new ArrayList<>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private boolean loaded;
    private boolean gesture;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * The type is only kept in a field that nothing reads back, so the map stays the same, unlike
     * the SDK, which switches the tiles it shows.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * This setting and the location configuration and data are only kept in fields that nothing
     * reads back, so no position marker is drawn, unlike the SDK, which shows the user's location
     * on the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    public float getMinZoomLevel() {
        return 4;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Null until the map view has a size. */
    public Projection getProjection() {
        return loaded ? new Projection(status, view.getWidth(), view.getHeight()) : null;
    }

    /** The new state holds at once; the listener hears of it on the main looper, as after an animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.target != null ? update.target : status.target, Float.isNaN(update.zoom) ? status.zoom : update.zoom);
        final MapStatus s = status;
        final OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            handler.post(() -> {
                l.onMapStatusChange(s);
                l.onMapStatusChangeFinish(s);
            });
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void moveTo(LatLng target, float zoom) {
        status = new MapStatus(target, Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom)));
    }

    void sized() {
        if (!loaded) {
            loaded = true;
            final OnMapLoadedCallback c = loadedCallback;
            if (c != null) {
                handler.post(c::onMapLoaded);
            }
        }
    }

    void tap(int x, int y) {
        Projection p = getProjection();
        Marker hit = null;
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                Marker m = (Marker) o;
                Point s = p.toScreenLocation(m.getPosition());
                int w = m.icon != null && m.icon.bitmap != null ? m.icon.bitmap.getWidth() : 48;
                int h = m.icon != null && m.icon.bitmap != null ? m.icon.bitmap.getHeight() : 48;
                if (Math.abs(x - s.x) <= w / 2 && y <= s.y && y >= s.y - h && (hit == null || m.zIndex >= hit.zIndex)) {
                    hit = m;
                }
            }
        }
        if (hit != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(hit);
        } else if (clickListener != null) {
            clickListener.onMapClick(p.fromScreenLocation(new Point(x, y)));
        }
    }

    void longPress(int x, int y) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /** A drag by (dx, dy) pixels moves the centre the same way; the first one starts a gesture. */
    void drag(float dx, float dy) {
        if (!gesture) {
            gesture = true;
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(status);
                statusListener.onMapStatusChangeStart(status, OnMapStatusChangeListener.REASON_GESTURE);
            }
        }
        moveTo(getProjection().fromScreenLocation(new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy))), status.zoom);
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void endGesture() {
        if (gesture) {
            gesture = false;
            if (statusListener != null) {
                statusListener.onMapStatusChangeFinish(status);
            }
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;

        void onMapStatusChangeStart(MapStatus status);

        /**
         * The stub gives this an empty default body, so listeners need not override it; in the SDK
         * each listener must implement it. drag() calls both start methods, the one-argument form
         * first.
         */
        default void onMapStatusChangeStart(MapStatus status, int reason) {
        }

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}

/*
 * Shows a map with markers for parking lots, free parking, gas stations and charging stations near
 * the visible area, and lets the user pick one for a detail card, search for a place, open a list
 * or start navigation. Location updates arrive in handleAction; the first one, each finished map
 * gesture and each filter switch call refreshMarkers, which turns the visible bounds into a server
 * request or a Baidu bound search. The result handlers prune stale markers with
 * removeOutdatedMarkers and add new ones, keeping poiCache and markerCache in step under one id.
 * onCreate must load the icons and build the caches before any marker is drawn.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.findpark.FindParkPanel;
import com.elmetia.pp.activities.findpark.ParkInfoCard;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 找车位
 */
@SuppressLint("CutPasteId")
public class FindParkActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener {
    //地图覆盖物缓存
    HashMap<String/* POI id */, Poi> poiCache;
    /**
     * Keyed by the same id as poiCache, and the two maps are added to and removed from together. A
     * key in poiCache is what addPoiMarker and addSearchResultMarkers check to skip drawing a
     * second marker for the same place. Search results of type POI are stored under the fixed key
     * "SearchPopKey", so only one such entry can exist at a time.
     */
    HashMap<String/* POI id */, Marker> markerCache;
    //地图模式:1是普通，2是卫星
    public static int mapType;
    /**
     * Both fields are static, so every instance of this activity shares them. mapType is read from
     * the "last_baidu_map_mode" preference in onCreate. trafficEnabled is reloaded from the
     * "pause_city_id" preference (default true) in each onResume and flipped by the traffic
     * button, and applyMapSettings pushes both values to the map.
     */
    public static boolean trafficEnabled;
    /**
     * 加油站搜索监听器
     */
    OnGetPoiSearchResultListener nearbySearchListener = new OnGetPoiSearchResultListener() {
        // Handles the Baidu bound search sent with the gas-station keyword in searchInBounds. A
        // result is dropped unless the current markerType is GAS or ALL, so a reply that arrives
        // after the user has switched to another filter leaves the map alone.
        @Override
        public void onGetPoiResult(PoiResult result) {
            lib.log.util.LogUtils.log("onGetGasPoiSearchResultListener");
            if (markerType == MarkerType.GAS || markerType == MarkerType.ALL) {
                // A null result or RESULT_NOT_FOUND shows the empty prompt and stops. Any error
                // code other than NO_ERROR falls through both checks and changes nothing.
                if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) { //没有找到加油站
                    showEmptyResultPrompt(MarkerType.GAS);
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // An empty POI list is treated the same as not found: it shows the empty
                    // prompt and draws nothing.
                    if (!common.collection.util.CollectionUtils.isEmpty(result.getAllPoi())) {
                        //判断搜索范围内是否有结果
                        if (showEmptyPrompt) {
                            // The two screen points are the lower-left corner (x 0, y = height)
                            // and the upper-right corner (x = width, y 0), so the built box covers
                            // the whole current view. The view may have moved since the search was
                            // sent, which is why the results are tested again here. The bounds
                            // code sits in try/catch so that a failure only skips the prompt.
                            try {
                                int topY = mapView.getHeight();
                                int rightX = mapView.getWidth();
                                topLeftLatLng = baiduMap.getProjection().fromScreenLocation(new Point(0, topY));
                                bottomRightLatLng = baiduMap.getProjection().fromScreenLocation(new Point(rightX, 0));
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(topLeftLatLng);
                                builder.include(bottomRightLatLng);
                                LatLngBounds bound = builder.build();
                                if (!anyPoiInBounds(result.getAllPoi(), bound)) {
                                    showEmptyResultPrompt(MarkerType.GAS);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Markers are added whether or not the prompt was shown, so a result that
                        // lies just outside the view is still drawn.
                        addSearchResultMarkers(result, MarkerType.GAS);
                    } else { //没有找到加油站
                        showEmptyResultPrompt(MarkerType.GAS);
                    }
                }
            }
        }

        // The remaining three callbacks are required by OnGetPoiSearchResultListener; this screen
        // only uses list results, so they are left empty.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }
    };
    /**
     * 充电站搜索监听器
     */
    OnGetPoiSearchResultListener chargeSearchListener = new OnGetPoiSearchResultListener() {
        // Same flow as the gas listener, for the search sent with the charge-pole keyword. It acts
        // only while markerType is CHARGE_POLE or ALL, and it shows the charging-station wording
        // in the prompt.
        @Override
        public void onGetPoiResult(PoiResult result) {
            lib.log.util.LogUtils.log("onGetGasPoiSearchResultListener");
            if (markerType == MarkerType.CHARGE_POLE || markerType == MarkerType.ALL) {
                // A null result or RESULT_NOT_FOUND shows the charging-station prompt and returns.
                // Other non-NO_ERROR codes are ignored.
                if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) { //没有找到充电站
                    showEmptyResultPrompt(MarkerType.CHARGE_POLE);
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (!common.collection.util.CollectionUtils.isEmpty(result.getAllPoi())) {
                        //判断搜索范围内是否有结果
                        if (showEmptyPrompt) {
                            try {
                                // The visible box is rebuilt from the current lower-left and
                                // upper-right screen corners, because the user may have panned
                                // since the request left.
                                int topY = mapView.getHeight();
                                int rightX = mapView.getWidth();
                                topLeftLatLng = baiduMap.getProjection().fromScreenLocation(new Point(0, topY));
                                bottomRightLatLng = baiduMap.getProjection().fromScreenLocation(new Point(rightX, 0));
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(topLeftLatLng);
                                builder.include(bottomRightLatLng);
                                LatLngBounds bound = builder.build();
                                if (!anyPoiInBounds(result.getAllPoi(), bound)) {
                                    showEmptyResultPrompt(MarkerType.CHARGE_POLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Drawn even when none of them is on screen, like the gas path.
                        addSearchResultMarkers(result, MarkerType.CHARGE_POLE);
                    } else { //没有找到充电站
                        showEmptyResultPrompt(MarkerType.CHARGE_POLE);
                    }
                }
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }
    };
    /**
     * Set by addSelectedPoiMarker when a search result is shown. removeOutdatedMarkers skips the
     * entry whose bid equals this one, so a refresh never removes the searched place's marker.
     */
    private Poi pinnedPoi;//搜索选中的POI
    private SensorManager sensorManager;
    private Sensor compassSensor;
    /**
     * The marker the user last picked. clearMapSelection, clearSelection and the go_park button
     * read the Poi stored under "poiTag" in its extra-info bundle.
     */
    private Marker selectedMarker;
    /**
     * Marker of the current search result. On the first location update, a non-null value stops
     * the map from re-centring and from starting the first marker refresh.
     */
    private Marker poiMarker;//搜索结果POI的标注
    /**
     * Used by createPoiIcon to draw the matching park with the selected artwork, and by
     * removeOutdatedMarkers to keep that park's marker during a refresh.
     */
    private Poi selectedPoi;//点击了停车场、加油站、POI后，将点击的POI保存到此字段
    private BaiduMap baiduMap;
    public MapView mapView;
    private ImageView tudingImage;//地图中气泡下面的定位大头针
    private TextView modeTextView;//顶部停车场模式
    RelativeLayout layoutFindPark;
    private RelativeLayout bottomControlLayout;
    private FindParkPanel parkListController;
    private ParkInfoCard poiDetailController;
    private PoiSearch nearbyPoiSearch;
    private PoiSearch chargePoleSearch;
    /**
     * Holds, in turn, the "type", "from" and "park_detail" intent extras in onCreate, so after
     * onCreate it is non-null only when a park was passed in. That final value gates the
     * add-parking guide in onMapLoaded and the delayed list refresh in handleAction.
     */
    private Serializable pendingExtra;
    /**
     * True until the first location update is handled; handleLocationPermission sets it again so
     * the update after a permission grant also triggers the marker refresh.
     */
    private boolean firstLocationPending = true;
    BDLocation currentLocation;//当前位置: 纬度 经度
    private TextView poiHintView;
    /**
     * From the "zoom" intent extra, 18 when absent; applied in initMap.
     */
    private int initialZoom;//初始化的地图缩放级别
    private LatLng topLeftLatLng;
    private LatLng bottomRightLatLng;
    /**
     * From the "isLoc" intent extra; when true, the first location update re-centres the map on
     * the user.
     */
    private boolean centerOnLocate;
    private int poiPaddingSmallTop;
    private int poiPaddingLargeTop;
    private int collPoiPaddingSmallTop;
    private int collPoiPaddingLargeTop;
    /**
     * Posted in onCreate to show the park passed in the intent, and removed again in
     * cancelPendingTasks.
     */
    private Runnable pendingDetailRunnable;
    private Handler detailHandler = new Handler();
    private Handler corruptViewHandler = new Handler();
    private Runnable hideCorruptRunnable;
    private TextView chargeTab;
    RelativeLayout hiddenLayout;
    private Runnable refreshRunnable;
    private Handler refreshHandler = new Handler();
    /**
     * Page size for the nearby-parks server request in requestNearbyParks.
     */
    private int searchPageCapacity = 10;
    /**
     * When false, removeOutdatedMarkers returns at once, so new results are only added and older
     * markers stay. The map status listener sets it false after a pan without a zoom change and
     * true after a zoom; switchMarkerType sets it true.
     */
    private boolean refreshEnabled = true;
    /**
     * Set when a map status change starts and cleared when it finishes, so only changes that pass
     * through the start callback trigger a refresh in onMapStatusChangeFinish.
     */
    private boolean userGestureActive = false;
    private Handler pendingHandler = new Handler();
    private Runnable pendingRunnable = null;
    public MarkerType markerType = MarkerType.REAL_TIME;
    public enum ParkListFrom implements Serializable{MAIN, PARK_LIST};
    public enum ParkListTo implements Serializable{BAIDU_MAP, SEARCH_POP};
    ParkListFrom fromSource = ParkListFrom.MAIN;
    private TranslateAnimation slideAnimation;
    /**
     * One-shot flag for the empty-result toast. switchMarkerType sets it for a single category,
     * the first toast clears it, and the start of any map status change clears it as well.
     */
    private boolean showEmptyPrompt;
    /**
     * Zoom seen at the end of the last handled map change; compared with the new zoom to tell a
     * pan from a zoom.
     */
    private float lastZoom;
    /**
     * Latest compass heading from compassListener, sent with every location update so the location
     * arrow points the right way.
     */
    float currentDirection;
    private long lastClickTime = 0;
    /**
     * Debounces clicks: a click is accepted only more than 500 ms after the last accepted one, and
     * a rejected click does not move lastClickTime. Example: accepted at 1000 ms, a click at 1400
     * ms gives 400 and is rejected, and a click at 1600 ms gives 600 and is accepted.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        lib.log.util.LogUtils.log("onClick " + (now - lastClickTime));
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * Runs once the map is ready. The add-parking guide shows while the "IsShowAddParkingShow"
     * preference is still true and no park was passed in, and dismissing the guide stores false,
     * so it shows only until it is dismissed once. The pin is placed here because the map has a
     * measured height by now.
     */
    BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            if (PrefsProvider.getInstance().getBoolean("IsShowAddParkingShow", true)) {
                if (pendingExtra == null) {
                    popStrategy.showAddParkingGuide(layoutFindPark, hiddenLayout, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            PrefsProvider.getInstance().putBoolean("IsShowAddParkingShow", false);
                        }
                    });
                }
            }
            adjustTudingPosition();
        }
    };

    /**
     * There are only two visual states: the charge tab highlighted, or the mode label highlighted.
     * The recommend, all, gas and free ids all select the mode label; the charge case falls into
     * default, whose break does nothing more.
     */
    private void updateFilterTabs(int viewId) {
        switch (viewId) {
            case R.id.tv_recommend:
            case R.id.tv_all:
            case R.id.tv_gas:
            case R.id.tv_free:
                chargeTab.setSelected(false);
                chargeTab.setTextColor(getResources().getColor(R.color.color_00BF70));
                modeTextView.setTextColor(getResources().getColor(R.color.white));
                modeTextView.setSelected(true);
                break;
            case R.id.tv_charge:
                chargeTab.setSelected(true);
                chargeTab.setTextColor(getResources().getColor(R.color.white));
                modeTextView.setTextColor(getResources().getColor(R.color.color_00BF70));
                modeTextView.setSelected(false);
            default:
                break;
        }
    }

    private void setTextStyle(TextView textView, String text, int size, int textColor) {
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(textColor);
    }

    /**
     * Fills the "map_not_exist_pois_prompt" format with the view radius from getDistanceText and a
     * category name, and toasts it centred. The flag is cleared before the toast, so the second of
     * two replies in one round stays silent. Types with no matching branch, such as REAL_TIME or
     * ALL, clear the flag without any toast.
     */
    private void showEmptyResultPrompt(MarkerType type) {
        lib.log.util.LogUtils.log("showSearchPoiResultEmptyPrompt");
        if (!showEmptyPrompt) {
            return;
        }
        showEmptyPrompt = false;
        String format = getString(R.string.map_not_exist_pois_prompt);
        // getDistanceText reads topLeftLatLng, so a bounds computation must have run first;
        // searchInBounds and both search listeners set it.
        String dis = getDistanceText();
        if (type == MarkerType.PARK) {
            showTimedToast(String.format(format, dis, "停车场"), Gravity.CENTER);
        } else if (type == MarkerType.FREE_PARKING) {
            showTimedToast(String.format(format, dis, "免费停车场"), Gravity.CENTER);
        } else if (type == MarkerType.CHARGE_POLE) {
            showTimedToast(String.format(format, dis, "充电站"), Gravity.CENTER);
        } else if (type == MarkerType.GAS) {
            showTimedToast(String.format(format, dis, "加油站"), Gravity.CENTER);
        } else if (type == MarkerType.SHOPPING) {
            showTimedToast(String.format(format, dis, "商场"), Gravity.CENTER);
        }
    }

    /**
     * Does nothing while MyRecognizer.isInited is true and only prints a message. The search
     * screen is opened with request code 2004; onActivityResult uses its result only when the
     * result code is 1000. "ext_normal1" is added only for voice search, and the transition runs
     * with no animation.
     */
    private void startSearch(boolean sVoiceSearch) {
        if (MyRecognizer.isInited) {
            String error = "语音资源未能正常释放请等待";
            System.out.println("startSearchActivity:" + error);
            return;
        }
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("ext_normal2", true);
        if (sVoiceSearch) {
            intent.putExtra("ext_normal1", true);
        }
        startActivityForResult(intent, 2004);
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the marker already cached under the poi's bid and draws nothing new if the bid is in
     * poiCache. Otherwise it draws the marker with the given icon and stores the Poi under
     * "poiTag" so click handling can read it back. A POI-type search result is re-keyed to
     * "SearchPopKey" before caching. An exception is logged and the value from the first lookup,
     * possibly null, is returned.
     */
    private Marker addPoiMarker(final Poi poi, final BitmapDescriptor icon) {
        Marker marker = markerCache.get(poi.getBid());
        try {
            if (!poiCache.containsKey(poi.getBid())) {
                lib.log.util.LogUtils.log("添加markder：" + poi.getAddress() + poi.getName());
                MarkerOptions option = new MarkerOptions().position(poi.getLatLng()).icon(icon);
                Bundle parkInfo = new Bundle();
                parkInfo.putSerializable("poiTag", poi);
                marker = (Marker) baiduMap.addOverlay(option);
                marker.setExtraInfo(parkInfo);
                if (poi.getMarkerType() == MarkerType.POI) {
                    poi.setBid("SearchPopKey");
                }
                poiCache.put(poi.getBid(), poi);
                markerCache.put(poi.getBid(), marker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marker;
    }

    /**
     * Animates the map centre to the stored currentLocation without changing the zoom.
     */
    private void moveToCurrentLocation(double latitude, double longitude) {
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        baiduMap.animateMapStatus(u);
    }

    /**
     * Returns early with no network or when the type is unchanged. Otherwise it resets the
     * selection, then with refreshEnabled forced true calls removeOutdatedMarkers with no keep
     * list and type ALL, which clears every marker except the pinned one, before searching again
     * for the new type.
     */
    private void switchMarkerType(MarkerType newType) {
        if (!checkNetwork()) {
            return;
        }
        if (markerType == newType) {
            return;
        }
        markerType = newType;
        if (newType == MarkerType.CHARGE_POLE) {
            poiHintView.setVisibility(View.VISIBLE);
            poiHintView.setText("点击展开附近更多充电站");
        } else if (newType == MarkerType.GAS) {
            poiHintView.setVisibility(View.VISIBLE);
            poiHintView.setText("点击展开附近更多加油站");
        } else {
            poiHintView.setText("点击展开附近更多停车场");
            poiHintView.setVisibility(View.VISIBLE);
        }
        refreshEnabled = true;
        clearMapSelection();
        clearSelection();
        removeOutdatedMarkers(null, MarkerType.ALL);
        // ALL runs several searches at once, so the empty toast is turned off for it.
        if (newType != MarkerType.ALL) {
            showEmptyPrompt = true;
        } else {
            showEmptyPrompt = false;
        }
        refreshMarkers(markerType);
    }

    /**
     * The caller must make sure selectedMarker is not null.
     */
    private void removeSelectedMarker() {
        selectedMarker.remove();
        selectedMarker = null;
    }

    /**
     * Asks the server for free parking in the current view, sending the centre and the lower-left
     * and upper-right corners, and passes the reply to handleFreeParkResult. It also updates the
     * stored corners that getDistanceText reads later.
     */
    private void searchFreeParking() {
        //从地图获取停车场信息
        int topY = mapView.getHeight();
        int rightX = mapView.getWidth();
        topLeftLatLng = baiduMap.getProjection().fromScreenLocation(new Point(0, topY));
        bottomRightLatLng = baiduMap.getProjection().fromScreenLocation(new Point(rightX, 0));
        //地图当前中心位置
        LatLng center = baiduMap.getProjection().fromScreenLocation(new Point(rightX / 2, topY / 2));
        NetHelper.create(this).searchParks(center.latitude, center.longitude, topLeftLatLng.latitude, topLeftLatLng.longitude,
                bottomRightLatLng.latitude, bottomRightLatLng.longitude, MarkerType.FREE_PARKING,
                new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        handleFreeParkResult(result);
                    }
                });
    }

    /**
     * Static marker icons, created once in loadIcons and released in recycleIcons. The "only" gas
     * and pole variants are used while the filter shows just that category, and the plain ones
     * when markers are mixed.
     */
    BitmapDescriptor normalCheckedIcon;
    BitmapDescriptor normalUncheckedIcon;
    BitmapDescriptor normalCheckedFreeIcon;
    BitmapDescriptor normalUncheckedFreeIcon;
    BitmapDescriptor collCheckedFreeIcon;
    BitmapDescriptor collUncheckedFreeIcon;
    BitmapDescriptor collCheckedIcon;
    BitmapDescriptor collUncheckedIcon;
    BitmapDescriptor gasCheckedIcon;
    BitmapDescriptor gasUncheckedIcon;
    BitmapDescriptor poiCheckedIcon;

    BitmapDescriptor poleCheckedIcon;

    BitmapDescriptor poleUncheckedIcon;
    BitmapDescriptor onlyGasCheckedIcon;
    BitmapDescriptor onlyGasUncheckedIcon;
    BitmapDescriptor onlyPoleCheckedIcon;
    BitmapDescriptor onlyPoleUncheckedIcon;

    /**
     * Chooses the gas icon from the current markerType, so the same gas station gets the "only"
     * artwork in GAS mode and the mixed artwork otherwise.
     */
    private BitmapDescriptor getGasIcon(boolean selected) {
        if (markerType == MarkerType.GAS) {
            return selected ? onlyGasCheckedIcon : onlyGasUncheckedIcon;
        } else {
            return selected ? gasCheckedIcon : gasUncheckedIcon;
        }
    }

    /**
     * Same choice as getGasIcon, but as a drawable id, because setMarkerState2 draws into an
     * inflated view instead of using a descriptor.
     */
    private int getGasIconRes(boolean selected) {
        if (markerType == MarkerType.GAS) {
            return selected ? R.drawable.pp_only_gas_checked : R.drawable.pp_only_gas_unchecked;
        } else {
            return selected ? R.drawable.pp_gas_checked : R.drawable.pp_gas_unchecked;
        }
    }

    /**
     * 根据停车场信息创建marker图标
     *
     * @param poi 停车场信息
     * @return 停车场marker图标
     */
    private BitmapDescriptor createPoiIcon(final Poi poi) {
        // A park with a blank realtime description gets one of the four shared static icons,
        // chosen by isCharge and isContracted. Otherwise a view is inflated and coloured by
        // getRealtimeNo: below 10 red, 10 to 29 yellow, anything else green, including parks with
        // no realtime flag. A park whose bid matches selectedPoi gets the checked artwork with
        // 16sp text and the large top padding; the others get the unchecked artwork with 12sp
        // text. Example: 12 free spaces, not selected, not contracted gives the yellow unchecked
        // parkno icon with 12sp orange text.
        BitmapDescriptor icon;
        //判断是否提供实时信息
        //无实时信息
        if (lib.text.util.StringUtils.isBlank(poi.getRealtime_desc())) {
            if (poi.isCharge()) {
                if (poi.isContracted()) {
                    icon = collUncheckedFreeIcon;
                } else {
                    icon = normalUncheckedFreeIcon;
                }
            } else {
                if (poi.isContracted()) {
                    icon = collUncheckedIcon;
                } else {
                    icon = normalUncheckedIcon;
                }
            }

        } else {  //有实时信息
            View poiView = LayoutInflater.from(this).inflate(R.layout.act_findpark_poi, null);
            ImageView imageView = (ImageView) poiView.findViewById(R.id.iv_parkIcon);
            TextView tv_parkNo = (TextView) poiView.findViewById(R.id.tv_parkNo);
            if (selectedPoi != null && poi.getBid().equals(selectedPoi.getBid())) {
                // When isCharge is true only the *_free drawables are set and the count text is
                // left empty, in both the selected and unselected branches.
                if (poi.isCharge()) {
                    //剩余车位数<10:红色、亮色
                    if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_red_collpark_checked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_red_parkno_checked_free);
                        }
                    }
                    //10<=剩余车位数<30:黄色、亮色
                    else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_yellow_collpark_checked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_yellow_parkno_checked_free);
                        }
                    } else {//其余：绿色、亮色
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_green_collpark_checked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_green_parkno_checked_free);
                        }
                    }
                } else {
                    // Copies the new count onto selectedPoi so the selected object keeps the
                    // latest realtime data from this refresh.
                    selectedPoi.setRealtime_desc(poi.getRealtime_desc());
                    selectedPoi.setRealtime(poi.getRealtime());
                    //剩余车位数<10:红色、选中
                    if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                        if (poi.isContracted()) {
                            tv_parkNo.setPadding(0, collPoiPaddingLargeTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_red_collpark_checked);
                        } else {
                            tv_parkNo.setPadding(0, poiPaddingLargeTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_red_parkno_checked);
                        }
                        setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 16,
                                getResources().getColor(R.color.red_F44532));
                    }
                    //10<=剩余车位数<30:黄色、选中
                    else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                        if (poi.isContracted()) {
                            tv_parkNo.setPadding(0, collPoiPaddingLargeTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_yellow_collpark_checked);
                        } else {
                            tv_parkNo.setPadding(0, poiPaddingLargeTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_yellow_parkno_checked);
                        }
                        setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 16,
                                getResources().getColor(R.color.orange_E3A401));
                    }
                    //其余：绿色、选中
                    else {
                        if (poi.isContracted()) {
                            tv_parkNo.setPadding(0, collPoiPaddingLargeTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_green_collpark_checked);
                        } else {
                            tv_parkNo.setPadding(0, poiPaddingLargeTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_green_parkno_checked);
                        }
                        setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 16,
                                getResources().getColor(R.color.green_02BA7C));
                    }
                }

            } else {
                if (poi.isCharge()) {
                    //剩余车位数<10:红色、暗色
                    if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_red_collpark_unchecked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_red_parkno_unchecked_free);
                        }
                    }
                    //10<=剩余车位数<30:黄色、暗色
                    else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_yellow_collpark_unchecked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_yellow_parkno_unchecked_free);
                        }
                    } else {//其余：绿色、暗色
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_green_collpark_unchecked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_green_parkno_unchecked_free);
                        }
                    }
                } else {
                    //剩余车位数<10:红色、未选中
                    if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                        if (poi.isContracted()) {
                            tv_parkNo.setPadding(0, collPoiPaddingSmallTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_red_collpark_unchecked);
                        } else {
                            tv_parkNo.setPadding(0, poiPaddingSmallTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_red_parkno_unchecked);
                        }
                        setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 12,
                                getResources().getColor(R.color.red_F44532));

                    }
                    //10<=剩余车位数<30:黄色、未选中
                    else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                        if (poi.isContracted()) {
                            tv_parkNo.setPadding(0, collPoiPaddingSmallTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_yellow_collpark_unchecked);
                        } else {
                            tv_parkNo.setPadding(0, poiPaddingSmallTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_yellow_parkno_unchecked);
                        }
                        setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 12,
                                getResources().getColor(R.color.orange_E3A401));
                    } else {//其余：绿色、未选中
                        if (poi.isContracted()) {
                            tv_parkNo.setPadding(0, collPoiPaddingSmallTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_green_collpark_unchecked);
                        } else {
                            tv_parkNo.setPadding(0, poiPaddingSmallTop, 0, 0);
                            imageView.setImageResource(R.drawable.pp_green_parkno_unchecked);
                        }
                        setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 12,
                                getResources().getColor(R.color.green_02BA7C));
                    }
                }
            }
            // Renders the inflated view to a new bitmap on every call, so each realtime park gets
            // its own descriptor.
            icon = viewToIcon(poiView);
        }
        return icon;
    }

    /**
     * Same rule as getGasIcon for charging stations: the "only" artwork in CHARGE_POLE mode, the
     * mixed artwork otherwise.
     */
    private BitmapDescriptor getPoleIcon(boolean selected) {
        if (markerType == MarkerType.CHARGE_POLE) {
            return selected ? onlyPoleCheckedIcon : onlyPoleUncheckedIcon;
        } else {
            return selected ? poleCheckedIcon : poleUncheckedIcon;
        }
    }

    private int getPoleIconRes(boolean selected) {
        if (markerType == MarkerType.CHARGE_POLE) {
            return selected ? R.drawable.pp_only_pole_checked : R.drawable.pp_only_pole_unchecked;
        } else {
            return selected ? R.drawable.pp_pole_checked : R.drawable.pp_pole_unchecked;
        }
    }

    /**
     * Keeps the count to at most two digits so it fits on the marker. Strings of one or two
     * characters pass through unchanged. Longer ones are split into an optional "+", "<" or ">"
     * and a number, and numbers above 99 become 99. Examples: "150+" gives "99+", "<120" gives
     * "<99", "35+" stays "35+", and a bare "250" gives "99+". A blank string, or any text whose
     * number fails to parse, gives "".
     */
    private String formatRealtimeNo(String realtimeNo) {
        String noFormat = "";
        try {
            if (lib.text.util.StringUtils.isBlank(realtimeNo)) {
                return noFormat;
            } else {
                if (realtimeNo.length() > 2) {
                    if (realtimeNo.trim().endsWith("+")) {
                        int num = Integer.parseInt(realtimeNo.substring(0, realtimeNo.length() - 1).trim());
                        if (num > 99) {
                            realtimeNo = String.valueOf(99) + "+";
                        } else {
                            realtimeNo = String.valueOf(num) + "+";
                        }
                    } else if (realtimeNo.trim().startsWith("<")) {
                        int num = Integer.parseInt(realtimeNo.substring(1, realtimeNo.length()).trim());
                        if (num > 99) {
                            realtimeNo = "<" + String.valueOf(99);
                        } else {
                            realtimeNo = "<" + String.valueOf(num);
                        }

                    } else if (realtimeNo.trim().startsWith(">")) {
                        int num = Integer.parseInt(realtimeNo.substring(1, realtimeNo.length()).trim());
                        if (num > 99) {
                            realtimeNo = ">" + String.valueOf(99);
                        } else {
                            realtimeNo = ">" + String.valueOf(num);
                        }

                    } else {
                        int num = Integer.parseInt(realtimeNo.substring(0, realtimeNo.length()).trim());
                        if (num > 99) {
                            realtimeNo = String.valueOf(99) + "+";
                        } else {
                            realtimeNo = String.valueOf(num);
                        }
                    }
                }
                noFormat = realtimeNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noFormat;
    }

    /**
     * Returns the distance from the view centre to the stored lower-left corner, that is half the
     * view diagonal, as display text. At 1000 m and above it shows kilometres to one decimal
     * place; from 100 to 999 m it rounds down to whole hundreds; below that it shows plain metres.
     * Examples: 2345 m gives "2.3公里", 456 m gives "400米", 87 m gives "87米".
     */
    private String getDistanceText() {
        int topY = mapView.getHeight();
        int rightX = mapView.getWidth();
        //地图当前中心位置
        LatLng start = baiduMap.getProjection().fromScreenLocation(new Point(rightX / 2, topY / 2));
        double distance = DistanceUtil.getDistance(start, topLeftLatLng);
        int meters = (int) distance;
        String dis;
        if (meters >= 1000) {
            dis = String.format("%.1f", meters / 1000f) + "公里";
        } else if (meters < 1000 && meters >= 100) {
            int n = meters / 100;
            dis = n * 100 + "米";
        } else {
            dis = meters + "米";
        }
        return dis;
    }

    /**
     * Drops any earlier drawing cache, then measures the view with UNSPECIFIED specs so it takes
     * its wrap-content size, and lays it out at the origin. Only then is the drawing cache
     * captured, because an unmeasured view would have zero size.
     */
    private BitmapDescriptor viewToIcon(View view) {
        view.destroyDrawingCache();
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
        return icon;
    }

    /**
     * 打开停车场列表页面
     *
     * @param markerType 列表显示的标注类型
     * @param loadTo     列表页面的去向
     */
    private void openParkList(MarkerType markerType, ParkListTo loadTo) {
        // Needs the network. It sends the map centre, the marker type and the destination to
        // ParkListActivity under request code 2002; onActivityResult then moves the map to the
        // chosen park and shows its detail.
        if (!checkNetwork()) {
            return;
        }
        int topY = mapView.getHeight();
        int rightX = mapView.getWidth();
        LatLng start = baiduMap.getProjection().fromScreenLocation(new Point(rightX / 2, topY / 2));
        Intent intent = new Intent(this, ParkListActivity.class);
        intent.putExtra("ext_normal1", loadTo);
        intent.putExtra("lat", start.latitude);
        intent.putExtra("lng", start.longitude);
        intent.putExtra("type", markerType);
        startActivityForResult(intent, 2002);
    }

    /**
     * 处理免费停车场搜索结果
     *
     * @param result
     */
    private void handleFreeParkResult(NetResult result) {
        // Ignored unless the current mode can show free parking (PARK, FREE_PARKING or ALL). On
        // code 1001 every returned bid goes into the keep list, so removeOutdatedMarkers drops
        // only FREE_PARKING markers that left the result, and only new bids are drawn.
        if (markerType != MarkerType.PARK
                && markerType != MarkerType.FREE_PARKING
                && markerType != MarkerType.ALL) {
            return;
        }

        if (result.code == 1001) {
            List<Poi> parks = JsonUtil.fromJsonArray(result.result, Poi.class);
            List<String> leaveBids = new ArrayList<>();
            if (parks.size() > 0) {
                for (Poi park : parks) {
                    leaveBids.add(park.getBid());
                }
                //清除原来的图标
                removeOutdatedMarkers(leaveBids, MarkerType.FREE_PARKING);
                for (Poi park : parks) {
                    if (poiCache.containsKey(park.getBid())) {
                        continue;
                    }
                    park.setMarkerType(MarkerType.FREE_PARKING);
                    //创建新的图标
                    addPoiMarker(park, createPoiIcon(park));
                }
            } else {
                // An empty list or a failed request toasts only in FREE_PARKING mode; in PARK mode
                // the paid-parking reply decides about the prompt.
                if (markerType == MarkerType.FREE_PARKING) {
                    showEmptyResultPrompt(MarkerType.FREE_PARKING);
                }
            }
        } else {
            if (markerType == MarkerType.FREE_PARKING) {
                //只搜索免费停车场时
                showEmptyResultPrompt(MarkerType.FREE_PARKING);
            }
        }
    }

    /**
     * On a grant with the permission really present, it restarts the location service and re-arms
     * firstLocationPending so the next update refreshes the markers. Otherwise a one-button dialog
     * explains the problem, and its button closes this screen.
     */
    private void handleLocationPermission(int requestCode, boolean isTrue) {
        lib.log.util.LogUtils.log("定位权=" + isTrue);
        if (isTrue && hasLocationPermission()) { //通过运行时权限获取
            firstLocationPending = true;
            ServiceHelper.startLocService(this);
        } else {
            dialogStrategy.showSingleButtonConfirm("定位权限被禁用，无法定位。\n请至手机设置中为「PP停车」开启定位权限。", R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Turns Baidu PoiInfo results into Poi objects keyed by uid and draws them with the unchecked
     * gas or pole icon for the current mode. Stale markers of this type are pruned first against
     * the full uid list, and uids already cached are skipped so a station is not drawn twice.
     */
    private void addSearchResultMarkers(PoiResult result, MarkerType markerType) {
        if (common.collection.util.CollectionUtils.isEmpty(result.getAllPoi())) {
            return;
        }
        List<String> leaveBids = new ArrayList<>();
        for (PoiInfo poi : result.getAllPoi()) {
            leaveBids.add(poi.uid);
        }
        removeOutdatedMarkers(leaveBids, markerType);

        for (PoiInfo poi : result.getAllPoi()) {
            if (poiCache.containsKey(poi.uid)) {
                continue;
            }
            Poi park = new Poi();
            park.setBid(poi.uid);
            park.setName(poi.name);
            park.setAddress(poi.address);
            park.setLatitude(poi.location.latitude);
            park.setLongitude(poi.location.longitude);
            park.setMarkerType(markerType);
            //创建加油站或充电站的标注
            BitmapDescriptor icon = null;
            if (markerType == MarkerType.CHARGE_POLE) {
                icon = getPoleIcon(false);
            } else {
                icon = getGasIcon(false);
            }
            MarkerOptions option = new MarkerOptions().position(park.getLatLng()).icon(icon);
            Bundle parkInfo = new Bundle();
            parkInfo.putSerializable("poiTag", park);
            Marker clickedMarker = (Marker) baiduMap.addOverlay(option);
            clickedMarker.setExtraInfo(parkInfo);
            poiCache.put(poi.uid, park);
            markerCache.put(poi.uid, clickedMarker);
        }
    }

    private void handleParkResult(NetResult result) {
        // The loading indicator is dismissed before the mode check, so it goes away even when the
        // reply is dropped.
        dismissLoading();
        if (markerType != MarkerType.PARK
                && markerType != MarkerType.ALL
                && markerType != MarkerType.REAL_TIME) {
            return;
        }
        // Only code 1001 is handled; any other code changes nothing. A parse error is caught and
        // logged.
        if (result.code == 1001) {
            try {
                List<Poi> parks = JsonUtil.fromJsonArray(result.result, Poi.class);
                //没有找到停车场
                if (common.collection.util.CollectionUtils.isEmpty(parks)) {
                    showEmptyResultPrompt(MarkerType.PARK);
                    return;
                }

                // Takes the selected park back out of the selected marker's bundle, so that
                // createPoiIcon draws it with the selected artwork and removeOutdatedMarkers keeps
                // it.
                if (selectedMarker != null && selectedPoi == null) {
                    selectedPoi = (Poi) selectedMarker.getExtraInfo().getSerializable("poiTag");
                }
                //先把原来的标注去掉
                List<String> leaveBids = new ArrayList<>();
                // Only parks whose realtime text passes StringUtils.isBlank go into the keep list. The rest
                // lose their marker, unless pinned, selected or after a pan, and are redrawn below
                // with a current count.
                for (Poi park : parks) {
                    if (lib.text.util.StringUtils.isBlank(park.getRealtime_desc())) {
                        leaveBids.add(park.getBid());
                    }
                }
                removeOutdatedMarkers(leaveBids, MarkerType.PARK);
                // Parks still cached were kept by removeOutdatedMarkers and keep their current
                // marker; only the rest are drawn. A null icon skips the park.
                for (Poi park : parks) {
                    if (poiCache.containsKey(park.getBid())) {
                        continue;
                    }
                    //创建新的标注
                    park.setMarkerType(MarkerType.PARK);
                    BitmapDescriptor icon = createPoiIcon(park);
                    if (icon != null) {
                        addPoiMarker(park, icon);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onPoiSelected(Poi poi) {
        // Handles a place picked in the search screen. The poi is re-keyed to "SearchPopKey"
        // first, so the lookups below find the previous search marker under that same key. The
        // earlier selection is undone by one of three cases below, depending on whether a selected
        // marker, a search marker or both exist.
        resetMapPadding();
        parkListController.expandScroll();
        lib.log.util.LogUtils.log("onPoiClick");
        MobclickAgent.onEvent(this, getString(R.string.search_parking));
        //去掉原来的搜索结果标示
        poi.setBid("SearchPopKey");
        if (selectedMarker != null && poiMarker != null) {
            if (!selectedMarker.equals(poiMarker)) { //不是之前点击的
                Marker marker = markerCache.get(poi.getBid());
                if (marker != null) {
                    marker.remove();
                }
                setMarkerState2(selectedMarker, true);

                poiMarker.remove();

            } else {//是之前点击的
                Marker marker = markerCache.get(poi.getBid());
                if (marker != null) {
                    marker.remove();
                }
                selectedMarker.remove();

                poiMarker.remove();
            }
        } else if (selectedMarker != null && poiMarker == null) {
            setMarkerState2(selectedMarker, true);
        } else if (selectedMarker == null && poiMarker != null) {
            markerCache.remove("SearchPopKey");
            poiMarker.remove();
        }

        // From here the new place becomes the selection: addSelectedPoiMarker draws it, pins it
        // and opens its card, then the map moves to it and markers are searched again.
        selectedPoi = poi;

        addSelectedPoiMarker();
        moveMapTo(selectedPoi.getLatLng());
        refreshMarkers(markerType);

    }

    private void initView() {
        // Must run after setContentView and after both controllers are built in onCreate, because
        // it looks up views and calls setupViews and initialize on them. updateFilterTabs with
        // tv_all sets the starting tab look.
        layoutFindPark = (RelativeLayout) findViewById(R.id.layout_find_park);
        modeTextView = (TextView) findViewById(R.id.tv_poiMode);
        chargeTab = (TextView) findViewById(R.id.tv_charge);
        updateFilterTabs(R.id.tv_all);
        poiHintView = (TextView) findViewById(R.id.tv_show_list);
        bottomControlLayout = (RelativeLayout) findViewById(R.id.rl_bottom_control);
        hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);
        /*搜索结果*/
        parkListController.setupViews();
        /*停车场marker点击详情*/
        poiDetailController.initialize();
    }

    /**
     * Builds, without starting, an animation that slides a view up from one own height below its
     * place over 250 ms.
     */
    private void initSlideAnimation() {
        //从自身下方滑入
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideAnimation.setDuration(250);//设置动画生效的时间
    }

    private void initMap() {
        // The caches are created here, so any code that adds markers has to run after initMap.
        poiCache = new HashMap<String, Poi>();
        markerCache = new HashMap<String, Marker>();
        mapView = (MapView) findViewById(R.id.view_baiduMap);
        tudingImage = (ImageView) findViewById(R.id.iv_map_tuding);
        baiduMap = mapView.getMap();

        baiduMap.setOnMapLoadedCallback(mapLoadedCallback);
        baiduMap.setMyLocationEnabled(true);
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(initialZoom);
        baiduMap.animateMapStatus(u);

        // Seeds lastZoom so the first finished gesture can tell a pan from a zoom.
        lastZoom = baiduMap.getMapStatus().zoom;

        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));

        baiduMap.setOnMarkerClickListener(this);
        // Traffic is switched on here, but onResume then applies the stored trafficEnabled value
        // through applyMapSettings.
        baiduMap.setTrafficEnabled(true);
        // 地图的手势通过如下方式进行控制，Android 提供了一系列的手势控制权限，如：平移、俯视、缩放、旋转
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        //隐藏缩放控件
        mapView.showZoomControls(false);
        //隐藏比例尺控件
        mapView.showScaleControl(false);

        //搜索周边加油站、充电站
        nearbyPoiSearch = PoiSearch.newInstance();
        nearbyPoiSearch.setOnGetPoiSearchResultListener(nearbySearchListener);
        chargePoleSearch = PoiSearch.newInstance();
        chargePoleSearch.setOnGetPoiSearchResultListener(chargeSearchListener);
        // A long press opens the add-parking screen with the pressed coordinates.
        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                Intent intent = new Intent(FindParkActivity.this, AddParkActivity.class);
                intent.putExtra("lat", latLng.latitude);
                intent.putExtra("lng", latLng.longitude);
                startActivity(intent);
            }
        });

        /**
         * 地图点击
         */
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapPoiClick(MapPoi poi) {
            }

            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // A tap on empty map clears the current marker selection and hides its card.
                clearMapSelection();
            }
        });
    }

    /**
     * Does nothing until the map has a measured height above zero, which is why onMapLoaded calls
     * it. Layout errors are caught and logged.
     */
    private void adjustTudingPosition() {
        try {
            if (mapView != null) {
                int topHeight = mapView.getMeasuredHeight();
                lib.log.util.LogUtils.log("initTuding " + topHeight);
                if (topHeight > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tudingImage.getLayoutParams();
                    // Moves the pin up by half the map height plus ScreenUtils.dp2px(this, 34f).
                    params.setMargins(0, -topHeight / 2 - lib.display.util.ScreenUtils.dp2px(this, 34f), 0, 0);
                    tudingImage.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first POI inside the bound, and false for a null or empty list.
     */
    private boolean anyPoiInBounds(List<PoiInfo> poiList, LatLngBounds bound) {
        if (common.collection.util.CollectionUtils.isEmpty(poiList)) {
            return false;
        }
        boolean any = false;
        for (PoiInfo poiInfo : poiList) {
            if (bound.contains(poiInfo.location)) {
                any = true;
                break;
            }
        }
        return any;
    }

    /**
     * Draws the park with its checked icon and selects it. Park types use the static checked
     * icons, without realtime counts; GAS uses the gas icon; any other type uses the pole icon. If
     * the bid is already cached, addPoiMarker returns the existing marker and the icon chosen here
     * is not used.
     */
    private void showParkDetail(Poi park) {
        Marker marker = addPoiMarker(park, park.getMarkerType() == MarkerType.PARK
                || park.getMarkerType() == MarkerType.REAL_TIME
                || park.getMarkerType() == MarkerType.FREE_PARKING ?
                (park.isCharge() ?
                        (park.isContracted() ? collCheckedFreeIcon : normalCheckedFreeIcon) :
                        (park.isContracted() ? collCheckedIcon : normalCheckedIcon)) :
                (park.getMarkerType() == MarkerType.GAS ? getGasIcon(true) : getPoleIcon(true)));
        onMarkerSelected(marker);
    }

    /**
     * 选中地图标注
     *
     * @param marker
     */
    private boolean onMarkerSelected(Marker marker) {
        // The padding is reset and the list panel expanded on every click, before any check on the
        // marker.
        resetMapPadding();
        parkListController.expandScroll();

        if (selectedMarker != null && selectedMarker.getPosition() != null && marker != null
                && marker.getPosition() != null && selectedMarker.getPosition().latitude == marker.getPosition().latitude
                && selectedMarker.getPosition().longitude == marker.getPosition().longitude) {
            // 点击的是当前选中的标注，仍按新的选中处理
        }
        markerCache.get(0);
        poiCache.get(0);
        // Only markers whose bundle holds "poiTag" are handled; any other marker is ignored, but
        // the method still returns true.
        if (marker != null && marker.getExtraInfo() != null && marker.getExtraInfo().containsKey("poiTag")) {
            //把原来的marker变成原状
            if (selectedMarker != null) {
                // The earlier selection is redrawn with the unchecked artwork before the new one
                // is drawn as checked.
                setMarkerState2(selectedMarker, true);
            }

            //把点击的Marker变色
            selectedMarker = setMarkerState2(marker, false);
            Poi poi = null;
            if (selectedMarker != null) {
                poi = (Poi) selectedMarker.getExtraInfo().getSerializable("poiTag");
            }
            if (poi != null) {
                //显示标注详细信息
                if (poi.getMarkerType() == MarkerType.PARK
                        || poi.getMarkerType() == MarkerType.FREE_PARKING
                        || poi.getMarkerType() == MarkerType.REAL_TIME) {
                    // Analytics events are logged only for park types and gas stations; the card
                    // is shown for every type.
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.parkSummaryShow, AnalyticsEventKeys.parkingLotIcon);
                } else if (poi.getMarkerType() == MarkerType.GAS) {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.gasStationIcon, AnalyticsEventKeys.gasStationIconCn);
                }
                poiDetailController.showPoi(poi);
            }
        }
        // The listener always reports the click as handled.
        return true;
    }

    /**
     * Puts the map's margins back to zero, undoing the negative top margin set by
     * animateMapOffset.
     */
    public void resetMapPadding() {
        RelativeLayout.LayoutParams mapLP = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        mapLP.setMargins(0, 0, 0, 0);
        mapView.setLayoutParams(mapLP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own setup.
        skipStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_findpark);
        setPageTag("FindParkActivity");
        // Both controllers are built before initView, which calls into them.
        parkListController = new FindParkPanel(this);
        poiDetailController = new ParkInfoCard(this);
        initParkingStrategy();
        initPopStrategy();
        initDialogStrategy();

        ImagePicker.getInstance().bind(FindParkActivity.this, resultCallback);
        mapType = PrefsProvider.getInstance().getInt("last_baidu_map_mode", 1);
        // pendingExtra is reused for three extras: "type" sets the starting markerType, "from"
        // sets fromSource, and "park_detail" below stays in it.
        pendingExtra = getIntent().getSerializableExtra("type");
        if (pendingExtra != null) {
            markerType = (MarkerType) pendingExtra;
        }
        initialZoom = getIntent().getIntExtra("zoom", 18);
        pendingExtra = getIntent().getSerializableExtra("from");
        if (pendingExtra != null) {
            fromSource = (ParkListFrom) pendingExtra;
        }
        centerOnLocate = getIntent().getBooleanExtra("isLoc", false);
        poiPaddingSmallTop = getResources().getDimensionPixelOffset(R.dimen.pp_park_poi_paddingSmalltop);
        poiPaddingLargeTop = getResources().getDimensionPixelOffset(R.dimen.pp_park_poi_paddingLargetop);

        collPoiPaddingSmallTop = getResources().getDimensionPixelOffset(R.dimen.pp_coll_park_poi_paddingSmalltop);
        collPoiPaddingLargeTop = getResources().getDimensionPixelOffset(R.dimen.pp_coll_park_poi_paddingLargetop);
        int collPoiMarginLeftSmall = getResources().getDimensionPixelOffset(R.dimen.pp_coll_park_poi_marginSmallLeft);
        int collPoiMarginLeftLarge = getResources().getDimensionPixelOffset(R.dimen.pp_coll_park_poi_marginLargeLeft);
        // Order matters: the icons come before any marker can be drawn, the views before the map,
        // and the map before moving to the cached location and attaching the status listener.
        loadIcons();
        initView();
        initSlideAnimation();//地图切换动画
        initMap();
        moveToLocation();
        setMapStatusListener();
        initSensor();
        checkNetwork();
        pendingExtra = getIntent().getSerializableExtra("park_detail");
        // A park passed in the intent is shown 100 ms later on detailHandler instead of inline;
        // errors in showParkDetail are caught, and cancelPendingTasks removes the task if the
        // screen is destroyed first.
        if (pendingExtra != null) {
            final Poi park = (Poi) pendingExtra;
            detailHandler = new Handler();
            pendingDetailRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        showParkDetail(park);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            detailHandler.postDelayed(pendingDetailRunnable, 100);
        }
    }

    @Override
    public void onRouteResult(int requestCode, boolean granted) {
        // Request code 2 is the location permission request; any other code is ignored.
        if (requestCode == 2) { //定位权限申请回来了
            handleLocationPermission(requestCode, granted);
        }
    }

    /**
     * Uses the orientation sensor; the compass listener is registered in onResume and removed in
     * onPause.
     */
    void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("com.elmetia.pp", "onActivityResult");
        if (data == null || data.getExtras() == null) {
            return;
        }
        if (requestCode == 2001) {
            showParkDetail((Poi) data.getSerializableExtra("park_detail"));
        } else if (requestCode == 2004 && resultCode == 1000) {
            //从搜索界面返回结果
            onPoiSelected((Poi) data.getSerializableExtra("park_detail"));
        } else if (requestCode == 2002) {
            //从列表界面返回结果
            moveMapTo(((Poi) data.getSerializableExtra("park_detail")).getLatLng());
            showParkDetail((Poi) data.getSerializableExtra("park_detail"));
            return;
        }
    }

    public void onClick(View v) {
        // Every click passes the 500 ms debounce first, so a fast second tap on any control is
        // dropped.
        if (!isClickAllowed()) {
            lib.log.util.LogUtils.log("onClick 无效");
            return;
        }
        lib.log.util.LogUtils.log("onClick 有效");
        switch (v.getId()) {
            case R.id.center:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findParkLocationActive, AnalyticsEventKeys.findCarPositionLocate);
                if (currentLocation != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(
                            new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    lib.log.util.LogUtils.log("=========" + currentLocation.getLatitude() + "." + currentLocation.getLongitude());
                    baiduMap.animateMapStatus(u);
                }
                break;
            case R.id.voice_search:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findParkVoiceSearch, AnalyticsEventKeys.findCarPositionVoiceIcon);
                startSearch(true);
                break;
            case R.id.et_search:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.fpSearchPoi, AnalyticsEventKeys.findCarPositionSearchInput);
                startSearch(false);
                break;
            // The traffic flag is static, stored under "pause_city_id" and read back in onResume,
            // so the choice survives leaving the screen.
            case R.id.map_traffic:
                trafficEnabled = !trafficEnabled;
                baiduMap.setTrafficEnabled(trafficEnabled);
                PrefsProvider.getInstance().putBoolean("pause_city_id", trafficEnabled);
                v.setSelected(v.isSelected() ? false : true);
                if (trafficEnabled) {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findParkShowTraffic,AnalyticsEventKeys.findCarPositionShowTraffic);
                }else {
                    AnalyticsLogger.logEvent(this,AnalyticsEventKeys.findParkHideTraffic, AnalyticsEventKeys.findCarPositionHideTraffic);
                }
                break;
            case R.id.forward:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.fpListEnterCount, AnalyticsEventKeys.parkingLotListMode);
                if (common.device.util.NetworkUtils.isNetworkAvailable(FindParkActivity.this)) {
                    // ALL is mapped to PARK because the list screen gets a single category.
                    openParkList(markerType == MarkerType.ALL ? MarkerType.PARK : markerType, ParkListTo.BAIDU_MAP);
                } else {
                    showToast(R.string.pp_net_error);
                }
                break;
            case R.id.go_park: {
                //启动导航页面
                if (!checkNetwork()) {
                    return;
                }
                // Does nothing when no marker is selected. If startNavigation returns false, a
                // popup offers the navigation choices for the same place.
                if (selectedMarker != null) {
                    Poi poi = (Poi) selectedMarker.getExtraInfo().getSerializable("poiTag");
                    if (poi != null) {
                        if (poi.getMarkerType() == MarkerType.POI) {
                            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.searchListMapNavigation, AnalyticsEventKeys.recentSearchNavigation);
                        } else if (poi.getMarkerType() == MarkerType.PARK || poi.getMarkerType() == MarkerType.FREE_PARKING) {
                            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.fpMainParkSummaryNav, AnalyticsEventKeys.parkingLotNavigation);
                        }
                    }
                    if (!parkingStrategy.startNavigation(poi.getLatLng(), poi.getName())) {
                        popStrategy.showPopup(layoutFindPark,
                                hiddenLayout,
                                parkingStrategy.buildPopItems("导航到 " + poi.getName() + " 的入口"), parkingStrategy.navTypeClickListener);
                    }
                }
                break;
            }
            // Each filter tab dismisses the open dialog, sets the mode label, updates the tab look
            // and calls switchMarkerType, which does nothing if the type is unchanged.
            case R.id.tv_all:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mapPoiTypePark, AnalyticsEventKeys.findCarPositionAllParks);
                dialogStrategy.dismissConfirmDialog();
                modeTextView.setText("全部\n车场");
                updateFilterTabs(v.getId());
                switchMarkerType(MarkerType.PARK);
                break;
            case R.id.tv_free:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mapPoiTypeFreePark, AnalyticsEventKeys.findCarPositionFreePark);
                dialogStrategy.dismissConfirmDialog();
                modeTextView.setText("免费\n车场");
                updateFilterTabs(v.getId());
                switchMarkerType(MarkerType.FREE_PARKING);
                break;

            case R.id.tv_gas:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mapPoiTypeGasStation, AnalyticsEventKeys.findCarPositionGasStation);
                dialogStrategy.dismissConfirmDialog();
                modeTextView.setText("加油站");
                updateFilterTabs(v.getId());
                switchMarkerType(MarkerType.GAS);
                break;
            case R.id.tv_charge:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mapPoiTypeChargeStation, AnalyticsEventKeys.findCarPositionChargingStation);
                dialogStrategy.dismissConfirmDialog();
                updateFilterTabs(v.getId());
                switchMarkerType(MarkerType.CHARGE_POLE);
                break;
            case R.id.tv_recommend:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mapPoiTypeRecommendPark, AnalyticsEventKeys.findCarPositionRecommendPark);
                dialogStrategy.dismissConfirmDialog();
                modeTextView.setText("推荐\n车场");
                updateFilterTabs(v.getId());
                switchMarkerType(MarkerType.REAL_TIME);
                break;
            case R.id.tv_poiMode: //切换停车场地图模式
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findParkSelectedShowPoiTypes, AnalyticsEventKeys.findCarPositionFilter);
                dialogStrategy.showParkLegendDialog(markerType);
                break;
            case R.id.iv_close:
            case R.id.rl_container:
                dialogStrategy.dismissConfirmDialog();
                break;
            case R.id.back:
                // Closes ParkListActivity in the stack too, so going back does not land on the
                // list.
                ActivityStack.getInstance()
                        .finishActivity(ParkListActivity.class);
                onBackPressed();
                break;
            case R.id.tv_show_list:
            case R.id.rl_search_more_park:
                // Parking modes refresh the bottom panel in place behind a 500 ms guard, charge
                // and gas modes open the list screen, and any other mode returns.
                if (MarkerType.ALL == markerType || MarkerType.REAL_TIME == markerType|| MarkerType.PARK == markerType || MarkerType.FREE_PARKING == markerType) {
                    parkListController.setMarkerType(markerType);
                    parkListController.refresh();
                    showCorruptGuard(500);
                } else if (MarkerType.CHARGE_POLE == markerType) {
                    if (common.device.util.NetworkUtils.isNetworkAvailable(this)) {
                        openParkList(markerType == MarkerType.ALL ? MarkerType.PARK : markerType, ParkListTo.BAIDU_MAP);
                    } else {
                        showToast(R.string.pp_net_error);
                    }
                } else if (MarkerType.GAS == markerType) {
                    if (common.device.util.NetworkUtils.isNetworkAvailable(this)) {
                        openParkList(markerType == MarkerType.ALL ? MarkerType.PARK : markerType, ParkListTo.BAIDU_MAP);
                    } else {
                        showToast(R.string.pp_net_error);
                    }
                } else {
                    return;
                }
                break;
            case R.id.rl_poi_park_detail:
            case R.id.iv_poi_park_nav:
                // The guard overlay is shown for 500 ms before the card handles the click.
                showCorruptGuard(500);
                poiDetailController.onClick(v);
                break;
            case R.id.back_list:
            case R.id.rl_pop:
            case R.id.rl_hide:
            case R.id.tv_price_first:
            case R.id.tv_distance_first:
            case R.id.rl_distance_1:
            case R.id.rl_distance_2:
            case R.id.rl_distance_3:
            case R.id.rl_distance_4:
                // These ids belong to the list panel; after it handles the click, the map is slid
                // up by half the panel height.
                parkListController.onClick(v);
                animateMapOffset();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Posted tasks are cancelled before the map is destroyed, so none of them runs against it
        // afterwards. mapView is then set to null, which the animation callbacks and
        // requestNearbyParks check for.
        cancelPendingTasks();

        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        nearbyPoiSearch.destroy();
        chargePoleSearch.destroy();
        recycleIcons();
        ServiceHelper.stopLocService(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the list panel's option panel first and leaves the screen only when that
        // panel is closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (parkListController.panelOpen) {
                parkListController.hideOptionPanel(-1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return onMarkerSelected(marker);
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mapView.onPause();
        // The compass listener is removed so orientation updates stop while the screen is paused.
        sensorManager.unregisterListener(compassListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mapView.onResume();
        // The compass is registered at SENSOR_DELAY_FASTEST, and the stored traffic choice and map
        // type are applied on every resume.
        sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_FASTEST);
        trafficEnabled = PrefsProvider.getInstance().getBoolean("pause_city_id", true);
        applyMapSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void handleAction(int action, Intent intent) {
        super.handleAction(action, intent);
        // Action 102 carries a BDLocation under "extra_data". The location dot is updated with it
        // and the current compass heading on every update.
        if (action == 102) {
            currentLocation = (BDLocation) intent.getParcelableExtra("extra_data");
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(currentLocation.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(currentDirection).latitude(currentLocation.getLatitude())
                    .longitude(currentLocation.getLongitude()).build();
            baiduMap.setMyLocationData(locData);

            // Only the first update after start or after a permission grant refreshes the markers.
            // When a search marker exists, both the re-centring and the refresh are skipped, but
            // the flag is still cleared.
            if (firstLocationPending) {
                lib.log.util.LogUtils.log("定位成功");
                System.out.println("定位成功");
                firstLocationPending = false;
                if (poiMarker == null) {
                    System.out.println("定位成功是否改变中心?");
                    if (centerOnLocate) {
                        System.out.println("定位成功改变中心");
                        moveToCurrentLocation(currentLocation.getLatitude(),currentLocation.getLongitude());
                    } else {
                        System.out.println("定位成功不改变中心");
                    }
                    refreshMarkers(markerType);//搜索可用停车位
                }
            }
            // With no park passed in, every update shows the 1500 ms guard and posts a list
            // refresh 1000 ms later. Each update posts a new task; cancelPendingTasks clears them
            // all with removeCallbacksAndMessages.
            if (pendingExtra == null) {
                showCorruptGuard(1500);
                try {
                    if (refreshHandler == null) {
                        refreshHandler = new Handler();
                    }
                    refreshRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (pendingExtra == null) {
                                try {
                                    parkListController.setMarkerType(markerType);
                                    parkListController.refresh();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    refreshHandler.postDelayed(refreshRunnable, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action == 1105) {
            try {
                refreshMarkers(markerType);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Refreshes markers after a map change ends, but only when the start callback set
     * userGestureActive. A change that ends at the same zoom counts as a pan and turns
     * refreshEnabled off, so old markers stay and new ones are added; any zoom change turns it on.
     * Example: at zoom 18, a drag ending at 18 gives false, and a pinch ending at 17 gives true.
     */
    public void setMapStatusListener() {
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                lib.log.util.LogUtils.log("地图手势操作开始回调：");
                userGestureActive = true;
                // Any map movement also turns off the empty-result toast until the next filter
                // switch.
                showEmptyPrompt = false;
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (userGestureActive) {
                    lib.log.util.LogUtils.log("地图手势操作结束回调");
                    if (lastZoom == status.zoom) {
                        refreshEnabled = false;
                    } else {
                        refreshEnabled = true;
                    }
                    lastZoom = status.zoom;
                    refreshMarkers(markerType);
                    userGestureActive = false;
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });
    }

    /**
     * Removes every delayed task this screen posts: the park detail, the guard hide, all list
     * refreshes and the pending runnable.
     */
    private void cancelPendingTasks() {
        if (detailHandler != null) {
            detailHandler.removeCallbacks(pendingDetailRunnable);
        }
        if (corruptViewHandler != null) {
            corruptViewHandler.removeCallbacks(hideCorruptRunnable);
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (pendingHandler != null) {
            pendingHandler.removeCallbacks(pendingRunnable);
        }
    }

    /**
     * Returns at once while refreshEnabled is false. Otherwise it removes each cached marker of
     * the given type, or of any type for ALL, whose bid is not in leaveBids; a null or empty list
     * removes them all. The pinned and selected bids are kept, and an entry is dropped only when
     * it has a marker in markerCache. Example: cache {A: PARK, B: PARK, C: GAS} with keep list [A]
     * and type PARK removes B and keeps A and C.
     */
    private void removeOutdatedMarkers(List<String> leaveBids, MarkerType markerType) {
        if (!refreshEnabled) {
            return;
        }
        //清除原来的图标
        Iterator<Map.Entry<String, Poi>> iterator = poiCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Poi> next = iterator.next();
            String bid = next.getKey();
            Poi park = next.getValue();
            if (park == null) {
                continue;
            }
            //删除标注
            if (markerType == park.getMarkerType() || markerType == MarkerType.ALL) {
                if (common.collection.util.CollectionUtils.isEmpty(leaveBids) || !leaveBids.contains(park.getBid())) {
                    if (pinnedPoi != null && pinnedPoi.getBid().equals(park.getBid())) {
                        continue;
                    }
                    if (selectedPoi != null && selectedPoi.getBid().equals(park.getBid())) {
                        continue;
                    }
                    Marker removeMarker = markerCache.get(bid);
                    if (removeMarker != null) {
                        removeMarker.remove();
                        markerCache.remove(bid);
                        iterator.remove();
                    }
                }
            }
        }
    }

    //在切换到新marker之前，清除原marker选择状态
    private void clearSelection() {
        // Search POIs are left in place; any other selected park loses its marker and both cache
        // entries.
        if (selectedPoi != null && selectedPoi.getMarkerType() != MarkerType.POI) {
            //去掉之前的标注
            Marker marker = markerCache.get(selectedPoi.getBid());
            if (marker != null) {
                marker.remove();
            }

            poiCache.remove(selectedPoi.getBid());
            markerCache.remove(selectedPoi.getBid());
            selectedPoi = null;
        }
        // The selected marker and the card are removed unless the marker holds a search POI.
        if (selectedMarker != null) {
            Poi poi = (Poi) selectedMarker.getExtraInfo().getSerializable("poiTag");
            if (poi == null || poi.getMarkerType() != MarkerType.POI) { //搜索POI标注不要删除
                poiCache.remove(poi.getBid());
                markerCache.remove(poi.getBid());
                selectedMarker.remove();
                selectedMarker = null;
                poiDetailController.hidePoiCard();
            }
        }
        resetMapPadding();
        parkListController.expandScroll();
    }

    private void refreshMarkers(MarkerType markerType) {
        // Also sets the field, so every caller passes the mode for later result filtering. PARK
        // searches both paid and free parking; every other type searches only itself.
        this.markerType = markerType;
        if (markerType == MarkerType.PARK) {
            searchInBounds(MarkerType.PARK);
            searchInBounds(MarkerType.FREE_PARKING);
        } else {
            searchInBounds(markerType);
        }
    }

    void moveToLocation() {
        // Uses the location cached at app level; with none yet, the map stays where it is until
        // the first update arrives.
        this.currentLocation = AppApplication.getInstance().dataCacheManager.location;
        if (currentLocation == null) {
            return;
        }
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(currentLocation.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(currentDirection).latitude(currentLocation.getLatitude())
                .longitude(currentLocation.getLongitude()).build();
        baiduMap.setMyLocationData(locData);

        // Centres the map on the cached location without changing the zoom.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        baiduMap.animateMapStatus(u);
        lib.log.util.LogUtils.log("==========================" + AppApplication.getInstance().dataCacheManager.getLocationText());
    }

    Marker setMarkerState2(Marker pointMarker, boolean checked) {
        // Replaces the marker with a newly drawn one. A true flag draws the unchecked artwork and
        // a false flag draws the checked artwork and moves the map to the place. The parked-count
        // rules match createPoiIcon, but with no realtime text the icon is chosen only from
        // isCharge and isContracted. The old marker passed in and any marker cached under the same
        // bid are both removed.
        lib.log.util.LogUtils.log("setMarkerState()");
        Poi poi = (Poi) pointMarker.getExtraInfo().getSerializable("poiTag");
        pointMarker.remove(); //去掉原来的标注
        View poiView = LayoutInflater.from(this).inflate(R.layout.act_findpark_poi, null);
        ImageView imageView = (ImageView) poiView.findViewById(R.id.iv_parkIcon);
        TextView tv_parkNo = (TextView) poiView.findViewById(R.id.tv_parkNo);

        if (checked) {
            if (poi.getMarkerType() == MarkerType.POI) {
                imageView.setImageResource(R.drawable.pp_poi_unchecked);
            } else if (poi.getMarkerType() == MarkerType.GAS) {
                imageView.setImageResource(getGasIconRes(false));
            } else if (poi.getMarkerType() == MarkerType.CHARGE_POLE) {
                imageView.setImageResource(getPoleIconRes(false));
            } else {
                //无实时信息
                if (lib.text.util.StringUtils.isBlank(poi.getRealtime_desc())) {
                    if (poi.isCharge()) {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_green_collpark_unchecked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_normalpark_unchecked_free);
                        }

                    } else {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_collpark_unchecked);
                        } else {
                            imageView.setImageResource(R.drawable.pp_normalpark_unchecked);
                        }
                    }
                } else {
                    if (poi.isCharge()) {
                        //剩余车位数<10:红色、暗色
                        if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                            if (poi.isContracted()) {
                                imageView.setImageResource(R.drawable.pp_red_collpark_unchecked_free);
                            } else {
                                imageView.setImageResource(R.drawable.pp_red_parkno_unchecked_free);
                            }
                        }
                        //10<=剩余车位数<30:黄色、暗色
                        else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                            if (poi.isContracted()) {
                                imageView.setImageResource(R.drawable.pp_yellow_collpark_unchecked_free);
                            } else {
                                imageView.setImageResource(R.drawable.pp_yellow_parkno_unchecked_free);
                            }
                        } else {//其余：绿色、暗色
                            if (poi.isContracted()) {
                                imageView.setImageResource(R.drawable.pp_green_collpark_unchecked_free);
                            } else {
                                imageView.setImageResource(R.drawable.pp_green_parkno_unchecked_free);
                            }
                        }
                    } else {
                        //剩余车位数<10:红色、未选中
                        if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                            if (poi.isContracted()) {
                                tv_parkNo.setPadding(0, collPoiPaddingSmallTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_red_collpark_unchecked);
                            } else {
                                tv_parkNo.setPadding(0, poiPaddingSmallTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_red_parkno_unchecked);
                            }
                            setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 12,
                                    getResources().getColor(R.color.red_F44532));
                        }
                        //10<=剩余车位数<30:黄色、未选中
                        else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                            if (poi.isContracted()) {
                                tv_parkNo.setPadding(0, collPoiPaddingSmallTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_yellow_collpark_unchecked);
                            } else {
                                tv_parkNo.setPadding(0, poiPaddingSmallTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_yellow_parkno_unchecked);
                            }
                            setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 12,
                                    getResources().getColor(R.color.orange_E3A401));
                        } else {//其余：绿色、未选中
                            if (poi.isContracted()) {
                                tv_parkNo.setPadding(0, collPoiPaddingSmallTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_green_collpark_unchecked);
                            } else {
                                tv_parkNo.setPadding(0, poiPaddingSmallTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_green_parkno_unchecked);
                            }
                            setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 12,
                                    getResources().getColor(R.color.green_02BA7C));
                        }
                    }
                }
            }
        } else {
            if (poi.getMarkerType() == MarkerType.POI) {
                imageView.setImageResource(R.drawable.pp_poi_checked);
            } else if (poi.getMarkerType() == MarkerType.GAS) {
                imageView.setImageResource(getGasIconRes(true));
            } else if (poi.getMarkerType() == MarkerType.CHARGE_POLE) {
                imageView.setImageResource(getPoleIconRes(true));
            } else {
                //无实时信息
                if (lib.text.util.StringUtils.isBlank(poi.getRealtime_desc())) {
                    if (poi.isCharge()) {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_green_collpark_checked_free);
                        } else {
                            imageView.setImageResource(R.drawable.pp_normalpark_checked_free);

                        }

                    } else {
                        if (poi.isContracted()) {
                            imageView.setImageResource(R.drawable.pp_collpark_checked);
                        } else {
                            imageView.setImageResource(R.drawable.pp_normalpark_checked);

                        }
                    }
                } else {
                    if (poi.isCharge()) {
                        //剩余车位数<10:红色、亮色
                        if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                            if (poi.isContracted()) {
                                imageView.setImageResource(R.drawable.pp_red_collpark_checked_free);
                            } else {
                                imageView.setImageResource(R.drawable.pp_red_parkno_checked_free);
                            }
                        }
                        //10<=剩余车位数<30:黄色、亮色
                        else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                            if (poi.isContracted()) {
                                imageView.setImageResource(R.drawable.pp_yellow_collpark_checked_free);
                            } else {
                                imageView.setImageResource(R.drawable.pp_yellow_parkno_checked_free);
                            }
                        } else {//其余：绿色、亮色
                            if (poi.isContracted()) {
                                imageView.setImageResource(R.drawable.pp_green_collpark_checked_free);
                            } else {
                                imageView.setImageResource(R.drawable.pp_green_parkno_checked_free);
                            }
                        }
                    } else {
                        //剩余车位数<10:红色、选中
                        if (poi.isHaveRealtime() && (poi.getRealtimeNo() < 10)) {
                            if (poi.isContracted()) {
                                tv_parkNo.setPadding(0, collPoiPaddingLargeTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_red_collpark_checked);
                            } else {
                                tv_parkNo.setPadding(0, poiPaddingLargeTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_red_parkno_checked);
                            }
                            setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 16,
                                    getResources().getColor(R.color.red_F44532));
                        }
                        //10<=剩余车位数<30:黄色、选中
                        else if (poi.isHaveRealtime() && poi.getRealtimeNo() >= 10 && poi.getRealtimeNo() < 30) {
                            if (poi.isContracted()) {
                                tv_parkNo.setPadding(0, collPoiPaddingLargeTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_yellow_collpark_checked);
                            } else {
                                tv_parkNo.setPadding(0, poiPaddingLargeTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_yellow_parkno_checked);
                            }
                            setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 16,
                                    getResources().getColor(R.color.orange_E3A401));
                        } else {//其余：绿色、选中
                            if (poi.isContracted()) {
                                tv_parkNo.setPadding(0, collPoiPaddingLargeTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_green_collpark_checked);
                            } else {
                                tv_parkNo.setPadding(0, poiPaddingLargeTop, 0, 0);
                                imageView.setImageResource(R.drawable.pp_green_parkno_checked);
                            }
                            setTextStyle(tv_parkNo, formatRealtimeNo(poi.getRealtime_desc()), 16,
                                    getResources().getColor(R.color.green_02BA7C));
                        }
                    }
                }
            }
            moveMapTo(poi.getLatLng());
        }

        BitmapDescriptor icon = viewToIcon(poiView);
        Marker oldMarker = markerCache.get(poi.getBid());//旧的标注
        if (oldMarker != null) {
            oldMarker.remove();
        }
        //把停车场标注画上去
        MarkerOptions option = new MarkerOptions().position(poi.getLatLng())
                .icon(icon).perspective(false).zIndex(1);
        Bundle parkInfo = new Bundle();
        parkInfo.putSerializable("poiTag", poi);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        marker.setExtraInfo(parkInfo);
        // A search POI redrawn with the unchecked artwork becomes the new poiMarker.
        if (poi.getMarkerType() == MarkerType.POI && checked) {
            poiMarker = marker;
        }
        // The cache points to the new marker; the method returns the marker that was cached
        // before, which can be null.
        markerCache.put(poi.getBid(), marker);
        // 返回被替换掉的旧标注
        return oldMarker;
    }

    /**
     * 加载坐标状态图片
     */
    void loadIcons() {
        // Must run before any icon getter or createPoiIcon is used; recycleIcons releases these
        // same descriptors in onDestroy.
        normalCheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_normalpark_checked);
        normalUncheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_normalpark_unchecked);

        normalCheckedFreeIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_normalpark_checked_free);
        normalUncheckedFreeIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_normalpark_unchecked_free);
        collCheckedFreeIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_collpark_checked_free);
        collUncheckedFreeIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_collpark_unchecked_free);

        collCheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_collpark_checked);
        collUncheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_collpark_unchecked);

        gasCheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_gas_checked);
        gasUncheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_gas_unchecked);
        poiCheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_poi_checked);
        poleUncheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_pole_unchecked);
        poleCheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_pole_checked);
        onlyGasCheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_only_gas_checked);
        onlyGasUncheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_only_gas_unchecked);
        onlyPoleCheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_only_pole_checked);
        onlyPoleUncheckedIcon = BitmapDescriptorFactory.fromResource(R.drawable.pp_only_pole_unchecked);
    }

    public LatLng getMapCenter() {
        // Converts the centre of the map view to a map coordinate.
        int topY = mapView.getHeight();
        int rightX = mapView.getWidth();
        return baiduMap.getProjection().fromScreenLocation(new Point(rightX / 2, topY / 2));
    }

    /**
     * 获取附近停车场信息
     */
    void requestNearbyParks(MarkerType type, final int trf_lock) {
        //获取地图中心点
        if (mapView == null || baiduMap == null) {
            return;
        }
        // Asks the server for page 1 of parks around the map centre, with searchPageCapacity
        // entries per page, and passes the reply to handleParkResult. searchInBounds passes 0 for
        // PARK and 1 for REAL_TIME as trf_lock.
        int topY = mapView.getHeight();
        int rightX = mapView.getWidth();
        LatLng start = baiduMap.getProjection().fromScreenLocation(new Point(rightX / 2, topY / 2));

        NetHelper.create(this).searchNearbyParks(1, searchPageCapacity, start.latitude, start.longitude,type,trf_lock, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                handleParkResult(result);
            }
        });

    }

    protected void clearMapSelection() {
        // Hides the card, redraws the selected marker with the unchecked artwork, then removes the
        // selected marker and clears the reference.
        lib.log.util.LogUtils.log("handleMapClick");
        resetMapPadding();
        parkListController.expandScroll();
        if (selectedMarker != null) {
            poiDetailController.hidePoiCard();
            lib.log.util.LogUtils.log("销毁selectedMarker");
            setMarkerState2(selectedMarker, true);
            removeSelectedMarker();
        }
    }

    /**
     * 导航
     */
    public void navigateToPoi(Poi poi) {
        // Falls back to a popup of navigation choices when startNavigation returns false.
        if (!parkingStrategy.startNavigation(poi.getLatLng(), poi.getName())) {
            popStrategy.showPopup(layoutFindPark,
                    hiddenLayout,
                    parkingStrategy.buildPopItems("导航到 " + poi.getName() + " 的入口"), parkingStrategy.navTypeClickListener);
        }
    }

    /**
     * Shows the guard overlay and hides it after the given delay. Each call posts its own hide
     * task, and only the last one is kept in the field.
     */
    public void showCorruptGuard(int millis) {
        try {
            findViewById(R.id.view_prevent_currupt).setVisibility(View.VISIBLE);
            if (corruptViewHandler != null) {
                corruptViewHandler = new Handler();
            }
            hideCorruptRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        findViewById(R.id.view_prevent_currupt).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            corruptViewHandler.postDelayed(hideCorruptRunnable, millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateMapOffset() {
        // The layout params are fixed at the view's current size before the margin changes. Each
        // frame sets the top margin to minus the animated fraction of height, and the end listener
        // sets the full value. Example: with height 672, a fraction of 0.5 gives a margin of -336.
        int topY = mapView.getWidth();
        int rightX = mapView.getHeight();
        RelativeLayout.LayoutParams mapLP = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        mapLP.width = topY;
        mapLP.height = rightX;
        mapView.setLayoutParams(mapLP);
        // The offset is half of 0.7 times ScreenUtils.getScreenHeight(...); a value of 1920 gives 672.
        final int height = (int) (lib.display.util.ScreenUtils.getScreenHeight(FindParkActivity.this) * 0.7 / 2); //面板高度的一半
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(250L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int top = (int) (height * animation.getAnimatedFraction());
                    if (mapView != null) {
                        RelativeLayout.LayoutParams mapLP = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                        if (top >= 0) {
                            mapLP.setMargins(0, -top, 0, 0);
                            if (mapView != null) {
                                mapView.setLayoutParams(mapLP);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                try {
                    final int height = (int) (lib.display.util.ScreenUtils.getScreenHeight(FindParkActivity.this) * 0.7 / 2);
                    if (mapView != null) {
                        RelativeLayout.LayoutParams mapLP = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                        mapLP.setMargins(0, -height, 0, 0);
                        if (mapView != null) {
                            mapView.setLayoutParams(mapLP);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
            }
        });
        valueAnimator.start();
    }

    /**
     * The same centring update is sent again 100 ms later, so the map ends on the target even if
     * the first animation is interrupted by a later map update.
     */
    void moveMapTo(LatLng latlng) {
        final MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
        baiduMap.animateMapStatus(u);
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    baiduMap.animateMapStatus(u);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void addSelectedPoiMarker() {
        // Requires selectedPoi. The new marker becomes both selectedMarker and poiMarker, and the
        // place is pinned so refreshes keep it. A search POI is re-keyed to "SearchPopKey" before
        // caching.
        MarkerOptions option = new MarkerOptions().position(selectedPoi.getLatLng())
                .icon(poiCheckedIcon).zIndex(1);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        Bundle parkInfo = new Bundle();
        parkInfo.putSerializable("poiTag", selectedPoi);
        marker.setExtraInfo(parkInfo);
        selectedMarker = marker;
        poiMarker = marker;
        if (selectedPoi.getMarkerType() == MarkerType.POI) {
            selectedPoi.setBid("SearchPopKey");
        }
        pinnedPoi = selectedPoi;
        poiCache.put(pinnedPoi.getBid(), selectedPoi);
        markerCache.put(selectedPoi.getBid(), marker);
        /*停车场必须显示详情*/
        poiDetailController.showPoi(pinnedPoi);
    }

    /**
     * Returns while the map has no projection. The bounds are rebuilt from the current view on
     * each call, which also updates the corners read by getDistanceText. PARK and REAL_TIME go to
     * the server with trf_lock 0 and 1; FREE_PARKING goes to searchFreeParking; GAS and
     * CHARGE_POLE run a Baidu keyword search in the bounds with 10 results per page. ALL matches
     * none of these branches, so it searches nothing.
     */
    void searchInBounds(MarkerType type) {
        if (baiduMap.getProjection() == null) {
            return;
        }
        int topY = mapView.getHeight();
        int rightX = mapView.getWidth();
        topLeftLatLng = baiduMap.getProjection().fromScreenLocation(new Point(0, topY));
        bottomRightLatLng = baiduMap.getProjection().fromScreenLocation(new Point(rightX, 0));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(topLeftLatLng);
        builder.include(bottomRightLatLng);
        LatLngBounds bound = builder.build();
        //搜索停车场
        if (type == MarkerType.PARK) {
            requestNearbyParks(MarkerType.PARK,0);
        }
        //搜索免费停车场
        if (type == MarkerType.FREE_PARKING) {
            searchFreeParking();
        }
        //搜索加油站
        if (type == MarkerType.GAS) {
            nearbyPoiSearch.searchInBound(new PoiBoundSearchOption().keyword(getString(R.string.gas_station)).bound(bound).pageCapacity(10));
        }
        //搜索充电桩
        if (type == MarkerType.CHARGE_POLE) {
            chargePoleSearch.searchInBound(new PoiBoundSearchOption().keyword(getString(R.string.charge_pole)).bound(bound).pageCapacity(10));
        }
        if (type == MarkerType.REAL_TIME) {
            requestNearbyParks(MarkerType.PARK,1);
        }
    }

    /**
     * All descriptors are released in one try block, so an exception on one stops the rest and is
     * only logged.
     */
    public void recycleIcons() {
        try {
            normalCheckedIcon.recycle();
            collCheckedIcon.recycle();
            collUncheckedIcon.recycle();
            normalCheckedFreeIcon.recycle();
            normalUncheckedIcon.recycle();
            normalUncheckedFreeIcon.recycle();
            collCheckedFreeIcon.recycle();
            collUncheckedFreeIcon.recycle();
            gasCheckedIcon.recycle();
            gasUncheckedIcon.recycle();
            poiCheckedIcon.recycle();
            poleCheckedIcon.recycle();
            poleUncheckedIcon.recycle();
            onlyGasCheckedIcon.recycle();
            onlyGasUncheckedIcon.recycle();
            onlyPoleCheckedIcon.recycle();
            onlyPoleUncheckedIcon.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the shared map type and traffic flag; onResume calls it so the stored choices take
     * effect.
     */
    void applyMapSettings() {
        baiduMap.setMapType(mapType);
        baiduMap.setTrafficEnabled(trafficEnabled);
    }

    /**
     * Stores the orientation azimuth from values[DATA_X] and, once a location is known, pushes it
     * with that location so the location arrow turns with the device.
     */
    private final SensorEventListener compassListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[SensorManager.DATA_X];
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                currentDirection = x;
                if (currentLocation != null) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(currentLocation.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(x).latitude(currentLocation.getLatitude())
                            .longitude(currentLocation.getLongitude()).build();
                    baiduMap.setMyLocationData(locData);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}

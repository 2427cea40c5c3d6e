/*
 * Shows a map with nearby car parks, gas stations and shopping places, and lets the user select
 * one and see its details in a bottom info panel. A keyword search over the visible map area runs
 * as a chain. The park result sends its ids to the server for live space counts and then starts a
 * gas search; the gas result adds markers and starts a shopping search. currentSearchType records
 * which kind the pending result belongs to. Markers and Poi data are cached by place id, and each
 * redraw removes the cached marker before adding a new one. Selection lives in selectedMarker,
 * selectedPoi and parkMarker.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import lib.display.util.ScreenUtils;
import common.device.util.NetworkUtils;
import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.events.LocationEvent;
import com.elmetia.pp.helpers.BusHelper;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.ParkDetail;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.Pois;
import com.elmetia.pp.views.SearchParkPop;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Map screen that handles its own Baidu POI search callbacks and marker clicks. Each marker
 * carries its Poi in an extra Bundle under "poiTag", and every click, redraw and panel update
 * reads the Poi back from there.
 */
public class FindParkActivity extends BaseActivity implements
		OnGetPoiSearchResultListener, BaiduMap.OnMarkerClickListener {

	/**
	 * Static, so the chosen map type outlives this instance; onCreate resets it to normal and
	 * onResume applies it to the map.
	 */
	public static int mapType = BaiduMap.MAP_TYPE_NORMAL;// 普通地图
	/**
	 * Static traffic layer flag; unlike mapType it is not reset in onCreate, so a new instance
	 * starts with the last choice.
	 */
	public static boolean trafficEnabled = false;// 是否开启交通图层
	/**
	 * Kind of the last search started; onGetPoiResult routes each result by the value this holds
	 * when the result arrives, not by the kind that was asked for.
	 */
	private MarkerType currentSearchType;
	/** 地图是否活动的标志位 */
	public static boolean active = false;

	LinearLayout infoLayout;
	RelativeLayout bottomPanel;

	ImageView typeIcon, parkStateIcon;
	TextView titleView2;
	TextView typeText;
	TextView chargeView;
	TextView distanceView;
	TextView remarkView;

	EditText searchInput;
	ImageView zoomOutButton;
	ImageView zoomInButton;

	SearchParkPop searchPopup;

	/**
	 * Poi per place id (Baidu uid, stored as bid). onGetPoiResult scans it for visible parks that
	 * already show live counts so their ids are sent to the server again.
	 */
	HashMap<String, Poi> poisCache;
	/**
	 * Marker currently drawn for each place id; code that draws a new marker for an id first
	 * removes the one stored here, so each place keeps one marker on the map.
	 */
	HashMap<String, Marker> markerCache;
	/**
	 * Raw search hits by uid; an id already here is not sent to the server as a new park and gets
	 * no second gas or shopping marker.
	 */
	HashMap<String, PoiInfo> PoiInfoCache;
	/**
	 * ParkDetail objects returned by the detail screen, keyed by park uuid; a repeat uuid only has
	 * its realtime fields updated.
	 */
	HashMap<String, ParkDetail> parkDetailCache;

	/**
	 * Parses the server's park list (NetResult.result) into Pois.
	 */
	Gson gson2 = new Gson();

	/** 停车场图标 */
	BitmapDescriptor parkIcon, contractedParkIcon, contractedRedIcon,
			noRealtimeIcon;
	/** 加油站图标 */
	BitmapDescriptor gasIcon, gasMarkerIcon;
	/** 购物图标 */
	BitmapDescriptor shoppingIcon, shoppingMarkerIcon;
	/** 选中图标 */
	BitmapDescriptor selectedIcon;
	/** 备用图标 */
	BitmapDescriptor spareIconB, spareIconC, spareIconD, spareIconE;

	/**
	 * Marker shown as selected. It is replaced each time it is redrawn, so it must be reassigned
	 * from the return value of refreshMarker.
	 */
	Marker selectedMarker;
	/**
	 * Marker for a place picked from the search list, or for a deselected POI redrawn by
	 * refreshMarker. While it is set, the first location fix does not move the map or search.
	 */
	private Marker parkMarker;
	/**
	 * Poi shown in the info panel; showSelectedPoi and updateRealtimeText dereference it, so it
	 * must be set before they run.
	 */
	Poi selectedPoi;

	public MapView mapView;
	BaiduMap baiduMap;
	BDLocation location;
	/** 是否应该移动地图到我的位置 */
	private boolean awaitingFirstFix = true;
	private PoiSearch poiSearch;
	private SensorManager sensorManager;
	/** 方向传感器 */
	private Sensor compassSensor;

	/** 方向传感器监听 */
	private final SensorEventListener compassListener = new CompassListener(
			this);
	/** 方向 */
	float direction;

	/**
	 * Top padding in pixels for the count label on park flag markers: the small value for normal
	 * flags, the large one for the selected flag.
	 */
	int smallTextPadding, largeTextPadding;

	/**
	 * Icons, views and caches are created before the marker click, map click and search listeners
	 * are attached, because those callbacks use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_park);

		BusHelper.getInstance().register(this);
		active = true;
		// Each new instance starts on the normal map, while trafficEnabled keeps its static value.
		mapType = BaiduMap.MAP_TYPE_NORMAL;

		smallTextPadding = getResources().getDimensionPixelOffset(
				R.dimen.text_2);
		largeTextPadding = getResources().getDimensionPixelOffset(
				R.dimen.text_4);

		initNaviEngine();

		// Icons for park markers without live counts, plus their contracted variants; they are
		// recycled in onDestroy.
		noRealtimeIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.no_desc_park);
		parkIcon = BitmapDescriptorFactory.fromResource(R.drawable.s_marker_3);
		contractedRedIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.c_contracted_red);
		contractedParkIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.c_contracted_park);

		gasIcon = BitmapDescriptorFactory.fromResource(R.drawable.t_marker_3);
		gasMarkerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.marker_3);

		shoppingIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.u_marker_3);
		shoppingMarkerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.u_marker_4);

		// Icon used by itemClick for the place picked from the search list.
		selectedIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.s_marker_4);
		// All four spare icons load the same drawable.
		spareIconB = BitmapDescriptorFactory
				.fromResource(R.drawable.s_marker_7);
		spareIconC = BitmapDescriptorFactory
				.fromResource(R.drawable.s_marker_7);
		spareIconD = BitmapDescriptorFactory
				.fromResource(R.drawable.s_marker_7);
		spareIconE = BitmapDescriptorFactory
				.fromResource(R.drawable.s_marker_7);

		infoLayout = (LinearLayout) findViewById(R.id.info_layout);
		bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);

		searchInput = (EditText) findViewById(R.id.search_input);
		zoomOutButton = (ImageView) findViewById(R.id.zoom_down_button);
		zoomInButton = (ImageView) findViewById(R.id.zoom_up_button);

		titleView2 = (TextView) findViewById(R.id.title_view2);
		typeText = (TextView) findViewById(R.id.type_text);
		chargeView = (TextView) findViewById(R.id.time_text);
		distanceView = (TextView) findViewById(R.id.distance_text);
		remarkView = (TextView) findViewById(R.id.remark_text);

		typeIcon = (ImageView) findViewById(R.id.flag_icon);
		parkStateIcon = (ImageView) findViewById(R.id.grid_icon_connect);

		poisCache = new HashMap<String, Poi>();
		parkDetailCache = new HashMap<String, ParkDetail>();
		PoiInfoCache = new HashMap<String, PoiInfo>();
		markerCache = new HashMap<String, Marker>();

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		// The location layer must be on for setMyLocationData to draw the user's position; NORMAL
		// mode with a null icon keeps the default dot and does not follow the user.
		baiduMap.setMyLocationEnabled(true);

		// The map opens at zoom level 17.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0F);
		baiduMap.animateMapStatus(msu);
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfigeration(config);
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.getUiSettings().setZoomGesturesEnabled(true);

		mapView.showZoomControls(false);
		mapView.showScaleControl(false);

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);

		baiduMap.setOnMapClickListener(new MapClickListener(this));
		// Seeds the position from the application's last known location, so the dot and the map
		// centre appear before a new fix arrives through onLocationEvent.
		location = AppApplication.getInstance().lastLocation;
		if (location != null) {
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(direction)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			MapStatusUpdate center = MapStatusUpdateFactory
					.newLatLng(new LatLng(location.getLatitude(), location
							.getLongitude()));
			baiduMap.animateMapStatus(center);
		}

		baiduMap.setOnMapStatusChangeListener(new MapStatusListener(this));

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Orientation sensor for compassListener; the listener is registered in onResume and
		// unregistered in onPause.
		compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// Action 100 is sent on creation and again for action 1105; onDestroy sends 101.
		sendBroadcastAction(100);

		checkNetwork();
	}

	/**
	 * Only action 1105 is handled: it repeats broadcast 100 and reruns the park search. Any
	 * exception from the search is dropped, so it cannot crash the screen.
	 */
	@Override
	public final void onActionReceived(int what, Intent data) {
		super.onActionReceived(what, data);
		switch (what) {
		case 1105:
			sendBroadcastAction(100);
			try {
				searchNearby(MarkerType.PARK);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Adds one marker per gas or shopping hit. Any type other than GAS gets the shopping icon.
	 * Uids already in PoiInfoCache are skipped, so searching the same area again stacks no
	 * duplicate markers.
	 */
	private void addSearchMarkers(PoiResult result, MarkerType markerType) {

		for (PoiInfo info : result.getAllPoi()) {
			if (!PoiInfoCache.containsKey(info.uid)) {
				Poi poi = new Poi();
				poi.setBid(info.uid);
				poi.setName(info.name);
				poi.setAddress(info.address);
				poi.setLatitude(info.location.latitude);
				poi.setLongitude(info.location.longitude);
				poi.setMarkerType(markerType);

				BitmapDescriptor icon = markerType == MarkerType.GAS ? gasMarkerIcon
						: shoppingMarkerIcon;
				MarkerOptions mo = new MarkerOptions().position(
						poi.getLatLng()).icon(icon);

				// The Poi travels with the marker under "poiTag"; onMarkerClick ignores markers
				// without it.
				Bundle b = new Bundle();
				b.putSerializable("poiTag", poi);
				Marker marker = (Marker) baiduMap.addOverlay(mo);
				marker.setExtraInfo(b);

				poisCache.put(info.uid, poi);
				PoiInfoCache.put(info.uid, info);
				markerCache.put(info.uid, marker);
			}
		}
	}

	/** 处理停车场实时数据请求的返回结果，刷新对应的Marker */
	void onParkDataResult(PoiResult result, NetResult netResult) {
		// The loading dialog is closed before the code check, so it closes for every result; any
		// code other than 1001 is ignored without a message.
		dismissLoadingDialog();
		int code = netResult.code;
		try {
			if (code == 1001) {
				Pois pois = gson2.fromJson(netResult.result.toString(),
						Pois.class);
				// Re-reads the selected Poi from its marker, so a row with the same bid can copy
				// fresh counts into the panel's Poi.
				if (selectedMarker != null) {
					selectedPoi = (Poi) selectedMarker.getExtraInfo()
							.getSerializable("poiTag");
				} else {
					selectedPoi = null;
				}
				for (Poi poi : pois.getRows()) {
					// 服务端未返回名称时使用百度检索结果的名称和地址
					if (StringUtils.isEmpty(poi.getName())) {
						// When the server row has no name, the name and address are copied from
						// the Baidu hit with the same uid.
						for (PoiInfo info : result.getAllPoi()) {
							if (poi.getBid().equals(info.uid)) {
								poi.setName(info.name);
								poi.setAddress(info.address);
							}
						}
					}
					BitmapDescriptor bd;
					// A flag showing the count is drawn only when the row has both a realtime
					// object and a non-blank description; otherwise a static park icon is used.
					if (poi.getRealtime() != null
							&& !StringUtils.isBlank(poi.getRealtime_desc())) {
						RelativeLayout markerView = (RelativeLayout) LayoutInflater
								.from(FindParkActivity.this).inflate(
										R.layout.layout_park_flag, null);
						TextView textView = (TextView) markerView
								.findViewById(R.id.rad_num);
						// The selected park gets the large style (16sp text, large padding, red
						// contracted or small flash images). Its new counts are also copied into
						// selectedPoi and shown in the panel.
						if (selectedPoi != null
								&& poi.getBid().equals(selectedPoi.getBid())) {
							selectedPoi.setRealtime_desc(poi.getRealtime_desc());
							selectedPoi.setRealtime(poi.getRealtime());
							textView.setText(showErrorAndDismiss(poi
									.getRealtime_desc()));
							textView.setTextSize(16);
							textView.setPadding(0, largeTextPadding, 0, 0);
							// Colour bands used throughout this class: fewer than 10 free spaces
							// is red, 10 to 29 is yellow, and anything else, including 30 or more,
							// is green. For example, realtime 25 fails the first test and passes
							// the second, so it is yellow.
							if (poi.getRealtime() != null
									&& poi.getRealtime().getRealtime() < 10) {
								((ImageView) markerView
										.findViewById(R.id.rad_image))
										.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_red
												: R.drawable.default_park_flash_small);
								textView.setTextColor(getResources().getColor(
										R.color.red));
							} else if (poi.getRealtime() != null
									&& poi.getRealtime().getRealtime() >= 10
									&& poi.getRealtime().getRealtime() < 30) {
								((ImageView) markerView
										.findViewById(R.id.rad_image))
										.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_red
												: R.drawable.default_park_flash_yellow_small);
								textView.setTextColor(getResources().getColor(
										R.color.yellow));
							} else {
								((ImageView) markerView
										.findViewById(R.id.rad_image))
										.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_red
												: R.drawable.default_park_flash_blue_small);
								textView.setTextColor(getResources().getColor(
										R.color.green));
							}
							updateRealtimeText();
						} else {
							textView.setText(showErrorAndDismiss(poi
									.getRealtime_desc()));
							textView.setTextSize(12);
							textView.setPadding(0, smallTextPadding, 0, 0);
							// Unselected parks get the same colour bands with the normal-size
							// images, 12sp text and small padding.
							if (poi.getRealtime() != null
									&& poi.getRealtime().getRealtime() < 10) {
								((ImageView) markerView
										.findViewById(R.id.rad_image))
										.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_park
												: R.drawable.default_park_flash_red);
								textView.setTextColor(getResources().getColor(
										R.color.red));
							} else if (poi.getRealtime() != null
									&& poi.getRealtime().getRealtime() >= 10
									&& poi.getRealtime().getRealtime() < 30) {
								((ImageView) markerView
										.findViewById(R.id.rad_image))
										.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_park
												: R.drawable.default_park_flash_yellow);
								textView.setTextColor(getResources().getColor(
										R.color.yellow));
							} else {
								((ImageView) markerView
										.findViewById(R.id.rad_image))
										.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_park
												: R.drawable.default_park_flash_blue);
								textView.setTextColor(getResources().getColor(
										R.color.green));
							}
						}
						bd = bitmapFromView(markerView);
					} else {
						bd = poi.hasContracted() ? contractedParkIcon
								: parkIcon;
					}
					// Removes the old marker for this bid before the new one is added, so live
					// updates replace markers instead of stacking them.
					if (poisCache.containsKey(poi.getBid())) {
						Marker previousMarker = markerCache.get(poi.getBid());
						if (previousMarker != null) {
							previousMarker.remove();
						}
					}
					MarkerOptions mo = new MarkerOptions()
							.position(poi.getLatLng()).icon(bd)
							.perspective(false);
					Marker marker = (Marker) baiduMap.addOverlay(mo);
					// Every server row is treated as a park from here on, for clicks, redraws and
					// the panel.
					poi.setMarkerType(MarkerType.PARK);
					poisCache.put(poi.getBid(), poi);
					Bundle b = new Bundle();
					b.putSerializable("poiTag", poi);
					marker.setExtraInfo(b);
					markerCache.put(poi.getBid(), marker);
				}
			}
		} catch (Exception e) {
			// Any failure, such as bad JSON, stops the loop; markers already redrawn stay on the
			// map and the remaining rows are skipped.
			e.printStackTrace();
		}
	}

	private void animateToLatLng(LatLng latLng) {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
		baiduMap.animateMapStatus(msu);
	}

	/**
	 * Redraws a marker in its normal state (off true) or its highlighted state (off false, which
	 * also centres the map on it). It removes both the given marker and the cached one for the
	 * same bid, then adds a new one at zIndex 1 and caches it. The old marker is gone afterwards,
	 * so callers must use the returned one.
	 */
	private Marker refreshMarker(Marker marker, boolean off) {
		LogUtils.debug("setMarkerState()");
		Poi poi = (Poi) marker.getExtraInfo().getSerializable("poiTag");
		marker.remove();

		RelativeLayout markerView = (RelativeLayout) LayoutInflater.from(
				FindParkActivity.this).inflate(R.layout.layout_park_flag, null);
		TextView textView = (TextView) markerView.findViewById(R.id.rad_num);
		ImageView imageView = (ImageView) markerView
				.findViewById(R.id.rad_image);
		// Normal look: gas, shopping and POI markers go back to their plain icons, and parks are
		// redrawn with the small flag style.
		if (off) {
			if (poi.getMarkerType() == MarkerType.POI) {
				imageView.setImageResource(R.drawable.s_marker_7);
			} else if (poi.getMarkerType() == MarkerType.GAS) {
				imageView.setImageResource(R.drawable.marker_3);
			} else if (poi.getMarkerType() == MarkerType.SHOPPING) {
				imageView.setImageResource(R.drawable.u_marker_4);
			} else if (!StringUtils.isBlank(poi.getRealtime_desc())) {
				if (poi.getRealtime() != null
						&& poi.getRealtime().getRealtime() < 10) {
					imageView
							.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_park
									: R.drawable.default_park_flash_red);
					textView.setTextColor(getResources().getColor(R.color.red));
				} else if (poi.getRealtime() != null
						&& poi.getRealtime().getRealtime() >= 10
						&& poi.getRealtime().getRealtime() < 30) {
					imageView
							.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_park
									: R.drawable.default_park_flash_yellow);
					textView.setTextColor(getResources().getColor(
							R.color.yellow));
				} else {
					imageView
							.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_park
									: R.drawable.default_park_flash_blue);
					textView.setTextColor(getResources().getColor(
							R.color.green));
				}
				textView.setText(showErrorAndDismiss(poi.getRealtime_desc()));
				textView.setTextSize(12);
				textView.setPadding(0, smallTextPadding, 0, 0);
			} else {
				imageView.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_park
						: R.drawable.s_marker_3);
			}
		} else {
			// Highlighted look: POI, gas and shopping use their selected icons, and parks use the
			// large flag style from onParkDataResult.
			if (poi.getMarkerType() == MarkerType.POI) {
				imageView.setImageResource(R.drawable.s_marker_4);
			} else if (poi.getMarkerType() == MarkerType.GAS) {
				imageView.setImageResource(R.drawable.t_marker_3);
			} else if (poi.getMarkerType() == MarkerType.SHOPPING) {
				imageView.setImageResource(R.drawable.u_marker_3);
			} else if (!StringUtils.isBlank(poi.getRealtime_desc())) {
				if (poi.getRealtime() != null
						&& poi.getRealtime().getRealtime() < 10) {
					imageView
							.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_red
									: R.drawable.default_park_flash_small);
					textView.setTextColor(getResources().getColor(R.color.red));
				} else if (poi.getRealtime() != null
						&& poi.getRealtime().getRealtime() >= 10
						&& poi.getRealtime().getRealtime() < 30) {
					imageView
							.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_red
									: R.drawable.default_park_flash_yellow_small);
					textView.setTextColor(getResources().getColor(
							R.color.yellow));
				} else {
					imageView
							.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_red
									: R.drawable.default_park_flash_blue_small);
					textView.setTextColor(getResources().getColor(
							R.color.green));
				}
				textView.setText(showErrorAndDismiss(poi.getRealtime_desc()));
				textView.setTextSize(16);
				textView.setPadding(0, largeTextPadding, 0, 0);
			} else {
				imageView.setImageResource(poi.hasContracted() ? R.drawable.c_contracted_red
						: R.drawable.no_desc_park);
			}

			// Only highlighting moves the map; deselecting leaves the view where it is.
			animateToLatLng(poi.getLatLng());
		}

		BitmapDescriptor bd = bitmapFromView(markerView);

		Marker previousMarker = markerCache.get(poi.getBid());
		if (previousMarker != null) {
			previousMarker.remove();
		}
		// 建立新的Marker
		MarkerOptions mo = new MarkerOptions().position(poi.getLatLng())
				.icon(bd).perspective(false).zIndex(1);
		Bundle b = new Bundle();
		b.putSerializable("poiTag", poi);
		Marker newMarker = (Marker) baiduMap.addOverlay(mo);
		newMarker.setExtraInfo(b);

		// A deselected search-list POI stays tracked in parkMarker, so itemClick can remove it
		// later.
		if (poi.getMarkerType() == MarkerType.POI && off) {
			parkMarker = newMarker;
		}
		markerCache.put(poi.getBid(), newMarker);
		// Returns the marker just drawn, which now stands for this bid.
		return newMarker;
	}

	/**
	 * Sends a broadcast with the action "normal_action" and the code in the extra "extra_action".
	 */
	private void sendBroadcastAction(int action) {
		Intent it = new Intent("normal_action");
		it.putExtra("extra_action", action);
		sendBroadcast(it);
	}

	// 清除选中状态
	protected final void clearSelection() {
		// Only acts while the panel is visible: it hides the panel, redraws the selected marker in
		// its normal state and clears the selection.
		if (infoLayout.getVisibility() == View.VISIBLE) {
			infoLayout.setVisibility(View.GONE);

			if (selectedMarker != null) {
				LogUtils.debug("销毁selectedMarker");
				refreshMarker(selectedMarker, true);
				selectedMarker.remove();
				selectedMarker = null;
			}
		}
	}

	/**
	 * Handles a tap on a search list row; the row's Poi is taken from the view tag.
	 */
	public void itemClick(View v) {
		LogUtils.debug("搜索列表点击事件");
		searchPopup.dismiss();
		Poi poiData = (Poi) v.getTag();

		// A history entry with the same name is removed before the add; otherwise trim() is called
		// before the add.
		if (ChannelHelper.getInstance(FindParkActivity.this)
				.contains(poiData.getName())) {
			ChannelHelper.getInstance(FindParkActivity.this)
					.remove(poiData.getName());
		} else {
			ChannelHelper.getInstance(FindParkActivity.this).trim();
		}
		ChannelHelper.getInstance(FindParkActivity.this)
				.add(poiData);

		// Clears the previous search pick and selection. If both exist and differ, the pick's
		// cached marker is removed and the selection is drawn normal. If they are the same marker,
		// both are removed. With only a selection, it is drawn normal. With only a pick, its
		// markers are removed.
		if (selectedMarker != null && parkMarker != null) {
			if (!selectedMarker.equals(parkMarker)) {
				Marker previousMarker = markerCache.get(poiData.getBid());
				if (previousMarker != null) {
					previousMarker.remove();
				}
				refreshMarker(selectedMarker, true);
			} else {
				Marker previousMarker = markerCache.get(poiData.getBid());
				if (previousMarker != null) {
					previousMarker.remove();
				}
				selectedMarker.remove();
			}
			parkMarker.remove();
		} else if (selectedMarker != null && parkMarker == null) {
			refreshMarker(selectedMarker, true);
		} else if (selectedMarker == null && parkMarker != null) {
			Marker previousMarker = markerCache.get(poiData.getBid());
			if (previousMarker != null) {
				previousMarker.remove();
			}
			parkMarker.remove();
		}

		selectedPoi = poiData;
		MarkerOptions mo = new MarkerOptions().position(selectedPoi.getLatLng())
				.icon(selectedIcon).zIndex(1);
		Marker marker = (Marker) baiduMap.addOverlay(mo);

		Bundle b = new Bundle();
		b.putSerializable("poiTag", selectedPoi);
		marker.setExtraInfo(b);

		// The new marker becomes both the selection and the search pick, so the next itemClick
		// removes it as the earlier pick.
		selectedMarker = parkMarker = marker;

		poisCache.put(selectedPoi.getBid(), selectedPoi);
		markerCache.put(selectedPoi.getBid(), marker);

		showSelectedPoi();
		animateToLatLng(selectedPoi.getLatLng());

		// Starts a new search chain around the picked place, which the animation has moved
		// towards.
		searchNearby(MarkerType.PARK);
	}

	/**
	 * Searches the visible map area for the given kind. It does nothing while the map has no
	 * projection. The corners come from the view size: for a 1080x1600 view, screen point (0,1600)
	 * gives the southwest and (1080,0) the northeast. Only PARK, GAS and SHOPPING send a request,
	 * but any type is stored.
	 */
	final void searchNearby(MarkerType markerType) {
		if (baiduMap.getProjection() == null) {
			return;
		}

		int sw = mapView.getWidth(), sh = mapView.getHeight();
		LatLng southwest = baiduMap.getProjection().fromScreenLocation(
				new Point(0, sh));
		LatLng northeast = baiduMap.getProjection().fromScreenLocation(
				new Point(sw, 0));
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(northeast);
		builder.include(southwest);
		LatLngBounds bounds = builder.build();

		if (markerType == MarkerType.PARK) {
			poiSearch.searchInBound(new PoiBoundSearchOption()
					.keyword(getString(R.string.search_option_1)).bound(bounds));
		}
		if (markerType == MarkerType.GAS) {
			poiSearch.searchInBound(new PoiBoundSearchOption()
					.keyword(getString(R.string.search_option_2)).bound(bounds));
		}
		if (markerType == MarkerType.SHOPPING) {
			poiSearch.searchInBound(new PoiBoundSearchOption()
					.keyword(getString(R.string.search_option_3)).bound(bounds));
		}
		// Set after the request is sent; onGetPoiResult reads it to decide what the result is.
		currentSearchType = markerType;
	}

	/**
	 * Uses exact float equality with the SDK's zoom limits. A button is switched back on only when
	 * it is disabled, so its image is not reset on each call.
	 */
	protected final void updateZoomButtons() {
		if (baiduMap.getMapStatus().zoom == baiduMap.getMinZoomLevel()) {
			zoomOutButton.setEnabled(false);
			zoomOutButton
					.setImageResource(R.drawable.battery_activity_map_pop_zoom_down_off);
		} else if (!zoomOutButton.isEnabled()) {
			zoomOutButton.setEnabled(true);
			zoomOutButton
					.setImageResource(R.drawable.battery_activity_map_pop_zoom_down_on);
		}
		if (baiduMap.getMapStatus().zoom == baiduMap.getMaxZoomLevel()) {
			zoomInButton.setEnabled(false);
			zoomInButton
					.setImageResource(R.drawable.battery_activity_map_pop_zoom_up_off);
		} else if (!zoomInButton.isEnabled()) {
			zoomInButton.setEnabled(true);
			zoomInButton
					.setImageResource(R.drawable.battery_activity_map_pop_zoom_up_on);
		}
	}

	/**
	 * Three cases: the selected marker with the panel open is ignored; the selected marker with
	 * the panel closed reopens it; any other marker with "poiTag" becomes the new selection.
	 * Returns true for every marker.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (selectedMarker != null && selectedMarker.equals(marker)
				&& infoLayout.getVisibility() == View.VISIBLE) {
			// 已选中且信息面板已显示，无需处理
		} else if (selectedMarker != null && selectedMarker.equals(marker)
				&& infoLayout.getVisibility() != View.VISIBLE) {
			selectedPoi = (Poi) selectedMarker.getExtraInfo().getSerializable(
					"poiTag");
			showSelectedPoi();
		} else if (marker.getExtraInfo() != null
				&& marker.getExtraInfo().containsKey("poiTag")) {
			// The old selection is drawn normal before the new one is highlighted, so at most one
			// marker is highlighted at a time.
			if (selectedMarker != null) {
				refreshMarker(selectedMarker, true);
			}

			selectedMarker = refreshMarker(marker, false);

			selectedPoi = (Poi) selectedMarker.getExtraInfo().getSerializable(
					"poiTag");
			showSelectedPoi();
		}
		return true;
	}

	/**
	 * Turns an inflated, unattached layout into a marker bitmap. Measuring with UNSPECIFIED lets
	 * the view take its wrap-content size, layout places it at the origin, and the drawing cache
	 * supplies the pixels. destroyDrawingCache first drops any stale cache.
	 */
	private static BitmapDescriptor bitmapFromView(View view) {
		view.destroyDrawingCache();
		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
	}

	/**
	 * Fills the bottom panel from selectedPoi. Parks show type, charge or address, live counts and
	 * remark; other places show only their address. The distance view's margin is set in both
	 * branches because the same view is reused for each kind.
	 */
	private void showSelectedPoi() {
		infoLayout.setVisibility(View.VISIBLE);
		titleView2.setText(selectedPoi.getName() + "");
		titleView2.setTag(selectedPoi.getUuid());
		if (selectedPoi.getMarkerType() == MarkerType.PARK) {

			typeText.setVisibility(View.VISIBLE);

			// If there is no short charge description, the address is shown in the charge line.
			if (StringUtils.isBlank(selectedPoi.getCharge_simple_desc())) {
				chargeView.setText(selectedPoi.getAddress() + "");
			} else {
				chargeView.setText(getString(R.string.park_info_content_charge,
						selectedPoi.getCharge_simple_desc()));
			}
			updateRealtimeText();
			parkStateIcon.setVisibility(View.VISIBLE);
			bottomPanel.setBackgroundResource(R.drawable.search_panel_b);

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) distanceView
					.getLayoutParams();
			param.setMargins(0, 0, ScreenUtils.dipToPx(
					FindParkActivity.this, 23), 0);
			distanceView.setLayoutParams(param);

			if (!StringUtils.isBlank(selectedPoi.getSimple_remark())) {
				remarkView.setVisibility(View.VISIBLE);
				remarkView.setText(selectedPoi.getSimple_remark());
			} else {
				remarkView.setVisibility(View.GONE);
			}
		} else {
			typeText.setVisibility(View.GONE);
			parkStateIcon.setVisibility(View.INVISIBLE);
			chargeView.setText(selectedPoi.getAddress());
			bottomPanel.setBackgroundResource(R.drawable.search_panel_b);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) distanceView
					.getLayoutParams();
			param.setMargins(0, 0, 0, 0);
			distanceView.setLayoutParams(param);
		}
		// Panel icon: park (contracted or plain), gas, shopping, and anything else gets the POI
		// icon.
		typeIcon.setImageResource(selectedPoi.getMarkerType() == MarkerType.PARK ? (selectedPoi
				.hasContracted() ? R.drawable.c_contracted_park : R.drawable.s_marker_3)
				: (selectedPoi.getMarkerType() == MarkerType.GAS ? R.drawable.marker_3
						: (selectedPoi.getMarkerType() == MarkerType.SHOPPING ? R.drawable.u_marker_4
								: R.drawable.s_marker_4)));

		// Without a known location the distance text is left as it was.
		if (location != null) {

			distanceView.setText(DistanceFormatter.formatDistance(
					new LatLng(location.getLatitude(), location.getLongitude()),
					selectedPoi.getLatLng()));
		}
	}

	/**
	 * Click handler shared by the screen's buttons, chosen by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_to_left_button:
			this.onBackPressed();
			break;
		case R.id.list_view_button:
			if (NetworkUtils.isNetworkAvailable(this)) {
				// Sends the map's current centre, taken from the middle pixel of the map view, to
				// the list screen.
				int sw = mapView.getWidth(), sh = mapView.getHeight();
				LatLng center = baiduMap.getProjection().fromScreenLocation(
						new Point(sw / 2, sh / 2));
				Intent it = new Intent(this, ParkListActivity.class);
				it.putExtra("lat", center.latitude);
				it.putExtra("lng", center.longitude);
				startActivity(it);
			} else {
				ToastHelper.show(this, R.string.msg_no_network);
			}
			break;
		case R.id.voice_search_button:
			showSearchPopup(SearchParkPop.ShowType.VOICE);
			break;
		case R.id.search_input:
			showSearchPopup(SearchParkPop.ShowType.TEXT);
			break;
		case R.id.traffic_button:
			// The new state is the opposite of the button's selected state, and the button is then
			// flipped to match.
			trafficEnabled = !v.isSelected();
			baiduMap.setTrafficEnabled(trafficEnabled);
			v.setSelected(v.isSelected() ? false : true);
			break;
		case R.id.map_type_button:
			// A selected button means satellite is showing, so tapping it goes back to normal, and
			// the reverse.
			mapType = v.isSelected() ? BaiduMap.MAP_TYPE_NORMAL
					: BaiduMap.MAP_TYPE_SATELLITE;
			baiduMap.setMapType(mapType);
			v.setSelected(v.isSelected() ? false : true);
			break;
		case R.id.zoom_up_button:
			// Zooms by one level; when the maximum is reached the button is disabled, and the
			// opposite button is always enabled again.
			MapStatusUpdate zoomTo = MapStatusUpdateFactory
					.zoomTo(baiduMap.getMapStatus().zoom + 1.0f);
			baiduMap.animateMapStatus(zoomTo);
			if (baiduMap.getMapStatus().zoom == baiduMap.getMaxZoomLevel()) {
				v.setEnabled(false);
				((ImageView) v)
						.setImageResource(R.drawable.battery_activity_map_pop_zoom_up_off);
			}
			((FindParkActivity) FindParkActivity.this)
					.findViewById(R.id.zoom_down_button)
					.setEnabled(true);
			((ImageView) ((FindParkActivity) FindParkActivity.this)
					.findViewById(R.id.zoom_down_button))
					.setImageResource(R.drawable.battery_activity_map_pop_zoom_down_on);
			break;
		case R.id.zoom_down_button:
			MapStatusUpdate zoomTo2 = MapStatusUpdateFactory
					.zoomTo(baiduMap.getMapStatus().zoom - 1.0f);
			baiduMap.animateMapStatus(zoomTo2);
			if (baiduMap.getMapStatus().zoom == baiduMap.getMinZoomLevel()) {
				v.setEnabled(false);
				((ImageView) v)
						.setImageResource(R.drawable.battery_activity_map_pop_zoom_down_off);
			}
			((FindParkActivity) FindParkActivity.this)
					.findViewById(R.id.zoom_up_button)
					.setEnabled(true);
			((ImageView) ((FindParkActivity) FindParkActivity.this)
					.findViewById(R.id.zoom_up_button))
					.setImageResource(R.drawable.battery_activity_map_pop_zoom_up_on);
			break;
		case R.id.location_translate_button:
			if (location != null) {
				MapStatusUpdate center = MapStatusUpdateFactory
						.newLatLng(new LatLng(location.getLatitude(), location
								.getLongitude()));
				baiduMap.animateMapStatus(center);
			}
			break;
		case R.id.bottom_panel:
			// Opens the detail screen with request code 100 only when the selected Poi has a uuid;
			// onActivityResult takes the reply.
			if (checkNetwork()) {
				Intent it = new Intent(this, ParkDetailActivity.class);
				Poi selectedPoi = (Poi) selectedMarker.getExtraInfo()
						.getSerializable("poiTag");
				if (!StringUtils.isEmpty(selectedPoi.getUuid())) {

					it.putExtra("park_uuid",
							((Poi) selectedMarker.getExtraInfo()
									.getSerializable("poiTag")).getUuid());
					this.startActivityForResult(it, 100);
				}
			}
			break;
		case R.id.panel_navi_button:
			if (checkNetwork()) {
				if (selectedMarker != null) {
					Poi poiData = (Poi) selectedMarker.getExtraInfo()
							.getSerializable("poiTag");
					// navigateTo takes longitude first, then latitude.
					navigateTo(poiData.getLongitude().doubleValue(), poiData
							.getLatitude().doubleValue());
				}
			}
			break;
		}
	}

	final void updateRealtimeText() {
		// A blank description shows park type and charge type. Otherwise it shows total and free
		// spaces and colours only the free part, using the same bands as the markers.
		if (StringUtils.isBlank(selectedPoi.getRealtime_desc())) {
			typeText.setText(getString(R.string.park_info_content_type,
					selectedPoi.getParkType(), selectedPoi.getParkChargeType()));
		} else {
			TextView realText = typeText;
			Poi mpd = selectedPoi;
			String total = selectedPoi.getRealtime().getTotal() + "";
			String free = selectedPoi.getRealtime_desc() + "";
			int color;
			if (mpd.getRealtime().getRealtime() < 10) {
				color = getResources().getColor(R.color.red);
			} else if (mpd.getRealtime().getRealtime() >= 10
					&& mpd.getRealtime().getRealtime() < 30) {
				color = getResources().getColor(R.color.yellow);
			} else {
				color = getResources().getColor(R.color.green);
			}
			SpannableStringBuilder style = new SpannableStringBuilder(
					new StringBuilder("总车位: ").append(total)
							.append("\t\t\t\t\t\t\t\t").append("空车位: ")
							.append(free).toString());
			// Span bounds: with total 120 and free "35", the prefix "总车位: 120" plus eight tabs
			// plus "空车位: " is 5+3+8+5 = 21 characters, so start is 21 and end is 23, covering
			// "35".
			int start = new StringBuilder("总车位: ").append(total)
					.append("\t\t\t\t\t\t\t\t").append("空车位: ").toString()
					.length();
			int end = new StringBuilder("总车位: ").append(total)
					.append("\t\t\t\t\t\t\t\t").append("空车位: ").append(free)
					.toString().length();
			style.setSpan(new ForegroundColorSpan(color), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			realText.setText(style);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only request 100 with result 1000 and a "park_detail" extra.
		if (requestCode == 100
				&& resultCode == 1000
				&& data.getExtras() != null
				&& data.getExtras().containsKey("park_detail")) {
			ParkDetail pd = (ParkDetail) data
					.getSerializableExtra("park_detail");

			// A new uuid is stored as is; a known one only has its realtime description and counts
			// replaced.
			if (!parkDetailCache.containsKey(pd.getUuid())) {
				parkDetailCache.put(pd.getUuid(), pd);
			} else {
				parkDetailCache.get(pd.getUuid()).setRealtime_desc(
						pd.getRealtime_desc());
				parkDetailCache.get(pd.getUuid()).setRealtime(pd.getRealtime());
			}
			// The fresh counts go into the selected Poi, and its marker is rebuilt in the large
			// style because it is the selection.
			if (selectedMarker != null) {
				selectedPoi = (Poi) selectedMarker.getExtraInfo()
						.getSerializable("poiTag");
				selectedPoi.setRealtime_desc(pd.getRealtime_desc());
				selectedPoi.setRealtime(pd.getRealtime());

				updateRealtimeText();

				RelativeLayout markerView = (RelativeLayout) LayoutInflater
						.from(FindParkActivity.this)
						.inflate(R.layout.layout_park_flag, null);

				TextView textView = (TextView) markerView
						.findViewById(R.id.rad_num);
				textView.setText(showErrorAndDismiss(pd.getRealtime_desc()));
				textView.setTextSize(16);
				textView.setPadding(0, largeTextPadding, 0, 0);

				ImageView imageView = (ImageView) markerView
						.findViewById(R.id.rad_image);
				// Colours follow the usual bands; with no description or no counts the plain icon
				// is used.
				if (!StringUtils.isBlank(pd.getRealtime_desc())
						&& pd.getRealtime() != null) {
					if (pd.getRealtime().getRealtime() < 10) {
						imageView.setImageResource(pd.hasContracted() ? R.drawable.c_contracted_red
								: R.drawable.default_park_flash_small);
						textView.setTextColor(getResources().getColor(
								R.color.red));
					} else if (pd.getRealtime().getRealtime() >= 10
							&& pd.getRealtime().getRealtime() < 30) {
						imageView.setImageResource(pd.hasContracted() ? R.drawable.c_contracted_red
								: R.drawable.default_park_flash_yellow_small);
						textView.setTextColor(getResources().getColor(
								R.color.yellow));
					} else {
						imageView.setImageResource(pd.hasContracted() ? R.drawable.c_contracted_red
								: R.drawable.default_park_flash_blue_small);
						textView.setTextColor(getResources().getColor(
								R.color.green));
					}
				} else {
					imageView
							.setImageResource(pd.hasContracted() ? R.drawable.c_contracted_red
									: R.drawable.no_desc_park);
				}

				// Both the cached marker for the bid and the selection are removed before the
				// replacement is added. This marker has no zIndex, unlike those from
				// refreshMarker.
				Marker previousMarker = markerCache.get(pd.getBid());
				if (previousMarker != null) {
					previousMarker.remove();
				}
				if (selectedMarker != null) {
					selectedMarker.remove();
				}
				MarkerOptions mo = new MarkerOptions()
						.position(selectedPoi.getLatLng())
						.icon(bitmapFromView(markerView)).perspective(false);
				Marker marker = (Marker) baiduMap.addOverlay(mo);

				Bundle b = new Bundle();
				b.putSerializable("poiTag", selectedPoi);
				marker.setExtraInfo(b);

				selectedMarker = marker;

				markerCache.put(pd.getBid(), selectedMarker);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The compass is read at the fastest rate only while the screen is in the foreground;
		// onPause stops it.
		sensorManager.registerListener(compassListener, compassSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		baiduMap.setMapType(mapType);
		baiduMap.setTrafficEnabled(trafficEnabled);

		// Brings the button states in line with the static map type and traffic flags restored
		// above.
		if (mapType == BaiduMap.MAP_TYPE_NORMAL) {
			((FindParkActivity) FindParkActivity.this)
					.findViewById(R.id.map_type_button)
					.setSelected(false);
		} else {
			((FindParkActivity) FindParkActivity.this)
					.findViewById(R.id.map_type_button)
					.setSelected(true);
		}
		((FindParkActivity) FindParkActivity.this)
				.findViewById(R.id.traffic_button)
				.setSelected(trafficEnabled);

		LogUtils.debug("poisCache.size()：" + poisCache.size());
		LogUtils.debug("PoiInfoCache.size()：" + PoiInfoCache.size());
		LogUtils.debug("MarkerCache.size()：" + markerCache.size());
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		sensorManager.unregisterListener(compassListener);
		super.onPause();
	}

	/**
	 * Releases the map and search objects, sends action 101, clears the active flag and stops
	 * receiving bus events.
	 */
	@Override
	protected void onDestroy() {
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		poiSearch.destroy();
		sendBroadcastAction(101);
		active = false;
		BusHelper.getInstance().unregister(this);
		// The icons are recycled in one try block, so a failure skips the icons after it.
		try {
			noRealtimeIcon.recycle();
			parkIcon.recycle();
			contractedRedIcon.recycle();
			contractedParkIcon.recycle();
			gasIcon.recycle();
			gasMarkerIcon.recycle();
			shoppingIcon.recycle();
			shoppingMarkerIcon.recycle();
			selectedIcon.recycle();

			spareIconB.recycle();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// active is set only in onCreate, and it is cleared both here and in onDestroy.
		active = false;
	}

	/**
	 * Ignores null, failed and empty results. For parks, it sends new uids plus visible parks that
	 * already show counts to the server, then starts the gas search. The gas result adds markers
	 * and starts the shopping search, and the shopping result ends the chain.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND
				|| result.error != SearchResult.ERRORNO.NO_ERROR
				|| result.getAllPoi().size() <= 0) {
			return;
		}

		if (currentSearchType == MarkerType.PARK) {

			// Uids are added to PoiInfoCache as soon as they are sent, so the same park is not
			// requested again as new in a later search.
			JSONArray ids = new JSONArray();
			for (PoiInfo poi : result.getAllPoi()) {
				if (!StringUtils.isEmpty(poi.uid)
						&& !PoiInfoCache.containsKey(poi.uid)) {
					PoiInfoCache.put(poi.uid, poi);
					ids.put(poi.uid);
				}
			}

			Point topLeft = new Point((int) mapView.getX(),
					(int) mapView.getY());
			Point bottomRight = new Point(
					(int) (mapView.getX() + mapView.getWidth()),
					(int) (mapView.getY() + mapView.getHeight()));
			// Re-requests parks with counts whose projected point lies inside the map view's
			// rectangle, so their numbers stay current.
			for (String uid : poisCache.keySet()) {
				Poi poi = poisCache.get(uid);
				Point point = baiduMap.getProjection().toScreenLocation(
						poi.getLatLng());
				if (poi.getRealtime() != null
						&& !StringUtils.isBlank(poi.getRealtime_desc())
						&& point.x >= topLeft.x && point.y >= topLeft.y
						&& point.x <= bottomRight.x && point.y <= bottomRight.y) {
					LogUtils.debug("需要更新停车场数据的poi热点" + poi.getName());
					ids.put(poi.getBid());
				}
			}
			if (ids.length() > 0) {
				// The search radius comes from the whole zoom level; a zoom of 16.7 is truncated
				// to 16 before rangeForZoom sees it.
				NetHelper.requestParkRealtime(ids.toString(),
						DistanceFormatter.rangeForZoom(
								(int) baiduMap.getMapStatus().zoom),
						new PoiSearchCallback(this, result));
			}
			// The gas search starts whether or not a server request was sent.
			searchNearby(MarkerType.GAS);
			return;
		} else if (currentSearchType == MarkerType.GAS) {
			addSearchMarkers(result, MarkerType.GAS);
			searchNearby(MarkerType.SHOPPING);
		} else if (currentSearchType == MarkerType.SHOPPING) {
			addSearchMarkers(result, MarkerType.SHOPPING);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	/**
	 * Receives location fixes from the event bus; every fix updates the location dot and the
	 * position used for distances.
	 */
	@Subscribe
	public void onLocationEvent(LocationEvent event) {
		location = event.getLocation();

		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius()).direction(direction)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);

		// Only the first fix is handled here. It centres the map and searches parks, unless a
		// place picked from the search list is already on the map.
		if (awaitingFirstFix) {
			LogUtils.debug("定位成功");

			awaitingFirstFix = false;
			if (parkMarker == null) {
				MapStatusUpdate msu = MapStatusUpdateFactory
						.newLatLng(new LatLng(location.getLatitude(), location
								.getLongitude()));
				baiduMap.animateMapStatus(msu);
				searchNearby(MarkerType.PARK);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Starts MainActivity before the default back handling finishes this screen.
		startActivity(new Intent(this, MainActivity.class));
		super.onBackPressed();
	}

	/**
	 * Creates the popup on first use and reuses it afterwards; the map is hidden while the popup
	 * shows.
	 */
	private void showSearchPopup(SearchParkPop.ShowType type) {
		if (searchPopup == null) {
			searchPopup = new SearchParkPop(this);
		}
		mapView.setVisibility(View.INVISIBLE);
		searchPopup.show(type);
	}

	/**
	 * Turns a live-space description into a label of at most two digits. Blank input gives "";
	 * input of up to two characters is returned as is; a larger value is capped.
	 */
	private static String showErrorAndDismiss(String realtime_desc) {
		String text = "";
		try {
			if (!StringUtils.isBlank(realtime_desc)) {
				if (realtime_desc.length() <= 2) {
					text = realtime_desc;
				} else {
					// Examples: "120+" parses 120 and gives "99+"; "45+" stays "45+".
					if (realtime_desc.trim().endsWith("+")) {
						int i = Integer.parseInt(realtime_desc.substring(0,
								realtime_desc.length() - 1).trim());
						if (i > 99) {
							text = 99 + "+";
						} else {
							text = i + "+";
						}
					} else if (realtime_desc.trim().startsWith("<")) {
						// For a leading "<", "<150" gives "<99" and "<10" stays "<10".
						int i = Integer.parseInt(realtime_desc.substring(1,
								realtime_desc.length()).trim());
						if (i > 99) {
							text = "<" + 99;
						} else {
							text = "<" + i;
						}
					} else {
						// A plain number over 99 becomes "99+", so "250" gives "99+" and "045"
						// gives "45".
						int i = Integer.parseInt(realtime_desc.substring(0,
								realtime_desc.length()).trim());
						if (i > 99) {
							text = 99 + "+";
						} else {
							text = i + "";
						}
					}
				}
			}
		} catch (Exception e) {
			// Input that does not parse as a number leaves the empty label.
			e.printStackTrace();
		}
		return text;
	}

}

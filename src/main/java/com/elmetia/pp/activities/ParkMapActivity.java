/*
 * Shows a walking route inside a parking garage on an SVG map: from the user's position to the
 * car, split over two floors through a lift when the route crosses floors, or from the car to the
 * nearest lift. onCreate reads the current route record from FindCarManager. onResume either
 * downloads the park map or, once, starts MapLoadTask. The task computes routes off the UI thread
 * with PathFinder, saves the resulting SVG files and caches the paths in that record, and
 * onPostExecute hands renderers and paths to the SVGView. The orientation sensor rotates the map
 * by heading plus the stored angle of the floor being shown. Relocating through a start-point
 * picker or a QR scan, and results from the manager's callback, clear the cached paths and run the
 * task again.
 */
package com.elmetia.pp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.PoiCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.managers.FindCarManager;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.PoiResult;
import com.elmetia.pp.models.RouteResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.XorCipher;
import com.elmetia.svg.pathfinder.Location;
import com.elbenix.tpsvg.SVGView;
import com.elbenix.tpsvg.SvgRenderer;
import com.elbenix.tpsvg.SvgDocument;

import common.collection.util.CollectionUtils;
import app.file.FileUtils;
import app.file.StreamUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.log.util.LogUtils;
import app.svg.PathFinder;
import app.svg.xml.XmlUtils;
import lib.text.core.CityCodeUtil;
import lib.text.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * crossLayer and layerIndex together decide which floor's map, path and angle are in use; most UI
 * branches test both of them.
 */
public class ParkMapActivity extends BaseActivity {
    private SensorManager sensorManager;
    private SVGView mapView;
    private TextView tvLayer;
    /**
     * The deprecated orientation sensor, fetched in onCreate, registered in onResume and
     * unregistered in onPause.
     */
    private Sensor compassSensor;
    private RelativeLayout rlMessage;
    private TextView tvMessage;
    private ImageView ivIncrease, ivDecrease;
    private RelativeLayout rlswitchLayer, containerLayout;
    private TextView tvCrossLayerPrompt;
    /**
     * Holds the route record read through currentLineInfo(), which every method shares;
     * planCallback is set as its listener before anything reads that record.
     */
    private FindCarManager parkMapManager;

    /**
     * Marker and compass graphics loaded once in onCreate and reused for each renderer; they stay
     * null if opening an asset fails.
     */
    private SvgDocument startSvg,historySvg,compassSvg;
    /**
     * Read from "ext_normal2": 1 routes from the user to the car, 2 routes from the car to the
     * nearest lift; other values make MapLoadTask and onPostExecute do nothing.
     */
    private int launchMode;

    ScrollView legendScroll;
    LinearLayout legendColumn1, legendColumn2, legendColumn3;
    Button shadeView;

    /**
     * Per-floor map rotations loaded by MapLoadTask and added to the compass heading so the map
     * turns with the device.
     */
    private int firstLayerAngle, secondLayerAngle;

    /**
     * 1 shows the first floor of a cross-floor route, 2 the second; handleBackKey and the layer
     * button move between them.
     */
    private int layerIndex = 1;//完成找车以前的状态
    private FinderPark parkInfo;
    /**
     * minePoi is the start, carPoi the goal, initialCarPoi the car point as first read (given to
     * the relocation picker), lastMinePoi the start saved from the previous run, liftPoi the lift
     * joining two floors.
     */
    private FinderPoi minePoi, carPoi, lastMinePoi, initialCarPoi, liftPoi;
    /**
     * Lift candidates: lifts shared by both floors in launch mode 1, or lifts on the car's floor
     * in launch mode 2.
     */
    private List<FinderPoi> liftList;
    private boolean crossLayer;

    /**
     * Read from "ext_normal1": 1 or 2 selects which cache clearFindCarState empties, which SVG
     * file names are used and which relocation flow runs.
     */
    private int entryMode;

    public boolean initialLoadPending = true;//首次进入地图，尚未加载结果
    /**
     * Set by MapLoadTask when the new start is far from the saved one and passed as the last
     * argument of setRenderData; it stays null otherwise.
     */
    private Location lastMineFocusterPending = null;

    // 方向传感器：按当前楼层地图的角度旋转地图
    private final SensorEventListener compassListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is the azimuth in degrees; with a heading of 90 and firstLayerAngle 30,
            // the map gets setDegree(120). The second floor's angle is used only while the second
            // floor of a cross-floor route is on screen.
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                float degree = event.values[0];
                LogUtils.log("degree：" + degree);
                if (crossLayer && layerIndex == 2) {
                    LogUtils.log("mSecondLayerMapAngle：" + secondLayerAngle);
                    mapView.setDegree(degree + secondLayerAngle);
                } else {
                    LogUtils.log("mFirstLayerMapAngle：" + firstLayerAngle);
                    mapView.setDegree(degree + firstLayerAngle);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * On the second floor of a cross-floor route, back returns to the first floor view instead of
     * leaving the screen; in every other case it leaves normally.
     */
    private void handleBackKey() {
        if (crossLayer && layerIndex == 2) {
            layerIndex = 1;
            showFirstLayerArrived();
        } else {
            onBackPressed();
        }
    }

    /**
     * Enabled in onCreate and disabled in onDestroy.
     */
    OrientationListener orientationListener;

    /**
     * Only prepares state here; the route is loaded from onResume, so setFindCarSvgNames must have
     * run before that to give the task its file names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parkmap);
        setPageTag("ParkMapActivity");
        initPayStrategy();
        initDialogStrategy();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        initOrientationListener();
        // The two intent extras fix the entry and launch modes for the whole life of the activity.
        entryMode = getIntent().getIntExtra("ext_normal1", 0);
        launchMode = getIntent().getIntExtra("ext_normal2", 0);

        parkMapManager = new FindCarManager(this, "ParkMapActivity");
        parkMapManager.setListener(planCallback);

        parkInfo = parkMapManager.currentLineInfo().getParkingInfo();
        carPoi = parkMapManager.currentLineInfo().getCarLocationInfo();
        // Kept apart because MapLoadTask may replace carPoi with a fresh lookup, while relocation
        // still needs the point first given.
        initialCarPoi = carPoi;

        minePoi = parkMapManager.currentLineInfo().getMineLocationInfo();

        crossLayer = parkMapManager.currentLineInfo().isCrossLayer();
        liftPoi = parkMapManager.currentLineInfo().getLiftInfo();
        // An asset that fails to open is only printed; later renderers then receive null
        // documents.
        try {
            startSvg = new SvgDocument(this, getResources().getAssets().open("start.svg"));
            historySvg = new SvgDocument(this, getResources().getAssets().open("hist.svg"));
            compassSvg = new SvgDocument(this, getResources().getAssets().open("compass.svg"));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When the record is flagged by isChangeLast, both cached floor paths are dropped so
        // MapLoadTask computes them again instead of reusing them.
        if (parkMapManager.currentLineInfo().isChangeLast()){
            parkMapManager.currentLineInfo().setPathForFirstLayer(null);
            parkMapManager.currentLineInfo().setPathForSecondLayer(null);
        }
        initView();
        setFindCarSvgNames();
    }

    /**
     * The request code comes back to onActivityResult, where 259 is handled as a scan result.
     */
    private void startQrScan(int request) {
        Intent intent = new Intent();
        intent.putExtra("ext_normal1", 3);
        intent.setClass(this, QRScanActivity.class);
        startActivityForResult(intent, request);
    }

    /**
     * Only entry modes 1 and 2 clear a cache; "LastFindCarType" is set to 3 in every case.
     */
    private void clearFindCarState() {
        if (entryMode == 1) {
            AppApplication.getInstance().dataCacheManager.clearParkingLineInfo();
        } else if (entryMode == 2) {
            AppApplication.getInstance().dataCacheManager.clearQrLineInfo();
        }
        PrefsProvider.getInstance().putInt("LastFindCarType", 3);
    }

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    private void startRouteLoad() {
        new MapLoadTask().execute();
    }

    /**
     * Inflates one icon-and-label row; the caller adds it to a legend column.
     */
    private View createLegendItem(int iconRes, int textRes) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_legend_layout, null);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_legend);
        iv.setImageResource(iconRes);
        TextView textView = (TextView) v.findViewById(R.id.tv_legend);
        textView.setText(textRes);
        return v;
    }

    /**
     * Fills the three legend columns in a fixed order: six items in the first column, six in the
     * second and five in the third.
     */
    private void addLegendItems() {
        legendColumn1.addView(createLegendItem(R.drawable.pp_legend_stairs, R.string.pp_legend_stairs));
        legendColumn1.addView(createLegendItem(R.drawable.pp_legend_elevator, R.string.pp_legend_elevator));
        legendColumn1.addView(createLegendItem(R.drawable.pp_legend_exit, R.string.pp_legend_exit));
        legendColumn1.addView(createLegendItem(R.drawable.pp_legend_washroom, R.string.pp_legend_washroom));
        legendColumn1.addView(createLegendItem(R.drawable.pp_legend_qrcode, R.string.pp_legend_qrcode));
        legendColumn1.addView(createLegendItem(R.drawable.pp_legend_adv, R.string.pp_legend_adv));
        legendColumn2.addView(createLegendItem(R.drawable.pp_legend_up_from_layer, R.string.pp_legend_up_from_layer));
        legendColumn2.addView(createLegendItem(R.drawable.pp_legend_down_from_layer, R.string.pp_legend_down_from_layer));
        legendColumn2.addView(createLegendItem(R.drawable.pp_legend_down_to_layer, R.string.pp_legend_down_to_layer));
        legendColumn2.addView(createLegendItem(R.drawable.pp_legend_up_to_layer, R.string.pp_legend_up_to_layer));
        legendColumn2.addView(createLegendItem(R.drawable.pp_legend_person_arrows, R.string.pp_legend_person_arrows));
        legendColumn2.addView(createLegendItem(R.drawable.pp_legend_car_arrows, R.string.pp_legend_car_arrows));
        legendColumn3.addView(createLegendItem(R.drawable.pp_legend_person_loc, R.string.pp_legend_person_loc));
        legendColumn3.addView(createLegendItem(R.drawable.pp_legend_car_loc, R.string.pp_legend_car_loc));
        legendColumn3.addView(createLegendItem(R.drawable.pp_legend_histroy_loc, R.string.pp_legend_histroy_loc));
        legendColumn3.addView(createLegendItem(R.drawable.pp_legend_wall, R.string.pp_legend_wall));
        legendColumn3.addView(createLegendItem(R.drawable.pp_legend_roadcone, R.string.pp_legend_roadcone));
    }

    /**
     * Shows the first floor using the render, markers and path cached in the route record, with no
     * history marker; carPoi and minePoi must be set, since the prompt texts read their floor
     * names.
     */
    private void showFirstLayerArrived() {
        layerIndex = 1;
        tvLayer.setText("已到达" + carPoi.getPoi_floor_name()
                + "，继续找车");
        tvCrossLayerPrompt.setVisibility(View.VISIBLE);
        tvCrossLayerPrompt.setText("您在" + minePoi.getPoi_floor_name()
                + "请乘电梯去" + carPoi.getPoi_floor_name() + "找车");
        mapView.setRenderData(parkMapManager.currentLineInfo().getRenderForFirstLayer(),
                new SvgRenderer(this, 101, parkMapManager.currentLineInfo().getStartRenderForFirstLayer()),
                new SvgRenderer(this, 103, parkMapManager.currentLineInfo().getEndRenderForFirstLayer()),
                new SvgRenderer(this, 101, startSvg),
                null,
                new SvgRenderer(this, 105, compassSvg),
                null,
                parkMapManager.currentLineInfo().getPathForFirstLayer(), null);
    }

    /**
     * layerIndex becomes 2 before the try, so the compass switches to the second floor's angle
     * even if building the view throws; an exception is only printed and the map keeps its
     * previous content.
     */
    private void showSecondLayerRoute() {
        layerIndex = 2;
        tvLayer.setText("完成找车");
        tvCrossLayerPrompt.setVisibility(View.VISIBLE);
        tvCrossLayerPrompt.setText("请从" + liftPoi.getPoi_name() + "口前往爱车");
        try {
            // Packs the second floor's path, render and start and end markers into a RouteResult,
            // opening a fresh start.svg for the moving marker, and passes its parts to
            // setRenderData.
            RouteResult routeResult2 = new RouteResult(parkMapManager.currentLineInfo().getPathForSecondLayer(), parkMapManager.currentLineInfo().getRenderForSecondLayer(),
                    new SvgRenderer(this, 103, parkMapManager.currentLineInfo().getStartRenderForSecondLayer()),
                    new SvgRenderer(this, 102, parkMapManager.currentLineInfo().getEndRenderForSecondLayer()),
                    new SvgRenderer(this, 101, new SvgDocument(this, getResources().getAssets().open("start.svg"))),
                    null);
            mapView.setRenderData(routeResult2.getSvgRenderLayer(),
                    routeResult2.getRenderStart(),
                    routeResult2.getRenderEnd(),
                    routeResult2.getRenderMove(),
                    routeResult2.getRenderHist(),
                    new SvgRenderer(this, 105, compassSvg),
                    null,
                    routeResult2.getLocList(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * titleText, rightText and leftButton are the header views prepared by initHeader, so that
     * call must come first; the relocate text is shown only in launch mode 1.
     */
    private void initView() {
        initHeader();
        titleText.setText("找车路线");
        if (launchMode == 1) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("重新定位");
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackKey();
            }
        });
        rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        containerLayout = (RelativeLayout)findViewById(R.id.rl_container);
        tvLayer = (TextView) findViewById(R.id.tvLayer);
        rlswitchLayer = (RelativeLayout) findViewById(R.id.rlSwitchLayer);
        tvCrossLayerPrompt = (TextView) findViewById(R.id.tv_crossLayerPrompt);//没有跨楼层的时候隐藏
        mapView = (SVGView) findViewById(R.id.iv_parMap);
        // The buttons are looked up just below, but the listener reads the fields when it is
        // called. setVisible with a reached limit disables zoom-out, and setActive with a reached
        // limit disables zoom-in; both always re-enable the opposite button.
        mapView.setBitmapZoomListener(new com.elbenix.tpsvg.SvgStateListener() {
            @Override
            public void setVisible(boolean limitReached) {
                if (limitReached) {
                    ivDecrease.setEnabled(false);
                    ivDecrease.setImageResource(R.drawable.pp_findpark_decrease_press);
                }
                ivIncrease.setEnabled(true);
                ivIncrease.setImageResource(R.drawable.pp_findpark_increase_selector);
            }

            @Override
            public void setActive(boolean limitReached) {
                if (limitReached) {
                    ivIncrease.setEnabled(false);
                    ivIncrease.setImageResource(R.drawable.pp_findpark_increase_press);
                }
                ivDecrease.setEnabled(true);
                ivDecrease.setImageResource(R.drawable.pp_findpark_decrease_selector);
            }
        });//设置zoom监听
        ivIncrease = (ImageView) findViewById(R.id.iv_increase);
        ivDecrease = (ImageView) findViewById(R.id.iv_decrease);
        // Zoom-out starts disabled until a zoom-in or a listener call enables it.
        ivDecrease.setEnabled(false);
        ivDecrease.setImageResource(R.drawable.pp_findpark_decrease_press);

        legendScroll = (ScrollView) findViewById(R.id.legend_layout);
        legendColumn1 = (LinearLayout) findViewById(R.id.legend_layout_1);
        legendColumn2 = (LinearLayout) findViewById(R.id.legend_layout_2);
        legendColumn3 = (LinearLayout) findViewById(R.id.legend_layout_3);
        shadeView = (Button) findViewById(R.id.shade);

        addLegendItems();
    }

    /**
     * Reacts to actions forwarded through the base class; 1104 and 106 can start a route load, and
     * the 106 branch acts only when "tag_action" names this screen.
     */
    @Override
    public void handleAction(int actionId, Intent actionIntent) {
        super.handleAction(actionId, actionIntent);
        switch (actionId) {
            case 102:
                BDLocation bdLocation = actionIntent.getParcelableExtra("extra_data");
                break;
            // Loads the route if this park's map is stored and shows the failure message
            // otherwise; both paths then broadcast action 100.
            case 1104:
                if (AppDataStore.getInstance().hasParkMap(parkInfo.getPark_id())) {
                    new MapLoadTask().execute();
                } else {
                    showMapLoadError();
                }
                sendNormalBroadcast(100);
                break;
            case 1105:
                sendNormalBroadcast(100);
                break;
            case 107:
                String tag = actionIntent.getStringExtra("tag_action");
                if (tag.equals("ParkMapActivity")) {
                    showMapContent();
                    FinderPark park = (FinderPark) actionIntent.getSerializableExtra("ext_normal1");
                    showLoading(R.string.map_loading_prompt);
                }
                break;
            // For this screen, 100 saves the park info and starts a route load, 104 changes the
            // loading text, and 106 ends loading with a failure toast.
            case 106:
                if (actionIntent.getStringExtra("tag_action").equals("ParkMapActivity")) {
                    int extraData = actionIntent.getIntExtra(
                            "extra_data", 0);
                    switch (extraData) {
                        case 100:
                            parkMapManager.saveParkingInfo(parkInfo);
                            startRouteLoad();
                            break;
                        case 104:
                            showLoadingText("正在解析");
                            break;
                        case 106:
                            dismissLoading();
                            showToastText("地图加载失败");
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hides the map and shows the download-failed message; the text is set only when the message
     * view turns visible.
     */
    private void showMapLoadError() {
        dismissLoading();
        if (containerLayout.getVisibility() != View.GONE) {
            containerLayout.setVisibility(View.GONE);
        }
        if (rlMessage.getVisibility() != View.VISIBLE) {
            rlMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(getString(R.string.pp_pm_download_parkmap_fail));
        }
    }

    /**
     * Reverses showMapLoadError: the map container is shown and the message hidden.
     */
    private void showMapContent() {
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        if (rlMessage.getVisibility() == View.VISIBLE) {
            rlMessage.setVisibility(View.GONE);
        }

    }

    /**
     * Rereads whether the route crosses floors and drops both cached floor paths so the task
     * recomputes them; the cached lift path is not cleared, so launch mode 2 reuses it.
     */
    public void reloadFindCarRoute() {
        crossLayer = parkMapManager.currentLineInfo().isCrossLayer();
        parkMapManager.currentLineInfo().setPathForFirstLayer(null);
        parkMapManager.currentLineInfo().setPathForSecondLayer(null);
        startRouteLoad();
    }

    /**
     * Passes its results through activity fields and the route record; doInBackground always
     * returns null.
     */
    class MapLoadTask extends AsyncTask<Object, Object, Object> {

        /**
         * Any exception is printed and swallowed, so onPostExecute still runs and renders whatever
         * the route record then holds.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
                if (launchMode == 1) {
                    lastMinePoi = parkMapManager.currentLineInfo().getLastMineLocationInfo();
                    if (crossLayer) {
                        // Angles and shared lifts are reloaded on each run, even when the cached
                        // paths are reused below.
                        firstLayerAngle = AppDataStore.getInstance().getMapAngle(parkInfo.getPark_id(), minePoi.getMap_id());
                        secondLayerAngle = AppDataStore.getInstance().getMapAngle(parkInfo.getPark_id(), carPoi.getMap_id());
                        liftList = AppDataStore.getInstance().getSharedPois(minePoi.getMap_id(), carPoi.getMap_id());

                        // A new route is built only when either floor's cached path is empty;
                        // otherwise the SVG files saved by an earlier run are loaded below.
                        if (CollectionUtils.isEmpty(parkMapManager.currentLineInfo().getPathForFirstLayer()) || CollectionUtils.isEmpty(parkMapManager.currentLineInfo().getPathForSecondLayer())) {
                            // The car and start points are looked up again by name on their own
                            // maps; each fresh point keeps the old code, and the old point is kept
                            // when the lookup returns null.
                            FinderPoi newCarPoi = AppDataStore.getInstance().getPoiByName(parkInfo.getPark_id(), carPoi.getMap_id(), carPoi.getPoi_name(), entryMode);
                            if (carPoi != null && newCarPoi != null) {
                                newCarPoi.setCode(carPoi.getCode());
                                carPoi = newCarPoi;
                            }
                            FinderPoi newMinePoi = AppDataStore.getInstance().getPoiByName(parkInfo.getPark_id(), minePoi.getMap_id(), minePoi.getPoi_name(), entryMode);
                            if (minePoi != null && newMinePoi != null) {
                                newMinePoi.setCode(minePoi.getCode());
                                minePoi = newMinePoi;
                            }
                            Location startLoc = new Location(minePoi.getX(), minePoi.getY());
                            // The city directory and park id place the floor maps; the start
                            // floor's SVG and its _key.txt file feed the first leg.
                            String baseLocation = "/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + CityCodeUtil.toDirName(parkInfo.getCity()) + File.separator + parkInfo.getPark_id() + File.separator;
                            String fromPath = baseLocation + minePoi.getMap_id() + ".svg";
                            String fromInfoPath = baseLocation + minePoi.getMap_id() + "_key.txt";

                            // 在本层选择路径最短的电梯
                            org.w3c.dom.Document lastDoc = null;
                            // Starts very large so that the first valid route replaces it.
                            double lastLength = 999999999;
                            for (FinderPoi commonPoi : liftList) {
                                double len = 0;
                                FinderPoi liftLoc = commonPoi;

                                Location dstLoc = new Location(liftLoc.getX(), liftLoc.getY());
                                // Each candidate reads the map file and runs xorInPlace on a new
                                // array, then builds its route from that stream.
                                byte[] datas = FileUtils.readBytes(fromPath);
                                XorCipher.xorInPlace(datas, "MAP_FILE_KEY_PLACEHOLDER");

                                // PathFinder.routePath is read right after this call and before
                                // the next one, so the length and stored path belong to this
                                // candidate.
                                org.w3c.dom.Document animatedDocument = PathFinder.buildAnimatedRoute(fromInfoPath, StreamUtils.toInputStream(datas), startLoc, dstLoc);

                                // Route length is the sum of straight segment lengths; points
                                // (0,0), (3,4), (3,10) give 5 + 6 = 11. A path of zero or one
                                // point is not taken as a route to the lift.
                                for (int j = 0; j< PathFinder.routePath.size()-1;j++){
                                    Location a =  PathFinder.routePath.get(j);
                                    Location b =  PathFinder.routePath.get(j+1);
                                    len+=Math.sqrt(Math.pow(b.getX() -a.getX(),2) +Math.pow(b.getY() -a.getY(),2));
                                }
                                // The comparison is strict: lifts with lengths 12 then 8 end with
                                // the second, and a tie keeps the earlier one. The winner sets
                                // liftPoi, the first-floor path and the document to save.
                                if (PathFinder.routePath.size() > 1 && len < lastLength) {
                                    liftPoi = commonPoi;
                                    parkMapManager.currentLineInfo().setPathForFirstLayer(PathFinder.routePath);
                                    lastLength = len;
                                    lastDoc = animatedDocument;
                                }
                            }
                            // When no candidate gave a route, nothing is saved and liftPoi keeps
                            // the value it had before the loop.
                            if (lastDoc != null) {
                                XmlUtils.saveDocument(lastDoc,"/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + parkMapManager.currentLineInfo().getParkMapForFindCarFirstLayerSvgFileName());
                            }
                            // The chosen lift is looked up again by name on the car's map, so the
                            // second leg starts from that same lift on the car's floor; the result
                            // is stored in the record as JSON.
                            liftPoi = AppDataStore.getInstance().getPoi(parkInfo.getPark_id(), carPoi.getMap_id(), liftPoi.getPoi_name(), 3);
                            parkMapManager.currentLineInfo().setLiftInfo(JSON.toJSONString(liftPoi));

                            // Second leg: from the lift to the car on the car's floor map.
                            fromPath = baseLocation + carPoi.getMap_id() + ".svg";
                            fromInfoPath = baseLocation + carPoi.getMap_id() + "_key.txt";
                            byte[] datas;
                            startLoc = new Location(liftPoi.getX(), liftPoi.getY());
                            Location dstLoc = new Location(carPoi.getX(), carPoi.getY());
                            datas = FileUtils.readBytes(fromPath);
                            XorCipher.xorInPlace(datas, "MAP_FILE_KEY_PLACEHOLDER");

                            org.w3c.dom.Document animatedDocument = PathFinder.buildAnimatedRoute(fromInfoPath, StreamUtils.toInputStream(datas), startLoc, dstLoc);
                            // A null document leaves the second-floor path and file as they were.
                            if (animatedDocument != null) {
                                parkMapManager.currentLineInfo().setPathForSecondLayer(PathFinder.routePath);
                                XmlUtils.saveDocument(animatedDocument,"/data/data/com.elmetia.pp/Files/ParkMap" + File.separator  + parkMapManager.currentLineInfo().getParkMapForFindCarSecondLayerSvgFileName());
                            }
                            // Persists the updated route record once both legs are done.
                            parkMapManager.flushLineInfo();
                        }
                        // Renders are loaded from the saved files on every run, and the lift
                        // marker is the end of the first floor and the start of the second.
                        parkMapManager.currentLineInfo().setRenderForFirstLayer(new SvgDocument(ParkMapActivity.this, new File("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + parkMapManager.currentLineInfo().getParkMapForFindCarFirstLayerSvgFileName())));
                        parkMapManager.currentLineInfo().setStartRenderForFirstLayer(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("start.svg")));
                        parkMapManager.currentLineInfo().setEndRenderForFirstLayer(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("elevator.svg")));

                        parkMapManager.currentLineInfo().setRenderForSecondLayer(new SvgDocument(ParkMapActivity.this, new File("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + parkMapManager.currentLineInfo().getParkMapForFindCarSecondLayerSvgFileName())));
                        parkMapManager.currentLineInfo().setStartRenderForSecondLayer(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("elevator.svg")));
                        parkMapManager.currentLineInfo().setEndRenderForSecondLayer(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("end.svg")));
                    } else {
                        // Single-floor route: the start floor's angle rotates the map, and the
                        // route is built on the car's map.
                        firstLayerAngle = AppDataStore.getInstance().getMapAngle(parkInfo.getPark_id(), minePoi.getMap_id());
                        if (CollectionUtils.isEmpty(parkMapManager.currentLineInfo().getPathForFirstLayer())) {
                            // A zero x or y on the car point triggers a lookup by name across the
                            // whole park; the old code is kept on the new point.
                            if (carPoi.getX() == 0 || carPoi.getY() == 0) {
                                FinderPoi newCarPoi = AppDataStore.getInstance().getPoiByNameOnPark(parkInfo.getPark_id(), carPoi.getPoi_name(), entryMode);
                                if (carPoi != null && newCarPoi != null) {
                                    newCarPoi.setCode(carPoi.getCode());
                                    carPoi = newCarPoi;
                                }
                            }
                            Location startLoc = new Location(minePoi.getX(), minePoi.getY());
                            Location dstLoc = new Location(carPoi.getX(), carPoi.getY());
                            String baseLocation = "/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + CityCodeUtil.toDirName(parkInfo.getCity()) + File.separator + parkInfo.getPark_id() + File.separator;

                            String fromPath = baseLocation + carPoi.getMap_id() + ".svg";
                            String fromInfoPath = baseLocation + carPoi.getMap_id() + "_key.txt";

                            byte[] datas;
                            datas = FileUtils.readBytes(fromPath);
                            XorCipher.xorInPlace(datas, "MAP_FILE_KEY_PLACEHOLDER");
                            // The document is saved and routePath stored straight after the build,
                            // before any later PathFinder call changes that shared static.
                            org.w3c.dom.Document animatedDocument = PathFinder.buildAnimatedRoute(fromInfoPath, StreamUtils.toInputStream(datas), startLoc, dstLoc);
                            XmlUtils.saveDocument(animatedDocument, "/data/data/com.elmetia.pp/Files/ParkMap" + File.separator +  parkMapManager.currentLineInfo().getParkMapForFindCarFirstLayerSvgFileName());

                            parkMapManager.currentLineInfo().setPathForFirstLayer(PathFinder.routePath);

                            // The distance is measured from the new path's first point to the
                            // saved start; for example, (10,10) against (10,12) gives 2, which
                            // exceeds 1, so the old start is kept for display.
                            if (lastMinePoi != null && !CollectionUtils.isEmpty(parkMapManager.currentLineInfo().getPathForFirstLayer()) && DistanceFormatter.distance(parkMapManager.currentLineInfo().getPathForFirstLayer().get(0).getX(), parkMapManager.currentLineInfo().getPathForFirstLayer().get(0).getY(), lastMinePoi.getX(), lastMinePoi.getY()) > 1)
                                //与上次起点相距超过1时，记录上次的位置
                                lastMineFocusterPending = new Location(lastMinePoi.getX(), lastMinePoi.getY());
                            // The first point of the new path becomes the saved start for the next
                            // run and is persisted as JSON with the record.
                            lastMinePoi = new FinderPoi();
                            lastMinePoi.setX((float) (parkMapManager.currentLineInfo().getPathForFirstLayer()).get(0).getX());
                            lastMinePoi.setY((float) (parkMapManager.currentLineInfo().getPathForFirstLayer()).get(0).getY());

                            parkMapManager.currentLineInfo().setLastMineLocationInfo(JSON.toJSONString(lastMinePoi));
                            parkMapManager.flushLineInfo();
                        }
                        // As with two floors, the render comes from the saved file, with start and
                        // end markers from the assets.
                        parkMapManager.currentLineInfo().setRenderForFirstLayer(new SvgDocument(ParkMapActivity.this, new File("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + parkMapManager.currentLineInfo().getParkMapForFindCarFirstLayerSvgFileName())));
                        parkMapManager.currentLineInfo().setStartRenderForFirstLayer(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("start.svg")));
                        parkMapManager.currentLineInfo().setEndRenderForFirstLayer(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("end.svg")));
                    }

                } else if (launchMode == 2) {
                    // Lift mode: the car's floor angle is used, and the candidates are the lifts
                    // on the car's map.
                    firstLayerAngle = AppDataStore.getInstance().getMapAngle(parkInfo.getPark_id(), carPoi.getMap_id());
                    liftList = AppDataStore.getInstance().getPoisByMap(parkInfo.getPark_id(), carPoi.getMap_id(), 3);
                    // Computed only when no lift path is cached; reloadFindCarRoute does not clear
                    // it.
                    if (CollectionUtils.isEmpty(parkMapManager.currentLineInfo().getPathForLift())) {
                        FinderPoi newPoi = AppDataStore.getInstance().getPoiByName(parkInfo.getPark_id(), carPoi.getMap_id(), carPoi.getPoi_name(), entryMode);
                        if (carPoi != null && newPoi != null) {
                            newPoi.setCode(carPoi.getCode());
                            carPoi = newPoi;
                        }

                        String baseLocation = "/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + CityCodeUtil.toDirName(parkInfo.getCity()) + File.separator + parkInfo.getPark_id() + File.separator;
                        String fromPath = baseLocation + carPoi.getMap_id() + ".svg";
                        String fromInfoPath = baseLocation + carPoi.getMap_id() + "_key.txt";

                        // 从车的位置选择路径最短的电梯
                        FinderPoi nearestLift = null;
                        double lastLength = 999999999;
                        org.w3c.dom.Document lastDoc = null;
                        Location dstLoc = new Location(carPoi.getX(), carPoi.getY());

                        // Routes run from the car (first location) to each lift (second location);
                        // the shortest one is stored as the lift path and its document kept for
                        // saving.
                        for (FinderPoi candidateLift : liftList) {
                            Location startLoc = new Location(candidateLift.getX(), candidateLift.getY());
                            byte[] datas = FileUtils.readBytes(fromPath);
                            XorCipher.xorInPlace(datas, "MAP_FILE_KEY_PLACEHOLDER");
                            org.w3c.dom.Document animatedDocument = PathFinder.buildAnimatedRoute(fromInfoPath, StreamUtils.toInputStream(datas), dstLoc, startLoc);
                            // A null path or one with fewer than two points is skipped as
                            // unreachable.
                            if (PathFinder.routePath != null && PathFinder.routePath.size() > 1) {
                                double len = 0;
                                for(int i = 0; i< PathFinder.routePath.size()-1;i++){
                                    Location a =  PathFinder.routePath.get(i);
                                    Location b =  PathFinder.routePath.get(i+1);
                                    LogUtils.log("路径点：" + a.getX() + "," + a.getY());
                                    len+=Math.sqrt(Math.pow(b.getX() -a.getX(),2) +Math.pow(b.getY() -a.getY(),2));
                                }
                                LogUtils.log("最近电梯路径长度：" + len);
                                // Strict comparison: with 15 then 15, the first lift stays chosen.
                                if (len < lastLength) {
                                    parkMapManager.currentLineInfo().setPathForLift(PathFinder.routePath);

                                    nearestLift = candidateLift;
                                    lastLength = len;
                                    lastDoc = animatedDocument;
                                }

                            }
                        }
                        // An empty string is stored when no lift gave a route, otherwise the
                        // chosen lift as JSON.
                        parkMapManager.currentLineInfo().setLiftInfo(nearestLift == null ? "" : JSON.toJSONString(nearestLift));
                        if (lastDoc != null) {
                            XmlUtils.saveDocument(lastDoc, "/data/data/com.elmetia.pp/Files/ParkMap" + File.separator +  parkMapManager.currentLineInfo().getParkMapForFIndLiftSvgFileName());
                        }
                        parkMapManager.flushLineInfo();
                    }
                    // Loaded whether or not a new route was just computed, with the end asset
                    // marking the car and the elevator asset marking the lift.
                    parkMapManager.currentLineInfo().setRenderForLift(new SvgDocument(ParkMapActivity.this, new File("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + parkMapManager.currentLineInfo().getParkMapForFIndLiftSvgFileName())));
                    parkMapManager.currentLineInfo().setStartRenderForLift(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("end.svg")));
                    parkMapManager.currentLineInfo().setEndRenderForLift(new SvgDocument(ParkMapActivity.this, getResources().getAssets().open("elevator.svg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread before the background work and shows the planning indicator that
         * onPostExecute dismisses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.map_planning);
        }

        /**
         * Runs on the UI thread and shows the result for the launch mode; an exception here shows
         * a parse-error toast.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            dismissLoading();
            try {
                if (launchMode == 1) {
                    // The layer button bar appears only in launch mode 1; a cross-floor route
                    // opens on its first floor.
                    rlswitchLayer.setVisibility(View.VISIBLE);
                    if (crossLayer) {
                        showFirstLayerArrived();
                    } else {
                        tvLayer.setText("完成找车");
                        tvCrossLayerPrompt.setVisibility(View.GONE);

                        // Single floor: the start and end come from the record, the moving marker
                        // and history marker from the assets loaded in onCreate, and
                        // lastMineFocusterPending is passed as the final argument.
                        SvgRenderer startRender = new SvgRenderer(ParkMapActivity.this, 101, parkMapManager.currentLineInfo().getStartRenderForFirstLayer());
                        SvgRenderer endRender = new SvgRenderer(ParkMapActivity.this, 102, parkMapManager.currentLineInfo().getEndRenderForFirstLayer());
                        SvgRenderer moveRender = new SvgRenderer(ParkMapActivity.this, 101, startSvg);
                        SvgRenderer histRender = new SvgRenderer(ParkMapActivity.this, 104, historySvg);
                        SvgRenderer compassRender = new SvgRenderer(ParkMapActivity.this, 105, compassSvg);
                        mapView.setRenderData(parkMapManager.currentLineInfo().getRenderForFirstLayer(),
                                startRender, endRender, moveRender, histRender, compassRender, null, parkMapManager.currentLineInfo().getPathForFirstLayer(), lastMineFocusterPending);
                    }
                } else if (launchMode == 2) {
                    // Lift mode: the path runs from the car marker to the elevator marker, with no
                    // history marker.
                    SvgRenderer startRender = new SvgRenderer(ParkMapActivity.this, 102, parkMapManager.currentLineInfo().getStartRenderForLift());
                    SvgRenderer endRender = new SvgRenderer(ParkMapActivity.this, 103, parkMapManager.currentLineInfo().getEndRenderForLift());
                    SvgRenderer moveRender = new SvgRenderer(ParkMapActivity.this, 101, startSvg);
                    SvgRenderer compassRender = new SvgRenderer(ParkMapActivity.this, 105, compassSvg);

                    mapView.setRenderData(parkMapManager.currentLineInfo().getRenderForLift(),
                            startRender, endRender, moveRender, null, compassRender, null, parkMapManager.currentLineInfo().getPathForLift(), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToastText("地图解析错误");
            }
        }
    }

    /**
     * Names the files that MapLoadTask saves and loads, one set per entry mode, so routes from the
     * two modes do not overwrite each other; other entry modes leave the names unset.
     */
    private void setFindCarSvgNames() {
        if (entryMode == 2) {
            parkMapManager.currentLineInfo().setParkMapForFindCarFirstLayerSvgFileName("resultForFindCarFirstLayerByQrCode.svg");
            parkMapManager.currentLineInfo().setParkMapForFindCarSecondLayerSvgFileName("resultForFindCarSecondLayerByQrCode.svg");
            parkMapManager.currentLineInfo().setParkMapForFIndLiftSvgFileName("resultForFindLiftByQrCode.svg");

        } else if (entryMode == 1) {
            parkMapManager.currentLineInfo().setParkMapForFindCarFirstLayerSvgFileName("resultForFindCarFirstLayerByParkingNo.svg");
            parkMapManager.currentLineInfo().setParkMapForFindCarSecondLayerSvgFileName("resultForFindCarSecondLayerByParkingNo.svg");
            parkMapManager.currentLineInfo().setParkMapForFIndLiftSvgFileName("resultForFindLiftByParkingNo.svg");
        }
    }

    /**
     * Dispatches clicks by view id: zoom buttons, relocation, the legend toggle, the shade and the
     * layer button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_increase://加
                updateIncreaseButton();
                break;
            case R.id.iv_decrease:
                updateDecreaseButton();
                break;
            // Relocation: entry mode 1 opens the start-point picker (result 2001) with the park
            // and the first car point, and entry mode 2 opens the QR scanner (result 259).
            case R.id.head_txt_right:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.fcMapRelocation, AnalyticsEventKeys.findCarRouteRelocation);
                if (entryMode == 1) {
                    Intent intent = new Intent(this, PoiActivity.class);
                    intent.putExtra("ext_normal1", "FindCarActivity");
                    intent.putExtra("ext_normal2", parkInfo);
                    intent.putExtra("ext_normal3", initialCarPoi);
                    startActivityForResult(intent, 2001);
                } else if (entryMode == 2) {
                    startQrScan(259);
                }
                break;
            // The legend button's selected state tracks whether the shade and legend are shown.
            case R.id.iv_legend:
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                if (selected) {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.routeMapSymbolButtonPressed, AnalyticsEventKeys.routeMapLegend);
                    shadeView.setVisibility(View.VISIBLE);
                    legendScroll.setVisibility(View.VISIBLE);
                } else {
                    shadeView.setVisibility(View.GONE);
                    legendScroll.setVisibility(View.GONE);
                }
                break;
            // Tapping the shade closes the legend and clears the legend button's selection, so the
            // next tap on it opens the legend again.
            case R.id.shade:
                shadeView.setVisibility(View.GONE);
                legendScroll.setVisibility(View.GONE);
                findViewById(R.id.iv_legend).setSelected(false);
                break;
            // On the first floor of a cross-floor route this advances to the second floor;
            // otherwise it asks to confirm finishing, then clears the saved route and closes every
            // activity except MainActivity.
            case R.id.ll_layer:
                if (crossLayer && layerIndex == 1) {
                    showSecondLayerRoute();
                } else {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.routeMapDone, AnalyticsEventKeys.findCarRouteFinished);
                    dialogStrategy.showFeedbackDialog("完成找车，将删除标记和路线！", R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearFindCarState();
                            ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                        }
                    });
                }
                break;
        }
    }

    void updateIncreaseButton() {
        // When mapView.zoomIn() returns false zoom-in is disabled; otherwise zoom-out is re-enabled.
        boolean enabled = mapView.zoomIn();
        if (!enabled) {
            ivIncrease.setEnabled(false);
            ivIncrease.setImageResource(R.drawable.pp_findpark_increase_press);
        } else {
            ivDecrease.setEnabled(true);
            ivDecrease.setImageResource(R.drawable.pp_findpark_decrease_selector);
        }
    }

    /**
     * Mirrors updateIncreaseButton: a false result from zoomOut disables zoom-out, and success
     * re-enables zoom-in.
     */
    void updateDecreaseButton() {
        boolean enabled = mapView.zoomOut();
        if (!enabled) {
            ivDecrease.setEnabled(false);
            ivDecrease.setImageResource(R.drawable.pp_findpark_decrease_press);
        } else {
            ivIncrease.setEnabled(true);
            ivIncrease.setImageResource(R.drawable.pp_findpark_increase_selector);
        }
    }

    /**
     * The legend dialog is closed on any configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dialogStrategy.dismissLegendDialog();
    }

    /**
     * The compass registers at the fastest rate here and is removed in onPause. Without a stored
     * map, a download starts, and its completion arrives through handleAction; with a map, the
     * route loads only on the first resume, since initialLoadPending is then cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(compassListener, compassSensor, SensorManager.SENSOR_DELAY_FASTEST);
        if (parkInfo != null) {
            if (!AppDataStore.getInstance().hasParkMap(parkInfo.getPark_id())) {
                parkMapManager.downloadParkMap(parkInfo, "ParkMapActivity");
            } else if (initialLoadPending) {
                initialLoadPending = false;
                startRouteLoad();
            }
        }
    }

    /**
     * Stops compass updates while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(compassListener);
    }

    /**
     * Releases the map view, cancels the manager's tasks and disables the orientation listener
     * created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.release();
        parkMapManager.cancelTasks();
        orientationListener.disable();
    }

    /**
     * Back goes through handleBackKey, and super is skipped for that key so the default handling
     * does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A result without data is ignored, so a scan or picker that returns no intent leaves the
     * route unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data) {
            return;
        }
        switch (requestCode) {
            // Code 1000 carries the scanned text, which payStrategy parses; a blank result shows
            // an error, and anything else starts a scan task whose outcome returns through
            // planCallback. Code 3001 opens QrCodeActivity, whose result comes back as request
            // 262.
            case 259:
                switch (resultCode) {
                    case 1000:
                        String qrCodeRaw = data.getStringExtra("result");
                        String qrCode = payStrategy.parse(qrCodeRaw);
                        if (!StringUtils.isBlank(qrCode)) {
                            parkMapManager.startScanTask(259, qrCode);
                        } else {
                            showToast(R.string.pp_fc_scanning_error);
                        }
                        break;
                    case 3001:
                        Intent intent1 = new Intent(ParkMapActivity.this, QrCodeActivity.class);
                        intent1.putExtra("ext_normal1", 262);
                        startActivityForResult(intent1, 262);
                        break;
                    default:
                        break;
                }
                break;
            // The picked start replaces minePoi, and the route is recomputed from it.
            case 2001://选择了起点
                minePoi = (FinderPoi) data.getSerializableExtra("ext_normal1");
                reloadFindCarRoute();
                break;
            // The manager supplies the new start, and the route is recomputed from it.
            case 262:
                minePoi = parkMapManager.getMineLocation();
                reloadFindCarRoute();
                break;
        }
    }

    /**
     * Creates and enables the listener; onDestroy disables it.
     */
    void initOrientationListener() {
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
    }

    /**
     * Broadcasts "normal_action" with the action code in "extra_action".
     */
    public void sendNormalBroadcast(int action) {
        Intent intent = new Intent("normal_action");
        intent.putExtra("extra_action", action);
        sendBroadcast(intent);
    }

    /**
     * Receives results from the manager's tasks. Code 100 reads the new start, rereads whether the
     * route crosses floors, clears both floor paths and reloads; 200 shows the message as a toast;
     * 300 shows a dialog, titled only when a title is present.
     */
    PoiCallback planCallback = new PoiCallback() {
        @Override
        public void onPoiResult(PoiResult planResult) {
            LogUtils.log("code================" + planResult.code);
            dismissLoading();
            switch (planResult.code) {
                case 100:
                    minePoi = parkMapManager.getMineLocation();
                    LogUtils.log("人的位置：" + minePoi.getPoi());

                    crossLayer = parkMapManager.currentLineInfo().isCrossLayer();
                    parkMapManager.currentLineInfo().setPathForFirstLayer(null);
                    parkMapManager.currentLineInfo().setPathForSecondLayer(null);

                    startRouteLoad();
                    break;
                case 200:
                    showToastText(planResult.message);
                    break;
                case 300:
                    if (!StringUtils.isEmpty(planResult.title)) {
                        dialogStrategy.showTitledMessage(planResult.title, planResult.message);
                    } else {
                        dialogStrategy.showSingleMessage(planResult.message);
                    }
                    break;
            }
        }
    };

    /**
     * Created and enabled in onCreate and disabled in onDestroy; it ignores orientation changes.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
        }
    }

}

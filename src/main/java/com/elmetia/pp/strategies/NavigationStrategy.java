/*
 * Chooses and launches navigation to a destination, either through the route planner of the
 * embedded navigation SDK or by handing a URI to an installed map app. The constructor schedules
 * SDK setup 500 ms later on the calling thread's looper: it prepares an external storage folder,
 * initializes the navigation manager and, only on success, voice guidance. startNavigation stores
 * the destination, resolves and saves the app code, then plans a route from the cached current
 * location. Popup items from buildPopItems carry the codes 100, 200 or 300, and
 * navTypeClickListener dispatches each code to the matching app launcher, sharing choices through
 * the preference keys LastNavType, NavigationClientType and IsRememberLastNavType.
 */
package com.elmetia.pp.strategies;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BDNavGuideActivity;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.callbacks.NetResultCallback;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.managers.DataCacheManager;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.nav.NavConstants;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.ApkInstaller;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

/**
 * 导航策略类。
 * 用于路线规划和开始导航等功能。
 */
public class NavigationStrategy {

    /**
     * Null until startNavigation runs, so route planning and every app launcher require that call
     * first.
     */
    private LatLng destination;

    private BaseActivity activity;
    /**
     * Holds the external storage root once prepareNaviDir runs; it stays null when storage is not
     * mounted, and SDK init is then skipped.
     */
    private String cacheDir = null;
    /**
     * Sent as the destination label in the first app's URL; startNavigation replaces this default
     * with the destination name.
     */
    private String destinationLabel = "目的地";//目的地标注
    private String destinationName;//目的地名称
    /**
     * Must be set through setPopupHost before the first choice click, because the click listener
     * shows the remember dialog through it while LastNavType is still 0.
     */
    private DialogStrategy popupHost;
    /**
     * Its cached location supplies the start point for the SDK route and for the code 100 URL.
     */
    private DataCacheManager dataCache;

    /**
     * Must be called on a thread with a Looper, because scheduleNaviInit creates a Handler bound
     * to the current thread.
     */
    public NavigationStrategy(BaseActivity activity, DataCacheManager dataCache) {
        this.activity = activity;
        this.dataCache = dataCache;
        scheduleNaviInit();
    }

    /**
     * 在百度地图上规划路线
     */
    private void planRouteToDestination() {
        // Checked before anything else so that no loading text is shown when there is no network.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastHelper.showToastById(activity, R.string.pp_net_error);
            return;
        }

        // Starts from the cached current location; like the end node, it takes longitude before
        // latitude.
        BNRoutePlanNode sNode = new BNRoutePlanNode(
                dataCache.location.getLongitude(), dataCache.location.getLatitude(),
                "从这里开始", null, 3);
        BNRoutePlanNode eNode = new BNRoutePlanNode(
                destination.longitude, destination.latitude,
                "到这里结束", null, 3);

        // 发起路线规划
        routePlan(sNode, eNode, null);
    }

    /**
     * 记录本次选择的导航类型，并用对应的地图应用开始导航。
     *
     * @param navType 导航类型
     */
    private void navigateWithType(int navType) {
        // When offline this returns before the preference write, so LastNavType stays unchanged.
        if (!activity.checkNetwork()) {
            return;
        }
        PrefsProvider.getInstance().putInt("LastNavType", navType); // 标记上次选择，为可能的记住选择做准备。

        // Codes match getNavTypeCode; any other value only records the preference and launches
        // nothing.
        if (navType == 100) {
            navigateBaidu();
        } else if (navType == 200) {
            navigateGaode();
        } else if (navType == 300) {
            navigateTencent();
        }
    }

    /**
     * 发起路线规划
     *
     * @param sNode    起点
     * @param eNode    终点
     * @param bundle   透传参数
     */
    private void routePlan(BNRoutePlanNode sNode, BNRoutePlanNode eNode, Bundle bundle) {
        // The start node must come before the end node in this list.
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);
        // The loading text stays up through messages 1000 and 1002 and is dismissed by every other
        // message.
        activity.showLoadingText("路线规划中...");
        int preferType = 1;
        // The handler uses the main looper, so the dismissLoading and startActivity calls in it
        // run on the UI thread.
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(list,
                preferType, bundle, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // Only logs the traffic_limit_info string from the message bundle;
                            // planning continues and the loading text remains.
                            case 1002:
                                if (msg.obj != null) {
                                    Bundle b = (Bundle) msg.obj;
                                    if (b != null){
                                        String info = b.getString("traffic_limit_info");
                                        Log.d("OnSdkDemo", "info = " + info);
                                    }
                                }
                                break;
                            case 8000:
                                // Dismisses the loading text shown above and opens the guide
                                // screen.
                                activity.dismissLoading();
                                Intent intent = new Intent(activity, BDNavGuideActivity.class);
                                activity.startActivity(intent);
                                break;
                            default:
                                // Failure, cancel and other end messages close the loading text;
                                // 1000 only tells that planning has started.
                                if (msg.what != 1000) {
                                    activity.dismissLoading();
                                }
                                break;
                        }
                    }
                });
    }

    // 根据导航类型获取应用名
    private String getNavAppName(AppConfig.NavType navType) {
        // Returns an empty name for DEFAULT, UNKNOW or any other type; buildPopItems passes only
        // the three installed client types.
        if (navType == AppConfig.NavType.BAIDU_CLIENT) {
            return "百度地图";
        } else if (navType == AppConfig.NavType.GAODE_CLIENT) {
            return "高德地图";
        } else if (navType == AppConfig.NavType.TENCENT_CLIENT) {
            return "腾讯地图";
        } else {
            return "";
        }
    }

    // 根据导航类型获取对应的功能编号常量
    private int getNavTypeCode(AppConfig.NavType navType) {
        // 0 stands for every type other than the three clients; resolveNavType stores it for
        // DEFAULT and UNKNOW, and the click listener ignores a tag of 0.
        if (navType == AppConfig.NavType.BAIDU_CLIENT) {
            return 100;
        } else if (navType == AppConfig.NavType.GAODE_CLIENT) {
            return 200;
        } else if (navType == AppConfig.NavType.TENCENT_CLIENT) {
            return 300;
        } else {
            return 0;
        }
    }

    // 根据功能编号获取导航类型
    private AppConfig.NavType getNavTypeFromCode(int code) {
        // Inverse of getNavTypeCode, except that 0 or any unknown code maps to DEFAULT, never to
        // UNKNOW.
        if (code == 100) {
            return AppConfig.NavType.BAIDU_CLIENT;
        } else if (code == 200) {
            return AppConfig.NavType.GAODE_CLIENT;
        } else if (code == 300) {
            return AppConfig.NavType.TENCENT_CLIENT;
        } else {
            return AppConfig.NavType.DEFAULT;
        }
    }

    /**
     * 使用百度导航
     *
     * @param lngStart  起始经度
     * @param latStart  起始纬度
     * @param lngEnd    目标经度
     * @param latEnd    目标纬度
     */
    private void openBaiduNavigation(double lngStart, double latStart, double lngEnd, double latEnd) {
        // Fills the URL template with "lat,lng" pairs; for example, a start at latitude 39.9,
        // longitude 116.4 becomes "39.9,116.4". The empty package name leaves the intent open to
        // any app that handles the URI.
        startNavIntent(
                activity.getString(R.string.pp_baidu_navigation_url, latStart + "," + lngStart, latEnd + "," + lngEnd, destinationLabel),
                ""
        );
        // Written after startNavIntent returns, whether or not the URI parsed and an activity
        // started.
        PrefsProvider.getInstance().putInt("NavigationClientType", 100); // 保存本次选择
    }

    /**
     * 使用高德导航
     *
     * @param lat 目标纬度
     * @param lng 目标经度
     */
    private void openGaodeNavigation(String lat, String lng) {
        // The template takes latitude before longitude; the package pins the intent to
        // com.autonavi.minimap.
        startNavIntent(
                activity.getString(R.string.pp_gaode_navigation_url, lat, lng),
                "com.autonavi.minimap"
        );
        PrefsProvider.getInstance().putInt("NavigationClientType", 200); // 保存本次选择
    }

    private void startNavIntent(String url, String packageName){
        Intent intent = null;
        try {
            // URI_INTENT_SCHEME lets intent: URIs carry their own extras; the action is then
            // forced to VIEW whatever the URI declared. A URISyntaxException is only printed, and
            // no activity starts.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setAction(Intent.ACTION_VIEW);
            // A package name limits resolution to that one app; an empty name skips the call.
            if (!StringUtils.isEmpty(packageName)){
                intent.setPackage(packageName);
            }
            activity.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用腾讯导航
     *
     * @param lng  目标经度
     * @param lat  目标纬度
     * @param name 目的地名称
     */
    private void openTencentNavigation(String lng, String lat, String name) {
        // The template order is latitude, longitude, then name, which differs from this method's
        // parameter order.
        startNavIntent(
                activity.getString(R.string.pp_tencent_navigation_url, lat, lng, name),
                "com.tencent.map"
        );
        PrefsProvider.getInstance().putInt("NavigationClientType", 300); // 保存本次选择
    }

    /**
     * 确定最终选择的地图应用类型
     */
    private AppConfig.NavType resolveNavType() {
        // With no app installed the result is DEFAULT, with one app it is that app, and with two
        // or more it is UNKNOW unless the remember flag is set.
        List<AppConfig.NavType> navTypes = getAvailableNavTypes();
        AppConfig.NavType result;
        if (CollectionUtils.isEmpty(navTypes)) { // 没有可用的导航应用
            result = AppConfig.NavType.DEFAULT;
        } else if (navTypes.size() == 1) { // 只有一种可用的导航应用
            result = navTypes.get(0);
        } else { // 至少有两种可用的导航应用
            // 判断是否已保存偏好
            result = AppConfig.NavType.UNKNOW;
            // The flag is written by the remember dialog in navTypeClickListener; the saved code
            // is used only when the flag is true.
            boolean aBoolean = PrefsProvider.getInstance().getBoolean("IsRememberLastNavType", false);
            int code = PrefsProvider.getInstance().getInt("NavigationClientType", 0);
            if (aBoolean) {
                result = getNavTypeFromCode(code);
            }
        }
        // Writes the resolved code back to NavigationClientType. For example, with three apps
        // installed and the flag false, the result is UNKNOW and 0 is stored, clearing the
        // previous code.
        PrefsProvider.getInstance().putInt("NavigationClientType", getNavTypeCode(result)); // 保存本次选择
        return result;
    }

    /**
     * 获取可用的导航类型
     */
    private List<AppConfig.NavType> getAvailableNavTypes(){
        // The order here sets the popup order and which app the single-app case returns.
        List<AppConfig.NavType> list = new ArrayList<>();
        if (isBaiduMapInstalled()){
            list.add(AppConfig.NavType.BAIDU_CLIENT);
        }
        if (isGaodeMapInstalled()){
            list.add(AppConfig.NavType.GAODE_CLIENT);
        }
        if (isTencentMapInstalled()){
            list.add(AppConfig.NavType.TENCENT_CLIENT);
        }
        return list;
    }

    /**
     * 判断百度地图应用是否安装
     */
    public boolean isBaiduMapInstalled() {
        return ApkInstaller.isAppInstalled(activity, "com.baidu.BaiduMap");
    }

    /**
     * 判断高德地图应用是否安装
     */
    public boolean isGaodeMapInstalled() {
        return ApkInstaller.isAppInstalled(activity, "com.autonavi.minimap");
    }

    /**
     * 判断腾讯地图应用是否安装
     */
    public boolean isTencentMapInstalled() {
        return ApkInstaller.isAppInstalled(activity, "com.tencent.map");
    }

    private String getExternalStoragePath() {
        String path = null;
        // Returns null unless the storage state is MEDIA_MOUNTED; callers treat null as "no
        // folder".
        boolean sdCardExist = Environment.getExternalStorageState()
                .equalsIgnoreCase(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    private void scheduleNaviInit() {
        // Runs the folder preparation and SDK init 500 ms after construction on the constructing
        // thread's looper, not immediately.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The SDK is initialized only when a storage folder is available.
                boolean result = prepareNaviDir();
                if (result){
                    initBaiduNavi();
                }
            }
        }, 500);

    }

    // 准备导航SDK使用的外部存储目录
    private boolean prepareNaviDir(){
        cacheDir = getExternalStoragePath();
        if (cacheDir == null) {
            return false;
        }
        // The folder name "pp_bdnav" matches the name passed to the SDK init and to the TTS init.
        File f = new File(cacheDir, "pp_bdnav");
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 初始化百度导航SDK，成功后初始化TTS。
     */
    private void initBaiduNavi(){
        // Returns early if an earlier NavigationStrategy instance already initialized the shared
        // manager.
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()){
            return;
        }
        BaiduNaviManagerFactory.getBaiduNaviManager().init(activity,
                cacheDir,
                "pp_bdnav",
                new IBaiduNaviManager.INaviInitListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        if (status != 0) {
                            String result = "key校验失败, " + msg;
                        }
                    }

                    @Override
                    public void initStart() {
                    }

                    @Override
                    public void initSuccess() {
                        // 初始化tts
                        initTts();
                    }

                    @Override
                    public void initFailed(int i) {
                    }
                });
    }

    /**
     * 初始化导航语音播报
     */
    private void initTts(){
        // Uses the application context and reads the storage path again rather than reusing
        // cacheDir.
        BaiduNaviManagerFactory.getTTSManager().initTTS(activity.getApplicationContext(),
                getExternalStoragePath(),
                "pp_bdnav",
                NavConstants.getServiceNumber());
    }

    // 使用百度地图导航
    private void navigateBaidu(){
        // Start comes from the cached location and end from the destination; both are passed
        // unconverted into the URL.
        double lngStart = dataCache.location.getLongitude();
        double latStart = dataCache.location.getLatitude();
        double lngEnd = destination.longitude;
        double latEnd = destination.latitude;
        openBaiduNavigation(lngStart, latStart, lngEnd, latEnd);
    }

    // 使用高德地图导航
    private void navigateGaode(){
        // Builds the "lng,lat" pair that the conversion request sends; the request names the
        // source system as baidu (coordsys=baidu).
        String locationsBaidu = destination.longitude + "," + destination.latitude;
        // 1. 首先将百度坐标转换为高德坐标
        activity.showLoading(R.string.wait); // 显示等待提示
        NetHelper nh = NetHelper.create(activity);
        // The JSON response is expected to hold "locations" as "lng,lat"; for example,
        // "116.40,39.90" yields lng 116.40 and lat 39.90, which are passed to openGaodeNavigation
        // in (lat, lng) order.
        nh.sendLocations("http://restapi.amap.com/v3/assistant/coordinate/convert?key=YOUR_AMAP_KEY&coordsys=baidu&output=json", locationsBaidu, new NetResultCallback() {
            @Override
            public void onResult(NetResult result) {
                activity.dismissLoading();
                try {
                    String resultStr = new String(result.responseBody);
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String locations = jsonObject.getString("locations");
                    if (StringUtils.isBlank(locations)) {
                        // 坐标转换失败
                        activity.showToast(R.string.pp_gaode_not_find_destination);
                        return;
                    }
                    String[] split = locations.split(",");
                    // Any result that does not split into exactly two parts is treated as a failed
                    // conversion.
                    if (split.length != 2) {
                        // 坐标转换失败
                        activity.showToast(R.string.pp_gaode_not_find_destination);
                        return;
                    }
                    String lng = split[0];
                    String lat = split[1];
                    openGaodeNavigation(lat, lng);
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                    activity.showToast(R.string.pp_gaode_not_find_destination);
                    return;
                }
            }
        });
    }

    // 使用腾讯地图导航
    private void navigateTencent(){
        // Uses the raw destination coordinates with no conversion; the name is whatever
        // startNavigation received.
        openTencentNavigation(String.valueOf(destination.longitude),
                String.valueOf(destination.latitude),
                destinationName);
    }

    /**
     * 开始导航：确定并保存导航应用类型，然后用百度导航SDK规划路线。
     *
     * @param destination 目标位置百度坐标
     * @param destinationName 目标位置名称
     */
    public boolean startNavigation(LatLng destination, String destinationName) {

        // The same name serves as the label for the code 100 URL and as the name for the code 300
        // URL.
        this.destinationLabel = destinationName;
        this.destination = destination;
        this.destinationName = destinationName;

        // Saves the resolved code; route planning through the SDK follows regardless of which app
        // was resolved.
        resolveNavType();
        planRouteToDestination();

        // Returns true whether or not planning started, including when it stopped at the network
        // check.
        return true;
    }

    public void setPopupHost(DialogStrategy h){
        popupHost = h;
    }

    // 导航类型选择事件处理
    public View.OnClickListener navTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag must be an Integer code such as 100, 200 or 300; a null tag throws on
            // unboxing.
            int navType = (Integer) v.getTag();
            if (navType == 0 || navType == -1) {
                return; // 0 和 -1 不是导航选项
            }

            // LastNavType is 0 until navigateWithType first passes its network check, so the
            // dialog keeps appearing until one navigation goes through online.
            if (PrefsProvider.getInstance().getInt("LastNavType", 0) == 0) {
                // 如果尚未设置上次选择，先询问是否记住。此时仅执行提示操作，直到
                // 点击相关按键之后，才执行导航，并保存是否记住选择。
                popupHost.showConfirmWithResIds(
                        "是否记住本次选择",
                        "在\"我的更多\"菜单中，可通过\"地图导航选择\"进行修改",
                        R.string.pp_select_every_time,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 本次不记住
                                MobclickAgent.onEvent(activity, activity.getString(R.string.ask_every_time_by_navigation));
                                // Both buttons save the flag before navigating; resolveNavType
                                // reads it on the next startNavigation.
                                PrefsProvider.getInstance().putBoolean("IsRememberLastNavType", false);
                                navigateWithType(navType);
                            }
                        },
                        R.string.pp_select_remember,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 记住选择
                                MobclickAgent.onEvent(activity, activity.getString(R.string.rember_last_by_navigation));
                                PrefsProvider.getInstance().putBoolean("IsRememberLastNavType", true);
                                navigateWithType(navType);

                            }
                        }
                );
            } else {
                // 已有上次选择，直接导航
                navigateWithType(navType);
            }
        }
    };

    /**
     * Starts with the prompt item; if no app is installed, an empty list is returned and the
     * prompt is dropped. Otherwise each app adds a LINE separator and a FUNCTION item carrying its
     * code, and only the last gets the bottom-rounded background. For example, with only the first
     * two installed there are five items: prompt, line, 100 (NO_RADUIS), line, 200
     * (BOTTOM_RADUIS).
     */
    public List<PopItem> buildPopItems(String text) {
        List<PopItem> items = new ArrayList<>();
        items.add(new PopItem(PopStrategy.PopItemFun.PROMPT, text, PopStrategy.PopItemBg.TOP_RADUIS));
        List<AppConfig.NavType> navTypes = getAvailableNavTypes();
        if (CollectionUtils.isEmpty(navTypes)){
            return new ArrayList<>();
        }
        for (int i = 0; i < navTypes.size(); i++) {
            AppConfig.NavType navType = navTypes.get(i);
            items.add(new PopItem(PopStrategy.PopItemFun.LINE));
            items.add(new PopItem(Integer.valueOf(getNavTypeCode(navType)), PopStrategy.PopItemFun.FUNCTION,
                    getNavAppName(navType),
                    (i == navTypes.size() - 1) ? PopStrategy.PopItemBg.BOTTOM_RADUIS : PopStrategy.PopItemBg.NO_RADUIS)
            );
        }
        return items;
    }
}

/*
 * Runs the app's home screen: a top carousel that mixes weather, advert and parked-car pages, a
 * rotating notice bar, footer shortcuts and ads, a shake gesture that splits the screen, and
 * update and advert prompts. Every carousel page lives in the shared bannerItems list, which
 * network callbacks, click handlers and the one-second CarTickTimer edit before calling
 * refreshBanners or refreshBannersAndScroll. onCreate wires views and strategies, then
 * loadCachedWeather starts the config, city-list and weather requests. onResume starts a
 * once-a-minute parking poll for logged-in users, registers the accelerometer and adds the layout
 * listener, and onPause undoes each of these. Timer and sensor threads reach the UI only through
 * msgHandler messages handled in handleMsg.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.location.BDLocation;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.adapters.banner.AppBannerViewFactory;
import com.elmetia.pp.activitys.PersonalActivity;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.callbacks.PoiCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.managers.FindCarManager;
import com.elmetia.pp.models.AppBannerAd;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CarPhotoInfo;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.LocationWeather;
import com.elmetia.pp.models.MainFooterApp;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NearBy;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.OrderResult;
import com.elmetia.pp.models.ParkingCar;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.PoiResult;
import com.elmetia.pp.models.ReportInfo;
import com.elmetia.pp.models.SubmitNotice;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.Update;
import com.elmetia.pp.models.User;
import com.elmetia.pp.models.banner.AppBannerItem;
import com.elmetia.pp.models.banner.JDBannerItem;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.services.DownloadParkMapService;
import com.elmetia.pp.services.UpdateService;
import com.elmetia.pp.util.ApkInstaller;
import com.elmetia.pp.util.HexUtil;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.NetClient;
import com.elmetia.pp.util.ScreenShotUtils;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.views.PullToZoomScrollView;
import com.elmetia.pp.views.ReportView;
import com.elmetia.pp.views.RoundAngleImageView;
import com.elmetia.pp.views.SearchParkPop;
import com.elmetia.pp.views.ShortCutBanner;
import com.elmetia.pp.views.ShortCutView;
import com.elmetia.pp.views.SpreadView;
import com.elmetia.pp.views.SwitchViewGroup;
import com.cydanex.lib.banner.ConvenientBanner;
import com.umeng.analytics.MobclickAgent;

import com.elmetia.pp.util.BitmapUtil;
import common.collection.util.CollectionUtils;
import lib.date.util.DateUtils;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import app.file.FileUtils;
import common.hash.util.HashUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the global layout listener of the root view, to notice the navigation bar appearing or
 * disappearing, and as the zoom callback of the pull-to-zoom scroll view, which drives onScroll
 * and onRelease.
 */
public class MainActivity extends BaseActivityWithOrder implements ViewTreeObserver.OnGlobalLayoutListener,
        PullToZoomScrollView.ZoomCallback {

    /**
     * Created lazily by initBanner. A non-null value makes later initBanner calls return at once,
     * so the refresh paths can call it without checking.
     */
    ConvenientBanner<AppBannerItem> banner;

    private RelativeLayout headLayout;
    private RelativeLayout findParkLayout;
    private LinearLayout centerMainLayout;
    private ImageView findCarImage;
    private ImageView slideFlagImage;
    private RelativeLayout findCarLayout;
    private RelativeLayout takeCarportLayout;
    private TextView findCarText;
    private TextView carLocationText;
    private RoundAngleImageView takeCarportImage;
    private TextView takeCarportText;
    private ImageView locationIcon;
    private PullToZoomScrollView pullScrollView;

    private ReportView reportView;
    private SpreadView spreadView;
    private LinearLayout waggleLayout;
    private LinearLayout ll_frontView;
    private ShortCutView shortCutView;
    private SwitchViewGroup switchGroup;
    private SearchParkPop searchParkPop;

    private ShortCutBanner shortCutBanner;

    private boolean firstResume = true;
    /**
     * Set by the first showInnerAd call before any of its checks and cleared nowhere in this
     * class. The inner advert is therefore evaluated at most once per activity instance, even when
     * that first evaluation shows nothing.
     */
    private boolean launchingInnerAd = false;
    /**
     * Ordered carousel pages. syncParkingBanners inserts parking pages at the front, the weather
     * page sits before the first advert or after the last parking page, and loadHomeConfig appends
     * adverts. The ticker, the click handlers and the removal helpers all read or edit this same
     * list.
     */
    private List<AppBannerItem> bannerItems = new ArrayList<AppBannerItem>();
    private AppBannerViewFactory bannerAdapter;

    /**
     * 两张截图
     */
    public static Bitmap topHalfBitmap, bottomHalfBitmap;
    /**
     * Created only by setupStatusBar below Lollipop. onScroll uses it only on that same branch, so
     * it stays null on newer systems.
     */
    com.readystatesoftware.systembartint.SystemBarTintManager statusBarTint = null;
    /**
     * Blocks a second shake from restarting the split-screen animation. Dialog cancel handlers
     * clear it, and so does the search branch of playWaggleBack.
     */
    boolean isShaking = false;
    /**
     * Cleared when a nearby search starts. It is set again on a failed search result, or when the
     * nearby list returns with data under request 2004. Shakes in between only show a toast.
     */
    boolean canSearchNearby = true;

    /**
     * Position of the parking-articles entry inside the filtered footer list, used to place its
     * tip badge. It is -1 until filterFooterApps finds that entry, and it keeps its last value if
     * a later filtering finds none.
     */
    private int articlesIndex = -1;

    /**
     * One-shot switch: the month-card renewal requested by the launching intent runs on the first
     * logged-in onResume only, not on every resume.
     */
    private boolean handleMonthCardRecharge = true;

    /**
     * navBarShown holds whether the root view was shorter than the real screen on the latest
     * layout pass, and lastNavBarShown holds the pass before. onGlobalLayout recomputes heights
     * only when the two differ.
     */
    boolean lastNavBarShown = false;
    boolean navBarShown = false;

    /**
     * ARGB hex string for the header and status bar. It starts with alpha 00 (fully transparent),
     * and onScroll rebuilds it with an alpha derived from the scroll position.
     */
    private String statusColor = "#0000BF70";
    /**
     * Last raw offset passed to onScroll. handleCheckinResult passes its negative to
     * spreadView.spread.
     */
    private int scrollY = 0;

    /**
     * Time of the back press that opened the current two-second exit window; -1 means no press
     * yet.
     */
    long lastBackPressTime = -1;

    boolean checkScrollViewMove = false;

    /**
     * Code and type returned by QRScanActivity under request 1001. They are reused by
     * submitScannedCode and fetchCarOrder and passed to the park manager's scan tasks.
     */
    private String scanCode;
    private int scanType;
    private boolean isResumed;
    private String checkinPurpose;
    /**
     * Display mode read from parkManager.defaultCarType on each resume. Mode 3 shows the saved
     * photo; any other value is passed to lineInfoOf to read a text location.
     */
    private int carState;
    /**
     * Pixel height of the footer ad list. onScroll adds it to scrollRange, so the colour fade
     * stretches over the extra content; it is 0 while the list is hidden.
     */
    private int shortCutBannerHeight = 0;
    private BDLocation currentLocation;
    private String weatherJson;
    private LocationWeather locationWeather;
    /**
     * Ticket, serial and park of the car last paid for through a parking page. handleOrderFailure
     * reports the exit with these values, which stay empty strings until a page with a recognised
     * ticket is clicked.
     */
    private String scanTicket = "";
    private String scanSerial = "";
    private String scanParkUuid = "";
    private FindCarManager parkManager;
    private List<ParkingCar> parkingCars;
    /**
     * 请求往返耗时的一半(秒),用于补偿停车时长
     */
    private long elapsedSeconds;
    /**
     * Wall-clock time at which fetchParkingCars sent its request. Together with responseTime it
     * yields elapsedSeconds.
     */
    private long requestStartTime;
    private long responseTime;
    /**
     * Timestamp sent with the city-list request. The default 1970 value marks a first sync:
     * AdImageTask then stores the cities but skips filtering and park-map downloads.
     */
    private String lastParkSyncTime;

    private Timer carPollTimer;
    /**
     * 定时拉取车辆订单的计时器
     */
    private Timer orderPollTimer;
    /**
     * Task currently scheduled on orderPollTimer, kept so both stop methods can cancel it
     * explicitly.
     */
    PollTimerTask pollTimerTask;

    /**
     * Width and usable height used to cut the shake screenshot. onCreate sets screenHeight without
     * the status bar, and computeLayoutHeights replaces it on every resume.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Image views that show the top and bottom screenshot halves while the shake animation pulls
     * them apart.
     */
    private ImageView laoding0;
    private ImageView laoding1;
    private LinearLayout captureTopLayout;
    private LinearLayout captureUnderLayout;
    /**
     * onCreate sets all three to half of screenHeight, and the shake animation moves each half by
     * two fifths of its offset. For example, a screenHeight of 1800 gives 900 and a 360 px slide.
     */
    private int captureTopOffset;
    private int captureMidOffset;
    private int captureUnderOffset;
    /**
     * 标题栏颜色渐变所对应的滚动距离
     */
    private int scrollRange;

    /**
     * 每秒刷新一次停车计时
     */
    CarTickTimer carTickTimer = new CarTickTimer(1000 * 60 * 60 * 24 * 10, 1000);

    /**
     * Makes the header transparent and sizes the centre block so that, with the carousel and a
     * 50dp bar, it fills one screen. It must run after setContentView and initHeader, because it
     * reads the header views and their layout params.
     */
    private void initView() {
        initHeader();

        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        {
            // The header starts transparent; onScroll later paints it with a growing alpha.
            titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.transparent));
            // From KitKat on, setupStatusBar makes the status bar translucent, so the header is
            // pushed down by the status bar height to keep it out from under the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
                layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
                headLayout.setLayoutParams(layoutParams);
            }
            leftButton.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rightButton.setBackgroundResource(R.drawable.pp_common_item_transt_bg_selector);
            rightButton.setImageResource(R.drawable.main_person);

            // Uneven padding shrinks the person icon inside the right button: 11.5dp on the sides,
            // 12.5dp above and 10.5dp below.
            int padding_20_ = ScreenUtils.dp2px(this, 11.5f);
            int padding_top_ = ScreenUtils.dp2px(this, 12.5f);
            int padding_bottom_ = ScreenUtils.dp2px(this, 10.5f);
            rightButton.setPadding(padding_20_, padding_top_, padding_20_, padding_bottom_);
        }

        pullScrollView = (PullToZoomScrollView) findViewById(R.id.scrollview);
        pullScrollView.setCallbackEvent(this);

        findCarLayout = (RelativeLayout) findViewById(R.id.rl_findCar);
        findCarImage = (ImageView) findViewById(R.id.iv_findCar);
        findCarText = (TextView) findViewById(R.id.tv_findCar);
        carLocationText = (TextView) findViewById(R.id.tv_carLocation);
        locationIcon = (ImageView) findViewById(R.id.iv_locationIcon);

        takeCarportLayout = (RelativeLayout) findViewById(R.id.rl_takeCarport);
        takeCarportImage = (RoundAngleImageView) findViewById(R.id.iv_takeCarport);
        takeCarportText = (TextView) findViewById(R.id.tv_takeCarport);
        findParkLayout = (RelativeLayout) findViewById(R.id.rl_findPark);

        reportView = (ReportView) findViewById(R.id.iv_report);
        spreadView = (SpreadView) findViewById(R.id.iv_reportAnim);
        waggleLayout = (LinearLayout) findViewById(R.id.ll_wggle);

        switchGroup = (SwitchViewGroup) findViewById(R.id.switchViewGroup);
        switchGroup.setOnScrollFinishListener(new SwitchViewGroup.OnScrollFinishListener() {
            @Override
            public void onScrollFinish() {
                fetchNotices();
            }
        });
        slideFlagImage = (ImageView) findViewById(R.id.iv_slideFlag);

        {
            centerMainLayout = (LinearLayout) findViewById(R.id.ll_center_main);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centerMainLayout.getLayoutParams();

            int w = ScreenUtils.getScreenWidth(this);

            // Carousel height is the width divided by 1.95 plus 48dp. A 1080 px wide screen at
            // density 3 gives (int)553.8 = 553 plus 144, so 697 px. initBanner and onGlobalLayout
            // repeat this formula and must stay in step with it.
            int bannerHeight = (int) (w / 1.95) + ScreenUtils.dp2px(this, 48);

            layoutParams.width = w;

            // With a navigation bar the height is the screen minus 50dp, the carousel and the
            // status bar. When hasNavigationBar is false, the navigation bar height is added back.
            if (ScreenUtils.hasNavigationBar(this)) {
                layoutParams.height = ScreenUtils.getScreenHeight(this)
                        - getResources().getDimensionPixelSize(R.dimen.pp_50dp) - bannerHeight
                        - ScreenUtils.getStatusBarHeight(this);
            } else {
                layoutParams.height = ScreenUtils.getScreenHeight(this)
                        - getResources().getDimensionPixelSize(R.dimen.pp_50dp) - bannerHeight
                        - ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this);
            }
            centerMainLayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * Finds the carousel and installs the shared page factory, whose clicks either open an advert
     * link or start the parking-payment flow, then sets the carousel size. The early null check
     * makes it run once, so refreshBanners and refreshBannersAndScroll can call it every time.
     */
    private void initBanner() {
        if (banner != null) {
            return;
        }
        banner = (ConvenientBanner<AppBannerItem>) findViewById(R.id.slideshowView);
        bannerAdapter = new AppBannerViewFactory();
        bannerAdapter.setClickListener(new AppBannerViewFactory.AppBannerClickListener() {
            @Override
            public void onBannerClick(AppBannerItem item) {
                // Weather pages match neither branch, so clicking them does nothing.
                if (item.getType() == AppBannerItem.BannerType.ADVERT) {
                    AppBannerAd item1 = item.getAppBannerAd();
                    routeStrategy.open(item1.getDetail_url());
                } else if (item.getType() == AppBannerItem.BannerType.PARKING) {
                    onParkingBannerClick(item.getmParkingCar());
                }
            }
        });

        int w = ScreenUtils.getScreenWidth(this);

        int bannerHeight = (int) (w / 1.95) + ScreenUtils.dp2px(this, 48);

        int finalH = bannerHeight;
        // On KitKat and later the carousel extends under the translucent status bar, so its height
        // grows by that bar. For example, 697 px plus a 72 px bar gives 769 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            finalH += ScreenUtils.getStatusBarHeight(this);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = finalH;
        banner.setLayoutParams(layoutParams);
        ll_frontView = (LinearLayout) findViewById(R.id.ll_frontView);
    }

    /**
     * The report button submits a check-in. refreshReportPrompt decides separately whether the
     * button is visible.
     */
    private void initReportClick() {
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_REPORT_ID, AnalyticsEventKeys.MAIN_REPORT_LABEL);
                submitCheckin();
            }
        });
    }

    /**
     * Shows cached weather at once, or a loading page, before fresh data is requested. The cache
     * is tied to the two-digit day of month stored by handleWeatherResult.
     */
    private void loadCachedWeather() {
        String oldDate = PrefsProvider.getInstance().getString(
                "LastGetWeatherTimeOnlyDay", "");
        String newDate = DateUtils.formatTime(System.currentTimeMillis(), "dd");
        // A different day clears the cached JSON, so the empty check below falls into the loading
        // branch.
        if (!newDate.equals(oldDate)) {
            PrefsProvider.getInstance().putString("Weather", "");
        }
        weatherJson = PrefsProvider.getInstance()
                .getString("Weather", "");
        if (!StringUtils.isEmpty(weatherJson)) {
            locationWeather = JsonUtil.fromJson(weatherJson,
                    LocationWeather.class);
            updateWeatherBanner(LocationWeather.Status.SUCCESSFUL);
        } else {
            locationWeather = null;
            updateWeatherBanner(LocationWeather.Status.LOADING);
        }

        // Both requests are asynchronous. Their callbacks update bannerItems independently and may
        // arrive in either order.
        fetchHomeConfig();

        fetchLocationWeather();
    }

    /**
     * Asks only for cities changed since the stored timestamp. onCityListResult stores the new
     * timestamp and hands the rows to a background task.
     */
    private void fetchCityList() {
        lastParkSyncTime = PrefsProvider.getInstance().getString("FinderParkLasttime", "1970-01-01 00:00:00");
        NetHelper.create(this).fetchByTimestamp(lastParkSyncTime, new NetResultListener() {
            @Override
            public void onResult(NetResult netResult) {
                onCityListResult(netResult);
            }
        });
    }

    /**
     * Rebinds every page while keeping the current page index. With zero or one pages it turns
     * looping, manual paging and the dot indicator off; otherwise it turns them on.
     */
    private void refreshBanners() {
        LogUtils.log("setBannerSource");
        initBanner();
        this.banner.setPages(new com.cydanex.lib.banner.holder.HolderCreator<AppBannerViewFactory>() {
            @Override
            public AppBannerViewFactory createHolder() {
                return bannerAdapter;
            }
        }, bannerItems, banner.getCurrentItem(), true);
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL,
                getResources()
                        .getDimensionPixelOffset(R.dimen.margin_mid));

        if (CollectionUtils.isEmpty(bannerItems) || bannerItems.size() <= 1) {
            this.banner.setCanLoop(false);
            this.banner.setManualPageable(false);
            this.banner.setPageIndicator(null);
        } else {
            this.banner.setCanLoop(true);
            this.banner.setManualPageable(true);
            this.banner.setPageIndicator(new int[]{R.drawable.pp_banner_dot_selected,
                    R.drawable.pp_banner_dot_unselected});
        }
    }

    /**
     * Background worker chosen by a type code: 1001 persists a city list, 1002 caches the launch
     * poster and 1003 caches the inner advert. For the image types objects[0] is the destination
     * path and objects[1] the download URL; for 1001 objects[0] is the list, possibly null.
     * Exceptions are printed and the task returns no result.
     */
    class AdImageTask extends AsyncTask<Object, Object, Object> {
        int type;

        public AdImageTask(int type) {
            this.type = type;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            try {
                if (type == 1001) {
                    // 同步城市列表
                    List<City> cities = (List<City>) objects[0];
                    if (!CollectionUtils.isEmpty(cities)) {
                        LogUtils.log("城市列表做持久化");

                        // 如果是第一次查询不下载地图
                        AppDataStore.getInstance().saveCities(cities);
                        // lastParkSyncTime still holds the value sent with the request, so the
                        // default timestamp identifies the first sync. In that case cities are
                        // only saved, and filtering plus map downloads wait for a later
                        // incremental sync.
                        if (!lastParkSyncTime.equals("1970-01-01 00:00:00")) {
                            AppApplication.getInstance().dataCacheManager.filterCities(cities);
                            downloadParkMaps();
                        }
                    }
                } else if (type == 1002) {
                    // The launch poster is cropped to the full screen width and the screen height
                    // minus the status bar.
                    cacheAdImage(type, (String) objects[1], (String) objects[0],
                            ScreenUtils.getScreenWidth(MainActivity.this),
                            ScreenUtils.getScreenHeight(MainActivity.this) - ScreenUtils
                                    .getStatusBarHeight(MainActivity.this));
                } else if (type == 1003) {
                    // The inner advert is cropped to 85% of the screen width with height 1.2 times
                    // that. A 1080 px screen gives 918 by (int)1101.6, so 918 × 1101.
                    cacheAdImage(type, (String) objects[1], (String) objects[0],
                            (int) (ScreenUtils.getScreenWidth(MainActivity.this) * 0.85f),
                            (int) (ScreenUtils.getScreenWidth(MainActivity.this) * 0.85f * 1.2f));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

    }

    /**
     * 仅在 WIFI 下且开启自动更新时,后台下载各城市停车场地图
     */
    private void downloadParkMaps() {
        // Downloads happen only on a connected Wi-Fi network with the map_auto_update preference
        // on (default true); otherwise nothing is started.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && PrefsProvider.getInstance().getBoolean("map_auto_update", true)) {
            // Runs on the AsyncTask thread and starts one DownloadParkMapService request per park,
            // so a long city list sends many service intents.
            List<City> cities = AppApplication.getInstance().dataCacheManager.cities;
            for (int i = 0; i < cities.size(); i++) {
                for (FinderPark park : cities.get(i).getParks()) {
                    // Each park gets its city name before it goes into the intent, because the
                    // service receives only the park.
                    park.setCity(cities.get(i).getCity());
                    Intent intent = new Intent(this, DownloadParkMapService.class);
                    intent.putExtra("ext_normal1", park);
                    intent.putExtra("ext_normal2", "PPOfflineActivity");
                    startService(intent);
                }
            }
        }
    }

    // 保存频道
    private void saveChannels2(List<Channel> channels) {
        // A null or empty list returns before writing, which leaves the previously stored channel
        // lists untouched.
        if (CollectionUtils.isEmpty(channels)) {
            return;
        }
        // Each recognised code produces fresh Channel copies with the seventh constructor argument
        // set to 0. Code 000000 goes only to the pay list, every other listed code gets one copy
        // in each list, and unlisted codes are dropped. Order follows the input: [100002, 999999,
        // 000000] yields recharge [100002] and pay [100002, 000000].
        List<Channel> recharge = new LinkedList<>();
        List<Channel> pay = new LinkedList<>();
        for (Channel c : channels) {
            if (c.getCode().equals("000000")) {
                Channel ali = new Channel("000000",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(ali);
                continue;
            }
            if (c.getCode().equals("100002")) {
                Channel wechat100002 = new Channel("100002",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(wechat100002);
                Channel wechatPay100002 = new Channel("100002",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(wechatPay100002);
                continue;
            }
            if (c.getCode().equals("100003")) {
                Channel wechat100003 = new Channel("100003",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(wechat100003);
                Channel wechatPay100003 = new Channel("100003",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(wechatPay100003);
                continue;
            }
            if (c.getCode().equals("100004")) {
                Channel mm100004 = new Channel("100004",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(mm100004);
                Channel mmPay100004 = new Channel("100004",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(mmPay100004);
                continue;
            }
            if (c.getCode().equals("200001")) {
                Channel bankPay = new Channel("200001",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(bankPay);
                Channel bankPayPay = new Channel("200001",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(bankPayPay);
                continue;
            }
            if (c.getCode().equals("100006")) {
                Channel unionWap = new Channel("100006",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(unionWap);
                Channel unionWapPay = new Channel("100006",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(unionWapPay);
                continue;
            }
            if (c.getCode().equals("500001")) {
                Channel smsUnion = new Channel("500001",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(smsUnion);
                Channel smsUnionPay = new Channel("500001",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(smsUnionPay);
                continue;
            }
            if (c.getCode().equals("500004")) {
                Channel jdPay = new Channel("500004",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(jdPay);
                Channel jdPayPay = new Channel("500004",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(jdPayPay);
                continue;
            }
            if (c.getCode().equals("500006")) {
                Channel jdMP = new Channel("500006",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(jdMP);
                Channel jdMPPay = new Channel("500006",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(jdMPPay);
                continue;
            }
            if (c.getCode().equals("500007")) {
                Channel jdMPWap = new Channel("500007",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                recharge.add(jdMPWap);
                Channel jdMPWapPay = new Channel("500007",
                        c.getIcon(), c.getName(), c.getDesc(), c.isStatus(),
                        c.isRechargeStatus(), 0, c.getBasic());
                pay.add(jdMPWapPay);
            }
        }
        LogUtils.log("LOCAL_RECHARGE_CHANNELS=" + JSON.toJSONString(recharge));
        LogUtils.log("LOCAL_PAY_CHANNELS=" + JSON.toJSONString(pay));

        // Both lists are stored as JSON under local_recharge_channels and local_pay_channels,
        // replacing the earlier values.
        PrefsProvider.getInstance().putString("local_recharge_channels",
                JSON.toJSONString(recharge));
        PrefsProvider.getInstance().putString("local_pay_channels", JSON.toJSONString(pay));
    }

    /**
     * Shows the footer ad list, or hides it when it is empty, and computes its pixel height for
     * onScroll. Each item is (screen width − 30dp)/357×100 px tall, with 12dp before, between and
     * after the items plus 15dp. At 1080 px and density 3 one item is (int)(990/357×100) = 277, so
     * two items give 554 + 3×36 + 45 = 707 px.
     */
    private void initShortCutBanner(List<JDBannerItem> items) {
        shortCutBanner = (ShortCutBanner) findViewById(R.id.shortCutBanner);

        shortCutBanner.setVisibility(View.VISIBLE);
        shortCutBanner.setOnItemClickListener(new ShortCutBanner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(JDBannerItem item) {
                AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.FOOTER_AD_CLICK_ID, AnalyticsEventKeys.FOOTER_AD_CLICK_LABEL);
                routeStrategy.open(item.getDetail_url());
            }

            @Override
            public void onItemDelete(int deleteCount) {
                // A count of zero hides the list and drops its height from the scroll range. Any
                // other value is used as the item count in the same height formula.
                AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.FOOTER_AD_DELETE_ID, AnalyticsEventKeys.FOOTER_AD_DELETE_LABEL);

                if (deleteCount == 0) {
                    shortCutBanner.setItems(null);
                    shortCutBanner.setVisibility(View.GONE);
                    shortCutBannerHeight = 0;
                } else {
                    int h = (int) ((ScreenUtils.getScreenWidth(MainActivity.this) - ScreenUtils.dp2px(MainActivity.this, 30)) / 357.0f * 100.0f);
                    shortCutBannerHeight = h * deleteCount + ScreenUtils.dp2px(MainActivity.this, 12) * (deleteCount + 1) + ScreenUtils.dp2px
                            (MainActivity.this, 15);
                }
            }
        });

        System.out.println("当前时间=" + System.currentTimeMillis());

        if (CollectionUtils.isEmpty(items)) {
            shortCutBannerHeight = 0;
            shortCutBanner.setVisibility(View.GONE);
        } else {
            shortCutBanner.setItems(items);

            int h = (int) ((ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 30)) / 357.0f * 100.0f);
            shortCutBannerHeight = h * items.size() + ScreenUtils.dp2px(MainActivity.this, 12) * (items.size() + 1) + ScreenUtils.dp2px
                    (MainActivity.this, 15);
        }
    }

    /**
     * Feeds text and avatar lists to the switching notice view. When either list is empty, it
     * falls back to the last cached notice; with no cache, it requests notices and passes the
     * lists on unchanged, possibly null. fetchNotices calls back here only with non-empty lists,
     * so the two methods do not loop.
     */
    private void setNoticeBar(List<SpannableStringBuilder> list, List<String> images) {
        if (CollectionUtils.isEmpty(list) || CollectionUtils.isEmpty(images)) {
            String oldNoticeStr = PrefsProvider.getInstance().getString("lastNotice", "");
            // 有缓存
            if (!StringUtils.isEmpty(oldNoticeStr)) {
                // The cache holds the single notice that fetchNotices serialised, so the fallback
                // shows one line.
                SubmitNotice submitNotice = JsonUtil.fromJson(oldNoticeStr, SubmitNotice.class);
                list = new ArrayList<>();
                images = new ArrayList<>();
                list.add(new SpannableStringBuilder(submitNotice.getText()));
                images.add(submitNotice.getUser().getAvatar());
            } else {
                // 没有缓存
                fetchNotices();
            }
        }
        switchGroup.setContentLists(list, images);
        switchGroup.start();
    }

    /**
     * Requests notices. On code 1001 it builds parallel text and avatar lists in server order,
     * shows them, and caches the last notice for setNoticeBar's fallback; other codes leave the
     * current notices in place. The switch view also triggers this after each finished scroll.
     */
    private void fetchNotices() {
        NetHelper.create(this).getNotices(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                if (result.code == 1001) {
                    List<SpannableStringBuilder> texts = new ArrayList<>();
                    List<String> avatars = new ArrayList<>();
                    List<SubmitNotice> notices = (List<SubmitNotice>) result.bean;
                    for (SubmitNotice notice : notices) {
                        avatars.add(notice.getUser().getAvatar());
                        texts.add(new SpannableStringBuilder(notice.getText()));
                    }
                    if (!CollectionUtils.isEmpty(notices)) {
                        setNoticeBar(texts, avatars);
                        PrefsProvider.getInstance().putString("lastNotice",
                                JSON.toJSONString(notices.get(notices.size() - 1)));
                    }
                }
            }
        });
    }

    /**
     * Filters the configured footer apps down to links the router can handle, shows them, and
     * installs a click dispatcher. filterFooterApps must run first, because it sets the
     * articlesIndex used for the tip badge.
     */
    private void initFooterApps(List<MainFooterApp> apps) {
        List<MainFooterApp> finalApps = filterFooterApps(apps);
        shortCutView = (ShortCutView) findViewById(R.id.shortCutView);
        if (CollectionUtils.isEmpty(finalApps)) {
            shortCutView.setVisibility(View.GONE);
        } else {
            shortCutView.setVisibility(View.VISIBLE);
            shortCutView.setAppsWithDivider(finalApps);
            refreshRedDot();
            shortCutView.setTipVisible(articlesIndex, PrefsProvider.getInstance().getBoolean("is_pull_new_baike", false));
            shortCutView.setOnItemClickListener(new ShortCutView.ItemClickListener() {
                @Override
                public void onItemClick(MainFooterApp item) {
                    // Dispatch order matters. Web links are checked first, then exact coupon and
                    // articles links, then prefixes whose query-stripped path must equal the
                    // schema exactly. A link that matches a prefix but not its exact path does
                    // nothing, and only links matching none of the prefixes reach the generic
                    // router.
                    if (StringUtils.isEmpty(item.getLink())) {
                        return;
                    }

                    /***
                     * http 开头
                     */
                    if (item.getLink().startsWith("http")) {
                        if (!StringUtils.isEmpty(item.getEvent_key())) {
                            AnalyticsLogger.logEvent(MainActivity.this, item.getEvent_key(), "服务器网页友盟统计");
                        }

                        Intent intent = new Intent(MainActivity.this, WebWithShareActivity.class);
                        intent.putExtra("ext_normal1", item.getLink());
                        intent.putExtra("ext_normal3", false);
                        startActivity(intent);
                    }

                    /**
                     * 代金券
                     */
                    else if (item.getLink().equals(getString(R.string.pp_schema_for_coupon))) {
                        AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_COUPON_ID, AnalyticsEventKeys.MAIN_COUPON_LABEL);
                        // onActivityResult answers request 2016 by launching CouponActivity again
                        // in the same way.
                        startIntentForResultIfOnline(new Intent(MainActivity.this, CouponActivity.class), 2016);
                    }

                    /***
                     * 停车百科
                     */
                    else if (item.getLink().equals(getString(R.string.pp_schema_for_pp_articles))) {
                        AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_ARTICLES_ID, AnalyticsEventKeys.MAIN_ARTICLES_LABEL);
                        if (!checkNetwork()) {
                            return;
                        }
                        startActivity(new Intent(MainActivity.this, ParkingBaikeActivity.class));
                    }

                    /***
                     * 钱包:充值
                     */
                    else if (item.getLink().startsWith(getString(R.string
                            .pp_schema_for_wallet_main))) {
                        String url = parseSchemaPath(item.getLink());
                        if (getString(R.string.pp_schema_for_wallet_main).equals(
                                url)) {
                            AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_WALLET_ID, AnalyticsEventKeys.MAIN_WALLET_LABEL);
                            Intent intent = new Intent(MainActivity.this,
                                    WalletRchgActivity.class);
                            // onActivityResult answers request 2009 by opening the wallet recharge
                            // screen.
                            startIntentForLogin(intent, 2009);
                        }
                    }

                    /**
                     * 奖励金
                     */
                    else if (item.getLink().startsWith(getString(R.string.pp_schema_for_reward))) {
                        String url = parseSchemaPath(item.getLink());
                        if (getString(R.string.pp_schema_for_reward).equals(url)) {
                            AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_REWARD_ID, AnalyticsEventKeys.MAIN_REWARD_LABEL);
                            // onActivityResult answers request 2014 by opening BoundsActivity; the
                            // fuel entry below works the same way with 2012 and OilWearActivity.
                            startIntentForLogin(new Intent(MainActivity.this, BoundsActivity.class), 2014);
                        }
                    }

                    /***
                     * 记油钱
                     */
                    else if (item.getLink().startsWith(getString(R.string.pp_schema_for_cal))) {
                        String url = parseSchemaPath(item.getLink());
                        if (getString(R.string.pp_schema_for_cal).equals(url)) {
                            AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_OIL_WEAR_ID, AnalyticsEventKeys.MAIN_OIL_WEAR_LABEL);
                            startIntentForLogin(new Intent(MainActivity.this, OilWearActivity.class), 2012);
                        }
                    }

                    /***
                     * 车辆保险
                     */
                    else if (item.getLink().startsWith(getString(R.string.pp_schema_for_car_insurance))) {
                        String url = parseSchemaPath(item.getLink());
                        if (getString(R.string.pp_schema_for_car_insurance).equals(
                                url)) {
                            openCarInsurance();
                        }
                    }

                    /**
                     * 违章查询
                     */
                    else if (item.getLink().startsWith(getString(R.string.pp_schema_for_car_violation))) {
                        String url = parseSchemaPath(item.getLink());
                        if (getString(R.string.pp_schema_for_car_violation).equals(
                                url)) {
                            AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_VIOLATION_ID, AnalyticsEventKeys.MAIN_VIOLATION_LABEL);
                            openViolationQuery();
                        }
                    }

                    /**
                     * 汽车用品
                     */
                    else if (item.getLink().startsWith(getString(R.string.pp_schema_for_car_store))) {
                        String url = parseSchemaPath(item.getLink());
                        if (getString(R.string.pp_schema_for_car_store).equals(
                                url)) {
                            AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_CAR_STORE_ID, AnalyticsEventKeys.MAIN_CAR_STORE_LABEL);
                            openVehicleStore();
                        }
                    } else {
                        routeStrategy.open(item.getLink());
                    }
                }
            });
        }
    }

    /**
     * Keeps, in input order, the apps whose link is non-empty and handled by the router, and
     * records where the articles entry lands among them. Null or empty input gives an empty list.
     */
    private List<MainFooterApp> filterFooterApps(List<MainFooterApp> apps) {
        List<MainFooterApp> finalApps = new ArrayList<>();
        if (CollectionUtils.isEmpty(apps)) {
            return finalApps;
        }
        for (int i = 0; i < apps.size(); i++) {
            MainFooterApp app = apps.get(i);
            if (StringUtils.isEmpty(app.getLink())) {
                continue;
            }

            if (!routeStrategy.canHandle(app.getLink())) {
                continue;
            }

            finalApps.add(app);
            if (app.getLink().equals(getString(R.string.pp_schema_for_pp_articles))) {
                // The index is taken after adding, so it counts only kept entries: inputs [web,
                // unsupported, articles] give 1.
                articlesIndex = finalApps.size() - 1;
            }
        }
        return finalApps;
    }

    /**
     * 去掉链接中的参数部分,全角问号按半角处理
     */
    private String parseSchemaPath(String link) {
        String path = link.replace("？", "?");
        if (path.contains("?")) {
            String[] array = path.split("[?]");
            path = array[0];
        }
        return path;
    }

    /**
     * 车辆保险
     */
    private void openCarInsurance() {
        // Without config or a URL, the feature is reported as unavailable instead of opening an
        // empty page.
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        if (baseInfo == null || StringUtils.isEmpty(baseInfo.getVehicle_insurance_url())) {
            dialogStrategy.showSingleButtonConfirm("我的车险功能暂时不可用", R.string.sure, null);
            return;
        }
        Intent intent = new Intent(this, WebWithShareActivity.class);
        intent.putExtra("ext_normal1", baseInfo.getVehicle_insurance_url());
        intent.putExtra("ext_normal3", false);

        // Opened with request 2015; onActivityResult answers 2015 by calling this method again.
        startIntentForResultIfOnline(intent, 2015);

        String url = "vehicle_insurance";
        // Stores a marker under a key built from the name, with the name itself as the value.
        String key = PrefsProvider.buildKey(url);
        PrefsProvider.getInstance().putString(key, url);
    }

    /**
     * 违章查询
     */
    private void openViolationQuery() {
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        if (baseInfo == null || StringUtils.isEmpty(baseInfo.getVehicle_violation_url())) {
            dialogStrategy.showSingleButtonConfirm("查违章功能暂时不可用", R.string.sure, null);
            return;
        }

        Intent intent = new Intent(this, WebWithShareActivity.class);
        intent.putExtra("ext_normal1", baseInfo.getVehicle_violation_url());
        intent.putExtra("ext_normal3", false);

        // Request 2013 leads back to this method from onActivityResult.
        startIntentForResultIfOnline(intent, 2013);
    }


    /**
     * 汽车用品
     */
    private void openVehicleStore() {
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        // A missing config or store URL shows the unavailable dialog and stops.
        if (baseInfo == null || StringUtils.isEmpty(baseInfo.getVehicle_store_url())) {
            dialogStrategy.showSingleButtonConfirm("汽车用品功能暂时不可用", R.string.sure, null);
            return;
        }

        Intent intent = new Intent(this, WebWithShareActivity.class);
        intent.putExtra("ext_normal1", baseInfo.getVehicle_store_url());
        intent.putExtra("ext_normal3", false);

        // The network check comes after the intent is built but before the marker write and the
        // launch, so nothing is stored while offline. This page starts without a request code.
        if (!checkNetwork()) {
            return;
        }

        String url = "vehicle_store";
        String key = PrefsProvider.buildKey(url);
        PrefsProvider.getInstance().putString(key, url);

        startActivity(intent);
    }

    /**
     * Works like refreshBanners but passes false where refreshBanners passes true as the last
     * setPages argument. When smoothScroll is true it also jumps to index parkingCars.size() − 1,
     * the last of the parking pages at the front of the list; three cars select page 2.
     * smoothScroll may be true only while parkingCars is non-empty.
     */
    private void refreshBannersAndScroll(boolean smoothScroll) {

        LogUtils.log("setBannerSource");
        initBanner();
        this.banner.setPages(new com.cydanex.lib.banner.holder.HolderCreator<AppBannerViewFactory>() {
            @Override
            public AppBannerViewFactory createHolder() {
                return bannerAdapter;
            }
        }, bannerItems, smoothScroll ? parkingCars.size() - 1 : banner.getCurrentItem(), false);
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL,
                getResources()
                        .getDimensionPixelOffset(R.dimen.margin_mid));
        if (CollectionUtils.isEmpty(bannerItems) || bannerItems.size() <= 1) {
            this.banner.setCanLoop(false);
            this.banner.setManualPageable(false);
            this.banner.setPageIndicator(null);
        } else {
            this.banner.setCanLoop(true);
            this.banner.setManualPageable(true);
            this.banner.setPageIndicator(new int[]{R.drawable.pp_banner_dot_selected,
                    R.drawable.pp_banner_dot_unselected});
        }
        if (smoothScroll) {
            System.err.println("设置为: " + (parkingCars.size() - 1));
            this.banner.setcurrentitem(parkingCars.size() - 1);
            System.err.println("设置后: " + banner.getCurrentItem());
        }
    }

    /**
     * Downloads the image with the app_bundle metadata value, runs BitmapUtil.resize with 480,
     * crops to rw×rh and saves the result to destPath. A null bitmap stops before saving. After
     * saving, the matching next-show time (launch for 1002, inner for 1003) is reset to 0.
     * Exceptions are printed, not rethrown.
     */
    private void cacheAdImage(int type, String url, String destPath, int rw, int rh) {
        try {
            Bitmap bitmap = BitmapUtil.resize(NetClient.downloadBytes(this, url,
                    NetworkUtils.getMetaString(this, getString(R.string.app_bundle))), 480);
            if (bitmap == null) {
                return;
            }
            BitmapUtil.save(BitmapUtil.crop(bitmap, rw, rh), destPath);
            if (type == 1002) {
                PrefsProvider.getInstance().putLong("LaunchAdNextShowTime", 0L);
            } else if (type == 1003) {
                PrefsProvider.getInstance().putLong("InnerAdNextShowTime", 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only code 1001 stores the new sync timestamp and parses the rows. Any other code still runs
     * the task with a null list, which it skips.
     */
    private void onCityListResult(NetResult netResult) {
        List<City> cities = null;
        if (netResult.code == 1001) {
            JSONObject jsonObject = JSON.parseObject(netResult.result);
            PrefsProvider.getInstance().putString("FinderParkLasttime",
                    jsonObject.getString("timestamp"));
            cities = JsonUtil.fromJsonArray(jsonObject.getString("rows"),
                    City.class);
        }

        new AdImageTask(1001).execute(cities);
    }

    /**
     * Handles park manager scan results. Code 100 continues according to the mark type
     * handleAction started the scan with: 258 (no stored car location) refreshes the car location
     * button, and 259 opens the park map. Code 200 shows a toast and 300 a dialog, titled when a
     * title exists; other codes only dismiss loading.
     */
    PoiCallback poiResultListener = new PoiCallback() {
        @Override
        public void onPoiResult(PoiResult result) {
            dismissLoading();
            if (result.code == 100) {
                if (result.markType == 258) {
                    refreshCarLocation();
                } else if (result.markType == 259) {
                    openParkMap();
                }
            } else if (result.code == 200) {
                showToastText(result.message);
            } else if (result.code == 300) {
                if (!StringUtils.isEmpty(result.title)) {
                    dialogStrategy.showTitledMessage(result.title, result.message);
                } else {
                    dialogStrategy.showSingleMessage(result.message);
                }
            }
        }
    };

    /**
     * 获取订单失败时,提示用户上报已出场
     */
    @Override
    protected void handleOrderFailure(OrderResult result) {
        // The exit report below uses scanTicket, scanSerial and scanParkUuid, that is, the car
        // from the last parking-page payment. They are empty strings if no such payment has
        // started.
        dismissLoading();
        dialogStrategy.showOptionConfirm("温馨提示",
                "如您的车辆已出场，但仍在停车计费\n请点击“我已出场”上报信息\n(请您放心，期间不会产生停车费)",
                R.string.pp_cancel, R.string.pp_leave, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading(R.string.wait);
                        NetHelper.create(MainActivity.this).deleteParkingEnter(scanTicket,
                                scanSerial,
                                scanParkUuid, "", "",
                                new BeanCallback() {
                                    @Override
                                    public void onBeanResult(BeanResult netResult) {
                                        dismissLoading();
                                        if (netResult.code == 1001) {
                                            LogUtils.log("车辆已经出场去拉取订单信息");
                                            // The refresh runs before the success dialog appears,
                                            // so the carousel updates behind it.
                                            handleParkingRefresh(false);
                                            dialogStrategy.showBoolOptionConfirm("提交成功",
                                                    "已为您更新车辆状态并取消计费\n给您带来不便，请谅解！",
                                                    R.string.pp_ok, null, true);
                                        } else {
                                            if (handleResultError(netResult, false)) {
                                                showToastText(netResult.message);
                                            }
                                        }
                                    }
                                });
                    }
                });

    }

    /**
     * 只要当前页停留,就执行定时拉取逻辑
     */
    private void startOrderPolling() {

        // Cancelling first keeps at most one poll timer alive across repeated resumes.
        stopOrderPolling();
        LogUtils.log("开启定时拉取车辆订单信息任务");
        orderPollTimer = new Timer();
        pollTimerTask = new PollTimerTask();
        // Fixed-delay schedule that runs at once and then every 60 s. Each run posts message 2002,
        // which handleMsg turns into handleParkingRefresh on the main thread.
        orderPollTimer.schedule(pollTimerTask, 0, 60 * 1000);
    }

    /**
     * 检测的最小时间间隔
     */
    private static final int UPTATE_INTERVAL_TIME = 50;
    /**
     * 传感器管理对象
     */
    private SensorManager sensorManager;
    /**
     * 加速传感器
     */
    private Sensor accelerometer;
    /**
     * Vibrates for 300 ms at the start of each accepted shake.
     */
    private Vibrator vibrator;

    /**
     * Only obtains the services. onResume looks up and registers the accelerometer, and onPause
     * unregisters it.
     */
    private void initSensorsAndVibrator() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * 重力感应监听
     */
    private SensorEventListener sensorListener = new SensorEventListener() {

        // 传感器信息改变时执行该方法
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Samples closer together than UPTATE_INTERVAL_TIME (50 ms) are dropped without
            // updating the stored values, so each delta spans at least 50 ms.
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;
            lastUpdateTime = currentUpdateTime;
            // 传感器信息
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // 手机晃动的强度
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // Speed is the change in acceleration per millisecond, times 100. A change of (12, 16,
            // 0) over 50 ms gives 20 / 50 × 100 = 40, which reaches the threshold. The first
            // sample has lastUpdateTime 0, so its interval is huge and its speed close to zero.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                    * deltaZ)
                    / timeInterval * 100;
            // 达到速度阀值，发出提示
            if (speed >= 40) {
                // Sensor callbacks hand off through msgHandler. Message 10 leads to
                // shakeToFindCar, which ignores repeats while a shake is running.
                msgHandler.sendEmptyMessage(10);
            }
        }

        // 传感器精度改变时执行该方法
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Time and axis values of the previous accepted sample; all start at 0.
     */
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * 与定时器绑定,定时发出拉取车辆信息的消息
     */
    class PollTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts message 2002 and leaves all UI and
            // network work to handleMsg.
            msgHandler.sendEmptyMessage(2002);
        }
    }

    // 停止进入页面拉取车辆信息
    private void stopOrderPolling() {

        LogUtils.log("关闭时拉取车辆订单信息任务");

        // Both fields are nulled after cancelling, so a second call only logs.
        if (orderPollTimer != null) {
            orderPollTimer.cancel();
            orderPollTimer = null;
        }

        if (pollTimerTask != null) {
            pollTimerTask.cancel();
            pollTimerTask = null;
        }
    }

    /**
     * 获取车辆信息
     */
    private void fetchParkingCars() {
        // Start time for the round-trip compensation computed in the callback.
        requestStartTime = System.currentTimeMillis();
        NetHelper.create(this).getParkingEnters(new BeanCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onBeanResult(BeanResult result) {
                if (result.code == 1001) {
                    responseTime = System.currentTimeMillis();
                    // Half the round trip in whole seconds. A 3400 ms round trip gives 3400 / 1000
                    // = 3, then 3 / 2 = 1 second added to each car.
                    elapsedSeconds = (responseTime - requestStartTime) / 1000 / 2;
                    parkingCars = (List<ParkingCar>) result.bean;
                    // The server order is reversed before filtering, and this reversed order
                    // becomes the order of the parking pages.
                    Collections.reverse(parkingCars);
                    filterValidCars();
                    updateParkingTimes();
                    // Reset right after use so the compensation is never applied twice to the same
                    // data.
                    elapsedSeconds = 0;
                    syncParkingBanners();
                } else if (result.code == 1002) {
                    // Code 1002 removes every parking page.
                    removeBannersOfType(AppBannerItem.BannerType.PARKING);
                } else if (handleResultError(result, false)) {
                    // For other codes, the cached park list is cleared when handleResultError
                    // returns true.
                    AppApplication.getInstance().dataCacheManager.clearParkList();
                }
            }
        });
    }

    /**
     * Gathers the car of every parking page in carousel order. CarTickTimer changes the returned
     * cars every second, and syncParkingBanners copies fresh data into them.
     */
    private List<ParkingCar> collectParkingCars() {
        List<ParkingCar> cars = new ArrayList<>();
        for (AppBannerItem item : bannerItems) {
            if (item.getType() == AppBannerItem.BannerType.PARKING) {
                cars.add(item.getmParkingCar());
            }
        }
        return cars;
    }

    /**
     * Ignores null cars. Otherwise it logs an analytics event chosen by car status and type, then
     * pays by plate when the car has a ticket and recognition equals 1; in every other case it
     * opens the QR scanner.
     */
    private void onParkingBannerClick(ParkingCar car) {
        if (car == null) {
            return;
        }

        if ("PARKING_FREE".equals(car.getStatus())) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.BANNER_PARKING_FREE_ID, AnalyticsEventKeys.BANNER_PARKING_FREE_LABEL);
        } else if ("PARKING_SAFELY".equals(car.getStatus())) {
            if (ParkingCar.CarType.NORMAL_CAR == car.getCar_type()) {
                if (ParkingCar.PostPaid.open == car.getPostpaid()) {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.BANNER_PARKING_POSTPAID_ID, AnalyticsEventKeys.BANNER_PARKING_POSTPAID_LABEL);
                } else {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.BANNER_PARKING_SAFELY_ID, AnalyticsEventKeys.BANNER_PARKING_SAFELY_LABEL);
                }
            } else {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.BANNER_PARKING_SPECIAL_CAR_ID, AnalyticsEventKeys.BANNER_PARKING_SPECIAL_CAR_LABEL);
            }
        } else if ("PAY_BUFFER_TIME".equals(car.getStatus())) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.BANNER_PAY_BUFFER_ID, AnalyticsEventKeys.BANNER_PAY_BUFFER_LABEL);
        } else if ("PAY_OVER_TIME".equals(car.getStatus())) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.BANNER_PAY_OVER_TIME_ID, AnalyticsEventKeys.BANNER_PAY_OVER_TIME_LABEL);
        }

        if (!StringUtils.isEmpty(car.getParking_ticket()) && car.getRecognition() == 1) {
            showLoading(R.string.pp_pm_get_order);
            // payType 1 is set before payByPlate; the QR and park-list flows set their own values
            // before their calls.
            orderInfo.setPayType(1);
            orderInfo.payByPlate(car.getPark_uuid(), car.getParking_ticket(),
                    "", "AppBannerHolder");
            // Stored for handleOrderFailure, which reports the exit of this same car if fetching
            // its order fails.
            scanTicket = car.getParking_ticket();
            scanSerial = car.getParking_serial();
            scanParkUuid = car.getPark_uuid();
        } else {
            openQrScan();
        }
    }

    /**
     * Asks the server whether the car may leave. Codes 1001, 3402 and 2401 go straight to
     * confirmCarLeft with loading still shown. 1002 opens the complaint page with the car as JSON
     * under request 2017. 0, −500 and −999 show the generic network error, and anything else shows
     * the server message.
     */
    private void requestCarExit(final ParkingCar car) {
        showLoading(R.string.wait);
        NetHelper.create(this).checkParkingArea(car.getPark_uuid(),
                car.getParking_ticket(),
                "banner我要出场按钮", new NetResultListener() {
                    @Override
                    public void onResult(NetResult netResult) {
                        switch (netResult.code) {
                            // 可以出场
                            case 1001:
                                confirmCarLeft(car);
                                break;
                            // 通道异常--->投诉
                            case 1002:
                                dismissLoading();
                                Intent intentParkingComplain = new Intent(MainActivity.this,
                                        ParkingComplainActivity.class);
                                intentParkingComplain.putExtra(ParkingComplainActivity.EXTRA_PARKING_CAR, JSON.toJSONString(car));

                                startActivityForResult(intentParkingComplain, 2017);
                                break;
                            case 3402:
                                confirmCarLeft(car);
                                break;
                            case 2401:
                                confirmCarLeft(car);
                                break;
                            // 网络异常
                            case 0:
                            case -500:
                            case -999:
                                dismissLoading();
                                showToastText(getString(R.string.pp_net_error));
                                break;
                            default:
                                dismissLoading();
                                showToastText(netResult.message);
                                break;
                        }
                    }
                });
    }

    /**
     * Reports the exit. On 1001 it shows a confirmation and refreshes the cars; otherwise it shows
     * the server message when handleResultError allows it. Both paths dismiss the loading view
     * that requestCarExit opened.
     */
    private void confirmCarLeft(final ParkingCar car) {
        NetHelper.create(this).deleteParkingEnter(car.getParking_ticket(), car.getParking_serial(),
                car.getPark_uuid(),
                "", "", new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult netResult) {
                        dismissLoading();
                        if (netResult.code == 1001) {
                            LogUtils.log("车辆已经出场去拉取订单信息");
                            dialogStrategy.showBoolOptionConfirm("提交成功",
                                    "已为您更新车辆状态并取消计费\n" +
                                            "给您带来不便，请谅解！", R.string.pp_ok, new View
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }, true);

                            handleParkingRefresh(false);
                        } else {
                            if (handleResultError(netResult, false)) {
                                showToastText(netResult.message);
                            }
                        }
                    }
                });
    }

    /**
     * 车停哪了按钮展示
     */
    private void refreshCarLocation() {
        // Mode 3 shows one photo from the latest photo record, picked at index
        // CarLocationPhotoIndex (default 0) and decoded from the carport files directory. With no
        // photo infos it falls back to the default button.
        if (carState == 3) {
            // 查看图片
            int count = AppDataStore.getInstance().getLatestPhotoRecordId();

            List<CarPhotoInfo> carLocations = AppDataStore.getInstance().getPhotoInfos(count);

            if (!CollectionUtils.isEmpty(carLocations)) {
                findCarLayout.setVisibility(View.GONE);
                takeCarportLayout.setVisibility(View.VISIBLE);
                findCarLayout.setVisibility(View.GONE);
                takeCarportLayout.setVisibility(View.VISIBLE);
                String filePath = "/data/data/com.elmetia.pp/Files/Carport/" + carLocations.get
                        (PrefsProvider.getInstance().getInt("CarLocationPhotoIndex",
                                0)).getName();
                Bitmap carLocation = BitmapFactory.decodeFile(filePath);
                takeCarportImage.setImageBitmap(carLocation);

                takeCarportText.setText("爱车位置");

            } else {
                showNoCarLocation();
            }
        } else {
            findCarLayout.setVisibility(View.VISIBLE);
            takeCarportLayout.setVisibility(View.GONE);
            findCarImage.setVisibility(View.INVISIBLE);
            carLocationText.setVisibility(View.VISIBLE);
            locationIcon.setVisibility(View.VISIBLE);
            // Text modes read the stored location from the park manager. Mode 1 shows the park
            // plus the POI; other modes show the park plus the floor name and area.
            FinderPoi carLocationInfo = parkManager.lineInfoOf(carState).getCarLocationInfo();
            if (carLocationInfo == null) {
                showNoCarLocation();
            } else {
                carLocationText.setText(carLocationInfo.getPark() + (carState == 1
                        ?
                        carLocationInfo.getPoi() : carLocationInfo.getPoi_floor_name() +
                        carLocationInfo.getArea()));
                findCarText.setText("爱车位置");
            }
        }
    }

    /**
     * Default state: icon and title visible, location text and pin hidden.
     */
    private void showNoCarLocation() {
        findCarLayout.setVisibility(View.VISIBLE);
        takeCarportLayout.setVisibility(View.GONE);
        carLocationText.setVisibility(View.INVISIBLE);
        locationIcon.setVisibility(View.INVISIBLE);
        findCarImage.setVisibility(View.VISIBLE);
        findCarText.setText(getResources().getString(R.string.pp_fc_title));
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sends the version check and passes the raw response body to onUpdateResponse.
     */
    private void checkUpdateFromServer() {
        NetHelper.create(this).postDefault(new NetResultListener() {
            @Override
            public void onResult(NetResult netResult) {
                onUpdateResponse(netResult.responseBody);
            }
        });
    }

    /**
     * Full display height including system decorations, from getRealMetrics (API 17). Comparing
     * the root view height with it tells whether a navigation bar takes space.
     */
    @SuppressLint("NewApi")
    public int getRealScreenHeight() {
        WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Click dispatcher keyed by view id. Every branch logs its analytics event first.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.voice_search:
            case R.id.tv_invoice_search:
                AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_VOICE_SEARCH_ID, AnalyticsEventKeys.MAIN_VOICE_SEARCH_LABEL);
                openSearch(true);
                break;

            case R.id.rl_parkPay:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.MAIN_PARK_PAY_ID, AnalyticsEventKeys.MAIN_PARK_PAY_LABEL);
                if (!CollectionUtils.isEmpty(parkingCars)) {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.MAIN_PARK_PAY_WITH_CARS_ID, AnalyticsEventKeys.MAIN_PARK_PAY_WITH_CARS_LABEL);
                }
                // Logged-out users go to login with request 2003, and onActivityResult answers
                // 2003 by opening the photo picker just as this tap would have.
                if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
                    ImagePicker.getInstance().takePhoto(MainActivity.this, resultCallback);
                } else {
                    startActivityForResult(buildLoginIntent(), 2003);
                }
                break;

            case R.id.rl_takeCarport:
            case R.id.rl_findCar:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.MAIN_FIND_CAR_ID, AnalyticsEventKeys.MAIN_FIND_CAR_LABEL);
                ImagePicker.getInstance().startPlateScan(MainActivity.this, resultCallback);
                break;

            case R.id.rl_findPark:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.MAIN_FIND_PARK_ID, AnalyticsEventKeys.MAIN_FIND_PARK_LABEL);
                // Disabled until the next onResume, so repeated taps cannot start FindParkActivity
                // twice.
                findParkLayout.setEnabled(false);
                intent.setClass(this, FindParkActivity.class);
                intent.putExtra("isLoc", true);
                startActivity(intent);
                break;

            case R.id.et_search:
                openSearch(false);
                AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_SEARCH_ID, AnalyticsEventKeys.MAIN_SEARCH_LABEL);
                break;

            case R.id.head_ibtn_right:
                AnalyticsLogger.logEvent(MainActivity.this, AnalyticsEventKeys.MAIN_PERSONAL_ID, AnalyticsEventKeys.MAIN_PERSONAL_LABEL);
                intent.setClass(this, PersonalActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_pop_collections:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.POP_COLLECTIONS_ID, AnalyticsEventKeys.POP_COLLECTIONS_LABEL);
                Intent intentCollections = new Intent(this, CollectedParkActivity.class);
                startIntentForResultIfOnline(intentCollections, 2003);
                break;

            case R.id.ll_pop_offlinemap:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.POP_OFFLINE_MAP_ID, AnalyticsEventKeys.POP_OFFLINE_MAP_LABEL);
                String is_first_time_open_loc_service = PrefsProvider
                        .getInstance().getString("is_first_time_open_loc_service", "");
                // When the stored flag is empty, the location service starts first and the offline
                // map page opens 500 ms later; otherwise the page opens at once.
                if (StringUtils.isEmpty(is_first_time_open_loc_service)) {
                    try {
                        ServiceHelper.startLocService(MainActivity.this);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this,
                                        BdOfflineActivity.class));

                            }
                        }, 500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                startActivity(new Intent(MainActivity.this, BdOfflineActivity.class));
                break;
            case R.id.ll_pop_freepark:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.POP_FREE_PARK_ID, AnalyticsEventKeys.POP_FREE_PARK_LABEL);
                openParkList(MarkerType.FREE_PARKING);
                break;
            case R.id.ll_pop_gas:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.POP_GAS_ID, AnalyticsEventKeys.POP_GAS_LABEL);
                openParkList(MarkerType.GAS);
                break;
            case R.id.ll_pop_rule:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.POP_RULE_ID, AnalyticsEventKeys.POP_RULE_LABEL);
                Intent intentRecommendRuleActivity = new Intent(this, RecommendRuleActivity.class);
                startActivity(intentRecommendRuleActivity);
                break;
            case R.id.tv_other_1:
            case R.id.tv_other_2:
            case R.id.tv_other_3:
            case R.id.tv_other_4:
                // These four views carry their data in the tag. A nearby entry opens its URL; a
                // parked car gets the exit dialog on the first view and a lock toggle on the
                // others. Untagged views do nothing.
                if (v.getTag() == null) {
                    break;
                }
                if (v.getTag() instanceof NearBy) {
                    NearBy nearBy = (NearBy) v.getTag();
                    if (NearBy.Type.PROMOTION.equals(nearBy.getType())) {
                        AnalyticsLogger.logEvent(this, AnalyticsEventKeys.NEARBY_PROMOTION_ID, AnalyticsEventKeys.NEARBY_PROMOTION_LABEL);
                    } else if (NearBy.Type.INSURANCE.equals(nearBy.getType())) {
                        AnalyticsLogger.logEvent(this, AnalyticsEventKeys.NEARBY_INSURANCE_ID, AnalyticsEventKeys.NEARBY_INSURANCE_LABEL);
                    }

                    routeStrategy.open(nearBy.getUrl());
                    /***
                     * banner 点击
                     */
                } else if (v.getTag() instanceof ParkingCar) {
                    final ParkingCar car = ((ParkingCar) v.getTag());

                    if (v.getId() == R.id.tv_other_1) {
                        dialogStrategy.showLeaveConfirmDialog("温馨提示",
                                "如您的车辆已出场，但仍在停车计费，请点击“我已出场”上报信息 (请放心，期间不会产生停车费）",
                                "取消", "我已出场", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestCarExit(car);
                                    }
                                });
                    } else {
                        toggleCarLock((ParkingCar) v.getTag());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换车辆的锁车状态
     */
    private void toggleCarLock(final ParkingCar car) {

        // Nothing is sent while offline.
        if (!checkNetwork()) {
            return;
        }

        showLoadingText(ResourceHelper.getString(R.string.wait));
        User user = AppApplication.getInstance().dataCacheManager
                .getUser();
        // The request asks for the opposite of the car's current lock state, and the callback uses
        // targetLock to choose between the lock and unlock messages.
        final int targetLock = ParkingCar.LockState.LOCKED == car.getLocking() ?
                ParkingCar.LockState.UN_LOCKED : ParkingCar.LockState.LOCKED;
        NetHelper.create(MainActivity.this).lockParkingCar(user.getIdentity(),
                car.getPark_uuid(),
                car.getParking_serial(), car
                        .getParking_ticket(), targetLock, car.getEnter_time(), new BeanCallback
                        () {
                    @Override
                    public void onBeanResult(BeanResult netResult) {
                        dismissLoading();
                        // A successful lock refreshes the cars and shows the lock dialog; a
                        // successful unlock shows a toast and refreshes.
                        if (ParkingCar.LockState.LOCKED == targetLock) {
                            if (1001 == netResult.code) {
                                handleParkingRefresh(false);
                                dialogStrategy.showLockConfirmDialog();
                            } else if (handleResultError(netResult, false)) {
                                showToastText("锁车失败");
                            }

                        } else {
                            if (1001 == netResult.code) {
                                showToastText("解锁成功");
                                handleParkingRefresh(false);
                            } else {
                                if (handleResultError(netResult, false)) {
                                    showToastText("解锁失败");
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Two back presses within 2000 ms exit. A press at t shows the toast, a second at t+1500
     * exits, and one at t+2500 shows the toast again and restarts the window. During an update
     * download a dialog offers either finishing this activity only or finishing and stopping the
     * update service; otherwise every activity in the stack is finished.
     */
    public void handleBackExit() {
        if (lastBackPressTime == -1) {
            showToastText(getString(R.string.pp_main_prompt_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            if (UpdateService.downloading) {
                dialogStrategy.showTwoButtonConfirm(
                        getString(R.string.pp_prompt_stop_download),
                        R.string.pp_background_download, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        }, R.string.pp_confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                                ServiceHelper
                                        .stopUpdateService(getApplicationContext());
                            }
                        }
                );
            } else {
                ActivityStack.getInstance().finishAll();
            }
        } else {
            showToastText(getString(R.string.pp_main_prompt_exit));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set while the base class runs its
        // creation.
        skipStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        setupStatusBar();

        setPageTag("MainActivity");
        System.currentTimeMillis();

        // The order, dialog and card strategies are created before any view setup or request that
        // uses them.
        initOrderStrategy();
        initDialogStrategy();
        initCardStrategy();

        screenWidth = ScreenUtils.getScreenWidth(this);
        // First usable height, without the status bar. The shake offsets below are derived from it
        // before computeLayoutHeights replaces it on resume.
        screenHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this);

        captureMidOffset = captureUnderOffset = captureTopOffset = (int) (screenHeight / 2f);

        laoding0 = (ImageView) findViewById(R.id.loading_iv_top);
        laoding1 = (ImageView) findViewById(R.id.loading_iv_bottm);

        captureTopLayout = (LinearLayout) findViewById(R.id.id_linear_capture_top);
        captureUnderLayout = (LinearLayout) findViewById(R.id.id_linear_capture_under);

        finishAfterLogin = false;

        fetchUnreadMessages();
        checkNewArticles();
        initView();
        initReportClick();
        initBanner();
        // The park manager and order listeners are attached before any request can call back into
        // them.
        parkManager = new FindCarManager(this, "MainActivity");
        parkManager.setListener(poiResultListener);
        orderInfo.setListener(orderResultListener);
        channelCode = "QRScanActivity";

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.pp_net_error);
        }
        // The debt and balance checks need a logged-in user; parking polling for that user starts
        // in onResume.
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            fetchParkingPayDebt();
            fetchUniformBalance();
        }

        // Besides showing cached weather, this starts the home config, city-list and weather
        // requests.
        loadCachedWeather();

        // 摇一摇相关
        initSensorsAndVibrator();
        // 申请所需权限，都已授予后开始定位（路由 8、2）
        ImagePicker.getInstance().requestAllPermissions(this, resultCallback);

        // Shows the cached notice at once, or requests notices when there is none. The fetch after
        // it always asks for fresh ones, so without a cache two requests go out.
        setNoticeBar(null, null);
        fetchNotices();

        // The ticker runs for 1000×60×60×24×10 = 864,000,000 ms, that is ten days, ticking every
        // second. After that onFinish does nothing and parking times stop advancing.
        carTickTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker, the location service, both poll timers and the park manager tasks
        // started for this page.
        super.onDestroy();

        if (carTickTimer != null) {
            carTickTimer.cancel();
        }

        ServiceHelper.stopLocService(this);
        stopPolling();

        AppApplication.getInstance().dataCacheManager.unregisterWxApi();
        parkManager.cancelTasks();

        if (null != searchParkPop) {
            searchParkPop.release();
            throw null;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Each pass compares the root height with the real screen height, and only a change from
        // the previous pass recomputes the centre block with the initView formula. The first pass
        // with no navigation bar returns early, because both flags start false.
        lastNavBarShown = navBarShown;
        if (findViewById(R.id.parent).getHeight() == getRealScreenHeight()) {
            navBarShown = false;
            if (!lastNavBarShown) {
                return;
            }
            System.out.println("onGlobalLayout--两次导航栏不一样");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centerMainLayout.getLayoutParams();
            int w = ScreenUtils.getScreenWidth(this);
            int bannerHeight = (int) (w / 1.95) + ScreenUtils.dp2px(this, 48);
            layoutParams.width = w;
            if (ScreenUtils.hasNavigationBar(this)) {
                layoutParams.height = ScreenUtils.getScreenHeight(this)
                        - getResources().getDimensionPixelSize(R.dimen.pp_50dp) - bannerHeight
                        - ScreenUtils.getStatusBarHeight(this);
            } else {
                layoutParams.height = ScreenUtils.getScreenHeight(this)
                        - getResources().getDimensionPixelSize(R.dimen.pp_50dp) - bannerHeight
                        - ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this);
            }
            centerMainLayout.setLayoutParams(layoutParams);
        } else {
            navBarShown = true;
            if (lastNavBarShown) {
                return;
            }
            System.out.println("onGlobalLayout--两次导航栏不一样");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centerMainLayout.getLayoutParams();
            int w = ScreenUtils.getScreenWidth(this);
            int bannerHeight = (int) (w / 1.95) + ScreenUtils.dp2px(this, 48);
            layoutParams.width = w;
            if (ScreenUtils.hasNavigationBar(this)) {
                layoutParams.height = ScreenUtils.getScreenHeight(this)
                        - getResources().getDimensionPixelSize(R.dimen.pp_50dp) - bannerHeight
                        - ScreenUtils.getStatusBarHeight(this);
            } else {
                layoutParams.height = ScreenUtils.getScreenHeight(this)
                        - getResources().getDimensionPixelSize(R.dimen.pp_50dp) - bannerHeight
                        - ScreenUtils.getStatusBarHeight(this) + ScreenUtils.getNavigationBarHeight(this);
            }
            centerMainLayout.setLayoutParams(layoutParams);
        }
        System.out.println("onGlobalLayout....");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling, the accelerometer, the notice cycle and the layout listener are all stopped
        // here and started again in onResume, keeping each pair balanced.
        isResumed = false;

        stopOrderPolling();

        unregisterSensor();

        switchGroup.stopCycle();

        findViewById(R.id.parent).getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onRelease disables touch before opening voice search, and it is re-enabled here on
        // return.
        if (!pullScrollView.isTouchable()) {
            pullScrollView.setViewTouchable(true);
        }

        isResumed = true;
        System.currentTimeMillis();
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            // Starts polling with an immediate first fetch.
            startOrderPolling();

            final Intent extra = getIntent();
            // The renewal runs only once, and only when the launching intent carries
            // ext_is_month_card_recharge.
            if (handleMonthCardRecharge && extra != null && extra.getBooleanExtra(
                    "ext_is_month_card_recharge", false)) {
                renewMonthCard(extra.getStringExtra("plate"), extra.getStringExtra
                        ("park_uuid"));
                handleMonthCardRecharge = false;
            }
        }

        registerSensor();

        refreshReportPrompt();

        // On the first resume only, the update check runs when the current time is past
        // AppCancelUpdateNextTime, the network is up and no download is running. Before that time
        // the inner advert check runs instead.
        if (firstResume) {
            firstResume = false;
            final long nextTime = PrefsProvider.getInstance().getLong("AppCancelUpdateNextTime", 0);

            if (System.currentTimeMillis() > nextTime) {
                if (NetworkUtils.isNetworkAvailable(this) && !UpdateService.downloading) {
                    checkUpdateFromServer();
                }
            } else {
                checkInnerAd();
            }
        }
        // Re-read on each resume before the car location button is refreshed.
        carState = parkManager.defaultCarType();
        refreshCarLocation();
        findParkLayout.setEnabled(true);
        refreshRedDot();
        if (shortCutView != null) {
            shortCutView.setTipVisible(articlesIndex, PrefsProvider.getInstance().getBoolean
                    ("is_pull_new_baike", false));
        }
        switchGroup.start();
        findViewById(R.id.parent).getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Runs after the layout listener is added but before the next layout pass. On the first
        // resume the root height can still be 0, which selects the second scrollRange branch.
        computeLayoutHeights();
    }

    /**
     * Sets screenHeight and the scroll distance for the header fade. The base part is twice the
     * width scaled by 80/375: at 1080 px that is (int)230.4 = 230, doubled to 460. If the root
     * fills the real screen a 15dp margin is added; otherwise the content height minus 30dp is
     * added.
     */
    private void computeLayoutHeights() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            screenHeight = ScreenUtils.getScreenHeight(this);
        } else {
            screenHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight
                    (this);
        }

        if ((findViewById(R.id.parent).getHeight()) == getRealScreenHeight()) {
            scrollRange = (int) (ScreenUtils.getScreenWidth(MainActivity.this) /
                    375f * 80) * 2 + ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp);
        } else {
            scrollRange = (int) (ScreenUtils.getScreenWidth(MainActivity.this) /
                    375f * 80) * 2 + (ScreenUtils.getContentHeight(MainActivity.this) - ResourceHelper
                    .getDimensionPixelSize(R.dimen
                            .pp_30dp));
        }
    }

    /**
     * Registers the listener at SENSOR_DELAY_GAME. On a device without an accelerometer no
     * listener is registered and shaking does nothing.
     */
    private void registerSensor() {
        if (null != sensorManager) {
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (null != accelerometer) {
            // 注册listener，第三个参数是检测的精准度
            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void unregisterSensor() {
        if (null != sensorManager) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private void checkInnerAd() {
        showInnerAd();
    }

    /**
     * Shows the cached inner advert when its image file exists, the current time lies strictly
     * between the start and expiry dates, and AdPolicy allows it for the stored next-show value.
     * It then records the show time.
     */
    private void showInnerAd() {
        if (launchingInnerAd) {
            return;
        }
        launchingInnerAd = true;
        if (AppApplication.getInstance().dataCacheManager.baseInfo != null &&
                !StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo
                        .getApp_inner_ad().getImage_url())) {

            // The cache file name is the MD5 of the image URL plus .png, the same name
            // loadHomeConfig downloads to.
            String path = "/data/data/com.elmetia.pp/Files/Advance/InnerAd/" + HashUtils.md5
                    (AppApplication.getInstance().dataCacheManager.baseInfo
                            .getApp_inner_ad().getImage_url()) + ".png";

            long nowMillis = System.currentTimeMillis();
            long end = AppApplication.getInstance().dataCacheManager.baseInfo
                    .getApp_inner_ad().getExpire_date();
            long start = AppApplication.getInstance().dataCacheManager.baseInfo
                    .getApp_inner_ad().getStart_date();

            if (FileUtils.fileExists(path) && nowMillis < end && nowMillis > start
                    && AdPolicy.isAdShowable(AppApplication.getInstance().dataCacheManager.baseInfo
                    .getApp_inner_ad().getPloy(), PrefsProvider.getInstance().getLong("InnerAdNextShowTime", 0))) {
                dialogStrategy.showInnerAdDialog(path, AppApplication.getInstance().dataCacheManager.baseInfo
                        .getApp_inner_ad().getDetail_url(), false);
                MobclickAgent.onEvent(MainActivity.this, getString(R.string.inner_app_ad_show));
                PrefsProvider.getInstance().putLong("InnerAdNextShowTime",
                        DateUtils.nowMillis());
            }
        }
    }

    /**
     * 用请求耗时补偿各车辆的计时
     */
    private void updateParkingTimes() {
        // Returns when there are no cars or the compensation rounded down to 0, which happens for
        // any round trip under 2 s.
        if (CollectionUtils.isEmpty(parkingCars) || elapsedSeconds <= 0) {
            return;
        }

        int elapsedInt = (int) elapsedSeconds;
        for (ParkingCar c : parkingCars) {
            // Adds the compensation and applies the same state changes as the ticker: 1 s of free
            // time left plus 2 s added gives −1 and switches the car to PARKING_SAFELY. Here an
            // expired buffer always moves to PAY_OVER_TIME, while the ticker also checks
            // recognition.
            c.setParking_time(c.getParking_time() + elapsedInt);
            // 免费时间范围状态
            if ("PARKING_FREE".equals(c.getStatus())) {

                c.setRemain_free_time(c.getRemain_free_time() - elapsedInt);
                if (c.getRemain_free_time() <= 0) {
                    c.setStatus("PARKING_SAFELY");
                }
                // 缓冲时间
            } else if ("PAY_BUFFER_TIME".equals(c
                    .getStatus())) {
                c.setRemain_buffer_time(c.getRemain_buffer_time() - elapsedInt);
                c.setOver_time(c.getOver_time() + elapsedInt);
                if (c.getRemain_buffer_time() <= 0) {
                    c.setStatus("PAY_OVER_TIME");
                }
                // 超时时间
            } else if ("PAY_OVER_TIME".equals(c.getStatus())) {
                c.setOver_time(c.getOver_time() + elapsedInt);
            }
        }
    }

    /**
     * Replaces parkingCars with only the cars whose isExistStatus is true, keeping the reversed
     * order.
     */
    private void filterValidCars() {
        List<ParkingCar> newList = new ArrayList<>();
        for (ParkingCar c : parkingCars) {
            if (c.isExistStatus()) {
                newList.add(c);
            }
        }
        parkingCars = newList;
    }

    /**
     * 车辆列表未变化时只更新数据,否则重建停车 banner
     */
    private void syncParkingBanners() {
        // No valid cars means every parking page is removed.
        if (CollectionUtils.isEmpty(parkingCars)) {
            removeBannersOfType(AppBannerItem.BannerType.PARKING);
            return;
        }
        List<ParkingCar> cars = collectParkingCars();
        // When tickets and lock states match, fresh data is copied into the existing page cars by
        // index. The carousel is not rebound, so the visible page stays where it is.
        if (!parkingListChanged(cars, parkingCars)) {
            for (int i = 0; i < cars.size(); i++) {
                cars.get(i).setParkingCar(parkingCars.get(i));
            }
            return;
        }
        // Otherwise every parking page is replaced by new pages inserted at the front in
        // parkingCars order, and the carousel rebinds and jumps to the last parking page.
        removeBannersOfType(AppBannerItem.BannerType.PARKING);
        List<AppBannerItem> items = new ArrayList<>();
        for (ParkingCar car : parkingCars) {
            AppBannerItem item = new AppBannerItem(AppBannerItem.BannerType.PARKING);
            item.setmParkingCar(car);
            items.add(item);
        }
        bannerItems.addAll(0, items);
        refreshBannersAndScroll(true);
    }

    /**
     * Compares two car lists by an in-order fingerprint of each car's ticket and lock state;
     * changes in status, time or other fields do not count. Different null-ness or different sizes
     * count as changed. [A locked, B] against [B, A locked] differs, because the concatenations
     * differ.
     */
    private boolean parkingListChanged(List<ParkingCar> parkingCaches, List<ParkingCar>
            validParkingCars) {

        if (parkingCaches != null && validParkingCars == null)
            return true;
        if (parkingCaches == null && validParkingCars != null)
            return true;
        if (parkingCaches.size() != validParkingCars.size())
            return true;

        StringBuffer oldMM5 = new StringBuffer();
        for (ParkingCar car : parkingCaches) {
            oldMM5.append(car.getParking_ticket());
            if (car.getLocking() != null) {
                oldMM5.append(car.getLocking());
            }
        }
        String oldMD5 = HashUtils.md5(oldMM5.toString());

        StringBuffer newMM5 = new StringBuffer();
        for (ParkingCar car : validParkingCars) {
            newMM5.append(car.getParking_ticket());
            if (car.getLocking() != null) {
                newMM5.append(car.getLocking());
            }
        }
        String newMD5 = HashUtils.md5(newMM5.toString());
        return !oldMD5.equals(newMD5);
    }

    /**
     * 未登录时移除停车 banner 并停止轮询,否则拉取车辆信息
     */
    private void handleParkingRefresh(boolean refresh) {
        // Logged-out users lose all parking pages and all polling stops; logged-in users get a
        // fresh car fetch.
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        if (!user.isLogin()) {
            removeBannersOfType(AppBannerItem.BannerType.PARKING);
            stopPolling();
            return;
        }

        fetchParkingCars();
    }

    /**
     * Removes every page of the given type and rebinds the carousel only when at least one page
     * was removed.
     */
    private void removeBannersOfType(AppBannerItem.BannerType type) {
        List<AppBannerItem> list = new ArrayList<>();
        for (AppBannerItem item : bannerItems) {
            if (item.getType() == type) {
                list.add(item);
            }
        }
        if (!CollectionUtils.isEmpty(list)) {
            bannerItems.removeAll(list);
            refreshBanners();
        }
    }

    private void stopPolling() {
        LogUtils.log("关闭定时拉取车辆订单信息任务");
        // Unlike stopOrderPolling, this also cancels carPollTimer.
        if (carPollTimer != null) {
            carPollTimer.cancel();
            carPollTimer = null;
        }
        if (orderPollTimer != null) {
            orderPollTimer.cancel();
            orderPollTimer = null;
        }

        if (pollTimerTask != null) {
            pollTimerTask.cancel();
            pollTimerTask = null;
        }
    }

    /**
     * The report button shows only with a non-blank check-in purpose, a logged-in user, network,
     * and a balance not yet reported. Without config nothing changes. checkinPurpose is also the
     * argument that submitCheckin sends.
     */
    private void refreshReportPrompt() {
        if (AppApplication.getInstance().dataCacheManager.baseInfo == null) {
            return;
        }

        checkinPurpose = AppApplication.getInstance().dataCacheManager.baseInfo
                .getReward_checkin_purpose();
        if (StringUtils.isBlank(checkinPurpose)
                || !AppApplication.getInstance().dataCacheManager.getUser().isLogin() || !checkNetwork()) {
            hideReportView();
        }
        // 已上报的情况
        else if (AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance()
                .isReport()) {
            hideReportView();
        } else {
            showReportView();
        }
    }

    private void showReportView() {
        if (reportView.getVisibility() == View.VISIBLE) {
            return;
        }
        reportView.setVisibility(View.VISIBLE);
    }

    private void hideReportView() {
        if (reportView.getVisibility() == View.GONE) {
            return;
        }
        reportView.setVisibility(View.GONE);
    }

    private void fetchUnreadMessages() {
        NetHelper.create(this).getUnreadCount(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult netResult) {
                // Acts only when the code is 1001 and a message is present. It stores a flag and
                // the unread count before refreshing the badge.
                if (netResult.code == 1001 && netResult.message != null) {
                    int unread = ((JSONObject) netResult.bean).getIntValue("unread");
                    PrefsProvider.getInstance().putBoolean("is_pull_unread_message", unread > 0);
                    PrefsProvider.getInstance().putInt("unread_number_about_article_message", unread);
                    refreshRedDot();
                }
            }
        });
    }

    /**
     * Asks for articles newer than last_bake_timestamp and sets is_pull_new_baike only when code
     * 1001 returns a non-empty list. The code test comes first, so the list cast runs only on
     * 1001.
     */
    private void checkNewArticles() {
        long lastTime = PrefsProvider.getInstance().getLong("last_bake_timestamp", 0L);
        NetHelper.create(this).getArticles(lastTime, (short) 1, 1, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult netResult) {
                PrefsProvider.getInstance().putBoolean("is_pull_new_baike",
                        netResult.code == 1001 && ((List) netResult.bean).size() > 0);
                if (shortCutView != null) {
                    shortCutView.setTipVisible(articlesIndex,
                            PrefsProvider.getInstance().getBoolean("is_pull_new_baike", false));
                }
                refreshRedDot();
            }
        });
    }

    /**
     * On 1001 with a non-null bean, shows a prompt whose button opens the parking history with
     * that payment's id as pay_id.
     */
    private void fetchParkingPayDebt() {
        NetHelper.create(this).getPayDebt(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult netResult) {
                if (netResult.code == 1001) {
                    Object bean = netResult.bean;
                    if (bean != null) {
                        final long payId = ((JSONObject) bean).getLong("id");
                        dialogStrategy.showSingleButtonConfirm("您有一笔停车费扣款失败请及时补缴，以免影响您下次停车",
                                R.string.pp_check_detail, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        routeStrategy.open(getString(R.string.pp_schema_for_parking_histories)
                                                + "?pay_id=" + payId);
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Stores the balance on the cached user and re-evaluates the report button, which depends on
     * the balance's report state.
     */
    private void fetchUniformBalance() {
        NetHelper.create(MainActivity.this).getUniformBalance(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult netResult) {

                if (netResult.code == 1001) {
                    User user = AppApplication.getInstance().dataCacheManager.getUser();
                    user.setUniformBalance((UniformBalance) netResult.bean);
                    AppApplication.getInstance().dataCacheManager.setUser(user);

                    refreshReportPrompt();
                } else if (handleResultError(netResult, false)) {
                    showToastText(netResult.message);
                }
            }
        });
    }

    /**
     * Finds the newest event time among ads with status 1 and compares it with the stored time:
     * newer sets the new-bonus flag, older clears it, equal leaves it. Stored 100 with ads (150,
     * status 1) and (200, status 0) stores 150 and sets the flag. No ads resets both values.
     * baseInfo must already be loaded.
     */
    private void updateBonusRedDot() {
        List<AppBannerAd> list = AppApplication.getInstance().dataCacheManager.baseInfo
                .getApp_bonus_ads();

        if (CollectionUtils.isEmpty(list)) {
            PrefsProvider.getInstance().putBoolean("is_new_bonus_added", false);
            PrefsProvider.getInstance().putLong("last_bonus_ads_time", 0);
            refreshRedDot();
        } else {
            long oldTime = PrefsProvider.getInstance().getLong("last_bonus_ads_time", 0);
            long newTime = 0;
            for (int i = 0; i < list.size(); i++) {

                if (newTime < list.get(i).getEvent_time()) {
                    if (list.get(i).getStatus() == 1) {
                        newTime = list.get(i).getEvent_time();
                    }
                }
            }
            PrefsProvider.getInstance().putLong("last_bonus_ads_time", newTime);

            if (newTime > oldTime) {
                PrefsProvider.getInstance().putBoolean("is_new_bonus_added", true);
            } else if (newTime < oldTime) {
                PrefsProvider.getInstance().putBoolean("is_new_bonus_added", false);
            }
            refreshRedDot();
        }

    }

    /**
     * The card strategy decides the badge on the person button for this key.
     */
    private void refreshRedDot() {
        cardStrategy.bindVisibility("MainActivity__iv_right_menu_tip");
    }

    /**
     * Any result without data is ignored whatever its request or result code, so flows that return
     * no intent do not continue.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final
    Intent data) {

        // 请求取消
        if (data == null) {
            return;
        }

        // Results are handled after a 200 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (requestCode) {
                    case 1: {
                        if (resultCode == RESULT_OK) {
                            searchParkPop.restoreState(data.getExtras());
                            throw null;
                        }
                        break;
                    }
                    /***
                     * 充值
                     */
                    case 2009: {
                        Intent intentWalletRchg = new Intent(MainActivity.this,
                                WalletRchgActivity.class);
                        startActivity(intentWalletRchg);
                        break;
                    }

                    /***
                     * 缴纳停车费(扫码)
                     */
                    case 1001:
                        // QR results: result code 1000 trims and submits the scanned code, and
                        // 3001 opens manual plate entry.
                        if (resultCode == 1000) {
                            scanCode = data.getStringExtra("result").trim();
                            scanType = data.getIntExtra("type", 0);
                            submitScannedCode();
                            // 手动查询
                        } else if (resultCode == 3001) {
                            Intent intentAddCarToPayActivity = new Intent(MainActivity.this,
                                    AddCarToPayActivity.class);
                            intentAddCarToPayActivity.putExtra("ext_normal1",
                                    "PayByPlateActivity");
                            startActivity(intentAddCarToPayActivity);
                        }
                        break;

                    case 2002: {
                        // Request 2002 comes from openParkList and queries the order with the
                        // stored scan code and type.
                        fetchCarOrder();
                        break;
                    }
                    case 2012: {
                        Intent intentOilWearActivity = new Intent(MainActivity.this,
                                OilWearActivity.class);
                        startActivity(intentOilWearActivity);
                        break;
                    }

                    case 2013: {
                        openViolationQuery();
                        break;
                    }
                    case 2014: {
                        Intent intentBoundsActivity = new Intent(MainActivity.this,
                                BoundsActivity.class);
                        startActivity(intentBoundsActivity);
                        break;
                    }
                    case 2015: {
                        openCarInsurance();
                        break;
                    }
                    case 2016: {
                        Intent intent = new Intent(MainActivity.this, CouponActivity.class);
                        startIntentForResultIfOnline(intent, 2016);
                        break;
                    }
                    case 2017: {
                        dialogStrategy.showBoolOptionConfirm("提交成功",
                                "已为您更新车辆状态并取消计费\n给您带来不便，请谅解！",
                                R.string.pp_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, true);
                        break;
                    }

                    case 2003: {
                        ImagePicker.getInstance().takePhoto(MainActivity.this, resultCallback);
                        break;
                    }

                    case 2004: {
                        // Returning from the nearby list allows the next shake search.
                        canSearchNearby = true;
                        break;
                    }

                    case 2010: {
                        startActivity(new Intent(MainActivity.this, ParkHistoryActivity.class));
                        break;
                    }

                    default:
                        break;
                }
            }
        }, 200);

    }

    private void fetchCarOrder() {
        // payType 3 is set before queryOrder; the banner flow uses 1.
        showLoading(R.string.pp_pm_get_order);
        orderInfo.setPayType(3);
        orderInfo.queryOrder(scanCode, scanType);
    }

    /**
     * Runs on the main thread for messages posted by the sensor listener (10) and the poll task
     * (2002).
     */
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 10: {
                shakeToFindCar();
                break;
            }
            // 收到轮询定时器拉取
            case 2002: {
                LogUtils.log("定时去拉取停车信息了");
                handleParkingRefresh(true);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Continues flows after permission routes. Route 1 opens the scanner, 8 requests all
     * permissions again, and 2 starts location only when granted and still held. Route 3 opens the
     * find-car page, 5 continues the update check or explains why it cannot, and 7 starts voice
     * recognition in the search popup if one exists.
     */
    @Override
    public void onRouteResult(int route, boolean success) {

        // 扫码
        if (route == 1) {
            openQrScan();
            return;
        }
        // 获取所有权限
        if (route == 8) {
            LogUtils.log("获取所有权限=" + success);
            ImagePicker.getInstance().requestAllPermissions(MainActivity.this, resultCallback);
            return;
        }
        // 获取定位权限
        if (route == 2) {
            LogUtils.log("定位权限=" + success);
            if (success && hasLocationPermission()) {
                ServiceHelper.startLocService(this);
            }
            return;
        }
        if (route == 3) {
            Intent intent = new Intent(this, FindCarActivity.class);
            startActivity(intent);
            return;
        }
        // 文件读写权限
        if (route == 5) {
            if (success) {
                // 检查版本更新
                checkAppUpdate();
            } else {
                if (AppApplication.getInstance().dataCacheManager.updateInfo != null && AppApplication.getInstance().dataCacheManager.updateInfo.needUpdate()) {
                    dialogStrategy.showIconMessage("读写权限被禁用，无法更新新版本。" + "\n" +
                            "请至手机设置中为「PP停车」开启读写权限。", R.string.sure);
                }
            }
            LogUtils.log("文件读写权限=" + success);
            return;
        }
        // 录音权限
        if (route == 7) {
            if (success) {
                if (searchParkPop != null) {
                    searchParkPop.startVoiceRecognition();
                }
                return;
            }
            showToastText("录音权限被禁用");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // For the all-permissions request 8, the base handling runs only when exactly nine
        // permissions were granted; a partial grant only logs.
        if (requestCode == 8) {
            LogUtils.log("已经授权权限:" + JSON.toJSONString(permissions));
            if (permissions.size() == 9) {
                super.onPermissionsGranted(requestCode, permissions);
            }
            return;
        }
        super.onPermissionsGranted(requestCode, permissions);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and routed through the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * loadHomeConfig runs whatever the result code.
     */
    private void fetchHomeConfig() {
        NetHelper.create(MainActivity.this).getAppConfig(new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult netResult) {
                loadHomeConfig();
            }
        });
    }

    private void loadHomeConfig() {
        // A single try covers every step. An exception in an early step skips everything after
        // it, including the city list, banners and footer.
        try {

            // loadBaseConfig fills baseInfo, which every later step in this block reads.
            AppApplication.getInstance().dataCacheManager.loadBaseConfig(this);
            List<Channel> channels = AppApplication.getInstance().dataCacheManager.baseInfo
                    .getChannels();

            if (channels != null) {
                // Channels are marked with basic 1 before saveChannels2 copies that value into the
                // stored copies.
                for (Channel c : channels) {
                    c.setBasic(1);
                }
            }
            saveChannels2(channels);

            // 启动页缓存图片
            if (AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad() != null
                    && !StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad()
                    .getImage_url()) && AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad()
                    .getShow_duration() > 0) {
                // The poster is cached only when it has a non-blank image URL and a positive show
                // duration. Its file name is the MD5 of the URL plus .png, and the download URL
                // gets 1080x1920 appended. An existing file skips the download, and no poster
                // clears the poster directory.
                String fileName = HashUtils.md5(AppApplication.getInstance().dataCacheManager.baseInfo
                        .getApp_launch_ad().getImage_url()) + ".png";

                if (!FileUtils.fileExists("/data/data/com.elmetia.pp/Files/Advance/Poster/" +
                        fileName)) {
                    new AdImageTask(1002).execute
                            ("/data/data/com.elmetia.pp/Files/Advance/Poster/" + fileName,
                                    AppApplication.getInstance().dataCacheManager.baseInfo
                                            .getApp_launch_ad
                                                    ().getImage_url() + "1080x1920");
                }
            } else {

                FileUtils.clearDirectoryAt("/data/data/com.elmetia.pp/Files/Advance/Poster");
            }

            // 弹窗图片
            if (AppApplication.getInstance().dataCacheManager.baseInfo.getApp_inner_ad() == null
                    || StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getApp_inner_ad()
                    .getImage_url())) {
                // No inner advert clears its directory. Otherwise the image is downloaded once per
                // URL, without a size suffix.
                FileUtils.clearDirectoryAt("/data/data/com.elmetia.pp/Files/Advance/InnerAd");
            } else {
                String fileName = HashUtils.md5(AppApplication.getInstance().dataCacheManager.baseInfo
                        .getApp_inner_ad().getImage_url()) + ".png";
                if (!FileUtils.fileExists("/data/data/com.elmetia.pp/Files/Advance/InnerAd/" + fileName)) {
                    new AdImageTask(1003).execute
                            ("/data/data/com.elmetia.pp/Files/Advance/InnerAd/" + fileName,
                                    AppApplication.getInstance().dataCacheManager.baseInfo
                                            .getApp_inner_ad
                                                    ().getImage_url());
                }
            }

            // 城市列表
            fetchCityList();

            // Advert pages are appended after whatever weather and parking pages already exist.
            List<AppBannerAd> ads = AppApplication.getInstance().dataCacheManager.baseInfo
                    .getApp_banner_ads();
            if (!CollectionUtils.isEmpty(ads)) {
                for (int i = 0; i < ads.size(); i++) {
                    AppBannerItem item = new AppBannerItem(
                            AppBannerItem.BannerType.ADVERT);
                    item.setAppBannerAd(ads.get(i));

                    bannerItems.add(item);
                }
                refreshBanners();
            }

            List<JDBannerItem> footerAds = AppApplication.getInstance().dataCacheManager.baseInfo
                    .getApp_footer_ads();
            if (CollectionUtils.isEmpty(footerAds)) {
                System.out.println("===========================================================空");
            } else {
                System.out.println(JSON.toJSONString(footerAds));
                System.out.println("===========================================================不为空");
            }

            // Footer ads already marked in preferences are filtered out before the footer ad list
            // is built.
            List<JDBannerItem> unreadAds = filterAdsByRead(footerAds);
            if (CollectionUtils.isEmpty(unreadAds)) {
                System.out.println("===========================================================过滤之后空");
            } else {
                System.out.println(JSON.toJSONString(unreadAds));
                System.out.println("===========================================================过滤之后不为空");
            }
            updateBonusRedDot();
            initFooterApps(AppApplication.getInstance().dataCacheManager.baseInfo
                    .getApp_footer_apps());
            initShortCutBanner(unreadAds);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps items without a uuid and items whose footer key has no stored value. Null or empty
     * input is returned as given.
     */
    private List<JDBannerItem> filterAdsByRead(List<JDBannerItem> list) {

        if (CollectionUtils.isEmpty(list)) {
            return list;
        }
        List<JDBannerItem> finalList = new ArrayList<>();
        for (JDBannerItem item : list) {
            String id = item.getUuid();
            if (!StringUtils.isEmpty(id)) {
                String formatKey = PrefsProvider.buildFooterKey(id);
                String content = PrefsProvider.getInstance().getString(formatKey, "");
                if (StringUtils.isEmpty(content)) {
                    finalList.add(item);
                }
            } else {
                finalList.add(item);
            }
        }
        return finalList;
    }

    private void fetchLocationWeather() {
        // Reads the cached location and sends 'latitude,longitude' with language zh-CN; the
        // location must already be set.
        currentLocation = AppApplication.getInstance().dataCacheManager.location;
        NetHelper.create(this).discoverLiving("zh-CN",
                currentLocation.getLatitude() + "," +
                        currentLocation.getLongitude(), 1, new NetResultListener() {
                    @Override
                    public void onResult(NetResult netResult) {
                        handleWeatherResult(netResult);
                    }
                });
    }

    /**
     * Code 1001 caches the raw JSON along with today's day of month, which loadCachedWeather
     * compares on the next start. Other codes mark the weather page as failed.
     */
    private void handleWeatherResult(NetResult netResult) {
        if (netResult.code == 1001) {
            PrefsProvider.getInstance().putString("Weather", netResult.result);
            PrefsProvider.getInstance().putString("LastGetWeatherTimeOnlyDay",
                    DateUtils.formatTime(System.currentTimeMillis(), "dd"));
            locationWeather = JsonUtil.fromJson(netResult.result, LocationWeather.class);

            updateWeatherBanner(LocationWeather.Status.SUCCESSFUL);

        } else {
            updateWeatherBanner(LocationWeather.Status.FAIL);
        }
    }

    /**
     * Builds a new weather page. Existing weather data is always shown as successful; otherwise a
     * blank object carries the given status. The page replaces an existing weather page, or goes
     * before the first advert, or is appended after a final parking page. [P1, P2, A1] becomes
     * [P1, P2, W, A1] and [P1, P2] becomes [P1, P2, W].
     */
    private void updateWeatherBanner(LocationWeather.Status status) {
        AppBannerItem item = new AppBannerItem(AppBannerItem.BannerType.WEATHER);

        if (locationWeather != null && locationWeather.getWeather() != null) {
            locationWeather.setStatus(LocationWeather.Status.SUCCESSFUL);
        } else {
            locationWeather = new LocationWeather();
            locationWeather.setStatus(status);
        }

        item.setLocationWeather(locationWeather);
        if (CollectionUtils.isEmpty(bannerItems)) {
            bannerItems.add(item);
        } else {
            for (int i = 0; i < bannerItems.size(); i++) {
                AppBannerItem target = bannerItems.get(i);
                if (target.getType() == AppBannerItem.BannerType.WEATHER) {
                    bannerItems.set(i, item);
                    break;
                } else if (target.getType() == AppBannerItem.BannerType.ADVERT) {
                    bannerItems.add(i, item);
                    break;
                } else if (target.getType() == AppBannerItem.BannerType.PARKING) {
                    if (i == (bannerItems.size() - 1)) {
                        bannerItems.add(item);
                        break;
                    }
                }
            }
        }

        refreshBanners();
    }

    /**
     * Handles a tapped search result. The Poi comes from the view tag, history entries log an
     * extra event, and the place is saved to history before the park page opens with it.
     */
    public void itemClick(View view) {
        LogUtils.log("搜索列表点击事件");
        MobclickAgent.onEvent(MainActivity.this, getString(R.string.search_parking));
        Poi poi = (Poi) view.getTag();
        if (poi != null && poi.isFromDataBase) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.SEARCH_HISTORY_POI_ID, AnalyticsEventKeys.SEARCH_HISTORY_POI_LABEL);
        }
        saveRecentPoi(poi);
        Intent intent = new Intent(this, FindParkActivity.class);
        intent.putExtra("park_detail", poi);
        intent.putExtra("type", MarkerType.REAL_TIME);
        intent.putExtra("from", FindParkActivity.ParkListFrom.MAIN);
        startActivity(intent);

    }

    /**
     * Reacts to broadcast actions. 102 and 103 set logoutFlag, which picks the shake branch in
     * playWaggleBack; 106 and 107 follow map loading for this page only; 802 and 1105 refresh
     * parked cars; 1108 drops all car data and polling; 200 to 202 follow the update download.
     */
    @Override
    public void handleAction(int action, Intent intent) {
        super.handleAction(action, intent);
        System.out.println("action=" + action);
        switch (action) {
            case 102: {
                logoutFlag = true;
                fetchLocationWeather();
                break;
            }
            case 103: {
                logoutFlag = false;
                break;
            }
            // 查找停车
            case 106: {
                // Only actions tagged for this page are handled. Sub-code 100 with GPS on starts
                // scan task 258 when no car location is stored and 259 otherwise, and
                // poiResultListener picks the follow-up from that number.
                if (intent.getStringExtra("tag_action").equals("MainActivity")) {
                    int code = intent.getIntExtra("extra_data", 0);
                    switch (code) {
                        case 100:
                            if (NetworkUtils.isGpsEnabled(MainActivity.this)) {
                                showLoading(R.string.map_loading_prompt);
                                if (parkManager.getCarLocation() == null) {
                                    parkManager.startScanTask(258, scanCode);
                                } else {
                                    parkManager.startScanTask(259, scanCode);
                                }
                            } else {
                                dismissLoading();
                            }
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
            }
            case 107: {
                if (intent.getStringExtra("tag_action").equals("MainActivity")) {
                    showLoading(R.string.map_loading_prompt);
                }
                break;
            }

            /**
             * 进出场推送
             */
            case 802: {
                LogUtils.log("收到推送出入场消息去拉取车辆订单信息");
                // Push updates are ignored unless the router reports this page as current and it
                // is resumed; in that case the next poll picks up the change.
                if (!pageTag.equals(routeStrategy.getCurrentActivityName())) {
                    return;
                }
                if (isResumed) {
                    handleParkingRefresh(false);
                }
                break;
            }
            case 1105: {
                ImagePicker.getInstance().requestAllPermissions(MainActivity.this, resultCallback);
                LogUtils.log("网络重新连接去拉取车辆订单信息");
                handleParkingRefresh(false);
                break;
            }
            case 1108: {
                // Null cars make syncParkingBanners remove every parking page before polling
                // stops.
                parkingCars = null;
                syncParkingBanners();
                stopPolling();
                break;
            }

            /***
             * 版本更新
             */
            case 200: {
                showLoadingDialog("已下载：" + intent.getIntExtra("ext_normal1", 0) + "%", false, false);
                break;
            }
            case 201: {
                dismissLoading();
                // 201 installs the downloaded file whose path is in ext_normal2.
                ApkInstaller.installApk(new File(intent.getStringExtra("ext_normal2")), MainActivity.this);
                break;
            }
            case 202: {
                showToast(R.string.pp_net_error);
                dismissLoading();
                break;
            }
            default:
                break;
        }
    }


    /**
     * Needs network. It sends the cached location with the marker type and uses request 2002,
     * which onActivityResult follows with fetchCarOrder.
     */
    private void openParkList(MarkerType markerType) {
        if (!checkNetwork()) {
            return;
        }
        Intent intent = new Intent(this, ParkListActivity.class);
        intent.putExtra("ext_normal1", FindParkActivity.ParkListTo.SEARCH_POP);
        intent.putExtra("lat", AppApplication.getInstance()
                .dataCacheManager.location.getLatitude());
        intent.putExtra("lng", AppApplication.getInstance()
                .dataCacheManager.location.getLongitude());
        intent.putExtra("type", markerType);
        startActivityForResult(intent, 2002);
    }

    private void openParkMap() {
        Intent intent = new Intent(MainActivity.this, ParkMapActivity.class);
        intent.putExtra("ext_normal1", 2);
        intent.putExtra("ext_normal2", 1);
        startActivity(intent);
    }

    private void openSearch(boolean voice) {
        // While MyRecognizer.isInited is true no search page opens; the request is dropped, not
        // queued.
        if (MyRecognizer.isInited) {
            System.out.println("startSearchActivity:语音资源未能正常释放请等待");
            return;
        }
        Intent intent = new Intent(this, SearchActivity.class);
        if (voice) {
            intent.putExtra("ext_normal1", true);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Clears canSearchNearby until the result or the return from the list. Sends longitude before
     * latitude, with the last saved range and period (defaults 1.0 and 1).
     */
    void searchNearbyParks() {
        canSearchNearby = false;
        showLoading(R.string.wait);
        float range = PrefsProvider.getInstance().getFloat("LastAreaRule", 1.0f);
        int period = PrefsProvider.getInstance().getInt("LastTimeRule", 1);

        double lng = AppApplication.getInstance().dataCacheManager.location.getLongitude();
        double lat = AppApplication.getInstance().dataCacheManager.location.getLatitude();

        NetHelper.create(this).getParkSuggestions(lng, lat, range, period, false, 2,
                new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult netResult) {
                        handleNearbyResult(netResult);
                    }
                });
    }

    /**
     * Ignored while a shake is running. Otherwise it vibrates, cuts a screenshot at half of
     * screenHeight into the two static halves, shows them on the overlay and plays the split
     * animation.
     */
    private void shakeToFindCar() {
        if (isShaking) {
            return;
        }
        MobclickAgent.onEvent(MainActivity.this, getString(R.string.main_shake_count));
        isShaking = true;
        vibrator.vibrate(300);
        splitScreenshot(ScreenShotUtils.captureScreen(this), (int) (screenHeight / 2f));

        laoding0.setImageBitmap(topHalfBitmap);
        laoding1.setImageBitmap(bottomHalfBitmap);
        waggleLayout.setVisibility(View.VISIBLE);

        playWaggleAnimation();
    }

    /**
     * Moves the top half up and the bottom half down by two fifths of their offsets, together,
     * over 300 ms, with a sound at the start. 400 ms after the top animation ends, playWaggleBack
     * runs.
     */
    private void playWaggleAnimation() {
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(captureTopLayout, "translationY", 0,
                (-(captureTopOffset) / 5f * 2));
        topAnimator.setRepeatMode(2);
        ValueAnimator underAnimator = ObjectAnimator.ofFloat(captureUnderLayout, "translationY",
                0, captureUnderOffset
                        / 5f * 2);
        underAnimator.setRepeatMode(2);

        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();

        topAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                UiUtils.playAsset(MainActivity.this, "waggle.mp3");

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playWaggleBack();
                    }
                }, 400);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }
        });

        set.play(topAnimator).with(underAnimator);
        set.setDuration(300);
        set.start();
    }


    /**
     * Moves both halves back over 300 ms, then hides the overlay. With logoutFlag false it runs
     * the GPS check, and if GPS is on a location-failed dialog appears whose cancel clears
     * isShaking. With logoutFlag true it clears isShaking and, if online, searches nearby parks
     * unless a search is still pending.
     */
    private void playWaggleBack() {
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(captureTopLayout, "translationY", (-(captureTopOffset) / 5f * 2), 0);
        topAnimator.setRepeatMode(2);

        ValueAnimator underAnimator = ObjectAnimator.ofFloat(captureUnderLayout, "translationY", captureUnderOffset / 5f * 2, 0);
        underAnimator.setRepeatMode(2);

        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        topAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                waggleLayout.setVisibility(View.GONE);
                if (!logoutFlag) {
                    if (checkGpsEnabled(true)) {
                        dialogStrategy.showConfirmWithCancel("提示", "位置获取失败，请检查定位服务是否正常", new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isShaking = false;
                            }
                        });
                    }
                    return;
                } else {
                    isShaking = false;
                    if (!checkNetwork()) {
                        return;
                    }
                    if (canSearchNearby) {
                        searchNearbyParks();
                    } else {
                        showToastText("正在搜索附近停车场");
                    }
                }
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }
        });
        set.play(topAnimator).with(underAnimator);
        set.setDuration(300);
        set.start();
    }


    /**
     * 把屏幕截图分成2份
     *
     * @param topRectH 上半部分的高度
     */
    private void splitScreenshot(Bitmap screenShot, int topRectH) {
        try {
            // With screenHeight 1800 and a cut at 900, the top half covers rows 0–899 and the
            // bottom half rows 900–1799. Failures are printed and leave the previous halves in
            // place.
            topHalfBitmap = Bitmap.createBitmap(screenShot, 0, 0, screenWidth, topRectH);
            bottomHalfBitmap = Bitmap.createBitmap(screenShot, 0, topRectH, screenWidth,
                    screenHeight - topRectH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查GPS状态
     */
    private boolean checkGpsEnabled(boolean checkDate) {
        // With GPS off it shows the settings prompt and returns false: every time when checkDate
        // is true, otherwise only when the stored day of month differs from today. Cancelling the
        // prompt clears isShaking. With GPS on it returns true.
        String lastCheckTime = PrefsProvider.getInstance().getString("LasttimeShowGpsDialog", "");
        if (!NetworkUtils.isGpsEnabled(this)
                && (checkDate || !DateUtils
                .formatTime(System
                        .currentTimeMillis(), "dd")
                .equals(lastCheckTime))
                ) {
            PrefsProvider.getInstance().putString("LasttimeShowGpsDialog",
                    DateUtils.formatTime(System.currentTimeMillis(), "dd"));
            dialogStrategy
                    .showDismissableConfirm(
                            getString(R.string.pp_prompt_open_gps),
                            R.string.pp_cancel, R.string.pp_open,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    isShaking = false;
                                }
                            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * 保存最近浏览过的停车地点信息
     *
     * @param poi
     */
    void saveRecentPoi(Poi poi) {
        // An entry with the same name is deleted and saved again; for a new name, trimPoiHistory
        // runs before the save.
        if (AppDataStore.getInstance().hasPoiHistory(
                poi.getName())) {
            AppDataStore.getInstance().deletePoiHistory(
                    poi.getName());
        } else {
            AppDataStore.getInstance().trimPoiHistory();
        }
        AppDataStore.getInstance().savePoiHistory(poi);
    }

    /**
     * 随滚动距离渐变标题栏与状态栏颜色,并旋转下拉标记
     */
    @Override
    public void onScroll(int scrollY) {

        // The offset is clamped to [0, scrollRange + shortCutBannerHeight] and turned into an
        // alpha. A range of 500 with no footer ads and scrollY 250 gives 0.5, which rotates the
        // flag by 90° and paints the header and status bar with that alpha over the fixed RGB.
        int topY = 0;
        if (scrollY < 0) {
            topY = 0;
        } else if (scrollY > (scrollRange + shortCutBannerHeight)) {
            topY = scrollRange + shortCutBannerHeight;
        } else {
            topY = scrollY;
        }

        // The raw, unclamped value is kept for the check-in spread animation.
        this.scrollY = scrollY;
        float alpha = topY * 1f /
                (scrollRange + shortCutBannerHeight);

        if (alpha > 1) {
            alpha = 1f;
        }

        float angle = alpha * 180;

        rotateView(slideFlagImage, angle);

        statusColor = "#" + HexUtil.alphaToHex(alpha) + "00BF70";
        headLayout.setBackgroundColor(Color.parseColor(statusColor));

        // Lollipop and later set the status bar colour directly; older versions use the tint
        // manager made in setupStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(statusColor));
        } else {
            statusBarTint.setStatusBarTintColor(Color.parseColor(statusColor));
        }
    }

    /**
     * 下拉后打开语音搜索
     */
    @Override
    public void onRelease() {
        // Touch stays blocked until onResume re-enables it, so the gesture cannot fire twice
        // during the 250 ms wait before voice search opens.
        pullScrollView.setViewTouchable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openSearch(true);
            }
        }, 250);
    }

    /**
     * 绕自身中心旋转
     */
    private void rotateView(ImageView view, float degree) {
        // Pivot at the view's centre so it rotates in place. Before layout, width and height are 0
        // and the pivot would sit at the corner.
        view.setPivotX(view.getWidth() / 2);
        view.setPivotY(view.getHeight() / 2);
        view.setRotation(degree);
    }

    /**
     * KitKat sets the translucent flag. Lollipop and later clear it again and lay out under a
     * transparent status bar instead; older versions get a tint manager starting at colour 0.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            statusBarTint = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(0);
        }
    }

    /**
     * OR-ing adds the translucent flag and AND-ing with its complement removes it; the attributes
     * are then written back to take effect.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (on) {
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(attributes);
    }

    /**
     * Null or empty bodies are ignored. A required update triggers a permission request whose
     * route 5 result calls checkAppUpdate; otherwise the inner advert is considered.
     */
    protected void onUpdateResponse(byte[] responseBody) {
        if (responseBody != null && responseBody.length > 0) {
            LogUtils.logLong(new String(responseBody));
            AppApplication.getInstance().dataCacheManager.updateInfo = JsonUtil.fromJson(new String
                    (responseBody),
                    Update.class);
            if (AppApplication.getInstance().dataCacheManager.updateInfo.needUpdate()) {
                ImagePicker.getInstance().request(this, resultCallback);
            } else {
                checkInnerAd();
            }
        }
    }

    /**
     * Forced updates get a single-button dialog and others a later/now choice; nothing happens
     * without pending update info.
     */
    private void checkAppUpdate() {
        if (AppApplication.getInstance().dataCacheManager.updateInfo != null && AppApplication
                .getInstance()
                .dataCacheManager.updateInfo.needUpdate()) {
            if (AppApplication.getInstance().dataCacheManager.updateInfo.isForce()) {
                showForcedUpdate(AppApplication.getInstance().dataCacheManager.updateInfo);
            } else {
                showOptionalUpdate(AppApplication.getInstance().dataCacheManager.updateInfo);
            }
        }
    }

    private void showForcedUpdate(final Update update) {
        // The message is the release note, a blank line, then the version label and number. The
        // update service receives the app name plus version as the file name, the MD5 hash and
        // !isForce, which is false here.
        String msg = update.getNote() + "\n\n" + getString(R.string.pp_version) + update.getVer();
        dialogStrategy.showWarningConfirm(getString(R.string.version_update), msg,
                R.string.update_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isSdcardMounted()) {
                            ServiceHelper.startUpdateService(MainActivity.this, update.getUrl(),
                                    getString(R.string
                                            .pp_app_name) + update.getVer(), update.getMd5_hash(), !update.isForce
                                            ());
                        } else {
                            showToastText(getString(R.string.pp_more_none_sdcard));
                        }
                    }
                });
    }

    private void showOptionalUpdate(final Update update) {
        // "Later" records the current time under AppCancelUpdateNextTime, which the next first
        // onResume reads, and then considers the inner advert. "Now" starts the download if
        // storage is mounted.
        String msg = update.getNote() + "\n\n" + getString(R.string.pp_version) + update.getVer();
        dialogStrategy.showTitledTwoButtonConfirm(getString(R.string.version_update), msg, R.string
                .update_after, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInnerAd();
                PrefsProvider.getInstance().putLong("AppCancelUpdateNextTime",
                        DateUtils.nowMillis());
            }
        }, R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isSdcardMounted()) {
                    ServiceHelper.startUpdateService(MainActivity.this, update.getUrl(),
                            getString(R.string
                                    .pp_app_name) + update.getVer(), update.getMd5_hash(), !update.isForce
                                    ());
                } else {
                    showToastText(getString(R.string.pp_more_none_sdcard));
                }
            }
        });
    }

    /**
     * 签到上报结果
     */
    private void handleCheckinResult(BeanResult netResult) {
        // Code 1001 sets IsOpenEvaluteDialog and plays the spread animation offset by the current
        // scroll. A null bean hides the button, clears the check-in flag and reports today's
        // check-in. Otherwise the new combo is stored, the button refreshed, the message shown,
        // and any link opened 500 ms later.
        dismissLoading();
        if (netResult.code == 1001) {
            PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
            spreadView.spread(true, -scrollY);
            if (netResult.bean == null) {
                hideReportView();
                AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().setReward_checkin_flag(0);
                showToastText("今日已签到\n积分领取成功");
            } else {
                User user = AppApplication.getInstance().dataCacheManager.getUser();
                user.getUniformBalance().setReward_checkin_flag(0);
                ReportInfo reportInfo = (ReportInfo) netResult.bean;
                user.getUniformBalance().setReward_checkin_combo(reportInfo.getCombo());
                AppApplication.getInstance().dataCacheManager.setUser(user);
                refreshReportPrompt();
                showToastText(StringUtils.isBlank(reportInfo.getMessage()) ? getString(R.string
                        .pp_report_successful) : reportInfo.getMessage());

                final ReportInfo report = reportInfo;
                if (!StringUtils.isBlank(report.getLink()) && !StringUtils.isBlank(report.getLink()
                )) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            routeStrategy.open(report.getLink());
                        }
                    }, 500);
                }
            }
        } else {
            if (handleResultError(netResult, false)) {
                showToastText(netResult.message);
            }
        }

    }

    private void submitScannedCode() {
        // Uses the code and type stored from the scan result.
        showLoading(R.string.pp_pm_get_order);
        orderInfo.payByScanning(scanCode, scanType);
    }

    private void openQrScan() {
        Intent intent = new Intent();
        intent.putExtra("ext_normal1", 1);
        intent.setClass(this, QRScanActivity.class);
        // onActivityResult reads request 1001 back.
        startActivityForResult(intent, 1001);
    }

    /**
     * refreshReportPrompt sets checkinPurpose whenever it shows the button, so the value sent here
     * matches the shown button.
     */
    private void submitCheckin() {
        showLoading(R.string.wait);
        NetHelper.create(MainActivity.this).getBonusReport(checkinPurpose, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult netResult) {
                handleCheckinResult(netResult);
            }
        });
    }

    /**
     * On 1001 the bean is a map, and a null nearest_rows means no parks are nearby. The list goes
     * to the nearby page together with the optional cheapest entry, under request 2004, whose
     * return re-enables searching. Failures re-enable searching at once, and 1002 shows the same
     * no-parks message.
     */
    private void handleNearbyResult(BeanResult netResult) {
        dismissLoading();
        if (netResult.code == 1001) {
            Map map = (Map) netResult.bean;
            if (map.get("nearest_rows") == null) {
                showToastText("您附近未找到停车场");
                return;
            }
            List<Poi> nearestPois = (List<Poi>) map.get("nearest_rows");

            Intent intent = new Intent(MainActivity.this, NearbyParkListActivity.class);
            intent.putExtra("ext_normal1", (Serializable) nearestPois);
            if (map.get("cheapest") != null) {
                intent.putExtra("ext_normal2", (Poi) map.get("cheapest"));
            }
            startActivityForResult(intent, 2004);
            overridePendingTransition(0, 0);
        } else {
            canSearchNearby = true;
            if (netResult.code == 1002) {
                showToastText("您附近未找到停车场");
            } else {
                showToastText(netResult.message);
            }
        }
    }


    /**
     * Ten-day countdown used only for its one-second onTick, which advances the times of every
     * parking page on the main thread without any network call.
     */
    class CarTickTimer extends CountDownTimer {

        public CarTickTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Collected anew on each tick, so pages added or removed since the last tick are
                // included.
                List<ParkingCar> cars = collectParkingCars();
                for (ParkingCar car : cars) {
                    if (car == null) {
                        continue;
                    }

                    // Adds one second per tick, with the same transitions as updateParkingTimes:
                    // remaining free time 1 becomes 0 and switches the car to PARKING_SAFELY.
                    car.setParking_time(car.getParking_time() + 1);
                    // 免费时间范围状态

                    if ("PARKING_FREE".equals(car
                            .getStatus())) {
                        car.setRemain_free_time(car.getRemain_free_time() - 1);
                        if (car.getRemain_free_time() <= 0) {
                            car.setStatus("PARKING_SAFELY");
                        }

                        // 缓冲时间
                    } else if ("PAY_BUFFER_TIME"
                            .equals(car.getStatus())) {
                        car.setRemain_buffer_time(car
                                .getRemain_buffer_time() - 1);
                        car.setOver_time(car.getOver_time() + 1);
                        // When the buffer runs out, a recognised car (recognition 1) moves to
                        // PAY_OVER_TIME and any other car loses its page. The removal edits
                        // bannerItems, not the local list being iterated.
                        if (car.getRemain_buffer_time() <= 0) {
                            // 如果识别到 进入超时状态
                            if (car.getRecognition() == 1) {
                                car.setStatus("PAY_OVER_TIME");
                            }
                            // 否则移除该车辆的banner
                            else {
                                removeParkingBanner(car);
                            }
                        }

                        // 超时时间
                    } else if ("PAY_OVER_TIME"
                            .equals(car.getStatus())) {
                        car.setOver_time(car.getOver_time() + 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /** Removes the car's banners: those with its formatted ticket, or its own when it has none. */
    private void removeParkingBanner(ParkingCar car) {
        String ticketFormated = car.getParking_ticket_formated();
        List<AppBannerItem> sub = new ArrayList<AppBannerItem>();
        for (AppBannerItem item : bannerItems) {
            if (item.getType() == AppBannerItem.BannerType.PARKING) {
                // The identity match applies even when the car has a formatted ticket, and the
                // ticket match also removes other pages with the same ticket. A car without a
                // ticket can match only itself.
                if (item.getmParkingCar() == car || ticketFormated != null && ticketFormated.equals(item.getmParkingCar()
                        .getParking_ticket_formated())) {
                    sub.add(item);
                }
            }
        }
        // Rebinds the carousel only when something was removed.
        if (!CollectionUtils.isEmpty(sub)) {
            bannerItems.removeAll(sub);
            refreshBanners();
        }
    }

}

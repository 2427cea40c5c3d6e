/*
 * Shows a list of places near a coordinate taken from the starting Intent, for the marker type
 * also passed in, and sends item taps to navigation, a detail screen or the map screen. Gas,
 * shopping and charging types are paged through the Baidu nearby POI search and go into
 * parkAdapter via handlePoiResult. All other types are paged through NetHelper.getNearbyPois and
 * go into taggedParkAdapter via handleParkListResult. Both paths share pageNum, which each
 * non-empty page moves forward, and the list footer calls loadParks again for the next page. A
 * collapsible distance panel and two sort buttons change searchScale or sortMode, clear the tagged
 * list, reset pageNum to 1 and reload.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.dradaza.adapters.PoiListAdapter;
import com.dradaza.adapters.ParkingPoiAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Poi;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class ParkListActivity extends BaseActivity {

    TextView titleText2;

    TextView rightHeadText;

    TextView maskView;

    SwipeMenuListView parkListView;

    PoiListAdapter parkAdapter;

    ParkingPoiAdapter taggedParkAdapter;

    /**
     * Created in initPoiSearch and released in onDestroy; it stays null until onCreate reaches
     * initPoiSearch.
     */
    private PoiSearch poiSearch;
    private MarkerType markerType;
    private RelativeLayout hiddenLayout;
    private TextView addressText;
    private RelativeLayout parksListLayout;

    /**
     * Read from the "ext_normal1" extra and null when that extra is absent; itemClick uses it to
     * choose between returning a result, opening the detail screen or starting FindParkActivity.
     */
    private FindParkActivity.ParkListTo listSource;

    private TextView distanceText1;
    private TextView distanceText2;
    private TextView distanceText3;
    private TextView distanceText4;
    private TextView distanceText5;

    private RelativeLayout hideLayout;

    private LinearLayout selectLayout;

    private ImageView arrowImage;

    private TextView distanceText;

    /**
     * True from the start of the expand animation until the end of the collapse animation; onClick
     * and onKeyDown read it to decide whether a tap or back press should only close the panel.
     */
    private boolean expanded;

    private TextView firstDistanceText;

    private TextView firstPriceText;

    private RelativeLayout titleLayout2;

    /**
     * Taken from the "lat" and "lng" extras, defaulting to 0 when missing; every search and the
     * reverse geocode are centred here.
     */
    double latitude;
    double longitude;

    /**
     * Parallel lists: option i (1 to 5) uses element i - 1 of each for its row view and its header
     * label.
     */
    List<TextView> distanceTexts;
    List<String> distanceLabels;

    /**
     * A size in dp, converted by dp2px when expanding; the open panel's target height is dp2px(44
     * * 4 + 6), that is dp2px(182).
     */
    int itemHeight = 44;

    int panelItemCount = 4;

    com.readystatesoftware.systembartint.SystemBarTintManager statusBarTint = null;

    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiDetailResult(PoiDetailResult arg0) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult arg0) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult arg0) {

        }

        // Only list results are acted on; detail and indoor results are received and dropped.
        @Override
        public void onGetPoiResult(PoiResult arg0) {
            dismissLoading();
            handlePoiResult(arg0, markerType);
        }
    };

    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {
            if (arg0 != null) {
                if (arg0.error == SearchResult.ERRORNO.NO_ERROR) {
                }
            }
        }

        // Fills the address header with the reverse-geocoded address, or with a fixed failure
        // message when the result is null or carries an error.
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
            if (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
                addressText.setText(arg0.getAddress());
            } else {
                addressText.setText("获取地理位置失败");
            }
        }
    };

    private void navigateToEntrance(Poi park) {
        if (!checkNetwork()) {
            return;
        }

        // A hint is shown only when parkingStrategy.startNavigation returns false.
        LatLng loc = park.getLatLng();
        if (!parkingStrategy.startNavigation(loc, park.getName())) {
            String title = park.getName();
            popStrategy.showPopup(parksListLayout, hiddenLayout,
                    parkingStrategy.buildPopItems("导航到 " + title + " 的入口"),
                    parkingStrategy.navTypeClickListener);
        }
    }

    /**
     * Created with the activity; its listener is attached in requestReverseGeocode and it is
     * destroyed in onDestroy.
     */
    private GeoCoder geoCoder = GeoCoder.newInstance();

    /**
     * One-based number of the next page to request. The server request receives it as is, while
     * the Baidu search receives pageNum - 1, so the first Baidu request asks for page 0.
     */
    private int pageNum = 1;
    /**
     * Page size for server requests; a page with fewer items than this marks the last page. Baidu
     * searches use a page capacity of 20 instead.
     */
    private int pageSize = 10;

    private long lastClickTime = 0;

    /**
     * Radius scale sent to the server, equal to the selected label in kilometres: 0.5 for 500m, 1
     * for 1km, up to 5 for 5km.
     */
    private float searchScale = 1;

    /**
     * 2 is set by the distance-first sort button and 1 by the price-first button; it starts at 2,
     * matching the bold distance text that bindViews sets.
     */
    private int sortMode = 2;

    /**
     * One-based index of the chosen distance option; it starts at 2 ("1km"), which matches
     * searchScale = 1.
     */
    private int selectedDistanceIndex = 2;

    /**
     * Converts one page of Baidu POI results into Poi models tagged with the given type and
     * appends them to parkAdapter.
     */
    private void handlePoiResult(PoiResult poiResult, MarkerType type) {
        parkListView.onFooterRefreshComplete();
        dismissLoading();
        // An empty page returns without advancing pageNum, so the next footer refresh asks for the
        // same page again.
        if (common.collection.util.CollectionUtils.isEmpty(poiResult.getAllPoi())) {
            return;
        }

        List<Poi> parks = new ArrayList<Poi>();
        for (PoiInfo poi : poiResult.getAllPoi()) {
            Poi park = new Poi();
            park.setBid(poi.uid);
            park.setName(poi.name);
            park.setAddress(poi.address);
            park.setLatitude(poi.location.latitude);
            park.setLongitude(poi.location.longitude);
            park.setMarkerType(type);
            parks.add(park);
        }
        parkAdapter.addItems(parks);

        // Advanced only after items were added. For example, the first search sends Baidu page 0
        // and leaves pageNum at 2, so the next search sends page 1.
        pageNum++;
    }

    /**
     * Derives the charge flag: free_parking == 1 gives 0, otherwise a null usual_fee gives -1 and
     * any fee gives 1. The free flag wins even when a fee is present.
     */
    private void setChargeInfo(Poi mPopuPark) {
        if (mPopuPark.getFree_parking() == 1) {
            mPopuPark.setCharge(0);
        } else {
            if (mPopuPark.getUsual_fee() == null) {
                mPopuPark.setCharge(-1);
            } else {
                mPopuPark.setCharge(1);
            }
        }
    }

    /**
     * Collapses the panel from its current height to 0 over 250 ms and rotates the arrow back when
     * the animation starts. expanded is cleared only at the end, so taps during the collapse still
     * see the panel as open.
     */
    private void animateSelectPanel(int index) {
        ValueAnimator animator = ValueAnimator.ofInt(
                ((RelativeLayout.LayoutParams) selectLayout.getLayoutParams()).height, 0);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Class<Integer> clz = Integer.class;
                int height = clz.cast(animation.getAnimatedValue());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectLayout.getLayoutParams();
                params.height = height;
                selectLayout.setLayoutParams(params);

                // Overlay opacity follows the panel height divided by 176 (44 * 4); for example, a
                // height of 88 gives 0.5.
                float alpha = height * 1.0f / (itemHeight * panelItemCount);
                selectLayout.setVisibility(View.VISIBLE);
                hideLayout.setVisibility(View.VISIBLE);
                hideLayout.setAlpha(alpha);
            }
        });
        animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                rotateArrowNagative180(arrowImage);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The overlay is restored to full opacity and then hidden. selectLayout is left at
                // height 0 rather than set to GONE.
                hideLayout.setAlpha(1f);
                expanded = false;
                hideLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });

        animator.start();
    }

    /**
     * Looks up R.id.rl_select, so it must run after setContentView. The distance and sort bar is
     * hidden for any type other than REAL_TIME, FREE_PARKING or PARK.
     */
    private void readIntentExtras() {
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("lng", 0);

        markerType = (MarkerType) getIntent().getSerializableExtra("type");

        if (MarkerType.REAL_TIME != markerType && MarkerType.FREE_PARKING != markerType
                && MarkerType.PARK != markerType) {
            findViewById(R.id.rl_select).setVisibility(View.GONE);
        }

        listSource = (FindParkActivity.ParkListTo) getIntent()
                .getSerializableExtra("ext_normal1");

        // The address lookup starts as soon as the coordinates are known, before the list views
        // are set up.
        requestReverseGeocode();
    }

    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
    }

    /**
     * Binds the distance panel, sort buttons and address view, and builds the parallel option
     * lists that selectDistance and expandSelectPanel index into.
     */
    private void bindViews() {
        hideLayout = (RelativeLayout) findViewById(R.id.rl_hide);

        selectLayout = (LinearLayout) findViewById(R.id.ll_select);
        distanceText1 = (TextView) findViewById(R.id.tv_distance_1);
        distanceText2 = (TextView) findViewById(R.id.tv_distance_2);
        distanceText3 = (TextView) findViewById(R.id.tv_distance_3);
        distanceText4 = (TextView) findViewById(R.id.tv_distance_4);
        distanceText5 = (TextView) findViewById(R.id.tv_distance_5);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        distanceText = (TextView) findViewById(R.id.tv_distance);

        // The panel starts GONE; the update listeners of both animators make it visible again on
        // each frame.
        selectLayout.setVisibility(View.GONE);

        firstDistanceText = (TextView) findViewById(R.id.tv_distance_first);
        firstPriceText = (TextView) findViewById(R.id.tv_price_first);

        TextPaint tp = firstDistanceText.getPaint();
        // Distance-first is bold from the start, matching the initial sortMode of 2.
        tp.setFakeBoldText(true);

        distanceTexts = new ArrayList<TextView>();
        distanceTexts.add(distanceText1);
        distanceTexts.add(distanceText2);
        distanceTexts.add(distanceText3);
        distanceTexts.add(distanceText4);
        distanceTexts.add(distanceText5);

        distanceLabels = new ArrayList<String>();
        distanceLabels.add("500m");
        distanceLabels.add("1km");
        distanceLabels.add("2km");
        distanceLabels.add("3km");
        distanceLabels.add("5km");

        addressText = (TextView) findViewById(R.id.tv_address);
    }

    /**
     * Registers the listener on every call and then asks for the address at the stored
     * coordinates; the answer arrives in geoCoderListener.
     */
    private void requestReverseGeocode() {
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption()
                .location(new LatLng(latitude, longitude));
        geoCoder.reverseGeoCode(option);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        skipStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parks_list);
        setPageTag("ParkListActivity");

        // readIntentExtras and initPoiSearch must come before initView, because initView reads
        // markerType for the title and adapter and starts the first load, which may use poiSearch.
        setupStatusBar();
        initParkingStrategy();
        initPopStrategy();
        readIntentExtras();
        initPoiSearch();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases both search clients; poiSearch is null-checked because it is created later in
        // onCreate than geoCoder.
        geoCoder.destroy();
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        super.onDestroy();
    }

    /**
     * On KitKat and later, the status bar is first made translucent. On Lollipop and later, that
     * flag is then cleared again in favour of a full-screen layout with a coloured bar background.
     * Below Lollipop, SystemBarTintManager tints the bar with the same colour.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus6(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        } else {
            statusBarTint = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit in the window flags, using OR to set and
     * AND NOT to clear, and then writes the attributes back to the window.
     */
    @TargetApi(19)
    private void setTranslucentStatus6(boolean on) {
        Window win = getWindow();
        android.view.WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Turns the row for the one-based index green, then grows the panel from 0 to dp2px(182) over
     * 250 ms. expanded becomes true at the start, so a second tap during the animation already
     * triggers a collapse.
     */
    private void expandSelectPanel(int index) {
        ValueAnimator animator = ValueAnimator.ofInt(0, lib.display.util.ScreenUtils.dp2px(this, itemHeight * panelItemCount + 6));
        animator.setDuration(250);

        TextView tv = distanceTexts.get(index - 1);
        tv.setTextColor(ResourceHelper.getColor(R.color.color_00BF70));

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Class<Integer> clz = Integer.class;
                int height = clz.cast(animation.getAnimatedValue());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectLayout.getLayoutParams();
                params.height = height;
                selectLayout.setLayoutParams(params);

                float alpha = height * 1.0f / (itemHeight * panelItemCount);

                selectLayout.setVisibility(View.VISIBLE);
                hideLayout.setVisibility(View.VISIBLE);

                hideLayout.setAlpha(alpha);
            }
        });

        animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                expanded = true;
                rotateArrowPositive180(arrowImage);
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                hideLayout.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });

        animator.start();
    }

    /**
     * Only the park's bid is passed, under "park_uuid"; nothing is opened when checkNetwork fails.
     */
    private void openParkDetail(Poi park) {
        if (!checkNetwork()) {
            return;
        }

        Intent intent = new Intent(this, ParkDetailActivity.class);
        intent.putExtra("park_uuid", park.getBid());
        startActivity(intent);
    }


    /**
     * Sets up the title, list, footer paging and adapter for markerType, then starts the first
     * non-reload load.
     */
    private void initView() {
        titleLayout2 = (RelativeLayout) findViewById(R.id.layout_title);
        maskView = (TextView) findViewById(R.id.mask);

        parkListView = (SwipeMenuListView) findViewById(R.id.park_list);
        titleText2 = (TextView) findViewById(R.id.title);
        titleText2.setText(getTitleForType());

        rightHeadText = (TextView) findViewById(R.id.head_txt_right);

        // From KitKat on, the status bar is translucent (see setupStatusBar), so the title bar is
        // pushed down by the value from ScreenUtils.getStatusBarHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout2
                    .getLayoutParams();
            params.setMargins(0, lib.display.util.ScreenUtils.getStatusBarHeight(this), 0, 0);
            titleLayout2.setLayoutParams(params);
        }

        hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);
        
        // Footer paging calls loadParks with reload = true, which skips the loading dialog and
        // moves pageNum forward instead of resetting it.
        parkListView.setonFooterRefreshListener(new SwipeMenuListView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh() {
                loadParks(markerType, true);
            }
        });

        parkAdapter = new PoiListAdapter(this, R.layout.item_park_list);
        taggedParkAdapter = new ParkingPoiAdapter(this, R.layout.item_park_list_with_tag);
        parkAdapter.setMarkerType(markerType);
        // The three parking types use taggedParkAdapter because server results are written there;
        // other types use parkAdapter, which handlePoiResult fills.
        if (MarkerType.REAL_TIME == markerType ||
                MarkerType.PARK == markerType ||
                MarkerType.FREE_PARKING == markerType) {
            parkListView.setAdapter(taggedParkAdapter);
        } else {
            parkListView.setAdapter(parkAdapter);
        }

        parksListLayout = (RelativeLayout) findViewById(R.id.layout_parks_list);


        bindViews();

        loadParks(markerType, false);

    }

    /**
     * PARK, FREE_PARKING and any unlisted type all get the same title.
     */
    private String getTitleForType() {
        if (markerType == MarkerType.PARK) {
            return "全部停车场";
        } else if (markerType == MarkerType.REAL_TIME) {
            return "推荐停车场";
        } else if (markerType == MarkerType.FREE_PARKING) {
            return "全部停车场";
        } else if (markerType == MarkerType.CHARGE_POLE) {
            return "充电站";
        } else if (markerType == MarkerType.GAS) {
            return "加油站";
        } else if (markerType == MarkerType.SHOPPING) {
            return "商场";
        }
        return "全部停车场";
    }

    /**
     * Applies a distance option from 1 to 5. Picking the current option does nothing. Otherwise,
     * it recolours the old and new rows, updates the header label, clears the tagged list, resets
     * paging and reloads. An index outside 1 to 5 makes the list lookups throw.
     */
    private void selectDistance(int index) {
        if (index == selectedDistanceIndex) {
            return;
        }

        if (index == 1) {
            searchScale = 0.5f;
        } else if (index == 2) {
            searchScale = 1;
        } else if (index == 3) {
            searchScale = 2;
        } else if (index == 4) {
            searchScale = 3;
        } else if (index == 5) {
            searchScale = 5;
        }

        TextView tv = distanceTexts.get(selectedDistanceIndex - 1);
        tv.setTextColor(ResourceHelper.getColor(R.color.color_999999));

        TextView newTv = distanceTexts.get(index - 1);
        newTv.setTextColor(ResourceHelper.getColor(R.color.color_00BF70));

        selectedDistanceIndex = index;

        distanceText.setText(distanceLabels.get(index - 1));

        // Only the tagged list is cleared, since the distance bar is shown only for the parking
        // types that use it.
        taggedParkAdapter.clearItems();
        pageNum = 1;

        loadParks(markerType, false);
    }

    /**
     * Handles one server page. reload tells whether this was a footer page (true) or a fresh first
     * page (false).
     */
    private void handleParkListResult(NetResult result, boolean reload) {
        parkListView.onFooterRefreshComplete();
        dismissLoading();
        // 1001 is the success code; any other code goes to handleResultError.
        if (result.code == 1001) {
            if (!reload) {
                // A fresh load has just delivered page 1, so the next request is page 2. Load-more
                // is switched back on here because an earlier short page may have turned it off.
                pageNum = 2;
                parkListView.loadMoreEnabled = true;
            } else {
                pageNum++;
            }
            List<Poi> items = JsonUtil.fromJsonArray(result.result, Poi.class);
            taggedParkAdapter.addItems(items);
            // For example, a first page of 10 items leaves load-more on with pageNum 2. A
            // following page of 4 items sets pageNum to 3 and turns load-more off.
            if (items.size() < pageSize) {
                parkListView.loadMoreEnabled = false;
            }
        } else {
            // The server message is shown only when handleResultError returns true.
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    /**
     * Sends the request for the current pageNum. Gas, shopping and charging use Baidu keyword
     * searches, and every other type goes through requestParks with the current sort and scale.
     * The loading dialog appears only when reload is false.
     */
    void loadParks(MarkerType markerType, boolean reload) {
        if (!reload) {
            showLoading(R.string.promt_loading);
        }
        if (markerType == MarkerType.GAS) {
            // These searches use a fixed radius of 500000 and a page capacity of 20; the distance
            // panel does not affect them.
            poiSearch.searchNearby(new PoiNearbySearchOption().
                    keyword(getString(R.string.gas_station)).radius(500000)
                    .location(new LatLng(latitude, longitude)).pageCapacity(20)
                    .pageNum(pageNum - 1));
        } else if (markerType == MarkerType.SHOPPING) {
            poiSearch.searchNearby(new PoiNearbySearchOption().
                    keyword(getString(R.string.shopping_mall)).radius(500000)
                    .location(new LatLng(latitude, longitude)).pageCapacity(20)
                    .pageNum(pageNum - 1));
        } else if (markerType == MarkerType.CHARGE_POLE) {
            poiSearch.searchNearby(new PoiNearbySearchOption().
                    keyword(getString(R.string.charge_pole)).radius(500000)
                    .location(new LatLng(latitude, longitude)).pageCapacity(20)
                    .pageNum(pageNum - 1));
        } else {
            requestParks(markerType, pageNum, sortMode, searchScale, reload);
        }

    }

    /**
     * Handles a tap on a list row whose tag must hold a Poi. It stamps the current type on the
     * Poi, logs an event for certain type and source combinations, and sets charge info for
     * parking types before routing.
     */
    public void itemClick(View v) {
        Poi park = (Poi) v.getTag();
        park.setMarkerType(markerType);

        if (MarkerType.FREE_PARKING == markerType && FindParkActivity.ParkListTo.SEARCH_POP == listSource) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_FREE_PARKING_ITEM, AnalyticsEventKeys.EVENT_FREE_PARKING_ITEM_DESC);
            setChargeInfo(park);
        } else if (MarkerType.GAS == markerType && FindParkActivity.ParkListTo.SEARCH_POP == listSource) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_GAS_ITEM, AnalyticsEventKeys.EVENT_GAS_ITEM_DESC);
        } else if (MarkerType.PARK == markerType || MarkerType.REAL_TIME == markerType) {
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_PARK_ITEM, AnalyticsEventKeys.EVENT_PARK_ITEM_DESC);
            setChargeInfo(park);
        }

        Intent intent = new Intent();
        intent.putExtra("park_detail", park);
        // When opened from BAIDU_MAP, gas and charging items go back to the caller with result
        // code 1000 and the Poi under "park_detail"; other items open the detail screen. From any
        // other source, FindParkActivity is started with the Poi, the type and PARK_LIST as the
        // origin.
        if (FindParkActivity.ParkListTo.BAIDU_MAP == listSource) {
            if (MarkerType.GAS == markerType || MarkerType.CHARGE_POLE == markerType) {
                setResult(1000, intent);
                this.finish();
            } else {
                openParkDetail(park);
            }

        } else {
            intent.setClass(this, FindParkActivity.class);
            intent.putExtra("type", markerType);
            intent.putExtra("from", FindParkActivity.ParkListFrom.PARK_LIST);
            startActivity(intent);
        }

    }

    public void onClick(View v) {
        // The 500 ms debounce covers every view id handled here, including back.
        if (!shouldHandleClick()) {
            return;
        }

        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.rl_hide:
            animateSelectPanel(-1);
            break;
        case R.id.rl_pop:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_DISTANCE_POP, AnalyticsEventKeys.EVENT_DISTANCE_POP_DESC);
            // The same control toggles the panel: it opens on the current option or closes it.
            if (!expanded) {
                expandSelectPanel(selectedDistanceIndex);
            } else {
                animateSelectPanel(1);
            }
            break;
        case R.id.rl_distance_1:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_DISTANCE_500M, AnalyticsEventKeys.EVENT_DISTANCE_500M_DESC);
            // The panel collapses even when the tapped option is already selected; selectDistance
            // then returns without reloading.
            animateSelectPanel(1);
            selectDistance(1);
            break;
        case R.id.rl_distance_2:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_DISTANCE_1KM, AnalyticsEventKeys.EVENT_DISTANCE_1KM_DESC);
            animateSelectPanel(2);
            selectDistance(2);
            break;
        case R.id.rl_distance_3:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_DISTANCE_2KM, AnalyticsEventKeys.EVENT_DISTANCE_2KM_DESC);
            animateSelectPanel(3);
            selectDistance(3);
            break;
        case R.id.rl_distance_4:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_DISTANCE_3KM, AnalyticsEventKeys.EVENT_DISTANCE_3KM_DESC);
            animateSelectPanel(4);
            selectDistance(4);
            break;
        case R.id.rl_distance_5:
            animateSelectPanel(5);
            selectDistance(5);
            break;
        case R.id.tv_distance_first:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_SORT_BY_DISTANCE, AnalyticsEventKeys.EVENT_SORT_BY_DISTANCE_DESC);
            // While the panel is open, a sort tap only closes it and leaves the sort unchanged.
            if (expanded) {
                animateSelectPanel(-1);
                return;
            }

            // The sort changes only when it differs from the current one and the network check
            // passes. The two buttons then swap colour and boldness, the list is cleared and page
            // 1 is reloaded.
            if (sortMode != 2 && checkNetwork()) {
                sortMode = 2;
                taggedParkAdapter.clearItems();
                pageNum = 1;

                TextPaint tp = firstPriceText.getPaint();
                firstPriceText.setTextColor(ResourceHelper.getColor(R.color.color_666666));
                tp.setFakeBoldText(false);

                firstDistanceText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
                firstDistanceText.getPaint().setFakeBoldText(true);

                loadParks(markerType, false);
            }
            break;
        case R.id.tv_price_first:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_SORT_BY_PRICE, AnalyticsEventKeys.EVENT_SORT_BY_PRICE_DESC);
            if (expanded) {
                animateSelectPanel(-1);
                return;
            }

            if (sortMode != 1 && checkNetwork()) {
                sortMode = 1;
                taggedParkAdapter.clearItems();
                pageNum = 1;

                TextPaint tp = firstPriceText.getPaint();
                firstPriceText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
                tp.setFakeBoldText(true);

                firstDistanceText.setTextColor(ResourceHelper.getColor(R.color.color_666666));
                firstDistanceText.getPaint().setFakeBoldText(false);

                loadParks(markerType, false);
            }
            break;

        case R.id.iv_nav:
            navigateToEntrance((Poi) v.getTag());
            break;
        // Navigates to the park's own coordinates, built from getLatitude and getLongitude. When
        // startNavigation returns false, the same popup of navigation choices is shown as for the
        // entrance.
        case R.id.rl_distance:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.EVENT_NAVIGATE_TO_PARK, AnalyticsEventKeys.EVENT_NAVIGATE_TO_PARK_DESC);

            Poi mPopuPark = (Poi) v.getTag();
            LatLng loc2 = new LatLng(mPopuPark.getLatitude(), mPopuPark.getLongitude());

            if (!parkingStrategy.startNavigation(loc2, mPopuPark.getName())) {
                String title = mPopuPark.getName();
                popStrategy.showPopup(parksListLayout, hiddenLayout,
                        parkingStrategy.buildPopItems("导航到 " + title + " 的位置"), parkingStrategy.navTypeClickListener);
            }
            break;
        }

    }

    // Ignores clicks that follow the previous one within 500 ms.
    private boolean shouldHandleClick() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime <= 500) {
            return false;
        }

        lastClickTime = curTime;

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open panel instead of leaving the activity, and the key is reported as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && expanded) {
            animateSelectPanel(-1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void rotateArrowPositive180(ImageView arrow) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_positive_180);
        arrow.startAnimation(animation);
    }

    public void rotateArrowNagative180(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_nagtive_180);
        view.startAnimation(animation);
    }

    /**
     * Requests one server page with the fixed pageSize. reload is passed through to
     * handleParkListResult so it knows how to move pageNum forward.
     */
    public void requestParks(MarkerType markerType, final int page, int sort, float scale, final boolean reload) {
        NetHelper.create(this).getNearbyPois(page, pageSize, latitude, longitude, scale, sort,
                markerType, new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        handleParkListResult(result, reload);
                    }
                });
    }

}

/*
 * Drives the bottom sheet of nearby parking results on FindParkActivity's map screen. It binds the
 * activity's views, fetches pages of points of interest around the map centre through NetHelper,
 * appends them to the list, and shows the reverse-geocoded address of that centre. Distance and
 * sort controls, routed through onClick, reset paging to page 1 and reload, while onReachBottom
 * fetches the next page. The shared fields pageIndex, endReached and loadSerial tie requests to
 * responses, and a response is applied only if no later request has been issued. setupViews must
 * run before refresh, reverseGeocodeCurrentLocation or any click, because it looks up the views
 * and attaches the geocoder listener.
 */
package com.elmetia.pp.activities.findpark;

import android.content.Intent;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.FindParkActivity;
import com.elmetia.pp.activities.ParkDetailActivity;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.views.MainParkLinearLayout;
import com.elmetia.pp.views.scroll.ScrollLayout;
import com.elmetia.pp.views.scroll.content.ContentScrollView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：找停车界面控件
 */

public class FindParkPanel implements ContentScrollView.ScrollEventCallback {

    /**
     * Owning screen, used for view lookup, the map centre, loading dialogs, network checks and
     * starting other activities.
     */
    FindParkActivity activity;
    private ScrollLayout scrollLayout;
    private ContentScrollView contentScrollView;


    /**
     * Receives parsed Poi pages through addPois and also shows the loading and failure states; it
     * is cleared whenever paging restarts at 1.
     */
    private MainParkLinearLayout parkListLayout;

    private RelativeLayout titleListLayout;//列表布局

    private TextView titleView;//标题

    /**
     * Chooses the title text; for requests it is narrowed by normalizeMarkerType, so only PARK or
     * REAL_TIME is sent.
     */
    private MarkerType markerType = MarkerType.REAL_TIME;

    /**
     * 1-based number of the next page to request. onPoiResult advances it after each successful
     * page, and every filter, sort or refresh resets it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Incremented by each loadPois call. A reply is applied only if its captured serial still
     * equals this value. Example: request 3 is in flight, the user changes the sort, the serial
     * becomes 4, and the reply for 3 is ignored.
     */
    private int loadSerial = 0;//最近一次请求的序号

    /**
     * Radius in kilometres sent with each request. selectDistanceOption only ever sets 0.5, 1, 2
     * or 3, which noParkingMessage compares exactly.
     */
    private float searchRadius = 1f;//默认1km
    private int sortType = 2;//1 价格排序 2 距离优先排序

    /**
     * onReachBottom also sets this to true just before it requests, so further bottom events can't
     * load a page twice until onPoiResult decides again.
     */
    private boolean endReached = false;//没有更多数据或正在加载

    private RelativeLayout hiddenLayout;
    private RelativeLayout hideTouchLayout;//点击隐藏距离筛选


    //距离选择栏目
    private RelativeLayout hideContainer;
    private LinearLayout selectLayout;
    private TextView distanceText1;
    private TextView distanceText2;
    private TextView distanceText3;
    private TextView distanceText4;
    private ImageView arrowView;
    private TextView distanceView;//距离

    /**
     * Index i holds the view and label of option i+1, so option 3 maps to distanceTextViews.get(2)
     * and the label "2km".
     */
    List<TextView> distanceTextViews;
    List<String> distanceLabels;

    /**
     * Turns true when the expand animation starts and false only when the collapse animation ends,
     * so it still reads true during a collapse.
     */
    public boolean panelOpen;

    /**
     * Created in the constructor, but its listener is attached only by initGeoCoder, which
     * setupViews runs.
     */
    GeoCoder geoCoder;
    OnGetGeoCoderResultListener geoCoderListener;

    private TextView addressView;//当前位置地址

    /**
     * 距离选择选项
     */
    int optionCount = 4;
    /**
     * 1-based option that matches searchRadius; the default of 2 agrees with the 1 km default
     * radius.
     */
    private int selectedOption = 2;//当前选中的选项
    /**
     * Height of one option row in dp; showOptionPanel converts optionCount rows plus 6 dp to
     * pixels.
     */
    int optionItemHeight = 44;

    /**
     * 按价格、距离排序
     */
    private TextView firstDistanceView;
    private TextView firstPriceView;


    /**
     * Prepares the geocoder callback only; no views are bound here. The reverse-geocode callback
     * writes to addressView, which initViews assigns, so setupViews has to run before any geocode
     * result arrives.
     */
    public FindParkPanel(FindParkActivity activity) {
        geoCoder = GeoCoder.newInstance();
        geoCoderListener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {

                }
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    addressView.setText(result.getAddress());
                } else {
                    addressView.setText("获取地理位置失败");
                }
            }
        };
        this.activity = activity;
    }

    /**
     * Attaches the listener built in the constructor, so results of reverseGeoCode reach it.
     */
    private void initGeoCoder(){
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
    }

    /**
     * 执行地址逆编码反向地理编码(经纬度编码为地址)
     */
    public void reverseGeocodeCurrentLocation() {
        // Sends the map centre as a new LatLng. The address comes back asynchronously in
        // onGetReverseGeoCodeResult, which shows it or a failure message.
        LatLng mapCenter = activity.getMapCenter();
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(mapCenter.latitude, mapCenter.longitude)));
    }

    /**
     * 点击箭头动画效果
     *
     * @param imageView 箭头
     */
    private void rotateArrowForward(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_positive_180);
        imageView.startAnimation(animation);
    }

    /**
     * Plays the reverse rotation when the distance panel starts to collapse, undoing
     * rotateArrowForward.
     */
    public void rotateArrowBackward(View imageView) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.arrow_rotate_nagtive_180);
        imageView.startAnimation(animation);
    }

    /**
     * 滚动layout展开
     */
    public void expandScroll() {
        scrollLayout.expand();
    }

    /**
     * 滚动layout处于展开状态时收起
     */
    private void collapseScrollIfOpened() {
        // currentStatus changes only in onScrollFinished, so a scroll still in motion is judged by
        // its last finished state.
        if (currentStatus == ScrollLayout.Status.OPENED) {
            scrollLayout.scrollToClose();
        }
    }

    private void openParkDetail(Poi poi) {
        Intent intent = new Intent(activity, ParkDetailActivity.class);
        intent.putExtra("park_uuid", poi.getUuid());
        activity.startActivity(intent);
    }

    private View findActivityView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Runs from setupViews. The option list starts hidden, and the distance-first button is bold
     * to match the default sortType of 2. hideContainer and hideTouchLayout come from the same id,
     * so both refer to one view.
     */
    private void initViews() {
        hideContainer = (RelativeLayout) findActivityView(R.id.rl_hide);
        selectLayout = (LinearLayout) findActivityView(R.id.ll_select);
        distanceText1 = (TextView) findActivityView(R.id.tv_distance_1);
        distanceText2 = (TextView) findActivityView(R.id.tv_distance_2);
        distanceText3 = (TextView) findActivityView(R.id.tv_distance_3);
        distanceText4 = (TextView) findActivityView(R.id.tv_distance_4);
        arrowView = (ImageView) findActivityView(R.id.iv_arrow);
        distanceView = (TextView) findActivityView(R.id.tv_distance);
        selectLayout.setVisibility(View.GONE);
        firstDistanceView = (TextView) findActivityView(R.id.tv_distance_first);
        firstPriceView = (TextView) findActivityView(R.id.tv_price_first);
        firstDistanceView.getPaint().setFakeBoldText(true);

        distanceTextViews = new ArrayList<>();
        distanceTextViews.add(distanceText1);
        distanceTextViews.add(distanceText2);
        distanceTextViews.add(distanceText3);
        distanceTextViews.add(distanceText4);
        distanceLabels = new ArrayList<>();
        distanceLabels.add("500m");
        distanceLabels.add("1km");
        distanceLabels.add("2km");
        distanceLabels.add("3km");

        addressView = (TextView) findActivityView(R.id.tv_address);
    }

    /**
     * Any unlisted type, and null, falls back to the same label as PARK.
     */
    private String markerTypeLabel(MarkerType markerType) {
        if (markerType == MarkerType.PARK) {
            return "全部停车场";
        } else if (markerType == MarkerType.REAL_TIME) {
            return "推荐停车场";
        } else if (markerType == MarkerType.FREE_PARKING) {
            return "免费停车场";
        } else if (markerType == MarkerType.CHARGE_POLE) {
            return "充电站";
        } else if (markerType == MarkerType.GAS) {
            return "加油站";
        } else if (markerType == MarkerType.SHOPPING) {
            return "商场";
        } else {
            return "全部停车场";
        }
    }

    /**
     * The exact float comparisons hold because searchRadius is only ever given these literal
     * values. Any other value gets the generic message.
     */
    private String noParkingMessage() {
        if (searchRadius == 0.5f)
            return "您所在地0.5公里内没有停车场";
        else if (searchRadius == 1f)
            return "您所在地1公里内没有停车场";
        else if (searchRadius == 2f)
            return "您所在地2公里内没有停车场";
        else if (searchRadius == 3f)
            return "您所在地3公里内没有停车场";
        else
            return "您所在地附近没有停车场";
    }

    /**
     * Restarts the list at page 1 for the current marker type and opens the sheet. Without network
     * it shows the failure text and sends no request. The true flag uses the list's own loading
     * view instead of a blocking dialog.
     */
    public void refresh() {
        // The scrollToOpen below causes an EXIT-to-OPENED finish that would call animateMapOffset.
        // This flag makes that callback only clear the flag, because this method calls
        // animateMapOffset itself.
        this.suppressAutoOpen = true;
        titleView.setText(markerTypeLabel(markerType));
        reverseGeocodeCurrentLocation();
        pageIndex = 1;
        if (NetworkUtils.isNetworkAvailable(activity)) {
            parkListLayout.setLoadingView(true);
            loadPois(pageIndex, sortType, searchRadius, true);
        } else {
            parkListLayout.setLoadFailViewWithoutFooter("网络异常请检查网络设置");
        }


        scrollLayout.scrollToOpen();
        activity.animateMapOffset();
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }


    /**
     * Choosing the option that is already selected does nothing and sends no request. Example:
     * choosing 3 while 2 is selected sets the radius to 2, greys option 2, turns option 3 green,
     * shows "2km", clears the list and requests page 1 with a loading dialog.
     */
    private void selectDistanceOption(int selected) {

        if (selected == selectedOption) return;
        else {
            if (selected == 1) {
                searchRadius = 0.5f;
            } else if (selected == 2) {
                searchRadius = 1f;
            } else if (selected == 3) {
                searchRadius = 2f;
            } else if (selected == 4) {
                searchRadius = 3f;
            }
            // This must run before selectedOption is overwritten, because it uses the old index to
            // grey out the previous choice.
            distanceTextViews.get(selectedOption - 1).setTextColor(ResourceHelper.getColor(R.color.color_999999));
            distanceTextViews.get(selected - 1).setTextColor(ResourceHelper.getColor(R.color.color_00BF70));
            selectedOption = selected;
            //重新加载搜索数据
            distanceView.setText(distanceLabels.get(selected - 1));
            parkListLayout.removeAllViews();
            pageIndex = 1;
            loadPois(pageIndex, sortType, searchRadius, false);
        }
    }

    /**
     * The next EXIT-to-OPENED scroll finish consumes this flag and skips animateMapOffset once.
     */
    private boolean suppressAutoOpen = true;//这个变量的目的是为了让页面进入时不要展开底部栏

    /**
     * Updated only when a scroll finishes. It starts at EXIT to match setToExit in setupViews.
     */
    private ScrollLayout.Status currentStatus = ScrollLayout.Status.EXIT;
    private ScrollLayout.Status previousStatus = ScrollLayout.Status.EXIT;
    private ScrollLayout.ScrollStateListener scrollListener;

    /**
     * Binds the sheet, list and title views, configures ScrollLayout, attaches the listeners, then
     * binds the remaining views and the geocoder.
     */
    public void setupViews() {
        scrollListener = new ScrollLayout.ScrollStateListener() {
            @Override
            public void onScrollProgressChanged(float currentProgress) {
                LogUtils.debug("onScrollProgressChanged=" + currentProgress);
            }

            @Override
            public void onAutoScrollToExit() {
                LogUtils.debug("onAutoScrollToExit");
                activity.resetMapPadding();

                synchronized (scrollLock) {
                    titleListLayout.getVisibility();
                }
            }

            @Override
            public void onScrollFinished(ScrollLayout.Status currentStatus) {
                LogUtils.debug("onScrollFinished=" + currentStatus);
                // Each finished scroll first moves the old status into previousStatus, so the
                // branches below compare the transition pair.
                previousStatus = FindParkPanel.this.currentStatus;
                FindParkPanel.this.currentStatus = currentStatus;
                // CLOSED to OPENED animates the title bar away and OPENED to CLOSED brings it
                // back. OPENED to EXIT resets the map padding. EXIT to OPENED offsets the map
                // unless suppressAutoOpen is pending.
                if (previousStatus == ScrollLayout.Status.CLOSED && FindParkPanel.this.currentStatus == ScrollLayout.Status.OPENED) {
                    titleListLayout.setVisibility(View.GONE);
                    titleListLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_anim_origin_to_top));
                } else if (previousStatus == ScrollLayout.Status.OPENED && FindParkPanel.this.currentStatus == ScrollLayout.Status.CLOSED) {
                    titleListLayout.setVisibility(View.VISIBLE);
                    titleListLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_anim_top_to_origin));
                } else if (previousStatus == ScrollLayout.Status.OPENED && FindParkPanel.this.currentStatus == ScrollLayout.Status.EXIT) {
                    LogUtils.debug("onScrollFinished=向下移动");
                    activity.resetMapPadding();
                } else if (previousStatus == ScrollLayout.Status.EXIT && FindParkPanel.this.currentStatus == ScrollLayout.Status.OPENED) {
                    LogUtils.debug("onScrollFinished=向上移动");
                    if (suppressAutoOpen) {
                        suppressAutoOpen = false;
                    } else {
                        activity.animateMapOffset();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(int scrollState) {
            }
        };

        parkListLayout = (MainParkLinearLayout) activity.findViewById(R.id.ll_park_list);
        // itemClickListener switches on the iv_nav and item_layout ids and reads the Poi from the
        // clicked view's tag.
        parkListLayout.setOnClickListener(itemClickListener);
        contentScrollView = (ContentScrollView) findActivityView(R.id.scroll_view);
        // Lets the scroll view report reaching the bottom, which drives paging through
        // onReachBottom.
        contentScrollView.setCallbackEvent(this);

        scrollLayout = (ScrollLayout) findActivityView(R.id.scroll);
        scrollLayout.setMinOffset(0);
        // The open height is 70% of the screen height, for example 1344 px on a 1920 px screen.
        scrollLayout.setMaxOffset((int) (ScreenUtils.getScreenHeight(activity) * 0.7));

        scrollLayout.setExitOffset(0);
        scrollLayout.setMinOffset(0);
        // With exit allowed and an exit offset of 0, the sheet can be fully hidden. setToExit
        // starts it hidden until refresh opens it.
        scrollLayout.setIsSupportExit(true);//可滚动退出
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(scrollListener);
        scrollLayout.setToExit();

        titleListLayout = (RelativeLayout) findActivityView(R.id.layout_title_list);
        titleView = (TextView) findActivityView(R.id.title); //标题TextView
        titleView.setText(markerTypeLabel(markerType));
        hiddenLayout = (RelativeLayout) findActivityView(R.id.rl_hidden);


        hideTouchLayout = (RelativeLayout) findActivityView(R.id.rl_hide); //点击关闭距离选择
        // A touch-down on the dimmed area collapses the option panel. Returning false leaves the
        // event to other handlers.
        hideTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideOptionPanel(-1);
                }
                return false;
            }
        });

        initViews();
        initGeoCoder();
    }


    /**
     * Applies one page reply and dismisses any loading dialog. Code 1001 carries data: page 1
     * first clears the list, pageIndex advances, and fewer than pageSize items (for example 7 of
     * 10) marks the end. Code 1002 marks the end and, on page 1, shows the no-parking message.
     * Codes -999, 0 and -500 show the network message, and any other code shows the no-parking
     * message.
     */
    private void onPoiResult(NetResult result, boolean loadTempView) {
        activity.dismissLoading();
        if (result.code == 1001) {
            if (pageIndex == 1) {
                parkListLayout.removeAllViews();
            }
            // Advanced as soon as a page arrives, so the next onReachBottom asks for the following
            // page.
            pageIndex++;
            List<Poi> poiList = JsonUtil.fromJsonArray(result.result, Poi.class);
            parkListLayout.addPois(poiList);

            if (poiList.size() < pageSize) {
                endReached = true;
            } else
                endReached = false;
        } else if (result.code == 1002) {
            endReached = true;
            if (pageIndex == 1) {
                parkListLayout.setLoadFailViewWithoutFooter(noParkingMessage());
            }
        } else if ((-999 == result.code)
                || (0 == result.code) || (-500 == result.code)) {

            parkListLayout.setLoadFailViewWithoutFooter("网络异常请检查网络设置");
        }else
        {
            parkListLayout.setLoadFailViewWithoutFooter(noParkingMessage());
        }
    }


    /**
     * The pageIndex parameter is only sent to the server; onPoiResult reads the field. When
     * loadTempView is false, a blocking loading dialog is shown, and onPoiResult dismisses it. An
     * exception while building the request is printed and no request is sent.
     */
    public void loadPois(int pageIndex, int sortType, float radius, final boolean loadTempView) {

        try {
            if (!loadTempView) {
                activity.showLoading(R.string.promt_loading);
            }

            MarkerType markerType = normalizeMarkerType(this.markerType);

            LatLng mapCenter = activity.getMapCenter();
            NetHelper netHelper = NetHelper.create(activity);
            // Each request captures its own serial, so its callback can tell whether a newer
            // request has replaced it.
            final int serial = ++loadSerial;

            netHelper.getNearbyPois(pageIndex, pageSize,
                    mapCenter.latitude,
                    mapCenter.longitude,
                    radius, sortType, markerType, new NetResultListener() {
                        @Override
                        public void onResult(NetResult result) {
                            if (serial != loadSerial) return;
                            onPoiResult(result, loadTempView);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Every type except PARK, including null, is requested as REAL_TIME.
     */
    private MarkerType normalizeMarkerType(MarkerType markerType) {
        if (markerType == MarkerType.PARK) {
            return MarkerType.PARK;
        }

        return MarkerType.REAL_TIME;
    }

    /**
     * Does nothing without network. endReached is set before the request so repeated bottom events
     * can't fetch the same page. onPoiResult then sets it again from the reply.
     */
    @Override
    public void onReachBottom(boolean reachedBottom) {
        if (!activity.checkNetwork()) return;
        if (reachedBottom && !endReached) {
            endReached = true;
            loadPois(pageIndex, sortType, searchRadius, true);
        }

    }

    @Override
    public void onContentScrolled(int scrolledLength) {

    }

    Object scrollLock = new Object();//scrollLayout 滚动状态同步锁对象

    /**
     * Dispatches taps on the back, distance, filter and sort controls by view id.
     */
    public void onClick(View v) {


        switch (v.getId()) {
            // Opens the sheet and hides the title bar at once, without waiting for the scroll
            // callback.
            case R.id.back_list: {
                scrollLayout.scrollToOpen();
                titleListLayout.setVisibility(View.GONE);
            }
            break;
            // Each distance row logs its event, starts the panel collapse, then applies the
            // option. A reload happens only if the option changed.
            case R.id.rl_distance_1: {
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.parkListFilter500m, AnalyticsEventKeys.parkListDistanceFilter500m);
                hideOptionPanel(1);
                selectDistanceOption(1);
            }
            break;
            case R.id.rl_distance_2: {
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.parkListFilter1km, AnalyticsEventKeys.parkListDistanceFilter1km);
                hideOptionPanel(2);
                selectDistanceOption(2);
            }
            break;
            case R.id.rl_distance_3: {
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.parkListFilter2km, AnalyticsEventKeys.parkListDistanceFilter2km);
                hideOptionPanel(3);
                selectDistanceOption(3);
            }
            break;
            case R.id.rl_distance_4: {
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.parkListFilter3km, AnalyticsEventKeys.parkListDistanceFilter3km);
                hideOptionPanel(4);
                selectDistanceOption(4);
            }
            break;
            // Toggles the option panel after closing an opened sheet. Opening it highlights the
            // currently selected option.
            case R.id.rl_pop:
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.parkListConditionalFilter, AnalyticsEventKeys.parkListDistanceFilter);
                collapseScrollIfOpened();
                if (!panelOpen) {
                    showOptionPanel(selectedOption);
                } else {
                    hideOptionPanel(1);
                }
                break;
            // While the option panel is open, a tap only closes it. Otherwise, if sortType isn't
            // already 2 and the network check passes, it switches to distance sorting, shows
            // distance bold and dark and price plain and grey, and reloads page 1 with a loading
            // dialog.
            case R.id.tv_distance_first:
                collapseScrollIfOpened();
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.parkListPricePriorityEn, AnalyticsEventKeys.parkListDistancePriority);
                if (panelOpen) {
                    hideOptionPanel(-1);
                } else {
                    if (sortType != 2 && activity.checkNetwork()) {
                        sortType = 2;
                        parkListLayout.removeAllViews();
                        pageIndex = 1;
                        TextPaint paint = firstPriceView.getPaint();
                        firstPriceView.setTextColor(ResourceHelper.getColor(R.color.color_666666));
                        paint.setFakeBoldText(false);

                        firstDistanceView.setTextColor(ResourceHelper.getColor(R.color.color_333333));
                        TextPaint paint1 = firstDistanceView.getPaint();
                        paint1.setFakeBoldText(true);
                        loadPois(pageIndex, sortType, searchRadius, false);
                    }
                }
                break;
            // Does the same as the distance case, but for price sorting with sortType 1.
            case R.id.tv_price_first:
                collapseScrollIfOpened();
                AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.parkListPricePriorityFilter, AnalyticsEventKeys.parkListPricePriorityCn);
                if (panelOpen) {
                    hideOptionPanel(-1);
                } else {
                    if (sortType != 1 && activity.checkNetwork()) {
                        sortType = 1;
                        parkListLayout.removeAllViews();
                        pageIndex = 1;
                        TextPaint paint = firstPriceView.getPaint();
                        firstPriceView.setTextColor(ResourceHelper.getColor(R.color.color_333333));
                        paint.setFakeBoldText(true);

                        firstDistanceView.setTextColor(ResourceHelper.getColor(R.color.color_666666));
                        TextPaint paint1 = firstDistanceView.getPaint();
                        paint1.setFakeBoldText(false);
                        loadPois(pageIndex, sortType, searchRadius, false);
                    }
                }
                break;
        }
    }


    /**
     * Handles the navigation and detail taps in the list. The clicked view's tag must hold its
     * Poi, and both actions are skipped without network.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.showCorruptGuard(500);
            if (!activity.checkNetwork()) return;
            int id = v.getId();
            switch (id) {
                case R.id.iv_nav:
                    activity.navigateToPoi((Poi) v.getTag());
                    break;
                case R.id.item_layout:
                    openParkDetail((Poi) v.getTag());
                    break;
            }

        }
    };


    /**
     * 显示option面板
     *
     * @param selected 正常状态下显示选中的option，动画显示状态下显示新选中的option
     */
    public void showOptionPanel(final int selected) {
        //每个选项高度:44
        final int targetHeight = ScreenUtils.dp2px(activity, optionCount * optionItemHeight + 6);
        // The target height is 4 × 44 + 6 = 182 dp, converted to pixels. The panel grows from 0 to
        // it over 250 ms.
        final ValueAnimator extendAnimator = ValueAnimator.ofInt(0, targetHeight);
        extendAnimator.setDuration(250);
        // Highlights the given 1-based option before animating.
        distanceTextViews.get(selected - 1).setTextColor(ResourceHelper.getColor(R.color.color_00BF70));
        extendAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectLayout.getLayoutParams();
                layoutParams.height = height;
                selectLayout.setLayoutParams(layoutParams);
                // The dim layer's alpha follows the current height, and it is set back to 1 when
                // the animation ends.
                float alpha = height * 1.0f / (optionItemHeight * optionCount);
                selectLayout.setVisibility(View.VISIBLE);
                hideContainer.setVisibility(View.VISIBLE);
                hideContainer.setAlpha(alpha);
            }
        });
        extendAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // panelOpen turns true at the start, so another tap during the expansion already
                // takes the collapse branch.
                panelOpen = true;
                rotateArrowForward(arrowView);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideContainer.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        extendAnimator.start();

    }

    /**
     * 隐藏option面板
     *
     * @param selected 选中的option
     */
    public void hideOptionPanel(final int selected) {

        // Starts from the current height, so a collapse begun mid-expansion continues from where
        // the panel is instead of jumping.
        int fromHeight = ((RelativeLayout.LayoutParams) selectLayout.getLayoutParams()).height;
        final ValueAnimator collapseAnimator;
        collapseAnimator = ValueAnimator.ofInt(fromHeight, 0);
        collapseAnimator.setDuration(250);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectLayout.getLayoutParams();
                layoutParams.height = height;
                selectLayout.setLayoutParams(layoutParams);
                float alpha = height * 1.0f / (optionItemHeight * optionCount);
                selectLayout.setVisibility(View.VISIBLE);
                hideContainer.setVisibility(View.VISIBLE);
                hideContainer.setAlpha(alpha);
            }
        });
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rotateArrowBackward(arrowView);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the panel height is 0 and the dim layer is hidden, with its alpha
                // restored to 1 for the next show. Only here does panelOpen turn false.
                hideContainer.setAlpha(1f);
                panelOpen = false;
                hideContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        collapseAnimator.start();
    }
}

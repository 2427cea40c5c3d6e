/*
 * Runs the nearby-parking section of the home screen: two sort tabs, the current address line with
 * its refresh icon, and a list view that shows results or a failure message. Location events
 * arrive as messages on the public handler. A 3001 message starts a reverse geocode, and the
 * geocoder's reply sets the address, stops the refresh animation and reloads the list. Each reload
 * goes through refreshLocation to requestNearbyParks, which reads the cached location and the
 * current sortType; handleParkList then fills the list from the reply. initViews must run first,
 * because it binds the views and registers the geocode listener.
 */
package com.elmetia.pp.fragments.home;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.FindParkActivity;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.activities.ParkDetailActivity;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.fragments.MainFragment;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.views.MainParkLinearLayout;

import java.util.List;

import common.device.util.NetworkUtils;

public class ParkListController {
    private MainParkLinearLayout parkListView;
    private RelativeLayout distanceTab;
    private RelativeLayout priceTab;
    private View distanceDivider;
    private View priceDivider;
    private View refreshView;
    private TextView addressText;
    private TextView distanceTagText;
    private TextView priceTagText;
    private ImageView refreshIcon;

    // 1按价格，2按距离排序
    private int sortType = 0;
    /**
     * Results reach geoListener only after initViews registers it.
     */
    private GeoCoder geoCoder = GeoCoder.newInstance();

    private MainTabActivity activity;
    private MainFragment fragment;

    public ParkListController(MainTabActivity activity, MainFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this controller. Any
     * exception thrown while handling a message is caught and printed, so it does not leave
     * handleMessage.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                handleLocationMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 点距排序 价格排列 判断
    private void onSortTabClick(int viewId) {
        // Clicking the tab that is already active returns without restyling or reloading. sortType
        // starts at 0, but initViews sets it to 2 through selectDistanceTab, so after that only
        // the price tab reloads on the first click.
        switch (viewId) {
            case R.id.rl_distance_first:
                if (sortType == 2) {
                    break;
                }
                TextPaint distancePs = distanceTagText.getPaint();
                priceTagText.setTextColor(ResourceHelper.getColor(R.color.color_666666));
                distancePs.setFakeBoldText(true);
                // 字体加粗
                priceDivider.setVisibility(View.INVISIBLE);
                distanceTagText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
                TextPaint price = priceTagText.getPaint();
                price.setFakeBoldText(false);
                distanceDivider.setVisibility(View.VISIBLE);
                // Set before the reload, because refreshLocation passes this field on to
                // requestNearbyParks.
                sortType = 2;
                refreshLocation(false);
                break;
            case R.id.rl_price_first:
                if (sortType == 1) {
                    break;
                }
                TextPaint pricePs = priceTagText.getPaint();
                // 字体加粗
                priceTagText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
                pricePs.setFakeBoldText(true);
                priceDivider.setVisibility(View.VISIBLE);
                distanceTagText.setTextColor(ResourceHelper.getColor(R.color.color_666666));
                TextPaint distance = distanceTagText.getPaint();
                distance.setFakeBoldText(false);
                distanceDivider.setVisibility(View.INVISIBLE);
                // 停车场价格排序
                sortType = 1;
                refreshLocation(false);
                break;
            default:
                break;
        }
    }

    /**
     * Closes any loading dialog. Code 1001 parses the result JSON array into Poi items for the
     * list. -999, 0 and -500 show the network message. 1002 and every other code show the
     * no-parking-within-1-km text.
     */
    private void handleParkList(NetResult result) {
        activity.dismissLoading();
        switch (result.code) {
            case 1001:
                List<Poi> parks = JsonUtil.fromJsonArray(result.result, Poi.class);
                parkListView.setData(parks);
                break;
            case 1002:
                parkListView.setLoadFailView("您所在地1公里内没有停车场");
                break;
            case -999:
            case 0:
            case -500:
                parkListView.setLoadFailView("网络异常请检查网络设置");
                break;
            default:
                parkListView.setLoadFailView("您所在地1公里内没有停车场");
        }
    }

    /**
     * Clearing first resets any running animation before the loading one starts; passing false
     * only clears it.
     */
    private void setRefreshAnim(boolean isEnable) {
        if (isEnable) {
            refreshIcon.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
            refreshIcon.startAnimation(animation);
        } else {
            refreshIcon.clearAnimation();
        }
    }

    /**
     * Sends the park's uuid as park_uuid, and leaves the launch to the activity's
     * startIntentIfOnlineNoResult.
     */
    private void openParkDetail(Poi poi) {
        Intent intent = new Intent(activity, ParkDetailActivity.class);
        intent.putExtra("park_uuid", poi.getUuid());
        activity.startIntentIfOnlineNoResult(intent, false);
    }

    private void openFindPark() {
        Intent intent = new Intent();
        intent.setClass(activity, FindParkActivity.class);
        intent.putExtra("isLoc", true);
        activity.startActivity(intent);
    }

    /**
     * Expects a location already cached in dataCacheManager. The list enters its loading state
     * before the request, and the fixed argument 3 is sent with the given page, zoom, sort and
     * marker type.
     */
    public void requestNearbyParks(MarkerType markerType, int pageIndex, int sortType, float zoom) {
        BDLocation location = AppApplication.getInstance().dataCacheManager.location;
        parkListView.showLoading();
        NetHelper.create(activity).getNearbyPois(pageIndex, 3, location.getLatitude(), location.getLongitude(),
                zoom, sortType, markerType, new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        handleParkList(result);
                    }
                });
    }

    /**
     * 3001 reverse-geocodes the cached location. 3002 and 3003 stop the refresh animation and show
     * the failure address text, and 3003 also toasts the permission notice. Other codes are
     * ignored.
     */
    public void handleLocationMessage(Message msg) {
        switch (msg.what) {
            case 3001:
                BDLocation location = AppApplication.getInstance().dataCacheManager.location;
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(
                        new LatLng(location.getLatitude(), location.getLongitude())));
                break;
            case 3002:
                setRefreshAnim(false);
                addressText.setText("获取地理位置失败");
                break;
            case 3003:
                setRefreshAnim(false);
                addressText.setText("获取地理位置失败");
                activity.showToastText("定位权限被禁用，请到设置开启定位权限");
                break;
        }
    }

    /**
     * The flag only controls the wait message. The list always reloads page 1 of REAL_TIME markers
     * at zoom 1 with the current sortType.
     */
    public void refreshLocation(boolean isShowDialog) {
        if (isShowDialog) {
            fragment.showMessageRes(R.string.wait);
        }
        requestNearbyParks(MarkerType.REAL_TIME, 1, sortType, 1);
    }

    /**
     * Styles the distance tab as active and sets sortType to 2 without reloading, unlike the
     * tab-click path.
     */
    public void selectDistanceTab() {
        TextPaint distancePs = distanceTagText.getPaint();
        priceTagText.setTextColor(ResourceHelper.getColor(R.color.color_666666));
        distancePs.setFakeBoldText(false);
        priceDivider.setVisibility(View.INVISIBLE);
        distanceTagText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
        TextPaint distance = distanceTagText.getPaint();
        distance.setFakeBoldText(true);
        distanceDivider.setVisibility(View.VISIBLE);
        sortType = 2;
    }

    /**
     * Without a network the failure text shows at once, otherwise the loading state; no list
     * request is made here. Every click listener is the fragment.
     */
    public void initViews() {
        parkListView = (MainParkLinearLayout) fragment.findView(R.id.ll_main_park);
        distanceTab = (RelativeLayout) fragment.findView(R.id.rl_distance_first);
        priceTab = (RelativeLayout) fragment.findView(R.id.rl_price_first);
        distanceTagText = (TextView) fragment.findView(R.id.tv_distance_first_tag);
        priceTagText = (TextView) fragment.findView(R.id.tv_price_first_tag);
        distanceDivider = fragment.findView(R.id.view_distance_first_divider);
        priceDivider = fragment.findView(R.id.view_price_first_divider);
        parkListView.setOnClickListener(fragment);
        if (!NetworkUtils.isNetworkConnected(activity)) {
            parkListView.setLoadFailView("网络异常请检查网络设置");
        } else {
            parkListView.showLoading();
        }
        priceTab.setOnClickListener(fragment);
        distanceTab.setOnClickListener(fragment);
        addressText = (TextView) fragment.findView(R.id.tv_address);
        refreshIcon = (ImageView) fragment.findView(R.id.iv_refresh_location);
        refreshView = fragment.findView(R.id.view_refresh_location);
        refreshView.setOnClickListener(fragment);
        refreshIcon.setOnClickListener(fragment);
        BDLocation location = AppApplication.getInstance().dataCacheManager.location;
        geoCoder.setOnGetGeoCodeResultListener(geoListener);
        selectDistanceTab();
    }

    OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On a failed or null result the text changes and the animation stops, and the list is not reloaded.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                addressText.setText("获取地理位置失败");
                setRefreshAnim(false);
                return;
            }
            // On success the address is shown, the animation stops, and the list reloads without
            // the wait dialog.
            addressText.setText(result.getAddress());
            setRefreshAnim(false);
            refreshLocation(false);
        }
    };

    public void loadBanner() {
        ImagePicker.getInstance().bind(activity, fragment.actionListener);
    }

    /**
     * Item and nav views carry their Poi in the view tag. Nav and refresh do nothing when
     * checkNetwork fails.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_layout:
                Poi park = (Poi) v.getTag();
                openParkDetail(park);
                break;
            case R.id.rl_park_main_footer:
                openFindPark();
                break;
            case R.id.iv_nav:
                if (!activity.checkNetwork()) {
                    return;
                }
                Poi poi = (Poi) v.getTag();
                activity.navigateToPoi(poi);
                break;
            case R.id.iv_refresh_location:
            case R.id.view_refresh_location:
                if (!activity.checkNetwork()) {
                    return;
                }
                // Once started here, the spinning icon is cleared only by the geocoder reply or by
                // a 3002 or 3003 message.
                setRefreshAnim(true);
                loadBanner();
                break;
            case R.id.rl_distance_first:
            case R.id.rl_price_first:
                onSortTabClick(v.getId());
                break;
            default:
                break;
        }
    }
}

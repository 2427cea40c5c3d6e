/*
 * Builds the shortcut grid of the service screen from the footer app list in the cached base info
 * and opens a destination when an entry is tapped. initShortcuts keeps only entries whose link is
 * non-empty and accepted by the activity's route strategy. It hides the grid when none remain and
 * otherwise installs a listener that dispatches on the link. Web links open a sharing web page,
 * known app schemas open their activity or a configured web page, and other links go to the route
 * strategy. The open* helpers read their URL from the base info at tap time and show a notice
 * dialog when it is missing.
 */
package com.elmetia.pp.fragments.services;

import android.content.Intent;
import android.view.View;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BoundsActivity;
import com.elmetia.pp.activities.CouponActivity;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.activities.OilWearActivity;
import com.elmetia.pp.activities.ParkingBaikeActivity;
import com.elmetia.pp.activities.WalletRchgActivity;
import com.elmetia.pp.activities.WebWithShareActivity;
import com.elmetia.pp.fragments.ServiceFragment;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.MainFooterApp;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.views.ShortCutView;

import java.util.ArrayList;
import java.util.List;

import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;

public class ShortCutPresenter {
    private ShortCutView shortCutView;
    private MainTabActivity activity;
    private ServiceFragment fragment;

    public ShortCutPresenter(MainTabActivity aty, ServiceFragment frg) {
        activity = aty;
        fragment = frg;
    }

    /**
     * 过滤app_footer_apps中不支持的对象
     */
    private List<MainFooterApp> filterFooterApps(List<MainFooterApp> apps) {
        // Returns a new list in input order, empty for null or empty input.
        List<MainFooterApp> result = new ArrayList<MainFooterApp>();
        if (CollectionUtils.isEmpty(apps)) {
            return result;
        }
        MainFooterApp mainFooterApp;
        for (int i = 0; i < apps.size(); i++) {
            mainFooterApp = apps.get(i);
            if (StringUtils.isEmpty(mainFooterApp.getLink())) {
                continue;
            }
            // An entry is kept only if the route strategy accepts its link, even when the click
            // listener later opens that link through one of its own branches.
            if (activity.routeStrategy.canHandle(mainFooterApp.getLink())) {
                result.add(mainFooterApp);
                if (mainFooterApp.getLink().equals(activity.getString(R.string.pp_schema_for_pp_articles))) {
                    int lastIndex = result.size();
                }
            }
        }
        return result;
    }

    private String stripQuery(String url) {
        url = url.replace("？", "?");
        if (url.contains("?")) {
            return url.split("[?]", 2)[0];
        }
        return url;
    }

    /**
     * 打开车用品
     */
    private void openVehicleStore() {
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        // A missing base info or blank URL shows a one-button notice instead of opening anything;
        // the same check guards the insurance and violation helpers.
        if (baseInfo == null || StringUtils.isEmpty(baseInfo.getVehicle_store_url())) {
            // 未配置车用品,提示功能暂时不可用
            activity.dialogStrategy.showSingleButtonConfirm("汽车用品功能暂时不可用", R.string.sure, null);
        } else {
            Intent carstoreIntent = new Intent(activity, WebWithShareActivity.class);
            carstoreIntent.putExtra("ext_normal1", baseInfo.getVehicle_store_url());
            carstoreIntent.putExtra("ext_normal3", false);
            // Unlike the insurance page, the witness key here is written only after the network
            // check passes, right before the page starts.
            if (activity.checkNetwork()) {
                String witnessKey = PrefsProvider.buildKey("vehicle_store");
                PrefsProvider.getInstance().putString(witnessKey, "vehicle_store");
                // Started from the activity without a request code, unlike the insurance and
                // violation pages.
                activity.startActivity(carstoreIntent);
            }
        }
    }

    /**
     * 打开车险
     */
    private void openVehicleInsurance() {
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        if (baseInfo == null || StringUtils.isEmpty(baseInfo.getVehicle_insurance_url())) {
            // 未配置车险,提示功能暂时不可用
            activity.dialogStrategy.showSingleButtonConfirm("我的车险功能暂时不可用",
                    R.string.sure, null);
        } else {
            Intent carInsuranceIntent = new Intent(activity, WebWithShareActivity.class);
            carInsuranceIntent.putExtra("ext_normal1", baseInfo.getVehicle_insurance_url());
            carInsuranceIntent.putExtra("ext_normal3", false);
            // The witness key below is written after this call, whatever the call decides.
            fragment.startActivityIfNetworkAvailable(carInsuranceIntent, 2015);
            String witnessKey = PrefsProvider.buildKey("vehicle_insurance");
            PrefsProvider.getInstance().putString(witnessKey, "vehicle_insurance");
        }
    }

    /**
     * 打开查违章
     */
    private void openVehicleViolation() {
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        if (baseInfo == null || StringUtils.isEmpty(baseInfo.getVehicle_violation_url())) {
            // 未配置查违章,提示功能暂时不可用
            activity.dialogStrategy.showSingleButtonConfirm("查违章功能暂时不可用", R.string.sure, null);
        } else {
            Intent carInsuranceIntent = new Intent(activity, WebWithShareActivity.class);
            carInsuranceIntent.putExtra("ext_normal1", baseInfo.getVehicle_violation_url());
            carInsuranceIntent.putExtra("ext_normal3", false);
            fragment.startActivityIfNetworkAvailable(carInsuranceIntent, 2013);
        }
    }

    public void initShortcuts() {
        shortCutView = (ShortCutView) fragment.findView(R.id.shortcut_view);
        // Requires the cached base info to be present, since it is dereferenced directly.
        List<MainFooterApp> filteredApps = filterFooterApps(AppApplication.getInstance().dataCacheManager.baseInfo.getApp_footer_apps());
        if (CollectionUtils.isEmpty(filteredApps)) {
            // 没有快捷方式，隐藏本控件
            shortCutView.setVisibility(View.GONE);
            return;
        } else {
            shortCutView.setVisibility(View.VISIBLE);
        }
        shortCutView.setAppsWithoutDivider(filteredApps);
        // item检测
        shortCutView.setOnItemClickListener(new ShortCutView.ItemClickListener() {
            @Override
            public void onItemClick(MainFooterApp item) {
                // The mask call runs before the empty-link check, so it happens on every tap.
                activity.showPreventCorruptMask(500);
                if (StringUtils.isEmpty(item.getLink())) {
                    return;
                }

                // Any link starting with http, including https, opens in the sharing web page; the
                // event is logged only when the entry carries an event key.
                if (item.getLink().startsWith("http")) {
                    if (!StringUtils.isEmpty(item.getEvent_key())) {
                        // 仅当key不为空才上传
                        AnalyticsLogger.logEvent(activity, item.getEvent_key(), "服务器网页友盟统计");
                    }
                    Intent intent = new Intent(activity, WebWithShareActivity.class);
                    intent.putExtra("ext_normal1", item.getLink());
                    intent.putExtra("ext_normal3", false);
                    activity.startActivity(intent);
                } else if (item.getLink().equals(activity.getString(R.string.pp_schema_for_coupon))) {
                    AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainCouponTapped, AnalyticsEventKeys.homeCoupon);
                    fragment.startActivityIfNetworkAvailable(new Intent(activity, CouponActivity.class), 2016);
                } else if (item.getLink().equals(activity.getString(R.string.pp_schema_for_pp_articles))) {
                    AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainAccessoryCarlifeArticle, AnalyticsEventKeys.expandMenuPpCarLife);
                    // The event is logged before the network check, so it is counted even when
                    // nothing opens.
                    if (!activity.checkNetwork()) {
                        return;
                    }
                    activity.startActivity(new Intent(activity, ParkingBaikeActivity.class));
                } else if (item.getLink().startsWith(activity.getString(R.string.pp_schema_for_wallet_main))) {
                    String schema_link = stripQuery(item.getLink());
                    if (activity.getString(R.string.pp_schema_for_wallet_main).equals(schema_link)) {
                        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainAccessoryWallet,
                                AnalyticsEventKeys.expandMenuMyWallet);
                        // The wallet, reward and calculator pages go through
                        // startActivityRequireLogin, each with its own request code: 2009, 2014
                        // and 2012.
                        fragment.startActivityRequireLogin(
                                new Intent(activity, WalletRchgActivity.class),
                                2009);
                    }
                } else if (item.getLink().startsWith(activity.getString(R.string.pp_schema_for_reward))) {
                    String schema_link = stripQuery(item.getLink());
                    if (activity.getString(R.string.pp_schema_for_reward).equals(schema_link)) {
                        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainMineTapped, AnalyticsEventKeys.homeMine);
                        fragment.startActivityRequireLogin(
                                new Intent(activity, BoundsActivity.class),
                                2014);
                    }
                } else if (item.getLink().startsWith(activity.getString(R.string.pp_schema_for_cal))) {
                    String schema_link = stripQuery(item.getLink());
                    if (activity.getString(R.string.pp_schema_for_cal).equals(schema_link)) {
                        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainAccessoryOil,
                                AnalyticsEventKeys.expandMenuOilCalculator);
                        fragment.startActivityRequireLogin(
                                new Intent(activity, OilWearActivity.class),
                                2012);
                    }
                } else if (item.getLink().startsWith(activity.getString(R.string.pp_schema_for_car_insurance))) {
                    String schema_link = stripQuery(item.getLink());
                    if (activity.getString(R.string.pp_schema_for_car_insurance).equals(schema_link)) {
                        openVehicleInsurance();
                    }
                } else if (item.getLink().startsWith(activity.getString(R.string.pp_schema_for_car_violation))) {
                    // 查违章
                    String schema_link = stripQuery(item.getLink());
                    if (activity.getString(R.string.pp_schema_for_car_violation).equals(schema_link)) {
                        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.trafficViolationEnterCount,
                                AnalyticsEventKeys.expandMenuTrafficViolation);
                        // The violation and insurance pages are started through the fragment's
                        // network-checked start with codes 2013 and 2015. The violation event is
                        // logged before the URL is checked, so it is counted even when the
                        // unavailable dialog shows.
                        openVehicleViolation();
                    }
                } else if (item.getLink().startsWith(activity.getString(R.string.pp_schema_for_car_store))) {
                    // 车用品
                    String schema_link = stripQuery(item.getLink());
                    if (activity.getString(R.string.pp_schema_for_car_store).equals(schema_link)) {
                        AnalyticsLogger.logEvent(activity,
                                AnalyticsEventKeys.mainCarInsuranceTapped, AnalyticsEventKeys.homeMyInsurance);
                        openVehicleStore();
                    }
                } else {

                    // Links matching no branch above are handed to the route strategy.
                    activity.routeStrategy.open(item.getLink());
                }
            }
        });
    }
}

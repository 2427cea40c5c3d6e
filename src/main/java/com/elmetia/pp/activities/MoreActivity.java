/*
 * Builds a settings-style menu page whose rows open other screens, change stored preferences or
 * check for an app update. initView binds each row, sets its label and click listener, fills in
 * the version text, and in debug builds shows a toggle that stores which interface domain to use
 * on the next start. onClick dispatches by view id. The update row goes through checkUpdate to
 * onUpdateResponse, which caches the parsed Update in dataCacheManager, and onRouteResult with
 * request code 5 then offers showUpdateDialog through installUpdateIfNeeded. onCreate may start
 * the location service, and onDestroy stops it.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ServiceHelper;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;
import com.elmetia.pp.models.DevModel;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.models.Update;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.services.UpdateService;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity implements OnClickListener
{
    private RelativeLayout parkOfflineMapItemRow, parkCollectedItem, cityOfflineMapItem, navSettingItem, parkOfflineMapItem, updateItem,interfaceModeItem,
            problemItem, reviewItem, aboutItem, versionItem;
    ImageView versionIcon, autoUpdateSwitch;
    private TextView navStatusText,interfaceModeText;
    private TextView versionText;
    private RelativeLayout hiddenLayout;
    /**
     * Entries for the navigation-choice popup. They are built once in initView and passed to
     * popStrategy each time the nav row is clicked.
     */
    private List<PopItem> popItems = new ArrayList<PopItem>();

    private void initView()
    {
        initHeader();
        titleText.setText(R.string.tag_more);

        hiddenLayout = (RelativeLayout) findViewById(R.id.rl_hidden);

        // The Integer ids 36865 and 36866 given here must match the cases in popClickListener,
        // which switches on the clicked view's tag. The LINE item between them is a divider.
        popItems.add(new PopItem(Integer.valueOf(36865), PopStrategy.PopItemFun.FUNCTION, "每次询问", PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(Integer.valueOf(36866), PopStrategy.PopItemFun.FUNCTION, "记住上次", PopStrategy.PopItemBg.BOTTOM_RADUIS));

        parkOfflineMapItemRow = (RelativeLayout) findViewById(R.id.item_park_offlinemap);
        parkCollectedItem = (RelativeLayout) findViewById(R.id.item_park_collected);
        cityOfflineMapItem = (RelativeLayout) findViewById(R.id.item_city_offlinemap);
        navSettingItem = (RelativeLayout) findViewById(R.id.item_nav_setting);
        parkOfflineMapItem = (RelativeLayout) findViewById(R.id.item_guide);
        updateItem = (RelativeLayout) findViewById(R.id.item_update);
        problemItem = (RelativeLayout) findViewById(R.id.item_problem);
        problemItem.setVisibility(View.GONE);
        reviewItem = (RelativeLayout) findViewById(R.id.item_review);
        aboutItem = (RelativeLayout) findViewById(R.id.item_about);
        versionItem = (RelativeLayout) findViewById(R.id.item_version);
        interfaceModeItem = (RelativeLayout) findViewById(R.id.rl_interfaceMode);
        interfaceModeText = (TextView)findViewById(R.id.tv_interfaceMode);
        // Only debug builds read the stored choice. Release builds always use
        // AppConfig.currentInterfaceMode, and the row is hidden for them below.
        String pendingMode = AppConfig.buildModel == DevModel.DEBUG
                ? PrefsProvider.getInstance().getString("AppCurrInterfaceMode", AppConfig.currentInterfaceMode)
                : AppConfig.currentInterfaceMode;
        // The mode counts as online ("线上") only when the pending mode equals the first-level
        // domain. Anything else is shown as offline ("线下").
        interfaceModeText.setText("当前接口模式："+(pendingMode.equals(AppConfig.DomainConfig.firstLevelDomain)?"线上":"线下"));
        // The tag holds a Boolean that is true when online; the rl_interfaceMode click reads it
        // and flips it.
        interfaceModeItem.setTag(pendingMode.equals(AppConfig.DomainConfig.firstLevelDomain));
        // Stores the pending mode (the running mode if none is pending). Clicks later overwrite
        // it, and per the toast a change applies only after the app is restarted.
        PrefsProvider.getInstance().putString("AppCurrInterfaceMode", pendingMode);
        interfaceModeItem.setVisibility(AppConfig.buildModel == DevModel.DEBUG ? View.VISIBLE : View.GONE);

        parkOfflineMapItemRow.setOnClickListener(this);
        parkCollectedItem.setOnClickListener(this);
        cityOfflineMapItem.setOnClickListener(this);
        navSettingItem.setOnClickListener(this);
        parkOfflineMapItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        problemItem.setOnClickListener(this);
        reviewItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        interfaceModeItem.setOnClickListener(this);
        
        ((TextView) parkOfflineMapItemRow.findViewById(R.id.item_name)).setText(R.string.park_offline_map);
        ((TextView) parkCollectedItem.findViewById(R.id.item_name)).setText(R.string.pp_cp_title);
        ((TextView) cityOfflineMapItem.findViewById(R.id.item_name)).setText(R.string.city_offline_map);
        ((TextView) navSettingItem.findViewById(R.id.item_name)).setText(R.string.map_nav_setting);
        navStatusText = (TextView) navSettingItem.findViewById(R.id.item_status);
        navStatusText.setVisibility(View.VISIBLE);
        ((TextView) parkOfflineMapItem.findViewById(R.id.item_name)).setText(R.string.tag_guide);
        ((TextView) updateItem.findViewById(R.id.item_name)).setText(R.string.tag_update);
        ((TextView) problemItem.findViewById(R.id.item_name)).setText(R.string.tag_problem);
        ((TextView) reviewItem.findViewById(R.id.item_name)).setText(R.string.tag_review);
        ((TextView) aboutItem.findViewById(R.id.item_name)).setText(R.string.pp_about_title);
        ((TextView) versionItem.findViewById(R.id.item_name)).setText(R.string.tag_curren_version);

        versionText = (TextView) versionItem.findViewById(R.id.item_status);
        versionText.setVisibility(View.VISIBLE);
        // The negative right margin moves the version text 20 pixels to the right. The arrow
        // hidden below is INVISIBLE rather than GONE, so it still takes up its space.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) versionText.getLayoutParams();
        lp.setMargins(0, 0, -20, 0);
        versionText.setLayoutParams(lp);
        // The text beside the version row comes from NetworkUtils.getVersionName; no click
        // listener is set on this row.
        String versionName = NetworkUtils.getVersionName(this);
        versionText.setText(versionName);
        versionItem.findViewById(R.id.item_arrow).setVisibility(View.INVISIBLE);
        versionItem.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

        versionIcon = (ImageView) updateItem.findViewById(R.id.item_version_icon);
        // The red dot on the update row reflects update info cached by an earlier check. It stays
        // hidden when nothing is cached or no update is needed.
        if (AppApplication.getInstance().dataCacheManager.updateInfo != null && AppApplication.getInstance().dataCacheManager.updateInfo.needUpdate())
        {
            versionIcon.setVisibility(View.VISIBLE);
        }

        autoUpdateSwitch = (ImageView) findViewById(R.id.update_switch);
        // Auto-update shows as on when the preference has never been written.
        autoUpdateSwitch.setSelected(PrefsProvider.getInstance().getBoolean("map_auto_update", true));
    }

    private void checkUpdate()
    {
        showLoading(R.string.promt_cheking_update);
        // The reply goes to onUpdateResponse, which also dismisses this loading indicator.
        NetHelper.create(this).postDefault(new NetResultListener()
        {
            @Override
            public void onResult(NetResult result)
            {
                onUpdateResponse(result.responseBody);
            }

        });
    }

    private void openMarket()
    {
        try
        {
            // The market URI string resource is a format pattern that is filled with this package
            // name.
            Uri uri = Uri.parse(String.format(getString(R.string.pp_more_market_uri), getPackageName()));

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (Exception e)
        {
            // Any failure, such as no activity able to handle the VIEW intent, ends in the
            // not-app-store toast.
            showToastText(getString(R.string.pp_more_not_app_store));
        }
    }

    private void showUpdateDialog(final Update update)
    {
        // The message is the release note, a blank line, and then the version label and number.
        String msg = update.getNote() + "\n\n"+getString(R.string.pp_version) + update.getVer();
        dialogStrategy.showTitledTwoButtonConfirm(getString(R.string.version_update), msg, R.string.update_after, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // nothing to do
            }
        }, R.string.update_now, new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The download starts only when external storage is available. The last argument
                // passed is the inverse of the Update's force flag.
                if (NetworkUtils.isSdcardAvailable())
                {
                    ServiceHelper.startUpdateService(MoreActivity.this, update.getUrl(), getString(R.string.pp_app_name) + update.getVer(),
                            update.getMd5_hash(), !update.isForce());
                }
                else
                {
                    showToastText(getString(R.string.pp_more_none_sdcard));
                }
            }
        });
    }

    private void openOfflineMap()
    {
        startActivity(new Intent(this, BdOfflineActivity.class));
    }

    private void openGuide()
    {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("ext_normal1", false);
        startActivity(intent);
    }

    View.OnClickListener popClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The unboxing needs every popup item view to carry an Integer tag, because a null tag
            // would throw. Both choices reset LastNavType to 0 and differ only in
            // IsRememberLastNavType.
            switch ((Integer) v.getTag())
            {
            case 36865:
                navStatusText.setText("每次询问");
                PrefsProvider.getInstance().putInt("LastNavType",0);
                PrefsProvider.getInstance().putBoolean("IsRememberLastNavType",false);
                break;
            case 36866:
                navStatusText.setText("记住上次");
                PrefsProvider.getInstance().putInt("LastNavType",0);
                PrefsProvider.getInstance().putBoolean("IsRememberLastNavType",true);
                break;
            default:
                break;
            }

        }

    };

    private void installUpdateIfNeeded()
    {
        // Reads the cache filled by onUpdateResponse. Nothing happens when no check has run or
        // when no update is needed.
        if (AppApplication.getInstance().dataCacheManager.updateInfo != null && AppApplication.getInstance().dataCacheManager.updateInfo.needUpdate())
        {
            showUpdateDialog(AppApplication.getInstance().dataCacheManager.updateInfo);
        }
    }

    @Override
    public void onRouteResult(int requestCode, boolean isResultOk)
    {
        // Per the log text, code 5 reports the file read/write permission. If granted, the update
        // dialog is offered. If refused, a settings hint appears only when a cached update is
        // pending.
        if (requestCode == 5)
        {
            if (isResultOk)
            {
                installUpdateIfNeeded();
            }
            else
            {
                if (AppApplication.getInstance().dataCacheManager.updateInfo != null && AppApplication.getInstance().dataCacheManager.updateInfo.needUpdate())
                {
                    dialogStrategy.showIconMessage("读写权限不可用，无法更新新版本。\n请至手机设置中为「泊车助手」开启读写权限。", R.string.sure);
                }
            }
            LogUtils.log("文件读写权限=" + isResultOk);
        }
        else if (requestCode == 10)
        {
            // Code 10 is only logged.
            LogUtils.log("安装权限=" + isResultOk);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null data Intent skips everything. For request code 2001, which the collected-parks
        // row uses, the list is opened again whatever the resultCode.
        if (data != null)
        {
            if (requestCode == 2001)
            {
                startActivity(new Intent(this, CollectedParkActivity.class));
            }

        }
    }

    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        switch (vid)
        {
        case R.id.item_park_offlinemap:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.moreParkMap, AnalyticsEventKeys.moreParkOfflineMap);
            startActivity(new Intent(this, PPOfflineActivity.class));
            break;
        case R.id.item_park_collected:
            // Clears the inherited backToMain flag before launching; the result comes back to
            // onActivityResult under 2001.
            backToMain = false;
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.moreFavoriteParks, AnalyticsEventKeys.moreParkFavorites);
            startIntentForResultIfOnline(new Intent(this, CollectedParkActivity.class), 2001);
            break;
        case R.id.item_city_offlinemap:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.moreCityMap, AnalyticsEventKeys.moreCityOfflineMap);
            openOfflineMap();
            break;
        case R.id.item_nav_setting:
        	AnalyticsLogger.logEvent(this, AnalyticsEventKeys.moreNavigationSelection, AnalyticsEventKeys.moreMapNavigationSelection);
    		// The popup is anchored to ll_layout together with hiddenLayout, and its item clicks
    		// go to popClickListener.
    		popStrategy.showPopup(findViewById(R.id.ll_layout), hiddenLayout, popItems, popClickListener);
        	break;
        case R.id.update_switch:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.moreAutoUpdateOfflineMap, AnalyticsEventKeys.moreAutoUpdateOfflineMapWife);
            // Flips the switch and writes the new state right away, so the stored preference
            // matches what is shown.
            autoUpdateSwitch.setSelected(!autoUpdateSwitch.isSelected());
            PrefsProvider.getInstance().putBoolean("map_auto_update", autoUpdateSwitch.isSelected());
            break;
        case R.id.item_guide:
            openGuide();

            break;
        case R.id.item_update:
            // Network availability and a running download are checked first. If either check
            // fails, the method returns with a toast and sends no request.
            if (!NetworkUtils.isNetworkAvailable(this))
            {
                showToast(R.string.pp_net_error);
                return;
            }
            if (UpdateService.downloading)
            {
                showToastText(getString(R.string.pp_downloading));
                return;
            }

            checkUpdate();

            break;
        case R.id.item_problem:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.moreQuestions, AnalyticsEventKeys.moreFaq);
            // Uses the server-provided QA URL when base info is cached and the URL is not blank;
            // otherwise it uses a built-in default.
            String url = AppApplication.getInstance().dataCacheManager.baseInfo != null
                    && !StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getQa_url()) ? AppApplication.getInstance().dataCacheManager.baseInfo
                    .getQa_url() : "http://app.parking-service.example/parking/1.0/index.php?option=com_coupon&view=usage";
            routeStrategy.openWithArg(url, "常见问题");
            break;
        case R.id.item_review:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.mineAppReview, AnalyticsEventKeys.mineGoRate);

            openMarket();

            break;
        case R.id.item_about:
            AnalyticsLogger.logEvent(this, AnalyticsEventKeys.moreAboutUs, AnalyticsEventKeys.moreAboutUsCn);
            startActivity(new Intent(this, AboutActivity.class));
            break;
        case R.id.rl_interfaceMode:
        	// A true tag means the online domain is stored, so the click stores the second-level
        	// domain, and the reverse. The tag is then flipped to keep later clicks in step.
        	// Example: the first click from online stores secondLevelDomain and sets the tag to
        	// false.
        	if((Boolean) v.getTag()){
        		PrefsProvider.getInstance().putString("AppCurrInterfaceMode", AppConfig.DomainConfig.secondLevelDomain);
        		interfaceModeText.setText("当前接口模式：线下");
        	}else{
        		PrefsProvider.getInstance().putString("AppCurrInterfaceMode", AppConfig.DomainConfig.firstLevelDomain);
        		interfaceModeText.setText("当前接口模式：线上");
        	}
        	v.setTag(!(Boolean) v.getTag());
        	this.showToastText("杀掉应用再次启动生效");
        	break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more);
        setPageTag("MoreActivity");
        initDialogStrategy();
        initPopStrategy();
        initParkingStrategy();
        initView();

        // The location service starts only when this preference string is absent or empty. A
        // startup exception is printed, and the page still opens.
        if (StringUtils.isEmpty(PrefsProvider.getInstance().getString("is_first_time_open_loc_service", "")))
        {
            try
            {
                ServiceHelper.startLocService(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the location service on every destroy, whether or not onCreate started it.
        ServiceHelper.stopLocService(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The nav-setting row is hidden again on each resume, after initView has set it up.
        navSettingItem.setVisibility(View.GONE);

        // 离线地图小红点
        parkOfflineMapItemRow.findViewById(R.id.iv_tip).setVisibility(PrefsProvider.getInstance().getBoolean("PPOfflineParkMapRedTip", false) ? View.VISIBLE : View.GONE);
    }

    protected void onUpdateResponse(byte[] responseBody)
    {
        dismissLoading();
        // A missing or empty body leaves the page unchanged, with only the loading indicator
        // dismissed.
        if (responseBody == null || responseBody.length <= 0)
        {
            return;
        }
        LogUtils.logInfo(new String(responseBody));
        Update update = JsonUtil.fromJson(new String(responseBody), Update.class);
        // Caching the parsed Update lets the red dot in initView and installUpdateIfNeeded reuse
        // it later.
        AppApplication.getInstance().dataCacheManager.updateInfo = update;
        if (update.needUpdate())
        {
            versionIcon.setVisibility(View.VISIBLE);
            // The update dialog is not shown here. The icon is made visible and a request is made
            // with resultCallback, and installUpdateIfNeeded, reached from onRouteResult with code
            // 5, shows the dialog.
            ImagePicker.getInstance().request(MoreActivity.this, resultCallback);
        }
        else
        {
            versionIcon.setVisibility(View.INVISIBLE);
            showToast(R.string.promt_no_update);
        }
    }
}

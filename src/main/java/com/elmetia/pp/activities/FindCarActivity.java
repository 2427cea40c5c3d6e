/*
 * Hosts the find-car screen: a non-swipeable pager with a QR-scan map panel at index 0, a
 * car-photo panel at index 1 and a parking-number map panel at index 2, driven by the bottom tabs.
 * Showing a page maps its index to a find-car type (2, 3 or 1). It copies that type's stored line
 * info from FindCarManager into the activity fields and records the type as the last one used.
 * Scans launched by startScan come back through onActivityResult, which starts manager tasks;
 * their results arrive in carCallback, which refreshes the fields, the page and the panel tip.
 * handleAction retries those tasks with the saved request code and scanned code. onResume and the
 * needsReset rebuild redraw both map panels from the manager's line info.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.ImagePagerAdapter;
import com.elmetia.pp.callbacks.PoiCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.managers.FindCarManager;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.PoiResult;
import com.elmetia.pp.prefs.PrefsProvider;
import common.device.util.NetworkUtils;
import com.elmetia.pp.util.SpanUtils;
import com.elmetia.pp.views.CarPhotoPanel;
import com.elmetia.pp.views.FindCarMapPanel;
import com.elmetia.pp.views.MViewPager;
import com.elmetia.pp.views.TakeCarportView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import com.nineoldandroids.view.ViewPropertyAnimator;
import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

/**
 * 寻车页
 */
public class FindCarActivity extends BaseActivity
{
    /**
     * Page order is fixed by initPages and must agree with pageIndexOf and updateTabSelection;
     * swiping is turned off, so only selectTab changes the page.
     */
    private MViewPager viewPager;

    private ImagePagerAdapter pagerAdapter;

    /**
     * Root views handed to the adapter; replaced with a new list each time initPages runs.
     */
    private List<View> pageViews;

    /**
     * Each icon has a label on the next line; updateTabSelection selects them in pairs.
     */
    private ImageView qrCodeIcon, takePhotoIcon, parkingNoIcon;

    private TextView qrCodeLabel, takePhotoLabel, parkingNoLabel;

    /**
     * Tab bar whose background follows the shown page and which slides with the title in
     * hideHeader and showHeader.
     */
    private LinearLayout switchLayout;

    /**
     * firstTypeView is built with type 1 and shown at index 2; secondTypeView is built with type 2
     * and shown at index 0.
     */
    private FindCarMapPanel firstTypeView, secondTypeView;

    /**
     * Read from the outside and from here for retakeAllowed, photos and takeCarportView.
     */
    public CarPhotoPanel photoView;

    /**
     * 找车业务管理器
     */
    private FindCarManager carManager;

    /**
     * 当前页面找车类型：1 车位号找车，2 扫码找车，3 拍照找车
     */
    private int currentType = 3;

    /**
     * 当前停车场信息
     */
    private FinderPark parkingInfo;

    /**
     * 车位信息
     */
    private FinderPoi carLocationInfo;

    /**
     * 我的位置信息
     */
    private FinderPoi mineLocationInfo;

    /**
     * 扫描到的二维码
     */
    private String scannedCode;

    /**
     * 发起扫码后置为true，切回拍照页时需重建页面
     */
    private boolean needsReset = false;

    /**
     * 扫描请求码
     */
    private int scanRequestCode;

    /**
     * Reacts to app-wide actions. Actions 106 and 107 only count when their tag_action names this
     * page; action 1104 applies whatever its tag.
     */
    @Override
    public void handleAction(int action, Intent intent)
    {
        super.handleAction(action, intent);

        // The base class has already seen the action, so a null intent only skips the handling
        // here.
        if (intent == null)
        {
            return;
        }

        switch (action)
        {
            case 106:
            {
                // Actions tagged for another page return at once, leaving the loading state
                // untouched.
                String activityName = intent.getStringExtra("tag_action");

                if (!activityName.equals("FindCarActivity"))
                {
                    return;
                }

                // A missing extra reads as 0, which matches no sub-case, so nothing happens.
                int type = intent.getIntExtra("extra_data", 0);
                switch (type)
                {
                    case 100:
                    {
                        // When offline the spinner is dismissed and no task is retried.
                        if (NetworkUtils.isNetworkAvailable(this))
                        {
                            showLoading(R.string.map_loading_prompt);

                            // The retry uses the request code and scanned code saved by the last
                            // startScan and onActivityResult. Type 2 repeats the scan task and
                            // type 1 the locate task; any other type starts no task.
                            if (carManager.loadCarType() == 2)
                            {
                                carManager.startScanTask(scanRequestCode, scannedCode);
                            }
                            else if (carManager.loadCarType() == 1)
                            {
                                // Reads parkingInfo and mineLocationInfo, so both must already
                                // have been set by onPageChanged or carCallback for type 1.
                                carManager.startLocateTask(scanRequestCode, parkingInfo.getPark_id(), mineLocationInfo.getPoi());
                            }
                        }
                        else
                        {
                            dismissLoading();
                        }
                    }
                    break;

                    case 104:
                        // Sub-case 104 only swaps the spinner text while parsing.
                        showLoadingText("正在解析");
                        break;

                    // Sub-case 106 ends the wait with a map-load failure toast.
                    case 106:
                        dismissLoading();
                        showToastText("地图加载失败");
                        break;
                }
            }
            break;

            case 107:
            {
                String activityName = intent.getStringExtra("tag_action");

                if (!activityName.equals("FindCarActivity"))
                {
                    return;
                }

                // Only shows the spinner; carCallback or a later action dismisses it.
                showLoading(R.string.map_loading_prompt);
            }
            break;

            // Network error: the toast is shown before the spinner is dismissed.
            case 1104:
                showToast(R.string.pp_net_error);
                dismissLoading();
                break;
        }
    }

    /**
     * Back on the photo page (index 1) while a retake is allowed reopens the photo panel and
     * consumes the key instead of leaving the page. Other keys and pages use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (viewPager.getCurrentItem() == 1 && photoView.retakeAllowed)
            {
                photoView.setPhotoPanelShown(true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面切换事件
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        // Swiping is disabled, so this fires only when selectTab changes the current item.
        @Override
        public void onPageSelected(int position)
        {
            onPageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    /**
     * 页面改变时对应的处理逻辑
     * <p/>
     * 刷新右上角的显示
     */
    public void onPageChanged(int viewPagerIndex)
    {
        // Maps the page index back to a find-car type, loads that type's line info into the fields
        // and sets up the header's right button. Index 1 and any unknown index fall into the photo
        // branch.
        switch (viewPagerIndex)
        {
            case 0:
                // 扫码找车
                switchLayout.setBackgroundResource(R.drawable.pp_findcar_switch_bg);
                // lineInfoOf(2) is read three times; any of the fields may become null when
                // nothing has been recorded yet.
                parkingInfo = carManager.lineInfoOf(2).getParkingInfo();
                carLocationInfo = carManager.lineInfoOf(2).getCarLocationInfo();
                mineLocationInfo = carManager.lineInfoOf(2).getMineLocationInfo();
                currentType = 2;

                rightText.setText("清除标记");
                // The clear button appears only once a car position exists for this type.
                rightText.setVisibility(carLocationInfo == null ? View.GONE : View.VISIBLE);
                break;

            default:
                // 拍照找车
                if (CollectionUtils.isEmpty(photoView.photos))
                {
                    switchLayout.setBackgroundResource(R.drawable.pp_findcar_switch_bg);
                }
                else
                {
                    switchLayout.setBackgroundColor(getResources().getColor(R.color.GRAY_F9F9F9));
                }

                // The photo branch leaves parkingInfo and the two poi fields as they are, so they
                // keep the values from the last map page shown.
                currentType = 3;
                rightText.setText("清除照片");
                rightText.setVisibility(CollectionUtils.isEmpty(photoView.photos) ? View.GONE : View.VISIBLE);
                break;

            case 2:
                // 车位号找车
                switchLayout.setBackgroundResource(R.drawable.pp_findcar_switch_bg);
                // Same as index 0, but reads the parking-number line info (type 1).
                parkingInfo = carManager.lineInfoOf(1).getParkingInfo();
                carLocationInfo = carManager.lineInfoOf(1).getCarLocationInfo();
                mineLocationInfo = carManager.lineInfoOf(1).getMineLocationInfo();
                currentType = 1;

                rightText.setText("清除标记");
                rightText.setVisibility(carLocationInfo == null ? View.GONE : View.VISIBLE);
                break;
        }

        // 设置上一次找车类型
        carManager.setLastCarType(currentType);
    }

    /**
     * Receives camera-panel events by code; extra is ignored. 1002 disables the shutter, 1003
     * shows the saving spinner, 1001 reports failure and re-enables the shutter, and 1004
     * dismisses the spinner and logs the record.
     */
    public TakeCarportView.ResultCallback photoCallback = new TakeCarportView.ResultCallback()
    {
        @Override
        public void onResult(int type, Object extra)
        {
            switch (type)
            {
                case 1002:
                    photoView.takeCarportView.setShutterBtnEnable(false);
                    showToastText("相机权限已被禁用");
                    break;

                case 1003:
                    showLoading(R.string.save_photo_prompt);
                    break;

                case 1001:
                    showToastText("车位照片记录失败，请重新记录");
                    photoView.takeCarportView.setShutterBtnEnable(true);
                    break;

                case 1004:
                    dismissLoading();

                    LogUtils.log("拍照找车标记车位");
                    MobclickAgent.onEvent(FindCarActivity.this, getString(R.string.record_position_of_car_by_photograph));

                    showToastText("车位照片已记录");

                    // After a photo is saved, every activity except MainActivity is finished,
                    // which ends this flow as well.
                    ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                    break;
            }
        }
    };

    /**
     * 回调
     */
    PoiCallback carCallback = new PoiCallback()
    {
        // Every result dismisses the spinner first. Code 100 is success, 200 shows a toast and 300
        // shows a dialog; any other code only dismisses.
        @Override
        public void onPoiResult(PoiResult info)
        {
            LogUtils.log("code================" + info.code);
            dismissLoading();

            switch (info.code)
            {
                case 100:
                    // These getter values are overwritten for types 1 and 2 by the onPageChanged
                    // call below, which reloads the fields from lineInfoOf. What remains is the
                    // manager's stored line info.
                    parkingInfo = carManager.getParking();
                    carLocationInfo = carManager.getCarLocation();
                    mineLocationInfo = carManager.getMineLocation();

                    onPageChanged(pageIndexOf(carManager.loadCarType()));

                    // Looks up pois of kind 3 on the car's map; the panel's first flag is true
                    // only when that list is non-empty. This needs parkingInfo and carLocationInfo
                    // to be non-null.
                    List list = AppDataStore.getInstance().getPoisByMap(parkingInfo.getPark_id(), carLocationInfo.getMap_id(), 3);
                    // markType is compared with the request codes startScan uses. 258 (car
                    // recorded) asks the user to locate themselves next. 259 (own position found)
                    // offers the route map and opens it at once.
                    if (info.markType == 258)
                    {
                        showTip(!CollectionUtils.isEmpty(list), SpanUtils.buildStyledText(FindCarActivity.this,
                            carLocationInfo.getPark() + "\n",
                            R.color.white,
                            R.dimen.font_18,
                            carLocationInfo.getPoi(),
                            R.color.white,
                            R.dimen.font_16),
                            getString(R.string.pp_fc_scanning_prompt_mine_loc),
                            false);
                    }
                    else if (info.markType == 259)
                    {
                        showTip(!CollectionUtils.isEmpty(list), SpanUtils.buildStyledText(FindCarActivity.this,
                            carLocationInfo.getPark() + "\n",
                            R.color.white,
                            R.dimen.font_18,
                            carLocationInfo.getPoi(),
                            R.color.white,
                            R.dimen.font_16),
                            "查看找车路线地图",
                            true);

                        openMap(1);
                    }
                    break;

                case 200:
                    showToastText(info.message);
                    break;

                case 300:
                    // A blank title falls back to a message-only dialog.
                    if (!StringUtils.isEmpty(info.title))
                    {
                        dialogStrategy.showTitledMessage(info.title, info.message);
                    }
                    else
                    {
                        dialogStrategy.showSingleMessage(info.message);
                    }
                    break;
            }
        }
    };

    /**
     * Inverse of the page order in initPages: type 2 gives 0, type 3 gives 1 and type 1 gives 2.
     * Any other value, such as 0, gives page 1, the photo page.
     */
    private int pageIndexOf(int carType)
    {
        switch (carType)
        {
            case 2:
                return 0;

            case 3:
                return 1;

            case 1:
                return 2;
        }

        return 1;
    }

    /**
     * 刷新扫码找车和车位号找车页
     */
    private void refreshAll()
    {
        // Each refresh reads its own line info from the manager, not the activity fields, so both
        // map panels update whichever page is shown.
        refreshSecondType();
        refreshFirstType();
    }

    /**
     * 刷新扫码找车页
     */
    private void refreshSecondType()
    {
        // Locals shadow the fields, so refreshing never changes the activity's current state.
        FinderPark parkingInfo = carManager.lineInfoOf(2).getParkingInfo();
        FinderPoi carLocationInfo = carManager.lineInfoOf(2).getCarLocationInfo();
        FinderPoi mineLocationInfo = carManager.lineInfoOf(2).getMineLocationInfo();

        // With no car location, the cached QR line info is cleared and the panel returns to
        // record-car mode.
        if (carLocationInfo == null)
        {
            AppApplication.getInstance().dataCacheManager.clearQrLineInfo();
            secondTypeView.resetToCarLocMode();
        }
        else
        {
            // parkingInfo is dereferenced here, so it is expected whenever a car location exists.
            List list = AppDataStore.getInstance().getPoisByMap(parkingInfo.getPark_id(), carLocationInfo.getMap_id(), 3);
            // Without an own position the tip asks the user to scan their location (last flag
            // false); with one it offers the route map (flag true).
            if (mineLocationInfo == null)
            {
                secondTypeView.showCarLocated(!CollectionUtils.isEmpty(list),
                    SpanUtils.buildStyledText(FindCarActivity.this,
                        carLocationInfo.getPark() + "\n",
                        R.color.white,
                        R.dimen.font_18,
                        carLocationInfo.getPoi(),
                        R.color.white,
                        R.dimen.font_16),
                    getString(R.string.pp_fc_scanning_prompt_mine_loc),
                    false,
                    parkingInfo);
            }
            else
            {
                secondTypeView.showCarLocated(!CollectionUtils.isEmpty(list),
                    SpanUtils.buildStyledText(FindCarActivity.this,
                        carLocationInfo.getPark() + "\n",
                        R.color.white,
                        R.dimen.font_18,
                        carLocationInfo.getPoi(),
                        R.color.white,
                        R.dimen.font_16),
                    "查看找车路线地图",
                    true,
                    parkingInfo);
            }
        }
    }

    /**
     * 刷新车位号找车页
     */
    private void refreshFirstType()
    {
        // Mirrors refreshSecondType for type 1, but clears the parking line cache and uses the
        // parking-number prompt.
        FinderPark parkingInfo = carManager.lineInfoOf(1).getParkingInfo();
        FinderPoi carLocationInfo = carManager.lineInfoOf(1).getCarLocationInfo();
        FinderPoi mineLocationInfo = carManager.lineInfoOf(1).getMineLocationInfo();

        if (carLocationInfo == null)
        {
            AppApplication.getInstance().dataCacheManager.clearParkingLineInfo();
            firstTypeView.resetToCarLocMode();
        }
        else
        {
            List list = AppDataStore.getInstance().getPoisByMap(parkingInfo.getPark_id(), carLocationInfo.getMap_id(), 3);
            if (mineLocationInfo == null)
            {
                firstTypeView.showCarLocated(!CollectionUtils.isEmpty(list),
                    SpanUtils.buildStyledText(FindCarActivity.this,
                        carLocationInfo.getPark() + "\n",
                        R.color.white,
                        R.dimen.font_18,
                        carLocationInfo.getPoi(),
                        R.color.white,
                        R.dimen.font_16),
                    getString(R.string.pp_fc_park_number_prompt_mine_loc),
                    false,
                    parkingInfo);
            }
            else
            {
                firstTypeView.showCarLocated(!CollectionUtils.isEmpty(list),
                    SpanUtils.buildStyledText(FindCarActivity.this,
                        carLocationInfo.getPark() + "\n",
                        R.color.white,
                        R.dimen.font_18,
                        carLocationInfo.getPoi(),
                        R.color.white,
                        R.dimen.font_16),
                    "查看找车路线地图",
                    true,
                    parkingInfo);
            }
        }
    }

    /**
     * 初始化viewpager
     */
    private void initPages()
    {
        // Builds new panels and a new adapter on every call, so whatever the old panel objects
        // held is dropped. Callers that rebuild then run onPageChanged and refreshAll.
        viewPager = (MViewPager)findViewById(R.id.viewpager);
        // Turns off swiping, so tab clicks are the only way to change page.
        viewPager.setNoScroll(true);
        viewPager.setOnPageChangeListener(pageChangeListener);
        pageViews = new ArrayList<>();

        // The order of these additions defines the page indices used everywhere else.
        secondTypeView = new FindCarMapPanel(this, 2);
        pageViews.add(secondTypeView.getRootView());
        photoView = new CarPhotoPanel(this);
        pageViews.add(photoView.getRootView());
        firstTypeView = new FindCarMapPanel(this, 1);
        pageViews.add(firstTypeView.getRootView());

        pagerAdapter = new ImagePagerAdapter();
        pagerAdapter.setPages(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // selectTab moves the pager, but ViewPager does not report a selection when the item is
        // already current (index 0 at start). That is why onPageChanged is called directly here.
        // updateTabSelection repeats what selectTab already did.
        final int carType = carManager.defaultCarType();
        int standardIndex = pageIndexOf(carType);
        selectTab(standardIndex);
        onPageChanged(standardIndex);
        updateTabSelection(standardIndex);
    }

    /**
     * 清除找车标记、删除车位照片
     */
    private void clearMarks()
    {
        // In the map modes, clears the fields, the cached line info and the panel. In photo mode,
        // resets all find-car data and closes the page. In every case the stored type becomes 3
        // and the clear button hides.
        if (currentType == 2)
        {
            resetCarInfo();
            AppApplication.getInstance().dataCacheManager.clearQrLineInfo();
            secondTypeView.resetToCarLocMode();
        }
        else if (currentType == 1)
        {
            resetCarInfo();
            AppApplication.getInstance().dataCacheManager.clearParkingLineInfo();
            firstTypeView.resetToCarLocMode();
        }
        else
        {
            AppApplication.getInstance().dataCacheManager.resetFindCar();
            finish();
        }

        // Writes the preference directly with 3 whichever mode was cleared, so it differs from the
        // setLastCarType value set in onPageChanged.
        PrefsProvider.getInstance().putInt("LastFindCarType", 3);
        rightText.setVisibility(View.GONE);
    }

    /**
     * Forwards the tip to the map panel for currentType with the activity's parkingInfo; in photo
     * mode (3) nothing is shown.
     */
    private void showTip(boolean show, SpannableStringBuilder tip, String buttonTxt, boolean needsEnless)
    {
        if (currentType == 2)
        {
            secondTypeView.showCarLocated(show, tip, buttonTxt, needsEnless, parkingInfo);
        }
        else if (currentType == 1)
        {
            firstTypeView.showCarLocated(show, tip, buttonTxt, needsEnless, parkingInfo);
        }
    }

    /**
     * 根据所选viewpager展示对应的内容
     */
    private void selectTab(int tabIndex)
    {
        // The camera preview runs only on the photo page. Leaving for a map page also sets the
        // photo panel back to shown, as the back key does.
        photoView.takeCarportView.setPreview(tabIndex == 1);

        if (tabIndex == 0 || tabIndex == 2)
        {
            photoView.setPhotoPanelShown(true);
        }

        updateTabSelection(tabIndex);
        viewPager.setCurrentItem(tabIndex);
    }

    /**
     * Selects exactly one icon and label pair; an index outside 0 to 2 leaves all of them as they
     * were.
     */
    private void updateTabSelection(int tabIndex)
    {
        switch (tabIndex)
        {
            case 0:
                qrCodeIcon.setSelected(true);
                takePhotoIcon.setSelected(false);
                parkingNoIcon.setSelected(false);
                qrCodeLabel.setSelected(true);
                takePhotoLabel.setSelected(false);
                parkingNoLabel.setSelected(false);
                break;

            case 1:
                qrCodeIcon.setSelected(false);
                takePhotoIcon.setSelected(true);
                parkingNoIcon.setSelected(false);
                qrCodeLabel.setSelected(false);
                takePhotoLabel.setSelected(true);
                parkingNoLabel.setSelected(false);
                break;

            case 2:
                qrCodeIcon.setSelected(false);
                takePhotoIcon.setSelected(false);
                parkingNoIcon.setSelected(true);
                qrCodeLabel.setSelected(false);
                takePhotoLabel.setSelected(false);
                parkingNoLabel.setSelected(true);
                break;
        }
    }

    /**
     * Uses parkingInfo's uuid, so a park must be loaded into the fields first.
     */
    private void openParkDetail()
    {
        Intent intent = new Intent(FindCarActivity.this, ParkDetailActivity.class);
        intent.putExtra("park_uuid", parkingInfo.getUuid());
        startIntentIfOnlineNoResult(intent, false);
    }

    /**
     * Passes the current find-car type as ext_normal1 and the map mode as ext_normal2. Callers use
     * 1 for the route to the car and 2 for the nearest-lift button.
     */
    private void openMap(int type)
    {
        Intent intent = new Intent(FindCarActivity.this, ParkMapActivity.class);
        intent.putExtra("ext_normal1", currentType);
        intent.putExtra("ext_normal2", type);
        startActivity(intent);
    }

    /**
     * The only caller, the retake button, passes 2.
     */
    private void openCarport(int openCamera)
    {
        Intent intent = new Intent(FindCarActivity.this, TakeCarportActivity.class);
        intent.putExtra("ext_normal1", openCamera);
        startActivity(intent);
    }

    /**
     * carManager and the tab views must exist before initPages, because initPages reads
     * defaultCarType and lineInfoOf and updates the tab icons.
     */
    private void initView()
    {
        // 初始化头部
        initHeader();
        titleText.setText(getString(R.string.pp_fc_title));
        rightText.setText(getString(R.string.pp_fc_delete_label));

        carManager = new FindCarManager(this, "FindCarActivity");
        carManager.setListener(carCallback);

        qrCodeIcon = (ImageView)findViewById(R.id.iv_qrCode);
        takePhotoIcon = (ImageView)findViewById(R.id.iv_takePhoto);
        parkingNoIcon = (ImageView)findViewById(R.id.iv_parkingNo);

        qrCodeLabel = (TextView)findViewById(R.id.tv_qrCodeLabel);
        takePhotoLabel = (TextView)findViewById(R.id.tv_takePhotoLabel);
        parkingNoLabel = (TextView)findViewById(R.id.tv_parkingNoLabel);

        switchLayout = (LinearLayout)findViewById(R.id.ll_switchView);

        initPages();
    }

    /**
     * Message 1000 shows the photo whose index is in arg1.
     */
    @Override
    protected void handleMsg(Message message)
    {
        super.handleMsg(message);

        if (message.what == 1000)
        {
            photoView.setCurrentPhoto(message.arg1);
        }
    }

    /**
     * Results with null data are ignored whatever their codes. 257 (PoiActivity) and 262
     * (QrCodeActivity) both open the route map. 258 and 259 are scan results from startScan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data == null)
        {
            return;
        }

        switch (requestCode)
        {
            case 262:
            case 257:
                openMap(1);
                break;

            case 258:
                if (resultCode == 1000)
                {
                    LogUtils.log("扫码找车标记车位");
                    MobclickAgent.onEvent(this, getString(R.string.record_position_of_car_by_scanning));
                    // Kept in a field so handleAction can retry the same code after a map-load
                    // prompt.
                    scannedCode = payStrategy.parse(data.getStringExtra("result"));
                    if (!StringUtils.isBlank(scannedCode))
                    {
                        showLoading(R.string.map_loading_prompt);
                        carManager.startScanTask(258, scannedCode);
                    }
                    else
                    {
                        showToast(R.string.pp_fc_scanning_error);
                    }
                }
                else if (resultCode == 3001)
                {
                    // Result 3001 after a car-record scan opens QrCodeActivity with 261, without
                    // waiting for a result.
                    Intent intent = new Intent(FindCarActivity.this, QrCodeActivity.class);
                    intent.putExtra("ext_normal1", 261);
                    startActivity(intent);
                }
                break;

            case 259:
                if (resultCode == 1000)
                {
                    // Unlike 258, the own-position scan starts its task without a spinner or an
                    // analytics event.
                    scannedCode = payStrategy.parse(data.getStringExtra("result"));
                    if (!StringUtils.isBlank(scannedCode))
                    {
                        carManager.startScanTask(259, scannedCode);
                    }
                    else
                    {
                        showToast(R.string.pp_fc_scanning_error);
                    }
                }
                else if (resultCode == 3001)
                {
                    // Result 3001 after an own-position scan waits for result 262, which then
                    // opens the route map.
                    Intent intent = new Intent(FindCarActivity.this, QrCodeActivity.class);
                    intent.putExtra("ext_normal1", 262);
                    startActivityForResult(intent, 262);
                }
                break;
        }
    }

    /**
     * The shared intent is filled only by the branches that start FinderParkListActivity or
     * PoiActivity. In the map-panel branches, break and return end the method alike, since nothing
     * follows the switch.
     */
    public void onClick(View view)
    {
        Intent intent = new Intent();

        switch (view.getId())
        {
            case R.id.ll_takePhoto:
                // 页面切换到找车照片
                AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.fcTypePhoto, AnalyticsEventKeys.findCarInsidePhoto);
                // needsReset is set by startScan. Returning to the photo tab after a scan rebuilds
                // all pages, reloads the state for currentType, re-enables every button, then
                // clears the flag.
                if (needsReset)
                {
                    initPages();
                    onPageChanged(pageIndexOf(currentType));
                    refreshAll();
                    secondTypeView.setAllClickable(true);
                    firstTypeView.setAllClickable(true);
                    photoView.takeCarportView.setShutterBtnEnable(true);
                    needsReset = false;
                }

                selectTab(1);
                break;

            case R.id.ll_qrCode:
                // 页面切换到二维码找车
                AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.fcTypeQrCode, AnalyticsEventKeys.findCarInsideScanFindCar);
                selectTab(0);
                break;

            case R.id.ll_parkingNo:
                // 页面切换到车位找车
                AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.fcTypeCarSpot, AnalyticsEventKeys.findCarInsideFindByCarSpot);
                selectTab(2);
                break;

            // Each map-panel button disables itself before leaving the page so repeat taps are
            // ignored; onResume re-enables all of them.
            case R.id.ll_carLoc:
                // 记录车位
                if (currentType == 2)
                {
                    if (!secondTypeView.isCarLocClickable())
                    {
                        break;
                    }

                    AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.findCarBySpotRecordCarTapped, AnalyticsEventKeys.findCarRecordSpotTap);
                    secondTypeView.setCarLocClickable(false);
                    // The camera is released before the scanner starts so the scanner can use it.
                    photoView.takeCarportView.releaseCamera();
                    startScan(258);
                }
                else if (currentType == 1)
                {
                    if (!firstTypeView.isCarLocClickable())
                    {
                        return;
                    }

                    AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.findCarByQRCodeRecordCarTapped, AnalyticsEventKeys.qrCodeFindCarRecordTap);
                    firstTypeView.setCarLocClickable(false);
                    intent.setClass(FindCarActivity.this, FinderParkListActivity.class);
                    startActivity(intent);
                }
                break;


            case R.id.ll_findCar:
                // 去找车
                if (currentType == 2)
                {
                    if (!secondTypeView.isFindCarEnabled())
                    {
                        return;
                    }

                    secondTypeView.setFindCarClickable(false);
                    // QR mode reloads the own position from the manager's current line info,
                    // whereas parking mode below uses the field that onPageChanged set.
                    mineLocationInfo = carManager.currentLineInfo().getMineLocationInfo();
                    photoView.takeCarportView.releaseCamera();
                    if (mineLocationInfo == null)
                    {
                        // 需要定位我的位置
                        startScan(259);
                    }
                    else
                    {
                        // 已经有我的位置，直接打开地图
                        openMap(1);
                    }
                }
                else if (currentType == 1)
                {
                    if (!firstTypeView.isFindCarEnabled())
                    {
                        return;
                    }

                    AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.findCarPositionLoveCarButton, AnalyticsEventKeys.findCarBySpotTapToFind);
                    firstTypeView.setFindCarClickable(false);
                    // Without an own position, PoiActivity is given the park and car poi, and its
                    // result (257) opens the map.
                    if (mineLocationInfo == null)
                    {
                        // 需要定位我的位置
                        intent.setClass(FindCarActivity.this, PoiActivity.class);
                        intent.putExtra("ext_normal1", "FindCarActivity");
                        intent.putExtra("ext_normal2", parkingInfo);
                        intent.putExtra("ext_normal3", carLocationInfo);
                        startActivityForResult(intent, 257);
                    }
                    else
                    {
                        // 已经有我的位置，直接打开地图
                        openMap(1);
                    }
                }
                break;

            // Both map modes open the map in nearest-lift mode 2. With currentType 3 the map opens
            // with no clickable check.
            case R.id.ll_nearLift:
                if (currentType == 2)
                {
                    if (!secondTypeView.isNearLiftClickable())
                    {
                        return;
                    }

                    secondTypeView.setNearLiftClickable(false);
                }
                else if (currentType == 1)
                {
                    if (!firstTypeView.isNearLiftClickable())
                    {
                        return;
                    }

                    AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.findCarPositionBigElevatorEntrance, AnalyticsEventKeys.fcNearestElevator);
                    firstTypeView.setNearLiftClickable(false);
                }
                openMap(2);
                break;

            // The prompt reads "delete photos" in photo mode and "delete all marks" otherwise;
            // clearMarks runs only when the user confirms.
            case R.id.head_txt_right:
                if (currentType == 1)
                {
                    AnalyticsLogger.logEvent(FindCarActivity.this, AnalyticsEventKeys.fcCleanAllSpots, AnalyticsEventKeys.findCarClearMarks);
                }

                // 清除标记点
                dialogStrategy.showFeedbackDialog(currentType == 3 ? "确定删除已拍摄的照片吗？" : "确定删除全部标记吗？", R.string.pp_cancel, R.string.pp_confirm, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        clearMarks();
                    }
                });
                break;

            // The three dots select photos 0, 1 and 2 of the photo panel.
            case R.id.iv_firstDot:
                // 第一张照片
                photoView.setCurrentPhoto(0);
                break;

            case R.id.iv_secondDot:
                // 第二张照片
                photoView.setCurrentPhoto(1);
                break;

            case R.id.iv_thirdDot:
                // 第三张照片
                photoView.setCurrentPhoto(2);
                break;

            case R.id.iv_takePhotoAgain:
                // 重拍
                MobclickAgent.onEvent(this, getString(R.string.once_again_record_position_of_car_by_photograph));
                openCarport(2);
                break;

            case R.id.rl_park_detail:
                // 打开停车场详情
                openParkDetail();
                break;
        }
    }

    /**
     * 打开扫码页，扫码结果以scanType作为请求码返回
     *
     * @param scanType 258 标记车位，259 定位我的位置
     */
    private void startScan(int scanType)
    {
        // The request code is saved for handleAction's retry, and needsReset is set once the
        // scanner has been launched.
        scanRequestCode = scanType;
        Intent intent = new Intent();
        intent.putExtra("ext_normal1", 3);
        intent.setClass(FindCarActivity.this, QRScanActivity.class);
        startActivityForResult(intent, scanType);
        needsReset = true;
    }

    /**
     * Clears only the activity fields; the manager's line info and the caches are cleared by the
     * callers.
     */
    private void resetCarInfo()
    {
        parkingInfo = null;
        carLocationInfo = null;
        mineLocationInfo = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The app handler is pointed at this page's msgHandler so messages such as 1000 arrive in
        // handleMsg. The pay and dialog strategies and the find-car data are set up before
        // initView builds the pages.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_findcar);
        setPageTag("FindCarActivity");

        AppApplication.getInstance().setHandler(msgHandler);
        initNavigationStrategy();
        initPayStrategy();
        initDialogStrategy();
        AppApplication.getInstance().dataCacheManager.initAssetsAndState();
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the manager's pending tasks when the page is destroyed.
        carManager.cancelTasks();
    }

    @Override
    protected void onResume()
    {
        // Re-derives the page state from currentType and redraws both map panels from stored line
        // info. It then re-enables the buttons that click handlers disabled before leaving the
        // page.
        super.onResume();
        // 更新找车类型
        onPageChanged(pageIndexOf(currentType));
        refreshAll();
        secondTypeView.setAllClickable(true);
        firstTypeView.setAllClickable(true);
        photoView.takeCarportView.setShutterBtnEnable(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtils.log("onPause");
    }

    /**
     * Slides the title up by its own height and the tab bar down by its height over 250 ms; a 120
     * px title, for example, moves to -120. showHeader returns both to 0.
     */
    public void hideHeader()
    {
        RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
        ViewPropertyAnimator.animate(title)
            .translationY(-title.getHeight()).setDuration(250L);
        ViewPropertyAnimator.animate(switchLayout)
            .translationY(switchLayout.getHeight()).setDuration(250L);
    }

    public void showHeader()
    {
        ViewPropertyAnimator.animate(((RelativeLayout)findViewById(R.id.title)))
            .translationY(0.0F).setDuration(250L);
        ViewPropertyAnimator.animate(switchLayout)
            .translationY(0.0F).setDuration(250L);
    }
}

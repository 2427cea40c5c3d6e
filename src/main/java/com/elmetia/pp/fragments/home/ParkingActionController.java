/*
 * Handles the home screen's three action entries (scan to pay, photo to find the car, and
 * recharge) and the results that come back from the screens they open. initViews binds the entries
 * and the photo views, and clicks reach onClick through the fragment as listener.
 * refreshCarLocation switches the photo entry between a thumbnail of the latest saved car photo
 * and the plain camera icon. handleActivityResult turns a scanned code into an order query, or
 * opens plate selection.
 */
package com.elmetia.pp.fragments.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.AddCarToPayActivity;
import com.elmetia.pp.activities.FindCarActivity;
import com.elmetia.pp.activities.MainTabActivity;
import com.elmetia.pp.activities.QRScanActivity;
import com.elmetia.pp.activities.WalletRchgActivity;
import com.elmetia.pp.fragments.MainFragment;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.models.CarPhotoInfo;
import com.elmetia.pp.prefs.PrefsProvider;

import java.util.List;

import common.collection.util.CollectionUtils;

public class ParkingActionController {
    private ImageView carPhotoThumb;
    private ImageView takePhotoIcon;
    private TextView takePhotoText;

    private MainTabActivity activity;
    private MainFragment fragment;

    public ParkingActionController(MainTabActivity activity, MainFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Shows the order loading message, then passes the code and channel type to the activity's
     * orderInfo.
     */
    private void submitScanCode(int type, String code) {
        activity.showLoading(R.string.pp_pm_get_order);
        activity.orderInfo.queryOrder(code, type);
    }

    private void openCarPhotoFlow() {
        ImagePicker.getInstance().takePhoto(activity, fragment.actionListener);
    }

    //打开支付与登陆相关逻辑
    private void startQrScanFlow() {
        // The tap is logged every time; the second event is logged only when the fragment reports
        // no parking data.
        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainScanToPayTapped, AnalyticsEventKeys.homeScanToPay);
        if (!fragment.hasParkingData()) {
            AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainFindScanToPayHasParkingCar, AnalyticsEventKeys.homeScanToPayBannerHasVehicle);
        }
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            openLoginFlow();
        } else {
            // 打开登陆相关逻辑
            fragment.startActivityForResult(activity.buildLoginIntent(), 2003);
        }
    }

    /**
     * Logs the wallet event, then has the fragment open recharge with request code 2009 through
     * startActivityRequireLogin.
     */
    private void startRecharge() {
        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainAccessoryWallet, AnalyticsEventKeys.expandMenuMyWallet);
        Intent intent = new Intent(activity, WalletRchgActivity.class);
        fragment.startActivityRequireLogin(intent, 2009);
    }

    private void startTakePhoto() {
        AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.mainFindCarTapped, AnalyticsEventKeys.homeFindCarInParking);
        openCarPhotoFlow();
    }

    /**
     * Opens the scanner with ext_normal1 set to 1, for a result under request code 1001.
     */
    public void openQrScan() {
        Intent intent = new Intent();
        intent.putExtra("ext_normal1", 1);
        intent.setClass(activity, QRScanActivity.class);
        fragment.startActivityForResult(intent, 1001);
    }

    public void openFindCar() {
        activity.startActivity(new Intent(activity, FindCarActivity.class));
    }

    public void openLoginFlow() {
        ImagePicker.getInstance().startPlateScan(activity, fragment.actionListener);
    }

    /**
     * Request code 1000 needs non-null data carrying result and type; the code is trimmed and the
     * type defaults to 0. Request code 3001 opens AddCarToPayActivity tagged with
     * PayByPlateActivity. Other codes are ignored.
     */
    public void handleActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 1000:
                String code = data.getStringExtra("result").trim();
                int channel = data.getIntExtra("type", 0);
                submitScanCode(channel, code);
                break;
            case 3001:
                // 选车牌-AddCarToPayAcitiviy
                Intent intent = new Intent(activity, AddCarToPayActivity.class);
                intent.putExtra("ext_normal1", "PayByPlateActivity");
                fragment.startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void openRecharge() {
        fragment.startActivity(new Intent(activity, WalletRchgActivity.class));
    }

    public void initViews() {
        fragment.findView(R.id.ll_qr_scan).setOnClickListener(fragment);
        fragment.findView(R.id.ll_take_photo).setOnClickListener(fragment);
        fragment.findView(R.id.ll_recharge).setOnClickListener(fragment);
        takePhotoIcon = (ImageView) fragment.findView(R.id.iv_take_photo);
        takePhotoText = (TextView) fragment.findView(R.id.tv_take_photo);
        carPhotoThumb = (ImageView) fragment.findView(R.id.iv_round_take_photo);
    }

    // 根据已保存的照片刷新爱车位置入口
    public void refreshCarLocation() {
        // Uses the photos of the latest record. The thumbnail shows the photo at the stored
        // CarLocationPhotoIndex (default 0), so that index must be below the list size.
        int recordId = AppDataStore.getInstance().getLatestPhotoRecordId();
        List<CarPhotoInfo> photos = AppDataStore.getInstance().getPhotoInfos(recordId);
        if (!CollectionUtils.isEmpty(photos)) {
            takePhotoText.setText("爱车位置");
            Bitmap bitmap1 = BitmapFactory
                    .decodeFile("/data/data/com.elmetia.pp/Files/Carport/"
                            + photos.get(PrefsProvider.getInstance().getInt("CarLocationPhotoIndex", 0))
                            .getName());
            // If the file cannot be decoded, decodeFile returns null and the thumbnail is still
            // made visible, but with no image.
            carPhotoThumb.setImageBitmap(bitmap1);
            carPhotoThumb.setVisibility(View.VISIBLE);
            takePhotoIcon.setVisibility(View.GONE);
        } else {
            takePhotoText.setText("拍照找车");
            carPhotoThumb.setVisibility(View.GONE);
            takePhotoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the three action entries are handled; other ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qr_scan:
                startQrScanFlow();
                break;
            case R.id.ll_take_photo:
                startTakePhoto();
                break;
            case R.id.ll_recharge:
                startRecharge();
                break;
        }
    }
}

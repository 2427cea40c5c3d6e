/*
 * Lets the user photograph or pick a vehicle licence image, crops it to a 5:3 frame, saves and
 * hashes it, and then recovers a plate in two network steps. Tapping the licence area checks
 * permissions, and request 9 opens a popup whose items start the camera (1003) or the gallery
 * (1002). Those results start a crop, and the crop results (1004/1005) fill croppedBitmap and
 * imageDigest. Commit uploads the digest, and the token from a successful upload feeds bindCar
 * with the province and number read from the intent in onCreate. A confirmed bind finishes the
 * page with result 1000.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.util.MediaPathUtils;
import com.elmetia.pp.views.RoundAngleImageView;
import app.file.FileHasher;
import com.elmetia.pp.util.BitmapUtil;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传行驶证认证车牌
 */
public class FindCarPlateActivity extends BaseActivity {

    /**
     * Container sized in initView to the same 5:3 shape as the crop; tapping it starts the
     * permission check for picking a photo.
     */
    private RelativeLayout licenseLayout;// 行驶证RL
    private RoundAngleImageView licenseImage;// 行驶证图片

    /**
     * Crop output on the pre-Android Q path; the decoded bitmap is also written back here before
     * hashing.
     */
    private String licensePath = AppConfig.StoragePaths.cacheDir + "license.jpg";// 行驶证路径
    /**
     * Where the decoded, rotated crop is saved and hashed on the Android Q and later path.
     */
    private String licenseCachePath = "/data/data/com.elmetia.pp/Files/Cache/license.jpg";// 行驶证裁切后文件路径(Android Q)
    /**
     * Camera output on the pre-Android Q path; it becomes the input of startFileCrop.
     */
    private String licenseTempPath = AppConfig.StoragePaths.cacheDir + "license_temp.jpg";// 行驶证拍照后文件路径

    private int licenseWidth;
    private int licenseHeight;

    /**
     * Non-null only after a crop result was decoded; the commit button uses it as the sign that an
     * image exists.
     */
    private Bitmap croppedBitmap;
    /**
     * Hash of the saved crop, sent by uploadPlate instead of the bitmap itself.
     */
    private String imageDigest;

    /**
     * Filled from the "ext_normal2" extra in onCreate before initView shows it.
     */
    private String plateNumber = "";// 车牌号码
    /**
     * Filled from the "ext_normal1" extra in onCreate; bindCar gets it joined to plateNumber with
     * no separator.
     */
    private String plateProvince = "";
    private TextView carPlateText;

    /**
     * 车牌认证相关
     */
    private String verifyToken;// 车辆认证

    /**
     * Popup menu entries built in onCreate; each tag (1003 camera, 1002 gallery) is what
     * popClickListener switches on.
     */
    private List<PopItem> popItems = new ArrayList();

    private void initView() {
        initHeader();
        titleText.setText("车牌找回");

        this.licenseLayout = ((RelativeLayout) findViewById(R.id.rl_license));
        // Width is the screen width less four 15dp paddings; with a 1080px screen and 45px padding
        // this gives 900px, and the height is 900*3/5 = 540px plus margin_huge, matching the 5:3
        // crop ratio.
        licenseWidth = ScreenUtils.getScreenWidth(this) - 4 * getResources().getDimensionPixelSize(R.dimen.padding_15dp);
        licenseHeight = (int) (licenseWidth * 3d / 5d + getResources().getDimensionPixelSize(R.dimen.margin_huge));
        LinearLayout.LayoutParams rlParam = new LinearLayout.LayoutParams(licenseWidth, licenseHeight);
        this.licenseLayout.setLayoutParams(rlParam);

        this.licenseImage = ((RoundAngleImageView) findViewById(R.id.iv_license));
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(licenseWidth, licenseHeight);
        // The image is offset down by margin_huge, the same amount added to the container height,
        // so it fits inside its parent.
        imgParam.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_huge), 0, 0);
        this.licenseImage.setLayoutParams(imgParam);

        this.carPlateText=((TextView) findViewById(R.id.tv_carPlate));
        // Shows province and number joined by a space and upper-cased, so "粤" and "b12345" appear
        // as "粤 B12345".
        this.carPlateText.setText((plateProvince+" "+plateNumber).toUpperCase());
    }

    /**
     * 上传行驶证回调
     */
    private void onUploadResult(BeanResult result) {
        // Code 1001 is the success branch; its bean is cast to String and kept as the token before
        // binding starts.
        if (result.code == 1001) {
            verifyToken = (String) result.bean;
            verifyPlate();
        } else {
            dismissLoading();
            // handleResultError returning true means the caller should still show the server
            // message itself.
            if (handleResultError(result, false)) {
                dismissLoading();
                showToastText(result.message);
            }
        }
    }

    private void uploadPlate() {
        showLoading(R.string.pp_um_upload_prompt);
        // The upload sends only the digest under the "user:real:plate" type; the result goes
        // through onUploadResult on the callback.
        this.pageStrategy.upload("user:real:plate", this.imageDigest, new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                onUploadResult(result);
            }
        });
    }

    /**
     * 车辆校验绑定
     */
    private void verifyPlate() {
        showLoading(R.string.wait);
        // Binds the plate as one string, province followed by number with nothing between,
        // together with the token from the upload step.
        NetHelper.create(FindCarPlateActivity.this).bindCar(plateProvince+plateNumber, (short) 1, (short) 1, verifyToken, -2, new BeanCallback() {

            @Override
            public void onBeanResult(BeanResult result) {
                dismissLoading();
                if (result.code == 1001) {
                    dialogStrategy.showAcknowledgeDialog(getString(R.string.pp_cm_verify_car_prompt), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Result 1000 is only set after the user acknowledges the dialog, so
                            // the caller sees it only on a successful bind.
                            setResult(1000,new Intent());
                            finish();
                        }
                    });
                } else if (handleResultError(result, false)) {
                    dismissLoading();
                    showToastText(result.message);
                }
            }
        });
    }

    @Override
    public void onRouteResult(int requestCode, boolean granted) {
        // Request 9 is the photo permission route started from onClick; granting it opens the
        // camera/gallery popup over rl_hidden.
        if (requestCode == 9) {
            if (granted) {
                popStrategy.showPopup(findViewById(R.id.rl_layout), findViewById(R.id.rl_hidden), popItems, popClickListener);
            } else {
                showToastText(getString(R.string.pp_camera_image_denied_tip));
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 9) {
            LogUtils.info("已经授权权限:" + JSON.toJSONString(perms));
            // For request 9, super is called only when exactly three permissions come back
            // granted; a partial grant stops here.
            if (perms.size() == 3) {
                super.onPermissionsGranted(requestCode, perms);
            }
        } else {
            super.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("SetAvatar", "requestcode=" + requestCode + ":resultcode=" + resultCode);
        switch (requestCode) {
            case 1002:
                // Gallery pick: a null intent means the user cancelled, so no crop is started.
                if (data != null) {
                    // 从相册选择照片后直接调用系统裁切功能
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android Q and later crop by content Uri; older versions resolve the Uri
                        // to a real file path and crop into licensePath, both at a 5:3 aspect and
                        // 250x250 output.
                        navigationStrategy.startUriCropSecondary(data.getData(), 5, 3, 250, 250);
                    } else {
                        navigationStrategy.startFileCropSecondary(new File(MediaPathUtils.getRealPathFromUri(this, data.getData())), new File(this.licensePath), 5, 3, 250, 250);
                    }
                }
                break;
            case 1003:
                // Camera capture: only RESULT_OK starts a crop, since the temp file may be absent
                // after a cancel.
                if (resultCode == RESULT_OK) {
                    // 拍照后的图片进行裁切处理
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        navigationStrategy.startUriCrop(navigationStrategy.getOutputUri(), 5, 3, 250, 250);
                    } else {
                        navigationStrategy.startFileCrop(new File(this.licenseTempPath), new File(this.licensePath), 5, 3, 250, 250);
                    }
                }
                break;
            // Both crop request codes share one handler, one from the camera flow and one from the
            // gallery flow.
            case 1004:
            case 1005:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The orientation column of the crop output is read so the bitmap can be
                        // rotated upright; a null value leaves 0 degrees.
                        Cursor cursor = getContentResolver().query(navigationStrategy.getOutputUri(), null, null, null, null);
                        int orientation = 0;
                        if (cursor != null) {
                            cursor.moveToFirst();
                            String degree = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                            cursor.close();
                            if (degree != null) {
                                orientation = Integer.parseInt(degree);
                            }
                            // Decode limit is a third of the usable screen height; a 2340px screen
                            // with a 90px status bar gives (2340-90)/3 = 750.
                            this.croppedBitmap = BitmapUtil.decodeUri(this, navigationStrategy.getOutputUri(), (int) ((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3f));
                        }
                        if (this.croppedBitmap == null) {
                            showToastText("加载裁剪后图片为空");
                            return;
                        }
                        // Rotation runs before saving, so the stored file and its hash match what
                        // is displayed.
                        this.croppedBitmap = BitmapUtil.rotate(this.croppedBitmap, orientation);
                        if (this.croppedBitmap != null) {
                            // 裁切和旋转后的图片生成MD5值并保存再进行上传、设置展示
                            BitmapUtil.save(this.croppedBitmap, this.licenseCachePath);
                            this.imageDigest = FileHasher.hashFile(this.licenseCachePath);
                            this.licenseImage.setImageBitmap(this.croppedBitmap);
                        }
                    } else {
                        // Pre-Q path decodes the crop at a limit of 400, then overwrites the same
                        // file with that bitmap before hashing it.
                        this.croppedBitmap = BitmapUtil.decodeFile(new File(this.licensePath), 400);
                        BitmapUtil.save(this.croppedBitmap, this.licensePath);
                        this.imageDigest = FileHasher.hashFile(this.licensePath);
                        this.licenseImage.setImageBitmap(this.croppedBitmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    View.OnClickListener popClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked popup view's tag is the PopItem id set in onCreate.
            switch ((int) v.getTag()) {
                case 1002:
                    navigationStrategy.startGalleryPick(1002);
                    break;
                case 1003:
                    // The camera writes to licenseTempPath, which the 1003 result then crops on
                    // pre-Q devices.
                    navigationStrategy.startCamera(1003, FindCarPlateActivity.this.licenseTempPath);
                    break;
                default:
                    break;
            }
        }
    };

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_license:// 行驶证
                ImagePicker.getInstance().checkPermission(this, resultCallback);
                break;
            case R.id.btn_commit:
                // Upload is refused until a crop has been decoded into croppedBitmap.
                if (croppedBitmap == null) {
                    showToastText("请上传车辆行驶证");
                } else {
                    uploadPlate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_carplate);
        setPageTag(FindCarPlateActivity.class.getSimpleName());
        // Extras are read before initView, which displays them in carPlateText.
        plateProvince=this.getIntent().getStringExtra("ext_normal1");
        plateNumber=this.getIntent().getStringExtra("ext_normal2");
        popItems.add(new PopItem(1003, PopStrategy.PopItemFun.FUNCTION, "拍照", PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(1002, PopStrategy.PopItemFun.FUNCTION, "从相册获取", PopStrategy.PopItemBg.BOTTOM_RADUIS));
        initView();
        initNavigationStrategy();
        initPopStrategy();
        initPageStrategy();
        // Removes the crop file for this Android version at start, so each visit begins without a
        // saved crop on disk.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            app.file.FileUtils.deletePath(licenseCachePath);
        } else {
            app.file.FileUtils.deletePath(licensePath);
        }
        initDialogStrategy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("com.elmetia.pp", "MgrAccountActivity========================onSaveInstanceState");
    }
}

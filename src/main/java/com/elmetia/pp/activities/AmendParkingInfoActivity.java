/*
 * Runs the screen where a user corrects a parking place's details: an optional photo, the total
 * number of spaces and free-text notes. The photo comes from the gallery (request 1000) or the
 * camera (request 1001). Each result is downscaled, written to photoCachePath, hashed and shown as
 * a 64dp thumbnail. On commit, a shown photo is uploaded first through pageStrategy, and the
 * returned token is sent with the two text fields through NetHelper.correctParking. Without a
 * photo the report goes out directly. Every text change or new photo re-runs
 * orderStrategy.applyButtonState from hasInput(), and a success code of 1001 sets result 1000 and
 * closes the screen.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.util.BitmapUtil;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import app.file.FileHasher;
import app.file.FileUtils;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;
import lib.text.util.StringUtils;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.strategies.PopStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AmendParkingInfoActivity extends BaseActivity {
    /**
     * Set when a photo is decoded and handed to BitmapUtil.recycle once saved, but the field keeps
     * the reference, so hasInput() still counts a photo as picked.
     */
    private Bitmap photoBitmap;
    /**
     * Hash of the saved cache file, passed to pageStrategy.upload with the upload key.
     */
    private String photoHash;
    private RelativeLayout headLayout;
    private Button commitButton;
    private ImageView photoView;
    private EditText parkingNumInput;
    private EditText otherInfoInput;

    /**
     * Pre-Q camera captures are written here, and the processed JPEG goes to photoCachePath; both
     * reuse photoFileName, which is built once in onCreate.
     */
    private String photoTempPath;
    private String photoCachePath;
    private String photoFileName;
    private List<PopItem> popItems = new ArrayList<>();

    /**
     * Seeded from the POI's realtime total in onCreate to build the input hint, then overwritten
     * in submitReport by the parsed input, or 0 when the input is empty.
     */
    private int totalParkingSpaces;
    private String otherInfoText;

    //for upload file
    private String uploadToken;
    /**
     * Read from the launching Intent in onCreate; its uuid identifies the place being corrected.
     */
    private Poi poi;

    /**
     * The thumbnail's drawable, not photoBitmap, decides whether an upload must happen before the
     * report is sent.
     */
    private void commitReport() {
        showLoading(R.string.pp_um_commit_prompt);
        if(photoView.getDrawable() != null) {
            // The callback chains into onUploadResult, which submits the report only after a
            // successful upload.
            pageStrategy.upload("user:park:correct", photoHash, new BeanCallback() {
                @Override
                public void onBeanResult(BeanResult result) {
                    onUploadResult(result);
                }
            });
        } else {
            submitReport();
        }
    }

    /**
     * Must run after onCreate has set totalParkingSpaces, because the hint chosen at the end
     * depends on it.
     */
    private void initView() {
        initHeader();
        titleText.setText("我要报错");
        leftButton.setImageResource(R.drawable.pp_back_gray_selector);
        titleText.setTextColor(ResourceHelper.getColor(R.color.black));

        headLayout = (RelativeLayout) this.findViewById(R.id.rl_head);
        titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white));

        // setupStatusBar lets content draw under the status bar on KitKat and later, so the header
        // is pushed down by the status bar height to stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.headLayout.getLayoutParams();
            layoutParams.setMargins(
                    0,
                    ScreenUtils.getStatusBarHeight(this),
                    0,
                    0);
            this.headLayout.setLayoutParams(layoutParams);
        }

        commitButton = (Button)findViewById(R.id.btn_commit);
        photoView = (ImageView)findViewById(R.id.iv_photo);

        parkingNumInput = (EditText)findViewById(R.id.edt_parkingNum);
        parkingNumInput.addTextChangedListener(parkingNumWatcher);
        otherInfoInput = (EditText)findViewById(R.id.edt_otherInfo);
        otherInfoInput.addTextChangedListener(otherInfoWatcher);

        // A known total such as 24 becomes the hint "24"; otherwise a prompt to enter the total is
        // shown.
        if(totalParkingSpaces > 0){
            parkingNumInput.setHint(totalParkingSpaces+"");
        } else {
            parkingNumInput.setHint("点击输入总车位数");
        }
    }

    /**
     * Reads both inputs, parses the total and sends the report; uploadToken is whatever
     * onUploadResult stored, or null when no upload has succeeded.
     */
    private void submitReport() {
        try {
            otherInfoText = otherInfoInput.getText().toString();
            if(!StringUtils.isEmpty(parkingNumInput.getText().toString())) {
                // Non-numeric text such as "12a", or a value past int range such as "99999999999",
                // throws NumberFormatException, which the catch below turns into a toast asking
                // for a valid total.
                totalParkingSpaces = Integer.parseInt(parkingNumInput.getText().toString().trim());
            } else {
                totalParkingSpaces = 0;
            }

            // On the photo path the loading prompt is already up from commitReport; it is shown
            // again here because this method is also reached directly.
            showLoading(R.string.pp_um_commit_prompt);
            NetHelper.create(AmendParkingInfoActivity.this).
                    correctParking(
                            AppApplication.getInstance().dataCacheManager.getUser().getIdentity(),
                            poi.getUuid(),
                            uploadToken,
                            otherInfoText,
                            totalParkingSpaces, new BeanCallback() {
                        @Override
                        public void onBeanResult(BeanResult result) {
                            onCommitResult(result);
                        }
                    });
        }catch(Exception e) {
            // The loading prompt is closed before the error toast so the user can correct the
            // input and commit again.
            dismissLoading();
            showToastText("请输入正确的总车位数");
        }
    }

    /**
     * True when any one of the photo, the total or the notes is present; it drives the commit
     * button state.
     */
    private boolean hasInput() {
        return (this.photoBitmap != null
                || !StringUtils.isEmpty(parkingNumInput.getText().toString())
                || !StringUtils.isEmpty(otherInfoInput.getText().toString()));
    }

    private void showThanksAndFinish() {
        showToastText("感谢您的反馈，我们会尽快处理!");
        finish();
    }

    /**
     * Code 1001 means success; setResult(1000) tells the caller the report went through before the
     * screen closes.
     */
    private void onCommitResult(BeanResult result) {
        dismissLoading();
        if(result.code == 1001) {
            setResult(1000);
            showThanksAndFinish();
        } else {
            // The message toast is shown only when handleResultError returns true for this result.
            if(handleResultError(result, false)){
                showToastText(result.message);
            }
        }
    }


    /**
     * On success the result bean holds the upload token as a String, which submitReport then sends
     * with the text fields.
     */
    private void onUploadResult(BeanResult result) {
        if(result.code == 1001) {
            uploadToken = (String)result.bean;
            submitReport();
        } else {
            dismissLoading();
            if(handleResultError(result, false)){
                dismissLoading();
                showToastText(result.message);
            }
        }
    }

    /**
     * Only afterTextChanged does anything: it refreshes the commit button after each edit to the
     * total.
     */
    private TextWatcher parkingNumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            orderStrategy.applyButtonState(null, commitButton, hasInput(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };

    /**
     * Same as parkingNumWatcher, for the notes field.
     */
    private TextWatcher otherInfoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            orderStrategy.applyButtonState(null, commitButton, hasInput(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };


    /**
     * Created only below Lollipop, where the status bar colour is set through a tint helper
     * instead of the window.
     */
    StatusBarHelper statusBarHelper = null;
    /**
     * On Lollipop and later the translucent flag set just below is cleared again and replaced by a
     * fullscreen layout with an explicit grey status bar colour. On KitKat the translucent flag
     * stays, and the helper tints the area under the status bar.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setTranslucentFlag(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置状态栏颜色
            Window window = getWindow();
            //取消透明后,改变状态栏的颜色
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        } else {
            //设置状态栏颜色
            statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setTintEnabled(true);
            statusBarHelper.setTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }
    }

    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onRouteResult(int requestCode, boolean granted) {
        if (requestCode == 9) {
            if (granted) {
                popStrategy.showPopup(findViewById(R.id.rl_layout), findViewById(R.id.rl_hidden), popItems, popItemClickListener);
            } else {
                showToastText(getString(R.string.pp_camera_image_denied_tip));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            if(isTouchOutside(this.getCurrentFocus(), event)) {
                if(this.otherInfoInput.isFocused()) {
                    NetworkUtils.hideSoftInput(this, this.otherInfoInput);
                }
                if(this.parkingNumInput.isFocused()) {
                    NetworkUtils.hideSoftInput(this, this.parkingNumInput);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 9) {
            if (perms.size() == 3) {
                LogUtils.log("已经授权权限:" + JSON.toJSONString(perms));
                super.onPermissionsGranted(requestCode, perms);
            }
            return;
        }
        super.onPermissionsGranted(requestCode, perms);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1000){
            if (data == null) {
                return;
            }

            try {
                // The decode target is one third of the usable screen height, for example (1920 -
                // 60) / 3 = 620 pixels.
                photoBitmap = BitmapUtil.decodeUri(this, data.getData(),(int)((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this))/3.0f));
                if(photoBitmap == null) {
                    return;
                }

                FileUtils.saveBitmap(photoBitmap, photoCachePath);
                BitmapUtil.recycle(photoBitmap);
                // The hash is taken from the saved file rather than the bitmap, so the hash
                // matches the file that is uploaded.
                photoHash = FileHasher.hashFile(photoCachePath);
                photoView.setImageBitmap(BitmapUtil.decodeSampled(photoCachePath,
                        ScreenUtils.dp2px(AmendParkingInfoActivity.this,64), ScreenUtils.dp2px(AmendParkingInfoActivity.this,64)));
                orderStrategy.applyButtonState(null, commitButton, hasInput(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
            } catch (Exception e) {
                e.printStackTrace();
                showToastText("图片处理失败，请重新选择");
            }
        } else if(requestCode == 1001) {
            if(resultCode == RESULT_OK) {
                // On Q and later the camera writes to navigationStrategy's output Uri, and
                // rotation comes from that row's "orientation" column, defaulting to 0 when the
                // column or value is absent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int degree = 0;
                    photoBitmap = null;
                    Cursor cursor = getContentResolver().query(navigationStrategy.getOutputUri(),
                            null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int orientationColumnIndex = cursor.getColumnIndex("orientation");
                        if (orientationColumnIndex >= 0) {
                            String orientation = cursor.getString(orientationColumnIndex);
                            degree = orientation != null ? Integer.parseInt(orientation) : 0;
                        }
                        cursor.close();
                        photoBitmap = BitmapUtil.decodeUri(this, navigationStrategy.getOutputUri(),(int)((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this))/3.0f));
                    }
                    // A null cursor or a failed decode leaves photoBitmap null, which is reported
                    // as the camera being blocked.
                    if(photoBitmap == null) {
                        showToastText("相机权限已被禁用");
                        return;
                    }
                    // Rotation happens only for a non-zero angle, so upright photos skip the extra
                    // bitmap copy.
                    if(degree != 0) {
                        photoBitmap = BitmapUtil.rotate(photoBitmap, degree);
                    }

                    BitmapUtil.save(photoBitmap, photoCachePath);
                    BitmapUtil.recycle(photoBitmap);
                    photoHash = FileHasher.hashFile(photoCachePath);
                    photoView.setImageBitmap(BitmapUtil.decodeSampled(photoCachePath,
                            ScreenUtils.dp2px(AmendParkingInfoActivity.this,64), ScreenUtils.dp2px(AmendParkingInfoActivity.this,64)));

                    orderStrategy.applyButtonState(null, commitButton, hasInput(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
                } else {
                    // Before Q the capture is read from the temp file with a target of 400, and
                    // the rotation angle comes from BitmapUtil.readDegree on the same file.
                    photoBitmap = BitmapUtil.decodeFile(new File(photoTempPath), 400);
                    if (photoBitmap == null) {
                        showToastText("相机权限已被禁用");
                        return;
                    }

                    int degree = BitmapUtil.readDegree(photoTempPath);
                    photoBitmap = BitmapUtil.rotate(photoBitmap, degree);
                    BitmapUtil.save(photoBitmap, photoCachePath);
                    BitmapUtil.recycle(photoBitmap);
                    photoHash = FileHasher.hashFile(photoCachePath);
                    photoView.setImageBitmap(BitmapUtil.decodeSampled(photoCachePath,
                            ScreenUtils.dp2px(AmendParkingInfoActivity.this, 64), ScreenUtils.dp2px(AmendParkingInfoActivity.this, 64)));
                    orderStrategy.applyButtonState(null, commitButton, hasInput(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
                }
            }
        }
    }

    /**
     * Item tags equal the request codes, so the branch taken in onActivityResult matches the
     * source chosen here.
     */
    View.OnClickListener popItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();

            switch (tag) {
                case 1000://相册
                    navigationStrategy.startGalleryPick(1000);
                    break;
                case 1001://相机
                    navigationStrategy.startCamera(1001, photoTempPath);
                    break;
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_photo:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.amendParkInfoAddPic, AnalyticsEventKeys.reportErrorAddPic);
                otherInfoInput.clearFocus();
                parkingNumInput.clearFocus();
                // Focus is cleared from both inputs first; the picker popup opens later from
                // onRouteResult once permission is confirmed.
                ImagePicker.getInstance().checkPermission(AmendParkingInfoActivity.this, resultCallback);
                break;
            case R.id.btn_commit:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.amendParkInfoSubmit, AnalyticsEventKeys.reportErrorSubmit);
                commitReport();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class setup already sees it; this screen sets up
        // its own status bar in setupStatusBar.
        skipStatusBar = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_amend_parking);

        setPageTag("AmendParkingInfoActivity");
        setupStatusBar();

        initPopStrategy();
        initNavigationStrategy();

        // The millisecond timestamp gives each screen instance its own file name, used for both
        // the temp path and the cache path.
        photoFileName = System.currentTimeMillis() + ".jpg";
        photoTempPath = AppConfig.StoragePaths.cacheDir + photoFileName;
        photoCachePath = "/data/data/com.elmetia.pp/Files/Cache/" + photoFileName;

        // pageStrategy gets the cache path before any upload can start, because uploads read the
        // file saved there.
        initPageStrategy();
        pageStrategy.setCachePath(photoCachePath);
        initOrderStrategy();

        Intent it = getIntent();
        poi = (Poi) it.getSerializableExtra("ext_normal1");
        // A POI with no realtime data leaves the total at 0, so initView shows the prompt hint
        // instead of a number.
        if(poi.getRealtime()!= null) {
            totalParkingSpaces = poi.getRealtime().getTotal();
        }

        // The popup lists camera on top, a divider line, then gallery at the bottom; only the two
        // function items carry tags.
        popItems.add(new PopItem(Integer.valueOf(1001), PopStrategy.PopItemFun.FUNCTION,"拍照", PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(Integer.valueOf(1000), PopStrategy.PopItemFun.FUNCTION,"从相册获取", PopStrategy.PopItemBg.BOTTOM_RADUIS));

        initView();

        // With every input empty, hasInput() is false, so the button starts in the grey drawable
        // state.
        orderStrategy.applyButtonState(null, commitButton, hasInput(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
    }

    @Override
    protected void onDestroy() {
        LogUtils.log("AmendParkingInfoActivity===============onDestory()");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d("com.elmetia.pp", "MgrAccountActivity========================onSaveInstanceState");
    }

    // true when the touch lies outside the bounds of the focused EditText
    public boolean isTouchOutside(View view, MotionEvent event) {
        // Only an EditText counts: with no focused view, or a focused view of another kind, the
        // keyboard is left alone.
        if(view == null || !(view instanceof EditText)) {
            return false;
        }
        int[] loc = { 0, 0 };
        view.getLocationInWindow(loc);
        int left = loc[0];
        int top = loc[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        // The bounds are strict, so points on an edge count as outside; for example, with left 100
        // and width 200, x = 100 or x = 300 is outside, while 101 to 299 is inside.
        return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }
}

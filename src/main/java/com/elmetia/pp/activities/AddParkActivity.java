/*
 * Lets the user add a parking lot by dragging a map under a fixed marker image, filling in its
 * details and optionally attaching a photo. Each finished drag reverse-geocodes the map point
 * under the marker into parkLocation and the address text. A photo from the gallery or camera is
 * resized, saved to cachePhotoPath and hashed into photoKey. On commit the input is checked; if a
 * photo was chosen it is uploaded first and the returned URL is stored in parkPicUrl, then
 * commitPark sends everything through NetHelper.collectPoi. onCreate reads the intent coordinates
 * and builds the cache paths before initView, whose views initMap then uses.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.managers.DataCacheManager;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.util.JsonUtil;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import app.file.FileHasher;
import app.file.FileUtils;
import com.elmetia.pp.util.BitmapUtil;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Discription 添加停车场
 */
public class AddParkActivity extends BaseActivity {
    /**
     * Taken from the intent in onCreate, defaulting to 0; used as the first map center and first
     * geocode point, and never changed by drags, which update parkLocation instead.
     */
    private double longitude;
    private double latitude;
    /**
     * The selected state of these five icons is the on-screen choice; checkInput reads the two
     * charge icons to require a charge type.
     */
    private ImageView parkingSideView;
    private ImageView parkingOutView;
    private ImageView parkingInView;
    private ImageView chargeFreeView;
    private ImageView chargeChargeView;
    private EditText nameEdit;
    /**
     * Its text also acts as state: commitPark sends "" when it still holds the "加载中..." or
     * "地址解析失败" placeholder.
     */
    private TextView addressView;
    /**
     * 停车场拍照cache图片
     */
    private String cachePhotoPath;
    /**
     * 停车场相机照片路径
     */
    private String cameraFilePath;
    /**
     * Built from the current time in millis in onCreate, so each activity instance writes to new
     * camera and cache file names.
     */
    private String photoFileName;
    private ImageView photoView;
    /**
     * Holds a decoded photo only briefly; each path saves it to cachePhotoPath and then recycles
     * it.
     */
    private Bitmap photoBitmap;
    /**
     * Hash of the saved cache file, passed as the key to the upload in commitWithPhoto.
     */
    private String photoKey;
    /**
     * Hidden once a photo has been set, so the thumbnail shows in its place.
     */
    private TextView photoLabel;
    private EditText descEdit;
    /**
     * 放置中间Marker的父layout
     */
    private RelativeLayout contentContainer;
    /**
     * Starts as the intent point and is replaced by each successful reverse geocode; a failed
     * geocode keeps the previous value. These are the coordinates submitted.
     */
    private LatLng parkLocation;

    /**
     * 停车场收费类型 0:免费，2:收费
     */
    private short chargeType;

    /**
     * 停车场停车类型 1:路边,2:路外,3.路内
     */
    private short parkingType = -1;

    /**
     * 图片url
     */
    private String parkPicUrl;

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Shared with setMarkerMargin, which moves the marker by changing only its left and top
     * margins.
     */
    private RelativeLayout.LayoutParams markerParams;
    private ImageView markerView;
    /**
     * Parent scroller; the touch listeners on the map and the description box stop it from
     * stealing their drags.
     */
    private ScrollView scrollView;

    /**
     * Shown only after a failed reverse geocode; tapping it (tv_reverseGeoCode) retries through
     * requestReverseGeoCode.
     */
    private TextView reverseGeoFailView;

    /**
     * Null until the map loads, which onMapStatusChangeFinish uses as its "not loaded yet" guard;
     * afterwards it is the fixed screen pixel under the marker whose map coordinate is geocoded.
     */
    private Point screenPoint;

    /**
     * Only the center is animated; the zoom level set in initMap is kept.
     */
    private void moveMapTo(double latitude, double longitude) {
        LatLng center = new LatLng(latitude, longitude);
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(center);
        baiduMap.animateMapStatus(status);
    }

    private TextView reverseGeoCodeView;

    /**
     * Requires a non-blank trimmed name and one of the two charge icons selected; parking type and
     * photo are optional. Only the first failing check is reported.
     */
    private boolean checkInput() {
        if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
            showToastText("停车场名称不能为空");
            return false;
        }
        if (!chargeChargeView.isSelected() && !chargeFreeView.isSelected()) {
            showToastText("收费类型不能为空");
            return false;
        }
        return true;
    }

    /**
     * Handles the photo upload result: code 1001 means success and its bean is the picture URL,
     * which is stored and chained straight into commitPark. Otherwise loading ends and the server
     * message is shown only when handleResultError returns true.
     */
    private void handleCommitResult(BeanResult beanResult) {
        if (beanResult.code == 1001) {
            parkPicUrl = (String) beanResult.bean;
            commitPark();
        } else {
            dismissLoading();
            if (handleResultError(beanResult, false)) {
                dismissLoading();
                showToastText(beanResult.message);
                return;
            }
        }
    }

    /**
     * Must run after initView, since it touches scrollView, addressView and reverseGeoFailView.
     * The geocoder listener is registered before the first requestReverseGeoCode so its result is
     * not lost.
     */
    private void initMap() {
        mapView = findViewById(R.id.view_baiduMap);
        LinearLayout.LayoutParams mapLayoutParams = (LinearLayout.LayoutParams) mapView.getLayoutParams();
        // The map takes 30% of the screen height, e.g. a 1920 px screen gives a 576 px map.
        mapLayoutParams.height = (int) (ScreenUtils.getScreenHeight(this) * 0.30f);
        mapView.setLayoutParams(mapLayoutParams);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(FindParkActivity.mapType);
        // 2,设置地图可以进入加载时的回调
        baiduMap.setOnMapLoadedCallback(mapLoadedCallback);
        // 3，设置地图状态回调 onMapStatusChangeFinish 可以确认当地图移动完成后 地图中心点坐标 从而得到 停车场的位置
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
        // 4,开启定位图层
        baiduMap.setMyLocationEnabled(true);

        // 5,展示地图的缩放级别
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17f);
        baiduMap.animateMapStatus(mapStatusUpdate);
        // 6,允许手势缩放
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);
        // 8，比例尺
        mapView.showScaleControl(false);
        // 9,地图移动的时候事件滑动和地图滑动的处理
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//ACTION_UP=1
                    scrollView.requestDisallowInterceptTouchEvent(false);//允许ScrollView拦截事件
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);//禁止ScrollView拦截事件
                }
                return false;
            }
        });
        mapView.showZoomControls(false);
        // Centers on the intent point, the same point that requestReverseGeoCode below resolves.
        moveMapTo(latitude, longitude);
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
        requestReverseGeoCode();
    }

    /**
     * The projection can only map coordinates to pixels once the map is loaded, so the marker is
     * placed here, over the pixel of the starting location.
     */
    BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            Projection projection = baiduMap.getProjection();
            screenPoint = projection.toScreenLocation(new LatLng(latitude, longitude));
            showMarker(screenPoint);
        }
    };
    /**
     * Start sets mapMoving; Finish then geocodes whatever lies under the marker, so each drag ends
     * with one address lookup.
     */
    BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            mapMoving = true;
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            //地图是否加载完成
            if (screenPoint == null) return;
            //是否是地图拖动事件
            if (!mapMoving) return;
            // Clearing the flag means one start produces at most one geocode, even if several
            // finish callbacks arrive.
            mapMoving = false;
            // The marker stays fixed on screen while the map moves, so converting screenPoint back
            // to a LatLng gives the spot now under the marker.
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(baiduMap.getProjection().fromScreenLocation(screenPoint)));
        }
    };
    /**
     * Set by onMapStatusChangeStart and cleared by onMapStatusChangeFinish.
     */
    boolean mapMoving = false;

    /**
     * Always resolves the original intent point, not the current map center; used at startup and
     * when the failure text is tapped. It resets the address to the loading text and hides the
     * failure view first.
     */
    private void requestReverseGeoCode() {
        addressView.setText("加载中...");
        reverseGeoFailView.setVisibility(View.GONE);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    private void setMarkerMargin(int x, int y) {
        markerParams.setMargins(x, y, 0, 0);
        markerView.setLayoutParams(markerParams);
    }

    /**
     * 先上传照片再提交停车场
     */
    private void commitWithPhoto() {
        // Loading stays up through the upload; handleCommitResult either chains into commitPark or
        // ends it.
        showLoading(R.string.pp_um_commit_prompt);
        pageStrategy.upload("user:park:correct", photoKey, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                handleCommitResult(beanResult);
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView() {
        initHeader();
        titleText.setText("添加停车场");
        scrollView = findViewById(R.id.scroll_view);
        addressView = (TextView) findViewById(R.id.tv_parkingAddress);
        nameEdit = (EditText) findViewById(R.id.edt_parkingName);
        chargeChargeView = (ImageView) findViewById(R.id.iv_chargeTypeCharge);
        chargeFreeView = (ImageView) findViewById(R.id.iv_chargeTypeFree);
        parkingInView = (ImageView) findViewById(R.id.iv_parkingTypeIn);
        parkingOutView = (ImageView) findViewById(R.id.iv_parkingTypeOut);
        parkingSideView = (ImageView) findViewById(R.id.iv_parkingTypeSide);
        descEdit = findViewById(R.id.edt_desc);
        // Same interception toggle as on the map, so dragging inside the description box does not
        // scroll the page.
        descEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//ACTION_UP=1
                    scrollView.requestDisallowInterceptTouchEvent(false);//允许ScrollView拦截事件
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);//禁止ScrollView拦截事件
                }
                return false;
            }
        });
        photoView = (ImageView) findViewById(R.id.iv_parkingPhoto);
        // The Boolean tag is the "photo chosen" flag: onClick reads it to pick commitWithPhoto,
        // and each successful photo path sets it to true.
        photoView.setTag(false);
        photoLabel = (TextView) findViewById(R.id.tv_addParkPhotoLabel);
        reverseGeoFailView = findViewById(R.id.tv_reverseGeoCode);
        contentContainer = (RelativeLayout) findViewById(R.id.rl_container);
    }

    /**
     * One instance serves the startup, drag and retry lookups; onDestroy releases it.
     */
    GeoCoder geoCoder = GeoCoder.newInstance();

    /**
     * 提交停车场
     */
    private void commitPark() {
        // User identity and mobile come from the cached user; parkPicUrl is still null when no
        // photo was uploaded, and parkingType may still be -1 because checkInput does not require
        // it.
        showLoading(R.string.pp_um_commit_prompt);
        String address = addressView.getText().toString().trim();
        NetHelper.create(AddParkActivity.this).collectPoi(
                AppApplication.getInstance().dataCacheManager.getUserOrDefault().getIdentity(),
                AppApplication.getInstance().dataCacheManager.getUserOrDefault().getMobile(),
                nameEdit.getText().toString().trim(),
                address.equals("地址解析失败") || address.equals("加载中...") ? "" : address,
                parkLocation.latitude, parkLocation.longitude, parkPicUrl, descEdit.getText().toString().trim(), chargeType, parkingType,
                new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult beanResult) {
                        // Only a saved park thanks the user and closes the page; a failure keeps it
                        // open, with the server's message when handleResultError allows it.
                        dismissLoading();
                        if (beanResult.code == 1001) {
                            showToastText("感谢您上传停车场，我们会尽快审核");
                            finish();
                        } else if (handleResultError(beanResult, false)) {
                            showToastText(beanResult.message);
                        }
                    }
                });
    }

    /**
     * Forward geocode results are ignored; the reverse result either updates parkLocation and the
     * address or shows the failure text and placeholder.
     */
    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

            } else {

            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                reverseGeoFailView.setVisibility(View.VISIBLE);
                addressView.setText("地址解析失败");
                return;
            }
            // The submitted coordinates become the location the geocoder returns, not the raw
            // point that was asked about.
            parkLocation = reverseGeoCodeResult.getLocation();
            addressView.setText(reverseGeoCodeResult.getAddress());
        }
    };

    /**
     * Centers the icon horizontally on the point and sets its top margin to the point's y minus
     * the status bar height. Example: point (540, 800), icon 60 px wide, status bar 72 px gives
     * margins (510, 728).
     */
    private void showMarker(Point point) {
        screenPoint = point;
        markerView = new ImageView(this);
        Bitmap imageView = BitmapFactory.decodeResource(getResources(), R.drawable.pp_add_park_icon);
        markerView.setImageBitmap(imageView);
        markerParams = new RelativeLayout.LayoutParams(-2, -2);
        setMarkerMargin((int) (point.x - imageView.getWidth() / (float) 2), point.y - ScreenUtils.getStatusBarHeight(this));
        contentContainer.addView(markerView);
    }

    /**
     * True only when v is an EditText and the touch falls outside its window bounds; the
     * comparisons are strict, so a touch exactly on an edge counts as outside. A null or
     * non-EditText view gives false.
     */
    public boolean isTouchOutsideEdit(View v, MotionEvent e) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (e.getX() > left && e.getX() < right && e.getY() > top && e.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Commit needs network and valid input; the photo tag then decides whether the upload runs
     * first. Each charge or parking case selects its own icon and clears the others in its group,
     * so at most one stays selected.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reverseGeoCode: {
                requestReverseGeoCode();
            }
            break;
            case R.id.btn_commit:
                if (!checkNetwork())
                    return;
                if (checkInput()) {
                    if ((boolean) (photoView.getTag()))
                        commitWithPhoto();
                    else
                        commitPark();
                }
                break;
            case R.id.iv_parkingPhoto:
                // The photo source popup is shown later from onRouteResult, when request code 9 is
                // granted.
                ImagePicker.getInstance().checkPermission(AddParkActivity.this, resultCallback);
                break;
            case R.id.rl_chargeTypeCharge:
                // Charge type codes: 2 for paid, 0 for free.
                chargeType = 2;
                chargeChargeView.setSelected(true);
                chargeFreeView.setSelected(false);
                break;
            case R.id.rl_chargeTypeFree:
                chargeType = 0;
                chargeFreeView.setSelected(true);
                chargeChargeView.setSelected(false);
                break;
            case R.id.rl_parkingTypeIn:
                // Parking type codes: 3 for in-road, 2 for off-road, 1 for roadside; -1 stays
                // until one is tapped.
                parkingType = 3;
                parkingInView.setSelected(true);
                parkingOutView.setSelected(false);
                parkingSideView.setSelected(false);
                break;
            case R.id.rl_parkingTypeOut:
                parkingType = 2;
                parkingOutView.setSelected(true);
                parkingInView.setSelected(false);
                parkingSideView.setSelected(false);
                break;
            case R.id.rl_parkingTypeSide:
                parkingType = 1;
                parkingSideView.setSelected(true);
                parkingInView.setSelected(false);
                parkingOutView.setSelected(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addpark);
        setPageTag("AddParkActivity");
        if (savedInstanceState != null) {
            // Rebuilds the shared cache from the JSON that onSaveInstanceState stored under the
            // same key, before anything reads user data from it.
            String beanJson = (String) savedInstanceState.get("ext_normal1");
            AppApplication.getInstance().dataCacheManager = JsonUtil.fromJson(beanJson,
                    DataCacheManager.class);
        }
        latitude = getIntent().getDoubleExtra("lat", 0);
        longitude = getIntent().getDoubleExtra("lng", 0);
        parkLocation = new LatLng(latitude, longitude);
        BitmapDescriptorFactory.fromResource(R.drawable.pp_add_park_icon);
        initOrderStrategy();
        initPopStrategy();
        initNavigationStrategy();
        // The camera writes to cameraFilePath and both photo paths save the processed image to
        // cachePhotoPath.
        photoFileName = System.currentTimeMillis() + ".jpg";
        cameraFilePath = AppConfig.StoragePaths.cacheDir + photoFileName;
        cachePhotoPath = "/data/data/com.elmetia.pp/Files/Cache/" + photoFileName;
        initPageStrategy();
        // The page strategy gets the cache path before any upload can read it.
        pageStrategy.setCachePath(cachePhotoPath);
        // Item codes 1001 (camera) and 1000 (gallery) match the cases in popClickListener and the
        // request codes in onActivityResult.
        popItems.add(new PopItem(Integer.valueOf(1001), PopStrategy.PopItemFun.FUNCTION, "拍照",
                PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(Integer.valueOf(1000), PopStrategy.PopItemFun.FUNCTION, "从相册获取",
                PopStrategy.PopItemBg.BOTTOM_RADUIS));
        initView();
        initMap();
    }

    /**
     * Filled once in onCreate and passed to the popup in onRouteResult.
     */
    List<PopItem> popItems = new ArrayList<>();

    /**
     * Releases the geocoder and forwards the lifecycle to the map view, as onPause and onResume
     * do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        geoCoder.destroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Gallery results (1000) are read whenever an intent comes back; camera results (1001) only
     * with RESULT_OK. Every successful path saves to cachePhotoPath, hashes the file into
     * photoKey, shows a pp_50dp square thumbnail and sets the photo tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (requestCode == 1000) {
            if (imageReturnedIntent != null) {
                try {
                    // The size passed is one third of the screen height minus the status bar, e.g.
                    // (1920 − 72) / 3 = 616.
                    photoBitmap = BitmapUtil.decodeUri(this, imageReturnedIntent.
                            getData(), (int) (((ScreenUtils.getScreenHeight(this) -
                            ScreenUtils.getStatusBarHeight(this)) / 3f)));

                    // A failed decode returns quietly and keeps any earlier photo state.
                    if (photoBitmap == null) return;
                    FileUtils.saveBitmap(photoBitmap, cachePhotoPath);
                    BitmapUtil.recycle(photoBitmap);
                    // The key is taken from the saved file, so it matches the image that is
                    // uploaded.
                    photoKey = FileHasher.hashFile(cachePhotoPath);
                    photoLabel.setVisibility(View.GONE);
                    photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePhotoPath, getResources().
                            getDimensionPixelSize(
                            R.dimen.pp_50dp),
                            getResources().getDimensionPixelSize(R.dimen.pp_50dp)));
                    photoView.setTag(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastText("图片处理失败，请重新选择");
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // From API 29 the image and its orientation are read through the ContentResolver
                // from the navigation strategy's output Uri; older devices read cameraFilePath
                // directly and take the rotation from the file.
                if (Build.VERSION.SDK_INT >= 29) {
                    int rotation = 0;
                    photoBitmap = null;
                    Cursor cr = getContentResolver().query(navigationStrategy.getOutputUri(), null, null,
                            null, null);
                    if(cr != null) {
                        cr.moveToFirst();
                        int orientationColumnIndex = cr.getColumnIndex(Media.ORIENTATION);
                        // A missing orientation column (-1) or a null value leaves rotation at 0.
                        if (orientationColumnIndex >= 0) {
                            String orientation = cr.getString(orientationColumnIndex);
                            if (orientation != null) {
                                rotation = Integer.parseInt(orientation);
                            }
                        }
                        cr.close();
                        //获取图片的bitmap
                        photoBitmap = BitmapUtil.decodeUri(this, navigationStrategy.getOutputUri(),
                                (int) (((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3f)));

                    }
                    // Reached when the query returned no cursor or the decode failed.
                    if(photoBitmap == null){
                        showToastText("相机权限已被禁用");
                        return;
                    }
                    if (rotation != 0) {
                        photoBitmap = BitmapUtil.rotate(photoBitmap, rotation);
                    }
                    BitmapUtil.save(photoBitmap, cachePhotoPath);
                    BitmapUtil.recycle(photoBitmap);
                    photoKey = FileHasher.hashFile(cachePhotoPath);
                    photoLabel.setVisibility(View.GONE);
                    photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePhotoPath,
                            getResources().getDimensionPixelSize(R.dimen.pp_50dp),
                            getResources().getDimensionPixelSize(R.dimen.pp_50dp)));
                    photoView.setTag(true);
                } else {
                    photoBitmap = BitmapUtil.decodeFile(new File(cameraFilePath),
                            400);
                    LogUtils.log("photo=================" + photoBitmap);
                    int rotation = BitmapUtil.readDegree(
                            cameraFilePath);
                    // The rotation is applied even when it is 0.
                    photoBitmap = BitmapUtil.rotate(photoBitmap, rotation);
                    BitmapUtil.save(photoBitmap, cachePhotoPath);
                    BitmapUtil.recycle(photoBitmap);
                    photoKey = FileHasher.hashFile(cachePhotoPath);
                    photoLabel.setVisibility(View.GONE);
                    photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePhotoPath,
                            getResources().getDimensionPixelSize(R.dimen.pp_50dp),
                            getResources().getDimensionPixelSize(R.dimen.pp_50dp)));
                    photoView.setTag(true);
                }
            }
        }
    }

    /**
     * The clicked item's tag is the request code; the camera is given cameraFilePath, which
     * onActivityResult reads on older devices.
     */
    View.OnClickListener popClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int requestCode = (int) view.getTag();
            switch (requestCode) {
                case 1000:
                    navigationStrategy.startGalleryPick(1000);
                    break;
                case 1001:
                    navigationStrategy.startCamera(1001, cameraFilePath);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes the shared cache with fastjson so onCreate can restore it when the activity
        // is recreated.
        outState.putString("ext_normal1", JSON.toJSONString(AppApplication.getInstance().dataCacheManager));
        Log.d("com.elmetia.pp", "MgrAccountActivity========================onSaveInstanceState");
    }

    /**
     * On ACTION_DOWN, a touch outside the focused EditText hides the keyboard of the name or
     * description box, then normal dispatch follows. Other events go to the window first and fall
     * back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, event)) {
                if (descEdit.isFocused()) {
                    NetworkUtils.hideSoftInput(this, descEdit);
                }
                if (nameEdit.isFocused()) {
                    NetworkUtils.hideSoftInput(this, nameEdit);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (this.getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Request code 9 shows the camera/gallery popup when granted, or a denial toast otherwise;
     * other codes are ignored here.
     */
    @Override
    public void onRouteResult(int requestCode, boolean granted) {
        if (requestCode == 9) {
            if (granted) {
                popStrategy.showPopup(findViewById(R.id.rl_layout), findViewById(R.id.rl_hidden), popItems, popClickListener);
            } else {
                showToastText(getString(R.string.pp_camera_image_denied_tip));
            }
        }
    }

    /**
     * For request code 9 the base handler is only called when all three permissions were granted;
     * partial grants are just logged. Other codes are always forwarded.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantPermissions) {
        if (requestCode == 9) {
            LogUtils.log("已经授权权限:" + JSON.toJSONString(grantPermissions));
            if (grantPermissions.size() == 3)
                super.onPermissionsGranted(requestCode, grantPermissions);
        } else {
            super.onPermissionsGranted(requestCode, grantPermissions);
        }
    }
}

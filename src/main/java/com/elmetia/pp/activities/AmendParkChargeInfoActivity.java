/*
 * A screen for reporting a parking place's charge information, with an optional photo and free
 * text. onCreate builds the photo file paths, sets up the strategy helpers and reads the Poi from
 * the launching intent. Adding a photo asks for permission, then the popup starts either the
 * gallery or the camera. onActivityResult decodes the picture, saves it to cachePath, hashes it
 * and shows a thumbnail. Commit either sends the text alone, or first uploads the photo by its
 * hash and then sends the text with the returned URL. A success finishes the screen with result
 * 1000.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.elmetia.pp.util.BitmapUtil;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;
import lib.text.util.StringUtils;
import app.file.FileHasher;
import app.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 报错收费标准
 */

public class AmendParkChargeInfoActivity extends BaseActivity
{
    private ImageView photoView;
    private EditText otherInfoEdit;
    private Button commitButton;
    private RelativeLayout headLayout;

    private String photoPath;   //照片的路径
    private String photoFileName;
    /**
     * Where the processed photo is written. onCreate gives pageStrategy this same path, and
     * photoHash is always taken from this file.
     */
    private String cachePath;
    private String photoHash;  //照片的哈希值，用作上传参数
    private String photoUrl;    //上传之后，照片的在服务器上的url

    /**
     * Set when a picture is decoded. BitmapUtil.recycle cannot null this field, so canCommit keeps
     * seeing a photo once one has been picked.
     */
    private Bitmap photoBitmap;

    /**
     * A snapshot of the edit text, taken in commitInfo just before sending.
     */
    private String otherInfo;


    /**
     * Read from the "ext_normal1" intent extra in onCreate. Its UUID identifies the place in the
     * correction request.
     */
    private Poi poi;

    /**
     * Filled in onCreate. The tags 1001 and 1000 given here are the values popClickListener
     * switches on.
     */
    private List<PopItem> popItems = new ArrayList<>();

    /**
     * Branches on whether the ImageView holds a drawable, not on photoBitmap. With no drawable,
     * only the text goes out and photoUrl stays null. Otherwise an upload keyed by photoHash
     * starts, and onUploadResult continues the chain.
     */
    private void commitWithPhoto()
    {
        // Shown before branching, so the upload wait is covered too. commitInfo shows it again.
        showLoading(R.string.pp_um_commit_prompt);

        if (photoView.getDrawable() == null)
        {
            commitInfo();
        } else
        {
            pageStrategy.upload("user:park:correct", photoHash,  new BeanCallback()
            {
                @Override
                public void onBeanResult(BeanResult result)
                {
                    onUploadResult(result);
                }
            });
        }
    }


    /**
     * Must run after setContentView, because it looks up views from that layout.
     */
    private void initView()
    {
        initHeader();

        titleText.setText("收费标准");
        leftButton.setImageResource(R.drawable.pp_back_gray_selector);
        titleText.setTextColor(ResourceHelper.getColor(R.color.black));

        headLayout = findViewById(R.id.rl_head);

        titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        // setupStatusBar lets content draw under the status bar, so the header is pushed down by
        // the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)headLayout.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            headLayout.setLayoutParams(layoutParams);
        }

        commitButton = (Button)findViewById(R.id.btn_commit);
        photoView = (ImageView)findViewById(R.id.iv_photo);
        otherInfoEdit = (EditText)findViewById(R.id.edt_otherInfo);
        // Attached here so each edit re-evaluates whether the commit button is active.
        otherInfoEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Sends the user identity, the poi UUID, photoUrl (null when no photo was uploaded) and the
     * text. The count argument is -1; the space-count screen passes its number in this same slot.
     */
    private void commitInfo()
    {
        try
        {
            otherInfo = otherInfoEdit.getText().toString();
            showLoading(R.string.pp_um_commit_prompt);
            NetHelper.create(this).correctParking(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(),
                    poi.getUuid(), photoUrl, otherInfo, -1, new BeanCallback()
            {
                @Override
                public void onBeanResult(BeanResult result)
                {
                    onCommitResult(result);
                }
            });
        } catch (Exception e)
        {
            // Any exception while building the request still shows the thanks toast and closes the
            // screen, and nothing is sent.
            showThanksAndFinish();
        }
    }





    /**
     * 在输入框里面输入，判断是否可以提交
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            //do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            //do nothing
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The green selector is used when canCommit is true, the gray drawable otherwise.
            orderStrategy.applyButtonState(null, commitButton, canCommit(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };


    private boolean canCommit()
    {
        // Either a decoded photo or non-empty text is enough. An empty field with no photo keeps
        // the button gray.
        return photoBitmap != null || !StringUtils.isEmpty(otherInfoEdit.getText().toString());
    }

    private void showThanksAndFinish()
    {
        showToastText("感谢您的反馈，我们会尽快处理!");

        finish();
    }

    private void onCommitResult(BeanResult result)
    {
        // Loading is dismissed first, so it closes on every outcome.
        dismissLoading();

        // Code 1001 is treated as success: the caller receives result code 1000 and the screen
        // finishes.
        if (result.code == 1001)
        {
            setResult(1000);

            showThanksAndFinish();
        } else if (!handleResultError(result, false))
        {
            //do nothing
        } else
        {
            showToastText(result.message);
        }
    }



    private void onUploadResult(BeanResult result)
    {
        // On 1001, the bean is the photo's server URL. It is stored before commitInfo runs, so the
        // report goes out only after the upload succeeds, with loading kept visible across both
        // requests.
        if (result.code == 1001)
        {
            photoUrl = (String)result.bean;
            commitInfo();
        } else
        {
            // On a failed upload, the loading is dismissed and the report is not sent.
            dismissLoading();
            if (!handleResultError(result, false))
            {
                //do nothing
            } else
            {
                dismissLoading();
                showToastText(result.message);
            }
        }
    }

    /**
     * Created only on the pre-Lollipop branch of setupStatusBar.
     */
    StatusBarHelper statusBarTint = null;

    private void setupStatusBar()
    {
        // On Lollipop and later, the translucent flag set here is cleared again below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus2(true);
        }
        //5.X
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            //取消透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //内容延伸到状态栏下
            window
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //状态栏颜色
            window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));

        } else
        {
            //状态栏颜色
            statusBarTint = new StatusBarHelper(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS, by OR or AND-NOT on the flags, so the other
     * window flags are kept.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus2(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        } else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    public void onRouteResult(int requestCode, boolean grantResult)
    {
        // Only request code 9 is handled. If granted, the photo-source popup opens over rl_layout
        // using rl_hidden; if denied, a toast is shown. Other codes are ignored.
        if (requestCode == 9)
        {
            if (grantResult)
            {
                popStrategy.showPopup(findViewById(R.id.rl_layout), findViewById(R.id.rl_hidden), popItems, popClickListener);
            } else
            {
                showToastText(getString(R.string.pp_camera_image_denied_tip));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On ACTION_DOWN, the keyboard is hidden when the touch falls outside the focused
        // EditText, then normal dispatch runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev))
            {
                if (otherInfoEdit.isFocused())
                {
                    NetworkUtils.hideSoftInput(this, otherInfoEdit);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window and then onTouchEvent, the same order
        // Activity.dispatchTouchEvent uses.
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Compares the touch coordinates with the view's rectangle from getLocationInWindow. The
     * bounds are exclusive: for a view with left 20 and width 100, x = 50 is inside, while x = 20
     * or x = 120 counts as outside. A null or non-EditText focus returns false.
     */
    public boolean isTouchOutside(View curView, MotionEvent event)
    {
        if (null != curView && curView instanceof EditText)
        {
            int[] location = {0, 0};
            curView.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + curView.getHeight();
            int right = left + curView.getWidth();

            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)
            {
                return false;
            } else
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        // For request code 9, the grant is forwarded only when exactly three permissions are in
        // the list, so a partial grant stops here. Other codes pass straight through.
        if (requestCode == 9)
        {
            if (perms.size() == 3)
            {
                LogUtils.debug("已经授权权限:" + JSON.toJSONString(perms));
                super.onPermissionsGranted(requestCode, perms);
            }
        } else
        {
            super.onPermissionsGranted(requestCode, perms);
        }
    }

    /**
     * 弹出框的点击事件
     */
    View.OnClickListener popClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tag 1000 is the gallery item and tag 1001 the camera item. Each starts its activity
            // with the same number as the request code, which is what the cases in
            // onActivityResult match. The camera writes to photoPath.
            switch ((Integer)v.getTag())
            {
                case 1000:
                    navigationStrategy.startGalleryPick(1000);
                    break;
                case 1001:
                    navigationStrategy.startCamera(1001, photoPath);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        int rotation = 0;
        switch (requestCode)
        {
            case 1000:
                // The gallery case does not check resultCode. A null intent, as on cancel, skips
                // everything.
                if (data != null)
                {
                    try
                    {
                        //直接从intent中获取
                        photoBitmap = BitmapUtil.decodeUri(this, data.getData(), (int)((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3.0f));
                        if (photoBitmap == null)
                        {
                            // On a failed decode, the earlier thumbnail, hash and button state
                            // stay as they were.
                            break;
                        }
                        // Save, recycle, hash, then thumbnail. The thumbnail is decoded from the
                        // saved file, so recycling the large bitmap first is fine, and the hash
                        // covers exactly the bytes saved.
                        FileUtils.saveBitmap(photoBitmap, cachePath);
                        BitmapUtil.recycle(photoBitmap);
                        photoHash = FileHasher.hashFile(cachePath);

                        // The thumbnail is sampled down to a 64 dp square.
                        photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePath, ScreenUtils.dip2px(this, 64),
                                ScreenUtils.dip2px(this, 64)));

                        orderStrategy.applyButtonState(null, commitButton, canCommit(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        showToastText("图片处理失败，请重新选择");
                    }
                }
                break;
            case 1001:
                if (resultCode == RESULT_OK)
                {

                    // On Android Q and later, the camera output URI is queried through the content
                    // resolver, and its orientation column gives the rotation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        Cursor cursor = null;
                        photoBitmap = null;

                        cursor = getContentResolver().query(navigationStrategy.getOutputUri(), null, null, null, null);

                        if (cursor != null)
                        {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

                            // A missing column (index -1) or a null value leaves rotation at 0.
                            if (columnIndex >= 0)
                            {
                                String s = cursor.getString(columnIndex);
                                if (s != null)
                                {
                                    rotation = Integer.parseInt(s);
                                }
                            }
                            cursor.close();
                            photoBitmap = BitmapUtil.decodeUri(this, navigationStrategy.getOutputUri(), (int)((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3.0f));
                        }


                        // Reached when the cursor was null or nothing decoded. A toast is shown
                        // and the method returns without touching the photo state.
                        if (photoBitmap == null)
                        {
                            showToastText("相机权限已被禁用");
                            return;
                        }

                        if (rotation != 0)
                        {
                            photoBitmap = BitmapUtil.rotate(photoBitmap, rotation);
                        }

                        BitmapUtil.save(photoBitmap, cachePath);
                        BitmapUtil.recycle(photoBitmap);
                        photoHash = FileHasher.hashFile(cachePath);

                        photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePath, ScreenUtils.dip2px(this, 64),
                                ScreenUtils.dip2px(this, 64)));

                        orderStrategy.applyButtonState(null, commitButton, canCommit(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
                        // Returns so the file-path branch below does not run as well.
                        return;
                    }

                    // Before Q, the camera file at photoPath is decoded with a size argument of
                    // 400, then rotated by the degrees BitmapUtil.readDegree reads from that file.
                    photoBitmap = BitmapUtil.decodeFile(new File(photoPath), 400);

                    if (photoBitmap != null)
                    {
                        rotation = BitmapUtil.readDegree(photoPath);

                        photoBitmap = BitmapUtil.rotate(photoBitmap, rotation);
                    }


                    BitmapUtil.save(photoBitmap, cachePath);
                    BitmapUtil.recycle(photoBitmap);
                    photoHash = FileHasher.hashFile(cachePath);

                    photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePath, ScreenUtils.dip2px(this, 64),
                            ScreenUtils.dip2px(this, 64)));

                    orderStrategy.applyButtonState(null, commitButton, canCommit(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
                }
                break;

            default:
                break;


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 点击事件
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Focus is cleared before the permission check, so the text field is no longer focused
            // when the photo flow starts.
            case R.id.ll_add_photo:
                {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.amendParkInfoAddPic, AnalyticsEventKeys.reportErrorAddPic);
                    otherInfoEdit.clearFocus();

                    ImagePicker.getInstance().checkPermission(AmendParkChargeInfoActivity.this, resultCallback);
                }
                break;
            case R.id.btn_commit:
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.amendParkInfoSubmit, AnalyticsEventKeys.reportErrorSubmit);
                // Logs the submit event, then starts the commit chain.
                commitWithPhoto();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the base class already sees it during its own onCreate.
        skipStatusBar = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_amend_charge_info);

        setPageTag("AmendParkingInfoActivity");

        setupStatusBar();

        initPopStrategy();

        initNavigationStrategy();

        // The millisecond clock names the file, for example 123 gives "123.jpg". The same name is
        // used in both the camera path and the cache path.
        photoFileName = System.currentTimeMillis() + ".jpg";
        photoPath = AppConfig.StoragePaths.cacheDir + photoFileName;
        cachePath = "/data/data/com.elmetia.pp/Files/Cache/" + photoFileName;

        initPageStrategy();

        // Must follow initPageStrategy and the line that sets cachePath, so the page strategy gets
        // the real path.
        pageStrategy.setCachePath(cachePath);

        initOrderStrategy();

        // Nothing checks for null here. commitInfo reads poi's UUID later.
        poi = (Poi)getIntent().getSerializableExtra("ext_normal1");


        // Popup order: camera at the top with rounded top corners, a divider, then gallery with
        // rounded bottom corners.
        popItems.add(new PopItem(1001, PopStrategy.PopItemFun.FUNCTION, "拍照", PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(1000, PopStrategy.PopItemFun.FUNCTION, "从相册获取", PopStrategy.PopItemBg.BOTTOM_RADUIS));

        initView();
        // Applied once after initView, because commitButton is only found there. With no photo and
        // empty text, the button starts gray.
        orderStrategy.applyButtonState(null, commitButton, canCommit(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);

    }

    @Override
    protected void onDestroy()
    {
        LogUtils.debug("AmendParkingInfoActivity===============onDestory()");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("com.elmetia.pp", "MgrAccountActivity========================onSaveInstanceState");
    }
}

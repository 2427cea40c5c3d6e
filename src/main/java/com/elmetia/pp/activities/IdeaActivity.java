/*
 * Collects a written idea with an optional photo and posts it as feedback. Typing keeps
 * contentText trimmed and the submit button's state tied to a minimum of ten characters. The
 * add-photo row goes through a permission check, then a popup offers camera (1001) or gallery
 * (1000), and onActivityResult turns the result into a file at cachePath plus a 64 dp thumbnail.
 * Submitting uploads imagePath first when a thumbnail is shown, keeps the returned URL in
 * imageUrl, then sends image and text as a JSON list of IdeaMsg; a successful send records a
 * preference and closes the screen.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.managers.DataCacheManager;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.FeedbackMsg;
import com.elmetia.pp.models.IdeaMsg;
import com.elmetia.pp.models.PopItem;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.util.JsonUtil;
import app.file.FileHasher;
import app.file.FileUtils;
import com.elmetia.pp.util.BitmapUtil;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;
import lib.text.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IdeaActivity extends BaseActivity {
    private RelativeLayout headLayout;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private EditText contentEdit;
    private ImageView photoView;
    private ImageView agreeView;
    private Button submitButton;

    /**
     * Popup entries built in onCreate; their ids 1000 and 1001 come back as view tags in
     * popClickListener.
     */
    private List<PopItem> popItems = new ArrayList<>();

    private String contentText;
    /**
     * 加载到内存当中的图片
     */
    private Bitmap photoBitmap;
    /**
     * Value passed to the upload, taken from FileHasher.hashFile(cachePath) each time a photo is
     * taken or picked.
     */
    private String imagePath;
    /**
     * 上传成功后的图片路径
     */
    private String imageUrl;
    //本地文件名
    private String fileName;
    //缓存文件路径
    private String cachePath;
    //本地拍摄文件路径
    private String photoFilePath;

    private void initView() {
        initHeader();
        titleText.setText("奇思妙想");
        leftButton.setImageResource(R.drawable.pp_back_gray_selector);
        titleText.setTextColor(ResourceHelper.getColor(R.color.black));

        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white));
        //设置toplayout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
            params.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            headLayout.setLayoutParams(params);
        }

        tipLayout = (RelativeLayout) findViewById(R.id.rl_explain);
        tipText = (TextView) findViewById(R.id.tv_tip);

        contentEdit = (EditText) findViewById(R.id.edt_content);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        agreeView = (ImageView) findViewById(R.id.iv_agree);
        // Starts selected, so by default the text message carries the phone follow-up line.
        agreeView.setSelected(true);
        submitButton = (Button) findViewById(R.id.btn_sure);

        contentEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Counts characters of the trimmed text: "  hello  " is stored as "hello", 5 characters, so
     * the button stays off; ten or more turns it on.
     */
    private boolean isContentValid() {
        return !StringUtils.isBlank(contentText) && contentText.length() >= 10;
    }

    /**
     * Only code 1001 continues to submitIdea with the uploaded URL; any other code ends the submit
     * here, hiding the loading and re-enabling the button, with a toast when handleResultError
     * returns true.
     */
    private void handleUploadResult(BeanResult result) {
        if (result.code == 1001) {
            imageUrl = (String) result.bean;
            submitIdea();
        } else {
            dismissLoading();
            submitButton.setEnabled(true);

            if (handleResultError(result, false)) {
                dismissLoading();
                showToastText(result.message);
            }
        }
    }

    /**
     * 输入监听事件
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stored trimmed so both the length check and the sent message ignore surrounding
            // spaces.
            contentText = editable.toString().trim();
            orderStrategy.applyButtonState(null, submitButton, isContentValid(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);
        }
    };

    /**
     * 点击事件
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_agree:
                // Toggles whether submitIdea appends the phone follow-up line to the text.
                agreeView.setSelected(!agreeView.isSelected());
                break;
            case R.id.ll_add_photo:
                AnalyticsLogger.logEvent(IdeaActivity.this, AnalyticsEventKeys.ideaAddPic, AnalyticsEventKeys.wonderIdeaAddPic);
                contentEdit.clearFocus();
                // Focus leaves the text field before the permission and picker flow starts.
                ImagePicker.getInstance().checkPermission(IdeaActivity.this, resultCallback);
                break;
            case R.id.btn_sure:
                AnalyticsLogger.logEvent(IdeaActivity.this, AnalyticsEventKeys.ideaSubmit, AnalyticsEventKeys.wonderIdeaSubmit);
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Builds at most two messages in order: the image URL when an upload succeeded, then the text.
     * Example: with a photo and the box ticked, the list holds an IMG item with imageUrl and a
     * TEXT item with contentText plus a second line accepting a weekday phone callback.
     */
    private void submitIdea() {
        List<IdeaMsg> msgs = new ArrayList<>();
        if (!StringUtils.isEmpty(imageUrl)) {
            IdeaMsg fm = new IdeaMsg();
            fm.setBusiness("app:submit:idea");
            fm.setType(FeedbackMsg.Type.IMG);
            fm.setMsg(imageUrl);
            msgs.add(fm);
        }
        if (agreeView.isSelected()) {
            IdeaMsg fm = new IdeaMsg();
            fm.setMsg(contentText + "\n" + "接受工作日的电话回访");
            fm.setBusiness("app:submit:idea");
            fm.setType(FeedbackMsg.Type.TEXT);
            msgs.add(fm);
        } else {
            IdeaMsg fm = new IdeaMsg();
            fm.setMsg(contentText);
            fm.setBusiness("app:submit:idea");
            fm.setType(FeedbackMsg.Type.TEXT);
            msgs.add(fm);
        }
        // Files and source are sent empty; everything travels in the JSON array.
        postFeedback("", "", JSON.toJSON(msgs).toString());
    }

    private void postFeedback(String files, String source, String msgs) {
        // The request id comes from AppDataStore.getFeedbackTimestamp(true).
        long id = AppDataStore.getInstance().getFeedbackTimestamp(true);

        NetHelper.create(this).sendFeedback(files, id, source, msgs, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult beanResult) {
                // Loading and the button are reset before branching, so a failed send leaves the
                // form ready to submit again.
                dismissLoading();
                submitButton.setEnabled(true);
                if (beanResult.code == 1001) {
                    showToastText("感谢您的建议，我们会认真对待");
                    // On success a flag is written under the key built from "submit_idea" before
                    // the screen closes.
                    String key = PrefsProvider.buildKey("submit_idea");
                    PrefsProvider.getInstance().putString(key, "submit_idea");
                    finish();
                } else {
                    showToastText(beanResult.message + "");
                }
            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        // Without network nothing changes; otherwise the button stays disabled until a callback
        // re-enables it, so a second tap cannot start a parallel submit.
        if (checkNetwork()) {
            submitButton.setEnabled(false);
            showLoading(R.string.pp_um_commit_prompt);
            // A thumbnail on photoView marks that a photo was chosen; imagePath is then uploaded
            // and the flow continues in handleUploadResult.
            if (photoView.getDrawable() != null) {
                pageStrategy.upload("user:feedback:image", imagePath, new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult beanResult) {
                        handleUploadResult(beanResult);
                    }
                });
            } else {
                //未选择图片
                submitIdea();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // For request code 9 the base handling runs only when exactly three permissions arrive in
        // one grant; every other code goes straight to the base class.
        if (requestCode == 9) {
            if (permissions.size() == 3) {
                LogUtils.log("已经授权权限:" + JSON.toJSONString(permissions));
                super.onPermissionsGranted(requestCode, permissions);
            }
        } else {
            super.onPermissionsGranted(requestCode, permissions);
        }
    }

    @Override
    public void onRouteResult(int requestCode, boolean hasPermission) {
        // Only request code 9 is handled: with permission the camera/gallery popup opens over
        // layout_root, otherwise a denial toast is shown.
        if (requestCode == 9) {
            if (hasPermission) {
                popStrategy.showPopup(findViewById(R.id.layout_root),
                        findViewById(R.id.rl_hidden),
                        popItems,
                        popClickListener);
            } else {
                showToastText(getString(R.string.pp_camera_image_denied_tip));
            }
        }
    }

    View.OnClickListener popClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are the PopItem ids and double as request codes, so onActivityResult branches
            // on the same 1000 and 1001; any other tag falls through and does nothing.
            int tag = (int) v.getTag();
            switch (tag) {
                case 1000:
                    //从相册
                    navigationStrategy.startGalleryPick(1000);
                    break;
                case 1001:
                    //拍照
                    navigationStrategy.startCamera(1001, photoFilePath);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result. Both branches rotate the image upright, save it to cachePath, recycle the
        // full bitmap, set imagePath and show a 64 dp thumbnail decoded from the saved file; a
        // missing bitmap only shows a toast.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the image is read through the output Uri; its ORIENTATION
                    // column, when present and non-null, gives the rotation in degrees.
                    Cursor cursor = getContentResolver().query(navigationStrategy.getOutputUri(), null, null, null, null);

                    int degree = 0;
                    photoBitmap = null;
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                        if (columnIndex >= 0) {
                            String ori = cursor.getString(columnIndex);
                            if (ori != null)
                                degree = Integer.parseInt(ori);
                        }
                        cursor.close();

                        // The size argument is a third of the height below the status bar, e.g.
                        // (2340 - 72) / 3 = 756 px.
                        photoBitmap = BitmapUtil.decodeUri(this, navigationStrategy.getOutputUri(),
                                (int) ((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3f));
                    }

                    // Also reached when the query returned no cursor, since photoBitmap was reset
                    // to null above.
                    if (photoBitmap == null) {
                        showToastText("相机权限已被禁用");
                        return;
                    }

                    if (degree != 0) {
                        photoBitmap = BitmapUtil.rotate(photoBitmap, degree);
                    }

                    BitmapUtil.save(photoBitmap, cachePath);
                    BitmapUtil.recycle(photoBitmap);

                    imagePath = FileHasher.hashFile(cachePath);
                    photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePath, ScreenUtils.dip2px(this, 64), ScreenUtils.dip2px(this, 64)));
                } else {
                    // Before Android 10 the file at photoFilePath is decoded directly, and
                    // readDegree takes the rotation from that file.
                    photoBitmap = BitmapUtil.decodeFile(new File(photoFilePath), 400);
                    if (photoBitmap != null) {
                        int degree = BitmapUtil.readDegree(photoFilePath);
                        photoBitmap = BitmapUtil.rotate(photoBitmap, degree);

                        BitmapUtil.save(photoBitmap, cachePath);

                        BitmapUtil.recycle(photoBitmap);

                        imagePath = FileHasher.hashFile(cachePath);
                        photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePath, ScreenUtils.dip2px(this, 64), ScreenUtils.dip2px(this, 64)));
                    } else {
                        showToastText("相机权限已被禁用");
                    }
                }
            }
        } else if (requestCode == 1000) {
            // 相册
            if (data != null) {
                // A null Intent skips this branch. A null bitmap returns without a message, while
                // an exception during decode, save or hashing shows a retry toast.
                try {
                    Uri selectedImage = data.getData();
                    photoBitmap = BitmapUtil.decodeUri(this,
                            selectedImage,
                            (int) ((ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this)) / 3f));
                    if (photoBitmap == null) {
                        return;
                    }
                    FileUtils.saveBitmap(photoBitmap, cachePath);
                    BitmapUtil.recycle(photoBitmap);

                    imagePath = FileHasher.hashFile(cachePath);
                    photoView.setImageBitmap(BitmapUtil.decodeSampled(cachePath, ScreenUtils.dip2px(this, 64), ScreenUtils.dip2px(this, 64)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToastText("图片处理失败，请重新选择");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created only below Lollipop by setupStatusBar; stays null otherwise.
     */
    StatusBarHelper statusBarHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; this screen configures its status bar itself in
        // setupStatusBar.
        skipStatusBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_idea);
        setPageTag("IdeaActivity");

        setupStatusBar();

        // On recreation the app-wide dataCacheManager is rebuilt from the JSON under
        // "ext_normal1", before updateTipVisibility reads its baseInfo.
        if (savedInstanceState != null) {
            String data = (String) savedInstanceState.get("ext_normal1");
            AppApplication.getInstance().dataCacheManager = JsonUtil.fromJson(data, DataCacheManager.class);
        }

        initPopStrategy();
        initNavigationStrategy();

        // A timestamp name gives each opening of the screen its own camera file in cacheDir and
        // its own processed file at cachePath, which pageStrategy also receives.
        fileName = System.currentTimeMillis() + ".jpg";
        photoFilePath = AppConfig.StoragePaths.cacheDir + fileName;
        cachePath = "/data/data/com.elmetia.pp/Files/Cache/" + fileName;

        initPageStrategy();
        pageStrategy.setCachePath(cachePath);

        initOrderStrategy();

        // Camera sits on top with id 1001, then a separator, then gallery with id 1000.
        popItems.add(new PopItem(1001, PopStrategy.PopItemFun.FUNCTION, "拍照", PopStrategy.PopItemBg.TOP_RADUIS));
        popItems.add(new PopItem(PopStrategy.PopItemFun.LINE));
        popItems.add(new PopItem(1000, PopStrategy.PopItemFun.FUNCTION, "从相册获取", PopStrategy.PopItemBg.BOTTOM_RADUIS));

        // initView must come before applyButtonState, which needs submitButton; with no text yet
        // the button starts in its invalid state.
        initView();
        orderStrategy.applyButtonState(null, submitButton, isContentValid(), R.drawable.pp_green_btn_selector, R.drawable.pp_gray_btn);

        updateTipVisibility();
    }

    /**
     * Shows the tip row only when cached baseInfo exists and has non-empty idea tips; otherwise it
     * is hidden.
     */
    private void updateTipVisibility() {
        BaseInfo baseInfo = AppApplication.getInstance().dataCacheManager.baseInfo;
        if (baseInfo != null && !StringUtils.isEmpty(baseInfo.getIdea_submit_tips())) {
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(baseInfo.getIdea_submit_tips());
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets or clears only the translucent-status bit, leaving the other window flags as they are.
     */
    @TargetApi(19)
    private void setTranslucentStatus4(boolean on) {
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

    /**
     * On Lollipop and up the translucent flag set just before is cleared again, and the window
     * lays out under a drawn status bar in color_B2B2B2. Below Lollipop StatusBarHelper tints the
     * bar with the same colour, on top of translucency from API 19.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus4(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        } else {
            statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setTintEnabled(true);
            statusBarHelper.setTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.log("IdeaActivity===============onDestory()");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("com.elmetia.pp", "IdeaActivity========================onSaveInstanceState");
    }

}

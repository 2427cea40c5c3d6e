/*
 * Hosts a full-screen camera preview with a shutter button and saves each photo taken as a record
 * in the app's data store. The preview texture calls onCameraReady, which starts the CameraManager
 * preview on its SurfaceTexture. Picture results from CameraManager go through messageHandler.
 * Code 1000 carries the image bytes and starts SavePhotoTask, and any other code goes straight to
 * the ResultCallback. A ResultCallback must be set before a picture is taken, because both the
 * handler and the save task call it.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.camera.CameraManager;
import com.elmetia.pp.camera.CameraManager.CameraOpenCallback;
import com.elmetia.pp.camera.CameraManager.PictureDataCallback;
import com.elmetia.pp.cameras.previews.CameraTextureView;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.models.CarPhotoInfo;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.BitmapUtil;
import lib.display.util.ScreenUtils;
import app.file.FileHasher;
import app.file.FileUtils;
import lib.text.util.StringUtils;

import java.io.File;

public class TakeCarportView extends RelativeLayout implements CameraOpenCallback {

    private View futilityView;
    private Activity activity;
    /**
     * Read from the launching Intent's ext_normal1 extra, defaulting to 1; value 1 makes each save
     * create a new photo record first.
     */
    private int normalMode;

    private View rootView;
    private CameraTextureView previewTexture = null;
    private SurfaceTexture surfaceTexture;
    private TextView topPromptText;
    private RelativeLayout tipLayout;
    private RelativeLayout promptLayout;
    private ImageView promptImage;

    ResultCallback resultCallback;
    public ImageView shutterButton;

    /**
     * Screen aspect ratio passed to startPreview; -1 until adjustPreviewSize runs in the
     * constructor.
     */
    float previewRatio = -1;

    /**
     * 保存拍下的照片，开始时回调 1003，结束时回调 1004
     */
    class SavePhotoTask extends AsyncTask<Object, Object, Object> {

        /**
         * Image bytes received from the camera callback, written to disk in doInBackground.
         */
        byte[] photoData = null;

        public SavePhotoTask(byte[] photoData) {
            this.photoData = photoData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute and onPostExecute run on the main thread, so the callback gets 1003
            // before the background work and 1004 after it.
            resultCallback.onResult(1003, null);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            resultCallback.onResult(1004, null);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The preview is paused while the file is written and rewritten, and is resumed at the
            // end of doInBackground.
            CameraManager.getInstance().setPreviewing(false);
            CameraManager.getInstance().pausePreview();
            // The millisecond timestamp names the file, and the same name is stored in
            // CarPhotoInfo to link the record to it.
            String fileName = System.currentTimeMillis() + ".jpg";
            String photoPath = "/data/data/com.elmetia.pp/Files/Carport/" + fileName;
            FileUtils.writeBytes(photoPath, photoData);
            // The decoded bitmap is rotated by the saved camera_orientation (90 if unset) and
            // written over the original file, so the stored file and the hash below reflect the
            // rotated image.
            Bitmap bitmap = BitmapUtil.decodeFile(new File(photoPath), 400);
            bitmap = BitmapUtil.rotate(bitmap,
                    PrefsProvider.getInstance().getInt("camera_orientation", 90));
            BitmapUtil.save(bitmap, photoPath);
            BitmapUtil.recycle(bitmap);
            if (normalMode == 1) {
                AppDataStore.getInstance().insertPhotoRecord();
            }
            // Read after insertPhotoRecord, so in mode 1 the photo links to the record just created.
            int recordId = AppDataStore.getInstance().getLatestPhotoRecordId();
            CarPhotoInfo photoInfo = new CarPhotoInfo();
            photoInfo.setTid(recordId);
            photoInfo.setName(fileName);
            photoInfo.setHash(FileHasher.hashFile("/data/data/com.elmetia.pp/Files/Carport/" + fileName));
            photoInfo.setCreateTime(System.currentTimeMillis());
            // Latitude and longitude are set only when a cached location exists; the address is
            // set either way.
            if (AppApplication.getInstance().dataCacheManager.location != null) {
                photoInfo.setLat(AppApplication.getInstance().dataCacheManager.location.getLatitude());
                photoInfo.setLng(AppApplication.getInstance().dataCacheManager.location.getLongitude());
            }
            photoInfo.setAddress(AppApplication.getInstance().dataCacheManager.getAddress());
            AppDataStore.getInstance().savePhotoInfo(photoInfo);
            PrefsProvider.getInstance().putInt("CarLocationPhotoIndex", 0);
            PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
            CameraManager.getInstance().setPreviewing(true);
            CameraManager.getInstance().resumePreview();
            return null;
        }
    }

    public TakeCarportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeCarportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity, because its Intent supplies normalMode and it is passed
        // to ScreenUtils; any other context makes this cast throw.
        activity = (Activity) context;
        initViews();
        adjustPreviewSize();
    }

    private void initViews() {
        normalMode = activity.getIntent().getIntExtra("ext_normal1", 1);
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_takecarport, null);
        previewTexture = (CameraTextureView) rootView.findViewById(R.id.camera_textureview);
        // Registers this view as the texture's CameraOpenCallback, the source of onCameraReady
        // calls.
        previewTexture.setCallback(this);
        topPromptText = (TextView) rootView.findViewById(R.id.tv_topPrompt);
        tipLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tip);
        shutterButton = (ImageView) rootView.findViewById(R.id.iv_shutter);
        shutterButton.setOnClickListener(clickListener);
        futilityView = rootView.findViewById(R.id.v_futility);
        promptImage = (ImageView) rootView.findViewById(R.id.iv_takePicPrompt);
        promptLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hidden);
        promptLayout.setOnClickListener(clickListener);
        // Marks the take-picture prompt as pending on each construction; tapping the prompt layout
        // clears it.
        PrefsProvider.getInstance().putBoolean("TakePicPrompt", true);
        // Results are forwarded as messages, so they are handled on messageHandler's thread, the
        // one that built this view, and not inside the camera callback.
        CameraManager.getInstance().setPictureDataCallback(new PictureDataCallback() {
            @Override
            public void onPictureResult(int code, byte[] cameraData) {
                Message message = messageHandler.obtainMessage(code, cameraData);
                messageHandler.sendMessage(message);
            }
        });
        addView(rootView);
    }

    /**
     * 调整view尺寸
     */
    private void adjustPreviewSize() {
        // Sizes the preview to the full screen; previewTexture must already have layout params
        // from the inflated layout.
        ViewGroup.LayoutParams params = previewTexture.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(activity);
        params.height = ScreenUtils.getScreenHeight(activity);
        previewRatio = ScreenUtils.getScreenRatio(activity);

        previewTexture.setLayoutParams(params);
    }

    @Override
    public void onCameraReady() {
        // startPreview receives the ratio computed in adjustPreviewSize.
        surfaceTexture = previewTexture.getSurfaceTexture();
        CameraManager.getInstance().startPreview(surfaceTexture, previewRatio);
    }

    public void releaseCamera() {
        CameraManager.getInstance().releaseCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 预览开关
     */
    public void setPreview(boolean isOpen) {
        previewTexture.setIsStartPreview(isOpen);
    }

    public void setResultCallBack(ResultCallback resultCallBack) {
        this.resultCallback = resultCallBack;
    }

    /**
     * 设置快门按钮是否可用
     */
    public void setShutterBtnEnable(boolean wantEnable) {
        shutterButton.setEnabled(wantEnable);
    }

    public void setShutterMarginBottom(int height) {
        // futilityView's height sets the space left below the shutter; the cast requires its
        // params to be RelativeLayout params.
        RelativeLayout.LayoutParams params = (LayoutParams) futilityView.getLayoutParams();
        params.height = height;
        futilityView.setLayoutParams(params);
    }

    public void setTopPrompt(String topPrompt) {
        // Empty text leaves the prompt views as they are, so a prompt already shown stays visible.
        if (StringUtils.isEmpty(topPrompt)) {
            return;
        } else {
            topPromptText.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
            topPromptText.setText(topPrompt);
        }
    }

    public interface ResultCallback {
        void onResult(int code, Object obj);
    }

    /**
     * Created with the Looper of the thread that builds this view; code 1000 starts a save, and
     * every other code goes to resultCallback unchanged.
     */
    public Handler messageHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    byte[] data = (byte[]) msg.obj;
                    new SavePhotoTask(data).execute();
                    break;
                default:
                    resultCallback.onResult(msg.what, msg.obj);
                    break;
            }
        }
    };

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.iv_shutter:
                    // A disabled button gets no clicks, so repeated taps do not call takePicture
                    // again until setShutterBtnEnable re-enables it.
                    shutterButton.setEnabled(false);
                    CameraManager.getInstance().takePicture();
                    break;
                case R.id.rl_hidden:
                    // Only a tap while the prompt image is visible hides it and clears
                    // TakePicPrompt; later taps do nothing.
                    if (promptImage.getVisibility() == View.VISIBLE) {
                        promptImage.setVisibility(View.GONE);
                        promptLayout.setVisibility(View.GONE);
                        PrefsProvider.getInstance().putBoolean("TakePicPrompt", false);
                    }
                    break;
            }
        }
    };
}

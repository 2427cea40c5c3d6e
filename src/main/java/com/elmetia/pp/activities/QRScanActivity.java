/*
 * Runs a camera scan screen whose header, hint text and analytics events depend on the integer
 * mode passed in the "ext_normal1" extra. onCreate builds the layout with the camera area hidden
 * behind a spinner, and onResume calls initCamera, which opens the camera through the shared
 * CameraManager once a preview surface exists and creates the CaptureHandler. That handler calls
 * back into getCaptureHandler, which reveals the camera area, and into handleScanResult, which
 * beeps, vibrates and returns the decoded text with result code 1000. onPause tears the handler
 * and camera down again, so every resume reopens them.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ToastHelper;
import com.zbar.lib.camera.ViewfinderView;
import com.zbar.lib.camera.CameraManager;

import app.qrscan.CaptureHandler;
import app.qrscan.InactivityTimer;

import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;

import java.io.IOException;

/**
 * 拍照扫码
 *
 */
public class QRScanActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Flash state as last set by toggleLight; onStop forces it to true so that its toggleLight
     * call switches the flash off.
     */
    boolean lightOn = false;
    private ViewfinderView viewfinderView;
    /**
     * Guards against opening the camera twice: set when a surface is first handled, cleared in
     * surfaceDestroyed and onPause.
     */
    private boolean hasSurface;//是否surface
    private InactivityTimer beepManager;
    private boolean beepEnabled;//是否响铃
    private MediaPlayer beepPlayer;
    private boolean vibrateEnabled;//是否震动
    /**
     * Read from the launching intent; 1 and 3 get their own titles, hints and header action, and
     * every other value falls back to the generic texts.
     */
    public int scanMode;

    public TextView statusView;
    private CaptureHandler captureHandler;
    private SurfaceView previewView;
    SurfaceHolder surfaceHolder;
    private ImageView lightIcon;
    private TextView lightLabel;
    private LinearLayout operatorLayout;
    private FrameLayout cameraLayout;
    private ProgressBar loadingBar;

    /**
     * Public, so other classes can read it; onKeyDown only lets back finish the screen once this
     * is true, and onStop clears it.
     */
    public boolean cameraReady;
    /**
     * toggleLight does nothing while this is false, so the flash can only be driven while a
     * preview surface exists.
     */
    private boolean surfaceReady;

    private void initView() {
        initHeader();
        lightLabel = (TextView) findViewById(R.id.tv_light);
        lightIcon = (ImageView) findViewById(R.id.iv_light);
        lightIcon.setEnabled(false);

        statusView = (TextView) findViewById(R.id.status_view);
        rightText.setVisibility(View.VISIBLE);

        // Only modes 1 and 3 keep the right header text visible; every other mode hides it, so its
        // click branch in onClick is reachable only in those two modes.
        if (scanMode == 1) {
            rightText.setText("\u8f93\u8f66\u724c\u4ed8\u8d39");
            titleText.setText("\u626b\u7801\u4ed8\u8d39");
        } else if (scanMode == 3) {
            rightText.setText("\u8f93\u5165\u7f16\u53f7");
            titleText.setText("\u626b\u7801\u627e\u8f66");
        }else {
            titleText.setText("\u626b\u4e00\u626b");
            rightText.setVisibility(View.GONE);
        }

        operatorLayout = (LinearLayout) findViewById(R.id.ll_operator);
        DisplayMetrics metrics =getResources().getDisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Sizes below the camera area. For example, a 1080x1920 screen gives cameraHeight 734
        // (1080*0.68 = 734.4, truncated) and a top margin of 480 + 734 + 5dp in pixels.
        int cameraHeight = (int) (width * 0.68F);
        int marginHeight = (int) (height * 0.25) + cameraHeight
                + ScreenUtils.dp2px(this,5F);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the new params replace any margins set in
        // the layout file.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(0,marginHeight,0,0);
        operatorLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams cLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        cameraLayout = (FrameLayout) findViewById(R.id.fl_camera);
        // Pushes the camera frame down by the header height so it starts below the header bar.
        cLayoutParams.setMargins(0,getResources().getDimensionPixelOffset(R.dimen.app_head_height),0,0);
        cameraLayout.setLayoutParams(cLayoutParams);

        loadingBar = (ProgressBar) findViewById(R.id.pb_circle);
        // Camera and controls stay hidden behind the spinner until hideLoading runs on the first
        // getCaptureHandler call.
        cameraLayout.setVisibility(View.INVISIBLE);
        operatorLayout.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void initBeep() {
        // Builds the player only once, and only when initCamera has left beeping enabled.
        if (beepEnabled && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
                fileDescriptor.close();
                beepPlayer.setVolume(0.5F,0.5F);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start() replays the sound from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void openCamera(SurfaceHolder holder) {
        try {
            CameraManager.getInstance().openDriver(holder);
            cameraReady = true;
            onCameraStateChanged(true);
        } catch (IOException e) {
            cameraReady = true;
            previewView.setVisibility(View.INVISIBLE);
            viewfinderView.setVisibility(View.INVISIBLE);
            ToastHelper.showToast(this, "\u76f8\u673a\u6743\u9650\u5df2\u88ab\u7981\u7528");
            return;
        } catch (RuntimeException e) {
            cameraReady = true;
            previewView.setVisibility(View.INVISIBLE);
            viewfinderView.setVisibility(View.INVISIBLE);
            ToastHelper.showToast(this, "\u76f8\u673a\u6743\u9650\u5df2\u88ab\u7981\u7528");
            return;
        }
        // The handler is created at most once per resume; onPause quits it and sets it to null, so
        // the next openCamera builds a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
    }

    private void playBeepAndVibrate() {
        if (beepEnabled && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateEnabled) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
        }
    }

    private void showScanHint() {
        if (scanMode == 1) {
            statusView.setText("\u626b\u63cf\u4e8c\u7ef4\u7801\u652f\u4ed8\u505c\u8f66\u8d39");
        } else if (scanMode == 3) {
            statusView.setText("\u5c06\u4e8c\u7ef4\u7801\u653e\u5165\u6846\u5185\uff0c\u5373\u53ef\u81ea\u52a8\u626b\u63cf");
        } else {
            statusView.setText("\u626b\u63cf\u505c\u8f66\u5361\u4e0a\u7684\u4e8c\u7ef4\u7801/\u6761\u7801\uff0c\u7f34\u505c\u8f66\u8d39");
        }
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        lightIcon.setEnabled(true);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration(); // 恢复默认配置，忽略系统字体缩放
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is passed through: its result code and data become this screen's own result
        // before it closes.
        if(requestCode == 100){
            setResult(resultCode,data);
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_light:
                toggleLight();
                break;
            case R.id.head_txt_right:
                // Modes 2 and 3 log an event and then fall through to result 3001. Mode 1 instead
                // opens AddCarToPayActivity and finishes without setting a result.
                if (scanMode == 2) {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.scanToPayPlateToPay,
                            AnalyticsEventKeys.scanToPayPlatePayment);
                } else if (scanMode == 3) {
                    AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findCarByQRCodeInputSerialNumber,
                            AnalyticsEventKeys.recordCarSpotInputQrNumber);
                }else if(scanMode == 1){
                    Intent intent = new Intent(this,AddCarToPayActivity.class);
                    intent.putExtra("ext_normal1","PayByPlateActivity");
                    startActivity(intent);
                    finish();
                    return;
                }
                setResult(3001, new Intent());
                finish();
                break;
        }
    }

    public void onCameraStateChanged(boolean isOpened) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrscan);
        setPageTag("QRScanActivity");
        scanMode = getIntent().getIntExtra("ext_normal1",0);
        // CameraManager must be initialised before any getInstance call, including the callback
        // registration below and initCamera in onResume.
        CameraManager.init(this);
        hasSurface = false;
        beepManager = new InactivityTimer(this);
        initView();
        CameraManager.getInstance().setCallback(new CameraManager.StateCallback() {
            @Override
            public void onOpened() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the timer and the beep player here rather than in onPause, because onPause does
        // not rebuild them on resume unless beepPlayer is null.
        beepManager.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Both volume keys toggle the flash and return true, so they never change the volume
            // on this screen.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toggleLight();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                toggleLight();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed, but it only closes the screen after the camera has been
                // marked ready.
                if (cameraReady) {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Order matters: the decode handler is stopped before the camera is closed, and the
        // surface callback is removed so a late surfaceCreated cannot reopen the camera while
        // paused.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }
        hasSurface = false;
        CameraManager.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCamera();
        previewView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forcing lightOn to true makes toggleLight take its switch-off branch, which updates the
        // icon and label and turns the flash off if the surface is still ready.
        cameraReady = false;
        lightOn = true;
        toggleLight();
        previewView.setVisibility(View.INVISIBLE);
    }

    public Handler getCaptureHandler() {
        // The first call from the capture side is the signal that the preview is running, so the
        // spinner is swapped for the camera layout here.
        hideLoading();
        return captureHandler;
    }

    /**
     * 处理扫描结果
     */
    public void handleScanResult(String result) {
        // Feedback is given before the screen closes.
        beepManager.restart();
        playBeepAndVibrate();
        Intent intent = new Intent();
        // A "type|text" payload is split. For example, "2|ABC" gives type 2 and result "ABC", and
        // "5|" gives type 5 and an empty result because the -1 limit keeps trailing empty parts.
        // "x|ABC" or "|ABC" fail parseInt, so the whole string becomes the result.
        if (result.contains("|")) {
            String[] split = result.split("\\|", -1);
            try {
                intent.putExtra("type", Integer.parseInt(split[0]));
                intent.putExtra("result", split[1]);
            } catch (NumberFormatException e) {
                intent.putExtra("result", result);
            }
        } else {
            intent.putExtra("result", result);
        }
        setResult(1000, intent);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.log("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Can be reached both from the system callback and directly from initCamera; the flag
        // makes the second arrival a no-op.
        if (!hasSurface) {
            LogUtils.log("surfaceCreated");
            hasSurface = true;
            openCamera(holder);
            cameraReady = true;
            surfaceReady = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        surfaceReady = false;
        LogUtils.log("surfaceDestroyed");
    }

    protected void toggleLight() {
        // No effect before the surface exists or after it is destroyed, so key presses and taps
        // are ignored then.
        if (!surfaceReady) {
            return;
        }
        if (lightOn) {
            lightOn = false;
            lightIcon.setImageResource(R.drawable.zxing_close_light_selector);
            lightLabel.setText("\u5173\u95ed");
            CameraManager.getInstance().turnOffFlash();
        } else {
            // The open-light events belong to switching the flash on, not to the switch-off that
            // onStop also goes through.
            if (scanMode == 2||scanMode == 1) {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.scanToPayOpenLight, AnalyticsEventKeys.scanToPayOpenLightCn);
            } else if (scanMode == 3) {
                AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findCarByQRCodeOpenLight, AnalyticsEventKeys.recordCarSpotQrFindCarLight);
            }
            lightOn = true;
            lightIcon.setImageResource(R.drawable.zxing_open_light_selector);
            lightLabel.setText("\u5f00\u706f");
            CameraManager.getInstance().turnOnFlash();
        }
    }

    /**
     * Called on every resume; it looks the views up again because previewView and viewfinderView
     * are first assigned here.
     */
    public void initCamera() {
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(CameraManager.getInstance());
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        surfaceHolder = previewView.getHolder();
        // If the surface survived (hasSurface is still true), the camera opens at once. Otherwise
        // the callback is registered, and an already valid surface is handled immediately because
        // surfaceCreated may not fire for it again.
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                surfaceCreated(surfaceHolder);
            }
        }
        showScanHint();
        beepEnabled = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Beeping is turned off in silent or vibrate ringer mode, while vibration is always turned
        // on.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            beepEnabled = false;
        }
        initBeep();
        vibrateEnabled = true;
    }

    public void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The visibility check makes repeated calls harmless: only the first one swaps the
                // spinner for the camera and controls.
                if(loadingBar!=null&&loadingBar.getVisibility() == View.VISIBLE){
                    cameraLayout.setVisibility(View.VISIBLE);
                    operatorLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
    }

}

// Stand-in for the ZBar demo's camera manager (no camera here): opening succeeds, and a requested
// preview frame is delivered when the code hands one in through onPreviewFrame.
package com.zbar.lib.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public class CameraManager {
    private static CameraManager instance;
    private StateCallback callback;
    private boolean open;
    private Handler previewHandler;
    private int previewWhat;

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    /**
     * The holder is ignored and no camera is opened, so this never throws, unlike the demo, which
     * opens the camera onto that surface.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        openDriver();
    }

    public synchronized void openDriver() {
        if (!open) {
            open = true;
            if (callback != null) {
                callback.onOpened();
            }
        }
    }

    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (open) {
            previewHandler = handler;
            previewWhat = what;
        }
    }

    public synchronized void onPreviewFrame(byte[] yuv, int width, int height) {
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewWhat,
                    new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)).sendToTarget();
            previewHandler = null;
        }
    }

    /**
     * This never focuses or messages the handler, unlike the demo, which sends what once autofocus
     * ends.
     */
    public void requestAutoFocus(Handler handler, int what) {
    }

    public synchronized void stopPreview() {
        previewHandler = null;
    }

    public synchronized void close() {
        stopPreview();
        open = false;
    }

    public void turnOnFlash() {
    }

    public void turnOffFlash() {
    }

    public interface StateCallback {
        void onOpened();
    }
}

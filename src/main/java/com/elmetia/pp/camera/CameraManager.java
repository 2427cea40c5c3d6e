/*
 * Keeps one back-camera handle in a shared static instance: startPreview opens the camera on first
 * use, sizes and starts the preview, pausePreview and resumePreview just stop and restart it, and
 * releaseCamera closes it and clears the previewing flag. Every outcome, including a failure to
 * open, goes to the one picture callback as a result code, and results are dropped while no
 * callback is set. The previewing flag is what decides whether resumePreview restarts the preview.
 */
package com.elmetia.pp.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.CameraHelper;

import java.util.List;

/**
 * 后置相机：预览到给定的SurfaceTexture并拍照。拍照结果经PictureDataCallback交出：
 * 1000 照片数据，1001 拍照失败，1002 相机无法打开(如权限被禁用)。
 */
public class CameraManager {

    public interface CameraOpenCallback {
        void onCameraReady();
    }

    public interface PictureDataCallback {
        void onPictureResult(int code, byte[] cameraData);
    }

    private static final CameraManager instance = new CameraManager();
    private Camera camera;
    /**
     * True after a successful startPreview or when set from outside; releaseCamera resets it to
     * false.
     */
    private boolean previewing;
    private PictureDataCallback pictureDataCallback;

    public static CameraManager getInstance() {
        return instance;
    }

    public void setPictureDataCallback(PictureDataCallback callback) {
        this.pictureDataCallback = callback;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * Opens the back camera if needed, picks the preview size closest to ratio (height / width)
     * and starts the preview. The picture rotation is stored as "camera_orientation".
     */
    public void startPreview(SurfaceTexture texture, float ratio) {
        try {
            // An already-open camera is reused, so a second startPreview with a new texture does
            // not reopen it.
            if (camera == null) {
                camera = Camera.open();
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            PrefsProvider.getInstance().putInt("camera_orientation", info.orientation);
            // The preview is rotated a fixed 90 degrees, whatever orientation was just stored.
            camera.setDisplayOrientation(90);
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            // With no size list the camera keeps its default preview size.
            if (sizes != null && !sizes.isEmpty()) {
                // The target is 1000 by 1000 times ratio, so only the aspect matters: a ratio of
                // 1.5 asks for 1000 by 1500.
                Camera.Size size = CameraHelper.getInstance().chooseBestSize(sizes, 1000, (int) (1000 * ratio));
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);
            }
            camera.setPreviewTexture(texture);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            // Any failure while opening or configuring releases the half-set-up camera before
            // reporting 1002, so the next startPreview starts from a fresh open.
            releaseCamera();
            notifyResult(1002, null);
        }
    }

    public void pausePreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void resumePreview() {
        if (camera != null && previewing) {
            camera.startPreview();
        }
    }

    public void takePicture() {
        if (camera == null) {
            // With no open camera the request fails at once with 1001.
            notifyResult(1001, null);
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    // The result arrives later in the JPEG callback; null data counts as a
                    // failure.
                    notifyResult(data == null ? 1001 : 1000, data);
                }
            });
        } catch (RuntimeException e) {
            // An exception thrown by takePicture itself is also reported as 1001.
            notifyResult(1001, null);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release and the field is cleared, so a later
            // startPreview opens a new camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    private void notifyResult(int code, byte[] data) {
        if (pictureDataCallback != null) {
            pictureDataCallback.onPictureResult(code, data);
        }
    }
}

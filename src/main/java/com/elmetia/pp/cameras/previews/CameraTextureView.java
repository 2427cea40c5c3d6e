/*
 * A texture view that listens to its own surface: when the surface becomes available it tells the
 * callback, which is left to start the preview, and when the surface is destroyed it releases the
 * shared camera. Pausing and resuming go through the shared camera manager rather than through
 * this view's state.
 */
package com.elmetia.pp.cameras.previews;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.elmetia.pp.camera.CameraManager;

/**
 * 相机预览画面：画面可用时通知CameraOpenCallback，由它开始预览。
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private CameraManager.CameraOpenCallback callback;

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback is read only when the surface appears, so one set after construction but
        // before then is still called.
        setSurfaceTextureListener(this);
    }

    public void setCallback(CameraManager.CameraOpenCallback callback) {
        this.callback = callback;
    }

    /**
     * Pauses or resumes the camera preview shown here.
     */
    public void setIsStartPreview(boolean start) {
        // The flag is set first because resumePreview restarts the preview only while it is true.
        CameraManager.getInstance().setPreviewing(start);
        if (start) {
            CameraManager.getInstance().resumePreview();
        } else {
            CameraManager.getInstance().pausePreview();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (callback != null) {
            callback.onCameraReady();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraManager.getInstance().releaseCamera();
        // Returning true lets the view release the SurfaceTexture itself once the camera has let
        // go of it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

/*
 * Each public entry pairs a fixed permission set with a request code and hands both to the private
 * request, which keeps only the permissions not yet granted. If any are missing it asks the system
 * for just those and returns without calling the listener, so the activity has to pass the system
 * result back itself. If none are missing the listener runs at once on the calling thread with the
 * code. The shared static instance holds no state, so any instance behaves the same.
 */
package com.elmetia.pp.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：每个入口对应一个请求码。权限都已授予时立即以该请求码回调listener，否则向系统申请，
 * 结果经Activity的onRequestPermissionsResult回到onRouteResult。
 * 请求码：1 拍照(相机、存储)，2 定位，3 扫码(相机、存储)，5 存储，6 拨号，7 录音，8 全部权限(都已授予时接着走2)，9 相机与相册。
 */
public class ImagePicker {

    public interface ResultListener {
        void onResult(int requestCode);
    }

    private static final ImagePicker instance = new ImagePicker();

    public static ImagePicker getInstance() {
        return instance;
    }

    public void takePhoto(Activity activity, ResultListener listener) {
        request(activity, 1, listener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void bind(Activity activity, ResultListener listener) {
        request(activity, 2, listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void startPlateScan(Activity activity, ResultListener listener) {
        request(activity, 3, listener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void request(Activity activity, ResultListener listener) {
        request(activity, 5, listener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestCallPermission(Activity activity, ResultListener listener) {
        request(activity, 6, listener, Manifest.permission.CALL_PHONE);
    }

    public void requestAudioPermission(Activity activity, ResultListener listener) {
        request(activity, 7, listener, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Asks for every permission the app uses (request 8, whose result asks again); once all are
     * granted it goes on with the location route, request 2.
     */
    public void requestAllPermissions(final Activity activity, final ResultListener listener) {
        // The wrapping listener ignores code 8 and moves on to bind, so when everything is already
        // granted the caller's listener is called with 2, never with 8.
        request(activity, 8, new ResultListener() {
            @Override
            public void onResult(int requestCode) {
                bind(activity, listener);
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    public void checkPermission(Activity activity, ResultListener listener) {
        request(activity, 9, listener, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void request(Activity activity, int requestCode, ResultListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Each permission is checked on its own: with the camera granted and storage not,
            // request 1 asks only for storage.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The request code lets the activity's result handler tell which entry asked.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        } else if (listener != null) {
            listener.onResult(requestCode);
        }
    }
}

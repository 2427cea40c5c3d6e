/*
 * Loads an image by URL through the shared image loader, shrinks it to a 100×100 thumbnail and
 * passes the result to a callback, with an optional loading indicator. The listener reads callback
 * and showLoading when events fire, so both must be set before loading starts.
 */
package com.elmetia.pp.strategies;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 缩略图载入工具类
 */
public class ThumbnailLoader {

    private BaseActivity activity;
    /**
     * Latest result: the thumbnail after success, or null after failure.
     */
    private Bitmap thumbnail;

    public interface BitmapCallback{
        void onBitmapReady(Bitmap bitmap);
    }
    BitmapCallback callback;
    private boolean showLoading;

    public ThumbnailLoader(BaseActivity activity){
        this.activity = activity;
    }

    public void loadThumbnail(String url){
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // The indicator appears only when requested, yet every end event calls
                // dismissLoading.
                if (showLoading){
                    activity.showLoading(R.string.wait);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                activity.dismissLoading();
                // Failure still reaches the callback, with null.
                thumbnail = null;
                if (callback != null){
                    callback.onBitmapReady(thumbnail);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                activity.dismissLoading();
                thumbnail = bitmap;
                if (thumbnail != null){
                    // Scales and center-crops to 100×100; for example, 400×200 is scaled to
                    // 200×100 and then trimmed to its middle 100 pixels of width.
                    thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, 100, 100);
                }
                if (callback != null){
                    callback.onBitmapReady(thumbnail);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // Cancellation does not invoke the callback.
                activity.dismissLoading();
            }
        });
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}

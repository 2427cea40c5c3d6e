/*
 * Shows remote images in ImageViews through the shared Universal Image Loader instance, taking
 * default options and a default listener from the callbacks ImageLoaderHelper singleton. Most
 * entry points funnel into displayImageWithOptionsAndListener. It first rewrites two hosts from
 * http to https and then checks the loader's disk cache itself. On a hit, it decodes the cached
 * file and sets it directly on the view. On a miss, it hands the request to the loader as usual.
 * The optional-listener path with the flag off and displayPlaceImage skip this shortcut and call
 * the loader directly.
 */
package com.elmetia.pp.helpers;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.views.ripple.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elmetia.pp.util.BitmapUtil;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.io.File;

public class ImageLoaderHelper {

    public static void displayImage2(String imageUrl, ImageView imageView) {
        displayImageWithOptionsAndListener(imageUrl, imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getDefaultOptions(), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance());
    }

    public static void displayImageWithOptions(String imageUrl, ImageView imageView, DisplayImageOptions displayImageOptions) {
        displayImageWithOptionsAndListener(imageUrl, imageView, displayImageOptions, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance());
    }

    public static void displayImageWithOptionsAndListener(String imageUrl, ImageView imageView, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener) {
        //switch the urls of these hosts from http to https.
        if (!StringUtils.isEmpty(imageUrl)) {
            // The rewrite happens before the cache lookup, so both the cache query and the loader
            // receive the https form of the url.
            imageUrl = imageUrl.replace("http://files.host-one.example", "https://files.host-one.example");
            imageUrl = imageUrl.replace("http://files.host-two.example", "https://files.host-two.example");
        }
        Bitmap cacheBitmap = loadCachedBitmap(imageUrl);
        if (cacheBitmap != null) {
            // Cancelling the view's pending load first keeps an earlier request from finishing
            // later and replacing the cached bitmap set here.
            getImageLoader().cancelDisplayTask(imageView);
            ((ImageView) imageView).setImageBitmap(cacheBitmap);
            if (imageLoadingListener != null) {
                // On a cache hit, onLoadingComplete is called synchronously on the caller's
                // thread, and no other listener callback is made for this request.
                imageLoadingListener.onLoadingComplete(imageUrl, imageView, cacheBitmap);
            }
        } else {
            getImageLoader().displayImage(imageUrl, imageView, displayImageOptions, imageLoadingListener);
        }
    }

    public static void displayImageOptionalListener(String imageUrl, ImageView imageView, DisplayImageOptions displayImageOptions, boolean useListener) {
        if (useListener) {
            displayImageWithOptionsAndListener(imageUrl, imageView, displayImageOptions, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance());
        } else {
            // With useListener false there is no https rewrite and no cache shortcut; the loader
            // gets the url exactly as passed.
            getImageLoader().displayImage(imageUrl, imageView, displayImageOptions);
        }
    }

    public static void displayImageWithListener(String imageUrl, ImageView imageView, ImageLoadingListener imageLoadingListener) {
        displayImageWithOptionsAndListener(imageUrl, imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getDefaultOptions(), imageLoadingListener);
    }

    public static void displayPlaceImage(String imageUrl, ImageView imageView) {
        // Options are built from a drawable resource and a CircleBitmapDisplayer, and the request
        // goes straight to the loader without the https rewrite or the cache shortcut.
        DisplayImageOptions options = com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsWithDisplayer(R.drawable.park_detail_place_image_nomal, new CircleBitmapDisplayer());
        getImageLoader().displayImage(imageUrl, imageView, options, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance());
    }


    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static Bitmap loadCachedBitmap(String imageUri) {
        try {

            LogUtils.log("===========" + imageUri);
            // 从文件缓存中获取
            File file = getDiskCacheFile(imageUri);
            // A null or missing cache file gives null, which makes the caller fall back to a
            // normal loader request; otherwise the file is decoded with 800 passed to
            // BitmapUtil.decodeFile.
            return file != null && file.exists() ? BitmapUtil.decodeFile(file, 800) : null;
        } catch (Exception ex) {
            // Any failure during lookup or decoding is printed and treated as a cache miss.
            ex.printStackTrace();
        }
        return null;
    }

    public static File getDiskCacheFile(String imageUrl) {
        try {
            // The url is the disk cache's key here. An exception from the loader or its cache is
            // printed and reported as null, just like an uncached url.
            return ImageLoader.getInstance().getDiskCache().get(imageUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}

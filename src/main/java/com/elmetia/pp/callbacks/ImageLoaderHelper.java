/*
 * Produces Universal Image Loader DisplayImageOptions presets, and also acts as a loading listener
 * that fades an image in the first time its URI finishes loading. The public getters feed two
 * private builders. buildFullOptions also sets a placeholder shown while loading; buildOptions
 * does not. Both decode bitmaps as RGB_565. The shared instance from getInstance can be passed as
 * the listener. Its onLoadingComplete records each animated URI in the static loadedUris list, so
 * later loads of that URI skip the fade.
 */
package com.elmetia.pp.callbacks;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载辅助
 */
public class ImageLoaderHelper extends SimpleImageLoadingListener {
    /**
     * Process-wide record of URIs that have already been animated; it is wrapped as synchronized
     * so each single call on the list is locked.
     */
    static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

    static ImageLoaderHelper instance = new ImageLoaderHelper();
    
    private DisplayImageOptions buildFullOptions(int loadingRid, int emptyRid, int failRid, boolean cacheOnDisk,
            boolean cacheInMemory, boolean resetViewBeforeLoading, ImageScaleType scaleType,
            BitmapDisplayer displayer) {

        return new DisplayImageOptions.Builder().showImageOnLoading(loadingRid).showImageForEmptyUri(emptyRid)
                .showImageOnFail(failRid).cacheOnDisk(cacheOnDisk).cacheInMemory(cacheInMemory)
                .resetViewBeforeLoading(resetViewBeforeLoading).imageScaleType(scaleType)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(displayer).build();
    }

    private DisplayImageOptions buildOptions(int emptyRid, int failRid, boolean cacheOnDisk, boolean cacheInMemory,
            boolean resetViewBeforeLoading, ImageScaleType scaleType, BitmapDisplayer displayer) {

        return new DisplayImageOptions.Builder().showImageForEmptyUri(emptyRid).showImageOnFail(failRid)
                .cacheOnDisk(cacheOnDisk).cacheInMemory(cacheInMemory).resetViewBeforeLoading(resetViewBeforeLoading)
                .imageScaleType(scaleType).bitmapConfig(Bitmap.Config.RGB_565).displayer(displayer).build();
    }

    public static ImageLoaderHelper getInstance() {
        return instance;
    }
    
	public DisplayImageOptions getDefaultOptions() {
		return getLoadingOptions(ImageScaleType.EXACTLY);
	}
	
    /**
     * Uses rid for both the empty-URI image and the failure image, and caches on disk but not in
     * memory.
     */
    public DisplayImageOptions getOptionsForResource(final int rid) {
        return buildOptions(rid, rid, true, false, false, ImageScaleType.EXACTLY, new SimpleBitmapDisplayer());
    }

    /**
     * The only public variant with a loading placeholder; for example, getOptionsWithScale(a, b,
     * EXACTLY) gives loading=a, empty=b and fail=b.
     */
    public DisplayImageOptions getOptionsWithScale(final int rid, final int failRid, final ImageScaleType scaleType) {
        return buildFullOptions(rid, failRid, failRid, true, false, false, scaleType, new SimpleBitmapDisplayer());
    }

    public DisplayImageOptions getOptionsWithDisplayer(final int rid, BitmapDisplayer displayer) {
        return buildOptions(rid, rid, true, false, false, ImageScaleType.EXACTLY, displayer);
    }

    public DisplayImageOptions getLoadingOptions(final ImageScaleType scaleType) {
        return buildOptions(R.drawable.pp_common_imgloader_loading, R.drawable.pp_common_imgloader_loading, true, true, false, scaleType,
                new SimpleBitmapDisplayer());
    }

	/**
	 * Caches on disk and in memory, and fades each displayed bitmap in over 300 ms.
	 */
	public DisplayImageOptions getFadeInOptions(final ImageScaleType scaleType, int defaultRid) {
		return buildOptions(defaultRid, defaultRid, true, true, false, scaleType,
		        new FadeInBitmapDisplayer(300));
	}

	/**
	 * The view is cast to ImageView without a check, so it must be one; a null bitmap or null view
	 * does nothing. The bitmap is always set, but the 250 ms fade runs only for a URI not yet in
	 * loadedUris.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view != null) {
		    ImageView imageView = (ImageView) view;
		    imageView.setImageBitmap(loadedImage);
            if (!loadedUris.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 250);
                loadedUris.add(imageUri);
            }
        }
	}

}

/*
 * Shows one remote image in a top-anchored, fading dialog and resizes it once the bitmap arrives.
 * The constructor inflates the layout and starts the load through the shared Universal Image
 * Loader instance. It then attaches the content at full screen size. The listener shows the host's
 * loading text while loading and dismisses it on success, failure or cancellation, so the context
 * must be a BaseActivity.
 */
package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.helpers.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lib.display.util.ScreenUtils;

public class ImageDialog extends Dialog {

    /**
     * Kept for the loader callbacks, which run after the constructor and cast it to BaseActivity
     * and Activity.
     */
    private Context context;
    ImageView chargeImage;

    public ImageDialog(Context context, int theme, int layoutId, final String imageUrl) {
        super(context, theme);
        this.context = context;
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.3f;
        getWindow().setAttributes(windowParams);
        getWindow().setWindowAnimations(R.style.AnimationPopFadeInOrOut);
        getWindow().setGravity(Gravity.TOP);
        LayoutInflater factory = LayoutInflater.from(context);
        final View entryView = factory.inflate(layoutId, null);
        setCancelable(true);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        Activity activity = (Activity) context;
        layoutParams.width = ScreenUtils.getScreenWidth(activity);
        layoutParams.height = ScreenUtils.getScreenHeight(activity);

        // Loading starts before the view is attached. The callbacks later resize the image view
        // through its own layout params.
        loadChargeImage(entryView, imageUrl);

        addContentView(entryView, layoutParams);

    }

    private void loadChargeImage(View entryView, final String imageUrl) {
        chargeImage = entryView.findViewById(R.id.iv_charge);
        ImageLoader.getInstance().displayImage(imageUrl, chargeImage, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        ((BaseActivity) context).showLoadingText(ResourceHelper.getString(R.string.wait));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((BaseActivity) context).dismissLoading();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ((BaseActivity) context).dismissLoading();
                        // The cast requires iv_charge to sit directly inside a LinearLayout.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.width = ScreenUtils.getScreenWidth((Activity) context) - ScreenUtils.dip2px(context, 32.0F);
                        // Keeps the bitmap's aspect ratio at the new width. E.g. a 1000×500 bitmap
                        // on a 1080 px screen at density 3 gets width 1080 − 96 = 984 and height
                        // 492.
                        layoutParams.height = (int) (loadedImage.getHeight() * 1.0f * layoutParams.width / loadedImage.getWidth());
                        int topMargin = (ScreenUtils.getScreenHeight((Activity) context) - layoutParams.height) / 2;
                        // Centers the image vertically, since the window has top gravity.
                        // Continuing the example on a 1920 px screen, (1920 − 492) / 2 = 714. An
                        // image taller than the screen gives a negative value, and the layout's
                        // own top margin is kept.
                        if (topMargin > 0) {
                            layoutParams.topMargin = topMargin;
                        }
                        // The two 16 dp side margins add up to the 32 dp taken off the width, so
                        // the image and its margins together span the screen width.
                        layoutParams.leftMargin = ScreenUtils.dip2px(context, 16.0F);
                        layoutParams.rightMargin = ScreenUtils.dip2px(context, 16.0F);
                        view.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        ((BaseActivity) context).dismissLoading();
                    }
                });
    }
}

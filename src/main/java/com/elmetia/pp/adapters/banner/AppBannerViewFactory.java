/*
 * Builds banner pages for the banner library. createView makes an empty RelativeLayout container,
 * and bindView fills the most recently created container with a weather card, a parking card or an
 * image, chosen by the item's type. Each child carries its item as a tag, so a click hands that
 * item to the registered AppBannerClickListener. The context stored by createView is cast to
 * Activity when sizing images, so createView must run, with an Activity, before bindView.
 */
package com.elmetia.pp.adapters.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.AppBannerAd;
import com.elmetia.pp.models.banner.AppBannerItem;
import com.elmetia.pp.views.ParkingCardView;
import com.elmetia.pp.views.WeatherCardView;
import com.cydanex.lib.banner.holder.ItemHolder;
import lib.display.util.ScreenUtils;

public class AppBannerViewFactory implements ItemHolder<AppBannerItem> {

    RelativeLayout container;
    private Context context;
    private AppBannerClickListener clickListener;

    @Override
    public View createView(Context context) {
        this.context = context;
        container = new RelativeLayout(context);

        return container;
    }

    @Override
    public void bindView(Context context, final int position, AppBannerItem item) {
        // Any type other than weather or parking is treated as an image ad.
        View childView = null;
        // Writes the position and type to standard output on every bind.
        System.out.println("==========================position=" + position);
        System.out.println("==========================type=" + item.getType());

        if (item.getType() == AppBannerItem.BannerType.WEATHER) { // 天气数据
            childView = new WeatherCardView(context);
            ((WeatherCardView) childView).setWeather(item.getLocationWeather());
        } else if (item.getType() == AppBannerItem.BannerType.PARKING) { // 泊位数据
            childView = new ParkingCardView(context, R.layout.act_main_parking_info).bindView(item);
        } else { // 图片
            AppBannerAd appBannerAd = item.getAppBannerAd();
            childView = new ImageView(this.context);
            ((ImageView) childView).setImageResource(R.drawable.pp_banner_empty);
            ((ImageView) childView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is sized before loading, with pp_banner_empty shown as the placeholder
            // until the URL loads.
            adjustImageSize(((ImageView) childView));
            ImageLoaderHelper.displayImageWithOptions(appBannerAd.getImage_url(), ((ImageView) childView), com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_banner_empty));
        }
        // The listener reads the item back from the view's tag rather than from a captured
        // variable.
        childView.setTag(item);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until setClickListener has supplied a listener.
                if (clickListener != null) {
                    clickListener.onBannerClick((AppBannerItem) view.getTag());
                }
            }
        });

        // addView throws if the child already has a parent, so any existing parent is detached
        // first.
        ViewParent parent = childView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(childView);
        }
        container.addView(childView);
    }

    /**
     * Height is screen width divided by 1.95, plus 48dp, plus the status bar height on API 19 and
     * later. For example, a width of 1080 gives 553.8; if dpToPx gives 144, that makes 697.8, cast
     * to 697, plus a status bar of 72 gives 769.
     */
    public void adjustImageSize(ImageView imageView) {
        //图片的宽高比为 1.95 : 1
        int screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        double height = screenWidth / 1.95;
        height += ScreenUtils.dpToPx(context, 48.0F); // 加48个点

        int mScreenHeight = 0;
        // On SDK 19 (KitKat) and later, the status bar height is added on top.
        if (Build.VERSION.SDK_INT >= 19) { // kitkat
            mScreenHeight = ScreenUtils.getStatusBarHeight(context) + (int) height;
        } else {
            mScreenHeight = (int) height;
        }

        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(screenWidth, mScreenHeight);
        imageView.setLayoutParams(imgLP);
    }

    public void setClickListener(AppBannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Implemented by the banner's owner to receive the tapped item.
     */
    public static interface AppBannerClickListener {
        void onBannerClick(AppBannerItem item);
    }
}

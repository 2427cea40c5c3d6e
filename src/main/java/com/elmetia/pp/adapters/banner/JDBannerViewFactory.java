/*
 * Fills each banner page with one image. createView makes a RelativeLayout container, and bindView
 * creates an ImageView with a placeholder, sizes it from the screen width, starts loading the
 * item's image URL and adds it to the latest container. A click hands the item, read from the
 * view's tag, to the registered JDBannerClickListener. createView must run first, with an Activity
 * context, because sizing casts the stored context to Activity.
 */
package com.elmetia.pp.adapters.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.banner.JDBannerItem;
import com.cydanex.lib.banner.holder.ItemHolder;
import lib.display.util.ScreenUtils;

public class JDBannerViewFactory implements ItemHolder<JDBannerItem> {

    private Context context;
    private RelativeLayout container;
    private JDBannerClickListener clickListener;

    @Override
    public View createView(Context context) {
        this.context = context;
        container = new RelativeLayout(context);

        return container;
    }

    @Override
    public void bindView(Context context, int position, JDBannerItem item) {
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(R.drawable.pp_jd_empty);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Sizing happens before loading, so the placeholder already takes the final size.
        adjustImageSize(imageView);
        imageView.setTag(item);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onBannerClick((JDBannerItem) view.getTag());
                }
            }
        });
        // The view starts with pp_jd_empty, while the loader options use pp_banner_empty as their
        // placeholder; the final argument is passed as false.
        ImageLoaderHelper.displayImageOptionalListener(
                item.getImage_url(),
                imageView,
                com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_banner_empty),
                false
        );

        // Detaches the view from any parent before adding it, since addView throws for a child
        // that already has one.
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(imageView);
        }
        container.addView(imageView);
    }

    /**
     * Height is screen width scaled by 120/375 in float math, then truncated. For example, a width
     * of 1080 gives 2.88 × 120 = 345.6, so the height is 345.
     */
    public void adjustImageSize(ImageView imageView) {
        // 图片的宽高比为 375 : 120
        int screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        int height = (int) ((screenWidth / 375f) * 120);

        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(screenWidth, height);
        imageView.setLayoutParams(imgLP);
    }

    public void setClickListener(JDBannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Implemented by the banner's owner to receive the tapped item.
     */
    public static interface JDBannerClickListener {
        void onBannerClick(JDBannerItem item);
    }
}

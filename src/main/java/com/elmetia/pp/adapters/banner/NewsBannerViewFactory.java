/*
 * Fills each banner page with one news image. createView makes a RelativeLayout container, and
 * bindView creates an ImageView with a placeholder, sizes it from the screen width, starts loading
 * the item's image and adds it to the latest container. A click hands the item, read from the
 * view's tag, to the registered NewsBannerClickListener, and does nothing without one. createView
 * must run first, with an Activity context, because sizing casts the stored context to Activity.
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
import com.elmetia.pp.models.banner.NewsBannerItem;
import com.cydanex.lib.banner.holder.ItemHolder;
import lib.display.util.ScreenUtils;

public class NewsBannerViewFactory implements ItemHolder<NewsBannerItem> {

    private Context context;
    private RelativeLayout container;
    private NewsBannerClickListener clickListener;

    @Override
    public View createView(Context context) {
        this.context = context;
        container = new RelativeLayout(context);

        return container;
    }

    @Override
    public void bindView(Context context, int position, NewsBannerItem item) {
        final ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(R.drawable.pp_jd_empty);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Sizing happens before loading, so the placeholder already takes the final size.
        adjustImageSize(imageView);
        imageView.setTag(item);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onBannerClick((NewsBannerItem) view.getTag());
                }
            }
        });
        // Both the view and the loader options use pp_jd_empty as the placeholder; the final
        // argument is passed as true.
        ImageLoaderHelper.displayImageOptionalListener(
                item.getImage(),
                imageView,
                com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_jd_empty),
                true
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
     * Height is screen width divided by 2.76, then truncated. For example, a width of 1080 gives
     * 391.3, so the height is 391.
     */
    public void adjustImageSize(ImageView imageView) {
        // 图片的宽高比为 2.76 : 1
        int screenWidth = ScreenUtils.getScreenWidth((Activity) context);
        double height = screenWidth * 1.0 / 2.76;

        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(screenWidth, (int) height);
        imageView.setLayoutParams(imgLP);
    }

    public void setClickListener(NewsBannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Implemented by the banner's owner to receive the tapped item.
     */
    public static interface NewsBannerClickListener {
        void onBannerClick(NewsBannerItem item);
    }

}

/*
 * Banner that builds one full-width image page per AdvanceBannerItem, showing a placeholder until
 * the item's poster image loads.
 */
package com.elmetia.pp.adapters.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.banner.AdvanceBannerItem;

public class AdvanceBanner extends MyBaseBanner<AdvanceBannerItem, AdvanceBanner> {

    public AdvanceBanner(Context context) {
        this(context, null);
    }

    public AdvanceBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView(int position) {
        // Swiping is enabled only when there is more than one item, and the check runs again on
        // every page build.
        setScanScroll(dataList.size() > 1);

        AdvanceBannerItem item = dataList.get(position);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.pp_banner_empty);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Uses the 2.76 width-to-height ratio from MyBaseBanner.
        setImageViewSize(imageView);

        ImageLoaderHelper.displayImageOptionalListener(item.getPoster(), imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_banner_empty), false);

        return imageView;
    }
}

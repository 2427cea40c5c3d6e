/*
 * Banner that builds one full-width image page per NewsBannerItem from the item's image URL, with
 * a placeholder drawable shown until loading finishes.
 */
package com.elmetia.pp.adapters.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.banner.NewsBannerItem;

public class NewsBanner extends MyBaseBanner<NewsBannerItem, NewsBanner> {

    public NewsBanner(Context context) {
        this(context, null);
    }

    public NewsBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView(int position) {
        // Swiping is allowed only when the list holds more than one item.
        setScanScroll(dataList.size() > 1);

        NewsBannerItem item = dataList.get(position);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.pp_banner_empty);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The height follows the 2.76 ratio applied by MyBaseBanner.setImageViewSize.
        setImageViewSize(imageView);

        ImageLoaderHelper.displayImageOptionalListener(item.getImage(), imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_banner_empty), false);

        return imageView;
    }
}

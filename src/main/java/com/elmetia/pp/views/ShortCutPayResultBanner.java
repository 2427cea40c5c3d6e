/*
 * Replaces its children with one screen-wide image per poster in the given list, each set to a
 * placeholder before the poster's image is loaded, and forwards taps to the listener when one is
 * set.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.banner.AdvanceBannerItem;

import java.util.List;

/**
 * Column of posters on the pay result page; a tap on one is passed to the listener.
 */
public class ShortCutPayResultBanner extends LinearLayout {
    private OnPosterClickListener listener;

    public interface OnPosterClickListener {
        void onPosterClick(AdvanceBannerItem item);
    }

    public ShortCutPayResultBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnPosterClickListener listener) {
        this.listener = listener;
    }

    public void setPosters(List<AdvanceBannerItem> posters) {
        removeAllViews();
        // A null list leaves the banner empty, because the old views were already removed.
        if (posters == null) return;
        int width = getResources().getDisplayMetrics().widthPixels;
        for (final AdvanceBannerItem item : posters) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.pp_banner_empty);
            ImageLoaderHelper.displayImage2(item.getPoster(), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setPosters still receives
                    // the taps.
                    if (listener != null) listener.onPosterClick(item);
                }
            });
            // Height is the width divided by 2.76: a 1080px-wide screen gives posters 391px tall.
            addView(image, new LayoutParams(width, (int) (width / 2.76f)));
        }
    }
}

/*
 * Rebuilds a vertical list of ad cells from the items passed to setItems, each cell holding an
 * image and a close mark in its top-right corner. The class keeps its own copy of the items, so
 * closing a cell removes that item from the copy and the count reported is the number still shown.
 * Image taps and closes go to the listener set with setOnItemClickListener, when one is set.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.models.banner.JDBannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of ad pictures (357:100, 12dp apart), each with a close mark; a closed ad is removed and
 * the listener told how many remain.
 */
public class ShortCutBanner extends LinearLayout {
    /**
     * Own copy of the shown items; closing an ad removes it here, leaving the caller's list as it
     * was.
     */
    private final List<JDBannerItem> items = new ArrayList<>();
    private OnBannerItemClickListener listener;

    public interface OnBannerItemClickListener {
        void onItemClick(JDBannerItem item);

        void onItemDelete(int deleteCount);
    }

    public ShortCutBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<JDBannerItem> list) {
        // Clearing both the copy and the child views first makes repeated calls replace the ads
        // rather than append to them.
        items.clear();
        if (list != null) items.addAll(list);
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int gap = (int) (12 * density);
        // Cell width is the screen width less 30dp, and the height keeps the 357:100 shape: a
        // 1080px screen at density 3 gives 990px wide and 277px high.
        int width = getResources().getDisplayMetrics().widthPixels - (int) (30 * density);
        for (final JDBannerItem item : items) {
            final FrameLayout cell = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.pp_jd_empty);
            ImageLoaderHelper.displayImage2(item.getImage_url(), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(item);
                }
            });
            cell.addView(image, new FrameLayout.LayoutParams(width, (int) (width / 357f * 100)));
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(0x66000000);
            close.setGravity(Gravity.CENTER);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Item and cell are captured per loop pass, so each close mark removes exactly
                    // its own ad, even after other ads have been closed.
                    items.remove(item);
                    removeView(cell);
                    // Reports the count left, e.g. closing one of three ads reports 2.
                    if (listener != null) listener.onItemDelete(items.size());
                }
            });
            int size = (int) (20 * density);
            cell.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = gap;
            addView(cell, lp);
        }
    }
}

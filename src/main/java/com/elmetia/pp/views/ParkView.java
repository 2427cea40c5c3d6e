/*
 * Builds the banner page in code. A RelativeLayout holds a full-size cover image and, centred over
 * it, a column with a title and an info line. The setters fill only the text. The public
 * coverImage lets callers load the park picture into it.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.models.ParkInfo;

/**
 * Banner page of the car park the user is parked in: its cover picture with the park name, plate
 * and entry time over it.
 */
public class ParkView {
    public ImageView coverImage;
    private final RelativeLayout rootView;
    private final TextView titleText;
    private final TextView infoText;

    public ParkView(Context context) {
        rootView = new RelativeLayout(context);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The default cover stays until a caller replaces the image.
        coverImage.setImageResource(R.drawable.pp_deault_park_cover);
        // Added first, so it is drawn beneath the text column added after it.
        rootView.addView(coverImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(texts, lp);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        // The size is in sp, so it follows the user's font scale.
        titleText.setTextSize(18);
        texts.addView(titleText);
        infoText = new TextView(context);
        infoText.setTextColor(Color.WHITE);
        texts.addView(infoText);
    }

    public void setParkInfo(ParkInfo info) {
        // Uses the park name as the title; info must not be null.
        setParkInfoWithTitle(info, info.getPark_name());
    }

    public void setParkInfoWithTitle(ParkInfo info, String title) {
        titleText.setText(title);
        // Joins the formatted plate, two spaces, "入场 " and the entry time exactly as ParkInfo
        // returns them.
        infoText.setText(info.getFormatPlate() + "  入场 " + info.getEnter_time());
    }

    public View getView() {
        return rootView;
    }
}

/*
 * Binds Message rows in one of three layouts chosen by the item's mode: 0 is plain text, 1 is a
 * small icon with text, and any other value is a large image with a title. The constructor
 * computes layout params once from the screen width and reuses them for every row. Text rows hand
 * clicks to a MessageClickListener set through setItemClickListener. Large-image rows open the
 * detail URL in WebWithShareActivity through openWebPage. The context passed in must be an
 * Activity, since it is cast for the screen width and for toasts.
 */
package com.dradaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.WebWithShareActivity;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.Message;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

public class MessageAdapter extends BaseListAdapter<Message> {
    /**
     * Called from text rows that have a clickable detail, so it must be set with
     * setItemClickListener before such a row is tapped.
     */
    private MessageClickListener clickListener;

    LinearLayout.LayoutParams superImageParams = null;
    RelativeLayout.LayoutParams simpleImageParams = null;

    public MessageAdapter(final Context context, final int layoutId) {
        super(context, layoutId);
        // Width is the screen width minus the padding on both sides, and height keeps a 9:5 ratio.
        // For a 1080px screen with 30px padding, w = 1020 and h = (int)(1020 * 5 / 9) = 566.
        final int marginVer = context.getResources().getDimensionPixelSize(R.dimen.padding_huge);
        final int w = ScreenUtils.getScreenWidth((Activity) context) - marginVer * 2;
        final int h = (int) (w * 5.0 / 9.0);
        superImageParams = new LinearLayout.LayoutParams(w, h);
        // The icon size is 130 by 130 raw pixels, not dp, so it does not scale with screen
        // density.
        simpleImageParams = new RelativeLayout.LayoutParams(130, 130);
        simpleImageParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_tiny), 0, 0);
    }

    /**
     * Logs the analytics event before checking the network, so a tap is counted even when offline.
     * Without a network, only a toast is shown and no activity starts.
     */
    private void openWebPage(final String url, final String title) {
        AnalyticsLogger.logEvent(context, AnalyticsEventKeys.messageCenterShowDetail, AnalyticsEventKeys.messageCenterView);

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastHelper.showToastById((Activity) context, R.string.pp_net_error);
            return;
        }

        final Intent webF = new Intent(context, WebWithShareActivity.class);
        // The web activity reads the url and the title under these two extra keys.
        webF.putExtra("ext_normal1", url);
        webF.putExtra("ext_normal2", title);
        context.startActivity(webF);
    }

    @Override
    public void bindView(final ViewHolder holder, final Message item) {
        holder.setText(R.id.tv_time, item.getPublish_time());

        // Every branch sets the visibility of all three containers, because a recycled row view
        // may still show the layout of a previous mode.
        if (item.getMode() == 0) {
            holder.setVisibility(R.id.ll_text, View.VISIBLE);
            holder.setVisibility(R.id.rl_simpleImageText, View.GONE);
            holder.setVisibility(R.id.rl_superImageText, View.GONE);
            holder.setTextOrEmpty(R.id.tv_textTitle, item.getTitle());
            holder.setTextOrEmpty(R.id.tv_textContent, item.getContent());
            holder.setJustifiedDispatchTouch(R.id.tv_textTitle, false);
            holder.setJustifiedDispatchTouch(R.id.tv_textContent, false);

            // The text row is not clickable and hides its detail strip when the URL is empty, or
            // when it starts with the parking-history schema string and has no pay_id. Otherwise
            // it shows the strip and forwards clicks to clickListener.
            if (StringUtils.isEmpty(item.getDetail_url())) {
                holder.setBackgroundResource2(R.id.ll_text, R.drawable.msg_bg);
                // The listener is cleared because a recycled view may still carry the listener
                // from an earlier clickable row.
                holder.setOnClickListener2(R.id.ll_text, null);
                holder.setVisibility(R.id.v_textDetailDivider, View.GONE);
                holder.setVisibility(R.id.rl_textDetail, View.GONE);
            } else if (item.getDetail_url().startsWith(context.getString(R.string.pp_schema_for_parking_histories)) && !item.getDetail_url().contains("pay_id")) {
                holder.setBackgroundResource2(R.id.ll_text, R.drawable.msg_bg);
                holder.setOnClickListener2(R.id.ll_text, null);
                holder.setVisibility(R.id.v_textDetailDivider, View.GONE);
                holder.setVisibility(R.id.rl_textDetail, View.GONE);
            } else {
                holder.setVisibility(R.id.v_textDetailDivider, View.VISIBLE);
                holder.setVisibility(R.id.rl_textDetail, View.VISIBLE);
                holder.setBackgroundResource2(R.id.ll_text, R.drawable.pp_msg_bg_selector);
                holder.setOnClickListener2(R.id.ll_text, new View.OnClickListener() {
                    public void onClick(final View v) {
                        clickListener.onItemClick(item);
                    }
                });
            }

            // Padding is applied after the background, since in Android a background drawable with
            // its own padding can change the view's padding. This way the padding_mid inset holds
            // on all four sides.
            final int zone = this.context.getResources().getDimensionPixelSize(R.dimen.padding_mid);
            holder.setPadding2(R.id.ll_text, zone, zone, zone, zone);
        } else if (item.getMode() == 1) {
            holder.setVisibility(R.id.ll_text, View.GONE);
            holder.setVisibility(R.id.rl_simpleImageText, View.VISIBLE);
            holder.setVisibility(R.id.rl_superImageText, View.GONE);
            // Reuses the single shared params object built in the constructor for every
            // simple-image row.
            holder.setRelativeLayoutParams(R.id.iv_simpleImageTextIcon, simpleImageParams);
            holder.loadImageWithDefault(R.id.iv_simpleImageTextIcon, item.getIcon_image());
            holder.setTextOrEmpty(R.id.tv_simpleImageTextTitle, item.getTitle());
            holder.setTextOrEmpty(R.id.tv_simpleImageTextContent, item.getContent());
        } else {
            holder.setVisibility(R.id.ll_text, View.GONE);
            holder.setVisibility(R.id.rl_simpleImageText, View.GONE);
            holder.setVisibility(R.id.rl_superImageText, View.VISIBLE);
            holder.setLinearLayoutParams(R.id.iv_superImageText, superImageParams);

            // Without a head image, the image view is hidden and only the title remains.
            if (!StringUtils.isEmpty(item.getHead_image())) {
                holder.setVisibility(R.id.iv_superImageText, View.VISIBLE);
                holder.loadImageWithDefault(R.id.iv_superImageText, item.getHead_image());
            } else {
                holder.setVisibility(R.id.iv_superImageText, View.GONE);
            }

            holder.setTextOrEmpty(R.id.tv_superImageTextTitle, item.getTitle());
            // Both the container and the title open the same page, passing the detail URL exactly
            // as stored.
            holder.setOnClickListener2(R.id.rl_superImageText, new View.OnClickListener() {
                public void onClick(final View v) {
                    openWebPage(item.getDetail_url(), item.getTitle());
                }
            });
            holder.setOnClickListener2(R.id.tv_superImageTextTitle, new View.OnClickListener() {
                public void onClick(final View v) {
                    openWebPage(item.getDetail_url(), item.getTitle());
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; one listener serves all rows.
     */
    public void setItemClickListener(final MessageClickListener listener) {
        this.clickListener = listener;
    }

    public interface MessageClickListener {
        void onItemClick(final Message switchAdsModel);
    }
}

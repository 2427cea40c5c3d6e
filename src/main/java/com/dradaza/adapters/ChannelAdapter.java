/*
 * Binds Channel rows in a list. Each row shows the channel name, optionally followed by a smaller
 * colored status suffix, plus a divider that is hidden on the last row and a selected or normal
 * status icon. selectPosition keeps a single selection by clearing every item's status flag before
 * setting the chosen one. bindView then reads that flag to pick the icon.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.Channel;
import lib.display.util.ScreenUtils;

public class ChannelAdapter extends BaseListAdapter<Channel> {
    public ChannelAdapter(final Context context, final int layoutId) {
        super(context, layoutId);
    }

    /**
     * Builds one string of the name followed by the suffix. The name range gets a 17dp size, and
     * the suffix range gets a 14dp size plus a color; both sizes are converted to pixels. For name
     * "A" and a six-character suffix, the spans cover [0,1) and [1,7).
     */
    private SpannableString buildStatusText(String name, String statusStr) {
        SpannableString sp = new SpannableString(name + statusStr);
        int normalTextSize = ScreenUtils.dip2px(context, 17);
        int nobindTextSize = ScreenUtils.dip2px(context, 14);
        sp.setSpan(new AbsoluteSizeSpan(normalTextSize), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(nobindTextSize), name.length(), name.length() + statusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(R.color.color_00BF70)), name.length(), name.length() + statusStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    @Override
    public void bindView(final ViewHolder holder, final Channel item) {
        // Stores the item as a tag on the row view, so click handlers can read the Channel back
        // from the view.
        holder.setViewTag(R.id.rl_item, item);

        // Bound items always get the bound suffix. Among unbound items, only the three listed
        // codes get the unbound suffix; all others show the plain name.
        if (item.isBound()) {
            holder.setText(R.id.tv_name, buildStatusText(item.getName(), "    已绑定"));
        } else if ("300001".equals(item.getCode()) || "300002".equals(item.getCode()) || "300003".equals(item.getCode())) {
            holder.setText(R.id.tv_name, buildStatusText(item.getName(), "    未绑定"));
        } else {
            holder.setText(R.id.tv_name, item.getName());
        }

        // Compares the position against the last index. With three items, only position 2 hides
        // its divider; the others are set visible again in case the view was recycled.
        if (holder.getPosition() == items.size() - 1) {
            holder.setVisibility(R.id.divider, View.INVISIBLE);
        } else {
            holder.setVisibility(R.id.divider, View.VISIBLE);
        }

        if (item.isStatus()) {
            holder.setImageResource(R.id.iv_status, R.drawable.pp_pay_selected);
        } else {
            holder.setImageResource(R.id.iv_status, R.drawable.pp_pay_normal);
        }
    }

    /**
     * position must be within items, otherwise get throws.
     */
    public void selectPosition(final int position) {
        for (Channel item : items) {
            item.setStatus(false);
        }

        final Channel channel = (Channel) items.get(position);
        channel.setStatus(true);

        notifyDataSetChanged();
    }
}

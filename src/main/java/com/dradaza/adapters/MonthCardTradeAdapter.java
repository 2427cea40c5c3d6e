/*
 * Binds MonthCardTrade rows. Each row shows a name, a time, an amount text colored by the item,
 * and a status label that appears only for some processing states.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.models.MonthCardTrade;
import com.elmetia.pp.util.UiUtils;

public class MonthCardTradeAdapter extends BaseListAdapter<MonthCardTrade> {
    public MonthCardTradeAdapter(final Context context, final int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(final ViewHolder holder, final MonthCardTrade item) {
        holder.setText(R.id.tv_desc, item.getTrade_name());
        holder.setText(R.id.tv_date, item.getTrade_time());

        // Card types 1, 3 and 4 show the plain formatted value, and every other type shows the
        // value with its prefix. Both use the item's value color, with empty leading and trailing
        // text.
        if (item.getMonthcard_type() == 1 || item.getMonthcard_type() == 3
                || item.getMonthcard_type() == 4) {
            holder.setText(R.id.tv_singleRates,
                    UiUtils.buildTwoColorSpan("", item.getFormatValue(),
                            "", context.getResources().getColor(item.getValueColor())));
        } else {
            holder.setText(R.id.tv_singleRates,
                    UiUtils.buildTwoColorSpan("", item.getFormatValueWithPrefix(),
                            "", context.getResources().getColor(item.getValueColor())));
        }

        // The status label is hidden for the success and unknown states. For any other state it is
        // shown with the item's status text and status color.
        if (item.getProcessing_state() != MonthCardTrade.ProcessingState.success
                && item.getProcessing_state() != MonthCardTrade.ProcessingState.unknown) {
            holder.setVisibility(R.id.tv_status, View.VISIBLE);
            holder.setText(R.id.tv_status, item.getStatusStr());
            holder.setTextColor2(R.id.tv_status, context.getResources().getColor(item.getStatusStrColor()));
        } else {
            holder.setVisibility(R.id.tv_status, View.GONE);
        }
    }
}

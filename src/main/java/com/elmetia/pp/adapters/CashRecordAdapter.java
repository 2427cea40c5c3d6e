/*
 * Binds each points-exchange record to one row of the layout given to the constructor, filling the
 * description, date and value text views from the record's name, formatted trade time and
 * formatted value.
 */
package com.elmetia.pp.adapters;

import android.content.Context;

import com.dradaza.adapters.BaseListAdapter;
import com.dradaza.adapters.ViewHolder;
import com.elmetia.pp.R;
import com.elmetia.pp.models.BoundsTrade;

/**
 * 积分兑换记录。
 */
public class CashRecordAdapter extends BaseListAdapter<BoundsTrade> {

    public CashRecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, BoundsTrade trade) {
        holder.setText(R.id.tv_desc, trade.getName());
        holder.setText(R.id.tv_date, trade.getFormatTradeTime());
        holder.setText(R.id.tv_value, trade.getFormatValue());
    }
}

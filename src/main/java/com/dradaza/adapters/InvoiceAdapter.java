/*
 * Binds Invoice rows by copying the item's formatted value, creation time and status text straight
 * into three text views, with no branching.
 */
package com.dradaza.adapters;

import android.content.Context;

import com.elmetia.pp.R;
import com.elmetia.pp.models.Invoice;

public class InvoiceAdapter extends BaseListAdapter<Invoice> {
    public InvoiceAdapter(final Context context, final int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(final ViewHolder holder, final Invoice item) {
        holder.setText(R.id.tv_price, item.getFormatValue());
        holder.setText(R.id.tv_date, item.getCreate_time());
        holder.setText(R.id.tv_status, item.getStatusStr());
    }
}

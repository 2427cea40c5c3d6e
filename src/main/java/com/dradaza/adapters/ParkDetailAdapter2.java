/*
 * Lists park details with a name, an address and a status icon, and keeps a single selected item:
 * selectDetail clears every item before marking one, and getSelectedDetail finds it again.
 */
package com.dradaza.adapters;

import android.content.Context;

import com.elmetia.pp.R;
import com.elmetia.pp.models.ParkDetail;

public class ParkDetailAdapter2 extends BaseListAdapter<ParkDetail> {

    /**
     * Drawable ids passed to setImageResource in bindView; each stays 0 until assigned.
     */
    int selectedIconRes;
    int unselectedIconRes;

    public ParkDetailAdapter2(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void bindView(ViewHolder holder, ParkDetail item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_address, item.getAddress());

        if (item.isSelected()) {
            holder.setImageResource(R.id.iv_status, selectedIconRes);
        } else {
            holder.setImageResource(R.id.iv_status, unselectedIconRes);
        }
    }

    /**
     * Returns the first selected item, or null when none is selected or the list is empty.
     */
    public ParkDetail getSelectedDetail() {
        for (ParkDetail pd : items) {
            if (pd.isSelected()) return pd;
        }
        return null;
    }

    /**
     * The index must be within items, or the get call throws after every flag has already been
     * cleared.
     */
    public void selectDetail(int index) {
        for (ParkDetail pd : items) {
            pd.setSelected(false);
        }

        items.get(index).setSelected(true);

        notifyDataSetChanged();
    }

    public void setSelectedIconRes(int res) {
        selectedIconRes = res;
    }
}; // end of class ParkDetailAdapter2

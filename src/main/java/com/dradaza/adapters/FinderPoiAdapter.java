/*
 * Binds FinderPoi rows by setting the name. As a side effect of binding, it decrypts the stored x
 * and y strings with DesUtils and writes them back onto the item as floats.
 */
package com.dradaza.adapters;

import android.content.Context;

import com.elmetia.pp.R;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.util.DesUtils;
import lib.text.util.StringUtils;

public class FinderPoiAdapter extends BaseListAdapter<FinderPoi> {
    public FinderPoiAdapter(final Context context, final int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(final ViewHolder holder, final FinderPoi item) {
        holder.setText(R.id.tv_name, item.getPoi());

        // An empty coordinate string is skipped and leaves x or y unchanged. A decrypted value
        // that is not a number makes parseFloat throw NumberFormatException during binding.
        if (!StringUtils.isEmpty(item.getPoi_x())) {
            item.setX(Float.parseFloat(DesUtils.decrypt(item.getPoi_x(), "poidatakrapdnifdaoranihc@660pp")));
        }

        if (!StringUtils.isEmpty(item.getPoi_y())) {
            item.setY(Float.parseFloat(DesUtils.decrypt(item.getPoi_y(), "poidatakrapdnifdaoranihc@660pp")));
        }
    }
}

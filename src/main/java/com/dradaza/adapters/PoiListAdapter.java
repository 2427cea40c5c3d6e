/*
 * Fills each row of a place list from a Poi: its name, its straight-line distance from the cached
 * current location, its address or a coloured count of free spaces, and optional icons. Two
 * settings made by the caller before binding change the rows. bestStrategy adds a badge for the
 * cheapest or nearest pick, and markerType hides the name icon for some categories.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.Poi;

import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

public class PoiListAdapter extends BaseListAdapter<Poi> {
    /**
     * When true, bindView adds a leading badge and moves the name right to make room for it.
     */
    private boolean bestStrategy = false;
    private MarkerType markerType;

    public PoiListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Builds prefix plus suffix, colouring only the suffix by how many spaces remain: under 10
     * red, 10 to 29 orange, 30 or more green. Example: 25 remaining, with suffix "25" after the
     * four-character prefix, colours characters 4 to 6 orange.
     */
    private SpannableStringBuilder buildRealtimeText(int restParkNo, String prefix, String sufix) {
        int color = 0;
        if (restParkNo < 10) {
            color = context.getResources().getColor(R.color.red_F44532);
        } else if (restParkNo >= 10 && restParkNo < 30) {
            color = context.getResources().getColor(R.color.orange_E3A401);
        } else {
            color = context.getResources().getColor(R.color.green_02BA7C);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(prefix + sufix);
        text.setSpan(new ForegroundColorSpan(color), prefix.length(), (prefix + sufix).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    public void bindView(ViewHolder holder, Poi item) {
        holder.setText(R.id.name, item.getName());
        holder.setViewTag(R.id.item_layout, item);
        holder.setTag2(R.id.rl_distance, item);
        // Distance is measured from the location held in the app's data cache, which must be set
        // before any row is bound.
        LatLng parkLatLng = new LatLng(item.getLatitude(), item.getLongitude());
        holder.setText(
                R.id.tv_distance,
                DistanceFormatter.format(DistanceUtil.getDistance(
                        parkLatLng,
                        new LatLng(AppApplication.getInstance().dataCacheManager.location.getLatitude(),
                                AppApplication.getInstance().dataCacheManager.location.getLongitude()))));
        if (bestStrategy) {

            // These layout changes are applied only when the flag is set: the padding is removed,
            // the badge ignores the layout's gravity, and the name block gets a 22dp left margin.
            holder.setPadding2(R.id.item_layout, 0, 0, 0, 0);
            holder.setVisibility(R.id.iv_bestStrategyIcon, View.VISIBLE);
            ((RelativeLayout) holder.findView(R.id.item_layout)).setIgnoreGravity(R.id.iv_bestStrategyIcon);
            RelativeLayout.LayoutParams nameLP = holder.getRelativeLayoutParams(R.id.ll_name);
            nameLP.setMargins(context.getResources().getDimensionPixelSize(R.dimen.pp_22dp), 0, 0, 0);
            holder.applyRelativeLayoutParams(R.id.ll_name, nameLP);
            // Cheapest places get the price badge; all others get the distance badge.
            if (item.isCheapest()) {
                holder.setImageResource(R.id.iv_bestStrategyIcon, R.drawable.pp_park_pop_best_price_icon);
            } else {
                holder.setImageResource(R.id.iv_bestStrategyIcon, R.drawable.pp_park_pop_best_distance_icon);
            }

        }

        // Without a realtime description the plain address is shown; otherwise the line becomes
        // the free-space label with its coloured count.
        if (StringUtils.isEmpty(item.getRealtime_desc()))
            holder.setText(R.id.address, item.getAddress());
        else {

            holder.setText(R.id.address, buildRealtimeText(item.getRealtimeNo(), "空车位：", item.getRealtime_desc()));
        }

        // Gas, shopping and charge-pole lists never show the name icon; for other types it appears
        // only when the place reports isCharge.
        if (markerType == MarkerType.GAS || markerType == MarkerType.SHOPPING || markerType == MarkerType.CHARGE_POLE) {
            holder.setCompoundDrawable(R.id.name, null);
        } else if (item.isCharge()) {
            holder.setCompoundDrawable(R.id.name, context.getResources().getDrawable(R.drawable.free));
        } else {
            holder.setCompoundDrawable(R.id.name, null);
        }
    }

    public void setBestStrategy(boolean bestStrategy) {
        this.bestStrategy = bestStrategy;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

}

/*
 * Lays out a horizontal strip of fee cells, one per ChargeFee, each inflated from the same item
 * layout and given equal weight so the cells share the width. setFees rebuilds the strip and tells
 * createFeeItem whether a cell is first or last. That choice picks rounded-corner backgrounds and,
 * for the last cell, hides the divider.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elmetia.pp.R;
import com.elmetia.pp.models.ChargeFee;
import common.collection.util.CollectionUtils;

import java.util.List;

public class FeeListView extends LinearLayout {

    public Context context;

    public FeeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public void setFees(List<ChargeFee> fees){
        // An empty or null list returns here and leaves the previous cells in place.
        if (CollectionUtils.isEmpty(fees))
            return;

        removeAllViews();
        for (int i=0; i<fees.size(); i++){
            // The first position is checked first: a single fee gets only the left-rounded style
            // and keeps its divider, while with two fees the second gets the right-rounded style.
            if(i == 0){
                addView(createFeeItem(fees.get(i), true, false));
            }else if(i == fees.size()-1){
                addView(createFeeItem(fees.get(i), false, true));
            }else{
                addView(createFeeItem(fees.get(i), false, false));
            }
        }
    }

    private RelativeLayout createFeeItem(ChargeFee fee, boolean tag, boolean last){
        // Weight 1 on every cell splits the horizontal space equally, e.g. three fees each take a
        // third.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight=1;
        // Inflated with no parent, so the cell's layout params come only from the params set
        // below.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_park_detail_charge_desc, null);
        TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
        TextView tvValue = (TextView) layout.findViewById(R.id.tv_value);
        tvName.setText(fee.getDesc());
        tvValue.setText(fee.getPrice());
        View tvDivider = layout.findViewById(R.id.tv_divider);
        //首项左侧圆角，末项右侧圆角并隐藏分隔线
        if(tag ){
            tvName.setBackground(ContextCompat.getDrawable(context, R.drawable.pp_orange_name_left_radius));
            tvValue.setBackground(ContextCompat.getDrawable(context, R.drawable.pp_orange_value_left_radius));
        }else if(last){
            tvName.setBackground(ContextCompat.getDrawable(context, R.drawable.pp_orange_name_right_radius));
            tvValue.setBackground(ContextCompat.getDrawable(context, R.drawable.pp_orange_value_right_radius));
            tvDivider.setVisibility(GONE);
        }
        layout.setLayoutParams(params);

        return layout;
    }

}

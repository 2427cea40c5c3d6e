/*
 * Binds MonthCard rows. It sizes the card to the screen width and sets the card type, the park
 * name, a reminder text colored through the item, and a reminder icon.
 */
package com.dradaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.models.MonthCard;
import lib.display.util.ScreenUtils;

public class MonthCardAdapter extends BaseListAdapter<MonthCard> {
    public MonthCardAdapter(final Context context, final int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(final ViewHolder holder, final MonthCard item) {
        // Recomputed for each bound row. Width is the screen width minus the margin twice, and
        // height keeps a 714:271 ratio. For a 1080px screen and a 45px margin, w = 990 and h =
        // (int)(990 * 271 / 714) = 375. The context must be an Activity for the cast.
        final int marginVer = context.getResources().getDimensionPixelSize(R.dimen.margin_15dp);
        final int w = ScreenUtils.getScreenWidth((Activity) context) - marginVer * 2;
        final int h = (int) (w * 271f / 714f);
        final LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(w, h);
        imgParams.gravity = Gravity.CENTER_VERTICAL;
        imgParams.setMargins(marginVer, marginVer, 0, 0);
        holder.setLinearLayoutParams(R.id.ll_card, imgParams);

        holder.setText(R.id.tv_cardType, item.getCardType());
        holder.setText(R.id.tv_parking, item.getUsingParkName());
        holder.setText(R.id.tv_reminder,
                item.getReminder(context.getResources().getColor(R.color.color_ff6600)));
        holder.setImageDrawable2(R.id.iv_reminderIcon, item.getReminderIcon());
    }
}

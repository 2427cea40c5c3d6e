/*
 * Shows park services as a grid of up to three rows of columnCount tiles. Each tile is inflated
 * from a layout with a name and a loaded icon, and forwards its ParkService to the listener when
 * tapped. updateServices rebuilds the grid: it pads the list with invisible placeholder services
 * up to a whole number of rows and keeps at most three rows. It then fills one horizontal row
 * layout per group of columnCount. Placeholders keep their slot so tiles stay aligned in columns.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.ParkService;

import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;

import java.util.List;

/**
 * 停车功能
 */
public class ParkServiceView extends LinearLayout {

    /**
     * The row-building branches handle one to three rows, so at most three times this many tiles
     * are shown.
     */
    private int columnCount = 3;                     //列数

    public interface OnItemClickListener{
        void onItemClick(ParkService service);
    }

    public Context context;

    /**
     * Read at click time, so a listener set after updateServices still receives clicks.
     */
    public OnItemClickListener listener;

    public ParkServiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);

        setBackgroundColor(ResourceHelper.getColor(R.color.white));
    }

    private RelativeLayout createShortcutView(ParkService service) {
        // Every tile has weight 1 in its row, so three tiles split the row width evenly.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1f;
        // Inflated with no parent, so the params set below decide its size.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pp_park_service_shortcut, null);

        ImageView iv_shortcut_icon = (ImageView) v.findViewById(R.id.iv_shortcut_icon);
        TextView tv_shortcut_name = (TextView) v.findViewById(R.id.tv_shortcut_name);

        tv_shortcut_name.setText(service.getName());

        v.setLayoutParams(params);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onItemClick(service);
            }
        });

        // Placeholders stay INVISIBLE rather than GONE so they keep their share of the row; only
        // real services load an icon, using options built for the default menu drawable.
        if (service.isEmpty()) {
            v.setVisibility(INVISIBLE);
        } else {
            ImageLoaderHelper.displayImageWithOptions(service.getIcon(), iv_shortcut_icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_main_menu_default));
        }

        return v;
    }

    public void updateServices(List<ParkService> services) {
        // Null or empty input returns before removeAllViews, so the previous tiles remain.
        if (CollectionUtils.isEmpty(services)) {
            return;
        }

        removeAllViews();

        //row 1
        LinearLayout ly_row1 = new LinearLayout(context);
        ly_row1.setOrientation(HORIZONTAL);
        // One 36 dp-high params object is shared by all three rows.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 36f));
        ly_row1.setLayoutParams(params);

        //row 2
        LinearLayout ly_row2 = new LinearLayout(context);
        ly_row2.setOrientation(HORIZONTAL);
        ly_row2.setLayoutParams(params);

        //row 3
        LinearLayout ly_row3 = new LinearLayout(context);
        ly_row3.setOrientation(HORIZONTAL);
        ly_row3.setLayoutParams(params);

        // Padding adds placeholders to the caller's list itself; with columnCount 3, sizes 1–2
        // become 3, sizes 4–5 become 6 and sizes 7–8 become 9.
        if (services.size() < columnCount) {
            while (services.size() < columnCount) {
                ParkService p = new ParkService();
                p.setEmpty(true);

                services.add(p);
            }

        } else if (services.size() > columnCount && services.size() < columnCount * 2) {
            while (services.size() < columnCount * 2) {
                ParkService p = new ParkService();
                p.setEmpty(true);

                services.add(p);
            }

        } else if (services.size() > columnCount * 2 && services.size() < columnCount * 3) {
            while (services.size() < columnCount * 3) {
                ParkService p = new ParkService();
                p.setEmpty(true);

                services.add(p);
            }

        } else if (services.size() > 3 * columnCount) {
            // More than nine entries keeps the first nine as a subList view of the caller's list;
            // sizes 3, 6 and 9 pass through unchanged.
            services = services.subList(0, columnCount * 3);
        }

        // After normalisation the size picks one, two or three rows; tiles are taken in list
        // order, left to right, then top to bottom.
        if (services.size() == columnCount) {
            for (int i = 0; i < columnCount; i++) {
                RelativeLayout shortcut = createShortcutView(services.get(i));
                ly_row1.addView(shortcut);
            }

            addView(ly_row1);

        } else if (services.size() == columnCount * 2) {
            for (int i = 0; i < columnCount; i++) {
                RelativeLayout shortcut = createShortcutView(services.get(i));
                ly_row1.addView(shortcut);
            }

            for (int i = columnCount; i < services.size(); i++) {
                RelativeLayout shortcut = createShortcutView(services.get(i));
                ly_row2.addView(shortcut);
            }

            addView(ly_row1);
            addView(ly_row2);

        } else if (services.size() == columnCount * 3) {
            for (int i = 0; i < columnCount; i++) {
                RelativeLayout shortcut = createShortcutView(services.get(i));
                ly_row1.addView(shortcut);
            }

            for (int i = columnCount; i < columnCount * 2; i++) {
                RelativeLayout shortcut = createShortcutView(services.get(i));
                ly_row2.addView(shortcut);
            }

            for (int i = columnCount * 2; i < services.size(); i++) {
                RelativeLayout shortcut = createShortcutView(services.get(i));
                ly_row3.addView(shortcut);
            }

            addView(ly_row1);
            addView(ly_row2);
            addView(ly_row3);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}

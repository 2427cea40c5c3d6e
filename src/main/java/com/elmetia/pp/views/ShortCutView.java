/*
 * Builds a grid of shortcut cells, four per row and up to three rows, inside a vertical white
 * panel. Callers pass a list to setAppsWithDivider or setAppsWithoutDivider. Each of these pads or
 * trims the list to 4, 8 or 12 entries, inflates one cell per entry through createAppView, and
 * adds the rows to this layout; the first variant puts a grey spacer above them. createAppView
 * fills in the icon, name, red tip dot and "new" badge, and records each tip dot in tipViews so
 * setTipVisible can toggle it later by position. Taps on a cell go to the listener set with
 * setOnItemClickListener.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.MainFooterApp;
import common.collection.util.CollectionUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 定义快捷入口类
 */
public class ShortCutView extends LinearLayout {

    /**
     * Used to inflate cells and build rows. The row-height code casts it to Activity, so this view
     * must be created with an Activity context or the set methods throw ClassCastException.
     */
    public Context context;
    /**
     * Receives every cell tap. A cell's click handler calls it with no null check, so it must be
     * set before the user can tap.
     */
    public ItemClickListener itemClickListener;
    /**
     * Red tip dots in the order their cells were built, so index 0 belongs to the first entry of
     * the padded list; cleared at the start of each set call.
     */
    private List<ImageView> tipViews = new ArrayList<>();

    public ShortCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(ResourceHelper.getColor(R.color.white));
    }

    /**
     * Inflates one cell from pp_main_shortcut and binds it to app. As a side effect its red dot is
     * appended to tipViews, so call order fixes the dot's index. A weight of 1 on every cell
     * splits a row's width evenly among its four cells.
     */
    private RelativeLayout createAppView(final MainFooterApp app) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        RelativeLayout appView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.pp_main_shortcut, null);
        //图标
        ImageView appIcon = (ImageView) appView.findViewById(R.id.iv_shortcut_icon);
        //名称
        TextView appName = (TextView) appView.findViewById(R.id.tv_name);

        ImageView redTip = (ImageView) appView.findViewById(R.id.iv_red_tip);
        ImageView newImageView = (ImageView) appView.findViewById(R.id.iv_new);
        //需要判断icon为不为空,为空的话不设置图片,否则会设置默认图片
        if (!StringUtils.isEmpty(app.getIcon())) {
            ImageLoaderHelper.displayImageWithOptions(app.getIcon(), appIcon,
                    com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(R.drawable.pp_main_menu_default));
        }
        appName.setText(app.getName());

        redTip.setVisibility(app.isTip() ? View.VISIBLE : View.GONE);
        // Added even when hidden, so dot positions stay aligned with the app list.
        tipViews.add(redTip);
        if (app.isNew()) {
            LogUtils.debug("app.getSup_icon()=" + app.getSup_icon());
            // A zero spec is MeasureSpec.UNSPECIFIED, which gives the label's natural width before
            // any layout pass has run.
            appName.measure(0, 0); //必须measure,不然会取不到值
            int textWidth = appName.getMeasuredWidth();
            int iconWith = ScreenUtils.dp2px(context, 24);
            int newMargin = ScreenUtils.dp2px(context, 10);
            // Pulls the badge left and down by the label's overhang beyond the icon. Example: a
            // 120 px label with a 72 px icon and a 30 px margin (24dp and 10dp at density 3) gives
            // leftMargin = (120 - 72) / 2 = 24, so the margins become left -54 and bottom -30.
            // Labels no wider than the icon keep the layout's own margins.
            if (textWidth > iconWith) {
                int leftMargin = (textWidth - iconWith) / 2;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) newImageView.getLayoutParams();
                lp.setMargins(-(leftMargin + newMargin), 0, 0, -newMargin);
                newImageView.setLayoutParams(lp);
            }
            ImageLoaderHelper.displayImageWithOptions(app.getSup_icon(), newImageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
            newImageView.setVisibility(View.VISIBLE);
        } else {
            newImageView.setVisibility(View.GONE);
        }
        appView.setLayoutParams(layoutParams);

        // The listener field is read at click time, not when the cell is built, so setting it
        // after the grid exists still works.
        appView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(app);

            }
        });

        return appView;
    }

    /**
     * Shows or hides the red dot of the cell at index, counted across all rows in list order,
     * padding cells included; an index outside 0..size-1 is ignored.
     */
    public void setTipVisible(int index, boolean visible) {
        if (tipViews.size() > index && index >= 0) {
            tipViews.get(index).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the grid with a spacer above the rows; a null or empty list returns early and
     * leaves the current grid untouched. The padding below appends blank MainFooterApp entries to
     * the caller's own list, so the caller sees it grow.
     */
    public void setAppsWithDivider(List<MainFooterApp> apps) {
        if (CollectionUtils.isEmpty(apps)) {
            return;
        }
        this.removeAllViews();
        tipViews.clear();
        // Spacer as tall as margin_15dp in the page background colour, added before the rows.
        View divider = new View(context);
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp));
        divider.setBackgroundColor(ResourceHelper.getColor(R.color.pp_page_bg));
        divider.setLayoutParams(dividerLayoutParams);

        LinearLayout rowOne = new LinearLayout(context);
        rowOne.setOrientation(HORIZONTAL);
        // Row height scales with screen width against a 375-unit design width: a 1080 px screen
        // gives 1080 / 375 * 80 = 230.4, truncated to 230 px. All three rows share this one params
        // object, so they get the same height.
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ScreenUtils.getScreenWidth((Activity) context) / 375f * 80f));
        rowLayoutParams.weight = 1;
        rowOne.setLayoutParams(rowLayoutParams);

        LinearLayout rowTwo = new LinearLayout(context);
        rowTwo.setOrientation(HORIZONTAL);
        rowTwo.setLayoutParams(rowLayoutParams);

        LinearLayout rowThree = new LinearLayout(context);
        rowThree.setOrientation(HORIZONTAL);
        rowThree.setLayoutParams(rowLayoutParams);
        //表格固定为4、8或12个,不足时补空项,超过12个时只取前12个
        if (apps.size() < 4) {
            while (apps.size() < 4) {
                apps.add(new MainFooterApp());
            }
        } else if (apps.size() > 4 && apps.size() < 8) {
            while (apps.size() < 8) {
                apps.add(new MainFooterApp());
            }
        } else if (apps.size() > 8 && apps.size() < 12) {
            while (apps.size() < 12) {
                apps.add(new MainFooterApp());
            }
        } else if (apps.size() > 12) {
            // subList is a view over the first 12 entries; the caller's list keeps its extra
            // items.
            apps = apps.subList(0, 12);
        }

        // After padding, the size is exactly 4, 8 or 12, so one of these branches always runs;
        // each fills rows four entries at a time.
        if (apps.size() == 4) {
            for (int i = 0; i < 4; i++) {
                rowOne.addView(createAppView(apps.get(i)));
            }
            this.addView(divider);
            this.addView(rowOne);
        } else if (apps.size() == 8) {
            for (int i = 0; i < 4; i++) {
                rowOne.addView(createAppView(apps.get(i)));
            }
            for (int i = 4; i < apps.size(); i++) {
                rowTwo.addView(createAppView(apps.get(i)));
            }
            this.addView(divider);
            this.addView(rowOne);
            this.addView(rowTwo);
        } else if (apps.size() == 12) {
            for (int i = 0; i < 4; i++) {
                rowOne.addView(createAppView(apps.get(i)));
            }
            for (int i = 4; i < 8; i++) {
                rowTwo.addView(createAppView(apps.get(i)));
            }
            for (int i = 8; i < apps.size(); i++) {
                rowThree.addView(createAppView(apps.get(i)));
            }
            this.addView(divider);
            this.addView(rowOne);
            this.addView(rowTwo);
            this.addView(rowThree);
        }

    }

    /**
     * Same rebuild and same padding of the caller's list as setAppsWithDivider, but the rows are
     * added directly with no spacer on top.
     */
    public void setAppsWithoutDivider(List<MainFooterApp> apps) {
        if (CollectionUtils.isEmpty(apps)) {
            return;
        }
        this.removeAllViews();
        tipViews.clear();
        LinearLayout rowOne = new LinearLayout(context);
        rowOne.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ScreenUtils.getScreenWidth((Activity) context) / 375f * 80f));
        rowLayoutParams.weight = 1;
        rowOne.setLayoutParams(rowLayoutParams);

        LinearLayout rowTwo = new LinearLayout(context);
        rowTwo.setOrientation(HORIZONTAL);
        rowTwo.setLayoutParams(rowLayoutParams);

        LinearLayout rowThree = new LinearLayout(context);
        rowThree.setOrientation(HORIZONTAL);
        rowThree.setLayoutParams(rowLayoutParams);
        if (apps.size() < 4) {
            while (apps.size() < 4) {
                apps.add(new MainFooterApp());
            }
        } else if (apps.size() > 4 && apps.size() < 8) {
            while (apps.size() < 8) {
                apps.add(new MainFooterApp());
            }
        } else if (apps.size() > 8 && apps.size() < 12) {
            while (apps.size() < 12) {
                apps.add(new MainFooterApp());
            }
        } else if (apps.size() > 12) {
            apps = apps.subList(0, 12);
        }

        if (apps.size() == 4) {
            for (int i = 0; i < 4; i++) {
                rowOne.addView(createAppView(apps.get(i)));
            }
            this.addView(rowOne);
        } else if (apps.size() == 8) {
            for (int i = 0; i < 4; i++) {
                rowOne.addView(createAppView(apps.get(i)));
            }
            for (int i = 4; i < apps.size(); i++) {
                rowTwo.addView(createAppView(apps.get(i)));
            }
            this.addView(rowOne);
            this.addView(rowTwo);
        } else if (apps.size() == 12) {
            for (int i = 0; i < 4; i++) {
                rowOne.addView(createAppView(apps.get(i)));
            }
            for (int i = 4; i < 8; i++) {
                rowTwo.addView(createAppView(apps.get(i)));
            }
            for (int i = 8; i < apps.size(); i++) {
                rowThree.addView(createAppView(apps.get(i)));
            }
            this.addView(rowOne);
            this.addView(rowTwo);
            this.addView(rowThree);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Called for a tapped cell; padding cells also report their blank MainFooterApp.
     */
    public interface ItemClickListener {
        void onItemClick(MainFooterApp app);
    }
}

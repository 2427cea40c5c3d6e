/*
 * Shows one of two dialogs, chosen by which constructor is used. The list constructor fills up to
 * eight fixed rows, each with an icon, a short name and a turnover, from RewardLevel entries. In
 * that constructor, bindViews looks up the row views, updateItemVisibility shows the first N rows
 * and rounds the last one, and bindRewardLevels writes the data. The MarkerType constructor
 * instead lays out four round tabs sized from the screen width and highlights the tab for the
 * given type. Both dim the window behind, fade in at the top, and need an Activity context.
 */
package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.RewardLevel;

import java.util.List;

import lib.display.util.ScreenUtils;

public class RewardLevelDialog extends Dialog {

    /**
     * Must be assigned before styleTab and highlightTab run, since both convert dp to px with it.
     */
    private Context context;
    /**
     * Row containers, one per level, shown or hidden by updateItemVisibility. Only the list
     * constructor assigns these and the view groups below.
     */
    LinearLayout item1Layout;
    LinearLayout item2Layout;
    LinearLayout item3Layout;
    LinearLayout item4Layout;
    LinearLayout item5Layout;
    LinearLayout item6Layout;
    LinearLayout item7Layout;
    LinearLayout item8Layout;

    /**
     * Footer strip of each row. The last visible row's footer gets the rounded bottom-left
     * background.
     */
    LinearLayout item1FooterLayout;
    LinearLayout item2FooterLayout;
    LinearLayout item3FooterLayout;
    LinearLayout item4FooterLayout;
    LinearLayout item5FooterLayout;
    LinearLayout item6FooterLayout;
    LinearLayout item7FooterLayout;
    LinearLayout item8FooterLayout;

    /**
     * Per-row icon, filled asynchronously from RewardLevel.getIcon().
     */
    ImageView item1Icon;
    ImageView item2Icon;
    ImageView item3Icon;
    ImageView item4Icon;
    ImageView item5Icon;
    ImageView item6Icon;
    ImageView item7Icon;
    ImageView item8Icon;

    TextView item1Name;
    TextView item2Name;
    TextView item3Name;
    TextView item4Name;
    TextView item5Name;
    TextView item6Name;
    TextView item7Name;
    TextView item8Name;

    /**
     * Per-row turnover text. The last visible row's turnover also takes the rounded bottom-right
     * background.
     */
    TextView item1Turnover;
    TextView item2Turnover;
    TextView item3Turnover;
    TextView item4Turnover;
    TextView item5Turnover;
    TextView item6Turnover;
    TextView item7Turnover;
    TextView item8Turnover;

    /**
     * Builds the level table at full screen size in both directions. E.g. a list of three shows
     * rows 1 to 3 and writes their data. The three helpers must run in this order, because the
     * last two use fields that bindViews assigns.
     */
    public RewardLevelDialog(Context context, int theme, int layoutId, List<RewardLevel> rewardLevels) {
        super(context, theme);
        this.context = context;
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.3f;
        getWindow().setAttributes(windowParams);
        getWindow().setWindowAnimations(R.style.AnimationPopFadeInOrOut);
        getWindow().setGravity(Gravity.TOP);

        LayoutInflater factory = LayoutInflater.from(context);
        final View entryView = factory.inflate(layoutId, null);
        // The back key and outside touches close this dialog.
        setCancelable(true);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        Activity activity = (Activity) context;
        layoutParams.width = ScreenUtils.getScreenWidth(activity);
        layoutParams.height = ScreenUtils.getScreenHeight(activity);

        bindViews(entryView);
        updateItemVisibility(rewardLevels);
        bindRewardLevels(rewardLevels);

        addContentView(entryView, layoutParams);
    }

    /**
     * In every id here the first digit matches the row number. A trailing 1 goes to the container,
     * icon or name, and a trailing 2 goes to the footer or turnover, e.g. ll_31 is row 3's
     * container and ll_32 its footer. A missing id leaves a null field, which fails when the later
     * helpers use it.
     */
    private void bindViews(View entryView) {
        item1Layout = entryView.findViewById(R.id.ll_11);
        item2Layout = entryView.findViewById(R.id.ll_21);
        item3Layout = entryView.findViewById(R.id.ll_31);
        item4Layout = entryView.findViewById(R.id.ll_41);
        item5Layout = entryView.findViewById(R.id.ll_51);
        item6Layout = entryView.findViewById(R.id.ll_61);
        item7Layout = entryView.findViewById(R.id.ll_71);
        item8Layout = entryView.findViewById(R.id.ll_81);

        item1FooterLayout = entryView.findViewById(R.id.ll_12);
        item2FooterLayout = entryView.findViewById(R.id.ll_22);
        item3FooterLayout = entryView.findViewById(R.id.ll_32);
        item4FooterLayout = entryView.findViewById(R.id.ll_42);
        item5FooterLayout = entryView.findViewById(R.id.ll_52);
        item6FooterLayout = entryView.findViewById(R.id.ll_62);
        item7FooterLayout = entryView.findViewById(R.id.ll_72);
        item8FooterLayout = entryView.findViewById(R.id.ll_82);

        item1Icon = entryView.findViewById(R.id.iv_11);
        item2Icon = entryView.findViewById(R.id.iv_21);
        item3Icon = entryView.findViewById(R.id.iv_31);
        item4Icon = entryView.findViewById(R.id.iv_41);
        item5Icon = entryView.findViewById(R.id.iv_51);
        item6Icon = entryView.findViewById(R.id.iv_61);
        item7Icon = entryView.findViewById(R.id.iv_71);
        item8Icon = entryView.findViewById(R.id.iv_81);

        item1Name = entryView.findViewById(R.id.tv_11);
        item2Name = entryView.findViewById(R.id.tv_21);
        item3Name = entryView.findViewById(R.id.tv_31);
        item4Name = entryView.findViewById(R.id.tv_41);
        item5Name = entryView.findViewById(R.id.tv_51);
        item6Name = entryView.findViewById(R.id.tv_61);
        item7Name = entryView.findViewById(R.id.tv_71);
        item8Name = entryView.findViewById(R.id.tv_81);

        item1Turnover = entryView.findViewById(R.id.tv_12);
        item2Turnover = entryView.findViewById(R.id.tv_22);
        item3Turnover = entryView.findViewById(R.id.tv_32);
        item4Turnover = entryView.findViewById(R.id.tv_42);
        item5Turnover = entryView.findViewById(R.id.tv_52);
        item6Turnover = entryView.findViewById(R.id.tv_62);
        item7Turnover = entryView.findViewById(R.id.tv_72);
        item8Turnover = entryView.findViewById(R.id.tv_82);
    }

    /**
     * For a list of N entries, with N from 1 to 8, shows rows 1 to N and hides the rest. Only row
     * N gets rounded bottom corners: white when N is odd, gray when N is even, e.g. N = 3 rounds
     * row 3 in white. An empty list or one longer than eight matches no branch, so every row keeps
     * the visibility and background from the layout.
     */
    private void updateItemVisibility(List<RewardLevel> rewardLevels) {
        if (rewardLevels.size() == 1) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.GONE);
            item3Layout.setVisibility(View.GONE);
            item4Layout.setVisibility(View.GONE);
            item5Layout.setVisibility(View.GONE);
            item6Layout.setVisibility(View.GONE);
            item7Layout.setVisibility(View.GONE);
            item8Layout.setVisibility(View.GONE);

            // The single row is also the last, so its footer and turnover take the white rounded
            // corners.
            item1FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_white_radius);
            item1Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_white_radius);

        } else if (rewardLevels.size() == 2) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.GONE);
            item4Layout.setVisibility(View.GONE);
            item5Layout.setVisibility(View.GONE);
            item6Layout.setVisibility(View.GONE);
            item7Layout.setVisibility(View.GONE);
            item8Layout.setVisibility(View.GONE);

            // The count is even, so row 2 takes the gray corner drawables.
            item2FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_gray_radius);
            item2Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_gray_radius);

        } else if (rewardLevels.size() == 3) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.VISIBLE);
            item4Layout.setVisibility(View.GONE);
            item5Layout.setVisibility(View.GONE);
            item6Layout.setVisibility(View.GONE);
            item7Layout.setVisibility(View.GONE);
            item8Layout.setVisibility(View.GONE);

            item3FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_white_radius);
            item3Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_white_radius);

        } else if (rewardLevels.size() == 4) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.VISIBLE);
            item4Layout.setVisibility(View.VISIBLE);
            item5Layout.setVisibility(View.GONE);
            item6Layout.setVisibility(View.GONE);
            item7Layout.setVisibility(View.GONE);
            item8Layout.setVisibility(View.GONE);

            item4FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_gray_radius);
            item4Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_gray_radius);

        } else if (rewardLevels.size() == 5) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.VISIBLE);
            item4Layout.setVisibility(View.VISIBLE);
            item5Layout.setVisibility(View.VISIBLE);
            item6Layout.setVisibility(View.GONE);
            item7Layout.setVisibility(View.GONE);
            item8Layout.setVisibility(View.GONE);

            item5FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_white_radius);
            item5Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_white_radius);

        } else if (rewardLevels.size() == 6) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.VISIBLE);
            item4Layout.setVisibility(View.VISIBLE);
            item5Layout.setVisibility(View.VISIBLE);
            item6Layout.setVisibility(View.VISIBLE);
            item7Layout.setVisibility(View.GONE);
            item8Layout.setVisibility(View.GONE);

            item6FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_gray_radius);
            item6Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_gray_radius);

        } else if (rewardLevels.size() == 7) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.VISIBLE);
            item4Layout.setVisibility(View.VISIBLE);
            item5Layout.setVisibility(View.VISIBLE);
            item6Layout.setVisibility(View.VISIBLE);
            item7Layout.setVisibility(View.VISIBLE);
            item8Layout.setVisibility(View.GONE);

            item7FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_white_radius);
            item7Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_white_radius);

        } else if (rewardLevels.size() == 8) {
            item1Layout.setVisibility(View.VISIBLE);
            item2Layout.setVisibility(View.VISIBLE);
            item3Layout.setVisibility(View.VISIBLE);
            item4Layout.setVisibility(View.VISIBLE);
            item5Layout.setVisibility(View.VISIBLE);
            item6Layout.setVisibility(View.VISIBLE);
            item7Layout.setVisibility(View.VISIBLE);
            item8Layout.setVisibility(View.VISIBLE);

            // All eight rows are visible, and row 8, the last, takes the gray corners.
            item8FooterLayout.setBackgroundResource(R.drawable.pp_bounds_bottom_left_gray_radius);
            item8Turnover.setBackgroundResource(R.drawable.pp_bounds_bottom_right_gray_radius);
        }
    }

    /**
     * Writes entry i into row i + 1 for indexes 0 to 7. Entries past the eighth match no branch
     * and are skipped, since there is no row for them.
     */
    private void bindRewardLevels(List<RewardLevel> rewardLevels) {
        for (int i = 0; i < rewardLevels.size(); i++) {
            RewardLevel rewardLevel = rewardLevels.get(i);
            if (i == 0) {
                // The icon loads asynchronously with the options that the callbacks
                // ImageLoaderHelper returns for resource 0.
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item1Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                // Prefixing "" turns the value into a string, so a null short name shows as the
                // text null.
                item1Name.setText("" + rewardLevel.getShortname());
                // The turnover is followed by a fixed unit suffix with no space between them.
                item1Turnover.setText(rewardLevel.getTurnover() + "积分");

            } else if (i == 1) {
                // Same binding for row 2. Each branch below differs only in which row's views it
                // writes.
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item2Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                item2Name.setText("" + rewardLevel.getShortname());
                item2Turnover.setText(rewardLevel.getTurnover() + "积分");

            } else if (i == 2) {
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item3Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                item3Name.setText("" + rewardLevel.getShortname());
                item3Turnover.setText(rewardLevel.getTurnover() + "积分");

            } else if (i == 3) {
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item4Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                item4Name.setText("" + rewardLevel.getShortname());
                item4Turnover.setText(rewardLevel.getTurnover() + "积分");

            } else if (i == 4) {
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item5Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                item5Name.setText("" + rewardLevel.getShortname());
                item5Turnover.setText(rewardLevel.getTurnover() + "积分");

            } else if (i == 5) {
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item6Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                item6Name.setText("" + rewardLevel.getShortname());
                item6Turnover.setText(rewardLevel.getTurnover() + "积分");

            } else if (i == 6) {
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item7Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                item7Name.setText("" + rewardLevel.getShortname());
                item7Turnover.setText(rewardLevel.getTurnover() + "积分");

            } else if (i == 7) {
                ImageLoaderHelper.displayImageWithOptions(rewardLevel.getIcon(), item8Icon, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getOptionsForResource(0));
                item8Name.setText("" + rewardLevel.getShortname());
                item8Turnover.setText(rewardLevel.getTurnover() + "积分");

            }
        }
    }

    /**
     * Builds the tab dialog. The width left after taking 164 dp off the screen width sets each
     * tab's size to a third of it, and the container is shifted right by the same third. The
     * content spans the full screen width.
     */
    public RewardLevelDialog(Context context, int theme, int layoutId, final MarkerType markerType) {
        super(context, theme);
        this.context = context;
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.3f;
        getWindow().setAttributes(windowParams);
        getWindow().setWindowAnimations(R.style.AnimationPopFadeInOrOut);
        getWindow().setGravity(Gravity.TOP);
        LayoutInflater factory = LayoutInflater.from(context);
        final View entryView = factory.inflate(layoutId, null);
        Activity activity = (Activity) context;

        // E.g. a 1080 px screen at density 3 loses 492 px, leaving 588. Each tab is then 588 / 3 =
        // 196 px, and the container moves 196 px right.
        final int availableWidth = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(context, 164.0F);
        // 平移container布局
        RelativeLayout containerLayout = entryView.findViewById(R.id.rl_container);
        // The cast requires rl_container's parent to be a RelativeLayout. The existing margins are
        // kept, and only the left one grows.
        RelativeLayout.LayoutParams contaimnerLayoutParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        contaimnerLayoutParams.setMargins(contaimnerLayoutParams.leftMargin + availableWidth / 3, contaimnerLayoutParams.topMargin, contaimnerLayoutParams.rightMargin, contaimnerLayoutParams.bottomMargin);
        containerLayout.setLayoutParams(contaimnerLayoutParams);

        TextView recommendTextView = entryView.findViewById(R.id.tv_recommend);
        TextView freeTextView = entryView.findViewById(R.id.tv_free);
        TextView allTextView = entryView.findViewById(R.id.tv_all);
        TextView gasTextView = entryView.findViewById(R.id.tv_gas);
        styleTab(recommendTextView, availableWidth);
        styleTab(freeTextView, availableWidth);
        styleTab(allTextView, availableWidth);
        styleTab(gasTextView, availableWidth);

        // Each of the four marker types maps to one tab. A null or any other type leaves all four
        // tabs in the default style from styleTab.
        if (markerType == MarkerType.REAL_TIME) {
            highlightTab(recommendTextView);
        } else if (markerType == MarkerType.PARK) {
            highlightTab(allTextView);
        } else if (markerType == MarkerType.GAS) {
            highlightTab(gasTextView);
        } else if (markerType == MarkerType.FREE_PARKING) {
            highlightTab(freeTextView);
        }

        setCancelable(true);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(activity);

        addContentView(entryView, layoutParams);
    }

    /**
     * Makes a tab a circle with a 1 dp gray outline and dark text. Its side is width / 3 and its
     * corner radius width / 6, half the side, e.g. 196 px and 98 px for width 588. The tab must
     * sit in a LinearLayout and have a GradientDrawable background from the layout.
     */
    private void styleTab(TextView tab, int width) {
        LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
        textViewLayoutParams.height = textViewLayoutParams.width = width / 3;
        // The existing background drawable is modified and then set back on the tab.
        GradientDrawable background = (GradientDrawable) tab.getBackground();
        background.setCornerRadius(width / 6);
        background.setStroke(ScreenUtils.dip2px(context, 1.0F), ResourceHelper.getColor(R.color.color_7F999999));
        tab.setBackground(background);
        tab.setTextColor(ResourceHelper.getColor(R.color.color_333333));
        tab.setLayoutParams(textViewLayoutParams);
        tab.setBackground(background);
    }

    /**
     * Must run after styleTab on the same tab, otherwise styleTab would restore the dark text and
     * gray outline. It replaces the background with the green round drawable, which must be a
     * GradientDrawable for the cast. The new corner radius comes from that resource, not from the
     * size styleTab set.
     */
    private void highlightTab(TextView tab) {
        tab.setTextColor(ResourceHelper.getColor(R.color.white));
        tab.setBackgroundResource(R.drawable.pp_round_background_green);
        GradientDrawable background = (GradientDrawable) tab.getBackground();
        // The outline turns green at the same 1 dp width the unselected tabs use.
        background.setStroke(ScreenUtils.dip2px(context, 1.0F), ResourceHelper.getColor(R.color.color_00BF70));
        tab.setBackground(background);
    }
}

/*
 * Builds the bottom control strip of a find-car map screen: a car-location button, a near-lift
 * section, a find-car button and a park-name bar. mode selects the prompt wording: 1 for entering
 * a space number, 2 for scanning a QR code. Other values set none of these texts.
 * resetToCarLocMode puts the strip in the not-yet-recorded state, with car location active and
 * find-car greyed out. showCarLocated reverses that, showing the recorded location and activating
 * find-car. Clickability is controlled separately from the enabled state, through the setters and
 * queries.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.FindCarActivity;
import com.elmetia.pp.models.FinderPark;

import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

public class FindCarMapPanel extends InflatingViewBase {

	private View rootView;

	public DucView carLocGuide;
	public DucView findCarGuide;

	private FindCarActivity activity;

	private View line01;

	private View line02;

	private ImageView carLocIcon;

	private TextView carLocLabel;

	private TextView carLocLabelDesc;

	private TextView carLocText;

	private TextView findCarLabel;

	private TextView findCarLabelDesc;

	private TextView mineLocText;

	private ImageView findCarIcon;

	/**
	 * Captured at inflation, before any reset swaps in the disabled icon, so showCarLocated can
	 * restore the original.
	 */
	private Drawable findCarIconDefault;

	/**
	 * The label's original colours, restored by showCarLocated after reset turns the label grey.
	 */
	private ColorStateList findCarLabelColorsDefault;

	/**
	 * Prompt-wording selector: 1 means space-number entry, 2 means QR scanning.
	 */
	private int mode;

	private LinearLayout carLocLabelLayout;

	private LinearLayout findCarLabelLayout;

	private LinearLayout carLocLayout;

	private LinearLayout nearLiftLayout;

	private LinearLayout findCarLayout;

	private RelativeLayout parkDetailLayout;
	private TextView parkNameText;

	public FindCarMapPanel(Context context, int mode) {
		super(context);

		this.activity = (FindCarActivity) context;
		this.mode = mode;

		initViews();
	}

	/**
	 * Shared by reset and by showCarLocated when the car is not on the current floor.
	 */
	private void resetLinesAndHideNearLift() {
		line02.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		nearLiftLayout.setVisibility(View.INVISIBLE);
	}

	private void initViews() {

		rootView = inflateView(R.layout.view_findcar_map);

		// 地图底部操作控件
		carLocLabelLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_carLocLabel);
		findCarLabelLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_findCarLabel);
		carLocLayout = (LinearLayout) rootView.findViewById(R.id.ll_carLoc);
		nearLiftLayout = (LinearLayout) rootView.findViewById(R.id.ll_nearLift);
		findCarLayout = (LinearLayout) rootView.findViewById(R.id.ll_findCar);
		carLocIcon = (ImageView) rootView.findViewById(R.id.iv_carlocIcon);
		carLocLabel = (TextView) rootView.findViewById(R.id.tv_carLocLabel);
		carLocLabelDesc = (TextView) rootView
				.findViewById(R.id.tv_carLocLabelDesc);
		carLocText = (TextView) rootView.findViewById(R.id.tv_carLoc);
		findCarLabel = (TextView) rootView.findViewById(R.id.tv_findCarLabel);
		findCarLabelDesc = (TextView) rootView
				.findViewById(R.id.tv_findCarLabelDesc);
		mineLocText = (TextView) rootView.findViewById(R.id.tv_mineLoc);
		findCarIcon = (ImageView) rootView.findViewById(R.id.iv_findcarIcon);
		findCarIconDefault = findCarIcon.getDrawable();
		findCarLabelColorsDefault = findCarLabel.getTextColors();
		parkDetailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_park_detail);
		parkNameText = (TextView) rootView.findViewById(R.id.tv_park_name);

		// 引导页初始化
		carLocGuide = new DucView(activity);
		carLocGuide.setViewShape(DucView.ViewShape.RECTF);
		findCarGuide = new DucView(activity);
		findCarGuide.setViewShape(DucView.ViewShape.RECTF);

		// 设置引导页提示文字
		if (mode == 1) {
			carLocGuide.setFirstPrompt("停车后，点击记录车位");
			carLocGuide.setSecondFirstPrompt("输入车位号，记录停车位置");
			findCarGuide.setFirstPrompt("找车时，点击寻找爱车");
			findCarGuide.setSecondFirstPrompt("输入您附近的车位号，查看找车路线");

		} else if (mode == 2) {
			carLocGuide.setFirstPrompt("停车后，点击记录车位");
			carLocGuide.setSecondFirstPrompt("扫描车位周围二维码，记录爱车位置");
			findCarGuide.setFirstPrompt("找车时，点击寻找爱车");
			findCarGuide.setSecondFirstPrompt("扫描您周围的二维码，查看找车路线");
		}

		line01 = rootView.findViewById(R.id.v_line_01);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line01.getLayoutParams();
		// line01 takes half the screen height left after 340dp. For example, a 1920px screen at
		// density 3 gives (1920 − 1020) / 2 = 450px.
		params.height = (int) ((ScreenUtils.getScreenHeight((Activity) context) - context
				.getResources().getDimensionPixelSize(R.dimen.pp_340dp)) / 2f);
		line01.setLayoutParams(params);

		line02 = rootView.findViewById(R.id.v_line_02);
	}

	private void showNearLift() {
		line02.setBackgroundColor(context.getResources().getColor(
				R.color.transparent_white_30));
		nearLiftLayout.setVisibility(View.VISIBLE);
	}

	public View getRootView() {
		return rootView;
	}

	public void hideParkDetail(){
		parkDetailLayout.setVisibility(View.GONE);
	}

	/**
	 * Both this and isFindCarButtonEnabled report the clickable flag, not the enabled state that
	 * reset and showCarLocated change.
	 */
	public boolean isFindCarEnabled() {
		return (findCarLayout != null && findCarLayout.isClickable());
	}

	public boolean isFindCarButtonEnabled() {
		return (findCarLayout != null && findCarLayout.isClickable());
	}

	public boolean isCarLocClickable() {
		return (carLocLayout != null && carLocLayout.isClickable());
	}

	public boolean isNearLiftClickable() {
		return (nearLiftLayout != null && nearLiftLayout.isClickable());
	}

	/**
	 * Restores the not-yet-recorded state: car location can be tapped with mode-specific wording,
	 * find-car is greyed and disabled, and the park bar is hidden.
	 */
	public void resetToCarLocMode() {

		resetLinesAndHideNearLift();

		carLocLayout.setEnabled(true);
		carLocLayout.setBackgroundResource(R.drawable.findcar_reset_carloc_selector);
		carLocText.setVisibility(View.GONE);
		carLocLabelLayout.setVisibility(View.VISIBLE);
		if (mode == 1) {
			carLocIcon.setImageResource(R.drawable.pp_carloc_icon_01);
			carLocLabel.setText("点击记录车位");
			carLocLabelDesc.setText("输入车位号记录停车位置");
		} else if (mode == 2) {
			carLocIcon.setImageResource(R.drawable.pp_carloc_icon);
			carLocLabel.setText("点击记录车位");
			carLocLabelDesc.setText("扫描停车位置附近的二维码");
		}

		mineLocText.setVisibility(View.GONE);
		findCarLabelLayout.setVisibility(View.VISIBLE);
		findCarIcon.setImageResource(R.drawable.pp_findcar_icon_disable);
		findCarLabel.setText("寻找爱车");
		findCarLabel.setTextColor(context.getResources().getColor(
				R.color.color_D2D2D2));
		findCarLabelDesc.setVisibility(View.GONE);
		// Find-car is disabled here and re-enabled only by showCarLocated.
		findCarLayout.setEnabled(false);
		findCarLayout.setBackgroundResource(R.drawable.pp_findcar_disable);

		hideParkDetail();
	}

	/**
	 * Applies one clickable flag to all three buttons; the enabled state is left unchanged.
	 */
	public void setAllClickable(boolean enable) {
		setCarLocClickable(enable);
		setNearLiftClickable(enable);
		setFindCarClickable(enable);
	}

	/**
	 * Switches to the located state: the car-location button is disabled and shows str, and
	 * find-car is enabled with mineLocationStr as its description.
	 */
	public void showCarLocated(Boolean curFloor, SpannableStringBuilder str,
			String mineLocationStr, boolean mineCurFloor, FinderPark finderPark) {

		carLocLayout.setEnabled(false);
		carLocLayout
				.setBackgroundResource(R.drawable.pp_findcar_disable);
		carLocLabelLayout.setVisibility(View.GONE);
		carLocText.setVisibility(View.VISIBLE);
		carLocText.setText(str);
		carLocText.setTextColor(context.getResources().getColor(
				R.color.white));

		// The near-lift section is shown only when the car is on the current floor; otherwise it
		// is hidden and the line colour reset.
		if (curFloor) {
			showNearLift();
		} else {
			resetLinesAndHideNearLift();
		}

		// The park name is shown only when finderPark has a non-empty uuid; otherwise the park bar
		// keeps its previous visibility.
		if (finderPark != null && !StringUtils.isEmpty(finderPark.getUuid())) {
			showParkName(finderPark.getPark());
		}

		findCarLayout.setEnabled(true);
		findCarLayout
				.setBackgroundResource(R.drawable.findcar_reset_myloc_selector);
		mineLocText.setVisibility(View.GONE);
		findCarLabelLayout.setVisibility(View.VISIBLE);
		findCarLabel.setText("点击寻找爱车");
		// Restores the colours and icon captured in initViews, undoing the grey applied by
		// resetToCarLocMode.
		findCarLabel.setTextColor(findCarLabelColorsDefault);
		findCarIcon.setImageDrawable(findCarIconDefault);
		findCarLabelDesc.setVisibility(View.VISIBLE);
		findCarLabelDesc.setText(mineLocationStr);
	}

	/**
	 * The null checks let these setters run safely even if the layout lacks the view.
	 */
	public void setCarLocClickable(boolean clickable) {
		if (carLocLayout != null) {
			carLocLayout.setClickable(clickable);
		}
	}

	public void setFindCarClickable(boolean clickable) {
		if (findCarLayout != null) {
			findCarLayout.setClickable(clickable);
		}
	}

	public void setNearLiftClickable(boolean clickable) {
		if (nearLiftLayout != null) {
			nearLiftLayout.setClickable(clickable);
		}
	}

	/**
	 * Sets the name and makes the park bar visible; hideParkDetail or a reset hides it again.
	 */
	public void showParkName(String prkName) {
		parkNameText.setText(prkName);
		parkDetailLayout.setVisibility(View.VISIBLE);
	}

}

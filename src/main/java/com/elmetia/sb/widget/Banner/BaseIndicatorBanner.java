/*
 * Adds a row of page indicators to BaseBanner. The constructor reads styled attributes and builds
 * a centered horizontal layout. buildIndicators recreates one ImageView per data item.
 * setCurrentIndicator swaps the selected and unselected drawables and can play animator classes on
 * the new and previous positions. Style 1 draws rounded color shapes, while style 0 uses drawable
 * resources from attributes.
 */
package com.elmetia.sb.widget.Banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.sb.R;
import com.elmetia.sb.anim.BaseAnimator;
import com.elmetia.sb.widget.Banner.base.BaseBanner;

import java.util.ArrayList;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends
		BaseBanner<E, T> {
	/**
	 * Matches dataList by index; cleared and refilled on each buildIndicators call.
	 */
	private ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();

	private LinearLayout indicatorLayout;
	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;
	private int indicatorStyle;
	private int indicatorWidth;
	private int indicatorHeight;
	private int indicatorGap;
	private int indicatorCornerRadius;
	private int indicatorSelectColor;
	private int indicatorUnselectColor;
	/**
	 * When this is null no animation plays; with no unselected class, the selected animation is
	 * played in reverse on the previous indicator.
	 */
	private Class<? extends BaseAnimator> selectedIndicatorClass;
	private Class<? extends BaseAnimator> unselectedIndicatorClass;

	public BaseIndicatorBanner(Context context) {
		this(context, null);
	}

	public BaseIndicatorBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseIndicatorBanner(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.BaseIndicatorBanner);
		// Defaults are style 1, 6dp dots and gaps, a 3dp corner radius, opaque white for the
		// selected dot and white with 0x88 alpha for the others.
		indicatorStyle = ta.getInt(R.styleable.BaseIndicatorBanner_bb_indicatorStyle, 1);
		indicatorWidth = ta.getDimensionPixelSize(R.styleable.BaseIndicatorBanner_bb_indicatorWidth, dp2px(6f));
		indicatorHeight = ta.getDimensionPixelSize(R.styleable.BaseIndicatorBanner_bb_indicatorHeight, dp2px(6f));
		indicatorGap = ta.getDimensionPixelSize(R.styleable.BaseIndicatorBanner_bb_indicatorGap, dp2px(6f));
		indicatorCornerRadius = ta.getDimensionPixelSize(R.styleable.BaseIndicatorBanner_bb_indicatorCornerRadius, dp2px(3f));
		indicatorSelectColor = ta.getColor(R.styleable.BaseIndicatorBanner_bb_indicatorSelectColor, Color.parseColor("#ffffff"));
		indicatorUnselectColor = ta.getColor(R.styleable.BaseIndicatorBanner_bb_indicatorUnselectColor, Color.parseColor("#88ffffff"));
        // A value of 0 means no resource was given, and setIndicatorDrawables skips it.
        int unselectedRes = ta.getResourceId(R.styleable.BaseIndicatorBanner_bb_indicatorUnselectRes, 0);
        int selectedRes = ta.getResourceId(R.styleable.BaseIndicatorBanner_bb_indicatorSelectRes, 0);
		ta.recycle();
		
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		indicatorLayout.setLayoutParams(lp);
		
		// At construction this only has an effect for style 0; style 1 drawables are made in
		// buildIndicators.
		setIndicatorDrawables(unselectedRes, selectedRes);
	}

	@Override
	public LinearLayout buildIndicators() {
		// Style 1 drawables are created again on each build from the stored color and radius.
		if (indicatorStyle == 1) {
			unselectedDrawable = createRoundedDrawable(indicatorUnselectColor, indicatorCornerRadius);
			selectedDrawable = createRoundedDrawable(indicatorSelectColor, indicatorCornerRadius);
		}
		
		int indicatorCount = dataList.size();
		indicatorViews.clear();
		indicatorLayout.removeAllViews();

		for (int i = 0; i < indicatorCount; i++) {
			ImageView imageView = new ImageView(bannerContext);
			imageView.setImageDrawable((i == currentPosition) ? selectedDrawable : unselectedDrawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
			// The first dot has no left margin, so three 6dp dots with 6dp gaps make a row 30dp
			// wide.
			lp.leftMargin = (i == 0) ? 0 : indicatorGap;
			indicatorLayout.addView(imageView, lp);
			indicatorViews.add(imageView);
		}
		setCurrentIndicator(currentPosition);
		return indicatorLayout;
	}

	@Override
	public void setCurrentIndicator(int position) {
		for (int i = 0; i < indicatorViews.size(); i++) {
			indicatorViews.get(i).setImageDrawable((i == position) ? selectedDrawable : unselectedDrawable);
		}
		
		try {
			if(selectedIndicatorClass != null){
				// On the same position only the selected dot animates; otherwise the previous dot
				// also animates out, with InvertInterpolator reversing the selected animation when
				// no unselected class is set.
				if(position == lastPosition){
					selectedIndicatorClass.newInstance().playOn(indicatorViews.get(position));
				}else{
					selectedIndicatorClass.newInstance().playOn(indicatorViews.get(position));
					if (unselectedIndicatorClass == null) {
						selectedIndicatorClass.newInstance()
								.setInterpolator(new InvertInterpolator()).playOn(indicatorViews.get(lastPosition));
					} else {
						unselectedIndicatorClass.newInstance().playOn(indicatorViews.get(lastPosition));
					}
				}
			}
		} catch (Exception e) {
			// Errors from newInstance or an index outside indicatorViews are only logged, so the
			// drawables set above stay in place.
			e.printStackTrace();
		}
	}

	/**
	 * Acts only in style 0; a zero id keeps the current drawable, and a missing resource is
	 * logged. Returns this cast to T so calls can be chained.
	 */
	public T setIndicatorDrawables(int unselectedRes, int selectedRes) {
		try{
			if (indicatorStyle == 0) {
				if(selectedRes != 0){
					selectedDrawable = getResources().getDrawable(selectedRes);
				}
				if(unselectedRes != 0){
					unselectedDrawable = getResources().getDrawable(unselectedRes);
				}
	        } 
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
		
		return (T) this;
	}

	private GradientDrawable createRoundedDrawable(int color, float cornerRadius) {
		GradientDrawable shapeDrawable = new GradientDrawable();
		shapeDrawable.setCornerRadius(cornerRadius);
		shapeDrawable.setColor(color);
		return shapeDrawable;
	}

	private class InvertInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float t) {
			// Maps t from 0..1 to 1..0, so 0.25 becomes 0.75 and the animation plays backwards.
			return Math.abs(1.0f - t);
		}
	}
}

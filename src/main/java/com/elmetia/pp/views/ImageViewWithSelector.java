/*
 * An ImageView subclass whose constructors, through the three-argument one, obtain the
 * ImageViewWithSelector styled attributes and recycle them at once without reading any value.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elmetia.pp.R;

public class ImageViewWithSelector extends ImageView {
	public ImageViewWithSelector(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithSelector).recycle();
		
	}
	public ImageViewWithSelector(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
}

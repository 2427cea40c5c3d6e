/*
 * TextView that always reports itself focused and ignores focus changes, so behavior that depends
 * on focus, such as marquee scrolling, runs without the view ever taking focus.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {
	public MarqueeText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	}
}

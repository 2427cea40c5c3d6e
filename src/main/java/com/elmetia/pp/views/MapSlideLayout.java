/*
 * LinearLayout that measures the vertical distance of each gesture and, once it passes 50 raw
 * pixels, reports a slide up or down to the listener and takes over the event.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MapSlideLayout extends LinearLayout {

	public SlideLinearLayout.SlideCallback slideListener;

	public MapSlideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MapSlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	float downY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			if(slideListener != null){
				// E.g. down at 600 and up at 520 gives 80 > 50, a slide up; returning true
				// intercepts the release from the children, while shorter moves fall through to
				// the default handling.
				if(downY - ev.getRawY()>50){
					slideListener.onSlideUp();
					return true;
				}else if(ev.getRawY()- downY >50){
					slideListener.onSlideDown();
					return true;
				}
			}

			break;
		default:
		}

		return super.onInterceptTouchEvent(ev);
	}

}

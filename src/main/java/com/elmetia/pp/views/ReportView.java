/*
 * Gives an image view press feedback through view animations. Touching it shrinks it to 90% about
 * its centre and fades it to half opacity, and fillAfter holds it there. Lifting, cancelling or
 * dragging outside its bounds runs a 150 ms animation back to full size. The touch is still passed
 * to ImageView, so normal click handling keeps working.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.elmetia.pp.R;

public class ReportView extends ImageView {
	private Paint paint = new Paint();

	public ReportView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFF);
		context.getResources().getDimensionPixelSize(R.dimen.pp_50dp);
	}

	AnimationSet pressAnimation;
	private void playPressAnimation(){
		//按下时缩小并变半透明
		pressAnimation = new AnimationSet(true);
		ScaleAnimation pressScaleAnimation = new ScaleAnimation(
				1.0f,0.9f,1.0f,0.9f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		pressAnimation.addAnimation(pressScaleAnimation);
		AlphaAnimation pressAlphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		pressAnimation.addAnimation(pressAlphaAnimation);
		ReportView.this.setAnimation(pressAnimation);
		pressAnimation.setDuration(150);
		pressAnimation.setFillAfter(true);
		pressAnimation.startNow();
	}

	private void playHideAnimation(){
		AnimationSet restoreAnimation = new AnimationSet(true);
		ScaleAnimation restoreScaleAnimation = new ScaleAnimation(
				0.9f,1.0f,0.9f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		restoreAnimation.addAnimation(restoreScaleAnimation);
		// Fades from full to zero opacity. With no fillAfter, the view shows untransformed again
		// when this ends.
		AlphaAnimation restoreAlphaAnimation = new AlphaAnimation(1f, 0);
		restoreAnimation.addAnimation(restoreAlphaAnimation);
		ReportView.this.setAnimation(restoreAnimation);
		restoreAnimation.setDuration(150);
		restoreAnimation.startNow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			playPressAnimation();
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_MOVE:
			// Leaving the bounds restores the view once. Clearing pressAnimation keeps later moves
			// from replaying the restore, though lifting the finger still plays it again.
			if (pressAnimation != null && ((event.getX() < 0) ||(event.getX()>this.getWidth())||
					(event.getY() < 0)||(event.getY()>this.getHeight()))){
				playHideAnimation();
				pressAnimation = null;
			}
			break;
		case MotionEvent.ACTION_UP:
			playHideAnimation();
			break;
		case MotionEvent.ACTION_CANCEL:
			playHideAnimation();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

}

/*
 * Draws an image view with rounded corners by rendering it into an offscreen bitmap, erasing the
 * four corner regions, and copying the result onto the real canvas. Each corner method traces the
 * wedge between the view's corner and a quarter ellipse with radii roundWidth and roundHeight.
 * clearPaint's DST_OUT mode turns that wedge transparent in the bitmap. The radii come from XML
 * attributes or from a density-scaled default.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.util.BitmapUtil;

/**
 *  圆角ImageView
 */
public class RoundAngleImageView extends ImageView {

	/**
	 * Corner radii in pixels. Horizontal and vertical radii can differ, giving elliptical corners.
	 */
	private int roundWidth = 5;
	private int roundHeight = 5;
	private Paint clearPaint;
	private Paint bitmapPaint;

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public RoundAngleImageView(Context context) {
		super(context);
		initAttributes(context, null);
	}
	
	/**
	 * 绘制左下圆角
	 */
	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - roundHeight);
		path.lineTo(0, getHeight());
		path.lineTo(roundWidth, getHeight());
		// The arc runs from the bottom edge at 90 degrees to the left edge at 180 degrees, and
		// closing returns to the start point.
		path.arcTo(new RectF(0, getHeight() - roundHeight * 2, 0 + roundWidth * 2, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, clearPaint);
	}

	/**
	 * 绘制右下圆角
	 */
	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - roundWidth, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - roundHeight);
		path.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2, getWidth(), getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, clearPaint);
	}

	
	
	/**
	 * 绘制左上圆角
	 */
	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, roundHeight);
		path.lineTo(0, 0);
		path.lineTo(roundWidth, 0);
		// A negative sweep from the top point at -90 degrees back to the left edge, so the closed
		// path is the corner wedge outside the arc.
		path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2),	-90, -90);
		path.close();
		canvas.drawPath(path, clearPaint);
	}
	
	/**
	 * 绘制右上圆角
	 */
	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), roundHeight);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - roundWidth, 0);
		path.arcTo(new RectF(getWidth() - roundWidth * 2, 0, getWidth(), roundHeight * 2 + 0), -90, 90);
		path.close();
		canvas.drawPath(path, clearPaint);
	}



	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			// 1: roundWidth, 0: roundHeight
			roundWidth = a.getDimensionPixelSize(1, roundWidth);
			roundHeight = a.getDimensionPixelSize(0, roundHeight);
			a.recycle();
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			roundWidth = (int) (roundWidth * density);
			roundHeight = (int) (roundHeight * density);
		}

		clearPaint = new Paint();
		clearPaint.setColor(0xFFFFFFFF);
		clearPaint.setAntiAlias(true);
		// DST_OUT removes destination pixels where the opaque path is drawn, leaving those areas
		// transparent.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}

	@Override
	public void draw(Canvas canvas) {
		// A view with zero width or height draws nothing at all, because createBitmap needs
		// positive sizes.
		if (getWidth() > 0 && getHeight() > 0) {
			// A new bitmap is made on every draw. ARGB_4444 keeps an alpha channel, so the erased
			// corners stay transparent when the bitmap is copied.
			Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(bm);
			super.draw(c);
			drawTopLeftCorner(c);
			drawTopRightCorner(c);
			drawBottomLeftCorner(c);
			drawBottomRightCorner(c);
			canvas.drawBitmap(bm, 0, 0, bitmapPaint);
			BitmapUtil.recycle(bm);
		}
	}

	/**
	 * Takes effect on the next draw; nothing here requests one.
	 */
	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setRoundHeight(int roundHeight) {
		this.roundHeight = roundHeight;
	}
}

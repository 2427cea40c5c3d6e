/*
 * Draws a dimmed full-screen overlay with a clear hole around touchPoint, a finger image beside it
 * and up to two centred prompt lines. Setters choose the hole shape, whether the image sits below
 * or above the hole, and the two strings. Everything is painted into a screen-sized cached bitmap,
 * which is created on the first draw that has a touch point and then copied onto the view's
 * canvas. The bitmap is kept between draws, so later draws paint over what is already in it.
 * Nothing extra is drawn while touchPoint is null.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;

import lib.text.util.StringUtils;

public class DucView extends RelativeLayout {
	private Point  touchPoint;// 要高亮的触摸点
	private ViewShape viewShape;// 高亮形状
	private PromptPosition promptPosition = PromptPosition.BOTTOM;// 引导显示的位置
	private Paint maskPaint;// 蒙层
	private Paint textPaint;// 文字
	private Paint bitmapPaint;// 图片
	private Paint clearPaint;// 透明区域
	/**
	 * CLEAR mode makes clearPaint erase pixels to full transparency instead of painting over them.
	 */
	private PorterDuffXfermode xfermode;
	private String firstPrompt;
	private String secondPrompt;
	/**
	 * Half size of the highlight; CICLE uses shapeHalfWidth as its radius.
	 */
	private int shapeHalfWidth;
	private int shapeHalfHeight;
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private int screenWidth;
	private int screenHeight;
	private Context context;
	/**
	 * Only flipped in onMeasure, with no other effect on measuring.
	 */
	private boolean firstDraw = true;

	enum PromptPosition {
		TOP, BOTTOM
	};

	enum ViewShape {
		CICLE, RECTF
	}

	public void setSecondFirstPrompt(String secondFirstPrompt) {
		this.secondPrompt = secondFirstPrompt;
	}

	public void setFirstPrompt(String firstPrompt) {
		this.firstPrompt = firstPrompt;
	}

	public void setPromptPosition(PromptPosition promptPosition) {
		this.promptPosition = promptPosition;
	}

	public void setViewShape(ViewShape viewShape) {
		this.viewShape = viewShape;
	}
	public DucView(Context context) {
		this(context,null);
	}
	public DucView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DucView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The cache bitmap is sized from the full display, not from the view's own size.
		screenHeight = dm.heightPixels;
		// 蒙层
		maskPaint = new Paint();
		maskPaint.setColor(Color.parseColor("#000000"));
		// 153 of 255 gives the mask about 60 percent opacity.
		maskPaint.setAlpha(153);
		maskPaint.setAntiAlias(true);
		// 文字
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// 图片
		bitmapPaint = new Paint();
		// 透明区域
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		// Being clickable, the overlay consumes taps instead of letting them reach views beneath
		// it.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!firstDraw) {
			return;
		}
		firstDraw = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touchPoint == null) {
			return;
		}

		if (cacheBitmap == null) {
			// Filled with the mask once; holes are then cut into the same bitmap.
			cacheBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.ARGB_8888);
			clearPaint.setColor(getResources().getColor(
					android.R.color.transparent));
			clearPaint.setXfermode(xfermode);
			cacheCanvas = new Canvas(cacheBitmap);
			cacheCanvas.drawRect(0, 0, screenWidth, screenHeight, maskPaint);
		}

		// The hole is erased from the mask; with neither shape set, no hole is cut.
		if (viewShape == ViewShape.RECTF) {
			RectF oval = new RectF();
			oval.left = touchPoint.x - shapeHalfWidth;
			oval.top = touchPoint.y - shapeHalfHeight;
			oval.right = touchPoint.x + shapeHalfWidth;
			oval.bottom = touchPoint.y + shapeHalfHeight;
			// Corner radius is 200px in both directions.
			cacheCanvas.drawRoundRect(oval, 200, 200, clearPaint);
		} else if (viewShape == ViewShape.CICLE) {
			cacheCanvas.drawCircle(touchPoint.x, touchPoint.y, shapeHalfWidth,
					clearPaint);
		}

		if (promptPosition == PromptPosition.BOTTOM) {
			// 第一步图片
			Bitmap promptBitmap1 = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.pp_duc_finger);
			// The image is centred on touchPoint.x with its top 20px below the hole: touch y 500
			// and half height 40 put it at 560.
			cacheCanvas.drawBitmap(promptBitmap1, touchPoint.x
					- promptBitmap1.getWidth() / 2.f, touchPoint.y
					+ shapeHalfHeight + 20, bitmapPaint);
			Paint.FontMetrics fontMetrics = null;
			if (!StringUtils.isEmpty(firstPrompt)) {
				textPaint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.font_18));
				textPaint.setColor(Color.WHITE);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				fontMetrics = textPaint.getFontMetrics();
				// Ascent is negative, so subtracting it puts the text's top 20px under the image;
				// with a 100px image at 560 that top is 680.
				cacheCanvas.drawText(firstPrompt, touchPoint.x
						- textPaint.measureText(firstPrompt) / 2.f, touchPoint.y
						+ shapeHalfHeight + 20 + promptBitmap1.getHeight() + 20
						- fontMetrics.ascent, textPaint);
			}
			if (!StringUtils.isEmpty(secondPrompt)) {
				textPaint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.font_16));
				textPaint.setColor(getResources()
						.getColor(R.color.color_f0f0f0));
				textPaint.setTypeface(Typeface.DEFAULT);
				Paint.FontMetrics fontMetrics2 = textPaint.getFontMetrics();
				// The second line's top sits 20px under the first line's baseline, or 40px under
				// the image when there is no first line.
				cacheCanvas.drawText(secondPrompt, touchPoint.x
						- textPaint.measureText(secondPrompt) / 2.f, touchPoint.y
						+ shapeHalfHeight + 20 + promptBitmap1.getHeight() + 40
						- (fontMetrics != null ? fontMetrics.ascent : 0)
						- fontMetrics2.ascent, textPaint);
			}
			// Only the finished bitmap reaches the screen; all drawing above went to cacheCanvas.
			canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
		} else if (promptPosition == PromptPosition.TOP) {
			// 第二步图片
			Bitmap promptBitmap2 = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.pp_duc_reverse_finger);
			// The image's top is touch y minus twice (half height - 5): touch y 500 and half
			// height 40 give 430.
			cacheCanvas.drawBitmap(promptBitmap2, touchPoint.x
					- promptBitmap2.getWidth() / 2.f, touchPoint.y
					- (shapeHalfHeight - 5) * 2, bitmapPaint);
			Paint.FontMetrics fontMetrics3 = null;
			if (!StringUtils.isEmpty(firstPrompt)) {
				textPaint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.font_18));
				textPaint.setColor(Color.WHITE);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				fontMetrics3 = textPaint.getFontMetrics();
				// With those numbers and a 100px image, the text's top lies at 430 - 100 - 40 =
				// 290, above the image.
				cacheCanvas.drawText(firstPrompt, touchPoint.x
						- textPaint.measureText(firstPrompt) / 2.f, touchPoint.y
						- (shapeHalfHeight - 5) * 2 - promptBitmap2.getHeight()
						- 40 - fontMetrics3.ascent, textPaint);
			}
			if (!StringUtils.isEmpty(secondPrompt)) {
				textPaint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.font_16));
				textPaint.setColor(getResources()
						.getColor(R.color.color_f0f0f0));
				textPaint.setTypeface(Typeface.DEFAULT);
				Paint.FontMetrics fontMetrics4 = textPaint.getFontMetrics();
				// With the same numbers, this line's top lies at 320 minus the first line's
				// ascent, so it sits below the first line.
				cacheCanvas.drawText(secondPrompt, touchPoint.x
						- textPaint.measureText(secondPrompt) / 2.f, touchPoint.y
						- (shapeHalfHeight - 10) * 2 - promptBitmap2.getHeight()
						- 20 - (fontMetrics3 != null ? fontMetrics3.ascent : 0)
						- fontMetrics4.ascent,
						textPaint);
			}
			canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
		}
	}

}

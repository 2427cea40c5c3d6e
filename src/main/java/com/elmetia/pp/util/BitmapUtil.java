package com.elmetia.pp.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import lib.image.core.BlurUtils;

/**
 * 类名称：BitmapUtil
 * 类的介绍：图片工具 抓取模糊图
 */
public class BitmapUtil {
	/*
	 * Scale damnView down to 1/8 and blur it
	 */
	public static Bitmap captureThumbnail(Bitmap screen, View damnView, final float blurRadius) {
		Bitmap screenshot = null;

		Matrix matrix = new Matrix();
		matrix.postTranslate(-damnView.getLeft() / 8.0f, -damnView.getTop() / 8.0f);
		matrix.postScale(0.125f, 0.125f);

		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		// Construct a scaled bitmap
		screenshot = Bitmap.createBitmap(screen, 0, 0, damnView.getWidth(), damnView.getHeight(), matrix, true);

		// Blur
		return BlurUtils.blur(screenshot, (int) blurRadius, true);
	}

}

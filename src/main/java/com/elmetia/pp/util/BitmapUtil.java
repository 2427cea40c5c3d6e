/*
 * Decodes, scales, crops, rotates, blurs, converts and saves Android bitmaps through static
 * helpers that keep no state between calls. The file, Uri and byte-array decoders share a two-pass
 * scheme: bounds() builds options that read only the image size, sampleSize() picks a power-of-two
 * reduction from that size, and a second decode uses it. The blur helpers first shrink the source
 * and then hand the small copy to BlurUtils. readDegree and rotate pair up to turn an image by its
 * EXIF orientation, and save and toByteArray compress the result.
 */
package com.elmetia.pp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
		// The scale step shrinks each side to one eighth, so a 400x240 view region becomes a 50x30
		// bitmap before blurring.
		matrix.postScale(0.125f, 0.125f);

		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		// Construct a scaled bitmap
		screenshot = Bitmap.createBitmap(screen, damnView.getLeft(), damnView.getTop(), damnView.getWidth(), damnView.getHeight(), matrix, true);

		// Blur
		return BlurUtils.blur(screenshot, (int) blurRadius, true);
	}

	/** Blurs the bitmap scaled down to a quarter of the target view's size. */
	public static Bitmap blur(Bitmap bitmap, ImageView target, int radius) {
		// A view that is not laid out yet reports width 0, so the bitmap's own size is used
		// instead; a 720x480 view gives a 180x120 copy, and Math.max keeps each side at 1 or more,
		// since createScaledBitmap refuses zero sizes.
		int w = Math.max(1, (target.getWidth() > 0 ? target.getWidth() : bitmap.getWidth()) / 4);
		int h = Math.max(1, (target.getHeight() > 0 ? target.getHeight() : bitmap.getHeight()) / 4);
		return BlurUtils.blur(Bitmap.createScaledBitmap(bitmap, w, h, true), radius, true);
	}

	/** Largest power-of-two sample size that still leaves the w x h image at least reqW x reqH. */
	private static int sampleSize(int w, int h, int reqW, int reqH) {
		// For a 4000x3000 image and a 1000x1000 request, size 2 leaves 2000x1500, while size 4
		// would leave 750 rows, below 1000, so 2 is returned.
		int size = 1;
		while (w / (size * 2) >= reqW && h / (size * 2) >= reqH) {
			size *= 2;
		}
		return size;
	}

	/**
	 * With inJustDecodeBounds set, a decode fills only outWidth and outHeight and returns no
	 * pixels, so every caller must clear the flag before its real decode.
	 */
	private static BitmapFactory.Options bounds() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		return o;
	}

	/** Decodes the file so that neither side is much larger than reqWidth x reqHeight. */
	public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options o = bounds();
		// First pass: reads only the image size into o. If the path cannot be decoded, the final
		// decode returns null.
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = sampleSize(o.outWidth, o.outHeight, reqWidth, reqHeight);
		// Without clearing the flag, the second decode would again return no bitmap.
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap decodeFile(File file, int maxSize) {
		// maxSize bounds both sides, and the sample size keeps both sides at or above it where the
		// image allows, so the result is not capped at maxSize.
		return decodeSampled(file.getAbsolutePath(), maxSize, maxSize);
	}

	public static Bitmap decodeUri(Context context, Uri uri, int maxSize) {
		try {
			BitmapFactory.Options o = bounds();
			// The Uri is opened twice because the size-only pass consumes its stream; each stream
			// is closed by try-with-resources, and any exception from either pass makes the method
			// return null.
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, o);
			}
			o.inSampleSize = sampleSize(o.outWidth, o.outHeight, maxSize, maxSize);
			o.inJustDecodeBounds = false;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in, null, o);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap decodeResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static Bitmap resize(byte[] data, int maxSize) {
		// Null data returns null instead of failing in BitmapFactory.
		if (data == null) {
			return null;
		}
		BitmapFactory.Options o = bounds();
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		o.inSampleSize = sampleSize(o.outWidth, o.outHeight, maxSize, maxSize);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	/** Centre part of src with the aspect of width x height, scaled to width x height. */
	public static Bitmap crop(Bitmap src, int width, int height) {
		// Scaling by the larger ratio covers the target on both sides; for a 1000x500 source and
		// 200x200 target, scale is 0.4, the 500x500 centre block starting at x 250 is cut and then
		// scaled to 200x200.
		float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
		int cw = Math.min(src.getWidth(), Math.round(width / scale));
		int ch = Math.min(src.getHeight(), Math.round(height / scale));
		Bitmap part = Bitmap.createBitmap(src, (src.getWidth() - cw) / 2, (src.getHeight() - ch) / 2, cw, ch);
		return Bitmap.createScaledBitmap(part, width, height, true);
	}

	public static Bitmap scaleBitmap(Bitmap src, float scale) {
		// A 300x200 bitmap with scale 0.5 becomes 150x100.
		return scaleBitmap(src, src.getWidth() * scale, src.getHeight() * scale);
	}

	public static Bitmap scaleBitmap(Bitmap src, float width, float height) {
		// Fractional sizes are truncated, and Math.max keeps each side at least 1 pixel.
		return Bitmap.createScaledBitmap(src, Math.max(1, (int) width), Math.max(1, (int) height), true);
	}

	public static Bitmap resizeBitmap(Bitmap src, int height, float width) {
		// Takes height before width, and passes them to scaleBitmap in width, height order.
		return scaleBitmap(src, width, height);
	}

	public static Bitmap rotate(Bitmap src, int degree) {
		// A null bitmap or a multiple of 360 (including negative ones such as -360) returns the
		// input object itself rather than a copy.
		if (src == null || degree % 360 == 0) {
			return src;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// A 90 or 270 degree turn swaps width and height in the new bitmap.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}

	/** Rotation recorded in the image's EXIF data, in degrees. */
	public static int readDegree(String imagePath) {
		try {
			// Only the three plain rotations map to degrees; flipped or transposed orientations, a
			// missing tag and any error reading the file all give 0.
			switch (new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable hands back its own backing bitmap, so the result is shared with the
		// drawable.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report a negative value and get a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/** JPEG bytes (quality 100) of the bitmap. */
	public static byte[] toByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG stores no alpha channel, so transparent pixels lose their transparency in these
		// bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Writes the bitmap to path: PNG for a ".png" path, JPEG (quality 90) otherwise. */
	public static void save(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		// A bare file name has no parent, so no directory is created for it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// The extension check ignores case, so ".PNG" also gives PNG, whose lossless encoder
			// ignores the quality value; write errors are printed, not thrown.
			bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void recycle(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so calling this twice on the same bitmap does
		// nothing the second time.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}

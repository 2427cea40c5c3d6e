/*
 * Picks camera preview and picture sizes from the lists a Camera reports, through one shared
 * instance reached with getInstance. Both choosers first sort the given list in place by height
 * with SizeComparator and then scan it from the lowest height up, so the first match found is the
 * lowest one. A separate helper logs the picture formats a camera supports.
 */
package com.elmetia.pp.util;

import android.hardware.Camera;
import android.util.Log;

import lib.log.util.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类名称：CameraHelper
 */
public class CameraHelper {
	private static CameraHelper instance;
	private SizeComparator sizeComparator = new SizeComparator();

	private CameraHelper() {
	}

	public static CameraHelper getInstance() {
		if (instance == null)
			instance = new CameraHelper();
		return instance;
	}

	public class SizeComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			// Orders by height alone; widths are ignored, and sizes of equal height compare as
			// equal and keep their relative order in the stable sort.
			int lh = lhs.height, rh = rhs.height;

			return lh == rh ? 0 : lh > rh ? 1 : -1;
		}

	}

	/**
	 * 选择合适的preview尺寸
	 * @param list 所有支持的尺寸
	 * @param preferW 想要预览的宽度
	 * @param preferH 想要预览的高度
	 */
	public Camera.Size chooseBestSize(List<Camera.Size> list, int preferW, int preferH) {
		Collections.sort(list, sizeComparator);
		final double ASPECT_TOLERANCE = 1;
		// The preferred size's height/width is compared with each camera size's width/height: for
		// a preferred 1080x1920, targetRatio is about 1.78 and a 1920x1080 size matches with
		// difference 0.
		double targetRatio = (double) preferH / preferW;// 高宽比
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		if (list == null) {
			return null;
		}

		for (Camera.Size size : list) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Among sizes within the aspect tolerance of 1, the one whose width is closest to
			// preferH wins; with preferH 1920 that is a 1920-wide size.
			if (Math.abs(size.width - preferH) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.width - preferH);
			}
		}

		// When no size falls within the tolerance, the same width-to-preferH search runs again
		// over every size, ignoring aspect.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : list) {
				if (Math.abs(size.width - preferH) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.width - preferH);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * 选择最合适的pictureSize尺寸，要求高度不能低于preferH
	 */
	public Camera.Size choosePictureSize(List<Camera.Size> list, float ratio, int preferH) {
		Collections.sort(list, sizeComparator);
		// index ends at the first size tall enough; when none is, it wraps to 0, the lowest
		// height, and an empty list makes list.get(0) throw.
		int index = 0;
		for (Camera.Size size : list) {
			if (size.height >= preferH) {
				Log.i("jdoe", "PictureSize : w = " + size.width + "h = " + size.height);
				break;
			}
			index++;
		}
		if(index == list.size())
			index = 0;
		return list.get(index);
	}
	
	public void logSupportedFormats(Camera.Parameters params){
		for(Integer format : params.getSupportedPictureFormats()){
			LogUtils.log("支持的图片格式" + format);
		}
	}

}

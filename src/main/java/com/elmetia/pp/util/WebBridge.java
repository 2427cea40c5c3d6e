/*
 * Receives calls from page JavaScript through its @JavascriptInterface methods, drops empty or
 * out-of-range arguments, and forwards the rest to the one WebCallback set by setCallbackEvent.
 * WebView runs these methods on its own background thread, not the UI thread, so callbacks arrive
 * there. With no callback set, calls only log or do nothing.
 */
package com.elmetia.pp.util;

import android.webkit.JavascriptInterface;

import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

/**
 * 类名称：WebBridge
 * 类的介绍：网页Java桥接
 */
public class WebBridge {
	private WebCallback callback;

	/**
	 * 设置内容高度回调
	 */
	@JavascriptInterface
	public void getContentHeight(String height) {
		if (StringUtils.isEmpty(height))
			return;
		LogUtils.log("wevview Height=" + height);

		// Text that is not an integer, such as "120.5", makes parseInt throw
		// NumberFormatException, which this method does not catch.
		int h = Integer.parseInt(height);
		if (callback != null)
			callback.onContentHeight(h);
	}

	/**
	 * 文章摘要回调
	 */
	@JavascriptInterface
	public void getArticleIntroduce(String introduce) {
		if (StringUtils.isEmpty(introduce))
			return;
		LogUtils.log("wevview introduce=" + introduce);
		if (callback != null)
			callback.onArticleIntroduce(introduce);
	}

	/**
	 * 分享指定图片
	 */
	@JavascriptInterface
	public void getSocialShareImage(String image) {
		if (StringUtils.isEmpty(image))
			return;
		if (callback != null)
			callback.onSocialShare(image);
	}

	/**
	 * 点击图片大图回调
	 * 
	 * @param images 页面中的图片地址
	 */
	@JavascriptInterface
	public void openImage(String[] images, int position) {

		// position must index into images; anything outside 0 to length-1 is ignored.
		if (images == null || images.length <= 0 || position >= images.length || position < 0)
			return;
		LogUtils.log("wevview images=" + images.length);
		if (callback != null)
			callback.onOpenImage(images, position);
	}

	public void setCallbackEvent(WebCallback callback) {
		// Replaces any earlier callback; passing null stops forwarding.
		this.callback = callback;
	}

	/**
	 * 网页事件回调
	 */
	public interface WebCallback {
		void onArticleIntroduce(String introduce);

		void onContentHeight(int height);

		void onSocialShare(String image);

		void onOpenImage(String[] images, int position);
	}
}

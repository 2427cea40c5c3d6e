/*
 * Builds an ad dialog from the given layout: the image view loads the ad image, a tap dismisses
 * and then runs the listener if one was given, otherwise opens the detail address through a view
 * intent, and the close icon only dismisses. The content is 80% of the screen width.
 */
package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;

import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

/**
 * 应用内广告弹窗：显示广告图(本地路径或网址)，点击在本应用内打开详情地址；isDownloadUri时交给系统下载/浏览器。
 */
public class AdDialog extends Dialog {

	public AdDialog(final Activity activity, int theme, int layoutId, int imageId, String imageUrl,
			final String detailUrl, final boolean isDownloadUri, final View.OnClickListener listener) {
		super(activity, theme);
		View layout = LayoutInflater.from(activity).inflate(layoutId, null);
		ImageView imageView = (ImageView) layout.findViewById(imageId);
		ImageLoaderHelper.displayImage2(imageUrl.startsWith("/") ? "file://" + imageUrl : imageUrl, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(v);
				} else if (!StringUtils.isBlank(detailUrl)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailUrl));
					if (!isDownloadUri) {
						// Restricting the intent to this app's package keeps ordinary detail links
						// inside the app; download links may go to any handler.
						intent.setPackage(activity.getPackageName());
					}
					// When no activity can handle the intent the tap just closes the dialog
					// instead of startActivity throwing.
					if (intent.resolveActivity(activity.getPackageManager()) != null) {
						activity.startActivity(intent);
					}
				}
			}
		});
		layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = (int) (0.8 * ScreenUtils.getScreenWidth(activity));
		addContentView(layout, params);
	}
}

/*
 * Shows one image full screen in a SmoothImageView, starting its transform from the on-screen
 * bounds passed in the intent extras. The caller named in "ext_normal6" decides how the image
 * loads. Most callers get a bitmap taken straight from the image loader cache, with a placeholder
 * fallback. Five named callers get an asynchronous load with fade-in options. A tap or the back
 * key closes the page without a window animation.
 */
package com.elmetia.pp.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.views.SmoothImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.elmetia.pp.util.BitmapUtil;
import lib.text.util.StringUtils;

/**
 * 类描述：大图查看页面
 */
public class BigImageActivity extends BaseActivity {
	
	private SmoothImageView imageView;
	private int imageX;
	private int imageY;
	private int imageWidth;
	private int imageHeight;
	private String imageUrl;
	private String sourceActivity;
	/**
	 * Replaced in onCreate by "ext_normal7", which defaults to 0. A value of 0 then selects the
	 * loading drawable.
	 */
	private int placeholderResId = R.drawable.pp_default_avatar_02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place when the base class's
		// onCreate runs.
		skipStatusBar = true;
		super.onCreate(savedInstanceState);
		this.setPageTag("BigImageActivity");
		imageX = getIntent().getIntExtra("ext_normal1", 0);
		imageY = getIntent().getIntExtra("ext_normal2", 0);
		imageWidth = getIntent().getIntExtra("ext_normal3", 0);
		imageHeight = getIntent().getIntExtra("ext_normal4", 0);
		imageUrl = getIntent().getStringExtra("ext_normal5");
		sourceActivity= getIntent().getStringExtra("ext_normal6");
		placeholderResId = getIntent().getIntExtra("ext_normal7", 0);
		
		imageView = new SmoothImageView(this);
		// Source bounds are passed as width, height, then x and y, and the transform starts right
		// after.
		imageView.setOriginalBounds(imageWidth, imageHeight,
				imageX, imageY);
		imageView.startTransform();
		imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// Callers other than these five get a cached bitmap at once. The URL's http-to-https
		// rewrite for two hosts comes first, so the cache lookup uses the https form.
		if(!"WebViewWithShareActivity".equals(sourceActivity) && !"CommentDetailActivity".equals(sourceActivity) && !"CommentThumbListActivity".equals(sourceActivity) && !"MgrAccountActivity".equals(sourceActivity) && !"ParkDetailActivity".equals(sourceActivity)){
            if(!StringUtils.isEmpty(imageUrl)) {
                imageUrl = imageUrl.replace("http://files.imagehost-a.example", "https://files.imagehost-a.example");
                imageUrl = imageUrl.replace("http://files.imagehost-b.example", "https://files.imagehost-b.example");
            }
			Bitmap b = ImageLoaderHelper.loadCachedBitmap(imageUrl);
			if (null != b)
				imageView.setImageBitmap(b);
			else {
				int res = placeholderResId != 0 ? placeholderResId : R.drawable.pp_common_imgloader_loading;
				b = BitmapUtil.decodeResource(BigImageActivity.this, res);
				// If even the placeholder cannot be decoded, the page is closed.
				if (null == b) {
					this.finish();
				}
				imageView.setImageBitmap(b);
			}
		}else{
			int res = placeholderResId != 0 ? placeholderResId : R.drawable.pp_common_imgloader_loading;
			// The five listed callers load through the image loader, with EXACTLY scaling and
			// fade-in options built around res.
			ImageLoaderHelper.displayImageWithOptions(imageUrl, imageView, com.elmetia.pp.callbacks.ImageLoaderHelper.getInstance().getFadeInOptions(ImageScaleType.EXACTLY, res));
		}
		
		this.setContentView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BigImageActivity.this.finish();
				// overridePendingTransition(0, 0) right after finish() turns off the closing
				// animation. onKeyDown does the same for the back key and returns true so default
				// back handling is skipped.
				BigImageActivity.this.overridePendingTransition(0, 0);
			}
			
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BigImageActivity.this.finish();
			BigImageActivity.this.overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

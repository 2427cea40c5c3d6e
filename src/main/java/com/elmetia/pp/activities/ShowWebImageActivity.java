/*
 * Full-screen pager over the URLs in the image_urls extra, opening at the position extra. Each
 * page fetches its URL's raw bytes and tries to show them as an animated GIF. It falls back to
 * ImageLoaderHelper's static display when no bytes arrive or decoding fails. Every page's
 * GifImageView is also kept in imageViews, which MyViewPager receives through setGestureImages and
 * the page listener uses to reset the page being shown while it updates a k/n counter. Tapping an
 * image closes the screen.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BytesCallback;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.utils.imagebroswer.gestureimage.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**********************************
 * Description : 查看从网络拉取的图片界面
 **********************************/ 
public class ShowWebImageActivity extends BaseActivity {
	private String[] imageUrls;
	private int imageCount;
	private int startPosition;
	private MyViewPager viewPager;
	private TextView pageText;
	private GifImageView[] imageViews;
	
	private void readIntent() {
		Intent intent = getIntent();
		final String[] tempImageUrls = intent.getStringArrayExtra("image_urls");
		startPosition = intent.getIntExtra("position", 0);
		imageUrls = tempImageUrls;
		// imageCount is read from the array's length, so the image_urls extra must be present.
		imageCount = imageUrls.length;
	}
	
	/**
	 * Builds one page per URL, with page i matching imageViews[i]. It must run after viewPager has
	 * been found, because it hands the views to the pager at the end.
	 */
	private List<View> buildPages() {
		imageViews = new GifImageView[imageCount];

		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> pages = new ArrayList<View>();
		
		for(int i = 0; i < imageCount; i++) {
			View imageView = inflater.inflate(R.layout.web_image_item, null);
			final GifImageView imageView2 = (GifImageView) imageView.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) imageView.findViewById(R.id.loading);
			imageViews[i] = imageView2;
			final String url =imageUrls[i];
			// The callback updates the page whenever its bytes arrive, and hides the spinner in
			// every case.
			NetHelper.create(this).fetchRaw(url, new BytesCallback() {
				
				@Override
				public void onBytesResult(byte[] raw) {
					progressBar.setVisibility(View.GONE);
					if (raw!=null&&raw.length>0) {
						try {
							// GifDrawable throws on data it cannot decode as a GIF; the catch then
							// falls through to the static loader below.
							GifDrawable drawable = new GifDrawable(raw);
							imageView2.setImageDrawable(drawable);
							imageView2.setType(GifImageView.ImageType.GIF);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 无数据或不是 GIF 时按普通图片加载
					ImageLoaderHelper.displayImage2(url, imageView2);
					imageView2.setType(GifImageView.ImageType.PNG);
				}
			});
			
			imageView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});

			pages.add(imageView);
		}

		viewPager.setGestureImages(imageViews);
		return pages;
	}

	private void setupPager() {
		pageText = (TextView)findViewById(R.id.text_page);
				
		// With one image or none the counter is hidden; otherwise it shows a 1-based position. For
		// example, startPosition 2 with 5 images reads 3/5.
		if(imageCount <= 1) {
			pageText.setVisibility(View.GONE);
		} else {
			pageText.setVisibility(View.VISIBLE);
			pageText.setText((startPosition+1) + "/" + imageCount);
		}

		// Looked up before buildPages runs, because buildPages calls setGestureImages on it.
		viewPager = (MyViewPager)findViewById(R.id.web_image_viewpager);
		viewPager.setPageMargin(20);
		ImagePagerAdapter adapter = new ImagePagerAdapter(buildPages());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageText.setText((position+1) + "/" + imageCount);
				// imageViews uses the same positions as the pages, so this resets the image that
				// just came into view.
				imageViews[position].reset();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is already in place while the base class's onCreate
		// runs.
		skipStatusBar = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_showimg);
		setPageTag("ShowWebImageActivity");
		
		readIntent();
		setupPager();
	}

	@Override
	protected void onDestroy() {
		if(imageViews != null) {
			imageViews = null;
		}
		super.onDestroy();
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private List<View> pages;

		public ImagePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Adds the prebuilt page at child index 0 and returns that view itself as the key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		/**
		 * POSITION_NONE tells ViewPager that every item's position has changed, so pages are
		 * rebuilt after a data-set change.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}

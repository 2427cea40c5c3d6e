/*
 * Shows the launch-screen ad from the cached launch-ad info, with a skip countdown. The countdown
 * lasts show_duration + 1 seconds and moves to MainActivity near its end unless isAdActive was
 * cleared. The poster is loaded from a local file named by a hash of the image URL. Only when that
 * file decodes is the current time stored in prefs and the image shown. Tapping the poster with a
 * detail URL opens MainActivity with the web page on top; tapping the countdown goes straight to
 * MainActivity.
 */
package com.elmetia.pp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.prefs.PrefsProvider;
import com.umeng.analytics.MobclickAgent;

import lib.date.util.DateUtils;
import common.hash.util.HashUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public class PosterActivity extends BaseActivity {

	private ImageView posterView;
	
	private TextView  skipText;
	
	private PosterCountDownTimer countDownTimer;
	
	/**
	 * Cleared on either tap, so onTick cannot start MainActivity a second time after the user has
	 * already left.
	 */
	private boolean isAdActive = true;

	@SuppressLint("NewApi")
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_poster:
			String detail = AppApplication.getInstance().dataCacheManager.
					baseInfo.getApp_launch_ad().getDetail_url();
			// With a blank detail URL, the tap does nothing and the countdown keeps running.
			if(!StringUtils.isBlank(detail)){
				
				MobclickAgent.onEvent(this, getString(R.string.launch_screen_ad_tap));
				
				this.isAdActive = false;
				
			    // startActivities stacks MainActivity under the web page, so backing out of the
			    // web page lands in MainActivity rather than leaving the app.
			    Intent[] intents = {new Intent(this, MainActivity.class), new Intent(this, WebWithShareActivity.class)};
			    intents[1].putExtra("ext_normal1", detail);
			    startActivities(intents);

				finish();
			}
			break;
		case R.id.tv_counttime:
			isAdActive = false;
			
			MobclickAgent.onEvent(this, getString(R.string.launch_screen_ad_ignore));
			
			startActivity(new Intent(this, MainActivity.class));
			
			finish();
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.statusBarColor = R.color.black;
		super.skipStatusBar = true;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_poster);
		setPageTag("PosterActivity");
		
		skipText = (TextView) findViewById(R.id.tv_counttime);
		// One second is added to the duration: a show_duration of 3 gives 4000 ms with 1000 ms
		// ticks, and the constructor first shows "4s".
		countDownTimer = new PosterCountDownTimer(
				(AppApplication.getInstance().dataCacheManager.baseInfo.
						getApp_launch_ad().getShow_duration() + 1) * 1000, 
						1000);
		countDownTimer.start();
		
		posterView = (ImageView) findViewById(R.id.iv_poster);
		
		// decodeFile returns null when the file is missing or can't be decoded; in that case
		// nothing is shown, no time is stored, and only the countdown runs.
		String name = HashUtils.hash(AppApplication.getInstance().dataCacheManager.
				baseInfo.getApp_launch_ad().getImage_url()) + ".png";
		
		String path = "/data/data/com.elmetia.pp/Files/Advance/Poster/" + name;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if(bitmap != null){
			// The current time is written to "LaunchAdNextShowTime" only when the poster is
			// actually shown.
			PrefsProvider.getInstance().putLong(
					"LaunchAdNextShowTime",
					DateUtils.currentTime());				
			posterView.setImageBitmap(bitmap);
			
			MobclickAgent.onEvent(this, getString(R.string.launch_screen_ad_show));
		}
	}

	/**
	 * 广告倒计时
	 * */
	class PosterCountDownTimer extends CountDownTimer{

		public PosterCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			skipText.setText(millisInFuture / 1000 + "s\n跳过");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			skipText.setText(millisUntilFinished / 1000 + "s\n跳过");
			LogUtils.info(millisUntilFinished + "");
			// With integer division, any remainder under 2000 ms (e.g. 1999 / 1000 = 1) starts
			// MainActivity. onFinish is empty, so this is the only automatic exit.
			if(millisUntilFinished / 1000 <= 1 && isAdActive ){
				startActivity(new Intent(PosterActivity.this, MainActivity.class));
				finish();
			}
		}

		@Override
		public void onFinish() {
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling stops further ticks after the activity is gone, so onTick cannot start
		// MainActivity again.
		if(this.countDownTimer != null){
			this.countDownTimer.cancel();
			this.countDownTimer = null;
		}
	}
	
}

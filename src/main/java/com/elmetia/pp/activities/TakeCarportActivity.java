/*
 * Camera screen that records a photo of the parking spot, with a locked portrait orientation and a
 * white title bar. TakeCarportView reports progress to resultCallback2 by code: 1001 for a failed
 * save, 1002 for disabled camera permission, 1003 when saving starts and 1004 when the photo is
 * saved. After 1004, FindCarActivity and this screen close. setupStatusBar colours the status bar
 * according to the API level, and the shutter is re-enabled on every resume.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.views.TakeCarportView;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;

// 拍照找车
public class TakeCarportActivity extends BaseActivity {
	public TakeCarportView carportView;

	/**
	 * After a failure (1001) the shutter is re-enabled so the user can retry; it stays disabled
	 * while the permission is missing. The loading dialog shown on 1003 is dismissed on 1004.
	 */
	TakeCarportView.ResultCallback resultCallback2 = new TakeCarportView.ResultCallback() {
		@Override
		public void onResult(int resultCode, Object xStart) {
			switch (resultCode) {
			case 1001:
				showToastText("车位照片记录失败，请重新记录");
				carportView.setShutterBtnEnable(true);
				break;

			case 1002:
				carportView.setShutterBtnEnable(false);
				showToastText("相机权限已被禁用");
				break;
			case 1003:
				showLoading(R.string.save_photo_prompt);
				break;
			case 1004:
				dismissLoading();
				LogUtils.log("拍照找车标记车位");
				showToastText("车位照片已记录");
				ActivityStack.getInstance().finishActivity(FindCarActivity.class);
				finish();
				break;
			}
		}
	};

	StatusBarHelper statusBarTint = null;

	private void initView() {
		initHeader();
		titleText.setText("拍照找车");
		leftButton.setImageResource(R.drawable.pp_back_gray_selector);
		titleText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
		titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white));
		carportView = (TakeCarportView) findViewById(R.id.takeCarportView);
		carportView.setResultCallBack(resultCallback2);
		carportView.setShutterMarginBottom(getResources().getDimensionPixelSize(R.dimen.pp_70dp));
		carportView.setPreview(true);
	}

	private void setupStatusBar() {
		// On API 19 and above the translucent-status flag is set first. On 21 and above it is
		// cleared again, the layout extends under the status bar, and the bar is painted solid
		// grey. Older versions get the same grey through StatusBarHelper's tint.
		if (Build.VERSION.SDK_INT >= 19) {
			setFullscreenFlag(true);
		}

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
		} else {
			statusBarTint = new StatusBarHelper(this);
			statusBarTint.setStatusBarTintEnabled(true);
			statusBarTint.setStatusBarTintColor(ResourceHelper.getColor(R.color.color_B2B2B2));
		}
	}

	/**
	 * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, leaving the window's other flags
	 * unchanged, then writes the attributes back.
	 */
	@TargetApi(19)
	private void setFullscreenFlag(boolean enabled) {
		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		if (enabled) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		window.setAttributes(winParams);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is in place while the base class's onCreate runs; this
		// screen styles the status bar itself in setupStatusBar.
		skipStatusBar = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_takecarport);
		setPageTag("TakeCarportActivity");
		setupStatusBar();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
	}

	@Override
	protected void onResume() {
		// Re-enabled on every return to the screen, including after a 1002 permission result had
		// disabled it.
		super.onResume();
		carportView.setShutterBtnEnable(true);
	}
}

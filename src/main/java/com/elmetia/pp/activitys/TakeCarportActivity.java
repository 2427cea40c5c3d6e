/*
 * Shows a full-screen camera preview for photographing a parking spot, with a capture button, a
 * two-step guide overlay shown until the user taps through it, and a popup menu of other ways to
 * record the spot. onCreate sizes the preview to the screen and records the height-to-width ratio
 * that startPreview hands to CameraManager along with the view's texture. The activity's handler
 * is registered with the application object, and handleMessage reacts to numeric codes: 1000 opens
 * the main screen, 1001 and 1003 change whether capture is allowed, and 1004 shows a permission
 * alert.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.prefs.PrefStore;
import com.elmetia.pp.camera.CameraManager.CameraOpenCallback;
import com.elmetia.pp.camera.CameraManager;
import com.elmetia.pp.cameras.previews.CameraTextureView;
import lib.display.util.ScreenUtils;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.views.MenuPopup;

public class TakeCarportActivity extends BaseActivity implements CameraOpenCallback {
	private CameraTextureView cameraView = null;
	/**
	 * Stays -1 until onCreate sets it from the screen size.
	 */
	float previewRatio = -1;
	private ImageView captureButton;
	private RelativeLayout guideLayout;
	private ImageView guideImage,guideImageSecond;
	private MenuPopup popupMenu;

	/**
	 * Every message dismisses the progress dialog first. 1003 turns off capture for good, while
	 * 1001 enables it again so the user can retry.
	 */
	@Override
	protected final void handleMessage(Message msg) {
		super.handleMessage(msg);
		dismissDialog();
		switch (msg.what) {
		case 1000:
			ToastHelper.show(this, "车位照片已记录");
			startActivity(new Intent(this, MainActivity.class));
			break;
		case 1001:
			ToastHelper.show(this, "车位照片记录失败，请重新记录");
			captureButton.setEnabled(true);
			break;

		case 1003:
			captureButton.setEnabled(false);
			ToastHelper.show(this, "相机权限已被禁用");
			break;
		case 1004:
			this.showAlertById(R.string.permission_camera_alter);
			break;
		default:
			break;
		}
	}

	/**
	 * Called through CameraOpenCallback; it uses previewRatio, so it relies on onCreate having
	 * run.
	 */
	@Override
	public final void startPreview() {
		SurfaceTexture st = cameraView.getPreviewTexture();
		CameraManager.getInstance().startPreview(st, previewRatio);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_capture:
			// Disabled before taking the picture so repeated taps cannot start more shots; it
			// comes back on a 1001 message or in onResume.
			captureButton.setEnabled(false);
			CameraManager.getInstance().takePicture();
			break;

		case R.id.right_icon:// 跳转到其他的方法，比如拍照
			if (popupMenu != null && popupMenu.isShowing()) {
				popupMenu.dismissMenu();
			} else
				popupMenu.show(titleBar, ScreenUtils.getStatusBarHeight(this) + getResources().getDimensionPixelOffset(R.dimen.title_height));
			break;
		case R.id.guide_layout://点击后，引导界面消失
			// Tapping the overlay walks two steps: the first image gives way to the second, then
			// everything hides. The prompt flag is cleared at either step, so leaving after the
			// first tap still skips the guide next time.
			if (guideImage.getVisibility() == View.VISIBLE){
				guideImage.setVisibility(View.GONE);
				guideImageSecond.setVisibility(View.VISIBLE);
				PrefStore.getInstance().putBoolean("TakePicPrompt", false);
			}else if(guideImageSecond.getVisibility() == View.VISIBLE){
				guideImageSecond.setVisibility(View.GONE);
				guideLayout.setVisibility(View.GONE);
				PrefStore.getInstance().putBoolean("TakePicPrompt", false);
			}
			break;
		
		case R.id.iv_parking://记录车位
			intent.setClass(this, FindCarActivity.class);
			// FindCarActivity gets 2 for the parking option and 1 for the photo option in the same
			// extra.
			intent.putExtra("ext_normal1", 2);
			startActivityAndFinish(intent,true);
			break;
		case R.id.iv_taking_picture://照相记录车位
			intent.setClass(this, FindCarActivity.class);
			intent.putExtra("ext_normal1", 1);
			startActivityAndFinish(intent,true);
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_carport);
		initViews();
		titleBar.setBackgroundColor(getResources().getColor(R.color.title_bg1));
		titleView.setText("记录车位");
		// The extra defaults to true, so the other-ways text shows unless the caller passes false.
		if (getIntent().getBooleanExtra("ext_normal1", true)) {
			rightText.setVisibility(View.VISIBLE);
			rightText.setText("其它方式");
		}

		captureButton = (ImageView) findViewById(R.id.btn_capture);
		guideImage = (ImageView) findViewById(R.id.iv_taking_picture_tip);
		guideImageSecond = (ImageView) findViewById(R.id.iv_parking_tip);
		guideLayout = (RelativeLayout) findViewById(R.id.guide_layout);
		if(PrefStore.getInstance().getBoolean("TakePicPrompt", true)){
			guideImage.setVisibility(View.VISIBLE);
			guideLayout.setVisibility(View.VISIBLE);
		}

		cameraView = (CameraTextureView) findViewById(R.id.camera_preview);

		popupMenu = new MenuPopup(this);

		// 预览区铺满屏幕，并按屏幕宽高比设置预览比例
		ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
		Point temp = ScreenUtils.getScreenSize(this);
		layoutParams.width = temp.x;
		layoutParams.height = temp.y;
		temp = ScreenUtils.getScreenSize(this);
		// Example: a 1080 by 1920 screen gives 1920 / 1080, about 1.78.
		previewRatio = (float)temp.y / (float)temp.x;
		cameraView.setLayoutParams(layoutParams);
		AppApplication.getInstance().registerHandler(handler);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables capture each time the screen returns, including after a 1003 message disabled
		// it.
		captureButton.setEnabled(true);
	}
}

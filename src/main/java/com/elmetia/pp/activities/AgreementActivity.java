/*
 * Decides whether the app may proceed by checking a stored "first_in" preference. On first launch
 * it shows a privacy dialog. Only after the user accepts does it pre-initialize the Umeng SDK with
 * manifest meta-data, record consent and open WelcomeActivity; declining just closes the screen.
 * Later launches skip the dialog and go straight to WelcomeActivity. The window is made
 * full-screen and immersive before any content is laid out.
 */
package com.elmetia.pp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.elmetia.pp.R;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.strategies.PrivacyDialog;
import com.umeng.commonsdk.UMConfigure;

import lib.text.util.StringUtils;

public class AgreementActivity extends Activity {

  /**
   * 启用沉浸模式，隐藏状态栏和导航栏
   */
  private void enableImmersiveDisplay() {
    // 沉浸模式，兼容刘海屏，全屏显示
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // The cutout mode is written onto the window's own attributes object, letting content extend
      // into the cutout area on the short edges of the screen.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Plain SYSTEM_UI_FLAG_IMMERSIVE (not sticky) keeps both bars hidden until the user swipes
      // them back in.
      int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE;
      getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {    
    // Runs before super.onCreate and setContentView, so the cutout mode and UI flags are in place
    // before the first layout.
    enableImmersiveDisplay();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_agreement);
    // 沉浸式状态栏：透明状态栏、浅色状态栏文字、透明导航栏
    ImmersionBar
      .with(this)
      .fitsSystemWindows(false)
      .statusBarColor(R.color.transparent)
      .statusBarDarkFont(false)
      .transparentNavigationBar()
      .init();

    // A missing or empty "first_in" means consent was never recorded; any non-empty value (the
    // accept path writes "1") skips the dialog.
    if(StringUtils.isEmpty(PrefsProvider.getInstance().getString("first_in", ""))){
        PrivacyDialog pri = new PrivacyDialog(this);
        // The first listener declines: it only finishes, leaving "first_in" unset so the dialog
        // returns on the next launch.
        pri.show("感谢您信任并使用PP停车\nPP停车非常重视您的隐私保护和个人信息保护。在您使用PP停车提供的服务前，请务必认真阅读《PP停车用户协议》及《PP停车隐私权政策》全部条款，您同意并接受全部协议条款及政策后方可使用PP停车提供的服务。\n我们一如既往以用户至上的服务态度，采取行业领先的安全防护措施来保护您在使用PP停车服务的安全性。我们会根据您使用服务的具体功能收集使用信息（可能会涉及地理位置用于导航、设备用于界面适配、相册用于停车场找车等信息以提供相关服务）。未经您授权PP停车不会向任何第三方提供您的信息。\n您可以阅读完整版的《PP停车用户协议》及《PP停车隐私权政策》进行了解。\n",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {finish();}
                        },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String appkey = WelcomeActivity.getMetaData(AgreementActivity.this, "UMENG_APPKEY");
                        String channel = WelcomeActivity.getMetaData(AgreementActivity.this, "UMENG_CHANNEL");
                        // SDK pre-initialization happens only here, after acceptance, using the
                        // app key and channel read from manifest meta-data.
                        UMConfigure.preInit(AgreementActivity.this, appkey, channel);
                        PrefsProvider.getInstance().putString("first_in", "1");
                        startActivity(new Intent(AgreementActivity.this, WelcomeActivity.class));
                        finish();
                    }
                });
    } else {
      // Consent was already recorded, so the dialog is bypassed.
      startActivity(new Intent(AgreementActivity.this, WelcomeActivity.class));
      finish();
    }

  }
}

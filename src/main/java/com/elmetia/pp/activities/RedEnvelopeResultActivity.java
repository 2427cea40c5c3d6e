/*
 * Shows the result of a red-envelope trade. It takes a WalletTrade from the launching intent and
 * lays out a header image scaled to the screen width, with a round icon straddling the header's
 * lower edge. The trade value is printed each time the screen resumes. The same resume step may
 * trigger the version-evaluation dialog. Its two buttons either open WeChat through the
 * application's shared WeChat API or move to RedEnvelopeList, and back navigation reports result
 * code 1000 to the caller.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.models.WalletTrade;
import com.elmetia.pp.prefs.PrefsProvider;

public class RedEnvelopeResultActivity extends BaseActivity {
    public final String tag = "RedEnvelopeResultActivity";
    private ImageView circleIconView;
    private ImageView titleBgView;
    private TextView moneyView;
    private WalletTrade walletTrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_redenvelope_result);

        setPageTag(tag);
        lightTitleStyle = false;

        // onResume dereferences this object, so the launching intent must carry a WalletTrade
        // under "ext_normal1".
        walletTrade = (WalletTrade) getIntent().getSerializableExtra("ext_normal1");

        initViews();

        // Registering during creation puts the WeChat API in place before any tap can reach
        // openWeChatApp, which reads dataCacheManager.wxApi.
        AppApplication.getInstance().dataCacheManager.registerWxApi();
    }

    private void initViews() {

        initHeader();
        titleLayout.setBackgroundColor(getResources().getColor(
                R.color.color_D04B3C));
        titleText.setText("");

        circleIconView = (ImageView) findViewById(R.id.iv_circleIcon);
        titleBgView = (ImageView) findViewById(R.id.iv_titleBg);
        moneyView = (TextView) findViewById(R.id.tv_money);

        // The height is 15/48 of the screen width, cast down to int: a 1080-pixel-wide screen
        // gives 337 from 337.5.
        RelativeLayout.LayoutParams titleBgLayout = new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(this),
                (int) ((float) 15 / 48 * ScreenUtils
                        .getScreenWidth(this)));
        titleBgView.setLayoutParams(titleBgLayout);

        int circleIconWidth = getResources().getDimensionPixelSize(
                R.dimen.DIMEN_150PX);

        // 圆形图标居中并压在标题背景的下边缘上
        RelativeLayout.LayoutParams circleIconLayout = new RelativeLayout.LayoutParams(
                circleIconWidth, circleIconWidth);
        circleIconLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin is the header height minus half the icon size. With a 337-pixel header
        // and a 150-pixel icon that is 337 - 75 = 262, which puts the icon's centre line on the
        // header's bottom edge.
        circleIconLayout.setMargins(0, (int) (titleBgLayout.height - circleIconWidth / 2.0F), 0, 0);
        circleIconView.setLayoutParams(circleIconLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the amount and the dialog check repeat after returning
        // from RedEnvelopeList or WeChat. The value is divided by 100 before formatting.
        moneyView.setText(DistanceFormatter.format(walletTrade.getValue() / 100, ""));
        showEvaluateDialog();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_openWx:
                openWeChatApp("com.tencent.mm");
                break;
            case R.id.tv_redEnvelopeRecorder:
                startIntent(new Intent(this, RedEnvelopeList.class), false);
                break;
            default:
                break;
        }
    }

    // 跳转微信
    private void openWeChatApp(String pkgName) {
        if (AppApplication.getInstance().dataCacheManager.wxApi.isWXAppInstalled()) {
            AppApplication.getInstance().dataCacheManager.wxApi.openWXApp();
        } else {
            showToastText(getString(R.string.pp_um_prompt_install_wechat));
        }
    }

    private void showEvaluateDialog() {
        String verName = PrefsProvider.getInstance().getString(
                "AppCurrentVerName", "");
        boolean isOpenEvaluteDialog = PrefsProvider.getInstance().getBoolean(
                "IsOpenEvaluteDialog", false);
        // The dialog check runs only when the stored flag is true and the stored version name
        // differs from the one NetworkUtils.getVersionName reports.
        if (isOpenEvaluteDialog
                && !verName.equals(NetworkUtils.getVersionName(this))) {
            dialogStrategy.checkVersionEvaluate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoading();
    }

    @Override
    public void onBackPressed() {
        // The result code has to be set before super.onBackPressed finishes the activity, or the
        // caller would not receive 1000.
        setResult(1000);
        super.onBackPressed();
    }
}

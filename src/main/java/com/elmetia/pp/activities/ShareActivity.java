/*
 * Presents the app's share panel. Each of the four share icons calls shareByIconId with the same
 * title and content strings and the rectangular app icon, and a completed share to "wechat_moment"
 * shows a toast.
 */
package com.elmetia.pp.activities;

import android.os.Bundle;
import android.view.View;

import com.elmetia.pp.R;

public class ShareActivity extends BaseActivityWithShare {
    public String shareChannel = "wechat_moment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share);
        setPageTag("ShareActivity");

        initHeader();
        titleText.setText(getString(R.string.pp_about_share));

        // ll_container is looked up inside ll_share, and its background is set to the page colour.
        View rootLayout = findViewById(R.id.ll_share).
                findViewById(R.id.ll_container);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.pp_page_bg));
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shareByWeChat://微信好友
            case R.id.iv_shareByWeFriend://微信朋友圈
            case R.id.iv_shareByQQ://QQ好友
            case R.id.iv_shareBySinaWeibo://微博
                // The tapped view's id is passed to shareByIconId, so one call serves all four
                // icons.
                shareByIconId(v.getId(),
                        getString(R.string.pp_share_title),
                        getString(R.string.pp_share_content),
                        "", "", R.drawable.pp_icon_rect
                );
                break;
        }
    }

    @Override
    public void onShareComplete(String platform) {
        // Only "wechat_moment" completions get the toast; other platforms finish without one.
        if (platform.equals("wechat_moment")) {
            showToastText("");
        }
    }

    @Override
    public void onShareCancel(String platform) {

    }

}

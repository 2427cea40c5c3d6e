/*
 * Shows a web page from originUrl with a share popup. The title starts as startUrl and is replaced
 * by pageTitle when the page loads, if that is not empty. QQ and Weibo share at once, while the
 * WeChat targets first load a thumbnail from socialShareUrl and finish in onBitmapReady.
 */
package com.elmetia.pp.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.util.WebBridge.WebCallback;
import com.elmetia.pp.strategies.ThumbnailLoader;

import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public class WebWithShareActivity extends BaseActivityWithWebView implements WebCallback,
        ThumbnailLoader.BitmapCallback
{
    /**
     * Layout the share popup is anchored to.
     */
    private RelativeLayout payResultLayout;
    private ThumbnailLoader shareHelper;
    /**
     * WeChat button whose thumbnail is loading, checked in onBitmapReady.
     */
    private int shareTargetId;

    private void initShareHelper()
    {
        shareHelper = new ThumbnailLoader(this);
        shareHelper.setCallback(this);
    }

    @Override
    protected void onPageLoaded()
    {
        if (!StringUtils.isEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        }
    }

    /**
     * Left empty, so the web view keeps its layout height.
     */
    @Override
    protected void adjustWebViewHeight(int height)
    {

    }

    @Override
    protected void showErrorState()
    {
        // Only the web view is hidden. The header stays visible.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onShareComplete(String platform)
    {

    }

    @Override
    public void onShareCancel(String platform)
    {

    }

    @Override
    public void onBitmapReady(Bitmap bitmap)
    {
        // Only the two WeChat ids finish a share, and both pass pageTitle as the title.
        if (shareTargetId == R.id.iv_shareByWeChat) {
            /* 分享到微信好友 */
            shareByIconIdWithBitmap(shareTargetId, pageTitle, shareUrl, currentUrl, socialShareUrl, bitmap);
        } else if (shareTargetId == R.id.iv_shareByWeFriend) {
            /* 分享到微信朋友圈 */
            shareByIconIdWithBitmap(shareTargetId, pageTitle, shareUrl, currentUrl, socialShareUrl, bitmap);
        }
    }

    @Override
    protected void initView()
    {
        super.initView();

        payResultLayout = (RelativeLayout) findViewById(R.id.llPayResult);

        // The page loads during initView, so originUrl must be set before onCreate calls initView.
        loadOriginUrl(originUrl);
    }

    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.head_ibtn_right:
            popStrategy.showShare(payResultLayout, null);
            break;
        case R.id.iv_shareByQQ:
        case R.id.iv_shareBySinaWeibo:
            try {
                shareByIconId(v.getId(), pageTitle, shareUrl, currentUrl, socialShareUrl, R.drawable.pp_icon_rect);
                popStrategy.dismiss();
            } catch (Exception e) {
                LogUtils.logError(e.toString());
            }
            break;
        case R.id.iv_shareByWeChat:
        case R.id.iv_shareByWeFriend:
            // Saved so onBitmapReady knows which WeChat target to share to once the thumbnail
            // arrives.
            shareTargetId = v.getId();
            popStrategy.dismiss();
            if (checkNetwork()) {
                shareHelper.setShowLoading(true);
                shareHelper.loadThumbnail(socialShareUrl);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        setPageTag("WebWithShareActivity");
        // startUrl is the title until onPageLoaded sets a non-empty pageTitle.
        pageTitle = startUrl;
        finishAfterLogin = false;
        /* 初始化界面元素 */
        initView();
        // 初始化分享弹出方案
        initPopStrategy();
        // 初始化分享缩略图加载
        initShareHelper();
    }
}

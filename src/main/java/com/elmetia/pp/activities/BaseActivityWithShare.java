/*
 * Shares a titled link to QQ, Sina Weibo, WeChat chat or WeChat moments, and reports the outcome
 * to the overridable onShareComplete and onShareCancel hooks. Both shareByIconId entry points
 * check the network and ignore a share that comes within 2000 ms of the last one. They then cut
 * the text to 100 characters and dispatch on the clicked icon id. They differ only in whether the
 * WeChat thumbnail comes from a drawable resource or a given bitmap. QQ and Weibo go through
 * ShareSDK with shareListener, while WeChat goes through the application's wxApi after msgHandler
 * is registered with the application. lastSharePlatform names the target of the latest share and
 * is passed to the hooks.
 */
package com.elmetia.pp.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.HashMap;

import common.device.util.NetworkUtils;
import com.elmetia.pp.util.BitmapUtil;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

public abstract class BaseActivityWithShare extends BaseActivity {
    /**
     * Starts at 0, so the first share always passes the 2000 ms check.
     */
    private long lastShareTime;
    public String lastSharePlatform = "wechat_moment";

    /**
     * Each callback forwards the platform to msgHandler: 1000 for complete, 1005 for cancel and
     * 4001 for error. The outcome is then handled in handleMsg.
     */
    PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.log("share：" + platform.getName() + "==>onCanle");
            Handler handler = BaseActivityWithShare.this.msgHandler;
            handler.sendMessage(handler.obtainMessage(1005, platform));
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtils.log("share：" + platform.getName() + "==>onComplete");
            Handler handler = BaseActivityWithShare.this.msgHandler;
            handler.sendMessage(handler.obtainMessage(1000, platform));
        }

        @Override
        public void onError(Platform platform, int i, Throwable th) {
            LogUtils.log("share：" + platform.getName() + "==>onError");
            LogUtils.log(th.getMessage());
            Handler handler = BaseActivityWithShare.this.msgHandler;
            handler.sendMessage(handler.obtainMessage(4001, platform));
        }
    };

    public void onShareCancel(String str) {
    }

    public void onShareComplete(String str) {
    }

    @Override
    protected void handleMsg(Message message) {
        super.handleMsg(message);
        int i = message.what;
        // 1000 calls onShareComplete and 1005 calls onShareCancel. 4001 shows a toast only when
        // the failing platform is Sina Weibo, and any other code does nothing beyond super.
        if (i != 1000) {
            if (i != 1005) {
                if (i == 4001) {
                    Object obj = message.obj;
                    if (obj != null && ((Platform) obj).getName().equals(SinaWeibo.NAME)) {
                        showToastText("新版微博暂不支持分享");
                        return;
                    }
                    return;
                }
                return;
            }
            onShareCancel(this.lastSharePlatform);
            return;
        }
        onShareComplete(this.lastSharePlatform);
    }

    public void shareByIconId(int iconId, String title, String text, String url, String imageUrl, int thumbRes) {
        if (!checkNetwork()) {
            return;
        }
        // Example: a second tap 1500 ms after a share is dropped without any message.
        // lastShareTime is updated only when a share goes ahead.
        if (System.currentTimeMillis() - this.lastShareTime > 2000) {
            this.lastShareTime = System.currentTimeMillis();
            // Text longer than 100 characters is cut to its first 100; for example, 150 characters
            // become 100.
            if (!StringUtils.isBlank(text) && text.length() > 100) {
                text = text.substring(0, 100);
            }
            switch (iconId) {
                case R.id.iv_shareByQQ:
                    shareToQQ(title, text, url, imageUrl);
                    return;
                case R.id.iv_shareBySinaWeibo:
                    shareToWeibo(title, text, url, imageUrl);
                    return;
                case R.id.iv_shareByWeChat:
                    // The WeChat icon sends with toChat true, which is scene 0. The WeFriend icon
                    // sends with toChat false, which is scene 1 and recorded as "wechat_moment".
                    shareToWeChatWithIcon(title, text, true, url, thumbRes);
                    return;
                case R.id.iv_shareByWeFriend:
                    shareToWeChatWithIcon(title, text, false, url, thumbRes);
                    return;
                default:
                    return;
            }
        }
    }

    public void shareByIconIdWithBitmap(int iconId, String title, String text, String url, String imageUrl, Bitmap bitmap) {
        if (!checkNetwork()) {
            return;
        }
        // Same throttle and truncation as shareByIconId. Only the WeChat branches differ: they
        // pass the given bitmap as the thumbnail.
        if (System.currentTimeMillis() - this.lastShareTime > 2000) {
            this.lastShareTime = System.currentTimeMillis();
            if (!StringUtils.isBlank(text) && text.length() > 100) {
                text = text.substring(0, 100);
            }
            switch (iconId) {
                case R.id.iv_shareByQQ:
                    shareToQQ(title, text, url, imageUrl);
                    return;
                case R.id.iv_shareBySinaWeibo:
                    shareToWeibo(title, text, url, imageUrl);
                    return;
                case R.id.iv_shareByWeChat:
                    shareToWeChat(title, text, true, url, bitmap);
                    return;
                case R.id.iv_shareByWeFriend:
                    shareToWeChat(title, text, false, url, bitmap);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Mob SDK initialisation and WeChat API registration happen here, before any share method
        // can be called.
        initMobSdk();
        AppApplication.getInstance().dataCacheManager.registerWxApi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void shareToQQ(String title, String text, String url, String imageUrl) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(title);
        shareParams.setTitleUrl(url);
        shareParams.setText(text);
        shareParams.setImageUrl(imageUrl);
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        platform.setPlatformActionListener(this.shareListener);
        platform.SSOSetting(false);
        // Set before share so the listener's callbacks report "qq_name" to the hooks.
        this.lastSharePlatform = "qq_name";
        platform.share(shareParams);
    }

    public void shareToWeChatWithIcon(String title, String text, boolean toChat, String url, int thumbRes) {
        if (AppApplication.getInstance().dataCacheManager.wxApi.isWXAppInstalled()) {
            AppApplication.getInstance().setHandler(this.msgHandler);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
            // A chat message carries the title and the description; a moments post carries only
            // the title.
            if (toChat) {
                mediaMessage.title = title;
                mediaMessage.description = text;
            } else {
                mediaMessage.title = title;
            }
            Bitmap bitmap = BitmapUtil.decodeResource(this, thumbRes);
            // The resource is decoded, scaled to 150 by 150 and turned into thumbnail bytes. The
            // decoded bitmap is then passed to BitmapUtil.recycle.
            mediaMessage.thumbData = BitmapUtil.toByteArray(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
            BitmapUtil.recycle(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds is used as the transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = mediaMessage;
            req.scene = !toChat ? 1 : 0;
            this.lastSharePlatform = toChat ? "wechat" : "wechat_moment";
            AppApplication.getInstance().dataCacheManager.wxApi.sendReq(req);
            return;
        }
        showToastText(getString(R.string.pp_um_prompt_install_wechat));
    }

    public void shareToWeChat(String title, String text, boolean toChat, String url, Bitmap bitmap) {
        if (AppApplication.getInstance().dataCacheManager.wxApi.isWXAppInstalled()) {
            AppApplication.getInstance().setHandler(this.msgHandler);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
            if (toChat) {
                mediaMessage.title = title;
                mediaMessage.description = text;
            } else {
                mediaMessage.title = title;
            }
            // The given bitmap is converted as it is, with no scaling. It is then handed to
            // BitmapUtil.recycle, even when it is null.
            if (bitmap != null) {
                mediaMessage.thumbData = BitmapUtil.toByteArray(bitmap);
            } else {
                mediaMessage.thumbData = null;
            }
            BitmapUtil.recycle(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = mediaMessage;
            req.scene = !toChat ? 1 : 0;
            this.lastSharePlatform = toChat ? "wechat" : "wechat_moment";
            AppApplication.getInstance().dataCacheManager.wxApi.sendReq(req);
            return;
        }
        showToastText(getString(R.string.pp_um_prompt_install_wechat));
    }

    public void shareToWeibo(String title, String text, String url, String imageUrl) {
        // Goes ahead only when the Weibo package is installed. The text is the title followed
        // directly by the url, with no separator, and the text argument is not used.
        if (NetworkUtils.isAppInstalled(this, "com.sina.weibo")) {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setText(title + url);
            shareParams.setImageUrl(imageUrl);
            Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            platform.setPlatformActionListener(this.shareListener);
            platform.SSOSetting(false);
            this.lastSharePlatform = "sina_weibo";
            platform.share(shareParams);
            return;
        }
        showToastText(getString(R.string.pp_um_prompt_install_weboi));
    }
}

/*
 * Receives WeChat SDK callbacks: each incoming intent goes to the shared API object, which calls
 * onReq or onResp on this activity, and the activity finishes after either one. Responses become
 * message codes on the handler the application holds, if one is registered. WXPayEntryActivity
 * reuses this intent handling and overrides onResp.
 */
package com.elmetia.pp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elmetia.pp.AppApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录、分享（及签约页）的回调页：把结果转给 AppApplication.setHandler 登记的页面处理器，然后关闭。
 * 登录成功为 1000（obj 为 SendAuth.Resp）；分享成功 1000、取消 1005、失败 4001。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getInstance().dataCacheManager.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this callback rather than the
        // first one.
        setIntent(intent);
        AppApplication.getInstance().dataCacheManager.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Handler handler = AppApplication.getInstance().getHandler();
        if (handler != null) {
            if (resp instanceof SendAuth.Resp) {
                // Failed or cancelled logins send nothing, so the waiting page receives no message
                // for them.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    handler.sendMessage(handler.obtainMessage(1000, resp));
                }
            } else if (resp instanceof SendMessageToWX.Resp) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    handler.sendEmptyMessage(1000);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    handler.sendEmptyMessage(1005);
                } else {
                    handler.sendEmptyMessage(4001);
                }
            }
        }
        finish();
    }
}

/*
 * Reuses the parent's intent handling and overrides onResp to report payment responses only.
 */
package com.elmetia.pp.wxapi;

import android.os.Handler;

import com.elmetia.pp.AppApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付的回调页：以消息 1000 转给 AppApplication.setHandler 登记的页面处理器，
 * arg1 为 2001 成功、2003 取消、2002 失败，然后关闭。
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        Handler handler = AppApplication.getInstance().getHandler();
        // Other response types, or a missing handler, send nothing but still close the activity.
        if (handler != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any error other than OK or user cancel counts as a failure.
            int result = 2002;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = 2001;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = 2003;
            }
            handler.sendMessage(handler.obtainMessage(1000, result, 0));
        }
        finish();
    }
}

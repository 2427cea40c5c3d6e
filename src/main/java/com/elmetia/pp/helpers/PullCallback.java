/*
 * Handles the server reply for getUserMessages. A successful, non-blank body is saved on a new
 * thread by SaveTask. Anything else is forwarded as an error through NetHelper.
 */
package com.elmetia.pp.helpers;

import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.models.NetResult;

import lib.text.util.StringUtils;

class PullCallback implements NetResultListener {
    final NetHelper netHelper;
    final int future;
    final int index;
    final int category;
    final long messageId;

    PullCallback(NetHelper netHelper, int future, int index, int category, long messageId) {
        this.netHelper = netHelper;
        this.future = future;
        this.index = index;
        this.category = category;
        this.messageId = messageId;
    }

    @Override
    public void onResult(NetResult result) {
        // A new thread is used so that parsing and database writes never run on the caller's
        // thread.
        if (result.code == 1001 && !StringUtils.isBlank(result.result)) {
            Thread t = new Thread(new SaveTask(this, result));
            t.start();
        } else {
            netHelper.notifyError(result.code, result.message);
        }
    }
}

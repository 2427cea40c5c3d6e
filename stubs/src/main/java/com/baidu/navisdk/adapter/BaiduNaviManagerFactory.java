// Stand-in for the Baidu navigation SDK (no engine here): init reports success to its listener,
// TTS init does nothing, and a route plan is answered with message 8000 (route ready, open guidance).
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public class BaiduNaviManagerFactory {
    private static boolean inited;

    public static IBaiduNaviManager getBaiduNaviManager() {
        return new IBaiduNaviManager() {
            @Override
            public boolean isInited() {
                return inited;
            }

            @Override
            public void init(Context context, String sdcardRoot, String appFolder, INaviInitListener listener) {
                listener.initStart();
                inited = true;
                listener.initSuccess();
            }
        };
    }

    public static RoutePlanManager getRoutePlanManager() {
        return new RoutePlanManager();
    }

    public static TTSManager getTTSManager() {
        return new TTSManager();
    }

    public static class RoutePlanManager {
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
            handler.sendEmptyMessage(8000);
        }
    }

    public static class TTSManager {
        public void initTTS(Context context, String sdcardRoot, String appFolder, String appId) {
        }
    }
}

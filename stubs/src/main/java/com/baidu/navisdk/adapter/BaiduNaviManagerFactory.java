// Stand-in for the Baidu navigation SDK (no engine here): init reports success to its listener,
// TTS init does nothing, a route plan is answered with message 8000 (route ready, open guidance),
// and the guide manager shows the planned route as text until the guidance is ended.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class BaiduNaviManagerFactory {
    private static boolean inited;
    private static List<BNRoutePlanNode> plannedRoute;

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

    public static RouteGuideManager getRouteGuideManager() {
        return new RouteGuideManager();
    }

    public static TTSManager getTTSManager() {
        return new TTSManager();
    }

    public static class RoutePlanManager {
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extras, Handler handler) {
            plannedRoute = nodes;
            handler.sendEmptyMessage(8000);
        }
    }

    public static class RouteGuideManager {
        public interface OnNavigationListener {
            void onNaviGuideEnd();
        }

        private static OnNavigationListener guideListener;

        /** The guide view of the last planned route, or null when no route was planned. */
        public View onCreate(Activity activity, OnNavigationListener listener) {
            if (plannedRoute == null || plannedRoute.isEmpty()) {
                return null;
            }
            guideListener = listener;
            BNRoutePlanNode end = plannedRoute.get(plannedRoute.size() - 1);
            TextView view = new TextView(activity);
            view.setText("导航至 " + end.name + " (" + end.latitude + "," + end.longitude + ")");
            return view;
        }

        public void onBackPressed() {
            OnNavigationListener listener = guideListener;
            guideListener = null;
            plannedRoute = null;
            if (listener != null) {
                listener.onNaviGuideEnd();
            }
        }
    }

    public static class TTSManager {
        public void initTTS(Context context, String sdcardRoot, String appFolder, String appId) {
        }
    }
}

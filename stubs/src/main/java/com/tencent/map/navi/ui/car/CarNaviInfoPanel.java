// Stand-in for the Tencent navigation SDK's guidance info panel (shows nothing).
package com.tencent.map.navi.ui.car;

public class CarNaviInfoPanel {
    public void setOnNaviInfoListener(OnNaviInfoListener listener) {
    }

    public void setNaviInfoPanelConfig(NaviInfoPanelConfig config) {
    }

    public interface OnNaviInfoListener {
        void onBackClick();
    }

    public static class NaviInfoPanelConfig {
    }
}

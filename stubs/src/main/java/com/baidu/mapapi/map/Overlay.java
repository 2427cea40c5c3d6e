// Stand-in for the Baidu map SDK's overlay: something the map keeps until it is removed.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    private Bundle extraInfo;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}

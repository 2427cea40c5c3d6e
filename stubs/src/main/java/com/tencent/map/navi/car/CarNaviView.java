// Stand-in for the Tencent navigation SDK's guidance view (draws no map).
package com.tencent.map.navi.car;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.map.navi.ui.car.CarNaviInfoPanel;

public class CarNaviView extends View {
    public CarNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarNaviInfoPanel showNaviInfoPanel() {
        return new CarNaviInfoPanel();
    }

    /**
     * These lifecycle calls do nothing here, while the SDK's view passes them on to its map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}

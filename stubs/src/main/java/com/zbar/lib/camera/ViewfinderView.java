// Stand-in for the ZBar demo's viewfinder overlay (draws nothing).
package com.zbar.lib.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
    }
}

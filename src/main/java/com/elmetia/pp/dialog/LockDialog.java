/*
 * Shows a non-cancelable dialog, closed by its btn_sure button, with a lock image whose frame
 * animation the caller can restart. The content width is 80% of the screen, e.g. 864 px on a 1080
 * px screen.
 */
package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.elmetia.pp.R;

import lib.display.util.ScreenUtils;

public class LockDialog extends Dialog {
    ImageView lockView;

    public LockDialog(Context context,
                      int theme, int layoutId) {
        super(context, theme);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.3f;
        getWindow().setAttributes(windowParams);

        LayoutInflater factory = LayoutInflater.from(context);
        final View entryView = factory.inflate(layoutId, null);
        // Kept so startLockAnimation can reach the view's background after construction.
        this.lockView = entryView.findViewById(R.id.iv_lock);
        Button sureButton = entryView.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCancelable(false);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth((Activity) context) * 0.80);
        addContentView(entryView, layoutParams);
    }

    /**
     * Requires iv_lock's background to be an AnimationDrawable. start() does nothing on an
     * animation that is already running, so a running one is stopped first and each call replays
     * from the first frame.
     */
    public void startLockAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) lockView.getBackground();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        animationDrawable.start();
    }
}

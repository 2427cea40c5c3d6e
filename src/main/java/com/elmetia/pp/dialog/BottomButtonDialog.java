/*
 * Builds a bottom-anchored dialog around a caller-supplied layout that must contain btn_left,
 * btn_right and iv_close. Each of the three views cancels the dialog, and the two buttons then
 * pass the click to the caller's optional listener. The context is cast to Activity so the content
 * can be sized from the screen.
 */
package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.elmetia.pp.R;

import lib.display.util.ScreenUtils;

public class BottomButtonDialog extends Dialog {
    public BottomButtonDialog(Context context,
                              int theme, int layoutId,
                              final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        super(context, theme);
        // Dims the activity behind the dialog by 30%. Assigning flags with = replaces the window's
        // existing flags rather than adding to them.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.3f;
        getWindow().setAttributes(windowParams);
        getWindow().setWindowAnimations(R.style.AnimationPopBottomInOrOut);
        getWindow().setGravity(Gravity.BOTTOM);
        LayoutInflater factory = LayoutInflater.from(context);
        final View entryView = factory.inflate(layoutId, null);
        setCancelable(true);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        Activity activity = (Activity) context;
        layoutParams.width = ScreenUtils.getScreenWidth(activity);
        layoutParams.height = ScreenUtils.getScreenHeight(activity);
        Button leftButton = entryView.findViewById(R.id.btn_left);
        Button rightButton = entryView.findViewById(R.id.btn_right);
        ImageView closeImageView = entryView.findViewById(R.id.iv_close);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel runs before the caller's listener, so the listener sees a dialog that is
                // already closing. A null listener just closes it.
                BottomButtonDialog.this.cancel();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomButtonDialog.this.cancel();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomButtonDialog.this.cancel();
            }
        });
        // This overrides the setCancelable(true) above, so the back key and outside touches do not
        // close the dialog. The three views still do.
        setCancelable(false);

        layoutParams.width = ScreenUtils.getScreenWidth(activity);
        // Replaces the full-screen height set above. The content spans the full width and 60% of
        // the height, e.g. 1152 px on a 1920 px screen.
        layoutParams.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.6f);
        addContentView(entryView, layoutParams);
    }
}

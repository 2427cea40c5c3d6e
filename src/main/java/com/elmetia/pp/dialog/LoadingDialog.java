/*
 * Offers a static factory for a loading dialog with a rotating image and a tip message. It returns
 * a plain Dialog styled with loading_dialog, not a LoadingDialog instance.
 */
package com.elmetia.pp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.R;

public class LoadingDialog extends Dialog {
    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context, String tipMsg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        View imageAndTipTextLayout = LayoutInflater.from(context).inflate(R.layout.dlg_common_loading, null);
        RelativeLayout dialogView = imageAndTipTextLayout.findViewById(R.id.dialog_view);

        // 加载转动动画
        ImageView img = imageAndTipTextLayout.findViewById(R.id.img);
        // 提示文字
        TextView tipTextView = imageAndTipTextLayout.findViewById(R.id.tipTextView);

        // 使用ImageView显示动画
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // The rotation starts at creation, before the dialog is shown.
        img.startAnimation(operatingAnim);
        tipTextView.setText(tipMsg);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(cancelable);
        // The listener fires when the user cancels a cancelable dialog, or whenever cancel() is
        // called in code.
        loadingDialog.setOnCancelListener(cancelListener);

        // dialog_view, not the inflated root, becomes the content and is stretched to match the
        // window in both directions.
        loadingDialog.setContentView(dialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    protected LoadingDialog() {
        super(null);
    }

}

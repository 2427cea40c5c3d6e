/*
 * Builds a dimmed dialog from a caller-supplied layout that holds an optional message view and one
 * button, with a width of 80% of the screen. A view id of 0 skips that view, and empty text hides
 * it. The context must be an Activity, because it is cast to get the screen width.
 */
package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

/**
 * 自定义单按钮弹框
 */
public class SingleButtonDialog extends Dialog {

	/**
	 * 初始化对话框
	 * @param context
	 * @param theme
	 * @param layoutId 引用的布局ID
	 * @param msgId 信息ID
	 * @param msg 信息内容
	 * @param okButId 确定按钮ID
	 * @param okText OK按钮上文字
	 * @param listener 单击监听
	 * @param isCancelable 是否可取消
	 * @param ccl 取消监听
	 */
	public SingleButtonDialog(Context context, int theme, int layoutId, int msgId, String msg,
			int okButId, String okText, View.OnClickListener listener,
			boolean isCancelable, DialogInterface.OnCancelListener ccl) {
		super(context, theme);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Assigning flags replaces any window flags the theme had already set.
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.3F;
		getWindow().setAttributes(lp);
		LayoutInflater li = LayoutInflater.from(context);
		View layout = li.inflate(layoutId, null);
		if (msgId != 0) {
			TextView textView = (TextView)layout.findViewById(msgId);
			if (!StringUtils.isEmpty(msg)) {
				textView.setText(msg);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
		if (okButId != 0) {
			Button okButton = (Button)layout.findViewById(okButId);
			if (!StringUtils.isEmpty(okText)) {
				okButton.setText(okText);
				// cancel() runs before the listener, so any OnCancelListener set below also fires
				// when the button is pressed.
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SingleButtonDialog.this.cancel();
						if (listener != null)
							listener.onClick(v);
					}
				});
			} else {
				// With empty text, no click handler is attached, so listener is never called.
				okButton.setVisibility(View.GONE);
			}
		}
		
		setCancelable(isCancelable);
		if (ccl != null) {
			setOnCancelListener(ccl);
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// For example, a 1080 px wide screen gives (int)(0.8 × 1080) = 864 px.
		params.width = (int) (0.8 * ScreenUtils.getScreenWidth((Activity)context));
		addContentView(layout, params);
	}

}

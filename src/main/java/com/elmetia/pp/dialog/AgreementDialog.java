/*
 * Shows the notice text in the given layout with agree and disagree buttons; each button dismisses
 * the dialog first and then calls its listener when that listener is not null. The content is 85%
 * of the screen width.
 */
package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elmetia.pp.R;

import lib.display.util.ScreenUtils;

/**
 * 用户协议与隐私政策对话框：只能通过同意或不同意关闭。
 */
public class AgreementDialog extends Dialog {

	public AgreementDialog(Activity activity, int theme, int layoutId, String notice,
			final View.OnClickListener agreeListener, final View.OnClickListener noListener) {
		super(activity, theme);
		View layout = LayoutInflater.from(activity).inflate(layoutId, null);
		((TextView) layout.findViewById(R.id.tv_notice)).setText(notice);
		layout.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (agreeListener != null)
					agreeListener.onClick(v);
			}
		});
		layout.findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (noListener != null)
					noListener.onClick(v);
			}
		});
		// Not cancelable, so neither the back key nor a tap outside closes it; only the two
		// buttons do.
		setCancelable(false);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = (int) (0.85 * ScreenUtils.getScreenWidth(activity));
		addContentView(layout, params);
	}
}

/*
 * Extends the single-button dialog with a prompt line, a left button and a close icon: the parent
 * constructor sets up the layout, message and right button, and this class then finds the
 * remaining views by ID and fills or hides them. The three shorter constructors pass everything on
 * to the full one with the close icon disabled, and with gravity -1 or right background 0 where
 * they take no such argument. The left button and the close icon call cancel rather than dismiss,
 * so any cancel listener set on the dialog runs for them too.
 */
package com.elmetia.pp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmetia.pp.R;

import lib.text.util.StringUtils;

/**
 * 通用确认对话框：信息、提示、左右两个按钮，可带关闭图标。右按钮及信息由SingleButtonDialog处理。
 */
public class ConfirmDialog extends SingleButtonDialog {

	public ConfirmDialog(Context context, int theme, int layoutId, int msgId, String msg, int promptId, String prompt,
			int leftId, String leftText, View.OnClickListener l, int rightId, String rightText,
			View.OnClickListener r, boolean isCancelable, DialogInterface.OnCancelListener ccl) {
		this(context, theme, layoutId, msgId, msg, promptId, -1, prompt, leftId, leftText, l, rightId, 0, false,
				rightText, r, isCancelable, ccl);
	}

	public ConfirmDialog(Context context, int theme, int layoutId, int msgId, String msg, int promptId, String prompt,
			int leftId, String leftText, View.OnClickListener l, int rightId, int rightBg, String rightText,
			View.OnClickListener r, boolean isCancelable, DialogInterface.OnCancelListener ccl) {
		this(context, theme, layoutId, msgId, msg, promptId, -1, prompt, leftId, leftText, l, rightId, rightBg, false,
				rightText, r, isCancelable, ccl);
	}

	public ConfirmDialog(Context context, int theme, int layoutId, int msgId, String msg, int promptId, int gravity,
			String prompt, int leftId, String leftText, View.OnClickListener l, int rightId, String rightText,
			View.OnClickListener r, boolean isCancelable, DialogInterface.OnCancelListener ccl) {
		this(context, theme, layoutId, msgId, msg, promptId, gravity, prompt, leftId, leftText, l, rightId, 0, false,
				rightText, r, isCancelable, ccl);
	}

	/**
	 * gravity -1 keeps the prompt's gravity from the layout, rightBg 0 keeps the right button's
	 * background; an empty prompt or left text hides that view.
	 */
	public ConfirmDialog(Context context, int theme, int layoutId, int msgId, String msg, int promptId, int gravity,
			String prompt, int leftId, String leftText, final View.OnClickListener l, int rightId, int rightBg,
			boolean closeBtnEnabled, String rightText, View.OnClickListener r, boolean isCancelable,
			DialogInterface.OnCancelListener ccl) {
		super(context, theme, layoutId, msgId, msg, rightId, rightText, r, isCancelable, ccl);
		// The prompt, left button, right button and close icon IDs must exist in the layout; a
		// missing one gives null here and the calls that follow throw.
		TextView promptView = (TextView) findViewById(promptId);
		if (StringUtils.isEmpty(prompt)) {
			promptView.setVisibility(View.GONE);
		} else {
			promptView.setText(prompt);
			if (gravity != -1) {
				promptView.setGravity(gravity);
			}
		}
		Button leftButton = (Button) findViewById(leftId);
		if (StringUtils.isEmpty(leftText)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setText(leftText);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is cancelled before the listener runs, so the listener sees it
					// already closing.
					ConfirmDialog.this.cancel();
					if (l != null)
						l.onClick(v);
				}
			});
		}
		if (rightBg != 0) {
			// Only the background is replaced; the right button's text and click handling stay as
			// the parent set them.
			findViewById(rightId).setBackgroundResource(rightBg);
		}
		View closeView = findViewById(R.id.iv_close);
		// The close listener is attached even while the icon is hidden, but a GONE view cannot be
		// tapped.
		closeView.setVisibility(closeBtnEnabled ? View.VISIBLE : View.GONE);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.this.cancel();
			}
		});
	}
}

package com.elmetia.pp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

/**
 * 自定义双按钮弹框
 */
public class TwoButtonDialog extends Dialog {

	/**
	 * 初始化弹框
	 * @param context
	 * @param theme
	 * @param layoutId 引用的布局
	 * @param titleId 标题ID
	 * @param title 标题内容
	 * @param msgId 信息ID
	 * @param message 信息内容
	 * @param leftButId 左按钮ID
	 * @param leftText 左按钮上文字
	 * @param leftCmd 左按钮点击事件
	 * @param rightButId 右按钮ID
	 * @param rightText 右按钮上文字
	 * @param rightCmd 右按钮点击事件
	 * @param isCancelable
	 * @param cancelCmd 取消监听
	 */
	public TwoButtonDialog(Context context, int theme, int layoutId, int titleId, String title, int msgId, 
			String message, int leftButId, String leftText, View.OnClickListener leftCmd, 
			int rightButId, String rightText, View.OnClickListener rightCmd, 
			boolean isCancelable, DialogInterface.OnCancelListener cancelCmd) {
		this(context, theme, layoutId, titleId, title, msgId, 1, message, leftButId, leftText, leftCmd, rightButId, 0, true, rightText, rightCmd, isCancelable, cancelCmd);
		
	}
	
	/**
	 * 初始化弹框
	 * @param context
	 * @param theme
	 * @param layoutId 引用的布局
	 * @param titleId 标题ID
	 * @param title 标题内容
	 * @param msgId 信息ID
	 * @param lines 未使用
	 * @param message 信息内容
	 * @param leftButId 左按钮ID
	 * @param leftText 左按钮上文字
	 * @param leftCmd 左按钮点击事件
	 * @param rightButId 右按钮ID
	 * @param rightBackground 右按钮背景
	 * @param cancle 右按钮点击是否取消弹窗
	 * @param rightText 右按钮上文字
	 * @param rightCmd 右按钮点击事件
	 * @param isCancelable
	 * @param cancelCmd 取消监听
	 */
	public TwoButtonDialog(Context context, int theme, int layoutId, int titleId, String title, int msgId,final int lines, final String message, int leftButId, String leftText, final View.OnClickListener leftCmd, 
			int rightButId, int rightBackground,final boolean cancle, String rightText,final View.OnClickListener rightCmd, boolean isCancelable, DialogInterface.OnCancelListener cancelCmd) {
		super(context, theme);
		// Assigning flags replaces the window's existing flags with dim-behind only; 0.3 dims the
		// content behind to 30%.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.3F;
		getWindow().setAttributes(lp);
		LayoutInflater li = LayoutInflater.from(context);
		// Inflated without a parent; its width comes from the params given to addContentView at
		// the end.
		View layout = li.inflate(layoutId, null);
		TextView titleView = null;
		TextView msgView = null;
			
		// An id of 0 skips that view; a non-zero id with empty text hides the view instead of
		// showing blank text.
		if (titleId != 0) {
			titleView = (TextView)layout.findViewById(titleId);
			if (!StringUtils.isEmpty(title)) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
		if (msgId != 0) {
			msgView = (TextView)layout.findViewById(msgId);
			if (!StringUtils.isEmpty(message)) {
				msgView.setText(message);
			} else {
				msgView.setVisibility(View.GONE);
			}
		}
		if (leftButId != 0) {
			Button leftButton = (Button)layout.findViewById(leftButId);
			if (!StringUtils.isEmpty(leftText)) {
				leftButton.setText(leftText);
				leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// cancel(), not dismiss(), runs first, so cancelCmd also fires on every
						// left tap, before leftCmd.
						TwoButtonDialog.this.cancel();
						if (leftCmd != null)
							leftCmd.onClick(v);
					}
				});
			} else {
				leftButton.setVisibility(View.GONE);
			}
		}
		if (rightButId != 0) {
			Button rightButton = (Button)layout.findViewById(rightButId);
			// 0 keeps the background defined in the layout.
			if(rightBackground != 0){
				rightButton.setBackgroundResource(rightBackground);
			}
			if (!StringUtils.isEmpty(rightText)) {
				rightButton.setText(rightText);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When cancle is false the dialog stays open and rightCmd must close it
						// itself.
						if(cancle){
							TwoButtonDialog.this.cancel();
						}
						if (rightCmd != null)
							rightCmd.onClick(v);
					}
				});
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}
		
		// Both styles apply only when the title is empty: grey plain 16sp if there is a message,
		// dark bold 16sp if the message is also empty.
		if (titleView != null && !StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(message)) {
			titleView.getPaint().setFakeBoldText(false);
			titleView.setTextColor(ResourceHelper.getColor(R.color.color_666666));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (titleView != null && !StringUtils.isNotEmpty(title) && msgView != null && !StringUtils.isNotEmpty(message)) {
			titleView.getPaint().setFakeBoldText(true);
			titleView.setTextColor(ResourceHelper.getColor(R.color.color_333333));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		
		setCancelable(isCancelable);
		if (cancelCmd != null) {
			setOnCancelListener(cancelCmd);
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Width is 80% of the screen, e.g. 1080 px gives 864. The context must be an Activity or
		// this cast throws.
		params.width = (int) (0.8 * ScreenUtils.getScreenWidth((Activity)context));
		addContentView(layout, params);
	}

}

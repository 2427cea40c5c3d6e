/*
 * Works like EditTextWithDel, but with a focus-selector background and a selector drawable for the
 * icon. A text watcher and the focus listener decide whether the icon is attached as the right
 * compound drawable. The touch handler gates clearing on the loaded drawable rather than on the
 * icon being shown.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elmetia.pp.R;

public class EditTextWithDelOld extends EditText {

	private Context context;
	//删除按钮的引用
	private Drawable deleteDrawable;

	public EditTextWithDelOld(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Only the inflation constructor sets the focus-selector background; the three-argument
		// one keeps the theme's background.
		setBackgroundResource(R.drawable.pp_edit_focus_selector);
		initView();
	}

	public EditTextWithDelOld(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		deleteDrawable = context.getResources().getDrawable(R.drawable.pp_edt_del_selector);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshDeleteIcon();
			}
		});

		// Sets the initial icon state for any text the super constructor applied from XML
		// attributes.
		refreshDeleteIcon();
		setOnFocusChangeListener(focusListener);
	}

	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				refreshDeleteIcon();
			}
		}
	};

	/**
	 * 根据文狂长度来控制删除文字按钮的显示
	 */
	private void refreshDeleteIcon() {
		if (length() < 1) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// deleteDrawable is assigned once in initView, so an up-touch in the right 70-pixel zone
		// clears the text even while the icon is hidden, for example after focus loss.
		if (deleteDrawable != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int eventX = (int) event.getRawX();
				int eventY = (int) event.getRawY();
				Log.e("EditTextWithDel", "eventX = " + eventX + "; eventY = " + eventY);
				Rect rect = new Rect();
				getGlobalVisibleRect(rect);
				//点击右侧70像素区域时清空文字
				rect.left = rect.right - 70;
				if (rect.contains(eventX, eventY))
					setText("");
			}
		}

		return super.onTouchEvent(event);
	}
}

/*
 * Keeps a right-side clear icon in step with the text and focus: the text watcher and the focus
 * listener both call refreshDeleteIcon, which attaches or removes the icon as the right compound
 * drawable. Losing focus removes the icon outright, and regaining focus re-checks the length. The
 * touch handler treats the presence of that right drawable as the switch for clearing, so the icon
 * being shown and the tap zone being active go together.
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

/**
 * Text field that shows its delete icon on the right only while it has text and focus. An up-touch
 * in the right-hand 70 pixels clears the text while the icon is shown.
 */
public class EditTextWithDel extends EditText {

	private Context context;
	//删除按钮的引用
	private Drawable deleteDrawable;
	

	public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        initView();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Only this two-argument constructor, the one used for layout inflation, drops the
		// background; the other two keep the theme's background.
		setBackground(null);
		initView();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		deleteDrawable = context.getResources().getDrawable(R.drawable.pp_edt_delete);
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

		// Runs once at construction so that text applied by the super constructor from XML
		// attributes, before the watcher existed, still gets the right icon state.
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
		// Index 2 is the right drawable, so clearing works only while refreshDeleteIcon or the
		// focus listener has the icon shown.
		if (getCompoundDrawables()[2] != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int eventX = (int) event.getRawX();
				int eventY = (int) event.getRawY();
				Log.e("EditTextWithDel", "eventX = " + eventX + "; eventY = " + eventY);
				Rect rect = new Rect();
                getGlobalVisibleRect(rect);
				//点击右侧70像素区域时清空文字
				rect.left = rect.right - 70;
				// The right edge of the visible rect minus 70 becomes its left edge, e.g. right
				// 1000 gives a zone from 930 to 1000, so an up-touch at raw x 950 within the
				// rect's vertical span clears the text.
				if (rect.contains(eventX, eventY))
                    setText("");
			}
		}

		// The event still goes to EditText afterwards, so cursor placement and focus handling run
		// as usual.
		return super.onTouchEvent(event);
	}
}

/*
 * Marks one recharge cell as selected by attaching a shared indicator image to it as an extra
 * child, and reads the selection back by finding the first cell with two or more children.
 * setItemViewSelectStatus first runs resetItems, which strips the indicator and unfocuses the
 * field of any type 2 item, and then attaches the indicator to the requested cell. Price, index
 * and field lookups all go through that scan, and the found cell's tag gives its position in
 * items.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.RchgItem;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class FlexRchgBoxView extends LinearLayout {
	private List<RchgItem> items = new ArrayList<>();
	private List<RelativeLayout> itemLayouts = new ArrayList<RelativeLayout>();

	private int itemWidth;
	private ImageView indicatorView;

	private Context context;

	public FlexRchgBoxView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlexRchgBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setOrientation(VERTICAL);
		// Content width is the screen width minus 15dp on each side; the cast requires an Activity
		// context.
		itemWidth = ScreenUtils.getScreenWidth((Activity) this.context) - ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp) * 2;
		LayoutParams linearParams = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearEditFocus();
			}
		});
	}

	public void clearEditFocus(){
		// Unlike FlexRchgBox, this drops focusability right away, before hiding the keyboard.
		final EditText edt = getCurrEdtView();
		if(edt!=null){
			edt.setFocusable(false);
			edt.setFocusableInTouchMode(false);
			NetworkUtils.hideSoftInput(context, edt);
		}
	}

	//选中项是带有指示图的那一项
	private RelativeLayout getCurrSelected() {

		for (RelativeLayout itemLayout: itemLayouts) {
			if(itemLayout.getChildCount()>=2){
				return itemLayout;
			}
		}
		return null;
	}

	public int getCurrentPrice() {
		// Requires a selected cell; getCurrSelected returns null when no cell carries the
		// indicator.
		int tag = (int) getCurrSelected().getTag();
		return items.get(tag).getValue();
	}

	public boolean isCustomSelected() {
		final RelativeLayout selected = getCurrSelected();
		if(selected==null){
			return false;
		}
		int tag = (int) selected.getTag();
		final RchgItem chargItem = items.get(tag);
		if(chargItem.getType()==2){
			return true;
		}
		return false;
	}

	public int getCurrentIndex(){
		return (int) getCurrSelected().getTag();
	}

	public EditText getCurrEdtView() {
		if(isCustomSelected()){
			int index = (int) getCurrSelected().getTag();
			LinearLayout inner = (LinearLayout) itemLayouts.get(index).getChildAt(0);
			final EditText edt = (EditText) inner.getChildAt(0);
			return edt;
		}
		return null;
	}

	protected void resetItems() {

		for (final RelativeLayout itemLayout: itemLayouts) {
			int tag = (int) itemLayout.getTag();
			final RchgItem chargItem = items.get(tag);
			// Any cell with two or more children is treated as the one holding the indicator.
			if(itemLayout.getChildCount()>=2){
				itemLayout.removeView(indicatorView);
			}

			if(chargItem.getType()==2){
				LinearLayout inner = (LinearLayout) itemLayout.getChildAt(0);
				final EditText edt = (EditText) inner.getChildAt(0);
				edt.setFocusable(false);
				edt.setFocusableInTouchMode(false);
				NetworkUtils.hideSoftInput(context, edt);
			}
		}
	}

	public void setItemViewSelectStatus(int tag) {
		resetItems();

		// Detaches the indicator from any parent still holding it, since a view can be added to
		// only one parent.
		ViewParent parent = indicatorView.getParent();
		if(parent!=null) {
			((ViewGroup) parent).removeView(indicatorView);
		}
		// Out-of-range tags select the last cell, e.g. tag 7 with 5 cells lands on index 4.
		itemLayouts.get((tag >= itemLayouts.size())?itemLayouts.size()-1:tag).addView(indicatorView);
	}
}

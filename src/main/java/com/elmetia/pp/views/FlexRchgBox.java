/*
 * Builds a grid of recharge amount cells, three per row, plus an optional full-width row holding a
 * numeric field for a custom amount. setItems copies the items, creates one cell per item in
 * order, tags each cell with its item index, and then selects index 0. selectedIndex records the
 * choice; setItemViewSelectStatus and the custom field's click both restyle cells, and the getters
 * read price and type back through that index. Restyling and field lookups depend on child order
 * inside each cell: price text first and bonus second, or the field first.
 */
package com.elmetia.pp.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.DevModel;
import com.elmetia.pp.models.RchgItem;
import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FlexRchgBox extends LinearLayout {
	private List<RchgItem> items = new ArrayList<>();
	private List<RelativeLayout> itemLayouts = new ArrayList<RelativeLayout>();

	/**
	 * Full content width is the screen width minus 15dp on both sides; the constructor casts the
	 * context to Activity, so this view needs an Activity context.
	 */
	private int itemWidth;
	/**
	 * Index into both items and itemLayouts of the highlighted cell, or of the custom field once
	 * it is tapped.
	 */
	private int selectedIndex = 0;
	boolean showInputItem = false;

	private Context context;
	private LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;

	public FlexRchgBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlexRchgBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setOrientation(VERTICAL);
		itemWidth = ScreenUtils.getScreenWidth((Activity) this.context) - ResourceHelper.getDimensionPixelSize(R.dimen.margin_15dp) * 2;
		linearParams = new LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearEditFocus();
			}
		});
	}

	/**
	 * Acts only while the custom field is the selection: it hides the keyboard now and drops the
	 * field's focusability 100 ms later, through a handler on the calling thread's looper, so
	 * further editing must go through the field's click listener again.
	 */
	public void clearEditFocus(){
		final EditText edt = getCurrEdtView();
		if(edt!=null){
			NetworkUtils.hideSoftInput(context, edt);
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						edt.setFocusable(false);
						edt.setFocusableInTouchMode(false);
					}
				}, 100);
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}
	}

	public void setItems(List<RchgItem> items, boolean showInputItem) {
		this.showInputItem = showInputItem;
		this.items.clear();
		this.items.addAll(items);
		if(showInputItem){
			// The appended entry has value 0 and type 2; AmountTextWatcher later fills its value
			// from what the user types.
			this.items.add(new RchgItem(0, "", 2));
		}

		// count excludes the appended entry so it never lands in the three-column grid; that entry
		// is built after the loop at index count.
		int count = this.items.size();
		if(showInputItem){
			count--;
		}
		// Rows needed, rounded up: 7 items give 3 rows, 6 give 2, and none gives no rows.
		int q = ((count % 3) == 0) ? (count / 3) : (count / 3 + 1);

		for (int i = 0; i < q; i++) {
			LinearLayout rowLayout = createRowView(i);

			int size = 3;
			// Only the last row can be short, e.g. with 7 items the third row holds 7 - 2*3 = 1
			// cell.
			if(i == (q - 1))
				size = count - i * 3;

			for (int j = 0; j < size; j++) {
				// The second argument is the item index, which becomes the cell's tag and is meant
				// to match the cell's position in itemLayouts, since cells are appended in the
				// same order.
				RelativeLayout itemLayout = createItemView(j, i * 3 + j);
				itemLayouts.add(itemLayout);
				itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setItemViewSelectStatus((int) v.getTag());
					}
				});
				rowLayout.addView(itemLayout);
			}

			addView(rowLayout);
		}
		if(showInputItem) {
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(HORIZONTAL);
			// The custom row has a fixed 44dp height and a top margin, unlike grid rows, whose
			// height comes from createRowView.
			linearParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.pp_44dp));
			linearParams.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0);
			rowLayout.setLayoutParams(linearParams);
			RelativeLayout itemLayout = createItemView(1, count);
			itemLayouts.add(itemLayout);
			itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setItemViewSelectStatus((int) v.getTag());
				}
			});
			rowLayout.addView(itemLayout);

			addView(rowLayout);
		}

		// Starts with the first item highlighted; with no preset items and the custom row shown,
		// index 0 is the appended entry.
		setItemViewSelectStatus(0);
	}

	private LinearLayout createRowView(int row) {
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(HORIZONTAL);
		// A cell is the content width minus two margin_mid gaps, split in three, and the row
		// height keeps a 106:60 ratio, e.g. 990 px with 15 px gaps gives (990 - 30) / 3 = 320 and
		// 320 / 106 * 60 = 181 px.
		int itemWidth = (int)((this.itemWidth - ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid)*2) / 3f);
		int itemHeight = (int)(itemWidth / 106f * 60);
		linearParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		if (row > 0)
			linearParams.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0);
		rowLayout.setLayoutParams(linearParams);

		return rowLayout;
	}

	private RelativeLayout createItemView(int column, int itemIndex) {

		final RchgItem item = items.get(itemIndex);
		// Input-type items get a single full-width cell holding an EditTextWithDel; all other
		// items get the price-and-bonus cell built below.
		if(item.getType()==RchgItem.RCHG_TYPE_INPUT){
			RelativeLayout itemLayout = new RelativeLayout(context);
			itemLayout.setBackgroundResource(R.drawable.filleted_corner_white_bg);
			linearParams = new LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			if (column > 0)
				linearParams.setMargins(0, 0, 0, 0);

			itemLayout.setLayoutParams(linearParams);

			//设置整个item的内层布局，此布局MATCH_PARENT
			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setOrientation(HORIZONTAL);
			rootLayout.setGravity(Gravity.CENTER);
			relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootLayout.setLayoutParams(relativeParams);

			final EditText edt = new EditTextWithDel(context);
			edt.setTag(itemIndex);
			edt.setTextSize(16);
			edt.setBackground(null);
			// Four digits at most keep the parsed amount small: the largest entry, 9999, becomes
			// 999900 after the watcher multiplies by 100.
			edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			edt.setInputType(InputType.TYPE_CLASS_NUMBER);
			edt.setGravity(Gravity.CENTER);
			edt.setHint("输入其它金额");
			// Starts unfocusable so that a tap arrives as a click on the listener below rather
			// than opening the keyboard; clearEditFocus and resetSelectionStyle return the field
			// to this state.
			edt.setFocusable(false);
			edt.addTextChangedListener(new AmountTextWatcher(edt));
			edt.setFocusableInTouchMode(false);
			edt.setHintTextColor(Color.parseColor("#7F999999"));
			relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			edt.setLayoutParams(relativeParams);
			rootLayout.addView(edt);

			edt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// keepFocus true turns every preset cell back to the white style while leaving
					// this field's focus alone; selectedIndex then points at the field's item.
					resetSelectionStyle(true);
					selectedIndex = (int) v.getTag();
					edt.setFocusable(true);
					// The cursor goes to the end of any existing text before focus is requested
					// and the keyboard is shown.
					edt.setSelection(edt.getText().toString().length());
					edt.setFocusableInTouchMode(true);
					edt.requestFocus();

					NetworkUtils.showSoftInput(context, edt);
				}
			});

			itemLayout.addView(rootLayout);
			itemLayout.setTag(itemIndex);

			return itemLayout;
		}

		RelativeLayout itemLayout = new RelativeLayout(context);
		itemLayout.setBackgroundResource(R.drawable.filleted_corner_white_bg);

		int width = ((int)((itemWidth - 2 * ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid)) / 3f));
		linearParams = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		if (column > 0)
			linearParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.margin_mid), 0, 0, 0);

		itemLayout.setLayoutParams(linearParams);

		//设置整个item的内层布局，此布局MATCH_PARENT
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.setLayoutParams(relativeParams);

		//创建第一行：充值金额
		TextView originPriceTv = new TextView(context);
		originPriceTv.setTextSize(16);
		originPriceTv.setTextColor(ResourceHelper.getColor(R.color.color_666666));
		originPriceTv.setText(item.getFormatOriginPrice());
		relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		originPriceTv.setLayoutParams(relativeParams);

		TextView bonusTv = new TextView(context);
		bonusTv.setTextSize(12);
		bonusTv.getPaint().setFakeBoldText(true);
		bonusTv.setTextColor(ResourceHelper.getColor(R.color.color_ff6600));
		// The bonus line is hidden when there is no bonus description, leaving only the centered
		// price.
		if (StringUtils.isEmpty(item.getBonus_desc())) {
			bonusTv.setVisibility(GONE);
		}else{
			bonusTv.setVisibility(VISIBLE);
			bonusTv.setText(item.getBonus_desc());
		}
		relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.margin_7dp), 0, 0);
		bonusTv.setLayoutParams(relativeParams);

		rootLayout.addView(originPriceTv);
		rootLayout.addView(bonusTv);

		itemLayout.addView(rootLayout);
		itemLayout.setTag(itemIndex);

		return itemLayout;
	}

	private RelativeLayout getCurrSelected() {
		if(selectedIndex<0){
			return null;
		}
		return itemLayouts.get(selectedIndex);
	}

	public int getCurrentPrice() {
		int tag = (int) getCurrSelected().getTag();
		// Debug builds report 1 whatever item is selected.
		if(AppConfig.buildModel== DevModel.DEBUG){
			return 1;
		}
		return items.get(tag).getValue();
	}

	public int getCurrentIndex(){
		return (int) getCurrSelected().getTag();
	}

	public boolean isCustomSelected() {
		int tag = (int) getCurrSelected().getTag();
		final RchgItem chargItem = items.get(tag);
		if(chargItem.getType()==RchgItem.RCHG_TYPE_INPUT){
			return true;
		}
		return false;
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



	protected void resetSelectionStyle(boolean keepFocus) {

		// Input cells are not restyled; with keepFocus false, their field also loses the keyboard
		// now and its focusability 100 ms later.
		for (final RelativeLayout itemLayout : itemLayouts) {
			int tag = (int) itemLayout.getTag();
			final RchgItem chargItem = items.get(tag);
			if(chargItem.getType()==RchgItem.RCHG_TYPE_INPUT){
				if(!keepFocus) {
					LinearLayout inner = (LinearLayout) itemLayout.getChildAt(0);
					final EditText edt = (EditText) inner.getChildAt(0);
					NetworkUtils.hideSoftInput(context, edt);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							edt.setFocusable(false);
							edt.setFocusableInTouchMode(false);
						}
					}, 100);
				}
				continue;
			}

			itemLayout.setBackgroundResource(R.drawable.filleted_corner_white_bg);

			LinearLayout inner = (LinearLayout) itemLayout.getChildAt(0);
			TextView tvOrigin = (TextView) inner.getChildAt(0);
			tvOrigin.setTextColor(ResourceHelper.getColor(R.color.color_666666));
			TextView tvBonus = (TextView) inner.getChildAt(1);
			tvBonus.setTextColor(ResourceHelper.getColor(R.color.color_ff6600));
		}
	}

	public void setItemViewSelectStatus(int tag) {

		selectedIndex = tag;
		// Clears every cell's highlight and unfocuses the custom field before the new highlight is
		// applied.
		resetSelectionStyle(false);
		// Type 2 selections get no highlight here; only preset items turn green with white text.
		if(items.get(selectedIndex).getType()!=2) {
			if (showInputItem) {
				// When the custom row is shown, its cell is the last one in itemLayouts; clearing
				// its text triggers AmountTextWatcher, which resets that item's value to 0.
				RelativeLayout customItem = itemLayouts.get(itemLayouts.size() - 1);
				LinearLayout inner = (LinearLayout) customItem.getChildAt(0);
				EditText edt = (EditText) inner.getChildAt(0);
				edt.setText("");
			}

			RelativeLayout itemLayout = itemLayouts.get(tag);
			itemLayout.setBackgroundResource(R.drawable.filleted_corner_green_bg);
			LinearLayout inner = (LinearLayout) itemLayout.getChildAt(0);
			TextView tvOrigin = (TextView) inner.getChildAt(0);
			tvOrigin.setTextColor(ResourceHelper.getColor(R.color.white));
			TextView tvBonus = (TextView) inner.getChildAt(1);
			tvBonus.setTextColor(ResourceHelper.getColor(R.color.white));
		}
	}

	private class AmountTextWatcher implements TextWatcher{

		private EditText edit;

		public AmountTextWatcher(EditText editText){
			edit = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			final String input = s.toString();
			// Empty text stores 0. A leading zero is stripped through setText, which re-enters
			// this method with the shorter text, so "007" becomes "07", then "7", and is stored as
			// 700.
			if (input.length() < 1) {
				RchgItem chargItem = items.get((int)edit.getTag());
				chargItem.setValue(0);
				return;
			}
			//去掉开头的0
			if(input.charAt(0)=='0'){
				edit.setText(input.substring(1));
				return;
			}
			if (StringUtils.isEmpty(input)) {
				return;
			}
			RchgItem chargItem = items.get((int)edit.getTag());
			// Stores the typed whole number times 100, e.g. "25" gives 2500, in the item that
			// getCurrentPrice reads.
			chargItem.setValue(Integer.parseInt(input)*100);
		}
	}
}

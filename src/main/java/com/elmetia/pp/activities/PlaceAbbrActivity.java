/*
 * Runs a two-step picker in one grid: first a province abbreviation, then a city code, with the
 * two taps joined into one string. The adapter always reads the shared items array, so each stage
 * swaps that array and calls notifyDataSetChanged. isProvinceStage decides what a tap or the back
 * action does. The second tap returns result 3001 with the joined string in "ext_normal1". Back
 * from the first stage returns 3002.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elmetia.pp.R;

public class PlaceAbbrActivity extends BaseActivity {

	private GridView provinceGrid;

	/**
	 * Starts true, is set false by the first tap and is set true again only by handleBack, so the
	 * stage always matches which array is in items.
	 */
	private boolean isProvinceStage = true; // 省份选择阶段标志

	/**
	 * The adapter reads this array on every call, so after the reference is replaced,
	 * notifyDataSetChanged is needed or the grid keeps its old count and labels.
	 */
	private String[] items;

	private ProvinceAdapter adapter;

	/**
	 * Collects the chosen province, then the code, with no separator: a province item followed by
	 * a code item returns the two strings concatenated.
	 */
	private StringBuffer selectedCodes = new StringBuffer();

	private void initView() {
		initHeader();

		// 头部标题
		titleText.setText("选择省份简称");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		provinceGrid = (GridView) findViewById(R.id.gv_placeAbbr);
		provinceGrid.setOnItemClickListener(itemClickListener);

		items = getResources().getStringArray(R.array.provinces);
		// The adapter is built only once, so a repeat call keeps the same instance, which still
		// reads from the items field.
		if (adapter == null)
			adapter = new ProvinceAdapter();
		provinceGrid.setAdapter(adapter);
	}

	private void handleBack() {
		if (!isProvinceStage) {
			titleText.setText("选择省份简称");

			// A fresh buffer drops the province picked earlier, so a new pick is not appended
			// after it.
			selectedCodes = new StringBuffer();
			isProvinceStage = true;
			items = getResources().getStringArray(R.array.provinces);
			adapter.notifyDataSetChanged();
		} else {
			// Leaving from the province stage returns 3002 with an empty intent, so the caller
			// gets no selection.
			setResult(3002, new Intent());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_placeabbr);
		setPageTag("PlaceAbbrActivity");

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default back handling never finishes the
			// page from the code stage; handleBack decides instead.
			handleBack();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item is appended before the stage check, so both the province tap and the code
			// tap add to the result.
			selectedCodes.append(items[position]);
			
			//省份选择阶段
			if (isProvinceStage) {				
				titleText.setText("选择城市代码");							

				isProvinceStage = false;
				items = getResources().getStringArray(R.array.provinces_code);
				adapter.notifyDataSetChanged();
			} else { //城市代码阶段
				Intent intent = new Intent();
				// At this point the buffer holds exactly one province and one code, because the
				// first tap always moves to the code stage.
				intent.putExtra("ext_normal1", selectedCodes.toString());
				PlaceAbbrActivity.this.setResult(3001, intent);
				PlaceAbbrActivity.this.finish();
			}
		}
	};

	class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name = items[position];

			// A recycled row keeps its holder in the view tag, so a label lookup happens only when
			// a row is inflated.
			ViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				view = inflater.inflate(R.layout.act_placeabbr_item, parent,
						false);

				holder.label = (TextView) view.findViewById(R.id.tv_name);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.label.setText(name);
			return view;
		}

		public class ViewHolder {
			public TextView label;
		}
	}
}

/*
 * Shows parking records mixed with monthly summary rows in one list, each item's type deciding
 * which of the two layouts is visible. An edit mode shows a selection mark on record rows and
 * drops the amounts from summaries. The query methods scan items and count only record entries, so
 * summary rows never count toward counts, serials or totals.
 */
package com.dradaza.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.elmetia.pp.R;
import com.elmetia.pp.models.MonthStat;
import com.elmetia.pp.models.ParkingRecord;

import java.util.ArrayList;
import java.util.Date;

import lib.date.util.DateUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import lib.text.util.StringUtils;

/**
 * 停车记录Adapter
 */
public class ParkingRecordAdapter extends BaseListAdapter<ParkingRecord> {
	/**
	 * Read only in bindView; setEditMode does not redraw, so the caller must notify afterwards.
	 */
	private boolean editMode;

	public ParkingRecordAdapter(Context context, int viewResId) {
		super(context, viewResId);
	}

	private String formatMonth(String m) {
		String ret = m;
		// Turns "yyyy-MM" into the "yyyy年MM月" form; if parsing fails for any reason the input is
		// returned unchanged.
		try {
			Date dt = new Date(DateUtils.parse(m, "yyyy-MM"));
			ret = DateUtils.format(dt, "yyyy年MM月");
		} catch (Exception ignored) {}

		return ret;
	}

	@Override
	public void bindView(ViewHolder holder, ParkingRecord mParkingRecord) {
		// Record rows and summary rows share one layout, showing one of its parts and hiding the
		// other.
		if (mParkingRecord.getType() == ParkingRecord.RecordType.record) {
			holder.setText(R.id.name, "" + mParkingRecord.getRecord().getPark_name());
			holder.setText(R.id.time, "" + mParkingRecord.getRecord().getResult_time());
			holder.setText(R.id.value, "" + DistanceFormatter.formatAmount(mParkingRecord.getRecord().getPay_value()));
			holder.setVisibility(R.id.item_info, View.VISIBLE);
			holder.setViewTag(R.id.item_info, mParkingRecord);
			holder.setVisibility(R.id.item_total, View.GONE);
			// The selection mark shows only in edit mode, but its selected state is bound every
			// time.
			holder.setVisibility(R.id.iv_selected, (editMode ? View.VISIBLE : View.GONE));
			holder.setSelected2(R.id.iv_selected, mParkingRecord.getRecord().isSelected());
			// The status text is hidden when checkProcessingState returns true.
			holder.setVisibility(R.id.tv_status, (mParkingRecord.getRecord().checkProcessingState() ? View.GONE : View.VISIBLE));
			holder.setText(R.id.tv_status, mParkingRecord.getRecord().getProcessing());
			holder.setTextColor2(R.id.tv_status, context.getResources().getColor(mParkingRecord.getRecord().getProcessingTextColor()));
			// Record rows let touches through so they can be clicked.
			holder.getRootView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return false;
				}
			});
		} else {
			MonthStat stat = mParkingRecord.getStat();
			// The stat value is divided by 100 and shown with two decimals: "1234" becomes 12.34.
			// In edit mode only the month is shown.
			String str = formatMonth(stat.getKey())
					+ (editMode ? "" : "  合计" + StringUtils.formatDecimal(2, Double.parseDouble(stat.getValue()) * 0.01) + "元");
			holder.setVisibility(R.id.item_info, View.GONE);
			holder.setVisibility(R.id.item_total, View.VISIBLE);
			holder.setText(R.id.item_total, str);
			// Summary rows consume every touch, so they do not respond like records.
			holder.getRootView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return true;
				}
			});
		}
	}

	public int getRecordCount() {
		int amount = 0;
		for (ParkingRecord item : items) {
			if (item.getType() == ParkingRecord.RecordType.record) {
				++amount;
			}
		}
		return amount;
	}
	
	public ArrayList<String> getSelectedSerials() {
		ArrayList<String> list = new ArrayList<>();
		for (ParkingRecord item : items) {
			if (item.getType() == ParkingRecord.RecordType.record) {
				if (item.getRecord().isSelected()) {
					list.add(item.getRecord().getPay_serial());
				}
			}
		}
		return list;
	}
	
	/**
	 * Sums the raw pay_value of selected records without scaling.
	 */
	public int getSelectedTotalValue() {
		int totalValue = 0;
		for (ParkingRecord item : items) {
			if (item.getType() == ParkingRecord.RecordType.record) {
				if (item.getRecord().isSelected()) {
					totalValue += item.getRecord().getPay_value();
				}
			}
		}
		return totalValue;
	}
	
	public int getSelectedCount() {
		int checked = 0;
		for (ParkingRecord item : items) {
			if (item.getType() == ParkingRecord.RecordType.record) {
				if (item.getRecord().isSelected()) {
					++checked;
				}
			}
		}
		return checked;
	}
	
	/**
	 * Selects or clears record rows only; summary rows have no selection state.
	 */
	public void selectAll(boolean check) {
		for (ParkingRecord item : items) {
			if (item.getType() == ParkingRecord.RecordType.record) {
				item.getRecord().setSelected(check);
			}
		}
		notifyDataSetChanged();
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
}

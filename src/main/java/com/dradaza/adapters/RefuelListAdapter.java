/*
 * Feeds a ListView with three kinds of rows: a summary header, one row per refuel record, and a
 * footer that links to the full record list. setRefuels rebuilds the backing list as header
 * placeholder, then records, then footer placeholder, and notifies the list. getView then picks
 * the layout from the row's position. The header shows the overall Economy passed to setEconomy,
 * while each record row shows its own Economy. Until setRefuels is called the list is empty and
 * getCount returns 0.
 */
package com.dradaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.OilWearListActivity;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.DrivingRefuel;
import com.elmetia.pp.models.Economy;
import com.elmetia.pp.util.SpanUtils;
import common.device.util.NetworkUtils;
import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each getView reuses a row's views through a holder object stored in the view's tag.
 */
public class RefuelListAdapter  extends BaseAdapter {
	
	
	
	/**
	 * Always holds the header slot at index 0 and the footer slot at the last index once
	 * setRefuels has run; the row kind is decided by this position layout.
	 */
	private List<DrivingRefuel> items = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Overall totals for the header row, not tied to any single record.
	 */
	private Economy economy;

	public RefuelListAdapter(Context context) {

		if(!CollectionUtils.isEmpty(items)){
			items.addAll(items);
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
		headItem = new DrivingRefuel();
		footerItem = new DrivingRefuel();
	}
	
	/**
	 * Does not notify the list, so the header only shows the new totals on the next redraw, such
	 * as the one setRefuels triggers.
	 */
	public void setEconomy(Economy economy){
		this.economy = economy;
	}
	
	
	
	
	
	/**
	 * Empty placeholder objects that only occupy the first and last slots; the header and footer
	 * branches of getView never read them.
	 */
	DrivingRefuel headItem;
	DrivingRefuel footerItem;
	List<DrivingRefuel> refuels;
	
	/**
	 * A null or empty list still yields two entries, header and footer, so those rows always
	 * appear once data is set.
	 */
	public void setRefuels(List<DrivingRefuel> refuels){
		items.clear();
		this.refuels = refuels;
		items.add(headItem);
		if(!CollectionUtils.isEmpty(this.refuels)){
			items.addAll(this.refuels);
		}
		items.add(footerItem);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(items == null){
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if(items == null){
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Only record rows respond to clicks: with 5 entries (header, 3 records, footer), positions 1
	 * to 3 are enabled and 0 and 4 are not.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (position > 0 && position < items.size()-1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Overwritten at the start of every getView call, so it only holds the current call's row
	 * kind.
	 */
	private int viewType;
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position == items.size()-1) {
			return 1;
		} else
			return 2;
			
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list recycles views separately for each type, so a non-null convertView came from
		// the same branch below, which is why each branch casts its tag to its own holder class.
		viewType = getItemViewType(position);
		final DrivingRefuel item = items.get(position);
		
		if (viewType == 0) {
			HeadHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.act_oilwear_list_head, null);
				// Returning true consumes every touch on the header, so the header never reacts to
				// presses.
				convertView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				holder = new HeadHolder();
				holder.totalOilLayout = (LinearLayout)convertView.findViewById(R.id.ll_totalOilMass);
				// The three summary groups reuse the same child ids (tv_oil, tv_price and their
				// labels), so each lookup searches inside its own group's layout to get that
				// group's view.
				holder.totalOilValue = (TextView)holder.totalOilLayout.findViewById(R.id.tv_oil);
				holder.totalOilLabel = (TextView)holder.totalOilLayout.findViewById(R.id.tv_oilLabel);
				holder.totalMoneyValue = (TextView)holder.totalOilLayout.findViewById(R.id.tv_price);
				holder.totalMoneyLabel = (TextView)holder.totalOilLayout.findViewById(R.id.tv_priceLabel);
				
				holder.totalWearLayout = (LinearLayout)convertView.findViewById(R.id.ll_totalOilWear);
				holder.totalWearValue = (TextView)holder.totalWearLayout.findViewById(R.id.tv_oil);
				holder.totalWearLabel = (TextView)holder.totalWearLayout.findViewById(R.id.tv_oilLabel);
				holder.totalWearMoneyValue = (TextView)holder.totalWearLayout.findViewById(R.id.tv_price);
				holder.totalWearMoneyLabel = (TextView)holder.totalWearLayout.findViewById(R.id.tv_priceLabel);
				
				holder.avgWearLayout = (LinearLayout)convertView.findViewById(R.id.ll_averageOilWear);
				holder.avgWearValue = (TextView)holder.avgWearLayout.findViewById(R.id.tv_oil);
				holder.avgWearLabel = (TextView)holder.avgWearLayout.findViewById(R.id.tv_oilLabel);
				holder.avgMoneyValue = (TextView)holder.avgWearLayout.findViewById(R.id.tv_price);
				holder.avgMoneyLabel = (TextView)holder.avgWearLayout.findViewById(R.id.tv_priceLabel);
				
				holder.mileageSummary = (TextView)convertView.findViewById(R.id.tv_totalMileage);
				holder.refuelLabelLayout = (LinearLayout)convertView.findViewById(R.id.ll_refuelRecorderLabel);
				convertView.setTag(holder);
			} else {
				holder = (HeadHolder)convertView.getTag();
			}
			// Labels are set on every bind rather than only at inflation, so reused views get the
			// same text either way.
			holder.totalOilLabel.setText("累计加油量");
			holder.totalMoneyLabel.setText("累计加油金额");
			holder.totalWearLabel.setText("累计消耗油量");
			holder.totalWearMoneyLabel.setText("累计油耗金额");
			holder.avgWearLabel.setText("平均油耗");
			holder.avgMoneyLabel.setText("平均油费");
			// A size of 2 or less means only the header and footer are present, so the record-list
			// caption is hidden when there are no records.
			holder.refuelLabelLayout.setVisibility((items == null || items.size() <=2) ? View.GONE : View.VISIBLE);
			// Uses the adapter-wide Economy from setEconomy; without it every figure shows "--"
			// while keeping its unit.
			if (economy != null) {
				holder.totalOilValue.setText(SpanUtils.buildStyledText(context, economy.getTotalAmount(), R.color.color_3c4248, R.dimen.font_18, "升", R.color.color_A9A9A9, R.dimen.font_16));
				holder.totalMoneyValue.setText(SpanUtils.buildStyledText(context, economy.getTotalMoney(), R.color.color_3c4248, R.dimen.font_18, "元", R.color.color_A9A9A9, R.dimen.font_16));
				holder.totalWearValue.setText(SpanUtils.buildStyledText(context, economy.getWearAmount(), R.color.color_3c4248, R.dimen.font_18, "升", R.color.color_A9A9A9, R.dimen.font_16));
				holder.totalWearMoneyValue.setText(SpanUtils.buildStyledText(context, economy.getWearMoney(), R.color.color_3c4248, R.dimen.font_18, "元", R.color.color_A9A9A9, R.dimen.font_16));
				holder.avgWearValue.setText(SpanUtils.buildStyledText(context, economy.getAvgAmount(), R.color.color_3c4248, R.dimen.font_18, "升/百公里", R.color.color_A9A9A9, R.dimen.font_16));
				holder.avgMoneyValue.setText(SpanUtils.buildStyledText(context, economy.getAvgMoney(), R.color.color_3c4248, R.dimen.font_18, "元/公里", R.color.color_A9A9A9, R.dimen.font_16));
				holder.mileageSummary.setText("已行驶总里程：" + economy.getFormatDrivingMileage() + "公里");
			} else {
				holder.totalOilValue.setText(SpanUtils.buildStyledText(context, "--", R.color.color_3c4248, R.dimen.font_18, "升", R.color.color_A9A9A9, R.dimen.font_16));
				holder.totalMoneyValue.setText(SpanUtils.buildStyledText(context, "--", R.color.color_3c4248, R.dimen.font_18, "元", R.color.color_A9A9A9, R.dimen.font_16));
				holder.totalWearValue.setText(SpanUtils.buildStyledText(context, "--", R.color.color_3c4248, R.dimen.font_18, "升", R.color.color_A9A9A9, R.dimen.font_16));
				holder.totalWearMoneyValue.setText(SpanUtils.buildStyledText(context, "--", R.color.color_3c4248, R.dimen.font_18, "元", R.color.color_A9A9A9, R.dimen.font_16));
				holder.avgWearValue.setText(SpanUtils.buildStyledText(context, "--", R.color.color_3c4248, R.dimen.font_18, "升/百公里", R.color.color_A9A9A9, R.dimen.font_16));
				holder.avgMoneyValue.setText(SpanUtils.buildStyledText(context, "--", R.color.color_3c4248, R.dimen.font_18, "元/公里", R.color.color_A9A9A9, R.dimen.font_16));
				holder.mileageSummary.setText("已行驶总里程：" + "--" + "公里");
			}
		} else if (viewType == 1) {
			FooterHolder holder = null;
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.act_oilwear_list_footer, null);
				holder = new FooterHolder();
				holder.moreLayout = (LinearLayout)convertView.findViewById(R.id.ll_more);
				holder.morePrompt = (TextView)convertView.findViewById(R.id.tv_morePrompt);
				convertView.setTag(holder);
			} else {
				holder = (FooterHolder)convertView.getTag();
			}
			
			// The "more" link is hidden under the same rule as the header caption: it is shown
			// only when at least one record exists.
			holder.moreLayout.setVisibility((items == null || items.size() <=2) ? View.GONE : View.VISIBLE);
			// The listener is attached again on every bind and replaces the previous one. Without
			// a network connection it shows an error toast instead of opening the full list, and
			// that cast requires the adapter to have been built with an Activity context.
			holder.moreLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (NetworkUtils.isNetworkAvailable(context)) {
						Intent intent = new Intent(context, OilWearListActivity.class);
						context.startActivity(intent);
					} else {
						ToastHelper.showToastById((Activity)context, R.string.pp_net_error);
					}
				}
			});
			
		} else{
			
			RecordHolder holder = null;
			// This local shadows the adapter-wide economy field and holds the record's own
			// figures.
			final Economy economy = item.getEconomy();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.act_oilwear_item_02, null);
				holder = new RecordHolder();
				holder.dateText = (TextView)convertView.findViewById(R.id.tv_date);
				holder.wearText = (TextView)convertView.findViewById(R.id.tv_oilWear);
				holder.avgWearText = (TextView)convertView.findViewById(R.id.tv_averageOilWear);
				holder.mileageText = (TextView)convertView.findViewById(R.id.tv_mileage);
				holder.avgMileageText = (TextView)convertView.findViewById(R.id.tv_averageMileage);
				convertView.setTag(holder);
			} else {
				holder = (RecordHolder)convertView.getTag();
			}
			
			// Renders the same cells and "--" fallback as RefuelItemAdapter.bindView, but fills
			// views cached in a RecordHolder.
			holder.dateText.setText(item.getFormatWhen());
			holder.wearText.setText(SpanUtils.buildStyledText(context, "加油：\n", R.color.color_A9A9A9, R.dimen.font_16, item.getFormatMoney() + "元", R.color.color_3c4248, R.dimen.font_16));
			if (economy == null) {
				holder.avgWearText.setText(SpanUtils.buildStyledText(context, "每百公里：\n", R.color.color_A9A9A9, R.dimen.font_16, "--", R.color.color_3c4248, R.dimen.font_16));
				holder.mileageText.setText(SpanUtils.buildStyledText(context, "行驶：\n", R.color.color_A9A9A9, R.dimen.font_16, "--", R.color.color_3c4248, R.dimen.font_16));
				holder.avgMileageText.setText(SpanUtils.buildStyledText(context, "每公里：\n", R.color.color_A9A9A9, R.dimen.font_16, "--", R.color.color_3c4248, R.dimen.font_16));				
			} else {
				holder.avgWearText.setText(SpanUtils.buildStyledText(context, "每百公里：\n", R.color.color_A9A9A9, R.dimen.font_16, economy.getAvgAmount() + "升", R.color.color_3c4248, R.dimen.font_16));
				holder.mileageText.setText(SpanUtils.buildStyledText(context, "行驶：\n", R.color.color_A9A9A9, R.dimen.font_16, economy.getFormatDrivingMileage() + "公里", R.color.color_3c4248, R.dimen.font_16));
				holder.avgMileageText.setText(SpanUtils.buildStyledText(context, "每公里：\n", R.color.color_A9A9A9, R.dimen.font_16, economy.getAvgMoney() + "元", R.color.color_3c4248, R.dimen.font_16));				
			}
			
			
		}
		return convertView;
	}

	/**
	 * Caches the footer's link views so a recycled footer row skips findViewById.
	 */
	public final class FooterHolder {
		public LinearLayout moreLayout;
		private TextView morePrompt;
	}
	
	/**
	 * Caches the header's three summary groups, each with a value and label for amount and money,
	 * plus the mileage line and the record-list caption.
	 */
	public final class HeadHolder {
		
		public LinearLayout totalOilLayout;
		public TextView totalOilLabel;
		public TextView totalOilValue;
		public TextView totalMoneyLabel;
		public TextView totalMoneyValue;
		
		public LinearLayout totalWearLayout;
		public TextView totalWearLabel;
		public TextView totalWearValue;
		public TextView totalWearMoneyLabel;
		public TextView totalWearMoneyValue;
		
		public LinearLayout avgWearLayout;
		public TextView avgWearLabel;
		public TextView avgWearValue;
		public TextView avgMoneyLabel;
		public TextView avgMoneyValue;

		
		public TextView mileageSummary;
		public LinearLayout refuelLabelLayout;
	}

	/**
	 * Caches the five text cells of a record row.
	 */
	public final class RecordHolder {
		public TextView dateText,
		 				wearText,
		 				avgWearText,
		 				mileageText,
		 				avgMileageText;
	}


	
}

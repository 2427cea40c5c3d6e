/*
 * Shows downloaded cities as groups of an expandable list, each group holding that city's
 * downloaded parks read from the app data store. refreshData reloads the cities, drops any with no
 * downloaded parks, expands the remaining groups and notifies the adapter, which was built over
 * these same two lists. updateParkPercent copies a park's download percentage into the matching
 * displayed entry. onScroll scrolls a newly selected park's row into view once. Group clicks are
 * consumed, so tapping never collapses a group.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.PPOfflineActivity;
import com.dradaza.adapters.OfflineParkAdapter;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;

import common.collection.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalParkListView extends InflatingViewBase implements AbsListView.OnScrollListener {
	// **** variables*****
		private List<City> cities = new ArrayList<City>();
		/**
		 * Parallel to cities: entry i holds the parks of city i, and both updateParkPercent and
		 * onScroll index it that way.
		 */
		private List<List<FinderPark>> cityParks = new ArrayList<List<FinderPark>>();
		private RelativeLayout rootView;
		private ExpandableListView cityListView;
		private LinearLayout emptyView;
		private PPOfflineActivity activity;
		// 停车场

		public OfflineParkAdapter cityParkAdapter;// 数据处理
		// *****constructors****
		public LocalParkListView(Context context) {
			super(context);
			this.activity = (PPOfflineActivity) context;
			initViews();
		}

		/**
		 * 删除显示为空的组名称
		 */
		private void removeEmptyCities(){
			// The groups are rebuilt from scratch. A city whose park list is null or empty is
			// collected and removed after the loop, so the index loop over cities stays intact.
			cityParks.clear();
			List<City> blankCities = new ArrayList<City>();
			List<FinderPark> parks = null;
			for (int i = 0; i < cities.size(); i++) {
				parks = AppDataStore.getInstance().getDownloadedCityParks(cities.get(i).getCity_id());
				if (CollectionUtils.isEmpty(parks))
					blankCities.add(cities.get(i));
				else
					cityParks.add(parks);
			}
			// After this removal, cities and cityParks have equal length and matching order.
			cities.removeAll(blankCities);
			for(int i=0;i<cities.size();i++){
				// Every remaining group is expanded, so each header and all of its parks occupy
				// rows; the flat position count in onScroll counts rows that way.
				cityListView.expandGroup(i);
			}
			cityParkAdapter.notifyDataSetChanged();
		}
		
		
		
		/**
		 * 加载组名称数据
		 */
		private void loadCitiesFromDb() {
			cities.clear();
			List<City> ds = AppDataStore.getInstance().getDownloadedCities();
			// A null or empty result leaves cities empty, and refreshData then takes its else
			// branch.
			if(null!=ds && ds.size()>0)
			{
				cities.addAll(ds);
			}
		}

		// initiate views
		private void initViews() {
			rootView = (RelativeLayout) inflateView(R.layout.view_pp_offline_allcity);
			cityListView = (ExpandableListView) rootView
					.findViewById(R.id.city_listview);
			cityListView.setGroupIndicator(null);
			emptyView = (LinearLayout)rootView.findViewById(R.id.empty_view);
			// The list shows this view itself whenever the adapter has no groups.
			emptyView.setVisibility(View.VISIBLE);
			cityListView.setEmptyView(emptyView);
			cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning true consumes the click, so the list never toggles a group.
					return true;//禁止点击
				}
			});
			cityListView.setOnChildClickListener(childClickListener);
			cityListView.setOnScrollListener(this);
			if (null == cityParkAdapter) {
				cityParkAdapter = new OfflineParkAdapter(activity, cities,cityParks);
			}
			cityListView.setAdapter(cityParkAdapter);
		}

		

		public View getRootView() {
			return rootView;
		}

		
		/**
		 * 刷新数据
		 */
		public void refreshData() {
			loadCitiesFromDb();
			// With no downloaded cities, the park groups are cleared as well so the adapter shows
			// nothing.
			if (cities!=null && cities.size() > 0) {
				removeEmptyCities();
			} else {
				cityParks.clear();
				cityParkAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * 下载进度更新
		 * **/
		public void updateParkPercent(FinderPark targetPark){
			// Parks are matched by park id rather than by object, so a percentage carried by a
			// separate FinderPark instance reaches the entry the adapter displays. The break ends
			// only the scan of the current city.
			if (targetPark != null) {
				for (int i = 0; i < cities.size(); i++) {// 循环组
					for (int j = 0; j < cityParks.get(i).size(); j++) {// 循环子元素
						if (cityParks.get(i).get(j).getPark_id() == targetPark.getPark_id()) {
							cityParks.get(i).get(j).setPercent(targetPark.getPercent());
							cityParkAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
		
		
		
		ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
				// Returning false leaves the click to the list's default handling.
				return false;
			}
		};
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) // select the currently
															// download item once
															// clicked start button
															// from now on.
		{
			if (cityParkAdapter != null && cityParkAdapter.hasSelection) {
				FinderPark selected = cityParkAdapter.selectedPark;
				if (selected != null && selected.isSelected()) {
					// The flag is cleared first, so the scroll adjustment runs once per selection.
					cityParkAdapter.hasSelection = false;
					// flat list position: one row per group header plus its children
					for (int i = 0,idx=-1; i <= cityParkAdapter.groupPosition; i++) {
						idx++;
						for (int j = 0; j < cityParks.get(i).size(); j++) {
							idx++;
							if (cityParkAdapter.selectedPark.equals(cityParks.get(i).get(j))) {
								// idx is a flat list position, so subtracting firstVisibleItem
								// gives the child index among the visible rows.
								View v = view.getChildAt(idx - firstVisibleItem);
								if (v != null && v.getBottom() > view.getBottom())
									view.smoothScrollBy(
											v.getBottom() - view.getBottom(), 250);
								break;
							}
						}
					}
					
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	

}

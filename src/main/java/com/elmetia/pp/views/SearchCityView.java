/*
 * Lets the user pick a city for offline map download, either from a sectioned list or by
 * searching. The sectioned list is filled in order: an optional current-city section, a hot-city
 * section, then an all-city section. Each section opens with a header record constructed with 100
 * and given a tag name, and each city is looked up in the activity's record map by its city id as
 * a string. Typing shows a second list of search results after a half-second delay, and clearing
 * the text restores the sectioned list. A touch scroll on either list hides the keyboard.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BdOfflineActivity;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.ResourceHelper;
import com.dradaza.adapters.CityListAdapter;
import com.elmetia.pp.models.OffLineRecord;

import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;

/**
 * Description:离线地图可搜索城市选择界面
 */
public class SearchCityView extends InflatingViewBase implements TextWatcher,
		View.OnClickListener, AbsListView.OnScrollListener {
	RelativeLayout rootView;
	ListView cityListView;
	public EditText searchEdit;
	ListView searchListView;
	ImageView clearButton;
	public CityListAdapter hotCityAdapter;// 热门城市 adapter
	public CityListAdapter searchAdapter;
	public ArrayList<OffLineRecord> hotCityRecords;// 热门城市 数据
	public ArrayList<OffLineRecord> searchRecords;
	BdOfflineActivity activity;
	/**
	 * Field initializers run before the rest of the constructor body, so this view exists when
	 * initViews adds it as the search list's footer.
	 */
	View noResultView = createNoResultView();

	public SearchCityView(Context context) {
		super(context);
		activity = (BdOfflineActivity) context;
		// initViews must run first, because initAdapters attaches adapters to the list views that
		// initViews finds.
		initViews();
		initAdapters();
	}

	private View createNoResultView() {
		View view = inflater.inflate(R.layout.item_clear_history, null);
		view.setBackgroundColor(ResourceHelper.getColor(R.color.white));
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.name))
				.setText(R.string.promt_no_search_result);
		return view;
	}

	private void addAllCityRecords() {
		try {
			MKOLSearchRecord record = null;
			// Any exception from here on is printed and leaves whatever rows were already added.
			ArrayList<MKOLSearchRecord> records = activity.getOfflineMap()
					.getOfflineCityList();
			OffLineRecord splitRec = new OffLineRecord(100);
			splitRec.tagName= ResourceHelper.getString(R.string.pp_offline_all_city_title);
			hotCityRecords.add(splitRec);
			for (MKOLSearchRecord r : records) {
				record = r;
				// The record map is keyed by the city id converted to a decimal string.
				hotCityRecords.add(activity.getRecordsByCityId().get(
						record.cityID + ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAdapters() {
		// The lists are created before the adapters below, which wrap these same objects so later
		// clear and add calls show up on notify.
		hotCityRecords = new ArrayList<OffLineRecord>();
		searchRecords = new ArrayList<OffLineRecord>();

		searchAdapter = new CityListAdapter(context, searchRecords);
		searchListView.setAdapter(searchAdapter);
		BDLocation location = AppApplication.getInstance().dataCacheManager.location;
		// The current-city section is added only when the location has a city name and the offline
		// search finds a match; only the first match is used.
		if (location != null && !StringUtils.isEmpty(location.getCity())) {
			ArrayList<MKOLSearchRecord> list = activity
					.getOfflineMap().searchCity(location.getCity());
			if (!CollectionUtils.isEmpty(list)) {
				OffLineRecord splitRec = new OffLineRecord(100);
				splitRec.tagName= ResourceHelper.getString(R.string.current_city);
				hotCityRecords.add(splitRec);
				hotCityRecords.add(activity.getRecordsByCityId().get(
						list.get(0).cityID + ""));
			}

		}
		// These calls run in display order, so hot cities follow the current city and all cities
		// come last.
		addHotCityRecords();
		addAllCityRecords();
		hotCityAdapter = new CityListAdapter(context, hotCityRecords);

		cityListView.setAdapter(hotCityAdapter);

		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch scroll on the search results hides the keyboard, the same as on the
				// sectioned list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void addHotCityRecords() {
		try {
			MKOLSearchRecord record = null;
			ArrayList<MKOLSearchRecord> mHotCities = activity
					.getOfflineMap().getHotCityList();
			OffLineRecord splitRec = new OffLineRecord(100);
			splitRec.tagName= ResourceHelper.getString(R.string.hot_city);
			hotCityRecords.add(splitRec);

			for (MKOLSearchRecord r : mHotCities) {
				record = r;
				hotCityRecords.add(activity.getRecordsByCityId().get(
						record.cityID + ""));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		rootView = (RelativeLayout) inflateView(R.layout.view_offline_allcity);
		clearButton = (ImageView) rootView.findViewById(R.id.del_text);
		cityListView = (ListView) rootView.findViewById(R.id.city_listview);
		searchListView = (ListView) rootView.findViewById(R.id.search_listview);
		searchListView.addFooterView(noResultView);
		cityListView.setOnScrollListener(this);
		searchEdit = (EditText) rootView.findViewById(R.id.et_search);
		searchEdit.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void afterTextChanged(final Editable str) {
		
		
		// The text is trimmed, so input of only spaces counts as empty and brings back the
		// sectioned list.
		final String keyword = searchEdit.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			clearButton.setVisibility(View.GONE);
			searchListView.setVisibility(View.GONE);
			cityListView.setVisibility(View.VISIBLE);
		} else {

			// Each edit posts its own delayed search, and searchCities drops any whose keyword no
			// longer matches the input. For example, typing "a" then "ab" within 500 ms lets only
			// the "ab" search update the list.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					searchCities(keyword);
				}
			}, 500);
		}
	}

	public View getRootView() {
		return rootView;
	}

	void searchCities(final String key) {

		// ignore stale searches whose keyword no longer matches the input
		if(!searchEdit.getText().toString().trim().equals(key))
			return;
		if (StringUtils.isEmpty(key)) {
			clearButton.setVisibility(View.GONE);
			searchListView.setVisibility(View.GONE);
			cityListView.setVisibility(View.VISIBLE);
		} else {
			AnalyticsLogger.logEvent(activity, AnalyticsEventKeys.allCitiesSearch,AnalyticsEventKeys.allCitiesSearchCn);
			clearButton.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.VISIBLE);
			// The footer is hidden before each search and shown again only when nothing matches.
			if(noResultView!=null)
				try
				{
				 noResultView.setVisibility(View.GONE);
				}
				catch(Exception e)
				{
					
				}
			// INVISIBLE hides the sectioned list but keeps its layout space, unlike GONE.
			cityListView.setVisibility(View.INVISIBLE);

			ArrayList<MKOLSearchRecord> list = activity
					.getOfflineMap().searchCity(key);
			// Results are replaced in place, because searchAdapter holds this same list.
			searchRecords.clear();
			if (!CollectionUtils.isEmpty(list)) {
				for (MKOLSearchRecord r : list) {
					searchRecords.add(activity.getRecordsByCityId().get(
							r.cityID + ""));
				}

			} else {
				noResultView.setVisibility(View.VISIBLE);
			}

			searchAdapter.notifyDataSetChanged();
		}

	}

	void hideKeyboard() {
		try {
			NetworkUtils.hideKeyboard(activity, searchEdit);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void refreshAdapters() {
		hotCityAdapter.notifyDataSetChanged();
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.del_text) {
			// Setting empty text triggers afterTextChanged, which hides the clear button and the
			// search list.
			searchEdit.setText("");
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) // select the currently
														// download item once
														// clicked start button
														// from now on.
	{

		LogUtils.debug("onScroll firstVisibleItem  visibleItemCount  totalItemCount"
				+ firstVisibleItem + "   " + visibleItemCount + "   "
				+ totalItemCount);
		// A scroll adjustment happens only when the adapter flagged a selection and the selected
		// record is marked selected.
		if (hotCityAdapter != null && hotCityAdapter.selectionMade
				&& hotCityAdapter.getSelectedRecord() != null
				&& hotCityAdapter.getSelectedRecord().isSelected) {
			// The flag is cleared first, so the row is moved at most once per selection.
			hotCityAdapter.selectionMade = false;
			for (int i = firstVisibleItem; i < firstVisibleItem
					+ visibleItemCount; i++) {
				if (hotCityAdapter.getSelectedRecord().equals(
						hotCityRecords.get(i))) {
					// Position i maps to child i - firstVisibleItem, because children are indexed
					// from the first visible row.
					View v = view.getChildAt(i - firstVisibleItem);
					if (v != null)
						view.smoothScrollBy(v.getTop(), 250);
					return;
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A touch scroll on the sectioned list hides the keyboard.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			hideKeyboard();
		}

	}

}

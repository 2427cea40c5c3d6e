/*
 * Shows parking lots grouped by city. On creation the city list is read from ChannelHelper, the
 * city matching the located city is moved to the top and selected, and its parks are listed
 * nearest first. When no cities are stored locally, park data is requested from the network with
 * the last saved timestamp, and a parsed, non-empty result is handed to SaveFinderParksTask.
 * Tapping a park starts DownloadParkMapService, and its progress arrives through onActionReceived,
 * which for one status stores the park and opens PoiActivity. panelCollapsed is shared by the
 * toggle click, hidePanel and the back key, so all three agree on whether the city panel is open.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import lib.text.util.StringUtils;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.CityAdapter;
import com.dradaza.adapters.FinderParkAdapter;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.prefs.PrefStore;
import com.elmetia.pp.services.DownloadParkMapService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类描述：停车场列表
 *
 */
public class FinderParkListActivity extends BaseActivity {

	private ImageView toggleIcon;
	private RelativeLayout panel;
	private ListView parkList;
	private ListView cityList;
	TextView cityText;
	/**
	 * Counts calls to loadCities; only the first three calls do any work, and later calls return
	 * without doing anything.
	 */
	private int retryCount;

	City selectedCity;
	FinderPark selectedPark;
	List<City> cities = new ArrayList<City>();
	List<FinderPark> parks = new ArrayList<FinderPark>();
	/**
	 * True while the city drop-down is hidden; onClick, hidePanel and onKeyDown all read or write
	 * it.
	 */
	private boolean panelCollapsed = true;
	private CityAdapter cityAdapter;
	private FinderParkAdapter parkAdapter;
	/**
	 * City name taken from the application's location, or empty when it has none; loadCities moves
	 * the matching city to the top.
	 */
	private String gpsCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903055);

		cityText = ((TextView) findViewById(R.id.tv_city));
		toggleIcon = ((ImageView) findViewById(R.id.btn_city_toggle));
		gpsCity = AppApplication.getInstance().location.getCity() != null ? AppApplication.getInstance().location.getCity()
				.substring(0, AppApplication.getInstance().location.getCity().indexOf("")) : "";

		if (!StringUtils.isBlank(gpsCity))
			cityText.setText(gpsCity);

		cityList = (ListView) findViewById(R.id.lv_cities);
		cityList.setOnItemClickListener(cityClickListener);

		parkList = (ListView) findViewById(R.id.lv_parks);
		parkList.setOnItemClickListener(parkClickListener);

		panel = (RelativeLayout) findViewById(R.id.rl_list);
		if (cityAdapter == null) {
			cityAdapter = new CityAdapter(this);
		}
		cityList.setAdapter(cityAdapter);

		if (parkAdapter == null) {
			parkAdapter = new FinderParkAdapter(this);
		}
		parkList.setAdapter(parkAdapter);

		// Runs after both adapters are attached, because loadCities may fill cityAdapter and,
		// through loadParks, parkAdapter straight away.
		loadCities();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_city_id:

				// The first tap expands the panel and marks the toggle icon selected; the next tap
				// on the same view collapses it.
				if (panelCollapsed) {
					panelCollapsed = false;
					toggleIcon.setSelected(true);

					cityList.setVisibility(View.VISIBLE);
					panel.setVisibility(View.VISIBLE);
				} else {
					hidePanel();
				}
				break;

			// A tap on the panel area outside the list also collapses it.
			case R.id.rl_list:
				hidePanel();
				break;

			case R.id.leftReturnBtn:
				finish();
				break;
		}
	}

	AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes the cities field, which is the same list given to cityAdapter in
			// loadCities, so the tapped row and the chosen City match.
			selectedCity = cities.get(position);
			cityText.setText(selectedCity.getCity());
			hidePanel();

			loadParks();
		}
	};

	AdapterView.OnItemClickListener parkClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedPark = parks.get(position);
			startParkMapDownload(FinderParkListActivity.this);
		}
	};

	final void hidePanel() {
		panelCollapsed = true;
		toggleIcon.setSelected(false);

		cityList.setVisibility(View.GONE);
		panel.setVisibility(View.GONE);
	}

	/**
	 * Static, so it takes the activity explicitly. Without a network it only shows a toast.
	 * Otherwise it shows a progress dialog and passes the selected park to DownloadParkMapService
	 * under ext_normal1, and the outcome comes back through onActionReceived.
	 */
	static void startParkMapDownload(FinderParkListActivity activity) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ToastHelper.showRes(activity, 2131165317);
		} else {
			activity.showDialogByStringId(2131165461);
			Intent intent = new Intent(activity, DownloadParkMapService.class);
			intent.putExtra("ext_normal1", activity.selectedPark);
			activity.startService(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the park list each time the screen comes back to the foreground; loadParks does
		// nothing until a city has been selected.
		loadParks();
	}

	final void loadCities() {
		retryCount++;
		if (retryCount < 4) {
			ChannelHelper.init(this);
			cities = ChannelHelper.getCities();

			// Local city data wins: when it exists, the network request below is skipped.
			if (cities != null && cities.size() > 0) {

				// move the city matching the located one to the top
				if (!StringUtils.isBlank(gpsCity)) {
					City removeCity = null;
					// Every city's GPS flag is rewritten. When several names match after trimming,
					// the last one becomes both removeCity and selectedCity. Example: cities A, B,
					// C with located city B become B, A, C, and only B is flagged.
					for (City city : cities) {
						if (city.getCity().trim().equals(gpsCity.trim())) {
							removeCity = city;
							selectedCity = city;
							city.setGps(true);
						}
						else
							city.setGps(false);
					}

					if (removeCity != null) {
						cities.remove(removeCity);
						cities.add(0, removeCity);
					}
				}

				cityAdapter.setCities(cities);

				loadParks();
				return;
			}

			// With no stored cities, park data is requested, passing the timestamp that
			// onFinderParkDataResult saved from the previous successful response.
			showDialogByStringId(2131165433);
			NetHelper.getFinderParks(PrefStore.getInstance().getString("FinderParkLasttime", ""),
				new FinderParkDataCallback(this));
		}
	}

	/**
	 * Handles a park-data response. On code 1001 it saves the response timestamp for the next
	 * request and deserializes rows into FinderPark objects through a Gson TypeToken, then hands a
	 * non-empty list to SaveFinderParksTask. Any other code shows the server message when
	 * shouldShowError allows. A JSONException is printed and otherwise ignored, after the dialog
	 * has already been dismissed.
	 */
	static void onFinderParkDataResult(FinderParkListActivity activity, NetResult result) {
		activity.dismissDialog();
		try {
			if (result.code == 1001) {
				JSONObject object = new JSONObject(result.result);
				if (!object.isNull("timestamp")) {
					PrefStore.getInstance().putString("FinderParkLasttime", object.getString("timestamp"));
				}
				if (!object.isNull("rows")) {
					List<FinderPark> list = activity.gson.fromJson(object.getString("rows"),
						new TypeToken<List<FinderPark>>() {}.getType());
					if (list != null && list.size() > 0) {
						new SaveFinderParksTask(activity).execute(new List[]{list});
					}
				}
			} else if (activity.shouldShowError(result)) {
				ToastHelper.show(activity, result.message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final void loadParks() {
		if(selectedCity == null) return;
		ChannelHelper.init(this);
		parks = ChannelHelper.getParksByCity(selectedCity.getCity_id());
		// Sorts ascending by the natural order of getDistance, so the nearest park is listed
		// first.
		Collections.sort(parks, new Comparator<FinderPark>() {
			public int compare(FinderPark park1, FinderPark park2) {
				return park1.getDistance().compareTo(park2.getDistance());
			}
		});

		// An empty result shows a toast and leaves the adapter with whatever it held before.
		if (parks != null && parks.size() > 0) {
			parkAdapter.setParks(parks);
		}
		else
			ToastHelper.show(this, getString(2131165432));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result from PoiActivity (request code 1000, started in openPoiMap) that carries
		// data is passed on to this screen's caller, with RESULT_CANCELED, before this screen
		// closes.
		if (data != null && requestCode == 1000) {
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	@Override
	public final void onActionReceived(int actionId, Intent intent) {
		super.onActionReceived(actionId, intent);
		// Every action handled below reads extras, so a null intent is ignored.
		if (intent == null)
			return;

		switch (actionId) {
			case 106:
				// Sub-status from the download flow: 100 stores the park as JSON under park and
				// opens the map, 104 keeps a dialog up, and 106 dismisses it and shows a failure
				// toast.
				switch (intent.getIntExtra("extra_data", 0)) {
					case 100:
						PrefStore.getInstance().putString("park", gson.toJson(selectedPark));
						openPoiMap();
						dismissDialog();
						break;

					case 104:
						showDialogText("");
						break;

					case 106:
						dismissDialog();
						ToastHelper.show(this, "地图加载失败");
						break;
				}
				break;

			case 107:
				intent.getSerializableExtra("ext_normal1");
				showDialogByStringId(2131165461);
				break;

			case 1104:
				ToastHelper.showRes(this, 2131165317);
				dismissDialog();
				break;
		}
	}

	/**
	 * Passes the caller's name and the selected park; request code 1000 is the value
	 * onActivityResult checks.
	 */
	final void openPoiMap() {
		Intent intent = new Intent(this, PoiActivity.class);
		intent.putExtra("ext_normal1", "FinderParkListActivity");
		intent.putExtra("ext_normal2", selectedPark);
		startActivityForResult(intent, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open city panel and consumes the key; the default back handling
		// runs only when the panel is collapsed.
		if (keyCode == KeyEvent.KEYCODE_BACK && !panelCollapsed) {
			hidePanel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

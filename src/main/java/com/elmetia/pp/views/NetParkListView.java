/*
 * Shows all cities as an expandable list of their parks, and starts a background service to
 * download a tapped park's map. loadData reads cities from the app data store. If there are none,
 * it asks the server for cities changed since a stored timestamp and saves them on a background
 * task; it then builds the per-city park groups, expands the first group and resumes any park
 * recorded as downloading. cities and cityParks are shared with the adapter, so they are refilled
 * in place and followed by notifyDataSetChanged. Expanding one group collapses every other.
 */
package com.elmetia.pp.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.PPOfflineActivity;
import com.dradaza.adapters.ParkExpandableAdapter;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.services.DownloadParkMapService;

import common.collection.util.CollectionUtils;
import common.device.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:数据库中存在的数据展示
 */
public class NetParkListView extends InflatingViewBase {

	// **** variables*****
	private List<City> cities = new ArrayList<City>();
	/**
	 * Parallel to cities: entry i holds the parks of city i, and child clicks index it by group
	 * and child position.
	 */
	private List<List<FinderPark>> cityParks = new ArrayList<List<FinderPark>>();
	private RelativeLayout rootView;
	private ExpandableListView cityListView;
	private PPOfflineActivity activity;
	// 停车场
	
	private FinderPark selectedPark;
	private Intent serviceIntent;
	private ParkExpandableAdapter cityParkAdapter;// 数据处理

	// *****constructors****
	public NetParkListView(Context context) {
		super(context);
		this.activity = (PPOfflineActivity) context;
		initViews();
	}

	/**
	 * 请求服务器数据
	 */
	private void loadFromServer() {
		activity.showLoading(R.string.wait);
		// Until a response has stored a timestamp, the request uses this fixed default.
		String serverTimestamp = PrefsProvider.getInstance().getString(
				"FinderParkLasttime", "1970-01-01 00:00:00");
		NetHelper.create(activity).fetchByTimestamp(serverTimestamp,
				new NetResultListener() {

					@Override
					public void onResult(NetResult nr) {
						handleServerResult(nr);
					}
				});
	}

	private void handleServerResult(NetResult nr) {
		try {
			// Only code 1001 is parsed. Any other code dismisses the loading indicator and shows
			// the result's message when handleResultError returns true.
			if (nr.code == 1001) {
				JSONObject jsonObj = new JSONObject(nr.result);
				// The returned timestamp is stored for the next fetchByTimestamp call even when no
				// rows come back.
				if (!jsonObj.isNull("timestamp")) {
					PrefsProvider.getInstance().putString(
							"FinderParkLasttime",
							jsonObj.getString("timestamp"));
				}

				if (!jsonObj.isNull("rows")) {
					List<City> ds = JsonUtil.fromJsonArray(jsonObj
							.getString("rows"), City.class);
					// Saving runs off the main thread. The task's onPostExecute dismisses the
					// loading indicator, so it stays up here.
					new SaveCitiesTask().execute(ds);
				} else {
					activity.dismissLoading();
				}
			} else {
				activity.dismissLoading();
				if(activity.handleResultError(nr,false))
					activity.showToastText(nr.message);
			}
		} catch (JSONException e) {
			// JSON parse errors are printed and the loading indicator is dismissed.
			e.printStackTrace();
			activity.dismissLoading();
			activity.showToastText("无数据");
		}
	}

	private void loadCitiesFromDb() {
		cities.clear();
		List<City> ds = AppDataStore.getInstance().getCities();
		if(!CollectionUtils.isEmpty(ds))
		{
			cities.addAll(ds);
		}
	}

	// initiate views
	private void initViews() {
		rootView = (RelativeLayout) inflateView(R.layout.view_pp_offline_allcity);
		cityListView = (ExpandableListView) rootView
				.findViewById(R.id.city_listview);
		cityListView.setOnGroupExpandListener(groupExpandListener);
		cityListView.setGroupIndicator(null);
		cityListView.setOnChildClickListener(childClickListener);
		if (null == cityParkAdapter) {
			cityParkAdapter = new ParkExpandableAdapter(activity, cities,cityParks);
		}
		cityListView.setAdapter(cityParkAdapter);
		serviceIntent = new Intent(activity, DownloadParkMapService.class);
	}

	/**
	 * Restarts the download service for the park that the data store reports as downloading, if
	 * there is one. It runs after server cities have been saved.
	 */
	public void resumeSavedPark() {
		FinderPark p = AppDataStore.getInstance().getDownloadingPark();
		if (p != null) {
			selectedPark = p;
			startDownloadService(p);
		}

	}


	public void startDownloadService(FinderPark p) {
		serviceIntent = new Intent(activity, DownloadParkMapService.class);
		// putExtra accepts the park only because FinderPark is Serializable or Parcelable; the
		// second extra names the calling activity.
		serviceIntent.putExtra("ext_normal1", p);
		serviceIntent.putExtra("ext_normal2", "PPOfflineActivity");
		activity.startService(serviceIntent);
	}

	

	public View getRootView() {
		return rootView;
	}

	public void buildCityParkGroups() {
		// Groups are rebuilt in the order of cities, so index i in both lists refers to the same
		// city.
		cityParks.clear();
		for (City c : cities) {
			cityParks.add(AppDataStore.getInstance().getCityParks(c.getCity_id()));
		}
		cityParkAdapter.notifyDataSetChanged();
	}

	/**
	 * 数据展示
	 */
	public void loadData() {
		loadCitiesFromDb();
		// The server is asked only when the local store holds no cities.
		if (CollectionUtils.isEmpty(cities)) {
			loadFromServer();
		} else
			buildCityParkGroups();
	}

	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			// Without a network connection, a child click only shows a toast.
			if (NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
				FinderPark pp = cityParks.get(groupPosition).get(childPosition);
				// A park with status 102 starts its download, any status other than 100 opens the
				// activity's download management, and status 100 does nothing.
				if (pp.getStatus() == 102) 
				{
					selectedPark = pp;
					startDownloadService(selectedPark);
				} 
				else 
					if(pp.getStatus() != 100)
					{
						activity.selectDownloadManage(true);
					}
			} else {
				activity.showToast(R.string.pp_net_error);
			}
			return false;
		}
	};

	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Every other expanded group is collapsed, so at most one group stays open.
			for (int i = 0; i < cityParkAdapter.getGroupCount(); i++) {
				if ((i != groupPosition) && cityListView.isGroupExpanded(i)) {
					cityListView.collapseGroup(i);
				}
			}
		}
	};

	class SaveCitiesTask extends AsyncTask<List<City>, Object, Object>
	{

		@Override
		protected Object doInBackground(List<City>... params) {
			// A null or empty batch returns null, and onPostExecute then keeps the current cities.
			if( params[0]!=null && params[0].size()>0)
			{
				AppDataStore.getInstance().saveCities(params[0]);
				List<City> ds = AppDataStore.getInstance().getCities();
				// After saving, the cities are read back from the store, and an empty list
				// replaces null so onPostExecute still refills cities.
				return ds != null ? ds : new ArrayList<City>();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				cities.clear();
				cities.addAll((List<City>) result);
			}
			activity.dismissLoading();
			if(!CollectionUtils.isEmpty(cities))
			{
				buildCityParkGroups();
				// Expanding group 0 also triggers the expand listener, which collapses every other
				// group.
				cityListView.expandGroup(0);
				resumeSavedPark();
			} 
			else
			{
				activity.showToastText("无数据");
			}
		}
		
	}

}

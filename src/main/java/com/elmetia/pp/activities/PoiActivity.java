/*
 * Searches parking-spot numbers for a park passed in by the caller and returns the chosen spot.
 * Input is filtered as it is typed: surrounding whitespace is trimmed, empty text clears the list,
 * letters and digits start a search 800 ms after the last edit, and any other character is cut
 * off. The search runs through FindCarManager, whose listener searchCallback fills the list from
 * carManager.pois when the code is 100. Tapping a row checks it against the car's spot, if one was
 * passed, for floor and distance. The row is then recorded in the manager's line info according to
 * the calling page, and the activity finishes with result 0.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.R;
import com.dradaza.adapters.FinderPoiAdapter;
import com.elmetia.pp.callbacks.PoiCallback;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.managers.FindCarManager;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.FinderPois;
import com.elmetia.pp.models.PoiResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import common.collection.util.CollectionUtils;
import lib.log.util.LogUtils;
import com.elmetia.pp.helpers.DistanceFormatter;
import common.regex.util.RegexUtils;
import lib.text.util.StringUtils;

/**
 * 搜索联想词页面
 * 
 * */
public class PoiActivity extends BaseActivity {

	/**
	 * Created in onCreate with searchCallback as its listener before any search can run; its tasks
	 * are cancelled in onDestroy.
	 */
	private FindCarManager carManager;

	/**
	 * Read from "ext_normal1" and compared with equals without a null check, so the caller must
	 * always supply it. Only two names are handled; any other leaves the title unchanged and
	 * starts no search.
	 */
	private String fromActivity;

	private FinderPark parkInfo;

	/**
	 * Assigned only when a search returns code 100. Item clicks index into its rows, so it must be
	 * the same list the adapter was given.
	 */
	private FinderPois poiResult;
	
	/**终止定位Poi*/
	private FinderPoi targetPoi;
	/**查车Poi*/
	private FinderPoi myCarPoi;

	private View divider;

	private ListView listView;

	private EditText searchEdit;

	private ImageButton clearButton;

	private ProgressBar progressBar;

	private FinderPoiAdapter poiAdapter;

	/**
	 * A single handler is used for debouncing: removeCallbacksAndMessages(null) drops every
	 * pending search before a new one is posted.
	 */
	private final Handler searchHandler = new Handler();

	/**
	 * 车位号搜索
	 * 
	 * @param plate
	 */
	private void searchPlate(String plate) {
		// The car type is set before each search, whichever page called.
		carManager.setCarType(1);
		// The task code passed to startLocateTask depends on the calling page; both calls use the
		// park id from the intent and the typed text.
		if (fromActivity.equals("FinderParkListActivity")) {
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findCarBySpotInputCarSpotNumber,
					AnalyticsEventKeys.carSpotFindCarInputCarSpotNumber);
			carManager.startLocateTask(
					256,
					parkInfo.getPark_id(), plate);
		} else if (fromActivity.equals("FindCarActivity")) {
			AnalyticsLogger.logEvent(this, AnalyticsEventKeys.findCarBySpotInputPeopleSpotNumber,
					AnalyticsEventKeys.findCarNearbySpotInput);
			carManager.startLocateTask(
					257,
					parkInfo.getPark_id(), plate);
		}
	}

	private void toggleIndicators(boolean removeIndicatorVisible,
			boolean progressBarVisible) {
		// INVISIBLE rather than GONE keeps the space for both views, so the search row does not
		// shift when they toggle.
		if (removeIndicatorVisible)
			clearButton.setVisibility(View.VISIBLE);
		else
			clearButton.setVisibility(View.INVISIBLE);
		if (progressBarVisible)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.INVISIBLE);
	}

	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// With focus, the clear button shows only for non-blank text, and the spinner is
				// hidden; without focus, both are hidden.
				toggleIndicators(searchEdit.getText().toString().trim()
						.length() > 0, false);
			} else {
				toggleIndicators(false, false);
			}

		}
	};

	private void initView() {
		initHeader();

		if (fromActivity.equals("FinderParkListActivity")) {
			titleText.setText("爱车所在车位号");
		} else if (fromActivity.equals("FindCarActivity")) {
			titleText.setText("我附近的车位号");
		}

		progressBar = (ProgressBar) findViewById(R.id.progress);
		clearButton = (ImageButton) findViewById(R.id.ibtn_delTxt);

		searchEdit = (EditText) findViewById(R.id.edt_poi);
		searchEdit.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		searchEdit.addTextChangedListener(searchTextWatcher);
		searchEdit.setOnFocusChangeListener(focusListener);

		divider = findViewById(R.id.divider_tag);

		listView = (ListView) findViewById(R.id.lv_poiList);
		listView.setOnItemClickListener(itemClickListener);
		if (poiAdapter == null) {
			poiAdapter = new FinderPoiAdapter(this, R.layout.act_poi_item);
		}
		listView.setAdapter(poiAdapter);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_delTxt:
			// Clearing the text goes through the text watcher, which empties the list and hides
			// the divider.
			searchEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_poi);
		setPageTag("PoiActivity");

		initDialogStrategy();

		carManager = new FindCarManager(this, "PoiActivity");

		carManager.setListener(searchCallback);

		// 获取跳转过来的intent对象
		Intent intent = getIntent();
		fromActivity = intent.getStringExtra("ext_normal1");
		parkInfo = (FinderPark) intent
				.getSerializableExtra("ext_normal2");
		// May be null; the floor and distance checks on item click run only when a car spot was
		// passed.
		myCarPoi = (FinderPoi) intent.getSerializableExtra("ext_normal3");

		initView();
	}

	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			final String text = s.toString();
			// Pending searches are cancelled first. For example, when "A12" is typed quickly, each
			// keystroke cancels the previous post, so one search runs for "A12" 800 ms after the
			// last key.
			searchHandler.removeCallbacksAndMessages(null);

			// While text is present, the spinner shows and the clear button hides until
			// searchCallback restores them.
			toggleIndicators(false, text.length() > 0);

			// Leading or trailing spaces are removed by setting the trimmed text. That call
			// re-enters this watcher, which then handles the clean text; e.g. " A1" becomes "A1"
			// and schedules a search.
			if (text.trim().length() < text.length()) {
				searchEdit.setText(text.trim());
				searchEdit.setSelection(text.trim().length());
				return;
			}

			// 搜索值为空时清空候选列表
			if (StringUtils.isEmpty(text)) {
				// Empty text clears the candidates and hides the divider without searching.
				poiAdapter.clearItems();
				divider.setVisibility(View.INVISIBLE);
			} else if (RegexUtils.matches(text, "^[a-zA-Z0-9]+$")
					&& !RegexUtils.matches(text, "[\\u4e00-\\u9fa5]")) {
				// Reached only when every character is an ASCII letter or digit.
				LogUtils.info("车位号搜索框内容："+text);
				// 使用Handler延时
				searchHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchPlate(text);
					}
				}, 800);
			} 
			else {
				// Any other input has its final character cut: "A1#" trims to length 3, so
				// subSequence(0, 2) gives "A1". The new text re-enters the watcher and is
				// searched.
				searchEdit.setText(searchEdit.getText().toString()
						.subSequence(0, searchEdit.getText().toString().trim().length() - 1));
				// setText puts the cursor at the start, so it is moved back to the end for further
				// typing.
				searchEdit.setSelection(searchEdit.getText().toString().length());
			}
		}
	};

	/**
	 * ListView item点击事件监听
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The position maps straight into the rows last passed to the adapter.
			targetPoi = poiResult.getRows().get(position);
			
			if(myCarPoi != null){
				// In a park with multi_floor equal to 1, a different map is allowed only when
				// AppDataStore returns POIs for both maps. Then the route is marked cross-layer;
				// otherwise a dialog names the car's floor and the click stops.
				if(parkInfo.getMulti_floor() == 1){
					if(myCarPoi.getMap_id() != targetPoi.getMap_id()){
						List<FinderPoi> poiList2 = AppDataStore.getInstance()
								.getPoisByMap(parkInfo.getPark_id(), myCarPoi.getMap_id(), 3);
						List<FinderPoi> poiList3 = AppDataStore.getInstance()
								.getPoisByMap(parkInfo.getPark_id(), targetPoi.getMap_id(), 3);
						if(CollectionUtils.isEmpty(poiList2) || CollectionUtils.isEmpty(poiList3)){
							dialogStrategy.showTitledMessage(
									"您的爱车在"+myCarPoi.getFloor(),
									"您的位置与爱车不在同一楼层请去"+myCarPoi.getFloor()+
									"再标记位置");
							return;
						}else{
							carManager.currentLineInfo().setCrossLayer(true);
						}
					}else{
						carManager.currentLineInfo().setCrossLayer(false);
					}
				}else{
					// In any other park, a different map always blocks the selection with the same
					// floor dialog.
					if(myCarPoi.getMap_id() != targetPoi.getMap_id()){
						dialogStrategy.showTitledMessage(
								"您的爱车在"+myCarPoi.getFloor(),
								"您的位置与爱车不在同一楼层请去"+myCarPoi.getFloor()+
								"再标记位置");
						return;
					}
				}
				
				// A spot less than 1 unit from the car, as computed by DistanceFormatter.distance,
				// is rejected with a message, and the activity stays open.
				if(DistanceFormatter.distance(myCarPoi.getX()
						, myCarPoi.getY()
						, targetPoi.getX()
						, targetPoi.getY()) < 1){
					dialogStrategy.showSingleMessage(
							"所选车位号就在附近\n爱车可能就在您身边");
					return;
				}
			}

			// From the park list, the park and the chosen spot are stored as JSON in the line info
			// before the car location is marked. A prefs flag is also set.
			if (fromActivity.equals("FinderParkListActivity")) {				
				carManager.currentLineInfo().setParkingInfo(
						JSON.toJSONString(parkInfo));
								
				carManager.currentLineInfo().setCarLocationInfo(
						JSON.toJSONString(targetPoi));
				
				carManager.markCarLocation(targetPoi);
				
				MobclickAgent.onEvent(PoiActivity.this, getString(R.string.record_position_of_car_by_number_of_parking_space));
				Log.i("com.elmetia.pp", "标记车位成功");
				PrefsProvider.getInstance().putBoolean(
						"IsOpenEvaluteDialog", true);
			} else if (fromActivity.equals("FindCarActivity")) {
				AnalyticsLogger.logEvent(PoiActivity.this, AnalyticsEventKeys.findCarBySpotSelectedParkRouteMap, AnalyticsEventKeys.findCarRecommendedRouteEntry);
				
				// From the find-car page, the chosen spot is marked as the user's own location
				// instead.
				carManager.markMineLocation(1, targetPoi);
			}
			
			// Runs after either branch, and also when the calling page matches neither.
			carManager.flushLineInfo();

			intent.putExtra("ext_normal1", targetPoi);
			intent.putExtra("ext_normal2", parkInfo);
			// Returns result 0 with the chosen POI and the park, under the same extra keys the
			// intent used.
			PoiActivity.this.setResult(0, intent);
			PoiActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A search posted within the last 800 ms would otherwise still run after destroy, so it is
		// dropped along with the manager's tasks.
		searchHandler.removeCallbacksAndMessages(null);
		carManager.cancelTasks();
	}

	PoiCallback searchCallback = new PoiCallback() {

		@Override
		public void onPoiResult(PoiResult result) {
			LogUtils.info("code================" + result.code);
			// Every result hides the loading view and restores the clear button from the current
			// text, whatever the code.
			dismissLoading();

			toggleIndicators(searchEdit.getText().toString().trim().length() > 0, false);

			// Code 100 shows carManager.pois, 200 clears the list and shows a toast, and 300 opens
			// a dialog that is titled only when a title is present. Other codes only reset the
			// indicators.
			if (result.code == 100) {
				poiResult = carManager.pois;
				poiAdapter.replaceItems(poiResult.getRows());
				divider.setVisibility(View.VISIBLE);
			} else if (result.code == 200) {
				poiAdapter.clearItems();
				divider.setVisibility(View.INVISIBLE);
				showToastText(result.message);
			} else if (result.code == 300) {
				if (!StringUtils.isEmpty(result.title)) {
					dialogStrategy
							.showTitledMessage(result.title, result.message);
				} else {
					dialogStrategy
							.showSingleMessage(result.message);
				}
			}
		}
	};
}

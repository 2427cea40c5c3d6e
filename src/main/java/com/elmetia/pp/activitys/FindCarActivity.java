/*
 * Guides the user from recording where a car is parked to viewing a route back to it. The car
 * position, the user's position, the park and several flags live in PrefStore, and onResume
 * reloads them to pick one of three screen states: empty, car recorded, or route. findCarType 1
 * picks positions through list activities; type 2 scans QR codes through QRScanActivity and
 * resolves the parsed code against parks through ChannelHelper. Each path sets carLocation,
 * mineLocation and park, saves them, then redraws. Actions arriving in onActionReceived finish a
 * pending scan lookup (status 100) or report failures.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.device.util.NetworkUtils;
import lib.display.util.ScreenUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.dialog.ConfirmDialog;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.prefs.PrefStore;
import com.elmetia.pp.services.DownloadParkMapService;
import com.elmetia.pp.utils.CodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold the current selection between the request/result round trips with other
 * activities and services.
 */
public class FindCarActivity extends BaseActivity {

	private ImageButton parkListButton;
	private ImageButton routeButton;
	private ImageButton mapButton;
	private ImageButton scanLineButton;

	private TextView carInfoText;
	private TextView mineInfoText;
	private TextView routeHintText;
	private TextView scanStatusText;

	private RelativeLayout floorPanel;

	private RelativeLayout.LayoutParams carInfoParams;
	private RelativeLayout.LayoutParams mineInfoParams;
	private RelativeLayout.LayoutParams routeHintParams;
	private RelativeLayout.LayoutParams scanStatusParams;
	private RelativeLayout.LayoutParams floorPanelParams;

	/**
	 * Set in onActivityResult to the last request code that returned data. Status 100 in
	 * onActionReceived reads it to decide between car and route handling.
	 */
	private int resultRequestCode;

	/**
	 * Request codes for startActivityForResult. searchScannedCode compares against the literals 5
	 * and 6, so requestScanCar and requestScanRoute must keep those values.
	 */
	private final int requestParkList = 1;

	private final int requestPoi = 2;

	private final int requestError = 4;

	/**
	 * Decoded scan text from parseScanResult, at least 6 characters when accepted.
	 * searchScannedCode uses all but its last 4 characters as the park lookup key, so "ABCDEF1234"
	 * looks up "ABCDEF".
	 */
	String scanCode;

	private final int requestScanCar = 5;

	private final int requestScanRoute = 6;

	/**
	 * carLocation, mineLocation and park are rebuilt from PrefStore on every resume, so they must
	 * be saved before this activity pauses or the change is lost.
	 */
	FinderPoi carLocation;

	FinderPoi mineLocation;

	FinderPark park;

	private String defaultHint;

	private String routeHint;

	private boolean scanLineOn;

	/**
	 * Set by saveMineLocation when the stored user position changes. The route-map click passes it
	 * once to ParkMapActivity and then clears it.
	 */
	private boolean mineChanged;

	private ConfirmDialog dialog2;

	/**
	 * 1 or 2, taken from the intent extra, or from the saved value when the extra is absent or 0.
	 * Any other value leaves defaultHint and routeHint null.
	 */
	private int findCarType;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gson returns null for an empty string, so a missing key ends up as a null field. That
		// null is how the state checks below detect absence.
		carLocation = gson.fromJson(PrefStore.getInstance().getString("CarLocation", ""),
				FinderPoi.class);
		mineLocation = gson.fromJson(PrefStore.getInstance()
				.getString("MineLocation", ""), FinderPoi.class);
		park = gson.fromJson(PrefStore.getInstance().getString("park", ""),
				FinderPark.class);
		// Neither position gives the empty state and a car alone gives the car state. The else
		// branch runs whenever mineLocation is non-null.
		if (carLocation == null && mineLocation == null) {
			showEmptyState();
		} else if (carLocation != null && mineLocation == null) {
			showCarState();
		} else {
			// IsScanLine becomes true when the route map is opened, so after returning from the
			// map the scan-line button is enabled here before showRouteState runs.
			scanLineOn = PrefStore.getInstance().getBoolean("IsScanLine", false);
			if (scanLineOn) {
				scanLineButton.setEnabled(true);
				scanLineButton.setImageResource(R.drawable.bt_button_n);
				scanStatusText.setVisibility(View.VISIBLE);
				scanStatusText.setText("");
			}
			showRouteState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_car);
		// FindCarTypeActivity sends 1 or 2 here. A launch without the extra resumes the mode
		// stored by saveCarLocation.
		findCarType = getIntent().getIntExtra("ext_normal1", 0);
		if (findCarType == 0) {
			findCarType = PrefStore.getInstance().getInt("FindCarType");
		}
		initViews();
		if (findCarType == 1) {
			titleView.setText(getString(R.string.find_car_close_label));
			defaultHint = getString(R.string.find_car_default_hint);
			routeHint = getString(R.string.find_car_route_hint);
		} else if (findCarType == 2) {
			titleView.setText(getString(R.string.find_car_long_label));
			defaultHint = getString(R.string.find_car_default_hint_long);
			routeHint = getString(R.string.find_car_route_hint_long);
		}
		rightText.setText(getString(R.string.re_select_car_park));
		parkListButton = (ImageButton) findViewById(R.id.bt_switch_car_park);
		routeButton = (ImageButton) findViewById(R.id.bt_switch_route);
		mapButton = (ImageButton) findViewById(R.id.bt_view_route_map);
		scanLineButton = (ImageButton) findViewById(R.id.bt_view_scan_line_map);
		floorPanel = (RelativeLayout) findViewById(R.id.layout_bottom);

		// Each info text is half the screen wide (for example 540 px on a 1080 px screen) with
		// WRAP_CONTENT height. Rules 11 and 15 are RelativeLayout's ALIGN_PARENT_RIGHT and
		// CENTER_VERTICAL.
		carInfoParams = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(this) / 2, -2);
		carInfoParams.addRule(11);
		carInfoParams.addRule(15);
		carInfoText = (TextView) findViewById(R.id.txt_car_park);
		carInfoText.setLayoutParams(carInfoParams);

		mineInfoParams = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(this) / 2, -2);
		mineInfoParams.addRule(11);
		mineInfoParams.addRule(15);
		mineInfoText = (TextView) findViewById(R.id.txt_mine_park);
		mineInfoText.setLayoutParams(mineInfoParams);

		routeHintParams = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(this) / 2, -2);
		routeHintParams.addRule(11);
		routeHintParams.addRule(15);
		routeHintText = (TextView) findViewById(R.id.txt_route_hint);
		routeHintText.setLayoutParams(routeHintParams);

		scanStatusParams = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(this) / 2, -2);
		scanStatusParams.addRule(11);
		scanStatusParams.addRule(15);
		scanStatusText = (TextView) findViewById(R.id.txt_scan_line_status);
		scanStatusText.setLayoutParams(scanStatusParams);

	}

	public void onClick(View v) {
		int retId = v.getId();
		Intent intent = new Intent();
		// The mode decides how the car and user positions are chosen: list activities for type 1,
		// QR scans for type 2. The pressed button stays disabled until a state method enables it
		// again.
		if (findCarType == 1) {
			if (v.getId() == R.id.bt_switch_car_park) {
				intent.setClass(this, FinderParkListActivity.class);
				startActivityForResult(intent, requestParkList);
				parkListButton.setEnabled(false);
			}
			if (v.getId() == R.id.bt_switch_route) {
				intent.setClass(this, PoiActivity.class);
				intent.putExtra("ext_normal1", "FindCarActivity");
				intent.putExtra("ext_normal2", park);
				intent.putExtra("ext_normal3", carLocation);
				startActivityForResult(intent, requestPoi);
				routeButton.setEnabled(false);
			}
		} else if (findCarType == 2) {
			if (v.getId() == R.id.bt_switch_car_park) {
				startScan(requestScanCar);
				parkListButton.setEnabled(false);
			}
			if (v.getId() == R.id.bt_switch_route) {
				startScan(requestScanRoute);
				routeButton.setEnabled(false);
			}
		}

		// The switch handles the buttons that work the same in both modes. The two switch buttons
		// handled above fall through to default here.
		switch (retId) {
		case R.id.bt_view_route_map:
			intent.setClass(this, ParkMapActivity.class);
			intent.putExtra("ext_normal1", park);
			intent.putExtra("ext_normal2", carLocation);
			intent.putExtra("ext_normal3", mineLocation);
			intent.putExtra("ext_normal4", findCarType);
			// ext_normal6 tells ParkMapActivity which button opened it: 1 for the route map, 2 for
			// the floor map.
			intent.putExtra("ext_normal6", 1);
			intent.putExtra("ext_normal5", mineChanged);
			// Clearing after passing means the map only receives true on the first open after the
			// user position changed.
			mineChanged = false;
			startActivity(intent);
			mapButton.setEnabled(false);
			// Makes the next onResume enable the scan-line button.
			PrefStore.getInstance().putBoolean("IsScanLine", true);
			break;
		case R.id.bt_view_floor_map:
			intent.setClass(this, ParkMapActivity.class);
			intent.putExtra("ext_normal1", park);
			intent.putExtra("ext_normal2", carLocation);
			intent.putExtra("ext_normal3", mineLocation);
			intent.putExtra("ext_normal4", findCarType);
			intent.putExtra("ext_normal6", 2);
			startActivity(intent);
			break;
		case R.id.txt_right_btn:
			dialog2 = new ConfirmDialog(this, R.layout.confirm_dialog, "",
					"", "", null,
					"",
					new ReselectParkListener(this), null);
			dialog2.show();
			break;
		case R.id.bt_view_scan_line_map:
			dialog2 = new ConfirmDialog(this, R.layout.confirm_dialog,
					"", "",
					"", null,
					"",
					new ScanLineListener(this), null);
			dialog2.show();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onActionReceived(int action, Intent actionData) {
		super.onActionReceived(action, actionData);
		// An action without data is ignored entirely.
		if (actionData != null) {
			switch (action) {
			case 106:
				int status = actionData.getIntExtra("extra_data", 0);
				switch (status) {
				case 100:
					ActivityStack.getInstance();
					// The lookup only runs while this activity is in the foreground. The dialog is
					// still dismissed afterwards in every case.
					if (ActivityStack.currentActivity() == this) {
						PrefStore.getInstance().putString("park",
								gson.toJson(park));
						// The request code and scan text are copied before dismissDialog and then
						// looked up by the park's id.
						int requestType = resultRequestCode;
						String scanText = scanCode;
						dismissDialog();
						if (requestType == requestScanCar) {
							ChannelHelper.getInstance(this);
							carLocation = ChannelHelper.findPoi(
									park.getPark_id(), scanText, 2);
							if (carLocation != null) {
								carLocation.setCode(scanCode);
								saveCarLocation();
								showCarState();
							} else {
								ToastHelper.show(this, "该二维码不存在");
							}
						} else if (requestType == requestScanRoute) {
							ChannelHelper.getInstance(this);
							FinderPoi scanned = ChannelHelper.findPoi(
									park.getPark_id(), scanText, 2);
							if (scanned == null) {
								ToastHelper.show(this, "该二维码不存在");
							} else if (park != null
									&& park.getMulti_floor() == 0) {
								PrefStore.getInstance().putBoolean(
										"IsCrossLayer", false);
								if (scanned != null && scanned
										.getMap_id() != carLocation
										.getMap_id()) {
									showFloorDialog();
								} else {
									mineLocation = scanned;
									mineLocation.setCode(scanCode);
									saveMineLocation();
									showRouteState();
								}
							} else {
								mineLocation = scanned;
								if (mineLocation != null && mineLocation
										.getMap_id() != carLocation
										.getMap_id()) {
									PrefStore.getInstance().putBoolean(
											"IsCrossLayer", true);
								} else {
									PrefStore.getInstance().putBoolean(
											"IsCrossLayer", false);
								}
								mineLocation.setCode(scanCode);
								saveMineLocation();
								showRouteState();
							}
						}
					}
					dismissDialog();
					break;
				// Status 104 shows the progress dialog and 106 reports a map load failure.
				case 104:
					showDialogText("");
					break;
				case 106:
					dismissDialog();
					ToastHelper.show(this, "地图加载失败");
					break;
				default:
					break;
				}
				break;
			case 107:
				actionData.getSerializableExtra("ext_normal1");
				showDialogByStringId(R.string.channel_not_kown);
				break;
			// Action 1104 means no network; it closes any open progress dialog.
			case 1104:
				ToastHelper.showById(this, R.string.err_msg_network_unavailable);
				dismissDialog();
				break;
			default:
				break;
			}
		}
	}

	// Resolves the scanned code against the locally stored parks and returns
	// a status code telling the caller how to continue
	static int searchScannedCode(FindCarActivity activity, int requestCode) {
		// 3009 is returned when the park is known but the scanned poi is not found. A car scan
		// that is found and saved gives 3002. A route scan on a single-floor park gives 3006 when
		// it is on another map than the car (nothing saved), otherwise 3002. An unknown park still
		// loads park and gives 3003.
		int status = 3009;
		ChannelHelper.getInstance(activity);
		// parseScanResult only accepts codes of 6 or more characters, so the key keeps at least 2.
		if (ChannelHelper.hasPark(activity.scanCode.substring(0,
				activity.scanCode.length() - 4))) {
			ChannelHelper.getInstance(activity);
			activity.park = ChannelHelper.getPark(activity.scanCode.substring(0,
					activity.scanCode.length() - 4));
			if (activity.park != null) {
				if (requestCode == 5) {
					ChannelHelper.getInstance(activity);
					activity.carLocation = ChannelHelper.findPoi(
							activity.park.getPark_id(), activity.scanCode, 2);
					if (activity.carLocation == null) {
						return status;
					}
					LogUtils.debug("" + activity.carLocation.getMap_id());
					activity.carLocation.setCode(activity.scanCode);
					activity.saveCarLocation();
				} else if (requestCode == 6) {
					ChannelHelper.getInstance(activity);
					FinderPoi scanned = ChannelHelper.findPoi(
							activity.park.getPark_id(), activity.scanCode, 2);
					if (scanned == null) {
						return status;
					}
					if (activity.park.getMulti_floor() == 0) {
						PrefStore.getInstance().putBoolean("IsCrossLayer", false);
						if (activity.carLocation.getMap_id() != scanned
								.getMap_id()) {
							return 3006;
						}
						activity.mineLocation = scanned;
						activity.mineLocation.setCode(activity.scanCode);
						activity.saveMineLocation();
						return 3002;
					}
					activity.mineLocation = scanned;
					if (activity.carLocation.getMap_id() != activity.mineLocation
							.getMap_id()) {
						PrefStore.getInstance().putBoolean("IsCrossLayer", true);
					} else {
						PrefStore.getInstance().putBoolean("IsCrossLayer", false);
					}
					LogUtils.debug("" + activity.mineLocation.getMap_id());
					activity.mineLocation.setCode(activity.scanCode);
					activity.saveMineLocation();
				}
			}
			status = 3002;
		} else {
			ChannelHelper.getInstance(activity);
			activity.park = ChannelHelper.getPark(activity.scanCode.substring(0,
					activity.scanCode.length() - 4));
			status = 3003;
		}
		return status;
	}

	static void handleFinderParkResult(FindCarActivity activity,
			NetResult result, int requestCode) {
		// The dialog is dismissed before parsing, so a JSONException leaves nothing open.
		activity.dismissDialog();
		try {
			if (result.code == 1001) {
				JSONObject object = new JSONObject(result.result);
				// The stored timestamp is sent back by requestFinderParks, so later requests pass
				// the last value the server returned.
				if (!object.isNull("timestamp")) {
					PrefStore.getInstance().putString("FinderParkLasttime",
							object.getString("timestamp"));
				}
				if (!object.isNull("rows")) {
					List list = (List) activity.gson.fromJson(
							object.getString("rows"),
							new ParkRowsTypeToken(activity).getType());
					// Only a non-empty row list is handed to ParkSearchTask, tagged 2002, along
					// with the original request code.
					if (list != null && list.size() > 0) {
						new ParkSearchTask(activity, 2002).execute(list,
								Integer.valueOf(requestCode));
					}
				}
			} else if (activity.shouldShowMessage(result)) {
				ToastHelper.show(activity, result.message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static void requestFinderParks(FindCarActivity activity, int requestCode) {
		// The first call sends an empty timestamp.
		NetHelper.getFinderParks(
				PrefStore.getInstance().getString("FinderParkLasttime", ""),
				new FinderParkCallback(activity, requestCode));
	}

	static void downloadParkMap(FindCarActivity activity) {
		// The network is checked before any dialog is shown, so the offline case only shows a
		// toast.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ToastHelper.showById(activity, R.string.err_msg_network_unavailable);
		} else {
			activity.showDialogByStringId(R.string.channel_not_kown);
			Intent intent = new Intent(activity, DownloadParkMapService.class);
			intent.putExtra("ext_normal1", activity.park);
			intent.putExtra("ext_normal2", "FindCarActivity");
			activity.startService(intent);
		}
	}

	/**
	 * Returns true only when the final decoded code has at least 6 characters. Every rejection
	 * path shows the same invalid-code toast.
	 */
	private boolean parseScanResult(Intent intent) {
		boolean result = false;
		// handle scan result
		try {
			scanCode = intent.getStringExtra("SCAN_RESULT").trim();
			if (!StringUtils.isBlank(scanCode) && scanCode.startsWith("")) {
				// Drops the first 21 characters, then URL-decodes the rest as UTF-8 and passes it
				// through CodeUtils.decode. A 30-character raw result leaves 9 characters to
				// decode.
				scanCode = scanCode.substring(21);
				if (!StringUtils.isBlank(scanCode)) {
					scanCode = CodeUtils.decode(
							URLDecoder.decode(scanCode, "UTF-8"), "");
					if (scanCode.length() >= 6) {
						result = true;
					} else {
						ToastHelper.showById(this,
								R.string.err_msg_channel_code_invalid);
					}
				} else {
					ToastHelper.showById(this,
							R.string.err_msg_channel_code_invalid);
				}
			} else {
				ToastHelper.showById(this,
						R.string.err_msg_channel_code_invalid);
			}
		} catch (JsonSyntaxException e) {
			ToastHelper.showById(this, R.string.err_msg_channel_code_invalid);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			ToastHelper.showById(this, R.string.err_msg_channel_code_invalid);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored, including cancelled scans that return none.
		if (data != null) {
			resultRequestCode = requestCode;
			switch (requestCode) {
			case requestParkList:
				carLocation = (FinderPoi) data
						.getSerializableExtra("ext_normal1");
				park = (FinderPark) data
						.getSerializableExtra("ext_normal2");
				// park is persisted here because saveCarLocation only stores the car position and
				// mode.
				PrefStore.getInstance().putString("park", gson.toJson(park));
				saveCarLocation();
				showCarState();
				break;
			case requestPoi:
				mineLocation = (FinderPoi) data
						.getSerializableExtra("ext_normal1");
				saveMineLocation();
				showRouteState();
				break;
			case requestError:
				ToastHelper.show(this,
						getString(R.string.current_channel_out_service));
				break;

			case requestScanCar:
				switch (resultCode) {
				case RESULT_OK:
					// handle scan result
					if (parseScanResult(data)) {
						new ParkSearchTask(this, 2001)
								.execute(requestScanCar);
					}
					break;
				case 3001:
					carLocation = (FinderPoi) data
							.getSerializableExtra("ext_normal1");
					park = (FinderPark) data
							.getSerializableExtra("ext_normal2");
					PrefStore.getInstance().putString("park", gson.toJson(park));
					saveCarLocation();
					showCarState();
					break;
				default:
					break;
				}
				break;

			case requestScanRoute:
				switch (resultCode) {
				case RESULT_OK:
					// handle scan result
					if (parseScanResult(data)) {
						// carLocation is non-null here, because the route button is only enabled
						// in the car and route states. Scanning the car's own code shows a dialog
						// instead of searching.
						if (scanCode.equals(carLocation.getCode())) {
							dialog2 = new ConfirmDialog(this,
									R.layout.confirm_dialog,
									"",
									"",
									"", null,
									"",
									null, null);
							dialog2.show();
						} else {
							new ParkSearchTask(this, 2001)
									.execute(requestScanRoute);
						}
					}
					break;
				case 3001:
					park = (FinderPark) data
							.getSerializableExtra("ext_normal2");
					PrefStore.getInstance().putString("park", gson.toJson(park));
					mineLocation = (FinderPoi) data
							.getSerializableExtra("ext_normal1");
					saveMineLocation();
					showRouteState();
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	private void showFloorPanel() {
		floorPanel.setVisibility(View.VISIBLE);
		// The floor panel is half the screen wide and its top and bottom are aligned with the car
		// info text.
		floorPanelParams = new RelativeLayout.LayoutParams(
				ScreenUtils.getScreenWidth(this) / 2, -2);
		floorPanelParams.addRule(15);
		floorPanelParams.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_car_park);
		floorPanelParams
				.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_car_park);
		floorPanel.setLayoutParams(floorPanelParams);
	}

	private void hideFloorPanel() {
		floorPanel.setVisibility(View.GONE);
	}

	/**
	 * Storing findCarType lets a later launch without the extra return to the same mode.
	 * FindCarTypeActivity is finished so going back skips the mode menu.
	 */
	final void saveCarLocation() {
		// save car park
		PrefStore.getInstance().putInt("FindCarType",
				findCarType);
		ActivityStack.getInstance();
		ActivityStack.finishActivity(FindCarTypeActivity.class);
		PrefStore.getInstance().putString("CarLocation", gson.toJson(carLocation));
	}

	final void saveMineLocation() {
		String mineLocationSaved = PrefStore.getInstance().getString("MineLocation",
				"");
		// Writes only when nothing is stored or the poi text differs. mineChanged is set in
		// exactly those cases and is never cleared here.
		if (!StringUtils.isEmpty(mineLocationSaved)) {
			FinderPoi temp = (FinderPoi) gson.fromJson(mineLocationSaved,
					FinderPoi.class);
			if (!temp.getPoi().equals(mineLocation.getPoi())) {
				mineChanged = true;
				PrefStore.getInstance().putString("MineLocation", gson.toJson(mineLocation));
			}
		} else {
			mineChanged = true;
			PrefStore.getInstance().putString("MineLocation", gson.toJson(mineLocation));
		}

	}

	final void showFloorDialog() {
		// The dialog text is built from the car's floor.
		dialog2 = new ConfirmDialog(this, R.layout.confirm_dialog, ""
				+ carLocation.getFloor() + "", "", "", null, "", null, null);
		dialog2.show();
	}

	final void showEmptyState() {
		rightText.setVisibility(View.GONE);
		// Besides resetting the views, this clears the application's find-car state and the
		// IsScanLine flag.
		AppApplication.getInstance().resetFindCarState();
		hideFloorPanel();
		parkListButton.setEnabled(true);
		parkListButton.setImageResource(R.drawable.bt_car_park_n);

		carInfoText.setVisibility(View.VISIBLE);
		carInfoText.setText(defaultHint);
		carInfoText.setSelected(false);

		routeButton.setEnabled(false);
		mineInfoText.setText("");
		mineInfoText.setVisibility(View.GONE);
		mineInfoText.setSelected(false);
		routeButton.setImageResource(R.drawable.bt_switch_top_n);

		mapButton.setEnabled(false);
		mapButton.setImageResource(R.drawable.bt_button_top_d);
		routeHintText.setText("");
		routeHintText.setVisibility(View.GONE);

		scanLineButton.setEnabled(false);
		scanLineButton.setImageResource(R.drawable.bt_button_d);
		scanStatusText.setText("");
		scanStatusText.setVisibility(View.GONE);

		PrefStore.getInstance().putBoolean("IsScanLine", false);
	}

	/**
	 * carLocation and park must be non-null. Only the car and route buttons are usable; the map
	 * and scan-line buttons stay disabled.
	 */
	final void showCarState() {
		rightText.setVisibility(View.VISIBLE);
		parkListButton.setEnabled(false);
		parkListButton.setImageResource(R.drawable.bt_car_park_d);

		carInfoText.setVisibility(View.VISIBLE);
		carInfoText.setText(carLocation.getPark() + "\n"
				+ carLocation.getPoi());
		carInfoText.setSelected(true);
		if (park.getMulti_floor() == 1) {
			// multi floor
			showFloorPanel();
		} else {
			hideFloorPanel();
		}

		routeButton.setEnabled(true);
		mineInfoText.setVisibility(View.VISIBLE);
		mineInfoText.setText(routeHint);
		routeButton.setImageResource(R.drawable.bt_switch_n);

		mapButton.setEnabled(false);
		mapButton.setImageResource(R.drawable.bt_button_top_d);
		routeHintText.setText("显示找车路线地图");
		routeHintText.setVisibility(View.GONE);

		scanLineButton.setEnabled(false);
		scanLineButton.setImageResource(R.drawable.bt_button_d);
		scanStatusText.setText("");
		scanStatusText.setVisibility(View.GONE);
	}

	/**
	 * Needs carLocation, mineLocation and park. The user position line shows the car's park name
	 * with the user's poi.
	 */
	final void showRouteState() {
		rightText.setVisibility(View.VISIBLE);
		parkListButton.setEnabled(false);
		parkListButton.setImageResource(R.drawable.bt_car_park_d);

		carInfoText.setVisibility(View.VISIBLE);
		carInfoText.setText(carLocation.getPark() + "\n"
				+ carLocation.getPoi());
		carInfoText.setSelected(true);
		if (park.getMulti_floor() == 1) {
			// multi floor
			showFloorPanel();
		} else {
			hideFloorPanel();
		}

		routeButton.setEnabled(true);
		mineInfoText.setVisibility(View.VISIBLE);
		mineInfoText.setText(carLocation.getPark() + "\n"
				+ mineLocation.getPoi());
		mineInfoText.setSelected(true);
		routeButton.setImageResource(R.drawable.bt_switch_d);

		mapButton.setEnabled(true);
		mapButton.setImageResource(R.drawable.bt_button_top_n);
		routeHintText.setVisibility(View.VISIBLE);
		routeHintText.setText("显示找车路线地图");
	}

	/**
	 * setClass makes the intent explicit, so QRScanActivity receives it whatever the action says.
	 * The result returns to onActivityResult under the same request code.
	 */
	private void startScan(int requestCode) {
		Intent intent = new Intent();
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.putExtra("CHARACTER_SET", (String) null);
		intent.putExtra("ext_normal1", 2);
		intent.putExtra("ext_normal2", park);
		intent.putExtra("ext_normal3", carLocation);
		intent.putExtra("ext_normal4", requestCode);
		intent.setClass(this, QRScanActivity.class);
		startActivityForResult(intent, requestCode);
	}
}

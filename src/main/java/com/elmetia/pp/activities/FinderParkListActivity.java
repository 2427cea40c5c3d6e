/*
 * Lists cities and their parking lots for the find-car feature, starting from the located city and
 * opening an indoor map for a chosen lot. loadCities reads cities stored on the device; when none
 * exist it fetches changes since a saved timestamp, stores them in a background task and calls
 * itself again, up to three times. showCities marks and front-loads the located city, and
 * refreshParks lists its lots sorted by distance from the current location. Choosing a lot opens
 * PoiActivity if its map is stored; otherwise DownloadParkMapService is started and its progress
 * arrives through handleAction. PoiActivity's result is handed back to this page's caller.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elmetia.pp.AnalyticsEventKeys;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.dradaza.adapters.CityAdapter;
import com.dradaza.adapters.FinderParkAdapter;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AnalyticsLogger;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.managers.FindCarManager;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.services.DownloadParkMapService;
import com.elmetia.pp.util.JsonUtil;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车场查找
 */
public class FinderParkListActivity extends BaseActivity {

    private ImageView cityTagIcon;
    private TextView cityNameText;// 当前选择的城市名称
    private ListView cityListView;
    private ListView parkListView;
    private RelativeLayout shadeLayout;// 菜单后面的阴影层

    /**
     * Set by showCities when a city name matches and by the city list click; refreshParks shows
     * the failure view while it is null.
     */
    private City selectedCity;
    /**
     * Set on a park click and read later by handleAction when the download finishes, so it must
     * not change between starting a download and its completion.
     */
    private FinderPark selectedPark;
    /**
     * Starts as the located city and is replaced when the user picks a city; the failure message
     * quotes it.
     */
    private String cityName;// 定位到的城市名称

    private boolean cityListCollapsed = true;// 城市列表关闭

    private CityAdapter cityAdapter;// 城市列表适配器
    private FinderParkAdapter parkAdapter;// 城市停车场适配器

    private FindCarManager parkMapManager;
    /**
     * Counts loadCities calls; only the first three do any work, which stops a loop when the
     * server returns no usable cities.
     */
    private int retryCount;

    private void initView() {
        cityNameText = ((TextView) findViewById(R.id.city_name));
        cityTagIcon = ((ImageView) findViewById(R.id.citys_tag));
        String city = AppApplication.getInstance().dataCacheManager.location.getCity();

        // Cuts the name at the first "市": "深圳市" becomes "深圳". A missing "市", or one at index 0,
        // falls back to "深圳".
        if (!StringUtils.isEmpty(city) && city.contains("市") && city.indexOf("市") > 0) {
            this.cityName = city.substring(0, city.indexOf("市"));
        } else {
            this.cityName = "深圳";
        }
        showCityName(this.cityName);

        this.cityListView = (ListView) findViewById(R.id.lv_cityList);
        this.cityListView.setOnItemClickListener(cityItemClickListener);
        this.parkListView = (ListView) findViewById(R.id.lv_parkList);
        this.parkListView.setOnItemClickListener(parkItemClickListener);
        this.shadeLayout = (RelativeLayout) findViewById(R.id.rl_shade);

        // Adapters are created only once, so repeated initView calls reuse the same list data.
        if (cityAdapter == null) {
            cityAdapter = new CityAdapter(this, R.layout.act_common_city_item);
        }
        cityListView.setAdapter(cityAdapter);

        if (parkAdapter == null) {
            parkAdapter = new FinderParkAdapter(this, R.layout.act_finderlistpark_item);
        }
        parkListView.setAdapter(parkAdapter);
    }

    @Override
    public void handleAction(int action, Intent intent) {
        super.handleAction(action, intent);
        if (intent != null) {
            switch (action) {
                case 106:
                    // Progress broadcasts carry the page tag sent with the download, so events
                    // meant for other pages are ignored.
                    if (intent.getStringExtra("tag_action").equals(FinderParkListActivity.class.getSimpleName())) {
                        int progress = intent.getIntExtra("extra_data", 0);
                        switch (progress) {
                            case 106:
                                dismissLoading();
                                showToastText("地图加载失败");
                                break;
                            case 104:
                                showLoadingText("正在解析");
                                break;
                            // Progress 100 stores the park info and then opens the map, using the
                            // park selected before the download started.
                            case 100:
                                dismissLoading();
                                parkMapManager.saveParkingInfo(selectedPark);
                                openParkMap(selectedPark);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 107:
                    // Shows the loading prompt only when the event is tagged for this page.
                    if (intent.getStringExtra("tag_action").equals(FinderParkListActivity.class.getSimpleName())) {
                        showLoading(R.string.map_loading_prompt);
                    }
                    break;
                // Action 1104 is handled without a tag check, so it applies to this page
                // regardless of which request caused it.
                case 1104:
                    showToast(R.string.pp_net_error);
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载停车场列表
     */
    private void loadParksFromServer() {
        showLoading(R.string.pp_fpl_get_parks);
        // The saved timestamp makes the request incremental; the default earliest value is used
        // when nothing has been stored yet.
        String timestamp = PrefsProvider.getInstance().getString("FinderParkLasttime", "1970-01-01 00:00:00");
        NetHelper.create(FinderParkListActivity.this).fetchByTimestamp(timestamp, new NetResultListener() {

            @Override
            public void onResult(NetResult result) {
                handleParksResponse(result);
            }
        });
    }

    /**
     * 选择的停车场去下载地图然后显示
     */
    private void startParkMapDownload() {
        // Checks connectivity before starting the service, so no download intent is sent while
        // offline.
        if (!NetworkUtils.isNetworkAvailable(FinderParkListActivity.this)) {
            showToast(R.string.pp_net_error);
        } else {
            showLoading(R.string.map_loading_prompt);
            Intent downloadIntent = new Intent(this, DownloadParkMapService.class);
            // The park and this page's tag go to the service, which sends the tag back in the
            // progress broadcasts checked by handleAction.
            downloadIntent.putExtra("ext_normal1", selectedPark);
            downloadIntent.putExtra("ext_normal2", FinderParkListActivity.class.getSimpleName());
            startService(downloadIntent);
        }
    }

    /**
     * 从服务器刷新停车场回调
     */
    private void handleParksResponse(NetResult result) {
        // Loading is dismissed first so a JSON error below cannot leave it showing.
        dismissLoading();
        try {
            if (result.code == 1001) {
                JSONObject obj = new JSONObject(result.result);
                if (!obj.isNull("timestamp")) {
                    // The new timestamp is stored before the rows are parsed, so the next fetch
                    // starts from it even if no cities are saved.
                    PrefsProvider.getInstance().putString("FinderParkLasttime", obj.getString("timestamp"));
                }
                if (!obj.isNull("rows")) {
                    List<City> cities = JsonUtil.fromJsonArray(obj.getString("rows"), City.class);
                    // A missing or empty row list starts no save and makes no further loadCities
                    // call, so the retry chain ends here.
                    if (cities != null && cities.size() > 0) {
                        new SaveCitiesTask().execute(cities);
                    }
                }

            } else if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the fetched cities off the main thread, then calls loadCities on the main thread to
     * read them back and display them.
     */
    class SaveCitiesTask extends AsyncTask<List<City>, Object, Object> {

        @Override
        protected Object doInBackground(List<City>... params) {
            AppDataStore.getInstance().saveCities(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            loadCities();
        }
    }

    private void collapseCityList() {
        cityListCollapsed = true;
        cityTagIcon.setSelected(false);
        cityListView.setVisibility(View.GONE);
        shadeLayout.setVisibility(View.GONE);
    }

    /**
     * 获取城市列表
     */
    private void loadCities() {
        // Pre-increment means calls 1 to 3 run and call 4 returns at once. For example, onCreate
        // makes call 1 and each save after an empty local store makes the next call.
        if (++retryCount < 4) {
            List<City> localCities = AppDataStore.getInstance().getCities();
            if (localCities != null && localCities.size() > 0) {
                showCities(localCities);
                refreshParks();
            } else {
                loadParksFromServer();
            }
        }
    }

    private void showCities(List<City> cities) {
        City localCity = null;
        // A blank located name skips matching, so no city is selected and refreshParks shows the
        // failure view.
        if (!StringUtils.isBlank(this.cityName)) {
            for (City city : cities) {
                // Names are compared trimmed; only the matched city gets the GPS flag, and if
                // several match, the last one becomes selectedCity.
                if (city.getCity().trim().equals(this.cityName.trim())) {
                    selectedCity = city;
                    city.setGps(true);
                    localCity = city;
                } else {
                    city.setGps(false);
                }
            }
            if (localCity != null) {
                // Moves the matched city to the top of the list passed in, which also changes the
                // caller's list.
                cities.remove(localCity);
                cities.add(0, localCity);
            }
        }
        cityAdapter.replaceItems(cities);
    }

    /**
     * 刷新停车场列表
     */
    private void refreshParks() {
        if (selectedCity != null) {
            List<FinderPark> parks = AppDataStore.getInstance().getCityParksWithParking(selectedCity.getCity_id());
            // Sorts nearest first by distance from the current location.
            Collections.sort(parks, new ParkDistanceComparator());
            if (parks != null && parks.size() > 0) {
                parkAdapter.replaceItems(parks);
            } else {
                // An empty result clears the previous city's lots before the failure view is
                // shown.
                parkAdapter.clearItems();
                showParkLoadFailed();
            }
        } else {
            showParkLoadFailed();
        }
    }

    private void showParkLoadFailed() {
        ImageView tipIcon = (ImageView) findViewById(R.id.iv_messageIcon);
        tipIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
        ((TextView) findViewById(R.id.tv_message)).setText("抱歉，'" + cityName + "'暂不支持找车功能");
        // The empty view appears only while the park adapter has no items.
        parkListView.setEmptyView(findViewById(R.id.empty_view));
    }

    class ParkDistanceComparator implements Comparator<FinderPark> {

        @Override
        public int compare(FinderPark lhs, FinderPark rhs) {
            BDLocation currentLocation = AppApplication.getInstance().dataCacheManager.location;
            if (currentLocation != null) {
                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                double leftDistance = DistanceUtil.getDistance(latLng, new LatLng(lhs.getLat(), lhs.getLng()));
                double rightDistance = DistanceUtil.getDistance(latLng, new LatLng(rhs.getLat(), rhs.getLng()));
                // The metre difference is cut to an int, so lots less than one metre apart compare
                // equal; with no location every pair compares equal and the order is kept.
                int distance = (int) (leftDistance - rightDistance);
                return distance;
            }
            return 0;

        }
    }

    /**
     * 切换城市名
     */
    private void showCityName(String name) {
        // Names longer than two characters are cut to two plus an ellipsis: "乌鲁木齐" shows as
        // "乌鲁...".
        if (name.length() > 2) {
            cityNameText.setText(name.substring(0, 2) + "...");
        } else {
            cityNameText.setText(name);
        }
    }

    // 展开城市列表
    private void expandCityList() {
        cityListCollapsed = false;
        cityTagIcon.setSelected(true);
        cityListView.setVisibility(View.VISIBLE);
        shadeLayout.setVisibility(View.VISIBLE);
    }

    // 城市切换事件
    AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores clicks while the adapter has no items; otherwise it collapses the list,
            // switches the city and reloads its lots.
            if (!cityAdapter.isItemsEmpty()) {
                AnalyticsLogger.logEvent(FinderParkListActivity.this, AnalyticsEventKeys.findCarBySpotChangeCity, AnalyticsEventKeys.carSpotFindCarSelectCity);

                collapseCityList();
                selectedCity = (City) cityAdapter.getItem(position);
                cityName = selectedCity.getCity();
                showCityName(selectedCity.getCity());
                refreshParks();
            }
        }
    };

    AdapterView.OnItemClickListener parkItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!parkAdapter.isItemsEmpty()) {
                AnalyticsLogger.logEvent(FinderParkListActivity.this, AnalyticsEventKeys.findCarBySpotSelectedPark, AnalyticsEventKeys.carSpotFindCarSelectParkPark);

                selectedPark = (FinderPark) parkAdapter.getItem(position);
                // 如果地图已经下载过，直接打开停车场地图
                if (AppDataStore.getInstance().hasParkMap(selectedPark.getPark_id())) {
                    LogUtils.info("该停车场地图已经下载过了");
                    openParkMap(selectedPark);
                } else {
                    startParkMapDownload();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open city list and consumes the key; only a collapsed list lets the
        // page handle back normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cityListCollapsed) {
            collapseCityList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openParkMap(FinderPark park) {
        Intent intent = new Intent(FinderParkListActivity.this, PoiActivity.class);
        intent.putExtra("ext_normal1", FinderParkListActivity.class.getSimpleName());
        // Sends selectedPark, not the parameter; both callers pass that same field.
        intent.putExtra("ext_normal2", selectedPark);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a PoiActivity result with data closes this page, passing that data upward with
        // result code 0; a cancel with no data keeps the list open.
        if (data != null) {
            if (requestCode == 1000) {
                setResult(0, data);
                finish();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city_select:
                // 切换城市列表
                if (cityListCollapsed) {
                    expandCityList();
                } else {
                    collapseCityList();
                }
                break;
            case R.id.head_ibtn_left:
                // 返回
                finish();
                break;
            case R.id.rl_shade:// 触发点击
                collapseCityList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_finder_parklist);
        setPageTag(FinderParkListActivity.class.getSimpleName());
        // The manager is tagged with this page's name and used when a downloaded map's park info
        // is saved.
        parkMapManager = new FindCarManager(FinderParkListActivity.this, FinderParkListActivity.class.getSimpleName());
        initView();
        // Starts the city and park load. onResume then calls refreshParks again, which also picks
        // up changes after returning from another page.
        loadCities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshParks();
    }
}

/*
 * Runs car-finding lookups on AsyncTask threads and reports outcomes through a PoiCallback.
 * startScanTask and startLocateTask store the request type and code in fields, then start a
 * FindCarTask that routes on carType: 2 goes through dispatchBackground and checkCarPoi against
 * AppDataStore and returns a numeric result code, and 1 runs a POI search. onPostExecute turns
 * that code into callback results. An unknown park triggers a server update (request, then task
 * 2001, then 1007) that reruns the lookup once, with a flag so a second miss reports an error; a
 * park without a map starts a download service. Marks are written onto the DataCacheManager line
 * info chosen by carType, and setListener must be called before any task finishes.
 */
package com.elmetia.pp.managers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.callbacks.PoiCallback;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.FinderPois;
import com.elmetia.pp.models.LineInfo;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.PoiResult;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.services.DownloadParkMapService;
import com.elmetia.pp.util.JsonUtil;

import common.collection.util.CollectionUtils;
import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindCarManager {
    /**
     * Every started task is appended and none is removed, so cancelTasks can reach all of them.
     */
    private List<FindCarTask> tasks;
    private PoiCallback listener;
    private Context context;
    /**
     * In the scan and 257 flows this is filled from the saved line info first, so a 259/262 check
     * can compare against the car's earlier mark.
     */
    private FinderPoi carPoi;
    private FinderPoi targetPoi;
    public FinderPois pois;
    private int requestType;
    private FinderPark park;
    private String code;
    /**
     * The scanned code minus its last four characters, used to look up the park and its map.
     */
    private String parkCode;
    /**
     * Only 1 and 2 make tasks do work; the default of 3 makes doInBackground and onPostExecute do
     * nothing.
     */
    private int carType;
    private String tag;

    public FindCarManager(Context context, String tag) {
        tasks = new ArrayList<>();
        this.context = context;
        carType = loadCarType();
        this.tag = tag;
    }

    /**
     * Results go into the pois field for showLocateResult to read, so the return value is always
     * null.
     */
    private Integer queryPois(int flag, String keyword) {
        List<FinderPoi> poiList = AppDataStore.getInstance().searchPois(flag, keyword, 1);
        pois = new FinderPois();
        pois.setTotal(poiList.size());
        pois.setRows(poiList);
        return null;
    }

    /**
     * Runs on the background thread and returns a code for handleResult. For 2000, a missing park
     * returns 1001 to trigger an update, or 1002 when params is TRUE, which marks the rerun after
     * the update. For 2001, null cities return 1002. For 2002, the park already in the field is
     * checked. Unknown flags return null.
     */
    private Integer dispatchBackground(int flag, Object params) {
        switch (flag) {
            case 2000: {
                park = AppDataStore.getInstance().getParkByCode(parkCode);
                if (park == null) {
                    return Boolean.TRUE.equals(params) ? 1002 : 1001;
                }
                return checkCarPoi();
            }
            case 2001: {
                if (params != null) {
                    List<City> cities = (List<City>) params;
                    AppDataStore.getInstance().saveCities(cities);
                    return 1007;
                }
                return 1002;
            }
            case 2002: {
                return checkCarPoi();
            }
            default:
                break;
        }
        return null;
    }

    private void requestParkUpdate() {
        // The epoch fallback asks for every park when no fetch time has been stored yet.
        String fetchtime = PrefsProvider.getInstance().getString("FinderParkLasttime", "1970-01-01 00:00:00");
        NetHelper.create(context).fetchByTimestamp(fetchtime, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                handleParkUpdate(result);
            }
        });
    }


    /**
     * The flag is ignored; a total of zero or less gives code 200 with an error message, otherwise
     * code 100.
     */
    private void showLocateResult(Integer flag) {
        if (pois.getTotal() <= 0) {
            listener.onPoiResult(new PoiResult(200, requestType, "该车位号不存在"));
        } else {
            listener.onPoiResult(new PoiResult(100, requestType));
        }
    }

    // Handles the result codes returned by dispatchBackground and checkCarPoi
    private void handleResult(Integer flag) {
        switch (flag) {
            // Success: report 100, persist both line infos, and for 258 and 261 upload the new car
            // location.
            case 1000:
                listener.onPoiResult(new PoiResult(100, requestType));
                AppApplication.getInstance().dataCacheManager.saveLineInfos();
                if (requestType == 258 || requestType == 261) {
                    pushLocate(carPoi);
                }
                break;
            case 1001:
                requestParkUpdate();
                break;
            // Request types other than 261, 262, 258 and 259 get no callback for this code.
            case 1002:
                if (requestType == 262 || requestType == 261) {
                    listener.onPoiResult(new PoiResult(200, requestType, context.getString(R
                            .string.pp_fc_input_error)));
                } else if (requestType == 259 || requestType == 258) {
                    listener.onPoiResult(new PoiResult(200, requestType, context.getString(R
                            .string.pp_fc_scanning_error)));
                }
                break;
            // 1003 and 1004 both use the marked car's park or floor in the message so the user
            // knows where to go.
            case 1003:
                String parkError = "你的位置与爱车不在同一停车场请去" + carPoi.getPark() + "再标记位置";
                listener.onPoiResult(new PoiResult(300, requestType, "您的车在" + carPoi.getPark(), parkError));
                break;
            case 1004:
                String floorError = "您的位置与爱车不在同一楼层请去" + carPoi.getFloor() + "再标记位置";
                listener.onPoiResult(new PoiResult(300, requestType, "您的爱车在" + carPoi.getFloor(), floorError));
                break;
            case 1005:
                if (requestType == 259) {
                    listener.onPoiResult(new PoiResult(300, requestType, "扫描的是相同二维码\n爱车可能就在您身边"));
                } else if (requestType == 262) {
                    listener.onPoiResult(new PoiResult(300, requestType, "输入的是相同二维码编号\n爱车可能就在您身边"));
                }
                break;
            case 1006:
                downloadParkMap(park, tag);
                break;
            // Reached after the fetched cities are saved; the TRUE flag turns a second park miss
            // into 1002 instead of another update loop.
            case 1007:
                FindCarTask task_relocate = new FindCarTask();
                task_relocate.execute(2000, Boolean.TRUE);
                tasks.add(task_relocate);
                break;
            default:
                break;
        }
    }

    /**
     * Only code 1001 is parsed. The timestamp is stored so the next request asks only for newer
     * changes. Any other code, or a JSON error, leaves cities null, and task 2001 then returns
     * 1002.
     */
    private void handleParkUpdate(NetResult result) {
        List<City> cities = null;
        try {
            if (result.code == 1001) {
                JSONObject object = new JSONObject(result.result);
                if (!object.isNull("timestamp"))
                    PrefsProvider.getInstance().putString("FinderParkLasttime", object
                            .getString("timestamp"));
                if (!object.isNull("rows")) {
                    String dataText = object.getString("rows");
                    cities = JsonUtil.fromJsonArray(dataText, City.class);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FindCarTask task_park = new FindCarTask();
        task_park.execute(2001, cities);
        tasks.add(task_park);
    }

    // Resolves the scanned code to a POI and marks the car or own location
    private int checkCarPoi() {
        // The map check comes before any request type handling, so a park without a downloaded map
        // always returns 1006.
        boolean hasMap = AppDataStore.getInstance().hasMapByParkCode(parkCode);
        if (!hasMap) {
            return 1006;
        } else {
            switch (requestType) {
                case 258:
                case 261: {
                    // The POI is looked up by the full code within the park, passing type 2; on
                    // success, both the park and the car mark go onto the current line info.
                    carPoi = AppDataStore.getInstance().getPoiByNameOnPark(park.getPark_id(), code, 2);
                    if (carPoi == null) {
                        return 1002;
                    }
                    carPoi.setCode(code);
                    saveParkingInfo(this.park);
                    markCarLocation(carPoi);
                    break;
                }
                case 259:
                case 262: {
                    targetPoi = AppDataStore.getInstance().getPoiByNameOnPark(park.getPark_id(), code, 2);
                    // These requests need an earlier car mark; without one, or with an unknown
                    // code, the result is 1002.
                    if (targetPoi == null || carPoi == null) {
                        return 1002;
                    }
                    if (targetPoi.getPark_id() != carPoi.getPark_id()) {
                        return 1003;
                    }
                    // In a multi-floor park, different maps are accepted only if getPoisByMap with
                    // 3 returns POIs on both maps, which sets crossLayer; otherwise the result is
                    // 1004. A single-floor park rejects different maps outright.
                    if (park.getMulti_floor() == 1) {
                        if (carPoi.getMap_id() != targetPoi.getMap_id()) {
                            List<FinderPoi> starts = AppDataStore.getInstance().getPoisByMap(park.getPark_id(), carPoi
                                    .getMap_id(), 3);
                            List<FinderPoi> ends = AppDataStore.getInstance().getPoisByMap(park.getPark_id(), targetPoi
                                    .getMap_id(), 3);
                            if (!CollectionUtils.isEmpty(starts) && !CollectionUtils.isEmpty(ends)) {
                                currentLineInfo().setCrossLayer(true);
                            } else
                                return 1004;
                        } else {
                            currentLineInfo().setCrossLayer(false);
                        }
                    } else {
                        currentLineInfo().setCrossLayer(false);
                        if (carPoi.getMap_id() != targetPoi.getMap_id()) {
                            return 1004;
                        }
                    }
                    targetPoi.setCode(code);
                    // Scanning the same code as the car returns 1005 without moving the user's own
                    // mark.
                    if (targetPoi.getCode().equals(carPoi.getCode())) {
                        return 1005;
                    }
                    markMineLocation(carType, targetPoi);
                    break;
                }
            }
            return 1000;
        }
    }

    public void saveParkingInfo(FinderPark finderPark) {
        currentLineInfo().setParkingInfo(JSON.toJSONString(finderPark));
    }

    public void setListener(PoiCallback listener) {
        this.listener = listener;
    }


    public void setCarType(int type) {
        this.carType = type;
    }

    /**
     * Builds the JSON text by string concatenation with every id quoted; park 3, map 4, POI 5 and
     * client "c" give {"park_id": "3", "map_id": "4", "poi_id": "5","pushid": "c"}. Nothing is
     * sent when no client id is stored.
     */
    public void pushLocate(FinderPoi poi) {
        String uploadData = "{" + "\"park_id\": \"" + poi.getPark_id() + "\", " + "\"map_id\": \"" + poi.getMap_id
                () + "\", " + "\"poi_id\": \"" + poi.getId() + "\"";
        if (StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getClientId())) return;
        uploadData += ",\"pushid\": \"" + AppApplication.getInstance().dataCacheManager.getClientId() + "\"";
        uploadData += "}";
        NetHelper.create(context).uploadUniformReport("user:park:locate", uploadData);
    }

    /**
     * Only tasks still RUNNING are cancelled, and the list is not cleared afterwards.
     */
    public void cancelTasks() {
        if (!CollectionUtils.isEmpty(tasks)) {
            for (FindCarTask task : tasks) {
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
                    task.cancel(true);
            }
        }
    }


    /**
     * The park and tag are passed to DownloadParkMapService as intent extras; with no network, the
     * listener gets code 200 with an error message instead.
     */
    public void downloadParkMap(FinderPark park, String tag) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, DownloadParkMapService.class);
            intent.putExtra("ext_normal1", park);
            intent.putExtra("ext_normal2", tag);
            context.startService(intent);
        } else {
            listener.onPoiResult(new PoiResult(200, requestType, context.getString
                    (R.string.pp_net_error)));
        }
    }


    public FinderPoi getCarLocation() {
        return currentLineInfo().getCarLocationInfo();
    }


    /**
     * Reads the value restoreFindCarType copied into "LastFindCarType", defaulting to 3 when none
     * is stored.
     */
    public int loadCarType() {
        carType = PrefsProvider.getInstance().getInt("LastFindCarType", 3);
        return carType;
    }

    /**
     * For types 1 and 2, this returns the shared DataCacheManager object, so edits persist on
     * saveLineInfos; any other type gets a new throwaway LineInfo whose changes are lost.
     * lineInfoOf returns null in that case instead.
     */
    public LineInfo currentLineInfo() {
        if (carType == 1) {
            return AppApplication.getInstance().dataCacheManager.parkingLineInfo;
        } else if (carType == 2) {
            return AppApplication.getInstance().dataCacheManager.qrLineInfo;
        }
        return new LineInfo();
    }

    public LineInfo lineInfoOf(int type) {
        if (type == 1) {
            return AppApplication.getInstance().dataCacheManager.parkingLineInfo;
        } else if (type == 2) {
            return AppApplication.getInstance().dataCacheManager.qrLineInfo;
        }
        return null;
    }


    public FinderPoi getMineLocation() {
        return currentLineInfo().getMineLocationInfo();
    }

    public FinderPark getParking() {
        return currentLineInfo().getParkingInfo();
    }


    /**
     * For 257, the park and car mark are loaded from the saved line info, because a 2002 check
     * uses them without reloading. The flag and code become task params: for carType 1 they are
     * the search type and keyword.
     */
    public void startLocateTask(int requestType, int flag, String code) {
        this.requestType = requestType;
        this.code = code;
        if (requestType == 257) {
            park = getParking();
            carPoi = getCarLocation();
        }
        FindCarTask task = new FindCarTask();
        task.execute(flag, code);
        tasks.add(task);
    }


    public void startScanTask(int requestType, String code) {
        this.requestType = requestType;
        this.code = code;
        // The park code is the scanned code without its last four characters
        this.parkCode = code.substring(0, code.length() - 4);
        park = getParking();
        carPoi = getCarLocation();
        FindCarTask task = new FindCarTask();
        task.execute(2000, null);
        tasks.add(task);
    }

    /**
     * Sets the "IsOpenEvaluteDialog" flag and stores the POI as JSON, or an empty string for null,
     * in memory only until saveLineInfos runs.
     */
    public void markCarLocation(FinderPoi poi) {
        Log.i("com.elmetia.pp", "标记车位成功");
        PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
        currentLineInfo().setCarLocationInfo(poi == null ? "" : JSON.toJSONString(poi));
    }


    /**
     * Unlike setCarType, this also stores the type in "LastFindCarType" so the next manager starts
     * with it.
     */
    public void setLastCarType(int type) {
        this.carType = type;
        PrefsProvider.getInstance().putInt("LastFindCarType", carType);
    }

    public void flushLineInfo() {
        AppApplication.getInstance().dataCacheManager.saveLineInfos();
    }

    /**
     * If the stored own location has the same id as the new POI, changeLast stays false and the
     * mark is left as is. Otherwise changeLast becomes true and the new POI replaces it. poi must
     * not be null while a mark is stored, since its id is read.
     */
    public void markMineLocation(int type, FinderPoi poi) {
        currentLineInfo().setChangeLast(false);
        FinderPoi poiObject = getMineLocation();
        if (poiObject != null) {
            if (poiObject.getId() == poi.getId()) {
                return;
            }
        }
        currentLineInfo().setChangeLast(true);
        currentLineInfo().setMineLocationInfo(poi == null ? "" : JSON.toJSONString(poi));
    }

    public int defaultCarType() {
        return 3;
    }


    /**
     * params[0] is the integer flag and params[1] the payload. carType is read again in
     * onPostExecute, so the result is handled for whatever mode is active when the task finishes.
     */
    class FindCarTask extends AsyncTask<Object, Object, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            if (isCancelled()) return null;
            if (carType == 2) {
                return dispatchBackground((Integer) params[0], params[1]);
            } else if (carType == 1) {
                return queryPois((Integer) params[0], (String) params[1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            if (carType == 2) {
                handleResult(flag);
            } else if (carType == 1) {
                showLocateResult(flag);
            }
        }
    }
}

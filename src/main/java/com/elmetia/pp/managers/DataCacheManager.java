/*
 * Holds the app's shared cached state and persists most of it in the PrefsProvider preferences
 * store. This state covers the signed-in user, the base config, the last known location, the two
 * car-finding line infos (parking number and QR code), the city and park lists and a WXAPI handle.
 * initConfig loads the base config from a file seeded from assets, then the encoded user, then the
 * stored coordinates. initAssetsAndState copies the map SVG assets, loads both line infos,
 * restores the last find-car type and moves old photo entries into AppDataStore. Both init methods
 * use the context from the one-argument constructor. Changes reach storage only through
 * setUser/saveUser and saveLineInfos.
 */
package com.elmetia.pp.managers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.models.CarPhotoInfo;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.LineInfo;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.Update;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.collection.util.CollectionUtils;
import lib.date.util.DateUtils;
import app.file.FileUtils;
import app.file.StreamUtils;
import lib.log.util.LogUtils;
import app.svg.ElementHolder;
import app.svg.PathFinder;
import lib.text.core.CityCodeUtil;
import lib.text.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DataCacheManager implements Serializable {

    public Bitmap startBitmap;
    public Bitmap endBitmap;
    public List<String> carPhotos = new LinkedList<>();
    public List<City> cities = new ArrayList<>();
    /**
     * Null until something assigns it; clearParkList sets it back to null, and removeParkByPlate
     * treats null like an empty list.
     */
    public List<ParkInfo> parkList;
    public BDLocation location;
    /**
     * Saved under "LineInfoByQrCode". loadQrLineInfo replaces this object when stored JSON exists,
     * and clearQrLineInfo swaps in a fresh one, so callers should read the field each time rather
     * than keep a reference.
     */
    public LineInfo qrLineInfo = new LineInfo();
    public LineInfo parkingLineInfo = new LineInfo();
    /**
     * Stays null until loadUser finds a stored value or getUser installs a placeholder.
     */
    private User user;
    public BaseInfo baseInfo;
    public Update updateInfo;
    public AppConfig.PayStatus payStatus = AppConfig.PayStatus.PAY;
    public IWXAPI wxApi;
    public List<String> sqlStatements = new ArrayList<>();
    public Bitmap rewardIcon;
    public Bitmap rewardIconActive;
    /**
     * Left null by the no-argument constructor, so the init and WXAPI methods can only run on an
     * instance built with a context.
     */
    private Context context;

    public DataCacheManager(Context context) {
        this.context = context;
    }

    public DataCacheManager() {

    }

    /**
     * Blanks the fields on the existing user object rather than replacing it, marks it logged out
     * and flagged for update, and clears the client binding flag. It then saves the user via
     * setUser. Does nothing when no user is loaded, and needs a non-null UniformBalance on the
     * user.
     */
    public void logout() {
        if (user != null) {
            user.setIdentity("");
            user.setNickname("");
            user.getUniformBalance().setWallet_balance(0);
            user.setToken("");
            user.setExpires("");
            user.setLogin(false);
            user.setCar_list(null);
            user.setPaymentWay(null);
            user.getUniformBalance().setCoupon_available(0);
            user.getUniformBalance().setReward_checkin_combo(0);
            user.setUpdate(true);
            clearClientBinding();
            setUser(user);
        }
    }

    /**
     * Removes only the first park whose plate equals the argument. Each stored plate must be
     * non-null because equals is called on it.
     */
    public void removeParkByPlate(String plate) {
        if (CollectionUtils.isEmpty(parkList)) {
            return;
        }
        ParkInfo target = null;
        for (ParkInfo parkInfo : parkList) {
            if (parkInfo.getPlate().equals(plate)) {
                target = parkInfo;
                break;
            }
        }
        if (target != null) {
            parkList.remove(target);
        }
    }

    /**
     * Matches parks by park_id and removes at most one per city; the break right after remove(j)
     * stops the index loop from running on shifted entries.
     */
    public void removeParkFromCities(FinderPark finderPark) {
        for (int i = 0; i < cities.size(); i++) {
            List<FinderPark> parks = cities.get(i).getParks();
            for (int j = 0; j < parks.size(); j++) {
                if (parks.get(j).getPark_id() == finderPark.getPark_id()) {
                    cities.get(i).getParks().remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Copies the saved "FindCarType" into "LastFindCarType", which FindCarManager.loadCarType
     * reads. Type 1 refills parkingLineInfo from separate preference keys and type 2 refills
     * qrLineInfo. Zero means nothing was saved and returns before anything is written; any other
     * value only copies the type.
     */
    private void restoreFindCarType() {
        int lastType = PrefsProvider.getInstance().getInt("FindCarType", 0);
        if (lastType == 0)
            return;
        PrefsProvider.getInstance().putInt("LastFindCarType", lastType);
        if (lastType == 1) {
            loadLineInfo(parkingLineInfo);
        } else if (lastType == 2) {
            loadLineInfo(qrLineInfo);
        }
    }

    /**
     * Each field comes from its own preference key and falls back to an empty string or false.
     * changeLast is always set to true here.
     */
    private void loadLineInfo(LineInfo lineInfo) {
        lineInfo.setParkingInfo(PrefsProvider.getInstance().getString("park", ""));
        lineInfo.setCarLocationInfo(PrefsProvider.getInstance().getString("CarLocation", ""));
        lineInfo.setMineLocationInfo(PrefsProvider.getInstance().getString("MineLocation", ""));
        lineInfo.setCrossLayer(PrefsProvider.getInstance().getBoolean("IsCrossLayer", false));
        lineInfo.setChangeLast(true);
        lineInfo.setLiftInfo(PrefsProvider.getInstance().getString("LiftLocation", ""));
        lineInfo.setLastMineLocationInfo(PrefsProvider.getInstance().getString("LastMineLocation", ""));
    }

    // Stored photo entries are separated by "|"
    private List<String> readCarPhotoList() {
        // A missing or empty stored value yields an empty list, so importCarPhotos skips its work.
        List<String> carPhotos = new ArrayList<>();
        String fullpath = PrefsProvider.getInstance().getString("CarLocationPhoto", "");
        if (StringUtils.isEmpty(fullpath))
            return carPhotos;
        // split takes a regex, so the pipe is escaped; "a|b|c" becomes three entries, while a
        // value with no pipe becomes a single entry.
        if (fullpath.contains("|")) {
            carPhotos = Arrays.asList(fullpath.split("\\|"));
        } else
            carPhotos.add(fullpath);
        return carPhotos;
    }

    /**
     * Uses the same keys that loadParkingLineInfo and loadQrLineInfo read back; a null line info
     * leaves its stored value untouched.
     */
    public void saveLineInfos() {
        if (parkingLineInfo != null) {
            PrefsProvider.getInstance().putString("LineInfoByParkingNo", JSON.toJSONString(parkingLineInfo));
        }

        if (qrLineInfo != null) {
            PrefsProvider.getInstance().putString("LineInfoByQrCode", JSON.toJSONString(qrLineInfo));
        }
    }

    /**
     * Keeps only the parks whose ids appear in AppDataStore's downloaded ids, changing the given
     * City objects in place, then replaces the cached list with them. Example: downloaded ids [5]
     * and a city with parks 5 and 7 leaves that city with park 5 only. With no downloaded ids,
     * nothing is filtered and the cache keeps its old contents.
     */
    public void filterCities(List<City> oriCities) {
        List<FinderPark> removeList = new ArrayList<>();
        List<Integer> downloadedIds = AppDataStore.getInstance().getDownloadedParkIds();
        if (downloadedIds.size() > 0) {
            for (City city : oriCities) {
                for (FinderPark park : city.getParks()) {
                    if (!downloadedIds.contains(park.getPark_id())) {
                        removeList.add(park);
                    }
                }
                // Removal happens after the inner loop because removing during the for-each would
                // throw ConcurrentModificationException; the list is then emptied for the next
                // city.
                city.getParks().removeAll(removeList);
                removeList.clear();
            }
            cities.clear();
            cities.addAll(oriCities);
        }
    }

    /**
     * Order matters: the JSON-stored line infos load first, then restoreFindCarType overwrites
     * fields on the one for the saved type, and only then are old photo entries imported.
     */
    private void loadLineInfos() {
        parkingLineInfo = loadParkingLineInfo();
        qrLineInfo = loadQrLineInfo();
        restoreFindCarType();
        importCarPhotos();
    }

    /**
     * Always builds a new location; if either stored coordinate is missing, both fixed fallback
     * values are used. A non-numeric stored value makes parseDouble throw NumberFormatException
     * out of initConfig.
     */
    private void initLocation() {
        location = new BDLocation();
        String lon = PrefsProvider.getInstance().getString("Longitude", "");
        String lat = PrefsProvider.getInstance().getString("Latitude", "");
        LogUtils.debug("==========start " + lon + ":" + lat);
        if (StringUtils.isEmpty(lon) || StringUtils.isEmpty(lat)) {
            location.setLongitude(114.066152);
            location.setLatitude(22.548359);
        } else {
            location.setLongitude(Double.parseDouble(lon));
            location.setLatitude(Double.parseDouble(lat));
        }
        LogUtils.debug("==========end " + lon + ":" + lat);
    }

    /**
     * Writes four SVG files and an icon from assets into the app's files directory on every call.
     * It then parses the first element of each SVG into ElementHolder.first to fourth, in the
     * order start, end, hist, motion. Any exception is printed and skips the remaining steps, so
     * later slots keep their previous values.
     */
    private void copyMapAssets(Context context) {
        try {
            AssetManager manager = context.getAssets();
            FileUtils.writeBytes("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "start.svg", StreamUtils.readBytes(manager.open
                    ("start.svg")));
            FileUtils.writeBytes("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "end.svg", StreamUtils.readBytes(manager.open("end.svg")));
            FileUtils.writeBytes("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "hist.svg", StreamUtils.readBytes(manager.open("hist" +
                    ".svg")));
            FileUtils.writeBytes("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "motion.svg", StreamUtils
                    .readBytes(manager.open("motion.svg")));
            FileUtils.writeBytes("/data/data/com.elmetia.pp/Files/pp_icon.png", StreamUtils.readBytes(manager.open("pp_icon.png")));
            ElementHolder.first = PathFinder.loadFirstElement("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "start.svg");
            ElementHolder.second = PathFinder.loadFirstElement("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "end.svg");
            ElementHolder.third = PathFinder.loadFirstElement("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "hist.svg");
            ElementHolder.fourth = PathFinder.loadFirstElement("/data/data/com.elmetia.pp/Files/ParkMap" + File.separator + "motion.svg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored string is decoded with CityCodeUtil before JSON parsing, the reverse of saveUser.
     * A blank value or a parse failure leaves user unchanged.
     */
    private void loadUser() {
        try {
            String value = PrefsProvider.getInstance().getString("UserInfo", "");
            if (!StringUtils.isBlank(value)) {
                user = JsonUtil.fromJson(CityCodeUtil.decode(value), User.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns the field and also returns it. With nothing stored, the current field (the
     * initializer's empty LineInfo at startup) comes back unchanged.
     */
    private LineInfo loadParkingLineInfo() {
        String info = PrefsProvider.getInstance().getString("LineInfoByParkingNo", "");
        if (!StringUtils.isBlank(info)) {
            parkingLineInfo = JSON.parseObject(info, LineInfo.class);
        }
        return parkingLineInfo;
    }

    private LineInfo loadQrLineInfo() {
        String info = PrefsProvider.getInstance().getString("LineInfoByQrCode", "");
        if (!StringUtils.isBlank(info)) {
            qrLineInfo = JSON.parseObject(info, LineInfo.class);
        }
        return qrLineInfo;
    }

    // Moves photo entries kept in preferences ("address\ntime,name" or "name") into the data store
    private void importCarPhotos() {
        List<String> carLocationPhotoList = readCarPhotoList();
        if (!CollectionUtils.isEmpty(carLocationPhotoList)) {
            // One record is inserted first, and each entry below takes the latest record id as its
            // tid, so all imported photos belong to that single record.
            AppDataStore.getInstance().insertPhotoRecord();
            for (String info : carLocationPhotoList) {
                CarPhotoInfo carPhotoInfo = new CarPhotoInfo();
                int tid = AppDataStore.getInstance().getLatestPhotoRecordId();
                carPhotoInfo.setTid(tid);
                // For "addr\ntime,name", the text before the comma splits on the newline into
                // address and time, and the time is parsed with "yyyy.MM.dd HH:mm". Without a
                // newline that text is only the time, and an entry with no comma is only a name.
                if (info.contains(",")) {
                    String[] list = info.split(",");
                    if (list[0].contains("\n")) {
                        String[] params = list[0].split("\n");
                        carPhotoInfo.setAddress(params[0]);
                        carPhotoInfo.setCreateTime(DateUtils.parse(params[1], "yyyy.MM" +
                                ".dd HH:mm"));
                    } else carPhotoInfo.setCreateTime(DateUtils.parse(list[0], "yyyy.MM.dd HH:mm"));
                    carPhotoInfo.setName(list[1]);
                } else carPhotoInfo.setName(info);
                AppDataStore.getInstance().savePhotoInfo(carPhotoInfo);
            }
            // The preference is emptied after the import so the next start does not import the
            // same entries again.
            PrefsProvider.getInstance().putString("CarLocationPhoto", "");
        }
    }

    /**
     * Persists immediately, so every caller of setUser also rewrites "UserInfo".
     */
    public void setUser(User user) {
        this.user = user;
        saveUser();
    }

    public void unregisterWxApi() {
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
    }

    /**
     * Resets FindCarType only when it is 3; types 1 and 2 are cleared by clearParkingLineInfo and
     * clearQrLineInfo. Also marks the latest photo record invalid, clears the stored photo list
     * and index, and empties the Carport directory.
     */
    public void resetFindCar() {
        if (PrefsProvider.getInstance().getInt("FindCarType", 0) == 3) {
            PrefsProvider.getInstance().putInt("FindCarType", 0);
        }
        int latestId = AppDataStore.getInstance().getLatestPhotoRecordId();
        AppDataStore.getInstance().setPhotoValid(latestId, false);
        PrefsProvider.getInstance().putString("CarLocationPhoto", "");
        PrefsProvider.getInstance().putInt("CarLocationPhotoIndex", 0);
        FileUtils.clearDirectoryAt("/data/data/com.elmetia.pp/Files/Carport");
    }

    /**
     * Serializes the user to JSON and encodes it with CityCodeUtil; failures are printed and leave
     * the previous stored value.
     */
    public void saveUser() {
        try {
            PrefsProvider.getInstance().putString("UserInfo", CityCodeUtil.encode(JSON.toJSONString(user)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-empty list is cleared and set to null; an empty list stays as an empty object.
     */
    public void clearParkList() {
        if (!CollectionUtils.isEmpty(parkList)) {
            parkList.clear();
            parkList = null;
        }
    }

    public void clearClientBinding() {
        PrefsProvider.getInstance().putBoolean("isBindClientID", false);
    }

    /**
     * Resets FindCarType only if it selected parking-number mode (1). Erases the stored JSON and
     * replaces the in-memory object; FindCarManager reads the field on each call, so it sees the
     * new one.
     */
    public void clearParkingLineInfo() {
        if (PrefsProvider.getInstance().getInt("FindCarType", 0) == 1) {
            PrefsProvider.getInstance().putInt("FindCarType", 0);
        }
        PrefsProvider.getInstance().putString("LineInfoByParkingNo", "");
        parkingLineInfo = new LineInfo();
    }

    public void clearQrLineInfo() {
        if (PrefsProvider.getInstance().getInt("FindCarType", 0) == 2) {
            PrefsProvider.getInstance().putInt("FindCarType", 0);
        }
        PrefsProvider.getInstance().putString("LineInfoByQrCode", "");
        qrLineInfo = new LineInfo();
    }


    public String getClientId() {
        return PrefsProvider.getInstance().getString("ClientID", "");
    }

    /**
     * City and street are joined with no separator; the result is empty if there is no location or
     * either part is blank.
     */
    public String getAddress() {
        if (location != null && !StringUtils.isBlank(location.getCity()) && !StringUtils.isBlank(location.getStreet())) {
            return location.getCity() + location.getStreet();
        } else
            return "";
    }

    public String getLocationText() {
        if (location != null) {
            return location.getLatitude() + "." + location.getLongitude();
        }
        return "";
    }

    /**
     * Never null: when no user is loaded, the getUserOrDefault placeholder becomes the user, so
     * later changes to it are kept and saved.
     */
    public User getUser() {
        if (user == null) {
            user = getUserOrDefault();
        }
        return user;
    }

    /**
     * Returns the loaded user when present; otherwise a new placeholder with zero wallet balance
     * and type -1, which, unlike getUser, is not kept in the field.
     */
    public User getUserOrDefault() {
        UniformBalance balance = new UniformBalance();
        balance.setWallet_balance(0);
        User u = new User();
        u.setUniformBalance(balance);
        u.setType(-1);
        return user != null ? user : u;
    }

    /**
     * The base config comes first and is loaded from a file copied out of assets, then the user,
     * then the location; only initLocation lets an exception escape.
     */
    public void initConfig() {
        loadBaseConfig(context);
        loadUser();
        initLocation();

    }

    /**
     * The SVG elements are parsed before the line infos are loaded.
     */
    public void initAssetsAndState() {
        copyMapAssets(context);
        loadLineInfos();
    }

    /**
     * Copies PPConfig from assets only when the file does not exist yet, so a file already on disk
     * takes precedence. Text that is not a JSON object fails in the JSONObject constructor, and
     * any failure leaves baseInfo unchanged.
     */
    public void loadBaseConfig(Context context) {
        try {
            if (!FileUtils.fileExists("/data/data/com.elmetia.pp/Files/PPConfig")) {
                FileUtils.writeBytes("/data/data/com.elmetia.pp/Files/PPConfig", StreamUtils.readBytes(context
                        .getAssets()
                        .open("PPConfig")));
            }
            JSONObject obj = new JSONObject(FileUtils.readText("/data/data/com.elmetia.pp/Files/PPConfig"));
            baseInfo = JsonUtil.fromJson(obj.toString(), BaseInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and registers a handle only while none exists; registerWxAppId instead replaces any
     * current handle with one for the given id.
     */
    public void registerWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    public void registerWxAppId(String appId) {
        unregisterWxApi();
        wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        wxApi.registerApp(appId);
    }

    /**
     * The break exits only the inner loop, so later cities are still scanned; the result is true
     * as soon as any city has a park with the same park_id.
     */
    public boolean isParkInCities(FinderPark finderPark) {
        boolean flag = false;
        for (int i = 0; i < cities.size(); i++) {
            List<FinderPark> parks = cities.get(i).getParks();
            for (int j = 0; j < parks.size(); j++) {
                if (parks.get(j).getPark_id() == finderPark.getPark_id()) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * Both coordinates must be strictly positive, so an all-zero location fails; latitude must
     * also be below 90 and longitude below 180.
     */
    public boolean isLocationValid() {
        return location != null && location.getLatitude() > 0 && location.getLatitude() < 90 && location
                .getLongitude() > 0 && location.getLongitude() < 180;
    }
}

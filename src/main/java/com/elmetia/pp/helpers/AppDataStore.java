/*
 * Stores the app's local data in SQLite through raw SQL on the database that DatabaseManager hands
 * out: parks, cities, maps, POIs, download status, messages, feedback, pay channels, history and
 * photo records. Most reads walk a Cursor into model objects and close it in a finally block or in
 * a check after it. POI names are decrypted once on insert, while poi_x, poi_y, area and nearby
 * are decrypted with DB_KEY on each read. Park rows come only from saveCities, and map and POI
 * rows only from saveParkMaps. Park queries join these tables with the download-status table, and
 * batch inserts run in transactions under one shared lock.
 */
package com.elmetia.pp.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.models.CarPhotoInfo;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.FeedbackMsg;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.FinderPoi;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.Message;
import com.elmetia.pp.models.ParkMap;
import com.elmetia.pp.models.Plate;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.DatabaseManager;
import com.elmetia.pp.util.DesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import common.collection.util.CollectionUtils;
import lib.date.util.DateUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

/**
 * Lazily created singleton reached through getInstance. Its only per-object state is the lock; all
 * data lives in the database, so any number of callers see the same rows.
 */
public class AppDataStore {
    /**
     * Created on the first getInstance call and reused afterwards; the synchronized accessor is
     * what guards it.
     */
    private static AppDataStore instance;
    /**
     * Table names are spliced into SQL by concatenation, so each must stay a plain identifier.
     * Some queries name tables inline (_city in getPark and getCityParksWithParking, _park_poi in
     * getSharedPois, _pay_channel in getChannelMap), so renaming a field here does not change
     * those statements. Other tables such as _msg and _plate_history have no field at all.
     */
    private static String poiHistoryTable = "_poi_history";//poi查询历史记录
    private static String payChannelTable = "_pay_channel";//支付渠道表
    private static String cityTable = "_city";//城市表
    private static String parkTable = "_park";//园区表
    private static String parkMapTable = "_park_map";//园区地图表
    private static String parkPoiTable = "_park_poi";//地图poi表
    private static String parkDownloadTable = "_park_download_mgr";//园区下载状态表
    private static String feedbackTable = "_feedback_msg";//投诉建议表
    /**
     * Key passed to DesUtils.decrypt for POI names when they are inserted, and for poi_x, poi_y,
     * area and nearby on every read. Those four columns are stored as received, so decrypting them
     * on read depends on this value staying the same as when they were written.
     */
    private static final String DB_KEY = "YOUR_POI_DATA_KEY";//poi数据解密密钥
    /**
     * Taken by saveCities, saveParkMaps and saveFeedbacks around their transactions, so those
     * batch writers do not overlap within this process. Single statements elsewhere in the class
     * run without it.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * synchronized so that two threads making the first call at the same moment cannot each build
     * their own instance.
     */
    public static synchronized AppDataStore getInstance() {
        if (instance == null) {
            instance = new AppDataStore();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the store.
     */
    private AppDataStore() {

    }

    /**
     * Overload for SQL that has no ? placeholders; it passes an empty argument array to the full
     * version.
     */
    private List<Message> queryMessages(int pageIndex, long timestamp, String sql) {
        return queryMessages(pageIndex, timestamp, sql, new String[0]);
    }

    /**
     * Runs caller-built SQL over _msg-shaped rows and maps each row to a Message. The SQL alone
     * decides filtering, ordering and paging; pageIndex and timestamp are only carried through.
     * The list is created up front, so the result is empty rather than null when nothing matches.
     */
    private List<Message> queryMessages(int pageIndex, long timestamp, String sql, String[] selectionArgs) {
        List<Message> list = new ArrayList<Message>();

        Cursor cursor = readableDb().rawQuery(sql, selectionArgs);

        // The count check skips the loop on an empty result. In that case the try/finally never
        // runs, and the close after this block handles the cursor.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    Message message = new Message();

                    message.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                    message.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
                    message.setCategory((short) cursor.getInt(cursor.getColumnIndex("category")));
                    message.setMode((short) cursor.getInt(cursor.getColumnIndex("mode")));
                    message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    message.setHead_image(cursor.getString(cursor.getColumnIndex("head_image")));
                    message.setIcon_image(cursor.getString(cursor.getColumnIndex("icon_image")));
                    message.setDetail_url(cursor.getString(cursor.getColumnIndex("detail_url")));
                    message.setPublish_timestamp(cursor.getLong(cursor.getColumnIndex("publish_timestamp")));
                    // publish_time is not a column. It is a display string derived from the stored
                    // publish_timestamp with the pattern yyyy-MM-dd HH:mm.
                    message.setPublish_time(DateUtils.formatTime(message.getPublish_timestamp(), "yyyy-MM-dd HH:mm"));

                    // A failure on any column ends the loop; the catch prints it, and messages
                    // mapped before the failing row are still returned.
                    list.add(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // Reached with an open cursor only when the result was empty, because the finally above
        // has already closed it in every other case.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return list;
    }

    /**
     * Asks DatabaseManager on every call rather than keeping a reference, so each query uses
     * whatever readable handle the manager returns at that moment.
     */
    private SQLiteDatabase readableDb() {
        return DatabaseManager.getInstance().getReadableDb();
    }

    /**
     * Same per-call lookup as readableDb, for statements that modify data.
     */
    private SQLiteDatabase writableDb() {
        return DatabaseManager.getInstance().getWritableDb();
    }

    /**
     * 插入园区数据
     *
     * @param parks
     */
    private void insertParks(List<FinderPark> parks) {
        // Runs one positional insert per park and does not check for an existing row with the same
        // park_id. saveCities calls deleteParks first so that incoming parks are removed before
        // they are re-added.
        SQLiteDatabase db = writableDb();

        // A null or empty list writes nothing.
        if (parks != null && parks.size() > 0) {
            for (FinderPark park : parks) {
                // Values bind by position, so the column list and the Object array must stay in
                // the same order. String.valueOf turns a null text field into the text "null"
                // rather than SQL NULL. park_name comes from getPark() on the model.
                db.execSQL("insert into " + parkTable + "(park_id, city_id, uuid, park_name, code, img, address, lat, lng, file_url, version, file_size, multi_floor, parking_number, locate_by_plate, payment)"
                        + "Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{park.getPark_id(), park.getCity_id(), String.valueOf(park.getUuid()),
                                String.valueOf(park.getPark()), String.valueOf(park.getCode()), String.valueOf(park.getImg()),
                                String.valueOf(park.getAddress()), park.getLat(), park.getLng(), String.valueOf(park.getFile_url()),
                                park.getVersion(), park.getFile_size(), park.getMulti_floor(), park.getParking_number(),
                                park.getLocate_by_plate(), park.getPayment()});
            }
        }
    }

    /**
     * 插入POI数据
     *
     * @param pois
     */
    private void insertPois(List<FinderPoi> pois) {
        // Only poi_name is decrypted here, so the name column holds plain text that getPoi,
        // getPoiByName, getSharedPois and searchPois can compare with = and like. Coordinates,
        // area and nearby are written exactly as received and are decrypted on each read.
        SQLiteDatabase db = writableDb();

        if (pois != null && pois.size() > 0) {
            for (FinderPoi poi : pois) {
                // Ten columns bound by position; any change to the column list must be matched in
                // the Object array below. Null text fields are stored as the text "null" through
                // String.valueOf.
                db.execSQL("insert into " + parkPoiTable + "(poi_id, park_id, map_id, poi_name, poi_floor_name, poi_x, poi_y, type, area, nearby)"
                        + "Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{poi.getId(), poi.getPark_id(), poi.getMap_id(),
                                String.valueOf(DesUtils.decrypt(poi.getPoi_name(), DB_KEY)),
                                String.valueOf(poi.getPoi_floor_name()), String.valueOf(poi.getPoi_x()),
                                String.valueOf(poi.getPoi_y()), poi.getType(), String.valueOf(poi.getArea()),
                                String.valueOf(poi.getNearby())});
            }
        }
    }

    /**
     * oldParks非空时，删除parks中的园区，以便重新插入
     *
     * @param oldParks
     * @param parks
     */
    private void deleteParks(SQLiteDatabase db, List<FinderPark> oldParks, List<FinderPark> parks) {
        // Does nothing when either list is empty. The empty-oldParks case covers the first sync,
        // when no parks are stored yet. Otherwise it deletes every incoming park_id, whatever city
        // the stored row belongs to. Both lists must be non-null because size() is called on them.
        if (oldParks.size() > 0 && parks.size() > 0) {
            StringBuffer ids = new StringBuffer("delete from " + parkTable + " where park_id in(");
            for (FinderPark park : parks) {
                ids.append(park.getPark_id() + ",");
            }
            // The loop leaves a trailing comma, which the substring removes. For parks 3 and 7 the
            // buffer holds "delete from _park where park_id in(3,7," and the statement run is
            // "delete from _park where park_id in(3,7);".
            db.execSQL(ids.substring(0, ids.length() - 1) + ");");
        }
    }

    /**
     * 根据园区id获取园区信息
     *
     * @param cityId
     * @param parkId
     * @return
     */
    public FinderPark getPark(int cityId, int parkId) {
        // Always returns an object and never null. When no row matches, the caller gets a freshly
        // constructed FinderPark with nothing filled from the database, so a missing park cannot
        // be detected by a null check.
        FinderPark park = new FinderPark();

        // SQLite reads "p, _city c left join map" left to right as (p cross c) left join map, so
        // the on clause may refer to p, and the where clause then ties p to c. status here is the
        // map table's park_id when any map exists, otherwise 0. Distinct folds the one-row-per-map
        // output into one row, because no map column is selected. Example: park 12 with two maps
        // gives a single row with status 12; a park with no maps gives status 0.
        Cursor cursor = readableDb().rawQuery("select distinct p.[id], p.[park_id], p.[city_id], p.[uuid], p.[park_name]," +
                " p.[code], p.[img], p.[address], p.[lat], p.[lng], p.[file_url], p.[version], p.[file_size]," +
                " ifnull(pdt.[park_id], 0) status, p.[parking_number], p.[locate_by_plate], p.[payment], c.[city] from " + parkTable
                + " p, _city c left join " + parkMapTable + " pdt on p.[park_id]=pdt.[park_id]"
                + " where p.[city_id] = c.[city_id]"
                + " and p.city_id = " + cityId
                + " and p.park_id = " + parkId, new String[0]);

        // Only the first row is read, which is enough because distinct leaves one row per park.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                park.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                park.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                park.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                park.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                park.setImg(cursor.getString(cursor.getColumnIndex("img")));
                park.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                park.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                park.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                park.setFile_url(cursor.getString(cursor.getColumnIndex("file_url")));
                park.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                park.setFile_size(cursor.getInt(cursor.getColumnIndex("file_size")));
                park.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                park.setParking_number(cursor.getInt(cursor.getColumnIndex("parking_number")));
                park.setLocate_by_plate(cursor.getInt(cursor.getColumnIndex("locate_by_plate")));
                park.setPayment(cursor.getInt(cursor.getColumnIndex("payment")));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // Covers the no-row path, where the try/finally was skipped and the cursor is still open.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return park;
    }

    /**
     * 获取所有已有地图的园区id
     *
     * @return
     */
    public List<Integer> getDownloadedParkIds() {
        // Returns park ids that have a row in the download-status table, whatever that row's
        // status, and whose park and city rows also exist. The three-way inner join drops entries
        // with no park or no city row, and distinct removes repeats.
        List<Integer> parkIds = new ArrayList<Integer>();

        Cursor cursor = readableDb().rawQuery("select distinct p.[park_id]"
                + " from " + parkTable + " p, " + cityTable + " c, " + parkDownloadTable + " pdm"
                + " where p.[park_id]=pdm.[park_id] and p.city_id = c.city_id", new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    parkIds.add(cursor.getInt(cursor.getColumnIndex("park_id")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return parkIds;
    }

    /**
     * 获取所有的城市里的园区
     *
     * @return
     */
    public List<FinderPark> getAllParks() {
        // Lists every stored park. The left join keeps parks that have no download row, and ifnull
        // reports status 102 for them, so status is never NULL. The join matches on both city_id
        // and park_id, whereas getCityParks matches on park_id alone. saveCities calls this first
        // to find out whether any parks are already stored.
        List<FinderPark> parks = new ArrayList<FinderPark>();

        Cursor cursor = readableDb()
                .rawQuery("select p.[id], p.[park_id], p.[city_id], p.[uuid], p.[park_name], p.[code], p.[img]"
                                + ", p.[address], p.[lat], p.[lng], p.[file_url], p.[version], p.[file_size]"
                                + ", ifnull(pdm.[status], 102) status, p.[parking_number], p.[locate_by_plate]"
                                + ", p.[payment] from " + parkTable + " p"
                                + " left join " + parkDownloadTable + " pdm on p.[city_id]=pdm.[city_id] and p.[park_id]=pdm.[park_id];",
                        new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                // The catch below is empty, so a read failure ends the loop without any log, and
                // the parks mapped so far are returned.
                while (cursor.moveToNext()) {
                    FinderPark park = new FinderPark();

                    park.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                    park.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                    park.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    park.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                    park.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    park.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    park.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    park.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    park.setFile_url(cursor.getString(cursor.getColumnIndex("file_url")));
                    park.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    park.setFile_size(cursor.getInt(cursor.getColumnIndex("file_size")));
                    // status is the download row's value, or 102 from the ifnull when the park has
                    // none.
                    park.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    park.setParking_number(cursor.getInt(cursor.getColumnIndex("parking_number")));
                    park.setLocate_by_plate(cursor.getInt(cursor.getColumnIndex("locate_by_plate")));
                    park.setPayment(cursor.getInt(cursor.getColumnIndex("payment")));

                    parks.add(park);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return parks;
    }

    /**
     * 获取车场
     */
    public List<FinderPark> getCityParksWithParking(int cityId) {
        // Same join shape as getPark, but over a whole city and restricted to parks whose
        // parking_number is 1. status is the map-presence value (the map table's park_id, or 0),
        // not the download status that getCityParks reports. It also fills city and multi_floor.
        List<FinderPark> parks = new ArrayList<FinderPark>();

        // The comma join with _city plus the where clause makes this an inner join on city, so
        // parks whose city row is missing are left out. Distinct collapses the extra rows produced
        // by parks that have several maps.
        Cursor cursor = readableDb().rawQuery("select distinct p.[id], p.[park_id], p.[city_id], p.[uuid], p.[park_name],"
                + " p.[code], p.[img], p.[address], p.[lat], p.[lng], p.[file_url], p.[version], p.[file_size], p.[multi_floor],"
                + " ifnull(pdt.[park_id], 0) status, p.[parking_number], p.[locate_by_plate], p.[payment], c.[city] from " + parkTable
                + " p, _city c left join " + parkMapTable + " pdt on p.[park_id]=pdt.[park_id]"
                + " where p.[city_id] = c.[city_id]"
                + " and p.[city_id] = " + cityId
                + " and p.[parking_number] = 1", new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    FinderPark park = new FinderPark();

                    park.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                    park.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                    park.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    // Example: a qualifying park 8 with one or more maps reports status 8; with
                    // none it reports 0.
                    park.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    park.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                    park.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    park.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    park.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    park.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    park.setFile_url(cursor.getString(cursor.getColumnIndex("file_url")));
                    park.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    park.setFile_size(cursor.getInt(cursor.getColumnIndex("file_size")));
                    park.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    park.setMulti_floor(cursor.getInt(cursor.getColumnIndex("multi_floor")));
                    park.setParking_number(cursor.getInt(cursor.getColumnIndex("parking_number")));
                    park.setLocate_by_plate(cursor.getInt(cursor.getColumnIndex("locate_by_plate")));
                    park.setPayment(cursor.getInt(cursor.getColumnIndex("payment")));

                    parks.add(park);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return parks;
    }

    /**
     * 根据城市id获取该城市的园区列表
     *
     * @param cityId
     * @return
     */
    public List<FinderPark> getCityParks(int cityId) {
        // Every park in cityId, with its city name, code and multi_floor filled. Parks without a
        // download row report status 102 through ifnull. The left join matches on park_id only,
        // and the where clause limits the result to this city.
        List<FinderPark> parks = new ArrayList<FinderPark>();

        // Distinct keeps one row per park as long as the download table holds at most one status
        // per park_id. insertDownloadStatus only inserts when no row exists for the city and park
        // pair.
        Cursor cursor = readableDb()
                .rawQuery("select distinct p.[id], p.[park_id], p.[city_id], p.[uuid], p.[park_name], p.[code]"
                                + ", p.[img], p.[address], p.[lat], p.[lng], p.[file_url], p.[version], p.[file_size], p.[multi_floor]"
                                + ", ifnull(pdm.[status], 102) status, p.[parking_number], p.[locate_by_plate]"
                                + ", p.[payment], c.[city] from " + parkTable + " p, " + cityTable + " c"
                                + " left join " + parkDownloadTable + " pdm on p.[park_id]=pdm.[park_id]"
                                + " where p.city_id = c.city_id and p.city_id = " + cityId,
                        new String[0]);


        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    FinderPark park = new FinderPark();

                    park.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                    park.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                    park.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    park.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                    park.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    park.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    park.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    park.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    park.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    park.setFile_url(cursor.getString(cursor.getColumnIndex("file_url")));
                    park.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    park.setFile_size(cursor.getInt(cursor.getColumnIndex("file_size")));
                    // Example: a park whose download row was removed by deleteDownloadStatus or
                    // deleteParkData reads 102 again here.
                    park.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    park.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    park.setMulti_floor(cursor.getInt(cursor.getColumnIndex("multi_floor")));
                    park.setParking_number(cursor.getInt(cursor.getColumnIndex("parking_number")));
                    park.setLocate_by_plate(cursor.getInt(cursor.getColumnIndex("locate_by_plate")));
                    park.setPayment(cursor.getInt(cursor.getColumnIndex("payment")));

                    parks.add(park);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return parks;
    }

    /**
     * 获取指定城市中已下载地图的园区列表
     *
     * @param cityId
     * @return
     */
    public List<FinderPark> getDownloadedCityParks(int cityId) {
        // Lists only parks in cityId that have a download row, because the download table is
        // inner-joined. status is that row's value as stored, with no default.
        List<FinderPark> parks = new ArrayList<FinderPark>();

        // park_id, city and the download row must all line up; a park whose city row is missing is
        // left out even if it has a download row.
        Cursor cursor = readableDb().rawQuery("select distinct p.[id], p.[park_id], p.[city_id], p.[uuid], p.[park_name]"
                + ", p.[code], p.[img], p.[address], p.[lat], p.[lng], p.[file_url], p.[version], p.[file_size], p.[multi_floor]"
                + ", p.[parking_number], p.[locate_by_plate], p.[payment], pdm.[status], c.[city] from " + parkTable + " p, "
                + cityTable + " c, " + parkDownloadTable + " pdm"
                + " where p.[park_id]=pdm.[park_id] and p.city_id = c.city_id and p.city_id = " + cityId, new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    FinderPark park = new FinderPark();
                    park.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                    park.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                    park.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    park.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                    park.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    park.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    park.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    park.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    park.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    park.setFile_url(cursor.getString(cursor.getColumnIndex("file_url")));
                    park.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    park.setFile_size(cursor.getInt(cursor.getColumnIndex("file_size")));
                    park.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    park.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    park.setMulti_floor(cursor.getInt(cursor.getColumnIndex("multi_floor")));
                    park.setParking_number(cursor.getInt(cursor.getColumnIndex("parking_number")));
                    park.setLocate_by_plate(cursor.getInt(cursor.getColumnIndex("locate_by_plate")));
                    park.setPayment(cursor.getInt(cursor.getColumnIndex("payment")));
                    // The update flag is computed per park by dataCacheManager.isParkInCities, so it
                    // reflects the cache at the moment of this call.
                    park.setUpdate(AppApplication.getInstance().dataCacheManager.isParkInCities(park));
                    parks.add(park);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return parks;
    }

    /**
     * 查询指定编码的园区
     *
     * @param code
     * @return
     */
    public FinderPark getParkByCode(String code) {
        // Returns null when no park has this code, unlike getPark, which returns an empty object.
        // With no catch, a mapping exception reaches the caller; the finally still closes the
        // cursor first.
        FinderPark park = null;
        // code is bound as an argument, so a null code searches for the text "null". Without an
        // order by, if several parks share a code the first row SQLite returns is used.
        Cursor cursor = readableDb().rawQuery("select p.[id], p.[park_id], p.[city_id], p.[uuid], p.[park_name], p.[code]"
                + ", p.[img], p.[address], p.[lat], p.[lng], p.[file_url], p.[version], p.[file_size], p.[multi_floor], "
                + "p.[locate_by_plate], p.[payment], c.[city] from " + parkTable + " p, " + cityTable + " c"
                + " where p.[city_id] = c.[city_id] and code=?;", new String[]{String.valueOf(code)});

        // moveToFirst positions on that first row; later rows with the same code are ignored.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                park = new FinderPark();
                park.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                park.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                park.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                park.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                park.setCode(cursor.getString(cursor.getColumnIndex("code")));
                park.setImg(cursor.getString(cursor.getColumnIndex("img")));
                park.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                park.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                park.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                park.setFile_url(cursor.getString(cursor.getColumnIndex("file_url")));
                park.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                park.setFile_size(cursor.getInt(cursor.getColumnIndex("file_size")));
                park.setCity(cursor.getString(cursor.getColumnIndex("city")));
                park.setMulti_floor(cursor.getInt(cursor.getColumnIndex("multi_floor")));
                park.setLocate_by_plate(cursor.getInt(cursor.getColumnIndex("locate_by_plate")));
                park.setPayment(cursor.getInt(cursor.getColumnIndex("payment")));
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return park;
    }

    /**
     * 获取最新的可用拍照记录id
     *
     * @return
     */
    public int getLatestPhotoRecordId() {
        // Returns the highest id among rows with is_valid = 1, or 0 when there are none.
        // insertPhotoRecord adds rows, and setPhotoValid sets the flag this query filters on.
        SQLiteDatabase db = readableDb();

        int id = 0;
        // "limit 0, 1" is SQLite's offset-then-count form: it skips no rows and takes one, which
        // after the descending order is the largest valid id.
        Cursor cursor = db.rawQuery("select id from _take_photo_record where is_valid=1 order by id desc limit 0, 1", new String[0]);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return id;
    }

    /**
     * 获取地图角度
     *
     * @param parkId
     * @param mapId
     * @return
     */
    public int getMapAngle(int parkId, int mapId) {
        // Returns 0 both when no row exists for this park and map and when the stored angle is 0;
        // the two cases look the same to the caller.
        SQLiteDatabase db = readableDb();
        // Both ids are ints concatenated into the statement. The pair park_id and map_id selects
        // the row that saveParkMaps wrote together with its angle.
        String sql = "select angle from " + parkMapTable + " where park_id=" + parkId + " and map_id=" + mapId + ";";

        int angle = 0;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                angle = cursor.getInt(cursor.getColumnIndex("angle"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return angle;
    }

    /**
     * 获取起始或结束时间戳
     *
     * @param identity
     * @param category
     * @param desc
     * @return
     */
    public long getPublishTimestamp(String identity, int category, boolean desc) {
        // A category of -1 means any category; any other value is added as a filter. desc true
        // gives the newest publish_timestamp and false the oldest. The result is 0 when the
        // identity has no matching message.
        SQLiteDatabase db = readableDb();

        // Example: identity "u1", category 2, desc true runs the query filtered by category 2 in
        // descending order, limited to one row. With category -1 the category clause is left out
        // entirely.
        String sql = category == -1 ? "select publish_timestamp from _msg where identity = ?"
                + " order by publish_timestamp " + (desc ? "desc" : "asc")
                + " limit 1"
                : "select publish_timestamp from _msg where identity = ?"
                + " and category = " + category
                + " order by publish_timestamp " + (desc ? "desc" : "asc")
                + " limit 1";

        long timestamp = 0;
        // identity is bound as an argument; String.valueOf makes a null identity match the text
        // "null".
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(identity)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                timestamp = cursor.getLong(cursor.getColumnIndex("publish_timestamp"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return timestamp;
    }

    /**
     * 根据条件获取消息列表
     *
     * @param pageIndex
     * @param timestamp
     * @param category
     * @param identity
     * @return
     */
    public List<Message> getMessagePage(int pageIndex, long timestamp, int category, String identity) {
        // Pages of ten, newest first, from offset pageIndex*10. pageIndex 0 reads rows 0 to 9, and
        // pageIndex 2 skips 20 rows and reads rows 20 to 29. The timestamp is passed through but
        // does not change the query.
        String sql = "select * from _msg where category = " + category
                + " and identity = ?"
                + " order by publish_timestamp desc"
                + " limit " + pageIndex * 10 + ", 10";

        return queryMessages(pageIndex, timestamp, sql, new String[]{String.valueOf(identity)});
    }

    /**
     * 根据条件获取时间在指定时间戳之前的消息列表
     *
     * @param pageIndex
     * @param timestamp
     * @param category
     * @param identity
     * @return
     */
    public List<Message> getMessagePageBefore(int pageIndex, long timestamp, int category, String identity) {
        // A timestamp of 0 means no upper bound and gives the same query as getMessagePage.
        // Otherwise only messages published at or before the timestamp are paged, still ten per
        // page from offset pageIndex*10. Keeping one timestamp across pages stops newer messages
        // from shifting later pages; for example, pageIndex 1 with a fixed T returns rows 10 to 19
        // of the messages at or before T.
        String sql = timestamp == 0 ? "select * from _msg where category = " + category
                + " and identity = ?"
                + " order by publish_timestamp desc"
                + " limit " + pageIndex * 10 + ", 10"
                : "select * from _msg where publish_timestamp <= " + timestamp
                + " and category = " + category
                + " and identity = ?"
                + " order by publish_timestamp desc"
                + " limit " + pageIndex * 10 + ", 10";

        return queryMessages(pageIndex, timestamp, sql, new String[]{String.valueOf(identity)});
    }

    /**
     * 获取两个地图对之间的共享POI
     *
     * @param fromMapId
     * @param toMapId
     * @return
     */
    public List<FinderPoi> getSharedPois(int fromMapId, int toMapId) {
        // Finds type-3 POIs whose names appear on both maps and returns their positions on the
        // from map. Name matching works because insertPois stores names decrypted; x and y are
        // decrypted here.
        List<FinderPoi> points = new ArrayList<FinderPoi>();

        // Distinct removes repeats when the same name appears more than once on the to map with
        // the same from-map position. The table is named inline as _park_poi, not through
        // parkPoiTable.
        Cursor cursor = readableDb().rawQuery("SELECT DISTINCT a.poi_x, a.poi_y, a.poi_name FROM"
                        + " _park_poi a, _park_poi b"
                        + " WHERE a.map_id = " + fromMapId
                        + " AND b.map_id=" + toMapId
                        + " AND a.poi_name=b.poi_name"
                        + " AND a.type = 3"
                        + " AND b.type=3;",
                new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    FinderPoi poi = new FinderPoi();
                    // Float.parseFloat throws when the decrypted text is not a number. The catch
                    // then ends the loop, returning only the points gathered before that row.
                    poi.setX(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_x")), DB_KEY)));
                    poi.setY(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_y")), DB_KEY)));
                    // The name is already plain text, so it is copied without decrypting.
                    poi.setPoi_name(cursor.getString(cursor.getColumnIndex("poi_name")));

                    points.add(poi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return points;
    }

    /**
     * 获取POI
     *
     * @param parkId
     * @param mapId
     * @param poiName
     * @param type
     * @return
     */
    public FinderPoi getPoi(int parkId, int mapId, String poiName, int type) {
        // Returns the first POI of the given type named poiName on one map of one park, or null.
        // Coordinates, area and nearby are decrypted, floor repeats poi_floor_name, and park_name
        // comes from the joined park row.
        FinderPoi poi = null;

        // poiName is bound as an argument while the ids and type are concatenated. The join to the
        // park table means a POI whose park row is missing is not found.
        Cursor cursor = readableDb().rawQuery("select pp.[id], pp.[poi_id], pp.[park_id], pp.[map_id], pp.[poi_name],"
                + " p.[park_name], pp.[poi_floor_name], pp.[poi_x], pp.[poi_y], pp.[area], pp.[nearby] from  " + parkPoiTable + " pp, "
                + parkTable + " p"
                + " where pp.[park_id]=p.[park_id] and pp.[park_id] = " + parkId
                + " and pp.[map_id] = " + mapId
                + " and pp.[poi_name] = ? and type=" + type + ";", new String[]{String.valueOf(poiName)});

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                poi = new FinderPoi();
                poi.setId(cursor.getInt(cursor.getColumnIndex("poi_id")));
                poi.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                poi.setMap_id(cursor.getInt(cursor.getColumnIndex("map_id")));
                poi.setPoi_name(cursor.getString(cursor.getColumnIndex("poi_name")));
                poi.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                poi.setPoi_floor_name(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                poi.setFloor(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                // A failure in this decrypt-and-parse step is caught below, but poi has already
                // been created, so the caller receives a partly filled object rather than null.
                poi.setX(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_x")), DB_KEY)));
                poi.setY(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_y")), DB_KEY)));
                poi.setArea(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("area")), DB_KEY));
                poi.setNearby(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("nearby")), DB_KEY));

                // Display text is floor name, area and name joined with no separator. For example,
                // floor "B1", area "A" and name "023" give "B1A023".
                poi.setPoi(cursor.getString(cursor.getColumnIndex("poi_floor_name")) + poi.getArea() + cursor.getString(cursor.getColumnIndex("poi_name")));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return poi;
    }


    /**
     * 根据指定名称获取类型为type的POI
     *
     * @param parkId
     * @param mapId
     * @param poiName
     * @param type
     * @return
     */
    public FinderPoi getPoiByName(int parkId, int mapId, String poiName, int type) {
        // A type of 1 restricts the match to that type; any other value drops the type filter and
        // matches any POI with this name on the map. The display text follows a different rule
        // from getPoi.
        FinderPoi poi = null;

        // The two statements differ only in the trailing type clause; both bind poiName to the
        // single ? placeholder.
        String sql = type == 1 ? "select pp.[id], pp.[poi_id], pp.[park_id], pp.[map_id], pp.[poi_name],"
                + " p.[park_name], pp.[poi_floor_name], pp.[poi_x], pp.[poi_y], pp.[area], pp.[nearby] from  " + parkPoiTable + " pp, "
                + parkTable + " p"
                + " where pp.[park_id]=p.[park_id] and pp.[park_id] = " + parkId
                + " and pp.[map_id] = " + mapId
                + " and pp.[poi_name] = ? and type=" + type + ";"
                : "select pp.[id], pp.[poi_id], pp.[park_id], pp.[map_id], pp.[poi_name],"
                + " p.[park_name], pp.[poi_floor_name], pp.[poi_x], pp.[poi_y], pp.[area], pp.[nearby] from  " + parkPoiTable + " pp, "
                + parkTable + " p"
                + " where pp.[park_id]=p.[park_id] and pp.[park_id] = " + parkId
                + " and pp.[map_id] = " + mapId
                + " and pp.[poi_name] = ?;";

        Cursor cursor = readableDb().rawQuery(sql, new String[]{String.valueOf(poiName)});

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                poi = new FinderPoi();
                poi.setId(cursor.getInt(cursor.getColumnIndex("poi_id")));
                poi.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                poi.setMap_id(cursor.getInt(cursor.getColumnIndex("map_id")));
                poi.setPoi_name(cursor.getString(cursor.getColumnIndex("poi_name")));
                poi.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                poi.setPoi_floor_name(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                poi.setFloor(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                poi.setX(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_x")), DB_KEY)));
                poi.setY(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_y")), DB_KEY)));
                poi.setArea(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("area")), DB_KEY));
                poi.setNearby(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("nearby")), DB_KEY));

                // Floor name followed by the area, or by the name when the area is empty. Example:
                // floor "B1" with area "" and name "023" gives "B1023", and with area "A" gives
                // "B1A".
                poi.setPoi(cursor.getString(cursor.getColumnIndex("poi_floor_name")) + (StringUtils.isEmpty(poi.getArea()) ? cursor.getString(cursor.getColumnIndex("poi_name")) : poi.getArea()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return poi;
    }

    /**
     * 根据名称获取园区中的POI，type为1时只查该类型
     *
     * @param parkId
     * @param poiName
     * @param type
     * @return
     */
    public FinderPoi getPoiByNameOnPark(int parkId, String poiName, int type) {
        // Same as getPoiByName but searches every map of the park. The map_id on the result tells
        // the caller which map held the first match, since there is no order by.
        FinderPoi poi = null;

        // As in getPoiByName, type 1 adds the type filter and any other value searches all types.
        String sql = type == 1 ? "select pp.[id], pp.[poi_id], pp.[park_id], pp.[map_id], pp.[poi_name],"
                + " p.[park_name], pp.[poi_floor_name], pp.[poi_x], pp.[poi_y], pp.[area], pp.[nearby] from  " + parkPoiTable + " pp, "
                + parkTable + " p"
                + " where pp.[park_id]=p.[park_id] and pp.[park_id] = " + parkId
                + " and pp.[poi_name] = ? and type=" + type + ";"
                : "select pp.[id], pp.[poi_id], pp.[park_id], pp.[map_id], pp.[poi_name],"
                + " p.[park_name], pp.[poi_floor_name], pp.[poi_x], pp.[poi_y], pp.[area], pp.[nearby] from  " + parkPoiTable + " pp, "
                + parkTable + " p"
                + " where pp.[park_id]=p.[park_id] and pp.[park_id] = " + parkId
                + " and pp.[poi_name] = ?;";

        Cursor cursor = readableDb().rawQuery(sql, new String[]{String.valueOf(poiName)});

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                poi = new FinderPoi();
                poi.setId(cursor.getInt(cursor.getColumnIndex("poi_id")));
                poi.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                poi.setMap_id(cursor.getInt(cursor.getColumnIndex("map_id")));
                poi.setPoi_name(cursor.getString(cursor.getColumnIndex("poi_name")));
                poi.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                poi.setPoi_floor_name(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                poi.setFloor(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                poi.setX(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_x")), DB_KEY)));
                poi.setY(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_y")), DB_KEY)));
                poi.setArea(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("area")), DB_KEY));
                poi.setNearby(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("nearby")), DB_KEY));

                // Same display rule as getPoiByName: floor name plus area, or plus name when the
                // area is empty.
                poi.setPoi(cursor.getString(cursor.getColumnIndex("poi_floor_name")) + (StringUtils.isEmpty(poi.getArea()) ? cursor.getString(cursor.getColumnIndex("poi_name")) : poi.getArea()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return poi;
    }

    /**
     * 获取园区所有poi
     *
     * @param parkId
     * @param mapId
     * @param type
     * @return
     */
    public List<FinderPoi> getPoisByMap(int parkId, int mapId, int type) {
        // All POIs of one type on one map, each carrying the park's code. The display text joins
        // floor, area and name as getPoi does. The result is an empty list when nothing matches.
        List<FinderPoi> pois = new ArrayList<FinderPoi>();

        // The park ids, map ids and type are ints concatenated into the statement, so no selection
        // arguments are needed.
        Cursor cursor = readableDb()
                .rawQuery("select pp.[id], pp.[poi_id], pp.[park_id], pp.[map_id], pp.[poi_name]"
                                + ", pp.[poi_floor_name], pp.[poi_x], pp.[poi_y], p.[park_name], p.[code]"
                                + ", pp.[area], pp.[nearby] from  " + parkPoiTable + " pp, " + parkTable + " p"
                                + " where pp.[park_id]=p.[park_id]"
                                + " and pp.[park_id] = " + parkId
                                + " and pp.[map_id] = " + mapId + " and type=" + type + ";",
                        new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    FinderPoi poi = new FinderPoi();
                    poi.setId(cursor.getInt(cursor.getColumnIndex("poi_id")));
                    poi.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                    poi.setMap_id(cursor.getInt(cursor.getColumnIndex("map_id")));
                    poi.setPoi_name(cursor.getString(cursor.getColumnIndex("poi_name")));
                    poi.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                    poi.setPoi_floor_name(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                    poi.setFloor(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                    // One coordinate that fails to decrypt or parse ends the loop, and the POIs
                    // after it on this map are not returned.
                    poi.setX(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_x")), DB_KEY)));
                    poi.setY(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_y")), DB_KEY)));
                    poi.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    poi.setArea(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("area")), DB_KEY));
                    poi.setNearby(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("nearby")), DB_KEY));

                    // Example: floor "F2", area "C" and name "118" give the display text "F2C118".
                    poi.setPoi(cursor.getString(cursor.getColumnIndex("poi_floor_name")) + poi.getArea() + cursor.getString(cursor.getColumnIndex("poi_name")));

                    pois.add(poi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return pois;
    }

    /**
     * 检索poi
     *
     * @param parkId
     * @param keyword
     * @param type
     * @return
     */
    public List<FinderPoi> searchPois(int parkId, String keyword, int type) {
        // Substring match on the plain-text poi_name within one park and one type, capped at 50
        // rows with no ordering. The keyword is wrapped in %, so "A1" matches "A10" and "BA1".
        List<FinderPoi> pois = new ArrayList<FinderPoi>();

        // SQLite's like is case-insensitive for ASCII letters, and any % or _ inside keyword acts
        // as a wildcard. A null keyword becomes the pattern "%null%".
        Cursor cursor = readableDb()
                .rawQuery("select pp.[id], pp.[poi_id], pp.[park_id], pp.[map_id], pp.[poi_name]"
                                + ", pp.[poi_floor_name], pp.[poi_x], pp.[poi_y], p.[park_name], p.[code]"
                                + ", pp.[area], pp.[nearby] from  " + parkPoiTable + " pp, " + parkTable + " p"
                                + " where pp.[park_id]=p.[park_id]"
                                + " and pp.[park_id] = " + parkId
                                + " and pp.[poi_name] like ?"
                                + " and type=" + type + " limit 0, 50;",
                        new String[]{"%" + keyword + "%"});

        // An empty list means no matches. A decrypt or parse failure also ends the loop early,
        // returning the rows read so far.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    FinderPoi poi = new FinderPoi();
                    poi.setId(cursor.getInt(cursor.getColumnIndex("poi_id")));
                    poi.setPark_id(cursor.getInt(cursor.getColumnIndex("park_id")));
                    poi.setMap_id(cursor.getInt(cursor.getColumnIndex("map_id")));
                    poi.setPoi_name(cursor.getString(cursor.getColumnIndex("poi_name")));
                    poi.setPark(cursor.getString(cursor.getColumnIndex("park_name")));
                    poi.setPoi_floor_name(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                    poi.setFloor(cursor.getString(cursor.getColumnIndex("poi_floor_name")));
                    poi.setX(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_x")), DB_KEY)));
                    poi.setY(Float.parseFloat(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("poi_y")), DB_KEY)));
                    poi.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    poi.setArea(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("area")), DB_KEY));
                    poi.setNearby(DesUtils.decrypt(cursor.getString(cursor.getColumnIndex("nearby")), DB_KEY));

                    poi.setPoi(cursor.getString(cursor.getColumnIndex("poi_floor_name")) + poi.getArea() + cursor.getString(cursor.getColumnIndex("poi_name")));

                    pois.add(poi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return pois;
    }

    /**
     * 通用查询支付渠道
     *
     * @param sql
     * @return
     */
    public Channel queryChannel(String sql) {
        // Lets callers pass their own complete SQL. The statement must select the columns the
        // private overload reads (ID, Code, Logo, Name, Description, Time, Status, Type).
        return queryChannel(sql, new String[0]);
    }

    /**
     * Maps the first row to a Channel, or returns null when there is no row. Any exception is only
     * logged, and the channel is returned with whatever fields were set before the failure.
     */
    private Channel queryChannel(String sql, String[] selectionArgs) {
        Channel channel = null;

        Cursor cursor = readableDb().rawQuery(sql, selectionArgs);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                channel = new Channel();
                channel.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                channel.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                // For code 000000 the label is built from the cached user: the balance is shown
                // when the user's type is 0 or a mobile number is present, and is empty otherwise.
                // A NULL Code makes equals throw, which is caught, leaving a channel with only its
                // id set.
                if (channel.getCode().equals("000000")) {
                    //处理统一支付余额显示
                    if (AppApplication.getInstance().dataCacheManager.getUser().getType() == 0
                            || !StringUtils.isEmpty(AppApplication.getInstance().dataCacheManager.getUser().getMobile())) {
                        channel.setBalanceStr("(余额：" + AppApplication.getInstance().dataCacheManager.getUser().getUniformBalance().getFormatBalance() + "元)");
                    } else {
                        channel.setBalanceStr("");
                    }
                }
                // Logo is mapped to the channel's icon, matching the column saveChannels writes
                // from getIcon.
                channel.setIcon(cursor.getString(cursor.getColumnIndex("Logo")));
                channel.setName(cursor.getString(cursor.getColumnIndex("Name")));
                channel.setDesc(cursor.getString(cursor.getColumnIndex("Description")));
                channel.setTime(cursor.getString(cursor.getColumnIndex("Time")));
                // Status is stored as an integer; any value above 0 counts as true, which is the
                // flag selectChannel sets to 1 on a single ID.
                channel.setStatus(cursor.getInt(cursor.getColumnIndex("Status")) > 0);
                channel.setType(cursor.getInt(cursor.getColumnIndex("Type")));
            } catch (Exception e) {
                LogUtils.log(e.toString());
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return channel;
    }

    /**
     * 根据编码获取支付渠道
     *
     * @param code
     * @return
     */
    public Channel getChannelByCode(String code) {
        // code is bound as an argument; a null code searches for the text "null". The returned
        // channel is null when no row has that code.
        return queryChannel("select ID, Code, Logo, Name, Description, Time,Type, Status from "
                + payChannelTable + " where Code = ?", new String[]{String.valueOf(code)});
    }

    /**
     * 根据城市获取车牌简称
     *
     * @param city
     * @return
     */
    public String getPlaceAbbr(String city) {
        // Returns "" when the city has no row in _plate_map.
        String abbr = "";

        // SQLite's || joins shortening and area into one column aliased place_abbr; shortening "X"
        // with area "Y" gives "XY". If either column is NULL the whole expression is NULL, and
        // getString then returns null rather than "".
        Cursor cursor = readableDb().rawQuery("select shortening || area place_abbr from _plate_map where city = ?", new String[]{String.valueOf(city)});

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                abbr = cursor.getString(cursor.getColumnIndex("place_abbr"));
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return abbr;
    }

    /**
     * 保存地点历史
     */
    public void savePoiHistory(Poi poi) {
        SQLiteDatabase db = writableDb();
        // escapeQuotes strips single quotes so the literals in this concatenated statement stay
        // well formed; "Joe's Cafe" is stored as "Joes Cafe". A null name or address throws before
        // anything runs. Latitude is quoted and longitude is not. No duplicate check is made here;
        // hasPoiHistory and trimPoiHistory exist for that.
        db.execSQL("INSERT INTO " + poiHistoryTable + " (Name, Lat, Long, Address)"
                + "Values('" + escapeQuotes(poi.getName()) + "','" + poi.getLatitude() + "'," + poi.getLongitude() + ",'" + escapeQuotes(poi.getAddress()) + "')");
    }

    /**
     * 保存照片信息
     *
     * @param photoInfo
     */
    public void savePhotoInfo(CarPhotoInfo photoInfo) {
        SQLiteDatabase db = writableDb();
        // create_time is the device clock at the moment of saving, not a value taken from
        // photoInfo. Text fields pass through String.valueOf, so null becomes "null".
        db.execSQL("insert into _car_photo_info(tid, photo_name, photo_hash, address, lat, lng, create_time)"
                + "values(?, ?, ?, ?, ?, ?, ?);",
                new Object[]{photoInfo.getTid(), String.valueOf(photoInfo.getName()),
                        String.valueOf(photoInfo.getHash()), String.valueOf(photoInfo.getAddress()),
                        photoInfo.getLat(), photoInfo.getLng(), System.currentTimeMillis()});
    }

    /**
     * 判断消息是否存在
     */
    public boolean hasFeedback(long msgId) {
        // True when any feedback row has this id. The finally closes the cursor whichever return
        // is taken. saveFeedbacks calls this per message to skip ids that are already stored.
        SQLiteDatabase db = readableDb();
        Cursor cursor = db.rawQuery("select * from " + feedbackTable + " where id = " + msgId, new String[0]);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }

            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 保存城市园区
     */
    public void saveCities(List<City> cities) {
        // Upserts each city and replaces its parks. oldParks is read once before the loop, so it
        // only tells deleteParks whether the park table held any rows at the start. A null cities
        // list throws at the loop.
        List<FinderPark> oldParks = getAllParks();//从数据库获取已有的园区列表
        // The same handle is used for the city statements, deleteParks and the park transaction.
        SQLiteDatabase db = writableDb();//可写数据库

        //循环存入城市到数据库，并更新城市下的园区
        for (City city : cities) {
            // Deleting then inserting by city_id acts as an upsert. These two statements run
            // outside the transaction below.
            db.execSQL("delete from " + cityTable + " where city_id = " + city.getCity_id());
            db.execSQL("insert into " + cityTable + "(city_id, city)values(?, ?)",
                    new Object[]{city.getCity_id(), String.valueOf(city.getCity())});

            // Runs before the lock and transaction are taken, so the deletes are not rolled back
            // if the insert that follows fails.
            deleteParks(db, oldParks, city.getParks());//先删除要重新插入的园区

            try {
                // The lock is taken before the transaction starts and released after it ends, so
                // another locked writer cannot begin until this commit or rollback is finished.
                lock.lock();
                db.beginTransaction();

                // insertParks uses its own writableDb() lookup, so the transaction covers it only
                // if that lookup returns this same handle.
                insertParks(city.getParks());//入库

                // If insertParks throws, this line is skipped, and endTransaction rolls back that
                // city's park inserts; the exception still propagates after the finally.
                db.setTransactionSuccessful();
            } finally {
                // endTransaction must come before unlock; the reverse order would let another
                // writer start while this transaction is still open.
                db.endTransaction();
                lock.unlock();
            }
        }
    }

    /**
     * 判断是否存在该车牌号
     */
    public boolean hasPlateHistory(String abbr, String no) {
        // Exact match on both columns, bound as arguments; String.valueOf turns null values into
        // the text "null".
        SQLiteDatabase db = readableDb();
        String sql = "select ID from _plate_history where Abbr = ? and no = ?";

        boolean isExists = false;

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(abbr), String.valueOf(no)});

        if (cursor != null && cursor.getCount() > 0) {
            try {
                // moveToFirst returns true here, since the count was already checked to be above
                // zero.
                isExists = cursor.moveToFirst();
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return isExists;
    }

    /**
     * 保存下载状态
     *
     * @param cityId
     * @param parkId
     * @param downloadStatus
     */
    public void insertDownloadStatus(int cityId, int parkId, int downloadStatus) {
        // Inserts only when no row exists for this city and park pair. An existing row keeps its
        // old status, so changing it needs updateDownloadStatus.
        SQLiteDatabase db = writableDb();
        // The check and the insert are separate statements with no lock between them.
        if (!hasDownloadStatus(cityId, parkId)) {
            db.execSQL("insert into " + parkDownloadTable + "(city_id, park_id, status)values(" + cityId + ", " + parkId + ", " + downloadStatus + ")");
        }
    }

    /**
     * 判断指定园区是否有下载状态
     *
     * @param cityId
     * @param parkId
     * @return
     */
    public boolean hasDownloadStatus(int cityId, int parkId) {
        // Any status counts; this only tests whether a row for the city and park pair exists.
        SQLiteDatabase db = readableDb();
        String sql = "select id from " + parkDownloadTable + " where city_id=" + cityId + " and park_id=" + parkId + ";";

        boolean has = false;
        Cursor cursor = db.rawQuery(sql, new String[0]);

        // There is no try block here; the close after this check runs on every path that reaches
        // it.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            has = true;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return has;
    }

    /**
     * 保存投诉建议
     *
     * @param msg
     */
    public void saveFeedback(FeedbackMsg msg) {
        // Wraps one message in a list so that it goes through the same duplicate check and locked
        // transaction as a batch.
        List<FeedbackMsg> msgs = new ArrayList<FeedbackMsg>();
        msgs.add(msg);

        saveFeedbacks(msgs);
    }

    /**
     * 判断是否存在地图
     *
     * @param parkId
     * @return
     */
    public boolean hasParkMap(int parkId) {
        // True when at least one map row exists for the park. getPark and getCityParksWithParking
        // derive their status from the same table.
        SQLiteDatabase db = readableDb();
        String sql = "select id from " + parkMapTable + " where park_id=" + parkId + ";";

        boolean has = false;
        Cursor cursor = db.rawQuery(sql, new String[0]);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            has = true;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return has;
    }

    /**
     * 批量保存投诉建议
     *
     * @param msgs
     */
    public void saveFeedbacks(List<FeedbackMsg> msgs) {
        // A null or empty list returns before any lock or transaction is taken.
        if (CollectionUtils.isEmpty(msgs)) {
            return;
        }

        SQLiteDatabase db = writableDb();

        try {
            // Lock, then transaction; the finally ends the transaction before unlocking, as in
            // saveCities.
            lock.lock();
            db.beginTransaction();

            for (FeedbackMsg msg : msgs) {
                // Ids that are already stored are skipped, so repeated syncs of the same messages
                // do not insert them twice.
                if (!hasFeedback(msg.getId())) {
                    db.execSQL("insert into " + feedbackTable + " (id, message, refer, type, question)values(?, ?, ?, ?, ?);", new Object[]{msg.getId(), msg.getMessage(), msg.getRefer(), msg.getType(), msg.getQuestion()});
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            lock.unlock();
        }
    }

    /**
     * 判断是否存在指定编码的园区地图
     *
     * @param code
     * @return
     */
    public boolean hasMapByParkCode(String code) {
        SQLiteDatabase db = readableDb();
        // The subquery yields the park_id of the first park with this code, as a SQLite scalar
        // subquery does, and the outer query looks for any map row of that park. With no such park
        // the subquery gives NULL, which matches nothing, so the result is false.
        String sql = "select id from " + parkMapTable + " where park_id=(select park_id from " + parkTable + " where code = ?);";

        boolean has = false;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(code)});

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            has = true;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return has;
    }

    /**
     * 判断是否存在该POI
     */
    public boolean hasPoiHistory(String poiName) {
        SQLiteDatabase db = readableDb();
        // Strips quotes the same way savePoiHistory does, so asking for "Joe's Cafe" finds the
        // stored "Joes Cafe".
        String sql = "select Name from " + poiHistoryTable + " where Name = '" + escapeQuotes(poiName) + "'";

        boolean isExists = false;

        Cursor cursor = db.rawQuery(sql, new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                isExists = cursor.moveToFirst();
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return isExists;
    }

    /**
     * Writes each message with replace into, then records which category the UI should select. A
     * null or empty list leaves both the table and the preference unchanged.
     */
    public void saveMessages(List<Message> msgs) {
        SQLiteDatabase db = writableDb();

        if (msgs != null && msgs.size() > 0) {
            int parkMsgNum = 0;
            int carMsgNum = 0;

            for (Message msg : msgs) {
                // carMsgNum counts category 1 and parkMsgNum counts category 0; any other category
                // is stored but counted in neither.
                if (msg.getCategory() == 1) {
                    carMsgNum++;
                } else if (msg.getCategory() == 0) {
                    parkMsgNum++;
                }

                // SQLite's replace into deletes any existing row that conflicts with a unique
                // constraint of _msg and inserts the new one, so re-saving a message overwrites it
                // instead of failing.
                db.execSQL("replace into _msg(mid, identity, category, mode, title, content, head_image, icon_image, detail_url, publish_timestamp)values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                        new Object[]{msg.getMid(), msg.getIdentity(), msg.getCategory(), msg.getMode(), msg.getTitle(), msg.getContent(), msg.getHead_image(), msg.getIcon_image(), msg.getDetail_url(), msg.getPublish_timestamp()});
            }

            //没有车场消息且有车消息时选中车消息，否则选中车场消息
            PrefsProvider.getInstance().putInt("CurrentMsgCategory", 0);
            // Example: a batch of three category-1 messages leaves 1; one message of each category
            // leaves 0; a batch with only category-2 messages leaves 0.
            if (parkMsgNum <= 0 && carMsgNum > 0) {
                PrefsProvider.getInstance().putInt("CurrentMsgCategory", 1);
            }
        }
    }

    /**
     * 判断投诉建议是否有记录
     *
     * @return
     */
    public boolean hasFeedbacks() {
        // count(*) always produces exactly one row, so the result depends only on the count being
        // above zero.
        SQLiteDatabase db = readableDb();
        String sql = "select count(*) from " + feedbackTable;

        boolean exist = false;
        Cursor cursor = db.rawQuery(sql, new String[0]);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                // The column is looked up by the literal name "count(*)", which is the name SQLite
                // gives an aggregate that has no alias.
                exist = cursor.getInt(cursor.getColumnIndex("count(*)")) > 0;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return exist;
    }

    /**
     * For each map, deletes its POIs and its map row, inserts the new map row, then inserts its
     * POIs inside a locked transaction. Only the POI inserts are transactional. A null maps list
     * throws at the loop.
     */
    public void saveParkMaps(List<ParkMap> maps) {
        SQLiteDatabase db = writableDb();

        for (ParkMap map : maps) {
            // Deleting POIs by park and map id first means a resync replaces that map's POIs
            // instead of adding to them.
            db.execSQL("delete from " + parkPoiTable + " where park_id = " + map.getPark_id() + " and map_id = " + map.getId());
            db.execSQL("delete from " + parkMapTable + " where park_id = " + map.getPark_id() + " and map_id = " + map.getId());
            // The angle stored here is what getMapAngle later reads for the same park and map
            // pair.
            db.execSQL("insert into " + parkMapTable + "(map_id, park_id, map_name, map_img, key_img, angle)values(?, ?, ?, ?, ?, ?)",
                    new Object[]{map.getId(), map.getPark_id(), String.valueOf(map.getMap_name()),
                            String.valueOf(map.getMap_img()), String.valueOf(map.getKey_img()), map.getAngle()});

            try {
                // Same lock-then-transaction order as saveCities; insertPois writes nothing for a
                // null or empty POI list.
                lock.lock();
                db.beginTransaction();

                insertPois(map.getPoi());

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                lock.unlock();
            }
        }
    }

    /**
     * Newest first by ID. Each Poi is marked as coming from the database and given MarkerType.POI.
     * Rows after a read error are dropped silently because the catch is empty.
     */
    public ArrayList<Poi> getPoiHistory() {
        ArrayList<Poi> pois = new ArrayList<Poi>();

        Cursor cursor = readableDb().rawQuery("select * from " + poiHistoryTable + " order by ID desc", new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    Poi poi = new Poi();
                    poi.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    poi.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
                    poi.setLatitude(cursor.getDouble(cursor.getColumnIndex("Lat")));
                    poi.setLongitude(cursor.getDouble(cursor.getColumnIndex("Long")));
                    poi.setMarkerType(MarkerType.POI);
                    // isFromDataBase is a public field set directly, with no setter involved.
                    poi.isFromDataBase = true;

                    pois.add(poi);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return pois;
    }

    /**
     * 更新下载状态
     *
     * @param cityId
     * @param parkId
     * @param downloadStatus
     */
    public void updateDownloadStatus(int cityId, int parkId, int downloadStatus) {
        // Changes nothing when no row exists for the pair; insertDownloadStatus must have created
        // it first.
        SQLiteDatabase db = writableDb();
        db.execSQL("update " + parkDownloadTable + " set status=" + downloadStatus + " where city_id=" + cityId + " and park_id=" + parkId + ";");
    }

    /**
     * 更新支付渠道表
     *
     * @param channels
     */
    public void saveChannels(List<Channel> channels) {
        // Replaces the whole channel table: a delete of every row, then one insert per channel, as
        // separate statements outside any transaction. ID is not among the inserted columns.
        SQLiteDatabase db = writableDb();

        //清空后重新插入
        db.execSQL("delete from " + payChannelTable);

        // Status comes from channel.isStatus(), which selectChannel later overwrites. A null
        // channels list throws here, after the table has already been cleared.
        for (Channel channel : channels) {
            db.execSQL("INSERT INTO " + payChannelTable + " (Code, Logo, Name, Description, Status, RechargeStatus, Type, Basic)"
                    + "Values(?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{String.valueOf(channel.getCode()), String.valueOf(channel.getIcon()),
                            String.valueOf(channel.getName()), String.valueOf(channel.getDesc()),
                            (channel.isStatus() ? 1 : 0), (channel.isRechargeStatus() ? 1 : 0),
                            channel.getType(), channel.getBasic()});
        }
    }

    /**
     * 支付渠道选择
     *
     * @param id
     */
    public void selectChannel(int id) {
        // Clears Status on every channel, then sets it on rows with this ID. An ID that matches no
        // row leaves every channel unselected.
        SQLiteDatabase writableDatabase = writableDb();
        String sql = "update " + payChannelTable + " set Status = 0";

        writableDatabase.execSQL(sql);

        // Runs as a second statement, so a reader between the two updates can see every channel
        // unselected.
        writableDatabase.execSQL("update " + payChannelTable + " set Status = 1 where ID = " + id);
    }

    /**
     * 保存车牌号
     */
    public void savePlateHistory(String mobile, Plate plate) {
        // Skips the insert when the trimmed abbreviation and number already exist. getAbbr and
        // getNo must be non-null, since trim is called on them.
        if (!hasPlateHistory(plate.getAbbr().trim(), plate.getNo().trim())) {
            SQLiteDatabase db = writableDb();

            // CreateTime is the device clock; a null mobile is stored as the text "null".
            db.execSQL("INSERT INTO _plate_history(Abbr, No, CreateTime, UserIdentity)Values(?,?,?,?)",
                    new Object[]{plate.getAbbr(), plate.getNo(), System.currentTimeMillis(), String.valueOf(mobile)});
        }
    }

    /**
     * The flag is stored as 1 or 0; getLatestPhotoRecordId only considers rows set to 1.
     */
    public void setPhotoValid(int photoRecordId, boolean isValid) {
        SQLiteDatabase db = writableDb();
        int valid = isValid ? 1 : 0;
        db.execSQL("update _take_photo_record set is_valid = " + valid + " where id = " + photoRecordId);
    }

    /**
     * Only create_time is supplied, so the other columns, including is_valid, take their table
     * defaults.
     */
    public void insertPhotoRecord() {
        writableDb().execSQL("insert into _take_photo_record(create_time)values(" + System.currentTimeMillis() + ");");
    }

    /**
     * Removes every single quote instead of doubling it, so the stored text differs from the
     * input: "O'Hare" becomes "OHare". replaceAll treats the quote as a literal regex character. A
     * null argument throws NullPointerException.
     */
    public String escapeQuotes(String org) {
        return org.replaceAll("'", "");
    }

    /**
     * poi历史达到5条时删除第一条记录
     */
    public void trimPoiHistory() {
        // When the table holds five or more rows, takes the Name from the first row returned and
        // deletes every entry with that name. The select has no order by, so SQLite decides which
        // row comes first.
        SQLiteDatabase db = readableDb();
        String sql = "select * from " + poiHistoryTable;

        Cursor cursor = db.rawQuery(sql, new String[0]);

        String lastName = null;
        // Example: with 4 rows nothing is removed; with 5, the rows sharing the first row's name
        // are removed, leaving 4 or fewer. Trimming before each save therefore keeps the table at
        // five or fewer rows.
        if (cursor != null && cursor.getCount() >= 5) {
            try {
                // moveToNext moves from before the first row to the first row; only that one row
                // is read.
                if (cursor.moveToNext()) {
                    lastName = cursor.getString(cursor.getColumnIndex("Name"));
                }

            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // lastName stays null when there are fewer than five rows, so this check also covers that
        // case, as well as a blank stored name.
        if (!StringUtils.isBlank(lastName)) {
            deletePoiHistory(lastName);
        }
    }

    /**
     * A null or empty identity deletes nothing rather than being bound as a value.
     */
    public void deleteMessages(String identity) {
        SQLiteDatabase db = writableDb();
        if (!StringUtils.isEmpty(identity)) {
            db.execSQL("delete from _msg where identity = ?;", new Object[]{identity});
        }
    }

    /**
     * Removes every history row at once, with no trimming rule involved.
     */
    public void clearPoiHistory() {
        SQLiteDatabase db = writableDb();
        db.execSQL("DELETE FROM " + poiHistoryTable);
    }

    /**
     * 删除下载状态
     *
     * @param cityId
     * @param parkId
     */
    public void deleteDownloadStatus(int cityId, int parkId) {
        // After this, getAllParks and getCityParks report status 102 for the park again, and the
        // download-based lists no longer include it.
        SQLiteDatabase db = writableDb();
        db.execSQL("delete from " + parkDownloadTable + " where city_id=" + cityId + " and park_id=" + parkId + ";");
    }

    /**
     * Removes the park's POIs and maps by park_id alone, and its download row by city and park.
     * The row in the park table stays, so the park still appears in getAllParks with status 102.
     */
    public void deleteParkData(FinderPark park) {
        SQLiteDatabase db = writableDb();
        db.execSQL("delete from " + parkPoiTable + " where park_id = " + park.getPark_id());
        db.execSQL("delete from " + parkMapTable + " where park_id = " + park.getPark_id());
        db.execSQL("delete from " + parkDownloadTable + " where city_id=" + park.getCity_id() + " and park_id=" + park.getPark_id() + ";");
    }

    /**
     * Blank or null names are ignored. Others are stripped of quotes to match how savePoiHistory
     * stored them, and every row with that name is deleted.
     */
    public void deletePoiHistory(String name) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        SQLiteDatabase db = writableDb();
        db.execSQL("DELETE FROM " + poiHistoryTable + " where Name = '" + escapeQuotes(name) + "'");
    }

    /**
     * Keyed by Code. Only Status, RechargeStatus and Basic are filled on each Channel, so names
     * and icons are not available from this map.
     */
    public Map<String, Channel> getChannelMap() {
        Map<String, Channel> channels = new HashMap<String, Channel>();

        Cursor cursor = readableDb().rawQuery("select Code, Status, RechargeStatus, Basic from _pay_channel", new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    Channel channel = new Channel();
                    channel.setStatus(cursor.getInt(cursor.getColumnIndex("Status")) > 0);
                    channel.setBasic(cursor.getInt(cursor.getColumnIndex("Basic")));
                    channel.setRechargeStatus(cursor.getInt(cursor.getColumnIndex("RechargeStatus")) > 0);
                    // If two rows share a Code, the later row in cursor order replaces the earlier
                    // one in the map.
                    channels.put(cursor.getString(cursor.getColumnIndex("Code")), channel);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return channels;
    }

    /**
     * Photos for one tid, newest first by id. An empty list means none were saved or the first row
     * failed to map.
     */
    public List<CarPhotoInfo> getPhotoInfos(int tid) {
        List<CarPhotoInfo> infos = new ArrayList<CarPhotoInfo>();

        Cursor cursor = readableDb().rawQuery("select * from _car_photo_info where tid = " + tid + " order by id desc;", new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    CarPhotoInfo info = new CarPhotoInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    info.setTid(cursor.getInt(cursor.getColumnIndex("tid")));
                    info.setName(cursor.getString(cursor.getColumnIndex("photo_name")));
                    info.setHash(cursor.getString(cursor.getColumnIndex("photo_hash")));
                    info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    // lat and lng are read with getInt, so they come back as whole numbers.
                    info.setLat(cursor.getInt(cursor.getColumnIndex("lat")));
                    info.setLng(cursor.getInt(cursor.getColumnIndex("lng")));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));

                    infos.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return infos;
    }

    /**
     * 获取所有城市列表
     *
     * @return
     */
    public List<City> getCities() {
        // Returns null, not an empty list, when the table has no rows, so callers must check for
        // null before iterating.
        Cursor cursor = readableDb().rawQuery("select id, city_id, city from " + cityTable + ";", new String[0]);

        List<City> cities = null;

        // The list is created only once at least one row exists, which is why the empty case
        // returns null.
        if (cursor != null && cursor.getCount() > 0) {
            cities = new ArrayList<City>();

            try {
                while (cursor.moveToNext()) {
                    City city = new City();
                    city.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    city.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                    city.setCity(cursor.getString(cursor.getColumnIndex("city")));

                    cities.add(city);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cities;
    }

    /**
     * 获取已有地图的城市
     *
     * @return
     */
    public List<City> getDownloadedCities() {
        // Cities with at least one download row of any status; distinct removes the repeat that
        // each extra park would add. Returns null when there are none.
        Cursor cursor = readableDb().rawQuery("select distinct c.[id], c.[city_id], c.[city]"
                + " from " + cityTable + " c, " + parkDownloadTable + " pdm where c.[city_id] = pdm.[city_id];", new String[0]);

        List<City> cities = null;

        if (cursor != null && cursor.getCount() > 0) {
            cities = new ArrayList<City>();

            try {
                while (cursor.moveToNext()) {
                    City city = new City();
                    city.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    city.setCity_id(cursor.getInt(cursor.getColumnIndex("city_id")));
                    city.setCity(cursor.getString(cursor.getColumnIndex("city")));

                    cities.add(city);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return cities;
    }

    /**
     * 获取正在下载中的园区
     *
     * @return
     */
    public FinderPark getDownloadingPark() {
        // Takes the first download row with status 101 and loads that park through getPark.
        // Returns null when no such row exists.
        Cursor cursor = readableDb().rawQuery("select id, city_id, park_id, status from " + parkDownloadTable + " where status=101;", new String[0]);

        FinderPark park = null;

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                // When the row exists but its park or city row is missing, getPark still returns
                // an empty FinderPark, so the caller gets a non-null object with no park data.
                park = getPark(cursor.getInt(cursor.getColumnIndex("city_id")), cursor.getInt(cursor.getColumnIndex("park_id")));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return park;
    }

    /**
     * 获取最新/最旧反馈消息id
     */
    public long getFeedbackTimestamp(boolean isDesc) {
        // Returns the largest feedback id when isDesc is true and the smallest otherwise, ignoring
        // the id -1.
        SQLiteDatabase database = readableDb();
        String dateOrderBy = isDesc ? "desc" : "asc";

        // The filter leaves out rows whose id is -1, so such a row never becomes the result.
        String sql = "select f.[id] from " + feedbackTable + " f where f.[id] != -1 order by f.[id] " + dateOrderBy + " limit 1";

        // Long.MAX_VALUE is what the caller receives when no row other than id -1 exists.
        long timestamp = Long.MAX_VALUE;
        Cursor cursor = database.rawQuery(sql, new String[0]);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            try {
                timestamp = cursor.getLong(cursor.getColumnIndex("id"));
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return timestamp;
    }

    /**
     * 根据pageSize获取投诉建议
     *
     * @param startIndex
     * @param size
     * @return
     */
    public List<FeedbackMsg> getFeedbackPage(int startIndex, int size) {
        List<FeedbackMsg> msgs = new ArrayList<FeedbackMsg>();

        // The inner query takes page startIndex of size rows counted from the newest id, and the
        // outer query re-sorts that page oldest first. Example with ids 1 to 25 and size 10:
        // startIndex 0 takes 25 to 16 and returns 16 to 25, startIndex 1 returns 6 to 15, and
        // startIndex 2 returns 1 to 5.
        Cursor cursor = readableDb().rawQuery("select * from(select * from " + feedbackTable + " order by id desc limit " + startIndex * size + ", " + size + ") order by id asc;", new String[0]);

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    FeedbackMsg msg = new FeedbackMsg();

                    msg.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    msg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    msg.setType(cursor.getString(cursor.getColumnIndex("type")));
                    msg.setRefer(cursor.getString(cursor.getColumnIndex("refer")));
                    msg.setQuestion((short) cursor.getInt(cursor.getColumnIndex("question")));

                    msgs.add(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return msgs;
    }
}

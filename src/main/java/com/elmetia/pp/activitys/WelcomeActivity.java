/*
 * Splash screen that waits about two seconds on a background thread and then runs one startup pass
 * on the handler. On first launch it asks the launcher for a home-screen shortcut. It then queues
 * the schema statements, refreshes the login token, requests payment channels and switches to
 * MainActivity. The network callbacks carry on after that. A payment-channel result is filtered
 * and saved, then triggers a park update request using the last stored timestamp. That result
 * stores a new timestamp and may start map downloads on WiFi. State passed between steps lives in
 * PrefStore and AppApplication.
 */
package com.elmetia.pp.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.common.asset.AssetReader;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.ChannelHelper;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.City;
import com.elmetia.pp.models.DevModel;
import com.elmetia.pp.models.FinderPark;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.User;
import com.elmetia.pp.services.DownloadParkMapService;
import com.elmetia.pp.store.PrefStore;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    /**
     * Timestamp read from PrefStore just before the park update request; it is only assigned in
     * onPayChannelsResult.
     */
    String finderParkLastTime;

    // 处理支付渠道结果，持久化后检查停车场更新
    private void onPayChannelsResult(NetResult result) {
        // Runs before any check, so the loading view is dismissed on every outcome, including a
        // non-1001 code or a parse failure.
        hideLoading();
        // Only entries whose code matches one of four fixed codes are kept, each rebuilt with a
        // local logo key, name and description. Server fields other than the code are dropped,
        // server order is kept, and a code the server sends twice is saved twice.
        List<Channel> channels = new LinkedList<>();
        int code = result.code;
        try {
            // Any other code or an empty body leaves the saved channels untouched and skips the
            // park update request entirely.
            if (code == 1001 && !StringUtils.isEmpty(result.result)) {
                // The body is a JSON object whose "channels" value is itself parsed by Gson into
                // the Channel list.
                List<Channel> remoteChannels = gson.fromJson(new JSONObject(result.result)
                        .getString("channels"), new TypeToken<List<Channel>>() {
                }.getType());
                for (Channel channel : remoteChannels) {
                    // Example: a server list with codes 100002 and 999999 saves one channel, the
                    // 100002 entry with its local logo key and texts.
                    if (channel.getCode().equals("100002")) {
                        channels.add(new Channel("100002", "alipay_logo", "支付宝支付",
                                "推荐支付宝用户使用"));
                    }
                    if (channel.getCode().equals("100003")) {
                        channels.add(new Channel("100003", "baifubao_logo", "百度钱包",
                                "推荐百度钱包用户使用"));
                    }
                    if (channel.getCode().equals("100004")) {
                        channels.add(new Channel("100004", "tenpay_logo", "财付通",
                                "推荐财付通用户使用"));
                    }
                    if (channel.getCode().equals("200001")) {
                        channels.add(new Channel("200001", "wechat_logo", "微信支付",
                                "推荐微信用户使用"));
                    }
                }
                LogUtils.log("支付渠道做持久化");
                // init must run before saveChannels so the helper has a context to store with.
                ChannelHelper.init(this);
                ChannelHelper.saveChannels(channels);

                // 检查停车场更新
                finderParkLastTime = PrefStore.getInstance().getString("FinderParkLasttime", "1970-01-01 00:00:00");
                NetHelper.getFinderParkUpdates(finderParkLastTime, new NetResultListener() {
                    @Override
                    public void onResult(NetResult response) {
                        onFinderParkResult(response);
                    }
                });
                // Returns straight after issuing the request; the park chain only starts from this
                // successful branch.
                return;
            }
        } catch (JSONException e) {
            // A missing "channels" key or malformed body is only printed: no channels are saved
            // and no park request is made.
            e.printStackTrace();
        }
    }

    // 仅在WiFi下且开启自动更新时下载停车场地图
    private void downloadParkMaps() {
        // Downloads start only when an active network is connected, its type is WiFi and the
        // "map_auto_update" preference, true by default, is set; otherwise nothing happens.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && PrefStore.getInstance().getBoolean("map_auto_update", true)) {
            // Cities come from AppApplication, not from the parsed response.
            List<City> cities = AppApplication.getInstance().getCities();
            for (int i = 0; i < cities.size(); i++) {
                for (FinderPark park : cities.get(i).getParks()) {
                    // Each park gets its city name before it is put in the intent. One service
                    // start per park: two cities with 3 and 4 parks give 7 startService calls.
                    park.setCity(cities.get(i).getCity());
                    Intent intent = new Intent(this, DownloadParkMapService.class);
                    // The park goes under "ext_normal1" and the caller tag "PPOfflineActivity"
                    // under "ext_normal2" for DownloadParkMapService to read.
                    intent.putExtra("ext_normal1", park);
                    intent.putExtra("ext_normal2", "PPOfflineActivity");
                    startService(intent);
                }
            }
        }
    }

    /**
     * On code 1001 the "timestamp" value is stored before "rows" is read, so the next launch sends
     * it as its last-update time. Any other code, a missing "rows" key or a JSON error leaves
     * cities null.
     */
    private void onFinderParkResult(NetResult result) {
        List<City> cities;
        try {
            if (result.code == 1001) {
                JSONObject object = new JSONObject(result.result);
                if (!object.isNull("timestamp")) {
                    PrefStore.getInstance().putString("FinderParkLasttime", object.getString("timestamp"));
                }
                if (!object.isNull("rows")) {
                    cities = gson.fromJson(object.getString("rows"), new TypeToken<List<City>>() {
                    }.getType());
                } else {
                    cities = null;
                }
            } else {
                cities = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cities = null;
        }
        // The task does no background work. Its onPostExecute calls downloadParkMaps on the main
        // thread after the task finishes, in every outcome, including null cities.
        new AsyncTask<List<City>, Void, Void>() {
            @Override
            protected Void doInBackground(List<City>... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                downloadParkMaps();
            }
        }.execute(cities);
    }

    /**
     * Static, so it touches only the application-wide user. On code 1001 a non-blank "token"
     * replaces the stored one through setUser; a blank token keeps the old one, and a JSON error
     * is only printed.
     */
    private static void onRefreshTokenResult(NetResult result) {
        if (result.code == 1001) {
            try {
                String token = new JSONObject(result.result).getString("token");
                if (!StringUtils.isBlank(token)) {
                    User user = AppApplication.getInstance().getUser();
                    user.setToken(token);
                    AppApplication.getInstance().setUser(user);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Statements are only queued into sqlExecBuf here, not run. Each table except _plate_history,
     * _poi_history and _park_download_mgr is dropped and then recreated, so its rows do not survive
     * this call; those three are only created when missing. Each drop must stay ahead of its create
     * in the queue.
     */
    private void createTables() {
        AppApplication.getInstance()
                .sqlExecBuf.add("drop table if exists [main].[_pay_channel];");
        AppApplication
                .getInstance()
                .sqlExecBuf.add(
                        "CREATE TABLE [main].[_pay_channel] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Code] VARCHAR, [Logo] VARCHAR, [Name] VARCHAR, [Description] VARCHAR, [Time] TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')), [Status] BOOLEAN);");
        // Each time the table is recreated, this row with ID 1 and code 000000 is queued right
        // after, so it is present before any remote channels are saved.
        AppApplication
                .getInstance()
                .sqlExecBuf.add(
                        "insert into [main].[_pay_channel] values(1, '000000', 'pppay_logo', 'PP钱包', '官方支付', '2014-11-26 13:57:55.000', 0);");

        // create/update _plate_history
        AppApplication
                .getInstance()
                .sqlExecBuf.add(
                        "CREATE TABLE IF NOT EXISTS [main].[_plate_history] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [Abbr] VARCHAR, [No] VARCHAR, [CreateTime] BIGINT, [UserIdentity] VARCHAR);");

        // create/update _plate_map
        AppApplication.getInstance()
                .sqlExecBuf.add("drop table if exists [main].[_plate_map];");
        AppApplication
                .getInstance()
                .sqlExecBuf.add(
                        "CREATE TABLE [main].[_plate_map] ([shortening] [varchar ](3), [area] [varchar ](3), [city] [varchar ](48), [provence] [varchar ](96));");
        // Each line of the "plate_no" asset is pasted verbatim as a VALUES list. Every line must
        // therefore be a complete, quoted, four-column SQL value list. An empty asset leaves
        // _plate_map empty.
        List<String> values = AssetReader.readLines(this, "plate_no");
        for (String v : values) {
            AppApplication.getInstance().sqlExecBuf.add(
                    "insert into [main].[_plate_map] values(" + v + ");");
        }


        // create/update _poi_history
        AppApplication.getInstance().sqlExecBuf.add(
                "CREATE TABLE IF NOT EXISTS [main].[_poi_history] ([ID] INTEGER PRIMARY KEY" +
                        " AUTOINCREMENT, [Name] VARCHAR, [Lat] DOUBLE, " +
                        " [Long] DOUBLE, [Address] VARCHAR);");

        // create/update _city
        AppApplication.getInstance().sqlExecBuf.add(
                "drop table if exists [main].[_city];");
        // Recreated empty each time, like _park, _park_map and _park_poi below; their earlier rows
        // are lost.
        AppApplication.getInstance().sqlExecBuf.add(
                "CREATE TABLE [_city] " +
                        "([id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "[city_id] INTEGER int(11) NOT NULL DEFAULT '0', " +
                        "[city] VARCHAR(64) NOT NULL);");

        // create/update _park
        AppApplication.getInstance().sqlExecBuf.add(
                "drop table if exists [main].[_park];");
        AppApplication.getInstance().sqlExecBuf.add(
                "CREATE TABLE [_park] " +
                        "([id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "[park_id] INTEGER int(11) NOT NULL DEFAULT '0', " +
                        "[city_id] INTEGER int(11) NOT NULL DEFAULT '0', " +
                        "[uuid] VARCHAR(64) NOT NULL DEFAULT '', " +
                        "[park_name] VARCHAR(64) NOT NULL DEFAULT '', " +
                        "[code] VARCHAR(4) NOT NULL DEFAULT '', " +
                        "[img] VARCHAR(255) NOT NULL DEFAULT '', " +
                        "[address] VARCHAR(255) NOT NULL DEFAULT '', " +
                        "[lat] DECIMAL(10,6) NOT NULL DEFAULT '0.000000', " +
                        "[lng] DECIMAL(10,6) NOT NULL DEFAULT '0.000000', " +
                        "[file_url] VARCHAR(255) NOT NULL DEFAULT '', " +
                        "[version] INTEGER(4) NOT NULL DEFAULT '0', " +
                        "[file_size] LONG NOT NULL DEFAULT '0', " +
                        "[multi_floor] INTEGER int(2) NOT NULL DEFAULT 0" +
                        ");");

        // create/update _park_map
        AppApplication.getInstance().sqlExecBuf.add(
                "drop table if exists [main].[_park_map];");
        AppApplication.getInstance().sqlExecBuf.add(
                "CREATE TABLE [_park_map] " +
                        "([id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "[map_id] INTEGER int(11) NOT NULL DEFAULT '0', " +
                        "[park_id] INTEGER(11) NOT NULL DEFAULT '0', " +
                        "[map_name] VARCHAR(64) NOT NULL DEFAULT '', " +
                        "[map_img] VARCHAR(255) NOT NULL DEFAULT '', " +
                        "[key_img] VARCHAR(255) NOT NULL DEFAULT '', " +
                        "[version] INTEGER(4) NOT NULL DEFAULT '0');");

        // create/update _park_poi
        AppApplication.getInstance().sqlExecBuf.add(
                "drop table if exists [main].[_park_poi];");
        // The drop for _park_poi is queued just above; it must stay ahead of this create.
        AppApplication.getInstance().sqlExecBuf.add(
                "CREATE TABLE [_park_poi] " +
                        "([id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "[poi_id] INTEGER(11) NOT NULL DEFAULT '0', " +
                        "[park_id] INTEGER(11) NOT NULL DEFAULT '0', " +
                        "[map_id] INTEGER(11) NOT NULL DEFAULT '0', " +
                        "[poi_name] VARCHAR(64) NOT NULL DEFAULT '', " +
                        "[poi_floor_name] VARCHAR(64) NOT NULL DEFAULT '', " +
                        "[poi_x] VARCHAR(16) NOT NULL DEFAULT '0', " +
                        "[poi_y] VARCHAR(16) NOT NULL DEFAULT '0', " +
                        "[type] TINYINT(4) NOT NULL DEFAULT '1'" +
                        ");");

        // create/update _park_download_mgr
        AppApplication.getInstance().sqlExecBuf.add(
                "CREATE TABLE IF NOT EXISTS [_park_download_mgr] " +
                        "([id] INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "[city_id] INTEGER int(11) NOT NULL DEFAULT '0', " +
                        "[park_id] INTEGER int(11) NOT NULL DEFAULT '0', " +
                        "[status] INTEGER int(4) NOT NULL DEFAULT '102'" +
                        ");");
    }

    @Override
    protected final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1000:
                // 创建快捷方式
                if (PrefStore.getInstance().getBoolean("first_start_app",
                        true)) {
                    // The flag is cleared before the broadcast, so the shortcut is requested once,
                    // on the first launch whose preferences still hold the default.
                    PrefStore.getInstance().putBoolean("first_start_app",
                            false);
                    Intent shortcutIntent = new Intent(
                            "com.android.launcher.action.INSTALL_SHORTCUT");
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                            getString(R.string.app_name));
                    // Asks the launcher not to add a second shortcut with the same name.
                    shortcutIntent.putExtra("duplicate", false);
                    Intent newIntent = new Intent(Intent.ACTION_MAIN);
                    // 指定当前的Activity为快捷方式启动的对象
                    newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // 快捷方式的动作
                    newIntent.setClass(this, WelcomeActivity.class);
                    newIntent.setAction(Intent.ACTION_MAIN);
                    newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                            newIntent);
                    shortcutIntent.putExtra(
                            Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(this,
                                    R.drawable.icon)); // 快捷方式的图标
                    sendBroadcast(shortcutIntent);
                }

                // check datebase create or update
                createTables();

                // 刷新Token
                if (AppApplication.getInstance().getUser().isLogin()) {
                    AppApplication.getInstance().getUser().getToken();
                    // Refresh runs only for a logged-in user; the reply is handled by
                    // onRefreshTokenResult.
                    NetHelper.refreshToken(new NetResultListener() {
                        @Override
                        public void onResult(NetResult result) {
                            onRefreshTokenResult(result);
                        }
                    });
                }

                // 获取支付渠道
                NetHelper.getPayChannels(new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        onPayChannelsResult(result);
                    }
                });
                // MainActivity starts without waiting for the requests above. Their callbacks
                // arrive later and still call methods of this activity, such as hideLoading.
                startActivityAndFinish(new Intent(this, MainActivity.class), true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Online analytics config is fetched only in RELEASE build mode.
        if (AppConfig.buildMode == DevModel.RELEASE)
            MobclickAgent.updateOnlineConfig(this);

        visible = false;

        // Ten sleeps of 200 ms give about 2000 ms before message 1000 is posted. An interrupt is
        // printed and the loop moves on, so it shortens only that one step.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                sendEmptyMessage(1000);
            }
        }).start();
    }
}

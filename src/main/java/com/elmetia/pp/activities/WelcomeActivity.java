/*
 * Runs as the launch screen. onCreate sets up analytics and push, updates the stored version and
 * launch count, then schedules navigateNext one second later on the main thread. navigateNext
 * installs a launcher shortcut once, queues SQL statements from assets, starts background image
 * loads and network calls, and then opens the guide, a deep-link target, the poster or the main
 * screen. The deep-link choice uses two intent extras that onCreate stores in linkData and
 * fromLink. Most work goes through the application's shared dataCacheManager and the PrefsProvider
 * store. onDestroy clears the handler, so navigation is dropped if the screen is destroyed before
 * the delay ends.
 */
package com.elmetia.pp.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.ImageLoaderHelper;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.DevModel;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.services.PushService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import common.device.util.NetworkUtils;
import app.file.FileUtils;
import common.hash.util.HashUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WelcomeActivity extends BaseActivity {

    /**
     * 获取metaData
     */
    public static String getMetaData(Context context, String key) {
        // A null context or an empty key returns null at once. A missing package manager,
        // application info, metadata bundle or key also leaves resultData null, so callers must
        // accept null.
        if (context == null || StringUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString returns null when the stored value is not a String, so
                        // a manifest meta-data value that the platform parses as a number reads as
                        // null here.
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed; the method still returns null instead of throwing.
            e.printStackTrace();
        }
        return resultData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so they already hold these values while
        // the base class's onCreate runs.
        statusBarColor = R.color.black;
        skipStatusBar = true;
        super.onCreate(savedInstanceState);

        // 解决bug，桌面快捷方式多次点击启动app
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Finishing and returning here skips the layout, analytics, push setup, delayed
            // navigation and launch-count update. A relaunch that only brings the task forward
            // leaves no second welcome screen and is not counted as a launch.
            finish();
            return;
        }

        this.setContentView(R.layout.act_welcome);
        setPageTag("WelcomeActivity");
        initPayStrategy();
        initDialogStrategy();

        // Both extras are read once here and used only later by navigateNext. A missing
        // ext_normal2 means false, which routes through the guide or advertisement branches.
        linkData = getIntent().getStringExtra("ext_normal1");
        fromLink = getIntent().getBooleanExtra("ext_normal2", false);

        String appkey = getMetaData(this, "UMENG_APPKEY");
        String app_channel = getMetaData(this, "UMENG_CHANNEL");
        LogUtils.log("appkey=" + appkey);
        LogUtils.log("app_channel=" + app_channel);
        // Analytics starts only for the RELEASE build model; in other models the metadata is only
        // logged. A null key or channel from getMetaData is passed on unchanged.
        if (AppConfig.buildModel == DevModel.RELEASE) {
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, appkey, app_channel, MobclickAgent.EScenarioType.E_UM_NORMAL, true);
            MobclickAgent.startWithConfigure(config);
            MobclickAgent.enableEncrypt(true);
        }

        // 推送功能所必须的初始化代码
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);

        toastEnabled = false;

        // Runs on the main thread after 1000 ms, unless onDestroy has removed the callback first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, 1000);


        // 版本更新时重置相关值
        if (!PrefsProvider.getInstance().getString("LastVersion", "").equals(NetworkUtils.getAppVersion(this))) {
            // When nothing is stored, the default empty string is compared, so a first run
            // normally takes this branch too. The reset runs before the increment below, so a
            // stored count of 5 under an older version ends as 1.
            PrefsProvider.getInstance().putString("FinderParkLasttime", "1970-01-01 00:00:00"); // 版本更新，重新查询关注快不停车场
            PrefsProvider.getInstance().putInt("app_launch_count", 0);
            PrefsProvider.getInstance().putString("LastVersion", NetworkUtils.getAppVersion(this));
        }

        // This runs synchronously in onCreate, so the navigation posted above, which fires a
        // second later, already sees the updated count.
        int luanchCount = PrefsProvider.getInstance().getInt("app_launch_count", 0);
        PrefsProvider.getInstance().putInt("app_launch_count", luanchCount + 1);
    }

    private String linkData;
    private boolean fromLink;
    /**
     * Created during construction on the main thread, so it posts to the main looper; onDestroy
     * clears all of its callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, which cancels navigateNext if
        // the one-second delay has not yet elapsed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void createShortcut() {
        // The stored create_short_cut flag defaults to true and both branches clear it. Nothing in
        // this class sets it back, so at most one install broadcast is sent, even if the shortcut
        // is later removed.
        boolean duplicate = NetworkUtils.isShortcutExists(this, getString(R.string.pp_app_name));
        // 添加快捷方式
        if (duplicate) {
            PrefsProvider.getInstance().putBoolean("create_short_cut", false);
        } else {
            //每次启动的时候读取
            if (PrefsProvider.getInstance().getBoolean("create_short_cut", true)) {
                //只执行一次
                PrefsProvider.getInstance().putBoolean("create_short_cut", false);
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // 快捷方式的名称
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.pp_app_name));
                // 不允许重复创建
                shortcut.putExtra("duplicate", false);

                // 指定当前的Activity为快捷方式启动的对象
                ComponentName componentName = new ComponentName(getPackageName(), getPackageName() + "." + getLocalClassName());
                //此处注意,action如果不写的话,创建出来的快捷方式是无用的
                Intent intent = new Intent("android.intent.action.MAIN").setComponent(componentName);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // setClass replaces the ComponentName built above, so the shortcut always launches
                // WelcomeActivity whatever getLocalClassName returns.
                intent.setClass(this, WelcomeActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

                // 快捷方式的图标
                Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.pp_icon);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
                // The install is only requested by broadcast; no result comes back, and the flag
                // was already cleared before sending.
                sendBroadcast(shortcut);
            }
        }

    }

    /**
     * Appends to the shared sqlStatements list without clearing it, so a second call would queue
     * every statement twice. Lines from the sqls asset are queued before the plate_no inserts.
     */
    void loadSqlStatements() {
        // 读取表结构文件
        List<String> sqls = FileUtils.readAssetLines(WelcomeActivity.this, "sqls");
        for (String sql :
                sqls) {
            AppApplication.getInstance().dataCacheManager.sqlStatements.add(sql);
        }

        // 读取关键字
        sqls = FileUtils.readAssetLines(WelcomeActivity.this, "plate_no");
        for (String s :
                sqls) {
            // Each plate_no line is used verbatim as the value list, so it must already be valid
            // SQL values; for example the line 'A',1 becomes insert into [main].[_plate_map]
            // values('A',1);.
            String sql = "insert into [main].[_plate_map] values(" + s + ");";
            AppApplication.getInstance().dataCacheManager.sqlStatements.add(sql);
        }

    }

    private void saveLoginToken(NetResult result) {
        // Only code 1001 is handled; any other result, including a failed refresh, leaves the
        // stored token unchanged.
        if (result.code == 1001) {
            try {
                JSONObject jsonObject = new JSONObject(result.result);
                // getString throws JSONException when token is missing, which the catch turns into
                // a printed trace with no update. An empty token is also ignored.
                String token = jsonObject.getString("token");
                if (StringUtils.isEmpty(token)) {
                    return;
                }

                // The cached user is read, changed and written back through setUser, so the new
                // token goes through the cache manager.
                User user = AppApplication.getInstance().dataCacheManager.getUser();
                user.setToken(token);
                AppApplication.getInstance().dataCacheManager.setUser(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadRewardIcons() {
        // A missing cache manager, base info or report settings silently skips both downloads.
        if (AppApplication.getInstance().dataCacheManager == null) {
            return;
        }

        if (AppApplication.getInstance().dataCacheManager.baseInfo == null) {
            return;
        }

        if (AppApplication.getInstance().dataCacheManager.baseInfo.getParking_report_settings() == null) {
            return;
        }


        // Both loads are asynchronous and may finish after this screen has moved on. Their bitmaps
        // go to application-level cache fields, and a failed or cancelled load leaves the previous
        // value in place.
        ImageLoaderHelper.getImageLoader().loadImage(AppApplication.getInstance().dataCacheManager.baseInfo.getParking_report_settings().getReward_icon(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                AppApplication.getInstance().dataCacheManager.rewardIcon = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        ImageLoaderHelper.getImageLoader().loadImage(AppApplication.getInstance().dataCacheManager.baseInfo.getParking_report_settings().getReward_icon_active(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                AppApplication.getInstance().dataCacheManager.rewardIconActive = bitmap;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


    }

    // 初始化用户当前的状态数据
    private void initAppState() {
        try {
            // Any exception is printed and swallowed, so navigation continues even when state
            // initialization fails.
            AppApplication.getInstance().dataCacheManager.initAssetsAndState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 加载用户消息 */
    private void loadMessages() {
        // The callback only logs, and navigateNext does not wait for this request.
        NetHelper.create(WelcomeActivity.this).getUserMessages(0, -1,
                AppApplication.getInstance().dataCacheManager.getUser().getIdentity(),
                AppDataStore.getInstance().getPublishTimestamp(AppApplication.getInstance().dataCacheManager.getUser().getIdentity(), -1, true), 0L, 1, new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult beanResult) {
                        if (beanResult.code == 1001) {
                            LogUtils.log("消息拉取成功" + beanResult.message);
                        } else {
                            LogUtils.log("消息拉取失败" + beanResult.message);
                        }
                    }
                });
    }

    private void navigateNext() {
        // The setup steps run before routing. The token refresh and message fetch below are
        // asynchronous, so the next screen starts without waiting for them.
        createShortcut();
        loadSqlStatements();
        loadRewardIcons();
        // For a logged-in user the token lifetime is passed in milliseconds, 7 × 24 × 3600 × 1000
        // = 604800000, and the callback stores the new token through saveLoginToken.
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            // 令牌有效期七天
            NetHelper.create(this).refreshToken(
                    AppApplication.getInstance().dataCacheManager.getUser().getToken(),
                    604800000L,
                    new NetResultListener() {
                        @Override
                        public void onResult(NetResult result) {
                            saveLoginToken(result);
                        }
                    });
            loadMessages();
        }
        initAppState();
        Intent intent = new Intent();
        // The guide flag defaults to true and is not cleared in this class, so the guide wins
        // until false is stored elsewhere; it takes precedence over deep links.
        if (PrefsProvider.getInstance().getBoolean("first_start_app_new", true)) {
            intent.setClass(this, GuideActivity.class);
            intent.putExtra("ext_normal1", true);
            startIntent(intent, true);
        } else if (fromLink) {
            // When the link resolves to a supported screen, MainActivity and the target start
            // together as a stack, so backing out of the target lands on the main screen.
            Intent vipIntent = routeStrategy.buildIntent(linkData);
            if (vipIntent != null && vipIntent.getComponent() != null && !vipIntent.getBooleanExtra("not_support", false)) {
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(this, MainActivity.class);
                intents[1] = vipIntent;
                startActivities(intents);
            } else {
                // Otherwise the main screen opens. It carries plate, park_uuid and the month-card
                // flag only when the built intent has both values non-empty.
                intent.setClass(this, MainActivity.class);
                if (vipIntent != null && !StringUtils.isEmpty(vipIntent.getStringExtra("plate")) && !StringUtils.isEmpty(vipIntent.getStringExtra("park_uuid"))) {
                    intent.putExtra("plate", vipIntent.getStringExtra("plate"));
                    intent.putExtra("park_uuid", vipIntent.getStringExtra("park_uuid"));
                    intent.putExtra("ext_is_month_card_recharge", true);
                }
                startIntent(intent, true);
            }
            // Only this branch calls finish explicitly, after either start path.
            finish();
        } else {
            // Without base info or a non-blank launch-ad image URL, the poster is never
            // considered.
            if (AppApplication.getInstance().dataCacheManager.baseInfo == null || StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad().getImage_url())) {
                intent.setClass(this, MainActivity.class);
                startIntent(intent, true);
            } else {
                // The file name is the hash of the image URL, so a new URL points to a different
                // file and an older download is not matched.
                String fileStorePath = "/data/data/com.elmetia.pp/Files/Advance/Poster/" + HashUtils.hash(AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad().getImage_url()) + ".png";
                long now = System.currentTimeMillis();
                long expireTime = AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad().getExpire_date();
                long validTime = AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad().getStart_date();
                int showDuration = AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad().getShow_duration();
                // All five checks must hold and are evaluated left to right, so the file check
                // runs first. Times are compared against System.currentTimeMillis in milliseconds:
                // with start 1000 and expire 5000, now 3000 passes, but now 1000 or 5000 fails
                // because both comparisons are strict.
                if (
                        FileUtils.fileExists(fileStorePath)
                                &&
                                showDuration > 0
                                &&
                                now < expireTime
                                &&
                                now > validTime
                                &&
                                AdPolicy.isAdShowable(AppApplication.getInstance().dataCacheManager.baseInfo.getApp_launch_ad().getPloy(), PrefsProvider.getInstance().getLong("LaunchAdNextShowTime", 0L))
                ) {
                    intent.setClass(this, PosterActivity.class);
                } else {
                    intent.setClass(this, MainActivity.class);
                }
                startIntent(intent, true);
            }
        }
    }
}

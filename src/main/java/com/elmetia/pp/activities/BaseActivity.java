/*
 * Shared base for the app's screens: it sets up the status bar, title bar, loading dialog, toasts
 * and navigation that every page uses, and maps server error codes to toasts, page exits or a
 * forced login. Pages talk to each other through an in-app broadcast: sendAction or
 * sendActionWithData posts an integer action, and each live page's MReceiver passes it to
 * handleAction, which subclasses override. Several hook methods (handleMsg, onRouteCompleted,
 * onRouteResult) do nothing here, so subclasses can react to background work, routed links, picked
 * images and permission results. onCreate must run before the strategy objects, the receiver and
 * inputManager can be used; the other strategy fields stay null until their init method is called.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.annotation.PermissionManager;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.dialog.LoadingDialog;
import com.elmetia.pp.helpers.AppDataStore;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.managers.OrderManager;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.CallBackResult;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.DevModel;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.strategies.ButtonStyler;
import com.elmetia.pp.strategies.DialogStrategy;
import com.elmetia.pp.strategies.FileUploadStrategy;
import com.elmetia.pp.strategies.NavigationStrategy;
import com.elmetia.pp.strategies.PhotoIntentHelper;
import com.elmetia.pp.strategies.PopStrategy;
import com.elmetia.pp.strategies.ScanResultParser;
import com.elmetia.pp.strategies.UrlRouter;
import com.elmetia.pp.strategies.ViewVisibilityBinder;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import lib.statusbar.util.StatusBarHelper;
import common.collection.util.CollectionUtils;
import lib.text.util.StringUtils;
import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements PermissionManager.PermissionCallbacks {
    public UrlRouter routeStrategy;//页面跳转入口

    /**
     * When false, buildLoginIntent adds a "back_main" extra set to false for the login screen.
     */
    public boolean backToMain = true;//是否回到主页
    /**
     * Gates the error toasts in showError and showErrorAndFinish, and also whether
     * handleUnauthorized opens the login screen at all.
     */
    public boolean toastEnabled = true;//是否启用toast
    /**
     * Read by handleUnauthorized: when true the page finishes once the login session is cleared,
     * even if no login screen was opened.
     */
    public boolean finishAfterLogin = true;//授权失效时是否结束当前页面

    public PopStrategy popStrategy;//顶部的菜单弹窗
    public DialogStrategy dialogStrategy;//各种对话框
    /**
     * The strategy fields below stay null until their matching init method is called; only
     * routeStrategy and dialogStrategy are built in onCreate.
     */
    public ButtonStyler orderStrategy;
    public PhotoIntentHelper navigationStrategy;
    public NavigationStrategy parkingStrategy;
    public ScanResultParser payStrategy;
    public ViewVisibilityBinder cardStrategy;
    public FileUploadStrategy pageStrategy;

    /**
     * Read only in onCreate, so a subclass must set this, and statusBarColor, in a field
     * initializer or before calling super.onCreate.
     */
    protected boolean skipStatusBar = false;//跳过系统状态栏
    /**
     * Holds a color resource id, not an ARGB value; zero selects the default gray bar.
     */
    protected int statusBarColor = 0;//状态栏颜色
    /**
     * Guards the new-message dialog in action 803 so a second broadcast does not stack another
     * dialog; either dialog button clears it.
     */
    private boolean dialogShowing = false;//是否正在显示消息对话框
    public InputMethodManager inputManager = null;//输入法控制器
    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity, the
     * main thread; saveChannels posts 1001 here from its worker thread so handleMsg runs on the UI
     * thread.
     */
    public Handler msgHandler = new Handler() {       //消息处理器
        @Override
        public void handleMessage(Message msg) {
            try {
                handleMsg(msg);
            } catch (Exception e) {
                handleMsg(msg);
            }
        }
    };
    /**
     * Read by initHeader; when true the header gets a white background, gray back icon and dark
     * title and right-text colors.
     */
    public boolean lightTitleStyle = true;//是否背景色为白色
    /**
     * Shared by showLoadingDialog and dismissLoading; a single dialog is reused while it is
     * showing.
     */
    Dialog loadingDialog;
    private MReceiver receiver;
    /**
     * Set when action 102 arrives; nothing in this class reads it.
     */
    protected boolean logoutFlag;

    public RelativeLayout searchBox;

    public RelativeLayout titleLayout;// 标题栏整体
    public ImageView leftButton;     // 标题栏左返回按钮
    public ImageView exitButton;//标题栏右叉按钮
    public TextView titleText;         // 标题
    public ImageButton rightButton;// 标题栏右按钮
    public Button rightTextButton;// 标题栏右按钮
    public TextView rightText;// 标题栏右编辑文字
    public ImageView rightMenuTip;
    public View dividerView;

    /**
     * Empty listener; showLoadingDialog passes it only when canOutsideTouch is true, and null
     * otherwise.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    private boolean netErrorShown = true;
    /**
     * Compared with routeStrategy.getCurrentActivityName() in actions 601 and 803, so only the
     * page that matches acts on a routed or alert message.
     */
    public String pageTag = "";//标识页面来源,防止接收公共消息时引起非来源页面出现弹窗提醒或错误执行路由行为
    public OrderManager orderInfo;//管理支付订单
    /**
     * Forwards every image-picker result to onRouteResult with a positive outcome, the same hook
     * the permission callbacks use.
     */
    ImagePicker.ResultListener resultCallback = new ImagePicker.ResultListener() {
        @Override
        public void onResult(int requestCode) {
            onRouteResult(requestCode, true);
        }
    };

    //处理月卡办理结果
    private void handleBeanResult(BeanResult result) {
        // Dismissed first so the spinner from renewMonthCard goes away on both the success and the
        // error path.
        dismissLoading();
        // Code 1001 marks a found card. Status 1 opens the card detail page with only the card
        // number; any other status opens the recharge page with the whole card object.
        if (result.code == 1001) {
            MonthCard card = (MonthCard) result.bean;
            int status = card.getStatus();
            if (status == 1) {
                Intent intent = new Intent(this, MonthCardDetailActivity.class);
                intent.putExtra("ext_normal1", card.getCard_number());
                intent.putExtra("from", AppConfig.ActionTags.monthCardRechargeTag);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MonthCardRchgActivity.class);
                intent.putExtra("ext_normal1", card);
                intent.putExtra("from", AppConfig.ActionTags.monthCardRechargeTag);
                startActivity(intent);
            }
        } else {
            // handleResultError returns true only for codes it does not handle, so the raw server
            // message is shown only for those codes, never twice.
            if (handleResultError(result, false)) {
                showToastText(result.message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so ActivityStack holds every page that has been created;
        // onDestroy removes it.
        ActivityStack.getInstance().push(this);
        registerActionReceiver();
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法对象
        // Both strategies are built before any subclass code runs after super.onCreate, because
        // handleAction and initParkingStrategy depend on them.
        initRouteStrategy();
        initDialogStrategy();

        if (!skipStatusBar) {
            if (android.os.Build.VERSION.SDK_INT >= 19) {//4.4以上的版本启用沉浸式状态栏
                // On API 21 and above this translucent flag is set here and then cleared again in
                // the next block, which paints the bar with a color instead.
                setTranslucentStatus(true);
            }

            if (Build.VERSION.SDK_INT >= 21) {//5.0以上的版本设置状态栏背景色
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //取消透明状态栏
                View decorView = window.getDecorView();
                // Lays content out under the status bar, so layouts must leave room for it
                // themselves.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Zero means unset and falls back to the default gray. Any other value is passed
                // to getColor as a color resource id, not as an ARGB value.
                if (statusBarColor == 0) {
                    window.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
                } else {
                    window.setStatusBarColor(ResourceHelper.getColor(statusBarColor));
                }
            } else {
                //5.0以下版本借助StatusBarHelper设置状态栏背景色
                StatusBarHelper titleBar = new StatusBarHelper(this);
                // Below API 21 the bar cannot be colored through the Window, so the helper is
                // used; the same zero-means-default rule applies.
                titleBar.setImmersive(true);
                titleBar.setDarkMode(true);
                if (statusBarColor == 0) {
                    titleBar.setStatusBarColor(ResourceHelper.getColor(R.color.color_B2B2B2));
                } else {
                    titleBar.setStatusBarColor(ResourceHelper.getColor(statusBarColor));
                }
            }
        }
    }

    //注册广播动作
    private void registerActionReceiver() {
        receiver = new MReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("normal_action");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; sendActionWithData
        // also sets the package, so only the app's own pages receive the action.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still showing would leak its window past the activity.
        dismissLoading();
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        // Pairs with registerActionReceiver in onCreate; every created page registers exactly one
        // receiver, so each destroy unregisters it.
        unregisterReceiver(receiver);
        // The analytics session calls in onDestroy, onPause and onResume run only in release
        // builds.
        if (AppConfig.buildModel == DevModel.RELEASE) {
            MobclickAgent.onKillProcess(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppConfig.buildModel == DevModel.RELEASE) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to PermissionManager, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionManager.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.buildModel == DevModel.RELEASE) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; a tap on empty space hides the soft
        // keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 隐藏键盘
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Routed through onBackPressed so subclasses that override back handling also control the
     * header back button.
     */
    public void goBack() {
        onBackPressed();
    }

    // 子类重写此方法处理接收的公共消息
    public void handleAction(int action, Intent intent) {
        // Receives every "normal_action" broadcast; subclasses that override this should call
        // super so these shared cases still run.
        switch (action) {
            case 102:
                logoutFlag = true;
                ServiceHelper.stopLocService(this);
                break;
            case 1104:
                // Every live page gets the broadcast; only the task's root page shows the toast,
                // so the user sees it once.
                if (isTaskRoot()) {
                    showToast(R.string.pp_net_error);
                    dismissLoading();
                }
                if (netErrorShown) {
                    netErrorShown = false;
                }

                break;
            case 1105:
                if (isTaskRoot()) {
                    showToast(R.string.pp_net_reconnect);
                }
                break;
            case 601: {
                // Example: a page whose setPageTag("HomeActivity") gave pageTag
                // "com.elmetia.pp.activities.HomeActivity" acts only when the router reports that
                // same name; other pages return at once.
                if (!pageTag.equals(routeStrategy.getCurrentActivityName())) {
                    return;
                }
                String url = intent.getStringExtra("ext_normal1");
                String msg = intent.getStringExtra("ext_normal2");
                if (!StringUtils.isEmpty(url)) {
                    // A feedback-refresh URL first calls the onRouteCompleted hook and reopens in
                    // a new, reset task only when NetworkUtils allows it; any other URL is routed
                    // directly.
                    if (routeStrategy.isFeedbackRefresh(url)) {
                        onRouteCompleted();
                        if (NetworkUtils.shouldOpenInNewTask(this)) {
                            routeStrategy.openWithFlags(url, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        }
                    } else {
                        routeStrategy.open(url);
                    }
                } else {
                    // With no URL, a non-empty text is shown as a titled notice dialog; with
                    // neither, nothing happens.
                    if (!StringUtils.isEmpty(msg)) {
                        dialogStrategy.showTitledMessage("通知", msg);
                    }
                }
                break;
            }
            case 803: {
                // The guards below run in order; any match drops the message without a dialog.
                boolean b = NetworkUtils.shouldIgnoreAlerts(this);
                if (b) {
                    return;
                }
                //当前页面不是消息来源页面则返回
                if (!pageTag.equals(routeStrategy.getCurrentActivityName())) {
                    return;
                }
                //启动页忽略
                if (routeStrategy.getCurrentActivityName().equals("WelcomeActivity")) {
                    return;
                }
                //路由实例为空无法路由
                if (routeStrategy == null) {
                    return;
                }
                //当前页面处于正在弹窗状态忽略
                if (dialogShowing) {
                    return;
                }
                final String schema = intent.getStringExtra("ext_normal1");
                //通知类型消息忽略
                if (!StringUtils.isEmpty(schema) && (schema.startsWith(getString(R.string.pp_schema_for_messages)) || schema.startsWith(getString(R.string.pp_schema)))) {
                    return;
                }
                //告警消息弹出提示
                if (!StringUtils.isEmpty(schema)) {
                    // Alert-warning schemas show the lock warning dialog instead of the message
                    // dialog and skip the rest.
                    if (schema.startsWith(getString(R.string.pp_schema_for_alert_warning))) {
                        dialogStrategy.showLockWarningDialog();
                        return;
                    }
                }
                //需要显示对话框
                final String msg = intent.getStringExtra("ext_normal2");
                final String type = intent.getStringExtra("ext_normal3");
                String title = "新消息";
                // Example: type "car:parking:enter" gives the title "车辆已入场", an unknown or missing
                // type keeps "新消息".
                if ("car:parking:enter".equals(type)) {
                    title = "车辆已入场";
                } else if ("car:parking:leave".equals(type)) {
                    title = "车辆已离场";
                }
                int rightRes = R.string.pp_sure_right;
                // 钱包和月卡续费消息，提示点击去充值
                if (!StringUtils.isEmpty(schema) && (schema.startsWith(getString(R.string.pp_schema_for_wallet)) || schema.startsWith(getString(R.string.pp_schema_for_month_card_renew))))
                    rightRes = R.string.pp_to_recharge;
                dialogStrategy.showTitledTwoButtonConfirm(title, msg, R.string.pp_cancel_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogShowing = false;

                    }
                }, rightRes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogShowing = false;
                        if (!StringUtils.isEmpty(schema)) {
                            if (routeStrategy.isFeedbackRefresh(schema)) {
                                onRouteCompleted();
                                if (NetworkUtils.shouldOpenInNewTask(BaseActivity.this)) {
                                    routeStrategy.openWithFlags(schema, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                }
                            } else {
                                // Renewal links are not routed; their "plate" and "park_uuid"
                                // query values drive renewMonthCard, whose result opens the detail
                                // or recharge page.
                                if (schema.startsWith(getString(R.string.pp_schema_for_month_card_renew))) {
                                    Map<String, String> map = StringUtils.parseParams(schema);
                                    renewMonthCard(map.get("plate"), map.get("park_uuid"));
                                } else {
                                    routeStrategy.open(schema);
                                }
                            }
                        }
                    }
                });
                // Set after the dialog is shown; later 803 broadcasts return early until a button
                // clears it.
                dialogShowing = true;
                break;
            }
        }
    }

    //关闭加载框并提示错误
    public void showError(String msg) {
        dismissLoading();
        // The loading dialog is always closed, even when toastEnabled hides the message.
        if (toastEnabled) {
            showToastText(msg);
        }
    }

    //关闭加载框并提示错误，然后退出当前页面
    public void showErrorAndFinish(String msg) {
        dismissLoading();
        if (toastEnabled) {
            showToastText(msg);
        }
        // Finishes whether or not a toast was shown.
        finish();
    }


    //统一处理接口返回的错误码,返回true表示未在此处理
    public boolean handleErrorCode(int code, String msg, boolean finishForError) {
        // Return value is inverted from what "handled" suggests: false means a case below handled
        // the code, true means the caller must deal with it.
        System.out.println("code:" + code);
        System.out.println("message:" + msg);
        switch (code) {
            // -500, -999, 0, 1500 and 1503 all show the server message; finishForError chooses
            // between staying and closing the page.
            case -500:
                if (finishForError) {
                    showErrorAndFinish(msg);
                } else {
                    showError(msg);
                }
                break;
            case -999:
            case 0:
                if (finishForError) {
                    showErrorAndFinish(msg);
                } else {
                    showError(msg);
                }
                break;
            // 504 ignores the server message and shows the fixed connection-failure text.
            case 504:
                if (finishForError) {
                    showErrorAndFinish(getString(R.string.pp_server_connect_fail));
                } else {
                    showError(getString(R.string.pp_server_connect_fail));
                }
                break;
            case 401:
            case 1401:
                // finishForError is not used here; handleUnauthorized decides on finishing through
                // finishAfterLogin.
                handleUnauthorized(msg);
                break;
            case 1500:
            case 1503:
                if (finishForError) {
                    showErrorAndFinish(msg);
                } else {
                    showError(msg);
                }
                break;
            default:
                return true;
        }

        return false;
    }

    //统一处理接口返回的错误码,返回true表示未在此处理
    public boolean handleResultError(CallBackResult result, boolean finishForError) {
        return handleErrorCode(result.code, result.message, finishForError);
    }

    public void saveChannels(final List<Channel> channels) {
        // A null or empty list returns without touching the stored channels or posting a message.
        if (CollectionUtils.isEmpty(channels))
            return;
        // Runs on a plain background thread, so the result is reported through msgHandler with
        // message 1001 rather than by touching views.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<Channel> realChannels = new LinkedList<Channel>();
                Map<String, Channel> localChannels = AppDataStore.getInstance().getChannelMap();
                for (Channel sv : channels) {
                    // Stored local values for status, recharge status and basic overwrite the
                    // server's values for the same code, so the user's saved toggles survive a
                    // refresh.
                    Channel lv = localChannels.get(sv.getCode());
                    if (lv != null) {
                        sv.setStatus(lv.isStatus());
                        sv.setRechargeStatus(lv.isRechargeStatus());
                        sv.setBasic(lv.getBasic());
                    }

                    // Each listed code is copied as a new Channel with type 0. A channel of type 2
                    // is added again below with its own type, so a listed code with type 2 appears
                    // twice.
                    if (sv.getCode().equals("000000")) {
                        Channel channel = new Channel("000000", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    } else if (sv.getCode().equals("100002")) {
                        Channel channel = new Channel("100002", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    } else if (sv.getCode().equals("100003")) {
                        Channel channel = new Channel("100003", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    } else if (sv.getCode().equals("100004")) {
                        Channel channel = new Channel("100004", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    } else if (sv.getCode().equals("200001")) {
                        Channel channel = new Channel("200001", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    } else if (sv.getCode().equals("100006")) {
                        Channel channel = new Channel("100006", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    } else if (sv.getCode().equals("500001")) {
                        Channel channel = new Channel("500001", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    } else if (sv.getCode().equals("500004")) {
                        Channel channel = new Channel("500004", sv.getIcon(), sv.getName(),
                                sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), 0, sv.getBasic());
                        realChannels.add(channel);
                    }
                    // Type 2 channels are kept with their type whatever their code; codes neither
                    // listed nor of type 2 are dropped.
                    if (sv.getType() == 2) {
                        realChannels.add(new Channel(sv.getCode(), sv.getIcon(),sv.getName(), sv.getDesc(), sv.isStatus(), sv.isRechargeStatus(), sv.getType(), sv.getBasic()));
                    }
                }
                LogUtils.log("支付渠道做持久化");
                AppDataStore.getInstance().saveChannels(realChannels);
                // Handled by handleMsg on the main thread; the base hook ignores it.
                msgHandler.sendEmptyMessage(1001);
            }
        }).start();
    }

    // 统一处理授权失败 401
    protected void handleUnauthorized(String msg) {
        dismissLoading();
        // Broadcast 1108 lets every other open page react to the lost session.
        sendAction(1108);
        try {
            // 登出第三方
            logoutPlatform(SinaWeibo.NAME);
            logoutPlatform(QQ.NAME);
            AppApplication.getInstance().dataCacheManager.logout();
            if (toastEnabled) {
                // The static flag is cleared by the first page that gets here, so later
                // unauthorized results do not open another login screen until something sets it
                // true again.
                if (LoginActivity.shouldRefresh) {
                    LoginActivity.shouldRefresh = false;
                    // Request code 1002 marks a login started from an expired session in
                    // onActivityResult.
                    startActivityForResult(buildLoginIntent(), 1002);
                }
            }
            if (finishAfterLogin) {
                finish();
            }
        } catch (Exception e) {
            // If any logout step throws, the cached user is still cleared and login opens without
            // the shouldRefresh check.
            AppApplication.getInstance().dataCacheManager.logout();
            if (toastEnabled) {
                startActivityForResult(buildLoginIntent(), 1002);
            }
            if (finishAfterLogin) {
                finish();
            }

        }
    }

    //初始化统一的头部
    public void initHeader() {
        // Must be called after setContentView; leftButton and exitButton are used without null
        // checks, so the layout must contain both, while the other views may be absent.
        searchBox = (RelativeLayout) findViewById(R.id.rl_searchBox);
        titleLayout = (RelativeLayout) findViewById(R.id.head_rl_title);
        leftButton = (ImageView) findViewById(R.id.head_ibtn_left);
        exitButton = (ImageView) findViewById(R.id.head_ibtn_exit);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.head_txt_title);
        rightButton = (ImageButton) findViewById(R.id.head_ibtn_right);
        rightTextButton = (Button) findViewById(R.id.head_btn_right);
        rightText = (TextView) findViewById(R.id.head_txt_right);
        rightMenuTip = (ImageView) findViewById(R.id.iv_right_menu_tip);
        dividerView = findViewById(R.id.head_divider_bottom);
        // With lightTitleStyle false nothing is restyled and the layout's own colors stay.
        if (lightTitleStyle) {//背景色为白色，文字为灰色
            if (leftButton != null) {
                leftButton.setImageResource(R.drawable.pp_back_gray_selector);
            }
            if (titleText != null) {
                titleText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
            }
            if (titleLayout != null) {
                titleLayout.setBackgroundColor(ResourceHelper.getColor(R.color.white));
            }
            if (rightText != null) {
                rightText.setTextColor(ResourceHelper.getColor(R.color.color_333333));
            }
        }
    }

    //初始化mob-sdk
    public void initMobSdk() {
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    //判断定位权限是否开启
    public boolean hasLocationPermission() {
        // Below API 19 there is no AppOps check and the method reports the permission as granted.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int currentMode = appOps.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, Binder.getCallingUid(), this.getPackageName());
            // Only MODE_ALLOWED counts; ignored, errored or default modes all return false.
            return AppOpsManager.MODE_ALLOWED == currentMode;
        }
        return true;
    }

    //初始化路由策略
    private void initRouteStrategy() {
        routeStrategy = new UrlRouter(this);
    }

    /**
     * Called before a feedback-refresh link is reopened, from actions 601 and 803.
     */
    public void onRouteCompleted() {

    }

    /**
     * Reports only the loading dialog; message dialogs are tracked separately by dialogShowing.
     */
    public boolean isDialogShowing() {
        if (loadingDialog == null) {
            return false;
        }
        return loadingDialog.isShowing();
    }

    //登出第三方平台授权
    public void logoutPlatform(String name) {
        // Users of type 0 skip the third-party logout entirely.
        if (!(AppApplication.getInstance().dataCacheManager.getUser().getType() == 0)) {
            Platform sina = ShareSDK.getPlatform(name);
            // Only a platform with a valid authorization is logged out, and
            // removeCookieOnAuthorize clears its saved web cookies for the next authorization.
            if (sina != null && sina.isAuthValid()) {//已经授权登出操作
                sina.removeAccount(true);  // 移除授权关系
                ShareSDK.removeCookieOnAuthorize(true);
            }


        }
    }

    /* 发送公共消息，不带携带数据（页面级的应用内通知） */
    public void sendAction(int action) {
        sendActionWithData(action, "");
    }

    //发送带数据的公共消息广播
    public void sendActionWithData(int action, String data) {
        // Read by MReceiver as "extra_action" and "extra_data"; pages that need the data read
        // "extra_data" from the intent passed to handleAction.
        Intent intent = new Intent("normal_action");
        intent.setPackage(getPackageName());
        intent.putExtra("extra_action", action);
        intent.putExtra("extra_data", data);
        sendBroadcast(intent);
    }

    protected void setPageTag(String tag) {
        // Expects a simple class name. For example, "HomeActivity" becomes
        // "com.elmetia.pp.activities.HomeActivity", which handleAction compares with
        // routeStrategy.getCurrentActivityName().
        this.pageTag = "com.elmetia.pp.activities." + tag;
    }

    public void showToast(int msgId) {
        ToastHelper.showToastById(this, msgId);
    }

    public void showToastAt(int msgId, int offset) {
        ToastHelper.showToastByIdAt(this, msgId, offset);
    }

    public void showToastText(String text) {
        ToastHelper.showToast(this, text);
    }

    public void showTimedToast(String text, int duration) {
        ToastHelper.showToastAt(this, text, duration);
    }

    public void showLoading(int msgId) {
        showLoadingDialog(getString(msgId), true, true);
    }

    public void showLoadingOptions(int msgId, boolean cancelable, boolean canOutsideTouch) {
        showLoadingDialog(getString(msgId), cancelable, canOutsideTouch);
    }

    public void showLoadingText(String text) {
        showLoadingDialog(text, true, true);
    }

    public void showLoadingDialog(String msg, boolean cancelable, boolean canOutsideTouch) {
        // A dialog already showing is reused: only its text changes, so its cancelable settings
        // stay those from when it was first created.
        if (!isDialogShowing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, msg,
                    cancelable, canOutsideTouch ? cancelListener : null);
            // Skipped while the page is finishing, since showing a dialog for a closing window
            // fails.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        } else {
            TextView tipTextView = loadingDialog
                    .findViewById(R.id.tipTextView);// 提示文字
            tipTextView.setText(msg);//设置loading显示的文字
        }
    }

    public void startIntent(Intent intent, boolean shouldFinish) {
        startIntentNow(intent, shouldFinish, 1);
    }

    public void startIntentNow(Intent intent, boolean shouldFinish, int i) {
        // super.startActivity is called directly because this class's startActivity routes back
        // into startIntent, which would loop.
        super.startActivity(intent);
        if (shouldFinish) {
            finish();
        }
        // A value of zero or less turns off the transition animation; startIntent passes 1, so the
        // default animation is kept.
        if (i <= 0) {
            overridePendingTransition(0, 0);
        }
    }

    public void startIntentIfOnline(Intent intent, boolean finish, boolean needReconnect) {
        // The network is checked only when needReconnect is true; otherwise the page opens offline
        // too.
        if (needReconnect && !NetworkUtils.isNetworkConnected(getApplicationContext())) { // 需要连接网络且当前未连接时操作失败
            showToast(R.string.pp_net_error);
            return;
        }

        startIntent(intent, finish);
    }

    public void startIntentForLogin(Intent intent, int forLoginRequest) {
        if (AppApplication.getInstance().dataCacheManager.getUser().isLogin()) { // 已登录
            startIntent(intent, false);
        } else {// 跳转到登录界面
            // The target intent is not started after login; the caller gets forLoginRequest in
            // onActivityResult and must start it again.
            startActivityForResult(buildLoginIntent(), forLoginRequest);
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        try {
            // On each call the resource configuration is replaced by a default one before the
            // resources are returned; a failure is printed and the resources come back unchanged.
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resources;
    }

    public void startIntentForResultIfOnline(Intent intent, int forLoginRequest) {
        // Offline shows the network toast and returns; online, login state is still checked before
        // the page opens.
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) { // 网络未连接时操作失败
            showToast(R.string.pp_net_error);
            return;
        }

        startIntentForLogin(intent, forLoginRequest);
    }

    public void startIntentIfOnlineNoResult(Intent intent, boolean finish) {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) { // 网络未连接时操作失败
            showToast(R.string.pp_net_error);
            return;
        }

        startIntent(intent, finish);
    }

    //接受广播消息的入口
    public class MReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "extra_action" becomes -1, which matches no case in the base handleAction.
            if (intent.getAction().equals("normal_action")) {
                int action = intent.getIntExtra("extra_action",
                        -1);
                handleAction(action, intent);
            }
        }
    }

    /**
     * 沉浸式状态栏
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears just the translucent-status bit and leaves the window's other flags as
        // they were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 处理自定义的Handler消息
     */
    protected void handleMsg(Message msg) {

    }

    /**
     * Reports the outcome of a request code: true from the image picker or granted permissions,
     * false from denied permissions.
     */
    public void onRouteResult(int requestCode, boolean yes) {

    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        super.startActivityForResult(intent, i);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity call, including those from subclasses, goes through startIntent,
        // keeping the default animation and not finishing.
        startIntent(intent, false);
    }

    //权限授予回调
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtils.log("已经授权权限:" + JSON.toJSONString(perms));
        onRouteResult(requestCode, true);
    }

    //权限拒绝回调
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.log("已经拒绝权限:" + JSON.toJSONString(perms));
        onRouteResult(requestCode, false);
    }

    //初始化弹窗对话框
    public void initDialogStrategy() {
        this.dialogStrategy = new DialogStrategy(this);
    }

    public void initParkingStrategy() {
        this.parkingStrategy = new NavigationStrategy(this, AppApplication.getInstance().dataCacheManager);
        // Reuses the page's dialog strategy when it exists, so the navigation strategy's popups
        // share it.
        this.parkingStrategy.setPopupHost(dialogStrategy == null ? new DialogStrategy(this)
                : dialogStrategy);
    }

    public void initNavigationStrategy() {
        this.navigationStrategy = new PhotoIntentHelper(this);
    }

    //初始化顶部菜单
    public void initPopStrategy() {
        this.popStrategy = new PopStrategy(this);
    }

    //跳转订单页面
    protected void openOrderPage(int payType) {
        // orderInfo must be set before a pay type of 1, 2 or 3; any other type sends only the type
        // in ext_normal1.
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("ext_normal1", payType);
        switch (payType) {
            case 1:
                intent.putExtra("ext_normal2", orderInfo.plate);
                intent.putExtra("ext_normal3", orderInfo.placeAbbr);
                intent.putExtra("ext_normal4", orderInfo.plateNo);
                intent.putExtra("ext_normal5", orderInfo.parkInfo);
                // Only pay type 1 passes pageTag, so the order page can tell which page started
                // it.
                intent.putExtra("ext_normal6", pageTag);
                break;
            case 2:
                intent.putExtra("ext_normal2", orderInfo.parkId);
                intent.putExtra("ext_normal3", orderInfo.cardNumber);
                intent.putExtra("ext_normal4", orderInfo.parkInfo);
                break;
            case 3:
                intent.putExtra("ext_normal2", orderInfo.orderNo);
                intent.putExtra("ext_normal3", orderInfo.parkInfo);
                intent.putExtra("ext_normal4", orderInfo.payMode);
                break;
        }
        // Needs a network connection; offline shows the error toast and opens nothing.
        startIntentIfOnline(intent, false, true);
    }

    //跳转添加车辆去支付页面
    protected void openAddCarToPay(Poi parkInfo, String qrcode) {
        Intent intent = new Intent(this, AddCarToPayActivity.class);
        intent.putExtra("ext_normal1", pageTag);
        intent.putExtra("ext_normal2", parkInfo);
        intent.putExtra("ext_normal3", qrcode);
        startActivity(intent);
    }

    //跳转支付结果页面
    protected void openPayResult(int succ) {
        Intent intent = new Intent(BaseActivity.this,
                PayResultActivity.class);
        // Reads orderInfo, so it must be set before calling; parkInfo is attached only when
        // present.
        intent.putExtra("ext_normal1", orderInfo.qrCode);
        intent.putExtra("ext_normal2", orderInfo.payType);
        intent.putExtra("ext_normal3", succ);
        if (orderInfo.parkInfo != null) {
            intent.putExtra("ext_normal5", orderInfo.parkInfo);
        }
        startActivity(intent);
    }

    public void initOrderStrategy() {
        this.orderStrategy = new ButtonStyler(this);
    }

    public void initPayStrategy() {
        this.payStrategy = new ScanResultParser(this);
    }

    //按schema跳转，schema为空时打开消息中心
    public void handleSchema(String schema, boolean shouldFinish) {
        // A null, empty or whitespace-only schema opens the notice center instead of routing.
        if (StringUtils.isBlank(schema)) {
            startActivity(new Intent(BaseActivity.this, NoticeActivity.class)); // 统一为消息中心
        } else {
            routeStrategy.open(schema);
        }
        // The page finishes after either path when shouldFinish is true.
        if (shouldFinish) {
            finish();
        }
    }

    public void initCardStrategy() {
        this.cardStrategy = new ViewVisibilityBinder(this);
    }

    public void initPageStrategy() {
        this.pageStrategy = new FileUploadStrategy(this);
    }

    public void dismissLoading() {
        // Exceptions are swallowed so this can run from onDestroy or after the dialog's window is
        // already gone.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }

    }

    //检查网络
    public boolean checkNetwork() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(R.string.pp_net_error);
            return false;
        }
        return true;
    }


    public void renewMonthCard(String plate, String parkuuid) {
        // The spinner opened here is dismissed by handleBeanResult on both success and error.
        showLoading(R.string.wait);
        NetHelper.create(this)
                .queryMonthCard(plate, parkuuid, new BeanCallback() {
                    @Override
                    public void onBeanResult(BeanResult result) {
                        handleBeanResult(result);
                    }
                });
    }

    //构建登录跳转意图
    public Intent buildLoginIntent() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra is added only when backToMain is false; in the default case the login screen
        // gets no "back_main" extra.
        if (!backToMain) {
            intent.putExtra("back_main", backToMain);
        }
        return intent;
    }
}

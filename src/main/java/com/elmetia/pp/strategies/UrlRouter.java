/*
 * Callers pass a URL to openUrl, directly or through open, openWithFlags or openWithArg. openUrl
 * handles two alert schemas as dialogs on the current page, and for any other URL asks
 * buildIntentWithExtra for a target Intent and launches it through startIfAllowed. An unusable URL
 * is marked by an Intent carrying the not_support extra rather than by null, and a
 * NumberFormatException from id parsing is turned into the same marker. Launch gates travel as
 * Intent extras: do_not_login lifts the login check, while the network check always applies. Three
 * car targets depend on URLs in the cached BaseInfo from AppApplication.
 */
package com.elmetia.pp.strategies;

import android.content.Intent;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.activities.BoundsActivity;
import com.elmetia.pp.activities.BoundsRecorderActivity;
import com.elmetia.pp.activities.CarMgrActivity;
import com.elmetia.pp.activities.CommentDetailActivity;
import com.elmetia.pp.activities.CouponActivity;
import com.elmetia.pp.activities.FeedbackActivity;
import com.elmetia.pp.activities.InvoiceDetailActivity;
import com.elmetia.pp.activities.LoginActivity;
import com.elmetia.pp.activities.MonthCardRchgListActivity;
import com.elmetia.pp.activities.MsgCenterActivity;
import com.elmetia.pp.activities.OilWearActivity;
import com.elmetia.pp.activities.ParkingBaikeActivity;
import com.elmetia.pp.activities.ParkingRecordDetailActivity;
import com.elmetia.pp.activities.WalletRchgActivity;
import com.elmetia.pp.activities.WebViewWithShareActivity;
import com.elmetia.pp.activities.WebWithShareActivity;
import com.elmetia.pp.activities.WithholdingChannelActivity;
import com.elmetia.pp.helpers.ToastHelper;
import com.elmetia.pp.models.BaseInfo;
import com.elmetia.pp.prefs.PrefsProvider;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

import java.util.Map;

/**
 * Turns app-scheme and web URLs into Intents and launches them. buildTargetIntent and canHandle
 * test the same schemas in the same order with startsWith, so the first match wins; keep both
 * chains in step when adding or moving a schema.
 */
public class UrlRouter {
    /**
     * Serves as the Context for resource strings and Intent targets, as the launcher, and as the
     * source of pageTag and dialogStrategy for alert URLs.
     */
    private BaseActivity activity;

    public  UrlRouter(BaseActivity activity){
    this.activity = activity;
    }

    /**
     * For any other URL the empty result makes the class-name comparison in isFeedbackRefresh
     * fail.
     */
    private  String getFeedbackActivityName(String url) {
        if (url.startsWith(activity.getString(R.string.pp_schema_for_feedbacks))) {
            return FeedbackActivity.class.getName();
        } else {
            return "";
        }
    }

    private  String stripQuery(String url) {
        String result = url.replace("？", "?");
        if (result.contains("?")) {
            String[] tokens = result.split("[?]");
            result = tokens[0];
        }
        return result;
    }

    /**
     * Checks run in order. With no network only a toast is shown, even if the user is also logged
     * out. With network but no login, LoginActivity is started for request code 1002 and the
     * original Intent is dropped, not queued.
     */
    private void startIfAllowed(Intent i, boolean requireAuth, boolean requireNet) {
        if (requireNet && !NetworkUtils.isNetworkAvailable(activity)) {
            ToastHelper.showToastById(activity, R.string.pp_net_error);
        } else if (requireAuth && !AppApplication.getInstance().dataCacheManager.getUser().isLogin()) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(loginIntent, 1002);
        } else {
            activity.startActivity(i);
        }
    }

    /**
     * Reads the class name of the top entry of ActivityStack; openUrl compares it with pageTag,
     * and isFeedbackRefresh compares it with FeedbackActivity's name.
     */
    public  String getCurrentActivityName() {
        return ActivityStack.getInstance().getTopActivity().getComponentName().getClassName();
    }

    public  Intent buildIntent(String url) {
        return buildIntentWithExtra(url, "");
    }

    /**
     * extra is read only by the http and https branch, which passes it on as ext_normal2.
     */
    public  Intent buildIntentWithExtra(String url, String extra) {
        try {
            return buildTargetIntent(url, extra);
        } catch (NumberFormatException e) {
            // A missing or non-numeric id is reported as not supported.
            Intent i = new Intent();
            i.putExtra("not_support", true);
            return i;
        }
    }

    /**
     * Query parameters are parsed once up front and reused by the branches. An unmatched URL, or a
     * matched one whose exact-match or cached-info condition fails, yields an Intent with no class
     * and not_support set. month_card_renew is the one branch that sets neither a class nor
     * not_support.
     */
    private Intent buildTargetIntent(String url, String extra) {
        Intent i = new Intent();
        Map<String, String> params = StringUtils.parseUrlParams(url);
        if (url.startsWith(activity.getString(R.string.pp_schema))) {
            // With no comment_id the article page opens; with one, the comment page opens. Either
            // way id must parse as an int and comment_id as a long, or the NumberFormatException
            // is turned into not_support by the caller.
            if (StringUtils.isEmpty(params.get("comment_id"))) {
                i.setClass(activity, WebViewWithShareActivity.class);
                i.putExtra("ext_normal6", Integer.parseInt(params.get("id")));
            } else {
                i.setClass(activity, CommentDetailActivity.class);
                i.putExtra("article_id", Integer.parseInt(params.get("id")));
                i.putExtra("comment_id", Long.parseLong(params.get("comment_id")));
            }
            // Article and comment links skip the login check in openUrl.
            i.putExtra("do_not_login", true);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_https)) || url.startsWith(activity.getString(R.string.pp_schema_for_http))) {
            i.setClass(activity, WebWithShareActivity.class);
            i.putExtra("ext_normal1", url);
            i.putExtra("ext_normal2", extra);
            i.putExtra("do_not_login", true);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_feedbacks))) {
            Map<String, String> queries = StringUtils.parseUrlParams(url);
            i.setClass(activity, FeedbackActivity.class);
            i.putExtra("do_not_login", true);
            i.putExtra("refresh", true);
            // The flag is true only for the literal value "1" of the keyborad parameter; an absent
            // or any other value gives false.
            i.putExtra("ext_normal1", "1".equals(queries.get("keyborad")));
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_message))) {
            i.setClass(activity, MsgCenterActivity.class);
            i.putExtra("ext_normal1", Integer.parseInt(params.get("category")));
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_messages))) {
            i.setClass(activity, MsgCenterActivity.class);
            i.putExtra("tab_num", 2);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_parking_histories))) {
            i.setClass(activity, ParkingRecordDetailActivity.class);
            // pay_id is passed as a string without parsing, so an absent parameter gives a null
            // extra rather than not_support.
            i.putExtra("ext_pay_id", params.get("pay_id"));
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_coupon))) {
            i.setClass(activity, CouponActivity.class);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_month_card_renew))) {
            // No target class is set, so openUrl reports this URL as not consumed even though
            // canHandle returns true for it.
            i.putExtra("ext_is_month_card_recharge", true);
            i.putExtra("plate", params.get("plate"));
            i.putExtra("park_uuid", params.get("park_uuid"));
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_monthcard))) {
            i.setClass(activity, MonthCardRchgListActivity.class);
            i.putExtra("ext_normal1", params.get("card"));
        }
        else if (url.startsWith(activity.getString(R.string.pp_schema_for_points_records))) {
            // Both record schemas open the same screen and differ only in the ext_normal1 value
            // passed to it.
            i.putExtra("ext_normal1", "user:reward:receive");
            i.setClass(activity, BoundsRecorderActivity.class);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_points_exchange_records))) {
            i.putExtra("ext_normal1", "user:reward:exchange");
            i.setClass(activity, BoundsRecorderActivity.class);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_points_rank))) {
            i.setClass(activity, BoundsActivity.class);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_invoice))) {
            i.setClass(activity, InvoiceDetailActivity.class);
            i.putExtra("ext_normal1", Integer.parseInt(params.get("id")));
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_cars))) {
            i.setClass(activity, CarMgrActivity.class);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_wallet))) {
            i.setClass(activity, WalletRchgActivity.class);
        } else if (url.equals(activity.getString(R.string.pp_schema_for_autopay_settings))) {
            i.setClass(activity, WithholdingChannelActivity.class);
        } else if (url.equals(activity.getString(R.string.pp_schema_for_pp_articles))) {
            i.setClass(activity, ParkingBaikeActivity.class);
            i.putExtra("do_not_login", true);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_wallet_main))
                && activity.getString(R.string.pp_schema_for_wallet_main).equals(stripQuery(url))) {
            // A non-exact match here keeps checking the following schemas
            i.setClass(activity, WalletRchgActivity.class);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_reward))
                && activity.getString(R.string.pp_schema_for_reward).equals(stripQuery(url))) {
            // Same exact-match rule as the wallet_main branch above.
            i.setClass(activity, BoundsActivity.class);
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_cal))) {
            String purifiedUrl = stripQuery(url);
            // Unlike wallet_main and reward, a non-exact cal URL stops here with not_support
            // instead of trying later schemas.
            if (activity.getString(R.string.pp_schema_for_cal).equals(purifiedUrl)) {
                i.setClass(activity, OilWearActivity.class);
            } else {
                i.putExtra("not_support", true);
            }
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_car_insurance))) {
            String purifiedUrl = stripQuery(url);
            BaseInfo info = null;
            // The assignment inside the condition reads baseInfo once. A non-exact URL, no cached
            // BaseInfo or an empty insurance URL each give not_support. Example: the insurance
            // schema plus "?from=home" strips to the bare schema and, with info present, opens the
            // insurance URL.
            if (activity.getString(R.string.pp_schema_for_car_insurance).equals(purifiedUrl) && (info = AppApplication.getInstance().dataCacheManager.baseInfo) != null && !StringUtils.isEmpty(info.getVehicle_insurance_url())) {
                i.setClass(activity, WebWithShareActivity.class);
                i.putExtra("ext_normal1", info.getVehicle_insurance_url());
                // ext_normal3 is set to false only by the three cached-URL car targets.
                i.putExtra("ext_normal3", false);
            } else {
                i.putExtra("not_support", true);
            }
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_car_violation))) {
            String purifiedUrl = stripQuery(url);
            BaseInfo info = null;
            // Same pattern as insurance, reading the violation URL.
            if (activity.getString(R.string.pp_schema_for_car_violation).equals(purifiedUrl) && (info = AppApplication.getInstance().dataCacheManager.baseInfo) != null && !StringUtils.isEmpty(info.getVehicle_violation_url())) {
                i.setClass(activity, WebWithShareActivity.class);
                i.putExtra("ext_normal1", info.getVehicle_violation_url());
                i.putExtra("ext_normal3", false);
            } else {
                i.putExtra("not_support", true);
            }
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_car_store))) {
            String purifiedUrl = stripQuery(url);
            BaseInfo info = null;
            // Same pattern, reading the store URL; of the three car targets, only this one also
            // skips login.
            if (activity.getString(R.string.pp_schema_for_car_store).equals(purifiedUrl) && (info = AppApplication.getInstance().dataCacheManager.baseInfo) != null && !StringUtils.isEmpty(info.getVehicle_store_url())) {
                i.setClass(activity, WebWithShareActivity.class);
                i.putExtra("ext_normal1", info.getVehicle_store_url());
                i.putExtra("ext_normal3", false);
                // The shortcut opens the store page without login (ShortCutPresenter.openVehicleStore).
                i.putExtra("do_not_login", true);
            } else {
                i.putExtra("not_support", true);
            }
        } else {
            i.putExtra("not_support", true);
        }
        return i;
    }

    /**
     * True only while FeedbackActivity is on top and the URL is a feedback-scheme URL. It builds
     * the full Intent.
     */
    public  boolean isFeedbackRefresh(String url) {
        // A bad numeric id cannot throw here because buildIntent converts it, and the refresh
        // extra is set only by the feedback branch.
        Intent i = buildIntent(url);
        return getFeedbackActivityName(url).equals(getCurrentActivityName()) && i.getBooleanExtra("refresh", false);
    }

    /**
     * Mirrors the branches of buildTargetIntent without parsing any ids, so it never throws on
     * bad numbers. The cal and car branches return false on a non-exact match instead of trying
     * later schemas.
     */
    public  boolean canHandle(String url) {
        Intent i = new Intent();
        Map<String, String> params = StringUtils.parseUrlParams(url);
        if (url.startsWith(activity.getString(R.string.pp_schema))) {
            // Returns true for any pp_schema URL, even one without a numeric id, so canHandle can
            // be true where openUrl then returns false.
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_https)) ||
                url.startsWith(activity.getString(R.string.pp_schema_for_http))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_feedbacks))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_message))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_messages))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_parking_histories))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_coupon))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_month_card_renew))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_monthcard))) {
            return true;
        }
        else if (url.startsWith(activity.getString(R.string.pp_schema_for_points_records))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_points_exchange_records))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_points_rank))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_invoice))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_cars))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_wallet))) {
            return true;
        } else if (url.equals(activity.getString(R.string.pp_schema_for_autopay_settings))) {
            return true;
        } else if (url.equals(activity.getString(R.string.pp_schema_for_pp_articles))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_wallet_main))
                && activity.getString(R.string.pp_schema_for_wallet_main).equals(stripQuery(url))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_reward))
                && activity.getString(R.string.pp_schema_for_reward).equals(stripQuery(url))) {
            return true;
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_cal))) {
            String purifiedUrl = stripQuery(url);
            if (activity.getString(R.string.pp_schema_for_cal).equals(purifiedUrl)) {
                return true;
            }
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_car_insurance))) {
            String purifiedUrl = stripQuery(url);
            BaseInfo info = null;
            // Reads the same cached BaseInfo as buildTargetIntent, so the answer follows that
            // cache's current contents.
            if (activity.getString(R.string.pp_schema_for_car_insurance).equals(purifiedUrl) && (info = AppApplication.getInstance().dataCacheManager.baseInfo) != null && !StringUtils.isEmpty(info.getVehicle_insurance_url())) {
                return true;
            }
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_car_violation))) {
            String purifiedUrl = stripQuery(url);
            BaseInfo info = null;
            if (activity.getString(R.string.pp_schema_for_car_violation).equals(purifiedUrl) && (info = AppApplication.getInstance().dataCacheManager.baseInfo) != null && !StringUtils.isEmpty(info.getVehicle_violation_url())) {
                return true;
            }
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_car_store))) {
            String purifiedUrl = stripQuery(url);
            BaseInfo info = null;
            if (activity.getString(R.string.pp_schema_for_car_store).equals(purifiedUrl) && (info = AppApplication.getInstance().dataCacheManager.baseInfo) != null && !StringUtils.isEmpty(info.getVehicle_store_url())) {
                return true;
            }
        }
        return false;
    }

    /**
     * No extra and no flags, so the Intent's flags are left untouched.
     */
    public  boolean open(String url) {
        return openUrl(url, "", 0);
    }

    /**
     * A nonzero value replaces all Intent flags via setFlags; 0 leaves them as built.
     */
    public  boolean openWithFlags(String url, int flags) {
        return openUrl(url, "", flags);
    }

    /**
     * arg reaches only http and https targets, as ext_normal2.
     */
    public  boolean openWithArg(String url, String arg) {
        return openUrl(url, arg, 0);
    }

    /**
     * Returns true for blank URLs and for both alert schemas, whether or not a dialog is shown. It
     * also returns true whenever a target Intent exists, even if startIfAllowed then shows the
     * network toast or the login screen instead. It returns false only when the built Intent has
     * no component or carries not_support.
     */
    public  boolean openUrl(String url, String extra, int flags) {
        boolean consumed = true;
        if (StringUtils.isBlank(url)) {
            // blank urls are treated as handled
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_alert_warning))) {
            // The dialog appears only when this router's activity is the top of ActivityStack;
            // otherwise the URL is still reported as consumed.
            if (activity.pageTag.equals(getCurrentActivityName())) {
                activity.dialogStrategy.showLockWarningDialog();
            }
        } else if (url.startsWith(activity.getString(R.string.pp_schema_for_alert))) {
            if (activity.pageTag.equals(getCurrentActivityName())) {
                // The preference is set for every alert URL seen on the top page, before type and
                // rule are checked.
                PrefsProvider.getInstance().putBoolean("IsOpenEvaluteDialog", true);
                Map<String, String> values = StringUtils.parseUrlParams(url);
                // Only type appreview with rule exchangepoints triggers checkVersionEvaluate.
                if ("appreview".equals(values.get("type"))) {
                    if ("exchangepoints".equals(values.get("rule"))) {
                        activity.dialogStrategy.checkVersionEvaluate();
                    }
                }
            }
        } else {
            Intent i = buildIntentWithExtra(url, extra);
            // An Intent without a target (e.g. month_card_renew) cannot be started.
            if (i != null && i.getComponent() != null && !i.getBooleanExtra("not_support", false)) {
                if (flags != 0) {
                    i.setFlags(flags);
                }
                // A missing do_not_login reads as false, so login is required unless the target
                // sets it to true. The network is always required.
                startIfAllowed(i, !i.getBooleanExtra("do_not_login", false), true);
            } else {
                consumed = false;
            }
        }
        return consumed;
    }
}

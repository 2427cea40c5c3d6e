/*
 * Wraps the app's REST endpoints, one method per call. Each method builds a parameter map, and
 * sendRequest checks connectivity, runs the map through signParams and hands it to a new
 * NetClient. Listener-style methods pass the raw NetResult to the caller. BeanCallback-style
 * methods store their callback in a shared field, parse the body only on code 1001, and post the
 * outcome through notifySuccess or notifyError to ResultHandler, which wraps it in a BeanResult.
 * User messages go through PullCallback and SaveTask, which save them to AppDataStore and reload a
 * page from there.
 */
package com.elmetia.pp.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.BeanCallback;
import com.elmetia.pp.callbacks.BytesCallback;
import com.elmetia.pp.callbacks.NetResultCallback;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.models.Article;
import com.elmetia.pp.models.ArticleComment;
import com.elmetia.pp.models.ArticleMessage;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.BoundsTask;
import com.elmetia.pp.models.BoundsTrade;
import com.elmetia.pp.models.Car;
import com.elmetia.pp.models.Channel;
import com.elmetia.pp.models.CommonModels;
import com.elmetia.pp.models.DrivingRefuel;
import com.elmetia.pp.models.DrivingRefuelEconomy;
import com.elmetia.pp.models.FeedbackMsg;
import com.elmetia.pp.models.Invoice;
import com.elmetia.pp.models.Invoices;
import com.elmetia.pp.models.MarkerType;
import com.elmetia.pp.models.Message;
import com.elmetia.pp.models.MonthCard;
import com.elmetia.pp.models.MonthCardParking;
import com.elmetia.pp.models.MonthCardTrade;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Notice;
import com.elmetia.pp.models.ParkInfo;
import com.elmetia.pp.models.ParkingCar;
import com.elmetia.pp.models.PaymentWay;
import com.elmetia.pp.models.Poi;
import com.elmetia.pp.models.Ranking;
import com.elmetia.pp.models.ReportInfo;
import com.elmetia.pp.models.RewardLevel;
import com.elmetia.pp.models.SubmitNotice;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.models.WalletTrades;
import com.elmetia.pp.models.Zan;
import com.elmetia.pp.models.banner.ShareRecorder;
import com.elmetia.pp.prefs.PrefsProvider;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.NetClient;
import com.elmetia.pp.util.XorCipher;
import lib.date.util.DateUtils;
import common.device.util.NetworkUtils;
import app.file.FileUtils;
import common.hash.util.HashUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Instances cost little and are never shared by the factories: create, getInstance and instance
 * each return a new object. So a caller that needs two BeanCallback requests in flight at once can
 * use two instances, and neither will overwrite the other's callback.
 */
public class NetHelper {
    /**
     * Target of ResultHandler. Every BeanCallback method overwrites this field before sending, and
     * the handler reads it only when a message arrives. A second request on the same instance
     * therefore redirects any answer still pending from the first.
     */
    private BeanCallback callback;
    /**
     * Kept from construction and read only by sendFeedback, which uses it to report the app's
     * version name.
     */
    private Context context;
    /**
     * Turns results posted by notifySuccess and notifyError into calls on the stored callback, on
     * the thread that owns this handler's Looper.
     */
    private ResultHandler handler;

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread. Construct
     * NetHelper on a thread that has a Looper, normally the main thread, or the constructor
     * throws. BeanCallback results are then delivered on that thread.
     */
    private NetHelper(Context context) {
        this.context = context;
        this.handler = new ResultHandler();
    }

    /**
     * Selects which NetClient method sendRequest calls. All four constants are handled there; any
     * other value would send nothing.
     */
    public enum HttpType {
        POST,
        GET,
        PUT,
        DELETE
    }

    /**
     * Builds the unsigned query map for postDefault: a system marker, the fixed app id, the
     * installed build number and a fixed channel string. A new map is built on every call, so
     * callers may change it freely.
     */
    private static Map<String, Object> defaultParams() {
        Map<String, Object> param = new HashMap();
        param.put("sys", "2");
        param.put("id", "YOUR_APP_ID");
        // Concatenation with an empty string turns the numeric version code into text, so the
        // build value is always sent as a string.
        param.put("build", "" + NetworkUtils.getVersionCode(AppApplication.getInstance()));
        param.put("ch", "1.0.1");
        LogUtils.debug(param.toString());
        return param;
    }

    public static NetHelper create(Context context) {
        return new NetHelper(context);
    }

    /**
     * Single entry point for signed requests. If there is no network, checkNetwork has already
     * told the listener and nothing is sent. Otherwise the caller's map goes through signParams
     * and on to a new NetClient, which reports to the listener. A null params map is allowed; only
     * the timestamp is then sent.
     */
    private void sendRequest(HttpType httpType, String url, Map<String, Object> params, NetResultListener listener) {
        System.out.println("url:" + url);
        // The connectivity check comes first, so an offline call never builds a NetClient or signs
        // parameters.
        if (checkNetwork(listener)) {
            if (httpType == HttpType.POST) {
                // Every branch builds its own NetClient around the same listener, and every branch
                // sends the signed copy rather than the caller's map.
                NetClient.create(listener).postRequest(url, signParams(params));
            } else if (httpType == HttpType.GET) {
                NetClient.create(listener).getRequestWithParams(url, signParams(params));
            } else if (httpType == HttpType.DELETE) {
                NetClient.create(listener).deleteRequest(url, signParams(params));
            } else if (httpType == HttpType.PUT) {
                NetClient.create(listener).putRequest(url, signParams(params));
            }
        }
    }

    /**
     * Returns true when a network is available. Otherwise it builds a failure result and reports
     * it at once, so the caller's listener is told on both paths. Callers must not send when it
     * returns false.
     */
    private boolean checkNetwork(NetResultListener listener) {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            NetResult result = new NetResult(null);
            // The result is built locally with code -999, which no server reply is expected to
            // use, and the text of the pp_net_error string resource. Listeners can compare codes
            // to tell an offline failure from a server error.
            result.code = -999;
            result.message = ResourceHelper.getString(R.string.pp_net_error);
            // A null listener is allowed: the offline result is then dropped, and the method still
            // returns false.
            if (listener != null) {
                listener.onResult(result);
            }
            return false;
        }
        return true;
    }

    // Encodes every key and value and adds a request timestamp
    private Map<String, Object> signParams(Map<String, Object> params) {
        // Collects only the plain key names, for the log line below. Values are never logged in
        // plain form here.
        StringBuffer sb = new StringBuffer();
        Map<String, Object> p = new HashMap<String, Object>();
        // The timestamp is added first and in plain form. Every request, even one with no
        // parameters, carries at least this entry.
        p.put("timestamp", DateUtils.getTimestamp());
        // A null or empty map skips the loop, so the result holds the timestamp alone.
        if (params != null && params.size() > 0) {
            try {
                Set<String> set = params.keySet();
                for (String key : set) {
                    sb.append(key + ",");
                    // Both the key and the value go through XorCipher.encrypt. The server
                    // therefore receives encoded names, not the plain ones used in this class.
                    p.put(XorCipher.encrypt(key), XorCipher.encrypt(params.get(key)));
                }
                // Removes the trailing comma. For keys id and size the buffer holds "id,size," and
                // the log shows "id,size". The map is known to be non-empty here, so the length is
                // at least 2.
                LogUtils.info("请求接口参数：===========================" + sb.toString().substring(0, sb.length() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    /**
     * Reads one page of cached messages for the signed-in user from AppDataStore. It is called
     * from background threads, by getUserMessages when offline and by SaveTask after saving. It
     * needs dataCacheManager.getUser() to be non-null, because the identity is read from it.
     */
    final List<Message> loadMessages(int index, int category, long messageId, int future) {
        List<Message> result;
        // A future value of 1 reads the page by index with 0 in place of a message id. Any other
        // value pages backwards from messageId.
        if (future == 1) {
            result = AppDataStore.getInstance().getMessagePage(index, 0, category, AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        } else {
            result = AppDataStore.getInstance().getMessagePageBefore(index, messageId, category,
                    AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        }
        return result;
    }

    /**
     * Pulls messages for a user and always answers from the local store. Online, PullCallback
     * saves the fetched messages and then reloads the page from AppDataStore. Offline, the cached
     * page is read on a new thread. Either way, success reaches the callback as a List of Message.
     */
    public void getUserMessages(final int index, final int category, String identity, long timestamp, final long messageId, int future, BeanCallback callback) {
        this.callback = callback;
        // This check uses the application object, and sendRequest checks again. If the network
        // drops between the two checks, checkNetwork reports -999 to PullCallback, which forwards
        // it through notifyError.
        if (NetworkUtils.isNetworkAvailable(AppApplication.getInstance())) {
            Map<String, Object> params = new HashMap();
            // A category of -1 leaves the key out, so the request is not limited to one category.
            if (category != -1) {
                params.put("category", category);
            }
            params.put("identity", identity);
            params.put("timestamp", timestamp);
            params.put("future", future);
            params.put("application", "YOUR_APP_ID");
            final int finalFuture = future;
            // PullCallback keeps the paging arguments, because SaveTask needs them to reload the
            // page after saving.
            sendRequest(HttpType.GET, "user/messages",
                    params, new PullCallback(this, finalFuture, index, category, messageId));

        } else {
            // Local reads happen off the calling thread. notifySuccess then hands the page back to
            // the handler's thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(loadMessages(index, category, messageId, future));
                }
            });
            t.start();
        }
    }

    /**
     * Sends the unsigned defaultParams map to the update address in AppConfig. There is no
     * connectivity check, so an offline device gets whatever NetClient reports instead of the -999
     * result.
     */
    public void postDefault(NetResultListener listener) {
        NetClient.create(listener).getRequestWithParams(AppConfig.updateUrlFormat, defaultParams());
    }

    /**
     * Posts a feedback message and receives the chat list back as a List of FeedbackMsg through
     * the callback. It sends the push id, device name, OS version, app version and a timestamp.
     * When jsonData is given it replaces the single message and type fields.
     */
    public void sendFeedback(String msg, long timestamp, String type, String jsonData, BeanCallback beanCallback) {
        Map<String, Object> params = new HashMap();
        // Uses an empty string when no ClientID has been stored.
        params.put("push_id", PrefsProvider.getInstance().getString("ClientID", ""));
        params.put("device", NetworkUtils.getDeviceName());
        params.put("system", "ANDROID-" + NetworkUtils.getOsVersion());
        params.put("version", NetworkUtils.getVersionName(context));
        params.put("latestimestamp", timestamp);
        // An empty jsonData sends one message with its type. Otherwise the pre-built JSON is sent
        // as msgs, and msg and type are not sent at all.
        if (StringUtils.isEmpty(jsonData)) {
            params.put("message", msg);
            params.put("type", type);
        } else {
            params.put("msgs", jsonData);
        }
        // Set before sending, so the handler can find it when the reply is posted.
        callback = beanCallback;
        sendRequest(NetHelper.HttpType.POST, "feedback/chat", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                try {
                    if (result.code == 1001) {
                        List<FeedbackMsg> data = JsonUtil.fromJsonArray(result.result, FeedbackMsg.class);
                        // If code 1001 arrives but the body cannot be parsed into a list, code
                        // 1002 with an empty message is reported instead of success.
                        if (data == null) {
                            notifyError(1002, "");
                        } else {
                            notifySuccess(data);
                        }

                    } else {
                        notifyError(result.code, result.message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts message 101 carrying the result object. ResultHandler turns it into a code-1001
     * BeanResult on the handler's thread. It is safe to call from NetClient or background threads.
     */
    final void notifySuccess(Object result) {
        handler.obtainMessage(101, result).sendToTarget();
    }

    /**
     * Posts message 102 with the code and text in a Bundle. Despite the name, many methods use
     * this for every outcome, including code 1001. The callback then receives the status with null
     * data.
     */
    final void notifyError(int code, String msg) {
        android.os.Message msgObj = handler.obtainMessage();
        msgObj.what = 102;
        Bundle bundle = new Bundle();
        bundle.putInt("error_code", code);
        bundle.putString("message", msg);
        msgObj.obj = bundle;
        handler.sendMessage(msgObj);
    }

    /**
     * Broadcasts a normal_action intent from the application context, with the given action number
     * in extra_action. Used by bindCar and deleteCar after a 1001 reply.
     */
    private void sendAction(int action) {
        Intent intent = new Intent("normal_action");
        intent.putExtra("extra_action", action);
        AppApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Sends only the avatar file name to user/profile. Uploading the image itself is a separate
     * step, uploadAvatar.
     */
    public void updateAvatar(String filename, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("avatar", filename);
        sendRequest(NetHelper.HttpType.PUT, "user/profile", params, listener);
    }

    /**
     * Uploads an image file as a multipart form directly to AppConfig.filesHostFormat. It bypasses
     * sendRequest, so there is no connectivity check and the form is not signed. The token form
     * field goes with the file part.
     */
    public void uploadAvatar(String token, File f, String name, NetResultListener listener) {
        String filename = f.getName();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token)

                // 参数分别为， 请求key ，文件名称 ， RequestBody
                .addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("image/*"), f));
        MultipartBody multipartBody = builder.build();
        NetClient.create(listener).postBody(AppConfig.filesHostFormat, multipartBody);
    }

    /**
     * Same endpoint and method as updateAvatar, but the only profile field sent is nickname.
     */
    public void updateNickname(String nickname, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nickname", nickname);
        sendRequest(NetHelper.HttpType.PUT, "user/profile", params, listener);
    }


    /**
     * The short gender value is sent as given, with no range check here.
     */
    public void updateGender(short gender, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gender", gender);
        sendRequest(NetHelper.HttpType.PUT, "user/profile", params, listener);
    }

    /**
     * Only the mobile number is sent. Callers receive the server's reply unparsed.
     */
    public void requestSecret(String mobile, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        sendRequest(NetHelper.HttpType.GET, "user/secret", params, listener);
    }

    /**
     * Terminal 1 is sent with every captcha request. The intent number is passed through
     * unchecked.
     */
    public void requestCaptcha(String mobile, int intent, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("intent", intent);
        params.put("terminal", 1);
        sendRequest(NetHelper.HttpType.GET, "user/captcha", params, listener);
    }

    public void registerUser(String mobile, String captcha, String password, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        // Only the hash of the password is sent, never the plain text. bindMobile and
        // resetPassword hash new passwords the same way.
        params.put("password", HashUtils.hash(password));
        params.put("terminal", 1);
        sendRequest(NetHelper.HttpType.POST, "user/register", params, listener);
    }

    /**
     * Registers a push client id for terminal 1. The callback receives only the status: code and
     * message, with null data, whatever the code.
     */
    public void registerDevice(String cid, BeanCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("terminal", 1);
        this.callback = callback;
        sendRequest(NetHelper.HttpType.PUT, "user/device", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                notifyError(result.code, result.message);
            }
        });
    }

    /**
     * On code 1001, the raw body string is handed to the callback unparsed. Callers parse the
     * token themselves.
     */
    public void getUploaderToken(String purpose, String hash, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("purpose", purpose);
        params.put("hash", hash);
        sendRequest(NetHelper.HttpType.GET, "user/uploader", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    notifySuccess(result.result);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }

    /**
     * Fire-and-forget report. Success is only logged, and failures, including the offline -999
     * result, are ignored silently.
     */
    public void uploadUniformReport(String purpose, String payload) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("purpose", purpose);
        params.put("payload", payload);
        sendRequest(NetHelper.HttpType.PUT, "user/uniform", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                if (result.code == 1001) {
                    LogUtils.info("上报成功");
                }
            }
        });
    }


    /**
     * GETs AppConfig.ApiUrls.favoritesUrl with an empty map, so signing sends just the timestamp.
     * The overload taking a BeanCallback calls a different endpoint.
     */
    public void getAppConfig(NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        sendRequest(NetHelper.HttpType.GET, AppConfig.ApiUrls.favoritesUrl, params, listener);

    }

    /**
     * Fetches 10 article messages older than the timestamp (future 0) with the given status. On
     * success the callback gets a List of ArticleMessage.
     */
    public void getArticleMessages(long timestamp, int status, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("future", 0);
        params.put("size", 10);
        params.put("status", status);
        sendRequest(NetHelper.HttpType.GET, AppConfig.ApiUrls.messagesUrl, params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    List<ArticleMessage> articles = JsonUtil.fromJsonArray(result.result, ArticleMessage.class);
                    notifySuccess(articles);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Same request as getArticleMessages except that no status is sent.
     */
    public void getArticleMessageList(long timestamp, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("future", 0);
        params.put("size", 10);
        sendRequest(NetHelper.HttpType.GET, AppConfig.ApiUrls.messagesUrl, params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    List<ArticleMessage> articles = JsonUtil.fromJsonArray(result.result, ArticleMessage.class);
                    notifySuccess(articles);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }

    /**
     * Loads one Article by id. Device and identity are sent only when not blank, so an anonymous
     * call carries just id and platform. The flag argument is not placed in the request.
     */
    public void getArticleDetail(int id, String identity, String platform, short flag, String device, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("platform", platform);
        if (!StringUtils.isBlank(device)) {
            params.put("device", device);
        }
        if (!StringUtils.isBlank(identity)) {
            params.put("identity", identity);
        }
        sendRequest(NetHelper.HttpType.GET, "article/detail", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    Article article = JsonUtil.fromJson(result.result, Article.class);
                    notifySuccess(article);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Loads a single ArticleComment. Identity is added only when non-empty, which lets a
     * signed-out caller still read the comment.
     */
    public void getArticleComment(long commentId, String identity, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("comment_id", commentId);
        if (!StringUtils.isEmpty(identity)) {
            params.put("identity", identity);
        }
        sendRequest(NetHelper.HttpType.GET, "article/comment", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    ArticleComment articles = JsonUtil.fromJson(result.result, ArticleComment.class);
                    notifySuccess(articles);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Looks up one month card by number. On 1001 the callback gets a MonthCard.
     */
    public void getMonthCard(String number, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_number", number);
        sendRequest(NetHelper.HttpType.GET, "parking/monthcard/card", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    MonthCard monthCard = JsonUtil.fromJson(result.result, MonthCard.class);
                    notifySuccess(monthCard);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Same path as getMonthCard, but with DELETE. The listener receives the raw reply.
     */
    public void deleteMonthCard(String number, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_number", number);
        sendRequest(NetHelper.HttpType.DELETE, "parking/monthcard/card", params, listener);
    }

    /**
     * Passes null params, so only the signing timestamp is sent. The user is presumably identified
     * by the session handled in NetClient.
     */
    public void getMonthCards(BeanCallback callback) {
        this.callback = callback;
        sendRequest(NetHelper.HttpType.GET, "parking/monthcard/cards", null, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    List<MonthCard> cards = JsonUtil.fromJsonArray(result.result, MonthCard.class);
                    notifySuccess(cards);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }


    /**
     * Posts an article comment or a reply. The callback receives the stored ArticleComment that
     * comes back.
     */
    public void postComment(int articleId, String content, long commentId, long replyId, short reply, BeanCallback
            callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", articleId);
        params.put("content", content);
        params.put("reply", reply);
        // An id of 0 means none: a top-level comment leaves out comment_id, and a reply to the
        // comment itself leaves out reply_to_id.
        if (commentId != 0) {
            params.put("comment_id", commentId);
        }
        if (replyId != 0) {
            params.put("reply_to_id", replyId);
        }
        sendRequest(NetHelper.HttpType.POST, "article/comment", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    ArticleComment comment = JsonUtil.fromJson(result.result, ArticleComment.class);
                    notifySuccess(comment);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }


    /**
     * Pages comments of an article. before is sent as future, and a commentId of 0 is left out, so
     * 0 asks for the list without anchoring it to one comment.
     */
    public void getArticleComments(int articleId, long commentId, long timestamp, short before, int
            size, String identity, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", articleId);
        params.put("timestamp", timestamp);
        params.put("future", before);
        params.put("size", size);
        if (commentId != 0) {
            params.put("comment_id", commentId);
        }
        if (!StringUtils.isBlank(identity)) {
            params.put("identity", identity);
        }
        sendRequest(NetHelper.HttpType.GET, "article/comments", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    List<ArticleComment> comment = JsonUtil.fromJsonArray(result.result, ArticleComment.class);
                    notifySuccess(comment);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Same endpoint as getArticleComments without the comment_id anchor.
     */
    public void getArticleCommentList(int articleId, long timestamp, short before, int size, String identity,
                                       BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", articleId);
        params.put("timestamp", timestamp);
        params.put("future", before);
        params.put("size", size);
        if (!StringUtils.isBlank(identity)) {
            params.put("identity", identity);
        }
        sendRequest(NetHelper.HttpType.GET, "article/comments", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    List<ArticleComment> comment = JsonUtil.fromJsonArray(result.result, ArticleComment.class);
                    notifySuccess(comment);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }


    /**
     * Pages articles from categories 1 and 2, excluding favorites (favorite 0). categories is sent
     * as the literal string "[1, 2]", not as an array.
     */
    public void getArticleList(long timestamp, short before, int size, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("categories", "[1, 2]");
        params.put("timestamp", timestamp);
        params.put("future", before);
        params.put("platform", "YOUR_APP_ID");
        params.put("size", size);
        params.put("favorite", 0);
        // The cached user object is dereferenced, so it must not be null. Its identity is sent
        // only when non-empty.
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        if (!StringUtils.isEmpty(user.getIdentity())) {
            params.put("identity", user.getIdentity());
        }
        sendRequest(NetHelper.HttpType.GET, "article/list", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    List<Article> articles = JsonUtil.fromJsonArray(result.result, Article.class);
                    notifySuccess(articles);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Identical to getArticleList with size fixed at 10.
     */
    public void getArticleListDefault(long timestamp, short before, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("categories", "[1, 2]");
        params.put("timestamp", timestamp);
        params.put("future", before);
        params.put("platform", "YOUR_APP_ID");
        params.put("size", 10);
        params.put("favorite", 0);
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        if (!StringUtils.isEmpty(user.getIdentity())) {
            params.put("identity", user.getIdentity());
        }
        sendRequest(NetHelper.HttpType.GET, "article/list", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    List<Article> articles = JsonUtil.fromJsonArray(result.result, Article.class);
                    notifySuccess(articles);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Sets a favorite flag on an article. The callback gets only the status, with null data.
     * platform is put twice under the same key, so only one entry is sent.
     */
    public void favoriteArticle(int id, String platform, String identity, short favorite, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("platform", platform);
        params.put("identity", identity);
        params.put("platform", platform);
        params.put("favorite", favorite);
        sendRequest(NetHelper.HttpType.POST, "article/favorite", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                notifyError(result.code, result.message);
            }
        });
    }


    /**
     * The caller's listener gets the raw reply. Status values are passed unchecked.
     */
    public void favoritePark(String park, short status, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("park", park);
        params.put("status", status);
        sendRequest(NetHelper.HttpType.PUT, "user/park/favorite", params, listener);
    }


    /**
     * Pages the user's coupons from coupon/mine by index and size. types and statuses are passed
     * as preformatted strings.
     */
    public void getCoupons(String types, String statuses, int index, int size, NetResultListener listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("types", types);
        param.put("statuses", statuses);
        param.put("index", index);
        param.put("size", size);
        sendRequest(HttpType.GET, "coupon/mine", param, listener);
    }


    //获取我的优惠券
    public void getParkingCoupons(String identity, String types, String statuses, int pageIndex, int
            pageSize, NetResultListener listener) {
        // Unlike getCoupons, this goes to a parking endpoint with POST. It uses page_index and
        // page_size and carries the identity explicitly.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("identity", identity);
        param.put("types", types);
        param.put("statuses", statuses);
        param.put("page_index", pageIndex);
        param.put("page_size", pageSize);
        sendRequest(HttpType.POST, "parking/coupon/my/list", param, listener);
    }


    /**
     * Pages wallet trades. The caller's type string goes out as filter, while type is fixed at 1.
     * getRewardTrades uses 2 on a different path.
     */
    public void getWalletTrades(String type, int index, int size, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("filter", type);
        params.put("type", (short) 1);
        params.put("index", index);
        params.put("size", size);
        sendRequest(NetHelper.HttpType.GET, "wallet/trades", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    WalletTrades uniformTrades = JsonUtil.fromJson(result.result, WalletTrades.class);
                    notifySuccess(uniformTrades);
                } else {
                    notifyError(code, result.message);
                }
            }
        });

    }

    /**
     * Sets the lock state of a parked car by park, serial and plate. On 1001 the body is parsed as
     * a paged CommonModels of Zan.
     */
    public void lockParkingCar(String identity, String park_uuid, String serial, String plate, int
            state, String parkingTime, BeanCallback
                                       callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("park_uuid", park_uuid);
        params.put("parking_serial", serial);
        params.put("identity", identity);
        params.put("plate", plate);
        params.put("lock_state", state);
        params.put("enter_time", parkingTime);

        sendRequest(NetHelper.HttpType.POST, "parking/car/locking", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            // The anonymous TypeReference subclass keeps the generic argument, so
                            // fastjson builds Zan elements rather than plain JSON objects.
                            CommonModels<Zan> beans = JSON.parseObject(result.result, new
                                    TypeReference<CommonModels<Zan>>() {
                                    });
                            notifySuccess(beans);

                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * Sends null params, so only the signing timestamp reaches the server. Neither argument is
     * part of the request.
     */
    public void refreshToken(String timestamp, long expireTime, NetResultListener listener) {
        sendRequest(NetHelper.HttpType.PUT, "user/token", null, listener);
    }


    /**
     * The owner is read from the cached user, so the cache must hold a user. coupon_types is the
     * literal string "[1, 2, 3]".
     */
    public void getUniformBalance(BeanCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("owner", AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        params.put("coupon_types", "[1, 2, 3]");
        this.callback = callback;
        sendRequest(NetHelper.HttpType.GET, "user/uniform", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        // Any parse exception is only printed, and the callback then receives
                        // nothing.
                        try {
                            if (result.code == 1001) {
                                UniformBalance uniformBalance = JsonUtil.fromJson(result.result, UniformBalance
                                        .class);
                                notifySuccess(uniformBalance);
                            } else {
                                notifyError(result.code, result.message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the value options for a month card as a List of MonthCard parsed from the body.
     */
    public void getMonthCardValues(String number, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_number", number);
        sendRequest(NetHelper.HttpType.GET, "parking/monthcard/values", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;

                        if (code == 1001) {
                            List<MonthCard> monthCards = JsonUtil.fromJsonArray(result.result, MonthCard.class);
                            notifySuccess(monthCards);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Looks up the outcome of a month-card payment by its serial. The callback receives one
     * MonthCard.
     */
    public void getMonthCardResult(String serial, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pay_serial", serial);
        sendRequest(NetHelper.HttpType.GET, "parking/monthcard/result", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            MonthCard card = JsonUtil.fromJson(result.result, MonthCard.class);
                            notifySuccess(card);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Same parameters as getArticleListDefault apart from the favorite flag, but sent to the
     * favorites endpoint.
     */
    public void getFavoriteArticles(long timestamp, short before, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("categories", "[1, 2]");
        params.put("timestamp", timestamp);
        params.put("future", before);
        params.put("platform", "YOUR_APP_ID");
        params.put("size", 10);
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        if (!StringUtils.isEmpty(user.getIdentity())) {
            params.put("identity", user.getIdentity());
        }
        sendRequest(NetHelper.HttpType.GET, "article/favorites", params,
                new NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            List<Article> articles = JsonUtil.fromJsonArray(result.result, Article.class);
                            notifySuccess(articles);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Records a refuelling. The plate is left out when empty. oils goes out as amount, while
     * mileage, money and price stay integers.
     */
    public void addRefuel(String plate, String when, int mileage, int money, int price, double
            oils, NetResultListener listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(plate)) {
            param.put("plate", plate);
        }
        param.put("when", when);
        param.put("mileage", mileage);
        param.put("money", money);
        param.put("price", price);
        param.put("amount", oils);
        sendRequest(HttpType.POST, "driving/refuel", param, listener);

    }

    /**
     * Deletes a refuel record by id on the same path that addRefuel posts to. The raw reply goes
     * to the listener.
     */
    public void deleteRefuel(int id, NetResultListener listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        sendRequest(HttpType.DELETE, "driving/refuel", param, listener);
    }

    /**
     * Reports live space counts for a park and asks for a bonus (want_bonus 1). On 1001 the raw
     * body string goes to the callback.
     */
    public void reportRealtime(String uuid, int capacity, String realtime, String identity, String
            nickname, String
            avatar, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("park_uuid", uuid);
        params.put("total", capacity);
        params.put("realtime", realtime);
        params.put("want_bonus", 1);
        // The avatar is sent only together with an identity. The nickname, under name, is sent
        // whenever it is non-empty, even for an anonymous report.
        if (!StringUtils.isEmpty(identity)) {
            params.put("identity", identity);
            if (!StringUtils.isEmpty(avatar)) {
                params.put("avatar", avatar);
            }
        }
        if (!StringUtils.isEmpty(nickname)) {
            params.put("name", nickname);
        }
        sendRequest(NetHelper.HttpType.POST, "park/realtime/report", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        try {
                            if (result.code == 1001) {
                                notifySuccess(result.result);
                            } else {
                                notifyError(result.code, result.message);
                            }
                        } catch (Exception e) {
                            notifySuccess("");
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * Reward levels for type 2 come back as a List of RewardLevel.
     */
    public void getRewardLevels(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", (short) 2);
        sendRequest(NetHelper.HttpType.GET, "reward/levels", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            List<RewardLevel> levels = JsonUtil.fromJsonArray(result.result, RewardLevel.class);
                            notifySuccess(levels);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Sends only the timestamp. A 1001 reply becomes a List of BoundsTask.
     */
    public void getRewardTasks(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        sendRequest(NetHelper.HttpType.GET, "reward/task/list", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            List<BoundsTask> tasks = JsonUtil.fromJsonArray(result.result, BoundsTask.class);
                            notifySuccess(tasks);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * With null params only the timestamp is sent. The body is one Ranking object.
     */
    public void getRewardRankings(BeanCallback callback) {
        this.callback = callback;
        sendRequest(NetHelper.HttpType.GET, "reward/rankings", null, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            Ranking rewardInfo = JsonUtil.fromJson(result.result, Ranking.class);
                            notifySuccess(rewardInfo);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Reward balance for type 2. An empty owner is left out, which getDefaultRewardBalance relies
     * on.
     */
    public void getRewardBalance(String owner, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(owner)) {
            params.put("owner", owner);
        }

        params.put("type", (short) 2);

        sendRequest(NetHelper.HttpType.GET, "reward/balance", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            UniformBalance balance = JsonUtil.fromJson(result.result, UniformBalance.class);
                            notifySuccess(balance);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Passing "" makes getRewardBalance leave out owner entirely.
     */
    public void getDefaultRewardBalance(BeanCallback callback) {
        getRewardBalance("", callback);
    }

    /**
     * Sent as a GET. The reply, including any payment data, goes to the listener unparsed.
     */
    public void rechargeWallet(String owner, short type, String channel, int
            value, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("owner", owner);
        params.put("type", type);
        params.put("channel", channel);
        params.put("value", value);
        sendRequest(NetHelper.HttpType.GET, "wallet/recharge", params, listener);
    }


    /**
     * Sends the caller's map unsigned and unchecked, through NetClient directly, and forwards the
     * result unchanged. There is no -999 shortcut when offline.
     */
    public void getWithParams(String url, Map<String, Object> params, NetResultCallback callback) {
        NetClient.create(new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                callback.onResult(result);
            }
        }).getRequestWithParams(url, params);
    }

    /**
     * The type is fixed at 2, unlike wallet trades. Pages come back as CommonModels of BoundsTrade
     * via a TypeReference.
     */
    public void getRewardTrades(String filter, int index, int size, BeanCallback
            callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", (short) 2);
        params.put("filter", filter);
        params.put("index", index);
        params.put("size", size);
        sendRequest(NetHelper.HttpType.GET, "reward/trades", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            CommonModels<BoundsTrade> models = JSON.parseObject(result.result, new
                                    TypeReference<CommonModels<BoundsTrade>>() {
                                    });
                            notifySuccess(models);

                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });

    }


    /**
     * The caller picks owner and type. The reply is not parsed here.
     */
    public void getWalletBalance(String owner, short type, NetResultListener
            listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("owner", owner);
        params.put("type", type);
        sendRequest(NetHelper.HttpType.GET, "wallet/balance", params, listener);
    }


    /**
     * Lists autopay channels for a business key, logging the whole result first.
     * requestPaymentWays queries the same path but parses the body as PaymentWay.
     */
    public void getAutopayChannels(String business, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("business", business);
        sendRequest(NetHelper.HttpType.GET, "autopay/channels", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        LogUtils.info(JSON.toJSONString(result));
                        int code = result.code;
                        if (code == 1001) {
                            List<Channel> channels = JsonUtil.fromJsonArray(result.result, Channel.class);
                            notifySuccess(channels);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Sends no fields beyond the timestamp to AppConfig's unreadUrl. On 1001 the callback gets a
     * fastjson JSONObject.
     */
    public void getRewardInfo(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        sendRequest(NetHelper.HttpType.GET, AppConfig.ApiUrls.unreadUrl, params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            notifySuccess(JSON.parseObject(result.result));
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Adds a plate to the cached user's cars. Identity comes from the cache when not blank, and
     * the license only when not blank. The amount argument is not sent.
     */
    public void bindCar(String plate, short persistent, short primary, String license, int
            amount, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.getUser().getIdentity())) {
            params.put("identity", AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        }

        params.put("plate", plate);
        params.put("persistent", persistent);
        params.put("primary", primary);
        if (!StringUtils.isBlank(license)) {
            params.put("license", license);
        }
        sendRequest(NetHelper.HttpType.PUT, "user/car", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                // On 1001 the 1106 broadcast goes out first. The status then reaches the callback
                // for every code, with null data.
                if (result.code == 1001) {
                    sendAction(1106);
                }
                notifyError(result.code, result.message);
            }
        });

    }


    /**
     * Mirrors bindCar with DELETE and broadcasts action 1108 on 1001 before reporting the status.
     */
    public void deleteCar(String plate, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.getUser().getIdentity())) {
            params.put("identity", AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        }

        params.put("plate", plate);

        sendRequest(NetHelper.HttpType.DELETE, "user/car", params, new NetResultListener
                () {
            @Override
            public void onResult(NetResult result) {
                if (result.code == 1001) {
                    sendAction(1108);
                }
                notifyError(result.code, result.message);
            }
        });

    }


    /**
     * Sets the postpaid status of a plate. Only the status reaches the callback.
     */
    public void postpaidCar(String plate, short state, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.getUser().getIdentity())) {
            params.put("identity", AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        }

        params.put("plate", plate);
        params.put("status", state);

        sendRequest(NetHelper.HttpType.POST, "user/car/postpaid", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                notifyError(result.code, result.message);
            }
        });
    }


    /**
     * page is sent as size, and type is sent as the invoice filter.
     */
    public void getParkingHistories(int index, int page, short type, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("index", index);
        params.put("size", page);
        params.put("invoice", type);
        sendRequest(NetHelper.HttpType.GET, "parking/histories", params, listener);
    }


    /**
     * Sends the same fields as addRefuel plus id, as a PUT. corrected goes out as mileage, cost as
     * money and unit_price as price.
     */
    public void updateRefuel(int id, String plate, String when, int corrected, int cost, int
            unit_price, double amount, NetResultListener listener) {
        Map<String, Object> param = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(plate)) {
            param.put("plate", plate);
        }
        param.put("id", id);
        param.put("when", when);
        param.put("mileage", corrected);
        param.put("money", cost);
        param.put("price", unit_price);
        param.put("amount", amount);
        sendRequest(NetHelper.HttpType.PUT, "driving/refuel", param, listener);

    }

    /**
     * serials is a caller-built string. value is sent under entire.
     */
    public void postInvoice(String name, String addr, String phone, short value, String serials,
                            NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("receiver", name);
        params.put("address", addr);
        params.put("mobile", phone);
        params.put("entire", value);
        params.put("serials", serials);
        sendRequest(NetHelper.HttpType.POST, "parking/invoice", params, listener);
    }

    /**
     * The 1001 body is passed to the callback as a raw string.
     */
    public void getCreditsBalance(String business, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("business", business);
        sendRequest(NetHelper.HttpType.GET, "wallet/credits", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        if (result.code == 1001) {
                            notifySuccess(result.result);
                        } else {
                            notifyError(result.code, result.message);
                        }
                    }
                });
    }

    /**
     * Unlike other BeanCallback methods, this calls the callback directly from the network
     * listener rather than through ResultHandler. The callback therefore runs on whatever thread
     * NetClient reports on, and a later overwrite of the callback field does not affect it.
     */
    public void getBonusEvents(BeanCallback callback) {
        this.callback = callback;
        sendRequest(HttpType.GET, "bonus/events", null, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                final int code = result.code;
                final String message = result.message;
                if (code == 1001) {
                    final List<SubmitNotice> events = JsonUtil.fromJsonArray(result.result,
                            SubmitNotice.class);
                    // Success carries a List of SubmitNotice. Every other code carries null data
                    // with the server's code and message.
                    callback.onBeanResult(new BeanResult(code, message, events));
                } else {
                    callback.onBeanResult(new BeanResult(code, message, null));
                }
            }
        });
    }


    /**
     * Success needs both code 1001 and a non-blank body. A 1001 with an empty body is reported
     * through notifyError with code 1001.
     */
    public void getUnreadMessages(String identity, long timestamp, BeanCallback
            callback) {

        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", identity);
        params.put("timestamp", timestamp);
        sendRequest(NetHelper.HttpType.GET, "user/unread", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001 && !StringUtils.isBlank(result.result)) {
                            notifySuccess(JSON.parseObject(result.result));
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });


    }


    /**
     * Paged invoices come back as one Invoices object.
     */
    public void getInvoices(int index, int size, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("index", index);
        params.put("size", size);

        sendRequest(NetHelper.HttpType.GET, "parking/invoices", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;

                        if (code == 1001) {
                            Invoices invoices = JsonUtil.fromJson(result.result, Invoices.class);
                            notifySuccess(invoices);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * A single invoice by numeric id.
     */
    public void getInvoice(int id, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(NetHelper.HttpType.GET, "parking/invoice", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;

                        if (code == 1001) {
                            Invoice invoice = JsonUtil.fromJson(result.result, Invoice.class);
                            notifySuccess(invoice);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * Fetches the persistent cars (persistent 1) for the cached user.
     */
    public void getUserCars(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isBlank(AppApplication.getInstance().dataCacheManager.getUser().getIdentity())) {
            params.put("identity", AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        }
        params.put("persistent", 1);

        sendRequest(NetHelper.HttpType.GET, "user/cars", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;

                if (code == 1001) {
                    List<Car> cars = JsonUtil.fromJsonArray(result.result, Car.class);
                    // The cached user's car list is replaced and saved before the callback is
                    // told. Code that reads the cache from the callback sees the new list.
                    AppApplication.getInstance().dataCacheManager.getUser().setCar_list(cars);
                    AppApplication.getInstance().dataCacheManager.saveUser();
                    notifySuccess(cars);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }

    /**
     * An outstanding parking balance. A 1001 reply whose body does not parse to an object becomes
     * code 1002 with an empty message. The body is parsed twice: once to test it, once to deliver
     * it.
     */
    public void getPayDebt(BeanCallback callback) {
        this.callback = callback;
        sendRequest(NetHelper.HttpType.GET, "parking/overdraft", null, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    if (JSON.parseObject(result.result) != null) {
                        notifySuccess(JSON.parseObject(result.result));
                    } else {
                        notifyError(1002, "");
                    }
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }

    /**
     * Pays off a debt by id through the chosen channel, with platform fixed at 1. The payment data
     * comes back as a JSONObject.
     */
    public void repayParking(String id, String channel, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel", channel);
        params.put("id", id);
        params.put("platform", (short) 1);
        sendRequest(NetHelper.HttpType.POST, "parking/repay", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    notifySuccess(JSON.parseObject(result.result));
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }


    /**
     * Plate is optional. begin and end are not sent, so the results are paged only by index and
     * size.
     */
    public void getDrivingRefuels(String plate, String begin, String end, int index, int size, BeanCallback
            callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(plate)) {
            params.put("plate", plate);
        }
        params.put("index", index);
        params.put("size", size);
        sendRequest(NetHelper.HttpType.GET, "driving/refuels", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            CommonModels<DrivingRefuel> models = JSON.parseObject(result.result, new
                                    TypeReference<CommonModels<DrivingRefuel>>() {
                                    });
                            notifySuccess(models);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });

    }


    /**
     * One refuel record by id, from the same path used to add, update and delete records.
     */
    public void getDrivingRefuel(int id, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(NetHelper.HttpType.GET, "driving/refuel", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            DrivingRefuel refuel = JsonUtil.fromJson(result.result, DrivingRefuel.class);
                            notifySuccess(refuel);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * The bonus report for a purpose string comes back as a ReportInfo.
     */
    public void getBonusReport(String purpose, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("purpose", purpose);
        sendRequest(HttpType.GET, "reward/bonus", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                final int code = result.code;
                final String message = result.message;
                if (code == 1001) {
                    final ReportInfo reportInfo = JsonUtil.fromJson(result.result, ReportInfo.class);
                    notifySuccess(reportInfo);
                } else {
                    notifyError(code, message);
                }
            }
        });
    }


    /**
     * DELETE to AppConfig's historyUrl with the pay id. The listener gets the raw reply.
     */
    public void cancelPay(String payId, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pay_id", payId);
        sendRequest(HttpType.DELETE, AppConfig.ApiUrls.historyUrl, params, listener);
    }


    /**
     * One Poi looked up by its uuid string.
     */
    public void getPoiDetail(String uuidString, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", uuidString);
        sendRequest(HttpType.GET, "poi/detail", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;

                if (code == 1001) {
                    Poi poi = JsonUtil.fromJson(result.result, Poi.class);
                    notifySuccess(poi);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }

    public void getParkNotices(String uuid, String types, int activatedCard, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("park", uuid);
        params.put("types", types);
        // monthcard_type is sent only for positive values, so 0 or a negative value leaves the
        // filter out.
        if (activatedCard > 0) {
            params.put("monthcard_type", activatedCard);
        }

        sendRequest(HttpType.GET, "park/notices", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;

                        if (code == 1001) {
                            List<Notice> notices = JsonUtil.fromJsonArray(result.result, Notice.class);
                            notifySuccess(notices);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    public void redeemBonusCode(String code, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        sendRequest(NetHelper.HttpType.GET, "wallet/bonus/code", params, listener);
    }


    /**
     * detail is fixed at 1. Identity comes from the cached user when non-empty. The result is
     * parsed into the same Poi type as getPoiDetail.
     */
    public void getPark(String uuid, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("park", uuid);
        params.put("detail", 1);
        User user = AppApplication.getInstance().dataCacheManager.getUser();
        if (!StringUtils.isEmpty(user.getIdentity())) {
            params.put("identity", user.getIdentity());
        }
        sendRequest(HttpType.GET, "park", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;

                if (code == 1001) {
                    Poi poi = JsonUtil.fromJson(result.result, Poi.class);
                    notifySuccess(poi);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }


    //周边停车场信息：REST 接口
    public void getNearbyPois(int begin, int size, double lat, double lng, float radius, int
            route, MarkerType type, NetResultListener listener) {
        // Pages POIs around a point. route is sent as priority_type, and the radius is sent as
        // given.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("index", begin);
        params.put("size", size);
        params.put("priority_type", route);
        params.put("radius", radius);
        // Only these two marker types add filters: REAL_TIME adds suggest 1, FREE_PARKING adds
        // charge 0. Any other type sends neither.
        if (MarkerType.REAL_TIME == type) {
            params.put("suggest", 1);
        }
        if (type == MarkerType.FREE_PARKING) {
            params.put("charge", 0);
        }
        sendRequest(NetHelper.HttpType.GET, "poi/nearby", params, listener);
    }


    /**
     * Searches parks inside a box. The s pair is the search point, the e pair becomes min_lat and
     * min_lng, and the b pair becomes max_lat and max_lng. The caller must order the corners that
     * way.
     */
    public void searchParks(double sLat, double sLng, double eLat, double eLng, double bLat,
                            double bLng, MarkerType markerType, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("latitude", sLat);
        params.put("longitude", sLng);
        params.put("min_lat", eLat);
        params.put("min_lng", eLng);
        params.put("max_lat", bLat);
        params.put("max_lng", bLng);

        // charge is always present: 0 for FREE_PARKING, 1 for every other type. searchNearbyParks
        // instead leaves it out.
        if (markerType == MarkerType.FREE_PARKING) {
            params.put("charge", 0);
        } else {
            params.put("charge", 1);
        }
        // Paging is fixed to the first 10 results, so the box search never returns a later page.
        params.put("index", 1);
        params.put("size", 10);
        sendRequest(NetHelper.HttpType.GET, "park/search", params, listener);
    }

    /**
     * Same path as searchParks, but with caller paging and no bounding box. charge is sent only
     * for free parking.
     */
    public void searchNearbyParks(int index, int size, double lat, double lng, MarkerType markerType,
                                  int filterRealtime, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("latitude", lat);
        params.put("longitude", lng);
        if (markerType == MarkerType.FREE_PARKING) {
            params.put("charge", 0);
        }
        params.put("filter_realtime", filterRealtime);
        params.put("index", index);
        params.put("size", size);
        sendRequest(NetHelper.HttpType.GET, "park/search", params, listener);
    }

    /**
     * Despite their names, longitude and dragLat are sent as the point's longitude and latitude,
     * radius as distance and count as nearest_size.
     */
    public void getParkSuggestions(double longitude, double dragLat, double radius, int parkingTime,
                                   boolean isCharge, int count, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("longitude", longitude);
        params.put("latitude", dragLat);
        params.put("distance", radius);
        params.put("time", parkingTime);
        params.put("nearest_size", count);
        // A true isCharge adds charge 0. A false one leaves the key out, so it does not filter.
        if (isCharge) {
            params.put("charge", 0);
        }

        sendRequest(HttpType.GET, "park/suggest", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            // The body must contain nearest, cheapest and nearest_rows. Any
                            // missing key makes toString throw inside the listener. The callback
                            // receives a Map of two Poi values and one Poi list under those same
                            // keys.
                            JSONObject map = JSON.parseObject(result.result);

                            Map<String, Object> parkData = new HashMap<String, Object>();
                            parkData.put("nearest", JsonUtil.fromJson(map.get("nearest").toString(), Poi
                                    .class));
                            parkData.put("cheapest", JsonUtil.fromJson(map.get("cheapest").toString(), Poi
                                    .class));
                            parkData.put("nearest_rows", JsonUtil.fromJsonArray(map.get("nearest_rows")
                                    .toString(), Poi.class));
                            notifySuccess(parkData);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * Submits a user-collected POI. Optional fields are sent only when not blank, and image goes
     * under charge_image. Name, coordinates and charge are always sent.
     */
    public void collectPoi(String identity, String mobile, String name, String address,
                           double latitude, double longitude, String image, String remark, short charge,
                           short type, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isBlank(identity)) {
            params.put("identity", identity);
        }
        if (!StringUtils.isBlank(mobile)) {
            params.put("mobile", mobile);
        }
        params.put("name", name);
        if (!StringUtils.isBlank(address)) {
            params.put("address", address);
        }
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        if (!StringUtils.isBlank(image)) {
            params.put("charge_image", image);
        }
        if (!StringUtils.isBlank(remark)) {
            params.put("remark", remark);
        }
        params.put("charge", charge);
        // A type of -1 leaves the key out.
        if (type != -1) {
            params.put("type", type);
        }
        sendRequest(NetHelper.HttpType.POST, "park/poi/collect", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        notifyError(result.code, result.message);
                    }
                });
    }


    /**
     * Both branches report the same way. Whatever the body, the callback receives only code and
     * message.
     */
    public void uploadTime(String identity, long timestamp, BeanCallback
            callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", identity);
        params.put("timestamp", timestamp);
        sendRequest(NetHelper.HttpType.POST, "user/uploadtime", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        if (result.code == 1001 && !StringUtils.isBlank
                                (result.result)) {
                            notifyError(result.code, result.message);
                        } else {
                            notifyError(result.code, result.message);
                        }
                    }
                });
    }


    /**
     * cor becomes pay_serial only when not blank. The short identity argument is sent under the
     * key type.
     */
    public void getMonthCardTrade(String number, String serial, String cor, short
            identity, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_number", number);
        params.put("serial", serial);
        if (!StringUtils.isBlank(cor)) {
            params.put("pay_serial", cor);
        }
        params.put("type", identity);
        sendRequest(NetHelper.HttpType.GET, "parking/monthcard/trade", params, listener);
    }


    /**
     * The arguments map onto differently named keys: price goes to value, value to free_value,
     * duration to pay_value, invoice to quantity, serial to coupon and type to channel.
     */
    public void requestMonthCardRecharge(String number, int price, int value, int duration, int invoice,
                             String serial, String type, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_number", number);
        params.put("value", price);
        params.put("free_value", value);
        params.put("pay_value", duration);
        params.put("quantity", invoice);
        params.put("coupon", serial);
        params.put("channel", type);
        // Fixed success and fail redirect addresses go with every month-card payment. They are not
        // taken from the caller.
        params.put("success", "http://www.carpark.example/api/parking/vip/renewal/success.php");
        params.put("fail", "http://www.carpark.example/api/parking/vip/renewal/abandon.php");
        sendRequest(NetHelper.HttpType.POST, "parking/monthcard/pay", params, listener);
    }


    /**
     * quantity is sent as the page index and duration as the page size. The page comes back as
     * CommonModels of MonthCardTrade.
     */
    public void getMonthCardTrades(String number, int quantity, int duration, BeanCallback
            callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_number", number);
        params.put("index", quantity);
        params.put("size", duration);

        sendRequest(NetHelper.HttpType.GET, "parking/monthcard/trades", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            CommonModels<MonthCardTrade> trades = JSON.parseObject(result.result, new
                                    TypeReference<CommonModels<MonthCardTrade>>() {
                                    });
                            notifySuccess(trades);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Activation returns the parks the card is valid for, as a List of MonthCardParking.
     */
    public void activateMonthCard(String card, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("card_number", card);

        sendRequest(NetHelper.HttpType.POST, "parking/monthcard/activate", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            List<MonthCardParking> parks = JsonUtil.fromJsonArray(result.result, MonthCardParking.class);
                            notifySuccess(parks);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Parks matching a name, in the same MonthCardParking form as activateMonthCard.
     */
    public void getMonthCardParks(String name, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);

        sendRequest(NetHelper.HttpType.GET, "parking/monthcard/parks", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            List<MonthCardParking> parks = JsonUtil.fromJsonArray(result.result, MonthCardParking.class);
                            notifySuccess(parks);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * Thumbs an article through AppConfig's thumbUrl. Only the status is reported.
     */
    public void likeArticle(int articleId, short thumb, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", articleId);
        params.put("thumb", thumb);

        sendRequest(NetHelper.HttpType.POST, AppConfig.ApiUrls.thumbUrl, params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        notifyError(result.code, result.message);
                    }
                });
    }


    /**
     * A plain top-level comment. postComment covers replies.
     */
    public void postArticleComment(int id, String content, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("content", content);

        sendRequest(NetHelper.HttpType.POST, "article/comment", params, new
                NetResultListener() {

                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            ArticleComment comment = JsonUtil.fromJson(result.result, ArticleComment.class);
                            notifySuccess(comment);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });

    }

    /**
     * Sends an empty identity when the user is signed out. Latitude and longitude are sent only
     * when the cache holds a location. Only the status comes back.
     */
    public void checkRealtimePermission(String parkUuid, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("park_uuid", parkUuid);
        params.put("identity", AppApplication.getInstance().dataCacheManager.getUser().isLogin() ? AppApplication
                .getInstance().dataCacheManager.getUser().getIdentity() : "");
        if (AppApplication.getInstance().dataCacheManager.location != null) {
            params.put("latitude", AppApplication.getInstance().dataCacheManager.location.getLatitude());
            params.put("longitude", AppApplication.getInstance().dataCacheManager.location.getLongitude());
        }

        sendRequest(NetHelper.HttpType.GET, "park/realtime/permission", params, new
                NetResultListener() {

                    @Override
                    public void onResult(NetResult result) {
                        notifyError(result.code, result.message);
                    }
                });

    }


    /**
     * Thumbs a comment. The updated ArticleComment is returned on 1001.
     */
    public void likeComment(int articleId, long commentId, short thumb, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", articleId);
        params.put("comment_id", commentId);
        params.put("thumb", thumb);
        sendRequest(NetHelper.HttpType.POST, AppConfig.ApiUrls.commentThumbUrl, params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            ArticleComment comment = JsonUtil.fromJson(result.result, ArticleComment.class);
                            notifySuccess(comment);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });

    }


    /**
     * Pages comments through AppConfig's thumbsUrl. The article id goes out as article_id, unlike
     * the article endpoints, which use id.
     */
    public void getCommentPage(long commentId, int articleId, long timestamp, short before, int size,
                               BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (commentId != 0) {
            params.put("comment_id", commentId);
        }
        params.put("article_id", articleId);
        params.put("timestamp", timestamp);
        params.put("future", before);
        params.put("size", size);

        sendRequest(NetHelper.HttpType.GET, AppConfig.ApiUrls.thumbsUrl, params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            List<ArticleComment> comments = JsonUtil.fromJsonArray(result.result, ArticleComment.class);
                            notifySuccess(comments);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });

    }


    /**
     * Deletes all (all 1) server messages of the cached user for the fixed app id.
     */
    public void deleteMessages(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("all", 1);
        params.put("identity", AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
        params.put("application", "YOUR_APP_ID");
        sendRequest(NetHelper.HttpType.DELETE, "user/message", params, new
                NetResultListener() {
                    @Override
                    public void onResult(final NetResult netResult) {
                        int code = netResult.code;
                        if (code == 1001) {
                            // On 1001 the local copies are deleted on a new thread before the
                            // status is posted. Once the callback runs, AppDataStore no longer
                            // holds them.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppDataStore.getInstance().deleteMessages(AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
                                    notifyError(netResult.code, netResult.message);
                                }
                            });
                            t.start();

                        } else {
                            notifyError(code, netResult.message);
                        }
                    }
                });
    }


    /**
     * Binds a plate to a park's month card. The reply is not parsed here.
     */
    public void bindMonthCard(String plate, String parkUuid, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("plate", plate);
        params.put("park_uuid", parkUuid);
        sendRequest(HttpType.POST, "parking/monthcard/bind", params, listener);
    }


    /**
     * Looks up the month card of a plate at a park, with POST. The callback receives a MonthCard.
     */
    public void queryMonthCard(String carPlate, String parkUuid, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("plate", carPlate);
        params.put("park_uuid", parkUuid);

        sendRequest(NetHelper.HttpType.POST, "parking/monthcard/query", params, new
                NetResultListener
                        () {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            MonthCard monthCard = JsonUtil.fromJson(result.result, MonthCard
                                    .class);
                            notifySuccess(monthCard);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * Binds a mobile number with captcha for terminal 1, sending only the hash of the password.
     */
    public void bindMobile(String number, String captcha, String passwd,
                           NetResultListener listener) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", number);
        params.put("captcha", captcha);
        params.put("terminal", 1);
        params.put("password", HashUtils.hash(passwd));
        sendRequest(NetHelper.HttpType.PUT, "user/bind", params, listener);
    }


    /**
     * card and hardware are each optional and left out when blank. checkTicket and
     * checkParkingArea use this same path with other keys.
     */
    public void checkParking(String card, String hardware, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("platform", (short) 1);
        if (!StringUtils.isBlank(card)) {
            params.put("card", card);
        }
        if (!StringUtils.isBlank(hardware)) {
            params.put("hardware", hardware);
        }
        sendRequest(NetHelper.HttpType.GET, "parking/check", params, listener);
    }

    /**
     * Polls the outcome of a parking payment by id.
     */
    public void getParkingResult(String id, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        sendRequest(NetHelper.HttpType.GET, "parking/result", params, listener);
    }

    /**
     * 确认接口
     * success    付款成功重定向地址;
     * fail    付款失败重定向地址;
     * channel    付款渠道;
     * free_value    免费值;
     * coupon    优惠券号;
     * discount_value    折扣值;
     * discount_code    折扣券号；
     * voucher    代金券号；
     */
    public void confirmParking(String cardSerial, String success, String fail, String channel,
                                  int freeValue, String coupon, int discountValue,
                                  String discountCode, String voucher, NetResultListener listener) {
        // The order serial is always sent, as is channel. Redirect addresses, coupon and discount
        // code are sent only when not blank.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order", cardSerial);
        if (!StringUtils.isBlank(success)) {
            params.put("success", success);
        }
        if (!StringUtils.isBlank(fail)) {
            params.put("fail", fail);
        }
        params.put("channel", channel);

        // A negative freeValue leaves the key out. 0 is still sent.
        if (freeValue >= 0) {
            params.put("free_value", freeValue);
        }
        if (!StringUtils.isBlank(coupon)) {
            params.put("coupon", coupon);
        }
        // discount_value and voucher are always present, whatever their values.
        params.put("discount_value", discountValue);
        if (!StringUtils.isBlank(discountCode)) {
            params.put("discount_code", discountCode);
        }
        params.put("voucher", voucher);

        sendRequest(NetHelper.HttpType.GET, "parking/confirm", params, listener);
    }

    /**
     * Signs up for autopay on a channel. The signing data comes back as a JSONObject.
     */
    public void entrustAutopay(String channel, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel", channel);

        sendRequest(NetHelper.HttpType.POST, "autopay/entrust", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        LogUtils.info(JSON.toJSONString(result));
                        int code = result.code;
                        if (code == 1001) {
                            notifySuccess(JSON.parseObject(result.result));
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * code is left out when empty. Both branches report only the status, so a 1001 reply also
     * comes through notifyError.
     */
    public void updateAutopayChannel(String business, String code, BeanCallback
            callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("business", business);
        if (!StringUtils.isEmpty(code)) {
            params.put("code", code);
        }

        sendRequest(NetHelper.HttpType.PUT, "autopay/channel", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        LogUtils.info(JSON.toJSONString(result));
                        int code = result.code;
                        if (code == 1001) {
                            notifyError(code, result.message);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });


    }


    /**
     * Same path as entrustAutopay with DELETE. Only the status is reported.
     */
    public void cancelAutopay(String channel, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel", channel);

        sendRequest(NetHelper.HttpType.DELETE, "autopay/entrust", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        LogUtils.info(JSON.toJSONString(result));
                        int code = result.code;
                        if (code == 1001) {
                            notifyError(code, result.message);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * 修正停车数据
     */
    public void correctParking(String identity, String uuid, String paymentImage, String remark,
                               int total,
                               BeanCallback callback) {
        // The uuid is always sent. The other fields are sent only when present.
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", uuid);
        if (!StringUtils.isBlank(identity)) {
            params.put("identity", identity);
        }
        if (!StringUtils.isBlank(paymentImage)) {
            params.put("charge_image", paymentImage);
        }
        if (!StringUtils.isBlank(remark)) {
            params.put("remark", remark);
        }
        // total is sent only within 1 to 9999. For example, 0 and 10000 both leave it out, while
        // 9999 is sent.
        if (total > 0 && total < 10000) {
            params.put("total", total);
        }
        sendRequest(NetHelper.HttpType.POST, "park/correct", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        notifyError(result.code, result.message);
                    }
                });
    }


    /**
     * Lists the user's cars currently in parks, logging the whole result first.
     */
    public void getParkingEnters(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        sendRequest(NetHelper.HttpType.GET, "parking/enters", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        LogUtils.info(JSON.toJSONString(result));
                        int code = result.code;
                        if (code == 1001) {
                            List<ParkingCar> cars = JsonUtil.fromJsonArray(result.result, ParkingCar.class);
                            notifySuccess(cars);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });

    }

    /**
     * Removes a parking entry for a plate. Phone (as mobile) and content are optional. Only the
     * status is reported.
     */
    public void deleteParkingEnter(String plate, String serial, String uuid, String phone, String
            content, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("plate", plate);
        params.put("parking_serial", serial);
        params.put("park_uuid", uuid);
        if (!StringUtils.isEmpty(phone)) {
            params.put("mobile", phone);
        }
        if (!StringUtils.isEmpty(content)) {
            params.put("content", content);
        }
        sendRequest(HttpType.DELETE, "parking/enter", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        notifyError(result.code, result.message);
                    }
                });
    }

    /**
     * The reporter profile for an identity and device comes back as a JSONObject.
     */
    public void getReporter(String identity, String device, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", identity);
        params.put("device", device);
        sendRequest(HttpType.GET, "park/reporter", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    notifySuccess(JSON.parseObject(result.result));
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }

    /**
     * Paged share records come back as CommonModels of ShareRecorder.
     */
    public void getShareRecords(String identity, String device, int index, int size,
                                BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", identity);
        params.put("device", device);
        params.put("index", index);
        params.put("size", size);
        sendRequest(HttpType.GET, "park/reporter/shares", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    CommonModels<ShareRecorder> models = JSON.parseObject(result.result, new
                            TypeReference<CommonModels<ShareRecorder>>() {
                            });
                    notifySuccess(models);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }

    /**
     * Same paging as getShareRecords. Likes come back as CommonModels of Zan.
     */
    public void getReporterLikes(String identity, String device, int index, int size,
                                 BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", identity);
        params.put("device", device);
        params.put("index", index);
        params.put("size", size);
        sendRequest(HttpType.GET, "park/reporter/likes", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                int code = result.code;
                if (code == 1001) {
                    CommonModels<Zan> models = JSON.parseObject(result.result, new
                            TypeReference<CommonModels<Zan>>() {
                            });
                    notifySuccess(models);
                } else {
                    notifyError(code, result.message);
                }
            }
        });
    }


    /**
     * Reads the feedback chat, 10 entries at a time, from the same path that sendFeedback posts
     * to. An unparseable 1001 body becomes 1002, and an exception is only printed.
     */
    public void getFeedbackChat(long timestamp, int before, BeanCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("future", before);
        params.put("size", 10);
        this.callback = callback;
        sendRequest(NetHelper.HttpType.GET, "feedback/chat", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        try {
                            if (result.code == 1001) {
                                List<FeedbackMsg> data = JsonUtil.fromJsonArray(result.result, FeedbackMsg
                                        .class);
                                if (data == null) {
                                    notifyError(1002, "");
                                } else {
                                    notifySuccess(data);
                                }

                            } else {
                                notifyError(result.code, result.message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The 1001 body must be a JSON object. Only its scheme string is passed to the callback.
     */
    public void scanUniform(int flag, String text, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", flag);
        params.put("text", text);
        sendRequest(NetHelper.HttpType.GET, "uniform/scan", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            String scheme = JSON.parseObject(result.result).getString("scheme");
                            notifySuccess(scheme);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }


    /**
     * The timestamp goes out as a string to AppConfig's carFinderDataUrl. The listener parses the
     * reply.
     */
    public void fetchByTimestamp(String timestamp, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        sendRequest(NetHelper.HttpType.GET, AppConfig.ApiUrls.carFinderDataUrl, params, listener);
    }

    /**
     * Asks for the app config with the fixed app id.
     */
    public void getAppConfig(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", "YOUR_APP_ID");
        sendRequest(HttpType.GET, "user/uniform/config", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                if (result.code == 1001 && !StringUtils.isEmpty(result.result)) {
                    // A non-empty 1001 body is written to a fixed file in the app's data
                    // directory, as bytes in the default charset, before the status is reported.
                    FileUtils.writeBytes("/data/data/com.elmetia.pp/Files/PPConfig", result.result.getBytes());
                    LogUtils.info("base_info=" + result.result);
                }
                notifyError(result.code, result.message);
            }
        });
    }

    /**
     * Checks a parking ticket with platform 1. The state argument is not sent.
     */
    public void checkTicket(String ticket, int state, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ticket", ticket);
        params.put("platform", (short) 1);
        sendRequest(NetHelper.HttpType.GET, "parking/check", params, listener);
    }

    //支付数据查询
    public void getParkingHistoryDetail(String serial, NetResultListener listenr) {
        // id is sent only when serial is non-empty. Otherwise the request carries just the
        // timestamp.
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(serial)) {
            params.put("id", serial);
        }
        sendRequest(NetHelper.HttpType.GET, "parking/history/detail", params, listenr);
    }

    //支付投诉
    public void submitComplaint(String content, String mobile, String payId, NetResultListener listenr) {
        // A complaint tied to a payment id. All three fields are sent unchecked.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("mobile", mobile);
        params.put("pay_id", payId);
        sendRequest(NetHelper.HttpType.POST, "parking/history/complaint", params,
                listenr);
    }


    public void resetPassword(String phone, String code, String password, String salt,
                            String newPassword,
                            NetResultListener listener) {
        // stamp is taken from the clock once, so the secret and the timestamp field carry the same
        // value.
        long stamp = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        if (!StringUtils.isEmpty(code)) {
            params.put("captcha", code);
        } else {
            // With no captcha, proof of the old password is built as hash(hash(hash(password) +
            // salt) + stamp + salt). The long stamp is concatenated as decimal digits, and the
            // server can recompute the result from the timestamp sent below.
            params.put("secret", HashUtils.hash(HashUtils.hash(HashUtils.hash
                    (password) +
                    salt) + stamp + salt));
        }
        // The new password is always sent hashed, whichever proof is used.
        params.put("password", HashUtils.hash(newPassword));
        params.put("timestamp", stamp);
        params.put("terminal", 1);
        sendRequest(NetHelper.HttpType.PUT, "user/passwd", params, listener);
    }

    /**
     * Same secret formula as resetPassword, but with millis supplied by the caller. The same
     * millis goes out as timestamp, so both must come from one value.
     */
    public void signIn(String mobile, String password, String salt, long millis, NetResultListener
            listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("secret", HashUtils.hash(HashUtils.hash(HashUtils.hash(password) + salt) +
                millis + salt));
        params.put("timestamp", millis);
        params.put("terminal", 1);
        sendRequest(NetHelper.HttpType.POST, "user/signin", params, listener);
    }

    /**
     * Third-party sign-in by type and sid for terminal 1. account is optional.
     */
    public void authUser(int type, String sid, String account, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("sid", sid);
        if (!StringUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("terminal", 1);

        sendRequest(NetHelper.HttpType.POST, "user/auth", params, listener);
    }


    /**
     * Sends an empty map, so only the timestamp goes with the POST.
     */
    public void deleteUser(NetResultListener listener) {

        Map<String, Object> params = new HashMap<String, Object>();
        sendRequest(NetHelper.HttpType.POST, "user/delete", params, listener);
    }

    /**
     * Signs out and passes the push client id.
     */
    public void signOut(String cid, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        sendRequest(NetHelper.HttpType.PUT, "user/signout", params, listener);
    }

    /**
     * 找到用户生活数据
     *
     * @param locale   地区
     * @param location 地理位置
     * @param weather  天气
     * @param listener 回调
     */
    public void discoverLiving(String locale, String location, int weather, NetResultListener listener) {
        // vehicle_limits and format are fixed at "1" and "0". Only locale, location and weather
        // vary.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("locale", locale);
        params.put("location", location);
        params.put("weather", weather);
        params.put("vehicle_limits", "1");
        params.put("format", "0");
        sendRequest(NetHelper.HttpType.GET, "living/discover", params, listener);
    }

    /**
     * 获取广告位
     */
    public void getAds(String poiType, String poiUuid, String type, NetResultListener listener) {
        // Ad slots for a POI. All three values are sent as given, even null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("poi_type", poiType);
        params.put("poi_uuid", poiUuid);
        params.put("type", type);

        sendRequest(HttpType.GET, "ad/pull", params, listener);
    }

    /**
     * An unsigned GET to any URL. The callback receives result.responseBody as is, without the
     * code-1001 check.
     */
    public void fetchRaw(final String url, final BytesCallback callback) {

        NetClient.create(new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                callback.onBytesResult(result.responseBody);
            }
        }).getRequest(url);
    }

    /**
     * Fuel economy, optionally for one plate. position and type are not sent.
     */
    public void getFuelEconomy(String plate, String position, String type, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        if (!StringUtils.isEmpty(plate)) {
            params.put("plate", plate);
        }
        sendRequest(NetHelper.HttpType.GET, "driving/fuel/economy", params, new
                NetResultListener() {
                    @Override
                    public void onResult(NetResult result) {
                        int code = result.code;
                        if (code == 1001) {
                            DrivingRefuelEconomy drivingRefuelEconomy = JsonUtil.fromJson(result
                                    .result, DrivingRefuelEconomy
                                    .class);
                            notifySuccess(drivingRefuelEconomy);
                        } else {
                            notifyError(code, result.message);
                        }
                    }
                });
    }

    /**
     * Checks a plate with platform 1. Park uuid and area are added only when not blank.
     */
    public void checkParkingArea(String parkUuid, String plate, String area, NetResultListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();

        if (!StringUtils.isBlank(parkUuid)) {
            params.put("park_uuid", parkUuid);
        }

        params.put("plate", plate);
        params.put("platform", (short) 1);

        if (!StringUtils.isBlank(area)) {
            params.put("area", area);
        }

        sendRequest(NetHelper.HttpType.GET, "parking/check", params
                , listener);
    }

    /**
     * Goes through getWithParams, so the locations string is sent unsigned and without the
     * connectivity check.
     */
    public void sendLocations(String url, String locations, NetResultCallback callback) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("locations", locations);
        getWithParams(url, params, callback);
    }

    /**
     * Same as create: a new instance on every call.
     */
    public static NetHelper getInstance(Context context) {
        return new NetHelper(context);
    }

    public static NetHelper instance(Context context) {
        return new NetHelper(context);
    }

    /**
     * Adds nothing to NetResultListener. It is just another name for it.
     */
    public interface OnResultListener extends NetResultListener {
    }

    /**
     * Receiver used by requestRecords.
     */
    public interface HttpRequestListener {
        void reqCompleted(BeanResult result);
    }

    /**
     * Alias for getBonusEvents, so the callback runs directly from the network listener.
     */
    public void getNotices(BeanCallback callback) {
        getBonusEvents(callback);
    }

    /**
     * Alias for getParkNotices.
     */
    public void getNotices(String uuid, String types, int activatedCard, BeanCallback callback) {
        getParkNotices(uuid, types, activatedCard, callback);
    }

    /**
     * Alias for getArticleList.
     */
    public void getArticles(long timestamp, short before, int size, BeanCallback callback) {
        getArticleList(timestamp, before, size, callback);
    }

    /**
     * Alias for getRewardInfo. The counts arrive as a JSONObject.
     */
    public void getUnreadCount(BeanCallback callback) {
        getRewardInfo(callback);
    }

    /**
     * Alias for getMonthCardTrade. paySerial becomes pay_serial when not blank.
     */
    public void getMonthCardTradeDetail(String number, String serial, String paySerial, short type, NetResultListener listener) {
        getMonthCardTrade(number, serial, paySerial, type, listener);
    }

    /**
     * Alias for getWalletTrades.
     */
    public void requestWalletTrades(String filter, int index, int size, BeanCallback callback) {
        getWalletTrades(filter, index, size, callback);
    }

    /**
     * Alias for getUniformBalance.
     */
    public void requestUniformBalance(BeanCallback callback) {
        getUniformBalance(callback);
    }

    /**
     * Wraps the listener in a BeanCallback. getRewardTrades stores that wrapper, so the result
     * still passes through ResultHandler before reqCompleted runs.
     */
    public void requestRecords(String filter, int index, int size, final HttpRequestListener listener) {
        getRewardTrades(filter, index, size, new BeanCallback() {
            @Override
            public void onBeanResult(BeanResult result) {
                listener.reqCompleted(result);
            }
        });
    }

    /**
     * Same path as getAutopayChannels with the business fixed to the parking cashier key. The body
     * is parsed as PaymentWay.
     */
    public void requestPaymentWays(BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("business", "car:parking:cashier");
        sendRequest(HttpType.GET, "autopay/channels", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                if (result.code == 1001) {
                    notifySuccess(JsonUtil.fromJsonArray(result.result, PaymentWay.class));
                } else {
                    notifyError(result.code, result.message);
                }
            }
        });
    }

    /**
     * The plate list is sent as one JSON array string. Results are parsed as ParkInfo rather than
     * the ParkingCar used by getParkingEnters.
     */
    public void requestParkInfos(List<String> plates, BeanCallback callback) {
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("plates", JSON.toJSONString(plates));
        sendRequest(HttpType.GET, "parking/enters", params, new NetResultListener() {
            @Override
            public void onResult(NetResult result) {
                if (result.code == 1001) {
                    notifySuccess(JsonUtil.fromJsonArray(result.result, ParkInfo.class));
                } else {
                    notifyError(result.code, result.message);
                }
            }
        });
    }

    // Delivers queued results (101 success, 102 error) to the current callback
    class ResultHandler extends Handler {
        /**
         * Any other message code is ignored. An error gives the callback null data with the code
         * and text from the Bundle.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what != 101) {
                if (what == 102) {
                    Bundle bundle = (Bundle) msg.obj;
                    int code = bundle.getInt("error_code");
                    String message = bundle.getString("message");
                    callback.onBeanResult(new BeanResult(code, message, null));
                }
            } else {
                // Success always reports code 1001 with a fixed message, whatever the server sent,
                // and passes the posted object as data.
                callback.onBeanResult(new BeanResult(1001, "数据获取成功", msg.obj));
            }
        }
    }
}

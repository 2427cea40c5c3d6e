package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.count;
import static com.elmetia.pp.activities.ScreenTestSupport.row;
import static com.elmetia.pp.activities.ScreenTestSupport.text;
import static com.elmetia.pp.activities.ScreenTestSupport.waitUntil;
import static com.elmetia.pp.activities.ScreenTestSupport.useServerConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.views.CustomListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Articles, messages, feedback and settings screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private static final String MOBILE = "13800000019";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void readTheSchema() {
        // The schema is loaded first, as in the account tests.
        Robolectric.buildActivity(WelcomeActivity.class).get().loadSqlStatements();
    }

    @Test
    public void provincePickerReturnsTheChosenPrefix() {
        PlaceAbbrActivity a = Robolectric.buildActivity(PlaceAbbrActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gv_placeAbbr);
        String[] provinces = a.getResources().getStringArray(R.array.provinces);
        // The first click uses the position of "粤" in the provinces array.
        int yue = java.util.Arrays.asList(provinces).indexOf("粤");
        grid.performItemClick(null, yue, yue);
        // The expected result 粤B means position 1 of the grid after the first pick is the letter
        // B.
        grid.performItemClick(null, 1, 1);
        // The picker finishes with result code 3001 and the combined prefix in ext_normal1.
        assertEquals(3001, shadowOf(a).getResultCode());
        assertEquals("粤B", shadowOf(a).getResultIntent().getStringExtra("ext_normal1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreShowsTheVersionAndOpensAbout() {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The version row shows the app's version name.
        assertEquals(common.device.util.NetworkUtils.getVersionName(a), text(a.findViewById(R.id.item_version), R.id.item_status));
        a.findViewById(R.id.item_about).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals(about.getString(R.string.pp_about_title), about.titleText.getText().toString());
        // The permission is granted so the phone click can issue ACTION_CALL.
        shadowOf(about.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI is built from the number resource.
        assertEquals("tel:" + about.getString(R.string.pp_about_tel_number), call.getDataString());
    }

    @Test
    public void reporterPageShowsLevelSharesAndLikersAndListsTheShares() throws InterruptedException {
        ZanActivity a = Robolectric.buildActivity(ZanActivity.class, new Intent().putExtra("ext_normal1", "点赞详情")
                .putExtra("ext_normal2", "900001").putExtra("ext_normal3", "车友阿明")).setup().get();
        CustomListView list = a.findViewById(R.id.listview);
        // the driver's points and level, the share count, the like count, then the two likers
        waitUntil(() -> count(list) == 5);
        // Row 0 holds the points, row 1 the share count, row 2 the like count and row 3 the first
        // liker.
        assertEquals("积分:1260", text(row(list, 0), R.id.tv_totalValue));
        assertEquals("2次", text(row(list, 1), R.id.tv_shareCount));
        assertEquals("小陈", text(row(list, 3), R.id.tv_name));
        // Clicking the share-count row opens the share list.
        row(list, 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), next.getComponent().getClassName());
        ShareListActivity shares = Robolectric.buildActivity(ShareListActivity.class, next).setup().get();
        CustomListView records = shares.findViewById(R.id.listview);
        waitUntil(() -> count(records) == 2);
    }

    @Test
    public void articlesListAndOpen() throws InterruptedException {
        ParkingBaikeActivity a = Robolectric.buildActivity(ParkingBaikeActivity.class).setup().get();
        CustomListView list = a.findViewById(R.id.listview);
        waitUntil(() -> count(list) == 3);
        JSONArray articles = backend.server.data().getJSONArray("articles");
        // The list's first row is the seed's last article.
        assertEquals(((JSONObject) articles.get(2)).getString("title"), text(row(list, 0), R.id.tv_title));
        row(list, 0).findViewById(R.id.rl_superImageText).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewWithShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((JSONObject) articles.get(2)).getString("title"), next.getStringExtra("ext_normal2"));

        // Signing in only now means the list above worked while signed out, while the like below
        // is made as this user.
        backend.signIn(MOBILE, "abc123");
        WebViewWithShareActivity page = Robolectric.buildActivity(WebViewWithShareActivity.class, next).setup().get();
        JSONObject article = (JSONObject) articles.get(2);
        WebView web = page.findViewById(R.id.webview);
        // The page loads the article's detail_url.
        waitUntil(() -> article.getString("detail_url").equals(shadowOf(web).getLastLoadedUrl()));
        // The thumb bar is only checked after onPageFinished has run.
        finishPageLoad(web);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_article_thumb).getVisibility());
        page.findViewById(R.id.iv_article_thumb).performClick();
        // The like is recorded in the article's thumbs on the server, and the counter then shows
        // 1.
        waitUntil(() -> article.getJSONArray("thumbs") != null && article.getJSONArray("thumbs").size() == 1);
        waitUntil(() -> "1".equals(text(page.getWindow().getDecorView(), R.id.tv_article_thumb_num)));
    }

    @Test
    public void certificateErrorShowsTheWarningWithTheHost() {
        Intent intent = new Intent().putExtra("ext_normal1", "https://pay.carpark.example/page").putExtra("ext_normal2", "停车百科");
        WebWithShareActivity a = Robolectric.buildActivity(WebWithShareActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.webview);
        // Calls the client's onReceivedSslError with an untrusted-certificate error for the page's
        // own URL.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new android.webkit.SslErrorHandler(),
                new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://pay.carpark.example/page"));
        // The warning names the page's host in double quotes.
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_message).contains("\"pay.carpark.example\""));
    }

    /** What the web view does when its page has loaded: it tells the page's client. */
    private static void finishPageLoad(WebView web) {
        // Passes the last loaded URL to the client, then runs the UI work that call queued.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() throws InterruptedException {
        backend.signIn(MOBILE, "abc123");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.ll_bottom).findViewById(R.id.tv_content).performClick();
        // The input popup lives in the private field inputPopup, hence the reflection.
        PopupWindow popup = ReflectionHelpers.getField(a, "inputPopup");
        EditText input = popup.getContentView().findViewById(R.id.edt_content);
        JSONArray chat = backend.server.user(MOBILE).getJSONArray("feedbacks");
        // A missing feedbacks array counts as zero entries.
        int before = chat == null ? 0 : chat.size();
        // A message of spaces only must not reach the server.
        input.setText("   ");
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        ShadowLooper.idleMainLooper();
        // The sleep gives any request time to arrive, and the second idle delivers its answer.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        JSONArray after = backend.server.user(MOBILE).getJSONArray("feedbacks");
        assertEquals(before, after == null ? 0 : after.size());

        input.setText("出口的抬杆太慢了");
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> rowShows(list, "出口的抬杆太慢了"));

        // support answers on the server; the chat shows the answer when it is opened again
        JSONObject reply = new JSONObject();
        reply.put("id", System.currentTimeMillis() + 1000);
        reply.put("message", "已通知车场调整抬杆速度");
        reply.put("type", "text");
        reply.put("question", 0);
        // The reply is added straight to the server's data, so only a freshly opened screen
        // fetching again can show it.
        backend.server.user(MOBILE).getJSONArray("feedbacks").add(reply);
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.listview);
        waitUntil(() -> rowShows(list2, "出口的抬杆太慢了") && rowShows(list2, "已通知车场调整抬杆速度"));
    }

    private static boolean rowShows(ListView list, String message) {
        // Scans every row for the text as a substring of tv_content.
        for (int i = 0; i < count(list); i++)
            if (text(row(list, i), R.id.tv_content).contains(message))
                return true;
        return false;
    }

    @Test
    public void messageCentreListsTheServersMessagesAndMarksThemRead() throws InterruptedException {
        backend.signIn(MOBILE, "abc123");
        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        long newest = 0;
        int notices = 0;
        // Counts messages of category 0 and keeps the newest publish_timestamp among them.
        for (Object o : backend.server.data().getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("category") == 0) {
                notices++;
                newest = Math.max(newest, m.getLongValue("publish_timestamp"));
            }
        }
        ListView list = a.findViewById(R.id.listview);
        // Final copies for the lambdas.
        final int expectedCount = notices;
        waitUntil(() -> count(list) == expectedCount);
        final long expected = newest;
        // Opening the centre must store that newest timestamp as the user's message_read.
        waitUntil(() -> backend.server.user(MOBILE).getLongValue("message_read") == expected);
    }

    @Test
    public void articleCommentAppears() throws InterruptedException {
        backend.signIn(MOBILE, "abc123");
        // The test then watches the seed's second article and waits for its display field to
        // become 1.
        Intent intent = new Intent().putExtra("ext_normal6", 2);
        WebViewWithShareActivity a = Robolectric.buildActivity(WebViewWithShareActivity.class, intent).setup().get();
        JSONObject article = (JSONObject) backend.server.data().getJSONArray("articles").get(1);
        waitUntil(() -> article.getIntValue("display") == 1);
        ShadowLooper.idleMainLooper();

        a.findViewById(R.id.tv_comment).performClick();
        // The comment popup lives in the private field commentDialog.
        PopupWindow popup = ReflectionHelpers.getField(a, "commentDialog");
        ((EditText) popup.getContentView().findViewById(R.id.edt_content)).setText("写得很实用");
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        ListView comments = a.findViewById(R.id.listview);
        // The new comment shows as the only row, and the counter reads 1.
        waitUntil(() -> count(comments) == 1 && "写得很实用".equals(text(row(comments, 0), R.id.tv_content)));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_comments_num));
    }

    @Test
    public void finishedPageRunsThePageScriptAndItsBridgeOpensTheImageViewer() throws InterruptedException {
        useServerConfig();
        Intent intent = new Intent().putExtra("ext_normal1", com.elmetia.pp.AppConfig.apiBaseUrl + "article/page?id=1").putExtra("ext_normal2", "停车百科");
        WebWithShareActivity a = Robolectric.buildActivity(WebWithShareActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.webview);
        finishPageLoad(web);
        // After the page finishes, the last loaded URL is a javascript: script that embeds the
        // shared_jsapi_url in quotes, and that URL must point at the test server.
        String script = shadowOf(web).getLastLoadedUrl(), jsapi = backend.server.data().getJSONObject("config").getString("shared_jsapi_url");
        // The script is the assertion message, so a failure prints it.
        assertTrue(script, jsapi.startsWith(backend.server.baseUrl()) && script.startsWith("javascript:") && script.contains("'" + jsapi + "'"));
        // The bridge is registered under "webPagelistener" and is a WebBridge.
        Object bridge = shadowOf(web).getJavascriptInterface("webPagelistener");
        String[] urls = {"http://127.0.0.1/a.png", "http://127.0.0.1/b.gif"};
        ((com.elmetia.pp.util.WebBridge) bridge).openImage(urls, 1);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowWebImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("http://127.0.0.1/b.gif", next.getStringArrayExtra("image_urls")[1]);
    }
}

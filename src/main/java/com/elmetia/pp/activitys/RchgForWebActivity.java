/*
 * Shows a recharge page, supplied as HTML in the launching intent, in a WebView with JavaScript on
 * and caching off. When the page navigates to a link whose URL does not start with http, it moves
 * to the recharge result screen. The result intent is built up front with the value from
 * ext_normal3. The two static client classes hold a reference to the activity so they can start
 * that intent and update the header title.
 */
package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmetia.pp.R;
import com.elmetia.pp.activities.BaseActivity;
import com.elmetia.pp.activities.RchgResultActivity;

public class RchgForWebActivity extends BaseActivity
{

    private String rechargeType;
    String        sourceTag;
    private String  htmlData;
    WebView webView;
    Intent  resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rchg_for_web);
        Intent sourceIntent = getIntent();
        // ext_normal1 is the page markup itself, not an address; loadData renders it as UTF-8
        // HTML.
        htmlData = sourceIntent.getStringExtra("ext_normal1");
        rechargeType = sourceIntent.getStringExtra("ext_normal2");
        sourceTag = sourceIntent.getStringExtra("ext_normal4");
        resultIntent = new Intent(this, RchgResultActivity.class);
        // Forwarded as ext_normal1 of the result intent, and 0 when the extra is absent.
        resultIntent.putExtra("ext_normal1",
                sourceIntent.getIntExtra("ext_normal3", 0));
        initHeader();
        titleText.setText(rechargeType.equals("") ? "" : ((rechargeType
                .equals("") ? ""
                : ((rechargeType.equals("")) ? "" : ""))));
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new RchgWebViewClient(this));
        webView.setWebChromeClient(new RchgWebChromeClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();
        webView.loadData(htmlData, "text/html", "utf-8");
    }

    @Override
    public void onDestroy()
    {
        // The WebView is removed from its parent and its children before destroy, and all of this
        // runs before super.onDestroy.
        if (webView != null)
        {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        webView.freeMemory();
    }

    private static class RchgWebViewClient extends WebViewClient
    {
        private final RchgForWebActivity activity;

        RchgWebViewClient(RchgForWebActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Any URL starting with http, https included, stays inside the WebView; any other URL
            // starts the result intent and closes this screen.
            if (url.startsWith("http"))
            {
                return false;
            }
            // 充值页面结束，转到充值结果页
            activity.startActivity(activity.resultIntent);
            activity.finish();
            return true;
        }
    }

    private static class RchgWebChromeClient extends WebChromeClient
    {
        private final RchgForWebActivity activity;

        RchgWebChromeClient(RchgForWebActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            // The page's title replaces the header text that onCreate set.
            activity.titleText.setText(title);
        }
    }
}

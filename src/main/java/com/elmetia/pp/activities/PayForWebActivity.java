/*
 * Hosts a payment page in a WebView, loading it either from a URL or from raw HTML passed in the
 * launching Intent. Navigations go through PayWebViewClient, which matches known payment, recharge
 * and renewal result URLs. Each matched result either opens a result screen built on resultIntent
 * or returns data to the caller through setResult. onCreate must fill payUrl, channelCode and
 * resultIntent before initView, because the client and loadPayUrl read them.
 */
package com.elmetia.pp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.R;

import android.net.http.SslError;

public class PayForWebActivity extends BaseActivity {

    private WebView webView;
    private String payUrl;
    private String channelCode;
    /**
     * Built in onCreate with extras forwarded from the launching Intent, then retargeted to a
     * result activity once the page reaches a payment or renewal end URL.
     */
    private Intent resultIntent;
    private String orderNo;
    private int sourceType;

    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress is multiplied by 1000 before it is passed to the window, so 50 becomes
            // 50000.
            PayForWebActivity.this.setProgress(newProgress * 1000);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Confirming at once and returning true means no alert dialog is shown, and script
            // waiting on the alert continues.
            result.confirm();
            return true;// 返回true，不执行系统对话框
        }
    }

    class PayWebViewClient extends WebViewClient {
        String pendingUrl = "";

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reaching this prefix closes the screen without showing the loading indicator.
            if (url.startsWith("http://wallet.carpark.example/entrust/success.php")) {
                finish();

            } else {
                super.onPageStarted(view, url, favicon);
                // The indicator shown here is dismissed in onPageFinished, so each started page is
                // paired with one finished page.
                showLoading(R.string.wait);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showToastText("Sorry! " + description);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("shouldOverrideUrlLoading=" + url);
            // Returns true on every path, so the WebView never navigates by itself: a matched URL
            // is handled natively and any other URL is loaded again through loadUrl in this same
            // view.
            if (url.startsWith("http://www.carpark.example/api/parking/pay/success.php")
                    || url.startsWith("https://www.carpark.example/api/parking/pay/success.php")
                    || url.startsWith("http://www.carpark.example/api/parking/pay/abandon.php")
                    || url.startsWith("https://www.carpark.example/api/parking/pay/abandon.php")) {
                // Closes the order screen behind this one, then opens PayResultActivity with the
                // forwarded extras plus a flag. For example, ".../pay/abandon.php?id=3" sets the
                // flag to -1, and either scheme of success.php sets it to 1.
                ActivityStack.getInstance().finishActivity(OrderActivity.class);
                resultIntent.setClass(PayForWebActivity.this, PayResultActivity.class);
                resultIntent.putExtra("ext_normal3", url.contains("http://www.carpark.example/api/parking/pay/success.php") || url.contains("https://www.carpark.example/api/parking/pay/success.php") ? 1 : -1);
                startIntent(resultIntent, true);
            } else if (url.startsWith("http://wallet.carpark.example/recharge/result/success.php")
                      || url.startsWith("https://wallet.carpark.example/recharge/result/success.php")
                      || url.startsWith("http://wallet.carpark.example/recharge/result/abandon.php")
                      || url.startsWith("https://wallet.carpark.example/recharge/result/abandon.php")) {
                // A recharge result goes back to the caller with sourceType, a boolean that is
                // true only for the success.php prefixes, and orderNo, all under result code 1000.
                Intent i = new Intent();
                i.putExtra("ext_normal1", sourceType);
                i.putExtra("ext_normal2",
                           url.startsWith("http://wallet.carpark.example/recharge/result/success.php")
                           || url.startsWith("https://wallet.carpark.example/recharge/result/success.php")); //是否充值成功
                i.putExtra("ext_normal4", orderNo);
                setResult(1000, i);
                finish();
            } else if (url.startsWith("http://www.carpark.example/api/parking/vip/renewal/success.php")
                       || url.startsWith("http://www.carpark.example/api/parking/vip/renewal/abandon.php")) {
                ActivityStack.getInstance().finishActivity(MonthCardRchgActivity.class);
                resultIntent.setClass(PayForWebActivity.this, MonthCardRchgResultActivity.class);
                startIntent(resultIntent, true);
            } else if (url.startsWith("http://wallet.carpark.example/entrust/success.php")) {
                finish();
            } else {
                webView.loadUrl(url);
            }
            return true;
        }

    }

    private void initView() {
        initHeader();
        titleText.setText(channelName());

        webView = (WebView) findViewById(R.id.webview);
        // On API 11 to 16 the platform WebView registers these three JavaScript interfaces itself.
        // They are removed before JavaScript is enabled further down, so page script cannot call
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            && Build.VERSION.SDK_INT < 17) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        // 去掉滚动条
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);// 可以保存数据
        webView.getSettings().setDefaultTextEncodingName("utf-8"); // 设置默认的文本编码名称
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Runs after the clients and settings are set, so the first page load already uses them.
        loadPayUrl();
    }

    private void loadPayUrl() {
        // Anything that does not begin with "http" is treated as an HTML document. For example, an
        // auto-submitting "<form ...>" string is rendered directly with loadData.
        if (payUrl.startsWith("http")) {
            webView.loadUrl(payUrl);
        } else {
            webView.loadData(payUrl, "text/html", "utf-8");
        }
    }

    private String channelName() {
        // An unknown code leaves the title empty; codes 100005 and 100006 share one title.
        String name = "";
        if (channelCode.equals("100001")) {
            name = "支付宝网页";
        } else if (channelCode.equals("100003")) {
            name = "百度钱包";
        } else if (channelCode.equals("100004")) {
            name = "财付通";
        } else if (channelCode.equals("100005") || channelCode.equals("100006")) {
            name = "银联支付";
        } else if (channelCode.equals("500001")) {
            name = "一网通支付";
        } else if (channelCode.equals("500004")) {
            name = "壹钱包";
        } else if (channelCode.equals("300003")) {
            name = "中国银联";
        } else if (channelCode.equals("500006")) {
            name = "快E付";
        }
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_for_pay);
        setPageTag("PayForWebActivity");
        resultIntent = new Intent();

        Intent intent = getIntent();
        // payValue defaults to 0 when the launcher did not supply it.
        resultIntent.putExtra("payValue", intent.getIntExtra("payValue", 0));

        payUrl = intent.getStringExtra("ext_normal1");
        channelCode = intent.getStringExtra("ext_normal2");
        orderNo = intent.getStringExtra("ext_normal4");
        sourceType = intent.getIntExtra("ext_normal6", 0);
        resultIntent.putExtra("ext_normal1", intent.getStringExtra("ext_normal3"));
        resultIntent.putExtra("ext_normal2", intent.getIntExtra("ext_normal4", 0));
        resultIntent.putExtra("from", intent.getStringExtra("from"));
        initView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before destroy() is called, because a WebView
            // should not be destroyed while it is still attached.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.freeMemory();
    }
}

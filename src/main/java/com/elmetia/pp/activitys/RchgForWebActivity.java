package com.elmetia.pp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elmetia.pp.R;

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
        htmlData = sourceIntent.getStringExtra("ext_normal1");
        rechargeType = sourceIntent.getStringExtra("ext_normal2");
        sourceTag = sourceIntent.getStringExtra("ext_normal4");
        resultIntent = new Intent(this, RchgResultActivity.class);
        resultIntent.putExtra("ext_normal1",
                sourceIntent.getIntExtra("ext_normal3", 0));
        initViews();
        titleView.setText(rechargeType.equals("") ? "" : ((rechargeType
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
}

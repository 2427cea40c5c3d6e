/*
 * Displays the terms page in a WebView with caching off and cookies accepted, frees WebView memory
 * when the activity stops, and tears the WebView down when the activity is destroyed.
 */
package com.elmetia.pp.activitys;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elmetia.pp.R;

/**
 * 协议
 * 
 * 
 */
public class AgreementActivity extends BaseActivity
{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_agreement);
		this.initViews();
		this.titleView.setText(getString(R.string.agreement_title));
		this.webView = (WebView) findViewById(R.id.WebView1);
		WebSettings settings = this.webView.getSettings();
		settings.setBuiltInZoomControls(false);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		CookieManager.getInstance().setAcceptCookie(true);
		// LOAD_NO_CACHE makes each opening fetch the page from the network instead of reusing a
		// cached copy.
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.webView.requestFocus();
		this.webView.loadUrl("http://www.app-site.example/terms.html");
	}

	@Override
	public void onDestroy()
	{
		if (this.webView != null)
		{
			// The WebView is detached from its parent before removeAllViews and destroy, so the
			// layout no longer holds a destroyed view.
			ViewGroup parent = (ViewGroup) this.webView.getParent();
			if (parent != null)
			{
				parent.removeView(this.webView);
			}
			this.webView.removeAllViews();
			this.webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		this.webView.freeMemory();
	}
}

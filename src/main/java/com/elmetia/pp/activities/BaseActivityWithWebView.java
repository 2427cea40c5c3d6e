/*
 * Hosts a ProgressWebView for subclasses that supply the layout. It configures the view in
 * initView and sends every navigation through webViewClient: http(s) pages load in place, while
 * custom schemes from string resources open login, add an authorization code to a redirect, toggle
 * the share button, place an order, finish the activity, or hand off to another app. currentUrl,
 * urlHistory and touchNavigated together keep a manual back-stack, which the back and left buttons
 * replay. Login results return with request code 2001 and file-chooser results with 100 or 2. Page
 * heights reach the subclass's adjustWebViewHeight through message 1000. initView must run before
 * any load, because it assigns webView and the error views.
 */
package com.elmetia.pp.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.callbacks.OrderCallback;
import com.elmetia.pp.ActivityStack;
import com.elmetia.pp.helpers.ImagePicker;
import com.elmetia.pp.helpers.NetHelper;
import com.elmetia.pp.helpers.ServiceHelper;
import com.elmetia.pp.managers.OrderManager;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.OrderResult;
import com.elmetia.pp.models.Update;
import com.elmetia.pp.services.UpdateService;
import com.elmetia.pp.util.ApkInstaller;
import com.elmetia.pp.util.DesUtils;
import com.elmetia.pp.util.IntentUtils;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.UiUtils;
import com.elmetia.pp.util.WebBridge;
import com.elmetia.pp.views.ProgressWebView;

import common.collection.util.CollectionUtils;
import common.device.util.NetworkUtils;
import lib.log.util.LogUtils;
import lib.text.util.StringUtils;
import common.text.util.UrlEncoder;
import android.net.http.SslError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页视图基类<br/>
 * 本基类封装webView，但并没有提供该视图的布局界面，其布局交由子类负责提供。<br/>
 * 本基类提供了有关页面加载的过程方法
 */
public abstract class BaseActivityWithWebView extends BaseActivityWithShare implements WebBridge.WebCallback {
	
	/**
	 * 网页视图
	 */
	protected ProgressWebView webView;
	
	/**
	 * 页面加载的根地址
	 */
	protected String originUrl;

	/**
	 * 当前页面URL
	 */
	protected String currentUrl;

	/**
	 * 启动时传入的页面标题
	 */
	protected String startUrl;

	/**
	 * 页面标题
	 */
	protected String pageTitle;

	/**
	 * 网页传回的分享内容
	 */
	protected String shareUrl;

	/**
	 * 网页传回的社会化分享内容
	 */
	protected String socialShareUrl;

	/**
	 * 发生网页加载错误的URL
	 */
	protected String errorUrl;

	/**
	 * 是否正在执行错误重新载入
	 */
	protected boolean isErrorReload;

	/**
	 * 是否正在执行直接载入
	 */
	protected boolean isDirectLoad;

	/**
	 * 未登录或登录过期跳转至登录页面时保存原始url
	 */
	private String redirectUrl;

	/**
	 * web内容windows.loadurl实际载入的地址
	 */
	private String loadedUrl;
	
	// 错误结构
	protected RelativeLayout messageLayout;
	/**
	 * refreshButton's click action is rewired for each error: reloadPage after an SSL error,
	 * reloadErrorPage after a network error, checkForUpdate after an unsupported scheme.
	 */
	protected TextView messageText, refreshButton;
	protected ImageView messageIcon;

	/**
	 * 用于在 {@link BaseActivityWithWebView#webViewClient} 中得知是否重载同一页面
	 */
	public boolean reloadSameUrl = false;

	/**
	 * 是否登陆成功，用于获得登陆结果
	 */
	private boolean loginSucceeded = true;

	// 文件选择回调
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Only one chooser callback is held at a time; onShowFileChooser answers any pending one with
	 * null before replacing it.
	 */
	public ValueCallback<Uri[]> uploadMessageArray;

	/**
	 * 网页历史地址，用于后退
	 */
	private List<String> urlHistory = new ArrayList<String>();
	/**
	 * Set by the touch listener when currentUrl is not yet the last history entry.
	 * shouldOverrideUrlLoading reads it and always clears it, so only a navigation that follows a
	 * touch pushes currentUrl onto urlHistory.
	 */
	private boolean touchNavigated = false;
	
	/**
	 * javascript桥接
	 */
	protected WebBridge jsBridge;
	/**
	 * javascript获取页面高度桥接
	 */
	WebContentHeightBridge contentHeightBridge = new WebContentHeightBridge();

	/**
	 * 网页内容高度
	 */
	private int webViewHeight = 0;
	
	/**
	 * Exposed to page scripts as "mobile" and also called directly from onPageFinished. The
	 * measured height goes to the UI side as message 1000 on msgHandler, which handleMsg turns
	 * into adjustWebViewHeight.
	 */
	private class WebContentHeightBridge {
		@JavascriptInterface
	    public void onGetWebContentHeight() {
	        // Any exception is only printed; if it happens before the message is sent,
	        // adjustWebViewHeight is not called for this attempt.
	        try {
	            webView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
	            webViewHeight = webView.getMeasuredHeight();
	            float scale = webView.getScale();
	            // Divides by the zoom scale to get page units, e.g. a measured 2400 px at scale
	            // 3.0 gives 800.
	            webViewHeight = (int) (webViewHeight / scale);
	            msgHandler.obtainMessage(1000).sendToTarget();
                LogUtils.info("layoutParams.height=" + webViewHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Only when no title was passed at launch (startUrl holds that launch title) does a received
	 * page title replace pageTitle; the WebView's not-found title becomes a fixed error title.
	 */
	ProgressWebView.TitleCallback progressCallback = new ProgressWebView.TitleCallback() {
		@Override
		public void onTitleReceived(String title) {
			if (StringUtils.isEmpty(startUrl)) {
				if(title.equals("找不到网页")){
					pageTitle = "网页错误";
				} else {
					pageTitle = title;
				}
			}
		}
	};
	
	/**
	 * Set only in onReceivedSslError and never cleared within this class. While it is true,
	 * onPageFinished stops early and shouldOverrideUrlLoading blocks every navigation.
	 */
	boolean sslErrorOccurred = false;

	/**
	 * 网页加载事件
	 */
	WebViewClient webViewClient = new WebViewClient() {

		/**
		 * 根据url参数enable判断是否显示分享按钮
		 */
		private boolean isShareEnabled(String url) {
			// True only when the query has enable=1, e.g. "...?enable=1" gives true, while
			// "enable=0", an empty value or no query gives false.
			boolean ret = false;
			Map<String, String> args = StringUtils.parseQuery(url);
			if(args!=null&&args.size()>0){
				String share_enable = args.get("enable");
				if(StringUtils.isEmpty(share_enable)){
					ret = false;
				}else {
					ret = share_enable.equals("1");
				}
			}
			return ret;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			LogUtils.debug("onPageFinished", "url=" + url);
			// The spinner is dismissed before the SSL check, so it also goes away on a page
			// blocked by a certificate error.
			dismissLoading();
			if(sslErrorOccurred){
				return;
			}
			// 获得网页标题
			if (!StringUtils.isBlank(view.getTitle())) {
				pageTitle = view.getTitle();
			}
			// The exit button appears only when urlHistory has entries, so the user can leave
			// without stepping back through each page.
			exitButton.setVisibility(CollectionUtils.isEmpty(urlHistory) ? View.GONE : View.VISIBLE);
			// After a history step (isDirectLoad) or an error reload of an http(s) URL, the
			// WebView is shown again and the error layout hidden after one second. onReceivedError
			// clears both flags, so a failed load does not un-hide the error.
			if (isDirectLoad || (isErrorReload && (url.startsWith(getString(R.string.pp_schema_for_http)) || url.startsWith(getString(R.string.pp_schema_for_https))))) {
				msgHandler.postDelayed(new Runnable() {
					public void run() {
						webView.setVisibility(View.VISIBLE);
						messageLayout.setVisibility(View.GONE);
					}
				}, 1000);
			}

			// currentUrl is updated before the height, script and subclass hooks run, so
			// onPageLoaded sees the finished page's URL.
			currentUrl = url;
			contentHeightBridge.onGetWebContentHeight();
			injectPageScript();
			onPageLoaded();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.info("onPageStarted url=" + url);
		}

		@TargetApi(14)
	    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// The default WebViewClient handling cancels the load; the rest only builds the error
			// screen.
			super.onReceivedSslError(webView, sslErrorHandler, sslError);
			sslErrorOccurred = true;
			refreshButton.setText("点此重新刷新");
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadPage();
				}
			});
			try {
				// The message names the host from the failing URL; a URL that cannot be parsed
				// falls back to the same text without a host.
				showErrorMessage("此服务器的证书无效。您可能正在连接到一个伪装成\""
						+ new java.net.URL(sslError.getUrl()).getHost() + "\"的服务器，这会威胁到您的机密信息的安全。");
			} catch (MalformedURLException e) {
				showErrorMessage("此服务器的证书无效。您可能正在连接到一个伪装的服务器，这会威胁到您的机密信息的安全。");
			}
	    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.info("errorCode=" + errorCode+";description=" + description+"failingUrl" + failingUrl);
			// Only http/https failures show the error layout; failures on other schemes are logged
			// and ignored. errorUrl is kept so reloadErrorPage can retry it.
			if (failingUrl.startsWith("http://") || failingUrl.startsWith("https://")) {
				errorUrl = failingUrl;
				isErrorReload = false;
				isDirectLoad = false;
				showErrorMessageOnLoad(getString(R.string.pp_net_error));
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.info("shouldOverrideUrlLoading");
			LogUtils.info("url："+url);
			// Once an SSL error has happened, every link is consumed here and never loaded.
			if(sslErrorOccurred){
				return true;
			}
			// History bookkeeping runs before scheme dispatch. If the last entry already equals
			// currentUrl, nothing is pushed, which avoids duplicates. Otherwise currentUrl is
			// pushed only after a touch, and only if both the current and the target URLs start
			// with the http or https resource prefixes. Example: history [A], current B, the user
			// taps a link to C; B is pushed, giving [A, B].
			if (!urlHistory.isEmpty()
					&& urlHistory.get(urlHistory.size() - 1).equals(currentUrl)) {
				touchNavigated = false;
			} else {
				if (touchNavigated && currentUrl != null) {
					if (currentUrl.startsWith(getString(R.string.pp_schema_for_http)) || currentUrl.startsWith(getString(R.string.pp_schema_for_https))) {
						if (url.startsWith(getString(R.string.pp_schema_for_http)) || url.startsWith(getString(R.string.pp_schema_for_https))) {
							urlHistory.add(currentUrl);
						}
					}
				}
				touchNavigated = false;
			}

			if (url.startsWith(getString(R.string.pp_schema_for_auth))) { // 授权请求
				Map<String, String> args = StringUtils.parseQuery(url);
				redirectUrl = args.get("redirect_uri");
				String state = args.get("state");
				String scope = args.get("scope");
				Map<String, String> redirectParams = new HashMap<String, String>();
				String token = AppApplication.getInstance().dataCacheManager.getUser().getToken();
				LogUtils.info("token present=" + !StringUtils.isEmpty(token));
				redirectParams.put("state", StringUtils.orDefault(state, ""));
				redirectParams.put("scope", StringUtils.orDefault(scope, ""));
				redirectParams.put("code", StringUtils.isEmpty(token)?"":DesUtils.encrypt(token, "DES_KEY_PLACEHOLDER"));
				redirectUrl += (redirectUrl.contains("?") ? "&" : "?")
						+ UrlEncoder.toQueryString(redirectParams);
				// Without a token the login screen opens with request 2001. onActivityResult then
				// loads originUrl after a successful login, or this saved redirectUrl otherwise.
				if (StringUtils.isEmpty(token)) {
					dismissLoading();
					startActivityForResult(new Intent(BaseActivityWithWebView.this, LoginActivity.class), 2001);
				} else {
					webView.loadUrl(redirectUrl);
				}
			} else if (url.startsWith("intent://platformapi/startapp")) { // 支付宝跳转
				try {
					// The intent URI is made browsable and its component and selector are cleared,
					// so it resolves only through its action and data. The activity finishes
					// whether or not an app was found.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					if (IntentUtils.isIntentAvailable(BaseActivityWithWebView.this, intent)) {
						startActivity(intent);
					} else {
						showToastText("请安装支付宝钱包");
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (url.startsWith(getString(R.string.pp_schema_for_web_share))){ // 显示或者隐藏分享按钮
				// The share button is shown or hidden by the enable query parameter; the WebView
				// itself does not load this URL.
				rightButton.setVisibility(isShareEnabled(url) ? View.VISIBLE : View.GONE);
			} else if (url.startsWith(getString(R.string.pp_schema_for_web_exit))) {
				finish();
			}
			else if (url.startsWith(getString(R.string.pp_schema_for_login))) { // 登陆
				dismissLoading();
				// The optional alert parameter is forwarded to LoginActivity as ext_normal1 (empty
				// if absent); the result returns with request 2001.
				Map<String, String> args = StringUtils.parseQuery(url);
				String alertAction = args.get("alert");
				Intent intent = new Intent(BaseActivityWithWebView.this, LoginActivity.class);
				intent.putExtra("ext_normal1", StringUtils.isEmpty(alertAction)?"":alertAction);
				startActivityForResult(intent, 2001);
			} else if (url.startsWith(getString(R.string.pp_schema_for_order))) {
				Map<String, String> args = StringUtils.parseQuery(url);
				// The plate and park_uuid query values go to payByPlate; its outcome comes back
				// through orderCallback.
				String code = args.get("plate");
				String parkUUID = args.get("park_uuid");
				orderInfo.payByPlate(parkUUID, code, "","");
			} else if (url.startsWith("http://")
					|| url.startsWith("https://")) { // http地址
				// Returning false lets the WebView load the page itself. It returns true,
				// suppressing the load, only when reloadSameUrl is set and the URL equals
				// loadedUrl; the short-circuit means loadedUrl is read only in that case.
				return reloadSameUrl && loadedUrl.equals(url);
			} else if (url.startsWith("openapp.jdmobile://virtual")) {//自跳转京东app
				System.out.println("url=" + url);
				// Opens the target app only if its package is installed. In either case true keeps
				// the WebView from loading the URL.
				openJdApp(url);
				return true;
			} else if (url.startsWith("weixin://wap/pay")) {//自跳转微信app
				openWeChatPay(url);
				return true;
			} else {
				System.out.println("url=" + url);
				// routeStrategy gets the first chance at any other scheme. If it declines, an
				// error page says the app version may be too old, and the refresh button is
				// rewired to check for updates.
				if (routeStrategy.open(url)) {
					return true;
				}
				refreshButton.setText("点此检查更新");
				refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkForUpdate();
					}
				});
				showErrorMessage("您正在访问一个当前版本不支持的连接，这可能是您当前应用程序版本过低；请检查更新，并升级到最新版本。");
			}
			// Every custom-scheme branch ends here with true, so the WebView never tries to load
			// those URLs.
			return true;
		}
	};

	public OrderCallback orderCallback = new OrderCallback() {
		@Override
		public void onOrderResult(OrderResult result) {
			// Only results of type 1002 are handled; others are ignored.
			if (result.resultType == 1002) {
				handleOrderResult(result);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 2001) {
			// A result code of 1000 counts as a successful login. loadOriginUrl also re-syncs
			// cookies before loading the chosen URL.
			loginSucceeded = resultCode == 1000;
			loadOriginUrl(loginSucceeded?originUrl:redirectUrl);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(requestCode==100)
			{
				if(null == uploadMessageArray)
					return;
				// parseResult turns the chooser result into a Uri array, or null on cancel. The
				// callback is then dropped so the next chooser starts fresh.
				Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
				uploadMessageArray.onReceiveValue(result);
				uploadMessageArray = null;
			}
		}else{
			if(requestCode==2)
			{
				if (null == uploadMessage)
					return;
				// On older versions a single Uri is returned only when resultCode is 1000 and data
				// came back; otherwise null is delivered.
				Uri result = intent == null || resultCode != 1000 ? null
						: intent.getData();
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}else{
				Toast.makeText(getBaseContext(), "Failed to Upload Image",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 页面回退，检查是否需要退出页面
	 */
	private void goBackInPage() {
		// The last history entry is loaded and then popped, and isDirectLoad is set so
		// onPageFinished shows the WebView again. Example: [A, B] loads B and leaves [A]. With an
		// empty history the activity's default back handling runs.
		int historySize = urlHistory.size();
		if (historySize > 0) {
			webView.loadUrl(urlHistory.get(historySize - 1));
			urlHistory.remove(historySize - 1);
			isDirectLoad = true;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		goBackInPage();
	}

	/**
	 * 页面初始化加载地址
	 */
	protected void loadOriginUrl(String originUrl) {
		// Cookies are synced first so the request carries the CID cookie. loadedUrl records the
		// URL for the reloadSameUrl comparison in shouldOverrideUrlLoading.
		syncCookies();
		loadedUrl = originUrl;
		LogUtils.info("mOriginUrl=" + loadedUrl);
		webView.loadUrl(originUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialogStrategy();
		// ext_normal1 carries the URL to load and ext_normal2 the launch title; pageTitle starts
		// as that title.
		originUrl = getIntent().getStringExtra("ext_normal1");
		startUrl = getIntent().getStringExtra("ext_normal2");
		pageTitle = startUrl;

		// 异步付费模块
		orderInfo = new OrderManager(this);
		orderInfo.setPayType(1);
		orderInfo.setListener(orderCallback);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initView() {
		initHeader();
		// The header's left button runs the same history step as the system back button.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackInPage();
			}
		});
		rightButton.setImageResource(R.drawable.pp_share_selector);

		// 初始化webview
		webView = (ProgressWebView) this.findViewById(R.id.webview);
		webView.getSettings().setBuiltInZoomControls(false);// 缩放控件
		webView.setVerticalScrollBarEnabled(false);//去掉垂直滚动条
		webView.setHorizontalScrollBarEnabled(false);//去掉水平滚动条
		// Returns false so the WebView still receives the touch. The condition mirrors the
		// duplicate check in shouldOverrideUrlLoading, so the flag is only set when currentUrl
		// could be pushed.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				WebView.HitTestResult hr = ((WebView) view).getHitTestResult();
				if (hr != null) {
					if (currentUrl != null
							&& (urlHistory.isEmpty() || !urlHistory.get(
									urlHistory.size() - 1).equals(currentUrl))) {
						touchNavigated = true;
					}
				}
				return false;
			}
		});

		messageLayout = (RelativeLayout) findViewById(R.id.rl_message);
		messageText = (TextView) findViewById(R.id.tv_message);
		refreshButton = (TextView) findViewById(R.id.tv_refresh);
		refreshButton.setVisibility(View.VISIBLE);
		messageIcon = (ImageView) findViewById(R.id.iv_messageIcon);


		// 添加javascript桥接
		jsBridge = new WebBridge();
		jsBridge.setCallbackEvent(this);
		// Pages reach this activity through "webPagelistener", whose calls arrive in the
		// WebCallback methods below, and reach the height bridge through "mobile".
		webView.addJavascriptInterface(jsBridge, "webPagelistener");

        webView.addJavascriptInterface(contentHeightBridge, "mobile");
        
		// On API 11 to 16 the WebView registers these script interfaces by default; removal errors
		// are only printed.
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
			try {
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		CookieManager.getInstance().setAcceptCookie(true);

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		if (Build.VERSION.SDK_INT >= 19) {
			// API 19 and later use the default layer; older versions render in software.
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// 保留file页面的crossorigin访问限制
		try {
			if (Build.VERSION.SDK_INT >= 16) {
				// Reflection keeps the call compiling and running where the setter is missing; any
				// failure is only printed.
				Method method = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[] { Boolean.TYPE });
				if (method != null) {
					method.invoke(webView.getSettings(), false);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		webView.getSettings().setJavaScriptEnabled(true);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);//http与https资源混合时允许
		}

		webView.getSettings().setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= 16) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		// The user agent must be built after the WebView exists, because it extends the WebView's
		// default string.
		webView.getSettings().setUserAgentString(buildUserAgent());
		webView.getSettings().setDomStorageEnabled(true);//启用了html5的localStorage

		LogUtils.info("=========================================================" + webView.getSettings().getUserAgentString());

		// 以下这段代码为了限制标题长度
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.DIMEN_310PX),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setLayoutParams(layoutParams);
		
		if (!StringUtils.isEmpty(startUrl))
			titleText.setText(startUrl);

		webView.setCallbackEvent(progressCallback);
		webView.setWebViewClient(webViewClient);

		// Only the file chooser is overridden. Returning false when no activity can handle the
		// chooser intent tells the WebView no chooser was shown, and the callback is dropped.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(
					WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				if(uploadMessageArray != null) {
					uploadMessageArray.onReceiveValue(null);
					uploadMessageArray = null;
				}

				uploadMessageArray = filePathCallback;

				Intent intent = fileChooserParams.createIntent();
				try
				{
					startActivityForResult(intent, 100);
				} catch (ActivityNotFoundException e) {
					uploadMessageArray = null;
					Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
					return false;
				}

				return true;
			}
		});

		webView.requestFocus();
	}

	private String buildUserAgent() {
		String ua = webView.getSettings().getUserAgentString();
		// The app info is appended after a space, so servers can recognise requests from this app.
		return ua + " " + NetworkUtils.getAppInfo(this, getString(R.string.app_bundle));
	}


	@Override
	public void onDestroy() {
		if (webView != null) {
			// The WebView is detached from its parent before destroy. ActivityStack removal
			// happens only when a WebView was created.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			ActivityStack.getInstance().remove(this);
		}
		super.onDestroy();
	}

	/**
	 * 页面加载完成后执行的操作
	 */
	protected abstract void onPageLoaded();

	// web页面获得其他事件的回调
	@Override
	public void onArticleIntroduce(String data) {
		// Kept for the share action; nothing else here reads it.
		shareUrl = data;
	}

	@Override
	public void onSocialShare(String postId) {
		socialShareUrl = postId;
	}

	@Override
	public void onContentHeight(int height) {
		// Non-positive heights are ignored; valid ones take the same message-1000 path as the
		// native measurement.
		if (height <= 0)
			return;
		
		try{
			webViewHeight = height;
			LogUtils.info("onGetWebViewHeight="+webViewHeight);
			msgHandler.obtainMessage(1000).sendToTarget();
		}catch (Exception e) {
			LogUtils.info(e.getStackTrace().toString());
		}
	}

	@Override
	public void onOpenImage(String[] urls, int position) {
		// The image viewer gets every URL and the index to show first.
		Intent intent = new Intent();
		intent.putExtra("image_urls", urls);
		intent.putExtra("position", position);
		intent.setClass(this, ShowWebImageActivity.class);
    	startIntentNow(intent, false, 0);
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		if(msg.what==1000){
			// webViewHeight is read when the message is handled, so queued messages all apply the
			// latest height.
			adjustWebViewHeight(webViewHeight);
		}
	}
	
	/**
	 * 调节web页的view高度
	 * @param height
	 */
	protected abstract void adjustWebViewHeight(int height);

	/**
	 * 显示错误状态
	 */
	protected abstract void showErrorState();

	/**
	 * 处理下单结果
	 */
	private void handleOrderResult(OrderResult result) {
		// Code 1001 opens the order page and code 2401 opens the pay result, but only when
		// parkInfo.isTesting() is true; otherwise both follow the park's testing_url. For other
		// codes the toast shows only if handleResultError returns true. The spinner is always
		// dismissed at the end.
		int code = result.code;
		if (code == 1001) {
			if (orderInfo.parkInfo.isTesting()) {
				openOrderPage(result.parkPayType);
			} else {
				handleSchema(orderInfo.parkInfo.getTesting_url(), false);
			}
		} else if (code == 2401) {
			if (orderInfo.parkInfo.isTesting()) {
				openPayResult(0);
			} else {
				handleSchema(orderInfo.parkInfo.getTesting_url(), false);
			}
		} else if (handleResultError(result, false)) {
			showToastText(result.message);
		}
		dismissLoading();
	}

	// 版本更新相关 start
	/**
	 * 版本更新事件
	 */
	private void checkForUpdate() {
		// Stops early without a network or while UpdateService is already downloading; the reply
		// is handled in onUpdateResponse.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.pp_net_error);
			return;
		}

		if (UpdateService.downloading) {
			showToastText(getString(R.string.pp_downloading));
			return;
		}

		showLoading(R.string.promt_cheking_update);

		NetHelper.create(this).postDefault(new NetResultListener() {
			@Override
			public void onResult(NetResult result) {
				onUpdateResponse(result.responseBody);
			}
		});
	}
	
	//自跳转京东app
	public void openJdApp(String url) {
		// Opens the URL with ACTION_VIEW only if the package is installed; otherwise nothing
		// happens.
		if (ApkInstaller.isAppInstalled(this, "com.jingdong.app.mall")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	}
	
	//自跳转微信app
	public void openWeChatPay(String url){
		if (ApkInstaller.isAppInstalled(this, "com.tencent.mm")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	}
	
	/**
	 * 版本更新服务器返回结果
	 * 
	 * @param responseBody
	 */
	protected void onUpdateResponse(byte[] responseBody) {
		dismissLoading();
		// A null or empty body only dismisses the spinner. The parsed Update is cached before the
		// request, because onRouteResult (request code 5) reads the cached updateInfo to decide
		// whether to show the dialog.
		if (responseBody != null && responseBody.length > 0) {
			LogUtils.verbose(new String(responseBody));
			Update update = JsonUtil.fromJson(new String(responseBody), Update.class);
			AppApplication.getInstance().dataCacheManager.updateInfo = update;
			if (update.needUpdate()) {
				ImagePicker.getInstance().request(this, resultCallback);
			} else {
				showToast(R.string.promt_no_update);
			}
		}
	}
	
	/**
	 * 显示版本更新提示
	 * 
	 * @param update
	 */
	private void showUpdateDialog(final Update update) {
		// The message is the release note, a blank line, then the version label and number.
		String msg = update.getNote() + "\n\n" + getString(R.string.pp_version) + update.getVer();
		dialogStrategy.showTitledTwoButtonConfirm(getString(R.string.version_update), msg,
				R.string.update_after, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, R.string.update_now, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检查sd卡
						if (NetworkUtils.hasSdCard()) {
							// The final argument is the negation of isForce; without an SD card
							// only a toast is shown.
							ServiceHelper.startUpdateService(
									BaseActivityWithWebView.this, update.getUrl(),
									getString(R.string.pp_app_name)
											+ update.getVer(),
									update.getMd5_hash(), !update.isForce());
						} else {
							showToastText(getString(R.string.pp_more_none_sdcard));
						}
					}
				});
	}
	
	@Override
	public void onRouteResult(int requestCode, boolean result) {
		// Request 5 is logged as the storage permission result. If granted, the cached update
		// dialog is shown; if refused, a notice appears only when an update is actually pending.
		if(requestCode==5){
			if(result){
				checkUpdateIfNeeded();
			}else{
				if (AppApplication.getInstance().dataCacheManager.updateInfo != null && AppApplication.getInstance().dataCacheManager.updateInfo.needUpdate()){
					dialogStrategy.showIconMessage("读写权限不可用，无法更新新版本。\n请至手机设置中为「示例应用」开启读写权限。", R.string.sure);
				}
			}
			LogUtils.info("文件读写权限=" + result);
		}
	}

	/**
	 * 有新版本时显示更新提示
	 */
	private void checkUpdateIfNeeded() {
		if (AppApplication.getInstance().dataCacheManager.updateInfo != null && AppApplication.getInstance().dataCacheManager.updateInfo.needUpdate()){
			showUpdateDialog(AppApplication.getInstance().dataCacheManager.updateInfo);
		}
	}

	// 版本更新相关 end

	/**
	 * 注入js脚本
	 */
	protected void injectPageScript(){
		// The asset is a format string filled with the shared JS API URL. Only a non-blank result
		// is injected, via a javascript: URL.
		String js = UiUtils.readAsset(this, "webpageload.js");
		js = String.format(js, AppApplication.getInstance().dataCacheManager.baseInfo.getShared_jsapi_url());
		if(!StringUtils.isBlank(js)){
			webView.loadUrl("javascript:"+js);
			LogUtils.info("js="+js);
		}
	}

	protected void reloadErrorPage() {
		// Needs both a saved errorUrl and a network connection. Both flags are then set so
		// onPageFinished shows the WebView again after the reload.
		if (StringUtils.isBlank(errorUrl) || !NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.pp_net_error);
			return;
		}

		messageLayout.setVisibility(View.GONE);
		isErrorReload = true;
		isDirectLoad = true;
		loadOriginUrl(errorUrl);
	}

	protected void reloadPage() {
		// Reloads the launch URL rather than the failed one; this is the SSL error screen's
		// refresh action.
		loadOriginUrl(originUrl);
	}

	/**
	 * Leaves the WebView visible and keeps whatever refresh action the caller set.
	 */
	protected void showErrorMessage(String msg){
		showErrorState();
		titleText.setText("网页错误");
		messageLayout.setVisibility(View.VISIBLE);
		messageText.setText(msg);
		messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
	}

	protected void showErrorMessageOnLoad(String msg) {
		showErrorState();
		titleText.setText("网页错误");
		messageLayout.setVisibility(View.VISIBLE);
		messageText.setText(msg);
		messageIcon.setImageResource(R.drawable.pp_parkmap_load_fail);
		// INVISIBLE keeps the WebView's layout space while the error layout covers it. The refresh
		// button then retries errorUrl.
		webView.setVisibility(View.INVISIBLE);
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadErrorPage();
			}
		});
	}

	/**
	 * 同步本地cookies
	 */
	public void syncCookies() {
		// CookieSyncManager must be created before getInstance on older platforms. The URL-encoded
		// user identity is set as a CID cookie for two domains, then sync is called.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String token= UrlEncoder.encode(AppApplication.getInstance().dataCacheManager.getUser().getIdentity());
		String cookieString = "CID=" + token
				+ "; domain=.site-one.example; path=/";
		String cookieString2 = "CID=" + token
				+ "; domain=.site-two.example; path=/";
		cookieManager.setCookie("http://app.site-one.example", cookieString);
		cookieManager.setCookie("http://app.site-two.example", cookieString2);
		CookieSyncManager.getInstance().sync();
	}

}

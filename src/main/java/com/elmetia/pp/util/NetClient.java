/*
 * Sends REST requests to the configured API base URL through a Novate client and reports every
 * outcome to one NetResultListener as a NetResult. create() builds a NetClient whose constructor
 * fixes the token, device, timestamp, locale and user-agent headers once; each request method then
 * hands Novate a fresh ResultCallback, which turns the response body or error into a NetResult.
 * Separately, static helpers download a URL's bytes with the Apache HttpClient and build a trust
 * manager that checks the leaf certificate's dates before deferring to the platform's default X509
 * trust manager.
 */
package com.elmetia.pp.util;

import android.content.Context;
import android.util.Log;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.R;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.helpers.ResourceHelper;
import com.elmetia.pp.models.DevModel;
import com.elmetia.pp.models.NetResult;
import com.tamic.novate.BaseSubscriber;
import com.tamic.novate.Novate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import common.device.util.NetworkUtils;
import lib.text.util.StringUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class NetClient {
	/**
	 * Stays null when the builder throws in the constructor.
	 */
	private Novate client;
	/**
	 * May be null; the callbacks then drop every result.
	 */
	private NetResultListener listener;

	private NetClient(NetResultListener listener) {
		this.listener = listener;
		Map<String, String> headers = new HashMap<>();
		// 各项指标
		AppApplication app = AppApplication.getInstance();
		// Header values are read once here, so every request through this instance carries the
		// same token and the timestamp of its creation.
		headers.put("REST_API_TOKEN", app.dataCacheManager.getUser().getToken());
		headers.put("REST_API_DEVICE", NetworkUtils.getDeviceId(app));
		headers.put("REST_API_TYPE", "2");
		headers.put("REST_API_TIMESTAMP", String.valueOf(System.currentTimeMillis()));// 时间戳
		// Gives values such as "zh-CN" from the device's default locale.
		headers.put("Accept-Language", Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry().toUpperCase());
		headers.put("User-Agent", NetworkUtils.getUserAgent(app, ResourceHelper.getString(R.string.app_bundle)));
		try {
			Novate.Builder builder = new Novate.Builder(AppApplication.getInstance());
			builder.connectTimeout(15);
			builder.baseUrl(AppConfig.apiBaseUrl);
			builder.addHeader(headers);
			builder.addCookie(false);
			// Request logging is switched on only for the DEBUG build model.
			builder.addLog(AppConfig.buildModel == DevModel.DEBUG);
			client = builder.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 对ResponseBody进行操作
	class ResultCallback extends BaseSubscriber<ResponseBody> {
		/**
		 * Passed into each successful NetResult; true by default, false for postBody and for posts
		 * that ask for it.
		 */
		boolean keepLoading;

		public ResultCallback() {
			this(true);
		}

		public ResultCallback(boolean keepLoading) {
			super(AppApplication.getInstance());
			this.keepLoading = keepLoading;
		}

		@Override
		public void onError(com.tamic.novate.Throwable e) {
			if (listener == null)
				return;
			// An error without a response body is reported by its code and message; otherwise the
			// raw response text is handed to NetResult.
			if (StringUtils.isBlank(e.getResponse())) {
				listener.onResult(new NetResult(e.getCode(), e.getMessage()));
			} else {
				listener.onResult(new NetResult(e.getResponse()));
			}
		}

		@Override
		public void onNext(ResponseBody value) {
			if (listener == null)
				return;
			try {
				if (value != null) {
					// The body can be read only once, so the bytes are kept and attached to the
					// result next to their UTF-8 text.
					byte[] bytes = value.bytes();
					NetResult result = new NetResult(new String(bytes, "UTF-8"), keepLoading);
					result.responseBody = bytes;
					listener.onResult(result);
				} else {
					// A null body is reported with code -500 and a connection-failure message.
					listener.onResult(new NetResult(-500, "服务器连接失败，请检查网络"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while reading the body, or one thrown by the listener's first
				// onResult, leads to a second onResult with code 0.
				listener.onResult(new NetResult(0, "服务器开小差了"));
			}
		}
	}

	public static byte[] downloadBytes(Context context, String url, String userAgent) throws Exception {
		// Blocks the calling thread until the whole body has been read.
		HttpClient httpClient = createHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		HttpRequestBase request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		// Only status 200 is accepted; any other code is logged and thrown.
		if (statusCode != HttpStatus.SC_OK) {
			Log.e("PicShow", "Request URL failed, error code =" + statusCode);
			throw new Exception("Request URL failed, error code =" + statusCode);
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			Log.e("PicShow", "HttpEntity is null");
			throw new Exception("HttpEntity is null");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			int n = -1;
			in = entity.getContent();
			byte buffer[] = new byte[1024];
			while ((n = in.read(buffer)) != -1) {
				baos.write(buffer, 0, n);
			}
		} finally {
			// Closing a ByteArrayOutputStream has no effect on its content, so toByteArray still
			// works after the finally block.
			baos.close();
			if (in != null)
				in.close();
		}

		return baos.toByteArray();
	}

	public static DefaultHttpClient createHttpClient() {
		try {
			return new DefaultHttpClient();
		} catch (Exception ex) {
			return new DefaultHttpClient();
		}
	}

	public static TrustManager[] createTrustManagers() {
		return new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {
					// Only the first certificate's validity dates are checked here; an expired
					// leaf, or an empty or null chain whose access throws, becomes a
					// CertificateException.
					chain[0].checkValidity();
				} catch (Exception ex) {
					throw new CertificateException("Certificate not valid or trusted.");
				}
				// 证书链交给系统默认的信任管理器校验
				systemTrustManager().checkServerTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
	}

	private static X509TrustManager systemTrustManager() throws CertificateException {
		try {
			// Initialising with a null KeyStore loads the platform's default CA store, and the
			// first X509 manager found is returned; any setup error is rethrown as a
			// CertificateException.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (Exception ex) {
			throw new CertificateException(ex);
		}
		throw new CertificateException("No system trust manager available.");
	}

	/**
	 * Each call builds a new instance with its own headers and Novate client.
	 */
	public static NetClient create(NetResultListener listener) {
		return new NetClient(listener);
	}

	public void deleteRequest(String url, Map<String, Object> data) {
		client.delete(url, data, new ResultCallback());
	}

	public void getRequest(String url) {
		// Sends a GET without query parameters.
		getRequestWithParams(url, null);
	}

	public void getRequestWithParams(String url, Map<String, Object> params) {
		client.get(url, params, new ResultCallback());

	}

	public void postRequest(String url, Map<String, Object> params) {
		// Posts with keepLoading true.
		postRequestWithFlag(url, params, true);
	}

	public void postRequestWithFlag(String url, Map<String, Object> params, boolean keepLoading) {
		client.post(url, params, new ResultCallback(keepLoading));
	}

	public void putRequest(String url, Map<String, Object> params) {
		client.put(url, params, new ResultCallback());
	}

	public void postBody(String url, RequestBody params) {
		// Uploads the ready-made body with keepLoading false.
		client.upload(url, params, new ResultCallback(false));
	}
}

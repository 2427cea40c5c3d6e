// Stands in for the app's REST server (not available): a small working replacement on 127.0.0.1, state in memory.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.util.XorCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.text.core.CityCodeUtil;

public class BackendServer {

	public interface Handler {
		/** Returns the payload of a 1001 answer; a String or byte[] is written as the raw body. */
		Object handle(Req r);
	}

	static final long TOKEN_LIFE = 604800000L;

	private final Map<String, Handler> routes = new HashMap<>();
	private HttpServer http;
	private String base;
	/** Seed data and users: "users" (identity → user; the seed's other drivers), "tokens", "captchas", "sms", "uploads", "reports". */
	private JSONObject data;
	/** Requests served per route ("GET bonus/events"). */
	private final Map<String, Integer> requests = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	private int serial;
	private boolean webPayPaid;
	/** Pay channels whose trade is a web page (the app loads it in PayForWebActivity). */
	static final java.util.Set<String> WEB_CHANNELS = java.util.Set.of("100001", "100003", "100004", "100005", "500004", "300003");
	/** ABC bank pay: the bank app takes the token; without it the app opens the url. */
	static final String ABC_CHANNEL = "500006";
	/** UnionPay: the plug-in takes the trade number (tn). */
	static final String UNION_CHANNEL = "100006";
	/** Where the pay pages return to, per kind; the app watches for these prefixes. */
	private static final Map<String, String> PAY_RETURNS = Map.of("parking", "http://www.carpark.example/api/parking/pay/",
			"wallet", "http://wallet.carpark.example/recharge/result/", "monthcard", "http://www.carpark.example/api/parking/vip/renewal/",
			"entrust", "http://wallet.carpark.example/entrust/");

	public BackendServer() {
		// every operation group registers its routes here
		AccountHandlers.register(this);
		AppHandlers.register(this);
		CarHandlers.register(this);
		ParkHandlers.register(this);
		ParkingHandlers.register(this);
		WalletHandlers.register(this);
		CardHandlers.register(this);
		MessageHandlers.register(this);
		ArticleHandlers.register(this);
		PointsHandlers.register(this);
		OilHandlers.register(this);
		// the pay simulator: a payment made on a web page never completes unless a test says so; a paid page
		// settles its trade. Its own query names are plain, not in the app's codec.
		on("GET", "paysim", r -> {
			String kind = r.raw.get("kind");
			if (webPayPaid)
				settle(kind, r.raw.get("serial"));
			return "<html><body><p>" + (webPayPaid ? "支付成功" : "支付未完成") + "</p>"
					+ (webPayPaid || !"entrust".equals(kind) ? "<script>setTimeout(function(){location.href='"
							+ PAY_RETURNS.get(kind) + (webPayPaid ? "success.php" : "abandon.php") + "';},300);</script>" : "")
					+ "</body></html>";
		});
	}

	/** A trade paid on its web page completes as a wallet payment of it would. */
	private void settle(String kind, String serial) {
		switch (kind) {
		case "wallet":
			WalletHandlers.recharged(this, serial);
			break;
		case "entrust":
			WalletHandlers.entrusted(this, serial);
			break;
		case "monthcard":
			CardHandlers.paid(this, serial);
			break;
		case "parking":
			ParkingHandlers.paid(this, serial);
			break;
		}
	}

	/** Test hook: the pay simulator page returns to the success URL instead of abandoning. */
	public synchronized void answerWebPay(boolean paid) {
		webPayPaid = paid;
	}

	/** The trade payload of a payment: the pay simulator page for a web channel, for ABC bank pay a token with that page (JSON), for UnionPay the serial as its tn (JSON), else the serial. */
	String trade(String channel, String serial, String kind) {
		String page = base + "paysim?kind=" + kind + "&serial=" + serial;
		if (ABC_CHANNEL.equals(channel))
			return new JSONObject(true).fluentPut("token", serial).fluentPut("url", page).toJSONString();
		if (UNION_CHANNEL.equals(channel))
			return new JSONObject().fluentPut("tn", serial).toJSONString();
		return WEB_CHANNELS.contains(channel) ? page : serial;
	}

	/** Starts on a free port of 127.0.0.1, seeded from backend-data.json; returns the API base URL (ends with "/"). */
	public synchronized String start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		String seed;
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
			seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			data = JSON.parseObject(seed.replace("{base}", base));
		}
		// every picture the seed names is served as one placeholder image
		try (InputStream in = BackendServer.class.getResourceAsStream("/picture.png")) {
			byte[] picture = in.readAllBytes();
			Matcher m = Pattern.compile("\\{base}(files/[\\w-]+\\.(png|jpg))").matcher(seed);
			while (m.find())
				files.put(m.group(1), picture);
		}
		for (String k : new String[] { "users", "tokens", "captchas", "sms", "uploads" })
			data.putIfAbsent(k, new JSONObject());
		data.put("reports", new JSONArray());
		ParkHandlers.packMaps(this);
		http.createContext("/", this::serve);
		http.start();
		return base;
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public String baseUrl() {
		return base;
	}

	/** The whole in-memory state, for tests to read or change. */
	public synchronized JSONObject data() {
		return data;
	}

	/** How many requests reached this route ("GET bonus/events") since the start. */
	public synchronized int requests(String route) {
		return requests.getOrDefault(route, 0);
	}

	/** The last SMS code issued to this mobile (any intent), or null. */
	public synchronized String lastSmsCode(String mobile) {
		return data.getJSONObject("sms").getString(mobile);
	}

	/** Test hook: the account with this mobile (created if new) and password, signed in; the answer holds its token. */
	public synchronized JSONObject signIn(String mobile, String password) {
		return AccountHandlers.account(this, mobile, password);
	}

	/** The user with this mobile, or null. */
	public synchronized JSONObject user(String mobile) {
		for (Object u : data.getJSONObject("users").values())
			if (mobile.equals(((JSONObject) u).getString("mobile")))
				return (JSONObject) u;
		return null;
	}

	public void on(String verb, String path, Handler h) {
		routes.put(verb + " " + path, h);
	}

	JSONObject map(String name) {
		return data.getJSONObject(name);
	}

	String nextId(String prefix) {
		return prefix + (++serial + 10000);
	}

	String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The route path of a URL (absolute or relative to the base), for routes named by AppConfig URLs. */
	static String pathOf(String url) {
		return URI.create(url).getPath().replaceFirst("^/", "");
	}

	private void serve(HttpExchange x) {
		Object out;
		try {
			synchronized (this) {
				Req r = new Req(this, x.getRequestMethod(), pathOf(x.getRequestURI().getPath()),
						x.getRequestHeaders().getFirst("REST_API_TOKEN"));
				readParams(r, x.getRequestURI().getRawQuery());
				byte[] body = x.getRequestBody().readAllBytes();
				String type = x.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/"))
					readMultipart(r, body, type.substring(type.indexOf("boundary=") + 9));
				else
					readParams(r, new String(body, StandardCharsets.ISO_8859_1));
				for (Map.Entry<String, String> e : r.raw.entrySet()) {
					String k = XorCipher.decrypt(e.getKey(), AppConfig.signatureA);
					if (k.isEmpty())
						r.p.putIfAbsent(e.getKey(), e.getValue());
					else
						r.p.put(k, XorCipher.decrypt(e.getValue(), AppConfig.signatureA));
				}
				Handler h = routes.get(r.verb + " " + r.path);
				requests.merge(r.verb + " " + r.path, 1, Integer::sum);
				if (h == null && r.verb.equals("GET") && files.containsKey(r.path))
					out = files.get(r.path);
				else if (h == null)
					throw new Fail(1404, "接口不存在");
				else
					out = h.handle(r);
				if (!(out instanceof String || out instanceof byte[]))
					out = envelope(1001, "成功", encode(JSON.toJSONString(out == null ? new JSONObject() : out)));
			}
		} catch (Fail f) {
			out = envelope(f.code, f.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			out = envelope(1500, "服务器错误", null);
		}
		try {
			byte[] b = out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", x.getRequestURI().getPath().endsWith(".js") ? "application/javascript; charset=utf-8"
					: out instanceof byte[] ? "application/octet-stream"
					: ((String) out).startsWith("<html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.close();
	}

	static String envelope(int code, String message, String result) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("message", message);
		if (result != null)
			o.put("result", result);
		return o.toJSONString();
	}

	static String encode(String json) {
		return CityCodeUtil.encode(XorCipher.xorBytes(json, AppConfig.signatureB));
	}

	private static void readParams(Req r, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				r.raw.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void readMultipart(Req r, byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split("--" + boundary.replace("\"", ""))) {
			int end = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (end < 0 || n < 0)
				continue;
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String value = part.substring(end + 4, part.length() - 2);
			if (part.substring(0, end).contains("filename="))
				r.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			else
				r.raw.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}
}

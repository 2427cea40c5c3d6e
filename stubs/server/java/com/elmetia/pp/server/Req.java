// Part of the stand-in for the app's REST server: one request, its parameters decoded, and its caller.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Req {
	public final BackendServer server;
	public final String verb, path, token;
	/** Parameters as sent (update check, upload host); p holds them decoded with the app's key and codec. */
	public final Map<String, String> raw = new HashMap<>(), p = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();

	Req(BackendServer server, String verb, String path, String token) {
		this.server = server;
		this.verb = verb;
		this.path = path;
		this.token = token;
	}

	public String get(String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	public int num(String name) {
		String v = get(name);
		return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	/** The signed-in user of REST_API_TOKEN; 1401 when the token is missing, revoked or expired. */
	public JSONObject user() {
		JSONObject t = token == null ? null : server.map("tokens").getJSONObject(token);
		if (t == null || t.getLongValue("expires") < System.currentTimeMillis())
			throw new Fail(1401, "登录已失效，请重新登录");
		return server.map("users").getJSONObject(t.getString("identity"));
	}
}

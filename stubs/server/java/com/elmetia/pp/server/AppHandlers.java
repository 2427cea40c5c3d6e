// Part of the stand-in for the app's REST server: uploads, app config, reports, weather, ads, scan and update check.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;

class AppHandlers {

	static void register(BackendServer s) {
		s.on("GET", "user/uploader", r -> {
			JSONObject t = new JSONObject();
			t.put("identity", r.user().getString("identity"));
			t.put("purpose", r.get("purpose"));
			t.put("hash", r.get("hash"));
			if (r.get("purpose").isEmpty())
				throw new Fail(1003, "上传用途不能为空");
			String token = s.newToken();
			s.map("uploads").put(token, t);
			t = new JSONObject();
			t.put("token", token);
			return t;
		});
		// the upload host answers a plain envelope: result "1001" and the link as JSON in message
		s.on("POST", BackendServer.pathOf(AppConfig.filesHostFormat), r -> {
			String token = r.raw.getOrDefault("token", "");
			if (!s.map("uploads").containsKey(token) || !r.files.containsKey("file"))
				return BackendServer.envelope(1003, "上传凭证无效", null);
			s.map("uploads").remove(token);
			s.files.put("files/" + token, r.files.get("file"));
			JSONObject link = new JSONObject();
			link.put("link", s.baseUrl() + "files/" + token);
			return BackendServer.envelope(1001, link.toJSONString(), "1001");
		});
		s.on("GET", "user/uniform/config", r -> s.map("config"));
		s.on("PUT", "user/uniform", r -> {
			JSONObject o = new JSONObject();
			o.put("purpose", r.get("purpose"));
			try {
				o.put("payload", JSON.parse(r.get("payload")));
			} catch (Exception e) {
				throw new Fail(1003, "上报内容格式错误");
			}
			o.put("time", System.currentTimeMillis());
			s.data().getJSONArray("reports").add(o);
			return null;
		});
		s.on("GET", "living/discover", r -> {
			if (!r.get("location").matches("-?[\\d.]+,-?[\\d.]+"))
				throw new Fail(1003, "位置格式错误");
			String[] ll = r.get("location").split(",");
			JSONObject city = null;
			double best = Double.MAX_VALUE;
			for (Object o : s.data().getJSONArray("cities")) {
				JSONObject c = (JSONObject) o;
				double d = Math.hypot(c.getDoubleValue("latitude") - Double.parseDouble(ll[0]), c.getDoubleValue("longitude") - Double.parseDouble(ll[1]));
				if (d < best && c.containsKey("weather")) {
					best = d;
					city = c;
				}
			}
			if (city == null)
				throw new Fail(1002, "暂无天气信息");
			JSONObject o = new JSONObject(), loc = new JSONObject(), limits = new JSONObject();
			loc.put("city", city.getString("city"));
			loc.put("cover", city.getString("cover"));
			o.put("location", loc);
			o.put("weather", city.get("weather"));
			// tail numbers barred today, by weekday (1 = Monday)
			JSONArray tails = city.getJSONObject("limits").getJSONArray(String.valueOf(LocalDate.now().getDayOfWeek().getValue()));
			limits.put("today", tails == null ? new JSONArray() : tails);
			limits.put("today_type", tails == null ? "NONE" : "TAIL");
			limits.put("today_text", tails == null ? "今日不限行" : "今日限行尾号" + String.join("和", tails.toJavaList(String.class)));
			o.put("vehicle_limits", limits);
			return o;
		});
		s.on("GET", "ad/pull", r -> {
			JSONArray ads = new JSONArray();
			for (Object o : s.data().getJSONArray("ads")) {
				JSONObject a = (JSONObject) o;
				if (r.get("type").equals(a.getString("type")) && r.get("poi_type").equals(a.getString("poi_type")))
					ads.add(a);
			}
			if (ads.isEmpty())
				throw new Fail(1002, "暂无广告");
			return ads;
		});
		// a park's code (its uuid) pays by plate there; a code carrying ticket, card or plate pays that; other links open as pages
		s.on("GET", "uniform/scan", r -> {
			String text = r.get("text").trim(), query = text.substring(text.indexOf('?') + 1);
			JSONObject o = new JSONObject();
			for (Object p : s.data().getJSONArray("parks"))
				if (text.equals(((JSONObject) p).getString("uuid")))
					o.put("scheme", "callback_redirect=parkpay&card_number=" + text + "&type=2&hardware=" + text);
			if (o.isEmpty() && query.matches("(.*&)?(ticket_number|card_number|plate)=.*"))
				o.put("scheme", "callback_redirect=parkpay&" + query);
			else if (o.isEmpty() && text.matches("https?://.+"))
				o.put("scheme", text);
			else if (o.isEmpty())
				throw new Fail(1003, "无法识别该二维码");
			return o;
		});
		// the package the seed update names: an empty zip archive
		s.files.put("files/pp.apk", java.util.Arrays.copyOf(new byte[] { 'P', 'K', 5, 6 }, 22));
		// the page script that the config's shared_jsapi_url names; the app injects it into every page it shows
		try (InputStream in = AppHandlers.class.getResourceAsStream("/jsapi.js")) {
			s.files.put("jsapi.js", in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// the update check sends plain parameters and reads the raw body as the update itself
		s.on("GET", BackendServer.pathOf(AppConfig.updateUrlFormat), r -> {
			JSONObject u = (JSONObject) s.data().getJSONObject("update").clone();
			boolean newer = u.getIntValue("build") > Integer.parseInt(r.raw.getOrDefault("build", "0"));
			u.put("update", newer ? 1 : 0);
			u.put("force", newer && u.getIntValue("force") == 1 ? 1 : 0);
			return u.toJSONString();
		});
	}
}

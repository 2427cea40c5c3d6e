// Part of the stand-in for the app's REST server: park search, detail, favourites, free-space reports and the indoor-map list with its map packages.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.util.DesUtils;
import com.elmetia.pp.util.XorCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.elmetia.pp.server.MessageHandlers.list;
import static com.elmetia.pp.server.MessageHandlers.time;

class ParkHandlers {

	static void register(BackendServer s) {
		s.on("GET", "poi/nearby", r -> {
			double km = dbl(r, "radius") > 0 ? dbl(r, "radius") : 1;
			List<JSONObject> l = near(s, r, km * 1000);
			if (r.num("priority_type") == 1)
				l.sort(Comparator.comparingInt(p -> p.getJSONObject("tariff").getIntValue("price_per_hour")));
			return page(pois(r, l), r.num("index"), r.num("size"), "附近没有找到停车场");
		});
		// the map's box (corners in either order), or the parks near the map centre
		s.on("GET", "park/search", r -> {
			List<JSONObject> l;
			if (r.p.containsKey("min_lat")) {
				double a = dbl(r, "min_lat"), b = dbl(r, "max_lat"), c = dbl(r, "min_lng"), d = dbl(r, "max_lng");
				l = near(s, r, Double.MAX_VALUE);
				l.removeIf(p -> p.getDoubleValue("latitude") < Math.min(a, b) || p.getDoubleValue("latitude") > Math.max(a, b)
						|| p.getDoubleValue("longitude") < Math.min(c, d) || p.getDoubleValue("longitude") > Math.max(c, d));
			} else
				l = near(s, r, 3000);
			return page(pois(r, l), r.num("index"), r.num("size"), "附近没有找到停车场");
		});
		// nearest, cheapest for the planned hours, and the nearest few
		s.on("GET", "park/suggest", r -> {
			List<JSONObject> l = near(s, r, (dbl(r, "distance") > 0 ? dbl(r, "distance") : 1) * 1000);
			if (l.isEmpty())
				throw new Fail(1002, "您附近未找到停车场");
			int minutes = Math.max(1, r.num("time")) * 60;
			JSONObject o = new JSONObject(), cheapest = l.get(0);
			for (JSONObject p : l)
				if (ParkingHandlers.fee(p, minutes) < ParkingHandlers.fee(cheapest, minutes))
					cheapest = p;
			o.put("nearest", poi(r, l.get(0)));
			o.put("cheapest", poi(r, cheapest));
			list(o.getJSONObject("cheapest"), "fee_estimates").add("停车" + minutes / 60 + "小时约" + ParkingHandlers.fee(cheapest, minutes) / 100.0 + "元");
			o.put("nearest_rows", pois(r, l.subList(0, Math.min(l.size(), Math.max(1, r.num("nearest_size"))))));
			return o;
		});
		s.on("GET", "park", r -> poi(r, park(s, r.get("park"))));
		s.on("GET", "poi/detail", r -> poi(r, park(s, r.get("uuid"))));
		s.on("GET", "park/notices", r -> {
			JSONArray out = new JSONArray(), types = JSON.parseArray(r.get("types").isEmpty() ? "[]" : r.get("types"));
			for (Object o : list(park(s, r.get("park")), "notices")) {
				JSONObject n = (JSONObject) o;
				if (types.contains(n.getString("type")) && (r.num("monthcard_type") == 0 || n.getIntValue("monthcard_type") == 0
						|| n.getIntValue("monthcard_type") == r.num("monthcard_type")))
					out.add(n);
			}
			if (out.isEmpty())
				throw new Fail(1002, "暂无公告");
			return out;
		});
		s.on("PUT", "user/park/favorite", r -> {
			JSONArray f = list(r.user(), "favorites");
			String uuid = park(s, r.get("park")).getString("uuid");
			f.remove(uuid);
			if (r.num("status") == 1)
				f.add(uuid);
			return null;
		});
		s.on("GET", AppConfig.ApiUrls.favoritesUrl, r -> {
			List<JSONObject> l = new ArrayList<>();
			for (Object uuid : list(r.user(), "favorites"))
				l.add(park(s, (String) uuid));
			if (l.isEmpty())
				throw new Fail(1002, "暂无收藏的停车场");
			return pois(r, l);
		});
		// new parks and corrections wait for review; they change no search result
		s.on("POST", "park/poi/collect", r -> contribute(s, r, "collect"));
		s.on("POST", "park/correct", r -> {
			park(s, r.get("uuid"));
			return contribute(s, r, "correct");
		});
		s.on("GET", "park/realtime/permission", r -> {
			JSONObject p = park(s, r.get("park_uuid")), u = r.user();
			if (!r.p.containsKey("latitude"))
				throw new Fail(1003, "无法获取您的位置");
			if (distance(p, dbl(r, "latitude"), dbl(r, "longitude")) > 500)
				throw new Fail(1003, "您距离停车场太远，无法分享空位");
			for (Object o : list(s.data(), "shares")) {
				JSONObject sh = (JSONObject) o;
				if (u.getString("identity").equals(sh.getString("identity")) && p.getString("uuid").equals(sh.getString("park_uuid"))
						&& System.currentTimeMillis() - sh.getLongValue("time") < 600000L)
					throw new Fail(1003, "您刚刚分享过该停车场，请稍后再试");
			}
			return null;
		});
		s.on("POST", "park/realtime/report", r -> {
			JSONObject p = park(s, r.get("park_uuid")), rt = p.getJSONObject("realtime"), sh = new JSONObject();
			if (!r.get("realtime").matches("[\\d+<>-]+"))
				throw new Fail(1003, "空位数格式错误");
			if (r.num("total") > 0)
				rt.put("total", r.num("total"));
			rt.put("realtime", r.get("realtime"));
			rt.put("realtime_desc", r.get("realtime"));
			p.put("realtime_desc", r.get("realtime"));
			rt.put("cashier", r.get("identity"));
			rt.put("cashier_name", r.get("name"));
			rt.put("cashier_avatar", r.get("avatar"));
			sh.put("identity", r.get("identity"));
			sh.put("park_uuid", p.getString("uuid"));
			sh.put("park_name", p.getString("name"));
			sh.put("realtime", r.get("realtime"));
			sh.put("time", System.currentTimeMillis());
			sh.put("create_time", time(System.currentTimeMillis()));
			list(s.data(), "shares").add(0, sh);
			JSONObject u = who(r), set = s.data().getJSONObject("config").getJSONObject("parking_report_settings");
			if (u != null && r.num("want_bonus") == 1 && set.getBooleanValue("bonus_on"))
				PointsHandlers.award(u, "分享空位-" + p.getString("name"), set.getIntValue("bonus_value"), "user:park:report");
			return null;
		});
		s.on("GET", "park/reporter", r -> {
			JSONObject o = new JSONObject();
			o.put("share", reporter(s, r, "shares").size());
			o.put("like", reporter(s, r, "likes").size());
			return o;
		});
		s.on("GET", "park/reporter/shares", r -> rows(reporter(s, r, "shares"), r.num("index"), r.num("size")));
		s.on("GET", "park/reporter/likes", r -> rows(reporter(s, r, "likes"), r.num("index"), r.num("size")));
		// the indoor-map parks changed since the app's last sync, by city
		s.on("GET", AppConfig.ApiUrls.carFinderDataUrl, r -> {
			String since = r.get("timestamp").isEmpty() ? "1970-01-01 00:00:00" : r.get("timestamp");
			JSONArray rows = new JSONArray();
			for (Object o : s.data().getJSONArray("finder")) {
				JSONObject city = (JSONObject) ((JSONObject) o).clone();
				JSONArray parks = new JSONArray();
				for (Object fp : city.getJSONArray("parks"))
					if (((JSONObject) fp).getString("updated_at").compareTo(since) > 0)
						parks.add(fp);
				city.put("parks", parks);
				if (!parks.isEmpty())
					rows.add(city);
			}
			JSONObject o = new JSONObject();
			o.put("timestamp", time(System.currentTimeMillis()));
			o.put("rows", rows);
			return o;
		});
	}

	/**
	 * Each find-car park's floors as a map package at its file_url, in the form DownloadParkMapService reads: a zip holding
	 * <park_id>/<park_id>.txt, the floors' JSON coded with the service's file key, each point's name, position, area and
	 * nearby coded with AppDataStore's point key; the park's file_url coded with the service's URL key.
	 */
	static void packMaps(BackendServer s) throws IOException {
		for (Object c : s.data().getJSONArray("finder"))
			for (Object o : ((JSONObject) c).getJSONArray("parks")) {
				JSONObject park = (JSONObject) o;
				JSONArray maps = (JSONArray) park.remove("maps");
				if (maps == null)
					continue;
				for (Object m : maps) {
					JSONObject map = (JSONObject) m;
					map.put("park_id", park.get("park_id"));
					for (Object p : map.getJSONArray("poi")) {
						JSONObject poi = (JSONObject) p;
						poi.put("park_id", park.get("park_id"));
						poi.put("map_id", map.get("id"));
						poi.put("poi_floor_name", map.get("map_name"));
						for (String k : new String[] { "poi_name", "poi_x", "poi_y", "area", "nearby" })
							if (poi.containsKey(k))
								poi.put(k, DesUtils.encrypt(poi.getString(k), "YOUR_POI_DATA_KEY"));
					}
				}
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (ZipOutputStream out = new ZipOutputStream(zip)) {
					out.putNextEntry(new ZipEntry(park.get("park_id") + "/" + park.get("park_id") + ".txt"));
					out.write(XorCipher.xorBytes(maps.toJSONString(), "FILE_KEY_PLACEHOLDER"));
				}
				s.files.put(BackendServer.pathOf(park.getString("file_url")), zip.toByteArray());
				park.put("file_url", DesUtils.encrypt(park.getString("file_url"), "URL_KEY_PLACEHOLDER"));
				park.put("file_size", (zip.size() + 1023) / 1024);
			}
	}

	static JSONObject park(BackendServer s, String uuid) {
		for (Object o : s.data().getJSONArray("parks"))
			if (((JSONObject) o).getString("uuid").equals(uuid))
				return (JSONObject) o;
		throw new Fail(1003, "停车场不存在");
	}

	static double dbl(Req r, String k) {
		return r.get(k).isEmpty() ? 0 : Double.parseDouble(r.get(k));
	}

	/** Metres between a park and a position (haversine). */
	static double distance(JSONObject p, double lat, double lng) {
		double f1 = Math.toRadians(lat), f2 = Math.toRadians(p.getDoubleValue("latitude")), dl = Math.toRadians(p.getDoubleValue("longitude") - lng);
		double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Parks within metres of latitude/longitude, nearest first, filtered by charge, suggest and filter_realtime. */
	private static List<JSONObject> near(BackendServer s, Req r, double metres) {
		double lat = dbl(r, "latitude"), lng = dbl(r, "longitude");
		List<JSONObject> l = new ArrayList<>();
		for (Object o : s.data().getJSONArray("parks")) {
			JSONObject p = (JSONObject) o;
			if (distance(p, lat, lng) <= metres && (!r.p.containsKey("charge") || p.getIntValue("charge") == r.num("charge"))
					&& (r.num("suggest") + r.num("filter_realtime") == 0 || p.getJSONObject("realtime") != null))
				l.add(p);
		}
		l.sort(Comparator.comparingDouble(p -> distance(p, lat, lng)));
		return l;
	}

	/** A park as the app's Poi: its catalogue fields and the caller's favourite flag. */
	static JSONObject poi(Req r, JSONObject p) {
		JSONObject o = JSON.parseObject(p.toJSONString()), u = who(r);
		o.remove("tariff");
		o.remove("notices");
		o.put("favorite", u != null && list(u, "favorites").contains(p.getString("uuid")) ? 1 : 0);
		return o;
	}

	/** The signed-in caller, or null for a guest. */
	private static JSONObject who(Req r) {
		try {
			return r.user();
		} catch (Fail f) {
			return null;
		}
	}

	private static JSONArray pois(Req r, List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject p : l)
			a.add(poi(r, p));
		return a;
	}

	/** One page (index from 1) of a list; 1002 with the message when the page is empty. */
	static JSONArray page(List<?> l, int index, int size, String empty) {
		size = size > 0 ? size : 10;
		int from = (Math.max(index, 1) - 1) * size;
		if (from >= l.size())
			throw new Fail(1002, empty);
		return new JSONArray(new ArrayList<>(l.subList(from, Math.min(l.size(), from + size))));
	}

	/** {rows, total} of one page. */
	static JSONObject rows(List<?> l, int index, int size) {
		JSONObject o = new JSONObject();
		o.put("rows", page(l, index, size, "暂无记录"));
		o.put("total", l.size());
		return o;
	}

	private static Object contribute(BackendServer s, Req r, String kind) {
		JSONObject c = new JSONObject();
		c.putAll(r.p);
		c.put("kind", kind);
		c.put("status", "pending");
		c.put("create_time", time(System.currentTimeMillis()));
		list(s.data(), "contributions").add(c);
		return null;
	}

	/** Shares or likes of the reporter with this identity. */
	private static List<Object> reporter(BackendServer s, Req r, String list) {
		List<Object> l = new ArrayList<>();
		for (Object o : list(s.data(), list))
			if (!r.get("identity").isEmpty() && r.get("identity").equals(((JSONObject) o).getString("identity")))
				l.add(o);
		return l;
	}
}

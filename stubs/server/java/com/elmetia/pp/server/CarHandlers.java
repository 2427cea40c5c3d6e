// Part of the stand-in for the app's REST server: the user's cars.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CarHandlers {

	static void register(BackendServer s) {
		s.on("GET", "user/cars", r -> {
			JSONArray cars = r.user().getJSONArray("car_list");
			if (cars.isEmpty())
				throw new Fail(1002, "暂无车辆");
			return cars;
		});
		// a plate bound to another account (code 1000) moves here only with a driving licence photo
		s.on("PUT", "user/car", r -> {
			JSONObject u = r.user(), car = null;
			String plate = r.get("plate").toUpperCase();
			if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9\\u4e00-\\u9fa5]{5,6}"))
				throw new Fail(1003, "请输入正确的车牌号");
			for (Object o : s.map("users").values()) {
				JSONObject c = find((JSONObject) o, plate);
				if (c != null && o != u) {
					if (r.get("license").isEmpty())
						throw new Fail(1000, "该车牌已被其他账号绑定");
					((JSONObject) o).getJSONArray("car_list").remove(c);
				} else if (c != null)
					car = c;
			}
			if (car == null) {
				car = new JSONObject();
				car.put("plate", plate);
				car.put("postpaid", 0);
				car.put("status", 1);
				u.getJSONArray("car_list").add(car);
			}
			car.put("persistent", r.num("persistent"));
			if (!r.get("license").isEmpty())
				car.put("license", r.get("license"));
			for (Object c : u.getJSONArray("car_list"))
				if (r.num("primary") == 1 || c == car)
					((JSONObject) c).put("primary", c == car ? r.num("primary") : 0);
			return null;
		});
		s.on("DELETE", "user/car", r -> {
			JSONObject u = r.user();
			u.getJSONArray("car_list").remove(car(u, r));
			return null;
		});
		s.on("POST", "user/car/postpaid", r -> {
			car(r.user(), r).put("postpaid", r.num("status") == 1 ? 1 : 0);
			return null;
		});
	}

	static JSONObject find(JSONObject user, String plate) {
		for (Object c : user.getJSONArray("car_list"))
			if (plate.equals(((JSONObject) c).getString("plate")))
				return (JSONObject) c;
		return null;
	}

	private static JSONObject car(JSONObject u, Req r) {
		JSONObject c = find(u, r.get("plate").toUpperCase());
		if (c == null)
			throw new Fail(1003, "未找到该车辆");
		return c;
	}
}

// Part of the stand-in for the app's REST server: the refuel log and the fuel economy computed from it.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.elmetia.pp.server.MessageHandlers.list;

class OilHandlers {

	static void register(BackendServer s) {
		s.on("POST", "driving/refuel", r -> {
			JSONObject f = new JSONObject();
			f.put("id", Integer.parseInt(s.nextId("")));
			list(r.user(), "refuels").add(fill(f, r));
			return null;
		});
		s.on("PUT", "driving/refuel", r -> {
			fill(refuel(r), r);
			return null;
		});
		s.on("DELETE", "driving/refuel", r -> {
			list(r.user(), "refuels").remove(refuel(r));
			return null;
		});
		s.on("GET", "driving/refuel", OilHandlers::refuel);
		s.on("GET", "driving/refuels", r -> {
			List<JSONObject> all = refuels(r);
			int size = r.num("size") > 0 ? r.num("size") : 30, from = (Math.max(r.num("index"), 1) - 1) * size;
			if (from >= all.size())
				throw new Fail(1002, "暂无加油记录");
			JSONObject o = new JSONObject();
			o.put("rows", all.subList(from, Math.min(from + size, all.size())));
			o.put("total", all.size());
			return o;
		});
		// overall: mileage between the lowest and highest reading; the fuel burnt on it is all bought before the last fill
		s.on("GET", "driving/fuel/economy", r -> {
			List<JSONObject> all = refuels(r);
			double amount = 0, wear = 0;
			int money = 0, wearMoney = 0;
			for (JSONObject f : all) {
				amount += f.getDoubleValue("amount");
				money += f.getIntValue("money");
				if (f != all.get(0)) {
					wear += f.getDoubleValue("amount");
					wearMoney += f.getIntValue("money");
				}
			}
			JSONObject o = new JSONObject();
			o.put("economy", economy(all.isEmpty() ? 0 : all.get(0).getIntValue("mileage") - all.get(all.size() - 1).getIntValue("mileage"), amount, money, wear, wearMoney));
			o.put("refuels", all);
			return o;
		});
	}

	private static JSONObject fill(JSONObject f, Req r) {
		if (!r.get("when").matches("\\d{4}-\\d{2}-\\d{2}"))
			throw new Fail(1003, "请选择加油日期");
		double amount = r.get("amount").isEmpty() ? 0 : Double.parseDouble(r.get("amount"));
		if (r.num("mileage") <= 0 || r.num("money") <= 0 || r.num("price") <= 0 || amount <= 0)
			throw new Fail(1003, "里程、金额、油价和油量须大于零");
		f.put("plate", r.get("plate"));
		f.put("when", LocalDate.parse(r.get("when")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		f.put("mileage", r.num("mileage"));
		f.put("money", r.num("money"));
		f.put("price", r.num("price"));
		f.put("amount", amount);
		return f;
	}

	private static JSONObject refuel(Req r) {
		for (Object f : list(r.user(), "refuels"))
			if (((JSONObject) f).getIntValue("id") == r.num("id"))
				return (JSONObject) f;
		throw new Fail(1003, "加油记录不存在");
	}

	/** The user's refuels (of the plate, if given), newest reading first, each with the economy of the stretch since the fill before it. */
	private static List<JSONObject> refuels(Req r) {
		List<JSONObject> all = new ArrayList<>();
		for (Object f : list(r.user(), "refuels"))
			if (r.get("plate").isEmpty() || r.get("plate").equals(((JSONObject) f).getString("plate")))
				all.add((JSONObject) ((JSONObject) f).clone());
		all.sort(Comparator.comparingInt((JSONObject f) -> -f.getIntValue("mileage")).thenComparingLong(f -> -f.getLongValue("when")));
		for (int i = 0; i + 1 < all.size(); i++) {
			JSONObject prev = all.get(i + 1);
			all.get(i).put("economy", economy(all.get(i).getIntValue("mileage") - prev.getIntValue("mileage"),
					prev.getDoubleValue("amount"), prev.getIntValue("money"), prev.getDoubleValue("amount"), prev.getIntValue("money")));
		}
		return all;
	}

	private static JSONObject economy(int mileage, double amount, int money, double wear, int wearMoney) {
		JSONObject e = new JSONObject();
		e.put("driving_mileage", mileage);
		e.put("total_amount", (float) amount);
		e.put("total_money", money);
		e.put("wear_amount", (float) wear);
		e.put("wear_money", wearMoney);
		e.put("avg_amount_per_100km", mileage > 0 ? (float) (wear * 100 / mileage) : 0f);
		e.put("avg_money_per_km", mileage > 0 ? wearMoney / mileage : 0);
		return e;
	}
}

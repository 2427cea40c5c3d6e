// Part of the stand-in for the app's REST server: reward points, levels, check-in, tasks, trades and ranking.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.elmetia.pp.server.MessageHandlers.list;
import static com.elmetia.pp.server.MessageHandlers.now;

class PointsHandlers {
	static final String RECEIVE = "user:reward:receive", EXCHANGE = "user:reward:exchange";

	static void register(BackendServer s) {
		s.on("GET", "reward/balance", r -> {
			JSONObject u = r.p.containsKey("owner") ? s.map("users").getJSONObject(r.get("owner")) : r.user();
			if (u == null)
				throw new Fail(1003, "用户不存在");
			return balance(s, u);
		});
		s.on("GET", "reward/levels", r -> s.data().getJSONArray("reward_levels"));
		// a task is done (progress 1) once the user earned points with its uuid today
		s.on("GET", "reward/task/list", r -> {
			JSONObject u = r.user();
			JSONArray tasks = new JSONArray();
			for (Object o : s.data().getJSONArray("reward_tasks")) {
				JSONObject t = (JSONObject) ((JSONObject) o).clone();
				int today = list(u, "reward_trades").stream().map(x -> (JSONObject) x)
						.filter(x -> t.getString("uuid").equals(x.getString("business")) && MessageHandlers.time(x.getLongValue("trade_time")).startsWith(LocalDate.now().toString()))
						.mapToInt(x -> x.getIntValue("value")).sum();
				t.put("today_gained_value", today);
				t.put("progress", today > 0 ? 1 : 0);
				tasks.add(t);
			}
			return tasks;
		});
		s.on("GET", "reward/rankings", r -> {
			JSONObject u = r.user(), o = new JSONObject();
			JSONArray rows = new JSONArray();
			List<JSONObject> all = ranked(s);
			for (JSONObject x : all.subList(0, Math.min(50, all.size())))
				rows.add(item(s, x, all));
			o.put("rows", rows);
			o.put("mine", item(s, u, all));
			return o;
		});
		s.on("GET", "reward/trades", r -> {
			JSONArray filter = JSON.parseArray(r.get("filter").isEmpty() ? "[]" : r.get("filter")), rows = new JSONArray();
			List<JSONObject> trades = new ArrayList<>();
			for (Object t : list(r.user(), "reward_trades"))
				if (filter.isEmpty() || filter.contains(((JSONObject) t).getString("kind")))
					trades.add(0, (JSONObject) t);
			int size = r.num("size") > 0 ? r.num("size") : 10, from = (Math.max(r.num("index"), 1) - 1) * size;
			if (from >= trades.size())
				throw new Fail(1002, "暂无记录");
			rows.addAll(trades.subList(from, Math.min(from + size, trades.size())));
			JSONObject o = new JSONObject();
			o.put("rows", rows);
			o.put("total", trades.size());
			return o;
		});
		// once a day: points grow with the streak of consecutive days; a second check-in answers without a result
		s.on("GET", "reward/bonus", r -> {
			JSONObject u = r.user(), o = new JSONObject();
			String today = LocalDate.now().toString();
			if (!r.get("purpose").equals(s.map("config").getString("reward_checkin_purpose")))
				throw new Fail(1003, "签到类型错误");
			if (today.equals(u.getString("checkin_date")))
				return BackendServer.envelope(1001, "今日已签到", null);
			int combo = LocalDate.now().minusDays(1).toString().equals(u.getString("checkin_date")) ? u.getIntValue("checkin_combo") + 1 : 1;
			u.put("checkin_date", today);
			u.put("checkin_combo", combo);
			int points = 5 * Math.min(combo, 6);
			award(u, "签到奖励", points, r.get("purpose"));
			o.put("combo", combo);
			o.put("message", "签到成功，获得" + points + "积分");
			return o;
		});
		// the newest points received by anyone
		s.on("GET", "bonus/events", r -> {
			List<JSONObject> events = new ArrayList<>();
			for (Object u : s.map("users").values())
				for (Object t : list((JSONObject) u, "reward_trades"))
					if (RECEIVE.equals(((JSONObject) t).getString("kind"))) {
						JSONObject e = new JSONObject();
						e.put("text", ((JSONObject) u).getString("nickname") + "获得" + ((JSONObject) t).getString("name") + ((JSONObject) t).getIntValue("value") + "积分");
						e.put("user", MessageHandlers.profile(s, ((JSONObject) u).getString("identity")));
						e.put("time", ((JSONObject) t).getLongValue("trade_time"));
						events.add(e);
					}
			events.sort(Comparator.comparingLong(e -> -e.getLongValue("time")));
			return events.subList(0, Math.min(10, events.size()));
		});
	}

	/** Adds (value > 0, kind receive) or spends (value < 0, kind exchange) points of the user; business names the cause. */
	static void award(JSONObject u, String name, int value, String business) {
		if (u.getIntValue("reward_balance") + value < 0)
			throw new Fail(1003, "积分不足");
		JSONObject t = new JSONObject();
		t.put("name", name);
		t.put("value", value);
		t.put("trade_time", now());
		t.put("kind", value > 0 ? RECEIVE : EXCHANGE);
		t.put("business", business);
		list(u, "reward_trades").add(t);
		u.put("reward_balance", u.getIntValue("reward_balance") + value);
		if (value > 0)
			u.put("reward_total", u.getIntValue("reward_total") + value);
	}

	/** The points view of UniformBalance: balance, lifetime total, levels around it, ranking and the share of users behind. */
	static JSONObject balance(BackendServer s, JSONObject u) {
		JSONObject o = new JSONObject();
		JSONArray levels = s.data().getJSONArray("reward_levels");
		int total = u.getIntValue("reward_total"), at = level(levels, total);
		o.put("balance", u.getIntValue("reward_balance"));
		o.put("total_value", total);
		o.put("freeze_value", 0);
		o.put("level", levels.get(at));
		o.put("prev_level", at > 0 ? levels.get(at - 1) : null);
		o.put("next_level", at + 1 < levels.size() ? levels.get(at + 1) : null);
		List<JSONObject> all = ranked(s);
		o.put("ranking", all.indexOf(u) + 1);
		o.put("defeated_percent", all.size() < 2 ? 0f : 100f * all.stream().filter(x -> x.getIntValue("reward_total") < total).count() / (all.size() - 1));
		return o;
	}

	/** Index of the highest level whose turnover the total reaches. */
	private static int level(JSONArray levels, int total) {
		int at = 0;
		while (at + 1 < levels.size() && levels.getJSONObject(at + 1).getIntValue("turnover") <= total)
			at++;
		return at;
	}

	private static List<JSONObject> ranked(BackendServer s) {
		List<JSONObject> all = new ArrayList<>();
		for (Object u : s.map("users").values())
			all.add((JSONObject) u);
		all.sort(Comparator.comparingInt(u -> -u.getIntValue("reward_total")));
		return all;
	}

	private static JSONObject item(BackendServer s, JSONObject u, List<JSONObject> all) {
		JSONObject o = new JSONObject();
		JSONArray levels = s.data().getJSONArray("reward_levels");
		o.put("user", MessageHandlers.profile(s, u.getString("identity")));
		o.put("level", levels.getJSONObject(level(levels, u.getIntValue("reward_total"))).clone());
		o.put("ranking", all.indexOf(u) + 1);
		o.put("total_value", u.getIntValue("reward_total"));
		return o;
	}
}

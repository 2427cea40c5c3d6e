// Part of the stand-in for the app's REST server: month cards issued by parks, their recharge and statements.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.elmetia.pp.server.MessageHandlers.list;
import static com.elmetia.pp.server.MessageHandlers.time;

class CardHandlers {

	static void register(BackendServer s) {
		s.on("GET", "parking/monthcard/cards", r -> {
			JSONObject u = r.user();
			JSONArray out = new JSONArray();
			for (JSONObject c : mine(s, u))
				out.add(view(c, u));
			if (out.isEmpty())
				throw new Fail(1002, "暂无月卡");
			return out;
		});
		s.on("GET", "parking/monthcard/card", r -> view(card(s, r.get("card_number")), r.user()));
		s.on("DELETE", "parking/monthcard/card", r -> {
			if (!list(r.user(), "cards").remove(r.get("card_number")))
				throw new Fail(1003, "未找到该月卡");
			return null;
		});
		s.on("GET", "parking/monthcard/values", r -> {
			JSONObject c = card(s, r.get("card_number"));
			JSONArray out = new JSONArray();
			for (Object v : c.getJSONArray("values"))
				out.add(((JSONObject) ((JSONObject) v).clone()).fluentPut("card_number", c.get("card_number")).fluentPut("type", c.get("type")));
			return out;
		});
		// the price is the park's, not the app's; only the wallet pays at once, other channels when their web page is paid (paid)
		s.on("POST", "parking/monthcard/pay", r -> {
			JSONObject u = r.user(), c = card(s, r.get("card_number")), v = null, o = new JSONObject();
			if (expired(c) && c.getIntValue("expired_recharge") != 1)
				throw new Fail(1003, "该卡已过期，不能续费");
			for (Object x : c.getJSONArray("values"))
				if (((JSONObject) x).getIntValue("quantity") == r.num("quantity"))
					v = (JSONObject) x;
			if (v == null || v.getIntValue("current_price") != r.num("pay_value"))
				throw new Fail(1003, "充值选项已变动，请重新选择");
			o.put("pay_serial", s.nextId("M"));
			o.put("card_number", c.getString("card_number"));
			o.put("identity", u.getString("identity"));
			o.put("quantity", v.getIntValue("quantity"));
			o.put("original_price", v.getIntValue("original_price"));
			o.put("current_price", v.getIntValue("current_price"));
			o.put("pay_value", v.getIntValue("current_price"));
			o.put("processing_state", "paying");
			for (Object ch : s.data().getJSONObject("config").getJSONArray("channels"))
				if (r.get("channel").equals(((JSONObject) ch).getString("code")))
					o.put("channel_name", ((JSONObject) ch).getString("name"));
			if (o.get("channel_name") == null)
				throw new Fail(1003, "不支持的支付方式");
			if (WalletHandlers.WALLET.equals(r.get("channel"))) {
				if (u.getIntValue("balance") < o.getIntValue("pay_value"))
					throw new Fail(2405, "钱包余额不足");
				u.put("balance", u.getIntValue("balance") - o.getIntValue("pay_value"));
				WalletHandlers.trade(s, u, "user:wallet:payment", "月卡充值-" + c.getString("usingParkName"), -o.getIntValue("pay_value"));
				recharge(s, c, o);
			}
			list(s.data(), "monthcard_orders").add(o);
			return new JSONObject().fluentPut("serial", o.get("pay_serial")).fluentPut("trade", s.trade(r.get("channel"), o.getString("pay_serial"), "monthcard")).fluentPut("channel", r.get("channel"));
		});
		s.on("GET", "parking/monthcard/result", r -> {
			JSONObject u = r.user();
			for (Object o : list(s.data(), "monthcard_orders"))
				if (r.get("pay_serial").equals(((JSONObject) o).getString("pay_serial")) && u.getString("identity").equals(((JSONObject) o).getString("identity"))) {
					JSONObject v = view(card(s, ((JSONObject) o).getString("card_number")), u);
					v.putAll((JSONObject) o);
					return v;
				}
			throw new Fail(1003, "充值记录不存在");
		});
		s.on("POST", "parking/monthcard/activate", r -> {
			add(r.user(), card(s, r.get("card_number")));
			return new JSONArray();
		});
		s.on("GET", "parking/monthcard/trades", r -> ParkHandlers.rows(list(card(s, r.get("card_number")), "trades"), r.num("index"), r.num("size")));
		s.on("GET", "parking/monthcard/trade", r -> {
			for (Object t : list(card(s, r.get("card_number")), "trades"))
				if (r.get("serial").equals(((JSONObject) t).getString("serial")))
					return t;
			throw new Fail(1003, "交易记录不存在");
		});
		// parks that issue cards, by name
		s.on("GET", "parking/monthcard/parks", r -> {
			JSONArray out = new JSONArray();
			List<String> seen = new ArrayList<>();
			for (Object o : s.data().getJSONArray("monthcards")) {
				JSONObject c = (JSONObject) o;
				if (c.getString("usingParkName").contains(r.get("name").trim()) && !seen.contains(c.getString("uuid"))) {
					seen.add(c.getString("uuid"));
					out.add(new JSONObject().fluentPut("uuid", c.get("uuid")).fluentPut("usingParkName", c.get("usingParkName")).fluentPut("address", c.get("address")));
				}
			}
			if (out.isEmpty())
				throw new Fail(1002, "未找到办理月卡的停车场");
			return out;
		});
		s.on("POST", "parking/monthcard/bind", r -> {
			add(r.user(), issued(s, r));
			return null;
		});
		s.on("POST", "parking/monthcard/query", r -> view(issued(s, r), r.user()));
	}

	/** The card's order with this pay serial, paid on its channel's page: the card is recharged once. */
	static void paid(BackendServer s, String serial) {
		for (Object o : list(s.data(), "monthcard_orders"))
			if (serial.equals(((JSONObject) o).getString("pay_serial")) && "paying".equals(((JSONObject) o).getString("processing_state")))
				recharge(s, card(s, ((JSONObject) o).getString("card_number")), (JSONObject) o);
	}

	/** A paid order extends the card (months, or times for a count card) and enters its statement. */
	private static void recharge(BackendServer s, JSONObject c, JSONObject o) {
		if (c.getIntValue("type") == 1) {
			LocalDate end = LocalDate.parse(c.getString("expired_time"));
			c.put("expired_time", (end.isBefore(LocalDate.now()) ? LocalDate.now() : end).plusMonths(o.getIntValue("quantity")).toString());
		} else
			c.put("balance", c.getIntValue("balance") + o.getIntValue("quantity"));
		c.put("status", 1);
		o.put("processing_state", "success");
		o.put("result_time", time(System.currentTimeMillis()));
		JSONObject t = new JSONObject();
		t.put("serial", s.nextId("K"));
		t.put("pay_serial", o.get("pay_serial"));
		t.put("type", 1);
		t.put("monthcard_type", c.get("type"));
		t.put("value", o.get("pay_value"));
		t.put("trade_name", "充值");
		t.put("trade_time", o.get("result_time"));
		t.put("processing_state", "success");
		t.put("recharge", o);
		list(c, "trades").add(0, t);
	}

	/** The card valid today for this plate at this park, or null. */
	static JSONObject active(BackendServer s, String plate, String park) {
		for (Object o : s.data().getJSONArray("monthcards")) {
			JSONObject c = (JSONObject) o;
			if (plate.equals(c.getString("plate")) && park.equals(c.getString("uuid")) && c.getIntValue("status") == 1 && !expired(c))
				return c;
		}
		return null;
	}

	static List<JSONObject> mine(BackendServer s, JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (Object n : list(u, "cards"))
			l.add(card(s, (String) n));
		return l;
	}

	private static boolean expired(JSONObject c) {
		return c.getIntValue("type") == 1 ? LocalDate.parse(c.getString("expired_time")).isBefore(LocalDate.now()) : c.getIntValue("balance") <= 0;
	}

	private static JSONObject card(BackendServer s, String number) {
		for (Object o : s.data().getJSONArray("monthcards"))
			if (((JSONObject) o).getString("card_number").equals(number))
				return (JSONObject) o;
		throw new Fail(1003, "未找到该月卡");
	}

	/** The card the park issued for plate at park_uuid. */
	private static JSONObject issued(BackendServer s, Req r) {
		for (Object o : s.data().getJSONArray("monthcards"))
			if (r.get("plate").toUpperCase().equals(((JSONObject) o).getString("plate")) && r.get("park_uuid").equals(((JSONObject) o).getString("uuid")))
				return (JSONObject) o;
		throw new Fail(1003, "未找到该车牌在此停车场的月卡");
	}

	private static void add(JSONObject u, JSONObject c) {
		if (!list(u, "cards").contains(c.getString("card_number")))
			list(u, "cards").add(c.getString("card_number"));
	}

	/** The card as the app's MonthCard. */
	private static JSONObject view(JSONObject c, JSONObject u) {
		JSONObject o = (JSONObject) c.clone();
		o.remove("values");
		o.remove("trades");
		o.put("identity", u.getString("identity"));
		o.put("trade", list(c, "trades").size());
		o.put("expired", expired(c) ? 1 : 0);
		o.put("expired_notice", expired(c) ? "该卡已过期，请及时续费" : "");
		return o;
	}
}

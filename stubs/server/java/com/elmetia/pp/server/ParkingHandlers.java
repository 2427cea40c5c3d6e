// Part of the stand-in for the app's REST server: parking sessions, orders, payments, history and invoices.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.elmetia.pp.server.MessageHandlers.list;
import static com.elmetia.pp.server.MessageHandlers.time;

public class ParkingHandlers {
	static final long ORDER_LIFE = 900000L;

	/** A car enters a park minutesAgo minutes ago: a new parking session for the plate (no app call creates one). */
	public static JSONObject carEnters(BackendServer s, String plate, String parkUuid, int minutesAgo) {
		synchronized (s) {
			ParkHandlers.park(s, parkUuid);
			JSONObject p = new JSONObject();
			p.put("parking_serial", s.nextId("T"));
			p.put("park_uuid", parkUuid);
			p.put("plate", plate.toUpperCase());
			p.put("enter", System.currentTimeMillis() - minutesAgo * 60000L);
			sessions(s).add(p);
			return p;
		}
	}

	static void register(BackendServer s) {
		s.on("GET", "parking/enters", r -> {
			JSONObject u = r.user();
			JSONArray out = new JSONArray();
			for (JSONObject p : sessions(s))
				if (!p.getBooleanValue("left") && CarHandlers.find(u, p.getString("plate")) != null)
					out.add(car(s, p, CarHandlers.find(u, p.getString("plate"))));
			if (out.isEmpty())
				throw new Fail(1002, "暂无停车中的车辆");
			return out;
		});
		// the owner reports the car gone: billing stops, a complaint is kept with the session
		s.on("DELETE", "parking/enter", r -> {
			r.user();
			JSONObject p = session(s, r);
			p.put("left", true);
			p.put("leave", System.currentTimeMillis());
			if (!r.get("content").isEmpty()) {
				p.put("complaint", r.get("content"));
				p.put("complaint_mobile", r.get("mobile"));
			}
			return null;
		});
		s.on("POST", "parking/car/locking", r -> {
			r.user();
			JSONObject p = session(s, r);
			if (p.get("locking") == null)
				throw new Fail(1003, "该停车场不支持锁车");
			p.put("locking", r.num("lock_state") == 1 ? 1 : 0);
			return new JSONObject().fluentPut("rows", new JSONArray()).fluentPut("total", 0);
		});
		s.on("GET", "parking/check", r -> {
			JSONObject u = r.user(), p = null;
			String plate = r.get("plate").toUpperCase(), ticket = r.get("ticket").toUpperCase();
			for (JSONObject x : sessions(s))
				if (!x.getBooleanValue("left") && (ticket.isEmpty() ? plate.isEmpty() ? r.get("card").equals(x.getString("card"))
						: plate.equals(x.getString("plate")) && (r.get("park_uuid").isEmpty() || r.get("park_uuid").equals(x.getString("park_uuid")))
						: ticket.equals(x.getString("parking_serial")) || ticket.equals(x.getString("plate"))))
					p = x;
			if (p == null)
				throw new Fail(1002, "未查询到停车记录");
			JSONObject park = ParkHandlers.park(s, p.getString("park_uuid")), o = info(s, p);
			if (CardHandlers.active(s, p.getString("plate"), p.getString("park_uuid")) != null) {
				o.put("monthcard", 1);
				return BackendServer.envelope(3402, "该车辆为月卡车辆", BackendServer.encode(o.toJSONString()));
			}
			int due = due(s, p);
			if (due == 0)
				return BackendServer.envelope(2401, p.getLongValue("paid_at") > 0 ? "您已缴费，请在规定时间内离场" : "免费时段内，无需缴费",
						BackendServer.encode(o.toJSONString()));
			JSONObject order = new JSONObject();
			order.put("pay_order", s.nextId("O"));
			order.put("parking_serial", p.getString("parking_serial"));
			order.put("value", due);
			order.put("expires", System.currentTimeMillis() + ORDER_LIFE);
			orders(s).put(order.getString("pay_order"), order);
			List<JSONObject> usable = WalletHandlers.usable(u, due);
			o.put("pay_order", order.getString("pay_order"));
			o.put("pay_value", due);
			o.put("total_value", due);
			o.put("value", due);
			o.put("free_description", park.getString("charge_desc"));
			JSONArray channels = new JSONArray();
			for (Object c : s.data().getJSONObject("config").getJSONArray("channels")) {
				JSONObject ch = (JSONObject) ((JSONObject) c).clone();
				if ("000000".equals(ch.getString("code")))
					ch.put("balance", u.getIntValue("balance"));
				channels.add(ch);
			}
			o.put("channels", channels);
			o.put("coupon_available", usable.size());
			if (!usable.isEmpty())
				o.put("suggest_coupon", usable.get(0));
			return o;
		});
		s.on("GET", "parking/confirm", r -> pay(s, r, order(s, r.get("order")), r.get("channel"), r.get("coupon")));
		s.on("GET", "parking/result", r -> {
			JSONObject o = new JSONObject(), rec = payment(s, r.user(), r.get("id"));
			rec.put("remaining_time", remaining(s, rec));
			o.put("payments", new JSONArray().fluentAdd(rec));
			o.put("remaining_time", rec.getIntValue("remaining_time"));
			return o;
		});
		// an unpaid (overdraft or pending) record, or an order number from a pay code
		s.on("POST", "parking/repay", r -> {
			JSONObject u = r.user(), rec = null;
			for (JSONObject x : payments(s))
				if (r.get("id").equals(x.getString("id")) && u.getString("identity").equals(x.getString("identity")))
					rec = x;
			if (rec == null)
				return pay(s, r, order(s, r.get("id")), r.get("channel"), "");
			if ("success".equals(rec.getString("processing_state")))
				throw new Fail(2401, "该订单已支付");
			channel(s, rec, r.get("channel"));
			return settle(s, u, rec);
		});
		s.on("GET", "parking/overdraft", r -> {
			for (JSONObject x : history(s, r.user(), false))
				if ("overdraft".equals(x.getString("processing_state")))
					return new JSONObject().fluentPut("id", x.getString("id"));
			throw new Fail(1002, "暂无欠费记录");
		});
		s.on("GET", "parking/histories", r -> {
			List<JSONObject> l = history(s, r.user(), r.num("invoice") == 1);
			Map<String, Integer> months = new LinkedHashMap<>();
			int sum = 0;
			for (JSONObject x : l) {
				months.merge(x.getString("result_time").substring(0, 7), x.getIntValue("pay_value"), Integer::sum);
				sum += x.getIntValue("pay_value");
			}
			JSONObject o = ParkHandlers.rows(l, r.num("index"), r.num("size"));
			JSONArray ms = new JSONArray();
			months.forEach((k, v) -> ms.add(new JSONObject().fluentPut("key", k).fluentPut("value", v)));
			o.put("months", ms);
			o.put("total_pay_value", sum);
			return o;
		});
		s.on("GET", "parking/history/detail", r -> payment(s, r.user(), r.get("id")));
		s.on("POST", "parking/history/complaint", r -> {
			JSONObject rec = payment(s, r.user(), r.get("pay_id"));
			if (r.get("content").isEmpty())
				throw new Fail(1003, "请填写投诉内容");
			rec.put("complaint", 1);
			rec.put("complaint_content", r.get("content"));
			rec.put("complaint_mobile", r.get("mobile"));
			return null;
		});
		s.on("DELETE", AppConfig.ApiUrls.historyUrl, r -> {
			payment(s, r.user(), r.get("pay_id")).put("deleted", 1);
			return null;
		});
		s.on("POST", "parking/invoice", r -> {
			JSONObject u = r.user(), inv = new JSONObject();
			List<String> serials = JSON.parseArray(r.get("serials").isEmpty() ? "[]" : r.get("serials"), String.class);
			List<JSONObject> l = history(s, u, true);
			if (r.num("entire") != 1)
				l.removeIf(x -> !serials.contains(x.getString("pay_serial")));
			if (l.isEmpty() || r.num("entire") != 1 && l.size() != serials.size())
				throw new Fail(1003, "所选记录不可开票");
			for (String k : new String[] { "receiver", "address", "mobile" })
				if (r.get(k).isEmpty())
					throw new Fail(1003, "请填写完整的收票信息");
				else
					inv.put(k, r.get(k));
			int value = 0;
			JSONArray done = new JSONArray();
			for (JSONObject x : l) {
				x.put("invoiced", 1);
				value += x.getIntValue("pay_value");
				done.add(x.getString("pay_serial"));
			}
			JSONArray all = list(s.data(), "invoices");
			inv.put("id", all.size() + 1);
			inv.put("identity", u.getString("identity"));
			inv.put("value", value);
			inv.put("status", 0);
			inv.put("free_shipping", value >= s.data().getIntValue("invoice_free_shipping") ? 1 : 0);
			inv.put("serials", done);
			inv.put("create_time", time(System.currentTimeMillis()));
			all.add(0, inv);
			return null;
		});
		s.on("GET", "parking/invoices", r -> {
			List<Object> l = new ArrayList<>();
			for (Object o : list(s.data(), "invoices"))
				if (r.user().getString("identity").equals(((JSONObject) o).getString("identity")))
					l.add(o);
			return new JSONObject().fluentPut("rows", ParkHandlers.page(l, r.num("index"), r.num("size"), "暂无开票记录"));
		});
		s.on("GET", "parking/invoice", r -> {
			for (Object o : list(s.data(), "invoices"))
				if (r.user().getString("identity").equals(((JSONObject) o).getString("identity")) && r.num("id") == ((JSONObject) o).getIntValue("id"))
					return o;
			throw new Fail(1003, "发票不存在");
		});
	}

	/** Fee in cents for minutes parked: free minutes first, then started hours, at most day_cap a day. */
	static int fee(JSONObject park, long minutes) {
		JSONObject t = park.getJSONObject("tariff");
		long m = minutes - t.getIntValue("free_minutes");
		if (park.getIntValue("charge") == 0 || m <= 0)
			return 0;
		int cap = t.getIntValue("day_cap"), day = (int) Math.min(cap > 0 ? cap : Integer.MAX_VALUE, (m % 1440 + 59) / 60 * t.getIntValue("price_per_hour"));
		return (int) (m / 1440) * cap + day;
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> objs(JSONArray a) {
		return (List<JSONObject>) (List<?>) a;
	}

	/** Sessions, seeded ones ("minutes_ago") placed in time on first use. */
	static List<JSONObject> sessions(BackendServer s) {
		List<JSONObject> l = objs(list(s.data(), "parkings"));
		for (JSONObject p : l)
			if (p.containsKey("minutes_ago"))
				p.put("enter", System.currentTimeMillis() - ((Number) p.remove("minutes_ago")).longValue() * 60000L);
		return l;
	}

	private static List<JSONObject> payments(BackendServer s) {
		return objs(list(s.data(), "payments"));
	}

	private static JSONObject orders(BackendServer s) {
		if (s.data().getJSONObject("orders") == null)
			s.data().put("orders", new JSONObject());
		return s.data().getJSONObject("orders");
	}

	/** The active session named by parking_serial, else by park and plate (or ticket). */
	private static JSONObject session(BackendServer s, Req r) {
		for (JSONObject p : sessions(s))
			if (!p.getBooleanValue("left") && (r.get("parking_serial").equals(p.getString("parking_serial"))
					|| r.get("park_uuid").equals(p.getString("park_uuid")) && r.get("plate").equalsIgnoreCase(p.getString("plate"))))
				return p;
		throw new Fail(1003, "未找到停车记录");
	}

	/** Cents still due: nothing within the leave buffer after a payment, else the tariff fee less what was paid. */
	static int due(BackendServer s, JSONObject p) {
		JSONObject park = ParkHandlers.park(s, p.getString("park_uuid"));
		long now = p.containsKey("leave") ? p.getLongValue("leave") : System.currentTimeMillis();
		if (p.getLongValue("paid_at") > 0 && now - p.getLongValue("paid_at") < park.getJSONObject("tariff").getIntValue("buffer_minutes") * 60000L)
			return 0;
		return Math.max(0, fee(park, (now - p.getLongValue("enter") + 59999) / 60000) - p.getIntValue("paid"));
	}

	/** The session as the app's ParkingCar, its status from free time, the leave buffer and overtime. */
	private static JSONObject car(BackendServer s, JSONObject p, JSONObject car) {
		JSONObject park = ParkHandlers.park(s, p.getString("park_uuid")), t = park.getJSONObject("tariff"), o = new JSONObject();
		long now = System.currentTimeMillis(), secs = (now - p.getLongValue("enter")) / 1000, since = (now - p.getLongValue("paid_at")) / 1000;
		int buffer = t.getIntValue("buffer_minutes") * 60, free = t.getIntValue("free_minutes") * 60;
		String plate = p.getString("plate");
		o.put("parking_serial", p.getString("parking_serial"));
		o.put("park_uuid", p.getString("park_uuid"));
		o.put("car_desc", park.getString("name"));
		o.put("park_name", park.getString("name"));
		o.put("plate", plate);
		o.put("ticket", p.getString("parking_serial"));
		o.put("car_type", CardHandlers.active(s, plate, p.getString("park_uuid")) != null ? 2 : 1);
		o.put("enter_time", time(p.getLongValue("enter")));
		o.put("parking_ticket", plate);
		o.put("parking_ticket_formated", plate.substring(0, 2) + "·" + plate.substring(2));
		o.put("parking_time", secs);
		o.put("postpaid", car.getIntValue("postpaid"));
		o.put("recognition", 1);
		o.put("locking", p.get("locking"));
		o.put("nearby", new JSONArray());
		if (p.getLongValue("paid_at") > 0 && since < buffer) {
			o.put("status", "PAY_BUFFER_TIME");
			o.put("remain_buffer_time", buffer - since);
			o.put("remaining_time", buffer - since);
			o.put("status_desc", "已缴费，请尽快离场");
		} else if (p.getLongValue("paid_at") > 0) {
			o.put("status", "PAY_OVER_TIME");
			o.put("over_time", since - buffer);
			o.put("status_desc", "离场超时，需补缴停车费");
		} else if (secs < free) {
			o.put("status", "PARKING_FREE");
			o.put("remain_free_time", free - secs);
			o.put("remaining_time", free - secs);
			o.put("status_desc", "免费停车中");
		} else {
			o.put("status", "PARKING_SAFELY");
			o.put("status_desc", "停车计费中");
		}
		return o;
	}

	/** The session as the app's ParkInfo (without order). */
	private static JSONObject info(BackendServer s, JSONObject p) {
		JSONObject park = ParkHandlers.park(s, p.getString("park_uuid")), o = new JSONObject();
		String plate = p.getString("plate");
		o.put("plate", plate);
		o.put("park_uuid", park.getString("uuid"));
		o.put("park_name", park.getString("name"));
		o.put("parking_serial", p.getString("parking_serial"));
		o.put("ticket", p.getString("parking_serial"));
		o.put("ticket_formated", plate.substring(0, 2) + "·" + plate.substring(2));
		o.put("card", p.getString("card"));
		o.put("enter_time", time(p.getLongValue("enter")));
		o.put("parking_time", (System.currentTimeMillis() - p.getLongValue("enter")) / 1000);
		o.put("buffer_time", park.getJSONObject("tariff").getIntValue("buffer_minutes"));
		o.put("prepaid", p.getIntValue("paid"));
		o.put("testing", park.getIntValue("testing"));
		o.put("testing_url", park.getString("testing_url"));
		return o;
	}

	private static JSONObject order(BackendServer s, String id) {
		JSONObject o = orders(s).getJSONObject(id);
		if (o == null)
			throw new Fail(1003, "订单不存在");
		if (o.getLongValue("expires") < System.currentTimeMillis())
			throw new Fail(2402, "订单已过期，请重新查询");
		return o;
	}

	/** Pays an order (less the coupon) with a channel; only the wallet completes at once. */
	private static Object pay(BackendServer s, Req r, JSONObject order, String channel, String coupon) {
		JSONObject u = r.user(), p = null;
		for (JSONObject x : sessions(s))
			if (x.getString("parking_serial").equals(order.getString("parking_serial")))
				p = x;
		if (due(s, p) == 0)
			throw new Fail(2401, "该订单已支付");
		int value = order.getIntValue("value"), free = 0;
		if (!coupon.isEmpty()) {
			JSONObject c = null;
			for (JSONObject x : WalletHandlers.usable(u, value))
				if (coupon.equals(x.getString("code")))
					c = x;
			if (c == null)
				throw new Fail(1003, "优惠券不可用");
			free = Math.min(value, c.getIntValue("value"));
		}
		JSONObject rec = info(s, p);
		String id = s.nextId("P");
		rec.put("id", id);
		rec.put("pay_id", id);
		rec.put("pay_serial", s.nextId("S"));
		rec.put("trade_serial", rec.getString("pay_serial"));
		rec.put("self_order", order.getString("pay_order"));
		rec.put("identity", u.getString("identity"));
		rec.put("value", value);
		rec.put("total_value", value);
		rec.put("free_value", free);
		rec.put("pay_value", value - free);
		rec.put("paid", value - free);
		rec.put("coupon", coupon);
		rec.put("processing_state", "paying");
		rec.put("create_time", time(System.currentTimeMillis()));
		channel(s, rec, channel);
		Object out = settle(s, u, rec);
		payments(s).add(0, rec);
		return out;
	}

	/** Wallet: debits the balance (2405 when short), then completes the record. Other channels complete when their web page is paid (paid): till then the record stays unpaid. */
	private static JSONObject settle(BackendServer s, JSONObject u, JSONObject rec) {
		JSONObject o = new JSONObject().fluentPut("pay_id", rec.getString("pay_id")).fluentPut("trade", s.trade(rec.getString("channel"), rec.getString("pay_serial"), "parking"));
		if (!"000000".equals(rec.getString("channel")))
			return o;
		int pay = rec.getIntValue("pay_value");
		if (u.getIntValue("balance") < pay)
			throw new Fail(2405, "钱包余额不足");
		u.put("balance", u.getIntValue("balance") - pay);
		WalletHandlers.trade(s, u, "user:wallet:payment", "停车缴费-" + rec.getString("park_name"), -pay);
		complete(s, u, rec);
		return o;
	}

	/** The record with this pay serial, paid on its channel's page, completes once. */
	static void paid(BackendServer s, String serial) {
		for (JSONObject x : payments(s))
			if (serial.equals(x.getString("pay_serial")) && "paying".equals(x.getString("processing_state")))
				complete(s, s.map("users").getJSONObject(x.getString("identity")), x);
	}

	/** Marks the coupon used, the session paid and the record successful. */
	private static void complete(BackendServer s, JSONObject u, JSONObject rec) {
		for (Object c : list(u, "coupons"))
			if (((JSONObject) c).getString("code").equals(rec.getString("coupon")))
				((JSONObject) c).put("status", 1);
		for (JSONObject x : sessions(s))
			if (x.getString("parking_serial").equals(rec.getString("parking_serial"))) {
				x.put("paid", x.getIntValue("paid") + rec.getIntValue("value"));
				x.put("paid_at", System.currentTimeMillis());
			}
		rec.put("processing_state", "success");
		rec.put("result_time", time(System.currentTimeMillis()));
		rec.put("pay_time", rec.getString("result_time"));
	}

	private static void channel(BackendServer s, JSONObject rec, String code) {
		for (Object c : s.data().getJSONObject("config").getJSONArray("channels"))
			if (code.equals(((JSONObject) c).getString("code"))) {
				rec.put("channel", code);
				rec.put("channel_name", ((JSONObject) c).getString("name"));
				return;
			}
		throw new Fail(1003, "不支持的支付方式");
	}

	/** Seconds left to leave after a completed payment. */
	private static int remaining(BackendServer s, JSONObject rec) {
		for (JSONObject x : sessions(s))
			if ("success".equals(rec.getString("processing_state")) && x.getString("parking_serial").equals(rec.getString("parking_serial")))
				return (int) Math.max(0, ParkHandlers.park(s, x.getString("park_uuid")).getJSONObject("tariff").getIntValue("buffer_minutes") * 60L
						- (System.currentTimeMillis() - x.getLongValue("paid_at")) / 1000);
		return 0;
	}

	/** The user's record by id (or its order number, newest first). */
	private static JSONObject payment(BackendServer s, JSONObject u, String id) {
		for (JSONObject x : payments(s))
			if (u.getString("identity").equals(x.getString("identity")) && (id.equals(x.getString("id")) || id.equals(x.getString("self_order"))))
				return x;
		throw new Fail(1003, "记录不存在");
	}

	/** The user's completed records, newest first; for invoices only the paid ones not yet invoiced. */
	private static List<JSONObject> history(BackendServer s, JSONObject u, boolean invoice) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : payments(s))
			if (u.getString("identity").equals(x.getString("identity")) && x.getIntValue("deleted") == 0 && !"paying".equals(x.getString("processing_state"))
					&& (!invoice || "success".equals(x.getString("processing_state")) && x.getIntValue("invoiced") == 0))
				l.add(x);
		l.sort(Comparator.comparing((JSONObject x) -> x.getString("result_time")).reversed());
		return l;
	}
}

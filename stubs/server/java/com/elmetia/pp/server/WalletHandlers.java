// Part of the stand-in for the app's REST server: balances, wallet, recharge, autopay and coupons.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.elmetia.pp.server.MessageHandlers.list;
import static com.elmetia.pp.server.MessageHandlers.time;

class WalletHandlers {
	static final String WALLET = "000000";

	static void register(BackendServer s) {
		s.on("GET", "user/uniform", r -> {
			JSONObject u = r.user(), o = PointsHandlers.balance(s, u);
			o.put("wallet_balance", u.getIntValue("balance"));
			o.put("wallet_freeze_value", 0);
			o.put("coupon_available", usable(u, Integer.MAX_VALUE).size());
			o.put("monthcard_available", CardHandlers.mine(s, u).size());
			o.put("reward_balance", o.get("balance"));
			o.put("reward_level", o.getJSONObject("level").clone());
			o.put("reward_ranking", o.get("ranking"));
			o.put("reward_defeated_percent", o.get("defeated_percent"));
			o.put("reward_checkin_flag", LocalDate.now().toString().equals(u.getString("checkin_date")) ? 0 : 1);
			o.put("reward_checkin_combo", u.getIntValue("checkin_combo"));
			return o;
		});
		s.on("GET", "wallet/balance", r -> new JSONObject().fluentPut("balance", r.user().getIntValue("balance")));
		// a top-up through a third-party channel waits for that channel: its web page when paid (recharged)
		s.on("GET", "wallet/recharge", r -> {
			JSONObject u = r.user(), w = s.data().getJSONObject("config").getJSONObject("wallet_settings"), o = new JSONObject();
			boolean listed = false;
			for (Object v : w.getJSONArray("recharge_values"))
				listed |= ((JSONObject) v).getIntValue("value") == r.num("value");
			if (r.num("value") <= 0 || !listed && w.getIntValue("recharge_any_value") != 1)
				throw new Fail(1003, "充值金额无效");
			if (WALLET.equals(r.get("channel")) || !channels(s, "channels").contains(r.get("channel")))
				throw new Fail(1003, "不支持的支付方式");
			o.put("serial", s.nextId("R"));
			o.put("identity", u.getString("identity"));
			o.put("channel", r.get("channel"));
			o.put("value", r.num("value"));
			o.put("processing_state", "paying");
			o.put("create_time", time(System.currentTimeMillis()));
			list(s.data(), "recharges").add(o);
			return new JSONObject().fluentPut("serial", o.get("serial")).fluentPut("trade", s.trade(r.get("channel"), o.getString("serial"), "wallet")).fluentPut("channel", o.get("channel"));
		});
		s.on("GET", "wallet/trades", r -> {
			List<String> kinds = JSON.parseArray(r.get("filter").isEmpty() ? "[]" : r.get("filter"), String.class);
			List<Object> l = new ArrayList<>();
			int sum = 0;
			for (Object t : list(r.user(), "trades"))
				if (kinds.isEmpty() || kinds.contains(((JSONObject) t).getString("kind"))) {
					l.add(t);
					sum += ((JSONObject) t).getIntValue("value");
				}
			return ParkHandlers.rows(l, r.num("index"), r.num("size")).fluentPut("total_value", sum);
		});
		s.on("GET", "wallet/credits", r -> {
			JSONObject u = r.user();
			if (list(u, "entrusts").isEmpty() && u.getIntValue("balance") <= 0)
				throw new Fail(1403, "请先绑定免密支付渠道或充值钱包");
			return null;
		});
		// a code gives a coupon or a red packet into the wallet, once per user
		s.on("GET", "wallet/bonus/code", r -> {
			JSONObject u = r.user(), b = s.data().getJSONObject("bonus_codes").getJSONObject(r.get("code").trim()), o = new JSONObject();
			if (b == null)
				throw new Fail(1003, "兑换码无效");
			if (list(u, "redeemed").contains(r.get("code").trim()))
				throw new Fail(1003, "您已兑换过该兑换码");
			list(u, "redeemed").add(r.get("code").trim());
			if (b.containsKey("coupon")) {
				JSONObject c = (JSONObject) b.getJSONObject("coupon").clone();
				c.put("code", s.nextId("C"));
				c.put("status", 2);
				c.put("expire_time", System.currentTimeMillis() + c.getIntValue("days") * 86400000L);
				list(u, "coupons").add(c);
				o.put("message", "兑换成功，获得" + c.getString("name"));
			} else {
				u.put("balance", u.getIntValue("balance") + b.getIntValue("redpack"));
				trade(s, u, "user:wallet:redpack", "兑换红包", b.getIntValue("redpack"));
				o.put("message", "兑换成功，" + b.getIntValue("redpack") / 100.0 + "元红包已存入钱包");
			}
			o.put("redirect", "");
			return o;
		});
		s.on("GET", "autopay/channels", r -> {
			JSONObject u = r.user();
			JSONArray out = new JSONArray();
			for (Object c : s.data().getJSONArray("autopay_channels")) {
				JSONObject o = (JSONObject) ((JSONObject) c).clone();
				o.put("bound", WALLET.equals(o.getString("code")) || list(u, "entrusts").contains(o.getString("code")));
				o.put("primary", o.getString("code").equals(u.getString("autopay")) ? 1 : 0);
				// the fields the wallet screen reads: a signed third-party channel is processed, the primary one in force
				boolean signed = !WALLET.equals(o.getString("code")) && o.getBooleanValue("bound");
				o.put("channel", o.getString("code"));
				o.put("process", signed ? 1 : 0);
				o.put("status", signed && o.getIntValue("primary") == 1 ? 1 : 0);
				o.put("account", signed ? u.getString("mobile") : "");
				out.add(o);
			}
			return out;
		});
		// signing is done by the third party: the entrust stays pending until its web page is paid (entrusted)
		s.on("POST", "autopay/entrust", r -> {
			JSONObject u = r.user(), o = new JSONObject();
			if (WALLET.equals(r.get("channel")) || !channels(s, "autopay_channels").contains(r.get("channel")))
				throw new Fail(1003, "不支持的支付方式");
			o.put("channel", r.get("channel"));
			o.put("serial", s.nextId("E"));
			o.put("trade", s.trade(r.get("channel"), o.getString("serial"), "entrust"));
			list(u, "entrusts_pending").add(o);
			return o;
		});
		s.on("DELETE", "autopay/entrust", r -> {
			JSONObject u = r.user();
			if (!list(u, "entrusts").remove(r.get("channel")))
				throw new Fail(1003, "未绑定该支付方式");
			if (r.get("channel").equals(u.getString("autopay")))
				u.remove("autopay");
			return null;
		});
		s.on("PUT", "autopay/channel", r -> {
			JSONObject u = r.user();
			if (r.get("code").isEmpty())
				u.remove("autopay");
			else if (WALLET.equals(r.get("code")) || list(u, "entrusts").contains(r.get("code")))
				u.put("autopay", r.get("code"));
			else
				throw new Fail(1003, "请先绑定该支付方式");
			return null;
		});
		s.on("GET", "coupon/mine", r -> coupons(r, r.num("index"), r.num("size")));
		s.on("POST", "parking/coupon/my/list", r -> coupons(r, r.num("page_index"), r.num("page_size")));
	}

	/** The recharge with this serial, paid on its channel's page: the wallet is credited once. */
	static void recharged(BackendServer s, String serial) {
		for (JSONObject o : ParkingHandlers.objs(list(s.data(), "recharges")))
			if (o.getString("serial").equals(serial) && "paying".equals(o.getString("processing_state"))) {
				JSONObject u = s.map("users").getJSONObject(o.getString("identity"));
				u.put("balance", u.getIntValue("balance") + o.getIntValue("value"));
				trade(s, u, "user:wallet:recharge", "钱包充值", o.getIntValue("value"));
				o.put("processing_state", "success");
				o.put("result_time", time(System.currentTimeMillis()));
			}
	}

	/** The pending entrust with this serial, signed on its channel's page: the channel is bound for auto-pay. */
	static void entrusted(BackendServer s, String serial) {
		for (Object u : s.map("users").values())
			if (((JSONObject) u).containsKey("entrusts_pending"))
				for (JSONObject o : ParkingHandlers.objs(list((JSONObject) u, "entrusts_pending")))
					if (serial.equals(o.getString("serial")) && !list((JSONObject) u, "entrusts").contains(o.getString("channel")))
						list((JSONObject) u, "entrusts").add(o.getString("channel"));
	}

	static void trade(BackendServer s, JSONObject u, String kind, String name, int value) {
		JSONObject t = new JSONObject();
		t.put("serial", s.nextId("W"));
		t.put("kind", kind);
		t.put("type", 1);
		t.put("name", name);
		t.put("value", value);
		t.put("trade_time", System.currentTimeMillis());
		list(u, "trades").add(0, t);
	}

	/** The user's coupons usable for a payment of value cents, best first; past ones become expired (-1). */
	static List<JSONObject> usable(JSONObject u, int value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : ParkingHandlers.objs(list(u, "coupons"))) {
			if (c.getIntValue("status") == 2 && c.getLongValue("expire_time") < System.currentTimeMillis())
				c.put("status", -1);
			if (c.getIntValue("status") == 2 && c.getIntValue("min_value") <= value)
				l.add(c);
		}
		l.sort(Comparator.comparingInt(c -> -c.getIntValue("value")));
		return l;
	}

	private static List<String> channels(BackendServer s, String key) {
		List<String> l = new ArrayList<>();
		for (Object c : key.equals("channels") ? s.data().getJSONObject("config").getJSONArray(key) : s.data().getJSONArray(key))
			l.add(((JSONObject) c).getString("code"));
		return l;
	}

	private static Object coupons(Req r, int index, int size) {
		JSONObject u = r.user();
		usable(u, 0);
		List<Integer> types = JSON.parseArray(r.get("types").isEmpty() ? "[]" : r.get("types"), Integer.class),
				statuses = JSON.parseArray(r.get("statuses").isEmpty() ? "[]" : r.get("statuses"), Integer.class);
		List<Object> l = new ArrayList<>();
		for (Object o : list(u, "coupons"))
			if ((types.isEmpty() || types.contains(((JSONObject) o).getIntValue("type"))) && (statuses.isEmpty() || statuses.contains(((JSONObject) o).getIntValue("status"))))
				l.add(o);
		return new JSONObject().fluentPut("rows", ParkHandlers.page(l, index, size, "暂无优惠券"));
	}
}

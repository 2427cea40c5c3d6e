// Part of the stand-in for the app's REST server: user messages and the feedback chat.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

class MessageHandlers {
	private static long last;

	static void register(BackendServer s) {
		s.on("GET", "user/messages", r -> {
			JSONArray mine = mine(s, r.user());
			mine.removeIf(m -> r.p.containsKey("category") && r.num("category") != ((JSONObject) m).getIntValue("category"));
			return page(mine, "publish_timestamp", r);
		});
		s.on("DELETE", "user/message", r -> {
			r.user().put("message_cleared", now());
			return null;
		});
		s.on("POST", "user/uploadtime", r -> {
			JSONObject u = r.user();
			u.put("message_read", Math.max(u.getLongValue("message_read"), at(r)));
			return null;
		});
		s.on("GET", "user/unread", r -> {
			JSONObject u = r.user(), o = new JSONObject();
			long read = Math.max(u.getLongValue("message_read"), at(r));
			o.put("unread", mine(s, u).stream().filter(m -> ((JSONObject) m).getLongValue("publish_timestamp") > read).count());
			return o;
		});
		s.on("GET", "feedback/chat", r -> page(list(r.user(), "feedbacks"), "id", r));
		// a chat line (message, type) or the idea form's lines (msgs); answers the lines added and every line after latestimestamp
		s.on("POST", "feedback/chat", r -> {
			JSONArray chat = list(r.user(), "feedbacks"), lines = new JSONArray(), added = new JSONArray();
			if (r.get("msgs").isEmpty()) {
				JSONObject m = new JSONObject();
				m.put("msg", r.get("message"));
				m.put("type", r.get("type"));
				lines.add(m);
			} else
				lines = JSON.parseArray(r.get("msgs"));
			for (Object o : lines) {
				JSONObject line = (JSONObject) o, m = new JSONObject();
				if (line.getString("msg") == null || line.getString("msg").trim().isEmpty())
					throw new Fail(1003, "反馈内容不能为空");
				m.put("id", now());
				m.put("message", line.getString("msg"));
				m.put("type", line.getString("type"));
				m.put("business", line.getString("business"));
				m.put("question", 1);
				added.add(m);
			}
			chat.addAll(added);
			// latestimestamp is the app's newest line, or Long.MAX_VALUE when it has none
			r.p.put("timestamp", String.valueOf(Math.min(at(r), added.getJSONObject(0).getLongValue("id") - 1)));
			r.p.put("future", "1");
			return page(chat, "id", r);
		});
	}

	/** The broadcast messages (no identity) and the user's own, less those cleared, as the user's. */
	private static JSONArray mine(BackendServer s, JSONObject u) {
		JSONArray mine = new JSONArray();
		for (Object o : s.data().getJSONArray("messages")) {
			JSONObject m = (JSONObject) ((JSONObject) o).clone();
			String to = m.getString("identity");
			if ((to == null || to.isEmpty() || to.equals(u.getString("identity")))
					&& m.getLongValue("publish_timestamp") > u.getLongValue("message_cleared")) {
				m.put("identity", u.getString("identity"));
				m.put("publish_time", time(m.getLongValue("publish_timestamp")));
				mine.add(m);
			}
		}
		return mine;
	}

	/** Strictly increasing milliseconds, so cursors never skip a row. */
	static synchronized long now() {
		return last = Math.max(last + 1, System.currentTimeMillis());
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static long at(Req r) {
		return r.get("timestamp").isEmpty() ? 0 : (long) Double.parseDouble(r.get("timestamp"));
	}

	/** The array o[key], created empty when missing. */
	static JSONArray list(JSONObject o, String key) {
		if (!o.containsKey(key))
			o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	/** Cursor paging on rows[key]: future 1 gives the rows after timestamp, oldest first; else those before it (0 = from the newest), newest first; at most size. */
	static JSONArray page(Collection<?> rows, String key, Req r) {
		long at = at(r);
		boolean future = r.num("future") == 1;
		JSONArray out = new JSONArray();
		rows.stream().map(o -> (JSONObject) o).filter(o -> future ? o.getLongValue(key) > at : at == 0 || o.getLongValue(key) < at)
				.sorted(Comparator.comparingLong(o -> future ? o.getLongValue(key) : -o.getLongValue(key)))
				.limit(r.num("size") > 0 ? r.num("size") : Long.MAX_VALUE).forEach(out::add);
		return out;
	}

	/** What other users see of a user: identity, name and avatar. */
	static JSONObject profile(BackendServer s, String identity) {
		JSONObject u = s.map("users").getJSONObject(identity), o = new JSONObject();
		o.put("identity", identity);
		o.put("nickname", u == null ? "" : u.getString("nickname"));
		o.put("display_name", o.getString("nickname"));
		o.put("avatar", u == null ? "" : u.getString("avatar"));
		return o;
	}
}

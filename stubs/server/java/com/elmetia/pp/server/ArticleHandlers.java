// Part of the stand-in for the app's REST server: articles, favourites, comments, likes and article messages.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppConfig;

import static com.elmetia.pp.server.MessageHandlers.list;
import static com.elmetia.pp.server.MessageHandlers.now;
import static com.elmetia.pp.server.MessageHandlers.page;

class ArticleHandlers {

	static void register(BackendServer s) {
		s.on("GET", "article/list", r -> {
			JSONArray categories = JSON.parseArray(r.get("categories").isEmpty() ? "[]" : r.get("categories")), rows = new JSONArray();
			for (Object a : s.data().getJSONArray("articles"))
				if (categories.isEmpty() || categories.contains(((JSONObject) a).getIntValue("category")))
					rows.add(view(s, (JSONObject) a, r.get("identity")));
			return page(rows, "publish_timestamp", r);
		});
		s.on("GET", "article/favorites", r -> {
			String me = r.user().getString("identity");
			JSONArray rows = new JSONArray();
			for (Object a : s.data().getJSONArray("articles"))
				if (list((JSONObject) a, "favorites").contains(me))
					rows.add(view(s, (JSONObject) a, me));
			return page(rows, "publish_timestamp", r);
		});
		s.on("GET", "article/detail", r -> {
			JSONObject a = article(s, r.num("id"));
			a.put("display", a.getIntValue("display") + 1);
			return view(s, a, r.get("identity"));
		});
		// the page detail_url points at
		s.on("GET", "article/page", r -> {
			JSONObject a = article(s, Integer.parseInt(r.raw.getOrDefault("id", "0")));
			return "<html><body><h1>" + a.getString("title") + "</h1><p>" + a.getString("content") + "</p></body></html>";
		});
		s.on("POST", "article/favorite", r -> {
			String me = r.user().getString("identity");
			JSONArray f = list(article(s, r.num("id")), "favorites");
			f.remove(me);
			if (r.num("favorite") == 1)
				f.add(me);
			return null;
		});
		s.on("POST", AppConfig.ApiUrls.thumbUrl, r -> {
			thumb(r, article(s, r.num("id")));
			return null;
		});
		s.on("GET", "article/comments", r -> {
			JSONArray rows = new JSONArray();
			for (Object c : comments(s))
				if (((JSONObject) c).getIntValue("article_id") == r.num("id") && ((JSONObject) c).getLongValue("comment_id") == r.num("comment_id"))
					rows.add(view(s, (JSONObject) c, r.get("identity"), false));
			return page(rows, "create_timestamp", r);
		});
		s.on("GET", "article/comment", r -> view(s, comment(s, r.num("comment_id")), r.get("identity"), true));
		// a comment on the article, or in the thread of comment_id (reply 1: answering reply_to_id)
		s.on("POST", "article/comment", r -> {
			JSONObject u = r.user(), c = new JSONObject(), a = article(s, r.num("id"));
			JSONObject to = r.num("reply_to_id") != 0 ? comment(s, r.num("reply_to_id")) : r.num("comment_id") != 0 ? comment(s, r.num("comment_id")) : null;
			if (r.get("content").trim().isEmpty())
				throw new Fail(1003, "评论内容不能为空");
			c.put("id", Long.parseLong(s.nextId("")));
			c.put("article_id", a.getIntValue("id"));
			c.put("identity", u.getString("identity"));
			c.put("content", r.get("content"));
			c.put("create_timestamp", now());
			c.put("reply", r.num("reply_to_id") != 0 ? 1 : 0);
			c.put("comment_id", to == null ? 0 : to.getLongValue("comment_id") == 0 ? to.getLongValue("id") : to.getLongValue("comment_id"));
			c.put("reply_to_id", r.num("reply_to_id"));
			comments(s).add(c);
			if (to != null)
				notify(s, to, u, "reply", c.getString("content"));
			return view(s, c, u.getString("identity"), false);
		});
		s.on("POST", AppConfig.ApiUrls.commentThumbUrl, r -> {
			JSONObject c = comment(s, r.num("comment_id"));
			if (thumb(r, c))
				notify(s, c, r.user(), "thumb", "");
			return view(s, c, r.user().getString("identity"), false);
		});
		// the likers of a comment (or of the article when no comment_id), as comments carrying their name and time
		s.on("GET", AppConfig.ApiUrls.thumbsUrl, r -> {
			JSONArray rows = new JSONArray();
			for (Object t : list(r.p.containsKey("comment_id") ? comment(s, r.num("comment_id")) : article(s, r.num("article_id")), "thumbs")) {
				JSONObject p = MessageHandlers.profile(s, ((JSONObject) t).getString("identity"));
				p.put("userName", p.getString("nickname"));
				p.put("create_timestamp", ((JSONObject) t).getLongValue("time"));
				p.put("create_time", MessageHandlers.time(p.getLongValue("create_timestamp")));
				rows.add(p);
			}
			return page(rows, "create_timestamp", r);
		});
		// replies and likes to my comments; those answered are read
		s.on("GET", AppConfig.ApiUrls.messagesUrl, r -> {
			JSONArray rows = page(list(r.user(), "article_messages"), "create_time", r), out = new JSONArray();
			for (Object o : rows) {
				JSONObject m = (JSONObject) o;
				m.put("read", 1);
				m = (JSONObject) m.clone();
				m.put("publisher_user", MessageHandlers.profile(s, (String) m.remove("publisher")));
				out.add(m);
			}
			return out;
		});
		s.on("GET", AppConfig.ApiUrls.unreadUrl, r -> {
			JSONObject o = new JSONObject();
			o.put("unread", list(r.user(), "article_messages").stream().filter(m -> ((JSONObject) m).getIntValue("read") == 0).count());
			return o;
		});
	}

	private static JSONArray comments(BackendServer s) {
		return list(s.data(), "article_comments");
	}

	private static JSONObject article(BackendServer s, int id) {
		for (Object a : s.data().getJSONArray("articles"))
			if (((JSONObject) a).getIntValue("id") == id)
				return (JSONObject) a;
		throw new Fail(1003, "文章不存在");
	}

	private static JSONObject comment(BackendServer s, long id) {
		for (Object c : comments(s))
			if (((JSONObject) c).getLongValue("id") == id)
				return (JSONObject) c;
		throw new Fail(1003, "评论不存在");
	}

	/** thumb 1 likes o for the caller, 0 takes the like back; true when a new like was added. */
	private static boolean thumb(Req r, JSONObject o) {
		String me = r.user().getString("identity");
		JSONArray thumbs = list(o, "thumbs");
		boolean had = thumbs.removeIf(t -> me.equals(((JSONObject) t).getString("identity")));
		if (r.num("thumb") == 1) {
			JSONObject t = new JSONObject();
			t.put("identity", me);
			t.put("time", now());
			thumbs.add(t);
		}
		return !had && r.num("thumb") == 1;
	}

	/** An article message to the author of comment c, from user u. */
	private static void notify(BackendServer s, JSONObject c, JSONObject u, String type, String content) {
		JSONObject author = s.map("users").getJSONObject(c.getString("identity")), m = new JSONObject();
		if (author == null || author == u)
			return;
		m.put("type", type);
		m.put("publisher", u.getString("identity"));
		m.put("content", content);
		m.put("reference_content", c.getString("content"));
		m.put("create_time", now());
		list(author, "article_messages").add(m);
	}

	/** The Article as the viewer sees it: counts of likes and comments, and the viewer's flags. */
	private static JSONObject view(BackendServer s, JSONObject a, String viewer) {
		JSONObject o = (JSONObject) a.clone();
		o.remove("content");
		o.put("favorite", list(o, "favorites").contains(viewer) ? 1 : 0);
		o.put("thumb", list(o, "thumbs").size());
		o.put("thumbed", ((JSONArray) o.remove("thumbs")).stream().anyMatch(t -> viewer.equals(((JSONObject) t).getString("identity"))) ? 1 : 0);
		o.remove("favorites");
		o.put("comment", comments(s).stream().filter(c -> ((JSONObject) c).getIntValue("article_id") == a.getIntValue("id")).count());
		return o;
	}

	/** The ArticleComment as the viewer sees it: author, likes, replies (the first three as followers), the answered comment. */
	private static JSONObject view(BackendServer s, JSONObject c, String viewer, boolean withArticle) {
		JSONObject o = (JSONObject) c.clone(), p = MessageHandlers.profile(s, c.getString("identity"));
		o.put("userName", p.getString("nickname"));
		o.put("avatar", p.getString("avatar"));
		o.put("create_time", MessageHandlers.time(c.getLongValue("create_timestamp")));
		o.put("thumb", list(o, "thumbs").size());
		o.put("thumbed", ((JSONArray) o.remove("thumbs")).stream().anyMatch(t -> viewer.equals(((JSONObject) t).getString("identity"))) ? 1 : 0);
		JSONArray followers = new JSONArray();
		for (Object f : comments(s))
			if (((JSONObject) f).getLongValue("comment_id") == c.getLongValue("id"))
				followers.add(view(s, (JSONObject) f, viewer, false));
		o.put("comment", followers.size());
		o.put("followers", followers.subList(0, Math.min(3, followers.size())));
		if (c.getLongValue("reply_to_id") != 0)
			o.put("reply_to_comment", view(s, comment(s, c.getLongValue("reply_to_id")), viewer, false));
		if (withArticle)
			o.put("article", view(s, article(s, c.getIntValue("article_id")), viewer));
		return o;
	}
}

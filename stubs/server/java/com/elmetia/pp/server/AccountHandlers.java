// Part of the stand-in for the app's REST server: account, SMS code, password, token and profile.
package com.elmetia.pp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.hash.util.HashUtils;

class AccountHandlers {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer s) {
		s.on("GET", "user/secret", r -> {
			JSONObject o = new JSONObject();
			o.put("salt", known(r).getString("salt"));
			return o;
		});
		s.on("GET", "user/captcha", r -> {
			String mobile = r.get("mobile");
			int intent = r.num("intent");
			if (!mobile.matches("1\\d{10}"))
				throw new Fail(1003, "请输入正确的手机号");
			if (intent == 2 ? s.user(mobile) == null : s.user(mobile) != null)
				throw new Fail(1003, intent == 2 ? "该手机号未注册" : "该手机号已注册");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			JSONObject c = new JSONObject();
			c.put("code", code);
			c.put("expires", System.currentTimeMillis() + 600000L);
			s.map("captchas").put(mobile + "/" + intent, c);
			s.map("sms").put(mobile, code);
			return null;
		});
		s.on("POST", "user/register", r -> {
			String mobile = r.get("mobile");
			captcha(r, 1);
			if (s.user(mobile) != null)
				throw new Fail(1003, "该手机号已注册");
			JSONObject u = create(s, 0, "");
			u.put("mobile", mobile);
			u.put("password", password(r));
			u.put("nickname", "用户" + mobile.substring(7));
			return null;
		});
		s.on("POST", "user/signin", r -> {
			JSONObject u = known(r);
			checkSecret(r, u);
			return signIn(s, u);
		});
		s.on("POST", "user/auth", r -> {
			int type = r.num("type");
			String account = r.get("account").isEmpty() ? r.get("sid") : r.get("account");
			if (type != 200 && type != 300 && type != 400 || account.isEmpty())
				throw new Fail(1003, "授权登录失败");
			for (Object o : s.map("users").values()) {
				JSONObject u = (JSONObject) o;
				if (u.getIntValue("type") == type && account.equals(u.getString("account")))
					return signIn(s, u);
			}
			JSONObject u = create(s, type, account);
			u.put("nickname", "用户" + u.getString("identity"));
			return signIn(s, u);
		});
		s.on("PUT", "user/passwd", r -> {
			JSONObject u = known(r);
			if (r.get("captcha").isEmpty())
				checkSecret(r, u);
			else
				captcha(r, 2);
			u.put("password", password(r));
			return null;
		});
		s.on("PUT", "user/bind", r -> {
			JSONObject u = r.user();
			captcha(r, 3);
			if (s.user(r.get("mobile")) != null)
				throw new Fail(1003, "该手机号已绑定其他账号");
			u.put("mobile", r.get("mobile"));
			u.put("password", password(r));
			return null;
		});
		s.on("PUT", "user/token", r -> {
			JSONObject u = r.user();
			s.map("tokens").remove(r.token);
			JSONObject o = new JSONObject();
			o.put("token", issue(s, u));
			return o;
		});
		s.on("PUT", "user/signout", r -> {
			JSONObject t = (JSONObject) s.map("tokens").remove(r.token == null ? "" : r.token);
			if (t != null)
				s.map("users").getJSONObject(t.getString("identity")).remove("cid");
			return null;
		});
		s.on("POST", "user/delete", r -> {
			String identity = r.user().getString("identity");
			s.map("users").remove(identity);
			s.map("tokens").values().removeIf(t -> identity.equals(((JSONObject) t).getString("identity")));
			return null;
		});
		s.on("PUT", "user/device", r -> {
			r.user().put("cid", r.get("cid"));
			return null;
		});
		s.on("PUT", "user/profile", r -> {
			JSONObject u = r.user();
			String k = r.p.containsKey("gender") ? "gender" : r.p.containsKey("nickname") ? "nickname" : "avatar";
			if (r.get(k).isEmpty())
				throw new Fail(1003, "资料不能为空");
			u.put(k, k.equals("gender") ? (Object) r.num(k) : r.get(k));
			return null;
		});
	}

	/** The account with this mobile (created if new) with this password, signed in as the login answer gives it. */
	static JSONObject account(BackendServer s, String mobile, String password) {
		JSONObject u = s.user(mobile);
		if (u == null) {
			u = create(s, 0, "");
			u.put("mobile", mobile);
			u.put("nickname", "用户" + mobile.substring(7));
		}
		u.put("password", HashUtils.hash(password));
		return signIn(s, u);
	}

	private static JSONObject known(Req r) {
		JSONObject u = r.server.user(r.get("mobile"));
		if (u == null)
			throw new Fail(1003, "该手机号未注册");
		return u;
	}

	private static JSONObject create(BackendServer s, int type, String account) {
		JSONObject u = new JSONObject();
		u.put("identity", s.nextId(""));
		u.put("salt", s.newToken().substring(0, 8));
		u.put("type", type);
		u.put("account", account);
		u.put("gender", 1);
		u.put("avatar", "");
		u.put("car_list", new JSONArray());
		s.map("users").put(u.getString("identity"), u);
		return u;
	}

	private static String password(Req r) {
		if (r.get("password").isEmpty())
			throw new Fail(1003, "请设置密码");
		return r.get("password");
	}

	/** Consumes the SMS code issued to the mobile for this intent (1 register, 2 find password, 3 bind phone). */
	private static void captcha(Req r, int intent) {
		JSONObject c = (JSONObject) r.server.map("captchas").get(r.get("mobile") + "/" + intent);
		if (c == null || c.getLongValue("expires") < System.currentTimeMillis() || !c.getString("code").equals(r.get("captcha")))
			throw new Fail(1003, "验证码错误或已过期");
		r.server.map("captchas").remove(r.get("mobile") + "/" + intent);
	}

	/** secret = H(H(H(password) + salt) + timestamp + salt); the server keeps H(password). */
	private static void checkSecret(Req r, JSONObject u) {
		String salt = u.getString("salt");
		if (!HashUtils.hash(HashUtils.hash(u.getString("password") + salt) + r.get("timestamp") + salt).equals(r.get("secret")))
			throw new Fail(1003, "密码错误");
	}

	private static String issue(BackendServer s, JSONObject u) {
		String token = s.newToken();
		JSONObject t = new JSONObject();
		t.put("identity", u.getString("identity"));
		t.put("expires", System.currentTimeMillis() + BackendServer.TOKEN_LIFE);
		s.map("tokens").put(token, t);
		return token;
	}

	/** The User the app keeps: the stored fields less the password material, with a new token. */
	private static JSONObject signIn(BackendServer s, JSONObject u) {
		JSONObject o = (JSONObject) u.clone();
		o.remove("password");
		o.remove("salt");
		o.remove("cid");
		o.put("token", issue(s, u));
		o.put("expires", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + BackendServer.TOKEN_LIFE)));
		o.put("timestamp", String.valueOf(System.currentTimeMillis()));
		return o;
	}
}

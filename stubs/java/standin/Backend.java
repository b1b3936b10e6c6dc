package standin;

// Stand-in for the app's backend server: the in-memory store and the rules of every endpoint
// (pms JSON in, {"data":{"res":..}} out).

import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

	static final String[] JOBS = { "", "美容师", "美发师", "美甲师", "化妆师" };
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Map<String, List<JSONObject>> db = new HashMap<>();
	private final JSONObject config;
	private final String base;
	private long seq;
	private LocalDateTime lastMsg = LocalDateTime.MIN;
	/** The code that reg_code or forget_code made and texted to each phone, until register or forget_pass uses it. */
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();

	Backend(JSONObject seed, String base) {
		this.base = base;
		config = seed.optJSONObject("config") != null ? seed.optJSONObject("config") : new JSONObject();
		JSONArray ads = seed.optJSONArray("adverts");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject a = ads.optJSONObject(i);
			put(a, "id", newId());
			t("adverts").add(a);
		}
	}

	// ---------- test access ----------

	/** A copy of a collection: users, items (kind 0 work, 1 home service, 2 sale), servs, favs, ups, refs,
	 *  yuyues, orders, cmts, jobreqs, msgs, auths, album, complaints, adverts. */
	public synchronized JSONArray table(String name) {
		JSONArray a = new JSONArray();
		for (JSONObject o : t(name)) {
			a.put(copy(o));
		}
		return a;
	}

	/** The code last texted to acc, as its phone shows it; null if none is waiting. */
	public synchronized String smsCode(String acc) {
		return codes.get(acc);
	}

	/** Changes one stored field, as an operator or an outside service would (e.g. an order paid). */
	public synchronized void set(String table, String id, String key, Object value) {
		JSONObject o = byId(table, id);
		if (o == null) {
			throw new IllegalArgumentException(table + " " + id);
		}
		put(o, key, value);
	}

	public void setStatus(String table, String id, int status) {
		set(table, id, "status", status);
	}

	/** A reviewer's verdict on a certification (kind "auth" or "auth_home"). */
	public synchronized void review(String uid, String kind, boolean pass) {
		JSONObject a = first("auths", o -> o.optString("uid").equals(uid) && o.optString("kind").equals(kind));
		JSONObject u = byId("users", uid);
		if (a == null || u == null) {
			throw new IllegalArgumentException(kind + " " + uid);
		}
		put(a, "is_pass", pass ? 2 : 1);
		if (pass) {
			put(u, "is_auth", Math.max(u.optInt("is_auth"), kind.equals("auth") ? 1 : 2));
		}
	}

	/** Operator settings from the seed ("version", "apk_base64"). */
	public synchronized void setConfig(String key, Object value) {
		put(config, key, value);
	}

	synchronized String config(String key) {
		return config.optString(key, "");
	}

	// ---------- endpoints ----------

	/** The reply's "data" object, or null for a name the server does not know. */
	synchronized JSONObject call(String name, Object pms) {
		JSONObject p = pms instanceof JSONObject ? (JSONObject) pms : new JSONObject();
		String uid = s(p, "uid");
		JSONObject me = byId("users", uid);
		switch (name) {
		case "login": {
			JSONObject u = first("users", o -> o.optString("acc").equals(s(p, "mob")) && o.optString("pwd").equals(s(p, "pwd")));
			if (u == null) {
				return res(0);
			}
			put(u, "token", s(p, "token"));
			return put(res(1), "obj", userOut(u));
		}
		case "check_reg":
			return res(s(p, "mob").isEmpty() || user(s(p, "mob")) != null ? 0 : 1);
		case "reg_code":
		case "forget_code":
			codes.put(s(p, "acc"), String.format("%06d", random.nextInt(1000000)));
			System.out.println("SMS to " + s(p, "acc") + ": 验证码 " + codes.get(s(p, "acc")));
			return res(1);
		case "register": {
			String mob = s(p, "mob");
			if (mob.isEmpty() || s(p, "pwd").isEmpty() || !texted(mob, p)) {
				return res(0);
			}
			if (user(mob) != null) {
				return res(-1);
			}
			JSONObject u = put(new JSONObject(), "id", newId(), "acc", mob, "pwd", s(p, "pwd"), "token", s(p, "token"),
					"uname", "", "head_img", "", "nickName", "", "sex", 0, "my_txt", "", "addr", "", "money", 0,
					"lat", 0, "lng", 0, "work_years", s(p, "work_years"), "friend_num", 0, "up_num", 0, "score", 0,
					"com_num", 0, "uref_num", 0, "utype", i(p, "utype"), "job_id", i(p, "job_id"), "store_id", "0",
					"reg_date", now(), "is_auth", 0, "tel", mob, "city", "", "yuyue_day", "");
			t("users").add(u);
			return put(res(1), "obj", userOut(u));
		}
		case "forget_pass": {
			if (!texted(s(p, "acc"), p)) {
				return res(0);
			}
			JSONObject u = user(s(p, "acc"));
			if (u == null) {
				return res(2);
			}
			String pwd = String.format("%06d", random.nextInt(1000000));
			put(u, "pwd", md5(pwd));
			System.out.println("SMS to " + s(p, "acc") + ": 新密码 " + pwd);
			return res(1);
		}
		case "change_pass": {
			JSONObject u = user(s(p, "acc"));
			if (u == null) {
				return res(0);
			}
			if (!u.optString("pwd").equals(s(p, "pwd"))) {
				return res(2);
			}
			put(u, "pwd", s(p, "npwd"));
			return res(1);
		}
		case "update_info":
			if (me == null) {
				return res(0);
			}
			for (String k : new String[] { "head_img", "nickName", "my_txt", "city", "addr", "tel", "work_years" }) {
				if (p.has(k)) {
					put(me, k, s(p, k));
				}
			}
			if (p.has("sex")) {
				put(me, "sex", i(p, "sex"));
			}
			return res(1);
		case "location_up":
			if (me != null) {
				put(me, "lat", d(p, "lat"), "lng", d(p, "lng"));
			}
			return res(1);
		case "check_version":
			return config("version").isEmpty() ? res(0) : put(res(1), "obj", config("version"));
		case "cmplaint":
			t("complaints").add(put(new JSONObject(), "id", newId(), "uid", uid, "cont", s(p, "cont"), "sdate", now()));
			return res(1);
		case "advert_list": {
			JSONArray a = new JSONArray();
			for (JSONObject ad : where("adverts", o -> o.optString("city").equals(s(p, "city")))) {
				JSONObject r = copy(ad);
				if (!r.optString("url").startsWith("http")) {
					put(r, "url", base + r.optString("url"));
				}
				a.put(r);
			}
			return put(res(1), "array", a);
		}
		case "pro_list":
		case "pro_home_list":
		case "temai_list": {
			int kind = name.equals("pro_list") ? 0 : name.equals("pro_home_list") ? 1 : 2;
			List<JSONObject> l = where("items", o -> o.optInt("kind") == kind && inCity(o, p)
					&& (i(p, "type_id") == 0 || o.optInt("type_id") == i(p, "type_id")));
			return items(sort(l, i(p, "dtype")), p, uid);
		}
		case "store_list": {
			List<JSONObject> l = sort(where("users", o -> o.optInt("utype") == i(p, "utype") && inCity(o, p)), i(p, "dtype"));
			JSONArray a = new JSONArray();
			for (JSONObject u : page(l, p)) {
				a.put(userOut(u));
			}
			return put(res(1), "array", a);
		}
		case "search": {
			int kind = i(p, "type") == 1 ? 1 : 0;
			String str = s(p, "str");
			List<JSONObject> l = where("items", o -> o.optInt("kind") == kind && inCity(o, p)
					&& (o.optString("title").contains(str) || o.optString("cont").contains(str)
							|| nick(byId("users", o.optString("uid"))).contains(str)));
			return items(sort(l, 0), p, "0");
		}
		case "user_info":
			return me == null ? res(0) : put(res(1), "obj", userOut(me));
		case "pro_detail":
		case "pro_home_detail":
		case "temai_detail": {
			int kind = name.equals("pro_detail") ? 0 : name.equals("pro_home_detail") ? 1 : 2;
			JSONObject it = byId("items", s(p, "pro_id"));
			if (it == null || it.optInt("kind") != kind) {
				return res(0);
			}
			JSONObject r = itemOut(it, uid);
			JSONArray cm = new JSONArray();
			for (JSONObject c : sort(where("cmts", o -> o.optString("pid").equals(it.optString("id"))), 0)) {
				JSONObject a = byId("users", c.optString("uid"));
				cm.put(put(copy(c), "user_name", nick(a), "head_img", a == null ? "" : a.optString("head_img")));
			}
			return put(res(1), "array", put(r, "serv_list", servs(it.optString("serv_ids")), "comment", cm));
		}
		case "up_add":
		case "fav_add": {
			JSONObject it = byId("items", s(p, "pid"));
			String table = name.equals("up_add") ? "ups" : "favs";
			if (it == null || me == null) {
				return res(0);
			}
			if (first(table, o -> o.optString("uid").equals(uid) && o.optString("pid").equals(it.optString("id"))) != null) {
				return res(-1);
			}
			String id = newId();
			t(table).add(put(new JSONObject(), "id", id, "fav_id", id, "uid", uid, "pid", it.optString("id"),
					"ptype", it.optInt("kind"), "sdate", now()));
			if (table.equals("ups")) {
				inc(it, "up_num", 1);
				inc(byId("users", it.optString("uid")), "up_num", 1);
			}
			return res(1);
		}
		case "my_fav_list": {
			List<JSONObject> l = sort(where("favs", o -> o.optString("uid").equals(uid) && o.optInt("ptype") == i(p, "ptype")
					&& byId("items", o.optString("pid")) != null), 0);
			JSONArray a = new JSONArray();
			for (JSONObject f : page(l, p)) {
				a.put(put(itemOut(byId("items", f.optString("pid")), uid), "fav_id", f.optString("id")));
			}
			return put(res(1), "array", a);
		}
		case "my_fav_del":
			return res(remove("favs", s(p, "fav_id")) ? 1 : 0);
		case "ref_add": {
			String tag = s(p, "tag_uid");
			if (me == null || byId("users", tag) == null || tag.equals(uid)) {
				return res(0);
			}
			if (first("refs", o -> o.optString("uid").equals(uid) && o.optString("tag_uid").equals(tag)) != null) {
				return res(-1);
			}
			String id = newId();
			t("refs").add(put(new JSONObject(), "id", id, "ref_id", id, "uid", uid, "tag_uid", tag, "sdate", now()));
			return res(1);
		}
		case "my_ref_list": {
			JSONArray a = new JSONArray();
			for (JSONObject r : page(sort(where("refs", o -> o.optString("uid").equals(uid)
					&& byId("users", o.optString("tag_uid")) != null), 0), p)) {
				JSONObject u = byId("users", r.optString("tag_uid"));
				JSONObject shop = shopOf(u);
				a.put(put(userOut(u), "ref_id", r.optString("id"), "tag_uid", u.optString("id"),
						"store_nick", nick(shop), "store_head", shop == null ? "" : shop.optString("head_img")));
			}
			return put(res(1), "obj", a);
		}
		case "my_ref_del":
			return res(remove("refs", s(p, "ref_id")) ? 1 : 0);
		case "pro_add":
		case "pro_home_add":
		case "temai_add": {
			if (me == null) {
				return res(0);
			}
			int kind = name.equals("pro_add") ? 0 : name.equals("pro_home_add") ? 1 : 2;
			t("items").add(put(new JSONObject(), "id", newId(), "kind", kind, "uid", uid, "title", s(p, "title"),
					"cont", s(p, "cont"), "imgs", s(p, "imgs"), "imgs_s", small(s(p, "imgs")), "price", i(p, "price"),
					"price_old", i(p, "price_old"), "serv_ids", s(p, "serv_ids"), "type_id", i(p, "type_id"),
					"city", s(p, "city"), "lat", d(p, "lat"), "lng", d(p, "lng"), "range", s(p, "range"),
					"end_date", s(p, "end_date"), "addr", s(p, "addr"), "sdate", now(), "up_num", 0, "com_num", 0));
			return res(1);
		}
		case "serv_add":
			if (me == null) {
				return res(0);
			}
			t("servs").add(put(new JSONObject(), "id", newId(), "uid", uid, "name", s(p, "name"), "price", i(p, "price"),
					"remark", s(p, "remark")));
			return res(1);
		case "serv_list": {
			JSONArray a = new JSONArray();
			for (JSONObject o : where("servs", o -> o.optString("uid").equals(uid))) {
				a.put(copy(o));
			}
			return put(res(1), "array", a);
		}
		case "serv_del":
			return res(remove("servs", s(p, "serv_id")) ? 1 : 0);
		case "my_pro_list":
		case "my_pro_home_list":
		case "my_temai": {
			int kind = name.equals("my_pro_list") ? 0 : name.equals("my_pro_home_list") ? 1 : 2;
			return items(sort(where("items", o -> o.optInt("kind") == kind && o.optString("uid").equals(uid)), 0), p, "0");
		}
		case "my_pro_del":
		case "my_pro_home_del":
		case "temai_del": {
			int kind = name.equals("my_pro_del") ? 0 : name.equals("my_pro_home_del") ? 1 : 2;
			JSONObject it = byId("items", s(p, kind == 2 ? "id" : "pid"));
			return res(it != null && it.optInt("kind") == kind && t("items").remove(it) ? 1 : 0);
		}
		case "yuyue_add":
		case "order_add":
			return book(name.equals("yuyue_add") ? "yuyues" : "orders", p, me);
		case "yuyue_list":
		case "order_list": {
			String table = name.equals("yuyue_list") ? "yuyues" : "orders";
			int utype = i(p, "utype");
			// a shop sees the bookings of its sales and of its teachers
			List<JSONObject> l = where(table, o -> utype == 2 ? o.optString("tag_uid").equals(uid) || byId("users", o.optString("tag_uid")) != null
					&& byId("users", o.optString("tag_uid")).optString("store_id").equals(uid)
					: o.optString("uid").equals(uid) || utype == 1 && o.optString("tag_uid").equals(uid));
			JSONArray a = new JSONArray();
			for (JSONObject o : page(sort(l, 0), p)) {
				a.put(bookingOut(o));
			}
			return put(res(1), "array", a);
		}
		case "yuyue_detail":
		case "order_detail": {
			JSONObject o = byId(name.equals("yuyue_detail") ? "yuyues" : "orders", s(p, "id"));
			return o == null ? res(0) : put(res(1), "array", bookingOut(o));
		}
		case "yuyue_cancel":
		case "order_cancel": {
			JSONObject o = byId(name.equals("yuyue_cancel") ? "yuyues" : "orders", s(p, "id"));
			if (o == null || o.optInt("status") != 0 && o.optInt("status") != 1) {
				return res(0);
			}
			put(o, "status", -1);
			message(o.optString("tag_uid"), byId("users", o.optString("uid")), name.equals("yuyue_cancel") ? "预约已取消" : "订单已取消",
					o.optString("title") + " " + o.optString("sdate"));
			return res(1);
		}
		case "yuyue_day_update":
			if (me == null) {
				return res(0);
			}
			put(me, "yuyue_day", s(p, "yuyue_day"));
			return res(1);
		case "cmt_add":
		case "cmt_edit":
		case "cmt_info":
		case "cmt_cancel":
			return comment(name, p);
		case "job_req": {
			JSONObject shop = byId("users", s(p, "store_id"));
			if (me == null || shop == null || shop.optInt("utype") != 2) {
				return res(0);
			}
			String today = now().substring(0, 10);
			if (first("jobreqs", o -> o.optString("uid").equals(uid) && o.optString("store_id").equals(shop.optString("id"))
					&& o.optInt("status") == 0 && o.optString("sdate").startsWith(today)) != null) {
				return res(-1);
			}
			t("jobreqs").add(put(new JSONObject(), "id", newId(), "uid", uid, "store_id", shop.optString("id"), "sdate", now(), "status", 0));
			message(shop.optString("id"), me, "入职申请", nick(me) + " 申请入驻本店");
			return res(1);
		}
		case "job_req_list": {
			JSONArray a = new JSONArray();
			for (JSONObject j : where("jobreqs", o -> o.optString("store_id").equals(uid) && o.optInt("status") == 0)) {
				JSONObject u = byId("users", j.optString("uid"));
				a.put(put(copy(j), "nickName", nick(u), "head_img", u == null ? "" : u.optString("head_img"),
						"score", u == null ? 0 : u.optInt("score")));
			}
			return put(res(1), "array", a);
		}
		case "job_hd": {
			JSONObject j = byId("jobreqs", s(p, "id"));
			int st = i(p, "status");
			if (j == null || st != 1 && st != -1) {
				return res(0);
			}
			put(j, "status", st);
			JSONObject shop = byId("users", j.optString("store_id"));
			if (st == 1) {
				put(byId("users", j.optString("uid")), "store_id", j.optString("store_id"));
			}
			message(j.optString("uid"), shop, st == 1 ? "入职申请已通过" : "入职申请被拒绝", nick(shop));
			return res(1);
		}
		case "job_del":
			if (me == null || me.optString("store_id").isEmpty() || me.optString("store_id").equals("0")) {
				return res(0);
			}
			put(me, "store_id", "0");
			return res(1);
		case "my_emps": {
			JSONArray a = new JSONArray();
			for (JSONObject u : page(where("users", o -> o.optInt("utype") == 1 && o.optString("store_id").equals(uid)), p)) {
				a.put(userOut(u));
			}
			return put(res(1), "array", a);
		}
		case "auth":
		case "auth_home": {
			if (me == null) {
				return res(0);
			}
			JSONObject a = first("auths", o -> o.optString("uid").equals(uid) && o.optString("kind").equals(name));
			if (a == null) {
				t("auths").add(a = put(new JSONObject(), "id", newId(), "kind", name));
			}
			for (Iterator<String> k = p.keys(); k.hasNext();) {
				String key = k.next();
				put(a, key, p.opt(key));
			}
			put(a, "is_more", i(p, "is_more"), "utype", i(p, "utype"), "create_date", now(), "is_pass", 0);
			return res(1);
		}
		case "auth_search":
		case "auth_home_search":
		case "my_auth":
		case "my_auth_home": {
			String kind = name.contains("home") ? "auth_home" : "auth";
			JSONObject a = first("auths", o -> o.optString("uid").equals(uid) && o.optString("kind").equals(kind));
			if (name.startsWith("my_")) {
				return a == null ? res(0) : put(res(1), "array", copy(a));
			}
			return res(me == null ? 0 : a == null ? -1 : 1);
		}
		case "msg_list": {
			JSONArray a = new JSONArray();
			for (JSONObject m : where("msgs", o -> o.optString("uid").equals(uid) && !o.optBoolean("sent"))) {
				put(m, "sent", true);
				a.put(put(new JSONObject(), "id", m.optString("id"), "nick", m.optString("nick"), "sdate", m.optString("sdate"),
						"title", m.optString("title"), "cont", m.optString("cont")));
			}
			return put(res(1), "array", a);
		}
		case "my_album": {
			JSONArray a = new JSONArray();
			for (JSONObject o : where("album", o -> o.optString("uid").equals(uid))) {
				a.put(copy(o));
			}
			return put(res(1), "obj", a);
		}
		case "my_album_add": {
			JSONArray arr = pms instanceof JSONArray ? (JSONArray) pms : new JSONArray();
			int n = 0;
			for (int k = 0; k < arr.length(); k++) {
				JSONObject o = arr.optJSONObject(k);
				if (o != null && byId("users", s(o, "uid")) != null && !s(o, "imgs").isEmpty()) {
					String imgs_s = s(o, "imgs_s").equals(s(o, "imgs")) ? small(s(o, "imgs")) : s(o, "imgs_s");
					t("album").add(put(new JSONObject(), "id", newId(), "uid", s(o, "uid"), "title", s(o, "title"),
							"imgs", s(o, "imgs"), "imgs_s", imgs_s));
					n++;
				}
			}
			return res(n > 0 ? 1 : 0);
		}
		case "my_album_del":
			for (String id : s(p, "ids").split(",")) {
				remove("album", id.trim());
			}
			return res(1);
		default:
			return null;
		}
	}

	/** Whether the request's "code" is the one last texted to acc; a matching code is used up. */
	private boolean texted(String acc, JSONObject p) {
		String code = codes.get(acc);
		if (code == null || code.isEmpty() || !code.equals(s(p, "code"))) {
			return false;
		}
		codes.remove(acc);
		return true;
	}

	private JSONObject book(String table, JSONObject p, JSONObject booker) {
		JSONObject teacher = byId("users", s(p, "tag_uid"));
		if (booker == null || teacher == null) {
			return res(0);
		}
		String days = teacher.optString("yuyue_day");
		try {
			String day = String.valueOf(LocalDate.parse(s(p, "sdate")).getDayOfWeek().getValue() - 1);
			if (!days.isEmpty() && !Arrays.asList(days.split(",")).contains(day)) {
				return res(3);
			}
		} catch (RuntimeException e) {
			return res(0);
		}
		if (first(table, o -> o.optString("uid").equals(s(p, "uid")) && o.optString("pid").equals(s(p, "pid"))
				&& o.optString("sdate").equals(s(p, "sdate")) && o.optString("stime_id").equals(s(p, "stime_id"))
				&& o.optInt("status") != -1) != null) {
			return res(2);
		}
		JSONObject o = put(copy(p), "id", newId(), "stime_id", s(p, "stime_id"), "price", i(p, "price"), "price2", i(p, "price2"),
				"up_num", i(p, "up_num"), "com_sum", i(p, "com_sum"), "status", 0, "create_time", now(), "cnick_name", nick(booker));
		t(table).add(o);
		message(teacher.optString("id"), booker, table.equals("yuyues") ? "新的预约" : "新的订单",
				nick(booker) + " " + o.optString("title") + " " + o.optString("sdate"));
		return res(1);
	}

	private JSONObject comment(String name, JSONObject p) {
		int ptype = i(p, "ptype");
		JSONObject b = byId(ptype == 0 ? "yuyues" : "orders", s(p, "yid"));
		JSONObject c = first("cmts", o -> o.optString("yid").equals(s(p, "yid")) && o.optInt("ptype") == ptype);
		if (name.equals("cmt_info")) {
			return c == null ? res(0) : put(res(1), "obj", copy(c));
		}
		// a booking (ptype 0) is commented at status 0 -> 1, an order (ptype 1) once paid at 1 -> 2; withdrawing goes back
		if (name.equals("cmt_add")) {
			if (b == null || c != null || b.optInt("status") != ptype) {
				return res(0);
			}
			c = put(new JSONObject(), "id", newId(), "uid", s(p, "uid"), "juid", s(p, "juid"), "pid", s(p, "pid"), "yid", s(p, "yid"),
					"ptype", ptype, "cont", s(p, "cont"), "imgs", s(p, "imgs"), "imgs_s", small(s(p, "imgs")),
					"title", s(p, "title"), "give_score", d(p, "give_score"), "sdate", now());
			t("cmts").add(c);
			counters(c, 1);
			put(b, "status", ptype + 1);
			return res(1);
		}
		if (c == null) {
			return res(0);
		}
		counters(c, -1);
		if (name.equals("cmt_cancel")) {
			t("cmts").remove(c);
			if (b != null) {
				put(b, "status", ptype);
			}
			return res(1);
		}
		put(c, "cont", s(p, "cont"), "imgs", s(p, "imgs"), "imgs_s", small(s(p, "imgs")), "title", s(p, "title"),
				"give_score", d(p, "give_score"));
		counters(c, 1);
		return res(1);
	}

	private void counters(JSONObject c, int sign) {
		inc(byId("items", c.optString("pid")), "com_num", sign);
		JSONObject teacher = byId("users", c.optString("juid"));
		inc(teacher, "com_num", sign);
		inc(teacher, "score", sign * (int) Math.round(c.optDouble("give_score", 0)));
	}

	private void message(String to, JSONObject from, String title, String cont) {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		lastMsg = now.isAfter(lastMsg) ? now : lastMsg.plusSeconds(1);
		t("msgs").add(put(new JSONObject(), "id", newId(), "uid", to, "nick", nick(from), "sdate", lastMsg.format(TIME),
				"title", title, "cont", cont, "sent", false));
	}

	// ---------- rows as the app reads them ----------

	private JSONObject userOut(JSONObject u) {
		JSONObject r = copy(u);
		r.remove("pwd");
		r.remove("token");
		JSONObject shop = shopOf(u);
		return put(r, "uid", u.optString("id"), "user_name", u.optString("nickName"), "com_sum", u.optInt("com_num"),
				"job_name", job(u), "store_name", nick(shop), "store_addr", shop == null ? "" : shop.optString("addr"));
	}

	private JSONObject itemOut(JSONObject it, String viewer) {
		JSONObject r = copy(it);
		String id = it.optString("id");
		put(r, "pid", id, "com_sum", it.optInt("com_num"),
				"is_up", first("ups", o -> o.optString("uid").equals(viewer) && o.optString("pid").equals(id)) == null ? 0 : 1,
				"is_fav", first("favs", o -> o.optString("uid").equals(viewer) && o.optString("pid").equals(id)) == null ? 0 : 1);
		JSONObject a = byId("users", it.optString("uid"));
		if (a != null) {
			JSONObject shop = shopOf(a);
			put(r, "head_img", a.optString("head_img"), "user_name", nick(a), "nickName", nick(a), "acc", a.optString("acc"),
					"score", a.optInt("score"), "utype", a.optInt("utype"), "is_auth", a.optInt("is_auth"),
					"work_years", a.optString("work_years"), "job_name", job(a), "store_id", a.optString("store_id"),
					"store_name", nick(shop), "store_addr", shop == null ? "" : shop.optString("addr"));
			if (r.optString("addr").isEmpty()) {
				put(r, "addr", a.optString("addr"));
			}
		}
		return r;
	}

	private JSONObject bookingOut(JSONObject b) {
		return put(copy(b), "yid", b.optString("id"), "srv_list", servs(b.optString("srv_ids")));
	}

	private JSONObject items(List<JSONObject> l, JSONObject p, String viewer) {
		JSONArray a = new JSONArray();
		for (JSONObject it : page(l, p)) {
			a.put(itemOut(it, viewer));
		}
		return put(res(1), "array", a);
	}

	private JSONArray servs(String ids) {
		JSONArray a = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject s = byId("servs", id.trim());
			if (s != null) {
				a.put(copy(s));
			}
		}
		return a;
	}

	private JSONObject shopOf(JSONObject u) {
		String sid = u == null ? "" : u.optString("store_id");
		return sid.isEmpty() || sid.equals("0") ? null : byId("users", sid);
	}

	private static String nick(JSONObject u) {
		return u == null ? "" : u.optString("nickName");
	}

	private static String job(JSONObject u) {
		int j = u.optInt("job_id");
		return j > 0 && j < JOBS.length ? JOBS[j] : "";
	}

	// ---------- store helpers ----------

	private List<JSONObject> t(String name) {
		return db.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private JSONObject byId(String table, String id) {
		return first(table, o -> o.optString("id").equals(id));
	}

	private JSONObject user(String acc) {
		return first("users", o -> o.optString("acc").equals(acc));
	}

	private JSONObject first(String table, Predicate<JSONObject> f) {
		for (JSONObject o : t(table)) {
			if (f.test(o)) {
				return o;
			}
		}
		return null;
	}

	private List<JSONObject> where(String table, Predicate<JSONObject> f) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : t(table)) {
			if (f.test(o)) {
				l.add(o);
			}
		}
		return l;
	}

	private boolean remove(String table, String id) {
		return t(table).remove(byId(table, id));
	}

	private static boolean inCity(JSONObject o, JSONObject p) {
		return s(p, "city").isEmpty() || o.optString("city").equals(s(p, "city"));
	}

	/** dtype 1 most commented, 2 most liked, otherwise newest; ties newest first. */
	private static List<JSONObject> sort(List<JSONObject> l, int dtype) {
		Comparator<JSONObject> newest = Comparator.comparingLong(o -> -Long.parseLong(o.optString("id")));
		String key = dtype == 1 ? "com_num" : dtype == 2 ? "up_num" : null;
		l.sort(key == null ? newest : Comparator.<JSONObject>comparingInt(o -> -o.optInt(key)).thenComparing(newest));
		return l;
	}

	private static List<JSONObject> page(List<JSONObject> l, JSONObject p) {
		int from = Math.min(Math.max(0, i(p, "offset")), l.size());
		int size = i(p, "size");
		return l.subList(from, size <= 0 ? l.size() : Math.min(l.size(), from + size));
	}

	private static void inc(JSONObject o, String key, int by) {
		if (o != null) {
			put(o, key, o.optInt(key) + by);
		}
	}

	private String newId() {
		return String.valueOf(++seq);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String small(String imgs) {
		List<String> l = new ArrayList<>();
		for (String s : imgs.split(",")) {
			l.add(s.trim().startsWith("img_upload/") ? "img_upload_small/" + s.trim().substring(11) : s.trim());
		}
		return imgs.isEmpty() ? "" : String.join(",", l);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------- JSON helpers (the app sends numbers as numbers or as strings) ----------

	static String s(JSONObject p, String k) {
		Object v = p.opt(k);
		return v == null || v == JSONObject.NULL ? "" : v.toString();
	}

	static double d(JSONObject p, String k) {
		Object v = p.opt(k);
		double x = 0;
		if (v instanceof Number) {
			x = ((Number) v).doubleValue();
		} else if (v != null) {
			try {
				x = Double.parseDouble(v.toString().trim());
			} catch (NumberFormatException e) {
				x = 0;
			}
		}
		return Double.isNaN(x) || Double.isInfinite(x) ? 0 : x;
	}

	static int i(JSONObject p, String k) {
		return (int) d(p, k);
	}

	static JSONObject res(int res) {
		return put(new JSONObject(), "res", res);
	}

	static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int k = 0; k < kv.length; k += 2) {
				o.put((String) kv[k], kv[k + 1]);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

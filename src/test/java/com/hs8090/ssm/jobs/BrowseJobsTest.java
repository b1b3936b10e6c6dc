/*
 * Drives the app's browsing screens end to end under Robolectric against a test server. The
 * helpers seed users, works, home services, sales and shop memberships by posting straight to the
 * server's operations. Each test then opens screens the way the launcher or an intent would and
 * checks what the lists and detail pages show, and what likes, favourites, follows and shares
 * leave in the server's stored tables. The state is global, so each test first calls
 * Screens.server() and then sets or clears Globle.userInfo to act as a logged-in user or a guest.
 * Several tests point the ssm.server system property at a canned replier and restore it in
 * finally. The list helpers all allow for the pull header, which takes adapter position 0.
 */
package com.hs8090.ssm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.service.SendNewLocatServ;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.ssm.Screens;
import com.hs8090.ssm.entity.BannerEntity;
import com.hs8090.ssm.entity.CityChooseEntity;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.ui.HomeShopActivity;
import com.hs8090.ssm.ui.HomeTeacherAct;
import com.hs8090.ssm.ui.MapDisplayAct;
import com.hs8090.ssm.ui.MyZuoPinListAct;
import com.hs8090.ssm.ui.PublishAppointmentAct;
import com.hs8090.ssm.ui.SearchListActivity;
import com.hs8090.ssm.ui.SearchWorksAct;
import com.hs8090.ssm.ui.ServiceDetailAct;
import com.hs8090.ssm.ui.TeMaiDetailAct;
import com.hs8090.ssm.ui.WebViewActivity;
import com.hs8090.ssm.ui.WorksDetailAct;
import com.hs8090.ssm.ui.WorksListActivity;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.SP;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2-12: the home, sales and shops tabs, works, services, search, like, favourite, share, home pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/** The city these tests publish in and locate the phone in. */
	static final String CITY = "成都";

	/** Registers (if new) and logs in mob as utype, named nick, in CITY; returns the id. */
	private static String user(String mob, int utype, String nick) {
		Screens.loggedIn(mob, utype);
		// The id is read from the global login state, so this user stays the acting one until the
		// next user() call; tests set Globle.userInfo to null afterwards to browse as a guest.
		String id = Globle.userInfo.getId();
		// The city is set to CITY so this user's items and listings fall under the city the home
		// tab is located in. The address is built from the nick: 特卖店 becomes 特卖店路1号, which the
		// sale detail test looks for.
		Screens.post("update_info", json("uid", id, "nickName", nick, "city", CITY, "addr", nick + "路1号", "tel", mob));
		return id;
	}

	/** What a publish screen sends (op pro_add, pro_home_add or temai_add), with one picture; returns the id. */
	private static String item(String op, String uid, String title, int type, String servIds) {
		// Every item gets price 100 against an old price of 150, the end date 2099-01-01 and the
		// range 三环以内, and the detail tests look for these exact texts. servIds links services; an
		// empty string links none.
		Screens.post(op, json("uid", uid, "title", title, "cont", title + "的介绍", "imgs", "img_upload/ad_1.png", "price", 100,
				"price_old", 150, "type_id", type, "city", CITY, "serv_ids", servIds, "range", "三环以内", "end_date", "2099-01-01", "addr", ""));
		// The id is read back from the server's items table by title, so titles must be unique
		// within a test. find scans from the newest row, so a repeated title would yield the
		// latest item.
		return find("items", "title", title).optString("id");
	}

	/** A teacher joins a shop: the request and the shop's yes. */
	private static void joins(String teacher, String shop) {
		Screens.post("job_req", json("uid", teacher, "store_id", shop));
		// The request is looked up by the teacher's uid, newest first, and approved with status 1.
		// If a teacher asked twice, only the latest request is approved.
		Screens.post("job_hd", json("id", find("jobreqs", "uid", teacher).optString("id"), "status", 1));
	}

	/**
	 * Scans the server's in-memory table from the last row back, so the most recently stored match
	 * wins; returns null when no row matches.
	 */
	private static JSONObject find(String table, String key, String value) {
		JSONArray a = Screens.server().store().table(table);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.optJSONObject(i).optString(key).equals(value)) return a.optJSONObject(i);
		}
		return null;
	}

	/** Whether the server keeps uid's like (ups) or favourite (favs) of item pid. */
	private static boolean stored(String table, String uid, String pid) {
		// Only the newest row for the item is checked. If another user later stored a like or
		// favourite on the same item, this returns false for uid even if uid's row is still there.
		JSONObject o = find(table, "pid", pid);
		return o != null && o.optString("uid").equals(uid);
	}

	/**
	 * Builds an object from alternating key and value arguments: json("a", 1, "b", 2) gives
	 * {"a":1,"b":2}. An odd argument count throws ArrayIndexOutOfBoundsException, and a non-String
	 * key throws ClassCastException.
	 */
	private static JSONObject json(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			// JSONException is checked, so it is rethrown unchecked to keep every caller free of
			// throws clauses.
			throw new RuntimeException(e);
		}
	}

	/** my_album_add takes an array, as the album upload service sends it. */
	private static void albumAdd(String uid, String img) throws Exception {
		// The pms field holds a one-element array, so one call adds exactly one picture; the album
		// tests then wait for a grid count of 1.
		Map<String, String> m = Collections.singletonMap("pms", new JSONArray().put(json("uid", uid, "imgs", img, "imgs_s", img)).toString());
		// The empty callback ignores the reply, so a failed upload only shows up when the album
		// grid never reaches its count.
		HttpConnectionUtil.httpConnect_noPro(HttpUrls.base() + "my_album_add.php", m, HttpConnectionUtil.HttpMethod.POST, r -> {});
	}

	/** The home tab as the launcher opens it after the first start; the phone located in city (null: none). */
	private static MainActivity home(String city) {
		// Resets the choose-city flag and the first-launch preference, which an earlier test may
		// have changed, so every launch takes the same path.
		Globle.isChooseCity = false;
		SP.putBooleanSP(Screens.app(), "SSM", "first_launcher", false);
		// The coordinates are fixed; the tests vary only the city name, and the banners and listed
		// items depend on it.
		if (city != null) SendNewLocatServ.saveLocation(Screens.app(), 30.66f, 104.06f, city);
		// Starts whatever activity the package's launch intent names, lets 1500 ms pass, then
		// takes the screen the loading screen started.
		Activity loading = Screens.start(Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName()));
		Screens.idleFor(1500);
		return Screens.next(loading);
	}

	private static Activity detail(Class<? extends Activity> c, String key, String id, String shown) {
		// The id goes under a key the caller supplies, because the detail screens read different
		// keys (WorksListAct_k, ServiceListActivity_k). Waiting for a text that only the detail
		// reply supplies ensures the page has loaded before callers click.
		Activity d = Screens.start(new Intent(Screens.app(), c).putExtra(key, id).putExtra("position", 0));
		Screens.waitFor(() -> Screens.texts(d).contains(shown));
		return d;
	}

	/** A pull-to-refresh list once its load is done. */
	private static PullToRefreshListView loaded(Activity a, int id) {
		PullToRefreshListView p = a.findViewById(id);
		// Returns once the refresh has ended, even if the load failed; callers check the rows
		// themselves.
		Screens.waitFor(() -> !p.isRefreshing());
		return p;
	}

	private static int rows(PullToRefreshListView p) {
		// The adapter counts the pull header as an item, so one is subtracted: an adapter count of
		// 11 means 10 rows.
		return p.getRefreshableView().getAdapter().getCount() - 1;
	}

	/** Row i of the list (0 is the first under the pull header). */
	private static WorksEntity row(PullToRefreshListView p, int i) {
		// The cast to WorksEntity is also used for shop and teacher rows, which the shops tests
		// read through getNickName.
		return (WorksEntity) p.getRefreshableView().getAdapter().getItem(i + 1);
	}

	private static void tapRow(PullToRefreshListView p, int i) {
		// Passes a null view, so the list's item listener has to work without the row view.
		p.getRefreshableView().performItemClick(null, i + 1, 0);
	}

	private static View rowView(PullToRefreshListView p, int i) {
		ListView lv = p.getRefreshableView();
		// Selecting the row scrolls it into view, and the short idle lets layout run. Only visible
		// rows have child views, so the child index is the adapter position minus the first
		// visible position.
		lv.setSelection(i + 1);
		Screens.idleFor(10);
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	/** A finger drag on the list from y to y + dy (dp); pulls up from the end when dy < 0. */
	private static void drag(PullToRefreshListView p, int dy) {
		ListView lv = p.getRefreshableView();
		if (dy < 0) {
			// For a pull-up, the list is first moved to its last item and scrolled far past it so
			// that it rests at the bottom.
			lv.setSelection(lv.getAdapter().getCount() - 1);
			Screens.idleFor(10);
			lv.scrollListBy(100000);
			Screens.idleFor(10);
		}
		// A pull-down starts 10 dp from the top and a pull-up starts at 300 dp, both scaled by
		// density to pixels. For example, drag(p, -100) moves from 300 to 200 dp and drag(p, 100)
		// moves from 10 to 110 dp.
		float d = p.getResources().getDisplayMetrics().density, y = dy < 0 ? 300 : 10;
		long t = SystemClock.uptimeMillis();
		// Sends only a down and an up, 10 ms apart, with no move events between them.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y * d, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, (y + dy) * d, 0));
		Screens.waitFor(() -> !p.isRefreshing());
	}

	/** The prompt a guest gets instead of the action; dismissed. */
	private static void askedToLogIn() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Requires the latest dialog to be showing and to hold the not-logged-in text, so any
		// other dialog fails the test.
		assertTrue(d.isShowing() && "您还没有登陆".equals(((TextView) d.findViewById(R.id.txt_cont)).getText().toString()));
		// Dismissing the prompt means later dialog checks start with no dialog showing.
		d.dismiss();
	}

	/** Taps the share icon; returns what the share chooser was asked to send. */
	private static Intent share(Activity a) {
		Screens.click(a, R.id.iv_actionRight);
		// getNextStartedActivity consumes the start, so each share call reads the start made by
		// its own tap. The chooser wraps the real send intent in EXTRA_INTENT.
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		return c.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void homeTabShowsTheCitysBannersOpensOneAndItsTilesOpenTheLists() {
		Screens.server();
		// No login makes this a guest visit, and home(null) saves no location.
		Globle.userInfo = null;
		MainActivity main = home(null);
		Gallery g = main.findViewById(R.id.vp);
		Screens.waitFor(() -> g.getAdapter().getCount() > 0);
		// Waits for the banner reply; 春季美发节 is the first banner the test server returns here.
		assertEquals("春季美发节", ((BannerEntity) g.getAdapter().getItem(0)).getTitle());
		// Clicks the banner that is currently selected, as a tap would. The web screen must show
		// that banner's title and load HttpUrls.webIndex().
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		WebViewActivity web = Screens.next(main);
		assertTrue(Screens.texts(web).contains("春季美发节"));
		assertEquals(HttpUrls.webIndex(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		Screens.click(main, R.id.layMeiFa);
		Activity works = Screens.next(main);
		assertTrue(works instanceof WorksListActivity && Screens.texts(works).contains("美发造型"));
	}

	@Test
	public void choosingACityShowsItAndReloadsTheBanners() {
		Screens.server();
		Globle.userInfo = null;
		MainActivity main = home("北京");
		Gallery g = main.findViewById(R.id.vp);
		Screens.waitFor(() -> g.getAdapter().getCount() > 0);
		Screens.click(main, R.id.tv_LeftClick);
		// The city picker is a popup window holding 8 entries. The first is the located city
		// prefixed with 所在城市, and position 2 is 上海.
		ListView cities = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.cityLv);
		assertEquals(8, cities.getAdapter().getCount());
		assertEquals("所在城市:北京", ((CityChooseEntity) cities.getAdapter().getItem(0)).getName());
		assertEquals("上海", ((CityChooseEntity) cities.getAdapter().getItem(2)).getName());
		cities.performItemClick(null, 2, 0);
		// Choosing a city reloads the banners, so this waits until the first banner becomes 上海's
		// 美甲特惠周.
		Screens.waitFor(() -> "美甲特惠周".equals(((BannerEntity) g.getAdapter().getItem(0)).getTitle()));
		// The screen's text dump starts with the activity name, followed by the chosen city shown
		// in the title bar.
		assertTrue(Screens.texts(main).startsWith("MainActivity\n上海\n"));
	}

	@Test
	public void worksByCategoryPageOnAndOpenOneWithItsServicesAndComments() {
		Screens.server();
		String t = user("13500000401", 1, "甲技师");
		Screens.post("serv_add", json("uid", t, "name", "美甲", "price", 80, "remark", "含卸甲"));
		String serv = find("servs", "remark", "含卸甲").optString("id");
		String last = null;
		// Adds eleven works, one more than a page holds. The first load shows 10 rows, newest
		// first, and a pull-up brings in the eleventh, 甲作品0.
		for (int i = 0; i <= 10; i++) last = item("pro_add", t, "甲作品" + i, 3, serv);
		String u = user("13500000402", 0, "甲顾客");
		// A booking, then a comment tied to that booking's id with score 5, gives the newest work
		// one comment. Its row then shows 评论数:1 and its detail shows 累计评价(1).
		Screens.post("yuyue_add", json("uid", u, "tag_uid", t, "pid", last, "sdate", "2030-01-07", "stime_id", 0, "title", "甲作品10", "price", "80"));
		Screens.post("cmt_add", json("uid", u, "juid", t, "pid", last, "yid", find("yuyues", "pid", last).optString("id"), "ptype", 0,
				"cont", "做得很细致", "imgs", "", "give_score", 5));
		Globle.userInfo = null;

		MainActivity main = home(CITY);
		Screens.click(main, R.id.layMeiJia);
		Activity list = Screens.next(main);
		PullToRefreshListView p = loaded(list, R.id.lv_hs);
		assertEquals(10, rows(p));
		assertEquals("甲作品10", row(p, 0).getTitle());
		assertTrue(Screens.texts(list).contains("评论数:1"));
		ImageView pic = rowView(p, 0).findViewById(R.id.img_bg_works);
		// Waits until the row's picture view holds a bitmap 24 pixels high, the height the test
		// expects of the seeded picture, rather than any placeholder.
		Screens.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight() == 24);
		// A pull-up loads the second page, after which row 10 is the oldest work.
		drag(p, -100);
		assertEquals("甲作品0", row(p, 10).getTitle());

		tapRow(p, 0);
		Activity d = Screens.next(list);
		Screens.waitFor(() -> Screens.texts(d).contains("做得很细致"));
		for (String s : new String[] { "甲技师", "甲作品10的介绍", "美甲", "含卸甲", "累计评价(1)", "甲顾客" }) assertTrue(s, Screens.texts(d).contains(s));
	}

	@Test
	public void homeServicesListAndOneWithItsRange() {
		Screens.server();
		item("pro_home_add", user("13500000501", 1, "到家技师"), "上门美睫服务", 3, "");
		Globle.userInfo = null;

		MainActivity main = home(CITY);
		Screens.click(main, R.id.layDaoJia);
		Activity list = Screens.next(main);
		PullToRefreshListView p = loaded(list, R.id.lv_hs);
		assertEquals("上门美睫服务", row(p, 0).getTitle());
		tapRow(p, 0);
		Activity d = Screens.next(list);
		// The range text comes only from the detail reply, so waiting for it ensures the page has
		// loaded.
		Screens.waitFor(() -> Screens.texts(d).contains("三环以内"));
		for (String s : new String[] { "服务详情", "到家技师", "上门美睫服务的介绍", "美丽到家" }) assertTrue(s, Screens.texts(d).contains(s));
	}

	@Test
	public void salesTabAndASaleWhoseLikeFavouriteAndBookingWork() {
		Screens.server();
		String s = user("13500000601", 2, "特卖店");
		String sale = item("temai_add", s, "双人SPA特惠", 1, "");
		item("temai_add", s, "单人SPA特惠", 1, "");
		// user() leaves 特卖顾客 logged in, so the likes and favourites below are stored under u.
		String u = user("13500000602", 0, "特卖顾客");

		MainActivity main = home(CITY);
		Screens.click(main, R.id.main_bottom_tab1);
		PullToRefreshListView p = loaded(main, R.id.lv_hs);
		// Newest first: 单人SPA特惠, added last, is row 0, so 双人SPA特惠 is row 1.
		assertEquals("双人SPA特惠", row(p, 1).getTitle());
		tapRow(p, 1);
		Activity d = Screens.next(main);
		Screens.waitFor(() -> Screens.texts(d).contains("双人SPA特惠"));
		for (String x : new String[] { "特卖店", "双人SPA特惠的介绍", "截止日期 : 2099-01-01", "特卖店路1号", "100", "150" }) assertTrue(x, Screens.texts(d).contains(x));

		Screens.click(d, R.id.checkbox0);
		Screens.click(d, R.id.checkbox1);
		// checkbox0 likes and checkbox1 favourites; waits until both rows reach the server.
		Screens.waitFor(() -> stored("ups", u, sale) && stored("favs", u, sale));
		// The detail updates the list entity of the sale it opened, and only that one: row 1's
		// like and favourite flags sum to 2, while row 0's stay at 0.
		assertEquals(2, row(p, 1).getIs_up() + row(p, 1).getIs_fav());
		assertEquals(0, row(p, 0).getIs_up() + row(p, 0).getIs_fav());
		// tv_0 starts the booking screen, which must carry the serialized item under
		// WorksDetailAct.INTENT_KEY.
		Screens.click(d, R.id.tv_0);
		Intent book = shadowOf(d).getNextStartedActivity();
		assertEquals(PublishAppointmentAct.class.getName(), book.getComponent().getClassName());
		assertNotNull(book.getSerializableExtra(WorksDetailAct.INTENT_KEY));
	}

	@Test
	public void shopsTabListsShopsAndTeachersAndOpensTheirHomePages() {
		Screens.server();
		String s = user("13500000701", 2, "七号店");
		String t = user("13500000702", 1, "七号技师");
		joins(t, s);
		Globle.userInfo = null;

		MainActivity main = home(CITY);
		Screens.click(main, R.id.main_bottom_tab2);
		PullToRefreshListView p = loaded(main, R.id.lv_hs);
		assertEquals("七号店", row(p, 0).getNickName());
		tapRow(p, 0);
		// Shop rows start HomeShopActivity with the shop's uid under tag_uid.
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(s, shop.getStringExtra("tag_uid"));

		// Switching to teachers reloads the same list view, so the wait needs the refresh to have
		// ended, rows to exist and row 0 to be the teacher.
		Screens.click(main, R.id.tv_top_teach);
		Screens.waitFor(() -> !p.isRefreshing() && rows(p) > 0 && "七号技师".equals(row(p, 0).getNickName()));
		// A teacher row shows the name, a role label and the shop it joined.
		assertTrue(Screens.texts(main).contains("七号技师\n美容师\n七号店"));
		tapRow(p, 0);
		Intent teacher = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeTeacherAct.class.getName(), teacher.getComponent().getClassName());
		assertEquals(t, teacher.getStringExtra("tag_uid"));
	}

	@Test
	public void aShopRowReusedForAHigherScoreShowsAllItsScoreIcons() {
		Screens.server();
		String low = user("13500002101", 2, "低分店"), high = user("13500002102", 2, "高分店");
		// Scores are written straight into the server's users table: 0 for the low shop and 800
		// for the high one.
		Screens.server().store().set("users", low, "score", 0);
		Screens.server().store().set("users", high, "score", 800);
		Globle.userInfo = null;
		MainActivity main = home(CITY);
		Screens.click(main, R.id.main_bottom_tab2);
		PullToRefreshListView p = main.findViewById(R.id.lv_hs);
		int[] at = new int[2];
		// Rows are found by name, not by position, and at is reset to -1 on each poll so that a
		// stale match from an unfinished load does not count.
		Screens.waitFor(() -> {
			at[0] = at[1] = -1;
			for (int k = 0; !p.isRefreshing() && k < rows(p); k++) {
				if ("低分店".equals(row(p, k).getNickName())) at[0] = k;
				if ("高分店".equals(row(p, k).getNickName())) at[1] = k;
			}
			return at[0] >= 0 && at[1] >= 0;
		});
		ListView lv = p.getRefreshableView();
		// Renders the low-score row first and passes its view as convertView for the high-score
		// row, as list recycling does, so icons hidden for the low row must show again.
		View v = lv.getAdapter().getView(at[1] + 1, lv.getAdapter().getView(at[0] + 1, null, lv), lv);
		int shown = 0;
		for (int id : new int[] { R.id.img0, R.id.img1, R.id.img2, R.id.img3, R.id.img4 }) {
			if (v.findViewById(id).getVisibility() == View.VISIBLE) shown++;
		}
		// A score of 800 shows three of the five score icons.
		assertEquals(3, shown);
	}

	@Test
	public void aLikeOnAWorkLeavesTheMyTabsMessageDotAlone() {
		Screens.server();
		String t = user("13500002201", 1, "二二号技师");
		String w = item("pro_add", t, "二二号作品", 2, "");
		String u = user("13500002202", 0, "二二号顾客");
		MainActivity main = home(CITY);
		Screens.click(main, R.id.main_bottom_tab3);
		// The dot view exists only once the My tab's content has been laid out.
		Screens.waitFor(() -> main.findViewById(R.id.img_red_dian) != null);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_red_dian).getVisibility());
		// The like is made on a separately started works detail while main stays alive, so main
		// can be checked afterwards.
		Screens.click(detail(WorksDetailAct.class, "WorksListAct_k", w, "二二号作品的介绍"), R.id.checkbox0);
		Screens.waitFor(() -> stored("ups", u, w));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_red_dian).getVisibility());
	}

	@Test
	public void theWebPageLeavesKeysOtherThanBackToTheSystem() {
		WebViewActivity web = Screens.start(new Intent(Screens.app(), WebViewActivity.class).putExtra("img_url", HttpUrls.webIndex()));
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// onKeyDown returning false hands the volume key to the system, and the page must not
		// start finishing.
		assertFalse(web.onKeyDown(volume.getKeyCode(), volume));
		assertFalse(web.isFinishing());
	}

	@Test
	public void searchFindsWorksOrServicesByKeywordAndRefusesAnEmptyForm() {
		Screens.server();
		String t = user("13500000801", 1, "八号技师");
		item("pro_add", t, "八号玫瑰精油", 1, "");
		item("pro_home_add", t, "八号玫瑰上门护理", 1, "");
		Globle.userInfo = null;

		MainActivity main = home(CITY);
		Screens.click(main, R.id.iv_actionRight);
		Activity form = Screens.next(main);
		// The form checks the keyword first and the category second; each missing input gets its
		// own toast and opens nothing.
		Screens.click(form, R.id.tv_ok);
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
		Screens.type(form, R.id.et_search, "八号玫瑰");
		Screens.click(form, R.id.tv_ok);
		assertEquals("请选择要搜索的类别", ShadowToast.getTextOfLatestToast());
		int[] types = { R.id.rb_work, R.id.rb_serv };
		String[] found = { "八号玫瑰精油", "八号玫瑰上门护理" };
		String[] opens = { WorksDetailAct.class.getName(), ServiceDetailAct.class.getName() };
		// rb_work searches works and opens WorksDetailAct, while rb_serv searches home services
		// and opens ServiceDetailAct. Each search must find only its own one of the two 八号玫瑰
		// items, and the keyword is typed again on every round.
		for (int k = 0; k < 2; k++) {
			Screens.type(form, R.id.et_search, "八号玫瑰");
			Screens.click(form, types[k]);
			Screens.click(form, R.id.tv_ok);
			Activity res = Screens.next(form);
			PullToRefreshListView p = loaded(res, R.id.lv_hs);
			assertEquals(1, rows(p));
			assertEquals(found[k], row(p, 0).getTitle());
			tapRow(p, 0);
			assertEquals(opens[k], shadowOf(res).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void likeAndFavouriteFromTheListAndTheDetailAskAGuestToLogIn() {
		Screens.server();
		String t = user("13500000901", 1, "九号技师");
		String a = item("pro_add", t, "九号作品A", 1, "");
		String b = item("pro_add", t, "九号作品B", 1, "");
		Globle.userInfo = null;

		MainActivity main = home(CITY);
		Screens.click(main, R.id.layMeiRong);
		Activity list = Screens.next(main);
		PullToRefreshListView p = loaded(list, R.id.lv_hs);
		// A was added before B, so it is row 1.
		assertEquals("九号作品A", row(p, 1).getTitle());
		// As a guest, the row's like control raises the login prompt instead of liking.
		rowView(p, 1).findViewById(R.id.layout_Up).performClick();
		askedToLogIn();

		String u = user("13500000902", 0, "九号顾客");
		// Once user() has logged in, the same row is fetched again, then liked and favourited.
		rowView(p, 1).findViewById(R.id.layout_Up).performClick();
		rowView(p, 1).findViewById(R.id.checkbox).performClick();
		Screens.waitFor(() -> stored("ups", u, a) && stored("favs", u, a));
		assertEquals("1", ((TextView) rowView(p, 1).findViewById(R.id.tv_up_num)).getText().toString());
		// A second like only toasts 赞过啦; the server's up_num stays at 1, so repeated likes don't
		// count twice.
		rowView(p, 1).findViewById(R.id.layout_Up).performClick();
		assertEquals("赞过啦", ShadowToast.getTextOfLatestToast());
		assertEquals(1, find("items", "id", a).optInt("up_num"));

		// Opening B's detail and liking it there must also update row 0's entity in the list
		// behind it.
		tapRow(p, 0);
		Activity d = Screens.next(list);
		Screens.waitFor(() -> Screens.texts(d).contains("九号作品B的介绍"));
		Screens.click(d, R.id.checkbox0);
		Screens.click(d, R.id.checkbox1);
		Screens.waitFor(() -> stored("ups", u, b) && stored("favs", u, b));
		assertEquals(2, row(p, 0).getIs_up() + row(p, 0).getIs_fav());
		assertEquals(1, find("items", "id", b).optInt("up_num"));
	}

	@Test
	public void shareHandsTheWorksTheServicesOrTheSalesLinkToTheChooser() {
		Screens.server();
		String t = user("13500001001", 1, "十号技师");
		String w = item("pro_add", t, "十号作品", 4, "");
		String sv = item("pro_home_add", t, "十号服务", 4, "");
		String sale = item("temai_add", user("13500001002", 2, "十号店"), "十号特卖", 4, "");
		Globle.userInfo = null;

		Intent send = share(detail(WorksDetailAct.class, "WorksListAct_k", w, "十号作品的介绍"));
		// A work's share text is its description, a space, and its own web page; the subject
		// starts with the title and then the teacher's name inside the share phrase.
		assertEquals("十号作品的介绍 " + HttpUrls.webZuopin_d(w), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("十号作品 “火速围观 (十号技师)"));
		send = share(detail(ServiceDetailAct.class, "ServiceListActivity_k", sv, "十号服务的介绍"));
		// A service shares the general works page webZuopin() rather than a page for the item.
		assertEquals("十号服务的介绍 " + HttpUrls.webZuopin(), send.getStringExtra(Intent.EXTRA_TEXT));
		send = share(detail(TeMaiDetailAct.class, "WorksListAct_k", sale, "十号特卖的介绍"));
		// A sale's subject is just its title, and its link is webIndex().
		assertEquals("十号特卖", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("十号特卖的介绍 " + HttpUrls.webIndex(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void teacherHomePageShowsInfoWorksPricesAlbumAndFollowsOnce() throws Exception {
		Screens.server();
		String t = user("13500001101", 1, "十一号技师");
		Screens.post("serv_add", json("uid", t, "name", "洗剪吹", "price", 50, "remark", "含造型"));
		// w is added first, so it is the older work and sits at grid position 1, which the tap at
		// the end relies on.
		String w = item("pro_add", t, "十一号作品0", 2, "");
		item("pro_add", t, "十一号作品1", 2, "");
		albumAdd(t, "img_upload/ad_1.png");
		Globle.userInfo = null;

		Activity d = detail(WorksDetailAct.class, "WorksListAct_k", w, "十一号作品0的介绍");
		// Tapping the author's head on a work opens that teacher's home page.
		Screens.click(d, R.id.img_head);
		Activity home = Screens.next(d);
		assertTrue(home instanceof HomeTeacherAct);
		GridView gv = home.findViewById(R.id.gv);
		Screens.waitFor(() -> gv.getAdapter().getCount() == 2);
		assertTrue(Screens.texts(home).contains("十一号技师"));
		Screens.click(home, R.id.lay_price_table);
		Activity prices = Screens.next(home);
		// The price table shows each service as name, remark and price in yuan.
		Screens.waitFor(() -> Screens.texts(prices).contains("洗剪吹\n含造型\n50 元"));
		Screens.click(home, R.id.lay_photo);
		GridView photos = Screens.next(home).findViewById(R.id.gridview_gridview);
		Screens.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
		Screens.click(home, R.id.lay_works_list);
		Activity all = Screens.next(home);
		assertEquals(2, rows(loaded(all, R.id.pullListView)));
		assertTrue(Screens.texts(all).contains("全部作品"));
		// Grid position 1 holds the older work, so the started screen must carry w under
		// WorksListAct_k.
		gv.performItemClick(null, 1, 0);
		assertEquals(w, shadowOf(home).getNextStartedActivity().getStringExtra("WorksListAct_k"));

		Screens.click(home, R.id.tv_actionRight);
		// A guest's follow tap raises the login prompt.
		askedToLogIn();
		String u = user("13500001102", 0, "十一号顾客");
		Screens.click(home, R.id.tv_actionRight);
		Screens.waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		// The first follow stores a ref from u to t; the second only gets the already-followed
		// toast.
		assertEquals(t, find("refs", "uid", u).optString("tag_uid"));
		Screens.click(home, R.id.tv_actionRight);
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("已经关注过该用户"));
		// Logging back in as the teacher makes the next tap a follow of oneself. Its toast is read
		// right after the click, with no wait.
		user("13500001101", 1, "十一号技师");
		Screens.click(home, R.id.tv_actionRight);
		assertEquals("您不能关注自己", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopHomePageShowsInfoTeachersSalesMapAlbumAndFollows() throws Exception {
		Screens.server();
		String s = user("13500001201", 2, "十二号店");
		String sale = item("temai_add", s, "十二号特卖", 2, "");
		albumAdd(s, "img_upload/ad_2.png");
		// The shop's teacher is logged in only while joining; the customer's login follows, so the
		// follow below comes from u.
		joins(user("13500001202", 1, "十二号技师"), s);
		String u = user("13500001203", 0, "十二号顾客");

		Activity d = detail(TeMaiDetailAct.class, "WorksListAct_k", sale, "十二号特卖的介绍");
		// The sale's address opens the shop's home page.
		Screens.click(d, R.id.tv_address);
		Activity home = Screens.next(d);
		Screens.waitFor(() -> Screens.texts(home).contains("十二号店\n地址: 十二号店路1号\n电话: 13500001201"));
		Screens.click(home, R.id.lay_AllTeacher);
		Activity emps = Screens.next(home);
		assertEquals(1, rows(loaded(emps, R.id.lv)));
		assertTrue(Screens.texts(emps).contains("店铺技师\n十二号技师"));
		Screens.click(home, R.id.lay_YouPrice);
		Activity sales = Screens.next(home);
		loaded(sales, R.id.lv);
		assertTrue(Screens.texts(sales).contains("最近优惠\n十二号特卖"));
		Screens.click(home, R.id.lay_photo);
		GridView photos = Screens.next(home).findViewById(R.id.gridview_gridview);
		Screens.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);

		// the map: the geocoder knows where the shop's address lies; the search goes out once the screen runs
		Screens.click(home, R.id.lay_location);
		// Only create() runs at first, so the geocoder stub is in place before start() lets the
		// search run.
		ActivityController<MapDisplayAct> c = Robolectric.buildActivity(MapDisplayAct.class, shadowOf(home).getNextStartedActivity()).create();
		Address at = new Address(Locale.CHINA);
		at.setLatitude(30.65);
		at.setLongitude(104.08);
		// mSearch and its mGeocoder are private, so they are reached by reflection; the geocoder
		// is stubbed to answer with this one address.
		Object search = ReflectionHelpers.getField(c.get(), "mSearch");
		shadowOf((Geocoder) ReflectionHelpers.getField(search, "mGeocoder")).setFromLocation(Collections.singletonList(at));
		c.start().resume().visible();
		Screens.idleFor(600);
		// The map's private center field must match the stubbed coordinates to within 1e-6.
		LatLng centre = ReflectionHelpers.getField(c.get().findViewById(R.id.bmapView), "center");
		assertEquals(30.65, centre.getLatitude(), 1e-6);
		assertEquals(104.08, centre.getLongitude(), 1e-6);

		Screens.click(home, R.id.tv_actionRight);
		Screens.waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(s, find("refs", "uid", u).optString("tag_uid"));
	}

	/** Registers mob as utype named nick in CITY, with no login; returns the id. */
	private static String reg(String mob, int utype, String nick) {
		// Unlike user(), this registers with the SMS code from the server and leaves no one logged
		// in. The id comes from data.obj.id, and a reply missing data or obj throws
		// NullPointerException on the chained call.
		String id = Screens.post("register", json("mob", mob, "pwd", "x", "utype", utype, "code", Screens.smsCode(mob))).optJSONObject("data").optJSONObject("obj").optString("id");
		Screens.post("update_info", json("uid", id, "nickName", nick, "city", CITY));
		return id;
	}

	/** Waits, the main thread held, until owner's handler holds a message `what` from its worker. */
	private static void queued(Object owner, int what) throws InterruptedException {
		// Reads the owner's private handler field and polls every 20 ms for up to 10 s of wall
		// time. The main looper is not run meanwhile, so the message stays queued and the state
		// before it is handled can be checked.
		android.os.Handler h = ReflectionHelpers.getField(owner, "handler");
		for (long end = System.currentTimeMillis() + 10000; !h.hasMessages(what); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no message " + what);
		}
	}

	/** Asks owner's list p for its next page, as a pull-up at its end does; returns p's rows while the reply waits. */
	@SuppressWarnings("unchecked")
	private static int rowsWhileTheNextPageWaits(Object owner, PullToRefreshListView p) throws InterruptedException {
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) owner).onPullUpToRefresh(p);
		// Message 1 is the one the page load posts here; rows are counted while it is still
		// pending.
		queued(owner, 1);
		return rows(p);
	}

	@Test
	public void aCityWithFewerBannersThanTheIndexOfTheOneShownShowsThem() {
		Screens.server();
		Globle.userInfo = null;
		MainActivity main = home("北京");
		Gallery g = main.findViewById(R.id.vp);
		Screens.waitFor(() -> g.getAdapter().getCount() > 0);
		// Selects the second banner, then switches city; the gallery must move to the new city's
		// first banner rather than keep an index past the end.
		g.setSelection(1);
		Screens.idleFor(10);
		Screens.click(main, R.id.tv_LeftClick);
		ListView cities = shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.cityLv);
		cities.performItemClick(null, 2, 0);
		Screens.waitFor(() -> "美甲特惠周".equals(((BannerEntity) g.getAdapter().getItem(0)).getTitle()));
		Screens.idleFor(10);
		assertEquals("美甲特惠周", ((BannerEntity) g.getSelectedItem()).getTitle());
	}

	@Test
	public void aTeachersPageAndASaleReportRepliesWithoutData() {
		Screens.server();
		user("13520000001", 0, "二十号顾客");
		// ssm.server is switched to a replier that answers user_info with only a name; finally
		// restores the real base URL so later tests reach the server again.
		String up = Screens.server().baseUrl();
		try {
			System.setProperty("ssm.server", Screens.replying("user_info", "{\"data\":{\"res\":1,\"obj\":{\"nickName\":\"二十号技师\"}}}"));
			// The uid 999999 belongs to no seeded user.
			Activity home = Screens.start(new Intent(Screens.app(), HomeTeacherAct.class).putExtra("tag_uid", "999999"));
			// the works list's reply has no data: the progress ends
			Screens.waitFor(() -> Screens.texts(home).contains("二十号技师") && !ShadowDialog.getLatestDialog().isShowing());
			Screens.click(home, R.id.tv_actionRight);
			// The follow reply has no data, which gives the failure toast; the trailing space is
			// part of the text.
			Screens.waitFor(() -> "关注失败 ".equals(ShadowToast.getTextOfLatestToast()));
			Screens.start(new Intent(Screens.app(), TeMaiDetailAct.class).putExtra("WorksListAct_k", "999999"));
			// A sale detail with no data ends its progress dialog and shows the network toast.
			Screens.waitFor(() -> "您的网络不给力噢...".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	@Test
	public void shopsTabPagesOnTakesNoReplyForTheOtherTabAndKeepsItsRowsWhenAReloadFails() throws Exception {
		Screens.server();
		// Makes eleven shops, 二十号店10 to 二十号店20, with the newest last, plus one teacher, none of
		// them logged in.
		for (int i = 10; i <= 20; i++) reg("135200002" + i, 2, "二十号店" + i);
		reg("13520000221", 1, "二十号技师");
		Globle.userInfo = null;
		String up = Screens.server().baseUrl();
		try {
			MainActivity main = home(CITY);
			Screens.click(main, R.id.main_bottom_tab2);
			PullToRefreshListView p = loaded(main, R.id.lv_hs);
			Object shops = main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center);
			// Newest first, so 二十号店20 heads the list.
			assertEquals("二十号店20", row(p, 0).getNickName());
			assertEquals(10, rowsWhileTheNextPageWaits(shops, p));
			Screens.waitFor(() -> rows(p) > 10);
			assertEquals("二十号店10", row(p, 10).getNickName());

			// the teachers' reply comes once the shops tab is back: it stays out of the shops
			main.findViewById(R.id.tv_top_teach).performClick();
			// The teachers' reply is held in the queue while the shops tab is chosen again, so it
			// is handled after the switch.
			queued(shops, 1);
			Screens.click(main, R.id.tv_top_shop);
			// Both before and after the shops reload, row 0 stays a shop and the list has one page
			// of 10 rows.
			assertEquals("二十号店20", row(p, 0).getNickName());
			loaded(main, R.id.lv_hs);
			assertEquals("二十号店20", row(p, 0).getNickName());
			assertEquals(10, rows(p));

			// reloads answered with no JSON, or refused, keep the rows, which still open
			for (String body : new String[] { "oops", "{\"data\":{\"res\":0}}" }) {
				System.setProperty("ssm.server", Screens.replying(body));
				// Each failed pull-down shows 获取失败 and leaves the rows in place; the tap below
				// shows they still open shops.
				drag(p, 100);
				assertEquals("获取失败 ", ShadowToast.getTextOfLatestToast());
			}
			tapRow(p, 0);
			assertEquals(HomeShopActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	@Test
	public void salesTabPagesOnAndKeepsItsRowsWhenAReloadFails() throws Exception {
		Screens.server();
		String s = user("13520000301", 2, "二十号特卖店");
		for (int i = 10; i <= 20; i++) item("temai_add", s, "二十号特卖" + i, 1, "");
		Globle.userInfo = null;
		String up = Screens.server().baseUrl();
		try {
			MainActivity main = home(CITY);
			Screens.click(main, R.id.main_bottom_tab1);
			PullToRefreshListView p = loaded(main, R.id.lv_hs);
			Object sales = main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center);
			// The page of 10 stays until the handler runs, and then the eleventh sale, 二十号特卖10,
			// appears at row 10.
			assertEquals(10, rowsWhileTheNextPageWaits(sales, p));
			Screens.waitFor(() -> rows(p) > 10);
			assertEquals("二十号特卖10", row(p, 10).getTitle());

			for (String body : new String[] { "oops", "{\"data\":{\"res\":0}}" }) {
				System.setProperty("ssm.server", Screens.replying(body));
				drag(p, 100);
				// Failed reloads keep the rows from both pages.
				assertTrue(rows(p) > 10);
			}
			tapRow(p, 0);
			// A sale row opens its detail with that row's id under WorksListAct_k.
			assertEquals(row(p, 0).getId(), shadowOf(main).getNextStartedActivity().getStringExtra("WorksListAct_k"));
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	@Test
	public void aShopsTeachersShowTheirOwnHeadsPageOnAndKeepTheirRowsWhenAReloadFails() throws Exception {
		Screens.server();
		String s = reg("13520000400", 2, "二十号技师店");
		String a = reg("13520000401", 1, "二十号甲");
		Screens.post("update_info", json("uid", a, "head_img", "img_upload/ad_1.png"));
		joins(a, s);
		// 二十号甲 joins first with a head image, and ten more teachers join after, making 11, one
		// more than a page.
		for (int i = 10; i <= 19; i++) joins(reg("135200004" + i, 1, "二十号技师" + i), s);
		String up = Screens.server().baseUrl();
		try {
			Activity emps = Screens.start(new Intent(Screens.app(), com.hs8090.ssm.ui.AllTeacherAct.class).putExtra("user_id", s).putExtra("is_other", 1));
			PullToRefreshListView p = loaded(emps, R.id.lv);
			assertEquals(10, rowsWhileTheNextPageWaits(emps, p));
			// The second page adds one row.
			Screens.waitFor(() -> rows(p) == 11);
			ImageView head = rowView(p, 0).findViewById(R.id.img_head);
			Screens.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() == 24);

			// 二十号甲 leaves; on a reload (as the screen's resume starts it) its row shows the next
			// teacher, who has no head image
			Screens.post("job_del", json("uid", a));
			// After the reload, one teacher fewer leaves 10 rows. Row 0's head must show the
			// p9_icon placeholder, not the bitmap of the teacher who left.
			p.setRefreshing();
			loaded(emps, R.id.lv);
			assertEquals(10, rows(p));
			ImageView next = rowView(p, 0).findViewById(R.id.img_head);
			assertEquals(R.drawable.p9_icon, shadowOf(next.getDrawable()).getCreatedFromResId());

			// Replies that are not JSON, or that have res 0, keep the 10 rows and don't show the
			// empty-list message.
			for (String body : new String[] { "oops", "{\"data\":{\"res\":0}}" }) {
				System.setProperty("ssm.server", Screens.replying(body));
				p.setRefreshing();
				loaded(emps, R.id.lv);
				assertEquals(10, rows(p));
				assertTrue(!Screens.texts(emps).contains("暂时还没有技师申请入职"));
			}
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	@Test
	public void aListWhoseLoadFailsCanBeLoadedAgain() {
		Screens.server();
		String t = user("13500001301", 1, "十三号技师");
		item("pro_add", t, "十三号作品", 4, "");
		item("pro_home_add", t, "十三号服务", 4, "");
		item("temai_add", user("13500001302", 2, "十三号店"), "十三号特卖", 4, "");
		Globle.userInfo = null;
		// down is an address the test treats as unreachable, so every request sent there fails.
		String up = Screens.server().baseUrl(), down = "http://127.0.0.1:9/m/";
		try {
			MainActivity main = home(CITY);
			// The category list opened while down shows the empty state with a refresh control;
			// tv_refresh reloads once the real URL is back.
			System.setProperty("ssm.server", down);
			Screens.click(main, R.id.layHuaZhuang);
			Activity works = Screens.next(main);
			loaded(works, R.id.lv_hs);
			assertTrue(Screens.texts(works).contains("暂无数据\n刷新"));
			System.setProperty("ssm.server", up);
			Screens.click(works, R.id.tv_refresh);
			assertEquals("十三号作品", row(loaded(works, R.id.lv_hs), 0).getTitle());

			// a reload that fails leaves the tabs and the pull working
			Screens.click(main, R.id.layDaoJia);
			Activity servs = Screens.next(main);
			Screens.click(main, R.id.main_bottom_tab1);
			// For the home-services screen and for main's sales tab: a pull-down against down
			// fails, then tv_1 reloads from the real server and shows a seeded item.
			for (Activity a : new Activity[] { servs, main }) {
				PullToRefreshListView p = loaded(a, R.id.lv_hs);
				System.setProperty("ssm.server", down);
				drag(p, 100);
				System.setProperty("ssm.server", up);
				Screens.click(a, R.id.tv_1);
				assertTrue(row(loaded(a, R.id.lv_hs), 0).getTitle().startsWith("十三号"));
			}
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	/** Pulls up for the next page; until the screen's handler takes the page, the list keeps the rows it shows. */
	private static void pullUpShowsThePageOnlyOnceHandled(Activity a, PullToRefreshListView p) throws InterruptedException {
		int before = rows(p);
		ListView lv = p.getRefreshableView();
		// Moves to the end the same way drag does for a pull-up, then sends a drag from 300 to 200
		// dp.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Screens.idleFor(10);
		lv.scrollListBy(100000);
		Screens.idleFor(10);
		float d = p.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300 * d, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 200 * d, 0));
		// The page message is awaited on wall time with the main looper held, and the row count
		// must still be the old one. This shows the rows change only when the main thread handles
		// the page.
		queued(a, 1);
		assertEquals(before, rows(p));
		Screens.waitFor(() -> !p.isRefreshing());
		assertTrue(rows(p) > before);
	}

	@Test
	public void pagesReachTheListOnTheMainThreadAndAFailedReloadKeepsItsRows() throws Exception {
		Screens.server();
		String t = user("13500001401", 1, "十四号技师");
		// Eleven works and eleven home services, one more than a page of each.
		for (int i = 0; i <= 10; i++) {
			item("pro_add", t, "十四号作品" + i, 4, "");
			item("pro_home_add", t, "十四号服务" + i, 4, "");
		}
		Globle.userInfo = null;
		String up = Screens.server().baseUrl();
		// Two failing replies: one refused with res 0, and one an empty object.
		String[] failing = { Screens.replying("{\"data\":{\"res\":0}}"), Screens.replying("{}") };
		try {
			MainActivity main = home(CITY);
			Screens.click(main, R.id.layHuaZhuang);
			Activity works = Screens.next(main);
			Screens.click(main, R.id.layDaoJia);
			Activity servs = Screens.next(main);
			Activity found = Screens.start(new Intent(Screens.app(), SearchListActivity.class).putExtra(SearchWorksAct.STR, "十四号作品"));
			for (Activity a : new Activity[] { works, servs, found }) {
				PullToRefreshListView p = loaded(a, R.id.lv_hs);
				for (String f : failing) {
					System.setProperty("ssm.server", f);
					drag(p, 100);
					System.setProperty("ssm.server", up);
					// After each failed pull-down the first page of 10 rows remains and a row
					// still opens a screen.
					assertEquals(10, rows(p));
					tapRow(p, 0);
					assertNotNull(shadowOf(a).getNextStartedActivity());
				}
				// A successful pull-down restores the first page before the pull-up test.
				drag(p, 100);
				pullUpShowsThePageOnlyOnceHandled(a, p);
			}
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	@Test
	public void aListOpenedOfflineEndsItsRefreshAndLoadsOnceOnline() {
		Screens.server();
		String t = user("13500001501", 1, "十五号技师");
		item("pro_add", t, "十五号作品", 4, "");
		item("pro_home_add", t, "十五号服务", 4, "");
		Globle.userInfo = null;
		MainActivity main = home(CITY);
		// The network is switched off before the three lists open.
		Screens.network(false);
		Screens.click(main, R.id.layHuaZhuang);
		Activity works = Screens.next(main);
		Screens.click(main, R.id.layDaoJia);
		Activity servs = Screens.next(main);
		Activity found = Screens.start(new Intent(Screens.app(), SearchListActivity.class).putExtra(SearchWorksAct.STR, "十五号作品"));
		// Offline, none of the three lists is left refreshing.
		for (Activity a : new Activity[] { works, servs, found }) assertFalse(((PullToRefreshListView) a.findViewById(R.id.lv_hs)).isRefreshing());
		Screens.network(true);
		// Each screen reloads through its own control: tv_0 on the category screens and tv_refresh
		// on the search results.
		Screens.click(works, R.id.tv_0);
		Screens.click(servs, R.id.tv_0);
		Screens.click(found, R.id.tv_refresh);
		String[] first = { "十五号作品", "十五号服务", "十五号作品" };
		Activity[] lists = { works, servs, found };
		for (int k = 0; k < 3; k++) assertEquals(first[k], row(loaded(lists[k], R.id.lv_hs), 0).getTitle());
	}

	@Test
	public void aRowReusedForAWorkWithoutAPictureDropsTheOldPicture() {
		Screens.server();
		String t = user("13500001601", 1, "十六号技师");
		// Posted directly with an empty imgs, so this work has no picture. It is added first, so
		// it sorts as row 1.
		Screens.post("pro_add", json("uid", t, "title", "十六号无图", "cont", "", "imgs", "", "price", 100, "type_id", 2, "city", CITY, "serv_ids", ""));
		item("pro_add", t, "十六号有图", 2, "");
		Globle.userInfo = null;
		MainActivity main = home(CITY);
		Screens.click(main, R.id.layMeiFa);
		Activity works = Screens.next(main);
		Activity all = Screens.start(new Intent(Screens.app(), MyZuoPinListAct.class).putExtra("user_id", t).putExtra("is_other", 1));
		// Each entry holds a screen, its list id and the picture view id within a row: the
		// category list and the teacher's full works list.
		Object[][] lists = { { works, R.id.lv_hs, R.id.img_bg_works }, { all, R.id.pullListView, R.id.img_head } };
		for (Object[] l : lists) {
			PullToRefreshListView p = loaded((Activity) l[0], (Integer) l[1]);
			assertEquals("十六号有图", row(p, 0).getTitle());
			assertEquals("十六号无图", row(p, 1).getTitle());
			View v = rowView(p, 0);
			ImageView pic = v.findViewById((Integer) l[2]);
			Screens.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight() == 24);
			Drawable shown = pic.getDrawable();
			// Rebinds v to adapter position 2, which is row 1, the work without a picture. The
			// picture view must then no longer hold the bitmap it showed before.
			p.getRefreshableView().getAdapter().getView(2, v, p.getRefreshableView());
			assertNotSame(shown, pic.getDrawable());
		}
	}
}

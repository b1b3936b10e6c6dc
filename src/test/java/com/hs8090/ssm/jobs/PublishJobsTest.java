/*
 * Drives the app's publishing screens end to end under Robolectric, checking both the toasts they
 * show and the rows the test server's store holds afterwards. Each test first calls user(), which
 * logs in and leaves MainActivity on the My tab, and then opens a screen from one of its rows.
 * Pictures are faked in two ways: media() registers a provider that lists JPEG files written to
 * the cache dir, and camera() writes a file at the output path the app asked for. The helpers that
 * move between screens rely on Screens.next to fetch the activity the previous one started, and on
 * result() to hand a finished screen's result back by hand. Bimp.tempSelectBitmap and
 * PriceChoose.staticChooseList are static, so they are cleared around every test.
 */
package com.hs8090.ssm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.ssm.Screens;
import com.hs8090.ssm.ui.BasePhotoChoseeAct;
import com.hs8090.utils.AlbumActivity;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.GalleryActivity;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.PriceChoose;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 19-23: photos, publishing works, home services and sales, the price list. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

	/**
	 * The MainActivity started by user(); tests click its My rows and its tab bar, so user() must
	 * run before anything uses this field.
	 */
	private Activity main;

	/** The picked pictures and services are static and the tests' screens are never destroyed (which clears them). */
	@Before
	@After
	public void noPicks() {
		Bimp.tempSelectBitmap.clear();
		PriceChoose.staticChooseList.clear();
	}

	/** Registers a teacher (1) or shop (2) with a city, passes the certification `auth` if given, logs in, shows My. */
	private String user(String mob, int utype, String auth) throws Exception {
		Screens.loggedIn(mob, utype);
		String uid = Globle.userInfo.getId();
		Screens.post("update_info", new JSONObject().put("uid", uid).put("city", "北京").put("nickName", "n" + mob));
		if (auth != null) {
			// `auth` names the certification endpoint, e.g. "auth" for the shop in
			// aShopPublishesASpecialSale; the request is approved straight in the store below, not
			// through any screen.
			Screens.post(auth, new JSONObject().put("uid", uid).put("utype", utype).put("uname", "n" + mob));
			Screens.server().store().review(uid, auth, true);
		}
		// Logs in again after the profile and review were written server-side; the first login was
		// needed only for the uid they use.
		Screens.loggedIn(mob, utype);
		Globle.isChooseCity = false;
		main = Screens.start(MainActivity.class);
		Screens.click(main, R.id.main_bottom_tab3);
		return uid;
	}

	/**
	 * Adds a price-list service through the API and returns its id, read from the last row of the
	 * servs table, so it relies on serv_add appending its row.
	 */
	private static String serv(String uid, String name, int price) throws Exception {
		Screens.post("serv_add", new JSONObject().put("uid", uid).put("name", name).put("price", price).put("remark", "备注"));
		JSONArray a = Screens.server().store().table("servs");
		return a.getJSONObject(a.length() - 1).getString("id");
	}

	/** The device's pictures: n small JPEG files, listed by MediaStore in this order. */
	private static List<String> media(int n) throws Exception {
		List<String> paths = new ArrayList<>();
		// Files are p0 to p(n-1) under cache/DCIM, and the list keeps that order, so album cell k
		// is paths.get(k).
		for (int k = 0; k < n; k++) paths.add(jpeg(new File(Screens.app().getCacheDir(), "DCIM/p" + k + ".jpg").getPath()));
		// The provider ignores selection, arguments and sort order and returns one row per path,
		// holding just the one value per row, so it expects a one-column projection.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] cols, String s, String[] a, String order) {
				MatrixCursor c = new MatrixCursor(cols);
				for (String p : paths) c.addRow(new Object[] { p });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		return paths;
	}

	private static String jpeg(String path) throws Exception {
		File f = new File(path);
		// Also creates the folder of the camera's output path, which may not exist yet.
		f.getParentFile().mkdirs();
		// A small solid picture is enough to give a JPEG file that the app can decode and upload.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF336699);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	private static AdapterView<?> grid(Activity a) {
		return a.findViewById(R.id.noScrollgridview);
	}

	private static void tapCell(AdapterView<?> g, int pos) {
		// The child index is the adapter position minus the first visible position, e.g. position
		// 8 with position 0 first on screen is child 8; the wait holds until that child is laid
		// out.
		Screens.waitFor(() -> g.getChildCount() > pos - g.getFirstVisiblePosition());
		// The item id passed is simply the position.
		g.performItemClick(g.getChildAt(pos - g.getFirstVisiblePosition()), pos, pos);
		Screens.waitFor(() -> true);
	}

	/** Taps the "+" cell of a publish screen's grid, then the popup's camera or album control. */
	private static void plus(Activity a, int control) {
		AdapterView<?> g = grid(a);
		// The "+" cell is always the last adapter item, e.g. position 1 with one picture picked
		// (count 2); with nine pictures the grid has no "+" cell, so this helper needs fewer than
		// nine.
		tapCell(g, g.getAdapter().getCount() - 1);
		// The cast requires the screen to extend BasePhotoChoseeAct, whose popup holds the camera
		// and album controls.
		assertTrue(((BasePhotoChoseeAct) a).pop.isShowing());
		((BasePhotoChoseeAct) a).pop.getContentView().findViewById(control).performClick();
	}

	/** The camera's part: writes the picture where the app asked (request 424) and answers. */
	private static void camera(Activity a, int resultCode) throws Exception {
		plus(a, R.id.layout_camera);
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		// Asserts that the request code is 424, as the doc comment above states.
		assertEquals(424, cam.requestCode);
		// The file is written before answering, as a real camera would. Since the result intent is
		// null, the app has to read the picture from this path.
		jpeg(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// receiveResult matches the pending request by the intent the app started.
		shadowOf(a).receiveResult(cam.intent, resultCode, null);
		Screens.waitFor(() -> true);
	}

	/** Opens the album from the "+" cell, taps the given pictures, then "完成"; returns the album screen. */
	private static Activity album(Activity a, int... picks) {
		plus(a, R.id.layout_gallay);
		// The album is started for a result, so after "完成" result() has to return it to the
		// publish screen by hand.
		Activity al = Screens.next(a);
		assertEquals(AlbumActivity.class, al.getClass());
		for (int p : picks) tapCell((AdapterView<?>) al.findViewById(R.id.album_gv), p);
		Screens.click(al, R.id.album_ok);
		result(a, al);
		return al;
	}

	/** Hands the result of `to`, started for a result by `from`, back to `from`. */
	private static void result(Activity from, Activity to) {
		// Robolectric does not deliver results on its own; the screen must already have finished
		// before its result is passed on.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		Screens.waitFor(() -> true);
	}

	/** Starts the screen `from` asked for last, keeping its controller for the lifecycle. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// setup() creates, starts and resumes the screen. Tests keep the controller to pause it
		// while a child screen is open and resume it afterwards, so its list reloads.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	private static ListView lv(Activity a, int id) {
		// Tests find data row r at child r + 1 of this ListView, since child 0 is taken by the
		// list's header.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** In the service chooser opened from `pub`, ticks the given rows and taps "完成". */
	private static void chooseServices(Activity pub, int... rows) {
		Screens.click(pub, R.id.layout_chk);
		Activity ch = Screens.next(pub);
		ListView l = lv(ch, R.id.lv);
		// Needs more children than ticked rows, e.g. rows {0, 1} wait for three: the header and
		// two data rows.
		Screens.waitFor(() -> l.getChildCount() > rows.length);
		for (int r : rows) l.getChildAt(r + 1).findViewById(R.id.checkbox).performClick();
		Screens.click(ch, R.id.tv_actionRight);
		// With nothing ticked, the chooser refuses with a toast and stays open, so the test backs
		// out through the left control and result() then delivers that exit.
		if (rows.length == 0) {
			assertEquals("请至少选择一个服务项目", ShadowToast.getTextOfLatestToast());
			Screens.click(ch, R.id.tv_LeftClick);
		}
		result(pub, ch);
	}

	private static void shows(Activity a, String text) {
		// Waits instead of asserting, because list contents arrive from the server after the
		// screen opens.
		Screens.waitFor(() -> Screens.texts(a).contains(text));
	}

	/** Waits for the app's question dialog with text `cont` and taps its button `id`. */
	private static void answer(String cont, int id) {
		Screens.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The latest dialog may be an earlier one that is already closed, so only a showing
			// dialog whose txt_cont text matches ends the wait.
			TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.txt_cont);
			return t != null && t.getText().toString().equals(cont);
		});
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		Screens.waitFor(() -> true);
	}

	/**
	 * Reads the toast at once, without waiting, so this fits only checks that fail before any
	 * request is sent.
	 */
	private static void submit(Activity pub, String toast) {
		Screens.click(pub, R.id.tv_ok);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picturesFromTheAlbumAndTheCameraAreViewedAndRemoved() throws Exception {
		user("13800000101", 1, null);
		// Nine device pictures, one more than the album can add once the camera picture is in.
		List<String> pics = media(9);
		Screens.click(main, R.id.layout_my_0);
		Activity pub = Screens.next(main);

		// Even though the file was written, a cancelled camera adds no picture.
		camera(pub, Activity.RESULT_CANCELED);
		assertEquals(0, Bimp.tempSelectBitmap.size());
		camera(pub, Activity.RESULT_OK);
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertTrue(Bimp.tempSelectBitmap.get(0).getBitmap() != null);

		// With one camera picture already held, the ninth tap would reach ten, so it is refused
		// with the limit toast. That leaves 完成(8) for the album and 9 in all, and album picks
		// follow the camera one, so index 1 is pics[0].
		Activity al = album(pub, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(8)", ((TextView) al.findViewById(R.id.album_ok)).getText().toString());
		assertEquals(9, Bimp.tempSelectBitmap.size());
		assertEquals(pics.get(0), Bimp.tempSelectBitmap.get(1).getImagePath());
		// Nine cells and no "+" cell once the limit is reached.
		assertEquals(9, grid(pub).getAdapter().getCount());

		// Cell 1 opens the gallery on pics[0]. Deleting it moves pics[1] up to index 1, and the
		// gallery stays open until its back control is tapped.
		tapCell(grid(pub), 1);
		Activity gal = Screens.next(pub);
		assertEquals(GalleryActivity.class, gal.getClass());
		Screens.click(gal, R.id.gallery_del);
		assertEquals(8, Bimp.tempSelectBitmap.size());
		assertEquals(pics.get(1), Bimp.tempSelectBitmap.get(1).getImagePath());
		assertFalse(gal.isFinishing());
		Screens.click(gal, R.id.gallery_back);
		assertTrue(gal.isFinishing());
		// Back on the publish screen there are eight pictures plus the "+" cell again.
		assertEquals(9, grid(pub).getAdapter().getCount());

		// big pictures of my album (ImagePagerActivity)
		String uid = Globle.userInfo.getId();
		// Adds an album row straight through HTTP with a no-op callback, so My album has a picture
		// to open.
		JSONArray add = new JSONArray().put(new JSONObject().put("uid", uid).put("imgs", "img_upload/a1.jpg").put("imgs_s", "img_upload/a1.jpg"));
		HttpConnectionUtil.httpConnect_noPro(HttpUrls.base() + "my_album_add.php", Collections.singletonMap("pms", add.toString()),
				HttpConnectionUtil.HttpMethod.POST, r -> { });
		Screens.click(main, R.id.layout_my_5);
		Activity grid = Screens.next(main);
		AdapterView<?> g = grid.findViewById(R.id.gridview_gridview);
		Screens.waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() > 1);
		tapCell(g, 0);
		Activity big = Screens.next(grid);
		assertEquals("ImagePagerActivity", big.getClass().getSimpleName());
		// "1/1" is the viewer's position out of a total of one picture.
		shows(big, "1/1");
	}

	@Test
	public void aTeacherPublishesAWork() throws Exception {
		String uid = user("13800000201", 1, null);
		// Two services, but only the first is ticked below, so the stored price is 300 and
		// serv_ids holds s1 alone.
		String s1 = serv(uid, "新娘跟妆", 300);
		serv(uid, "日常妆", 100);
		media(1);
		Screens.click(main, R.id.layout_my_0);
		Activity pub = Screens.next(main);
		album(pub, 0);
		chooseServices(pub, 0);
		// Each chosen service name is followed by a comma, including the last.
		assertEquals("新娘跟妆,", ((TextView) pub.findViewById(R.id.tv_priceList)).getText().toString());
		Screens.type(pub, R.id.et_works_name, "春日新娘妆");
		Screens.type(pub, R.id.et_remark, "清透底妆");
		Screens.click(pub, R.id.tv_ok);
		Screens.waitFor(pub::isFinishing);
		Activity done = Screens.next(pub);
		shows(done, "发布成功");

		// The work just published is the last row of items; kind 0 marks a work, while the later
		// tests see 1 for a home service and 2 for a sale.
		JSONArray items = Screens.server().store().table("items");
		JSONObject it = items.getJSONObject(items.length() - 1);
		assertEquals(0, it.getInt("kind"));
		assertEquals(uid, it.getString("uid"));
		assertEquals("春日新娘妆", it.getString("title"));
		assertEquals("清透底妆", it.getString("cont"));
		assertEquals(s1, it.getString("serv_ids"));
		assertEquals(300, it.getInt("price"));
		// A single picture gives one uploaded path with no comma.
		assertTrue(it.getString("imgs").matches("img_upload/[^,]+\\.jpg"));

		Screens.click(main, R.id.layout_my_3);
		shows(Screens.next(main), "春日新娘妆");
		Screens.click(main, R.id.main_bottom_tab0);
		Screens.click(main, R.id.layGuangGuang);
		Activity list = Screens.next(main);
		shows(list, "春日新娘妆");
		ListView l = lv(list, R.id.lv_hs);
		// Position 1 is the first data row, after the list header.
		tapCell(l, 1);
		Activity detail = Screens.next(list);
		shows(detail, "春日新娘妆");
		Screens.click(detail, R.id.img_s0);
		Activity big = Screens.next(detail);
		assertEquals("PhotoActivity", big.getClass().getSimpleName());
		shows(big, "1/1");
	}

	@Test
	public void aWorkNeedsATitleServicesAndAnUploadedPicture() throws Exception {
		String uid = user("13800000202", 1, null);
		serv(uid, "修眉", 30);
		List<String> pics = media(1);
		int before = Screens.server().store().table("items").length();
		Screens.click(main, R.id.layout_my_0);
		Activity pub = Screens.next(main);
		// Checks run in this order: name, then services, then picture.
		submit(pub, "请填写名称");
		Screens.type(pub, R.id.et_works_name, "眉形设计");
		submit(pub, "请选择服务项目");
		// An empty choice leaves the services unset, so the same toast follows.
		chooseServices(pub);
		submit(pub, "请选择服务项目");
		chooseServices(pub, 0);
		submit(pub, "请上传图片");
		album(pub, 0);
		// Deleting the picked file makes the upload fail; the screen stays open and the items
		// count is unchanged.
		new File(pics.get(0)).delete();
		Screens.click(pub, R.id.tv_ok);
		Screens.waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pub.isFinishing());
		assertEquals(before, Screens.server().store().table("items").length());
	}

	@Test
	public void aCertifiedTeacherPublishesAHomeService() throws Exception {
		String uid = user("13800000301", 1, null);
		Screens.click(main, R.id.layout_my_4);
		// Without home certification, this row asks the question, and cancelling it starts
		// nothing.
		answer("您没有进行美丽到家认证", R.id.btn_cancel);

		String s1 = serv(uid, "上门美甲", 120);
		String s2 = serv(uid, "手部护理", 80);
		Screens.post("auth_home", new JSONObject().put("uid", uid).put("utype", 1).put("uname", "n13800000301"));
		Screens.server().store().review(uid, "auth_home", true);
		Screens.click(main, R.id.layout_my_4);
		// Once certified, the row starts the user's list after a server round trip, so the test
		// waits before open().
		Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityController<Activity> mine = open(main);
		Screens.click(mine.get(), R.id.tv_add);
		// Paused while the publish screen is open; resume() further down makes it show the new
		// item.
		mine.pause();
		Activity pub = Screens.next(mine.get());
		camera(pub, Activity.RESULT_OK);
		assertEquals(1, Bimp.tempSelectBitmap.size());
		// One camera picture gives two cells: the picture and "+".
		assertEquals(2, grid(pub).getAdapter().getCount());
		chooseServices(pub, 0, 1);
		Screens.type(pub, R.id.et_works_name, "上门美甲套餐");
		Screens.type(pub, R.id.et_remark0, "含卸甲");
		Screens.type(pub, R.id.et_remark1, "朝阳区");
		Screens.click(pub, R.id.tv_ok);
		Screens.waitFor(pub::isFinishing);
		shows(Screens.next(pub), "发布成功");

		JSONArray items = Screens.server().store().table("items");
		JSONObject it = items.getJSONObject(items.length() - 1);
		assertEquals(1, it.getInt("kind"));
		// Ids are joined by commas in the order ticked, and the price is their sum, 120 + 80 =
		// 200.
		assertEquals(s1 + "," + s2, it.getString("serv_ids"));
		assertEquals(200, it.getInt("price"));
		// The second remark field is stored as the range.
		assertEquals("朝阳区", it.getString("range"));
		assertTrue(it.getString("imgs").startsWith("img_upload/"));
		mine.resume();
		shows(mine.get(), "上门美甲套餐");
		Screens.click(main, R.id.main_bottom_tab0);
		Screens.click(main, R.id.layDaoJia);
		shows(Screens.next(main), "上门美甲套餐");
	}

	@Test
	public void aShopPublishesASpecialSale() throws Exception {
		// A shop (type 2) with the general "auth" approved opens its list from this row with no
		// question dialog.
		String uid = user("13800000401", 2, "auth");
		media(1);
		Screens.click(main, R.id.layout_my_4);
		ActivityController<Activity> mine = open(main);
		Screens.click(mine.get(), R.id.tv_add);
		mine.pause();
		Activity pub = Screens.next(mine.get());
		// Sale checks run in order: name, original price, end date, sale price, sale price not
		// above the original, picture.
		submit(pub, "请填写名称");
		Screens.type(pub, R.id.et_works_name, "烫发五折");
		submit(pub, "请选择填写原价");
		Screens.type(pub, R.id.et_Price0, "100");
		submit(pub, "请选择截止日期");

		// One month ahead, so the end date lies in the future.
		LocalDate end = LocalDate.now().plusMonths(1);
		Screens.click(pub, R.id.tv_endDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so a March date passes 2.
		date.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the date opens a time picker; once that is confirmed too, the field shows
		// only the date in yyyy-MM-dd form, the same as LocalDate.toString.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> true);
		assertEquals(end.toString(), ((TextView) pub.findViewById(R.id.tv_endDate)).getText().toString());

		submit(pub, "请选择填写优惠价");
		Screens.type(pub, R.id.et_youPrice, "120");
		// 120 is above the original 100 and is refused; 80 then passes.
		submit(pub, "优惠价不能大于原价");
		Screens.type(pub, R.id.et_youPrice, "80");
		submit(pub, "请上传图片");
		album(pub, 0);
		Screens.type(pub, R.id.et_address, "中关村大街1号");
		Screens.type(pub, R.id.et_remark, "限时");
		Screens.click(pub, R.id.tv_ok);
		Screens.waitFor(pub::isFinishing);
		shows(Screens.next(pub), "发布成功");

		JSONArray items = Screens.server().store().table("items");
		JSONObject it = items.getJSONObject(items.length() - 1);
		assertEquals(2, it.getInt("kind"));
		assertEquals(uid, it.getString("uid"));
		// price holds the sale price, and price_old holds the original.
		assertEquals(80, it.getInt("price"));
		assertEquals(100, it.getInt("price_old"));
		assertEquals(end.toString(), it.getString("end_date"));
		assertEquals("中关村大街1号", it.getString("addr"));
		mine.resume();
		shows(mine.get(), "烫发五折");
		assertTrue(Screens.texts(mine.get()).contains("优惠价:80"));
		Screens.click(main, R.id.main_bottom_tab1);
		shows(main, "烫发五折");
	}

	@Test
	public void aTeacherKeepsAPriceList() throws Exception {
		String uid = user("13800000501", 1, null);
		Screens.click(main, R.id.layout_my_9);
		ActivityController<Activity> ctl = open(main);
		Activity list = ctl.get();
		// The empty-list message is shown before any service is added.
		shows(list, "您还没有添加任何服务项目表,赶快去看看你的价目表吧");
		Screens.click(list, R.id.tv_add);
		ctl.pause();
		Activity add = Screens.next(list);
		submit(add, "请填写名称");
		Screens.type(add, R.id.et_works_name, "烫发");
		submit(add, "请填写价格");
		Screens.type(add, R.id.et_price, "200");
		Screens.type(add, R.id.et_remark, "长发另计");
		Screens.click(add, R.id.tv_ok);
		// Confirming "continue" shows the toast and clears the fields but keeps the screen open;
		// cancelling after the second add closes it.
		answer("是否继续添加?", R.id.btn_enter);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) add.findViewById(R.id.et_works_name)).getText().toString());
		Screens.type(add, R.id.et_works_name, "染发");
		Screens.type(add, R.id.et_price, "300");
		Screens.click(add, R.id.tv_ok);
		answer("是否继续添加?", R.id.btn_cancel);
		assertTrue(add.isFinishing());

		ctl.resume();
		shows(list, "染发");
		// A row's text is the name, remark and price with its unit, joined by newlines.
		assertTrue(Screens.texts(list).contains("烫发\n长发另计\n200 元"));
		// The right action control brings up the rows' delete controls.
		Screens.click(list, R.id.tv_actionRight);
		ListView l = lv(list, R.id.lv);
		// Child 1 is the first data row, 烫发, which this delete removes.
		l.getChildAt(1).findViewById(R.id.img_delete).performClick();
		answer("是否删除?", R.id.btn_enter);
		Screens.waitFor(() -> !Screens.texts(list).contains("烫发"));
		JSONArray servs = Screens.server().store().table("servs");
		JSONObject left = servs.getJSONObject(servs.length() - 1);
		assertEquals(uid + " 染发", left.getString("uid") + " " + left.getString("name"));
		int mine = 0;
		// Counts the user's rows, so a delete that left a duplicate would fail here.
		for (int k = 0; k < servs.length(); k++) mine += servs.getJSONObject(k).getString("uid").equals(uid) ? 1 : 0;
		assertEquals(1, mine);

		// The row is removed server-side first, so deleting it again from the screen fails with
		// 删除失败.
		Screens.post("serv_del", new JSONObject().put("serv_id", left.getString("id")));
		l.getChildAt(1).findViewById(R.id.img_delete).performClick();
		answer("是否删除?", R.id.btn_enter);
		Screens.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen's failure toast and for its progress to end. */
	private static void failed(String toast) {
		// Assumes a progress dialog has been shown; with none, getLatestDialog is null.
		Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void repliesWithoutDataOrNotJsonEndPriceListsAndPublishingWithAFailure() throws Exception {
		String uid = user("13800000701", 1, null);
		serv(uid, "烫发", 200);
		media(1);
		Screens.click(main, R.id.layout_my_0);
		Activity pub = Screens.next(main);
		album(pub, 0);
		chooseServices(pub, 0);
		Screens.type(pub, R.id.et_works_name, "短发");
		Screens.click(main, R.id.layout_my_9);
		Activity list = Screens.next(main);
		shows(list, "烫发");
		Screens.click(list, R.id.tv_add);
		Activity add = Screens.next(list);
		Screens.type(add, R.id.et_works_name, "染发");
		Screens.type(add, R.id.et_price, "300");
		// The server address is saved and restored in finally, so later tests reach the normal
		// server again.
		String up = System.getProperty("ssm.server");
		try {
			// The replying server is set only after this click, so the picture upload still
			// succeeds and the publish request that follows gets the reply without data.
			pub.findViewById(R.id.tv_ok).performClick(); // the picture goes up to the working server
			// {"res":1} carries no data, and both publishing and adding treat it as a failure.
			System.setProperty("ssm.server", Screens.replying("{\"res\":1}"));
			failed("发布失败");
			Screens.click(add, R.id.tv_ok);
			failed("添加失败!");
			// A reply that is not JSON makes the list loads end with 获取失败.
			System.setProperty("ssm.server", Screens.replying("<html>error</html>"));
			Screens.click(main, R.id.layout_my_9);
			Screens.next(main);
			failed("获取失败");
			// Cleared so the chooser's own 获取失败 toast is seen afresh.
			ShadowToast.reset();
			Screens.click(pub, R.id.layout_chk);
			Activity ch = Screens.next(pub);
			failed("获取失败");
			// With nothing loaded, the chooser still refuses an empty pick.
			Screens.click(ch, R.id.tv_actionRight);
			assertEquals("请至少选择一个服务项目", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("ssm.server", up);
		}
		assertFalse(pub.isFinishing());
	}

	@Test
	public void aLargePriceIsComparedAndAnEmptyPickKeepsThePriceListPicking() throws Exception {
		String uid = user("13800000702", 1, null);
		serv(uid, "烫发", 200);
		Activity sale = Screens.start(com.hs8090.ssm.ui.PublishTeMaiAct.class);
		Screens.type(sale, R.id.et_works_name, "烫发五折");
		// Eleven digits exceed the int range, yet the comparison still works: 100 is not above
		// 12345678901, so the check moves on to the picture.
		Screens.type(sale, R.id.et_Price0, "12345678901");
		// Typing the date into the field skips the date and time pickers.
		Screens.type(sale, R.id.tv_endDate, "2030-01-01");
		Screens.type(sale, R.id.et_youPrice, "100");
		submit(sale, "请上传图片");

		// With this extra the screen opens for picking: its right control reads 完成 and returns the
		// ticked services.
		Activity pick = Screens.start(new Intent(Screens.app(), com.hs8090.ssm.ui.PriceListAct.class).putExtra("MyTeacherFrgmt_", 3));
		shows(pick, "烫发");
		Screens.click(pick, R.id.tv_actionRight);
		// An empty pick keeps the screen open and in picking mode.
		assertEquals("请至少选择一个服务项目", ShadowToast.getTextOfLatestToast());
		assertEquals("完成", ((TextView) pick.findViewById(R.id.tv_actionRight)).getText().toString());
		lv(pick, R.id.lv).getChildAt(1).findViewById(R.id.checkbox).performClick();
		Screens.click(pick, R.id.tv_actionRight);
		assertTrue(pick.isFinishing());
		// The picked services come back under priceCHK, one entry for the single ticked row.
		assertEquals(1, ((List<?>) shadowOf(pick).getResultIntent().getSerializableExtra("priceCHK")).size());
	}
}

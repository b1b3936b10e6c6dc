/*
 * Drives the favourites, follows, works, services, sales, shop staff, messages and album screens
 * end to end under Robolectric. Each test logs in through Screens, seeds rows with Screens.post,
 * starts a screen, waits for its text, then acts through clicks and dialogs and checks both the
 * toast and the backend tables. uid() always reads whichever account Screens.loggedIn set last, so
 * a helper such as publish or teacher acts for that account and the order of calls matters.
 * Failing or odd servers come from swapping the ssm.server system property, which is always
 * restored in a finally block; offline cases toggle Screens.network instead.
 */
package com.hs8090.ssm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hs8090.database.MySqliteTool;
import com.hs8090.service.SendkxService;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.ssm.Screens;
import com.hs8090.ssm.ui.AllTeacherAct;
import com.hs8090.ssm.ui.InductionShopAct;
import com.hs8090.ssm.ui.MessageActivity;
import com.hs8090.ssm.ui.MyAttentionListAct;
import com.hs8090.ssm.ui.MyBeautListAct;
import com.hs8090.ssm.ui.MyJobManageAct;
import com.hs8090.ssm.ui.MyMarkListAct;
import com.hs8090.ssm.ui.MyTeMaiListAct;
import com.hs8090.ssm.ui.MyZuoPinListAct;
import com.hs8090.ssm.ui.OtherPhotoAct;
import com.hs8090.utils.AlbumActivity;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.GridViewImageActivity;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Jobs 28-32: favourites and follows, my works/services/sales, shop staff, messages, album. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {

	/**
	 * Every table check in this class reads through this store, so it sees what the screens'
	 * requests wrote.
	 */
	private static Backend store() {
		return Screens.server().store();
	}

	private static String uid() {
		// Changes with each Screens.loggedIn call, so capture it in a local before logging in as
		// someone else.
		return Globle.userInfo.getId();
	}

	/**
	 * Pairs alternate key then value, e.g. pms("uid", "7", "ptype", 0) gives
	 * {"uid":"7","ptype":0}; keys must be Strings, and an odd count throws on kv[k + 1].
	 */
	private static JSONObject pms(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
		return o;
	}

	/** Publishes an item of the logged-in teacher as the publish screens do; returns its id. */
	private static String publish(String name, String title) throws Exception {
		// The same field set serves all three publish endpoints (pro_add, pro_home_add, temai_add)
		// used here.
		Screens.post(name, pms("uid", uid(), "title", title, "cont", "内容", "imgs", "", "price", "100", "serv_ids", "",
				"type_id", 1, "city", "北京", "range", "", "end_date", "2099-01-01", "price_old", "200", "addr", ""));
		// Searches from the end, so the newest item with that title wins when titles repeat; no
		// match fails the test.
		JSONArray items = store().table("items");
		for (int k = items.length() - 1; k >= 0; k--)
			if (items.getJSONObject(k).getString("title").equals(title)) return items.getJSONObject(k).getString("id");
		throw new AssertionError(title);
	}

	private static int count(String table, String key, String value) throws Exception {
		JSONArray a = store().table(table);
		int n = 0;
		// optString yields "" for a missing key, so rows lacking the key are counted only when
		// value is "".
		for (int k = 0; k < a.length(); k++) if (a.getJSONObject(k).optString(key).equals(value)) n++;
		return n;
	}

	private static JSONObject find(String table, String id) throws Exception {
		JSONArray a = store().table(table);
		// Returns null when no row has that id, which the delete tests assert on.
		for (int k = 0; k < a.length(); k++) if (a.getJSONObject(k).optString("id").equals(id)) return a.getJSONObject(k);
		return null;
	}

	private static String lastId(String table) throws Exception {
		JSONArray a = store().table(table);
		// Expects a non-empty table; on an empty one getJSONObject(-1) throws.
		return a.getJSONObject(a.length() - 1).getString("id");
	}

	private static boolean shows(Activity a, String text) {
		return Screens.texts(a).contains(text);
	}

	/** Taps the row's view `id` (row 0 is the list's first item, below the pull header). */
	private static void tapInRow(Activity a, int row, int id) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// Adapter position 0 is the pull header, so row 0 is position 1; the view is built fresh,
		// not taken from the screen.
		View v = lv.getAdapter().getView(row + 1, null, lv);
		v.findViewById(id).performClick();
		// The condition always holds, so this wait ends at its first check.
		Screens.waitFor(() -> true);
	}

	/** Answers the latest confirmation dialog with its enter button. */
	private static void confirm() {
		// Expects the latest dialog to be the confirmation and to have a btn_enter.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_enter).performClick();
		Screens.waitFor(() -> true);
	}

	private static void waitToast(String text) {
		// String.valueOf turns a missing toast into "null", so the comparison never throws before
		// a toast appears.
		Screens.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** 编辑, the row's delete icon, 确认; waits for the reply's toast. */
	private static void deleteRow(Activity a, int row, String toast) {
		// tv_actionRight switches the list into edit mode, which the delete icon needs before
		// tapInRow can use it.
		Screens.click(a, R.id.tv_actionRight);
		tapInRow(a, row, R.id.img_del);
		confirm();
		waitToast(toast);
	}

	@Test
	public void favouritesAndFollowsAreListedAndDeleted() throws Exception {
		// Account type 1 is the type teacher() uses; the publish screens work for it.
		Screens.loggedIn("13100000101", 1);
		String teacher = uid();
		store().set("users", teacher, "nickName", "李老师");
		// Both items belong to the teacher; the next login is a different account that favourites
		// them and follows the teacher.
		String work = publish("pro_add", "烫发作品"), serv = publish("pro_home_add", "上门美甲");
		Screens.loggedIn("13100000102", 0);
		String me = uid();
		Screens.post("fav_add", pms("uid", me, "pid", work, "ptype", 0));
		Screens.post("fav_add", pms("uid", me, "pid", serv, "ptype", 1));
		Screens.post("ref_add", pms("uid", me, "tag_uid", teacher));

		MyMarkListAct mark = Screens.start(MyMarkListAct.class);
		// The favourites screen opens on the works tab.
		Screens.waitFor(() -> shows(mark, "烫发作品"));
		Screens.click(mark, R.id.tv_top_serv);
		// Switching to services must drop the works row, not append to it.
		Screens.waitFor(() -> shows(mark, "上门美甲") && !shows(mark, "烫发作品"));
		deleteRow(mark, 0, "删除成功");
		Screens.waitFor(() -> shows(mark, "您还没有收藏过任何服务"));
		// Only the service favourite goes; the work favourite on the other tab stays.
		assertEquals(0, count("favs", "pid", serv));
		assertEquals(1, count("favs", "pid", work));

		MyAttentionListAct follows = Screens.start(MyAttentionListAct.class);
		Screens.waitFor(() -> shows(follows, "李老师"));
		// The teacher has joined no shop, so the follow row says so.
		assertTrue(shows(follows, "未入驻店铺"));
		deleteRow(follows, 0, "删除成功");
		Screens.waitFor(() -> shows(follows, "您还没有关注过任何技师"));
		assertEquals(0, count("refs", "uid", me));
	}

	@Test
	public void myWorksHomeServicesAndSalesAreListedAndDeleted() throws Exception {
		Screens.loggedIn("13100000201", 1);
		String teacher = uid();
		// is_auth is set to 2 before publishing, as the other work tests also do.
		store().set("users", teacher, "is_auth", 2);
		String work = publish("pro_add", "我的烫发"), serv = publish("pro_home_add", "我的上门");

		Intent i = new Intent(Screens.app(), MyZuoPinListAct.class).putExtra("my_order", 0).putExtra("user_id", teacher)
				.putExtra("is_other", 0);
		Activity works = Screens.start(i);
		Screens.waitFor(() -> shows(works, "我的烫发"));
		deleteRow(works, 0, "删除成功");
		Screens.waitFor(() -> shows(works, "您还没有发布过作品"));
		// The delete removes the item row from the store itself.
		assertNull(find("items", work));

		Activity home = Screens.start(new Intent(Screens.app(), MyBeautListAct.class).putExtra("MyTeacherFrgmt_", 0));
		Screens.waitFor(() -> shows(home, "我的上门"));
		deleteRow(home, 0, "删除成功");
		Screens.waitFor(() -> shows(home, "您没有发表服务"));
		assertNull(find("items", serv));

		// Type 2 is the shop account, which publishes sales.
		Screens.loggedIn("13100000202", 2);
		String shop = uid();
		String sale = publish("temai_add", "店庆特卖");
		Activity sales = Screens.start(new Intent(Screens.app(), MyTeMaiListAct.class).putExtra("user_id", shop).putExtra("is_other", 0));
		Screens.waitFor(() -> shows(sales, "店庆特卖"));
		deleteRow(sales, 0, "删除成功");
		Screens.waitFor(() -> shows(sales, "您还没有发表特卖"));
		assertNull(find("items", sale));
	}

	/** Opens 店铺入住 (it logs in again first) and waits for its progress to go. */
	private static Activity induction() {
		Activity a = Screens.start(InductionShopAct.class);
		// Expects the screen to have shown a dialog; getLatestDialog would be null otherwise.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** 店铺入住: types the shop id into the dialog and sends it. */
	private static void askToJoin(String shopId, String toast) {
		// Each call opens a fresh 店铺入住 screen for the account logged in at the time.
		Activity a = induction();
		Screens.click(a, R.id.tv_ok);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_shopId_input)).setText(shopId);
		d.findViewById(R.id.btn_enter).performClick();
		// Waits for the reply's toast, so the request has been answered before the next login.
		waitToast(toast);
	}

	private static String teacher(String mob, String nick) {
		Screens.loggedIn(mob, 1);
		store().set("users", uid(), "nickName", nick);
		return uid();
	}

	private static Activity staff(String shop) {
		return Screens.start(new Intent(Screens.app(), AllTeacherAct.class).putExtra("user_id", shop).putExtra("is_other", 0));
	}

	@Test
	public void teachersAskToJoinAShopWhichAcceptsRefusesAndRemovesThemOrTheyLeave() throws Exception {
		Screens.loggedIn("13100000301", 2);
		String shop = uid();
		store().set("users", shop, "nickName", "美美店");
		String refused = teacher("13100000302", "赵技师");
		// Three teachers apply in turn, each logged in by teacher() right before.
		askToJoin(shop, "成功发送入职申请");
		String leaver = teacher("13100000303", "钱技师");
		askToJoin(shop, "成功发送入职申请");
		String removed = teacher("13100000304", "孙技师");
		askToJoin(shop, "成功发送入职申请");
		// A second request from the same teacher the same day is refused with 今日已申请.
		askToJoin(shop, "今日已申请");
		// The target id here is a teacher, not a shop, so the request fails.
		askToJoin(leaver, "入职失败");
		// Neither the repeated nor the failed request added a row.
		assertEquals(1, count("jobreqs", "uid", removed));

		Screens.loggedIn("13100000301", 2);
		Activity staff = staff(shop);
		// The staff list starts empty since no request is accepted yet.
		Screens.waitFor(() -> shows(staff, "暂时还没有技师申请入职"));
		Screens.click(staff, R.id.tv_add);
		// Screens.next returns the screen the tap started, here the request list.
		Activity reqs = Screens.next(staff);
		Screens.waitFor(() -> shows(reqs, "赵技师") && shows(reqs, "钱技师") && shows(reqs, "孙技师"));
		// The list runs newest first: row 2 is 赵技师 (refused), row 1 钱技师, row 0 孙技师; refusing the
		// last row first keeps the other indexes valid.
		tapInRow(reqs, 2, R.id.tv_no);
		waitToast("操作成功");
		tapInRow(reqs, 1, R.id.tv_ok);
		Screens.waitFor(() -> !shows(reqs, "钱技师"));
		tapInRow(reqs, 0, R.id.tv_ok);
		Screens.waitFor(() -> shows(reqs, "暂时还没有技师申请入职"));
		// A refused teacher keeps store_id "0"; an accepted one gets the shop's id.
		assertEquals("0", find("users", refused).getString("store_id"));
		assertEquals(shop, find("users", leaver).getString("store_id"));

		Activity staff2 = staff(shop);
		Screens.waitFor(() -> shows(staff2, "钱技师") && shows(staff2, "孙技师"));
		// Accepted in order 钱 then 孙, so row 1 is 孙技师, the one removed here.
		deleteRow(staff2, 1, "删除成功");
		assertTrue(shows(staff2, "钱技师") && !shows(staff2, "孙技师"));
		assertEquals("0", find("users", removed).getString("store_id"));

		// The leaver logs in again; the 店铺入住 screen now names the joined shop.
		Screens.loggedIn("13100000303", 1);
		Activity leave = induction();
		assertTrue(shows(leave, "美美店"));
		Screens.click(leave, R.id.img_LiZhi);
		confirm();
		waitToast("离职成功");
		assertEquals("0", find("users", leaver).getString("store_id"));
		// These last checks are synchronous: no request is sent when there is no shop or no id
		// typed.
		Screens.click(leave, R.id.img_LiZhi);
		assertEquals("您还没有入驻店铺", ShadowToast.getTextOfLatestToast());
		Screens.click(leave, R.id.tv_ok);
		// The id field is left empty, so entering gives the 请输入店铺id toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		assertEquals("请输入店铺id", ShadowToast.getTextOfLatestToast());
	}

	/** A new main screen showing the My tab. */
	private static MainActivity myTab() {
		MainActivity main = Screens.start(MainActivity.class);
		Screens.click(main, R.id.main_bottom_tab3);
		// Waits until the My tab's layout, with its red dot, has been inflated.
		Screens.waitFor(() -> main.findViewById(R.id.img_red_dian) != null);
		return main;
	}

	private static int dot(Activity main) {
		return main.findViewById(R.id.img_red_dian).getVisibility();
	}

	private static void clickText(View v, String text) {
		// Depth-first over the whole tree; every TextView with that exact text is clicked, not
		// just the first.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
		else if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) clickText(((ViewGroup) v).getChildAt(k), text);
	}

	@Test
	public void messagesAreFetchedAtStartListedReadAndDeletedAndTheRedDotFollowsThem() throws Exception {
		String a = teacher("13100000401", "周技师"), b = teacher("13100000402", "吴技师"), c = teacher("13100000403", "郑技师");
		Screens.loggedIn("13100000404", 2);
		String shop = uid();
		// Reads the local message table directly, keyed by the shop's id.
		MySqliteTool db = new MySqliteTool(Screens.app());
		// Sent before the main screen starts, so the dot stays hidden until the app start fetches
		// messages.
		Screens.post("job_req", pms("uid", a, "store_id", shop));
		MainActivity main = myTab();
		assertEquals(View.INVISIBLE, dot(main));
		((Globle) Screens.app()).onCreate(); // the app's next start, with the saved login
		Screens.waitFor(() -> dot(main) == View.VISIBLE);
		// The app start stored exactly one message for the shop.
		assertEquals(1, db.query(shop).size());

		Screens.post("job_req", pms("uid", b, "store_id", shop));
		Screens.post("job_req", pms("uid", c, "store_id", shop));
		// Opening the messages hides the dot at once, before the list loads.
		Screens.click(main, R.id.layout_my_3);
		assertEquals(View.INVISIBLE, dot(main));
		// Built from the intent main started, so the test can drive the list's lifecycle later.
		ActivityController<MessageActivity> mc = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MessageActivity msgs = mc.get();
		Screens.waitFor(() -> shows(msgs, "周技师") && shows(msgs, "吴技师") && shows(msgs, "郑技师"));
		assertTrue(shows(msgs, "店铺消息"));
		ListView lv = (ListView) msgs.findViewById(R.id.mes_listview);
		// Position 1 opens 郑技师's request, as the detail text shows.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Activity detail = Screens.next(msgs);
		assertTrue(shows(detail, "郑技师 申请入驻本店"));
		clickText(detail.getWindow().getDecorView(), "删除");
		confirm();
		// Confirming the delete finishes the detail screen.
		assertTrue(detail.isFinishing());
		mc.pause().stop().restart().resume(); // back on the list
		Screens.waitFor(() -> shows(msgs, "吴技师") && !shows(msgs, "郑技师"));
		// The delete also removed the message from the local table, leaving 吴 and 周.
		assertEquals(2, db.query(shop).size());
		// A new main screen shows the dot while messages remain; clearing them all hides it.
		assertEquals(View.VISIBLE, dot(myTab()));

		Screens.click(msgs, R.id.tv_actionRight);
		confirm();
		waitToast("清空成功");
		assertEquals(0, db.query(shop).size());
		assertEquals(View.INVISIBLE, dot(myTab()));
	}

	/** Plays the album picker over the album (stopped meanwhile): two small JPEGs chosen, then back with
	 *  the platform's order (onRestart, onStart, the result of request 900, onResume). */
	private static byte[] pickTwoPictures(ActivityController<GridViewImageActivity> album) throws Exception {
		// The album started the picker for a result; the same intent is used below to deliver that
		// result.
		Intent picker = shadowOf(album.get()).getNextStartedActivityForResult().intent;
		assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
		album.pause().stop();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// One 8x8 JPEG is written to both files and returned, so the upload can be compared byte
		// for byte.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Bimp.tempSelectBitmap.clear(); // what earlier screens picked is gone once they are destroyed
		for (int k = 0; k < 2; k++) {
			File f = File.createTempFile("pick", ".jpg");
			Files.write(f.toPath(), jpeg.toByteArray());
			ImageItem item = new ImageItem();
			item.setImagePath(f.getPath());
			Bimp.tempSelectBitmap.add(item);
		}
		// Restart, result, resume is the order the platform uses when the picker returns.
		album.restart();
		shadowOf(album.get()).receiveResult(picker, Activity.RESULT_OK, null);
		album.resume();
		return jpeg.toByteArray();
	}

	@Test
	public void myAlbumAddsUploadedPicturesDeletesThemAndOthersSeeIt() throws Exception {
		Screens.loggedIn("13100000501", 1);
		String me = uid();
		ActivityController<GridViewImageActivity> ac = Robolectric.buildActivity(GridViewImageActivity.class,
				new Intent(Screens.app(), GridViewImageActivity.class).putExtra("user_id", me).putExtra("is_other", 0)).setup();
		GridViewImageActivity album = ac.get();
		GridView grid = (GridView) album.findViewById(R.id.gridview_gridview);
		Screens.waitFor(() -> shows(album, "暂无照片"));
		assertTrue(shows(album, "我的相册"));
		// In view mode position 0 is the add cell, which starts the picker.
		grid.performItemClick(null, 0, 0); // the add cell
		byte[] jpeg = pickTwoPictures(ac);
		// Three cells: the add cell plus the two uploaded pictures.
		Screens.waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JSONArray stored = store().table("album");
		assertEquals(2, count("album", "uid", me));
		// The newest album row holds a path relative to HttpUrls.base(); fetching it returns the
		// exact bytes picked.
		String img = stored.getJSONObject(stored.length() - 1).getString("imgs");
		try (InputStream in = new URL(HttpUrls.base() + img).openStream()) {
			assertTrue(Arrays.equals(jpeg, in.readAllBytes()));
		}

		Screens.click(album, R.id.cancel); // 编辑
		// In edit mode tapping cell 0 selects the first picture instead of adding; 删除 then removes
		// it.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Screens.click(album, R.id.cancel); // 删除
		waitToast("删除成功");
		// Two cells left: the add cell and one picture.
		Screens.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(1, count("album", "uid", me));

		Screens.loggedIn("13100000502", 0);
		Activity other = Screens.start(new Intent(Screens.app(), OtherPhotoAct.class).putExtra("user_id", me));
		GridView og = (GridView) other.findViewById(R.id.gridview_gridview);
		// Another user's view has no add cell, so one picture means a count of 1.
		Screens.waitFor(() -> og.getAdapter().getCount() == 1);
		assertEquals(View.GONE, other.findViewById(R.id.myText_nophoto).getVisibility());
	}

	@Test
	public void albumEditModeSkipsTheAddCellAndTheUploadServiceStopsAfterASentOrFailedAlbumRequest() throws Exception {
		Screens.loggedIn("13100000511", 1);
		ActivityController<GridViewImageActivity> ac = Robolectric.buildActivity(GridViewImageActivity.class,
				new Intent(Screens.app(), GridViewImageActivity.class).putExtra("user_id", uid()).putExtra("is_other", 0)).setup();
		GridView grid = (GridView) ac.get().findViewById(R.id.gridview_gridview);
		Screens.waitFor(() -> shows(ac.get(), "暂无照片"));
		Screens.click(ac.get(), R.id.cancel); // 编辑
		grid.performItemClick(null, 0, 0); // the add cell
		// In edit mode the add cell does nothing, so the button still reads 删除.
		assertEquals("删除", ((TextView) ac.get().findViewById(R.id.cancel)).getText().toString());

		File f = File.createTempFile("pick", ".jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// Flag 2 with a list of paths is the upload the album uses.
		Intent upload = new Intent(Screens.app(), SendkxService.class).putExtra("flag", 2)
				.putStringArrayListExtra("img_path", new ArrayList<>(Arrays.asList(f.getPath())));
		// startCommand runs onStartCommand through the controller; the service stops itself after
		// the success toast.
		SendkxService sent = Robolectric.buildService(SendkxService.class, upload).create().startCommand(0, 1).get();
		Screens.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(sent).isStoppedBySelf());

		String base = System.getProperty("ssm.server");
		ShadowToast.reset();
		SendkxService failed = Robolectric.buildService(SendkxService.class, upload).create().get();
		failed.onStartCommand(upload, 0, 1); // called directly, so the upload's reply waits for the main looper
		System.setProperty("ssm.server", "http://127.0.0.1:1/m/"); // the picture is on its way; the album request will fail
		try { // the album screen's reload may fail and toast after it
			Screens.waitFor(() -> ShadowToast.showedToast("发送失败"));
		} finally {
			System.setProperty("ssm.server", base);
		}
		assertTrue(shadowOf(failed).isStoppedBySelf());

		ShadowToast.reset();
		SendkxService refused = Robolectric.buildService(SendkxService.class, upload).create().get();
		refused.onStartCommand(upload, 0, 1);
		// Answers my_album_add with res 0, so the upload succeeds but the album request is
		// refused.
		System.setProperty("ssm.server", Screens.replying("my_album_add", "{\"data\":{\"res\":0}}")); // the album request is refused
		try {
			Screens.waitFor(() -> ShadowToast.showedToast("发送失败"));
		} finally {
			System.setProperty("ssm.server", base);
		}
		// A refusal ends the service just as success and failure do.
		assertTrue(shadowOf(refused).isStoppedBySelf());
	}

	@Test
	public void failedLoadsOfferARetryAndRefusedDeletesAreReported() throws Exception {
		String teacher = teacher("13100000601", "冯技师");
		String work = publish("pro_add", "冯的作品");
		Screens.loggedIn("13100000602", 2);
		String me = uid();
		Screens.post("ref_add", pms("uid", me, "tag_uid", teacher));
		Screens.post("fav_add", pms("uid", me, "pid", work, "ptype", 0));
		Screens.post("job_req", pms("uid", teacher, "store_id", me));
		// Status 1 accepts the request, so the teacher joins the shop and shows on its staff list.
		Screens.post("job_hd", pms("id", lastId("jobreqs"), "status", 1));

		String base = System.getProperty("ssm.server");
		System.setProperty("ssm.server", "http://127.0.0.1:1/m/"); // the server cannot be reached
		List<Activity> screens;
		try {
			screens = Arrays.asList(Screens.start(MyAttentionListAct.class), Screens.start(MyMarkListAct.class),
					Screens.start(new Intent(Screens.app(), MyZuoPinListAct.class).putExtra("user_id", teacher).putExtra("is_other", 1)),
					staff(me), Screens.start(MessageActivity.class));
			// Each list shows its retry text, or 暂无消息 for messages, and the progress dialog has
			// closed.
			Screens.waitFor(() -> screens.stream().allMatch(a -> shows(a, "重试") || shows(a, "暂无消息"))
					&& !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("ssm.server", base);
		}
		// The last failed load toasts the network message.
		assertEquals("您的网络不给力噢...", ShadowToast.getTextOfLatestToast());
		// Text each screen shows once reloaded, in the order of screens.
		String[] expect = { "冯技师", "冯的作品", "冯的作品", "冯技师", "入职申请" };
		for (int k = 0; k < 5; k++) {
			Activity a = screens.get(k);
			// The message screen's retry button is btn_nodata_all; the lists use tv_refresh.
			Screens.click(a, a instanceof MessageActivity ? R.id.btn_nodata_all : R.id.tv_refresh);
			String text = expect[k];
			Screens.waitFor(() -> shows(a, text));
		}
		Screens.click(screens.get(4), R.id.tv_actionRight);
		confirm();
		waitToast("清空成功");

		Screens.post("my_fav_del", pms("fav_id", lastId("favs"))); // removed elsewhere meanwhile
		// The favourite is already gone, so the server refuses and the row stays on screen.
		deleteRow(screens.get(1), 0, "删除失败");
		assertTrue(shows(screens.get(1), "冯的作品"));
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	private static PullToRefreshBase<?> pull(Activity a) {
		// The list sits inside the pull-to-refresh widget, its parent.
		return (PullToRefreshBase<?>) list(a).getParent();
	}

	/** The rows the list shows. */
	private static int rows(Activity a) {
		ListView lv = list(a);
		if (lv.getAdapter() == null) return 0; // MyJobManageAct sets its adapter with its first page
		// Header and footer rows are not data, so they are taken off the adapter count.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps each row the list shows. */
	private static void tapEachRow(Activity a) {
		ListView lv = list(a);
		// Positions start after the headers, so each tap hits a data row.
		for (int p = lv.getHeaderViewsCount(); p < lv.getHeaderViewsCount() + rows(a); p++)
			lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}

	@Test
	public void listsAnsweredWithoutDataOrWithoutJsonEndTheirWait() throws Exception {
		Screens.loggedIn("13100000701", 1);
		String me = uid();
		String[] empty = { "暂时还没有技师申请入职", "您还没有发表特卖", "您没有发表服务", "您还没有发布过作品" };
		String base = System.getProperty("ssm.server");
		try {
			// A JSON reply without data and a reply that is not JSON must both end the wait.
			for (String body : new String[] { "{}", "<html></html>" }) {
				System.setProperty("ssm.server", Screens.replying(body));
				List<Activity> screens = Arrays.asList(
						Screens.start(new Intent(Screens.app(), MyJobManageAct.class).putExtra("user_id", me)),
						Screens.start(new Intent(Screens.app(), MyTeMaiListAct.class).putExtra("user_id", me).putExtra("is_other", 0)),
						Screens.start(MyBeautListAct.class),
						Screens.start(new Intent(Screens.app(), MyZuoPinListAct.class).putExtra("user_id", me).putExtra("is_other", 0)));
				for (int k = 0; k < 4; k++) {
					Activity a = screens.get(k);
					String text = empty[k];
					// Each list must show its empty text and stop refreshing.
					Screens.waitFor(() -> shows(a, text) && !pull(a).isRefreshing());
				}
			}
		} finally {
			System.setProperty("ssm.server", base);
		}
	}

	@Test
	public void aListLeftAndResumedOfflineShowsNoStaleRowsAndLoadsAgainOnline() throws Exception {
		Screens.loggedIn("13100000802", 2);
		String shop = uid();
		String sale = publish("temai_add", "离线特卖");
		String teacher = teacher("13100000801", "陈技师");
		store().set("users", teacher, "is_auth", 2);
		publish("pro_add", "离线作品");
		String serv = publish("pro_home_add", "离线上门");
		Screens.post("job_req", pms("uid", teacher, "store_id", shop));
		List<ActivityController<? extends Activity>> ctls = Arrays.asList(
				Robolectric.buildActivity(MyZuoPinListAct.class, new Intent(Screens.app(), MyZuoPinListAct.class)
						.putExtra("user_id", teacher).putExtra("is_other", 0)).setup(),
				Robolectric.buildActivity(MyBeautListAct.class).setup(),
				Robolectric.buildActivity(MyTeMaiListAct.class, new Intent(Screens.app(), MyTeMaiListAct.class)
						.putExtra("user_id", shop).putExtra("is_other", 0)).setup(),
				Robolectric.buildActivity(MyJobManageAct.class, new Intent(Screens.app(), MyJobManageAct.class)
						.putExtra("user_id", shop)).setup());
		// Each list first shows its one row while online.
		for (ActivityController<? extends Activity> c : ctls) Screens.waitFor(() -> rows(c.get()) == 1);
		Screens.network(false);
		try {
			for (ActivityController<? extends Activity> c : ctls) {
				c.pause().stop().restart().resume(); // back on the list, offline
				Screens.waitFor(() -> true);
				// Returning offline clears the rows; tapping finds none and starts no refresh.
				assertEquals(0, rows(c.get()));
				tapEachRow(c.get());
				assertFalse(pull(c.get()).isRefreshing());
			}
		} finally {
			Screens.network(true);
		}
		for (ActivityController<? extends Activity> c : ctls) {
			// Back online, a manual refresh reloads the single row.
			pull(c.get()).setRefreshing();
			Screens.waitFor(() -> rows(c.get()) == 1);
		}

		// a delete confirmed, or a decision answered, after such a return still acts on the row chosen before it
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		String base = System.getProperty("ssm.server");
		try {
			for (int k = 1; k <= 2; k++) { // services, sales
				Screens.click(ctls.get(k).get(), R.id.tv_actionRight);
				// The delete icon chooses the row; the confirmation is answered only after an
				// offline return.
				tapInRow(ctls.get(k).get(), 0, R.id.img_del);
				Screens.network(false);
				ctls.get(k).pause().stop().restart().resume();
				ShadowToast.reset();
				confirm();
				Screens.network(true);
				waitToast("删除成功");
			}
			// The held latch keeps the job_hd reply back until countDown, so it arrives after the
			// return below.
			System.setProperty("ssm.server", Screens.replying("job_hd", "{\"data\":{\"res\":1}}", held));
			tapInRow(ctls.get(3).get(), 0, R.id.tv_no);
			Screens.network(false);
			ctls.get(3).pause().stop().restart().resume();
			held.countDown();
			waitToast("操作成功");
		} finally {
			Screens.network(true);
			System.setProperty("ssm.server", base);
		}
		assertNull(find("items", serv));
		assertNull(find("items", sale));
		// The answered request is gone from the list.
		assertEquals(0, rows(ctls.get(3).get()));
	}

	/** Deletes the first of a full page of 10, loads the next page and waits for all `left` rows. */
	private static void deleteThenNextPage(Activity a, int left) {
		// A full page is 10 rows; deleting one leaves 9 shown.
		Screens.waitFor(() -> rows(a) == 10);
		ShadowToast.reset();
		deleteRow(a, 0, "删除成功");
		assertEquals(9, rows(a));
		((PullToRefreshBase.OnRefreshListener2<ListView>) a).onPullUpToRefresh(null);
		// With 12 works, deleting one leaves 11: the next page must bring the two after the 9
		// shown, so reaching 11 proves none was skipped.
		Screens.waitFor(() -> rows(a) == left);
	}

	@Test
	public void afterADeleteTheNextPageMissesNoRowAndATabShowsOnlyItsOwnKind() throws Exception {
		Screens.loggedIn("13100001002", 2);
		String shop = uid();
		// Eleven sales: a full page plus one, so 10 remain after the delete.
		for (int k = 0; k < 11; k++) publish("temai_add", "特卖" + k);
		String teacher = teacher("13100001001", "韩技师");
		store().set("users", teacher, "is_auth", 2);
		String[] works = new String[12];
		for (int k = 0; k < 12; k++) {
			works[k] = publish("pro_add", "作品" + k);
			// Eleven services against twelve works.
			if (k < 11) publish("pro_home_add", "上门" + k);
		}
		deleteThenNextPage(Screens.start(new Intent(Screens.app(), MyZuoPinListAct.class).putExtra("user_id", teacher)
				.putExtra("is_other", 0)), 11); // 11 works are left
		deleteThenNextPage(Screens.start(MyBeautListAct.class), 10);
		deleteThenNextPage(Screens.start(new Intent(Screens.app(), MyTeMaiListAct.class).putExtra("user_id", shop)
				.putExtra("is_other", 0)), 10);

		Screens.loggedIn("13100001003", 0);
		String me = uid();
		for (int k = 0; k < 11; k++) {
			// Registers eleven teachers with numbers ending 10 to 20, each then followed by this
			// account.
			Screens.post("register", pms("mob", "131000011" + (10 + k), "pwd", "x", "utype", 1, "job_id", 1, "work_years", "0",
					"token", "t", "code", Screens.smsCode("131000011" + (10 + k))));
			Screens.post("ref_add", pms("uid", me, "tag_uid", lastId("users")));
		}
		for (String w : works) Screens.post("fav_add", pms("uid", me, "pid", w, "ptype", 0));
		// Eleven follows, one deleted: 10 remain.
		deleteThenNextPage(Screens.start(MyAttentionListAct.class), 10);
		MyMarkListAct mark = Screens.start(MyMarkListAct.class);
		deleteThenNextPage(mark, 10);

		String base = System.getProperty("ssm.server");
		System.setProperty("ssm.server", "http://127.0.0.1:1/m/"); // the services tab cannot load
		try {
			Screens.click(mark, R.id.tv_top_serv);
			// With the services tab unable to load it shows its empty text.
			Screens.waitFor(() -> shows(mark, "您还没有收藏过任何服务"));
		} finally {
			System.setProperty("ssm.server", base);
		}
		// No works rows linger from the other tab.
		assertEquals(0, rows(mark));
	}

	@Test
	public void messagesOpenedOfflineCanBeLeftReturnedToAndCleared() throws Exception {
		Screens.loggedIn("13100001201", 0);
		Screens.network(false);
		ActivityController<MessageActivity> mc;
		try {
			mc = Robolectric.buildActivity(MessageActivity.class).setup();
			// Opened offline, the list shows its empty text.
			Screens.waitFor(() -> shows(mc.get(), "暂无消息"));
			mc.pause().stop().restart().resume(); // back on the list
		} finally {
			Screens.network(true);
		}
		// Back online, clearing still answers 清空成功.
		Screens.click(mc.get(), R.id.tv_actionRight);
		confirm();
		waitToast("清空成功");
	}
}

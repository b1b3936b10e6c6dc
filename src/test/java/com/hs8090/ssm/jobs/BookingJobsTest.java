/*
 * Drives booking, ordering, commenting and working-day screens, with the data set up through the
 * test server's HTTP endpoints and the results checked in its store tables. Each test first seeds
 * a teacher or shop with price items and a work, service or sale, and then logs in as a customer.
 * It then walks the form's dialogs, the price-list screen and the lists, and reads back rows with
 * `rows` and `values`. The failure tests build every screen while the server is up, then point the
 * `ssm.server` property at an unreachable address, or at `Screens.replying`. They then check that
 * each action shows its failure toast and closes the loading dialog, and restore the property in
 * `finally`. `Bimp.tempSelectBitmap` is a static list the comment form reads, so it is emptied
 * before each test.
 */
package com.hs8090.ssm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.Screens;
import com.hs8090.ssm.ui.MyOrderListAct;
import com.hs8090.ssm.ui.MyTimeManageAct;
import com.hs8090.ssm.ui.MyYuYueListAct;
import com.hs8090.ssm.ui.OrderDetailAct;
import com.hs8090.ssm.ui.PublishAppointmentAct;
import com.hs8090.ssm.ui.PublishComntAct;
import com.hs8090.ssm.ui.PublishOrderAct;
import com.hs8090.ssm.ui.PublishOrderSuccessAct;
import com.hs8090.ssm.ui.ServiceDetailAct;
import com.hs8090.ssm.ui.TeMaiDetailAct;
import com.hs8090.ssm.ui.WorksDetailAct;
import com.hs8090.ssm.ui.YuYueDetailAct;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24-27: appointments, orders, comments on them, a teacher's working days. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	@Before
	public void noPicturesPicked() {
		// Clears any picture left by an earlier test, so comment forms see none unless the test
		// adds one.
		Bimp.tempSelectBitmap.clear();
	}

	/** Logs in (registering if new) with a nickname set through update_info; returns the id. */
	private String login(String mob, int utype, String nick) throws Exception {
		// The first `loggedIn` may register the number. After the nickname is posted, logging in
		// again makes `Globle.userInfo` carry it.
		Screens.loggedIn(mob, utype);
		Screens.post("update_info", new JSONObject().put("uid", Globle.userInfo.getId()).put("nickName", nick));
		Screens.loggedIn(mob, utype);
		return Globle.userInfo.getId();
	}

	/** Teacher 王老师, two price items and a work or home service (`add`) offering both; returns its id. */
	private String teacherItem(String mob, String add) throws Exception {
		String uid = login(mob, 1, "王老师");
		// The two prices add up to the item's price of 130, which is the total the booking form is
		// expected to show.
		Screens.post("serv_add", new JSONObject().put("uid", uid).put("name", "洗剪吹").put("price", 50).put("remark", "含护理"));
		Screens.post("serv_add", new JSONObject().put("uid", uid).put("name", "造型").put("price", 80).put("remark", ""));
		// Rows come back in store order, so the two just added are joined as "firstId,secondId"
		// for `serv_ids`.
		List<JSONObject> s = rows("servs", "uid", uid);
		Screens.post(add, new JSONObject().put("uid", uid).put("serv_ids", s.get(0).get("id") + "," + s.get(1).get("id"))
				.put("price", 130).put("title", "清新短发").put("type_id", 1).put("city", "北京").put("imgs", "img_upload/a.jpg")
				.put("cont", "作品").put("range", "五环内"));
		List<JSONObject> items = rows("items", "uid", uid);
		// The newest item of this user is the one `add` just created.
		return items.get(items.size() - 1).getString("id");
	}

	/** A booking or order (`name`) of the logged-in user, as the forms send it; returns its id. */
	private String booked(String name, String pid, String tid) throws Exception {
		Screens.post(name, new JSONObject().put("uid", Globle.userInfo.getId()).put("tag_uid", tid).put("sdate", "2030-06-04")
				.put("stime_id", 0).put("pid", pid).put("price", "130").put("tel", "13900009999").put("remark", "").put("srv_ids", "")
				.put("pnick_name", "王老师").put("title", "清新短发").put("imgs_s", "img_upload_small/a.jpg").put("up_num", 0)
				.put("com_sum", 0).put("price2", 130).put("type_id", "1").put("ranges", ""));
		// The table follows the endpoint name: "yuyue_add" stores into `yuyues` and "order_add"
		// stores into `orders`. The newest row for the booked teacher is returned.
		List<JSONObject> l = rows(name.startsWith("yuyue") ? "yuyues" : "orders", "tag_uid", tid);
		return l.get(l.size() - 1).getString("id");
	}

	private static List<JSONObject> rows(String table, String key, String value) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = Screens.server().store().table(table);
		// `optString` turns a missing key into "", so a row without `key` matches only an empty
		// `value`.
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equals(value)) l.add(a.getJSONObject(i));
		return l;
	}

	private static String values(JSONObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		// Joins the values with single spaces; a missing key gives "null". For example, keys sdate
		// and stime_id on a morning booking give the date, a space, then "0".
		for (String k : keys) b.append(b.length() == 0 ? "" : " ").append(o.opt(k));
		return b.toString();
	}

	/** Starts `c` with the extra its caller gives; waits for `text` if given. */
	private static Activity open(Class<? extends Activity> c, String key, Object v, String text) {
		Intent i = new Intent(Screens.app(), c);
		// An Integer is put as an int extra and any other value is cast to String, so other types
		// would throw.
		Activity a = Screens.start(v instanceof Integer ? i.putExtra(key, (int) (Integer) v) : i.putExtra(key, (String) v));
		if (text != null) waitForText(a, text);
		return a;
	}

	/** Taps the booking button of a work's or service's page; returns the form. */
	private static Activity formFrom(Class<? extends Activity> page, String key, String pid) {
		Activity p = open(page, key, pid, "清新短发");
		// `tv_0` is looked up inside `layoutBottom` because the same id appears elsewhere on these
		// pages.
		p.findViewById(R.id.layoutBottom).findViewById(R.id.tv_0).performClick();
		return Screens.next(p);
	}

	/** Picks a day of June 2030 in the date dialog, then confirms the time dialog. */
	private static void pickDate(Activity form, int id, int day) {
		Screens.click(form, id);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 5 is June.
		date.updateDate(2030, 5, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a dialog other than the date dialog is on top, which is the time dialog
		// confirmed next.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != date);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> true);
	}

	private static void pickSlot(Activity form, int row) {
		Screens.click(form, R.id.tv_time);
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		// The row index becomes the stored `stime_id`: row 0 shows as morning and row 1 as
		// afternoon in the detail checks.
		lv.getAdapter().getView(row, null, lv).performClick();
	}

	/** Confirms the ticked items ("完成") of the price list that `id` opens, and hands them back. */
	private static void chooseServices(Activity form, int id) {
		Screens.click(form, id);
		// Robolectric does not pass results between screens. The request is taken from the form,
		// the list screen is started by hand, and its result is handed back with `receiveResult`.
		ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		Activity list = Screens.start(req.intent);
		Screens.click(list, R.id.tv_actionRight);
		shadowOf(form).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Day, slot, phone and (if `services` is a view id) all services. */
	private static void fill(Activity form, int dateId, int day, int slot, int services) {
		pickDate(form, dateId, day);
		pickSlot(form, slot);
		Screens.type(form, R.id.et_0, "13911112222");
		// A services id of 0 skips the price list, as for sales and for forms that pick their
		// services later.
		if (services != 0) chooseServices(form, services);
	}

	/** Taps ok; waits for `toast`, or for the form to close if it is "". */
	private static void submit(Activity form, String toast) {
		// Old toasts are cleared first, so an earlier message with the same text cannot end the
		// wait.
		ShadowToast.reset();
		Screens.click(form, R.id.tv_ok);
		// An empty `toast` can only be met by the form finishing.
		Screens.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) || toast.isEmpty() && form.isFinishing());
	}

	private static void rate(Activity form, int stars, String text) {
		((RatingBar) form.findViewById(R.id.ratingBar)).setRating(stars);
		Screens.type(form, R.id.et_remark, text);
	}

	private static ListView rowsOf(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.pullListView)).getRefreshableView();
	}

	private static void tapRow(Activity list, int id) {
		// The first data row sits at child 1 and position 1, below the header row of the
		// pull-to-refresh list.
		rowsOf(list).getChildAt(1).findViewById(id).performClick();
		Screens.waitFor(() -> true);
	}

	private static Activity openRow(Activity list) {
		rowsOf(list).performItemClick(rowsOf(list).getChildAt(1), 1, 0);
		return Screens.next(list);
	}

	/** Scrolls a page down to its comments and waits for `text`. */
	private static void commentShown(Activity page, String text) {
		ListView lv = rowsOf(page);
		Screens.waitFor(() -> {
			// The scroll happens inside the wait, so rows that load later are also brought into
			// view before the text is checked again.
			lv.setSelection(lv.getAdapter().getCount() - 1);
			return Screens.texts(page).contains(text);
		});
	}

	private static void waitForText(Activity a, String text) {
		Screens.waitFor(() -> Screens.texts(a).contains(text));
	}

	private static boolean waiting() {
		// Looks at the newest dialog, which is the loading dialog after a request; it throws if no
		// dialog has ever been shown.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void job24BookAWorkThenListDetailAndCancel() throws Exception {
		String pid = teacherItem("13900000101", "pro_add");
		String tid = Globle.userInfo.getId();
		login("13900000102", 0, "小美");
		Activity form = formFrom(WorksDetailAct.class, "WorksListAct_k", pid);
		assertEquals(PublishAppointmentAct.class, form.getClass());
		// Books the 4th in the afternoon slot, with both services ticked.
		fill(form, R.id.tv_date, 4, 1, R.id.tv_cont);
		Screens.type(form, R.id.et_1, "三点左右到");
		assertTrue(Screens.texts(form).contains("2030-06-04\n预约时段\n下午\n服务项目\n已选服务\n洗剪吹,造型,\n合计(元)\n130\n"));
		submit(form, "");
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		JSONObject y = rows("yuyues", "tag_uid", tid).get(0);
		// The slot index, phone, message and work id are stored exactly as entered.
		assertEquals("2030-06-04 1 13911112222 三点左右到 " + pid, values(y, "sdate", "stime_id", "tel", "remark", "pid"));
		assertEquals(2, y.getString("srv_ids").split(",").length);

		// An extra of 1 lists the customer's own bookings; the teacher's view below uses 0.
		Activity list = open(MyYuYueListAct.class, "my_yuyue", 1, "清新短发");
		assertTrue(Screens.texts(list).contains("预约时间: 2030-06-04\n未评价\n清新短发"));
		assertTrue(Screens.texts(list).contains("取消预约\n评价\n"));
		Activity detail = openRow(list);
		assertEquals(YuYueDetailAct.class, detail.getClass());
		waitForText(detail, "13911112222");
		String d = Screens.texts(detail);
		assertTrue(d, d.contains("顾客\n小美\n技师\n王老师\n预约时间\n2030-06-04 下午\n"));
		assertTrue(d, d.contains("洗剪吹\n含护理\n¥\n50\n造型\n¥\n80\n留言\n三点左右到\n"));

		tapRow(list, R.id.tv_0);
		assertEquals("确定取消吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_cont)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		waitForText(list, "已取消");
		assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
		// A cancelled booking keeps its row, with status -1.
		assertEquals(-1, rows("yuyues", "tag_uid", tid).get(0).getInt("status"));

		login("13900000101", 1, "王老师");
		Activity mine = open(MyYuYueListAct.class, "my_yuyue", 0, "清新短发");
		assertTrue(Screens.texts(mine).contains("预约时间: 2030-06-04\n已取消\n清新短发"));
	}

	@Test
	public void job24BookingChecksItsFieldsAndRefusesABookingTwice() throws Exception {
		String pid = teacherItem("13900000111", "pro_add");
		login("13900000112", 0, "小美");
		Activity form = formFrom(WorksDetailAct.class, "WorksListAct_k", pid);
		// Each submit shows the first missing field: date, slot, phone, a correct phone, then
		// services. Each step fills one more.
		submit(form, "请选择预约日期");
		pickDate(form, R.id.tv_date, 5);
		submit(form, "请选择预约时段");
		pickSlot(form, 0);
		submit(form, "请输入您的手机号码");
		Screens.type(form, R.id.et_0, "1391111222");
		submit(form, "请输入正确的手机号码");
		Screens.type(form, R.id.et_0, "13911112222");
		submit(form, "请选择预约的服务");
		chooseServices(form, R.id.tv_cont);
		submit(form, "");
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

		Activity again = formFrom(WorksDetailAct.class, "WorksListAct_k", pid);
		fill(again, R.id.tv_date, 5, 0, R.id.tv_cont);
		// A second booking of the same work on the same day is refused, and the form stays open.
		submit(again, "已预约过");
		assertFalse(again.isFinishing());
		assertEquals(1, rows("yuyues", "pid", pid).size());
	}

	@Test
	public void job24BookASaleAndTheShopSeesIt() throws Exception {
		String shop = login("13900000701", 2, "美美店");
		Screens.post("temai_add", new JSONObject().put("type_id", 1).put("city", "北京").put("serv_ids", "").put("uid", shop)
				.put("lng", 0).put("lat", 0).put("price", "199").put("title", "清新短发").put("imgs", "img_upload/a.jpg")
				.put("cont", "特卖").put("range", "").put("end_date", "2030-12-31").put("price_old", "99").put("addr", "朝阳路1号"));
		String pid = rows("items", "uid", shop).get(0).getString("id");
		login("13900000702", 0, "小美");
		Activity sale = open(TeMaiDetailAct.class, "WorksListAct_k", pid, "清新短发");
		Screens.click(sale, R.id.tv_0);
		Activity form = Screens.next(sale);
		// A sale takes no services, so the price list is skipped; slot row 2 is stored as
		// `stime_id` 2.
		fill(form, R.id.tv_date, 4, 2, 0);
		submit(form, "");
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertEquals(pid + " 2 美美店 清新短发", values(rows("yuyues", "tag_uid", shop).get(0), "pid", "stime_id", "pnick_name", "title"));

		login("13900000701", 2, "美美店");
		Activity shops = open(MyYuYueListAct.class, "my_yuyue", 0, "清新短发");
		assertTrue(Screens.texts(shops).contains("店铺预约\n预约时间: 2030-06-04\n未评价\n清新短发"));
	}

	@Test
	public void job25OrderAHomeServiceThenListDetailAndCancel() throws Exception {
		String pid = teacherItem("13900000201", "pro_home_add");
		String tid = Globle.userInfo.getId();
		login("13900000202", 0, "小丽");
		Activity form = formFrom(ServiceDetailAct.class, "ServiceListActivity_k", pid);
		assertEquals(PublishOrderAct.class, form.getClass());
		submit(form, "请选择预约日期");
		// On the order form the date field is `et_updata_name` and services open from `tv_cont3`.
		fill(form, R.id.et_updata_name, 5, 0, 0);
		submit(form, "请选择预约的服务");
		chooseServices(form, R.id.tv_cont3);
		Screens.type(form, R.id.et_3, "朝阳区花园小区");
		Screens.type(form, R.id.et_2, "带上工具");
		submit(form, "");
		Activity done = Screens.next(form);
		assertEquals(PublishOrderSuccessAct.class, done.getClass());
		assertTrue(Screens.texts(done).contains("订单提交成功"));
		Screens.click(done, R.id.tv_back);
		assertTrue(done.isFinishing());
		// The address field is stored as `ranges`, and a new order has status 0, which the list
		// shows as unpaid.
		assertEquals("2030-06-05 0 朝阳区花园小区 带上工具 0",
				values(rows("orders", "tag_uid", tid).get(0), "sdate", "stime_id", "ranges", "remark", "status"));

		Activity list = open(MyOrderListAct.class, "my_order", 1, "清新短发");
		assertTrue(Screens.texts(list).contains("未付款\n清新短发"));
		assertTrue(Screens.texts(list).contains("取消订单\n付款\n"));
		Activity detail = openRow(list);
		assertEquals(OrderDetailAct.class, detail.getClass());
		waitForText(detail, "朝阳区花园小区");
		assertTrue(Screens.texts(detail).contains("顾客\n小丽\n技师\n王老师\n预约时间\n2030-06-05 上午\n"));

		login("13900000201", 1, "王老师");
		Activity seen = openRow(open(MyOrderListAct.class, "my_order", 0, "清新短发"));
		waitForText(seen, "朝阳区花园小区");
		assertTrue(Screens.texts(seen), Screens.texts(seen).contains("顾客\n小丽\n技师\n王老师\n"));

		login("13900000202", 0, "小丽");
		Activity mine = open(MyOrderListAct.class, "my_order", 1, "清新短发");
		tapRow(mine, R.id.tv_0);
		waitForText(mine, "已取消");
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, rows("orders", "tag_uid", tid).get(0).getInt("status"));
	}

	@Test
	public void job26CommentOnABookingWithAPictureThenEditIt() throws Exception {
		String pid = teacherItem("13900000301", "pro_add");
		String tid = Globle.userInfo.getId();
		login("13900000302", 0, "小红");
		String yid = booked("yuyue_add", pid, tid);
		Activity list = open(MyYuYueListAct.class, "my_yuyue", 1, "清新短发");
		tapRow(list, R.id.tv_1);
		Activity form = Screens.next(list);
		assertEquals(PublishComntAct.class, form.getClass());
		submit(form, "请选择评分");
		rate(form, 4, "很满意");
		File pic = new File(Screens.app().getCacheDir(), "cmt.jpg");
		// Writes a real 16-by-16 JPEG, so the form has a file it can upload.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", pic);
		ImageItem item = new ImageItem(); // as the album picker adds a picked photo
		item.setImagePath(pic.getPath());
		Bimp.tempSelectBitmap.add(item);
		submit(form, "");
		JSONObject c = rows("cmts", "yid", yid).get(0);
		assertEquals("很满意 4 0", values(c, "cont", "give_score", "ptype"));
		// The server stores an upload path for the image.
		assertTrue(c.getString("imgs"), c.getString("imgs").matches("img_upload/\\w+\\.jpg"));
		// Downloading the stored path returns as many bytes as the local file, which shows that
		// the picture itself was uploaded.
		assertEquals(pic.length(), new URL(HttpUrls.base() + c.getString("imgs")).openStream().readAllBytes().length);
		// Commenting moves the booking's status from 0 to 1.
		assertEquals(1, rows("yuyues", "id", yid).get(0).getInt("status"));
		Bimp.tempSelectBitmap.clear(); // as the form's onDestroy does
		Activity work = open(WorksDetailAct.class, "WorksListAct_k", pid, null);
		commentShown(work, "很满意");
		assertTrue(Screens.texts(work).contains("小红"));

		Activity again = open(MyYuYueListAct.class, "my_yuyue", 1, "已评价");
		tapRow(again, R.id.tv_1);
		Activity edit = Screens.next(again);
		waitForText(edit, "很满意");
		// The edit form loads the earlier score and text before they are changed.
		assertEquals(4f, ((RatingBar) edit.findViewById(R.id.ratingBar)).getRating(), 0);
		rate(edit, 5, "非常满意");
		submit(edit, "");
		// The edit replaces the score and text but keeps the uploaded image path.
		assertEquals("非常满意 5 " + c.get("imgs"), values(rows("cmts", "yid", yid).get(0), "cont", "give_score", "imgs"));
	}

	@Test
	public void job26CommentOnAPaidOrderThenWithdrawIt() throws Exception {
		String pid = teacherItem("13900000401", "pro_home_add");
		String tid = Globle.userInfo.getId();
		login("13900000402", 0, "小青");
		String oid = booked("order_add", pid, tid);
		Screens.server().store().setStatus("orders", oid, 1); // paid through the billing service
		Activity list = open(MyOrderListAct.class, "my_order", 1, "未评价\n清新短发");
		tapRow(list, R.id.tv_1);
		Activity form = Screens.next(list);
		assertEquals(PublishComntAct.class, form.getClass());
		rate(form, 5, "上门很准时");
		submit(form, "");
		// Order comments are stored with `ptype` 1, where booking comments use 0, and they carry
		// the service id.
		assertEquals("上门很准时 5 1 " + pid, values(rows("cmts", "yid", oid).get(0), "cont", "give_score", "ptype", "pid"));
		// Commenting a paid order moves it from status 1 to 2.
		assertEquals(2, rows("orders", "id", oid).get(0).getInt("status"));
		commentShown(open(ServiceDetailAct.class, "ServiceListActivity_k", pid, null), "上门很准时");

		Activity again = open(MyOrderListAct.class, "my_order", 1, "撤销评价");
		tapRow(again, R.id.tv_0);
		waitForText(again, "未评价");
		assertEquals("评价已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("cmts", "yid", oid).size());
		// Withdrawing deletes the comment row and puts the order back to paid.
		assertEquals(1, rows("orders", "id", oid).get(0).getInt("status"));
	}

	@Test
	public void job27WorkingDaysAreStoredShownAgainAndKeepBookingsOffRestDays() throws Exception {
		String pid = teacherItem("13900000501", "pro_add");
		String tid = Globle.userInfo.getId();
		Activity days = open(MyTimeManageAct.class, "my_order", 0, null);
		submit(days, "请至少选择一项");
		int[] ids = { R.id.btn_zhou0, R.id.btn_zhou1, R.id.btn_zhou2, R.id.btn_zhou3, R.id.btn_zhou4, R.id.btn_zhou5,
				R.id.btn_zhou6 };
		// Ticks the first five day boxes.
		for (int k = 0; k < 5; k++) Screens.click(days, ids[k]);
		submit(days, "保存成功");
		// The five ticked boxes are saved as their indexes, "0,1,2,3,4".
		assertEquals("0,1,2,3,4", rows("users", "id", tid).get(0).getString("yuyue_day"));
		login("13900000501", 1, "王老师");
		Activity shown = open(MyTimeManageAct.class, "my_order", 0, null);
		// After a fresh login, the screen loads the stored days again: boxes 0 to 4 are checked
		// and 5 and 6 are not.
		for (int k = 0; k < 7; k++) assertEquals("周" + k, k < 5, ((CheckBox) shown.findViewById(ids[k])).isChecked());

		login("13900000502", 0, "小美");
		Activity form = formFrom(WorksDetailAct.class, "WorksListAct_k", pid);
		fill(form, R.id.tv_date, 9, 0, R.id.tv_cont); // a Sunday
		submit(form, "该技师当日休息");
		pickDate(form, R.id.tv_date, 10); // a Monday
		submit(form, "");
		assertEquals("2030-06-10", rows("yuyues", "tag_uid", tid).get(0).getString("sdate"));
	}

	@Test
	public void aFailedRequestEndsTheWaitWithAMessage() throws Exception {
		String pid = teacherItem("13900000601", "pro_add");
		String sid = teacherItem("13900000603", "pro_home_add");
		String tid = Globle.userInfo.getId();
		login("13900000602", 0, "小美");
		// Books the work once, so the failing cancel has a row to act on.
		booked("yuyue_add", pid, rows("items", "id", pid).get(0).getString("uid"));
		// Status 2 puts a withdraw button on the order row, so its `tv_0` below withdraws the
		// comment.
		Screens.server().store().setStatus("orders", booked("order_add", sid, tid), 2); // paid and commented
		// Both forms are filled while the server is still reachable, so only their submit meets
		// the dead address.
		Activity form = formFrom(WorksDetailAct.class, "WorksListAct_k", pid);
		fill(form, R.id.tv_date, 6, 2, R.id.tv_cont);
		Activity order = formFrom(ServiceDetailAct.class, "ServiceListActivity_k", sid);
		fill(order, R.id.et_updata_name, 6, 2, R.id.tv_cont3);
		Activity bookings = open(MyYuYueListAct.class, "my_yuyue", 1, "清新短发");
		Activity orders = open(MyOrderListAct.class, "my_order", 1, "清新短发");
		String up = System.getProperty("ssm.server");
		System.setProperty("ssm.server", "http://127.0.0.1:1/m/"); // the server cannot be reached
		try {
			submit(form, "预约失败");
			assertFalse(waiting());
			submit(order, "下单失败");
			assertFalse(waiting());
			tapRow(bookings, R.id.tv_0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
			Screens.waitFor(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()) && !waiting());
			tapRow(orders, R.id.tv_0);
			Screens.waitFor(() -> "撤消失败".equals(ShadowToast.getTextOfLatestToast()) && !waiting());
			tapRow(bookings, R.id.tv_1);
			Activity cmt = Screens.next(bookings);
			rate(cmt, 3, "");
			submit(cmt, "评价失败");
			openRow(bookings);
			Screens.waitFor(() -> !waiting());
			openRow(orders);
			Screens.waitFor(() -> !waiting());
			open(MyOrderListAct.class, "my_order", 1, "没有订单信息");
			assertFalse(waiting());
		} finally {
			System.setProperty("ssm.server", up);
		}
		// The failed booking added no row; the only one is the booking made above.
		assertEquals(1, rows("yuyues", "pid", pid).size());
	}

	@Test
	public void aBookingReplyThatIsNotJsonEndsTheWaitWithAFailure() throws Exception {
		String pid = teacherItem("13900000801", "pro_add");
		login("13900000802", 0, "小美");
		Activity form = formFrom(WorksDetailAct.class, "WorksListAct_k", pid);
		fill(form, R.id.tv_date, 4, 1, R.id.tv_cont);
		String up = System.getProperty("ssm.server");
		System.setProperty("ssm.server", Screens.replying("<html>error</html>"));
		try {
			submit(form, "预约失败");
			assertFalse(waiting());
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	@Test
	public void aWorksPageThatFailedToLoadBooksNothing() throws Exception {
		String pid = teacherItem("13900000701", "pro_add");
		login("13900000702", 0, "小美");
		String up = System.getProperty("ssm.server");
		System.setProperty("ssm.server", "http://127.0.0.1:1/m/"); // the server cannot be reached
		try {
			Activity page = open(WorksDetailAct.class, "WorksListAct_k", pid, null);
			// The page's own load fails; once its spinner has closed, its booking button must
			// start nothing.
			Screens.waitFor(() -> !waiting());
			page.findViewById(R.id.layoutBottom).findViewById(R.id.tv_0).performClick();
			assertEquals(null, shadowOf(page).getNextStartedActivity());
		} finally {
			System.setProperty("ssm.server", up);
		}
	}

	@Test
	public void anOrderListRefreshedOfflineAndAWithdrawalOrCancelThatFailsEndTheirWait() throws Exception {
		String pid = teacherItem("13900000901", "pro_home_add");
		String tid = Globle.userInfo.getId();
		login("13900000902", 0, "小青");
		String oid = booked("order_add", pid, tid);
		Screens.server().store().setStatus("orders", oid, 2); // paid and commented
		Activity list = open(MyOrderListAct.class, "my_order", 1, "撤销评价");
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pullListView);
		// With the network off, pulling to refresh must show the offline toast and stop the
		// refresh indicator.
		Screens.network(false);
		pull.setRefreshing();
		assertEquals("您的网络不给力噢...", ShadowToast.getTextOfLatestToast());
		assertFalse(pull.isRefreshing());
		Screens.network(true);

		String up = System.getProperty("ssm.server");
		// Withdrawing the comment fails even though the server answers, because the reply has no
		// data field.
		System.setProperty("ssm.server", Screens.replying("{}")); // a reply without "data"
		try {
			tapRow(list, R.id.tv_0);
			Screens.waitFor(() -> "撤消失败".equals(ShadowToast.getTextOfLatestToast()) && !waiting());
		} finally {
			System.setProperty("ssm.server", up);
		}
		// Status 0 replaces the withdraw button with the cancel button, which the refresh below
		// must show before `tv_0` is tapped.
		Screens.server().store().setStatus("orders", oid, 0); // unpaid again
		pull.setRefreshing();
		waitForText(list, "取消订单");
		System.setProperty("ssm.server", "http://127.0.0.1:1/m/"); // the server cannot be reached
		try {
			tapRow(list, R.id.tv_0);
			Screens.waitFor(() -> "取消失败".equals(ShadowToast.getTextOfLatestToast()) && !waiting());
		} finally {
			System.setProperty("ssm.server", up);
		}
	}
}

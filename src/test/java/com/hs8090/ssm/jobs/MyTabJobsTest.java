/*
 * Robolectric tests that drive the My tab for the three user types (utype 0, 1 and 2) against the
 * server that Screens runs, then check both the screens that open and the rows stored in the
 * server's users and auths tables. Every test starts from myTab, which logs in, optionally saves
 * profile fields and opens the tab. Form helpers then type, pick from lists and dialogs, and
 * answer another activity through receiveResult, as takePhoto and pickCity do. saveOffline makes
 * one save fail by pointing the ssm.server property at a dead port, and row, user and auth read
 * back what the server stored. Globle.userInfo and the static Bimp.tempSelectBitmap carry state
 * between steps, so the order of calls in each test matters.
 */
package com.hs8090.ssm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.hs8090.service.SendNewLocatServ;
import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.ssm.Screens;
import com.hs8090.ssm.fragment.MyShopInfoFrt;
import com.hs8090.ssm.fragment.MyTeacherFrgmt;
import com.hs8090.ssm.fragment.MyUserInfoFrt;
import com.hs8090.ssm.ui.*;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.GridViewImageActivity;
import com.tencent.map.geolocation.TencentLocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Locale;

/** Jobs 17, 18, 33: the My tab, the profile, the certifications, the location service. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

	/** Registers mob with utype (profile fields given as key, value pairs), logs in and opens the My tab. */
	private MainActivity myTab(String mob, int utype, Object... profile) throws Exception {
		Screens.server();
		Screens.loggedIn(mob, utype);
		// Profile values come in key, value pairs on top of uid. For example ("nickName", "小芳",
		// "my_txt", "每天美美哒") runs with i = 0 and i = 2 and puts two keys. An odd count throws at
		// profile[i + 1].
		JSONObject p = new JSONObject().put("uid", Globle.userInfo.getId());
		for (int i = 0; i < profile.length; i += 2) p.put((String) profile[i], profile[i + 1]);
		// Logging in again after update_info refreshes Globle.userInfo with the saved fields,
		// which the tab then shows. With no fields given, the update and the second login are both
		// skipped.
		if (profile.length > 0) {
			Screens.post("update_info", p);
			Screens.loggedIn(mob, utype);
		}
		MainActivity main = Screens.start(MainActivity.class);
		Screens.waitFor(() -> true);
		Screens.click(main, R.id.main_bottom_tab3);
		// The tab counts as ready once layout_my_0 exists, a row that every user type's fragment
		// has.
		Screens.waitFor(() -> main.findViewById(R.id.layout_my_0) != null);
		return main;
	}

	/**
	 * Scans the table in order and returns the first object whose key equals value and, when kind
	 * is not null, whose kind also matches, or null if none does. optString gives "" for a missing
	 * key, so such a row matches only an empty value.
	 */
	private static JSONObject row(String table, String key, String value, String kind) throws Exception {
		JSONArray a = Screens.server().store().table(table);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.optString(key).equals(value) && (kind == null || o.optString("kind").equals(kind))) return o;
		}
		return null;
	}

	/**
	 * Checked exceptions are rethrown unchecked so that user and auth can be called inside waitFor
	 * lambdas, as the location test does.
	 */
	private static JSONObject user(String mob) {
		try {
			return row("users", "acc", mob, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject auth(String uid, String kind) {
		try {
			return row("auths", "uid", uid, kind);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The screen `from` asked for, once it has (after a server reply). */
	private <T extends Activity> T opened(Activity from) {
		// peekNextStartedActivity leaves the intent in place, so Screens.next can still take it.
		// The wait covers screens that are started only after a server reply.
		Screens.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Screens.next(from);
	}

	/** The camera: writes a small JPEG into the file the app named and answers 424 RESULT_OK. */
	private void takePhoto(BasePhotoChoseeAct act, int picView) throws Exception {
		// Opens the picture popup through the given view and chooses its camera entry.
		Screens.click(act, picView);
		act.pop.getContentView().findViewById(R.id.layout_camera).performClick();
		Intent camera = shadowOf(act).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chose mCurrentPhotoPath before the camera intent was sent. The 40x30 JPEG is
		// written there, creating the directory first, because RESULT_OK comes back with no data
		// and the picture is found only through that path.
		File f = new File(act.mCurrentPhotoPath);
		f.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xffcc3366);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Taps cityView, picks city in CityListActivity and hands its answer back. */
	private void pickCity(Activity act, int cityView, String city) {
		Screens.click(act, cityView);
		// The request intent is kept before Screens.next takes it, so the result can be delivered
		// against the same request.
		Intent open = shadowOf(act).peekNextStartedActivity();
		Activity list = Screens.next(act);
		ListView lv = list.findViewById(R.id.city_lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every item equal to city is clicked. If none matches, nothing is clicked and
			// whatever result the list already holds is sent back.
			if (city.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, i);
		}
		// Hands CityListActivity's result code and intent to act, as if the list had finished.
		shadowOf(act).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Taps listView and picks item in the list dialog it opens. */
	private void pick(Activity act, int listView, String item) {
		Screens.click(act, listView);
		// The dialog just opened by the click is the latest one.
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A fresh row view is built with getView and clicked, so the click reaches a listener
			// set on the row rather than on the ListView.
			if (item.equals(lv.getAdapter().getItem(i))) lv.getAdapter().getView(i, null, lv).performClick();
		}
	}

	/** The confirm dialog once shown: its text. */
	private String confirmText() {
		// The confirm dialog may appear only after a server reply, so the wait also requires it to
		// be showing and to hold txt_cont.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_cont) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_cont)).getText().toString();
	}

	/**
	 * Years and age are fixed at 5 and 28, which the certification asserts read back as "|5|28|".
	 */
	private void teacherForm(Activity f, String name, String phone, String city, String job) {
		Screens.type(f, R.id.et_updata_name, name);
		Screens.type(f, R.id.et_in_phones, phone);
		Screens.type(f, R.id.et_year, "5");
		Screens.type(f, R.id.et_age, "28");
		pickCity(f, R.id.tv_city, city);
		pick(f, R.id.tv_worker, job);
	}

	/** Taps the title bar's save with the server out of reach for the upload it starts, as a lost connection. */
	private void saveOffline(Activity act) throws Exception {
		// System.setProperty rejects null, so ssm.server must already be set. ServerSocket(0)
		// takes a free port, and closing it at the end of the try leaves nothing listening there.
		String base = System.getProperty("ssm.server");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("ssm.server", "http://127.0.0.1:" + closed.getLocalPort() + "/m/");
		}
		act.findViewById(R.id.tv_actionRight).performClick();
		// The real address is restored right after the click, so the later checks run against the
		// real server again.
		System.setProperty("ssm.server", base);
	}

	/**
	 * Arguments come as pairs of a row id and the screen class it should start.
	 * getNextStartedActivity removes each intent, so each pair sees only its own start.
	 */
	private void assertRows(MainActivity main, Object... rowAndScreen) {
		for (int i = 0; i < rowAndScreen.length; i += 2) {
			Screens.click(main, (Integer) rowAndScreen[i]);
			Intent in = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) rowAndScreen[i + 1]).getName(), in.getComponent().getClassName());
		}
	}

	@Test
	public void myTabOfEachUserTypeOpensItsScreens() throws Exception {
		MainActivity main = myTab("13700000011", 0, "nickName", "小芳", "my_txt", "每天美美哒");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MyUserInfoFrt);
		assertTrue(Screens.texts(main).contains("小芳\n每天美美哒\n"));
		assertRows(main, R.id.layout_my_0, MyYuYueListAct.class, R.id.layout_my_1, MyOrderListAct.class, R.id.layout_my_2,
				MyMarkListAct.class, R.id.layout_my_3, MyAttentionListAct.class, R.id.layout_my_4, MessageActivity.class,
				R.id.layout_my_5, UserInfoUpdataAct.class, R.id.layout_my_6, SettingAct.class);

		main = myTab("13700000012", 1, "nickName", "李老师");
		String id = Globle.userInfo.getId();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MyTeacherFrgmt);
		assertTrue(Screens.texts(main).contains("李老师\nID:" + id + "\n地址:"));
		Screens.click(main, R.id.layout_my_0);
		// A teacher without completed personal info gets a toast on layout_my_0 instead of a
		// screen, which is why that row is left out of assertRows.
		assertEquals("您还没有完善个人信息", ShadowToast.getTextOfLatestToast());
		assertRows(main, R.id.layout_my_9, PriceListAct.class, R.id.layout_my_1, MyYuYueListAct.class, R.id.layout_my_2,
				MyOrderListAct.class, R.id.layout_my_mark, MyMarkListAct.class, R.id.layout_my_guanZhu, MyAttentionListAct.class,
				R.id.layout_my_3, MyZuoPinListAct.class, R.id.layout_my_5, GridViewImageActivity.class, R.id.layout_my_6,
				InductionShopAct.class, R.id.layout_my_7, MessageActivity.class, R.id.layout_my_8, MyTimeManageAct.class,
				R.id.layout_my_11, UserInfoUpdataAct.class, R.id.layout_my_12, SettingAct.class);

		main = myTab("13700000013", 2, "nickName", "美丽店", "addr", "长安街1号");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MyShopInfoFrt);
		assertTrue(Screens.texts(main).contains("美丽店\nID: " + Globle.userInfo.getId() + "\n地址: 长安街1号"));
		assertRows(main, R.id.layout_my_0, MyYuYueListAct.class, R.id.layout_my_1, MyOrderListAct.class, R.id.layout_my_2,
				AllTeacherAct.class, R.id.layout_my_mark, MyMarkListAct.class, R.id.layout_my_guanZhu, MyAttentionListAct.class,
				R.id.layout_my_photo, GridViewImageActivity.class, R.id.layout_my_3, MessageActivity.class, R.id.layout_my_6,
				UserInfoUpdataAct.class, R.id.layout_my_7, SettingAct.class);
	}

	@Test
	public void userEditsProfileWithAvatarAndCityAndSeesItAfterTheNextLogin() throws Exception {
		// sex 1 is stored before editing and is expected to survive the save and to check chk_sex
		// later.
		MainActivity main = myTab("13700000021", 0, "sex", 1);
		Screens.click(main, R.id.layout_my_5);
		UserInfoUpdataAct edit = Screens.next(main);
		assertTrue(Screens.texts(edit).contains("个人资料\n保存\n"));
		Screens.type(edit, R.id.et_updata_name, "小美");
		Screens.type(edit, R.id.et_signature, "爱美丽");
		pickCity(edit, R.id.tv_choose_city, "上海");
		takePhoto(edit, R.id.layout_updata_head);
		Screens.click(edit, R.id.tv_actionRight);
		assertEquals("更新成功,请重新登陆刷新您的设置", confirmText());
		JSONObject u = user("13700000021");
		assertEquals("小美", u.getString("nickName"));
		assertEquals("爱美丽", u.getString("my_txt"));
		assertEquals("上海", u.getString("city"));
		assertEquals(1, u.getInt("sex"));
		// Profile heads are stored under img_upload_small, while certification photos go under
		// img_upload.
		assertTrue(u.getString("head_img").matches("img_upload_small/\\w+\\.jpg"));

		// Confirming finishes the editor and starts MainActivity again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		Screens.waitFor(edit::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// Logs in again without changes, so the profile is re-read from the server.
		MainActivity again = myTab("13700000021", 0);
		assertTrue(Screens.texts(again).contains("小美\n爱美丽\n"));
		Screens.click(again, R.id.layout_my_5);
		UserInfoUpdataAct edit2 = Screens.next(again);
		assertEquals("上海", ((TextView) edit2.findViewById(R.id.tv_choose_city)).getText().toString());
		assertTrue(((android.widget.CheckBox) edit2.findViewById(R.id.chk_sex)).isChecked());
	}

	@Test
	public void profileChecksItsFieldsAndAFailedUploadSavesNothing() throws Exception {
		MainActivity main = myTab("13700000022", 0, "nickName", "旧名", "head_img", "img_upload_small/old.jpg");
		Screens.click(main, R.id.layout_my_5);
		UserInfoUpdataAct edit = Screens.next(main);
		// The checks run in order: an empty nickname is rejected first, then a missing city.
		Screens.type(edit, R.id.et_updata_name, "");
		Screens.click(edit, R.id.tv_actionRight);
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		Screens.type(edit, R.id.et_updata_name, "新名");
		Screens.click(edit, R.id.tv_actionRight);
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		pickCity(edit, R.id.tv_choose_city, "广州");
		takePhoto(edit, R.id.layout_updata_head);
		saveOffline(edit);
		Screens.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// The extra idle second lets any late request land before checking that the old name and
		// head are still stored.
		Screens.idleFor(1000);
		assertEquals("旧名", user("13700000022").getString("nickName"));
		assertEquals("img_upload_small/old.jpg", user("13700000022").getString("head_img"));
	}

	@Test
	public void teacherCertifiesRealNameAndHomeServiceAndViewsThem() throws Exception {
		MainActivity main = myTab("13700000031", 1, "nickName", "李老师", "city", "北京");
		String uid = Globle.userInfo.getId();
		Screens.click(main, R.id.layout_my_10);
		Activity form = opened(main);
		assertEquals(TeacherInfoUpdataAct.class, form.getClass());
		teacherForm(form, "李美丽", "13700000031", "北京", "美发师");
		takePhoto((BasePhotoChoseeAct) form, R.id.img_pic);
		Screens.click(form, R.id.tv_actionRight);
		Screens.waitFor(form::isFinishing);
		assertEquals("您的申请已提交", ShadowToast.getTextOfLatestToast());
		JSONObject a = auth(uid, "auth");
		// Joining six fields lets one assert check them all. is_pass 0 is the value before any
		// review.
		assertEquals("李美丽|美发师|北京|5|28|0", a.getString("uname") + "|" + a.getString("job") + "|" + a.getString("city") + "|"
				+ a.getString("work_years") + "|" + a.getString("age") + "|" + a.getInt("is_pass"));
		assertTrue(a.getString("img_url").matches("img_upload/\\w+\\.jpg"));
		// With an auth row now stored, the same row opens the read-only TeacherInfoUpdataREAct
		// instead of the form.
		Screens.click(main, R.id.layout_my_10);
		Activity re = opened(main);
		assertEquals(TeacherInfoUpdataREAct.class, re.getClass());
		Screens.waitFor(() -> Screens.texts(re).contains("李美丽\n手机\n13700000031\n所在城市\n北京\n"));
		assertTrue(Screens.texts(re).contains("已实名认证") && Screens.texts(re).contains("美发师"));

		// 服务 asks for the home-service certification until a reviewer passes it
		Screens.click(main, R.id.layout_my_4);
		assertEquals("您没有进行美丽到家认证", confirmText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		Activity home = opened(main);
		assertEquals(TeacherDaoJiaRenZhengAct.class, home.getClass());
		teacherForm(home, "李美丽", "13700000031", "上海", "美甲师");
		Screens.click(home, R.id.tv_actionRight);
		Screens.waitFor(home::isFinishing);
		// No photo was taken on this form, so img_url is expected empty and the joined text ends
		// with "|".
		assertEquals("美甲师|上海|0|", auth(uid, "auth_home").getString("job") + "|" + auth(uid, "auth_home").getString("city") + "|"
				+ auth(uid, "auth_home").getInt("is_pass") + "|" + auth(uid, "auth_home").getString("img_url"));
		Screens.click(main, R.id.layout_my_servRen);
		Activity re2 = opened(main);
		assertEquals(TeacherMeiLiREAct.class, re2.getClass());
		Screens.waitFor(() -> Screens.texts(re2).contains("上海\n职业\n美甲师\n"));

		// The store marks auth_home as passed, and after that 服务 opens MyBeautListAct instead of
		// the dialog.
		Screens.server().store().review(uid, "auth_home", true);
		Screens.click(main, R.id.layout_my_4);
		assertEquals(MyBeautListAct.class, opened(main).getClass());
	}

	@Test
	public void shopCertifiesAfterItsProfileAndViewsIt() throws Exception {
		MainActivity main = myTab("13700000032", 2, "nickName", "美丽店");
		String uid = Globle.userInfo.getId();
		Screens.click(main, R.id.layout_my_6);
		UserInfoUpdataAct edit = Screens.next(main);
		// For a shop, layout_my_6 opens the same UserInfoUpdataAct, titled for a store.
		assertTrue(Screens.texts(edit).contains("店铺资料\n保存\n店铺头像\n店铺名称\n美丽店"));
		pickCity(edit, R.id.tv_choose_city, "北京");
		Screens.click(edit, R.id.tv_actionRight);
		confirmText();
		// The dialog is cancelled and the editor closed by hand, leaving the saved profile in
		// place.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		edit.finish();

		// a saved profile is no certification: 我的到家 still asks for it
		Screens.click(main, R.id.layout_my_4);
		assertEquals("您没有进行实名认证", confirmText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		Activity form = opened(main);
		assertEquals(ShopInfoUpdataAct.class, form.getClass());
		Screens.type(form, R.id.et_in_phones, "13700000032");
		Screens.type(form, R.id.et_updata_name2, "王店长");
		pick(form, R.id.tv_link, "是");
		Screens.type(form, R.id.et_updata_name, "美丽连锁");
		pick(form, R.id.tv_shopSize, "10-50人");
		Screens.type(form, R.id.et_in_year, "3");
		pickCity(form, R.id.tv_city, "北京");
		Screens.click(form, R.id.tv_actionRight);
		// With everything else filled, the missing address is reported before any photo is asked
		// for.
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		Screens.type(form, R.id.et_address, "长安街1号");
		takePhoto((BasePhotoChoseeAct) form, R.id.img_pic);
		Screens.click(form, R.id.tv_actionRight);
		Screens.waitFor(form::isFinishing);
		JSONObject a = auth(uid, "auth");
		// is_more 1 comes from picking "是" for tv_link.
		assertEquals("王店长|美丽连锁|1|10-50人|3|长安街1号|0", a.getString("uname") + "|" + a.getString("cpname") + "|"
				+ a.getInt("is_more") + "|" + a.getString("store_emps") + "|" + a.getString("years") + "|" + a.getString("address")
				+ "|" + a.getInt("is_pass"));
		assertTrue(a.getString("img_url").matches("img_upload/\\w+\\.jpg"));

		Screens.click(main, R.id.layout_my_5);
		Activity re = opened(main);
		assertEquals(ShopInfoUpdataREAct.class, re.getClass());
		Screens.waitFor(() -> Screens.texts(re).contains("王店长\n是否连锁\n是\n机构名称\n美丽连锁\n"));
		Screens.server().store().review(uid, "auth", true);
		Screens.click(main, R.id.layout_my_4);
		assertEquals(MyTeMaiListAct.class, opened(main).getClass());
	}

	@Test
	public void certificationFormsCheckTheirFieldsAndAFailedUploadStoresNothing() throws Exception {
		MainActivity main = myTab("13700000033", 1);
		String uid = Globle.userInfo.getId();
		Screens.click(main, R.id.layout_my_10);
		Activity form = opened(main);
		// Without a stored city the form still opens but shows the toast, so it is closed by hand.
		assertEquals("请先完善个人资料中的城市信息", ShadowToast.getTextOfLatestToast());
		form.finish();

		// The same account is reopened with a city, which lets the form proceed.
		main = myTab("13700000033", 1, "city", "北京");
		Screens.click(main, R.id.layout_my_10);
		Activity form2 = opened(main);
		// A one-character name "李" fails the real-name check, and "1370000" then fails the phone
		// format check.
		teacherForm(form2, "李", "13700000033", "北京", "美容师");
		Screens.click(form2, R.id.tv_actionRight);
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		Screens.type(form2, R.id.et_updata_name, "李美丽");
		Screens.type(form2, R.id.et_in_phones, "1370000");
		Screens.click(form2, R.id.tv_actionRight);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		Screens.type(form2, R.id.et_in_phones, "13700000033");
		takePhoto((BasePhotoChoseeAct) form2, R.id.img_pic);
		saveOffline(form2);
		Screens.waitFor(() -> "申请失败".equals(ShadowToast.getTextOfLatestToast()));
		Screens.idleFor(1000);
		// A failed upload leaves no auth row for this user.
		assertNull(auth(uid, "auth"));
	}

	@Test
	public void aCancelledCameraKeepsThePictureAndAReplyWithoutDataEndsTheSpinner() throws Exception {
		myTab("13700000034", 1, "city", "北京");
		Class<?>[] screens = { UserInfoUpdataAct.class, TeacherDaoJiaRenZhengAct.class, TeacherInfoUpdataREAct.class,
				TeacherMeiLiREAct.class, TeacherInfoUpdataAct.class, ShopInfoUpdataAct.class, ShopInfoUpdataREAct.class };
		// Each photo screen is started directly. tempSelectBitmap is static and shared, so it is
		// cleared before every screen.
		for (Class<?> c : screens) {
			BasePhotoChoseeAct act = (BasePhotoChoseeAct) Screens.start(new Intent(Screens.app(), c));
			Bimp.tempSelectBitmap.clear();
			// UserInfoUpdataAct picks its photo through layout_updata_head, and all the others use
			// img_pic.
			Screens.click(act, c == UserInfoUpdataAct.class ? R.id.layout_updata_head : R.id.img_pic);
			act.pop.getContentView().findViewById(R.id.layout_camera).performClick();
			shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			// The class name in the message shows which screen kept a bitmap.
			assertEquals(c.getSimpleName(), 0, Bimp.tempSelectBitmap.size());
		}

		// the home-service form: a failed photo upload submits nothing
		Activity home = Screens.start(TeacherDaoJiaRenZhengAct.class);
		teacherForm(home, "李美丽", "13700000034", "上海", "美甲师");
		takePhoto((BasePhotoChoseeAct) home, R.id.img_pic);
		saveOffline(home);
		Screens.waitFor(() -> "申请失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(auth(Globle.userInfo.getId(), "auth_home"));

		String base = System.getProperty("ssm.server");
		// Screens.replying("{}") gives an address whose server answers with an empty object. The
		// finally block restores the real address even if the wait fails.
		System.setProperty("ssm.server", Screens.replying("{}"));
		try {
			Screens.start(TeacherInfoUpdataREAct.class);
			// The reply carries no data, yet the loading dialog must still close.
			Screens.waitFor(() -> !BaseActivity.loadingDialog.isShowing());
		} finally {
			System.setProperty("ssm.server", base);
		}
	}

	@Test
	public void locationServiceStoresTheCityAndSendsTheUsersCoordinates() throws Exception {
		Screens.server();
		Screens.loggedIn("13700000041", 0);
		Globle.isChooseCity = false;
		Address hz = new Address(Locale.CHINA);
		hz.setLocality("杭州市");
		// Reflection reaches the private mGeocoder of the TencentLocationManager singleton, so
		// Robolectric's shadow Geocoder returns 杭州市 for a reverse lookup.
		Field g = TencentLocationManager.class.getDeclaredField("mGeocoder");
		g.setAccessible(true);
		shadowOf((Geocoder) g.get(TencentLocationManager.getInstance(Screens.app()))).setFromLocation(Collections.singletonList(hz));
		MainActivity main = Screens.start(MainActivity.class);
		Screens.waitFor(() -> true);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		fix.setTime(System.currentTimeMillis());
		// A GPS fix at 30.27, 120.15 is fed to the shadow LocationManager.
		shadowOf((LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// optDouble gives NaN for a missing lat, and NaN > 1 is false, so the wait lasts until the
		// coordinates are stored.
		Screens.waitFor(() -> user("13700000041").optDouble("lat") > 1);
		assertEquals(30.27, user("13700000041").getDouble("lat"), 0.001);
		assertEquals(120.15, user("13700000041").getDouble("lng"), 0.001);
		// The stored city is 杭州, without the 市 that the geocoder's locality had.
		assertEquals("杭州", SendNewLocatServ.getLocationCity(main));
		assertEquals(30.27, SendNewLocatServ.getLocLat(main), 0.001);
		// After the fix, the main screen's header shows the city before 首页.
		assertTrue(Screens.texts(main).startsWith("MainActivity\n杭州\n首页\n"));
	}
}

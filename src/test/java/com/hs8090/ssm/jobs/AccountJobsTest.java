/*
 * Drives the app's account screens from login through registration, password reset and change,
 * update checks, complaints and logout, each against the test server's store. Each test opens
 * screens with `open`, then follows the app from screen to screen with `next`. `next` destroys
 * screens that have finished and starts the intent the last screen asked for, and `tearDown`
 * destroys the rest. `setUp` copies everything printed to System.out into `console`, so `sms` can
 * read the codes and passwords the server prints for a phone number. Static state such as
 * `Globle.userInfo`, the login flag and the server's version config is reset before each test.
 */
package com.hs8090.ssm.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.ssm.Screens;
import com.hs8090.ssm.fragment.MainFragment;
import com.hs8090.ssm.fragment.MyUserInfoFrt;
import com.hs8090.ssm.ui.*;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 13-16: log in, register, passwords, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Every controller that `open` has started, in order, so that `next` and `tearDown` can drive
	 * the finished or leftover screens to destroyed.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Everything written to System.out while a test runs. Writes and reads both lock on this
	 * object, because `consoleText` may read it while another thread prints.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream out;

	/** The server's console is the phone that gets the SMS: keep a copy of what it prints. */
	@Before
	public void setUp() {
		Screens.server();
		out = System.out;
		// Replaces System.out with a tee: each byte still reaches the saved stream `out` and is
		// also appended to `console`. The `true` turns on autoflush.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				// Sends single bytes through the array overload, so both the console copy and the
				// forwarding happen in one place.
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				synchronized (console) {
					console.write(b, off, len);
				}
			}
		}, true));
		// These statics outlive a test, so they are cleared here to keep a login or flag from an
		// earlier test from leaking into this one.
		Globle.userInfo = null;
		LoginActivity.displayLoginAct = false;
		// Resets the version config, here and in tearDown, so that a version set by the update
		// test does not reach other tests.
		Screens.server().store().setConfig("version", "");
	}

	@After
	public void tearDown() {
		System.setOut(out);
		Screens.server().store().setConfig("version", "");
		for (ActivityController<?> c : screens) {
			// Screens that `next` has already destroyed are skipped; destroying a controller twice
			// would drive its lifecycle out of order.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
	}

	/** Starts a screen and keeps it, so that it is destroyed once it finishes, as Android would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent i) {
		try {
			// The class comes from the intent's component, so the intent must name its activity
			// explicitly. `setup()` takes the screen through create, start, resume and visible
			// before it is returned.
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
			screens.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Destroys the finished screens, then opens the one `from` asked for last. */
	private <T extends Activity> T next(Activity from) {
		for (ActivityController<?> c : screens) {
			// Mirrors Android, which destroys a screen once it has finished, before the next
			// screen is started.
			if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
		}
		// Robolectric removes the intent it returns from the queue, so each started intent is seen
		// only once; null means the screen started nothing.
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : this.<T>open(i);
	}

	private String nextName(Activity from) {
		// Only reads the class name and does not start the screen; it throws if `from` started
		// nothing.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps the view and waits for the toast it brings. */
	private String toastOf(Activity a, int id) {
		// The count is taken before the tap, so a toast with the same text from an earlier step
		// cannot end the wait.
		int n = ShadowToast.shownToastCount();
		Screens.click(a, id);
		Screens.waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(int id) {
		return Screens.app().getString(id);
	}

	/** What the server's console sent to mob last: "验证码" (the code) or "新密码" (a new password). */
	private String sms(String mob, String what) {
		// Only lines for this number and this word match, and the digits after them are captured.
		Pattern p = Pattern.compile("SMS to " + mob + ": " + what + " (\\d+)");
		String code = null;
		Screens.waitFor(() -> p.matcher(consoleText()).find());
		// Keeps the last match, because one number can be sent several messages. For example, if
		// the console holds one code and then a newer one for the same number, the newer one is
		// returned.
		for (Matcher m = p.matcher(consoleText()); m.find();) code = m.group(1);
		return code;
	}

	private String consoleText() {
		synchronized (console) {
			// Decoded as UTF-8 so that the Chinese words in the pattern match the printed text.
			return new String(console.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog that tells `text`, then taps its button `id`. */
	private void tapInDialog(String text, int id) {
		Screens.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			View t = d == null ? null : d.findViewById(R.id.txt_cont);
			// Waits for a showing dialog whose text view holds exactly `text`, so an older or
			// closed dialog on the same id does not count.
			return t != null && d.isShowing() && ((TextView) t).getText().toString().equals(text);
		});
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// An always-true wait, so the method returns only after Screens.waitFor has run once with
		// the click done.
		Screens.waitFor(() -> true);
	}

	private JSONObject user(String mob) {
		JSONArray a = Screens.server().store().table("users");
		for (int i = 0; i < a.length(); i++) {
			// Finds the first row whose `acc` equals the number; null means the server never
			// stored that account.
			if (a.optJSONObject(i).optString("acc").equals(mob)) return a.optJSONObject(i);
		}
		return null;
	}

	private void register(String mob) throws Exception {
		// Registers over HTTP without the screens, with the MD5 of "123456" as the password and a
		// code taken straight from the server. Later logins in the tests type "123456".
		Screens.post("register", new JSONObject().put("mob", mob).put("pwd", Md5Util.getMD5String("123456")).put("utype", 0)
				.put("job_id", 0).put("work_years", "0").put("token", "t").put("code", Screens.smsCode(mob)));
	}

	private LoginActivity loginScreen() {
		return open(new Intent(Screens.app(), LoginActivity.class));
	}

	private MainActivity main() {
		// Opens whatever screen `LoginActivity.goMainAct` builds the intent for.
		return open(LoginActivity.goMainAct(Screens.app()));
	}

	/** The logged-in user's My tab, then its 设置 row. */
	private SettingAct settings(MainActivity main) {
		Screens.click(main, R.id.main_bottom_tab3);
		// The settings row lives in the My fragment, so the click waits until that fragment has
		// replaced the home one.
		Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MyUserInfoFrt);
		Screens.click(main, R.id.layout_my_6);
		return next(main);
	}

	@Test
	public void logInChecksEmptyFieldsRefusesAWrongPasswordThenOpensTheHomeTab() throws Exception {
		String mob = "13600000001";
		register(mob);
		LoginActivity login = loginScreen();
		// With both fields empty, the account hint comes first. Once the account is typed, the
		// password hint follows.
		assertEquals(str(R.string.login_edit_hint_1), toastOf(login, R.id.tv_login));
		Screens.type(login, R.id.edit_a1, mob);
		assertEquals(str(R.string.login_edit_hint_2), toastOf(login, R.id.tv_login));
		Screens.type(login, R.id.edit_a2, "654321");
		assertEquals("登陆失败,用户名或密码不正确", toastOf(login, R.id.tv_login));
		assertNull(Globle.userInfo);

		Screens.type(login, R.id.edit_a2, "123456");
		Screens.click(login, R.id.tv_login);
		// Waits for the login screen to finish, so that `next` destroys it before it opens the
		// main screen.
		Screens.waitFor(() -> login.isFinishing());
		MainActivity main = next(login);
		assertEquals(user(mob).getString("id"), Globle.userInfo.getId());
		assertEquals(mob, Globle.userInfo.getAcc());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MainFragment);
	}

	@Test
	public void aGuestBrowsesAndTheMyTabAsksToLogInOrLogsInAgainWithTheStoredAccount() throws Exception {
		LoginActivity login = loginScreen();
		Screens.click(login, R.id.tv_GuangGuang);
		MainActivity main = next(login);
		assertTrue(login.isFinishing());
		Screens.click(main, R.id.main_bottom_tab3);
		// Confirming the not-logged-in dialog leaves the home fragment in place and starts the
		// login screen, as the next asserts show.
		tapInDialog("您还没有登陆", R.id.btn_enter);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MainFragment);
		assertEquals(LoginActivity.class, next(main).getClass());
		// Confirms that the login screen was the only screen started.
		assertNull(shadowOf(main).getNextStartedActivity());

		String mob = "13600000002";
		Screens.loggedIn(mob, 0);
		String id = Globle.userInfo.getId();
		// The nickname is changed in the store only, so the wait below passes only if opening the
		// My tab reloads the user from the server.
		Screens.server().store().set("users", id, "nickName", "小美");
		MainActivity again = main();
		Screens.click(again, R.id.main_bottom_tab3);
		Screens.waitFor(() -> "小美".equals(Globle.userInfo.getNiceName()));
		assertEquals(id, Globle.userInfo.getId());
		assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MyUserInfoFrt);
	}

	@Test
	public void registerATeacherWithTheSmsCodeAfterReadingTheAgreement() throws Exception {
		String mob = "13600000003";
		LoginActivity login = loginScreen();
		Screens.click(login, R.id.tv_reisgter);
		RegisterChooseCateAct cate = next(login);
		Screens.click(cate, R.id.layout_technician);
		RegisterAct reg = next(cate);
		assertTrue(cate.isFinishing());
		// The category picked on the previous screen decides whether the teacher-only fields are
		// shown; the shop case below expects them hidden.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.layTeacherEd).getVisibility());

		Screens.click(reg, R.id.tv_xieYi);
		XieYiAct xieYi = next(reg);
		assertTrue(Screens.texts(xieYi).contains("用户使用协议"));
		Screens.click(xieYi, R.id.tv_ok);
		assertTrue(xieYi.isFinishing());

		Screens.type(reg, R.id.et_phone, mob);
		Screens.click(reg, R.id.tv_verification);
		String code = sms(mob, "验证码");
		// The send button is disabled once a code has gone out; after a refused number, the shop
		// test expects it enabled again.
		assertFalse(reg.findViewById(R.id.tv_verification).isEnabled());
		Screens.type(reg, R.id.et_verification, code);
		Screens.type(reg, R.id.et_pwds, "123456");
		Screens.type(reg, R.id.et_pwd_verification, "123456");
		assertEquals("请选择职业", toastOf(reg, R.id.tv_register_ok));
		Screens.click(reg, R.id.tv_job);
		ListView jobs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		// Picking the first row of the job list fills in the job name and, as the store checks
		// below show, saves `job_id` 1.
		jobs.getAdapter().getView(0, null, jobs).performClick();
		assertEquals("美容师", text(reg, R.id.tv_job));
		assertEquals("请填写工龄", toastOf(reg, R.id.tv_register_ok));
		Screens.type(reg, R.id.et_work_year, "3");
		Screens.click(reg, R.id.tv_register_ok);
		Screens.waitFor(() -> reg.isFinishing());

		JSONObject u = user(mob);
		// `utype` is 1 for the teacher category; the shop test below expects 2 and the helper
		// registration sends 0.
		assertEquals(1, u.getInt("utype"));
		assertEquals(1, u.getInt("job_id"));
		assertEquals("3", u.getString("work_years"));
		assertEquals(Md5Util.getMD5String("123456"), u.getString("pwd"));
		assertEquals(u.getString("id"), Globle.userInfo.getId());
		RegSuccessCofAct done = next(reg);
		assertTrue(Screens.texts(done).contains(str(R.string.tips_text_register_success)));
		Screens.click(done, R.id.layout_technician);
		assertEquals(TeacherInfoUpdataAct.class.getName(), nextName(done));
		Screens.click(done, R.id.layout_btn_GuangGuang);
		assertEquals(MainActivity.class, next(done).getClass());
	}

	@Test
	public void registerRefusesATakenNumberAndEmptyOrWrongFieldsThenRegistersAShop() throws Exception {
		String taken = "13600000004", mob = "13600000014";
		register(taken);
		LoginActivity login = loginScreen();
		Screens.click(login, R.id.tv_reisgter);
		RegisterChooseCateAct cate = next(login);
		Screens.click(cate, R.id.layout_shop);
		RegisterAct reg = next(cate);
		assertEquals(View.GONE, reg.findViewById(R.id.layTeacherEd).getVisibility());
		assertEquals(str(R.string.register_text_phone), toastOf(reg, R.id.tv_verification));
		Screens.type(reg, R.id.et_phone, "1360000001");
		// A ten-digit number is refused locally, before any request is made.
		assertEquals(str(R.string.tips_text_phone_insufficient), toastOf(reg, R.id.tv_verification));
		Screens.type(reg, R.id.et_phone, taken);
		assertEquals("手机号码不可用", toastOf(reg, R.id.tv_verification));
		// After the server refuses the number the button stays usable, so a corrected number can
		// be sent.
		assertTrue(reg.findViewById(R.id.tv_verification).isEnabled());

		Screens.type(reg, R.id.et_phone, mob);
		Screens.click(reg, R.id.tv_verification);
		String code = sms(mob, "验证码");
		// The local checks run in a fixed order: code, password, length, confirmation. Each toast
		// below comes from the first field that is still wrong.
		assertEquals(str(R.string.register_text_verifity), toastOf(reg, R.id.tv_register_ok));
		Screens.type(reg, R.id.et_verification, "000000");
		assertEquals(str(R.string.login_edit_hint_2), toastOf(reg, R.id.tv_register_ok));
		Screens.type(reg, R.id.et_pwds, "12345");
		assertEquals(str(R.string.tips_text_register_fail_length), toastOf(reg, R.id.tv_register_ok));
		Screens.type(reg, R.id.et_pwds, "123456");
		assertEquals(str(R.string.tips_text_register_fail_pwd), toastOf(reg, R.id.tv_register_ok));
		Screens.type(reg, R.id.et_pwd_verification, "123456");
		assertEquals(str(R.string.tips_text_register_fail), toastOf(reg, R.id.tv_register_ok)); // the server checks the code
		assertNull(user(mob));

		Screens.type(reg, R.id.et_verification, code);
		Screens.click(reg, R.id.tv_register_ok);
		Screens.waitFor(() -> reg.isFinishing());
		assertEquals(2, user(mob).getInt("utype"));
		// With the teacher fields hidden, the stored work years is "0".
		assertEquals("0", user(mob).getString("work_years"));
		RegSuccessCofAct done = next(reg);
		Screens.click(done, R.id.layout_technician);
		assertEquals(ShopInfoUpdataAct.class.getName(), nextName(done));
	}

	@Test
	public void forgotPasswordChecksTheCodeAndTheNumberThenTheNewPasswordLogsIn() throws Exception {
		String mob = "13600000005", unknown = "13600000015";
		register(mob);
		LoginActivity login = loginScreen();
		Screens.click(login, R.id.tv_WangJi);
		ForgotPWDAct forgot = next(login);
		Screens.type(forgot, R.id.et_phone, unknown);
		Screens.click(forgot, R.id.tv_verification);
		String code = sms(unknown, "验证码");
		assertEquals("请填写验证码", toastOf(forgot, R.id.tv_register_ok));
		Screens.type(forgot, R.id.et_verification, "000000");
		// A wrong code fails before the account is looked up; with the right code, the unknown
		// number gets its own message.
		assertEquals("发送失败", toastOf(forgot, R.id.tv_register_ok)); // the server checks the code
		Screens.type(forgot, R.id.et_verification, code);
		assertEquals("用户不存在", toastOf(forgot, R.id.tv_register_ok));
		Screens.click(forgot, R.id.tv_actionRight);
		ChangePWDAct change = next(forgot);
		Screens.type(change, R.id.et_phone, mob);
		// On this screen `et_verification` carries the old password, as the "must differ" and
		// "wrong old password" messages show.
		Screens.type(change, R.id.et_verification, "123456");
		Screens.type(change, R.id.et_pwds, "123456");
		Screens.type(change, R.id.et_pwd_verification, "123456");
		assertEquals("新密码和旧密码不能相同", toastOf(change, R.id.tv_register_ok));
		Screens.type(change, R.id.et_pwds, "654321");
		Screens.type(change, R.id.et_pwd_verification, "654321");
		assertEquals("修改成功", toastOf(change, R.id.tv_register_ok));
		assertTrue(change.isFinishing());
		assertEquals(Md5Util.getMD5String("654321"), user(mob).getString("pwd"));
		// Closes the reset screen so that the login screen is back on top for the second round.
		Screens.click(forgot, R.id.tv_LeftClick);

		Screens.click(login, R.id.tv_WangJi);
		ForgotPWDAct again = next(login);
		Screens.type(again, R.id.et_phone, mob);
		Screens.click(again, R.id.tv_verification);
		Screens.waitFor(() -> Screens.server().store().smsCode(mob) != null); // a new code; register used up the last one
		Screens.type(again, R.id.et_verification, Screens.server().store().smsCode(mob));
		assertEquals("发送成功", toastOf(again, R.id.tv_register_ok));
		assertTrue(again.isFinishing());
		Screens.type(login, R.id.edit_a1, mob);
		// Logs in with the new password the server printed for this number, which proves that the
		// reset really replaced it.
		Screens.type(login, R.id.edit_a2, sms(mob, "新密码"));
		Screens.click(login, R.id.tv_login);
		Screens.waitFor(() -> login.isFinishing());
		assertEquals(mob, Globle.userInfo.getAcc());
		assertEquals(MainActivity.class, next(login).getClass());
	}

	@Test
	public void changePasswordFromSettingsRefusesAWrongOldOneThenAsksToLogInAgain() throws Exception {
		String mob = "13600000006";
		Screens.loggedIn(mob, 0);
		MainActivity main = main();
		SettingAct set = settings(main);
		Screens.click(set, R.id.lay_setting_UpdataPWD);
		ChangePWDAct change = next(set);
		Screens.type(change, R.id.et_phone, mob);
		Screens.type(change, R.id.et_verification, "111111");
		Screens.type(change, R.id.et_pwds, "654321");
		Screens.type(change, R.id.et_pwd_verification, "654321");
		assertEquals("旧密码不正确", toastOf(change, R.id.tv_register_ok));
		Screens.type(change, R.id.et_verification, "123456");
		Screens.click(change, R.id.tv_register_ok);
		// Waits until the store holds the new hash, so the dialog checked next is the one that
		// follows a saved change.
		Screens.waitFor(() -> user(mob).optString("pwd").equals(Md5Util.getMD5String("654321")));
		tapInDialog("修改成功,请重新登录", R.id.btn_enter);
		List<Intent> started = new ArrayList<>();
		for (Activity a : new Activity[] { main, set, change }) {
			// Drains the started intents of all three screens, so the assert below proves that
			// exactly one screen was started across them.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) started.add(i);
		}
		assertEquals(1, started.size());
		LoginActivity login = open(started.get(0));
		Screens.type(login, R.id.edit_a1, mob);
		Screens.type(login, R.id.edit_a2, "654321");
		Screens.click(login, R.id.tv_login);
		Screens.waitFor(() -> login.isFinishing());
		// A successful login keeps the MD5 of the password in the `SSM_acc` preferences, which
		// logout clears again.
		assertEquals(Md5Util.getMD5String("654321"), Screens.app().getSharedPreferences("SSM_acc", 0).getString("pwd", ""));
	}

	@Test
	public void aNewVersionOnTheServerIsOfferedAtStartAndInSettingsAndDownloaded() throws Exception {
		Screens.loggedIn("13600000007", 0);
		Screens.server().store().setConfig("version", "1.1");
		MainActivity main = main();
		// Because the server config offers a newer version, opening the main screen brings the
		// update dialog without any tap.
		tapInDialog("有新版本是否更新", R.id.btn_enter);
		DownloadManager dm = (DownloadManager) Screens.app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// Confirming the dialog enqueues one download of the app's download URL with the system
		// DownloadManager.
		assertEquals(HttpUrls.app_download_url(), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

		SettingAct set = settings(main);
		Screens.click(set, R.id.lay_setting_Updata);
		tapInDialog("有新版本是否更新", R.id.btn_enter);
		assertEquals(2, shadowOf(dm).getRequestCount());
		// Once the server version is lowered, the same settings row only shows a toast and adds no
		// third request.
		Screens.server().store().setConfig("version", "1.0");
		assertEquals("暂无更新", toastOf(set, R.id.lay_setting_Updata));
	}

	@Test
	public void settingsSendAComplaintShowTheAboutPageAndLogOut() throws Exception {
		String mob = "13600000008";
		Screens.loggedIn(mob, 0);
		String id = Globle.userInfo.getId();
		MainActivity main = main();
		SettingAct set = settings(main);
		Screens.click(set, R.id.lay_setting_touSu);
		TouSuJianYiAct complaint = next(set);
		assertEquals("请填写您的意见", toastOf(complaint, R.id.tv_actionRight));
		Screens.type(complaint, R.id.et_JianYi, "预约的技师迟到了");
		assertEquals("提交成功", toastOf(complaint, R.id.tv_actionRight));
		// A successful send clears the text box; the unreachable-server test expects the text kept
		// after a failure.
		assertEquals("", text(complaint, R.id.et_JianYi));
		JSONArray all = Screens.server().store().table("complaints");
		// The new complaint is the last row of the table.
		JSONObject c = all.getJSONObject(all.length() - 1);
		assertEquals(id, c.getString("uid"));
		assertEquals("预约的技师迟到了", c.getString("cont"));

		Screens.click(set, R.id.lay_setting_about);
		assertTrue(Screens.texts(next(set)).contains("版本 1.0"));

		Screens.click(set, R.id.lay_setting_logout);
		assertEquals(LoginActivity.class, next(set).getClass());
		assertTrue(set.isFinishing());
		assertNull(Globle.userInfo);
		// Logout clears the user in memory and both preference files, then the home fragment is
		// shown again.
		assertTrue(Screens.app().getSharedPreferences("SSM_LOGIN", 0).getAll().isEmpty());
		assertTrue(Screens.app().getSharedPreferences("SSM_acc", 0).getAll().isEmpty());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_center) instanceof MainFragment);
	}

	@Test
	public void aPhoneCheckAnsweredWithoutJsonSaysTheNumberCannotBeUsedAndClosesTheSpinner() throws Exception {
		LoginActivity login = loginScreen();
		Screens.click(login, R.id.tv_reisgter);
		RegisterChooseCateAct cate = next(login);
		Screens.click(cate, R.id.layout_Normal);
		RegisterAct reg = next(cate);
		Screens.type(reg, R.id.et_phone, "13600000020");
		// The base URL is saved first and restored in `finally`, so later tests still reach the
		// test server even if an assert fails.
		String base = HttpUrls.base();
		System.setProperty("ssm.server", Screens.replying("<html>busy</html>"));
		try {
			assertEquals("手机号码不可用", toastOf(reg, R.id.tv_verification));
			// The loading dialog is a static on BaseActivity; a reply that is not JSON must still
			// close it.
			assertFalse(BaseActivity.loadingDialog.isShowing());
		} finally {
			System.setProperty("ssm.server", base);
		}
	}

	@Test
	public void whenTheServerCannotBeReachedTheScreensSaySoAndCloseTheirSpinner() throws Exception {
		Screens.loggedIn("13600000009", 0);
		// Every screen is opened while the server is still reachable, since opening them may need
		// it.
		SettingAct set = settings(main());
		Screens.click(set, R.id.lay_setting_touSu);
		TouSuJianYiAct complaint = next(set);
		LoginActivity login = loginScreen();
		Screens.click(login, R.id.tv_reisgter);
		RegisterChooseCateAct cate = next(login);
		Screens.click(cate, R.id.layout_Normal);
		RegisterAct reg = next(cate);
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		// The socket is closed at once, so its port was free a moment ago and nothing listens on
		// it; requests to it fail to connect.
		s.close();
		String base = HttpUrls.base();
		System.setProperty("ssm.server", "http://127.0.0.1:" + s.getLocalPort() + "/m/");
		try {
			Screens.type(login, R.id.edit_a1, "13600000009");
			Screens.type(login, R.id.edit_a2, "123456");
			// When the connection fails, login shows the same message as a wrong password, and
			// registration shows the same message as a taken number.
			assertEquals("登陆失败,用户名或密码不正确", toastOf(login, R.id.tv_login));
			assertFalse(BaseActivity.loadingDialog.isShowing());
			Screens.type(reg, R.id.et_phone, "13600000019");
			assertEquals("手机号码不可用", toastOf(reg, R.id.tv_verification));
			assertFalse(BaseActivity.loadingDialog.isShowing());
			Screens.type(complaint, R.id.et_JianYi, "预约的技师迟到了");
			assertEquals("您的网络不给力噢...", toastOf(complaint, R.id.tv_actionRight));
			assertFalse(BaseActivity.loadingDialog.isShowing());
			assertEquals("预约的技师迟到了", text(complaint, R.id.et_JianYi));
		} finally {
			System.setProperty("ssm.server", base);
		}
	}
}

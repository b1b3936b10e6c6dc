/*
 * Helpers that drive the app under Robolectric. They start a local StandInServer once and point
 * "ssm.server" at it so HttpUrls addresses reach it, and they send requests through the app's own
 * HttpConnectionUtil. They also run the main looper and pending service starts, start activities
 * from intents, and collect visible texts. replying serves fixed replies from a throwaway JDK
 * HttpServer, and network flips connection state. server() must run before any HttpUrls address is
 * built, so that address uses the new base.
 */
package com.hs8090.ssm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.hs8090.ssm.ui.LoginActivity;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.Md5Util;

import org.json.JSONObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs the app as Android would under Robolectric: the screens it starts, the services, the main looper. */
public class Screens {
	/**
	 * Static, so one server serves every test in the JVM.
	 */
	public static StandInServer server;

	/** Starts the stand-in server on a free port (once per JVM) and points HttpUrls' setting at it. */
	public static StandInServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port; baseUrl reports the port actually
				// used.
				server = StandInServer.start("127.0.0.1", 0);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			// Set after start so the base carries the real port; addresses built earlier keep the
			// old base.
			System.setProperty("ssm.server", server.baseUrl());
		}
		return server;
	}

	/** POSTs pms to the stand-in server's <name>.php through the app's own client; returns the reply. */
	public static JSONObject post(String name, JSONObject pms) {
		server();
		Map<String, String> m = new HashMap<String, String>();
		// Each request is a single form field "pms" holding the JSON text.
		m.put("pms", pms.toString());
		final String[] body = new String[1];
		try {
			// The call is synchronous and the callback runs before it returns, so body[0] is set.
			// An array is used because the lambda can only capture effectively final variables.
			HttpConnectionUtil.httpConnect_noPro(HttpUrls.base() + name + ".php", m, HttpConnectionUtil.HttpMethod.POST,
					r -> body[0] = r);
			return new JSONObject(body[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Has the server text mob a sign-up code, as the sign-up screen does, and returns that code. */
	public static String smsCode(String mob) {
		try {
			post("reg_code", new JSONObject().put("acc", mob));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
		// The server keeps the codes it texts in its store, so the code is read there directly.
		return server().store().smsCode(mob);
	}

	/** Registers mob (password "123456", with the texted code) with the given utype, if new, and logs in with the app's own login. */
	public static void loggedIn(String mob, int utype) {
		try {
			// utype 1 sends job_id 1, others send 0. The register reply is ignored, so an already
			// registered number still goes on to login.
			post("register", new JSONObject().put("mob", mob).put("pwd", Md5Util.getMD5String("123456")).put("utype", utype)
					.put("job_id", utype == 1 ? 1 : 0).put("work_years", "0").put("token", "t").put("code", smsCode(mob)));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
		// Cleared so the wait below ends on this login, not an earlier one.
		Globle.userInfo = null;
		LoginActivity.startLogin(app(), mob, Md5Util.getMD5String("123456"), null);
		// Fails with an AssertionError if the login does not set userInfo within 10 s.
		waitFor(() -> Globle.userInfo != null);
	}

	/** Base URL of a server that answers every request with status 200 and this body, as a failing backend would. */
	public static String replying(String body) {
		return replying(null, body);
	}

	/** As replying(body), but only name.php gets body; every other request gets "{}". */
	public static String replying(String name, String body) {
		// A latch already at 0 makes await return at once, so replies are immediate.
		return replying(name, body, new java.util.concurrent.CountDownLatch(0));
	}

	/** As replying(name, body), but name.php answers only once held is counted down, as a slow backend would. */
	public static String replying(String name, String body, java.util.concurrent.CountDownLatch held) {
		try {
			com.sun.net.httpserver.HttpServer h = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			// A cached pool keeps a held request from blocking the others.
			h.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			h.createContext("/", ex -> {
				// A null name matches every path; otherwise only paths ending in "/name.php"
				// match.
				boolean named = name == null || ex.getRequestURI().getPath().endsWith("/" + name + ".php");
				try {
					if (named) held.await();
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
				// The header length is the UTF-8 byte count, not the character count, so non-ASCII
				// bodies stay intact.
				byte[] b = (named ? body : "{}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			h.start();
			// The base ends in "/m/" so HttpUrls' concatenation forms ".../m/name.php"; the caller
			// still has to set "ssm.server" to it.
			return "http://127.0.0.1:" + h.getAddress().getPort() + "/m/";
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Turns the device's network on or off, as the app's network check sees it. */
	public static void network(boolean up) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Every network the manager reports is switched, so checks on any type see the same state.
		for (android.net.NetworkInfo n : cm.getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(up ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper and the app's worker threads run until cond holds (10 s at most). */
	public static void waitFor(BooleanSupplier cond) {
		// A 10 s deadline in wall-clock time, because the app's worker threads run for real.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs the due main-looper tasks, then any started services, then tests
			// cond. The 20 ms sleep gives real threads time, and waitFor(() -> true) performs
			// exactly one pass.
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Advances the main looper's clock, for the app's delayed posts. */
	public static void idleFor(long millis) {
		// Advances the looper's fake clock so posts delayed up to millis run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs each service the app has asked to start, as Android would. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent i;
		// Drains the queue until empty, so services started by other services also run.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends android.app.Service> c = (Class<? extends android.app.Service>) Class.forName(i.getComponent().getClassName());
				// Runs onCreate then onStartCommand with flags 0 and start id 1; the service is
				// not destroyed afterwards.
				Robolectric.buildService(c, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through create, start, resume and visible, so its views
			// are laid out and shown.
			ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
			return ctl.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T extends Activity> T start(Class<T> c) {
		return start(new Intent(app(), c));
	}

	/** Starts the screen that `from` (or the application) asked for last, or returns null. */
	public static <T extends Activity> T next(Activity from) {
		// A null from takes from the application's queue, which collects starts made from
		// non-activity contexts.
		Intent i = from == null ? shadowOf(app()).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
		return i == null ? null : Screens.<T>start(i);
	}

	/** The screen's title and the texts the user sees, one a line. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append('\n');
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
		// skipped.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Buttons and edit fields are TextViews too, so their texts appear, depth-first in
			// layout order.
			if (t != null && t.length() > 0) sb.append(t).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) collect(g.getChildAt(k), sb);
		}
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
		v.performClick();
		// Runs the main looper after the click so the work it posted completes before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text only, with no key events and no looper run.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}

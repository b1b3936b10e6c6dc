/*
 * Builds {"acc", "code"} as pms, posts it to the forgot-password URL, logs request and response at
 * verbose level, and forwards data.res to the handler.
 */
package com.hs8090.ssm.runnable;

import android.os.Handler;
import android.util.Log;

import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests a password reset for acc, with the code texted to it. The handler gets FORGOT_PWD with
 * the server res as an Integer in obj, and 0 for any failure.
 */
public class RunForgotPWD implements Runnable {
	/**
	 * Log tag; the request log line includes the full URL and the params JSON.
	 */
	private static final String TAG = RunForgotPWD.class.getName();
	public static final int FORGOT_PWD = 141;
	public static final int USER_NOT = 2;

	private String acc;
	private String code;

	/**
	 * Must be non-null; each outcome is posted to it unchecked.
	 */
	private Handler handler;

	public RunForgotPWD(Handler handler, String acc, String code) {
		this.acc = acc;
		this.code = code;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			final Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			j.put("acc", acc);
			j.put("code", code);
			params.put("pms", j.toString());
			Log.v(TAG,
					HttpUrls.forget_pass() + "忘记密码params = "
							+ j.toString());
			HttpConnectionUtil.httpConnect(HttpUrls.forget_pass(),
					params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							Log.v(TAG,
									HttpUrls.forget_pass() + "忘记密码response = "
											+ response);
								try {
									JSONObject json = new JSONObject(response);
									// Only the res field is forwarded; any other data in the reply
									// is dropped. A response without data throws a
									// NullPointerException, which the catch below turns into 0.
									int res = json.optJSONObject("data")
											.optInt("res");
									handler.obtainMessage(FORGOT_PWD, res)
											.sendToTarget();
								} catch (Exception e) {
									handler.obtainMessage(FORGOT_PWD, 0)
											.sendToTarget();
									e.printStackTrace();
								}
						}
					}, new HttpLoadingCallback() {
						@Override
						public void loading(int progress) {
						}
					});

		} catch (Exception e) {
			// Catching Exception covers both JSON building and the HTTP call, so these failures
			// reach the handler as FORGOT_PWD with 0.
			handler.obtainMessage(FORGOT_PWD, 0).sendToTarget();
			e.printStackTrace();
		}
	}

}

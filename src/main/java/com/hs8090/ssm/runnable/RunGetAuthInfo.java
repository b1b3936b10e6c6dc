/*
 * Fetches the logged-in user's real-name verification info from a caller-supplied URL, sending
 * {"uid": id} as pms. On data.res 1 the handler gets SUCCESS with data's array object; otherwise
 * FAIL with the res as obj, or 0 when parsing or the request fails.
 */
package com.hs8090.ssm.runnable;

import android.os.Handler;

import com.hs8090.ssm.Globle;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RunGetAuthInfo implements Runnable {

	public static final int SUCCESS = 70;
	public static final int FAIL = 71;
	private Handler handler;
	/**
	 * Endpoint to post to; the constructor replaces this empty default.
	 */
	private String url = "";

	public RunGetAuthInfo(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		final Map<String, String> params = new HashMap<String, String>();
		JSONObject j = new JSONObject();
			try {
				// A logged-in user is required, since getUserInfo() is used without a null check.
				j.put("uid", Globle.getInstance().getUserInfo().getId() );
				params.put("pms", j.toString());
				System.out.println("我的->实名认证参数 == " + j.toString());
				HttpConnectionUtil.httpConnect(url, params, HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								System.out.println("我的->实名认证响应 == " + response);
								try {
									JSONObject json = new JSONObject(response);
									JSONObject data = json.optJSONObject("data");
									int res = data != null ? data.optInt("res") : 0;
									if (res != 1) {
										// FAIL passes the server's res through, e.g. res 2 arrives
										// as obj 2, while missing data arrives as 0.
										handler.obtainMessage(FAIL, res).sendToTarget();
									} else {
										// optJSONObject returns null when array is absent or not
										// an object, so SUCCESS can carry a null obj.
										data = data.optJSONObject("array");
										handler.obtainMessage(SUCCESS, data).sendToTarget();
									}
								} catch (JSONException e) {
									// A response that fails to parse reports FAIL with 0.
									handler.obtainMessage(FAIL, 0).sendToTarget();
									e.printStackTrace();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int progress) {
							}
						});
			} catch (ClientProtocolException e) {
				// Protocol, IO and JSON-building failures all post FAIL with 0.
				handler.obtainMessage(FAIL, 0).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(FAIL, 0).sendToTarget();
				e.printStackTrace();
			} catch (JSONException e) {
				handler.obtainMessage(FAIL, 0).sendToTarget();
				e.printStackTrace();
			}
	}

}

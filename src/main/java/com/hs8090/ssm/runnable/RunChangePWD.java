/*
 * Sends an account, its current password and a new password as JSON in the pms parameter and
 * reports the result to a Handler as CHANGE_PWD. The server's data.res travels as the message obj,
 * boxed as an Integer.
 */
package com.hs8090.ssm.runnable;

import android.os.Handler;

import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RunChangePWD implements Runnable {

	public static final int CHANGE_PWD = 126;
	public static final int PWD_WARN = 2;

	private String acc ;private String pwd ;private String npwd ;

	private Handler handler;

	public RunChangePWD(Handler handler,String acc,String pwd,String npwd) {
		this.acc = acc;
		this.pwd = pwd;
		this.npwd = npwd;
		this.handler = handler;
	}

	@Override
	public void run() {
			final Map<String, String> params = new HashMap<String, String>();
			try {
				JSONObject j = new JSONObject();
				j.put("acc", acc);
				j.put("pwd", pwd);
				j.put("npwd", npwd);
				params.put("pms", j.toString());
				HttpConnectionUtil.httpConnect(HttpUrls.change_pass(),params, HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {

							@Override
							public void execute(String response) {
										try {
											JSONObject json = new JSONObject(response);
											// A response without data throws a
											// NullPointerException here, so the generic catch
											// reports it as res 0.
											int res = json.optJSONObject("data").optInt("res");
											handler.obtainMessage(CHANGE_PWD,res).sendToTarget();
										} catch (Exception e) {
											handler.obtainMessage(CHANGE_PWD,0).sendToTarget();
											e.printStackTrace();
										}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int progress) {
							}
						});

			} catch (Exception e) {
				// Failures building the JSON or making the request also post CHANGE_PWD with 0, so
				// the caller cannot tell them apart from a server-side 0.
				handler.obtainMessage(CHANGE_PWD,0).sendToTarget();
				e.printStackTrace();
			}
	}

}

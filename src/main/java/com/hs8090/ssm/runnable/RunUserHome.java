/*
 * Fetches a user's home page profile on a worker thread and hands it to a Handler. run() posts uid
 * and utype as JSON under pms to the user_info endpoint. The callback unwraps data and checks res.
 * On res 1 it sends SUCCES with the data.obj JSONObject as the message object; otherwise it sends
 * FAIL.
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

/**
 * 获取用户主页信息
 * 
 */
public class RunUserHome implements Runnable {
	public static final int SUCCES = 160;
	public static final int FAIL = 161;

	private Handler handler;
	private String uid;

	private int utype;

	public RunUserHome(String uid, int utype, Handler handler) {
		this.handler = handler;
		this.uid = uid;
		this.utype = utype;
	}

	@Override
	public void run() {
		try {
			Map<String, String> params = new HashMap<String, String>();

			JSONObject j = new JSONObject();
			j.put("uid", uid);
			j.put("utype", utype);
			params.put("pms", j.toString());
			System.out.println(" user_info params = " + j.toString());

			HttpConnectionUtil.httpConnect(HttpUrls.user_info(), params,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

						@Override
						public void execute(String response) {
							try {
								System.out.println(" user_info response = " + response);
								JSONObject json = new JSONObject(response);
								// Missing data leaves json null, so the next line throws and the
								// catch sends FAIL.
								json = json.optJSONObject("data");
								int res = json.optInt("res");
								// If obj is absent, json becomes null and SUCCES is sent with a
								// null object.
								json = json.optJSONObject("obj");

								if (res != 1) {

									handler.obtainMessage(FAIL).sendToTarget();
								} else {
									handler.obtainMessage(SUCCES, json).sendToTarget();

								}
							} catch (Exception ex) {
								handler.obtainMessage(FAIL).sendToTarget();
								ex.printStackTrace();
							}

						}
					}, new HttpLoadingCallback() {

						@Override
						public void loading(int idx) {

						}
					});

		} catch (Exception e) {
			handler.obtainMessage(FAIL).sendToTarget();
			e.printStackTrace();
		}

	}

}

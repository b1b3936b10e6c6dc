/*
 * Posts a phone number as {"mob": phone} in the pms parameter to the registration check URL and
 * turns the reply into a SUCCESS or FAIL message. The callback reads data.res, treating a missing
 * data object as res 0. Protocol and IO errors also post FAIL, so the handler receives one of the
 * two codes unless building the request JSON fails.
 */
package com.hs8090.ssm.runnable;

import android.os.Handler;

import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证验证码
 */
public class RunCheckRegister implements Runnable {

	/**
	 * SUCCESS is posted only for res 1, and FAIL for any other res or a failed request.
	 */
	public static final int SUCCESS = 80;
	public static final int FAIL = 81;
	/**
	 * Receives every result message; no null check is made, so it must be set.
	 */
	private Handler handler;
	private String phone;

	public RunCheckRegister(Handler handler,String phone) {
		this.phone = phone;
		this.handler = handler;
	}

	@Override
	public void run() {
		final Map<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mob", phone);
			params.put("pms", jsonObject.toString());
			HttpConnectionUtil.httpConnect(HttpUrls.check_reg(), params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							System.out.println("验证码返回 === "+response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								JSONObject data = jsonObject.optJSONObject("data");
								// e.g. {"data":{}} or a body with no data at all gives res 0 and
								// therefore FAIL.
								int res = data != null ? data.optInt("res") : 0;
								//注册成功
								if(res == 1){
									handler.obtainMessage(SUCCESS).sendToTarget();
								}else{
								//注册失败
									handler.obtainMessage(FAIL).sendToTarget();
								}
							} catch (Exception e) {
								// A body that is not JSON is a failed check.
								handler.obtainMessage(FAIL).sendToTarget();
								e.printStackTrace();
							}
						}
					}, new HttpLoadingCallback() {
						@Override
						public void loading(int progress) {
						}
					});

		} catch (ClientProtocolException e) {
			handler.obtainMessage(FAIL).sendToTarget();
			e.printStackTrace();
		} catch (IOException e) {
			handler.obtainMessage(FAIL).sendToTarget();
			e.printStackTrace();
		} catch (JSONException e1) {
			// A failure while building the request JSON is only printed and posts no message.
			e1.printStackTrace();
		}
		
	}

}

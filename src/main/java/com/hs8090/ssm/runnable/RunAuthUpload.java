/*
 * Uploads real-name verification data as the pms parameter and reports the server's res to a
 * Handler. The handler must not be null, since each path posts to it without a check; every
 * message carries an empty string as obj.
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

public class RunAuthUpload implements Runnable {

	private JSONObject json;
	private Handler handler;
	/**
	 * When true, the request and response JSON are printed to standard output.
	 */
	private boolean isLog = true;
	public RunAuthUpload(JSONObject json , Handler handler){
		this.json = json;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		final Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("pms", json.toString());
			if(isLog) System.out.println(" 技师/店铺实名参数Json ==  "+json.toString());
			HttpConnectionUtil.httpConnect(HttpUrls.auth(),
					params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							if(isLog) System.out.println(" 技师/店铺实名认证响应的Json ==  "+response);
							JSONObject dataJson = null;
							try {
								dataJson = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A body that fails to parse leaves dataJson null and is reported as
							// what 0.
							if(response!=null && dataJson != null ){
								JSONObject data = dataJson
										.optJSONObject("data");
								if(data == null ){
									handler.obtainMessage(0, "").sendToTarget();
								}else{
									int res =data.optInt("res");
									// res 0 maps to what 0, -1 to -1 and 1 to 1; any other res
									// posts no message.
									if (res == 0) {
									// 上传失败
										handler.obtainMessage(0, "").sendToTarget();
									} else if(res == -1){
									// 上传已存在
										handler.obtainMessage(-1, "").sendToTarget();
									} else if(res == 1){
										// 上传成功
										handler.obtainMessage(1, "").sendToTarget();
									}
								}
							}else{
								handler.obtainMessage(0, "").sendToTarget();
							}
						}
					}, new HttpLoadingCallback() {
						public void loading(int arg) {
						}
			});

		} catch (ClientProtocolException e) {
			// Network failures are reported the same way as a server-side failure, with what 0.
			handler.obtainMessage(0, "").sendToTarget();
			e.printStackTrace();
		} catch (IOException e) {
			handler.obtainMessage(0, "").sendToTarget();
			e.printStackTrace();
		}

	}

}

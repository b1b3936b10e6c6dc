/*
 * Cancels a comment by posting {"yid": yid, "ptype": ptype} as pms to the cancel URL and reports
 * SUCCESS_CMT or FAIL_CMT to a Handler. Only res 1 inside data counts as success; a missing data
 * object, an unparseable body or a protocol or IO error each give FAIL_CMT.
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

public class RunCmtCancel implements Runnable {

	public static final int SUCCESS_CMT = 50;
	public static final int FAIL_CMT = 51;
	private Handler handler;
	/**
	 * These defaults are replaced by the constructor's arguments.
	 */
	private int ptype = 0;
	private String yid = "0";
	
	public RunCmtCancel(Handler handler, int ptype, String yid) {
		this.handler = handler;
		this.ptype = ptype;
		this.yid = yid;
	}

	@Override
	public void run() {
		final Map<String, String> params = new HashMap<String, String>();
		JSONObject j = new JSONObject();
			try {
				j.put("yid",  yid);
				j.put("ptype", ptype);
			} catch (JSONException e1) {
				// If putting a value fails the request still goes out, with whatever keys were
				// added.
				e1.printStackTrace();
			}
			params.put("pms", j.toString());
			// The request body is printed to standard output before sending.
			System.out.println("取消评价参数  == " + j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.cmt_cancel(), params, HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								System.out.println("取消评价response  == " + response);
								try {
									JSONObject json = new JSONObject(response);
									JSONObject data = json.optJSONObject("data");
									// Missing data is read as res 0, so e.g. {"data":{"res":0}}
									// and {} both post FAIL_CMT.
									int res = data != null ? data.optInt("res") : 0;
									if (res != 1) {
										handler.obtainMessage(FAIL_CMT).sendToTarget();
									} else {
										handler.obtainMessage(SUCCESS_CMT).sendToTarget();
									}
								} catch (JSONException e) {
									handler.obtainMessage(FAIL_CMT).sendToTarget();
									e.printStackTrace();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int progress) {
							}
						});
			} catch (ClientProtocolException e) {
				handler.obtainMessage(FAIL_CMT).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(FAIL_CMT).sendToTarget();
				e.printStackTrace();
			}
	}

}

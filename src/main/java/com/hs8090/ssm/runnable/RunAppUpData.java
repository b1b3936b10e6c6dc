/*
 * Checks the server for a newer app version and reports the result through a Handler or, without
 * one, a broadcast. run() posts an empty parameter map to the version URL; the callback parses
 * data.res and data.obj and compares obj with the installed version name. An empty body, a parse
 * error, or a protocol or IO error is each reported as no update.
 */
package com.hs8090.ssm.runnable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.utils.StatuConstant;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class RunAppUpData implements Runnable {
	private static final String TAG = RunAppUpData.class.getName();
	
	private Context ctx;
	private Handler handler;
	/**
	 * Message codes posted to the handler; VERSION_UPDATE carries the raw response as obj.
	 */
	public static final int VERSION_NOT_UPDATE = 91;
	public static final int VERSION_UPDATE = 90;

	public RunAppUpData(Context ctx, Handler handler) {
		this.ctx = ctx;
		this.handler = handler;
	}

	@Override
	public void run() {
		final Map<String, String> params = new HashMap<String, String>();
		try {
			HttpConnectionUtil.httpConnect(HttpUrls.check_version(), params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					System.out.println("更新检查response ="+response);
					try {
						Log.v(TAG, " 版本号= "
								+ Globle.getVersionName(ctx));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						if(response!=null&&!"".equals(response)){
							JSONObject json = new JSONObject(response);
							JSONObject data = json.optJSONObject("data");
							// A missing data object makes this line throw, which the catch below
							// turns into VERSION_NOT_UPDATE.
							int res = data.optInt("res");
							if(res !=1){
								// 如果没更新
								if (handler != null) {
									handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
								}
							}else{
								String obj = data.optString("obj");
								Log.v(TAG, " obj= "
										+  obj);
								// An update is reported only when res is 1 and obj differs from
								// the installed version name; e.g. an obj equal to the current
								// name still means no update.
								if (Globle.getVersionName(ctx).equals(obj)) {
									// 如果没更新
									if (handler != null) {
										handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
									}
								} else {
									// 如果有更新
									if (handler != null) {
										handler.obtainMessage(VERSION_UPDATE,response).sendToTarget();
									} else {
										// With no handler the update is announced by a broadcast
										// limited to this app's package; the no-update cases send
										// nothing in that case.
										Intent updateBroad = new Intent(
												StatuConstant.MyBroadReceiver.ACTION_UPDATE_APP);
										updateBroad.setPackage(ctx.getPackageName());
										ctx.sendBroadcast(updateBroad);
									}
								}
							}
						}else{
							if (handler != null) {
								handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
							}
						}
					} catch (Exception e) {
						if (handler != null) {
							handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
						}
						e.printStackTrace();
					}
				}
			}, new HttpLoadingCallback() {
				@Override
				public void loading(int progress) {
				}
			});
		} catch (ClientProtocolException e) {
			if (handler != null) {
				handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
			}
			e.printStackTrace();
		} catch (IOException e) {
			if (handler != null) {
				handler.obtainMessage(VERSION_NOT_UPDATE).sendToTarget();
			}
			e.printStackTrace();
		}

	}
}

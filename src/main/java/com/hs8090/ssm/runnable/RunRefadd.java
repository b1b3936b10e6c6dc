/*
 * Sends a request for one user to follow another on a worker thread and reports the result to a
 * Handler. run() packs uid and tag_uid into JSON under pms and posts it to the ref_add endpoint.
 * The callback maps the reply to SUCCESS1 or FAIL1 from StatuConstant.NetResponse.
 */
package com.hs8090.ssm.runnable;

import android.os.Handler;
import android.util.Log;

import com.hs8090.ssm.utils.StatuConstant;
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
 * 添加关注
 *
 */
public class RunRefadd implements Runnable{
	private static final String TAG = RunRefadd.class.getName();

	private String id;//登陆者id
	private String tag_id;//关注者id

	private Handler handler;
	public RunRefadd(String id,String tag_id,Handler handler)
	{
		this.id=id;
		this.tag_id=tag_id;
		this.handler=handler;
		
	}
	
	@Override
	public void run() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			j.put("uid", id);
			j.put("tag_uid",tag_id);

			// All arguments travel as one JSON string in the pms form field.
			params.put("pms", j.toString());	
			Log.d(TAG, "发起关注参数 = "+j.toString());
			
				HttpConnectionUtil.httpConnect(HttpUrls.ref_add(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							
							@Override
							public void execute(String response) {
								
								Log.d(TAG, "发起关注响应 = "+ response);
								JSONObject json = null;
								try {
									// A body that is not JSON lands in the catch below and is
									// reported as FAIL1 with "JSONException".
									json = new JSONObject(response);

								// optInt returns 0 when res is absent, so that case, like a reply
								// without data, is reported as a failure with "0".
								JSONObject data = json.optJSONObject("data");
								int	res = data != null ? data.optInt("res") : 0;
									
									
								// SUCCESS1 means the follow succeeded. FAIL1 means it failed, and obj holds
								// either the server res as text or the name of the exception.
								if(res==1)
									{
										handler.obtainMessage(StatuConstant.NetResponse.SUCCESS1).sendToTarget();
									}else
									{
										handler.obtainMessage(StatuConstant.NetResponse.FAIL1,res+"").sendToTarget();
									}
								} catch (JSONException e) {
									handler.obtainMessage(StatuConstant.NetResponse.FAIL1,"JSONException").sendToTarget();
									e.printStackTrace();
								}						

							}
						}, new HttpLoadingCallback() {
							
							// Progress updates are ignored.
							@Override
							public void loading(int loading) {
								
							}
						});
			

		} catch (ClientProtocolException e) {
			// These catches cover failures before any reply is handled: building the JSON or
			// making the request. The text in obj names the exception, and "JSONException1" tells
			// a failure here apart from one while parsing the reply.
			handler.obtainMessage(StatuConstant.NetResponse.FAIL1,"ClientProtocolException").sendToTarget();
			e.printStackTrace();
		} catch (IOException e) {
			handler.obtainMessage(StatuConstant.NetResponse.FAIL1,"IOException").sendToTarget();
			e.printStackTrace();
		} catch (JSONException e) {
			handler.obtainMessage(StatuConstant.NetResponse.FAIL1,"JSONException1").sendToTarget();
			e.printStackTrace();
		}
		
	}

}

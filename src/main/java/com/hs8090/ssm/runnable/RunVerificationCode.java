/*
 * Posts a caller-built JSON request, such as one asking for an SMS verification code, to a
 * caller-given URL on a worker thread. The reply is only logged. The Handler gets a message only
 * when the request throws, and then it is FAIL.
 */
package com.hs8090.ssm.runnable;

import android.os.Handler;
import android.util.Log;

import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取短信验证码
 *
 */
public class RunVerificationCode implements Runnable{
	private final static String TAG = RunVerificationCode.class.getName();
	
	private Handler handler;

	public static final int SUCCESS = 83;
	public static final int FAIL = 84;
	
	JSONObject j ;
	String url;
	public RunVerificationCode(Handler handler,String url,JSONObject j)
	{
		this.handler = handler;
		
		this.j = j;
		
		this.url = url;
	}
	
	@Override
	public void run() {

		try {
			Map<String, String> params = new HashMap<String, String>();
			
			// j must be set; a null j throws here and is reported as FAIL like any other error,
			// without a stack trace.
			params.put("pms", j.toString());	
			Log.v(TAG, url+" params = "+j.toString());
			
			HttpConnectionUtil.httpConnect(url, params, HttpConnectionUtil.HttpMethod.POST,new HttpConnectionCallback() {
				
				@Override
				public void execute(String response) {
					Log.v(TAG, url+" response = "+response);
				}
			}, new HttpLoadingCallback() {
				
				@Override
				public void loading(int loading) {
					
				}
			});
		} catch (Exception e) {
			handler.obtainMessage(FAIL).sendToTarget();
		}	
	}

}

/*
 * Checks on a worker thread whether a user is verified and reports the outcome to a Handler. run()
 * picks the endpoint from type and posts the uid as JSON under pms. The callback then turns
 * data.res in the reply into one of three message codes. Each message carries type as its obj, so
 * one Handler can serve both kinds of check.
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
 * 是否已经认证
 *
 */
public class RunIsAuthSearch implements Runnable{
	private Handler handler;
	private String uid;
	
	public static final int AUTH_FAIL = 101;
	public static final int AUTH_NO = 110;
	public static final int AUTH_YES = 111;
	
	public static final int SHIMING_AUTH_YES = 1;
	public static final int MEILI_AUTH_YES = 2;
	
	//已经是实名认证，还是美利认证
	private int type = 1;

	/**
	 * Set in run() and read again in the response callback for logging.
	 */
	String url = "";
	public RunIsAuthSearch(Handler handler,String uid,int type)
	{
		this.handler=handler;
		this.uid=uid;
		this.type = type;
	}
	
	@Override
	public void run() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			
			JSONObject j = new JSONObject();
			j.put("uid", uid);
			params.put("pms", j.toString());

			// Only type 1 uses auth_search; any other value, including 2, goes to
			// auth_home_search.
			if(type == SHIMING_AUTH_YES) {
				url = HttpUrls.auth_search();
			}else {
				url = HttpUrls.auth_home_search();
			}
			System.out.println(url+"查询已认证params= "+j.toString());
			HttpConnectionUtil.httpConnect(url, params,
					HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

				@Override
				public void execute(String response) {
					System.out.println(url+"查询已认证信息response= "+response);
					JSONObject json = null;
					try {
						json = new JSONObject(response);
						
						// A reply without data makes this throw, which the catch below reports as
						// AUTH_FAIL. A res other than -1, 0 or 1 sends no message at all.
						int res = json.optJSONObject("data").optInt("res");
						
						if(res == -1) {
							handler.obtainMessage(AUTH_NO,type).sendToTarget();
						}else if(res == 0) {//未认证
							handler.obtainMessage(AUTH_FAIL,type).sendToTarget();
						}else if(res == 1) {//已经认证
							
							handler.obtainMessage(AUTH_YES,type).sendToTarget();
						}
						
					} catch (Exception e1) {
						handler.obtainMessage(AUTH_FAIL,type).sendToTarget();
						e1.printStackTrace();
					}
					
				}
			}, new HttpLoadingCallback() {
				
				@Override
				public void loading(int loading) {
					
				}
			});

		} catch (Exception e) {
			handler.obtainMessage(AUTH_FAIL,type).sendToTarget();
			e.printStackTrace();
		}
		
	}

}

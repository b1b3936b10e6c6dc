/*
 * Generic delete request: the caller supplies the URL and the JSON key for the id, so the same
 * code works with any endpoint that takes a single id field. It posts {idKey: id} as pms and
 * reports DEL_SUCCESS only for data.res 1, otherwise DEL_FAIL.
 */
package com.hs8090.ssm.runnable;

import android.os.Handler;

import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RunDelMy implements Runnable {

	public static final int DEL_SUCCESS = 101;
	public static final int DEL_FAIL = 102;
	private String id, url, idKey;
	private Handler handler;

	public RunDelMy(Handler handler,String url, String idKey, String id) {
		this.id = id;
		this.url = url;
		this.idKey = idKey;
		this.handler = handler;
	}

	@Override
	public void run() {
		final Map<String, String> params = new HashMap<String, String>();
		JSONObject j = new JSONObject();
		try {
			// e.g. idKey "id" and id "5" give pms {"id":"5"}.
			j.put(idKey, id);
			params.put("pms", j.toString());
			System.out.println(" 删除的 key= "+idKey+"|| 值 = "+j.toString());
			HttpConnectionUtil.httpConnect(url, params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							System.out.println(" 删除响应的= "+response);
							try {
								JSONObject json = new JSONObject(response);
								// A response without data throws here and is caught as DEL_FAIL.
								int res = json.optJSONObject("data").optInt(
										"res");
								if (res == 1) {
									handler.obtainMessage(DEL_SUCCESS).sendToTarget();
								} else {
									handler.obtainMessage(DEL_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								handler.obtainMessage(DEL_FAIL).sendToTarget();
								e.printStackTrace();
							}
						}
					}, new HttpLoadingCallback() {
						@Override
						public void loading(int progress) {
						}
					});
		} catch (Exception e) {
			// The catch-all covers JSON building and the request itself; both report DEL_FAIL.
			handler.obtainMessage(DEL_FAIL).sendToTarget();
			e.printStackTrace();
		}
	}

}

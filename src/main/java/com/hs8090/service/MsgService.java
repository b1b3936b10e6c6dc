/*
 * On each start, posts the logged-in uid to the message list endpoint on a worker thread, stores
 * messages not yet held locally in MySqliteTool, and broadcasts ACTION_MSG_NOIF when the user has
 * any unread row. Without a logged-in user or a network it stops at once. The uid is read on the
 * main thread before the thread starts and is passed down, so the local queries use the uid the
 * request was made for.
 */
package com.hs8090.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.hs8090.database.MySqliteTool;
import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.utils.StatuConstant;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动时取一次登录用户的消息(msg_list), 新消息存入本地库; 有未读消息时发广播点亮"我的"红点, 然后停止
 */
public class MsgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Globle.userInfo != null && BaseActivity.isNetworkAvai(this)) {
			final String uid = Globle.userInfo.getId();
			new Thread(new Runnable() {
				@Override
				public void run() {
					request(uid);
					// stopSelf runs on the worker thread after request returns.
					stopSelf();
				}
			}).start();
		} else {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void request(final String uid) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", uid);
			// The server takes one form field, pms, holding a JSON string such as {"uid":"42"}.
			params.put("pms", obj.toString());
			HttpConnectionUtil.httpConnect(HttpUrls.msg_list(), params, HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionCallback() {
						@Override
						public void execute(String response) {
							saveMsg(response, uid);
						}
					}, new HttpLoadingCallback() {
						@Override
						public void loading(int what) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveMsg(String response, String uid) {
		try {
			JSONObject data = new JSONObject(response).getJSONObject("data");
			// The expected reply shape is {"data":{"res":1,"array":[...]}}; any other res leaves
			// the store untouched and sends no broadcast, and a missing key throws and is caught
			// below.
			if (data.getInt("res") != 1) {
				return;
			}
			MySqliteTool db = new MySqliteTool(this);
			JSONArray array = data.getJSONArray("array");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// A message counts as already stored when this user has a row with the same sdate,
				// whatever its id, so stored rows keep their read flag.
				if (db.queryMes(obj.getString("sdate"), uid) == null) {
					ContentValues values = new ContentValues();
					values.put("id", obj.getString("id"));
					values.put("nick", obj.getString("nick"));
					values.put("sdate", obj.getString("sdate"));
					values.put("title", obj.getString("title"));
					values.put("cont", obj.getString("cont"));
					values.put("isread", false);
					// add tags the row with the current Globle user id, not with uid.
					db.add(values);
				}
			}
			// isRead is true when any unread row exists for uid, including rows saved by earlier
			// runs.
			if (db.isRead(uid)) {
				sendBroadcast(new Intent(StatuConstant.MyBroadReceiver.ACTION_MSG_NOIF));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

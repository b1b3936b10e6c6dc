package com.hs8090.service;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.entity.UserInfo;

/**
 * 后台服务基类: 当前用户和网络判断
 */
public abstract class GpsService extends Service {
	protected UserInfo user;

	@Override
	public void onCreate() {
		super.onCreate();
		user = Globle.userInfo;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager mgrConn = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mgrConn.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}

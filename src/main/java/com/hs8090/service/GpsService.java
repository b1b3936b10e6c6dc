/*
 * Base for background services: it takes the logged-in user from Globle once in onCreate, so a
 * later login change is not seen, and it offers a network check.
 */
package com.hs8090.service;

import android.app.Service;

import com.hs8090.ssm.BaseActivity;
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
		return BaseActivity.isNetworkAvai(getApplicationContext());
	}
}

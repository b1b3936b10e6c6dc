/*
 * Starts one background check for a new app version and stops itself at once; the worker thread
 * keeps running after stopSelf, and START_NOT_STICKY keeps the system from restarting the service.
 */
package com.hs8090.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hs8090.ssm.runnable.RunAppUpData;

/**
 * 启动时检查一次新版本(有新版时 RunAppUpData 发 action_update_app 广播), 然后停止
 */
public class AppUpdateServ extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new RunAppUpData(this, null)).start();
		stopSelf();
		return START_NOT_STICKY;
	}
}

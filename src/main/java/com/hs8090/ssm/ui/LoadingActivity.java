/*
 * Splash screen. It first stores the city list JSON in SP under "SSM". On the first launch it
 * clears the first-launch flag and opens the introduction at once. On later launches it waits one
 * second and then opens the main screen. Every route finishes this activity.
 */
package com.hs8090.ssm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.utils.SP;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

	public static final int LOGIN = 100;
	public static final int LOGIN_PT = 99;
	private boolean isfirst;

	/**
	 * The field is named Handler. Inside this class a bare Handler in an expression means this
	 * instance, not the class, so Handler.postDelayed posts to it.
	 */
	Handler Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_PT: {
				try {
					String str = msg.obj.toString();
					// Expects msg.obj to be JSON text holding data.res and, when res > 0,
					// data.obj. Any parse failure is caught and only printed.
					JSONObject json = new JSONObject(str).getJSONObject("data");
					int res = json.getInt("res");
					if (res > 0) {
						JSONObject data = json.getJSONObject("obj");
						System.out.println("登录完整信息：" + data.toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_act);
		initData();
	}

	private void initData() {
		// 开放城市列表存入 SP, 首页城市选择读取
		SP.putSP(getApplicationContext(), "SSM", "city_list", CityListActivity.getCityJson(this));
		// 判断本地是否第一次启动
		isfirst = SP.getBooleanSP(getApplicationContext(), "SSM",
				"first_launcher", true);
		if (isfirst) {
			// The flag is cleared before navigating, so the introduction appears only once per
			// install's stored preferences.
			SP.putBooleanSP(getApplicationContext(), "SSM", "first_launcher",
					false);
			goIntroduce();
		} else {
			// The 1000 ms delay keeps the splash visible before the main screen replaces it.
			Handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 跳转到main主页面
					goMain();
				}
			}, 1000);
		}
	}

	

	// 跳转到登陆页面
	private void goLogin() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}

	// 跳转到引导页面
	private void goIntroduce() {
		Intent intent = new Intent(getApplicationContext(),
				IntroduceActivity.class);
		startActivity(intent);
		finish();
	}

	// 跳转到主页面
	private void goMain() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		into();
		super.onResume();
	}

	private void into() {
	}

	private void request(int requestId, String name, String pwd) {

	}
}

/*
 * Login screen. It checks that both fields are filled, MD5-hashes the password and calls
 * startLogin. startLogin is a static helper that other screens also call with their own handler.
 * On a new thread it posts the mobile number, the hashed password and the device ANDROID_ID. On
 * success it persists the user and credentials and sets Globle's user before replying 201;
 * otherwise it replies 200. This screen's handler opens the main screen on 201 and shows an error
 * toast on 200. The screen also closes itself when the "action_login_finish" broadcast arrives.
 */
package com.hs8090.ssm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.LoginMobPwdEntity;
import com.hs8090.ssm.entity.UserInfo;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpConnectionUtil.HttpMethod;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseDialogAct implements OnClickListener {
	private static final boolean isText = false;
	private static final boolean isLog = true;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is true only while a login screen instance
	 * exists.
	 */
	public static boolean displayLoginAct = false;
	
	
	private TextView tvRegister;
	private TextView tvLogin;
	private TextView tvForgotPwd;
	private TextView tvGuangGuang;
	private EditText etUsername;
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setNoTitleBar();
		displayLoginAct = true;
		initView();
		initListener();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(finishActBroad, new IntentFilter("action_login_finish"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		displayLoginAct = false;
		unregisterReceiver(finishActBroad);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reisgter:// 注册
			Intent goChooseIntent = new Intent(mContext, RegisterChooseCateAct.class);
			startActivity(goChooseIntent);
			break;
		case R.id.tv_login://登陆
			System.out.println("login");
			String userStr = etUsername.getText().toString();
			String pwdStr = etPwd.getText().toString();

			// getText().toString() never yields null, so the empty-string test is the one that
			// takes effect.
			if (userStr == null || ("").equals(userStr)) {
				Toast.makeText(mContext, R.string.login_edit_hint_1, Toast.LENGTH_SHORT).show();
			} else if (pwdStr == null || ("").equals(pwdStr)) {
				Toast.makeText(mContext, R.string.login_edit_hint_2, Toast.LENGTH_SHORT).show();
			} else {
				if(isNetworkAvailable()){
					loading();
					// Only the MD5 hash is sent and saved. Later silent logins, as in
					// InductionShopAct, pass the stored hash straight back to startLogin.
					startLogin(mContext, userStr, Md5Util.getMD5String(pwdStr), handler);
				}else{
					toast("您的网络不给力噢...",Toast.LENGTH_SHORT,true);
				}
			}
			break;
		case R.id.tv_GuangGuang://逛逛
			startActivity(goMainAct(mContext));
			finish();
			break;
		case R.id.tv_WangJi: //忘记
			Intent goForgot = new Intent(mContext,ForgotPWDAct.class);
			startActivity(goForgot);
			break;
		}

	}
	
	/**
	 * 登陆接口
	 */
	public static void startLogin(final Context context,final String mob,final String MD5pwd,final Handler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj=new JSONObject();
				try {
					obj.put("mob", mob);
					obj.put("pwd", MD5pwd);
					//取出android id
					obj.put("token",Secure.getString(context.getContentResolver(), Secure.ANDROID_ID));
					Map<String,String> pms = new HashMap<String, String>();
					pms.put("pms", obj.toString());
					HttpConnectionUtil.httpConnect(
							HttpUrls.login(),// 网络连接地址 
							pms, // 参数  
							HttpMethod.POST, // 网络连接方式  
							new HttpConnectionCallback() {  
								@Override  
								public void execute(String response) { // 网络连接成功调用的方法  
									System.out.println("登陆响应=== "+response);
									try {
										JSONObject resp = new JSONObject(response);
										JSONObject data = resp.optJSONObject("data");
										if(data.optInt("res")!=1){
											if (handler != null)handler.obtainMessage(200, resp).sendToTarget();
											System.out.println("登陆失败01");
										}else{
											JSONObject obj = data.optJSONObject("obj");//取得用户信息
											// Order matters: the user is saved to SP first, Globle
											// is then loaded back from SP, and only after that is
											// 201 sent. Handlers that read Globle on 201 therefore
											// see the new data.
											UserInfo.saveLoginInfo(context, obj);
											LoginMobPwdEntity.saveAccInfo(context, mob, MD5pwd);
											Globle.getInstance().setUser(UserInfo.getUserSP(context));
											if (handler != null)handler.obtainMessage(201, resp).sendToTarget();
										}
									} catch (JSONException e) {
										System.out.println("登陆失败03");
										if (handler != null)handler.obtainMessage(200, 9).sendToTarget();
										e.printStackTrace();
									}
								}  
							}, new HttpLoadingCallback() {
								
								@Override
								public void loading(int progress) {  
								}  
								
							});
				} catch (Exception e) {
					System.out.println("网络异常,检查下网络");
					if (handler != null)handler.obtainMessage(200, 9).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	BroadcastReceiver finishActBroad = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is rechecked because the receiver's onReceive gets every intent delivered
			// to it.
			if(intent.getAction().equals("action_login_finish"))
				finish();
		}
	};
	
	
	private void initView() {
		tvRegister = (TextView)findViewById(R.id.tv_reisgter);
		tvLogin = (TextView)findViewById(R.id.tv_login);
		
		etUsername = (EditText)findViewById(R.id.edit_a1);
		etPwd = (EditText)findViewById(R.id.edit_a2);
		
		tvForgotPwd = (TextView)findViewById(R.id.tv_WangJi);
		tvGuangGuang = (TextView)findViewById(R.id.tv_GuangGuang);
	}

	private void initListener() {
		tvRegister.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		
		tvForgotPwd.setOnClickListener(this);
		tvGuangGuang.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_login;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void switchImage(int index) {
	}

	@Override
	public void backClick(View view) {
	}
	
	/**
	 * 跳转主页面
	 */
	public static Intent goMainAct(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes activities above
		// it. NEW_TASK allows starting it from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 201:
				// On success the main screen replaces this one, so Back does not return to the
				// login screen.
				startActivity(goMainAct(mContext));
				finish();
				break;
			case 200:
				hideProgress();
				toast("登陆失败,用户名或密码不正确", Toast.LENGTH_SHORT,true);
				break;
			}
		}
	};
	
}

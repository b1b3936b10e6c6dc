/*
 * Settings screen whose rows each open another screen or run an action from onClick: change
 * password, update check, image cache clearing, complaint form, store rating, logout and about.
 * The update check runs RunAppUpData on a background thread with the handler field, which hides
 * the progress indicator and either offers a download dialog or reports that no update exists.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.runnable.RunAppUpData;
import com.hs8090.utils.HSUtils;

public class SettingAct extends BaseDialogAct implements View.OnClickListener {
	private ViewGroup layLogout, layAbout, layCache, layPWD, layUpdate,layHaoPing,layTouSu;
	private TextView tvV;
	private final static String TAG = "com.hs8090.ssm.ui.SettingAct";
	@Override
	public int getLayoutId() {
		return R.layout.act_setting;
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void switchImage(int index) {
	}

	@Override
	public void backClick(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("设置");
		layLogout = (ViewGroup) findViewById(R.id.lay_setting_logout);
		layAbout = (ViewGroup) findViewById(R.id.lay_setting_about);
		layCache = (ViewGroup) findViewById(R.id.lay_setting_clear);
		layPWD = (ViewGroup) findViewById(R.id.lay_setting_UpdataPWD);
		layUpdate = (ViewGroup) findViewById(R.id.lay_setting_Updata);
		layTouSu =(ViewGroup) findViewById(R.id.lay_setting_touSu);
		layHaoPing =(ViewGroup) findViewById(R.id.lay_setting_HaoPing);
		tvV = (TextView) findViewById(R.id.tvV);
		try {
			// The version name is shown with a trailing underscore; any failure reading it is only
			// logged.
			tvV.setText(Globle.getVersionName(mContext) + "_");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initListener() {
		layLogout.setOnClickListener(this);
		layAbout.setOnClickListener(this);
		layCache.setOnClickListener(this);
		layPWD.setOnClickListener(this);
		layUpdate.setOnClickListener(this);
		layHaoPing.setOnClickListener(this);
		layTouSu.setOnClickListener(this);
		
	}

	/**
	 * Receives the update result from RunAppUpData; the progress shown in onClick is hidden first
	 * for either result.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case RunAppUpData.VERSION_UPDATE:// 需要更新的
				confimDialog(mContext, "下载", "稍后再说", "提示", "有新版本是否更新", 90);
				break;
			case RunAppUpData.VERSION_NOT_UPDATE:// 不需要更新
				toastShort("暂无更新", true);
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.lay_setting_UpdataPWD:
			Intent goForgotPwd = new Intent(mContext, ChangePWDAct.class);
			// Tells the password screen which screen launched it.
			goForgotPwd.putExtra("ForgotPWDAct_act_name",
					SettingAct.class.getName());
			startActivity(goForgotPwd);

			break;
		case R.id.lay_setting_Updata:// 版本更新
			// Without a network no thread starts and no progress is shown.
			if (isNetworkAvailable()) {
				loading();
				new Thread(new RunAppUpData(mContext, handler)).start();
			} else {
				toastShort("您的网络不给力噢...", true);
			}
			break;
		case R.id.lay_setting_clear:
			loading();
			// Both image caches are cleared first; the progress then stays a fixed 2000 ms before
			// the done toast.
			Globle.imgLoad.clearDiskCache();
			Globle.imgLoad.clearMemoryCache();
			// This local handler shadows the field and only delays the completion toast.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					toastShort("清理完成", true);
				}
			}, 2000);
			break;
			
		case R.id.lay_setting_touSu:
			Intent goTouSu = new Intent(mContext, TouSuJianYiAct.class);
			startActivity(goTouSu);
			break;
		case R.id.lay_setting_HaoPing:
			// Opens this app's own store page through a market URI built from the package name.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
			
		case R.id.lay_setting_logout:
			// Clears the login state, opens the login screen and closes settings so back does not
			// return here.
			HSUtils.logout(mContext);
			goLogin();
			finish();
			break;
		case R.id.lay_setting_about:
			Intent goAbout = new Intent(mContext, AboutWeAct.class);
			startActivity(goAbout);
			break;
		}
	}
}

/*
 * Lets the user pick an account type and opens RegisterAct with it as the utype extra: technician
 * 1, shop 2, normal 0. Each pick finishes this screen, so leaving registration does not return
 * here.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.hs8090.ssm.R;

/**
 * 类描述：注册选择注册类型
 */
public class RegisterChooseCateAct extends BaseActionBarAct implements
		View.OnClickListener {
	private LinearLayout llAbout;
	private LinearLayout llNormal;
	private LinearLayout llShop;  		// 商家
	private LinearLayout llTechnician;	// 技工

	@Override
	public int getLayoutId() {
		return R.layout.act_register_category;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initListener();
	}

	private void initView() {
		llAbout = (LinearLayout) findViewById(R.id.layout_about);
		llNormal = (LinearLayout) findViewById(R.id.layout_Normal);
		llShop = (LinearLayout) findViewById(R.id.layout_shop);
		llTechnician = (LinearLayout) findViewById(R.id.layout_technician);
		tvActionBarTitle.setText(R.string.register_choose_XuanZeLeiXing);
	}
	private void initListener() {
		llAbout.setOnClickListener(this);
		llNormal.setOnClickListener(this);
		llShop.setOnClickListener(this);
		llTechnician.setOnClickListener(this);
		
		
	}
	
	

	@Override
	public void onClick(View v) {
		try {
			// One intent is built per click and gets its utype only in the chosen branch.
			Intent goChooseSexIntent = new Intent(mContext,RegisterAct.class);
			switch (v.getId()) {
			case R.id.layout_technician:
				goChooseSexIntent.putExtra("utype", 1);
				startActivity(goChooseSexIntent);
				finish();
				break;
			case R.id.layout_shop:
				goChooseSexIntent.putExtra("utype", 2);
				startActivity(goChooseSexIntent);
				finish();
				break;
			case R.id.layout_Normal:
				goChooseSexIntent.putExtra("utype", 0);
				startActivity(goChooseSexIntent);
				finish();
				break;
			// The about entry is wired to the listener but starts nothing and keeps this screen
			// open.
			case R.id.layout_about:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void confRsult(Message msg) {

	}

	/**
	 * The title-bar back action closes the chooser without opening registration.
	 */
	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void switchImage(int value) {
	}

	@Override
	public void backClick(View v) {
	}

}

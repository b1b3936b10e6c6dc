/*
 * Screen shown after registration that offers follow-up steps based on the user type read from the
 * utype extra (default 0). The user entry opens UserInfoUpdataAct. The technician entry opens
 * TeacherInfoUpdataAct for type 1 or ShopInfoUpdataAct for type 2, and does nothing for other
 * types. The browse entry returns to MainActivity and closes this screen. onCreate reads the type
 * before wiring the views.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;

/**
 * 注册成功 填写资料
 * 
 */
public class RegSuccessCofAct extends BaseDialogAct implements
		View.OnClickListener {
	private static final boolean isLog = true;
	private ViewGroup layoutPerfect, layoutTechnician, layoutBottom, layoutShop;
	/**
	 * Chooses the screen the technician entry opens; stays 0 if reading the extra throws.
	 */
	private int uType;

	@Override
	public int getLayoutId() {
		return R.layout.act_register_add_info;
	}
	@Override
	public void onLeftClick() {
		finish();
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
	@Override
	public void onRightClick() {

	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_user:// 完善用户信息
			Intent goUserAddInfo = new Intent(mContext, UserInfoUpdataAct.class);
			startActivity(goUserAddInfo);
			break;
		case R.id.layout_technician:
			if (uType == 1) {// 完善技师信息
				Intent goTeachAddInfo = new Intent(mContext,
						TeacherInfoUpdataAct.class);
				startActivity(goTeachAddInfo);
			} else if (uType == 2) {// 完善店铺信息
				Intent goShopAddInfo = new Intent(mContext, ShopInfoUpdataAct.class);
				startActivity(goShopAddInfo);
			}
			break;
		case R.id.layout_btn_GuangGuang:// 去逛逛
			Intent goMain = new Intent(mContext, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes activities above
			// it; finish then closes this screen too.
			goMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goMain);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 确认用户类型做事件处理
		try {
			uType = getIntent().getIntExtra("utype", 0);// 取得用户类型进行操作
			// u_type 0 普通、1 技师、2 商铺
		} catch (Exception e) {
			if (isLog)
				System.out.println(" Intent 接受 U_TYPE异常 ");
		}
		initView();
		initListener();
	}
	private void initView() {
		// The action bar left item is hidden, so the screen offers only its three entries.
		setLeftInVisibile();
		setTitleMSG(R.string.tips_text_register_success);
		setActionBGDraw(R.drawable.actionbar);
		layoutBottom = (ViewGroup) findViewById(R.id.layout_btn_GuangGuang);
		layoutPerfect = (ViewGroup) findViewById(R.id.layout_user);
		layoutShop = (ViewGroup) findViewById(R.id.layout_shop);
		layoutTechnician = (ViewGroup) findViewById(R.id.layout_technician);
	}
	private void initListener() {
		layoutBottom.setOnClickListener(this);
		layoutPerfect.setOnClickListener(this);
		// layout_shop has no case in onClick, so its clicks reach the default branch.
		layoutShop.setOnClickListener(this);
		layoutTechnician.setOnClickListener(this);
	}
}

/*
 * Dialog-style screen showing a fixed title and the app version. Only the left button does
 * anything, closing the screen, while the other BaseDialogAct callbacks are empty. If reading the
 * version name throws, the version text keeps whatever the layout defines.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;

/**
 * 关于我们: 应用名和版本号
 */
public class AboutWeAct extends BaseDialogAct {

	@Override
	public int getLayoutId() {
		return R.layout.act_about;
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
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("关于我们");
		TextView tvVersion = (TextView) findViewById(R.id.tv_about_version);
		try {
			tvVersion.setText("版本 " + Globle.getVersionName(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

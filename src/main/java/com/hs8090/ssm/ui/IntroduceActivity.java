/*
 * Shows the first-run intro screen; its start button opens MainActivity and finishes this
 * activity, so Back from the main screen does not return here.
 */
package com.hs8090.ssm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hs8090.ssm.MainActivity;
import com.hs8090.ssm.R;

/**
 * 首次启动的引导页, 点"立即体验"进入主页面
 */
public class IntroduceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_introduce);
		findViewById(R.id.btn_introduce_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
			}
		});
	}
}

/*
 * A progress dialog built in code: a white, padded vertical box holding a spinner above an
 * uploading message, shown with the theme passed to the constructor.
 */
package com.hs8090.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 上传进度对话框: 转圈 + 提示文字(代码布局)
 */
public class MyupdateDog extends Dialog {

	public MyupdateDog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 20 dp in pixels, so 60 px at density 3. The text gets half of it as its top gap.
		int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout lay = new LinearLayout(getContext());
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER);
		lay.setPadding(pad, pad, pad, pad);
		lay.setBackgroundColor(Color.WHITE);
		lay.addView(new ProgressBar(getContext()));
		TextView tv = new TextView(getContext());
		tv.setText("正在上传...");
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setPadding(0, pad / 2, 0, 0);
		lay.addView(tv);
		// The view is built in onCreate, so it exists from the first time the dialog is shown.
		setContentView(lay);
	}
}

/*
 * Confirmation screen shown after an order is placed, with a back button that closes it and a pay
 * button that shows a short toast. Share title and content are read from the intent extras named
 * by the two constants when the screen is built.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.hs8090.ssm.R;

public class PublishOrderSuccessAct extends BaseDialogAct {
	/** 分享标题 **/
	public static final String INTENT_SHARE_TITLE = "SHARE_TITLE";
	/** 分享内容 **/
	public static final String INTENT_SHARE_CONTENT = "SHARE_CONTENT";

	private TextView tvPay;
	private TextView tvBack;
	private String shareTitle;
	private String shareCont;

	@Override
	public int getLayoutId() {
		return R.layout.act_publish_order_success;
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
	public void switchImage(int i) {

	}

	@Override
	public void backClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("发起预约");
		setLeftDarw(R.drawable.actionbar_back);
		// Hides the action bar's right button, leaving the left back icon, which closes the
		// screen.
		setRightInVisibile();

		// Both values are null when the sender omits the extras, as PublishOrderAct does when it
		// starts this screen.
		shareTitle = getIntent().getStringExtra(INTENT_SHARE_TITLE);
		shareCont = getIntent().getStringExtra(INTENT_SHARE_CONTENT);

		tvPay = (TextView) findViewById(R.id.tv_pay);
		tvBack = (TextView) findViewById(R.id.tv_back);
	}

	private void initListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toastShort("去付款", true);
			}
		});
	}
}

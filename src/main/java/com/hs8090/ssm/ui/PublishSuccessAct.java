/*
 * Confirmation screen shown after a service is published: it reads the title, content, image and
 * name that PublishServAct put in the intent. The OK button closes it, and the share button passes
 * the title, image and content to HSUtils.showShared with the web index URL.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.hs8090.ssm.R;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpUrls;

public class PublishSuccessAct extends BaseDialogAct {

	/**
	 * Extra keys; the sender must use these same constants, or the fields read in initView come
	 * back null.
	 */
	public static final String INTENT_SHARE_TITLE = "SHARE_TITLE";
	public static final String INTENT_SHARE_IMGURL = "SHARE_IMGURL";
	public static final String INTENT_SHARE_NAME = "SHARE_NAME";
	public static final String INTENT_SHARE_CONTENT = "SHARE_CONTENT";
	private String shareTitle;
	private String shareImg;
	private String shareName;
	private String shareCont;
	private TextView tvOk;
	private TextView tvShare;
	
	@Override
	public int getLayoutId() {
		return R.layout.act_publish_success;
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
	public void switchImage(int tag) {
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
		setTitleMSG("发布作品");
		setLeftDarw(R.drawable.actionbar_back);
		setRightInVisibile();
		
		shareImg = getIntent().getStringExtra(INTENT_SHARE_IMGURL);
		shareName = getIntent().getStringExtra(INTENT_SHARE_NAME);
		shareTitle = getIntent().getStringExtra(INTENT_SHARE_TITLE);
		shareCont = getIntent().getStringExtra(INTENT_SHARE_CONTENT);
		
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvShare = (TextView) findViewById(R.id.tv_share);

	}
	
	private void initListener(){
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share link is always HttpUrls.webIndex(), not a page for the new service;
				// shareName is read but not passed.
				HSUtils.showShared(mContext, shareTitle, shareImg, shareCont, HttpUrls.webIndex());
			}
		});
		
		
	}

}

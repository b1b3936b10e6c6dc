/*
 * Shows one stored message and lets the user delete it. onCreate opens the local database helper
 * and keeps the launching intent. initLayout then reads the "tag" extra, looks up the message with
 * that value and the current user's id, and fills the title, time and body views. Deleting goes
 * through a confirmation dialog whose result comes back to confRsult, so date must already hold
 * the tag from initLayout.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.database.MySqliteTool;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.MessageEntity;
import com.hs8090.utils.ImagePagerActivity;

import java.util.ArrayList;

public class MessageDetailActivity extends BaseDialogAct {

	String date = "";

	private ImageView title_title;
	private ImageView title_icon;
	private TextView txt_title;
	private TextView txt_time;
	private TextView txt_cont;

	private Intent intent;
	private static final int DEL_OK = 12;

	private MySqliteTool db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new MySqliteTool(this);
		intent = getIntent();
		initData();
		initLayout();
	}

	void initLayout() {
		setActionVisibility(View.GONE);

		title_title = (ImageView) findViewById(R.id.title_title);
		title_icon = (ImageView) findViewById(R.id.title_icon);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_cont = (TextView) findViewById(R.id.txt_cont);

		date = intent.getStringExtra("tag");
		// When no message matches, me is null and the views keep whatever the layout defines.
		MessageEntity me = db.queryMes(date, Globle.getInstance().getUserInfo().getId());
		if (me != null) {

			txt_title.setText(me.getTitle());
			txt_time.setText(me.getSdate());
			txt_cont.setText(me.getCont());

			title_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

	}

	/**
	 * Opens the full-screen image pager at position within urls2, adding the new-task flag to the
	 * launch intent.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void switchImage(int position) {

	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case DEL_OK:
			// Deletes every row whose sdate equals the tag, with no user filter, and then closes
			// the screen.
			db.del("sdate=?", new String[] { date });
			finish();
			break;

		}
	}

	public void delClick(View v) {
		// DEL_OK tags the dialog so that a confirmed answer reaches confRsult under that code.
		this.confimDialog(mContext, "是", "否", "提示", "是否删除", DEL_OK);
	}

	@Override
	public int getLayoutId() {
		return R.layout.mes_detail;
	}

	@Override
	public void onLeftClick() {
		this.finish();
	}

	@Override
	public void onRightClick() {

	}
	@Override
	public void backClick(View view) {
		finish();
	}

}

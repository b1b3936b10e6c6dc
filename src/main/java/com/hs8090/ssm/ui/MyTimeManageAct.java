/*
 * Lets the user choose on which of seven weekdays bookings are accepted and saves that choice to
 * the server. initView reads the stored value from the global user info and checks the matching
 * boxes through HSUtils. The OK button reads the boxes back into yuDay, rejects an empty choice,
 * and starts RunTimeManage on a worker thread. The worker posts message 1 on success or 0 on
 * failure to handler, which writes yuDay back into the global user info only on success.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTimeManageAct extends BaseDialogAct implements View.OnClickListener {

	private TextView tvOk;
	private CheckBox chk_0, chk_1, chk_2, chk_3, chk_4, chk_5, chk_6;
	/**
	 * The boxes are added in order chk_0 to chk_6, and the same list goes to both setCheckedList
	 * and getCheckedDay, so loading and saving walk the boxes in the same order.
	 */
	private List<CheckBox> chkList = new ArrayList<CheckBox>();
	private String yuDay;

	private static final boolean isText = false;
	private static final boolean isLog = true;

	@Override
	public int getLayoutId() {
		return R.layout.act_my_time_manage;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("时间管理");
		setLeftDarw(R.drawable.actionbar_back);
		yuDay = Globle.getInstance().getUserInfo().getYuyue_day();
		tvOk = (TextView) findViewById(R.id.tv_ok);
		chk_0 = (CheckBox) findViewById(R.id.btn_zhou0);
		chk_1 = (CheckBox) findViewById(R.id.btn_zhou1);
		chk_2 = (CheckBox) findViewById(R.id.btn_zhou2);
		chk_3 = (CheckBox) findViewById(R.id.btn_zhou3);
		chk_4 = (CheckBox) findViewById(R.id.btn_zhou4);
		chk_5 = (CheckBox) findViewById(R.id.btn_zhou5);
		chk_6 = (CheckBox) findViewById(R.id.btn_zhou6);
		chkList.add(chk_0);
		chkList.add(chk_1);
		chkList.add(chk_2);
		chkList.add(chk_3);
		chkList.add(chk_4);
		chkList.add(chk_5);
		chkList.add(chk_6);
		HSUtils.setCheckedList(yuDay, chkList);
	}

	private void initListener() {
		tvOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// yuDay is overwritten before the request. If the save fails, the global user info
			// keeps the old value while this field holds the new one.
			yuDay = HSUtils.getCheckedDay(chkList);
			if (TextUtils.isEmpty(yuDay)) {
				toast("请至少选择一项", Toast.LENGTH_LONG, true);
			} else {
				startNetReqsult();
			}
			break;
		}
	}

	/******************************************************** 网络请求 ********************************************************/

	/** 时间管理 */
	class RunTimeManage implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				// The request sends the logged-in user's id and the chosen days as one JSON string
				// under "pms".
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("yuyue_day", yuDay);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (isLog) {
				System.out.println(HttpUrls.yuyue_day_update() + " 时间管理参数 = " + j.toString());
			}
			params.put("pms", j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.yuyue_day_update(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
					@Override
					public void execute(String content) {
						if (isLog) {
							System.out.println(" 时间管理响应 == " + content);
						}
						JSONObject data = null;
						try {
							data = new JSONObject(content);
							data = data.optJSONObject("data");
						} catch (JSONException e) {
							// A reply that is not JSON is reported as failure, and the early
							// return keeps the res check from running on null data.
							handler.obtainMessage(0).sendToTarget();
							e.printStackTrace();
							return;
						}
						// A reply without "data", or with any res other than 1, counts as failure.
						int res = data != null ? data.optInt("res") : 0;
						if (res != 1) {
							handler.obtainMessage(0).sendToTarget();
						} else {
							handler.obtainMessage(1).sendToTarget();
						}
					}
				}, new HttpLoadingCallback() {
					@Override
					public void loading(int val) {
					}
				});
			} catch (ClientProtocolException e) {
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			}
		}
	}

	/******************************************************** 网络请求 ********************************************************/

	/******************************************************** handler ********************************************************/

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MyTimeManageAct.this.hideProgress();
			switch (msg.what) {
			case 0:
				// Failure only closes the progress dialog, and the user sees no message.
				break;
			case 1:
				// The global user info is updated only after the server accepts the change, so the
				// next visit checks the saved days.
				Globle.getInstance().getUserInfo().setYuyue_day(yuDay);
				toast("保存成功", Toast.LENGTH_LONG, true);
				break;
			}
		};
	};

	/******************************************************** handler ********************************************************/

	private void startNetReqsult() {
		// Without a network no progress dialog is shown and nothing is sent.
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunTimeManage()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}
}

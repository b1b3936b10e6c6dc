/*
 * Lets a signed-in user send a complaint or suggestion. The right action-bar button checks the
 * text and the network, then a background Runnable posts the user id and the text as JSON and
 * reports to a main-thread handler that shows the outcome.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TouSuJianYiAct extends BaseDialogAct {

	private static final String TAG = "com.hs8090.ssm.ui.TouSuJianYiAct";

	private EditText et;

	@Override
	public int getLayoutId() {
		return R.layout.act_jian_yi;
	}

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void backClick(View view) {

	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		// Empty input is rejected before any network check; whitespace-only text does not equal ""
		// and is sent.
		if (et.getText().toString().equals("")) {
			toastShort("请填写您的意见", true);
		} else if (isNetworkAvailable()) {
			loading();
			// The request runs off the UI thread; the handler hides the loading indicator on
			// either outcome.
			new Thread(runJianYi).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	@Override
	public void switchImage(int index) {

	}

	Runnable runJianYi = new Runnable() {

		@Override
		public void run() {
			try {
				Map<String, String> params = new HashMap<String, String>();
				// Both fields go into one JSON string under the single form key pms, e.g.
				// {"uid":"5","cont":"hi"}.
				JSONObject j = new JSONObject();
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("cont", et.getText().toString());
				params.put("pms", j.toString());
				Log.i(TAG, HttpUrls.cmplaint() + " params= " + j.toString());
				HttpConnectionUtil.httpConnect(HttpUrls.cmplaint(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							public void execute(String response) {
								Log.d(TAG, HttpUrls.cmplaint() + " response= "
										+ response);
								// Any response string counts as success; its content is only
								// logged, and the handler treats what 1 as the non-zero success
								// branch.
								handler.obtainMessage(1).sendToTarget();
							}
						}, new HttpLoadingCallback() {
							// Loading states are ignored; the progress shown in onRightClick is
							// the only indicator.
							public void loading(int state) {
							}
						});
			} catch (Exception e) {
				// Any exception while building or sending the request becomes what 0, which shows
				// the network error toast.
				handler.obtainMessage(0).sendToTarget();
			}
		}
	};

	/**
	 * Created on the main thread, so it may touch the views; the field is cleared after each sent complaint.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			if (msg.what == 0) {
				toastShort("您的网络不给力噢...", true);
				return;
			}
			toastShort("提交成功", true);
			et.setText("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("投诉建议");
		setRightText("提交");
		// The field is bound after super.onCreate; onRightClick and the runnable both read it.
		et = (EditText) findViewById(R.id.et_JianYi);
	}
}

/*
 * Base activity that adds shared UI helpers on top of BaseActionBarAct: toasts, a bottom-anchored
 * dialog, a reusable list dialog, a login check, like and favorite requests, and an empty-state
 * overlay. onCreate inflates viewDialog and dView and creates listDialog, so initMyDialog,
 * getListDialog and setListDialogTitle depend on onCreate having run first. setLikedUp and setMark
 * first check the network, then call isLoginTips. Only when both pass do they start a background
 * thread that broadcasts a list position and POSTs a JSON "pms" parameter; the responses are only
 * logged. showNodata and hideNodata share one lazily inflated viewNoData.
 */
package com.hs8090.ssm.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.DialogAdapter;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseDialogAct extends BaseActionBarAct {

	private static final String TAG = "com.hs8090.ssm.ui,BaseDialogAct";
	public static final int CAMERA_WITH_DATA = 0x0a;
	public static final int PHOTO_PICKED_WITH_DATA = 0x0b;

	/**
	 * Inflated once in onCreate with no parent, so initMyDialog can later hand it to dialog as its
	 * content view.
	 */
	public View viewDialog; // 底部弹起的dialog，内含拍照 版本本地的布局
	public Dialog dialog;

	
	
	/**
	 * Holds the popTitle text and the lv_dialog list; every getListDialog call reuses this same
	 * view.
	 */
	public View dView = null; // 列表形式的dialog

	private TextView dvTitle;

	/**
	 * Created in onCreate and reused across getListDialog calls, so only one list dialog exists
	 * per activity.
	 */
	private Dialog listDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewDialog = LayoutInflater.from(mContext).inflate(
				R.layout.view_pic_choose, null);

		dView = LayoutInflater.from(mContext).inflate(
				R.layout.view_listdialog_item, null);
		// Cached here so setListDialogTitle can change the title without looking the view up each
		// time.
		dvTitle = (TextView) dView.findViewById(R.id.popTitle);
		listDialog = new Dialog(mContext, R.style.MyDialog);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// :::::::::::::::::::::[toast start] ::::::::::::::::::::::
	/**
	 * 弹出提示
	 * 
	 * @param cont
	 * @param time
	 * @param isCenter
	 */
	@Override
	public void toast(String cont, int time, boolean isCenter) {

		// Uses the application context and swallows every exception, so a failed toast never
		// reaches the caller.
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont, time);

			if (isCenter) {
				t.setGravity(Gravity.CENTER, 0, 0);
			}

			t.show();
		} catch (Exception e) {
		}

	}

	@Override
	public void toast(int cont, int time, boolean isCenter) {

		try {
			// In this overload cont is a string resource id, not literal text.
			Toast t = Toast.makeText(getApplicationContext(), cont, time);

			if (isCenter) {
				t.setGravity(Gravity.CENTER, 0, 0);
			}

			t.show();
		} catch (Exception e) {
		}

	}

	/**
	 * 短时提示，isCenter 为 true 时显示在屏幕中央
	 * 
	 * @param cont
	 *            int
	 */
	public void toastShort(int cont, boolean isCenter) {
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont,
					Toast.LENGTH_SHORT);
			if (isCenter) {
				t.setGravity(Gravity.CENTER, 0, 0);
			}
			t.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 短时提示，isCenter 为 true 时显示在屏幕中央
	 * 
	 * @param cont
	 *            String
	 */
	public void toastShort(String cont, boolean isCenter) {
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont,
					Toast.LENGTH_SHORT);
			if (isCenter) {
				t.setGravity(Gravity.CENTER, 0, 0);
			}
			t.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 长时提示，isCenter 为 true 时显示在屏幕中央
	 * 
	 * @param cont
	 *            int
	 */
	public void toastLong(int cont, boolean isCenter) {
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont,
					Toast.LENGTH_LONG);
			if (isCenter) {
				t.setGravity(Gravity.CENTER, 0, 0);
			}
			t.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 长时提示，isCenter 为 true 时显示在屏幕中央
	 * 
	 * @param cont
	 *            String
	 */
	public void toastLong(String cont, boolean isCenter) {
		try {
			Toast t = Toast.makeText(getApplicationContext(), cont,
					Toast.LENGTH_LONG);
			if (isCenter) {
				t.setGravity(Gravity.CENTER, 0, 0);
			}
			t.show();
		} catch (Exception e) {
		}
	}

	// :::::::::::::::::::::[toast end] ::::::::::::::::::::::::

	// ::::::::::::::::::::: 拍照
	// :::::::::::::::::::::::::::::::::::::::::::::::::::::
	// 初始化底部弹出的dialog
	public void initMyDialog() {
		// ---dialog----------
		if (dialog == null) {
			// Created only on the first call; later calls reuse it and only reapply the content
			// and window settings below.
			dialog = new Dialog(this, R.style.MyDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// Content is set again on every call; the caller must still call show() on dialog.
		dialog.setContentView(viewDialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// Full width, content height and bottom gravity make the dialog sit along the bottom edge
		// like a sheet.
		Window mwindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mwindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		mwindow.setAttributes(lp);

	}

	// 选择图片
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	public String getPath(Uri uri) {
		String[] projection = {
			MediaStore.Images.Media.DATA};
		// Queries every column of the uri and reads the DATA column of the first row;
		// getColumnIndexOrThrow throws IllegalArgumentException if that column is absent.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);//取得绝对路径
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	// :::::::::::::::::::::列表dialog
	// :::::::::::::::::::::::::::::::::::::::::::::::::::::::
	public void setListDialogTitle(String text) {
		if (dView != null || dvTitle != null) {
			dvTitle.setText(text);
		}
	}

	/**
	 * Each call rebinds dView as the content and builds a new DialogAdapter from arr, tv and
	 * listDialog; the dialog is returned without being shown, and arrDialogShow shows it.
	 */
	public Dialog getListDialog(String[] arr, final TextView tv, String title) {

		if (listDialog == null) {
			listDialog = new Dialog(mContext, R.style.MyDialog);
		}

		
		listDialog.setContentView(dView);

		setListDialogTitle(title);

		DialogAdapter mAdapter = new DialogAdapter(mContext, arr, tv,
				listDialog);
		ListView mListView = (ListView) dView.findViewById(R.id.lv_dialog);
		mListView.setAdapter(mAdapter);

		return listDialog;
	}

	public void arrDialogShow() {
		// The isShowing check stops repeated calls from re-showing a dialog that is already open.
		if (listDialog != null && !listDialog.isShowing()) {
			listDialog.show();
		}
	}

	// ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::

	/**
	 * 判断登录
	 * 
	 * @return
	 */
	public boolean isLoginTips() {
		boolean isLogin = false;

		// A missing user, a null id, an empty id or the id "0" all count as logged out; in that
		// case a confirm dialog with GO_LOGIN and NO_LOGIN is shown and false is returned.
		if (Globle.getInstance().getUserInfo() == null
				|| Globle.getInstance().getUserInfo().getId() == null
				|| "".equals(Globle.getInstance().getUserInfo().getId())
				|| "0".equals(Globle.getInstance().getUserInfo().getId())) {
			confimDialog_login(mContext, "去登陆", "先逛逛", "提示", "您还没有登陆",
					GO_LOGIN, NO_LOGIN);
		} else {
			isLogin = true;
		}

		return isLogin;
	}

	/**
	 * 点赞
	 * 
	 * @param pid
	 *            项目ID
	 * @param ptype
	 *            项目类型
	 * @param tv
	 *            不为null时发送点赞广播
	 * @param listPos
	 *            列表位置
	 */

	public void setLikedUp(final String pid, final int ptype, final TextView tv,
			final int listPos) {

		// Order of checks: network first (else a long centered toast), then login (else the login
		// prompt); the request runs only when both pass.
		if (isNetworkAvailable()) {

			if (isLoginTips()) {

				new Thread(new Runnable() {

					@Override
					public void run() {

						Map<String, String> params = new HashMap<String, String>();

						JSONObject j = new JSONObject();
						try {
							// The "action_work_up" broadcast carries only the list position, is
							// sent only when tv is non-null, and goes out before the request, so
							// receivers react whatever the server answers.
							if (tv != null) {
								Intent sendBR = new Intent("action_work_up");
								sendBR.putExtra("position", listPos);

								sendBroadcast(sendBR);
							}

							// For example, pid "12" and ptype 1 give a JSON object with uid, pid
							// "12" and ptype 1, which is sent as the single form field "pms".
							j.put("uid", Globle.getInstance().getUserInfo()
									.getId());
							j.put("pid", pid);
							j.put("ptype", ptype);

							params.put("pms", j.toString());
							Log.i(TAG, "点赞参数 = " + j.toString());
							
							
							// The response is only logged, loading status is ignored, and any
							// exception in this block is swallowed, so the caller never learns of
							// a failure.
							HttpConnectionUtil.httpConnect(
									HttpUrls.up_add(), 
									params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {

										@Override
										public void execute(String response) {
											Log.i(TAG, "点赞响应 = " + response);
										}
									},
									new HttpLoadingCallback() {

										@Override
										public void loading(int status) {
										}
									});

						} catch (Exception e) {
						}
					}
				}).start();

			}

		} else {

			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);

		}

	}

	/**
	 * 收藏
	 * 
	 * @param pid
	 *            收藏项目ID
	 * @param ptype
	 *            收藏项目类型
	 * @param listPos
	 *            列表位置
	 */
	public void setMark(final String pid, final int ptype, final int listPos) {

		if (isNetworkAvailable()) {

			if (isLoginTips()) {

				new Thread(new Runnable() {

					@Override
					public void run() {

						Map<String, String> params = new HashMap<String, String>();

						JSONObject j = new JSONObject();
						try {
							// Unlike setLikedUp, the "action_work_mark" broadcast is always sent,
							// before the request.
							Intent sendBR = new Intent("action_work_mark");
							sendBR.putExtra("position", listPos);

							sendBroadcast(sendBR);

							j.put("uid", Globle.getInstance().getUserInfo()
									.getId());
							j.put("pid", pid);
							j.put("ptype", ptype);

							params.put("pms", j.toString());
							Log.i(TAG, "收藏参数 = " + j.toString());
							HttpConnectionUtil.httpConnect(
									HttpUrls.fav_add(), 
									params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {

										@Override
										public void execute(String response) {
											Log.i(TAG,"收藏响应 = "+ response);
										}
									},
									new HttpLoadingCallback() {

										@Override
										public void loading(int status) {
										}
									});

						} catch (Exception e) {
						}
					}
				}).start();

			}

		} else {

			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);

		}

	}

	/**
	 * 没有数据
	 * 
	 * @param parentView
	 */
	View viewNoData;

	public void showNodata(final RelativeLayout parentView,
			final View.OnClickListener onClickListener, String text, String btnText) {

		// Inflated once and reused, so show and hide always act on the same view instance.
		if (viewNoData == null)
			viewNoData = LayoutInflater.from(mContext).inflate(
					R.layout.lay_no_data, null);

		// Detaching first lets repeated calls on the same parent re-add the view without hitting
		// the already-has-a-parent error.
		parentView.removeView(viewNoData);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewNoData.setLayoutParams(rl);
		parentView.addView(viewNoData);

		TextView tv = (TextView) viewNoData.findViewById(R.id.tv_refresh);
		TextView tvtips = (TextView) viewNoData
				.findViewById(R.id.tv_nodata_refresh);

		// A null text or btnText keeps the text from the lay_no_data layout.
		if (text != null)
			tvtips.setText(text);

		if (btnText != null)
			tv.setText(btnText);

		// A tap runs the caller's listener first, then removes the overlay from parentView.
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onClickListener.onClick(v);

				parentView.removeView(viewNoData);

			}
		});

	}

	/**
	 * 隐藏
	 * 
	 * @param parentView
	 */
	public void hideNodata(RelativeLayout parentView) {
		// Inflating when needed keeps removeView from receiving null; removing a view that is not
		// attached leaves parentView unchanged.
		if (viewNoData == null)
			viewNoData = LayoutInflater.from(mContext).inflate(
					R.layout.lay_no_data, null);

		parentView.removeView(viewNoData);
	}


}

/*
 * Collects the edited profile fields from the form, checks that nickname, phone and city are
 * filled in, and posts them as one JSON string to the profile update endpoint. When a local avatar
 * file exists, it is uploaded first, and the upload client's callback to result() rewrites the
 * returned path before starting the same update runnable. Otherwise the runnable starts at once
 * with the avatar path already stored. The runnable runs on a worker thread and reports back
 * through the handler with codes 0, -1 and 1. On success it copies the submitted values into the
 * global user info and offers to return to the login flow.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.RenZhengEntity;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;
import com.hs8090.utils.InputMethodRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人详细信息,或店铺信息(需要字段改为店铺的)
 */
public class UserInfoUpdataAct extends BasePhotoChoseeAct implements
		View.OnClickListener {

	private EditText etPhone, etName, etAddress, etSinge, etWorkYear;
	private TextView tvTipsAddr, tvTipsName, tvTipsTouXiang, tvCity;
	private CircleImageView imgHead;
	private ViewGroup layoutUploadHead, layout_gongLing; 
	private static final boolean isText = false;
	private static final boolean isLog = true;
	/**
	 * Request code handed to the confirm dialog; confRsult checks for it before leaving for the
	 * login flow.
	 */
	private static final int LOGIN_GO = 123;
	/**
	 * Snapshot of the form, taken on the UI thread in onRightClick and read later by the worker
	 * runnable, both for the request and for the success write-back.
	 */
	private String niceName = "", my_text = "", address = "",
			phoneNum = "", city = "", workY = "";
	private String uid;
	/**
	 * Holds 1 when the checkbox is checked and 0 otherwise; setViewData sets it from the stored
	 * info, then the checkbox listener keeps it current.
	 */
	private int sex = 0;// 性别
	private CheckBox chkSex;
	private InputMethodRelativeLayout inputLinearLay;// 输入法遮罩控件

	public int getLayoutId() {
		return R.layout.act_user_info_updata;
	}

	public void onLeftClick() {
		finish();
	}

	public void onRightClick() {

		 System.out.println(" headPath ====  "+mCurrentPhotoPath);

		// Checked before any field is read, so nothing is uploaded or posted while offline.
		if (!isNetworkAvailable()) {
			toastShort("您的网络不给力噢...", true);
			return;
		}

		niceName = etName.getText().toString();
		my_text = etSinge.getText().toString();
		address = etAddress.getText().toString();
		phoneNum = etPhone.getText().toString();
		city = tvCity.getText().toString();
		workY = etWorkYear.getText().toString();

		// Required fields are checked in the order nickname, phone, city, so only the first empty
		// one is reported before returning.
		if (niceName != null && !"".equals(niceName)) {

		} else {
			toast("请填写昵称", Toast.LENGTH_LONG, true);
			return;
		}

		if (phoneNum != null && !"".equals(phoneNum)) {

		} else {
			toast("请填写手机号码", Toast.LENGTH_LONG, true);
			return;
		}

		if (city != null && !"".equals(city)) {

		} else {
			toast("请选择城市", Toast.LENGTH_LONG, true);
			return;
		}

		// 本地头像文件存在时先上传,否则沿用已有头像直接提交
		List<String> path = new ArrayList<String>();
		// mCurrentPhotoPath points to a local file only after a camera or gallery pick; in that
		// case the update waits for result() after the upload.
		if (FileUtils.fileIsExists(mCurrentPhotoPath)) {
			path.add(mCurrentPhotoPath);
			// Re-pointed at this activity so that the upload outcome arrives in result().
			uplodClient.listener = this;
			loading();
			uplodClient.uploadSmallFileList(path, HttpUrls.upload_js(), 200,
					200);// 上传之前执行,得到返回之后再进行请求
		} else {
			// 重新复制 head_path
			mCurrentPhotoPath = "";

			// The path was just cleared, so the update sends the stored server avatar, or an empty
			// string when none is stored.
			if (!Globle.getInstance().getUserInfo().getHead_img().equals(""))
				mCurrentPhotoPath = Globle.getInstance().getUserInfo()
						.getHead_img();

			loading();
			new Thread(updataUseInfo).start();
		}

	}

	/**
	 * Runs off the UI thread, so it reports only through handler messages and never touches views.
	 */
	Runnable updataUseInfo = new Runnable() {
		@Override
		public void run() {

			Map<String, String> params = new HashMap<String, String>();

			// 请求数据
			JSONObject jsonParam = new JSONObject();

			try {
				jsonParam.put("uid", Globle.getInstance().getUserInfo().getId());
				jsonParam.put("head_img", mCurrentPhotoPath);
				jsonParam.put("nickName", niceName);// 呢称
				jsonParam.put("sex", sex);// 性别
				jsonParam.put("my_txt", my_text);// 签名
				jsonParam.put("city", city);// 城市
				jsonParam.put("addr", address);// 地址
				jsonParam.put("tel", phoneNum);// 手机号
				jsonParam.put("work_years", workY);// 工龄

				// The whole profile travels as a single form parameter, "pms", holding the JSON
				// text.
				params.put("pms", jsonParam.toString());

				System.out.println(" 完善个人信息请求参数 == "
						+ params.toString());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				HttpConnectionUtil.httpConnect(HttpUrls.update_info(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								System.out
										.println(" 完善个人信息响应 ==== "
												+ response);
								// When parsing fails, resp stays null and the else branch below
								// sends failure code 0.
								JSONObject resp = null;
								try {
									resp = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// data.res maps 0 to message 0, -1 to message -1 and 1 to message
								// 1 after the write-back; any other value sends no message.
								int res = -9;
								if (response != null && resp != null) {
									JSONObject data = resp.optJSONObject("data");// 响应数据
									if (data == null) {
										handler.obtainMessage(0, "")
												.sendToTarget();
									} else {
										res = data.optInt("res");
										if (res == 0) {// 失败, 用户执行失败处理
											handler.obtainMessage(0, "")
													.sendToTarget();
										} else if (res == -1) {
											handler.obtainMessage(-1, "")
													.sendToTarget();
										} else if (res == 1) {// 成功
											// 设置保存数据个人信息
											if (Globle.getInstance()
													.getUserInfo() != null) {
												// The stored avatar is only replaced by a non-empty
												// path, so an empty one keeps the old image.
												if (mCurrentPhotoPath != null
														&& !""
																.equals(mCurrentPhotoPath))
													Globle.getInstance()
															.getUserInfo()
															.setHead_img(
																	mCurrentPhotoPath);
												Globle.getInstance()
														.getUserInfo()
														.setSex(sex);
												Globle.getInstance()
														.getUserInfo()
														.setNiceName(niceName);
												Globle.getInstance()
														.getUserInfo()
														.setTel(phoneNum);
												Globle.getInstance()
														.getUserInfo()
														.setAddr(address);
												Globle.getInstance()
														.getUserInfo()
														.setMy_text(my_text);
												Globle.getInstance()
														.getUserInfo()
														.setCity(city);
											}
											handler.obtainMessage(1, "")
													.sendToTarget();

										}
									}

								} else {
									handler.obtainMessage(0, "").sendToTarget();
								}

							}
						}, new HttpLoadingCallback() {

							@Override
							public void loading(int loadingValue) {
							}
						});
			} catch (ClientProtocolException e) {
				// Both network exceptions become failure code 0, so the loading dialog is still
				// dismissed.
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}

		}
	};

	/**
	 * Created as a field on the UI thread, so handleMessage runs there; every code first dismisses
	 * the loading dialog.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (loadingDialog != null)
				loadingDialog.dismiss();

			switch (msg.what) {

			case 0:// 失败, 用户执行失败处理
				toast("提交失败", Toast.LENGTH_SHORT, true);
				System.out.println(" 用户信息完善失败 msg.obj ===  " + msg.obj);

				break;
			case 1:// 成功, 用户执行成功处理

				// The positive choice comes back through confRsult with LOGIN_GO.
				confimDialog(mContext, "立刻体验", "继续完善", "提示",
						"更新成功,请重新登陆刷新您的设置", LOGIN_GO);

				break;

			case 11:// 查询
				try {
					@SuppressWarnings("unused")
					RenZhengEntity result = new RenZhengEntity(
							(JSONObject) msg.obj);

				} catch (Exception e) {
					
					e.printStackTrace();
				}

				break;

			case 12:// 失败, 用户执行失败处理
				System.out.println(" 实名认证获取信息失败 msg.obj ===  " + msg.obj);

				break;

			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.layout_updata_head:// 上传图像

			// The keyboard is toggled only while it is showing, so that the bottom photo popup is
			// not covered; toggling when hidden would open it.
			if (inputLinearLay.isDisplayInput) {// 显示状态
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(
						InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// The tapped view, which is in this window, anchors the popup at the bottom.
			pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);

			break;

		case R.id.tv_choose_city:// 城市选择
			Intent intent = new Intent(mContext, CityListActivity.class);
			// Request code 200 matches the city case in onActivityResult.
			startActivityForResult(intent, 200);
			break;

		default:
			break;
		}
	}

	@Override
	public void confRsult(Message msg) {
		// Only LOGIN_GO is handled: it opens the intent built by LoginActivity.goMainAct and
		// closes this screen.
		if (msg.what == LOGIN_GO) {
			startActivity(LoginActivity.goMainAct(mContext));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:// 图片选择相机
			System.out.println(" mCurrentPhotoPath =  " + mCurrentPhotoPath);
			// After a camera shot, the shared selection list is reset so that it holds only this
			// photo; setPic(imgHead) supplies the bitmap shown in the avatar view.
			if (resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() < 2) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = setPic(imgHead);
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(mCurrentPhotoPath);
				// 图片设置
				takePhoto.setBitmap(setPic(imgHead));
				imgHead.setImageBitmap(takePhoto.getBitmap());
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.add(takePhoto);
			}

			break;
		case TAKE_PHOTO:
			System.out.println(" ");

			// The first gallery path becomes mCurrentPhotoPath, which onRightClick later finds on
			// disk and uploads.
			if (getImagePath().size() > 0) {
				mCurrentPhotoPath = getImagePath().get(0);
				System.out.println("PHOTO 相册返回图片路径== " + mCurrentPhotoPath);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(mCurrentPhotoPath);
				// 图片设置
				takePhoto.setBitmap(setPic(imgHead));
				imgHead.setImageBitmap(takePhoto.getBitmap());
			}

			break;

		case 200:// 城市选择
			// data is null when the city picker returns no result, and the city text is then left
			// unchanged.
			if (data != null) {
				tvCity.setText(data.getStringExtra("city"));
				Log.v("city__FindjobSearchActivity",
						data.getStringExtra("city"));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		// Built after the views exist; its listener routes upload callbacks to result().
		uplodClient = new HSUplodClient();
		uplodClient.listener = this;

	}

	private void initView() {

		setActionBGDraw(R.drawable.actionbar);

		setRightText(R.string.text_save);

		tvTipsTouXiang = (TextView) findViewById(R.id.tvtouxiang);
		tvTipsAddr = (TextView) findViewById(R.id.tv5);
		tvTipsName = (TextView) findViewById(R.id.tv0);
		layoutUploadHead = (ViewGroup) findViewById(R.id.layout_updata_head);
		imgHead = (CircleImageView) findViewById(R.id.img_head);
		tvCity = (TextView) findViewById(R.id.tv_choose_city);
		etAddress = (EditText) findViewById(R.id.et_address);
		etName = (EditText) findViewById(R.id.et_updata_name);
		etPhone = (EditText) findViewById(R.id.et_updata_phone);
		etSinge = (EditText) findViewById(R.id.et_signature);
		chkSex = (CheckBox) findViewById(R.id.chk_sex);
		etWorkYear = (EditText) findViewById(R.id.et_gongLing);// 工龄
		layout_gongLing = (ViewGroup) findViewById(R.id.layout_gongLing);
		inputLinearLay = (InputMethodRelativeLayout) findViewById(R.id.inputLinearLay);

		// An id of "0" counts as no user and gets the default title; utype 2 relabels the name,
		// avatar and address fields for a shop, and utype 0 hides the work-years row.
		if (Globle.getInstance().getUserInfo() != null
				&& !Globle.getInstance().getUserInfo().getId().equals("0")) {
			if (Globle.getInstance().getUserInfo().getUtype() == 2) {
				setTitleMSG("店铺资料");
				tvTipsName.setText("店铺名称");
				tvTipsTouXiang.setText("店铺头像");
				tvTipsAddr.setText("店铺地址");
			} else {
				setTitleMSG(R.string.text_register_success_RenZhengTitle);
			}

			// 普通用户不显示工龄
			if (Globle.getInstance().getUserInfo().getUtype() == 0) {// 普通用户
				layout_gongLing.setVisibility(View.GONE);
			} else {// 其余的
				layout_gongLing.setVisibility(View.VISIBLE);
			}
		} else {
			setTitleMSG(R.string.text_register_success_RenZhengTitle);
		}

		// The photo popup allows one image at a time, which matches the single avatar.
		InitPOP(BasePhotoChoseeAct.isOnePic_YES);// 一次选择一张图
		setViewData();
	}

	/**
	 * Fills the form from the global user info; the phone field shows the account value from
	 * getAcc.
	 */
	private void setViewData() {
		if (Globle.getInstance().getUserInfo() != null
				&& !"".equals(Globle.getInstance().getUserInfo().getId())) {

			setCircleHead(imgHead);

			tvCity.setText(String.valueOf(Globle.getInstance().getUserInfo()
					.getCity())); // 城市

			etAddress.setText(String.valueOf(Globle.getInstance().getUserInfo()
					.getAddr())); // 地址

			etName.setText(String.valueOf(Globle.getInstance().getUserInfo()
					.getNiceName()));// 昵称

			etPhone.setText(String.valueOf(Globle.getInstance().getUserInfo()
					.getAcc()));// 手机号

			etSinge.setText(String.valueOf(Globle.getInstance().getUserInfo()
					.getMy_text()));// 签名

			etWorkYear.setText(String.valueOf(Globle.getInstance()
					.getUserInfo().getWork_years()));// 工龄
			// 设置默认性别
			if (Globle.getInstance().getUserInfo().getSex() == 1) {
				chkSex.setChecked(true);
			} else {
				chkSex.setChecked(false);
			}
			// Set directly because initListener registers the checkbox listener only after this
			// runs, so setChecked here does not reach it.
			sex = chkSex.isChecked() ? 1 : 0;// 监听器尚未注册

		}
	}

	private void initListener() {
		layoutUploadHead.setOnClickListener(this);
		tvCity.setOnClickListener(this);

		chkSex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					sex = 1;
				} else {
					sex = 0;
				}
				System.out.println(" 性别 ==  " + sex);
			}
		});

	}

	@Override
	public void backClick(View view) {
	}

	@Override
	public void switchImage(int index) {
	}

	@Override
	public void result(int flag, String result) {
		// Any flag other than 1 becomes failure code 0, with the server text as msg.obj.
		if (flag != 1) { handler.obtainMessage(0, result).sendToTarget(); return; }
		// Every "img_upload" in the path is replaced, for example ".../img_upload/a.jpg" becomes
		// ".../img_upload_small/a.jpg".
		mCurrentPhotoPath = result.replace("img_upload", "img_upload_small");
		System.out.println("头像 result ===== " + mCurrentPhotoPath);
		// The update then proceeds on a new thread with the rewritten avatar path.
		new Thread(updataUseInfo).start();
	}
}

/*
 * Drives phone-number registration: the user enters a phone number, asks for a verification code,
 * then submits the code, the password twice and, for utype 1, a job and work years. A code request
 * first runs RunCheckRegister on a worker thread. Its SUCCESS message on the shared handler locks
 * the phone field, starts a 90-second countdown and fires RunVerificationCode. Submitting
 * validates the form on the UI thread, then RunRegister posts the form as JSON and reports back
 * through the same handler with what 1, 0 or -1. On success the account and user info are stored,
 * and the activity opens RegSuccessCofAct and finishes.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.LoginMobPwdEntity;
import com.hs8090.ssm.entity.UserInfo;
import com.hs8090.ssm.runnable.RunCheckRegister;
import com.hs8090.ssm.runnable.RunVerificationCode;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.Md5Util;
import com.hs8090.utils.SP;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：注册
 */
public class RegisterAct extends BaseDialogAct implements View.OnClickListener {
	/**
	 * Countdown length in seconds; recLen starts from it and is reset to it when a countdown ends.
	 */
	private static final int totalTime = 90;
	private static final boolean isTest = false; // 是否测试模式
	private static final boolean isLog = true; // 是否需要日志
	private TextView tvGetCode;// 获取验证码
	private TextView tvUpload;// 提交注册
	private TextView tvJob;
	private TextView tvGoXieYi; // 注册收需要阅读的信息
	private EditText etFristPwd; // 密码一
	private EditText etSecondPwd; // 密码二
	private EditText etPhone; // 电话
	private EditText etVerification; // 验证码
	private EditText etWorkYear; // 工龄

	/**
	 * Seconds left on the code button, decremented once per tick by runnable, which is posted on
	 * handler.
	 */
	private int recLen = totalTime; // 总倒计时时间
	private Intent intentInfo;
	private ViewGroup layTeacher;			// 教练员
	/**
	 * Member type taken from the utype extra; RegisterChooseCateAct sends 0, 1 or 2, and only 1
	 * shows and requires the job and work-year inputs.
	 */
	private int utype = 0;					// 会员类型
	/**
	 * Job category labels from R.array.work_categroy, offered in the list dialog behind tvJob.
	 */
	private String [] arr;

	@Override
	public int getLayoutId() {
		return R.layout.act_register;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentInfo = getIntent();
		if (intentInfo==null) {
			finish();
		}
		// Defaults to 0 when the extra is missing, which keeps the teacher section hidden.
		utype = intentInfo.getIntExtra("utype", 0);
		
		initView();
		initListener();
	}

	private void initView() {
		arr = getResources().getStringArray(R.array.work_categroy);
		etFristPwd = (EditText) findViewById(R.id.et_pwds);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etSecondPwd = (EditText) findViewById(R.id.et_pwd_verification);
		etVerification = (EditText) findViewById(R.id.et_verification);
		etWorkYear = (EditText) findViewById(R.id.et_work_year);
		
		layTeacher = (ViewGroup) findViewById(R.id.layTeacherEd);
		tvJob = (TextView) findViewById(R.id.tv_job);
		tvGetCode = (TextView) findViewById(R.id.tv_verification);
		tvUpload = (TextView) findViewById(R.id.tv_register_ok);
		tvGoXieYi = (TextView) findViewById(R.id.tv_xieYi);
		
		// Only utype 1 reveals the job and work-year inputs; for other types the layout's own
		// visibility stands.
		if (utype==1){
			layTeacher.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		tvGetCode.setOnClickListener(this);
		tvUpload.setOnClickListener(this);
		tvJob.setOnClickListener(this);
		tvGoXieYi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once per click, so both the code request and the submit branch validate the same
		// value.
		String phone = etPhone.getText().toString();
		switch (v.getId()) {
		
		case R.id.tv_xieYi:
			Intent goXieYi = new Intent(mContext, XieYiAct.class);
			startActivity(goXieYi);
			break;
		case R.id.tv_job:
			// tvJob is passed to the dialog; its text is what the submit check and RunRegister
			// later read as the job.
			getListDialog(arr, tvJob, "职业类型").show();
			break;
		case R.id.tv_verification: // 点击获得验证码按钮
			if (phone == null || "".equals(phone)) { // 判断手机号是否为空
				toast(R.string.register_text_phone, Toast.LENGTH_SHORT, true);
				return;
			} else if (phone.length() != 11) { // 判断手机号长度
				toast(R.string.tips_text_phone_insufficient, Toast.LENGTH_SHORT, true);
				return;
			} else {
				// Does not request a code directly; the code is requested only after the handler
				// gets RunCheckRegister.SUCCESS.
				startVerifyPhone(phone);// 调用手机验证
			}

			break;
		case R.id.tv_register_ok: // 获得过验证码之后，有验证码提交数据
			// Checked before any field, so an offline user sees the network toast first;
			// startRegister checks again before starting the thread.
			if (!isNetworkAvailable()) {
				toast("您的网络不给力噢...", Toast.LENGTH_SHORT, true);
				return;
			}
			String verifiyCode = etVerification.getText().toString(); // 获取验证码

			String fristPwd = etFristPwd.getText().toString();
			String secondPwd = etSecondPwd.getText().toString();

			// 判断手机号不为空则进行手机号验证的判断
			if (phone == null || phone.equals("")) {
				toast(R.string.register_text_phone, Toast.LENGTH_SHORT, true);
				return;
			} else {
				// 判断手机号是否符合规范
				if (phone.length() != 11) {
					toast("手机号码不是11位", Toast.LENGTH_SHORT, true);
					return;
				}
			}
			// 判断验证码是否为空
			if (verifiyCode == null || "".equals(verifiyCode)) {
				toast(R.string.register_text_verifity, Toast.LENGTH_SHORT, true);
				return;
			}
			// 判断密码不为空进行密码的判断
			if (fristPwd == null || fristPwd.length() == 0
					|| fristPwd.equals("")) {
				toast(R.string.login_edit_hint_2, Toast.LENGTH_SHORT, true);
				return;
			}
			// 判断密码长度
			if (fristPwd.length() < 6) {
				// Minimum of 6 characters with no upper bound; for example, a 5-character password
				// stops here.
				toast(R.string.tips_text_register_fail_length, Toast.LENGTH_SHORT, true);
				return;
			}
			// 判断确认密码和密码是否一直
			if (!fristPwd.equals(secondPwd)) {
				toast(R.string.tips_text_register_fail_pwd, Toast.LENGTH_SHORT, true);
				return;
			}

			// Job and work years are required only for utype 1; other types skip these checks, and
			// RunRegister sends work_years 0 for them.
			if (utype==1){
				layTeacher.setVisibility(View.VISIBLE);
				if (tvJob.getText().toString()==null|| "".equals(tvJob.getText().toString())) {
					toastShort("请选择职业", true);
					return;
				}
				// Work years are only checked for presence; the raw text is sent as typed.
				if (etWorkYear.getText().toString()==null|| "".equals(etWorkYear.getText().toString())) {
					toastShort("请填写工龄", true);
					return;
				}
				startRegister(); // 开始注册
			}else{
				startRegister(); // 开始注册
		        
			}
			break;
		}

	}

	// 开始注册
	private void startRegister() {
		// Shows the loading state before the worker starts; handleMessage hides it when
		// RunRegister posts its result.
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunRegister()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	/**
	 * Called only from the handler's SUCCESS branch, after the phone check, so a code is requested
	 * only for a number the server accepted.
	 */
	private void startGetCode() {
		if (isNetworkAvailable()) {
			new Thread(new RunVerificationCode(handler,
					HttpUrls.reg_code(), getJsonCode())).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	/**
	 * Builds the code request body with the phone under acc; if put throws, the object is returned
	 * without it.
	 */
	private JSONObject getJsonCode() {
		JSONObject j = new JSONObject();
		try {
			// The server makes the code and texts it; register carries it back.
			j.put("acc", etPhone.getText().toString());
		} catch (Exception e) {
		}
		return j;
	}

	/**
	 * Runs on a background thread; httpConnect is called there, and its callback turns the reply
	 * into handler messages 1, 0 or -1, so the screen changes happen in handleMessage.
	 */
	class RunRegister implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			
			JSONObject jsonObject = new JSONObject();
			try {
				if (utype==1){
					jsonObject.put("job_id", HSUtils.getJobId(tvJob.getText().toString()));
					jsonObject.put("work_years", etWorkYear.getText().toString());
				}else{
					jsonObject.put("job_id", HSUtils.getJobId(tvJob.getText().toString()));
					jsonObject.put("work_years", "0");
				}
				jsonObject.put("mob", etPhone.getText().toString());
				// Only the MD5 of the password is sent, and the same hash is saved as the stored
				// login on success.
				jsonObject.put("pwd", Md5Util.getMD5String(etFristPwd.getText().toString()));
				jsonObject.put("utype", utype);
				jsonObject.put("code", etVerification.getText().toString());
				// The device ANDROID_ID is sent as token.
				jsonObject.put("token", Settings.Secure.getString(getContentResolver(), "android_id"));
				// The whole form travels as one JSON string in the pms field of the POST.
				params.put("pms", jsonObject.toString());
				if (isLog) {
					// 不输出密码和设备标识
					System.out.println("注册提交的参数 ==  mob=" + jsonObject.optString("mob")
							+ ", utype=" + utype);
				}
				HttpConnectionUtil.httpConnect(HttpUrls.register(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if (isLog) {
									System.out.println("注册用户响应 === " + response);
								}
								JSONObject resp = null;
								try {
									resp = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// An unparsable or null reply is treated like a rejected
								// registration and shows the generic failure toast.
								if (response == null || resp == null) {
									handler.obtainMessage(0,"").sendToTarget();
									return;
								}
								JSONObject data = resp.optJSONObject("data");
								JSONObject obj = null;
								if (data == null) {
									handler.obtainMessage(0,"").sendToTarget();
									return;
								} else {
									// optInt gives 0 when res is missing, so a data object without
									// res counts as failure.
									int res = data.optInt("res");
									if (res == 0) { // 注册失败
										handler.obtainMessage(0,"").sendToTarget();
										return;
									} else if (res == -1) { // 重复注册
										handler.obtainMessage(-1,"").sendToTarget();
										return;
									} else if (res == 1) { // 注册成功
										obj = data.optJSONObject("obj");
										// 保存登陆信息
										LoginMobPwdEntity.saveAccInfo(mContext,
												etPhone.getText().toString(),Md5Util.getMD5String(etFristPwd.getText().toString()));
										// Order matters: the old SSM_LOGIN prefs and the cached
										// global user are cleared before the new login info is
										// saved and read back into Globle, so no earlier user
										// lingers.
										SP.clearSP(mContext, "SSM_LOGIN");
										Globle.getInstance().setUser(null);
										UserInfo.saveLoginInfo(mContext,obj);
										Globle.getInstance().setUser(UserInfo.getUserSP(mContext));
										
										handler.obtainMessage(1,"").sendToTarget();
									}
								}
							}

						}, new HttpLoadingCallback() {
							@Override
							public void loading(int max) {
							}
						});
			} catch (ClientProtocolException e) {
				// Network and JSON errors all map to what 0, the same toast as a rejected
				// registration.
				handler.obtainMessage(0,"").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0,"").sendToTarget();
				e.printStackTrace();
			} catch (JSONException e) {
				handler.obtainMessage(0,"").sendToTarget();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void confRsult(Message msg) {
	}

	/**
	 * Shared with the worker runnables; FAIL and SUCCESS come from RunCheckRegister, while 1, 0
	 * and -1 come from RunRegister. hideProgress runs first for every message.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case RunCheckRegister.FAIL: // 手机验证不可用
				sendCanClickInput();
				toast("手机号码不可用", Toast.LENGTH_SHORT, true);
				break;
			case RunCheckRegister.SUCCESS: // 手机验证可用
				sendCannotClickInput();
				// The first tick comes a second later, so the button shows 89 秒 after one second.
				handler.postDelayed(runnable, 1000); // 开始倒计时
				startGetCode(); // 调用获取验证码方法
				break;
			case 1: // 注册成功

                Intent goIdentity = new Intent(mContext, RegSuccessCofAct.class);
                goIdentity.putExtra("utype", utype);
                startActivity(goIdentity);
				finish();
				break;
			case 0: // 注册失败
				toast(R.string.tips_text_register_fail, Toast.LENGTH_SHORT, true);
				break;
			case -1: // 重复注册
				toast(R.string.tips_text_REPEAT, Toast.LENGTH_SHORT, true);
				break;
			}
		}
	};

	// 倒计时开始
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Example: starting at 90, ticks show 89 down to 1 秒; the 90th tick reaches 0,
			// re-enables the button and phone field, and restores 90 for the next request.
			recLen--;
			if (recLen >= 0) {
				if (recLen == 0) {
					sendCanClickInput();
					recLen = totalTime;
				} else {
					sendCannotClickInput();
					tvGetCode.setText(recLen + " 秒");
					handler.postDelayed(this, 1000);
				}
			} else {
				// Reached only if recLen was already below 1 before this tick; it is reset without
				// reposting.
				recLen = totalTime;
			}
		}
	};

	// 验证码可以点击
	private void sendCanClickInput() {
		int paddingBottom = tvGetCode.getPaddingBottom();
		int paddingTop = tvGetCode.getPaddingTop();
		int paddingRight = tvGetCode.getPaddingRight();
		int paddingLeft = tvGetCode.getPaddingLeft();
		tvGetCode.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);

		tvGetCode.setEnabled(true);
		etPhone.setEnabled(true);
		tvGetCode.setText(R.string.register_text_HuoQuYanZheng);
	}

	// 验证码不可以点击
	private void sendCannotClickInput() {
		tvGetCode.setEnabled(false);
		etPhone.setEnabled(false);

		int paddingBottom = tvGetCode.getPaddingBottom();
		int paddingTop = tvGetCode.getPaddingTop();
		int paddingRight = tvGetCode.getPaddingRight();
		int paddingLeft = tvGetCode.getPaddingLeft();
		tvGetCode.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
	}

	// 按钮不可以点击
	private void sendBtnCannotClick() {
		tvGetCode.setEnabled(false);
		int paddingBottom = tvGetCode.getPaddingBottom();
		int paddingTop = tvGetCode.getPaddingTop();
		int paddingRight = tvGetCode.getPaddingRight();
		int paddingLeft = tvGetCode.getPaddingLeft();
		tvGetCode.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
	}

	// 按钮可以点击
	private void sendBtnCanClick() {
		tvGetCode.setEnabled(true);
		int paddingBottom = tvGetCode.getPaddingBottom();
		int paddingTop = tvGetCode.getPaddingTop();
		int paddingRight = tvGetCode.getPaddingRight();
		int paddingLeft = tvGetCode.getPaddingLeft();
		tvGetCode.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
	}

	/**
	 * 验证手机号是否可用
	 * @param phone 待验证的手机号
	 */
	private void startVerifyPhone(String phone) {
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunCheckRegister(handler, phone)).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	/**
	 * The title-bar back action closes registration.
	 */
	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void switchImage(int value) {

	}

	@Override
	public void backClick(View v) {
	}
}

/*
 * Handles a password reset by SMS code. The code button validates the phone, locks the phone field
 * and the button, starts a 90-second countdown on the handler and sends the phone as "acc" through
 * RunVerificationCode. The confirm button sends the phone and the typed code through RunForgotPWD
 * after calling loading(). Both workers get the same handler, which hides progress and, for what
 * 141, shows a toast based on the Integer in msg.obj and closes the screen on 1. The right title
 * action opens ChangePWDAct instead.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.R;
import com.hs8090.ssm.runnable.RunForgotPWD;
import com.hs8090.ssm.runnable.RunVerificationCode;
import com.hs8090.utils.HttpUrls;

import org.json.JSONObject;

/**
 * class name：ForgotPWDAct<BR>
 * class description：找回密码
 */
public class ForgotPWDAct extends BaseDialogAct implements View.OnClickListener {
    public static final String INTENT_KEY_title = "ForgotPWDAct_title";
    private static final boolean isLog = true;
    private static final boolean isTest = false;
    /**
     * Countdown length in seconds. recLen starts at this value and is set back to it when the
     * countdown ends.
     */
    private static final int totalTime = 90;
    private EditText etPhone;
    private int recLen = totalTime;
    private EditText etVerification;//验证码
    private TextView tvGetCode;//获取验证码按钮
    private TextView tvOk;


    @Override
    public int getLayoutId() {
        return R.layout.act_forgot_pwds;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

        Intent goChangePWD = new Intent(mContext,ChangePWDAct.class);
        // Tags the intent with this class's name, so that on success ChangePWDAct takes its
        // logout-and-finish branch rather than the SettingAct dialog.
        goChangePWD.putExtra(ChangePWDAct.INTENT_KEY_ACT,ForgotPWDAct.class.getName());
        startActivity(goChangePWD);

    }

    @Override
    public void onClick(View view) {

        // Both fields are read once, before the switch, for either button, so the values used are
        // the ones present at click time.
        final String phone = etPhone.getText().toString();
        final String vCode = etVerification.getText().toString();

        switch (view.getId()) {
            case R.id.tv_verification:
                //获取验证码
                if (phone != null && !"".equals(phone)) {
                    if (phone.length() != 11) {
                        toast(R.string.tips_text_phone_insufficient, Toast.LENGTH_SHORT, true);
                        break;
                    }
                    //发送请求

                    //开始计时
                    sendCannotClickInput();
                    // The first tick runs one second later. The button and phone field are locked
                    // before the request starts, so the number can't change while the code is
                    // pending.
                    handler.postDelayed(runnable, 1000);
                    startGetCode();

                } else {
                    toast(R.string.register_text_phone, Toast.LENGTH_SHORT, true);
                    break;
                }
                break;

            case R.id.tv_register_ok:
                //确定

                if (isNetworkAvailable()) {
                    if (phone != null && !"".equals(phone)) {
                        // Only lengths under 11 are rejected here, whereas the code button
                        // requires exactly 11.
                        if (phone.length() < 11) {
                            toastShort("手机号码长度不够", true);
                            break;
                        }
                        // An empty code stops here. Its content is not checked locally; it is only
                        // passed on to RunForgotPWD.
                        if (vCode.equals("")){
                            toastShort("请填写验证码",true);
                            break;
                        }

                        //发送重置密码请求
                        startForgot(phone);
                    } else {
                        toastShort("请输入手机号码", true);
                        break;
                    }


                } else {
                    toastShort("您的网络不给力噢...", true);
                    break;
                }
                break;


        }
    }

    @Override
    public void backClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setRightText("改密码");
        setTitleMSG("忘记密码");
        etPhone = (EditText) findViewById(R.id.et_phone);//获取手机框
        etVerification = (EditText) findViewById(R.id.et_verification);//验证码
        tvGetCode = (TextView) findViewById(R.id.tv_verification);//发送按钮

        tvGetCode.setOnClickListener(this);
        //获取确定按钮
        tvOk = (TextView) findViewById(R.id.tv_register_ok);
        tvOk.setOnClickListener(this);

    }

    private void startForgot(String acc) {
        if (isNetworkAvailable()) {
            loading();
            // The code is read from the field again here rather than taken from onClick's vCode.
            new Thread(new RunForgotPWD(handler, acc, etVerification.getText().toString())).start();
        } else {
            toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
        }
    }

    //向服务器发送校验吗请求
    private void startGetCode() {
        if (isNetworkAvailable()) {
            // Runs on its own thread without a loading() call, so the countdown, not a progress
            // view, shows that a request is in progress.
            new Thread(new RunVerificationCode(handler, HttpUrls.forget_code(), getJsonCode())).start();
        } else {
            toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
        }
    }

    private JSONObject getJsonCode() {
        JSONObject j = new JSONObject();
        try {
            // The server makes the code and texts it; the reset request carries it back.
            j.put("acc", etPhone.getText().toString());
        } catch (Exception e) {

        }
        // The put is wrapped because JSONObject.put declares JSONException. Any failure is ignored
        // and the object is returned as it stands.
        return j;
    }

    /**
     * Shared by both workers. hideProgress runs for every message, although only startForgot calls
     * loading(), and messages other than 141 are ignored.
     */
    final Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            hideProgress();
            switch (msg.what) {
                case 141:
                    //发送结果
                    int resF = (Integer) msg.obj;
                    // For example, resF 2 shows the no-such-user toast and keeps the screen open;
                    // only 1 finishes the activity.
                    if (resF == 0) {
                        toastShort("发送失败", true);
                    } else if (resF == 2) {
                        toastShort("用户不存在", true);
                    } else if (resF == 1) {
                        toastShort("发送成功", true);
                        finish();
                    }

                    break;


                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void confRsult(Message msg) {

    }

    @Override
    public void switchImage(int index) {

    }

    //执行本地计时和改变界面
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick takes off one second. Starting at 90, the first run after one second shows
            // "89 秒" and reposts itself. The run that brings recLen to 0 restores the button text,
            // unlocks the button and phone field, resets recLen to 90 and does not repost, which
            // ends the loop.
            recLen--;
            if (recLen >= 0) {
                if (recLen == 0) {
                    //计时结束，恢复按钮
                    sendCanClickInput();
                    recLen = totalTime;
                } else {
                    sendCannotClickInput();
                    tvGetCode.setText(recLen + " 秒");
                    handler.postDelayed(this, 1000);
                }

            } else {
                // Sets a counter that has gone below zero back to totalTime, without reposting.
                recLen = totalTime;
            }

        }
    };

    /**
     * 发送按钮可以输入内容了
     */
    private void sendCanClickInput() {
        int bottom = tvGetCode.getPaddingBottom();
        int top = tvGetCode.getPaddingTop();
        int right = tvGetCode.getPaddingRight();
        int left = tvGetCode.getPaddingLeft();
        tvGetCode.setPadding(left, top, right, bottom);
        // Re-enables both the button and the phone field, undoing what sendCannotClickInput
        // locked.
        tvGetCode.setEnabled(true);
        etPhone.setEnabled(true);
        tvGetCode.setText(R.string.register_text_HuoQuYanZheng);
    }

    /**
     * 发送按钮不可以输入内容了
     */
    private void sendCannotClickInput() {
        //发送按钮不可以点击
        tvGetCode.setEnabled(false);
        etPhone.setEnabled(false);
        int bottom = tvGetCode.getPaddingBottom();
        int top = tvGetCode.getPaddingTop();
        int right = tvGetCode.getPaddingRight();
        int left = tvGetCode.getPaddingLeft();
        tvGetCode.setPadding(left, top, right, bottom);
    }

    private void sendBtnCannotClick() {
        //发送按钮不可以点击
        tvGetCode.setEnabled(false);
        int bottom = tvGetCode.getPaddingBottom();
        int top = tvGetCode.getPaddingTop();
        int right = tvGetCode.getPaddingRight();
        int left = tvGetCode.getPaddingLeft();
        tvGetCode.setPadding(left, top, right, bottom);
    }

    private void sendBtnCanClick() {
        tvGetCode.setEnabled(true);
        int bottom = tvGetCode.getPaddingBottom();
        int top = tvGetCode.getPaddingTop();
        int right = tvGetCode.getPaddingRight();
        int left = tvGetCode.getPaddingLeft();
        tvGetCode.setPadding(left, top, right, bottom);
    }
}

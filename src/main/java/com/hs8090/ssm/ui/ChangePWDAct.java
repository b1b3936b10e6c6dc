/*
 * Collects a phone number, the old password and the new password twice, then checks them in order
 * on the UI thread. If every check passes, it hashes both passwords with Md5Util and hands them,
 * with the phone, to a RunChangePWD worker thread. The handler field receives result messages on
 * the UI thread, hides the progress started by loading() and picks a toast or follow-up from
 * msg.what, reading an Integer from msg.obj for 126. What happens after a successful change
 * depends on the activity name the launching intent stored under INTENT_KEY_ACT.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.R;
import com.hs8090.ssm.runnable.RunChangePWD;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.Md5Util;

/**
 * 用户更改密码
 */
public class ChangePWDAct extends BaseDialogAct implements View.OnClickListener {
    /**
     * Callers put the launching activity's class name under this key. The success branch compares
     * it with SettingAct's name, and ForgotPWDAct stores its own name here.
     */
    public static final String INTENT_KEY_ACT = "ForgotPWDAct_act_name";
    public static final String INTENT_KEY_title = "ForgotPWDAct_title";
    private static final boolean isLog = true;
    private static final boolean isTest = false;
    private EditText etNewFristPwd;//第一次新密码
    private EditText etNewSecondPwd;//第二次新密码
    private EditText etOldPwd;//旧密码
    private EditText etPhone;//手机号码
    private TextView tvUpload;//上传按钮

    @Override
    public int getLayoutId() {
        return R.layout.act_change_pwd;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    /**
     * Each failed check shows one toast and breaks out of the switch, so only the first failure is
     * reported and startChange is not reached. The order is: network, phone present, phone exactly
     * 11 characters, old password present, new password present, at least 6 characters,
     * confirmation equal, new differs from old.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register_ok:
                //上传ok
                String phone = etPhone.getText().toString();
                String oldPwd = etOldPwd.getText().toString();
                String fristPwd = etNewFristPwd.getText().toString();
                String secondPwd = etNewSecondPwd.getText().toString();
                if (isNetworkAvailable()) {
                    if (phone != null && !"".equals(phone)) {
                        if (phone.length() == 11) {

                        } else {
                            toast("手机号码不是11位", Toast.LENGTH_SHORT, true);
                            break;
                        }
                    } else {
                        toast(R.string.register_text_phone, Toast.LENGTH_SHORT, true);
                        break;
                    }
                    if (oldPwd == null || "".equals(oldPwd)) {
                        toast("请输入旧密码", Toast.LENGTH_SHORT, true);
                        break;
                    }
                    if (fristPwd == null || fristPwd.length() == 0 || fristPwd.equals("")) {
                        //检查输入框
                        toast(R.string.login_edit_hint_2, Toast.LENGTH_SHORT, true);
                        break;
                    }
                    // For example "abc12" has length 5 and is rejected, while "abc123" goes on to
                    // the confirmation check.
                    if (fristPwd.length() < 6) {
                        toast(R.string.tips_text_register_fail_length, Toast.LENGTH_SHORT, true);
                        break;
                    }
                    if (!fristPwd.equals(secondPwd)) {
                        toast(R.string.tips_text_register_fail_pwd, Toast.LENGTH_SHORT, true);
                        break;
                    }
                    // The comparison is on the plain text, before either value is hashed.
                    if (fristPwd.equals(oldPwd)) {
                        toast("新密码和旧密码不能相同", Toast.LENGTH_SHORT, true);
                        break;
                    }
                    // Only the MD5 strings of the passwords are passed on; the phone goes as
                    // typed.
                    startChange(phone, Md5Util.getMD5String(oldPwd),
                            Md5Util.getMD5String(fristPwd));

                } else {
                    toastShort("您的网络不给力噢...", true);
                }
                break;

            default:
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
        setTitleMSG("修改密码");
        etNewFristPwd = (EditText) findViewById(R.id.et_pwds);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etNewSecondPwd = (EditText) findViewById(R.id.et_pwd_verification);
        etOldPwd = (EditText) findViewById(R.id.et_verification);
        tvUpload = (TextView) findViewById(R.id.tv_register_ok);
        tvUpload.setOnClickListener(this);

    }

    /**
     * Re-checks the network before starting the worker. The progress from loading() stays up until
     * the handler receives a message, since handleMessage calls hideProgress() for every what.
     */
    private void startChange(String acc, String pwd, String npwd) {
        if (isNetworkAvailable()) {
            loading();
            new Thread(new RunChangePWD(handler, acc, pwd, npwd)).start();
        } else {
            toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
        }
    }

    /**
     * Created with the no-argument constructor on the UI thread, so messages sent to it run there
     * and may update views and open dialogs.
     */
    final Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            hideProgress();
            switch (msg.what) {
                case -1:
                    toast(R.string.tips_text_REPEAT, Toast.LENGTH_SHORT, true);
                    break;
                case 81:
                    toast("手机号码不可用", Toast.LENGTH_SHORT, true);
                    break;
                case 126:
                    // The cast expects an Integer in msg.obj for this code: 1 is success, 2 shows
                    // the wrong-old-password toast, 0 shows the failure toast, and any other value
                    // shows nothing.
                    int resC = (Integer) msg.obj;
                    if (resC == 0) {
                        toastShort("修改失败", true);
                    } else if (resC == 2) {
                        toastShort("旧密码不正确", true);
                    } else if (resC == 1) {
                        //成功

                        //判断是否来自设置页面
                        if (getIntent().getStringExtra(INTENT_KEY_ACT).equals(SettingAct.class.getName())) {
                            //设置进入

                            confimDialog_login(mContext, "去登陆", "先逛逛", "提示", "修改成功,请重新登录", GO_LOGIN, NO_LOGIN);
                        } else {
                            // When the screen was opened from anywhere but SettingAct, including
                            // ForgotPWDAct, success logs the user out through HSUtils.logout and
                            // closes this screen; the SettingAct path asks through
                            // confimDialog_login instead.
                            toastShort("修改成功", true);
                            HSUtils.logout(mContext);
                            finish();
                        }
                    }
                    break;
                case 0:
                    toast(R.string.tips_text_register_fail, Toast.LENGTH_SHORT, true);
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
}

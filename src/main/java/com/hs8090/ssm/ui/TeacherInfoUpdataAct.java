/*
 * Collects a technician's name, phone, age, years of work, city, job type and an ID photo, checks
 * them and submits them as one JSON request through RunAuthUpload. City comes back from
 * CityListActivity under request code 200. Job is picked from the work_categroy string array, and
 * the photo comes from the base class's popup through the gallery or camera results. On submit, an
 * existing photo file is uploaded first with HSUplodClient, whose callback result() then starts
 * RunAuthUpload with the returned path; without a photo the request goes out at once with an empty
 * img_url. mCurrentPhotoPath is the state shared by the photo handlers, the submit step and
 * getPara().
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.base.BaseCofm;
import com.hs8090.ssm.entity.RenZhengEntity;
import com.hs8090.ssm.runnable.RunAuthUpload;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;
import com.hs8090.utils.InputMethodRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：技师信息修改
 */
public class TeacherInfoUpdataAct extends BaseCofm implements View.OnClickListener {

    /**
     * Gates the console dump of the handler's response.
     */
    private static final boolean isLog = true;
    /**
     * With this false, initView warns the user when the stored profile has no city.
     */
    private static final boolean isText = false;//是否测试数据
    /**
     * Placeholder until initView replaces it with the global user's id.
     */
    private String uid = "0";
    private String name = "";
    private String phone = "";
    private String job = "";
    private String workYear = "";
    /**
     * Sent as utype in getPara; nothing in this class changes it from 1.
     */
    private int uTpye = 1;
    private String age = "";
    private String city = "";

    private EditText etName;
    private EditText etPhone;
    private EditText etAge;
    private EditText etWorkYear;
    private TextView tvCity;
    private TextView tvJob;
    private InputMethodRelativeLayout inputLinearLay; //键盘显示隐藏
    private ImageView imgPic;

    /**
     * Job choices for the list dialog, loaded in onCreate; they are read only on click, so loading
     * them after initView is enough.
     */
    private String arr[];

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_worker: {//工作
                // The value picked in the dialog lands in tvJob, which getPara reads directly for
                // the job field.
                getListDialog(arr, tvJob, "职业类型").show();
                break;
            }
            case R.id.tv_city: {//所在城市
                Intent intent = new Intent(mContext, CityListActivity.class);
                // Request code 200 is matched in onActivityResult, which copies the returned city
                // into tvCity.
                startActivityForResult(intent, 200);
                break;
            }
            case R.id.img_pic: {//证件照片
                // toggleSoftInput flips the keyboard state, so it is called only while the
                // keyboard is shown; calling it otherwise would open the keyboard under the popup.
                if (inputLinearLay.isDisplayInput) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // pop is built by InitPOP in initView, so initView must run before any click.
                pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_technician_certification;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // The network check comes first, so nothing is read or uploaded while offline.
        if (!isNetworkAvailable()) {
            toastShort("您的网络不给力噢...", true);
            return;
        }
        // Submitting is blocked while the global profile has an empty city; only the tip toast is
        // shown.
        if (Globle.getInstance().getUserInfo().getCity().equals("")) {
            toastShort(R.string.text_RenZhengWangShanTips, true);
        } else {
            // Field values are copied into members because getPara builds the request from them.
            name = etName.getText().toString();
            phone = etPhone.getText().toString();
            city = tvCity.getText().toString();
            job = tvJob.getText().toString();
            workYear = etWorkYear.getText().toString();
            age = etAge.getText().toString();
            // Checks run in order and the first failing one shows its toast and stops the submit.
            if (name == null || "".equals(name)) {
                toast("请填写姓名", Toast.LENGTH_LONG, true);
            } else if (name.length() < 2) {
                toast("请填写真实姓名", Toast.LENGTH_LONG, true);
            } else if (phone == null || "".equals(phone)) {
                toast("请填写手机", Toast.LENGTH_LONG, true);
            } else if (phone.length() < 11) {
                toast("手机号码格式不正确", Toast.LENGTH_LONG, true);
            } else if (city == null || "".equals(city)) {
                toast("请选择城市", Toast.LENGTH_LONG, true);
            } else if (job == null || "".equals(job)) {
                toast("请选择职业", Toast.LENGTH_LONG, true);
            } else if (workYear == null || "".equals(workYear)) {
                toast("请输入工作经验", Toast.LENGTH_LONG, true);
            } else if (age == null || "".equals(age)) {
                toast("请输入年龄", Toast.LENGTH_LONG, true);
            } else {
                // The upload API takes a list, so the single photo path is wrapped in one.
                List<String> path = new ArrayList<String>();
                // The upload runs only when a path is set and the file still exists on disk.
                if (!"".equals(mCurrentPhotoPath) && FileUtils.fileIsExists(mCurrentPhotoPath)) {
                    path.add(mCurrentPhotoPath);
                    uplodClient = new HSUplodClient();
                    // Registering this activity as listener makes result() the callback when the
                    // upload ends.
                    uplodClient.listener = this;
                    loading();
                    uplodClient.uploadBigFileList(path, HttpUrls.upload_js());
                } else {
                    // Clears a stale or missing path so getPara sends an empty img_url.
                    mCurrentPhotoPath = "";
                    loading();
                    // The request runs off the UI thread and reports to BaseCofHandler.
                    new Thread(new RunAuthUpload(getPara(), BaseCofHandler)).start();
                }
            }
        }
    }

    /**
     * Builds the submit body from the copied fields plus fixed values (empty cpname, store_emps,
     * years and address, is_more 1); a JSONException is only printed, and the object is returned
     * with whatever was put before it.
     */
    private JSONObject getPara() {
        JSONObject jsonPara = new JSONObject();
        try {
            jsonPara.put("uid", uid);
            jsonPara.put("mob", phone);
            jsonPara.put("uname", name);
            jsonPara.put("utype", uTpye);
            jsonPara.put("job", tvJob.getText().toString());
            jsonPara.put("work_years", workYear);
            jsonPara.put("cpname", "");
            jsonPara.put("is_more", 1);
            jsonPara.put("store_emps", "");
            jsonPara.put("city", city);
            jsonPara.put("years", "");
            jsonPara.put("address", "");
            jsonPara.put("age", age);
            jsonPara.put("img_url", mCurrentPhotoPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonPara;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // Loaded after initView; the dialog only needs it once a click happens.
        arr = getResources().getStringArray(R.array.work_categroy);
    }


    /**
     * 初始化
     */
    private void initView() {
        setActionBGDraw(R.drawable.actionbar);
        setRightText(R.string.text_ok);
        setTitleMSG(R.string.text_teacher_cof);
        // Sent as uid in every submit request.
        uid = Globle.getInstance().getUserInfo().getId();
        etAge = (EditText) findViewById(R.id.et_age);
        etName = (EditText) findViewById(R.id.et_updata_name);
        etPhone = (EditText) findViewById(R.id.et_in_phones);
        etWorkYear = (EditText) findViewById(R.id.et_year);
        inputLinearLay = (InputMethodRelativeLayout) findViewById(R.id.inputLinearLay);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvJob = (TextView) findViewById(R.id.tv_worker);
        imgPic = (ImageView) findViewById(R.id.img_pic);
        // Creates the photo popup that the img_pic click shows.
        InitPOP(isOnePic_YES);
        if (!isText) {
            if (Globle.getInstance().getUserInfo() != null && Globle.getInstance().getUserInfo().getCity().equals("")) {
                toastShort(R.string.text_RenZhengWangShanTips, true);
            }
        }
    }

    private void initListener() {
        /********************************* setOnClickListener ***********************************************/
        tvJob.setOnClickListener(this);
        imgPic.setOnClickListener(this);
        tvCity.setOnClickListener(this);
    }

    @Override
    public void confRsult(Message msg) {

    }

    @Override
    public void result(int tag, String path) {
        // Any tag other than 1 counts as a failed upload: message 0 goes to BaseCofHandler and
        // nothing is submitted; tag 1 stores the returned path and submits with it.
        if (tag != 1) { BaseCofHandler.obtainMessage(0).sendToTarget(); return; }
        mCurrentPhotoPath = path;
        new Thread(new RunAuthUpload(getPara(), BaseCofHandler)).start();
    }

    @Override
    public void switchImage(int index) {

    }

    @Override
    public void backClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                if (data != null) {
                    // A null intent, for example from a cancelled city picker, leaves the city
                    // unchanged.
                    tvCity.setText(data.getStringExtra("city"));
                    Log.v("city__FindjobSearchActivity", data.getStringExtra("city"));
                }
                break;
            case TAKE_PHOTO://相册选择返回
                // Only the first path returned from the gallery is used as the ID photo.
                if (getImagePath().size() > 0) {
                    mCurrentPhotoPath = getImagePath().get(0);
                    System.out.println("PHOTO 相册返回图片路径== " + mCurrentPhotoPath);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(mCurrentPhotoPath);
                    takePhoto.setBitmap(setPic(imgPic));
                    imgPic.setImageBitmap(takePhoto.getBitmap());
                }
                break;
            case TAKE_PICTURE:
                System.out.println(" mCurrentPhotoPath =  " + mCurrentPhotoPath);
                // A taken photo (not a cancelled camera) is applied only while fewer than two images
                // are held. The list is then reset so it holds just this one item.
                if (resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() < 2) {
                    // The current time in milliseconds serves as a unique file name for the saved
                    // copy.
                    String fileName = String.valueOf(System.currentTimeMillis());
                    FileUtils.saveBitmap(setPic(imgPic), fileName);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(mCurrentPhotoPath);
                    takePhoto.setBitmap(setPic(imgPic));
                    imgPic.setImageBitmap(takePhoto.getBitmap());
                    Bimp.tempSelectBitmap.clear();
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

    /**
     * Any message first hides progress; 71 shows a failure toast, and 70 fills the form from the
     * response's "array" object, then toasts and closes the screen.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            hideProgress();
            JSONObject j;
            switch (msg.what) {
                case 71: {//上传失败
                    toastShort("提交失败", true);
                }
                break;
                case 70: {// 填写数据
                    if (isLog)
                        System.out.println("(技师)我的->实名认证handler响应= " + msg.obj.toString());
                    if (msg.obj != null) {
                        j = (JSONObject) msg.obj;
                        RenZhengEntity entity = new RenZhengEntity(j.optJSONObject("array"));
                        if (entity != null) {
                            etAge.setText(String.valueOf(entity.getAge()));
                            etName.setText(String.valueOf(entity.getUname()));
                            etPhone.setText(String.valueOf(entity.getMob()));
                            etWorkYear.setText(String.valueOf(entity.getWork_years()));
                            tvCity.setText(String.valueOf(entity.getCity()));
                            tvJob.setText(String.valueOf(entity.getJob()));
                            // Only a non-empty image path is loaded, so the default picture stays
                            // otherwise.
                            if (entity.getImg_url() != null && !"".equals(entity.getImg_url())) {
                                // img_url is a relative path, and it is appended to the server's base.
                                Globle.imgLoad.displayImage(HttpUrls.base() + entity.getImg_url(), imgPic);
                            }
                        }
                    }
                    toastShort("您的申请已提交", true);
                    finish();
                }
            }
        }
    };
}

/*
 * Shows a technician's stored verification details. initView shows the loading indicator and
 * starts RunGetAuthInfo on the my_auth URL, and the handler fills the form from the returned JSON.
 * The tv_ok button opens TeacherInfoUpdataAct for re-verification and closes this screen, while
 * the right action-bar button is hidden and does nothing. The city, job and photo pickers mirror
 * those in TeacherInfoUpdataAct; result() sends the photo path in jsonPara through RunAuthUpload
 * to BaseCofHandler.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.base.BaseCofm;
import com.hs8090.ssm.entity.RenZhengEntity;
import com.hs8090.ssm.runnable.RunAuthUpload;
import com.hs8090.ssm.runnable.RunGetAuthInfo;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：技师重新认证
 */
public class TeacherInfoUpdataREAct extends BaseCofm implements View.OnClickListener {

    private static final boolean isLog = true;
    private static final boolean isText = false;//是否测试数据

    private String uid = "0";
    private String name = "";
    private String phone = "";
    private String job = "";
    private String workYear = "";
    private int uTpye = 1;
    private String age = "";
    private String city = "";

    private EditText etName;
    private EditText etPhone;
    private EditText etAge;
    private EditText etWorkYear;
    private TextView tvOk;
    private TextView tvCity;
    private TextView tvJob;
    private ImageView imgPic;

    /**
     * Holds the latest upload task created in result(); each call replaces it.
     */
    private RunAuthUpload runnAuth = null;//实名认证上传
    /**
     * 职业类型
     */
    private String arr[];

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // This screen finishes after starting the edit screen, so pressing back there does not
            // come back here.
            case R.id.tv_ok: {
                Intent goRenZheng = new Intent(mContext, TeacherInfoUpdataAct.class);
                startActivity(goRenZheng);
                finish();
            }
            break;
            case R.id.tv_worker: {//工作
                getListDialog(arr, tvJob, "职业类型").show();
                break;
            }
            case R.id.tv_city: {//所在城市
                Intent intent = new Intent(mContext, CityListActivity.class);
                startActivityForResult(intent, 200);
                break;
            }
            case R.id.img_pic: {//证件照片
                // Unlike TeacherInfoUpdataAct, the keyboard is not hidden before the popup
                // appears.
                toast("选择图片", Toast.LENGTH_LONG, false);
                pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_technician_certification_re;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        arr = getResources().getStringArray(R.array.work_categroy);
    }


    /**
     * 初始化
     */
    private void initView() {
        setActionBGDraw(R.drawable.actionbar);
        // With the right button hidden, onRightClick below has nothing to handle.
        setRightGone();
        setTitleMSG("已实名认证");
        uid = Globle.getInstance().getUserInfo().getId();
        etAge = (EditText) findViewById(R.id.et_age);
        etName = (EditText) findViewById(R.id.et_updata_name);
        etPhone = (EditText) findViewById(R.id.et_in_phones);
        etWorkYear = (EditText) findViewById(R.id.et_year);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvJob = (TextView) findViewById(R.id.tv_worker);
        imgPic = (ImageView) findViewById(R.id.img_pic);
        InitPOP(isOnePic_YES);
        // The loading indicator stays up until the handler's hideProgress runs on the fetch
        // result.
        loading();
        // The fetch reports to this class's own handler, not to BaseCofHandler.
        new Thread(new RunGetAuthInfo(handler, HttpUrls.my_auth())).start();
    }

    /**
     * Only tvOk gets a listener here, so clicks reach onClick only through it.
     */
    private void initListener() {
        /********************************* setOnClickListener ***********************************************/
        tvOk.setOnClickListener(this);
    }

    @Override
    public void confRsult(Message msg) {

    }

    @Override
    public void result(int tag, String path) {
        // The tag is not checked; whatever path comes back is stored and sent.
        mCurrentPhotoPath = path;
        try {
            // Each call overwrites img_url in the shared jsonPara; it is the only key this class
            // puts there.
            jsonPara.put("img_url", mCurrentPhotoPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The upload runs off the UI thread and reports to BaseCofHandler.
        runnAuth = new RunAuthUpload(jsonPara, BaseCofHandler);
        new Thread(runnAuth).start();
    }

    @Override
    public void switchImage(int index) {

    }

    @Override
    public void backClick(View v) {

    }
    /**
     * Request body shared by every result() call; it starts empty.
     */
    JSONObject jsonPara = new JSONObject();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                // A null intent from a cancelled city picker leaves the city unchanged.
                if (data != null) {
                    tvCity.setText(data.getStringExtra("city"));
                    Log.v("city__FindjobSearchActivity", data.getStringExtra("city"));
                }
                break;
            case TAKE_PHOTO://相册选择返回
                // Only the first gallery path is used as the ID photo.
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
                // A taken photo is applied only while fewer than two images are held. The list
                // is then reset so it holds just this one item.
                if (resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() < 2) {
                    // The current time in milliseconds gives the saved copy a unique file name.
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

    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Progress is hidden for any message, including ones not handled below.
            hideProgress();
            JSONObject j;
            // Only RunGetAuthInfo.SUCCESS fills the form; other codes just end the loading state.
            switch (msg.what) {
                case RunGetAuthInfo.SUCCESS: {
                    if (isLog)
                        System.out.println("(技师)我的->重新认证响应= " + msg.obj.toString());
                    if (msg.obj != null) {
                        j = (JSONObject) msg.obj;
                        // The entity is built from the whole response object, whereas
                        // TeacherInfoUpdataAct reads its "array" member.
                        RenZhengEntity entity = new RenZhengEntity(j);
                        if (entity != null) {
                            // String.valueOf turns each value into text; a getter that returns a
                            // null object shows the text "null".
                            etAge.setText(String.valueOf(entity.getAge()));
                            etName.setText(String.valueOf(entity.getUname()));
                            etPhone.setText(String.valueOf(entity.getMob()));
                            etWorkYear.setText(String.valueOf(entity.getWork_years()));
                            tvCity.setText(String.valueOf(entity.getCity()));
                            tvJob.setText(String.valueOf(entity.getJob()));
                            // Only a non-empty image path is loaded, so the default picture stays
                            // otherwise.
                            if (entity.getImg_url() != null && !"".equals(entity.getImg_url())) {
                                // img_url is a relative path, and it is appended to the server base.
                                Globle.imgLoad.displayImage(HttpUrls.base() + entity.getImg_url(), imgPic);
                            }
                        }
                    }
                }
            }
        }
    };


}

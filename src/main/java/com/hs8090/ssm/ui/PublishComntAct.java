/*
 * Lets the user rate and review an appointment order. It either posts a new review or, when the
 * INTENT_EDIT extra is "1", loads the existing review and edits it. The order arrives as a
 * serialized YuYueEntity and fills the header. Up to nine photos are gathered in the shared
 * Bimp.tempSelectBitmap list and shown by GridAdapter; they come from the inherited picker popup,
 * from camera results and from the gallery screen. Submitting first uploads any selected photos
 * through HSUplodClient, whose result() then starts the add or edit request; with no photos the
 * request starts at once. Each network call runs on its own thread and reports back to handler
 * with a message code, which hides the loading indicator and then either closes the screen or
 * shows a toast.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.CmtUpdateEntity;
import com.hs8090.ssm.entity.YuYueEntity;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.GalleryActivity;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;
import com.hs8090.utils.InputMethodLinearLayout;
import com.hs8090.utils.NoScrollGridView;
import com.hs8090.utils.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PublishComntAct extends BasePhotoChoseeAct implements
        View.OnClickListener {

    private NoScrollGridView gv; // 图片 gv
    private GridAdapter mAdapter; // 图片 adap

    private ImageView img;// 效果图
    private TextView tvTitle, tvYuYueDate, tvPriceRed, tvPriceHui, tvComNum,
            tvOkSave, tvUpNum;// 标题 预约时间 价格-红 价格-灰 数量 保存 预约编号
    private EditText etCont;// 内容
    private RatingBar ratingBar;
    private InputMethodLinearLayout inputLinearLay;// 输入法 布局

    public static final String INTENT_EDIT = "PublishComntAct_EDIT";// 点击预约订单进入评价
    /**
     * Message codes for the fetch of an existing review. They are kept apart from 0, 1, 11 and 12,
     * which handler uses for the add and edit outcomes.
     */
    public static final int CMT_INFO_FAIL = 84;
    public static final int CMT_INFO_SUCCESS = 87;

    /**
     * Read from the "works_commentOrServ" extra, defaulting to 0, and sent as "ptype" in the
     * fetch, add and edit requests.
     */
    private int Ptype = 0;
    /**
     * The "0" default is replaced in initView by the string the intent carries.
     */
    private String isEdit = "0";// 是否是修改评价 0 =不是 1= 是
    private CmtUpdateEntity cmtEntity; // 要修改的 评论详情
    private YuYueEntity entity; // 预约订单的实体
    /**
     * Local file paths of the selected photos, refreshed by getImagePath before an upload and
     * after a TAKE_PHOTO result.
     */
    private List<String> imgPathList = new ArrayList<String>();

    /**
     * Set from the upload response or from cmtEntity.imgs, then read and reset to "" by getJson or
     * getJsonEdit, so each submit starts from an empty value.
     */
    private String paramsPath = ""; // 图片上传接口返回的imgs作为参数
    /**
     * Gates most of the console logging in this class.
     */
    private static final boolean isLog = true;
    private static final boolean isText = false;
    public static final int RESULT_CHK = 20;

    @Override
    public int getLayoutId() {
        return R.layout.act_works_com;
    }

    /**
     * Reads the three intent extras, fills the order header, attaches the photo grid and, in edit
     * mode, starts fetching the existing review. The header fields are written only when the order
     * entity extra is present.
     */
    private void initView() {
        entity = (YuYueEntity) getIntent().getSerializableExtra("works_comment");
        Ptype = getIntent().getIntExtra("works_commentOrServ", 0);
        isEdit = getIntent().getStringExtra(INTENT_EDIT);
        mAdapter = new GridAdapter(mContext);
        setActionBGDraw(R.drawable.actionbar);// 背景图修改
        setTitleMSG("待评价");
        setLeftDarw(R.drawable.actionbar_back);
        setRightInVisibile();
        img = (ImageView) findViewById(R.id.img_head); // 效果图
        etCont = (EditText) findViewById(R.id.et_remark);// 内容
        tvOkSave = (TextView) findViewById(R.id.tv_ok);
        tvYuYueDate = (TextView) findViewById(R.id.tv_date);
        tvUpNum = (TextView) findViewById(R.id.tv_com_num);
        tvComNum = (TextView) findViewById(R.id.tv_com_sum);
        tvPriceHui = (TextView) findViewById(R.id.tv_price_0);
        tvPriceRed = (TextView) findViewById(R.id.tv_price);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        gv = (NoScrollGridView) findViewById(R.id.noScrollgridview);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        inputLinearLay = (InputMethodLinearLayout) findViewById(R.id.inputLinearLay);
        if (entity != null) {
            tvYuYueDate.setText(entity.getCreate_time() + "");
            tvUpNum.setText(entity.getUp_num() + "");
            tvTitle.setText(entity.getTitle() + "");
            tvPriceRed.setText(entity.getPrice() + "");
            tvPriceHui.setText(entity.getPrice() + "");
            tvComNum.setText(entity.getCom_sum() + "");
            // imgs_s holds comma-separated paths, and only the first is shown, joined to
            // HttpUrls.base(). For example "a.jpg,b.jpg" loads base() + "a.jpg"; a null or empty
            // value leaves the header image untouched.
            if (entity.getImgs_s() != null && !"".equals(entity.getImgs_s())) {
                String[] imgArr = entity.getImgs_s().split(",");
                Globle.imgLoad.displayImage(HttpUrls.base() + imgArr[0], img);
            }
        }
        /** 添加图片的pop */

        InitPOP(isOnePic_NO);// fasle表示最多9张

        gv.setAdapter(mAdapter);

        // Only the exact string "1" selects edit mode. The text and rating are filled later, when
        // CMT_INFO_SUCCESS reaches handler, so they stay empty until the fetch returns.
        if (isEdit.equals("1")) {
            startGetCmtInfo();
        }
    }

    /** 初始化 修改订单的数据 */
    private void initCmtData() {
        if (cmtEntity != null) {
            etCont.setText(cmtEntity.cont + "");
            // The stored score becomes the star rating, so resubmitting without touching the stars
            // keeps the old score.
            ratingBar.setRating(cmtEntity.give_score);
        }
    }

    private void initListener() {
        tvOkSave.setOnClickListener(this);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The last cell opens the picker popup. With 3 photos getCount is 4, so tapping
                // position 3 gives 3 + 1 == 4 and the popup opens.
                if (position + 1 == mAdapter.getCount()) {
                    // 先隐藏键盘
                    if (inputLinearLay.isDisplayInput) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                } else {
                    // Any other cell opens GalleryActivity, with the tapped index passed as the
                    // string extra "position".
                    Intent goGr = new Intent(mContext, GalleryActivity.class);
                    goGr.putExtra("position",
                            position + "");
                    startActivity(goGr);
                }
            }
        });
    }

    @Override
    public void switchImage(int index) {
    }

    /** 已选图片的适配器 */
    public class GridAdapter extends BaseAdapter {
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        /**
         * Only shows the loading indicator; the grid is not refreshed by this call.
         */
        public void update() {
            loading();
        }

        public GridAdapter(Context context) {
        }

        /**
         * Adds one cell for the add button until the limit is reached. For example 3 photos give 4
         * cells, while 9 photos give exactly 9 cells and no add button.
         */
        public int getCount() {
            return (Bimp.tempSelectBitmap.size() == number) ? number
                    : (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_gv_publish, null);
            }
            ImageView iv = (ImageView) ViewHolder.getViews(convertView, R.id.img_item);
            // The cell at index size() is the add button. Both branches set the image, so a
            // recycled convertView never keeps an old picture.
            if (Bimp.tempSelectBitmap.size() == position) {
                iv.setImageResource(R.drawable.p4_icon);
            } else {
                iv.setImageBitmap(Bimp.tempSelectBitmap.get(position)
                        .getBitmap());
            }
            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // A zero rating blocks submission before any upload or request starts.
                if (ratingBar.getRating() <= 0) {
                    toast("请选择评分", Toast.LENGTH_LONG, true);
                    break;
                }
                // The client is created once and reused. The listener is set on every submit so
                // that this activity's result() receives the upload outcome.
                if (uplodClient == null)
                    uplodClient = new HSUplodClient();
                uplodClient.listener = this;
                // With photos, the add or edit request waits for result(); only the branch with no
                // photos starts the request here.
                if (Bimp.tempSelectBitmap != null
                        && Bimp.tempSelectBitmap.size() > 0) {
                    loading();
                    imgPathList = getImagePath(); // 获取图片
                    if (isLog)
                        System.out.println("imgPathList_大小 = "
                                + imgPathList.size());
                    uplodClient.uploadBigFileList(imgPathList, HttpUrls.upload_js());
                } else {
                    loading(); // 数据提交前显示loading
                    // 修改评价
                    if (isEdit.equals("1")) {
                        if (cmtEntity != null) {
                            paramsPath = cmtEntity.imgs;// 没有换图片的话 就传原图片路径
                        }
                        new Thread(new RunProUpdate()).start();
                        /****************************************************** 修改评价 *******************************************/
                    } else {
                        new Thread(new RunProAdd()).start();
                        /****************************************************** 添加评价 *******************************************/
                    }
                }
                break;
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void result(int flag, String result) {
        if (isLog)
            System.out.println(" 图片上传响应 == " + result);
        // The upload response is used as the imgs parameter of the add or edit request that
        // follows; a failed upload ends there.
        if (flag != 1) { handler.obtainMessage(isEdit.equals("1") ? 12 : 0).sendToTarget(); return; }
        paramsPath = result;
        if (isEdit.equals("1")) {
            System.out.println("修改评价");
            new Thread(new RunProUpdate()).start();
            /****************************************************** 修改评价 *******************************************/
        } else {
            System.out.println("发布评价");
            new Thread(new RunProAdd()).start();
            /****************************************************** 添加评价 *******************************************/
        }
    }

    @Override
    public void confRsult(Message msg) {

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

    /**
     * Built during field initialization, which happens on the main thread, so messages posted by
     * the worker threads are handled on the UI thread, where views and toasts may be touched.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress(); // 所有的数据返回后都需要隐藏下 loading
            switch (msg.what) {
                // Codes 1 and 11 are add and edit success and close the screen; codes 0 and 12 are
                // the matching failures and only show a toast.
                case 1:
                    finish();
                    break;
                case 0:
                    toast("评价失败", Toast.LENGTH_LONG, true);
                    break;
                case 11:
                    finish();
                    break;
                case 12:
                    toast("修改失败", Toast.LENGTH_LONG, true);
                    break;
                case CMT_INFO_SUCCESS:
                    // The fetch thread sends data.obj, which is null when the reply has no "obj",
                    // so the form is only filled when the object is present.
                    JSONObject cmtJson = (JSONObject) msg.obj;
                    if (cmtJson != null) {
                        cmtEntity = new CmtUpdateEntity(cmtJson);
                        initCmtData();
                    }
                    break;
                // A failed fetch leaves the form empty; the loading indicator has already been
                // hidden above.
                case CMT_INFO_FAIL:

                    break;
            }
        }
    };
    /**
     * Photo limit, shared by getCount and by the camera result, which drops new shots once the
     * list holds this many.
     */
    int number = 9;

    /**
     * Posts the review to cmt_add as one "pms" form field that holds the JSON from getJson. It
     * then maps data.res in the reply to code 1 when it equals 1 and to code 0 otherwise.
     */
    class RunProAdd implements Runnable {
        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pms", getJson().toString());
            try {
                HttpConnectionUtil.httpConnect(HttpUrls.cmt_add(), params,
                        HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
                            @Override
                            public void execute(String response) {
                                if (isLog)
                                    System.out.println(" 评价响应的 == " + response);
                                JSONObject object;
                                try {
                                    object = new JSONObject(response);
                                    // If the reply has no "data" object, obj is null and the call
                                    // below throws. The catch reports that as failure code 0, and
                                    // it does the same for a reply that is not JSON.
                                    JSONObject obj = object.optJSONObject("data");
                                    int res = obj.optInt("res");
                                    if (res != 1) {// 失败
                                        handler.obtainMessage(0, "").sendToTarget();
                                    } else {
                                        handler.obtainMessage(1, "").sendToTarget();
                                    }
                                } catch (Exception e) {
                                    handler.obtainMessage(0, "").sendToTarget();
                                    e.printStackTrace();
                                }
                            }
                        }, new HttpLoadingCallback() {
                            @Override
                            public void loading(int status) {
                            }
                        });
            } catch (ClientProtocolException e) {
                // Connection and protocol errors are also reported as add failure code 0, so the
                // loading indicator is always hidden.
                handler.obtainMessage(0, "").sendToTarget();
                e.printStackTrace();
            } catch (IOException e) {
                handler.obtainMessage(0, "").sendToTarget();
                e.printStackTrace();
            }
        }
    }

    /** 修改作品评价 */
    class RunProUpdate implements Runnable {
        /**
         * Follows the same flow as RunProAdd, but posts to cmt_edit with the JSON from getJsonEdit
         * and reports 11 for success and 12 for failure.
         */
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pms", getJsonEdit().toString());
            // The params must be built before this log line. getJsonEdit clears paramsPath, so
            // this second call logs an empty imgs, while the request still carries the real value.
            if (isLog) System.out.println(HttpUrls.cmt_edit() + " 修改评价 params == " + getJsonEdit().toString());
            try {
                HttpConnectionUtil.httpConnect(HttpUrls.cmt_edit(), params,
                        HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
                            @Override
                            public void execute(String response) {
                                if (isLog) System.out.println(HttpUrls.cmt_edit() + " 修改评价响应的 == " + response);
                                JSONObject object;
                                try {
                                    object = new JSONObject(response);
                                    JSONObject obj = object.optJSONObject("data");
                                    int res = obj.optInt("res");
                                    if (res != 1) {// 失败
                                        handler.obtainMessage(12, "").sendToTarget();
                                    } else {
                                        handler.obtainMessage(11, "").sendToTarget();
                                    }
                                } catch (Exception e) {
                                    handler.obtainMessage(12, "").sendToTarget();
                                    e.printStackTrace();
                                }

                            }
                        }, new HttpLoadingCallback() {
                            @Override
                            public void loading(int status) {
                            }
                        });
            } catch (ClientProtocolException e) {
                handler.obtainMessage(12, "").sendToTarget();
                e.printStackTrace();
            } catch (IOException e) {
                handler.obtainMessage(12, "").sendToTarget();
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取评价数据
     */
    private void startGetCmtInfo() {
        // Without a network the fetch is skipped, only a short toast is shown, and the form stays
        // empty.
        if (isNetworkAvailable()) {
            loading();
            new Thread(new RunGetCmtInfo()).start();
        } else {
            toastShort("您的网络不给力噢...", true);
        }
    }

    class RunGetCmtInfo implements Runnable {
        public void run() {
            try {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject j = new JSONObject();
                // The existing review is looked up by the order's getId(), whereas the add and
                // edit bodies send getYid() as their yid.
                j.put("yid", entity.getId());// 预约ID
                j.put("ptype", Ptype);
                params.put("pms", j.toString());
                HttpConnectionUtil.httpConnect(HttpUrls.cmt_info(), params,
                        HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
                            public void execute(String response) {
                                try {
                                    if (isLog)
                                        System.out.println(HttpUrls.cmt_info() + " |获取评价的信息response = " + response);
                                    JSONObject object = new JSONObject(response);
                                    JSONObject data = object.optJSONObject("data");
                                    int mRes = data.optInt("res");
                                    // Only res == 1 passes data.obj on; any other value, including
                                    // a missing res read as 0, reports CMT_INFO_FAIL.
                                    if (mRes == 1) {
                                        handler.obtainMessage(CMT_INFO_SUCCESS, data.optJSONObject("obj")).sendToTarget();
                                    } else {
                                        handler.obtainMessage(CMT_INFO_FAIL).sendToTarget();
                                    }
                                } catch (Exception e) {
                                    handler.obtainMessage(CMT_INFO_FAIL).sendToTarget();
                                }
                            }
                        }, new HttpLoadingCallback() {

                            @Override
                            public void loading(int globleLoad) {
                            }
                        });

            } catch (Exception e) {
                // The outer catch covers errors from building the JSON and from the connection
                // itself, so the loading indicator is hidden in those cases too.
                handler.obtainMessage(CMT_INFO_FAIL).sendToTarget();
            }
        }
    }

    /**
     * Builds the add request body from the logged-in user, the order entity, the typed text, the
     * rating and paramsPath. Clearing paramsPath afterwards stops a later submit without photos
     * from resending an earlier upload result. If a put throws, the partly filled object is still
     * returned.
     */
    private JSONObject getJson() {
        JSONObject para = null;
        try {
            para = new JSONObject();
            para.put("uid", Globle.getInstance().getUserInfo().getId());
            para.put("pid",
                    entity.getPid().toString());
            para.put("juid", entity.getTag_id().toString());
            para.put("cont", etCont.getText().toString());
            para.put("imgs", paramsPath);// 图片url,多张用逗号分隔,
            /******************************************* 上传图片接口的响应里获取 ********************************************/
            para.put("title", entity.getTitle());
            para.put("ptype", Ptype);
            // The float rating is sent as is, so three and a half stars are sent as 3.5.
            para.put("give_score", ratingBar.getRating());
            para.put("yid", entity.getYid() + "");
            paramsPath = "";
            System.out.println("发布评价参数 == " + para.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return para;
    }

    /** 修改作品评价 */
    private JSONObject getJsonEdit() {
        // Carries the same fields as getJson. imgs is either the new upload response or, when no
        // photos are selected, the review's original cmtEntity.imgs.
        JSONObject para = null;
        try {
            para = new JSONObject();
            para.put("uid", Globle.getInstance().getUserInfo().getId());
            para.put("pid",
                    entity.getPid().toString());
            para.put("juid", entity.getTag_id().toString());
            para.put("cont", etCont.getText().toString());
            para.put("imgs", paramsPath);
            /******************************************* 上传图片接口的响应中获取 ********************************************/
            para.put("title", entity.getTitle());
            para.put("give_score", ratingBar.getRating());
            para.put("yid", entity.getYid() + "");// 预约ID
            para.put("ptype", Ptype);
            // Reset for the same reason as in getJson, so a later edit only sends an image value
            // set for that submit.
            paramsPath = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return para;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO:
                // A picker result only refreshes imgPathList; the grid is not notified here.
                imgPathList = getImagePath(); // 获取图片
                break;

            case TAKE_PICTURE:
                if (isLog)
                    System.out.println(" mCurrentPhotoPath =  " + mCurrentPhotoPath);
                // A cancelled camera result adds nothing.
                if (resultCode == RESULT_OK) { // 拍照最大9张
                    // At the nine-photo limit a new shot is dropped and nothing is shown.
                    if (Bimp.tempSelectBitmap.size() < number) {
                        String fileName = String
                                .valueOf(System.currentTimeMillis());
                        ImageItem takePhoto = new ImageItem();
                        // setPic(gv) is called twice: once for the bitmap saved under a timestamp
                        // name, whose returned path is what gets uploaded, and once for the bitmap
                        // shown in the grid.
                        fileName = FileUtils.saveBitmap(setPic(gv), fileName); // 上传缓存路径
                        takePhoto.setImagePath(fileName); // 上传图片路径
                        takePhoto.setBitmap(setPic(gv)); // 设置的图片（用于显示）
                        Bimp.tempSelectBitmap.add(takePhoto);
                        mAdapter.notifyDataSetChanged();
                        // Cleared so the next camera result cannot pick up this shot's path.
                        mCurrentPhotoPath = "";
                    }
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mAdapter.notifyDataSetChanged();
    }

}

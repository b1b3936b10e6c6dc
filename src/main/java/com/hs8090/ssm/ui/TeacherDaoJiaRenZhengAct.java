/*
 * Collects a technician's home-service certification form (name, phone, city, job, work years, age
 * and an optional photo) and submits it. Tapping the right action bar button validates the fields
 * in order. If a photo file exists, it is uploaded first through HSUplodClient, whose result
 * callback replaces mCurrentPhotoPath with the server's reply and then starts runMeiLi; otherwise
 * runMeiLi starts at once with an empty photo path. runMeiLi POSTs getPara's JSON as "pms" and
 * reports outcomes through BaseCofHandler. The city comes from CityListActivity (request 200) and
 * the photo from the gallery or camera results.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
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
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;
import com.hs8090.utils.InputMethodRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美丽到家认证
 */
public class TeacherDaoJiaRenZhengAct extends BaseCofm implements View.OnClickListener {
	private static final boolean isLog = true;
	private static final boolean isText = false;
	
	private EditText etName, etPhone,  etWorkYear,etAge;
	private TextView tvJob, tvCity;
	private ImageView imgPic;// 图片
	private InputMethodRelativeLayout inputLinearLay;// 视图最外层
	/**
	 * Job names from R.array.work_categroy, loaded in onCreate and offered by the job picker
	 * dialog.
	 */
	private String[] arr;// 职业类型

	/**
	 * Replaced with the logged-in user's id in initView.
	 */
	private String uid = "0";
	private String name="",phone="",job="",workYear="",age="";
	/**
	 * Always 1 here and sent as "utype".
	 */
	private int uTpye=1;
	private String city="";

	/**
	 * what 70: toast, copy the "array" object in msg.obj into the form fields and the photo, then
	 * close; what 71: failure toast.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 70:
				toastShort("您的申请已提交", true);
				if(isLog)System.out.println("(技师)我的->实名认证handler响应= "+msg.obj.toString() );
				
				if( msg.obj != null ){
					JSONObject j = (JSONObject) msg.obj;
					// Each value is appended to "" so that non-string fields can be shown as text.
					RenZhengEntity entity = new RenZhengEntity(j.optJSONObject("array"));
					if( entity != null ){
						etAge.setText(entity.getAge()+"");
						etName.setText(entity.getUname()+"");
						etPhone.setText(entity.getMob()+"");
						etWorkYear.setText(entity.getWork_years()+"");
						tvCity.setText(entity.getCity()+"");
						tvJob.setText(entity.getJob()+"");
						
						if( entity.getImg_url()!= null && !"".equals( entity.getImg_url()) ){
							Globle.imgLoad.displayImage(HttpUrls.base() + entity.getImg_url(),
									imgPic );
						}
					}
				}
				
				// The activity closes after the fields are filled.
				finish();
				break;
			case 71:
				toastShort("提交失败", true);
				break;
			}
		}
	};
	

	public int getLayoutId() {
		return R.layout.act_technician_certification;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		//确认发布
		if( isNetworkAvailable() ){
			// The profile city must be set before anything is submitted; otherwise a tip is shown
			// and nothing is sent.
			if(  Globle.getInstance().getUserInfo().getCity().equals("") ){
				toastShort( R.string.text_RenZhengWangShanTips, true);
				return;
			}
		
			// Copied into fields because getPara reads them later on the worker thread.
			name = etName.getText().toString();//姓名
			phone = etPhone.getText().toString();//手机
			city =  tvCity.getText().toString();
			job =  tvJob.getText().toString();
			workYear = etWorkYear.getText().toString();
			age= etAge.getText().toString();
			
			// Checks run in order and the first failure shows a toast and stops; the phone only
			// needs at least 11 characters, so a 10-character entry is rejected.
			if( name == null || "".equals( name ) ){
				toast( "请填写姓名", Toast.LENGTH_LONG, true);
			}else if( phone == null || "".equals( phone ) ){
				toast( "请填写手机", Toast.LENGTH_LONG, true);
			}else if( phone.length() < 11 ){
				toast( "手机格式不正确", Toast.LENGTH_LONG, true);
			}else if( city == null || "".equals( city ) ){
				toast( "请选择城市", Toast.LENGTH_LONG, true);
			}else if( job == null || "".equals( job ) ){
				toast( "请选择职业", Toast.LENGTH_LONG, true);
			}else if( workYear == null || "".equals( workYear ) ){
				toast( "请输入工作经验", Toast.LENGTH_LONG, true);
			}else if( age == null || "".equals( age ) ){
				toast( "请输入年龄", Toast.LENGTH_LONG, true);
			}else{
				List<String> path = new ArrayList<String>();
				// An existing photo is uploaded first, and the form is sent only from result()
				// once the upload finishes.
				if( !"".equals( mCurrentPhotoPath ) && FileUtils.fileIsExists( mCurrentPhotoPath ) ){
					path.add(mCurrentPhotoPath);
					//上传
					uplodClient = new HSUplodClient();
					uplodClient.listener = this;
					loading();
					uplodClient.uploadBigFileList(path, HttpUrls.upload_js());
				}else{
					loading();
					// No usable photo, so "img_url" is sent as an empty string.
					mCurrentPhotoPath = "";
					new Thread( runMeiLi ).start();
				}
			}
		}else{
			toastShort( "您的网络不给力噢...", true);
		}
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void switchImage(int index) {
		
	}

	@Override
	public void backClick(View v) {
	}
	
	@Override
	public void result(int flag, String json) {
		// A flag other than 1 posts failure 0 and sends nothing; on success the reply text becomes
		// the photo URL put into "img_url".
		if (flag != 1) { BaseCofHandler.obtainMessage(0).sendToTarget(); return; }
		mCurrentPhotoPath = json;
		new Thread( runMeiLi ).start();
	}

	/******************************************************* 初始化 ************************************************************************/
	/**
	 * 初始化
	 */
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setRightText(R.string.text_ok);
		setTitleMSG("美丽到家认证");
		
		uid = Globle.getInstance().getUserInfo().getId();
		etAge = (EditText) findViewById(R.id.et_age);//年龄
		etName = (EditText) findViewById(R.id.et_updata_name);//姓名
		etPhone = (EditText) findViewById(R.id.et_in_phones);//手机
		etWorkYear = (EditText) findViewById(R.id.et_year);//经验
		inputLinearLay = (InputMethodRelativeLayout) findViewById(R.id.inputLinearLay);
		
		tvCity = (TextView) findViewById(R.id.tv_city);// 选择城市
		tvJob = (TextView) findViewById(R.id.tv_worker);// 选择职业
		imgPic = (ImageView) findViewById(R.id.img_pic);// 图片
		/**初始化 弹窗选择图片**/
		InitPOP(isOnePic_YES);

		// Warns on entry about an empty profile city, the same condition that blocks submission.
		if( Globle.getInstance().getUserInfo() != null 
				&& Globle.getInstance().getUserInfo().getCity().equals("") ){
			toastShort( R.string.text_RenZhengWangShanTips, true);
		}
	}

	/**
	 * 初始化事件监听器
	 */
	private void initListener() {
		tvJob.setOnClickListener(this);// 职业
		imgPic.setOnClickListener(this);// 图片

		tvCity.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.tv_worker:
			getListDialog(arr, tvJob,"职业类型").show();
			break;
		case R.id.tv_city:
			Intent intent = new Intent( mContext , CityListActivity.class );
			startActivityForResult(intent, 200);
			break;
		case R.id.img_pic:
			// If the soft keyboard is showing, the toggle hides it so the popup at the bottom is
			// not covered.
			if(inputLinearLay.isDisplayInput){
				InputMethodManager  imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		
		/** 初始化 职业类型数组*/
		arr = getResources().getStringArray(R.array.work_categroy);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 200:
			if (data != null) {
				// CityListActivity returns the chosen name in the "city" extra.
				tvCity.setText( data.getStringExtra("city") );
				Log.v("city__FindjobSearchActivity", data.getStringExtra("city"));
			}
			break;
		case TAKE_PHOTO://相册
			// The first gallery path becomes the photo; setPic(imgPic) builds the bitmap shown in
			// the preview.
			if(getImagePath().size()>0){
				mCurrentPhotoPath = getImagePath().get(0);
				if( isLog )System.out.println("PHOTO 相册返回图片路径== "+mCurrentPhotoPath);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath( mCurrentPhotoPath );
				takePhoto.setBitmap(setPic( imgPic) );
				imgPic.setImageBitmap(takePhoto.getBitmap());
			}
			break;
		case TAKE_PICTURE:
			System.out.println(" mCurrentPhotoPath =  "+mCurrentPhotoPath);
			// A taken camera shot is saved under a millisecond-timestamp name. The shared
			// Bimp.tempSelectBitmap is then reset to hold only this image.
			if (resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() < 2) {
				String fileName = String.valueOf(System.currentTimeMillis());
				FileUtils.saveBitmap(setPic( imgPic), fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath( mCurrentPhotoPath );
				takePhoto.setBitmap(setPic( imgPic) );
				imgPic.setImageBitmap(takePhoto.getBitmap());
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the request body: the enterprise fields are sent blank and "is_more" is fixed at 1.
	 * Any exception is swallowed and the partly filled object is returned.
	 */
	private JSONObject getPara(){
		JSONObject jsonPara = new JSONObject();
		try {
			jsonPara.put("uid", uid);//申请人ID
			jsonPara.put("mob",phone);//申请人手机
			jsonPara.put("uname", name);//申请人名字
			jsonPara.put("utype",(uTpye));//申请人类型
			// Reads the job from tvJob directly; after onRightClick this equals the job field.
			jsonPara.put("job", tvJob.getText().toString() );//职业
			jsonPara.put("work_years",workYear );//从业经验
			jsonPara.put("cpname", "");//企业名称
			jsonPara.put("is_more",1);//是否有多家分店
			jsonPara.put("store_emps", "");//分店员工数量
			jsonPara.put("city", city );//城市
			jsonPara.put("years","" );//经营年限
			jsonPara.put("address", "");//企业地址
			jsonPara.put("age",age);//年龄
			jsonPara.put("img_url",mCurrentPhotoPath);//照片
		} catch (Exception e) {
		}
		return jsonPara;
	}
	
	Runnable runMeiLi = new Runnable() {
		@Override
		public void run() {
			Map<String,String> params = new HashMap<String,String>();
			try{
				params.put("pms", getPara().toString() );
				if( isLog )System.out.println(HttpUrls.auth_home() + " 实名参数Json ==  "+getPara().toString());
				
				HttpConnectionUtil.httpConnect( HttpUrls.auth_home(), params,
						HttpConnectionUtil.HttpMethod.POST,new HttpConnectionCallback() {
					@Override
					public void execute(String json) {
						if( isLog )System.out.println(HttpUrls.auth_home() + 
									" 美丽实名认证响应的Json ==  "+json);
						JSONObject resp = null;
						try {
							// Unparseable text leaves resp null, which is reported as failure 0.
							resp = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if( json == null || resp == null){
							BaseCofHandler.obtainMessage(0, "").sendToTarget();
						}else{
							JSONObject data = resp.optJSONObject("data");
							if( data == null ){
								BaseCofHandler.obtainMessage(0, "").sendToTarget();
							}else{
								// The codes 0, -1 and 1 are passed through to BaseCofHandler as
								// message codes; any other res value posts no message.
								int res = data.optInt("res");
								if( res == 0 ){
									BaseCofHandler.obtainMessage(0, "").sendToTarget();
								}else if( res == -1 ){
									BaseCofHandler.obtainMessage(-1, "").sendToTarget();
								}else if( res == 1 ){
									BaseCofHandler.obtainMessage(1, "").sendToTarget();
								}
							}
						}
					}
				}, new HttpLoadingCallback() {
					@Override
					public void loading(int currentCount) {
						
					}
				} );
			} catch (ClientProtocolException e) {
				// Transport failures post 0 to the base handler, the same as a failed response.
				BaseCofHandler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				BaseCofHandler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}
		}
	};
}

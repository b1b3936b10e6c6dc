/*
 * Collects a shop's certification details in a form and submits them as JSON. Tapping the right
 * action-bar button runs onRightClick, which reads every field into the instance fields, checks
 * them in a fixed order and stops at the first empty one with a toast. When all fields are filled
 * it either uploads the chosen photo first or submits straight away. The photo path is kept in the
 * inherited mCurrentPhotoPath: onActivityResult sets it from the album or camera, result()
 * replaces it with the upload's reply, and getPara writes it into img_url. Submission runs
 * RunAuthUpload on a new thread that reports to BaseCofHandler.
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
import com.hs8090.ssm.runnable.RunGetAuthInfo;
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

/*商铺个人信息更新界面*/


public class ShopInfoUpdataAct extends BaseCofm implements View.OnClickListener {
	private static final boolean isText = false;
	private static final boolean isLog = true;
	private InputMethodRelativeLayout inputLinearLay;

	private EditText etCpName,etUname,etPhone,
					 etYears,etAddress;
	private TextView tvIsLink,tvCity,tvShopSize;
	private ImageView imgFile;
	
    /**
     * Sent as utype by getPara; nothing in this class changes it from 2.
     */
    private int uTpye = 2;	
	/**
	 * Filled from the global user info in initView and again in onCreate, before any submit can
	 * read it.
	 */
	private String uid = "0";
	private String cpName = "";
	private String uname = "";
	private String phone = "";
	private String years = "";
	/**
	 * Derived from tvIsLink's text at submit time: "是" gives 1 and anything else gives 0, and it
	 * is sent as is_more.
	 */
	private int isLinkShop = 0;
	private String city = "";
	private String shopSize = "";
	private String address = "";
	
	/**
	 * Both arrays are loaded from resources in initView and supply the choices for the two list
	 * dialogs opened from onClick.
	 */
	private String[] arrShopSize;
	private String[] arrIsLink;

	/**
	 * Every message first hides the progress shown by loading(). SUCCESS fills the form from a
	 * RenZhengEntity, then shows the submitted toast and closes the activity. FAIL only shows a
	 * toast, and other codes are ignored. Messages come from the RunGetAuthInfo thread started in
	 * startHttpIsAuth.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case  RunGetAuthInfo.SUCCESS:
				System.out.println("(店铺)我的->实名认证响应= "+msg.obj.toString());
				
				if (msg.obj != null) {
					RenZhengEntity entit = new RenZhengEntity((JSONObject)msg.obj);
					if (entit != null) {
						etAddress.setText("" + entit.getAddress());
						etUname.setText("" + entit.getUname());	
						etPhone.setText("" + entit.getMob());
						etCpName.setText("" + entit.getCpname());
						etYears.setText("" + entit.getYears());
						tvCity.setText("" + entit.getCity());
						// Inverse of the mapping in onRightClick: is_more 1 shows "是" and any
						// other value shows "否".
						tvIsLink.setText(entit.getIs_more() == 1 ? "是" : "否") ;
						tvShopSize.setText("" + entit.getStore_emps());
					}
				}
				toastShort("您的申请已提交", true);
				finish();
				break;
			case  RunGetAuthInfo.FAIL:
				toastShort("提交失败", true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {	
		return R.layout.act_shop_certification;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		if (isNetworkAvailable()) {
			// Submission is blocked while the global user's city is empty; initView shows the same
			// tip on open.
			if (Globle.getInstance().getUserInfo().getCity().equals("")) {
				toastShort(R.string.text_RenZhengWangShanTips, true);
			}else {
				phone = etPhone.getText().toString();
				uname = etUname.getText().toString();
				cpName = etCpName.getText().toString();
				// For example, tvIsLink showing "否" gives 0, and so does an empty view, which is
				// why the empty check below tests the view's text rather than isLinkShop.
				isLinkShop = tvIsLink.getText().toString().equals("是") ? 1 : 0;
				shopSize =  tvShopSize.getText().toString();
				years = etYears.getText().toString();
				city = tvCity.getText().toString();
				address = etAddress.getText().toString();

				// Checks run in the order phone, name, chain, company name, shop size, years,
				// city, address. Only the first empty field gets a toast, and nothing is sent
				// until every check passes.
				if(phone == null || "".equals(phone)){
					toast("请输入手机号码", Toast.LENGTH_LONG,true);									
				}else if(uname == null || "".equals(uname)){
					toast("请输入名字", Toast.LENGTH_LONG,true);					
				}
				else if(tvIsLink.getText().toString().equals("")){
					toast("请选择是否连锁", Toast.LENGTH_LONG,true);					
				}
				else if(cpName == null || cpName.equals("")){
					toast("请输入机构名称", Toast.LENGTH_LONG,true);					
				}
				else if(shopSize == null || shopSize.equals("")){
					toast("请选择店铺规模", Toast.LENGTH_LONG,true);					
				}
				else if(years == null || "".equals(years)){
					toast("请输入经验年限", Toast.LENGTH_LONG,true);					
				}
				else if(city == null || "".equals(city)){
					toast("请选择城市", Toast.LENGTH_LONG,true);					
				}
				else if(address == null || "".equals(address)){
					toast("请输入地址", Toast.LENGTH_LONG,true);				
				} 
				else {
					List<String> path = new ArrayList<String>();
					// The photo is uploaded only when a path is set and the file still exists. The
					// submit then continues in result() once the upload reports back.
					if (!"".equals(mCurrentPhotoPath) && FileUtils.fileIsExists(mCurrentPhotoPath)) {
						path.add(mCurrentPhotoPath);
						uplodClient = new HSUplodClient();
						// Setting the listener to this makes result() the callback for this
						// upload.
						uplodClient.listener = this;
						loading();
						uplodClient.uploadBigFileList(path, HttpUrls.upload_js());				
					}else {
						// Cleared so that getPara sends an empty img_url instead of a path to a
						// file that is not there.
						mCurrentPhotoPath = "";
						loading();
						// getPara runs here on the UI thread, so the JSON is built from the values
						// just read before the worker thread starts.
						Thread thread = new Thread(new RunAuthUpload(getPara(),BaseCofHandler));
						thread.start();
					}
				}
			}
		}else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        initView();
        initListener();
        uid = Globle.getInstance().getUserInfo().getId();
    	// Any submit reassigns phone from etPhone in onRightClick before getPara runs, so this
    	// account value never reaches the request.
    	phone = Globle.getInstance().getUserInfo().getAcc();
	}
		
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setRightText("提交");
		
		setTitleMSG(R.string.text_shop_cof);
		
		uid = Globle.getInstance().getUserInfo().getId();

		etCpName = (EditText) findViewById(R.id.et_updata_name);
		etUname  = (EditText) findViewById(R.id.et_updata_name2);	
		etPhone  = (EditText) findViewById(R.id.et_in_phones);
		etYears  = (EditText) findViewById(R.id.et_in_year);
		etAddress= (EditText) findViewById(R.id.et_address);
		
		inputLinearLay = (InputMethodRelativeLayout)findViewById(R.id.inputLinearLay);

		tvIsLink = (TextView) findViewById(R.id.tv_link);
		tvCity   = (TextView) findViewById(R.id.tv_city);
		tvShopSize=(TextView) findViewById(R.id.tv_shopSize);
		imgFile  = (ImageView)findViewById(R.id.img_pic);
		
		arrShopSize = getResources().getStringArray(R.array.shop_Size);
		arrIsLink   = getResources().getStringArray(R.array.shop_isLink);
		InitPOP(isOnePic_YES);
		
		
		//当前用户城市信息为空时给出提示
		if (Globle.getInstance().getUserInfo() != null) {
			if (Globle.getInstance().getUserInfo().getCity().equals("")) {
				toastShort(R.string.text_RenZhengWangShanTips, true);
			}
		}
	}

	
	private void initListener() {
		tvIsLink.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvShopSize.setOnClickListener(this);
		imgFile.setOnClickListener(this);
	}

	@Override
	public void confRsult(Message msg) {
		
	}

	@Override
	public void switchImage(int index) {
		
	}

	@Override
	public void backClick(View view) {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_link:
			
			// onRightClick later reads tvIsLink's text, so the choice made in this dialog reaches
			// the request only through that view.
			getListDialog(arrIsLink, tvIsLink, "是否连锁").show();

			break;
			
		case R.id.tv_city:
			
			Intent intent=new Intent(mContext, CityListActivity.class);
			// Request code 200 matches case 200 in onActivityResult, which copies the "city" extra
			// into tvCity.
			startActivityForResult(intent, 200);
			
			break;
			
		case R.id.tv_shopSize:	
			getListDialog(arrShopSize, tvShopSize,"店铺规模").show();
			break;
			
		case R.id.img_pic:	
			// toggleSoftInput flips the keyboard's state, so it is called only while the layout
			// reports the keyboard as shown; otherwise it would open the keyboard behind the
			// popup.
			if (inputLinearLay.isDisplayInput) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
			}
			pop.showAtLocation(view, Gravity.BOTTOM, 0,0);

			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The city branch relies only on data being non-null. The album branch acts whenever its
		 // code arrives, the camera branch only on RESULT_OK.
		 switch (requestCode) { 
		 //  城市选择返回
		 case 200:			 
			 if (data != null) {
				 tvCity.setText(data.getStringExtra("city"));
				 Log.v("city__FindjobSearchActivity", data.getStringExtra("city"));
			 }
			 break;
		 //  相册选图返回
		 case TAKE_PHOTO:
			 System.out.println("PHOTO 相册返回图片 ");
			
			 if (getImagePath().size() > 0) {					
					// Only the first returned path is used, and it becomes the photo that
					// onRightClick uploads.
					mCurrentPhotoPath = (String) getImagePath().get(0);
					System.out.println("PHOTO 相册返回图片路径== "+mCurrentPhotoPath);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(mCurrentPhotoPath);
					takePhoto.setBitmap(setPic(imgFile));
					imgFile.setImageBitmap(takePhoto.getBitmap());
				}
			
			 break;
		 //  拍照返回
		 case TAKE_PICTURE:	 
				System.out.println("相机 mCurrentPhotoPath =  "+mCurrentPhotoPath);
				
				// After this step tempSelectBitmap holds at most one item, because the new photo
				// replaces whatever was there. A cancelled camera changes nothing.
				if (resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() < 2) {			
					
					// The current time in milliseconds is used as a unique name for the saved
					// bitmap. The ImageItem below still records mCurrentPhotoPath, not this file
					// name.
					String fileName = String.valueOf(System.currentTimeMillis());				
					FileUtils.saveBitmap(setPic(imgFile), fileName);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(mCurrentPhotoPath);
					takePhoto.setBitmap(setPic(imgFile));
					imgFile.setImageBitmap(takePhoto.getBitmap());
					Bimp.tempSelectBitmap.clear();
					Bimp.tempSelectBitmap.add(takePhoto);				
									
				}
				break;
			default:
				break;
		 }
	}		
	
	//封装提交的数据
	private JSONObject getPara(){
		JSONObject jsonPara = new JSONObject();
		try {
			jsonPara.put("uid", uid);
			jsonPara.put("utype", uTpye);
			jsonPara.put("mob", phone);
			jsonPara.put("uname", uname);
			jsonPara.put("job", "");
			jsonPara.put("work_years", "");
			jsonPara.put("cpname", cpName);
			jsonPara.put("is_more", isLinkShop);
			jsonPara.put("store_emps", shopSize);
			jsonPara.put("city", city);
			jsonPara.put("years", years);
			jsonPara.put("address", address);
			jsonPara.put("age", "0");
			jsonPara.put("img_url", mCurrentPhotoPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonPara;
	}

	@Override
	public void result(int flag, String result) {
		// Upload callback: a failed upload ends as a failed application; otherwise the returned
		// string becomes img_url and the form is submitted on a new thread.
		if (flag != 1) { BaseCofHandler.obtainMessage(0).sendToTarget(); return; }
		// The reply replaces the local file path, so getPara now sends it as img_url.
		mCurrentPhotoPath = result;
		Thread thread = new Thread(new RunAuthUpload(getPara(), BaseCofHandler));
		thread.start();
	}

	//获取实名认证信息
	private void startHttpIsAuth() {
		if (isNetworkAvailable()) {	
			loading();
			Thread thread = new Thread(new RunGetAuthInfo(handler, HttpUrls.my_auth()));
			thread.start();
		}else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG,true);
		}
	}
}

/*
 * Displays a shop's existing certification and offers a way into the edit form. At the end of
 * initView it requests the saved record with RunGetAuthInfo, and the handler copies the fields
 * into the views and loads the stored image. Only tvOk gets a click listener; tapping it opens
 * ShopInfoUpdataAct and closes this screen. The right action-bar button has empty text and
 * onRightClick does nothing.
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

/*商铺已实名认证信息界面*/


public class ShopInfoUpdataREAct extends BaseCofm implements View.OnClickListener {
	private static final boolean isText = false;
	private static final boolean isLog = true;

	private EditText etCpName,etUname,etPhone,
					 etYears,etAddress;
	private TextView tvIsLink,tvCity,tvShopSize,
					  tvOk;
	private ImageView imgFile;
	
    private int uTpye = 2;	
	private String uid = "0";
	private String cpName = "";
	private String uname = "";
	private String phone = "";
	private String years = "";
	private int isLinkShop = 0;
	private String city = "";
	private String shopSize = "";
	private String address = "";
	
	private String[] arrShopSize;
	private String[] arrIsLink;
	
	/**
	 * Holds the runnable most recently started by result().
	 */
	private RunAuthUpload runnAuth;
		
	/**
	 * Only result() writes to this object, adding img_url just before the object is submitted.
	 */
	JSONObject jsonPara = new JSONObject();
	
	/**
	 * Every message hides the progress first, but only SUCCESS is handled. The form is filled and
	 * the activity stays open, unlike the handler in ShopInfoUpdataAct.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case  RunGetAuthInfo.SUCCESS:
				System.out.println("(店铺)我的->实名认证响应= "+msg.obj.toString());
				
				if (msg.obj != null) {
					JSONObject j = (JSONObject) msg.obj;
					RenZhengEntity entit = new RenZhengEntity(j);
					if (entit != null) {
						etAddress.setText("" + entit.getAddress());
						etUname.setText("" + entit.getUname());	
						etPhone.setText("" + entit.getMob());
						etCpName.setText("" + entit.getCpname());
						etYears.setText("" + entit.getYears());
						tvCity.setText("" + entit.getCity());
						// is_more 1 shows "是" and any other value shows "否".
						tvIsLink.setText(entit.getIs_more() == 1 ? "是" : "否") ;
						tvShopSize.setText("" + entit.getStore_emps());
						
						// The image is loaded only for a non-empty img_url. The stored value is
						// relative and is appended to the server base.
						if (entit.getImg_url() != null && !"".equals(entit.getImg_url())) {
							 Globle.imgLoad.displayImage(HttpUrls.base()+entit.getImg_url(), imgFile);
						}

					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public int getLayoutId() {	
		return R.layout.act_shop_certification_re;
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
	}
		
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		// The right button shows no text, which matches the empty onRightClick.
		setRightText("");
		
		setTitleMSG("已实名认证");
		
		uid = Globle.getInstance().getUserInfo().getId();

		etCpName = (EditText) findViewById(R.id.et_updata_name);
		etUname  = (EditText) findViewById(R.id.et_updata_name2);	
		etPhone  = (EditText) findViewById(R.id.et_in_phones);
		etYears  = (EditText) findViewById(R.id.et_in_year);
		etAddress= (EditText) findViewById(R.id.et_address);
		
		tvOk     = (TextView) findViewById(R.id.tv_ok);
		tvIsLink = (TextView) findViewById(R.id.tv_link);
		tvCity   = (TextView) findViewById(R.id.tv_city);
		tvShopSize=(TextView) findViewById(R.id.tv_shopSize);
		imgFile  = (ImageView)findViewById(R.id.img_pic);
		
		arrShopSize = getResources().getStringArray(R.array.shop_Size);
		arrIsLink   = getResources().getStringArray(R.array.shop_isLink);
		InitPOP(isOnePic_YES);
		
		// Called last so that every view is already bound before the handler can write the
		// response into it.
		startHttpIsAuth();	
	}

	
	private void initListener() {
		// This is the only registration, so tvOk is the one view here that dispatches into
		// onClick.
		tvOk.setOnClickListener(this);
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
		
		case R.id.tv_ok:
			
			// The current screen is finished after starting the form, so pressing back from the
			// form does not return here.
			Intent goRenZheng=new Intent(mContext, ShopInfoUpdataAct.class);
			startActivity(goRenZheng);
			finish();
			
			break;
			
		case R.id.tv_link:		
			getListDialog(arrIsLink, tvIsLink, "是否连锁").show();
			break;
			
		case R.id.tv_city:
			Intent intent=new Intent(mContext, CityListActivity.class);
			startActivityForResult(intent, 200);
			break;
			
		case R.id.tv_shopSize:	
			getListDialog(arrShopSize, tvShopSize,"店铺规模").show();
			break;
			
		case R.id.img_pic:
			pop.showAtLocation(view, Gravity.BOTTOM, 0,0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
	

	@Override
	public void result(int flag, String result) {
		// The returned string is stored as img_url in jsonPara, which RunAuthUpload then sends on
		// a new thread that reports to BaseCofHandler.
		mCurrentPhotoPath = result;
		try {
			jsonPara.put("img_url", mCurrentPhotoPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		runnAuth = new RunAuthUpload(jsonPara,BaseCofHandler);
		new Thread(runnAuth).start();
	}
	
	//获取实名认证信息
	private void startHttpIsAuth() {
		// loading() here is paired with hideProgress() at the top of handler, which receives the
		// RunGetAuthInfo result.
		if (isNetworkAvailable()) {	
			loading();
			Thread thread = new Thread(new RunGetAuthInfo(handler, HttpUrls.my_auth()));
			thread.start();
		}else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG,true);
		}
	}
}

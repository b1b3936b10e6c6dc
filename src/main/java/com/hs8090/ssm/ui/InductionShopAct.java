/*
 * Lets the signed-in user join a store by entering a store id, or leave the store they are in, and
 * shows the current store name and address. On create it shows the store fields cached in Globle's
 * user info and, if online, re-runs the login request with the saved account so the 201 reply
 * refreshes them. The OK button and the leave image open dialogs whose confirmation comes back
 * through confRsult. That starts RuJobReq or RuJobLeave on a new thread. Each posts its outcome to
 * handler, which updates the views and Globle's user info on the main thread.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.LoginMobPwdEntity;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpConnectionUtil.HttpMethod;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InductionShopAct extends BaseDialogAct implements OnClickListener {
	
	TextView tvStoreAddr,tvStoreName;
	ImageView img;
	TextView tvOk;
	
	
	/**
	 * Request codes handed to the dialog helpers and matched in confRsult to tell which dialog was
	 * confirmed: the store-id entry or the leave confirmation.
	 */
	private final static int EDITTEXT =59;
	private final static int LEAVE_OK =61;
	private static final boolean isLog = true;
	/**
	 * Written on the UI thread in confRsult just before the RuJobReq thread starts, so that thread
	 * sees the entered id; stays empty until an id is confirmed.
	 */
	private String shopID = "";
	@Override
	public int getLayoutId() {
		return R.layout.induction_shop_act;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		
	}

	@Override
	public void confRsult(Message msg) {
		switch(msg.what){
		case EDITTEXT:
			// The entry dialog delivers the typed store id as a String in msg.obj.
			shopID = (String)msg.obj;
			startJobReq();
			break;
		case LEAVE_OK:
			startJobLeave();
			break;
		}
	}
	
	

	@Override
	public void switchImage(int index) {

	}

	@Override
	public void backClick(View view) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_ok:
			// A store id of "0" or empty means the user is in no store, so OK offers the join
			// entry; otherwise the user must confirm leaving first.
			if("0".equals(Globle.getInstance().getUserInfo().getStore_id())||"".equals(Globle.getInstance().getUserInfo().getStore_id())){
				confimDialogEdit(mContext, "确认", "取消", EDITTEXT,0);
			}else{
				confimDialog(mContext, "是", "取消", "提示", "您没有离职,是否离职?", LEAVE_OK);
			}
			break;
		case R.id.img_LiZhi://离职
			// Leaving is refused with a toast when there is no store to leave, using the same "0"
			// or empty rule as the OK button.
			if("0".equals(Globle.getInstance().getUserInfo().getStore_id())||"".equals(Globle.getInstance().getUserInfo().getStore_id())){
				toastShort("您还没有入驻店铺", true);
			}else{
					confimDialog(mContext, "是", "取消", "提示", "您确认要离职?", LEAVE_OK);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("入驻店铺");
		img = (ImageView)findViewById(R.id.img_LiZhi);
		tvOk = (TextView)findViewById(R.id.tv_ok);
		tvStoreAddr = (TextView)findViewById(R.id.tv_shop_address);
		tvStoreName = (TextView)findViewById(R.id.tv_shop_name);
		
		img.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		
		
		// Both the cached display and the login refresh are skipped when no user info is loaded.
		if(Globle.getInstance().getUserInfo() != null){
			//取出本地店铺信息
		if(Globle.getInstance().getUserInfo().getStore_addr() != null && !"".equals(Globle.getInstance().getUserInfo().getStore_addr())){
			this.tvStoreAddr.setText(Globle.getInstance().getUserInfo().getStore_addr()+"");
		}
		if(Globle.getInstance().getUserInfo().getStore_name() != null && !"".equals(Globle.getInstance().getUserInfo().getStore_name())){
			this.tvStoreName.setText(Globle.getInstance().getUserInfo().getStore_name()+"");
		}
		
		// startLogin sends 201 only after it has stored the new user in Globle, so case 201 below
		// reads fresh store fields. A failed login sends 200, which here falls to default and only
		// hides the progress.
		if(isNetworkAvailable()){
			loading();
			LoginActivity.startLogin(mContext, LoginMobPwdEntity.getMobPwdEntity(mContext).getAcc(),
					LoginMobPwdEntity.getMobPwdEntity(mContext).getMd5pwd(), handler);
		}
		
	}
	}
	
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the loading shown by any request is cleared whatever the
			// outcome.
			hideProgress();
			if(isLog)System.out.println(" msg = "+msg.obj);
			switch (msg.what) {
			case 201:
				if(Globle.getInstance().getUserInfo().getStore_addr() != null && !"".equals(Globle.getInstance().getUserInfo().getStore_addr())){
					InductionShopAct.this.tvStoreAddr.setText(Globle.getInstance().getUserInfo().getStore_addr()+"");
				}
				if(Globle.getInstance().getUserInfo().getStore_name() != null && !"".equals(Globle.getInstance().getUserInfo().getStore_name())){
					InductionShopAct.this.tvStoreName.setText(Globle.getInstance().getUserInfo().getStore_name()+"");
				}
				
				break;
			case 0:
				// obj is the server's res when it is not 1, or 5 when the reply could not be
				// parsed or the request threw. For example, -1 shows "already applied today",
				// while 5 or 0 shows the generic failure.
				int resTrue1 = (Integer)msg.obj;
				if(resTrue1 == -1){
					toast("今日已申请",Toast.LENGTH_LONG,true);
				}else{
					toast("入职失败",Toast.LENGTH_LONG,true);
				}
				break;
			// A successful application closes the screen at once.
			case 1:
				toast("成功发送入职申请",Toast.LENGTH_LONG,true);
				InductionShopAct.this.finish();
				break;
			// Clears the labels and the store fields in Globle. With store id now "", the next OK
			// tap takes the join branch.
			case 11:
				
				InductionShopAct.this.tvStoreAddr.setText("");
				InductionShopAct.this.tvStoreName.setText("");
				
				Globle.getInstance().getUserInfo().setStore_addr("");
				Globle.getInstance().getUserInfo().setStore_name("");
				Globle.getInstance().getUserInfo().setStore_id("");
				
				toast("离职成功",Toast.LENGTH_LONG,true);
				break;
			case 12:
				toast("离职失败",Toast.LENGTH_LONG,true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 入驻请求
	 */
	private void startJobReq(){
		// The network check comes before loading(), so no progress indicator is left showing when
		// offline.
		if(isNetworkAvailable()){
			loading();
			new Thread(new RuJobReq()).start();
		}else{
			toast("您的网络不给力噢...",Toast.LENGTH_LONG,true);
		}
		
	}
	
	
	/**
	 * 离职请求
	 */
	private void startJobLeave(){
		if(isNetworkAvailable()){
			loading();
			new Thread(new RuJobLeave()).start();
		}else{
			toast("您的网络不给力噢...",Toast.LENGTH_LONG,true);
		}
		
	}
	
	/**
	 * Posts {"uid": id} as the pms form field to job_del. A res of 1 sends 11. Any other res sends
	 * 12 carrying that res, and a parse error or other exception sends 12 with 5.
	 */
	class RuJobLeave implements Runnable{
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				
				params.put("pms", j.toString());
				System.out.println(HttpUrls.job_del()+"员工离职params = "+j.toString());
				HttpConnectionUtil.httpConnect(
						HttpUrls.job_del(),// 网络连接地址 
						params, // 参数  
						HttpMethod.POST, // 网络连接方式  
						new HttpConnectionCallback() {  
							@Override  
							public void execute(String response) { // 网络连接成功调用的方法  
								System.out.println("员工离职响应 = "+response+"");
								int res;
								try {
									res = new JSONObject(response).optJSONObject("data").optInt("res");
									if(res != 1){
										handler.obtainMessage(12, res).sendToTarget();
									}else{
										handler.obtainMessage(11).sendToTarget();
									}
								} catch (JSONException e) {
									handler.obtainMessage(12, 5).sendToTarget();
									e.printStackTrace();
								}
								
							}  
						}, new HttpLoadingCallback() {
							
							@Override
							public void loading(int progress) {  
								
							}  
							
						});
			} catch (Exception e) {
				handler.obtainMessage(12, 5).sendToTarget();
				e.printStackTrace();
			}
		}
	}
		
	
	/**
	 * Posts {"uid": id, "store_id": shopID} to job_req. A res of 1 sends 1. Any other res sends 0
	 * carrying that res, and a parse error or other exception sends 0 with 5.
	 */
	class RuJobReq implements Runnable{
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("store_id", shopID);
				params.put("pms", j.toString());
				HttpConnectionUtil.httpConnect(
						HttpUrls.job_req(),// 网络连接地址 
						params, // 参数  
						HttpMethod.POST, // 网络连接方式  
						new HttpConnectionCallback() {  
							@Override  
							public void execute(String response) { // 网络连接成功调用的方法  
								System.out.println("员工入驻店铺响应 = "+response+"");
								int res;
								try {
									res = new JSONObject(response).optJSONObject("data").optInt("res");
									if(res != 1){
										handler.obtainMessage(0, res).sendToTarget();
									}else{
										handler.obtainMessage(1).sendToTarget();
									}
								} catch (JSONException e) {
									handler.obtainMessage(0, 5).sendToTarget();
									e.printStackTrace();
								}
								
							}  
						}, new HttpLoadingCallback() {
							
							@Override
							public void loading(int progress) {  
								
							}  
							
						});
			} catch (Exception e) {
				handler.obtainMessage(0, 5).sendToTarget();
				e.printStackTrace();
			}
		}
	}
	

}

/*
 * Shows one sale item's details fetched from the server. onCreate reads the item id and list
 * position from the intent, finds the views, and starts a worker thread that POSTs {"pro_id": id}
 * as the form field "pms". The response callback runs on that worker thread, stores the parsed
 * entity in detailEntity and posts message 1 to handler. On the UI thread, handler then fills the
 * header, price, deadline, address and star views through initMyHeadData. Message 0 reports a
 * failure. The share, like, mark and booking actions all read the same detailEntity and proId; the
 * share action falls back to empty values while the details are not loaded.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.WorksDetailEntity;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.TimeTransfer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖详情
 */
public class TeMaiDetailAct extends BaseDialogAct implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = TeMaiDetailAct.class.getName();
	private static final boolean isLog = true;
	private static final boolean isText = false;
	/**
	 * Extra key under which detailEntity is handed to PublishAppointmentAct; its value is
	 * WorksDetailAct's class name, not this class's.
	 */
	public static final String INTENT_KEY = ( WorksDetailAct.class.getName() );

	private TextView tvUpNum;
	private TextView tvNowPrice,tvOldPrice,tvName,tvTitle,tvMyCont,tvAddress,tvEndDate; 
	private LinearLayout layoutLV;
	private CircleImageView imgMyHead;//头像

	private String proId;
	/**
	 * List position from the "position" extra, default 0; it is passed unchanged to setLikedUp and
	 * setMark.
	 */
	private int pos=0;
	
	/**
	 * Written on the network thread before message 1 is posted, and read on the UI thread.
	 */
	private WorksDetailEntity detailEntity;//数据
	
	@Override
	public int getLayoutId() {
		return R.layout.act_temai_detail;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		// Before the details arrive, share opens with an empty title, image, text and link.
		if( detailEntity == null ){
			HSUtils.showShared(mContext,"", "", "", "");
			return;
		}
		
		String ids = detailEntity.getImgs_s();
		// imgs_s is a comma-separated list, and only its first entry is used as the share image,
		// e.g. "a.jpg,b.jpg" gives "a.jpg".
		String[] arr = ids.split(",");
		if( arr.length > 0 ){
			HSUtils.showShared(mContext,
					detailEntity.getTitle(),
					arr[0],
					detailEntity.getCont(),
					HttpUrls.webIndex()
					);
		}else{
			HSUtils.showShared(mContext,
					detailEntity.getTitle(),
					"",
					detailEntity.getCont(),
					HttpUrls.webIndex()
					);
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

	/******************************************************* 接口回调 ************************************************************************/
	/**
	 * handler 回调
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 0:
				toastShort("您的网络不给力噢...", true);
				break;
			case 1:
				initMyHeadData();
				break;

			default:
				break;
			}
		}
	};

	/******************************************************* 初始化 ************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Item id from the "WorksListAct_k" extra; a missing or empty id closes the activity.
		proId = getIntent().getStringExtra("WorksListAct_k");
		pos = getIntent().getIntExtra("position", 0);
		
		if( proId == null || "".equals(proId) ){
			finish();
		}
		
		// Views must be found before listeners are attached and before the response can be
		// rendered.
		initView();
		initListener();
		
		startHttpResult();//开始网络请求
	}

	/**
	 * 初始化
	 */
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("特卖详情");
		setLeftDarw( R.drawable.actionbar_back);
		setRightDarw( R.drawable.n1_icon);
		initMyDialog();

		tvUpNum = (TextView) findViewById(R.id.textView1);
		imgMyHead = (CircleImageView) findViewById(R.id.img_head);
		tvNowPrice = (TextView) findViewById(R.id.tv_nowPrice);
		tvOldPrice = (TextView) findViewById(R.id.tv_oldPrice);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMyCont = (TextView) findViewById(R.id.tv_cont);
		layoutLV = (LinearLayout) findViewById(R.id.layout_imgs);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddress.setVisibility(View.VISIBLE);
		tvEndDate = (TextView) findViewById(R.id.tv_end_date);
		tvEndDate.setVisibility(View.VISIBLE);
		
		lv0 = (ImageView) findViewById(R.id.img0);
		lv1 = (ImageView) findViewById(R.id.img1);
		lv2 = (ImageView) findViewById(R.id.img2);
		lv3 = (ImageView) findViewById(R.id.img3);
		lv4 = (ImageView) findViewById(R.id.img4);
		
		// detailEntity is still null here, so nothing is drawn; the handler calls this again after
		// loading.
		initMyHeadData();
	}
	/**
	 * Five star images whose visibility follows the item's score.
	 */
	ImageView lv0,lv1,lv2,lv3,lv4;
	
	private void initListener() {
		((CompoundButton) findViewById(R.id.checkbox0)).setOnCheckedChangeListener(this);
		((CompoundButton) findViewById(R.id.checkbox1)).setOnCheckedChangeListener(this);
		findViewById(R.id.tv_0).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_0:
			Intent goPublish = new Intent(mContext,PublishAppointmentAct.class);
			goPublish.putExtra(INTENT_KEY, detailEntity);
			startActivity(goPublish);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch ( buttonView.getId() ) {
		case R.id.checkbox0:
			// Only checking acts: the box is disabled at once so the like is sent once and cannot
			// be undone from here; tvUpNum and pos go to the base class.
			if ( buttonView.isChecked() ) {
				buttonView.setEnabled(false);
				super.setLikedUp( proId, 0,tvUpNum, pos);
			}
			break;
		case R.id.checkbox1:
			// Same one-shot pattern for the mark (favourite) action.
			if ( buttonView.isChecked() ) {
				buttonView.setEnabled(false);
				super.setMark( proId, 0,pos);
			}
			break;
			
		
		}
	}
	
	/**
	 * 拼json
	 * @return
	 */
	private JSONObject getJsonPara(){
		JSONObject j = new JSONObject();
		try {
			j.put( "pro_id", proId );
		} catch (JSONException e) {
			Log.w(TAG, " getJsonPara()->JSONException ");
			e.printStackTrace();
		}
		return j;
	}
	
	/**
	 * 获取详情
	 */
	private void startHttpResult(){
		// The loading dialog is shown before the thread starts and is hidden by the handler on
		// either message; when offline no request is made.
		if( isNetworkAvailable() ){
			loading();
			new Thread( new RunGetWorksDetail() ).start();
		}else{
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}
	
	/**
	 * 获取json网络数据
	 *
	 */
	private class RunGetWorksDetail implements Runnable{
		@Override
		public void run() {
			Map<String,String> params = new HashMap<String,String>();
			params.put("pms", getJsonPara().toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.temai_detail(),
						params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String json) {
								int len = json.length();
								if( isLog )System.out.println("特卖详情响应 json0== "+ json);
								
								try {
									JSONObject rootj = new JSONObject( json );
									JSONObject j = rootj.optJSONObject("data");
									// A response without a "data" object is treated as res 0, i.e.
									// failure.
									int res = j != null ? j.optInt("res") : 0;
									// Only res == 1 counts as success. Any other value, a missing
									// data object or a parse error posts 0.
									if( res == 1){
										// The item itself sits in data.array and is parsed into
										// the shared entity before the UI is notified.
										JSONObject array = j.optJSONObject("array");
										detailEntity = new WorksDetailEntity(array);
										handler.obtainMessage(res).sendToTarget();
									}else{
										handler.obtainMessage( 0).sendToTarget();
									}
								} catch (JSONException e) {
									handler.obtainMessage( 0).sendToTarget();
									e.printStackTrace();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int currentCount) {
							}
						});
			} catch (ClientProtocolException e) {
				// Protocol and I/O failures also post 0, so the loading dialog is always
				// dismissed.
				handler.obtainMessage( 0).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage( 0).sendToTarget();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 顶部内容
	 */
	private void initMyHeadData(){
		if( detailEntity != null ){
			// A placeholder is set first, then the loader fetches base URL plus the relative head
			// path with the head display options.
			if( detailEntity.getHead_img() != null && !"".equals( detailEntity.getHead_img() ) ){
				imgMyHead.setImageResource(R.drawable.k6_icon);
		  		Globle.imgLoad.displayImage(HttpUrls.base() + detailEntity.getHead_img(),
		  				imgMyHead, Globle.dioHead);
			}
			
			HSUtils.setImg_9(mContext,detailEntity.getImgs_s(), detailEntity.getImgs(),this);
			if( detailEntity.getUser_name() != null )
				tvName.setText(detailEntity.getUser_name());
			
			if( detailEntity.getTitle() != null )
				tvTitle.setText(detailEntity.getTitle());
			if( detailEntity.getCont() != null )
				tvMyCont.setText(detailEntity.getCont());
			if( detailEntity.getEnd_date() != null ){
				//判断是否截止
		        if( TimeTransfer.isEndDate( detailEntity.getEnd_date() ) ){
		        	tvEndDate.setText(" 已截止 ");
				}else{
					tvEndDate.setText(" 截止日期 : "+detailEntity.getEnd_date());
				}
			}

			// A non-empty address is shown and, like the avatar below, passed with the poster's
			// uid to HSUtils.goHome.
			if( detailEntity.getAddr() != null && !"".equals( detailEntity.getAddr() ) ){
				tvAddress.setText( detailEntity.getAddr() + "");
				
				HSUtils.goHome(tvAddress,mContext,2,detailEntity.getUid());
			}else{
				tvAddress.setText("未提供详细地址");
			}

			
			// Appending "" turns the price values into text for setText.
			tvNowPrice.setText(detailEntity.getPrice()+"");
			tvOldPrice.setText(detailEntity.getPrice_old()+"");;
			
			HSUtils.setScoreImageVis(detailEntity.getScore(), lv0,lv1,lv2,lv3,lv4);
			
			HSUtils.goHome(imgMyHead,mContext,2,detailEntity.getUid());
		}
	}
	
}

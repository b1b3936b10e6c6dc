/*
 * Shows a technician's home page in a chain of steps. The intent extras are read, then RunUserHome
 * (type 1) fetches the profile. Its what-160 reply fills the header and then starts
 * RunGetMYWorkList. That worker posts a JSON request carrying uid, offset and a page size of 6,
 * rebuilds mList from the reply, and signals RESP_WORK_SUCCESS. The handler then gives mList to
 * the grid adapter. The right action-bar text sends a follow request on the same handler, and grid
 * clicks open a work's detail by its id.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.MyAdapter;
import com.hs8090.ssm.entity.HomeUserEntity;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.runnable.RunRefadd;
import com.hs8090.ssm.runnable.RunUserHome;
import com.hs8090.ssm.utils.StatuConstant;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师主页
 * 
 */
public class HomeTeacherAct extends BaseDialogAct implements View.OnClickListener,AdapterView.OnItemClickListener {
	private String tag_uid;
	private String nickName;
	private int score;
	private TextView tvComNum;
	private TextView tvUpNum;
	private TextView tvStoreName;
	private String headImg;
	private ImageView imgHead;
	private int upNum;
	private int comNum;
	private TextView tvName;
	private String storeName ;
	private ImageView lv0;
	private ImageView lv1;
	private ImageView lv2;
	private ImageView lv3;
	private ImageView lv4;
	private ViewGroup layPhoto;
	private ViewGroup layPriceList;
	private ViewGroup layWorkList;
	private NoScrollGridView gv;
	private List<WorksEntity> mList;
	private GvAdapter mGvAdapter;
	private static final String TAG = HomeTeacherAct.class.getName();
	/**
	 * After each load this becomes the number of works in the reply, not a running total, and it
	 * is sent as the next request's offset.
	 */
	private int offset = 0;// 作品列表起始位置
	private static final int pageSize = 6;
	/**
	 * No handler case matches this code, so a failed works load only hides the progress.
	 */
	private static final int RESP_WORK_FAIL=653;
	private static final int RESP_WORK_SUCCESS=654;
	private int screenW;
	private int screenH;
	@Override
	public int getLayoutId() {
		return R.layout.act_home_teacher;
	}
	@Override
	public void confRsult(Message msg) {
	}
	@Override
	public void onLeftClick() {
		finish();
	}
	@Override
	public void switchImage(int index) {
	}
	@Override
	public void backClick(View view) {
	}
	@Override
	public void onRightClick() {
		if(isLoginTips()){
			if(tag_uid.equals(Globle.getInstance().getUserInfo().getId())){
				toastShort("您不能关注自己", true);
			}else{
				startHttpRef();
			}
		}	
	}
	 @Override
		public void onClick(View arg0) {
		 switch(arg0.getId()){
		 case R.id.lay_photo:
			 Intent intent3=new Intent(mContext, OtherPhotoAct.class);
			 intent3.putExtra("user_id", tag_uid);
			 startActivity(intent3);
			 break;
		 case R.id.lay_price_table:
			 Intent goJiaMuBiao=new Intent(mContext, PriceDisplayListAct.class);
			 goJiaMuBiao.putExtra("user_id", tag_uid);
			 startActivity(goJiaMuBiao);
			 break;
		 case R.id.lay_works_list:
			 Intent goMyWorkList=new Intent(mContext,MyZuoPinListAct.class);
			 goMyWorkList.putExtra("my_order", 0);
			 goMyWorkList.putExtra("user_id", tag_uid);
			 goMyWorkList.putExtra("is_other", 1);
			 startActivity(goMyWorkList);
			 break;
		 }
		 }
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	initView();
}
private void initView(){
	DisplayMetrics dm = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
	  screenH=dm.heightPixels;
		// screenW sets each grid cell's height in GvAdapter.
		screenW=dm.widthPixels;
	setActionBGDraw(R.drawable.actionbar);
	setLeftDarw(R.drawable.actionbar_back);
	setRightText("关注");
	setTitleMSG("技师主页");
	gv=(NoScrollGridView) findViewById(R.id.gv);
	layPhoto=(ViewGroup) findViewById(R.id.lay_photo);
	layPriceList=(ViewGroup) findViewById(R.id.lay_price_table);
	layWorkList=(ViewGroup) findViewById(R.id.lay_works_list);
	layPhoto.setOnClickListener(this);
	layPriceList.setOnClickListener(this);
	layWorkList.setOnClickListener(this);
	lv0=(ImageView) findViewById(R.id.img0);
	lv1=(ImageView) findViewById(R.id.img1);
	lv2=(ImageView) findViewById(R.id.img2);
	lv3=(ImageView) findViewById(R.id.img3);
	lv4=(ImageView) findViewById(R.id.img4);
	tvComNum=(TextView) findViewById(R.id.tv_com_sum);
	tvUpNum=(TextView) findViewById(R.id.tv_up_num);
	tvStoreName=(TextView) findViewById(R.id.tv_shop_name);
	tvName=(TextView)findViewById(R.id.tv_name);
	imgHead=(ImageView) findViewById(R.id.img_head);
	// The adapter starts on an empty list; the grid stays empty until the works reply replaces it.
	mList = new ArrayList<WorksEntity>();
	mGvAdapter = new GvAdapter(mContext, mList);
	gv.setOnItemClickListener(this);
	gv.setAdapter(mGvAdapter);
	// Missing int extras default to 0 and missing strings come back as null.
	try {
		tag_uid=getIntent().getStringExtra("tag_uid");
		nickName=getIntent().getStringExtra("nickName");
		score=getIntent().getIntExtra("score", 0);
		headImg=getIntent().getStringExtra("head_img");
		storeName=getIntent().getStringExtra("store_name");
		upNum=getIntent().getIntExtra("up_num", 0);
		comNum=getIntent().getIntExtra("com_num", 0);
	} catch (Exception e) {
		e.printStackTrace();
	}
	startHttpUserHome();
}
	/**
	 * The counts are turned into text by concatenation, and a null store name shows as "null".
	 */
	private void setViewData(String headImg, String nickName, int comNum, String storeName,
			int upNum,int score) {
		if (headImg != null&&!"".equals(headImg)) {
			// Only a non-empty name is loaded, from the server address.
			Globle.imgLoad.displayImage(HttpUrls.base()+headImg, imgHead,Globle.dioHead);
		}
	   tvName.setText(nickName);
	   tvComNum.setText(comNum+"");
	   tvStoreName.setText(storeName+"");
	   tvUpNum.setText(upNum+"");
	  HSUtils.setScoreImageVis(score, lv0, lv1, lv2, lv3, lv4);
}
/**
 * A follow request needs the signed-in user's id, which onRightClick only reaches after
 * isLoginTips passes.
 */
private void startHttpRef() {
    if (isNetworkAvailable()) {
        loading();
        new Thread(new RunRefadd(Globle.getInstance().getUserInfo().getId(),
                tag_uid, handler)).start();
    } else {
        toastShort("您的网络不给力噢...", true);
    }

}
final Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		hideProgress();
		switch (msg.what) {
		case RESP_WORK_SUCCESS:
			 // mList was replaced by the worker thread before this message was sent, so the
			 // adapter gets the new page here on the handler's thread.
			 mGvAdapter.setList(mList);
			break;
		 case 160:
			 // A null payload skips the header update, but the works list is still requested.
			 if(msg.obj!=null){
					HomeUserEntity entity=new HomeUserEntity((JSONObject)msg.obj);
					 setViewData(entity.getHead_img(),entity.getNickName(),entity.getCom_num(),
							 entity.getStore_name(),entity.getUp_num(),entity.getScore());
				}
			// The works list is requested only after the profile reply, so the two requests run
			// one after the other.
			startWorkList();
			break;
		case StatuConstant.NetResponse.SUCCESS1:
			toastShort("已关注", true);
			break;
		case StatuConstant.NetResponse.FAIL1:
			// Only the "-1" reply, which is shown as already following, is logged.
			if ("-1".equals(msg.obj)) {
				Log.e(TAG, "res = " + msg.obj);
				toastShort("已经关注过该用户 ", true);
			} else {
				toastShort("关注失败 ", true);
			}
				break;
		}
	}

};
private void startHttpUserHome() {
    if (isNetworkAvailable()) {
        loading();
        new Thread(new RunUserHome(tag_uid, 1, handler)).start();
    } else {
        toastShort("您的网络不给力噢...", true);
    }

}

/**
 * An inner class so it can read screenW; each cell is screenW/2 high, for example 540 pixels on a
 * 1080-pixel screen.
 */
class GvAdapter extends MyAdapter<WorksEntity> {
	public GvAdapter(Context context, List<WorksEntity> list) {
		super(context, list);
	}
	@Override
	public int getContentView() {
		return R.layout.view_gv_item_image;
	}
	@Override
	public void onInitView(View view, int position) {
		ImageView img = get(view, R.id.img_pic);
        AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,screenW/2);
		view.setLayoutParams(lp);
		WorksEntity e = getList().get(position);
		// The placeholder is set first, so the cell shows it until the remote image loads or when
		// the work has no image.
		img.setImageResource(R.drawable.default_img);
		if (e.getImgs_s() != null && !e.getImgs_s().equals("")) {
			// Only the first comma-separated path is shown; for "a.jpg,b.jpg", base() + "a.jpg" is
			// loaded.
			String[] imgUrl = e.getImgs_s().split(",");
				Globle.imgLoad.displayImage(HttpUrls.base() + imgUrl[0], img);
		}
	}
}
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	Intent goDetail = new Intent(mContext,
			WorksDetailAct.class);
	// Sends the tapped work's id, taken from the same mList the adapter was given, under the key
	// the detail screen reads.
	goDetail.putExtra("WorksListAct_k",
			mList.get(position).getId());
	startActivity(goDetail);
}
private void startWorkList(){
    if (isNetworkAvailable()) {
        loading();
        new Thread(new RunGetMYWorkList()).start();
    } else {
        toastShort("您的网络不给力噢...", true);
    }
}
/**
 * Runs on a worker thread; it writes mList and offset, which the UI side reads after
 * RESP_WORK_SUCCESS.
 */
class RunGetMYWorkList implements Runnable{

@Override
public void run() {
	Map<String, String> params = new HashMap<String, String>();
	JSONObject j = new JSONObject();
	try {
		j.put("uid",tag_uid);
		j.put("offset", offset);
		j.put("size", pageSize);
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
	// The server takes the whole query as one JSON string in the form field pms.
	params.put("pms", j.toString());
	System.out.println("我的_作品列表参数 == " + j.toString());
	// 加载网络数据，获取所发布作品列表
	HttpLoadingCallback loadCb = new HttpLoadingCallback() {
		@Override
		public void loading(int len) {
		}
	};
	// 创建所发布作品请求对象，并发送网络数据
	try {
		HttpConnectionCallback cb = new HttpConnectionCallback() {
			@Override
			public void execute(String response) {
				System.out.println("我的_作品列表response == " + response);
				// 处理返回的数据
				try {
					JSONObject data = new JSONObject(response).optJSONObject("data");
					// A reply without data, or any res other than 1, posts what 0, which no handler
					// case matches, so only the progress is hidden.
					if (data == null || data.optInt("res") != 1) {
						handler.obtainMessage(0).sendToTarget();
						return;
					} else {
						// A fresh list is built, so the adapter keeps showing the old one until
						// the success message arrives.
						mList = new ArrayList<WorksEntity>();
						
						JSONArray arr = new JSONArray();
						arr = data.optJSONArray("array");
						// A missing or empty array leaves an empty list, so offset becomes 0.
						if (arr != null && arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								mList.add(new WorksEntity(arr.getJSONObject(i)));
							}
						}
						// For example, a reply with 6 works sets offset to 6.
						offset = mList.size();
						handler.obtainMessage(RESP_WORK_SUCCESS).sendToTarget();
					}
				} catch (JSONException e) {
					// A malformed reply reports failure instead of success.
					handler.obtainMessage(RESP_WORK_FAIL).sendToTarget();
					e.printStackTrace();
				}
			}
		};
		// POSTs to the works-list URL; the callback above handles the body, and network errors
		// below post RESP_WORK_FAIL.
		HttpConnectionUtil.httpConnect(HttpUrls.my_pro_list(), params,
				HttpConnectionUtil.HttpMethod.POST, cb, loadCb);
	} catch (ClientProtocolException e) {
		handler.obtainMessage(RESP_WORK_FAIL).sendToTarget();
		e.printStackTrace();
	} catch (IOException e) {
		handler.obtainMessage(RESP_WORK_FAIL).sendToTarget();
		e.printStackTrace();
	}
}
}
}

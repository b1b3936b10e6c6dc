/*
 * Shows the details of one order. onCreate takes a YuYueEntity passed under the intent key
 * "MyOrderListAct", looks up the views, then startHttp runs RunYuYueDetail on a worker thread,
 * which POSTs the entity's id as JSON under "pms" to the order-detail URL. If the reply's data.res
 * is 1, the worker replaces yueEntity with one built from data.array and posts message 1. The
 * handler, bound to the thread that created the activity, then hides the progress indicator and
 * calls initDat to fill the views. Any other outcome posts message 0, which only hides the
 * progress indicator.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.ssm.entity.YuYueEntity;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情 
 */
public class OrderDetailAct extends BaseDialogAct{
	
	private ImageView imgPic;// 图片
	private TextView tvTitle;// 类型
	private TextView tvPrice;// 原价
	private TextView tvComNum;		//	评价次数 
	private TextView tvUpNum;		//	赞的次数 
	private TextView tvPriceRed;//	现价 
	private EditText etMSG;//	留言 
	private EditText etAddre;// 发货地址 
	private TextView tvUserName;
	private TextView tvTeacName;
	private TextView tvDate;
	private TextView tvOrderTime;
	private TextView tvTel;
	private ViewGroup layServ;// 服务项目 
	private YuYueEntity yueEntity;
	private static final boolean isLog = true;
	@Override
	public int getLayoutId() {
		return R.layout.act_publish_order_detail;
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
	}

	@Override
	public void switchImage(int i) {
	}

	@Override
	public void backClick(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before startHttp, because the worker thread reads yueEntity.getId() to
		// build its request.
		yueEntity = (YuYueEntity) getIntent().getSerializableExtra("MyOrderListAct");
	    initView();
	    startHttp();
	}
	
	/**
	 * Only looks up views; no order data is shown until the server reply reaches initDat.
	 */
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("订单详情");
		setLeftDarw(R.drawable.actionbar_back);
		imgPic = (ImageView) findViewById(R.id.img_head);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPrice = (TextView) findViewById(R.id.tv_price_0);
		tvComNum = (TextView) findViewById(R.id.tv_com_num);
		tvUpNum = (TextView) findViewById(R.id.textView1);
		tvPriceRed = (TextView) findViewById(R.id.tv_price);
		tvUserName = (TextView) findViewById(R.id.tv_date);
		tvTeacName = (TextView) findViewById(R.id.tv_time);
		tvDate = (TextView) findViewById(R.id.tv_cont);
		tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		layServ = (ViewGroup) findViewById(R.id.et_0);
		etMSG = (EditText) findViewById(R.id.et_1);
		etAddre = (EditText) findViewById(R.id.et_address);
	}

	private void initDat() {
		if (yueEntity == null) {
			return;
		}
		// The image field holds comma-separated paths and only the first is shown, prefixed with
		// HttpUrls.base(); for "a.jpg,b.jpg" the loader gets base + "a.jpg".
		if (!"".equals(yueEntity.getImgs_s())) {
			String imgP = yueEntity.getImgs_s().split(",")[0];
			Globle.imgLoad.displayImage(HttpUrls.base() + imgP, imgPic);
		}
		if (yueEntity.getTitle() != null) {
			tvTitle.setText(yueEntity.getTitle());
		}
		// The original-price view and the red current-price view below both show getPrice().
		tvPrice.setText(yueEntity.getPrice()+"");
		tvComNum.setText(yueEntity.getCom_sum()+"");
		tvUpNum.setText(yueEntity.getUp_num()+"");
		tvPriceRed.setText(yueEntity.getPrice()+"");
		if (yueEntity.getCnick_name() != null) {
			tvUserName.setText(yueEntity.getCnick_name()+"");
		}
		if (yueEntity.getPnick_name() != null) {
			tvTeacName.setText(yueEntity.getPnick_name()+"");
		}
		if (yueEntity.getSdate() != null) {
			// Shows the service date and the label that HSUtils.stimeId2String gives for stime_id,
			// joined by one space.
			tvDate.setText(yueEntity.getSdate()+" "+HSUtils.stimeId2String(mContext, yueEntity.getStime_id()));
		}
		if (yueEntity.getCreate_time() != null) {
			tvOrderTime.setText(yueEntity.getCreate_time());
		}
		if (yueEntity.getTel() != null) {
			tvTel.setText(yueEntity.getTel());
		}
		// One row is inflated and appended per PriceInfo, and existing children of layServ are not
		// removed, so each call to initDat adds a further set of rows.
		List<PriceInfo> pl = yueEntity.getSrvList();
		if (pl != null && pl.size() > 0) {
			for (int i = 0; i < pl.size(); i++) {
				View serView = getLayoutInflater().inflate(R.layout.layout_works_detail_head_item, null);
				((TextView)serView.findViewById(R.id.tv_0)).setText(pl.get(i).getName()+"");
				((TextView)serView.findViewById(R.id.tv_1)).setText(pl.get(i).getRemark()+"");
				((TextView)serView.findViewById(R.id.tv_price)).setText(pl.get(i).getPrice()+"");
				layServ.addView(serView);
			}
		}
		if (yueEntity.getRemark() != null) {
			etMSG.setText(yueEntity.getRemark());
		}
		if (yueEntity.getRange() != null) {
			etAddre.setText(yueEntity.getRange());
		}
	}
	
	/**
	 * Every message first hides the progress indicator; only message 1 goes on to fill the views.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				initDat();
	    		default:
	    			break;
	    		}
	    }
	};

	/**
	 * Without a network, only a long toast appears and the screen keeps whatever the intent entity
	 * provided, unbound.
	 */
	private void startHttp(){
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunYuYueDetail()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}
	class RunYuYueDetail implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				// The order id is the only field sent; the server returns the full record.
				j.put("id", yueEntity.getId());		//	订单号 
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.put("pms", j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.order_detail(),
						params, HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								// isLog is a constant true, so every response is printed.
								if (isLog) {System.out.println("订单详情 " + HttpUrls.order_detail() + " 响应 == " + response);}
								JSONObject data = null;
								try {
									data = new JSONObject(response);
									data = data.optJSONObject("data");
								} catch (JSONException e) {
									handler.obtainMessage(0).sendToTarget();
									e.printStackTrace();
								}
								// data is null when the response is not valid JSON or has no
								// "data" object, and then res is 0 and the failure path runs.
								int res = data == null ? 0 : data.optInt("res");
								if (res != 1) {
									handler.obtainMessage(0).sendToTarget();
								}else {
									// The server's record replaces the entity from the intent, so
									// initDat displays the fetched values.
									yueEntity = new YuYueEntity(data.optJSONObject("array"));
									handler.obtainMessage(1).sendToTarget();
								}
							}
						}, new HttpLoadingCallback() {
							// Transfer progress is ignored here.
							@Override
							public void loading(int j) {
							}
						});
			} catch (ClientProtocolException e) {
				// Protocol and I/O failures post message 0, which only hides the progress
				// indicator.
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			}
		}
	}
}

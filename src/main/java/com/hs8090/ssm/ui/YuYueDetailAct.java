/*
 * Shows one booking's details. onCreate takes a YuYueEntity from the "MyYuYueListAct" extra, binds
 * the views, and starts RunYuYueDetail on a worker thread behind a loading indicator. The worker
 * posts the booking id, replaces entity with the server's copy when res is 1, and then signals
 * handler. handler hides the progress and fills the views through initDat only on success, so
 * after a failure the views stay as the layout left them.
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
 * 	 预约详情
 */
public class YuYueDetailAct extends BaseDialogAct
{
	/**  log  flag **/
	private static final boolean isLog = true;
	
	private ImageView imgPic;
	private TextView tvTitle, tvPrice, tvComNum, tvUpNum, tvPriceRed;
	private TextView tvUserName,tvTeacName,tvDate,tvOrderTime,tvTel;
	private ViewGroup layServ;
	private EditText etMSG,etAddress;
	
	/**
	 * Starts as the copy from the intent, used only for its id in the request, and is replaced by
	 * the server's version on success. It is written on the worker thread and read on the main
	 * thread after the message.
	 */
	private YuYueEntity entity;
	@Override
	public void onLeftClick()
	{
		finish();
	}

	@Override
	public void onRightClick()
	{

	}
	

	@Override
	public int getLayoutId()
	{
		return R.layout.act_publish_yuyue_detail;
	}

	@Override
	public void confRsult(Message msg)
	{

	}

	@Override
	public void switchImage(int index)
	{

	}

	@Override
	public void backClick(View view)
	{

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		entity = (YuYueEntity)getIntent().getSerializableExtra("MyYuYueListAct");
		initView();
		// initView must run first, so that initDat finds its views when the response arrives.
		startHttp();
	}
	
	private void initView()
	{
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("预约详情");
		setLeftDarw(R.drawable.actionbar_back);
		
		imgPic = (ImageView) findViewById(R.id.img_head);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPrice = (TextView) findViewById(R.id.tv_price_0);
		tvComNum = (TextView) findViewById(R.id.tv_com_num);
		tvUpNum = (TextView) findViewById(R.id.textView1);
		
		tvPriceRed = (TextView) findViewById(R.id.tv_price);
		// The customer name, teacher name and date go into the views with ids tv_date, tv_time and
		// tv_cont.
		tvUserName = (TextView) findViewById(R.id.tv_date);
		tvTeacName = (TextView) findViewById(R.id.tv_time);
		tvDate = (TextView) findViewById(R.id.tv_cont);
		tvOrderTime = (TextView) findViewById(R.id.tv_XDSJ);
		tvTel = (TextView) findViewById(R.id.tv_GKTel);
		
		// Service rows are added as children of this group.
		layServ = (ViewGroup)findViewById(R.id.et_0);
		etMSG = (EditText)findViewById(R.id.et_1);
		etAddress = (EditText)findViewById(R.id.et_address);		
	}
	
	private void initDat()
	{
		if (null != entity)
		{
			// 图片
			if (!"".equals(entity.getImgs_s()))
			{
				String imgP = entity.getImgs_s().split(",")[0];
				Globle.imgLoad.displayImage(HttpUrls.base() + imgP, imgPic);
			}
			
			if (null != entity.getTitle())
			{
				tvTitle.setText(entity.getTitle());
			}
			
			// The + "" turns each number into text before it is passed to setText.
			tvPrice.setText(entity.getPrice() + "");
			
			tvComNum.setText(entity.getCom_sum() + "");
			tvUpNum.setText(entity.getUp_num() + "");
			tvPriceRed.setText(entity.getPrice() + "");
			
			if (null != entity.getCnick_name())
			{
				tvUserName.setText(entity.getCnick_name() + "");
			}
			if (null != entity.getPnick_name())
			{
				tvTeacName.setText(entity.getPnick_name() + "");
			}
			
			if (null != entity.getSdate())
			{
				// The date followed by the time-slot text that HSUtils derives from stime_id.
				tvDate.setText(entity.getSdate() + " " + HSUtils.stimeId2String(mContext, entity.getStime_id()));
			}
			if (null != entity.getCreate_time())
			{
				tvOrderTime.setText(entity.getCreate_time());
			}
			
			if (null != entity.getTel())
			{
				tvTel.setText(entity.getTel());
			}
			
			List<PriceInfo> pl = entity.getSrvList();
			if (null != pl && pl.size() > 0)
			{
				// One inflated row per PriceInfo shows its name, remark and price. Rows are
				// appended, not replaced, so each run of initDat adds another set.
				for (int i = 0; i < pl.size(); i++)
				{
					View serView = getLayoutInflater().inflate(R.layout.layout_works_detail_head_item, null);
					((TextView)serView.findViewById(R.id.tv_0)).setText(pl.get(i).getName() + "");
					((TextView)serView.findViewById(R.id.tv_1)).setText(pl.get(i).getRemark() + "");
					((TextView)serView.findViewById(R.id.tv_price)).setText(pl.get(i).getPrice() + "");
					
					layServ.addView(serView);
				}
			}
			
			
			if (null != entity.getRemark() )
			{
				etMSG.setText(entity.getRemark());
			}
			if (null != entity.getStore_addr() )
			{
				etAddress.setText(entity.getStore_addr());
			}
			
			
		}
	}
	
	private void startHttp()
	{
		if (isNetworkAvailable())
		{
			loading();
			new Thread(new RunYuYueDetail()).start();
		} else
		{
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}
	
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The progress is hidden for every result; only what 1 triggers initDat.
			hideProgress();
			
			
			switch (msg.what)
			{
			case 1:
				initDat();
				break;

			default:
				break;
			}
		};
	};
	
	class RunYuYueDetail implements Runnable
	{

		@Override
		public void run()
		{
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try
			{
				// Only the booking id is sent, as JSON in the "pms" form field.
				j.put("id", entity.getId());
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			params.put("pms", j.toString());

			try
			{
				HttpConnectionUtil.httpConnect(HttpUrls.yuyue_detail(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback()
				{

					@Override
					public void execute(String response)
					{
						if (isLog)
						{
							System.out.println("预约详情 " + HttpUrls.yuyue_detail() + " 响应 == " + response);
						}
						JSONObject data = null;
						try
						{
							// A body that is not JSON ends as a failure message, and the return
							// keeps it from also reaching the res check.
							data = new JSONObject(response);
							data = data.optJSONObject("data");
						} catch (JSONException e)
						{
							handler.obtainMessage(0).sendToTarget();
							e.printStackTrace();
							return;
						}
						// A missing "data" object counts as res 0 and so as a failure.
						int res = data != null ? data.optInt("res") : 0;
						if (res != 1)
						{
							handler.obtainMessage(0).sendToTarget();
						} else
						{
							// Here "array" holds a single booking object, read with optJSONObject.
							entity = new YuYueEntity(data.optJSONObject("array"));
							handler.obtainMessage(1).sendToTarget();
						}
					}
				}, new HttpLoadingCallback()
				{

					@Override
					public void loading(int what)
					{
					}
				});
			} catch (ClientProtocolException e)
			{
				// Network errors also send what 0, so the progress indicator is hidden.
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			} catch (IOException e)
			{
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			}
		}
	}
	
}

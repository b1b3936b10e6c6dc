/*
 * Books an appointment for a work passed in by intent. The screen shows the work's first image,
 * title, price and counts, and lets the user pick a date, a time slot from the sdate string array
 * and services through the chooser. onCreate must run first, because it sets workDetail and
 * priceList and every later step reads them. The tv_ok click validates the form, startHttp runs
 * RunPublishAppoint on a worker thread, and the server's res code returns to the main thread
 * through handler. onActivityResult replaces priceList and its price labels when the service
 * chooser comes back.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.ssm.entity.WorksDetailEntity;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 发布预约
 * 
 */
public class PublishAppointmentAct extends BaseGetPriceListAct implements View.OnClickListener
{
	/**
	 * isLog is passed to every toast here; isText is not read in this class.
	 */
	private static final boolean isLog = true , isText = false;
	
	private WorksDetailEntity workDetail;
		
	private ImageView img;
	private TextView tvTitle , tvPriceQuanTao , tvComNum , tvUpNum , tvDate , tvTime , tvContent , tvPriceRed , tvPriceName , tvOk;
	private EditText etTel , etMSG;
	/**
	 * Time-slot labels from R.array.sdate, loaded in initView; getJsonParams sends the position of
	 * the chosen label as stime_id, so reordering the array changes the ids sent.
	 */
	String[] arr = null;
	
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
	public void confRsult(Message msg)
	{
		
	}

	@Override
	public void switchImage(int index)
	{
		
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.act_publish_yuyue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The work comes from the intent extra keyed by WorksDetailAct's class name, and its
		// service list seeds priceList until the chooser returns another one.
		workDetail = (WorksDetailEntity) this.getIntent().getSerializableExtra(WorksDetailAct.class.getName());
		priceList = workDetail.getServ_list();
		initView();
		initListener();
	}

	private void initView()
	{
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("发起预约");
		setLeftDarw(R.drawable.actionbar_back);
		
		arr = getResources().getStringArray(R.array.sdate);
		
		img = (ImageView) findViewById(R.id.img_head);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPriceQuanTao = (TextView) findViewById(R.id.tv_price_0);
		tvComNum = (TextView) findViewById(R.id.tv_com_num);
		tvUpNum = (TextView) findViewById(R.id.textView1);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvContent = (TextView) findViewById(R.id.tv_cont);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvPriceRed = (TextView) findViewById(R.id.tv_price);
		tvPriceName = (TextView) findViewById(R.id.tv_priceName);
		
		etTel = (EditText) findViewById(R.id.et_0);
		etMSG = (EditText) findViewById(R.id.et_1);
		
		if(workDetail != null)
		{
			// imgs_s holds comma-separated image paths; only the first is loaded, prefixed with
			// HttpUrls.base(), so "a.jpg,b.jpg" shows a.jpg.
			if(workDetail.getImgs_s() != null && !"".equals(workDetail.getImgs_s())) 
			{
				String imgs = workDetail.getImgs_s().split(",")[0];
				if(imgs != null && !"".equals(imgs))
				{
					Globle.imgLoad.displayImage(HttpUrls.base() + imgs, img);
				}
			}
			if(!TextUtils.isEmpty(workDetail.getTitle())) tvTitle.setText(workDetail.getTitle() + "");
			tvPriceQuanTao.setText(workDetail.getPrice() + "");
			// The chosen-services total starts at 0 and is rewritten only in onActivityResult.
			tvPriceRed.setText("0");
			tvComNum.setText(workDetail.getCom_sum() + "");
			tvUpNum.setText(workDetail.getUp_num() + "");
		}
	}	
	
	private void initListener()
	{
		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvContent.setOnClickListener(this);
		tvOk.setOnClickListener(this);
	}
	
	
	/**
	 * Formats only the date part; the picker's time of day is dropped, because the slot comes from
	 * tvTime.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void backClick(View view)
	{
		
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.tv_date:
				// The picker opens at the current moment and reports back through listener, which
				// writes the date into tvDate.
				new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener).setInitialDate(new Date()).build().show();
				break;
				
			case R.id.tv_time:
				// getListDialog gets arr and tvTime; getJsonParams later matches tvTime's text
				// back to a position in arr.
				getListDialog(arr , tvTime , "时段选泽").show();
				break;
				
			case R.id.tv_cont:
				goServAct(workDetail.getServ_list());
				break;
				
			case R.id.tv_ok:
			{
				// The checks run in the order date, time slot, phone, phone length, services, and
				// only the first failing one is toasted. The phone only needs at least 11
				// characters: "12345678901" passes and "1380000" fails.
				String date = tvDate.getText().toString();
				String time = tvTime.getText().toString();
				String tel = etTel.getText().toString();
				
				if(date == null || "".equals(date))
				{
					toast("请选择预约日期", Toast.LENGTH_LONG, isLog);
				}
				else if(time == null || "".equals(time))
				{
					toast("请选择预约时段", Toast.LENGTH_LONG, isLog);
				}
				else if(tel == null || "".equals(tel))
				{
					toast("请输入您的手机号码", Toast.LENGTH_LONG, isLog);
				}
				else if(tel.length() < 11)
				{
					toast("请输入正确的手机号码", Toast.LENGTH_LONG, isLog);
				}
				else
				{
					// priceList is already filled from the work in onCreate, so the empty
					// service-name label is what makes the user pick services through the chooser
					// first. An item without services (a special sale) is booked as it is.
					if(workDetail.getServ_list().size() > 0 && (priceList == null || priceList.size() <= 0 ||  tvPriceName.getText().toString().equals("")))
					{
						toast("请选择预约的服务", Toast.LENGTH_LONG, isLog);
					}
					else
					{
						startHttp();
					}
				}
				
			}
				break;
		}
	}
	
	/**
	 * Builds the pms payload from the work, the current user and the form. Any exception is
	 * printed and the object is returned as filled so far, so a failure midway yields a payload
	 * without the later keys.
	 */
	private JSONObject getJsonParams()
	{
		JSONObject json = new JSONObject();
		
		try
		{
			String ids = "";
			String tid = workDetail.getUid();
			String pid = workDetail.getId();
			String prices = workDetail.getPrice() + "";
			
			json.put("uid", Globle.getInstance().getUserInfo().getId());
			json.put("tag_uid", tid);
			json.put("sdate", tvDate.getText().toString());
			String time = tvTime.getText().toString();
			// stime_id is the position of tvTime's text among the first three entries of arr; text
			// matching none of them leaves the key out.
			if(time != null && !"".equals(time))
			{
				if(arr[0].equals(time))
				{
					json.put("stime_id", 0);
				}
				else if(arr[1].equals(time))
				{
					json.put("stime_id", 1);
				}
				else if(arr[2].equals(time))
				{
					json.put("stime_id", 2);
				}
			}
			json.put("pid", pid);
			// price here and price2 below both carry the work's price, this one as a string.
			json.put("price", prices);
			json.put("tel", etTel.getText().toString());
			json.put("remark", etMSG.getText().toString());
			// srv_ids joins the ids with commas and trims the trailing one, so ids 5 and 7 give
			// "5,7"; a null or empty list sends "".
			if (priceList != null && priceList.size() > 0)
			{
				for (int i = 0; i < priceList.size(); i++)
				{
					ids += priceList.get(i).getId() +",";
				}
				ids = ids.substring(0, ids.length() - 1);
			}
			json.put("srv_ids", ids);
			json.put("pnick_name", workDetail.getUser_name());
			json.put("title", workDetail.getTitle());
			json.put("imgs_s", workDetail.getImgs_s());
			json.put("up_num", workDetail.getUp_num());
			json.put("com_sum", workDetail.getCom_sum());
			json.put("price2", workDetail.getPrice());
			json.put("type_id", workDetail.getType_id());
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return json;
	} 
	
	private void startHttp()
	{
		if (super.isNetworkAvailable())
		{
			// The loading indicator stays up until handler calls hideProgress for the message
			// RunPublishAppoint posts.
			loading();
			new Thread(new RunPublishAppoint()).start();
		}
		else
		{
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, isLog);
		}
	}

	/**
	 * 
	 * @ 发布预约
	 * 
	 *         
	 */
	class RunPublishAppoint implements Runnable
	{
		/**
		 * Runs off the main thread: posts pms to yuyue_add and turns the reply into a handler
		 * message, what 1 for res 1 and otherwise what 0 carrying the res code.
		 */
		public void run()
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("pms", getJsonParams().toString());
			
			// getJsonParams is built a second time just for this log line, so the logged payload
			// is a fresh reading of the form.
			System.out.println("发布预约的参数 == " + getJsonParams().toString());
			
			try
			{
				HttpConnectionUtil.httpConnect(HttpUrls.yuyue_add(), params, HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback()
						{
							
							@Override
							public void execute(String response)
							{
								System.out.println(" 发布预约response = " + response);
								JSONObject data = null;
								try
								{
									data = new JSONObject(response);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
								// An unparsable reply or a missing "data" gives 0, a failed booking.
								JSONObject body = data == null ? null : data.optJSONObject("data");
								int res = body == null ? 0 : body.optInt("res");
								if(res != 1)
								{
									// obtainMessage boxes res into obj as an Integer, which
									// handler unboxes in case 0.
									handler.obtainMessage(0, res).sendToTarget();
								}
								else
								{
									handler.obtainMessage(1).sendToTarget();
								}
								
							}
						}, new HttpLoadingCallback()
						{
							@Override
							public void loading(int progress)
							{

							}
						});
			}
			catch (ClientProtocolException e)
			{
				// Network failures post res 0, which handler reports as a plain failure.
				handler.obtainMessage(0, 0).sendToTarget();
				e.printStackTrace();
			}
			catch (IOException e)
			{
				handler.obtainMessage(0, 0).sendToTarget();
				e.printStackTrace();
			}

		}
	}
	
	final Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Each message first ends the loading indicator started in startHttp, and only then is
			// the outcome shown.
			hideProgress();
			switch (msg.what)
			{
				case 0:
					int res = (Integer)msg.obj;
					// res 2 is reported as already booked and 3 as the technician resting that
					// day; any other value, including the 0 used for parse and network errors, is
					// reported as a plain failure.
					if(res == 2)
					{
						toast("已预约过", Toast.LENGTH_LONG, isLog);
					}
					
					else if(res == 3)
					{
						toast("该技师当日休息", Toast.LENGTH_LONG, isLog);
					}
					else
					{
						toast("预约失败", Toast.LENGTH_LONG, isLog);
					}
					break;
					
				case 1:
					toast("预约成功", Toast.LENGTH_LONG, isLog);
					// A successful booking closes the screen.
					finish();
					break;
			}
		};
	};
	
	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			// Only a non-null date is written, and cancelling leaves tvDate unchanged, so the
			// tv_ok check still sees an empty date.
			if(date != null) tvDate.setText(mFormatter.format(date));
		}

		@Override
		public void onDateTimeCancel() {

		}
	};
	
	
	/**
	 * The services to book: seeded from the work in onCreate, replaced in onActivityResult, and
	 * read by the tv_ok check and by getJsonParams.
	 */
	private List<PriceInfo> priceList = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_CHK is handled, and resultCode is not checked, so any return from that
		// request is read.
		switch (requestCode)
		{
			case RESULT_CHK:
				try
				{
					// If the intent is null this line throws and priceList keeps its old value. If
					// the extra is missing, priceList becomes null and the size log throws. In
					// both cases the NullPointerException catch skips the label updates.
					priceList = (ArrayList<PriceInfo>) data.getSerializableExtra("priceCHK");
					System.out.println(" priceList发布作品服务类型 大小 == " + priceList.size());
					if (priceList != null && priceList.size() > 0)
					{
						// The red label shows the sum of the chosen prices, so 30 and 50 give 80;
						// an empty list leaves the previous total in place.
						int redPrice = 0;
						for (int i = 0; i < priceList.size(); i++)
						{
							redPrice += priceList.get(i).getPrice();
						}
						tvPriceRed.setText(redPrice + "");
					}
					// A non-empty name here is what lets the tv_ok check accept the services.
					tvPriceName.setText(HSUtils.getPriceListName(priceList));
				}
				catch (NullPointerException e)
				{
					System.out.println(" priceList发布作品服务类型 是空");
				}
				break;
		}
	}
}

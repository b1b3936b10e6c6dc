/*
 * Lets a user book the work passed in through the intent. It shows the work's image, title, price
 * and counts, then collects a date from a slide picker, a time slot from a list dialog, and a
 * phone number, address and remark. The chosen services come back from a separate screen through
 * onActivityResult. On confirm the inputs are checked, then a background thread posts every field
 * as one JSON string under the key pms. The HTTP callback reports to the main-thread handler as
 * message 0 with a result code, or as message 1 on success, which opens the confirmation screen
 * and closes this one.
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
 * 发布预约
 */
public class PublishOrderAct extends BaseGetPriceListAct implements
		View.OnClickListener {

	private ImageView img;
	private TextView tvTitle;
	private TextView tvComNum;
	private TextView tvUpNum;
	private TextView tvFanWei;
	private TextView tvContent;
	private TextView tvDate;
	private TextView tvTime;
	private TextView tvPriceRed;
	private TextView tvOk;
	private TextView tvPriceQuanTao;
	private TextView tvPriceName;
	private EditText etAddres;
	private EditText etTel;
	private EditText etMSG;
	/**
	 * Time-slot labels loaded from resources in initView; the selected label's position among the
	 * first three entries becomes stime_id in the request.
	 */
	String[] arr = null;
	private WorksDetailEntity workDetail;// 作品数据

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
	public void backClick(View v) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_updata_name:
			// Only the date part of the picked value is kept, because listener formats it with a
			// date-only pattern.
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(listener).setInitialDate(new Date()).build()
					.show();
			break;
		case R.id.tv_time:
			getListDialog(arr, tvTime, "时段选泽").show();
			break;

		case R.id.tv_cont3:// 增值服务列表
			// Opens the service chooser with the work's full service list; the checked list comes
			// back in onActivityResult under RESULT_CHK.
			goServAct(workDetail.getServ_list());
			break;

		case R.id.tv_ok:
			String date = tvDate.getText().toString();
			String time = tvTime.getText().toString();
			String tel = etTel.getText().toString();
			// Checks run in order and stop at the first failure with a toast: date, time slot,
			// phone, then services.
			if (date == null || "".equals(date)) {
				toast("请选择预约日期", Toast.LENGTH_LONG, true);
				return;
			}
			if (time == null || "".equals(time)) {
				toast("请选择预约时段", Toast.LENGTH_LONG, true);
				return;
			}
			if (tel == null || "".equals(tel)) {
				toast("请输入您的手机号码", Toast.LENGTH_LONG, true);
				return;
			}else if(tel.length()<11){
				toast("请输入正确的手机密码", Toast.LENGTH_LONG, true);
				return;
			}
			
			// tvPriceName is filled only in onActivityResult, so the user must open the service
			// chooser and return before an order can be sent, even though priceList already holds
			// the work's services from onCreate.
			if (priceList == null||priceList.size()<=0||tvPriceName.getText().toString().equals("")) {
				toast("请选择预约的服务", Toast.LENGTH_LONG, true);
				return;
			}
			
			startHttp();
			break;
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.act_publish_orders;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The work arrives serialized under WorksDetailAct's class name; it and priceList are set
		// before initView, which reads workDetail.
		workDetail = (WorksDetailEntity) getIntent().getSerializableExtra(
				WorksDetailAct.class.getName());
		priceList = workDetail.getServ_list();
		initView();
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("订单生成");
		setLeftDarw(R.drawable.actionbar_back);
		img = (ImageView) findViewById(R.id.img_head);
		arr = this.getResources().getStringArray(R.array.sdate);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvPriceQuanTao = (TextView) findViewById(R.id.tv_price_0);
		tvComNum = (TextView) findViewById(R.id.tv_com_num);
		tvUpNum = (TextView) findViewById(R.id.textView1);
		tvDate = (TextView) findViewById(R.id.et_updata_name);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvContent = (TextView) findViewById(R.id.tv_cont3);
		tvFanWei = (TextView) findViewById(R.id.tv_cont);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvPriceRed = (TextView) findViewById(R.id.tv_price);
		tvPriceName = (TextView) findViewById(R.id.tv_priceName);
		etTel = (EditText) findViewById(R.id.et_0);
		etMSG = (EditText) findViewById(R.id.et_2);
		etAddres = (EditText)findViewById(R.id.et_3);
		if (workDetail != null) {
			if (workDetail.getImgs_s() != null
					&& !"".equals(workDetail.getImgs_s())) {
				// imgs_s holds comma-separated paths; only the first one, joined to the server
				// base URL, is shown, so "a.jpg,b.jpg" loads base plus "a.jpg".
				String imgs = workDetail.getImgs_s().split(",")[0];
				if (imgs != null && !"".equals(imgs)) {
					Globle.imgLoad.displayImage(
							HttpUrls.base() + imgs, img);
				}
			}
			if (!TextUtils.isEmpty(workDetail.getTitle())) {
				tvTitle.setText(workDetail.getTitle() + "");
			}
			tvPriceQuanTao.setText(workDetail.getPrice() + "");
			// The total of the chosen service prices stays 0 until the service chooser returns.
			tvPriceRed.setText("0");
			tvComNum.setText(workDetail.getCom_sum() + "");
			tvUpNum.setText(workDetail.getUp_num() + "");

		}
	}

	/**
	 * 事件
	 */
	private void initListener() {
		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvContent.setOnClickListener(this);
		tvOk.setOnClickListener(this);
	}

	/**
	 * 获得服务器需要的参数
	 * 
	 * @return
	 */
	private JSONObject getJsonParams() {
		// Any JSON error is printed, and the partly filled object is still returned and sent.
		JSONObject j = new JSONObject();
		try {

			String ids = "";
			// 预约的其他信息
			String time = tvTime.getText().toString();
			if (time != null && !"".equals(time)) {
				// A label matching none of the first three entries leaves stime_id out of the
				// request.
				if (arr[0].equals(time)) {
					j.put("stime_id", 0);
				} else if (arr[1].equals(time)) {
					j.put("stime_id", 1);
				} else if (arr[2].equals(time)) {
					j.put("stime_id", 2);
				}
			}
			if (priceList != null && priceList.size() > 0) {
				for (int i = 0; i < priceList.size(); i++) {
					ids += priceList.get(i).getId() + ",";
				}
				// Drops the trailing comma, so ids 5 and 9 give "5,9"; with an empty or null list
				// ids stays empty.
				ids = ids.substring(0, ids.length() - 1);
			}

			j.put("uid", Globle.getInstance().getUserInfo().getId());// 预约人才的ID
			j.put("tag_uid", workDetail.getUid());// 被预约人才的ID
			j.put("sdate", tvDate.getText().toString());// 预约时间
			j.put("srv_ids", ids);// 服务类型
			j.put("pid", workDetail.getId());// 作品ID （图片ID）
			j.put("price", workDetail.getPrice() + "");// 总价格
			j.put("tel", etTel.getText().toString());// 预约人才的手机号码
			j.put("remark", etMSG.getText().toString());// 预约描述
			j.put("pnick_name", workDetail.getUser_name());// 被预约人姓名
			j.put("title", workDetail.getTitle());// 作品标题
			j.put("imgs_s", workDetail.getImgs_s());// 作品预览图
			j.put("up_num", workDetail.getUp_num());// 被预约人顶人数
			j.put("com_sum", workDetail.getCom_sum());
			j.put("price2", workDetail.getPrice());// 作品原价
			j.put("type_id", workDetail.getType_id());
			j.put("ranges", etAddres.getText().toString());//服务范围
		} catch (Exception e) {
			e.printStackTrace();
		}

		return j;
	}

	private void startHttp() {
		if (isNetworkAvailable()) {
			// Shows the progress indicator that handleMessage hides again for every result.
			loading();
			new Thread(new RunPublishAppoint()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	/**
	 * Runs off the main thread so the blocking HTTP call does not freeze the UI; results reach the
	 * UI only through handler messages.
	 */
	class RunPublishAppoint implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			   params.put("pms", getJsonParams().toString());
			   System.out.println("发布订单的参数 == " + getJsonParams().toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.order_add(),
						params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								System.out.println(" 发布订单response = " + response);
								JSONObject data = null;
								try {
									data = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// 无法解析的响应按下单失败处理
								JSONObject body = data == null ? null : data.optJSONObject("data");
								// A missing data object or res field counts as 0, which
								// handleMessage reports as the generic failure.
								int res = body == null ? 0 : body.optInt(
										"res");
								if (res != 1) {
									handler.obtainMessage(0, res)
											.sendToTarget();
								} else {
									handler.obtainMessage(1).sendToTarget();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int status) {
							}
						});
			} catch (ClientProtocolException e) {
				// Network and protocol errors also send result 0, which handleMessage shows as the
				// generic failure.
				handler.obtainMessage(0, 0).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, 0).sendToTarget();
				e.printStackTrace();
			}
		}
	}

	private static final boolean isText = false;
	private static final boolean isLog = true;

	/**
	 * Date-only pattern used both for tvDate and for the sdate value sent to the server.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			tvDate.setText(mFormatter.format(date));

		}

		@Override
		public void onDateTimeCancel() {

		}

	};
	private List<PriceInfo> priceList = null;
	/**
	 * Created on the main thread as an activity field, so handleMessage runs there and may touch
	 * views; what 0 carries an Integer result code in obj, and what 1 means the order was
	 * accepted.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 0:
				int res = (Integer) msg.obj;
				// Code 2 means the order was already placed and 3 that the provider rests that
				// day; every other code, including 0, gives the generic failure.
				if (res == 2) {
					toast("已下过订单", Toast.LENGTH_LONG, true);
				} else if (res == 3) {
					toast("该技师当日休息", Toast.LENGTH_LONG, true);
				} else {
					toast("下单失败", Toast.LENGTH_LONG, true);
				}
				break;
			case 1:
				Intent goSuccess = new Intent(mContext,
						PublishOrderSuccessAct.class);
				startActivity(goSuccess);
				finish();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_CHK:
			try {
				// If data is null this throws before priceList changes; if the extra is missing
				// priceList becomes null and the size call below throws; both land in the catch.
				priceList = (ArrayList<PriceInfo>) data
						.getSerializableExtra("priceCHK");
				System.out.println(" priceList发布作品服务类型 大小 == "
						+ priceList.size());
				if (priceList != null && priceList.size() > 0) {
					int redPrice = 0;
					// Adds up the chosen services' prices, so 30 and 50 show 80; an empty list
					// leaves the previous total shown.
					for (int i = 0; i < priceList.size(); i++) {
						redPrice += priceList.get(i).getPrice();
					}
					tvPriceRed.setText(redPrice + "");
				}
				tvPriceName.setText(HSUtils.getPriceListName(priceList));
			} catch (NullPointerException e) {
				System.out.println(" priceList发布作品服务类型 是空");
			}
			break;

		default:
			break;
		}

	}

}

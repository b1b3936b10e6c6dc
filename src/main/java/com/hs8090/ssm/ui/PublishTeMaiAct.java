/*
 * Publishes a special-sale listing from a form holding a title, an original and a discounted
 * price, an end date, an address, a remark and up to nine pictures. Pictures live in the static
 * list Bimp.tempSelectBitmap, which the grid adapter, the camera result and GalleryActivity all
 * read or change. Tapping the confirm button validates the form, then uploads the pictures through
 * HSUplodClient; its reply arrives in result(), is kept in paramsPath and starts RunProAdd on a
 * background thread. RunProAdd posts the JSON built by getJson() and reports success or failure to
 * handler, which hides the progress view and either opens PublishSuccessAct or shows a failure
 * toast.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.GalleryActivity;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;
import com.hs8090.utils.InputMethodLinearLayout;
import com.hs8090.utils.NoScrollGridView;
import com.hs8090.utils.ViewHolder;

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
 * 发布特卖
 */
public class PublishTeMaiAct extends BaseGetPriceListAct implements
		View.OnClickListener {

	public static final int RESULT_CHK = 20;
	private static final boolean isText = false;
	private static final boolean isLog = true;

	private List<String> imgPathList = new ArrayList<String>();

	/** 装 + 的容器 */
	private NoScrollGridView gv;
	/**
	 * Most pictures allowed; it caps both the grid size and the camera branch of onActivityResult.
	 */
	int number = 9;
	private EditText etPrice, etRemark, etTitle, etYouPrice, etAddress;
	private TextView tvEndDate, tvOkSave;

	private InputMethodLinearLayout inputLinearLay;

	/**
	 * Reply text from the picture upload, set in result() and sent as "imgs"; its first
	 * comma-separated piece also becomes the share picture.
	 */
	private String paramsPath = "";
	private GridAdapter mAdapter;

	/** 截至日期格式 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 截至日期
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			if (date != null) {
				tvEndDate.setText(mFormatter.format(date));
			}
		}

		// Optional cancel listener
		@Override
		public void onDateTimeCancel() {
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.act_publish_te_mai;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	/**
	 * Receives the outcome posted by RunProAdd on the main thread, so views and activities can be
	 * touched here; progress is hidden for both outcomes.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(mContext, PublishSuccessAct.class);
				intent.putExtra("SHARE_TITLE", etTitle.getText()
						.toString());
				intent.putExtra("SHARE_CONTENT", etRemark.getText()
						.toString());
				// With a reply such as "a.jpg,b.jpg" this passes "a.jpg"; with no comma the whole
				// string is passed.
				intent.putExtra("SHARE_IMGURL", paramsPath
						.split(",")[0]);
				intent.putExtra("SHARE_NAME", Globle.getInstance()
						.getUserInfo().getNiceName());
				startActivity(intent);
				finish();

				break;
			case 0:
				toast("发布失败", Toast.LENGTH_LONG, true);
				break;
			}
		}
	};

	@Override
	public void onRightClick() {
	}

	private void initView() {
		mAdapter = new GridAdapter(mContext);
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("特卖发布");
		setLeftDarw(R.drawable.actionbar_back);
		setRightInVisibile();

		inputLinearLay = (InputMethodLinearLayout) findViewById(R.id.inputLinearLay);

		etPrice = (EditText) findViewById(R.id.et_Price0);
		etRemark = (EditText) findViewById(R.id.et_remark);
		etTitle = (EditText) findViewById(R.id.et_works_name);
		etYouPrice = (EditText) findViewById(R.id.et_youPrice);
		etAddress = (EditText) findViewById(R.id.et_address);
		tvEndDate = (TextView) findViewById(R.id.tv_endDate);
		tvOkSave = (TextView) findViewById(R.id.tv_ok);

		gv = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		// Builds the picture-source popup inherited from the base class; pop must exist before the
		// grid's last cell is tapped.
		InitPOP(isOnePic_NO);
		gv.setAdapter(mAdapter);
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
	public void result(int resultFlag, String str) {
		if (isLog)
			System.out.println(" 图片上传响应 == " + str);
		// Stored before the flag is checked, so paramsPath holds the reply text even when the
		// upload failed.
		paramsPath = str;
		if (resultFlag == 1) {
			// The listing is posted only after the pictures have uploaded, because getJson() reads
			// paramsPath.
			new Thread(new RunProAdd()).start();
		} else {
			hideProgress();
			toastShort("图片上传失败", isLog);
		}
	}

	private void initListener() {
		tvOkSave.setOnClickListener(this);
		tvEndDate.setOnClickListener(this);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The last cell is the add cell while fewer than nine pictures exist; tapping it
				// closes a shown keyboard so the popup is not hidden behind it.
				if (arg2 + 1 == mAdapter.getCount()) {
					if (inputLinearLay.isDisplayInput) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					pop.showAtLocation(arg1, Gravity.BOTTOM, 0, 0);
				} else {
					// Other cells open GalleryActivity at that index, passed as a string extra.
					Intent goGr = new Intent(mContext, GalleryActivity.class);
					goGr.putExtra("position", arg2 + "");
					startActivity(goGr);
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_ok:
			// The client is created once and reused; the listener is set each time so result()
			// receives the upload reply.
			if (uplodClient == null)
				uplodClient = new HSUplodClient();
			uplodClient.listener = this;
			// 验证输入框
			String worksName = etTitle.getText().toString();
			String endDate = tvEndDate.getText().toString();
			String price = etPrice.getText().toString();
			String youPrice = etYouPrice.getText().toString();
			// The address is read but not checked; it may be empty.
			etAddress.getText().toString();

			if (worksName == null || "".equals(worksName)) {
				toast("请填写名称", Toast.LENGTH_LONG, true);
				return;
			} else if (price == null || "".equals(price)) {
				toast("请选择填写原价", Toast.LENGTH_LONG, true);
			} else if (endDate == null || "".equals(endDate)) {
				toast("请选择截止日期", Toast.LENGTH_LONG, true);
			} else if (youPrice == null || "".equals(youPrice)) {
				toast("请选择填写优惠价", Toast.LENGTH_LONG, true);
			} else if (Double.valueOf(price) < Double.valueOf(youPrice)) {
				toast("优惠价不能大于原价", Toast.LENGTH_LONG, true);
			} else {
				// At least one picture is required; loading() shows progress until handler or
				// result() hides it.
				if (Bimp.tempSelectBitmap != null
						&& Bimp.tempSelectBitmap.size() > 0) {
					imgPathList = getImagePath();
					System.out.println("imgPathList_大小 = " + imgPathList.size());
					loading();
					uplodClient.uploadBigFileList(imgPathList,
							HttpUrls.upload_js());
				} else {
					toast("请上传图片", Toast.LENGTH_LONG, true);
				}
			}

			break;

		case R.id.tv_endDate:// 截至日期
			// Picker starts at the current moment; the chosen value reaches the end-date field
			// through listener.
			new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setListener(listener).setInitialDate(new Date()).build()
					.show();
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

	}

	/**
	 * 数据
	 */
	private JSONObject getJson() {
		// Values come from the logged-in user in Globle and from the form fields; a JSONException
		// is printed and whatever was already added is returned.
		JSONObject para = null;
		try {
			para = new JSONObject();
			// A job id of "" or "0" falls back to type 1; any other id is sent as it stands.
			if (Globle.getInstance().getUserInfo().getJob_id().equals("")
					|| Globle.getInstance().getUserInfo().getJob_id()
							.equals("0"))
				para.put("type_id", 1);
			else
				para.put("type_id", Globle.getInstance().getUserInfo().getJob_id());
			// Empty city falls back to a fixed default city.
			if (TextUtils.isEmpty(Globle.getInstance().getUserInfo().getCity()))
				para.put("city", "北京");
			else
				para.put("city", Globle.getInstance().getUserInfo().getCity());
			para.put("serv_ids", "");
			para.put("uid", Globle.getInstance().getUserInfo().getId());
			para.put("lng", Globle.getInstance().getUserInfo().getLng());
			para.put("lat", Globle.getInstance().getUserInfo().getLat());
			// "price" carries the discounted price and "price_old" the original price.
			para.put("price", etYouPrice.getText().toString());
			para.put("title", etTitle.getText().toString());
			para.put("imgs", paramsPath);
			para.put("cont", etRemark.getText().toString());

			para.put("range", "");
			para.put("end_date",tvEndDate.getText().toString());
			para.put("price_old", etPrice.getText().toString());
			para.put("addr", etAddress.getText().toString());

			if (isLog)
				System.out.println("发布特卖参数 == " + para.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return para;

	}

	/** 用户处理回传的数据  */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Re-reads the paths of the selected pictures into imgPathList.
		case TAKE_PHOTO:
			imgPathList = getImagePath();
			break;
		case TAKE_PICTURE:

			if (resultCode == RESULT_OK) {

				if (isLog)
					System.out.println(" mCurrentPhotoPath =  " + mCurrentPhotoPath);

				// Camera photos beyond nine are silently ignored.
				if ( Bimp.tempSelectBitmap.size() < number ) {
					// The current time in milliseconds serves as the file name, so two photos
					// saved apart in time get different names.
					String name = String.valueOf(System.currentTimeMillis());					
					ImageItem takePhoto = new ImageItem();
					// Saves the bitmap produced by setPic(gv) and keeps both its file path and the
					// bitmap in a new ImageItem in the shared list.
					takePhoto.setImagePath(FileUtils.saveBitmap(setPic(gv), name)); 
					takePhoto.setBitmap(setPic(gv));
					Bimp.tempSelectBitmap.add(takePhoto);
					mAdapter.notifyDataSetChanged();
					mCurrentPhotoPath = "";
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the grid on return, because GalleryActivity may have changed the shared
		// picture list.
		mAdapter.notifyDataSetChanged();
	}

	/** 图片 展示的 Adapter */
	public class GridAdapter extends BaseAdapter {
		private boolean shape;

		public GridAdapter(Context context) {
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		/**
		 * Three pictures give four cells (three pictures and the add cell); nine pictures give
		 * nine cells and no add cell.
		 */
		public int getCount() {
			int count = 0;
			if (Bimp.tempSelectBitmap.size() == number) {
				count = number;
			} else {
				count = Bimp.tempSelectBitmap.size() + 1;
			}
			return count;
		}

		/**
		 * Returns null; the grid reads pictures directly from Bimp.tempSelectBitmap by position.
		 */
		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		private int selectedPosition = -1;

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gv_publish, null);
			}
			ImageView img_item = (ImageView) ViewHolder.getViews(convertView,
					R.id.img_item);

			// Position equal to the list size is the add cell and shows the plus icon; lower
			// positions show the stored bitmap.
			if (Bimp.tempSelectBitmap.size() == position) {
				img_item.setImageResource(R.drawable.p4_icon);

			} else {
				img_item.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
			}

			return convertView;
		}

	}

	/**
	 * Posts the listing off the main thread, and each outcome (success, error reply, parse error,
	 * network exception) ends in one handler message.
	 */
	class RunProAdd implements Runnable {

		@Override
		public void run() {
			final Map<String, String> params = new HashMap<String, String>();
			// The whole listing is sent as one JSON string in the form parameter "pms".
			params.put("pms", getJson().toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.temai_add(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String result) {
								System.out.println(" 发布特卖响应的 == " + result);
								try {
									JSONObject json = new JSONObject(result);
									JSONObject data = json.optJSONObject("data");
									// Success needs "res" equal to 1 inside the "data" object; a
									// missing "data" throws, is caught and is reported as failure.
									int resState = data.optInt("res");
									if (resState != 1) {
										handler.obtainMessage(0, "")
												.sendToTarget();

									} else {
										handler.obtainMessage(1, "")
												.sendToTarget();
									}
								} catch (Exception e) {
									handler.obtainMessage(0, "")
											.sendToTarget();
									e.printStackTrace();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int progress) {
							}
						});
			} catch (ClientProtocolException e) {
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}
		}
	}
}

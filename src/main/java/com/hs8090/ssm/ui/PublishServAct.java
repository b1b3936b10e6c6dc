/*
 * Screen for publishing a service: the user enters a title, description and range, picks price
 * items on another screen, and adds photos to a grid backed by the static Bimp.tempSelectBitmap
 * list. Submitting checks the inputs and uploads the image paths through HSUplodClient. Its
 * result() callback stores the upload reply in paramsPath and starts RunProAdd on a new thread,
 * which posts the JSON from getJson. The reply is routed through handler, which either shows a
 * failure toast or opens PublishSuccessAct. Bimp.tempSelectBitmap and PriceChoose.staticChooseList
 * are static lists read here and cleared in onDestroy.
 */
package com.hs8090.ssm.ui;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.GalleryActivity;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;
import com.hs8090.utils.InputMethodLinearLayout;
import com.hs8090.utils.NoScrollGridView;
import com.hs8090.utils.PriceChoose;
import com.hs8090.utils.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布服务
 */
public class PublishServAct extends BaseGetPriceListAct implements View.OnClickListener {
	private RelativeLayout layoutChk; // 作品服务
	private NoScrollGridView gv;// 照片
	private EditText etRemark; // 作品描述
	private TextView tvPriceList; // 选定的价目单名字
	private EditText etTitle; // 作品名称
	private EditText etRange; // 服务范围
	private TextView tvOkSave; // 提交
	private InputMethodLinearLayout inputLinearLay;

	/**
	 * Refilled from getImagePath() just before each upload and after a TAKE_PHOTO result.
	 */
	private List<String> imgPathList = new ArrayList<String>();

	private GridAdapter mAdapter;

	private static final boolean isLog = true;
	private static final boolean isText = false;

	/**
	 * Holds the upload reply text, written in result() before RunProAdd starts. getJson sends it
	 * as "imgs", and the handler takes its first comma-separated part as the share image.
	 */
	private String paramsPath = ""; // 上传图片的路径

	/**
	 * Uses the no-argument Handler, so messages run on the looper of the thread that builds the
	 * activity. what 0 means failure and 1 means success, and every message first hides the
	 * progress indicator.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 0:
				toast("发布失败", Toast.LENGTH_LONG, true);
				break;
			case 1:
				Intent intent = new Intent(mContext, PublishSuccessAct.class);
				intent.putExtra(PublishSuccessAct.INTENT_SHARE_TITLE, etTitle.getText().toString());
				intent.putExtra(PublishSuccessAct.INTENT_SHARE_CONTENT, etRemark.getText().toString());
				// For example, a reply "a.jpg,b.jpg" gives "a.jpg"; a reply with no comma is
				// passed whole.
				intent.putExtra(PublishSuccessAct.INTENT_SHARE_IMGURL, paramsPath.split(",")[0]);
				intent.putExtra(PublishSuccessAct.INTENT_SHARE_NAME, Globle.getInstance().getUserInfo().getNiceName());
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	/**
	 * Photo limit, shared by GridAdapter.getCount and the TAKE_PICTURE check in onActivityResult.
	 */
	int number = 9;

	private void initView() {
		mAdapter = new GridAdapter(mContext);
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("美丽到家");
		setLeftDarw(R.drawable.actionbar_back);
		setRightInVisibile();

		inputLinearLay = (InputMethodLinearLayout) findViewById(R.id.inputLinearLay);
		tvPriceList = (TextView) findViewById(R.id.tv_priceList);
		etRange = (EditText) findViewById(R.id.et_remark1);
		etRemark = (EditText) findViewById(R.id.et_remark0);
		etTitle = (EditText) findViewById(R.id.et_works_name);
		tvOkSave = (TextView) findViewById(R.id.tv_ok);
		gv = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		layoutChk = (RelativeLayout) findViewById(R.id.layout_chk);

		InitPOP(isOnePic_NO);
		gv.setAdapter(mAdapter);
	}

	private void initListener() {
		tvOkSave.setOnClickListener(this);
		layoutChk.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The final cell is the one getView draws as the add icon while fewer than 9
				// photos are chosen; for example, 3 photos give a count of 4, so position 3 opens
				// the photo popup.
				if (position + 1 == mAdapter.getCount()) {
					// The toggle runs only while the keyboard is shown, so here it hides the
					// keyboard before the popup appears at the bottom.
					if (inputLinearLay.isDisplayInput) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} else { // 大图浏览
					Intent goGr = new Intent(mContext, GalleryActivity.class);
					// The position is sent as a String extra named "position".
					goGr.putExtra("position", position + "");
					startActivity(goGr);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:

			// The client is created once and reused, and its listener is set on every submit so
			// that result() gets the upload reply.
			if (uplodClient == null) {
				uplodClient = new HSUplodClient();
			}
			uplodClient.listener = this;

			String name = etTitle.getText().toString();

			// Checks run in order (name, then a chosen price list with non-empty label text, then
			// at least one photo), and the first one that fails shows its toast and stops the
			// submit.
			if (name != null && !"".equals(name)) {// 名称
				if (PriceChoose.staticChooseList != null && PriceChoose.staticChooseList.size() > 0 && !tvPriceList.getText().toString().equals("")) { // 服务项
					if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) { // 图片
						imgPathList = getImagePath();// 获取图片路径

						loading();
						System.out.println("imgPathList_大小 = " + imgPathList.size());
						uplodClient.uploadBigFileList(imgPathList, HttpUrls.upload_js());
					} else {
						toast("请选择图片", Toast.LENGTH_LONG, true);
					}
				} else {
					toast("请选择服务项目", Toast.LENGTH_LONG, true);
				}
			} else {
				toast("请填写名称", Toast.LENGTH_LONG, true);
			}
			break;

		case R.id.layout_chk: // 作品服务项目
			Intent goJiaMuXuanZe = new Intent(mContext, PublishChoosePriceListAct.class);
			// RESULT_CHK brings control back to onActivityResult, which refreshes tvPriceList from
			// the static choice list.
			startActivityForResult(goJiaMuXuanZe, RESULT_CHK);

			break;

		default:
			break;
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.act_publish_serv;
	}

	@Override
	public void onLeftClick() { // 返回
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void switchImage(int tag) {
	}

	@Override
	public void backClick(View view) {
	}

	/**
	 * Upload callback: msg is stored in paramsPath even on failure, and only result 1 goes on to
	 * the service post.
	 */
	@Override
	public void result(int result, String msg) {
		if (isLog) {
			System.out.println(" 图片上传响应 == " + msg);
		}
		paramsPath = msg;
		if (result != 1) { // 失败
			hideProgress();
			toastShort("图片上传失败", true);
		} else { // 成功
			// The post runs off the UI thread, and its outcome comes back only through handler
			// messages.
			new Thread(new RunProAdd()).start(); // 提交所有参数
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	/**
	 * Sends the JSON as form field "pms". Parse errors, a missing "data" object, res other than 1,
	 * and protocol or IO exceptions all send what 0; only data.res == 1 sends what 1.
	 */
	class RunProAdd implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pms", getJson().toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.pro_home_add(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
					@Override
					public void execute(String result) {
						if (isLog) {
							System.out.println(" 发布服务响应的 == " + result);
						}
						JSONObject json = null;
						try {
							json = new JSONObject(result);
						} catch (JSONException e1) {
							handler.obtainMessage(0, "").sendToTarget();
							e1.printStackTrace();
							return;
						}

						JSONObject data = json.optJSONObject("data");
						// A reply without a "data" object counts as res 0, a failure.
						int res = data == null ? 0 : data.optInt("res");
						if (res == 1) { // 发布服务成功
							handler.obtainMessage(1, "").sendToTarget();
						} else { // 发布服务失败
							handler.obtainMessage(0, "").sendToTarget();
						}
					}
				}, new HttpLoadingCallback() {
					@Override
					public void loading(int status) {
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

	/** 获取发布服务参数json */
	private JSONObject getJson() {
		// Sums the chosen prices and joins their ids; for example, ids 3 and 7 with prices 50 and
		// 80 give serv_ids "3,7" and price 130.
		JSONObject para = null;
		int pric = 0;
		String sId = "";
		try {
			para = new JSONObject();
			if (PriceChoose.staticChooseList != null && PriceChoose.staticChooseList.size() > 0) {
				for (int i = 0; i < PriceChoose.staticChooseList.size(); i++) {
					pric += PriceChoose.staticChooseList.get(i).getPrice();
					sId += PriceChoose.staticChooseList.get(i).getId() + ",";
				}
				// Removes the trailing comma. With no choices, sId stays "" and price stays 0.
				sId = sId.substring(0, sId.length() - 1);
			}
			para.put("serv_ids", sId);
			para.put("price", pric);
			para.put("uid", Globle.getInstance().getUserInfo().getId());
			para.put("title", etTitle.getText().toString());
			// An empty or "0" job id falls back to type_id 1, sent as a number; otherwise the job
			// id string is sent.
			if (Globle.getInstance().getUserInfo().getJob_id().equals("") || Globle.getInstance().getUserInfo().getJob_id().equals("0")) {
				para.put("type_id", 1);
			} else {
				para.put("type_id", Globle.getInstance().getUserInfo().getJob_id());
			}
			para.put("lng", Globle.getInstance().getUserInfo().getLng());
			para.put("lat", Globle.getInstance().getUserInfo().getLat());

			// TextUtils.isEmpty treats null and "" alike, and both fall back to 北京.
			if (TextUtils.isEmpty(Globle.getInstance().getUserInfo().getCity())) {
				para.put("city", "北京");
			} else {
				para.put("city", Globle.getInstance().getUserInfo().getCity());
			}

			para.put("imgs", paramsPath);

			para.put("cont", etRemark.getText().toString());
			para.put("range", etRange.getText().toString());

			System.out.println("发布服务参数 == " + para.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return para;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_CHK:
			try {
				// A null choice list or a null value from the name helper is caught here and only
				// logged, leaving the label unchanged.
				tvPriceList.setText(HSUtils.getPriceListName(PriceChoose.staticChooseList));
			} catch (NullPointerException e) {
				System.out.println(" priceList发布作品服务类型 空 ");
			}
			break;
		case TAKE_PHOTO:
			imgPathList = getImagePath();
			break;
		case TAKE_PICTURE: // 照相
			if (isLog) {
				System.out.println(" mCurrentPhotoPath =  " + mCurrentPhotoPath);
			}
			// A camera photo is added only when the capture succeeded and fewer than 9 photos are
			// chosen.
			if (resultCode == Activity.RESULT_OK && Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() < number) {
				// The saved file is named by the current time in milliseconds, and the item's path
				// is the value returned by saveBitmap.
				String fileName = String.valueOf(System.currentTimeMillis());
				FileUtils.saveBitmap(setPic(gv), fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(FileUtils.saveBitmap(setPic(gv), fileName));
				takePhoto.setBitmap(setPic(gv));
				Bimp.tempSelectBitmap.add(takePhoto);
				mAdapter.notifyDataSetChanged();
			}
			// Cleared whatever the result, so a later capture does not reuse the old path.
			mCurrentPhotoPath = ""; // 重置路径为空

			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Other screens such as GalleryActivity can change the shared photo list, so the grid
		// redraws on return.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Clears the static lists so the next publish starts empty.
		Bimp.tempSelectBitmap.clear();
		PriceChoose.staticChooseList.clear();
		super.onDestroy();
	}

	/**
	 * Draws the cells from Bimp.tempSelectBitmap plus one trailing add cell; the context argument
	 * is not kept.
	 */
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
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

		@Override
		public int getCount() {
			// For example, 4 photos give 5 cells (the last is the add icon), and 9 photos give
			// exactly 9 cells with no add icon.
			return (Bimp.tempSelectBitmap.size() == number) ? number : (Bimp.tempSelectBitmap.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_publish, null);
			}
			ImageView iv = (ImageView) ViewHolder.getViews(convertView, R.id.img_item);

			// A position equal to the photo count is the trailing add cell.
			if (Bimp.tempSelectBitmap.size() == position) {
				iv.setImageResource(R.drawable.p4_icon);
			} else {
				iv.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}
			return convertView;
		}
	}

}

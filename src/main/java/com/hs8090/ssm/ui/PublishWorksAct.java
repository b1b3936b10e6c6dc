/*
 * Screen for publishing a work: the user enters a title and remark, picks service items (kept in
 * PriceChoose.staticChooseList) and photos (kept in Bimp.tempSelectBitmap), then taps the confirm
 * view. onClick checks those inputs and hands the image paths to an HSUplodClient. Its result
 * callback stores the returned path string and, on flag 1, starts a RunProAdd thread that posts
 * the JSON built by getJson to the pro_add URL. The response reaches handler as what 0 (failure
 * toast) or 1 (open PublishSuccessAct and finish). Both static lists live outside this class and
 * are cleared in onDestroy.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.hs8090.ssm.BaseActivity;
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
 * 发布作品
 */
public class PublishWorksAct extends BaseGetPriceListAct implements View.OnClickListener {

	private static final boolean isText = false;
	/**
	 * When true, upload and publish requests and responses are printed to standard output.
	 */
	private static final boolean isLog = true;

	private TextView tvOkSave, tvPriceList;
	private InputMethodLinearLayout inputLinearLay;// 键盘设置监听
	private EditText etTitle, etRemark;
	String pageID;
	private RelativeLayout layoutChk;// 项目传值区域
	/**
	 * Local paths of the selected images, rebuilt by getImagePath before each upload and after a
	 * TAKE_PHOTO result.
	 */
	private List<String> imgPathList = new ArrayList<String>();
	private NoScrollGridView gv;
	private GridAdapter mAdapter;
	/**
	 * Raw response of the image upload; sent as the imgs field and split on commas to pick the
	 * share image.
	 */
	private String paramsPath = "";
	private int ScreenWidth = 0;
	private int ScreenHight = 0;
	/**
	 * Photo limit: it caps the grid's cell count and stops camera results from being added.
	 */
	int number = 9;


	@Override
	public int getLayoutId() {
		return R.layout.act_publish_works;
	}
	@Override
	public void onLeftClick() {
		finish();
	}

	/**
	 * Called by the upload client; the response is stored in paramsPath first so RunProAdd and
	 * handler can read it. Any flag other than 1 hides the progress and ends the flow here.
	 */
	@Override
	public void result(int flag, String result) {
		if (isLog)
			System.out.println(" 图片上传响应 == " + result);
		paramsPath = result;
		if (flag == 1) 
			new Thread(new RunProAdd()).start();
		else {
			hideProgress();
			toastShort("图片上传失败", true);
		}
	}
	@Override
	public void onRightClick() {
		finish();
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
	/**
	 * The adapter is created before the views are looked up; InitPOP builds the pop that the
	 * grid's add cell shows, using the base class's isOnePic_NO.
	 */
	private void initView() {
		mAdapter = new GridAdapter(mContext);

		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("发布作品");
		setLeftDarw(R.drawable.actionbar_back);
		setRightInVisibile();
		ScreenWidth = BaseActivity.getScreen_getWidth(mContext);
		ScreenHight = BaseActivity.getScreen_getHight(mContext);
		inputLinearLay = (InputMethodLinearLayout) findViewById(R.id.inputLinearLay);
		etTitle = (EditText) findViewById(R.id.et_works_name);
		tvOkSave = (TextView) findViewById(R.id.tv_ok);

		gv = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		layoutChk = (RelativeLayout) findViewById(R.id.layout_chk);
		etRemark = (EditText) findViewById(R.id.et_remark);

		tvPriceList = (TextView) findViewById(R.id.tv_priceList);
		InitPOP(super.isOnePic_NO);
		gv.setAdapter(mAdapter);
	}
	private void initListener() {
		tvOkSave.setOnClickListener(this);
		layoutChk.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell acts as the add button; e.g. with 3 photos getCount is 4, so
				// position 3 opens the popup and positions 0 to 2 open the gallery.
				if (position + 1 == mAdapter.getCount()) {
					// Toggling while the keyboard is shown hides it, so it does not cover the
					// popup.
					if (inputLinearLay.isDisplayInput) {
						((InputMethodManager) getSystemService(
								INPUT_METHOD_SERVICE)).toggleSoftInput(
								InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} else {
					Intent goGr = new Intent(mContext, GalleryActivity.class);
					// The gallery receives the position as a string extra, not an int.
					goGr.putExtra("position",position + "");
					startActivity(goGr);
				}
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_ok:
			// Checks run in order: network, title, service items, photos; the first failure shows
			// its toast and nothing is uploaded.
			if (isNetworkAvailable()) {
				if (null == uplodClient) {
					uplodClient = new HSUplodClient();
				}
				// The listener is set on every tap, so a reused client reports to this instance.
				uplodClient.listener = this;
				String name = etTitle.getText().toString();
				if (null != name && !"".equals(name)) {
					// Items count as chosen only when the static list is non-empty and tvPriceList
					// was filled by the RESULT_CHK branch of onActivityResult.
					if (null == PriceChoose.staticChooseList
							|| 0 >= PriceChoose.staticChooseList.size()
							|| tvPriceList.getText().toString().equals("")) {
						toast("请选择服务项目", Toast.LENGTH_LONG, true);
					} else {
						if (null == Bimp.tempSelectBitmap || 0 >= Bimp.tempSelectBitmap.size())
							toast("请上传图片", Toast.LENGTH_LONG, true);
						else {
							imgPathList = getImagePath();
							// This progress is hidden by result on upload failure, or by handler
							// after the publish request.
							loading();
							if (isLog)
								System.out.println("imgPathList_大小 = "
										+ imgPathList.size());
							uplodClient.uploadBigFileList(imgPathList,HttpUrls.upload_js());
						}
					}
				} else {
					toast("请填写名称", Toast.LENGTH_LONG, true);
				}
			} else {
				toastShort("您的网络不给力噢...", true);
			}
			break;
		case R.id.layout_chk:
			Intent goJiaMuXuanZe = new Intent(mContext,PublishChoosePriceListAct.class);
			// The chosen items come back through the static list; the RESULT_CHK case only
			// refreshes the summary text.
			startActivityForResult(goJiaMuXuanZe, RESULT_CHK);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				if (isLog)
					System.out.println(" mCurrentPhotoPath =  " + mCurrentPhotoPath);
				// A camera result is ignored once number photos are held.
				if (Bimp.tempSelectBitmap.size() < number) {
					String fileName = String.valueOf(System.currentTimeMillis());
					ImageItem takePhoto = new ImageItem();
					// setPic decodes the photo twice: one bitmap is saved to a file named after
					// the current millis, the other is kept in the item for display.
					takePhoto.setImagePath(FileUtils.saveBitmap(setPic(),fileName));
					takePhoto.setBitmap(setPic());
					Bimp.tempSelectBitmap.add(takePhoto);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case RESULT_CHK:
			try {
				// If building the name list throws NullPointerException, the text keeps its
				// previous value.
				tvPriceList.setText(HSUtils.getPriceListName(PriceChoose.staticChooseList)+ "");
			} catch (NullPointerException e) {
				System.out.println(" priceList发布作品服务类型 空 ");
			}
			break;
		case TAKE_PHOTO:
			imgPathList = getImagePath();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// The grid rereads Bimp.tempSelectBitmap each time the screen is shown again.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Grid over Bimp.tempSelectBitmap plus a trailing add cell; the constructor ignores its
	 * context, and views inflate with the activity's mContext.
	 */
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private boolean shape;
		public GridAdapter(Context c) {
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
			// e.g. 4 photos give 5 cells, with the add cell at position 4; 9 photos give 9 cells
			// and no add cell.
			return (Bimp.tempSelectBitmap.size() == number) ? number : Bimp.tempSelectBitmap.size() + 1;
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
			if (convertView == null) 
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_publish,null);

			ImageView iv = (ImageView) ViewHolder.getViews(convertView,R.id.img_item);
			// A position equal to the photo count is the add cell, shown with p4_icon.
			if (Bimp.tempSelectBitmap.size() == position)
				iv.setImageResource(R.drawable.p4_icon);
			else
				iv.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			return convertView;
		}
	}
	private String prefix = "ssm";

	@Override
	public String newFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = prefix + "_" + timeStamp + ".jpg";
		return imageFileName;
	}
	/**
	 * 发布作品选择项目列表 ，类别编号"q,w,e", 金额
	 */
	private JSONObject getJson() {
		// Builds the publish payload. price is the sum of the chosen item prices and serv_ids
		// their ids joined by commas; e.g. items id 3 price 50 and id 7 price 80 give "3,7" and
		// 130.
		JSONObject para = null;
		int pric = 0;
		String sId = "";
		try {
			para = new JSONObject();
			if (null != PriceChoose.staticChooseList
					&& 0 < PriceChoose.staticChooseList.size()) {
				for (int i = 0; i < PriceChoose.staticChooseList.size(); i++) {
					pric += PriceChoose.staticChooseList.get(i).getPrice();
					sId += PriceChoose.staticChooseList.get(i).getId() + ",";
				}
				// Drops the trailing comma. This runs only when at least one id was appended, so
				// an empty list leaves sId empty.
				sId = sId.substring(0, sId.length() - 1);
			}
			para.put("serv_ids",sId);
			para.put("price", pric);
			para.put("uid", Globle.getInstance().getUserInfo().getId());
			para.put("title", etTitle.getText().toString());
			// An empty or "0" job id falls back to type_id 1.
			if (Globle.getInstance().getUserInfo().getJob_id().equals("")
					|| Globle.getInstance().getUserInfo().getJob_id().equals("0")) {
				para.put("type_id", 1);
			} else
				para.put("type_id", Globle.getInstance().getUserInfo()
						.getJob_id());
			para.put("lng", Globle.getInstance().getUserInfo().getLng());
			para.put("lat", Globle.getInstance().getUserInfo().getLat());
			// An empty city falls back to 北京.
			if (Globle.getInstance().getUserInfo().getCity().equals(""))
				para.put("city", "北京");
			else
				para.put("city", Globle.getInstance().getUserInfo().getCity());

			para.put("imgs", paramsPath);
			para.put("cont", etRemark.getText().toString());
			if (isLog)
				System.out.println("发布作品参数 == " + para.toString());

		} catch (JSONException e) {
			// On JSONException the partly filled object is still returned, since para was created
			// before the first put.
			e.printStackTrace();
		}
		return para;
	}

	/**
	 * Runs on a worker thread; the outcomes handled here are posted to handler rather than
	 * touching views.
	 */
	class RunProAdd implements Runnable {
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The whole JSON payload is sent as one form field, pms.
			params.put("pms", getJson().toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.pro_add(), params,
						HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							public void execute(String response) {
								if (isLog)
									System.out.println(" 发布作品响应的 == " + response);
								try {
									JSONObject jo = new JSONObject(response);
									JSONObject data = jo.optJSONObject("data");
									// Success needs data.res equal to 1; a missing data object
									// counts as failure.
									int res = data != null ? data.optInt("res") : 0;
									if (res != 1)
										handler.obtainMessage(0, "").sendToTarget();
									else
										handler.obtainMessage(1, "").sendToTarget();
								} catch (JSONException e) {
									handler.obtainMessage(0, "").sendToTarget();
									e.printStackTrace();
								}
							}
						}, new HttpLoadingCallback() {

							public void loading(int bytesWritten) {
							}
						});
			} catch (ClientProtocolException e1) {
				handler.obtainMessage(0, "").sendToTarget();
				e1.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 0:
				toast("发布失败", Toast.LENGTH_LONG, true);
				break;
			case 1:
				Intent intent = new Intent(mContext, PublishSuccessAct.class);
				intent.putExtra("SHARE_TITLE", etTitle.getText().toString());
				intent.putExtra("SHARE_CONTENT", etRemark.getText().toString());
				// The first comma-separated entry of the upload response becomes the share image.
				intent.putExtra("SHARE_IMGURL", paramsPath.split(",")[0]);
				intent.putExtra("SHARE_NAME", Globle.getInstance().getUserInfo().getNiceName());
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按网格控件尺寸缩小采样，将拍照图片解码为bitmap
	 * 
	 * @return
	 */
	private Bitmap setPic() {
		// Get the dimensions of the View
		int targetW = gv.getWidth();
		// The grid's size is the decode target; before layout both sides read 0.
		int targetH = gv.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight and allocates no pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		// If both target sides are 0, sampling stays 1. e.g. a 4000x3000 photo for a 400x300 grid
		// gives min(10, 10) = 10.
		if (targetW > 0 || targetH > 0) {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}
		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		return bitmap;
	}

	/**
	 * Clears both static lists so the next publish starts empty.
	 */
	protected void onDestroy() {
		Bimp.tempSelectBitmap.clear();
		PriceChoose.staticChooseList.clear();
		super.onDestroy();
	};
}

/*
 * Shows an already certified technician's profile for review. On creation it fetches the stored
 * certification data on a background thread, and the handler fills the name, phone, age,
 * work-year, city and job fields and loads the photo. Tapping the confirm text opens the
 * home-service certification screen and closes this one. Picked or captured images come back
 * through onActivityResult. A path delivered to result is put into the shared jsonPara and
 * uploaded by a RunAuthUpload thread, whose replies go to BaseCofHandler.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.base.BaseCofm;
import com.hs8090.ssm.entity.RenZhengEntity;
import com.hs8090.ssm.runnable.RunAuthUpload;
import com.hs8090.ssm.runnable.RunGetAuthInfo;
import com.hs8090.utils.Bimp;
import com.hs8090.utils.FileUtils;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述: 完善已认证技师美丽到家的资料
 */
public class TeacherMeiLiREAct extends BaseCofm implements View.OnClickListener {

	private static final boolean isText = false;
	/**
	 * When true, a progress indicator is shown before the fetch and hidden when the handler gets a
	 * reply; both steps check this flag, so they stay paired.
	 */
	private static final boolean isLog = true;

	private EditText etName, etPhone, etAge, etWorkYear;

	/**
	 * Holds "0" until initView copies the logged-in user's id.
	 */
	private String uid = "0";

	private String name = "", phone = "", job = "", workYear = "";

	private int uTpye = 1;

	private TextView tvOk, tvCity, tvJob;

	private String age = "", city = "";

	private ImageView imgPic;

	/**
	 * Job category labels from resources, used as the choices of the job dialog.
	 */
	private String[] arr;

	private RunAuthUpload runnAuth = null;

	/**
	 * Request body shared across uploads; result writes img_url into it, so its keys persist
	 * between calls on the same instance.
	 */
	JSONObject jsonPara = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();

		// Loaded after initView, so the array is ready only once onCreate ends; the job dialog
		// reads it on click.
		arr = getResources().getStringArray(R.array.work_categroy);

	}

	@Override
	public int getLayoutId() {
		return R.layout.act_technician_certification_re;
	}

	/**
	 * 初始化视图控件
	 * 
	 */
	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setRightGone();
		setTitleMSG("已认证美丽到家");
		uid = Globle.getInstance().getUserInfo().getId();
		etAge = (EditText) findViewById(R.id.et_age);
		etName = (EditText) findViewById(R.id.et_updata_name);
		etPhone = (EditText) findViewById(R.id.et_in_phones);
		etWorkYear = (EditText) findViewById(R.id.et_year);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvJob = (TextView) findViewById(R.id.tv_worker);
		imgPic = (ImageView) findViewById(R.id.img_pic);
		// Sets up the base class popup that the picture case shows.
		InitPOP(isOnePic_YES);
		if (isLog)
			loading();
		// The reply arrives on handler, which hides the progress and fills the views, so the
		// network call stays off the UI thread.
		new Thread(new RunGetAuthInfo(handler, HttpUrls.my_auth_home())).start();
	}

	/**
	 * 初始化监听
	 * 
	 */
	private void initListener() {
		tvOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_ok:
			// Opens the certification form and finishes this activity, so pressing back does not
			// return here.
			Intent goRenZheng = new Intent(mContext,
					TeacherDaoJiaRenZhengAct.class);
			startActivity(goRenZheng);
			finish();
			break;
		case R.id.tv_city:
			Intent intent = new Intent(mContext, CityListActivity.class);
			// Request code 200 is matched in onActivityResult to read the chosen city.
			startActivityForResult(intent, 200);
			break;

		case R.id.img_pic:
			toast("选择图片", Toast.LENGTH_LONG, false);
			// showAtLocation needs a parent view in this window; the tapped view serves as the
			// anchor.
			pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_worker:
			getListDialog(arr, tvJob, "职业类型").show();
			break;
		default:
			break;
		}
	}

	/**
	 * Built while the activity is constructed, so it handles messages on that thread's looper and
	 * may touch the views.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isLog) {
				hideProgress();
			}

			switch (msg.what) {
			// msg.obj is cast to the profile JSON object; an entity is built from it, and each
			// getter's value is shown in its field.
			case RunGetAuthInfo.SUCCESS:
				// 接受服务器个人信息的返回
				System.out.println("(技师)我的->实名认证" + "handler响应= "
						+ msg.obj.toString());
				if (msg.obj != null) {
					JSONObject j = (JSONObject) msg.obj;
					RenZhengEntity entity = new RenZhengEntity(j);
					if (entity != null) {
						// String.valueOf turns each value into text, so numbers show as
						// digits and a null value shows as "null".
						etAge.setText(String.valueOf(entity.getAge()));
						etName.setText(String.valueOf(entity
								.getUname()));
						etPhone.setText(String.valueOf(
								entity.getMob()));
						etWorkYear.setText(String.valueOf(
								entity.getWork_years()));
						tvCity.setText(String.valueOf(
								entity.getCity()));
						tvJob.setText(String.valueOf(
								entity.getJob()));
						// Only a non-empty relative path is loaded; it is appended to the
						// server base.
						if (entity.getImg_url() != null && !"".equals(entity.getImg_url())) {
							Globle.imgLoad.displayImage(HttpUrls.base() + entity.getImg_url(), imgPic);
						}
					}

				}
				break;
			default:
				break;
			}

		}
	};
	
	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public void backClick(View view) {

	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void result(int flag, String result) {
		// Stores the delivered path as the current photo and sends it as img_url; the upload runs
		// on a new thread and reports to BaseCofHandler.
		mCurrentPhotoPath = result;
		try {
			jsonPara.put("img_url", mCurrentPhotoPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		runnAuth = new RunAuthUpload(jsonPara, BaseCofHandler);
		new Thread(runnAuth).start();
	}

	@Override
	public void switchImage(int index) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PHOTO:// 从相册中返回
			// Takes the first path from the base class list; an empty list leaves the image view
			// unchanged.
			if (this.getImagePath().size() > 0) {
				mCurrentPhotoPath = (String) this.getImagePath().get(0);
				System.out.println("PHOTO 相册返回图片路径== " + mCurrentPhotoPath);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(mCurrentPhotoPath);
				takePhoto.setBitmap(setPic(imgPic));
				imgPic.setImageBitmap(takePhoto.getBitmap());
			}
			break;
		case TAKE_PICTURE:// 从相机中返回
			System.out.println(" mCurrentPhotoPath =  " + mCurrentPhotoPath);
			String fileName;
			// A taken camera shot is handled only while fewer than two images are held; the list is
			// then cleared so it holds just this one.
			if (resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() < 2) {
				// A millisecond timestamp names the saved file.
				fileName = String.valueOf(System.currentTimeMillis());
				// setPic is called twice, once for the bitmap that is saved and once for the item
				// that is displayed.
				Bitmap bm = setPic(imgPic);
				FileUtils.saveBitmap(bm, fileName);
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(mCurrentPhotoPath);
				takePhoto.setBitmap(setPic(imgPic));
				imgPic.setImageBitmap(takePhoto.getBitmap());
				Bimp.tempSelectBitmap.clear();
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		case 200:
			// 返回数据
			if (data == null) {
				return;
			} else {
				tvCity.setText(data.getStringExtra("city"));
				Log.v("city__FindjobSearchActivity",
						data.getStringExtra("city"));
			}
			break;
		default:
			break;
		}
	}
}

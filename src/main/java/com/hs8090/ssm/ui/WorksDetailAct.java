/*
 * Shows one work's detail screen: the work id and list position arrive in the launching intent,
 * and the screen shows the author, images, score, shop and priced service items above a comment
 * list, with like, favourite, share and booking actions. onCreate builds the views and list
 * headers before any data exists, then starts a background POST for the detail. The callback fills
 * the shared fields detailEntity and list and posts the result code to handler. On the UI thread,
 * handler calls initListView again when the code is 1, which refills the same header views from
 * the loaded entity.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.WorksCommetAdapter;
import com.hs8090.ssm.entity.CommentEntity;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.ssm.entity.WorksDetailEntity;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * Base callbacks are routed here: the left action finishes the screen and the right action shares
 * the work, while confRsult, switchImage and backClick do nothing.
 */
public class WorksDetailAct extends BaseDialogAct implements OnClickListener,
		OnCheckedChangeListener, OnRefreshListener<ListView> {
	public static final String INTENT_KEY = "com.hs8090.ssm.ui.WorksDetailAct";
	private static final String TAG = INTENT_KEY;
	private static final boolean isText = false, isLog = true;
	private TextView tvPublish;// 发布预约单
	private TextView tvUpNum;// 点赞数
	private CheckBox chkLiked;
	private CheckBox chkMark;
	private ViewGroup layBottom;
	/**
	 * Work id from the intent, sent as pro_id in every detail request and passed to the like,
	 * favourite and share calls.
	 */
	private String proId;

	// ************************************************
	private List<CommentEntity> list;
	/**
	 * Created in initView while list is still null, and given the list in initListView, which runs
	 * again after each successful load.
	 */
	private WorksCommetAdapter adapter;
	private PullToRefreshListView puListView;
	// ****************详情list_headView****************
	private View headUserInfo;// 头1
	private View headServList;// 头2
	// ***********头1控件************
	private CircleImageView imgMyHead; // 头像
	private TextView tvName;// 昵称
	private TextView tvTitle;// 标题
	private TextView tvMyCont;// 内容
	private LinearLayout layoutLV;// 图片容器layout
	private TextView tvWorkyear;// 工龄
	private TextView tvStoreAddress;// 店铺地址
	private TextView tvStoreName;// 店铺名称 所属店铺
	private ViewGroup layAddr;
	// 图片容器Layout_组件
	ImageView lv0;
	ImageView lv1;
	ImageView lv2;
	ImageView lv3;
	ImageView lv4;
	// ***********头2控件************
	private TextView tvPriceTotal;// 总价
	private TextView tvPriceItem;// 单品价格
	private TextView tvCategory;// 类别
	private TextView tvRemark;// 备注
	private LinearLayout layoutGroup;// 服务项目Layout

	/**
	 * Written on the network thread and read on the UI thread only after handler receives a
	 * message, so views are only filled after the response has been parsed.
	 */
	private WorksDetailEntity detailEntity;// 详情实体
	/**
	 * List position from the launching intent, passed through unchanged to the base like and
	 * favourite calls.
	 */
	private int pos=0;

	@Override
	public int getLayoutId() {
		return R.layout.act_works_detail;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void onRightClick() {
		// With nothing loaded yet, the share sheet opens with empty title, image, text and link.
		if(detailEntity==null){
			HSUtils.showShared(mContext, "", "", "", "");
		}else{
			// The first entry of the comma-separated image list is the shared picture. Splitting a
			// plain string gives at least one element, but a string made only of commas, such as
			// ",,", gives zero, which leads to the branch below that shares with no image.
			String[] imgs = detailEntity.getImgs_s().split(",");
			if (imgs.length > 0) {
				HSUtils.showShared(mContext,
						detailEntity.getTitle() + " “火速围观 ("+detailEntity.getUser_name()+") 的超赞美丽新作品,丽颜汇”",
						imgs[0], detailEntity.getCont(), HttpUrls.webZuopin_d(proId));
			}else{
				HSUtils.showShared(mContext,
						detailEntity.getTitle() + " “火速围观 ("+detailEntity.getUser_name()+") 的超赞美丽新作品,丽颜汇”",
						"", detailEntity.getCont(), HttpUrls.webZuopin_d(proId));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		proId = getIntent().getStringExtra("WorksListAct_k");
		pos=getIntent().getIntExtra("position", 0);
		// A missing or empty id ends the screen at once, before any view is set up or any request
		// is sent.
		if (proId == null || "".equals(proId)) {
			finish();
			return;
		}
		initView();// 初始化
		initListener();
		// The first call runs with detailEntity still null, so the headers are inflated and
		// attached empty; the handler calls it again once data arrives.
		initListView();
		startHttpResult();
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("作品详情");
		setLeftDarw(R.drawable.actionbar_back);
		setRightDarw(R.drawable.n1_icon);
		initMyDialog();
		adapter = new WorksCommetAdapter(mContext, list);

		puListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		chkLiked = (CheckBox) findViewById(R.id.checkbox0);
		chkMark = (CheckBox) findViewById(R.id.checkbox1);
		tvPublish = (TextView) findViewById(R.id.tv_0);
		tvUpNum = (TextView) findViewById(R.id.textView1);
		layBottom = (ViewGroup) findViewById(R.id.layoutBottom);
	}

	private void initListener() {
		chkLiked.setOnCheckedChangeListener(this);
		chkMark.setOnCheckedChangeListener(this);
		tvPublish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (isLoginTips()) {
			switch (v.getId()) {
			case R.id.tv_0:// 发布预约
				if (isLoginTips()) {
					if (detailEntity == null) {
						break;
					}
					// Booking is refused for the work's own author and for a user whose type is 2,
					// each with a toast, before the booking screen opens.
					if (detailEntity.getUid().equals(Globle.getInstance().getUserInfo().getId())) {
						toastShort("您不能预约自己", true);
						return;
					}
					if(Globle.getInstance().getUserInfo().getUtype()==2){
						toastShort("店铺用户不能预约",true);
						return;
					}
					Intent goPublish = new Intent(mContext,
							PublishAppointmentAct.class);
					// The whole loaded entity is handed to the booking screen; before a successful
					// load there is none, and the tap does nothing.
					goPublish.putExtra(WorksDetailAct.INTENT_KEY, detailEntity);
					startActivity(goPublish);
				}
				break;
			}
		}
	}

	/** 按钮 */
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (isLoginTips()) {
			switch (v.getId()) {
			case R.id.checkbox0:
				// A checked box is disabled at once, so it cannot be unchecked from here, and the
				// request is sent only when the entity is loaded and the server flag is still 0.
				// The programmatic setChecked in initListView also lands here: with the flag at 1,
				// the box is only disabled and nothing is sent.
				if (v.isChecked()) {
					v.setEnabled(false);
					// 做点赞操作
					if(detailEntity!=null && detailEntity.getIs_up()==0){
						super.setLikedUp(proId, 0, tvUpNum,pos);
					}
				}
				break;
			case R.id.checkbox1:
				if (v.isChecked()) {
					v.setEnabled(false);
					// 做收藏操作
					if(detailEntity!=null && detailEntity.getIs_fav()==0){
						super.setMark(proId, 0,pos);
					}
				}
				break;
			}
		} else {
			// When isLoginTips returns false, a tick is reverted at once, so the box never stays
			// checked.
			switch (v.getId()) {
			case R.id.checkbox0:
				v.setChecked(false);
				break;
			case R.id.checkbox1:
				v.setChecked(false);
				break;
			}
		}
	}

	/**
	 * Builds the pms payload: uid is the logged-in user's id, or the string "0" for a guest, and
	 * pro_id is the work id.
	 */
	private JSONObject getJsonPara() {
		JSONObject j = new JSONObject();
		try {
			if (!BaseActivity.isLogin()) {
				j.put("uid", "0");
				j.put("pro_id", proId);
			} else {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("pro_id", proId);
			}
		} catch (JSONException e) {
			Log.w(TAG, " getJsonPara()->JSONException ");
			e.printStackTrace();
		}
		return j;
	}

	private void startHttpResult() {
		// Without a network, only a toast is shown; no loading state starts, so hideProgress is
		// not needed.
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunGetWorksDetail()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	private void initListView() {
		// Check states and the like count are copied from the entity only after a load; a flag of
		// 0 leaves the box as it is.
		if (detailEntity != null) {
			if (detailEntity.getIs_fav() == 1) {
				chkMark.setChecked(true);
			}
			if (detailEntity.getIs_up() == 1) {
				chkLiked.setChecked(true);
			}
			tvUpNum.setText(detailEntity.getUp_num() + "");
		}

		ListView mListView = puListView.getRefreshableView();
		// Headers are attached once, as non-selectable rows; later calls only refill the views
		// they already hold.
		if (headUserInfo == null) {
			headUserInfo = initHeadView0();
			headServList = initHeadView1();
			mListView.addHeaderView(headUserInfo, null, false);
			mListView.addHeaderView(headServList, null, false);
		} else {
			initHeadView0();
			initHeadView1();
		}
		// Pull gestures are turned off, but a refresh listener is still attached and also calls
		// startHttpResult.
		puListView.setMode(Mode.MANUAL_REFRESH_ONLY);// 设置禁止上拉刷新下拉刷新功能
		puListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startHttpResult();
			}
		});
		mListView.setDividerHeight(0);
		adapter.setList(list);
		puListView.setAdapter(adapter);
		puListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/** 头1 */
	private View initHeadView0() {
		// Inflates the header and looks up its child views only on the first call; each call then
		// refreshes the contents through initMyHeadData.
		if (headUserInfo == null) {
			headUserInfo = getLayoutInflater().inflate(
					R.layout.layout_works_detail_header, null);
			imgMyHead=(CircleImageView)headUserInfo.findViewById(R.id.img_head);
			tvName = (TextView) headUserInfo.findViewById(R.id.tv_name);
			tvTitle = (TextView) headUserInfo.findViewById(R.id.tv_title);
			tvMyCont = (TextView) headUserInfo.findViewById(R.id.tv_cont);
			tvWorkyear = (TextView) headUserInfo.findViewById(R.id.tvWorkYear);
			layoutLV = (LinearLayout) headUserInfo
					.findViewById(R.id.layout_imgs);
			tvStoreAddress = (TextView) headUserInfo
					.findViewById(R.id.tv_address);
			tvStoreName = (TextView) headUserInfo
					.findViewById(R.id.tv_storeName);
			layAddr = (ViewGroup) headUserInfo.findViewById(R.id.lay_addr);

			lv0=(ImageView)headUserInfo.findViewById(R.id.img0);
			lv1=(ImageView)headUserInfo.findViewById(R.id.img1);
			lv2=(ImageView)headUserInfo.findViewById(R.id.img2);
			lv3=(ImageView)headUserInfo.findViewById(R.id.img3);
			lv4=(ImageView)headUserInfo.findViewById(R.id.img4);
		}
		initMyHeadData();
		return headUserInfo;
	}

	private void initMyHeadData() {
		if (detailEntity != null) {
			if (detailEntity.getHead_img()!=null
					&& !"".equals(detailEntity.getHead_img())) {
				// A placeholder is set before the remote avatar loads, so the view has an image
				// while the download runs.
				imgMyHead.setImageResource(R.drawable.k6_icon);
				Globle.imgLoad.displayImage(HttpUrls.base() + detailEntity.getHead_img(),
						imgMyHead, Globle.dioHead);
			}

			HSUtils.setImg_9(mContext, detailEntity.getImgs_s(),
					detailEntity.getImgs(), headUserInfo);

			if (detailEntity.getUser_name()!=null) {
				tvName.setText(detailEntity.getUser_name());
			}
			if (detailEntity.getTitle()!=null) {
				tvTitle.setText(detailEntity.getTitle());
			}

			if (detailEntity.getCont()!= null) {
				tvMyCont.setText(detailEntity.getCont());
			}
			if (detailEntity.getWork_years()!=null
					&& !"".equals(detailEntity.getWork_years())) {
				// Years of service read "工龄N年"; a null or empty value shows 0 years.
				tvWorkyear.setText("工龄"+detailEntity.getWork_years()
						+ "年");
			} else {
				tvWorkyear.setText("工龄0年");
			}

			// The shop address row appears only when the store id is neither empty nor "0" and the
			// address is not empty; otherwise the address view is hidden.
			if (detailEntity.getStore_id() != null
					&& !"".equals(detailEntity.getStore_id())
					&& !"0".equals(detailEntity.getStore_id())
					&& !detailEntity.getStore_addr().equals("")) {
				tvStoreAddress.setText(detailEntity.getStore_addr()
						+ "");
				HSUtils.goHome(tvStoreAddress, mContext,
						2, detailEntity.getStore_id());
			} else {
				tvStoreAddress.setVisibility(View.GONE);
			}


			// Without a shop name, the whole address group is hidden, including an address that
			// was shown just above.
			if (detailEntity.getStore_name() != null
					&& !"".equals(detailEntity.getStore_name())) {
				tvStoreName.setText("所属店铺："+detailEntity.getStore_name());
				HSUtils.goHome(tvStoreName, mContext,
						2, detailEntity.getStore_id());
			} else {
				layAddr.setVisibility(View.GONE);
			}
			
			// The five ImageViews are handed to setScoreImageVis together with the score to show
			// the rating.
			HSUtils.setScoreImageVis(detailEntity.getScore(),
					lv0, lv1, lv2, lv3, lv4);
			HSUtils.goHome(imgMyHead, mContext,
					1, detailEntity.getUid());
		}
	}

	/** 头2 */
	private View initHeadView1() {
		if (headServList == null) {
			headServList = getLayoutInflater().inflate(
					R.layout.layout_works_detail_head1, null);
			tvPriceTotal = (TextView) headServList.findViewById(R.id.tv_price);
			layoutGroup = (LinearLayout) headServList
					.findViewById(R.id.layoutChild);
		}
		initServData();
		return headServList;
	}

	private void initServData() {
		// Each service item gets its own row, and the total shown is the sum of the item prices;
		// for example, items priced 30 and 50 show a total of 80. With no items, the total text is
		// left unchanged.
		int totalP = 0;
		if (detailEntity != null && detailEntity.getServ_list() != null
				&& detailEntity.getServ_list().size() > 0) {
			List<PriceInfo> servList = detailEntity.getServ_list();
			for (int i = 0; i < detailEntity.getServ_list().size(); i++) {
				View itemVie = getLayoutInflater().inflate(
						R.layout.layout_works_detail_head_item, null);
				tvPriceItem = (TextView) itemVie.findViewById(R.id.tv_price);
				tvCategory = (TextView) itemVie.findViewById(R.id.tv_0);
				tvRemark = (TextView) itemVie.findViewById(R.id.tv_1);

				tvPriceItem.setText(String.valueOf(servList
						.get(i).getPrice()));
				tvCategory.setText(String.valueOf(servList
						.get(i).getName()));
				tvRemark.setText(String.valueOf(servList
						.get(i).getRemark()));
				// New rows are appended to layoutGroup without removing the ones already there.
				layoutGroup.addView(itemVie);
				totalP += servList.get(i).getPrice();
			}
			tvPriceTotal.setText(String.valueOf(totalP));
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		startHttpResult();
	}

	/**
	 * Runs on a worker thread. Every failure path, whether a network exception, bad JSON, a
	 * missing data object or res other than 1, sends message 0, which only stops the spinner.
	 */
	private class RunGetWorksDetail implements Runnable {
		@Override
		public void run() {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("pms", getJsonPara().toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.pro_detail(), params,
						HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								// The response is logged in four parts; the last part takes the
								// remainder. For a length of 10, the cuts are 0–2, 2–4, 4–6 and
								// 6–10.
								int l = response.length();
								System.out
										.println("作品详情响应 json0== "
												+ response.substring(0, l / 4));
								System.out.println("作品详情响应 json1== "
										+ response.substring(l / 4, l / 4 * 2));
								System.out
										.println("作品详情响应 json2== "
												+ response.substring(l / 4 * 2,
														l / 4 * 3));
								System.out.println("作品详情响应 json3== "
										+ response.substring(l / 4 * 3, l));

								JSONObject json = null;
								int res = 0;
								try {
									json = new JSONObject(response);
									json = json.optJSONObject("data");
								} catch (JSONException e) {
									handler.obtainMessage(0).sendToTarget();
									e.printStackTrace();
									return;
								}
								if (json == null) {
									handler.obtainMessage(0).sendToTarget();
									return;
								}
								res = json.optInt("res");
								// Comments are appended to the shared list, which is created on
								// first use; it is never cleared before a new load adds to it.
								if (list == null) {
									list = new ArrayList<CommentEntity>();
								}
								if (res == 1) {
									// The entity and the comment array both come from data.array;
									// the UI thread only sees them after the message below.
									detailEntity = new WorksDetailEntity(json
											.optJSONObject("array"));

									JSONArray arr = new JSONArray();
									arr = json.optJSONObject("array")
											.optJSONArray("comment");
									if (arr != null && arr.length() > 0) {
										for (int i = 0; i < arr.length(); i++) {
											list.add(new CommentEntity(arr
													.optJSONObject(i)));
										}
									}
									handler.obtainMessage(res).sendToTarget();
								} else {
									handler.obtainMessage(0).sendToTarget();
								}
							}

						}, new HttpLoadingCallback() {
							@Override
							public void loading(int status) {
							}
						});
			} catch (ClientProtocolException e1) {
				handler.obtainMessage(0).sendToTarget();
				e1.printStackTrace();
			} catch (IOException e1) {
				handler.obtainMessage(0).sendToTarget();
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Built on the UI thread with the activity, so handleMessage runs there. It always ends the
	 * refresh state and the progress display, and only a code of 1 rebuilds the list and headers.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (puListView != null && puListView.isRefreshing()) {
				puListView.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case 1:
				initListView();
				break;
			}
		}
	};
	@Override
	public void switchImage(int position) {
		
	}
	@Override
	public void backClick(View v) {
		
	}
}

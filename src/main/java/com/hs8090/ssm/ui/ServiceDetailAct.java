/*
 * Shows one service's details. onCreate reads the service id and list position from the intent,
 * builds the views and starts a fetch on a worker thread. The worker parses the reply into
 * detailEntity and the comment list, then sends message 1 on success or 0 on any failure to the
 * handler. On message 1 the handler rebinds the headers and comments on the main thread. Three
 * header views are added to the list the first time initListView runs and are refilled in place
 * after that. The bottom bar holds like and mark check boxes and a booking button that passes the
 * loaded entity to PublishOrderAct.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.hs8090.utils.NoScrollGridView;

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
 * 服务详情界面
 */
public class ServiceDetailAct extends BaseDialogAct implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener<ListView>{
	/**服务id*/
	private String proId;
	/**
	 * Extra name under which onClick hands detailEntity to PublishOrderAct.
	 */
	public static final String INTENT_KEY = "com.hs8090.ssm.ui.WorksDetailAct";
	private static final boolean isLog = true;
	private static final String TAG = ServiceDetailAct.class.getName();
	private static final boolean isText = false;
	private PullToRefreshListView puListView;
	private WorksCommetAdapter adapter;

	/**下拉刷新ListView 头部用户信息*/
	private View headUserInfo, headServList,rangeHeadView;
	private TextView tvPriceTotal, tvTitle,tvRange,tvWorkyear;
	
	private TextView tvName, tvMyCont,tvAddress;
	
	
	/**需要接收条目索引*/
	private int pos=0;
	
	/**
	 * @tv_price 小计
	 * @tv_category 类目
	 * @tv_remark 详情
	 */
	private TextView tvPriceItem, tvCategory, tvRemark;
	private CircleImageView imgMyHead;
	private NoScrollGridView noSGV;
	/**
	 * Created by the worker on the first reply and appended to with each successful reply's
	 * comments; initListView passes it to the adapter.
	 */
	private List<CommentEntity> list;

	/** "获取作品详情请求"返回列表对象*/
	private WorksDetailEntity detailEntity;

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. Every outcome
	 * of the fetch ends the refresh indicator and hides progress first. Only message 1 rebinds
	 * views; message 0 leaves the screen as it was.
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

			default:
				break;
			}
			
		};
	};

	private LinearLayout layoutGroup;
	private LinearLayout layoutLV;
	private CheckBox chkLiked, chkMark;

	private TextView tvPublish, tvUpNum;
	private ViewGroup layBottom;

	@Override
	public int getLayoutId() {
		
		return R.layout.act_works_detail;
	}// get layout id

	@Override
	public void onLeftClick() {
		finish();
		
	}// onLeft

	/**
	 * Shares the service. imgs_s is comma separated and its first entry is the thumbnail. A string
	 * made only of commas splits to an empty array, so the else branch sends no image. Before the
	 * data loads, empty strings are shared.
	 */
	@Override
	public void onRightClick() {
		if (detailEntity == null) {
			HSUtils.showShared(mContext, "", "", "", "");
		} else {
			String[] imgs = detailEntity.getImgs_s().split(",");
			if (imgs.length > 0) {
				HSUtils.showShared(mContext, detailEntity.getTitle() + " " + "“火速围观 ("+detailEntity.getUser_name()+") 的超赞美丽新作品,丽人汇”", imgs[0], detailEntity.getCont(), HttpUrls.webZuopin());
			} else {
				HSUtils.showShared(mContext, detailEntity.getTitle() + " " + "“火速围观 ("+detailEntity.getUser_name()+") 的超赞美丽新作品,丽人汇”", "", detailEntity.getCont(), HttpUrls.webZuopin());
			}
		}
			
	}// onRight

	@Override
	public void confRsult(Message msg) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The id comes from the "ServiceListActivity_k" extra, and the position defaults to 0.
		proId = getIntent() 
				.getStringExtra("ServiceListActivity_k");
		
		pos = getIntent().getIntExtra("position", 0);
		
		// finish() only schedules the close, so the setup below still runs for a missing id.
		if (proId == null || "".equals(proId)) {
			finish();
		}
		
		initView();
		initListener();
		// Runs before any data arrives: with detailEntity and list still null it only inflates and
		// attaches the headers and sets the adapter.
		initListView();
		startHttpResult();
		
	}// onCreate
	
	@Override
	public void switchImage(int i) {
		
	}// switch image
	
	@Override
	public void backClick(View view) {
		
	}// backClick
	
	
	
	private void initView() {
		 setActionBGDraw(R.drawable.actionbar);
		 setTitleMSG("服务详情");
		 setLeftDarw(R.drawable.actionbar_back);
		 setRightDarw(R.drawable.n1_icon);

		 initMyDialog();
		 
		 // list is still null here; initListView later supplies it through setList.
		 adapter = new WorksCommetAdapter(mContext, list);
		 puListView = (PullToRefreshListView)findViewById(R.id.pullListView);
		 //底部按钮 点赞
		 chkLiked = (CheckBox)findViewById(R.id.checkbox0);
		 chkMark = (CheckBox)findViewById(R.id.checkbox1);
		 tvPublish = (TextView)findViewById(R.id.tv_0);
		 tvPublish.setText("美丽到家");
		 tvUpNum = (TextView)findViewById(R.id.textView1);
		 layBottom = (ViewGroup)findViewById(R.id.layoutBottom);
	}// initView

	
	private void initListener() {
		chkLiked.setOnCheckedChangeListener(this);
		chkMark.setOnCheckedChangeListener(this);
		tvPublish.setOnClickListener(this);
		 
	}// initListener

	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// @pullrefresh
		startHttpResult();
		
	}// onRefresh
	
	/**
	 * While logged in, checking a box disables it so it cannot be unchecked. A request goes out
	 * only when the data is loaded and the server flag is 0. initListView checking a box because
	 * the flag is 1 also lands here: the box is disabled and nothing is sent. While logged out,
	 * the box is reset to unchecked, and that reset re-enters this method.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isLoginTips()) {
			switch (buttonView.getId()) {
			case R.id.checkbox0:
				if (buttonView.isChecked()) {
					buttonView.setEnabled(false);
					if (detailEntity != null && detailEntity.getIs_up() == 0) {
						// Passes the count view and the position received in the intent along with
						// the service id.
						setLikedUp(proId, 0, tvUpNum, pos);
					}
				}
				
				break;
				
			case R.id.checkbox1:
				if (buttonView.isChecked()) {
					buttonView.setEnabled(false);
					if (detailEntity != null && detailEntity.getIs_fav() == 0) {
						setMark(proId, 0, pos);
					}
				}
				break;
			}// end switch
			
		} else {
			switch (buttonView.getId()) {
			case R.id.checkbox0:
				buttonView.setChecked(false);
				break;
			case R.id.checkbox1:
				buttonView.setChecked(false);
				break;
			}// end switch
		
		}// end if
		
	}// onCheckedChanged
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Booking needs a login and loaded data. It is refused when the service owner is the
		// current user or when the user's utype is 2.
		case R.id.tv_0://预约订单
			
			if (isLoginTips()) {
				if (detailEntity == null) {
					break;
				}
				if (detailEntity.getUid().equals(Globle.getInstance().getUserInfo().getId())) {
					toastShort("您不能给自己下订单",true);
				} else {
					if (Globle.getInstance().getUserInfo().getUtype() == 2) {
						toastShort("店铺用户不能预约", true);
					} else {
						Intent goPublish = new Intent(mContext, PublishOrderAct.class);
						goPublish.putExtra(INTENT_KEY, detailEntity);
						startActivity(goPublish);
					}
				}
			}
			break;
		}// end switch
		
	}// onClick
	
	/**
	 * 获取服务详情接口请求需要的 json 参数
	 * @return
	 */
	private JSONObject getJsonPara() {
		JSONObject json = new JSONObject();
		try {
			if (!BaseActivity.isLogin()) {
				json.put("uid", "0");
				json.put("pro_id", proId);
			} else {
				json.put("uid", Globle.getInstance().getUserInfo().getId());
				json.put("pro_id", proId);
			}
			
			
		} catch (JSONException e) {
			if (isLog) Log.w(TAG, " getJsonPara()->JSONException ");
			e.printStackTrace();
		}
		return json;
	}// getJsonPara

	/**
	 * Without a network only a toast is shown, and no thread or handler message follows.
	 */
	private void startHttpResult() {
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunGetWorksDetail()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
		
	}// startHttpResult
	
	/**"作品详情请求"的runnable*/
	private class RunGetWorksDetail implements Runnable {
		/**
		 * Runs off the main thread; the JSON parameters travel as a single form field named "pms".
		 */
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pms", getJsonPara().toString());
			System.out.println("服务详情参数"+HttpUrls.pro_home_detail()+"  == " + getJsonPara().toString());
			try {
				 HttpConnectionUtil.httpConnect(HttpUrls.pro_home_detail(), params,
						HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							
							@Override
							public void execute(String response) {
								System.out.println("作品详情响应 json== " + response);
								JSONObject data = null;
								try {
									// The reply wraps its payload in "data", which carries the
									// "res" code and the "array" object.
									data = new JSONObject(response);
									data = data.optJSONObject("data");
									
									
								} catch (JSONException e) {
									handler.obtainMessage(0).sendToTarget();
									e.printStackTrace();
									return;
								}
								
								if (data == null) {
									handler.obtainMessage(0).sendToTarget();
									return;
								}
								
								// optInt gives 0 when "res" is absent, so a missing code is
								// treated as failure.
								int res = data.optInt("res");
								if (list == null) {
									list = new ArrayList<CommentEntity>();	
								}
								
								if (res == 1) {
									// detailEntity is assigned here on the worker thread before
									// the message is sent; the handler reads it only after that.
									detailEntity = new WorksDetailEntity(
											data.optJSONObject("array"));
									JSONArray arr0 = new JSONArray();
									
									JSONArray arrCom = data
											.optJSONObject("array").optJSONArray("comment");
									// Comments are appended to the existing list, which is not
									// cleared here.
									if (arrCom != null && arrCom.length() > 0) {
										for (int i = 0; i < arrCom.length(); i++) {
											list.add(new CommentEntity(
													arrCom.optJSONObject(i)));
										}
									}	
									// what equals res, so this is always message 1.
									handler.obtainMessage(res).sendToTarget();	
								} else {
									handler.obtainMessage(0).sendToTarget();	
								}
								
								
							}
						}, 
						new HttpLoadingCallback() {
							@Override
							public void loading(int len) {
								
							}

						});
			} catch (ClientProtocolException e) {
				// Network and protocol errors also end in message 0, so the progress display and
				// refresh indicator are still closed.
				handler.obtainMessage(0).sendToTarget();	
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0).sendToTarget();	
				e.printStackTrace();
			}//end try - catch - catch
		}
	}
	
	/**
	 * 属性指定初始化列表
	 */
	private void initListView() {
		
		ListView mListView = puListView.getRefreshableView();
		if (detailEntity != null) {
			// Boxes are only ever checked from the server flags, never unchecked. Checking one
			// calls onCheckedChanged.
			if (detailEntity.getIs_fav() == 1) chkMark.setChecked(true);
			if (detailEntity.getIs_up() == 1) chkLiked.setChecked(true);
			tvUpNum.setText(detailEntity.getUp_num()+"");
		}
		
		// headUserInfo is null only on the first call. The headers are added as user info, then
		// range, then services, all non-selectable. Later calls refill the same views.
		if (headUserInfo == null) {
			 headUserInfo = initHeadView0();
			 headServList = initHeadView1();
			 rangeHeadView = initRangeHeadView();
			 mListView.addHeaderView(headUserInfo, null, false);
			 mListView.addHeaderView(rangeHeadView, null,false);
			 mListView.addHeaderView(headServList, null, false);
			 mListView.setDividerHeight(0);
			
			puListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
				}
			});
			
			// In this pull-to-refresh library this mode turns off the pull gesture, so a refresh
			// starts only when triggered from code.
			puListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			puListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					startHttpResult();
				}
			});
			
			puListView.setAdapter(adapter);
		} else {
			
			initHeadView0();
			initHeadView1();
			initRangeHeadView();
		}
		// The adapter receives the current comment list, which is null if no reply has arrived
		// yet.
		adapter.setList(list);
	}// initListView
	
	/**
	 * 作品详情 head view 0
	 * <br>主要初始化用户信息View
	 * 
	 * @return
	 */
	private View initHeadView0() {
		// Inflates and looks up the header views once, then binds data on every call.
		if (headUserInfo == null) {
			headUserInfo = getLayoutInflater().inflate(R.layout.layout_works_detail_header, null);
			imgMyHead = (CircleImageView) headUserInfo.findViewById(R.id.img_head);
			noSGV = (NoScrollGridView) headUserInfo.findViewById(R.id.noScrollgridview);
			tvName = (TextView) headUserInfo.findViewById(R.id.tv_name);
			tvTitle = (TextView) headUserInfo.findViewById(R.id.tv_title);
			tvMyCont = (TextView) headUserInfo.findViewById(R.id.tv_cont);
			layoutLV = (LinearLayout) headUserInfo.findViewById(R.id.layout_imgs);
			tvAddress = (TextView) headUserInfo.findViewById(R.id.tv_address);
			tvWorkyear = (TextView)headUserInfo.findViewById(R.id.tvWorkYear);
			// Made visible here, but initMyHeadData hides it together with layAddr whenever data
			// is present.
			tvAddress.setVisibility(View.VISIBLE);
			layAddr = (ViewGroup) headUserInfo.findViewById(R.id.lay_addr);
			lv0 = (ImageView) headUserInfo.findViewById(R.id.img0);
			lv1 = (ImageView) headUserInfo.findViewById(R.id.img1);
			lv2 = (ImageView) headUserInfo.findViewById(R.id.img2);
			lv3 = (ImageView) headUserInfo.findViewById(R.id.img3);
			lv4 = (ImageView) headUserInfo.findViewById(R.id.img4);
		}
		initMyHeadData();
		return headUserInfo;
	}// initHeadView0
	private ViewGroup layAddr;
	ImageView lv0, lv1, lv2, lv3, lv4;
	/**
	 * Inflates the range header once; initRangeHead fills it.
	 */
	private View initRangeHeadView() {
		if (rangeHeadView == null) {
			rangeHeadView = getLayoutInflater().inflate(R.layout.layout_works_detail_head_range, null);
			tvRange = (TextView)rangeHeadView.findViewById(R.id.tv_range_info);
		}
		initRangeHead();
		return rangeHeadView;
	}//end initRangeHeadView
	
	
	private void initRangeHead() {
		// A null or empty range keeps whatever text the layout or a previous bind left.
		if (detailEntity != null && !TextUtils.isEmpty(detailEntity.getRange())) {
			tvRange.setText(detailEntity.getRange());
		}
	}//end initRangeHead
	
	/**
	 * 绑定用户数据到 头部view 0
	 */
	private void initMyHeadData() {
		if (detailEntity != null) {
			
			if (detailEntity.getHead_img() != null
					&& !"".equals(detailEntity.getHead_img())) {
				// A local placeholder is set first, then the picture is loaded from
				// HttpUrls.base() plus the relative head_img path.
				imgMyHead.setImageResource(R.drawable.k6_icon);
				Globle.imgLoad.displayImage(HttpUrls.base() + detailEntity.getHead_img(),
						imgMyHead, Globle.dioHead);
			}
			
			// Both image strings and the header view go to setImg_9, which looks up the image
			// slots within headUserInfo.
			HSUtils.setImg_9(mContext, detailEntity.getImgs_s(),
					detailEntity.getImgs(), headUserInfo);

			if (detailEntity.getUser_name() != null)
				tvName.setText(detailEntity.getUser_name());

			if (detailEntity.getTitle() != null)
				tvTitle.setText(detailEntity.getTitle());
			if (detailEntity.getTitle() != null)
				tvMyCont.setText(detailEntity.getCont());
			// For example, work_years "5" shows "工龄5年"; null or empty shows "工龄0年".
			if (detailEntity.getWork_years() != null&& !"".equals(detailEntity.getWork_years())) {
				tvWorkyear.setText("工龄"+detailEntity.getWork_years()+"年");
			} else {
				tvWorkyear.setText("工龄0年");
			}
				
			
			tvAddress.setVisibility(View.GONE);
			layAddr.setVisibility(View.GONE);
			// The score and the five star views go to setScoreImageVis.
			HSUtils.setScoreImageVis(detailEntity.getScore(), lv0, lv1, lv2, lv3, lv4);
			// Tapping the avatar goes through goHome with the owner's uid.
			HSUtils.goHome(imgMyHead, mContext, 1, detailEntity.getUid());

		}	
	}// initMyHeadData
	
	/**
	 * 作品详情 head view 1
	 * <br>主要初始化 作品服务项
	 * 
	 * @return
	 */
	private View initHeadView1() {
		// Inflates the service header once; initServData adds one row per priced item.
		if (headServList == null) {
			headServList = getLayoutInflater().inflate(R.layout.layout_works_detail_head1, null);
			tvPriceTotal =(TextView) headServList.findViewById(R.id.tv_price);
			layoutGroup = (LinearLayout) headServList.findViewById(R.id.layoutChild);
		}
		initServData();
		return headServList;
		
	}// initHeadView1

	

	/**
	 * 初始化绑定服务项数据到view
	 */
	private void initServData() {
		// @tvPriceTotal 合计
		int totalP = 0;
		if (detailEntity != null) {
			if (detailEntity.getServ_list() != null 
					&& detailEntity.getServ_list().size() > 0) {
				List<PriceInfo> w = detailEntity.getServ_list();
				for (int i = 0; i < detailEntity.getServ_list().size(); i++) {
					View itemVie = getLayoutInflater().inflate(
							R.layout.layout_works_detail_head_item, null);
					// These fields are reassigned for every row, so after the loop they point at
					// the last row's views.
					tvPriceItem = (TextView) itemVie.findViewById(R.id.tv_price);
					tvCategory = (TextView) itemVie.findViewById(R.id.tv_0);
					tvRemark = (TextView) itemVie.findViewById(R.id.tv_1);

					tvPriceItem.setText(w.get(i).getPrice() + "");
					tvCategory.setText(w.get(i).getName() + "");
					tvRemark.setText(w.get(i).getRemark() + "");
					
					// Rows are appended to layoutGroup, which is not emptied first.
					layoutGroup.addView(itemVie);
					totalP += w.get(i).getPrice();
				}
				// The total is written only when the list has at least one item; otherwise the
				// layout's text remains.
				tvPriceTotal.setText(totalP+"");

			}

		}
		
	}// initServData

}// end class

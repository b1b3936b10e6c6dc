/*
 * Shows a pull-to-refresh list that pages through one of two server lists, chosen by
 * type_ShopOrTeach (2 by default, 1 from the second tab), and opens a home screen for a tapped
 * row. A refresh calls startHttp, which builds a RunGetShopOrTeach on the calling thread and runs
 * it on a new thread. That runnable POSTs the JSON parameters and posts the parsed page to
 * handler, together with the tab and offset it asked for. The handler drops replies that no longer
 * match type_ShopOrTeach and offset, merges matching pages into mList, advances offset and
 * installs a new adapter. Tab switches and pull-down reset offset to 0, so the next matching reply
 * replaces the list.
 */
package com.hs8090.ssm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.service.SendNewLocatServ;
import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.ShopListAdapter;
import com.hs8090.ssm.adapter.TeachListAdapter;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreShopFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener ,  PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final String INTENT_ENTITY = "StoreShopFragment_ENTITY";
	private static final boolean isLog = true;
	private static final boolean isText = false;

	private BaseActivity baseAct;

	private PullToRefreshListView mListView;
	private View parentLayout;
	private RelativeLayout layLvParent;

	private TextView tvTabShop;
	private TextView tvTabTeach;

	/**
	 * Selects the server list: it is sent as utype, 2 picks ShopListAdapter and 1 picks
	 * TeachListAdapter, and the handler compares every reply's arg1 against it.
	 */
	private int type_ShopOrTeach = 2;
	
	private static final int size = 10;
	/**
	 * Count of rows already held; it is sent as the next page's offset and is reset to 0 for a
	 * fresh first page.
	 */
	private int offset = 0;//分页

	/**
	 * Rows in list order; onItemClick indexes into it, and the handler replaces it on a first page
	 * and appends to it on later pages.
	 */
	private List<WorksEntity> mList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseAct = (BaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentLayout = inflater.inflate(R.layout.fragment_store_list, null);
		initView(parentLayout);
		initListener();
		// setRefreshing shows the indicator and fires the refresh listener registered in
		// initListener, so the first page loads as soon as the view is built.
		if (mListView != null) {
			mListView.setRefreshing();
		}
		return parentLayout;
	}

	private void initView(View v) {
		mListView = (PullToRefreshListView) v.findViewById(R.id.lv_hs);
		tvTabShop = (TextView) v.findViewById(R.id.tv_top_shop);
		tvTabTeach = (TextView) v.findViewById(R.id.tv_top_teach);
		mList = new ArrayList<WorksEntity>();
		layLvParent = (RelativeLayout) v.findViewById(R.id.layLvParent);
	}

	private void initListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		tvTabShop.setOnClickListener(this);
		tvTabTeach.setOnClickListener(this);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Starting from 0 makes the handler replace mList instead of appending to it.
		offset = 0 ;
		startHttp();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// offset still holds the count already loaded, so pull-up asks for the next page; after 10
		// rows it sends offset 10.
		startHttp();
	}

	private void setTabShop() {
		tvTabShop.setTextColor(getActivity().getResources().getColor(R.color.Shen_FenSe));
		tvTabShop.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		tvTabTeach.setTextColor(getActivity().getResources().getColor(R.color.white));
		tvTabTeach.setBackgroundColor(getActivity().getResources().getColor(R.color.Shen_FenSe));
		type_ShopOrTeach = 2;
		offset = 0 ;
		// A refresh still running for the old tab is ended first, so setRefreshing starts a new
		// one for type 2 at offset 0; a late reply for the old tab is then dropped by the handler.
		if (mListView != null) {
			if(mListView.isRefreshing()) mListView.onRefreshComplete();
			mListView.setRefreshing();
		}
	}

	private void setTabTeach() {
		tvTabShop.setTextColor(getActivity().getResources().getColor(R.color.white));
		tvTabShop.setBackgroundColor(getActivity().getResources().getColor(R.color.Shen_FenSe));
		tvTabTeach.setTextColor(getActivity().getResources().getColor(R.color.Shen_FenSe));
		tvTabTeach.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		type_ShopOrTeach = 1;
		offset = 0 ;
		// Same reset as in setTabShop, with the list switched to type 1.
		if (mListView != null) {
			if(mListView.isRefreshing()) mListView.onRefreshComplete();
			mListView.setRefreshing();
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_top_shop:
			setTabShop();
			break;
		case R.id.tv_top_teach:
			setTabTeach();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions in the pull-to-refresh list run one ahead of mList, so position 1 is mList
		// index 0.
		WorksEntity entity = mList.get(arg2-1);
		// Both cases pass the same row fields; only the leading 1 or 2 differs, following the
		// current tab.
		switch (type_ShopOrTeach) {
		case 1:
			HSUtils.displayHome(baseAct, 1 , entity.getUid(), 
					entity.getNickName(),entity.getScore() , entity.getAddr() , 
					entity.getAcc() , entity.getStore_name() , entity.getHead_img(),
					entity.getUp_num() , entity.getCom_sum());
			break;
		case 2:
			HSUtils.displayHome(baseAct, 2 , entity.getUid(), 
					entity.getNickName(),entity.getScore() , entity.getAddr() , 
					entity.getAcc() , entity.getStore_name() , entity.getHead_img(),
					entity.getUp_num() , entity.getCom_sum());
			break;

		default:
			break;
		}
	}

	private void startHttp(){
		// When offline, only a toast is shown and no message reaches the handler.
		if (baseAct.isNetworkAvailable()) {
			new Thread(new RunGetShopOrTeach()).start();
		}else{
			baseAct.toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	class RunGetShopOrTeach implements Runnable {
		// The tab and page asked for, taken when the request is made; every reply carries them.
		private final int type = type_ShopOrTeach, from = offset;
		/**
		 * The JSON is built here, on the thread that creates the runnable, so it reads
		 * type_ShopOrTeach and offset at the same moment as the two fields above.
		 */
		private final String pms = getJsonParams().toString();

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The whole parameter object travels as one form field named pms.
			params.put("pms", pms);

			try {
				HttpConnectionUtil.httpConnect(HttpUrls.store_list(),
						params,
						HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if(isLog)
								System.out.println(" 品牌店列表响应response == "+response);
								JSONObject json = null ;
								try {
									json = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Unparseable text leaves json null, and a missing data object
								// gives res 0, so both cases end in the failure branch.
								JSONObject data = json != null ? json.optJSONObject("data") : null;
								int res = data != null ? data.optInt("res") : 0;
								// The page is read into its own list; the handler adds it to mList.
								List<WorksEntity> list = new ArrayList<WorksEntity>();
								// A JSONException part way through the array still sends the rows
								// read before it as a success.
								if (res==1) {
									try {
										JSONArray arr = data.optJSONArray("array");
										if(null !=arr && arr.length()>0)
											for (int i = 0; i < arr.length(); i++) {
												list.add(new WorksEntity(arr.getJSONObject(i)));
											}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// what carries res (1 here), arg1 and arg2 carry the requested
									// tab and offset, and obj carries the page.
									handler.obtainMessage(res, type, from, list).sendToTarget();
								}else{
									handler.obtainMessage(0, type, from, "").sendToTarget();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int status) {
							}
						});
			} catch (ClientProtocolException e) {
				// Transport errors send the same failure message as a bad reply, so the handler
				// still ends the refresh.
				handler.obtainMessage(0, type, from, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, type, from, "").sendToTarget();
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the request from dtype fixed at 0, utype from the tab, the paging window offset/size,
	 * the stored user's id or "0" when none, and the device location and city.
	 */
	private JSONObject getJsonParams() {
		JSONObject j = new JSONObject();
		try {
			j.put("dtype", 0);
			j.put("utype", type_ShopOrTeach);
			j.put("offset", offset);
			j.put("size", size);
			if(Globle.getInstance().getUserInfo()!=null){
				j.put("uid", Globle.getInstance().getUserInfo().getId());
			}else{
				j.put("uid", "0");
			}
			j.put("lat", SendNewLocatServ.getLocLat(baseActivity));
			j.put("lng", SendNewLocatServ.getLocLng(baseActivity));
			j.put("city", SendNewLocatServ.getLocationCity(baseActivity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(isLog) System.out.println(" 品牌店请求参数 = " + j.toString());
		return j;
	}

	@Override
	public void confRsult(Message msg) {

	}

	@Override
	public Handler getChildHandler() {
		return null;
	}

	/**
	 * Runs on the main thread. It drops a reply for another tab or page than the one now asked for.
	 * On success it puts the page into mList: a first page replaces it, a later one is appended.
	 * It then stops the refresh indicator and toggles the no-data view, then handles the result.
	 * Each success installs a new adapter; a failure keeps the rows shown.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: tab 2 at offset 0 is requested, then tab 1 is chosen; the reply has arg1 2
			// while the current type is 1, so it is ignored.
			if (msg.arg1 != type_ShopOrTeach || msg.arg2 != offset) return;
			if (msg.what == 1) {
				if (offset == 0) mList = new ArrayList<WorksEntity>();
				mList.addAll((List<WorksEntity>) msg.obj);
				// offset becomes the total held: 10 rows then 10 more gives 20, the offset of the
				// next pull-up. An empty page leaves it unchanged.
				offset = mList.size();
			}
			if (null != mListView && mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			if (mList.size()==0) {
				// The no-data view's click restarts a refresh in the same way the tabs do.
				showNodata(layLvParent, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListView != null) {
							if (mListView.isRefreshing()) {
								mListView.onRefreshComplete();
							}
							mListView.setRefreshing();
						}
					}
				}, null, null);
			}else{
				hideNodata(layLvParent);
			}
			switch (msg.what) {
			case 1:
				if (type_ShopOrTeach==2) {
					// A fresh adapter over mList is set on each success, matching the tab that
					// asked.
					mListView.setAdapter(new ShopListAdapter(baseAct,mList));
				}else{
					mListView.setAdapter(new TeachListAdapter(baseAct , mList));
				}
				break;
			case 0:
				baseAct.toast("获取失败 "+msg.obj, Toast.LENGTH_LONG, true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View getView() {
		return null;
	}
	@Override
	public void chooseWorkType(View view, int type) {}

}

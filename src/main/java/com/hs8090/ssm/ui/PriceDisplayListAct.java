/*
 * Shows a user's service price list in a pull-to-refresh list. onCreate binds the views and builds
 * the adapter, onResume makes sure mList exists and fetches, and a pull gesture fetches again.
 * Each fetch runs RunGetPriceList on a worker thread, which POSTs the "user_id" extra as uid to
 * serv_list. The worker posts the "data" object as message 1 when data.res is 1, otherwise message
 * 0. The handler ends the refresh spinner, rebuilds mList from data.array into the adapter, and
 * shows or hides the no-data view, whose button starts a new refresh.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.PriceListAdapter;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务价目表 
 */
public class PriceDisplayListAct extends BaseDialogAct implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
	
	private PullToRefreshListView mListView;
	private ArrayList<PriceInfo> mList;
	private PriceListAdapter mAdapter;
	private TextView tvAddItem;		//	添加项目 
	
	private static final boolean isLog = true;
	private String userId = "";
	private RelativeLayout layNodata;	//	没有数据的试图 
	@Override
	public int getLayoutId() {
		return R.layout.act_listview_price;
	}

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
	public void backClick(View view) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Built after initView but before onResume, so it exists by the time the first reply
		// reaches the handler.
		mAdapter = new PriceListAdapter(mContext, 0);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Created before the first fetch, because handler case 0 reads mList.size().
		if (mList == null) {
			mList = new ArrayList<PriceInfo>();
		}
		
		// Fetching in onResume reloads the list every time the screen comes back to the
		// foreground.
		startHttp();
		
	}
	
	private void startHttp() {
		if (isNetworkAvailable()) {	//	检测网络是否可用 
			loading();									//显示进度条 
			new Thread(new RunGetPriceList()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
			
	}

	/**
	 * No view ids are handled; the only registered view, tvAddItem, is hidden in initView.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
		default:
			break;
		}
	}

	private void initView() {
		userId = getIntent().getStringExtra("user_id");
		tvAddItem = (TextView) findViewById(R.id.tv_add);
		mListView = (PullToRefreshListView) findViewById(R.id.lv);
		layNodata = (RelativeLayout) findViewById(R.id.layNodata);
		setNom();
		tvAddItem.setVisibility(View.GONE);
		tvAddItem.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	private void setNom() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("服务价目表");
		setRightGone();
	}
	//	获取价目表 
	class RunGetPriceList implements Runnable {
		
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject para = new JSONObject();
			
			try {
				para.put("uid", userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			params.put("pms", para.toString());
			
			// isLog is a constant true, so the request parameters and responses are always
			// printed.
			if (isLog) {System.out.println("价目表（列表） == " +params.toString());}
			
			
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.serv_list(),
						params, HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if (isLog) {System.out.println("价目表响应的 == " +response);}
								JSONObject respJson = null;
								try {
									respJson = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// An unparseable response or a missing "data" object gives res 0
								// and takes the failure branch.
								JSONObject dataJson = respJson == null ? null : respJson.optJSONObject("data");
								int res = dataJson == null ? 0 : dataJson.optInt("res");
				    			if (1 == res) {
				    				// The "data" object itself is passed, and case 1 reads "array"
				    				// from it.
				    				handler.obtainMessage(1, respJson.optJSONObject("data")).sendToTarget();						
				    			}else {
				    				handler.obtainMessage(0,"").sendToTarget();
				    			}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int j) {
							}
						});
			} catch (ClientProtocolException e) {
				handler.obtainMessage(0,"").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0,"").sendToTarget();
				e.printStackTrace();
			}
		}
	}
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			// Ends the pull-to-refresh spinner for success and failure alike, so a pull never
			// stays stuck.
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			switch (msg.what) {
			case 0:
				if (isLog) {System.out.println(" 获取 list 失败");}
				// On failure the no-data view appears only if nothing is loaded yet; already
				// loaded items stay visible.
				if (mList.size() == 0) {	//	没有数据 
					showNodata(layNodata, new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// setRefreshing triggers onRefresh, which calls startHttp again.
							mListView.setRefreshing();		//	重新刷新 
						}
					}, "该用户还没有添加任何服务项目表", "刷新");
				} else {
					hideNodata(layNodata);
				}
				break;
			case 1:
				JSONObject data = (JSONObject) msg.obj;
				if (isLog) {System.out.println("data == " +data);}
				JSONArray array = null;
				try {
					// The array is read as a string and parsed again; a missing key yields "",
					// parsing throws, array stays null, and the list and no-data view are left
					// unchanged.
					array = new JSONArray(data.optString("array"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (array != null) {
					// Each successful reply replaces the whole list rather than appending to it.
					mList = new ArrayList<PriceInfo>();
					for (int i = 0; i < array.length(); i++) {
	    				mList.add(new PriceInfo(array.optJSONObject(i)));
					}
					mAdapter.setListData(mList);
					// The adapter is set again after every load, so the list view always shows the
					// newest mList.
					mListView.setAdapter(mAdapter);
					
					// A successful reply with an empty array still shows the no-data view with its
					// refresh button.
					if (mList.size() == 0) {
						showNodata(layNodata, new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								mListView.setRefreshing();
							}
						}, "该用户还没有添加任何服务项目表", "刷新");
					} else {
						hideNodata(layNodata);
					}
				}
	    		default:
	    			break;
	    		}
	    }
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		startHttp();
	}
}

/*
 * Shows a paged, pull-to-refresh list of items filtered by a category id from the launching intent
 * and by a sort tab, fetching each page over HTTP on a background thread. A list refresh calls
 * getHttpData, which starts RunGetWorksList; it posts the parameters built by getJsonPara and
 * sends the parsed page to handler, which replaces or extends mList and passes it through
 * setListData to the adapter. offset, dtype and type_id are state shared with the request, so tab
 * clicks and the category popup reset offset before starting a new refresh. A broadcast receiver
 * registered in onCreate and removed in onDestroy marks an item as favourited or upvoted by its
 * list position.
 */
package com.hs8090.ssm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.service.SendNewLocatServ;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.WorksAdapter;
import com.hs8090.ssm.entity.WorksEntity;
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

public class ServiceListActivity extends BaseWorksListPopAct implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private WorksAdapter adapter;
	/**
	 * Backing list for the adapter; the handler replaces it with a new list when a first page
	 * arrives and appends to it for later pages.
	 */
	private List<WorksEntity> mList = new ArrayList<WorksEntity>();
	private PullToRefreshListView listview;
	/**
	 * One Runnable instance is reused for each request thread, and it reads the current offset,
	 * dtype and type_id when it runs.
	 */
	private RunGetWorksList run = new RunGetWorksList();
	/**
	 * Category filter sent as type_id; 0, the intent default, also makes the category tab and its
	 * divider visible in initView.
	 */
	private int type_id = 0;
	/**
	 * Sort tab sent as dtype: the first three tabs set 0, 1 and 2, and initTab highlights the
	 * category tab for 4.
	 */
	private int dtype = 0;
	public static final String INTENT_KEY = "ServiceListActivity_k";
	private static final int pageSize = 10;
	/**
	 * Number of items already loaded, sent as the request offset; while it is 0 the next
	 * successful response replaces the list instead of extending it.
	 */
	private int offset = 0;
	private static final boolean isLog = true;
	private static final boolean isText = false;
	private TextView tabNear, tabCate, tabHot, tabLiked;
	private RelativeLayout layLvParent;
	private View line,line0;
	@Override
	public int getLayoutId() {
		return R.layout.act_works_list_pull;
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void switchImage(int index) {

	}

	@Override
	public void backClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView, which uses it to decide whether the category tab shows.
		type_id = getIntent().getIntExtra("PTYPE_KEY", 0);
		initView();
		initTab();
		initListener();
		// Starting a refresh here loads the first page through the refresh listener that
		// setListData registers.
		if (listview != null) {
			listview.setRefreshing();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_work_mark");
		filter.addAction("action_work_up");
		// Registered here and unregistered in onDestroy, so updates from the detail screen reach
		// this list while the activity lives.
		registerReceiver(updateMarkOrUp, filter);
	}

	private void initView() {
		setActionVisibility(View.VISIBLE);
		setActionBGDraw(R.drawable.actionbar);
		try {
			setTitleMSG(getIntent().getStringExtra("TITLE_KEY") + "");
		} catch (NullPointerException e) {
		}

		listview = (PullToRefreshListView) findViewById(R.id.lv_hs);
		tabNear = (TextView) findViewById(R.id.tv_0);
		tabHot = (TextView) findViewById(R.id.tv_1);
		tabLiked = (TextView) findViewById(R.id.tv_2);
		tabCate = (TextView) findViewById(R.id.tv_3);
		layLvParent = (RelativeLayout) findViewById(R.id.layLvParent);
		line= findViewById(R.id.line);
		line0=findViewById(R.id.line0);
		if(type_id==0){
			tabCate.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		// Called with the empty list so the adapter and the scroll, refresh and item listeners
		// exist before onCreate starts the first refresh.
		setListData(mList);
	}

	private void initListener() {
		tabNear.setOnClickListener(this);
		tabLiked.setOnClickListener(this);
		tabHot.setOnClickListener(this);
		tabCate.setOnClickListener(this);
	}

	private void initTab() {
		// Resetting offset makes the refresh that follows a tab change load from the first item.
		offset = 0;
		if(dtype==0){
			tabNear.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		}else if(dtype==1){
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		}else if(dtype==2){
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		}else if(dtype==4){
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.text_FenSe));
		}
	}

	@Override
	public void onClick(View arg0) {
		// The three sort tabs set dtype and refresh at once; tv_3 only opens the category popup,
		// and the refresh happens later in chooseWorkType.
		switch (arg0.getId()) {
		case R.id.tv_0:
			dtype = 0;
			initTab();
			if (listview != null) {
				listview.setRefreshing();
			}
			break;
		case R.id.tv_1:
			dtype = 1;
			initTab();
			if (listview != null) {
				listview.setRefreshing();
			}
			break;
		case R.id.tv_2:
			dtype = 2;
			initTab();
			if (listview != null) {
				listview.setRefreshing();
			}
			break;
		case R.id.tv_3:
			this.popShowTypeChoose(line0);
			break;
		}
	}

	private void getHttpData() {
		// Without a network the refresh ends with a toast and no request thread starts.
		if (isNetworkAvailable()) {
			new Thread(run).start();
		} else {
			listview.onRefreshComplete();
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			return;
		}
	}
	
	/**
	 * Success posts what 1 with the parsed page; unparsable JSON, a res other than 1, or a
	 * connection exception posts what 0 so the handler still ends the refresh.
	 */
	class RunGetWorksList implements Runnable {
		public RunGetWorksList() {
		}

		@Override
		public void run() {
			if (isLog) {
				System.out.println("295 线程开始啦 = ");
			}
			Map<String, String> params = new HashMap<String, String>();
			// The whole request goes as one form field, pms, holding the JSON text.
			params.put("pms", getJsonPara().toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.pro_home_list(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

							@Override
							public void execute(String response) {
								if (isLog) {
									System.out.println(" 服务列表响应response == "
											+ response);
								}
								JSONObject json = null;
								try {
									json = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (json == null) {
									handler.obtainMessage(0, "").sendToTarget();
									return;
								}
								JSONObject data = json.optJSONObject("data");
								// A missing data object is treated like res 0, a failure.
								int res = data != null ? data.optInt("res") : 0;
								if (res == 1) {
									// The page goes to the handler, which puts it into mList on
									// the main thread.
									List<WorksEntity> page = new ArrayList<WorksEntity>();
									try {
										JSONArray arr = json.optJSONObject(
												"data").optJSONArray("array");
										// If an element fails to parse, the items before it are
										// still delivered in the page.
										if (arr != null && arr.length() > 0) {
											for (int i = 0; i < arr.length(); i++) {
												page.add(new WorksEntity(arr
														.getJSONObject(i)));
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// res is 1 here, so the message takes the success branch in
									// handler.
									handler.obtainMessage(res, page).sendToTarget();
								} else {
									handler.obtainMessage(0, "").sendToTarget();
								}
							}
						}, new HttpLoadingCallback() {

							@Override
							public void loading(int callCount) {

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

	/**
	 * Both branches send the same location, filter and paging fields; only uid differs, the string
	 * "0" for a guest and the user's id when logged in. Example: the second page on tab 1 sends
	 * dtype 1, offset 10, size 10.
	 */
	private JSONObject getJsonPara() {
		JSONObject j = new JSONObject();
		try {
			if (!isLogin()) {
				j.put("uid", "0");
				j.put("lat", SendNewLocatServ.getLocLat(mContext));
				j.put("lng", SendNewLocatServ.getLocLng(mContext));
				j.put("city", SendNewLocatServ.getLocationCity(mContext));
				j.put("type_id", type_id);
				j.put("dtype", dtype);
				j.put("offset", offset);
				j.put("size", pageSize);
			} else {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("lat", SendNewLocatServ.getLocLat(mContext));
				j.put("lng", SendNewLocatServ.getLocLng(mContext));
				j.put("city", SendNewLocatServ.getLocationCity(mContext));
				j.put("type_id", type_id);
				j.put("dtype", dtype);
				j.put("offset", offset);
				j.put("size", pageSize);
			}
			if (isLog) {
				System.out.println("作品列表请求参数 == " + j.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}

	/**
	 * Created on the main thread, so request results are applied to mList and the views there; the
	 * refresh indicator is closed for success and failure alike.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listview != null) {
				listview.onRefreshComplete();

			}
			switch (msg.what) {
			case 0:

				if (isLog)
					System.out.println(" 441 handler 请求失败= ");
				break;
			case 1:
				if (isLog)
					System.out.println(" 433 handler 请求成功 = " + 2);
				// Example: a first page of 10 items gives offset 10; pulling up then sends offset
				// 10, and 7 more items make the list 17 long and offset 17.
				if (offset == 0) {
					mList = new ArrayList<WorksEntity>();
				}
				mList.addAll((List<WorksEntity>) msg.obj);
				offset = mList.size();
				setListData(mList);
				break;
			}
		}

	};

	/**
	 * Builds the adapter and wires the list's listeners only on the first call; later calls just
	 * hand over the list and toggle the empty view.
	 */
	private void setListData(List<WorksEntity> list) {
		if (adapter == null) {
			adapter = new WorksAdapter(mContext, list,1);
			adapter.setList(list);
			listview.setAdapter(adapter);
			listview.setOnScrollListener(mScrollListener);
			// BOTH enables pull-down, which reloads from offset 0, and pull-up, which asks for the
			// next page.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setFocusable(true);
			listview.setOnRefreshListener(this);
			listview.setOnItemClickListener(this);
		}

		if (listview != null && listview.isRefreshing()) {
			listview.onRefreshComplete();
		}
		if (adapter != null) {
			adapter.setList(list);
		}
		// An empty list shows the no-data view, whose click restarts the refresh.
		if (adapter.getCount() == 0) {
			showNodata(layLvParent, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listview != null) {
						if (listview.isRefreshing()) {
							listview.onRefreshComplete();
						}
						listview.setRefreshing();
					}
				}
			}, null, null);
		} else {
			hideNodata(layLvParent);
		}
	}

	/**
	 * Marks the adapter busy only while flinging and redraws the rows on each scroll state change.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int actionState) {
			switch (actionState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setBusy(true);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setBusy(false);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent goDetail = new Intent(mContext, ServiceDetailAct.class);
		// The pull-to-refresh list puts a header row at position 0, so list positions are one
		// ahead of mList indexes; the index is also passed on so the receiver can update the same
		// item.
		goDetail.putExtra(INTENT_KEY, mList.get(arg2 - 1).getId());
		goDetail.putExtra("position", arg2 - 1);
		startActivity(goDetail);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads from the start, while pull-up keeps offset so the server returns the
		// next page.
		offset = 0;
		getHttpData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getHttpData();
	}

	@Override
	public void chooseWorkType(View view, int type) {
		setTabText(tabCate, type);
		// Switching category resets paging before the refresh fetches with the new type_id.
		type_id = type;
		offset = 0;
		if (listview != null) {
			listview.setRefreshing();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateMarkOrUp);
	}

	/**
	 * Detail screens report a favourite or upvote by the position passed in onItemClick; a missing
	 * extra means position 0.
	 */
	BroadcastReceiver updateMarkOrUp = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_work_mark")) {
				int pos = intent.getIntExtra("position", 0);
				mList.get(pos).setIs_fav(1);
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("action_work_up")) {
				int pos = intent.getIntExtra("position", 0);
				mList.get(pos).setIs_up(1);
				// The upvote also raises the shown count locally instead of fetching the list
				// again.
				mList.get(pos).setUp_num(mList.get(pos).getUp_num() + 1);
				adapter.notifyDataSetChanged();
			}
		}
	};
}

/*
 * Shows a pull-to-refresh list of entries loaded page by page from the server. The list is
 * filtered by a tab value dtype (0, 1 or 2 from the first three tabs) and a category type_id set
 * through chooseWorkType. A refresh from either end calls getHttpData, which runs the single
 * shared RunGetWorksList on a new thread; it reads the parameters when it runs, POSTs them and
 * posts the parsed page to handler. The handler merges the page into mList, and setListData pushes
 * the list to the one TeMaiHuiAdapter, ends the refresh and toggles the no-data view. Tapping a
 * row opens TeMaiDetailAct, and broadcasts registered for the fragment's lifetime set is_fav or
 * is_up on a row chosen by its position.
 */
package com.hs8090.ssm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.hs8090.ssm.adapter.TeMaiHuiAdapter;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.ui.BaseDialogAct;
import com.hs8090.ssm.ui.TeMaiDetailAct;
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

public class TeMaiHuiListfragment extends BaseFragment implements View.OnClickListener, 
															AdapterView.OnItemClickListener, 
															PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final String INTENT_KEY = "WorksListAct_k";
	private static final boolean isLog = true;
	private static final boolean isText = false;
	private static final int pageSize = 10;

	private BaseDialogAct bAct;
	private View layoutView, line, line0;
	private ViewGroup layTop;
	private PullToRefreshListView listview;
	/**
	 * Rows in list order, handed to the adapter through setList; replies replace it on a first
	 * page and extend it afterwards, and the receiver edits its rows in place.
	 */
	private List<WorksEntity> mList = new ArrayList<WorksEntity>();
	private TeMaiHuiAdapter adapter;
	private RelativeLayout layLvParent;
	/**
	 * One runnable serves every load; it holds no state of its own, so each run reads the fields
	 * that are current at that moment.
	 */
	private RunGetWorksList run = new RunGetWorksList();

	private TextView tabNear, tabHot, tabLiked, tabCate;
	/**
	 * Sent as type_id; it stays 0 until chooseWorkType sets it.
	 */
	private int type_id = 0 ;//分类ID
	/**
	 * Sent as dtype: tv_0, tv_1 and tv_2 set 0, 1 and 2, and initTab highlights the category tab
	 * for 4.
	 */
	private int dtype = 0;
	private int offset = 0;//分页
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		bAct = (BaseDialogAct) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.act_works_list_pull, null);
		initView(layoutView);
		initListener();
		return layoutView;
	}

	private void initView(View v) {
		v.findViewById(R.id.actionBar_title).setVisibility(View.GONE);
		layLvParent = (RelativeLayout) v.findViewById(R.id.layLvParent);
		listview = (PullToRefreshListView) v.findViewById(R.id.lv_hs);
		tabNear = (TextView) v.findViewById(R.id.tv_0);
		tabHot = (TextView) v.findViewById(R.id.tv_1);
		tabLiked = (TextView) v.findViewById(R.id.tv_2);
		tabCate = (TextView) v.findViewById(R.id.tv_3);
		line = v.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		tabCate.setVisibility(View.VISIBLE);
		line0 = v.findViewById(R.id.line0);
		layTop = (ViewGroup) v.findViewById(R.id.layout_top);
		layTop.setVisibility(View.VISIBLE);
		// initTab also zeroes offset, so the first load starts a fresh list.
		initTab();
		// Called with the still empty mList, this creates the adapter and registers the refresh
		// listener before setRefreshing below fires it. It also shows the no-data view until a
		// page arrives.
		setListData(mList);
		if (listview != null) {
			listview.setRefreshing();
		}
	}

	private  void initListener() {
		listview.setOnRefreshListener(this);
		tabNear.setOnClickListener(this);
		tabLiked.setOnClickListener(this);
		tabHot.setOnClickListener(this);
		tabCate.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_0:
			// Each of the first three tabs sets dtype, and initTab then resets offset to 0 and
			// recolours the tabs, so the refresh started below loads a first page for the new tab.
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
			// This tab only opens the category chooser anchored at line0; it changes neither dtype
			// nor offset.
			popShowTypeChoose(line0, getActivity());
			break;
		}
	}

	private void initTab() {
		offset = 0 ;
		// One tab gets text_FenSe for dtype 0, 1, 2 or 4; any other value leaves the colours as
		// they were.
		if (dtype == 0) {
			tabNear.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		} else if (dtype == 1) {
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		} else if (dtype == 2) {
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		} else if (dtype == 4) {
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.text_FenSe));
		}
	}
	
	private void getHttpData() {
		if (bAct.isNetworkAvailable()) {
			// The runnable reads dtype, type_id and offset only when this thread reaches
			// getJsonPara.
			new Thread(run).start();
		}else{
			bAct.toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}
	class RunGetWorksList implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pms", getJsonPara().toString());
			
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.temai_list(),
						params,
						HttpConnectionUtil.HttpMethod.POST,
						new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if(isLog)
									System.out.println(" 特卖响应response == "+response);
								JSONObject json = null ;
								try {
									json = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Unparseable text leaves json null, and a missing data object
								// gives res 0, so both cases post a failure.
								JSONObject data = json != null ? json.optJSONObject("data") : null;
								int res = data != null ? data.optInt("res") : 0;
								// The page is read into its own list; the handler adds it to mList.
								List<WorksEntity> list = new ArrayList<WorksEntity>();
								// A JSONException part way through the array still reports success
								// with the rows read so far.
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
									// Replies carry no tab or offset, so the handler applies any
									// reply to the current state.
									handler.obtainMessage(res, list).sendToTarget();
								}else{
									handler.obtainMessage(0, "").sendToTarget();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int status) {
							}
						});
			} catch (ClientProtocolException e) {
				// Transport errors also post what 0, so the refresh indicator is still ended.
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}
		}
	}


	private JSONObject getJsonPara() {
		JSONObject j = new JSONObject();
		try {
			// Signed-out users are sent with uid "0".
			if(!BaseActivity.isLogin()){
				j.put("uid", "0");		
			}else{
				j.put("uid", Globle.getInstance().getUserInfo().getId());
			}
			j.put("lat", SendNewLocatServ.getLocLat(bAct));
			j.put("lng", SendNewLocatServ.getLocLng(bAct));
			j.put("city", SendNewLocatServ.getLocationCity(bAct));
			j.put("type_id", type_id);
			j.put("dtype", dtype);
			j.put("offset", offset);
			j.put("size", pageSize);	
			System.out.println("特卖列表请求参数 == "+j.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j;
	}

	/**
	 * Only what 1 updates the list: a first page replaces mList, a later one is appended. A failure
	 * only ends the refresh and keeps the rows shown, so the list can be reloaded.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isLog)System.out.println(" 441 handler 请求失败= ");
				listview.onRefreshComplete();
				break;
			case 1:
				if (isLog)System.out.println(" 433 handler 请求成功 = 2");
				// Example: a pull-up after 10 rows asks with offset 10; 10 more rows give 20 rows
				// and offset 20. A page with no rows leaves offset as it was.
				if (offset == 0) mList = new ArrayList<WorksEntity>();
				mList.addAll((List<WorksEntity>) msg.obj);
				offset = mList.size();
				setListData(mList);
				break;
			}
		}
	};

	private void setListData(List<WorksEntity> list) {
		// Only the first call builds the adapter and configures the list; later calls skip to
		// updating it.
		if (adapter == null) {
			adapter = new TeMaiHuiAdapter(bAct, list);
			adapter.setList(list);
			listview.setAdapter(adapter);
			listview.setOnScrollListener(mScrollListener );
			// Mode BOTH lets a pull at either end fire onPullDownToRefresh or onPullUpToRefresh.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setFocusable(true);
			listview.setOnRefreshListener(this);
			listview.setOnItemClickListener(this);
		}
		// Every call ends a running refresh, which is how a successful load stops the indicator.
		if (null !=listview && listview.isRefreshing()) {
			listview.onRefreshComplete();
		}
		if (adapter != null) {
			// setList hands the adapter the current mList, which matters because a first page
			// replaces mList with a new object.
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}

		if (mList.size()==0) {
			// The no-data click ends any running refresh first, then starts a new one.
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
		}else{
			hideNodata(layLvParent);
		}

	}

  /**
   * 滚动时关闭异步加载图片
   */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setBusy(true);
				break;
			default:
				break;
			}
			// Redraws the rows after each state change, so they bind again under the new busy
			// flag; adapter exists here because this listener is set only after it is built.
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Starting from 0 makes the handler replace mList instead of appending to it.
		offset = 0 ;
		getHttpData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// offset holds the rows already loaded, so pull-up asks for the next page.
		getHttpData();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent goDetail = new Intent(bAct ,  TeMaiDetailAct.class);
				// Positions run one ahead of mList, so position 1 opens mList index 0; that index
				// also goes out under the key the receiver reads.
				goDetail.putExtra(INTENT_KEY , mList.get(arg2-1).getId());
				goDetail.putExtra("position", arg2-1);
		startActivity(goDetail);
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void chooseWorkType(View view, int type) {
		setTabText(tabCate, type);
		// The new category restarts at offset 0, so the next reply replaces mList; with no list
		// view, type_id is stored but nothing reloads.
		this.type_id = type ;
		if (listview != null) {
			offset = 0;
			listview.setRefreshing();
		}
	}
	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public Handler getChildHandler() {
		return null;
	}
	
	BroadcastReceiver updateMarkOrUp = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			// A position outside mList or an unbuilt adapter is ignored; a missing position reads
			// as 0, so it updates the first row when one exists.
			if (intent.getAction().equals("action_work_mark")) {
				int pos = intent.getIntExtra("position", 0);
				if (pos < 0 || pos >= mList.size() || adapter == null) {
					return;
				}
				mList.get(pos).setIs_fav(1);
				adapter.notifyDataSetChanged();
			}else if (intent.getAction().equals("action_work_up")) {
				int pos = intent.getIntExtra("position", 0);
				if (pos < 0 || pos >= mList.size() || adapter == null) {
					return;
				}
				mList.get(pos).setIs_up(1);
				// The up action also raises up_num on that row by one, so 5 becomes 6.
				mList.get(pos).setUp_num(mList.get(pos).getUp_num()+1);
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_work_mark");
		filter.addAction("action_work_up");
		// The receiver is registered on the host activity here and removed in onDestroy, so it is
		// active for the fragment's lifetime.
		getActivity().registerReceiver(updateMarkOrUp, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(updateMarkOrUp);
	}
}

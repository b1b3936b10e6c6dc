/*
 * Shows the signed-in user's orders in a pull-to-refresh list that the server sends page by page.
 * A pull-down or onResume resets offset to 0 and loads the first page; a pull-up asks for the next
 * page starting at the current offset. Requests run on worker threads in the inner Runnables,
 * which report back through handler message codes; the handler runs on the main thread and
 * replaces or extends mList, updates the adapter and shows or hides the no-data view. The offset
 * field is shared: the refresh callbacks and the handler write it, and the worker thread reads it
 * when it builds the request.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.YuYueAdapter;
import com.hs8090.ssm.entity.YuYueEntity;
import com.hs8090.ssm.runnable.RunCmtCancel;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpConnectionUtil.HttpMethod;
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

/**
 * 我的预约(订单)
 */
public class MyOrderListAct extends BaseDialogAct implements OnClickListener,
		OnItemClickListener, OnRefreshListener2<ListView> {

	/**
	 * Extra key under which the tapped entity is passed to OrderDetailAct.
	 */
	public static final String INTENT_KEY = "MyOrderListAct";
	/**
	 * Turns the stdout printing of request parameters and responses on or off.
	 */
	private static final boolean isLog = true;

	private RelativeLayout layNodata;

	private PullToRefreshListView listView;
	private YuYueAdapter adapter;

	private List<YuYueEntity> mList;

	/**
	 * Each request asks for this many items; with offset it selects the slice of orders the server
	 * returns.
	 */
	private static final int pageSize = 10;
	/**
	 * Set to mList.size() after every page, so two full pages give 20 and a further page of 4
	 * gives 24.
	 */
	private int offset = 0; // 偏移量
	/**
	 * Passed to YuYueAdapter; onCreate sets it to 1 when utype is 0 and to 0 otherwise.
	 */
	private int listStyle;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there;
	 * every message first hides the progress view and ends any refresh animation, on success and
	 * failure alike.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			switch (msg.what) {
			// Failure or a res other than 1: mList is left as it was, so items already loaded stay
			// and the no-data view appears only when nothing is loaded.
			case 0:
				if (mList.size() == 0) {
					showNodata(layNodata, new OnClickListener() {

						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "没有订单信息", "重试");
				} else {
					hideNodata(layNodata);
				}

				break;
			case 1:
				// An offset of 0 marks a refresh, so a new list replaces the old one instead of
				// growing it; updataAdapter then hands that new reference to the adapter.
				if (offset == 0)
					mList = new ArrayList<YuYueEntity>();
				mList.addAll((List<YuYueEntity>) msg.obj);
				offset = mList.size();
				// The adapter is handed the current list before the size check.
				updataAdapter();// 更新列表
				if (isLog)
					System.out.println(" list size = " + mList.size());
				if (mList.size() == 0) {
					showNodata(layNodata, new OnClickListener() {

						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "没有订单信息", "重试");
				} else {
					hideNodata(layNodata);
				}
				break;

			// After a successful cancel, setRefreshing starts the list's refresh so the changed
			// order is loaded again.
			case 11:
				toast("订单已取消", Toast.LENGTH_LONG, true);
				if (listView != null) {
					listView.setRefreshing();
				}
				break;

			// The list is not reloaded when the cancel fails.
			case 12:
				toast("取消失败", Toast.LENGTH_LONG, true);
				break;
			case 50:
				toast("评价已取消", Toast.LENGTH_LONG, true);
				if (listView != null) {
					listView.setRefreshing();
				}
				break;

			case 51:
				toast("撤消失败", Toast.LENGTH_LONG, true);
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.act_my_yuyue_list;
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
	public void switchImage(int index) {

	}

	@Override
	public void backClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A utype of 0 selects style 1, and any other value selects style 0.
		if (Globle.getInstance().getUserInfo().getUtype() == 0) {
			listStyle = 1;
		} else {
			listStyle = 0;
		}
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate and when the user returns from the detail or
		// comment screens, so the list reloads from the first page each time the activity comes to
		// the front.
		if (listView != null) {
			offset = 0;
			listView.setRefreshing();
		}
	}

	@Override
	public void onClick(View v) {

	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		// A utype of 2 gets the shop-order title; all other types get the personal one.
		if (Globle.getInstance().getUserInfo().getUtype() == 2) {
			setTitleMSG("店铺订单");
		} else {
			setTitleMSG("我的订单");
		}

		setLeftDarw(R.drawable.actionbar_back);

		layNodata = (RelativeLayout) findViewById(R.id.layNodata);
		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// BOTH enables the pull-down (refresh) and the pull-up (next page) gestures.
		listView.setMode(Mode.BOTH);

		mList = new ArrayList<YuYueEntity>();
		adapter = new YuYueAdapter(mContext, mList, listStyle,
				MyOrderListAct.class.getName());
		listView.setAdapter(adapter);
		adapter.setOnCancelListener(new YuYueAdapter.OnCancelListener() {
			@Override
			public void onCancelItemClick(View view, String id, int pos) {
				// The cancel request runs off the main thread, and its result comes back as
				// handler code 11 or 12.
				if (isNetworkAvailable()) {
					loading();
					new Thread(new RunCancelYuYue(id)).start();
				} else {
					toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
				}
			}

			@Override
			public void onComClick(View view, String id, int pos) {
				// pos indexes mList; the whole entity goes to PublishComntAct as "works_comment",
				// along with the flags 1 and "0".
				if (mList.size() > 0) {
					Intent goComAct = new Intent(mContext, PublishComntAct.class);
					goComAct.putExtra("works_comment", mList.get(pos));
					goComAct.putExtra("works_commentOrServ", 1);
					goComAct.putExtra("PublishComntAct_EDIT", "0");
					startActivity(goComAct);
				}
			}

			@Override
			public void onCMTUpdateClick(View view, String id, int pos) {
				if (mList.size() > 0) {
					if (isNetworkAvailable()) {
						loading();
						// RunCmtCancel gets the handler, the value 1 and the item id, and it
						// reports its result through that handler.
						new Thread(new RunCmtCancel(handler, 1, id)).start();
					} else {
						toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
					}
				}
			}
		});
		listView.setOnRefreshListener(this);
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent goDetailAct = new Intent(mContext, OrderDetailAct.class);
		// PullToRefreshListView adds a header row to the ListView, so the item at mList index N
		// arrives as position N+1.
		goDetailAct.putExtra(INTENT_KEY, mList.get(position - 1));
		startActivity(goDetailAct);
	}

	private void startHttp() {
		// loading() shows progress, and the handler hides it once the worker posts its message.
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunGetYuYueList()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			// No request starts here, so no message will reach the handler and the refresh
			// animation must be ended directly.
			listView.onRefreshComplete();
		}
	}

	private void updataAdapter() {
		if (adapter != null) {
			if (mList != null) {
				adapter.setList(mList);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting offset makes the worker ask for the first page and makes the handler replace
		// the list.
		offset = 0;
		startHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// offset still equals mList.size(), so the request continues after the last loaded item.
		startHttp();
	}

	/*********************************************** 线程 ******************************************************/

	class RunGetYuYueList implements Runnable {

		@Override
		public void run() {
			// The server receives one form field, "pms", which holds a JSON string with uid,
			// utype, offset and size.
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("utype", Globle.getInstance().getUserInfo().getUtype());
				// offset is read at the time this runs, on the worker thread.
				j.put("offset", offset);
				j.put("size", pageSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.put("pms", j.toString());
			if (isLog)
				System.out.println("订单列表参数 == " + j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.order_list(), params,
						HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if (isLog)
									System.out.println("我的订单列表response == "
											+ response);
								JSONObject data = null;
								try {
									data = new JSONObject(response);
									data = data.optJSONObject("data");
								} catch (JSONException e) {
									handler.obtainMessage(0).sendToTarget();
									e.printStackTrace();
									return;
								}
								// A response with no "data" object counts as res 0 and produces
								// message 0.
								int res = data != null ? data.optInt("res") : 0;
								if (res != 1) {
									handler.obtainMessage(0).sendToTarget();
								} else {
									// The page goes to the handler, which adds it
									// to mList on the main thread.
									List<YuYueEntity> page = new ArrayList<YuYueEntity>();

									JSONArray arr = new JSONArray();
									arr = data.optJSONArray("array");
									// A JSON error stops parsing at the bad element, but the
									// entities already parsed are still sent; a null or empty
									// array sends an empty page, which on a refresh leaves mList
									// empty and shows the no-data view.
									if (arr != null && arr.length() > 0) {
										try {
											for (int i = 0; i < arr.length(); i++) {
												page.add(new YuYueEntity(arr
														.getJSONObject(i)));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									handler.obtainMessage(1, page).sendToTarget();
								}

							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int loadStatus) {
							}
						});
			} catch (ClientProtocolException e) {
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0).sendToTarget();
				e.printStackTrace();
			}
		}
	}

	// 取消预约
	class RunCancelYuYue implements Runnable {
		/**
		 * Order id, sent to the server as "id".
		 */
		private String _id;

		public RunCancelYuYue(String _id) {
			this._id = _id;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				j.put("id", _id);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			params.put("pms", j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.order_cancel(), params,
						HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if (isLog)
									System.out.println("取消订单  == " + response);
								JSONObject data = null;
								try {
									data = new JSONObject(response);
									data = data.optJSONObject("data");
								} catch (JSONException e) {
									handler.obtainMessage(12).sendToTarget();
									e.printStackTrace();
									return;
								}
								// Same response layout as the list request: data.res equal to 1
								// means the cancel succeeded.
								int res = data != null ? data.optInt("res") : 0;
								if (res != 1) {// 取消失败
									handler.obtainMessage(12).sendToTarget();
								} else {// 成功

									handler.obtainMessage(11).sendToTarget();
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int loadStatus) {
							}
						});
			} catch (ClientProtocolException e) {
				// A failed connection is reported the same way as a server refusal, with code 12.
				handler.obtainMessage(12).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(12).sendToTarget();
				e.printStackTrace();
			}
		}
	}
}

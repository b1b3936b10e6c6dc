/*
 * Lists the signed-in user's messages by merging a local SQLite store with a list fetched from the
 * server. onCreate opens the database, builds the layout and calls request(MES_LIST). A worker
 * thread POSTs the user id and posts the reply to MesHandler on the main thread; the handler
 * stores each item as unread and passes the merged list to setLayout. setLayout builds the adapter
 * and list wiring on its first call and swaps or appends data after that. The clear button leads
 * through a confirm dialog to confRsult, which wipes the user's rows. Tapping a row marks it read
 * and opens the detail screen. The static fields offset and count carry paging state shared by the
 * scroll and refresh listeners.
 */
package com.hs8090.ssm.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hs8090.database.MySqliteTool;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.MessageEntity;
import com.hs8090.utils.GestureListener;
import com.hs8090.utils.HSListView;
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

public class MessageActivity extends BaseDialogAct implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * These codes serve as request ids for request(), as Message.what values in MesHandler, and QK
	 * also as the confirm-dialog code handed back to confRsult.
	 */
	public static final int MES_LIST = 100;
	public static final int QK = 101;
	public static final int YIDU = 102;
	/**
	 * Rows per page in the scroll listener's page arithmetic.
	 */
	private static final int pageSize = 20; // 每页条数
	private LinearLayout lay_nodata;
	private Button noBtn;
	private MessageAdapter adapter;
	private MySqliteTool db;
	private static final boolean isTest = false;
	/**
	 * Passing IS_FRESH to setLayout replaces the adapter's data; any other state, such as
	 * NEXT_PAGE, appends to it.
	 */
	private static int IS_FRESH = 0;
	private static int NEXT_PAGE = 1;
	/**
	 * Set to the loaded row count when the next-page footer is shown, and reset to 0 by a pull
	 * refresh.
	 */
	private static int offset = 0;
	/**
	 * Total message count; the scroll listener divides it by pageSize, rounding up, to get the
	 * last page number.
	 */
	private static int count;
	private HSListView listview;
	private List<MessageEntity> msglist;
	/**
	 * Loading footer, inflated without a parent so it can be added and removed on demand.
	 */
	View footer;
	private static String strContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new MySqliteTool(this);
		initData();
		initLayout(); 
		request(MES_LIST);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from the local store only, without a server call, so rows marked read elsewhere
		// show their current state. Requires a non-null user info.
		msglist = db.query(Globle.getInstance().getUserInfo().getId());
		adapter.setData(msglist);
	}

	private void initLayout() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back); 
		// A user type of 2 gets the shop-messages title; every other type gets the personal title.
		if(Globle.getInstance().getUserInfo().getUtype()==2){
			setTitleMSG("店铺消息");
		}else{
			setTitleMSG("我的消息");
		}
		setRightText("清空");
		
		lay_nodata = (LinearLayout) findViewById(R.id.lay_nodata_all);
		noBtn = (Button) findViewById(R.id.btn_nodata_all);
		noBtn.setOnClickListener(this);
		listview = (HSListView) this.findViewById(R.id.mes_listview);
		msglist = new ArrayList<MessageEntity>();
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		// Neither swipe direction triggers any action.
		listview.setGestureListener(new GestureListener() {

			@Override
			public void gesture(GestureListener.Direcations d) {
				if (d == GestureListener.Direcations.RIGHT) {
				} else if (d == GestureListener.Direcations.LEFT) {
				}
			}
		});

	
	}

	/**
	 * The Handler is created with the activity on the main thread, so every case runs there and
	 * can touch views; progress is hidden before any case runs.
	 */
	Handler MesHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case MES_LIST:

				msglist = new ArrayList<MessageEntity>();
				try {
					// A null payload comes from the no-network and failure paths; it shows the
					// empty list and the no-data panel.
					if (msg.obj == null) {
						setLayout(IS_FRESH, msglist);
						break;
					}
					// Local rows load first. Each server item is then stored as unread. In memory,
					// an item is appended when the local list is empty; otherwise it is put at
					// index 0, ahead of the older rows.
					msglist = db.query(Globle.getInstance().getUserInfo()
							.getId());
					JSONObject json = new JSONObject(msg.obj.toString());
					// The reply must have the shape {"data":{"res":..,"array":[...]}}. A missing
					// key throws JSONException, which is caught, and setLayout still runs with
					// whatever msglist holds by then.
					JSONObject data = json.getJSONObject("data");
					JSONArray array = data.getJSONArray("array");

					int res = data.getInt("res");
					// With any res other than 1, only the locally stored rows are shown.
					if (res == 1) {
						System.out.println("res == 1   msg  array= ");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj2 = array.getJSONObject(i);

							ContentValues values = new ContentValues();
							values.put("id", obj2.getString("id"));
							values.put("nick", obj2.getString("nick"));
							values.put("sdate", obj2.getString("sdate"));
							values.put("title", obj2.getString("title"));
							values.put("cont", obj2.getString("cont"));
							values.put("isread", false);

							db.add(values);
							// Example: with no local rows and server items A, B, the list becomes
							// A, B. With local row L, it becomes B, A, L, because each later item
							// is inserted in front of the earlier ones.
							if (msglist.size() <= 0) {
								msglist.add(new MessageEntity(obj2,
										Globle.getInstance().getUserInfo()
												.getId()));
							} else {
								msglist.add(
										0,
										new MessageEntity(obj2, Globle
												.getInstance().getUserInfo()
												.getId()));

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setLayout(IS_FRESH, msglist);
				break;
			// Reply to a QK request; with res 1 it walks the array and reads each item's id and
			// cname.
			case QK:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					System.out.println(json);
					JSONObject data = json.getJSONObject("data");
					JSONArray array = data.getJSONArray("array");
					int res = data.getInt("res");
					if (res == 1) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							int id = obj.getInt("id");
							String name = obj.getString("cname");

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case YIDU:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					System.out.println(json);
					JSONObject data = json.getJSONObject("data");
					JSONArray array = data.getJSONArray("array");
					int res = data.getInt("res");
					if (res == 1) {
						// A successful YIDU reply opens the detail screen with no extras.
						startActivity(new Intent(MessageActivity.this,
								MessageDetailActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Allows only one next-page load at a time: cleared when the footer is added and set again in
	 * setLayout's append branch.
	 */
	private boolean loadfinish = true;
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter is marked busy only while flinging, and it is redrawn on every
			// scroll-state change.
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				adapter.setBusy(true);
				break;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listview.firstItemIndex = firstVisibleItem;
			try {

				// One is subtracted from the item total, matching the position - 1 offset in
				// onItemClick, so loadtotal counts only message rows.
				int loadtotal = totalItemCount - 1;

				// lastItem为最后一个item下标
				int lastItemid = listview.getLastVisiblePosition();

				// True when the last visible position is the final item, that is, the list is
				// scrolled to the bottom.
				if (lastItemid + 1 == totalItemCount) {
					if (totalItemCount > 0) {
						int currentpage;
						// Rounds up to the page the loaded rows reach: 40 rows gives page 2 and
						// next page 3; 41 rows gives page 3 and next page 4.
						if (loadtotal % pageSize == 0) {
							currentpage = loadtotal / pageSize;
						} else {
							currentpage = loadtotal / pageSize + 1;
						}
						int nextpage = currentpage+1;
						// The last page is count / pageSize rounded up (count 45 gives 3), so the
						// footer appears only if the next page does not pass it.
						if (nextpage<=(count%pageSize ==0?count/pageSize:count/pageSize+1)) {
							if (loadfinish) {
								loadfinish = false;
								listview.addFooterView(footer);
								// Prints currentpage, nextpage, count, loadtotal and nextpage *
								// pageSize to standard output.
								System.out.println("\u8930\u64b3\u58a0\u6924\u4f43\u86cb\u7039\u5c84\u3009\u942e\u4f8a\u7d30"+currentpage+"\n\u6d93\u5b29\u7af4\u6924\ufffd"+nextpage+"\n\u93ac\u5a5a\u3009\u93c1\ufffd:"+count+"\n\u5bee\ufffd\u6fee\u5b2d\ue187\u8930\u66ea\u7d30"+loadtotal+"\n\u7f01\u64b4\u6f6b\u7efe\ue044\u7d8d:"+nextpage*pageSize);
								offset = loadtotal;
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * The parameter shadows the field: the else branch reads the field while the empty-panel check
	 * reads the parameter. MesHandler passes the field, so both agree.
	 */
	private void setLayout(int state, List<MessageEntity> msglist) {
		if (adapter == null) {
			// The adapter keeps this list object, so later in-place changes to it show up after
			// notifyDataSetChanged.
			adapter = new MessageAdapter(getApplicationContext(), msglist);
			listview.setAdapter(adapter);
			// Starts without the footer; the scroll listener adds it only when another page is
			// due.
			listview.removeFooterView(footer);
			listview.setOnScrollListener(mScrollListener);
			listview.setDivider(null);
			listview.setFocusable(true);
			listview.setonRefreshListener(new MyRefreshListener());
			// Ends any pull-to-refresh indicator left running by the list.
			listview.onRefreshComplete();
			listview.setOnItemClickListener(this);
		} else {
			if (state == IS_FRESH) {
				adapter.setData(this.msglist);
			} else {
				adapter.getData().addAll(this.msglist);
				if (listview.getFooterViewsCount() > 0) {
					listview.removeFooterView(footer);
				}
				// Re-arms the scroll listener so the next bottom reach can show the footer again.
				this.loadfinish = true;
			}
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		}

		// The no-data panel, with its retry button, is visible exactly when the given list is
		// empty.
		if (msglist.size() != 0) {
			lay_nodata.setVisibility(View.GONE);
		} else {
			lay_nodata.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Without a network, the method shows a toast and posts an empty MES_LIST (no-data layout); no
	 * thread starts. Otherwise progress is shown, and the HTTP call runs off the main thread with
	 * its result posted to MesHandler.
	 */
	private void request(final int requestId) {
		if (isNetworkAvailable()) {
			loading();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			MesHandler.sendEmptyMessage(MES_LIST);
			return;
		}
		// The HTTP call blocks, so it runs on its own thread; results return only through handler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (requestId) {
				case MES_LIST:
					// A user who is not logged in is sent as uid "0".
					String uid = "0";
					if (checkLogin()) {
						uid = Globle.getInstance().getUserInfo().getId();
					}

					String url = HttpUrls.msg_list();

					JSONObject obj = new JSONObject();
					Map<String, String> params = new HashMap<String, String>();
					try {
						obj.put("uid", uid);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					System.out.println("我的消息列表请求 uid = " + obj.toString());
					// The JSON body goes to the server as a single form field named "pms".
					params.put("pms", obj.toString());
					try {
						HttpConnectionUtil.httpConnect(url, params,
								HttpConnectionUtil.HttpMethod.POST,
								new HttpConnectionCallback() {

									@Override
									public void execute(String data) {
										// Hands the raw reply string to MesHandler, which parses
										// it on the main thread.
										MesHandler.sendMessage(MesHandler.obtainMessage(
												MES_LIST, data));
										Log.e("message_list", data);
									}
								}, new HttpLoadingCallback() {
									public void loading(int what) {
									}
								});
					} catch (ClientProtocolException e) {
						// Protocol errors post 1 to netMessageHandler; every other failure posts
						// 2. A network failure also posts an empty MES_LIST (no-data layout).
						netMessageHandler.sendEmptyMessage(1);
						MesHandler.sendEmptyMessage(MES_LIST);
					} catch (IOException e) {
						netMessageHandler.sendEmptyMessage(2);
						MesHandler.sendEmptyMessage(MES_LIST);
					} catch (Exception e) {
						netMessageHandler.sendEmptyMessage(2);
					}
					break;
				case QK:
					// QK and YIDU each POST a fixed pms body and send the reply to MesHandler
					// under their own code.
					String url1 = "http://www.app-server.example/m/login.php";
					JSONObject obj1 = new JSONObject();
					Map<String, String> params1 = new HashMap<String, String>();
					try {
						obj1.put("pwd", "upass");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					params1.put("pms", obj1.toString());
					try {
						HttpConnectionUtil.httpConnect(url1, params1,
								HttpConnectionUtil.HttpMethod.POST,
								new HttpConnectionCallback() {

									@Override
									public void execute(String data) {
										MesHandler.sendMessage(MesHandler.obtainMessage(
												QK, data));
									}
								}, new HttpLoadingCallback() {
									public void loading(int what) {
										// These requests forward loading progress to loadingShow.
										loadingShow(what);
									}
								});
					} catch (ClientProtocolException e) {
						netMessageHandler.sendEmptyMessage(1);
					} catch (IOException e) {
						netMessageHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						netMessageHandler.sendEmptyMessage(2);
					}
					break;
				case YIDU:
					String url2 = "http://www.app-server.example/m/login.php";
					JSONObject obj2 = new JSONObject();
					Map<String, String> params2 = new HashMap<String, String>();
					try {
						obj2.put("pwd", "upass");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					params2.put("pms", obj2.toString());
					try {
						HttpConnectionUtil.httpConnect(url2, params2,
								HttpConnectionUtil.HttpMethod.POST,
								new HttpConnectionCallback() {

									@Override
									public void execute(String data) {
										MesHandler.sendMessage(MesHandler.obtainMessage(
												YIDU, data));
									}
								}, new HttpLoadingCallback() {
									public void loading(int what) {
										loadingShow(what);
									}
								});
					} catch (ClientProtocolException e) {
						netMessageHandler.sendEmptyMessage(1);
					} catch (IOException e) {
						netMessageHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						netMessageHandler.sendEmptyMessage(2);
					}
					break;
				default:
					break;
				}
			}
		}).start();
	}

	/**
	 * A pull refresh resets offset and redraws without sending any request.
	 */
	public class MyRefreshListener implements HSListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			offset = 0;
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		}
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {

		case QK:
			// Removes all of the user's stored rows. Clearing msglist in place empties the view
			// too, because the adapter holds that same list after setLayout.
			db.delAll(Globle.getInstance().getUserInfo().getId());
			msglist.clear();
			adapter.notifyDataSetChanged();
			toast("清空成功", Toast.LENGTH_SHORT, true);
			break;
		}

	}

	@Override
	public void switchImage(int status) {

	}

	@Override
	public int getLayoutId() {

		return R.layout.mes_list;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		// The dialog reports a confirm back to confRsult with code QK.
		confimDialog(MessageActivity.this, "清空", "不清空", "提示", "您的消息会全部清掉的喔！", QK);
	}

	@Override
	public void backClick(View view) {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position - 1 skips the list's header row. The row is marked read in memory before the
		// redraw so its icon changes at once.
		msglist.get(position - 1).setRead(true);
		// 更新数据库
		adapter.notifyDataSetChanged();
		// The id is turned into a string for the database update.
		db.updateRead(msglist.get(position - 1).getId() + "");
		MessageAdapter.MesHoder tag = (MessageAdapter.MesHoder) view.getTag();
		Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
		// The detail screen receives the message's sdate under the "tag" extra.
		intent.putExtra("tag", msglist.get(position - 1).getSdate());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 201 removes the row whose index comes in the "tag" extra, defaulting to
		// 0.
		if (resultCode == 201) {
			// 删除
			msglist.remove(data.getIntExtra("tag", 0));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nodata_all:
			// The no-data retry button repeats the list request.
			request(MES_LIST);
			break;
		default:
			break;
		}
	}

}

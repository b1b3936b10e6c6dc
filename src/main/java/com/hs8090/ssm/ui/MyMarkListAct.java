/*
 * Shows the user's saved favorites in a pull-to-refresh list, with two tabs for two kinds of item
 * (ptype 0 and 1). A load runs RunGetMarkList on a new thread. It posts uid, ptype, offset and
 * page size as JSON, parses the returned array into WorksEntity rows, and sends message 0
 * (failure) or 1 (a page) to handler. On the main thread, handler replaces or extends mList and
 * switches the no-data view. The right action-bar button toggles an edit mode; a delete click
 * stores delPos and asks for confirmation, and confRsult then starts RunDelMy.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.MarkedAdapter;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.ssm.runnable.RunDelMy;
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

public class MyMarkListAct extends BaseDialogAct implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	public static final String INTENT_KEY = "MyMarkListAct";
	/**
	 * When true, the request JSON and the raw response are printed to standard output.
	 */
	private static final boolean isLog = true;
	/**
	 * Rows asked for per request, sent as "size".
	 */
	private static final int pageSize = 10;

	private RelativeLayout layNodata;
	private TextView tvTabWork, tvTabServ;
	private PullToRefreshListView mListView;
	private List<WorksEntity> mList;
	private MarkedAdapter adapter;
	/** 默认是0表示 作品，1表示服务 */
	private int ptype = 0;
	private String ptypeName = "作品";
	/**
	 * Index of the first row the next request asks for; 0 means start over. It is reset to
	 * mList.size() after each page and each delete, so after two full pages it is 20.
	 */
	private int offset = 0;

	/**
	 * Adapter index of the row awaiting deletion, written by the delete click and read by
	 * confRsult and handler case 101.
	 */
	private int delPos = 0;
	/**
	 * 0 is normal mode and 1 is edit mode; it is passed to the adapter and decides what the right
	 * button does.
	 */
	private int isDelStyle = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_work:
			setTabWork();
			break;
		case R.id.tv_top_serv:
			setTabServ();
			break;
		default:
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_my_shou_up_list;
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		// Edit mode is entered only when there is at least one row; otherwise a toast is shown.
		switch (isDelStyle) {
		case 0:
			if (mList != null && mList.size() > 0) {
				setDel();
			} else {
				toast("您没有可删除的", Toast.LENGTH_LONG, true);
			}

			break;
		case 1:
			setNom();
			break;
		default:
			break;
		}
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		// 101 is the request code passed to confimDialog by the delete click, so this runs after
		// the user confirms, deleting the row at delPos by its fav_id.
		case 101:
			loading();
			new Thread(new RunDelMy(handler, HttpUrls.my_fav_del(), "fav_id",
					mList.get(delPos).getFav_id())).start();
			break;

		default:
			break;
		}
	}

	@Override
	public void switchImage(int flag) {
	}

	@Override
	public void backClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must come first because initListener attaches to the views it looks up.
		initView();
		initListener();
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("我的收藏");
		setLeftDarw(R.drawable.actionbar_back);
		// The adapter is still null here, so only the button text and the mode are set.
		setNom();

		layNodata = (RelativeLayout) findViewById(R.id.layNodata);
		tvTabWork = (TextView) findViewById(R.id.tv_top_work);
		tvTabServ = (TextView) findViewById(R.id.tv_top_serv);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_hs);
		// BOTH lets a pull down reload from the start and a pull up fetch the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mList = new ArrayList<WorksEntity>();
		adapter = new MarkedAdapter(mContext, mList);
		adapter.setOnDelMyItem(new OnDelMyItem() {
			@Override
			public void onDelClick(View v, String fav_id, int pos) {
				if (isNetworkAvailable()) {
					delPos = pos;
					confimDialog(mContext, "确认", "取消", "提示", "是否要删除?", 101);
				} else {
					toastShort("您的网络不给力噢...", true);
				}
			}
		});
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);

		// Selecting the first tab also starts the first load.
		setTabWork();
	}

	private void initListener() {
		mListView.setOnItemClickListener(this);
		tvTabWork.setOnClickListener(this);
		tvTabServ.setOnClickListener(this);
	}

	private void setTabWork() {
		tvTabWork.setTextColor(mContext.getResources().getColor(R.color.Shen_FenSe));
		tvTabWork.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		tvTabServ.setTextColor(mContext.getResources().getColor(R.color.white));
		tvTabServ.setBackgroundColor(mContext.getResources().getColor(R.color.Shen_FenSe));
		// This value is sent to the server as "ptype".
		ptype = 0;
		ptypeName = "作品";
		offset = 0;
		// The previous tab's rows go at once, so none of them is opened as this tab's kind. Any
		// refresh still running is ended first so the new tab's load is not skipped.
		mList = new ArrayList<WorksEntity>();
		updataAdapter();
		if (mListView != null) {
			if (mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			mListView.setRefreshing();
		}
	}

	private void setTabServ() {
		tvTabServ.setTextColor(mContext.getResources().getColor(R.color.Shen_FenSe));
		tvTabServ.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		tvTabWork.setTextColor(mContext.getResources().getColor(R.color.white));
		tvTabWork.setBackgroundColor(mContext.getResources().getColor(R.color.Shen_FenSe));
		ptype = 1;
		ptypeName = "服务";
		offset = 0;
		mList = new ArrayList<WorksEntity>();
		updataAdapter();
		if (mListView != null) {
			if (mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			mListView.setRefreshing();
		}
	}

	private void setNom() {
		setRightText("编辑");
		isDelStyle = 0;
		if (adapter != null) {
			adapter.setDiaplayDel(isDelStyle);
		}
	}

	private void setDel() {
		setRightText("完成");
		isDelStyle = 1;
		if (adapter != null) {
			adapter.setDiaplayDel(isDelStyle);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent goDetailAct = null;
		if (ptype == 0) {
			goDetailAct = new Intent(mContext, WorksDetailAct.class);
			// Position is reduced by one because the pull-to-refresh list counts its header as
			// position 0, so clicking the first row gives position 1 and mList index 0.
			goDetailAct.putExtra("WorksListAct_k", mList.get(position - 1).getPid());
		}else {
			// ptype 1 opens the service detail screen under its own extra key.
			goDetailAct = new Intent(mContext, ServiceDetailAct.class);
			goDetailAct.putExtra("ServiceListActivity_k", mList.get(position - 1).getPid());
		}
		startActivity(goDetailAct);
	}

	/**
	 * Reads ptype and offset when it runs, not when it is created, and reports back only through
	 * handler messages.
	 */
	class RunGetMarkList implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("ptype", ptype);
				j.put("offset", offset);
				j.put("size", pageSize);
			} catch (JSONException e1) {
				// A failure here is only printed, and the request still goes out with the fields
				// set so far.
				e1.printStackTrace();
			}
			// The whole request travels as one form field, "pms", holding the JSON text.
			params.put("pms", j.toString());
			if (isLog) {
				System.out.println("我的收藏列表参数 == " + j.toString());
			}
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.my_fav_list(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String content) {
								if (isLog) {
									System.out.println("我的收藏列表response == " + content);
								}
								JSONObject data = null;
								try {
									data = new JSONObject(content);
									data = data.optJSONObject("data");
								} catch (JSONException e) {
									handler.obtainMessage(0).sendToTarget();
									e.printStackTrace();
									return;
								}
								// A missing "data" object counts as res 0 and is treated as a
								// failure.
								int res = data == null ? 0 : data.optInt("res");
								if (res != 1) {
									handler.obtainMessage(0).sendToTarget();
								} else {
									// The page is built here and goes to the handler, which adds
									// it to mList on the main thread.
									List<WorksEntity> page = new ArrayList<WorksEntity>();
									WorksEntity entity = null;
									JSONArray arr = new JSONArray();
									arr = data.optJSONArray("array");
									// A missing or empty array still sends message 1 with an empty
									// page, which on offset 0 leads to the no-data view.
									if (arr != null && arr.length() > 0) {
										try {
											for (int i = 0; i < arr.length(); i++) {
												entity = new WorksEntity(arr.getJSONObject(i));
												page.add(entity);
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
							public void loading(int process) {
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

	/**
	 * Every message first hides the progress display and ends any running refresh, so the spinner
	 * stops on success and failure alike.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			if (mListView != null && mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			switch (msg.what) {
			case 0:// 展示暂无数据

				// A failure keeps the rows already shown; the no-data screen, whose button
				// triggers a new refresh, appears only when the list is empty.
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListView.setRefreshing();
						}
					}, "您还没有收藏过任何" + ptypeName, "重试");
				} else {
					hideNodata(layNodata);
				}
				break;

			case 1:
				// Offset 0 means a first page or a new tab, so the old rows are replaced, not
				// appended to.
				if (offset == 0) {
					mList = new ArrayList<WorksEntity>();
				}
				mList.addAll((List<WorksEntity>) msg.obj);
				// Example: with offset 10 and a page of 4 rows, offset becomes 14 for the next
				// pull up.
				offset = mList.size();
				updataAdapter();
				System.out.println(" list size = " + mList.size());
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListView.setRefreshing();
						}
					}, "您还没有收藏过任何" + ptypeName, "重试");
				} else {
					hideNodata(layNodata);
				}
				break;

			case 101:// 删除成功
				mList.remove(delPos);
				// The server's list is one row shorter, so the next page starts one row earlier.
				offset = mList.size();
				// The same list object was changed in place, so a change notice is enough here.
				adapter.notifyDataSetChanged();
				toast("删除成功", Toast.LENGTH_LONG, true);
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListView.setRefreshing();
						}
					}, "您还没有收藏过任何" + ptypeName, "重试");
				} else {
					hideNodata(layNodata);
				}
				break;
			// A failed delete leaves the list and offset unchanged.
			case 102:
				toast("删除失败", Toast.LENGTH_LONG, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Without a network, the refresh is ended at once so the list does not stay in its refreshing
	 * state.
	 */
	private void startHttp() {
		if (isNetworkAvailable()) {
			loading();

			new Thread(new RunGetMarkList()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			mListView.onRefreshComplete();
		}

	}

	/**
	 * mList is replaced by a new object in several places, so the adapter is handed the current
	 * one each time.
	 */
	private void updataAdapter() {
		if (adapter != null && mList != null) {
			adapter.setList(mList);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting offset makes handler replace the rows instead of appending to them.
		offset = 0;
		startHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// offset is kept, so the request asks for the rows after those already shown.
		startHttp();
	}
}

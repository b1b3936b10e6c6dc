/*
 * Shows a paged list of sale items for one user, loaded from the server with pull-to-refresh, and
 * lets the owner delete items in an edit mode. Resuming or pulling calls startHttp, which runs
 * RunGetPriceList on a worker thread; it posts message 0 (failure) or 1 (a page of rows) to
 * handler, which updates mList, offset, the adapter and the empty panel on the main thread.
 * Deleting goes adapter callback, then confirm dialog (code 101), then confRsult, then RunDelMy,
 * with delId carrying the chosen row across those steps. offset is written on the main thread and
 * read by the worker when it builds a request.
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
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.MyTeMaiAdapter;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.ssm.runnable.RunDelMy;
import com.hs8090.ssm.utils.StatuConstant;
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

/**
 * 我的特卖列表
 * 
 */
public class MyTeMaiListAct extends BaseDialogAct implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mListView;
	private MyTeMaiAdapter mAdapter;
	private ArrayList<WorksEntity> mList;
	private RelativeLayout layNodata;
	/**
	 * Edit-mode flag that onRightClick toggles between setDel (1) and setNom (0).
	 */
	private int isDel = 0// 0：正常   1：删除
	, isMY = 0;// 0：我自己   1：别人的
	private TextView tvAddItem;

	private static final boolean isLog = true;
	private static final boolean isText = false;
	private String userId = "";
	/**
	 * Page size sent with every list request.
	 */
	private static final int SIZE = 10;
	/**
	 * Number of rows already loaded. It is sent as the start of the next page and reset to 0
	 * whenever the list must reload from the top.
	 */
	private int offset = 0;
	/**
	 * Id of the row awaiting delete confirmation. It is set in onDelClick and read both by
	 * confRsult and by the handler's 101 case.
	 */
	private String delId;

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
		// The right action bar button toggles edit mode. Entering it needs at least one loaded
		// row; leaving it always works.
		switch (isDel) {
		case 0:
			if (mList != null && mList.size() > 0) {
				setDel();
			} else {
				toast("您还没有添加特卖", Toast.LENGTH_LONG, true);
			}
			break;
		case 1:
			setNom();
			break;
		}
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case 101:
			loading();
			// Sends the id of the row chosen in onDelClick.
			new Thread(new RunDelMy(handler, HttpUrls.temai_del(), "id", delId)).start();
			break;
		}
	}

	@Override
	public void switchImage(int index) {

	}

	@Override
	public void backClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initListener, which attaches listeners to the views it looks
		// up.
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns, the offset is reset and a refresh starts, so the list
		// reloads from the first page; the adapter shows the emptied list until it arrives.
		mList = new ArrayList<WorksEntity>();
		mAdapter.setList(mList);
		if (null != mListView) {
			offset = 0;
			mListView.setRefreshing();
		}
	}

	/**
	 * Starts a page load from the current offset. Without a network it shows a toast and ends the
	 * refresh.
	 */
	private void startHttp() {
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunGetPriceList()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			mListView.onRefreshComplete();
		}
	}

	/******************************************************** 网络请求 ********************************************************/

	/** 特卖列表 */
	class RunGetPriceList implements Runnable {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject para = new JSONObject();
			try {
				para.put("uid", userId);
				// The current offset is read here on the worker thread, so a pull-down that resets
				// it just before the start still asks for the first page.
				para.put("offset", offset);
				para.put("size", SIZE);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The whole request travels as one JSON string in the form field "pms". A failed put
			// is only logged, so the request is still sent.
			params.put("pms", para.toString());
			if (isLog) {
				System.out.println("我的特卖管理参数 == " + params.toString());
			}
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.my_temai(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
					@Override
					public void execute(String response) {
						if (isLog) {
							System.out.println("我的特卖管理响应的 == " + response);
						}
						try {
							JSONObject data = new JSONObject(response).optJSONObject("data");
							int res = data != null ? data.optInt("res") : 0;
							// Any res other than 1, or a reply without "data", is treated like a
							// network failure (message 0).
							if (res != 1) {
								handler.obtainMessage(0).sendToTarget();
							} else {
								// The page goes to the handler, which adds it
								// to mList on the main thread.
								List<WorksEntity> page = new ArrayList<WorksEntity>();
								JSONArray jsonArray = new JSONArray();
								jsonArray = data.optJSONArray("array");
								if (null != jsonArray && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										page.add(new WorksEntity(jsonArray.getJSONObject(i)));
									}
								}
								handler.obtainMessage(1, page).sendToTarget();
							}
						} catch (JSONException e) {
							handler.obtainMessage(0).sendToTarget();
							e.printStackTrace();
						}
					}
				}, new HttpLoadingCallback() {
					@Override
					public void loading(int progress) {
					}
				});
			} catch (ClientProtocolException e) {
				// Transport errors end up in the same failure case as a bad reply.
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}
		}
	}

	/******************************************************** 网络请求 ********************************************************/

	/******************************************************** handler ********************************************************/

	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every message ends the progress dialog and any running pull animation, including
			// delete results.
			MyTeMaiListAct.this.hideProgress();
			if (null != mListView && mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			switch (msg.what) {
			case 0:
				if (isLog) {
					System.out.println(" 获取 list 失败");
				}
				// A failed load keeps the rows already shown and offers the publish button only
				// when nothing is loaded.
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(mContext, PublishTeMaiAct.class);
							startActivity(intent);
						}
					}, "您还没有发表特卖", "发布");
				} else {
					hideNodata(layNodata);
				}
				break;
			case 1:
				// offset 0 means this is a first page, so it replaces the old rows instead of
				// adding to them. Example: the first page brings 10 rows, giving offset 10; a
				// pull-up brings 4 more, giving offset 14, and the next request starts there.
				if (offset == 0) {
					mList = new ArrayList<WorksEntity>();
				}
				mList.addAll((List<WorksEntity>) msg.obj);
				offset = mList.size();
				if (null != mList && null != mAdapter) {
					// mList may be a new object after the reset above, so the adapter is handed it
					// again rather than only notified.
					mAdapter.setList(mList);
				}
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(mContext, PublishTeMaiAct.class);
							startActivity(intent);
						}
					}, "您还没有发表特卖", "发布");
				} else {
					hideNodata(layNodata);
				}
				break;
			case 101:
				// Removes the row picked before confirmation, found by the id set in onDelClick: a
				// resume may have reloaded the list since. The next page starts one row earlier.
				for (int i = mList.size() - 1; i >= 0; i--) {
					if (mList.get(i).getId().equals(delId)) mList.remove(i);
				}
				offset = mList.size();
				mAdapter.notifyDataSetChanged();
				toast("删除成功", Toast.LENGTH_LONG, true);
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(mContext, PublishTeMaiAct.class);
							startActivity(intent);
						}
					}, "您还没有发表特卖", "发布");
				} else {
					hideNodata(layNodata);
				}
				break;
			case 102:
				// A failed delete leaves the list and offset unchanged.
				toast("删除失败", Toast.LENGTH_LONG, true);
				break;
			}
		};

	};

	/******************************************************** handler ********************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add:
			Intent intent = new Intent(mContext, PublishTeMaiAct.class);
			startActivity(intent);
			break;
		}
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		mList = new ArrayList<WorksEntity>();
		mAdapter = new MyTeMaiAdapter(mContext, mList);
		layNodata = (RelativeLayout) findViewById(R.id.layNodata);
		// Both extras come from the starting Intent. Without "is_other" the screen treats the list
		// as the viewer's own.
		userId = getIntent().getStringExtra("user_id");
		isMY = getIntent().getIntExtra("is_other", StatuConstant.OtherUser.ME);
		tvAddItem = (TextView) findViewById(R.id.tv_add);
		if (isMY == StatuConstant.OtherUser.ME) {
			setTitleMSG("特卖管理");
			setRightText("编辑");
			tvAddItem.setVisibility(View.VISIBLE);
			tvAddItem.setText("发布特卖信息");
		} else {
			setTitleMSG("最近优惠");
			// For another user's list the edit button is hidden, so edit mode and deletion cannot
			// be entered.
			setRightGone();
			tvAddItem.setVisibility(View.GONE);
			tvAddItem.setText("发布特卖信息");
		}
		mListView = (PullToRefreshListView) findViewById(R.id.lv);
		// BOTH enables pull-down (reload from the top) and pull-up (next page).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnDelTeMai(new OnDelMyItem() {
			@Override
			public void onDelClick(View view, String pid, int pos) {
				if (isNetworkAvailable()) {
					// delId is saved before the dialog opens. The confirmed delete (request code
					// 101 in confRsult) reads it back.
					delId = pid;
					confimDialog(mContext, "确认", "取消", "提示", "是否删除?", 101);
				} else {
					// Without a network, no dialog opens and delId keeps its previous value.
					toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
				}
			}
		});
	}

	/** 选择状态 */
	private void setDel() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("特卖管理");
		setRightText("完成");
		tvAddItem.setVisibility(View.GONE);
		if (null != mAdapter) {
			mAdapter.setDisplayDel(StatuConstant.DisplayDelete.YES);
		}
		isDel = 1;
	}

	/** 选择CHK状态 */
	private void setChk() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("特卖管理");
		setRightText("完成");
		tvAddItem.setVisibility(View.GONE);
	}

	/** 常规状态 */
	private void setNom() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("特卖管理");
		setRightText("编辑");
		tvAddItem.setVisibility(View.VISIBLE);
		if (null != mAdapter) {
			mAdapter.setDisplayDel(StatuConstant.DisplayDelete.NO);
		}
		isDel = 0;
	}

	private void initListener() {
		tvAddItem.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent goDetail = new Intent(mContext, TeMaiDetailAct.class);
		// Positions from the pull-to-refresh list are one higher than indexes in mList, so the row
		// at position 3 is mList.get(2).
		goDetail.putExtra("WorksListAct_k", mList.get(position - 1).getId());
		startActivity(goDetail);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting offset makes the handler replace the list with the first page instead of
		// appending to it.
		offset = 0;
		startHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// offset is kept, so the request continues after the rows already loaded.
		startHttp();
	}

}

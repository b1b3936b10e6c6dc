/*
 * Shows the current user's followed list with pull-to-refresh paging and an edit mode for deleting
 * entries. Network work runs on plain threads that post results to the handler, which changes
 * mList on the main thread. Pulling down resets offset to zero so the next page replaces the list;
 * pulling up keeps offset so the page is appended. Deleting needs a confirmation dialog: the row
 * index is stored in delPos first, and confRsult then starts the request for that row.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.MyAttentionAdapter;
import com.hs8090.ssm.entity.AttentionEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.ssm.runnable.RunDelMy;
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

public class MyAttentionListAct extends BaseDialogAct implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final String INTENT_KEY = "MyMarkListAct";
	private static final boolean isLog = true;

	private PullToRefreshListView listView;
	private List<AttentionEntity> mList;
	private MyAttentionAdapter adapter;
	private static final int pageSize = 10;
	/**
	 * Number of rows already loaded, sent as the server offset. The handler sets it to
	 * mList.size() after each page or delete, and a pull-down resets it to zero.
	 */
	private int offset = 0;
	private RelativeLayout layNodata;
	/**
	 * Index of the row awaiting delete confirmation. It is set in onDelClick and read both when
	 * the request starts and when the success message removes the row.
	 */
	private int delPos = 0;
	private int isDelStyle = 0;// 0 不显示删除按钮， 1 显示删除按钮

	@Override
	public void onClick(View v) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.act_my_yuyue_list;
	}

	/** 左按钮的回调处理方法 */
	@Override
	public void onLeftClick() {
		this.finish();

	}

	/** 右按钮的回调处理方法 */
	@Override
	public void onRightClick() {
		// In normal mode the button enters edit mode, refused with a toast when nothing is loaded;
		// in edit mode it returns to normal.
		switch (isDelStyle) {
		case 0:
			if (mList == null || mList.size() <= 0) {
				toast("您没有可删除的", Toast.LENGTH_LONG, true);
				break;
			}
			setDel();
			break;

		case 1:
			setNom();
			break;
		}
	}

	private void setNom() {
		setRightText("编辑");
		isDelStyle = 0;
		if (adapter != null)
			adapter.setDiaplayDel(isDelStyle);
	}

	private void setDel() {
		setRightText("完成");
		isDelStyle = 1;
		if (adapter != null)
			adapter.setDiaplayDel(isDelStyle);
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case 101:// 删除我的
			loading();
			// Sends the ref_id of the row at delPos. The handler is passed along, and its cases
			// 101 and 102 show the delete outcome.
			new Thread(new RunDelMy(handler, HttpUrls.my_ref_del(), "ref_id", mList.get(delPos).getRef_id())).start();
			break;

		default:
			break;
		}
	}

	@Override
	public void switchImage(int position) {

	}

	@Override
	public void backClick(View v) {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initListener();
		startHttp();

	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("我的关注");
		setLeftDarw(R.drawable.actionbar_back);
		setNom();
		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		layNodata = (RelativeLayout) findViewById(R.id.layNodata);
		// BOTH enables pull-down for a fresh load and pull-up for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mList = new ArrayList<AttentionEntity>();
		adapter = new MyAttentionAdapter(mContext, mList);
		adapter.setOnDelMyItem( new OnDelMyItem() {
			
			@Override
			public void onDelClick(View v, String pid, int pos) {
				// The network check happens before the dialog, so an offline tap never changes
				// delPos.
				if(isNetworkAvailable()){
					delPos = pos;
					MyAttentionListAct.this.confimDialog(mContext, "确认", "取消", "提示", "是否要删除?", 101);	
				}else{
					toastShort("您的网络不给力噢...", true);
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by one relative to mList, so tapping position 3 opens
		// mList.get(2).
		AttentionEntity entity = mList.get(position - 1);
		HSUtils.displayHome(mContext, 1, entity.getTag_id(), entity.getNickName(), entity.getScore(), "", "", entity.getStore_nick(), entity.getHead_img(), entity.getUp_num(), entity.getCom_num());
	}

	/**
	 * 获取我的关注列表
	 */
	private void startHttp() {
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunGetAttentionList()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			// No request runs, so no handler message will arrive; the pull indicator is therefore
			// stopped here.
			listView.onRefreshComplete();
		}
	}

	class RunGetAttentionList implements Runnable {

		@Override
		public void run() {
			Map<String, String> p = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("offset", offset);
				j.put("size", pageSize);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The server takes all parameters as one JSON string under the pms key, e.g. uid,
			// offset 20 and size 10 for the third page.
			p.put("pms", j.toString());
			if (isLog)
				System.out.println("我的关注列表参数 == " + j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.my_ref_list(), p, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

					@Override
					public void execute(String response) {
						if (isLog)
							System.out.println("我的关注列表response == " + response);
						JSONObject jb = null;
						try {
							jb = new JSONObject(response);
							jb = jb.optJSONObject("data");

						} catch (JSONException e) {
							handler.obtainMessage(0).sendToTarget();
							e.printStackTrace();
							return;
						}
						// A reply without a data object counts as res 0 and is reported to the
						// handler as a failure (what 0).
						int res = jb == null ? 0 : jb.optInt("res");
						if (res != 1) {
							handler.obtainMessage(0).sendToTarget();
							return;
						}
						// The page goes to the handler, which adds it
						// to mList on the main thread.
						List<AttentionEntity> page = new ArrayList<AttentionEntity>();
						JSONArray obj = new JSONArray();
						obj = jb.optJSONArray("obj");
						if (obj != null && obj.length() > 0) {
							try {
								for (int i = 0; i < obj.length(); i++) {
									JSONObject ss = obj.getJSONObject(i);
									page.add(new AttentionEntity(ss));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.obtainMessage(1, page).sendToTarget();
					}
				}, new HttpLoadingCallback() {

					@Override
					public void loading(int status) {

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

	private void updataAdapter() {
		if (adapter != null && mList != null) {
			adapter.setList(mList);
		}
	}

	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message, success or failure, first ends the loading state and any running pull
			// gesture.
			hideProgress();
			if (listView != null && listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			switch (msg.what) {
			case 0:
				// A failed load keeps rows already shown; the empty panel appears only when no
				// rows exist yet.
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "您还没有关注过任何技师", "重试");
				} else {
					hideNodata(layNodata);
				}

				break;
			case 1:
				// An offset of 0 means a pull-down or the first load, so the old rows are dropped.
				// Otherwise the page is appended, e.g. 10 rows plus a page of 10 gives offset 20.
				if (offset == 0) {
					mList = new ArrayList<AttentionEntity>();
				}
				mList.addAll((List<AttentionEntity>) msg.obj);
				offset = mList.size();
				// mList may be a new list object at this point, so it is handed to the adapter
				// again.
				updataAdapter();
				System.out.println(" list size = " + mList.size());
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "您还没有关注过任何技师", "重试");
				} else {
					hideNodata(layNodata);
				}
				break;
			case 101: // 删除
				// The row is removed locally by its index, without reloading the page. Offset
				// follows, so the next page starts one row earlier.
				mList.remove(delPos);
				offset = mList.size();
				adapter.notifyDataSetChanged();
				toast("删除成功", Toast.LENGTH_LONG, true);
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "您还没有关注过任何技师", "重试");
				} else {
					hideNodata(layNodata);
				}
				break;
			case 102:
				toast("删除失败", Toast.LENGTH_LONG, true);
				break;

			default:
				break;
			}

		};
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting offset makes the handler replace, rather than extend, the list when the page
		// arrives.
		offset = 0;
		startHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		startHttp();
	}
}

/*
 * Activity that shows the signed-in user's service price list in a pull-to-refresh list and lets
 * the user add, delete or pick items. The mode is held in listStyle: 0 for normal, 1 for delete
 * and 3 for picking. The starting mode comes from an Intent extra, and the setNom, setDel and
 * setChk methods switch between modes. Lists are loaded on a worker thread by RunGetPriceList, and
 * deletions are sent by RunDelMy. Both report back through handler, which replaces or trims mList
 * and refreshes the adapter and the no-data panel. When a "serv_list" extra is supplied, onResume
 * shows that list with every item checked and skips the network load.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.PriceListAdapter;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.ssm.entity.UserInfo;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.ssm.runnable.RunDelMy;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpConnectionUtil.HttpMethod;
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

public class PriceListAct extends BaseDialogAct implements OnClickListener, OnRefreshListener<ListView> {

	private static final boolean isLog = true, isText = false;
	private PullToRefreshListView mListView;
	private TextView tvAddItem;
	private PriceListAdapter mAdapter;
	private ArrayList<PriceInfo> mList;
	private RelativeLayout layNodata;
	private UserInfo user = null;

	/**
	 * Only 0, 1 and 3 are used. The value is always changed together with mAdapter.setStyle, so
	 * the list rows and onRightClick stay in the same mode.
	 */
	private int listStyle;

	/**
	 * Holds the pending deletion picked in onDelClick until the confirm dialog reports DEL_OK, and
	 * later until handler receives DEL_SUCCESS.
	 */
	private String del_pid = "0";
	private static final int DEL_OK = 66;
	private int delPos = 0;  // 要删除的 position

	@Override
	public int getLayoutId() {
		return R.layout.act_listview_price;
	}

	@Override
	public void onLeftClick() {
		this.finish();
	}

	@Override
	public void onRightClick() {

		// The right button toggles between normal and delete mode, or in pick mode returns the
		// checked items. Any other listStyle value does nothing.
		switch (this.listStyle) {
		case 0: // set edit

			if (this.mList == null || this.mList.size() <= 0) {
				toast("您还没有添加价目", Toast.LENGTH_LONG, true);
				return;
			}

			setDel(); // del model

			break;
		case 1: // set normal

			setNom();

			break;
		case 3: // set CHK
		{

			ArrayList<PriceInfo> nList = new ArrayList<PriceInfo>();
			Intent res = new Intent(mContext, PublishWorksAct.class);

			// Checked items are collected in list order. For example, with items 0 and 2 checked
			// out of 4, nList holds those two items in that order.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).isChecked()) {
					nList.add(mList.get(i));
				}
			}

			if (nList.size() <= 0) {
				toast("请至少选择一个服务项目", Toast.LENGTH_LONG, true);
				return;
			}

			// With no preset list this switches the screen to normal mode before the checked
			// items are returned.
			if (this.getIntent().getSerializableExtra("serv_list") == null) {
				setNom();
			}

			res.putExtra("priceCHK", nList);
			// The caller gets result code 20 with the picked items under "priceCHK".
			setResult(20, res);
			finish();

		}
			break;
		default:
			break;
		}
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		// This is reached with the code that the delete callback passed to confimDialog. The
		// removal then runs on a worker thread, and its outcome comes back to handler.
		case DEL_OK:
			loading();
			new Thread(new RunDelMy(handler, HttpUrls.serv_del(), "serv_id", del_pid)).start();
			break;
		default:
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
		super.onCreate(savedInstanceState);
		// The mode must be read before initView, because the adapter is built with it and initView
		// sets the header from it. Without the extra, the screen starts in normal mode.
		this.listStyle = this.getIntent().getIntExtra("MyTeacherFrgmt_", 0);
		initView();
		initListener();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 做预检
		if (this.getIntent().getSerializableExtra("serv_list") != null) {

			this.mList = (ArrayList<PriceInfo>) this.getIntent().getSerializableExtra("serv_list");
			for(int i=0; i<mList.size(); i++)
			mList.get(i).setChecked(true);
			mAdapter.setListData(mList);
			mListView.setAdapter(mAdapter);

			return;
		}

		// 其他正常
		user = Globle.getInstance().getUserInfo();

		// An existing list is kept so that handler's size checks have a list to read before the
		// first reply arrives.
		if (mList == null) {
			mList = new ArrayList<PriceInfo>();
		}

		startHttp();
	}

	private void startHttp() {

		// Without a network connection, only a toast is shown, and the list and progress state
		// stay as they are.
		if (this.isNetworkAvailable()) {
			loading();
			new Thread(new RunGetPriceList()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_add:
			Intent intent = new Intent(mContext, AddPriceItemAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initView() {

		layNodata = (RelativeLayout) findViewById(R.id.layNodata);

		tvAddItem = (TextView) findViewById(R.id.tv_add);

		mListView = (PullToRefreshListView) findViewById(R.id.lv);
		mAdapter = new PriceListAdapter(mContext, listStyle);
		// Each row's delete action records the id and position first, then asks for confirmation,
		// so no request is sent until the user agrees.
		mAdapter.setOnDelItem(new OnDelMyItem() {

			@Override
			public void onDelClick(View view, String pid, int pos) {
				if (isNetworkAvailable()) {
					del_pid = pid;
					delPos = pos;
					confimDialog(mContext, "是", "否", "提示", "是否删除?", DEL_OK);
				} else {
					toastShort("您的网络不给力噢...", true);
				}
			}
		});

		// Any other mode value leaves the action bar unset.
		if (this.listStyle == 3) {
			this.setChk();
		} else if (this.listStyle == 0) {
			setNom();
		} else if (this.listStyle == 1) {
			setDel();
		}

	}

	private void setDel() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("服务价目表");
		setRightText("完成");
		tvAddItem.setVisibility(View.GONE);

		// setDel, setChk and setNom all set the bar's look and the add button's visibility in the
		// same order, and then the mode. This sets up the next branch that onRightClick takes.
		this.listStyle = 1;
		mAdapter.setStyle(listStyle);
	}

	private void setChk() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("服务价目表");
		setRightText("完成");
		listStyle = 3;
		tvAddItem.setVisibility(View.GONE);
		mAdapter.setStyle(listStyle);
	}

	private void setNom() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("服务价目表");
		setRightText("编辑");
		tvAddItem.setVisibility(View.VISIBLE);

		listStyle = 0;
		mAdapter.setStyle(listStyle);
	}

	private void initListener() {
		tvAddItem.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message first clears the progress indicator and ends any pull refresh, whether
			// the request succeeded or not.
			hideProgress();

			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			switch (msg.what) {
			case 0: // 数据获取失败

				if (isLog) {
					System.out.println(" 获取 list 失败");
				}
				toast("获取失败", Toast.LENGTH_LONG, true);

				// A failure keeps the old rows. The no-data panel appears only if nothing was
				// loaded earlier.
				if (mList.size() == 0) {
					showNodata(layNodata, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, AddPriceItemAct.class);
							startActivity(intent);
						}
					}, "您还没有添加任何服务项目表,赶快去看看你的价目表吧", "添加");
				} else {

					hideNodata(layNodata);
				}

				break;
			case 1:
				JSONObject data = (JSONObject) msg.obj;

				if (isLog) {
					System.out.println("data == " + data);
				}

				JSONArray array = null;
				try {
					// If parsing fails, array stays null and the current list and adapter are left
					// untouched.
					array = new JSONArray(data.optString("array"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (array != null) {
					// A fresh list replaces the old one, so any checked marks from a preset list
					// are lost.
					mList = new ArrayList<PriceInfo>();
					for (int i = 0; i < array.length(); i++) {
						mList.add(new PriceInfo(array.optJSONObject(i)));
					}
					mAdapter.setListData(mList);
					mListView.setAdapter(mAdapter);

					if (mList.size() == 0) {

						showNodata(layNodata, new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, AddPriceItemAct.class);
								startActivity(intent);
							}
						}, "您还没有添加任何服务项目表,赶快去看看你的价目表吧", "添加");
					} else {
						hideNodata(layNodata);
					}
				}

				break;
			case RunDelMy.DEL_SUCCESS:

				// This guards against a stale position. For example, if a refresh shrank the list
				// to 3 rows while delPos was 3, nothing is removed.
				if (mList.size() > delPos) {
					mList.remove(delPos);
					mAdapter.notifyDataSetChanged();
				}

				if (mList.size() == 0) {

					showNodata(layNodata, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, AddPriceItemAct.class);
							startActivity(intent);
						}
					}, "没有添加价目表", "添加");
				} else {
					hideNodata(layNodata);
				}

				break;
			case RunDelMy.DEL_FAIL:

				toastShort("删除失败", true);

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		startHttp();
	}

	class RunGetPriceList implements Runnable {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject para = new JSONObject();

			try {
				// The user id goes into a JSON object, which is sent as the single form field
				// "pms".
				para.put("uid", Globle.getInstance().getUserInfo().getId());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			params.put("pms", para.toString());

			if (isLog) {
				System.out.println("我的价目表（列表） == " + params.toString());
			}

			try {

				// The callback runs off the main thread, so results are passed to handler instead
				// of touching views directly.
				HttpConnectionUtil.httpConnect(HttpUrls.serv_list(), params, HttpMethod.POST, new HttpConnectionCallback() {

					@Override
					public void execute(String response) {
						if (isLog) {
							System.out.println("我的价目表响应的 == " + response);
						}
						JSONObject respJson = null;
						try {
							respJson = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only res == 1 counts as success; an unparsable reply or a missing "data"
						// or "res" reads as 0 and takes the failure path.
						JSONObject data = respJson == null ? null : respJson.optJSONObject("data");
						int res = data == null ? 0 : data.optInt("res");

						if (1 == res) {
							handler.obtainMessage(1, respJson.optJSONObject("data")).sendToTarget();
						} else {
							handler.obtainMessage(0, "").sendToTarget();
						}

					}
				}, new HttpLoadingCallback() {

					@Override
					public void loading(int status) {}
				});
			} catch (ClientProtocolException e) {
				// Protocol and I/O errors report the same code 0 as a bad reply, so the user sees
				// the same failure handling either way.
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}
		}
	}

}

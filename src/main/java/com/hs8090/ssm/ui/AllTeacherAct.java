/*
 * Shows a paged list of technicians for the user passed in the "user_id" extra. Pull-down reloads
 * from the start and pull-up fetches the next page. RunAllTeacher posts each request on a worker
 * thread and sends the result to handler as a message code. On the main thread, handler then
 * updates mList, offset, the adapter and the no-data view. Deleting runs in three steps: the
 * adapter's delete callback records delPos and opens a confirm dialog, confRsult then starts
 * RunDelMy, and handler cases 101 and 102 report the outcome.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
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
import com.hs8090.ssm.adapter.AllTeachListAdapter;
import com.hs8090.ssm.entity.TeacherEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.ssm.runnable.RunDelMy;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 全部技师
public class AllTeacherAct extends BaseDialogAct implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = AllTeacherAct.class.getName();
	private static final boolean isLog = true;
	private PullToRefreshListView mListView;
	private AllTeachListAdapter mAdapter;
	private RelativeLayout layNodata;
	private TextView tvAddItem;
	private ArrayList<TeacherEntity> mList;
	private String userId = "";
	/**
	 * Holds the "is_other" extra; 1 gives the read-only shop view, any other value the editable
	 * own view.
	 */
	private int isMy = 0;
	/**
	 * Row index into mList, saved when a delete is tapped and read again by confRsult and by
	 * handler case 101.
	 */
	private int delPos = 0;
	/**
	 * Page length sent with every list request.
	 */
	private static final int size = 10;// 分页
	private int isDelStyle = 0;// 0普通1删除
	/**
	 * Number of rows already loaded, sent as the request offset and read by the worker thread when
	 * the request is built; after two full pages of 10 it is 20.
	 */
	private int offset = 0;

	@Override
	public int getLayoutId() {
		return R.layout.act_listview_price;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens MyJobManageAct for the same user id.
		case R.id.tv_add:
			Intent goJobManage = new Intent(mContext, MyJobManageAct.class);
			goJobManage.putExtra("user_id", userId);
			startActivity(goJobManage);

			break;
		}
	}

	@Override
	public void backClick(View view) {
	}

	@Override
	public void switchImage(int index) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mListView != null) {
			// Resetting offset first makes whichever refresh handler fires start from the first
			// page and replace the list.
			offset = 0;
			mListView.setRefreshing();
		}
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		userId = getIntent().getStringExtra("user_id");
		isMy = getIntent().getIntExtra("is_other", 0);
		// The adapter starts with this list; the handler may later swap in a new list and pass it
		// on through setList.
		mList = new ArrayList<TeacherEntity>();
		mAdapter = new AllTeachListAdapter(mContext, mList);
		layNodata = (RelativeLayout) findViewById(R.id.layNodata);

		tvAddItem = (TextView) findViewById(R.id.tv_add);
		tvAddItem.setText("入职管理");
		tvAddItem.setOnClickListener(this);

		mListView = (PullToRefreshListView) findViewById(R.id.lv);
		// BOTH enables pull-down (reload) and pull-up (next page).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mAdapter.setOnDelMyItem(new OnDelMyItem() {
			@Override
			public void onDelClick(View view, String pid, int pos) {
				if (isNetworkAvailable()) {
					// Only the position is kept; the id sent to the server is read from mList at
					// this position once the user confirms.
					delPos = pos;
					// 101 is the request code that confRsult matches to start the delete.
					confimDialog(mContext, "确认", "取消", "提示", "是否要删除?", 101);
				} else {
					toastShort("您的网络不给力噢...", true);
				}

			}
		});

		mListView.setAdapter(mAdapter);

		// 1 hides the edit button and the onboarding-management entry; otherwise both are shown.
		if (isMy == 1) {// 他人
			setTitleMSG("店铺技师");
			setRightGone();
			tvAddItem.setVisibility(View.GONE);
		} else {// 自己
			setTitleMSG("我的技师");
			setRightText("编辑");
			tvAddItem.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		switch (isDelStyle) {
		case 0:
			// Delete mode is entered only when there is at least one row.
			if (mList != null && mList.size() > 0) {
				setDel();
			} else {
				toast("您没有可删除的", Toast.LENGTH_LONG, true);
			}
			break;
		case 1:
			setNom();
			break;
		}
	}

	/**
	 * Returns to normal mode and passes mode 0 to the adapter.
	 */
	private void setNom() {
		setRightText("编辑");
		isDelStyle = 0;
		if (mAdapter != null) {
			mAdapter.setDiaplayDel(isDelStyle);
		}
	}

	/**
	 * Enters delete mode, relabels the button "完成" and passes mode 1 to the adapter.
	 */
	private void setDel() {
		setRightText("完成");
		isDelStyle = 1;
		if (mAdapter != null) {
			mAdapter.setDiaplayDel(isDelStyle);
		}
	}

	private void startHttp() {
		if (isNetworkAvailable()) {
			new Thread(new RunAllTeacher()).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Zero offset tells the handler to replace mList rather than append.
		offset = 0;
		startHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Keeps the current offset, so the next page is appended.
		startHttp();
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case 101:
			// A progress indicator is shown here, and every handler message hides it again.
			loading();
			new Thread(new RunDelMy(handler, HttpUrls.job_del(),
					"uid", mList.get(delPos).getId()))
					.start();
			break;

		}
	}

	class RunAllTeacher implements Runnable {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject pms = new JSONObject();
			try {
				// The server gets one form field, "pms", holding JSON such as {"uid":…,
				// "offset":10, "size":10} for the second page.
				pms.put("uid", userId);
				pms.put("offset", offset);
				pms.put("size", size);
				params.put("pms", pms.toString());
				System.out.println(" 全部技师 列表参数 = " + pms.toString());
				HttpConnectionUtil.httpConnect(HttpUrls.my_emps(), params,
						HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								System.out.println(" 全部技师列表response = "
										+ response);
								JSONObject json = null;
								try {
									json = new JSONObject(response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// data.res equal to 1 is the only value treated as success.
								int res = json.optJSONObject("data").optInt(
										"res");
								// The page is read into its own list. The handler adds it to mList
								// (a first page replaces it) and hands it to the adapter.
								ArrayList<TeacherEntity> list = new ArrayList<TeacherEntity>();
								if (res == 1) {
									try {
										JSONArray arr = json.optJSONObject(
												"data").optJSONArray("array");
										// A missing or empty array still goes out as a success
										// with an empty list, so the handler shows the no-data
										// view when nothing is loaded yet.
										if (arr != null && arr.length() > 0) {
											for (int i = 0; i < arr.length(); i++) {
												list.add(new TeacherEntity(arr
														.getJSONObject(i)));
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									handler.obtainMessage(res, list)
											.sendToTarget();
								} else {
									// A failed load keeps the rows shown; the handler shows the
									// no-data view only when there are none.
									handler.obtainMessage(0, "").sendToTarget();
								}
							}
						}, new HttpLoadingCallback() {

							@Override
							public void loading(int status) {

							}
						});

			} catch (Exception e) {
				// Any exception while building or sending the request is reported as a failure
				// (code 0).
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created as a field, so it uses the looper of the thread that constructs the activity; list
	 * and view updates happen here.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message ends the progress and pull states, whatever its code.
			hideProgress();
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			switch (msg.what) {
			case 1:
				// With offset 0 a fresh list replaces the old one; otherwise the page is appended,
				// e.g. 10 rows plus a pull-up page of 4 gives 14.
				if (offset == 0) {
					mList = new ArrayList<TeacherEntity>();
				}
				mList.addAll((ArrayList<TeacherEntity>) msg.obj);
				// The next pull-up then asks for rows starting after those already shown.
				offset = mList.size();
				if (mAdapter != null) {
					// setList is needed because mList may now be a different list object.
					mAdapter.setList(mList);
				}
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListView.setRefreshing();
						}
					}, "暂时还没有技师申请入职", "重试");
				} else {
					hideNodata(layNodata);
				}
				break;

			case 0:
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListView.setRefreshing();
						}
					}, "暂时还没有技师申请入职", "重试");
				} else {
					hideNodata(layNodata);
				}
				break;

			case 101:
				// Removes the row chosen before the confirm dialog and refreshes the adapter.
				mList.remove(delPos);
				mAdapter.notifyDataSetChanged();
				toast("删除成功", Toast.LENGTH_LONG, true);
				if (mList.size() == 0) {
					showNodata(layNodata, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListView.setRefreshing();
						}
					}, "暂时还没有技师申请入职", "重试");
				} else {
					hideNodata(layNodata);
				}
				break;

			// The row stays in the list when the delete fails.
			case 102:
				toast("删除失败", Toast.LENGTH_LONG, true);
				break;
			}
		}
	};

}

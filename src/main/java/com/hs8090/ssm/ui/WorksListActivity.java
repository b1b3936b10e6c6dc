/*
 * Shows a paged pull-to-refresh list of works, filtered by a category id from the intent and by a
 * sort tab. Every refresh reaches getHttpData, which runs RunGetWorksList on a new thread. That
 * thread posts the parsed page to handler, which merges it into mList on the main thread and
 * passes it to the adapter. The fields type_id, dtype and offset form the request state: tab
 * changes, category changes and pull-down reset offset to 0, and each successful load moves it to
 * the list size. A receiver registered in onCreate and removed in onDestroy patches favourite and
 * like flags on single rows.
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
import com.hs8090.ssm.BaseActivity;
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

/**
 * 作品列表
 */
public class WorksListActivity extends BaseWorksListPopAct implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>
{
	/**  log  flag **/
	private static final boolean isLog = true;
	/**  log  text flag **/
	private static final boolean isText = false;
	
	
	private RelativeLayout layLvParent;
	/**
	 * Extra key under which the clicked work's id is sent to WorksDetailAct.
	 */
	public static final String INTENT_KEY = "WorksListAct_k";
	private PullToRefreshListView listview;
	private WorksAdapter adapter;
	/**
	 * Page size sent as "size" in every request; offset counts items, not pages.
	 */
	private static final int pageSize = 10;
	/**
	 * Rows shown by the adapter; handler, the broadcast receiver and the item click all use it on
	 * the main thread.
	 */
	private List<WorksEntity> mList = new ArrayList<WorksEntity>();// 数据
	/**
	 * One Runnable is reused; each getHttpData call runs it on a fresh Thread, and it reads the
	 * request fields at the moment it runs.
	 */
	private RunGetWorksList run = new RunGetWorksList();
	
	
	private TextView tabNear, tabLiked, tabHot, tabCate;// 顶部tab

	
	/**
	 * Category filter: 0 means all categories and makes the category tab visible. It is set from
	 * the "PTYPE_KEY" extra and by chooseWorkType.
	 */
	private int type_id = 0;
	/**
	 * Sort code sent as "dtype": the tabs set 0, 1 or 2, and initTab also has a colour case for 4.
	 */
	private int dtype = 0;
	/**
	 * Item offset of the next request; 0 means the next successful result replaces mList instead
	 * of extending it.
	 */
	private int offset = 0;
	
	
	/**
	 * line0 anchors the category popup; line is the divider shown together with the category tab.
	 */
	private View line0, line;
	@Override
	public void onLeftClick()
	{
		finish();
	}
	@Override
	public void onRightClick()
	{
	}
	@Override
	public int getLayoutId()
	{
		return R.layout.act_works_list_pull;
	}
	@Override
	public void confRsult(Message msg)
	{
	}

	@Override
	public void switchImage(int index)
	{
	}

	@Override
	public void backClick(View view)
	{
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before initView, because initView decides from it whether the category tab is
		// shown.
		type_id = getIntent().getIntExtra("PTYPE_KEY", 0);
		
		// initView calls setListData, which attaches the adapter and the refresh listener. This
		// must happen before setRefreshing below, so the refresh it starts has a listener that
		// loads the first page.
		initView();
		initTab();
		initListener();
		if (listview != null)
		{
			listview.setRefreshing();
		}
		
		// Mark and up broadcasts update one row in place instead of reloading the list.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_work_mark");
		intentFilter.addAction("action_work_up");
		registerReceiver(updateMarkOrUp, intentFilter);
		
	}
	
	
	/**
	 * 初始化view
	 */
	private void initView()
	{
		
		setActionVisibility(View.VISIBLE);
		setActionBGDraw(R.drawable.actionbar);

		try
		{
			String title = "" + getIntent().getStringExtra("TITLE_KEY");
			setTitleMSG(title);
		} catch (NullPointerException e)
		{
		}
		
		layLvParent = (RelativeLayout) findViewById(R.id.layLvParent);// ListView
		listview = (PullToRefreshListView) findViewById(R.id.lv_hs);
		
		tabNear = (TextView) findViewById(R.id.tv_0);
		tabHot = (TextView) findViewById(R.id.tv_1);
		tabLiked = (TextView) findViewById(R.id.tv_2);
		tabCate = (TextView) findViewById(R.id.tv_3);
		
		line0 = findViewById(R.id.line0);
		line = findViewById(R.id.line);
		/**
		 * 
		 * 如果此列表只显示某一类型，不再显示分类标签
		 */
		if (0 == type_id)
		{
			// When type_id is non-zero these views keep the visibility the layout gives them.
			tabCate.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} 
		
		// mList is still empty here, so this call only creates the adapter and wires the scroll,
		// refresh and click listeners.
		setListData(mList);
		
	}

	/**
	 * 初始化listener
	 */
	private void initListener()
	{

		tabNear.setOnClickListener(this);
		tabLiked.setOnClickListener(this);
		tabHot.setOnClickListener(this);
		tabCate.setOnClickListener(this);

	}

	/**
	 * 初始化 tab 状态
	 */
	private void initTab()
	{
		// Any tab change restarts paging from the first item.
		offset = 0;
		// 设置颜色
		if (dtype == 0)
		{
			// One tab is highlighted for each handled dtype; any other value leaves the colours as
			// they were.
			tabNear.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		} else if (dtype == 1)
		{
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		} else if (dtype == 2)
		{
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.text_FenSe));
			tabCate.setTextColor(getResources().getColor(R.color.gray));
		} else if (dtype == 4)
		{
			tabNear.setTextColor(getResources().getColor(R.color.gray));
			tabHot.setTextColor(getResources().getColor(R.color.gray));
			tabLiked.setTextColor(getResources().getColor(R.color.gray));
			tabCate.setTextColor(getResources().getColor(R.color.text_FenSe));
		}

	}

	@Override
	public void onClick(View arg0)
	{
		// Each sort tab sets dtype, resets offset through initTab and starts a refresh. The
		// category tab only opens the type popup, whose choice comes back through chooseWorkType.
		switch (arg0.getId())
		{
		// 最新
		case R.id.tv_0:
			dtype = 0;
			initTab();
			if (listview != null)
			{
				listview.setRefreshing();
			}
			break;
		// 最热
		case R.id.tv_1:
			dtype = 1;
			initTab();
			if (listview != null)
			{
				listview.setRefreshing();
			}
			break;
		// 最赞
		case R.id.tv_2:
			dtype = 2;
			initTab();
			if (listview != null)
			{
				listview.setRefreshing();
			}
			break;

		// 分类
		case R.id.tv_3:
			popShowTypeChoose(line0);
			break;


		default:
			break;
		}
	}

	

	/**
	 * 请求数据
	 */
	private void getHttpData()
	{
		// Without a network no thread starts, so the refresh indicator is stopped here instead of
		// in handler.
		if (isNetworkAvailable())
		{
			new Thread(run).start();
		} else
		{
			listview.onRefreshComplete();
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}

	}

	/**
	 * 接口请求参数
	 * 
	 * @return
	 */
	private JSONObject getJsonPara()
	{
		// A JSONException is only printed, so a partly filled object can still be returned and
		// sent.
		JSONObject j = new JSONObject();
		try
		{
			// Guests send uid "0" as a string; logged-in users send their own id.
			if (!BaseActivity.isLogin())
			{
				j.put("uid", "0");
			} else
			{
				j.put("uid", Globle.getInstance().getUserInfo().getId());
			}
			j.put("lat", SendNewLocatServ.getLocLat(mContext));
			j.put("lng", SendNewLocatServ.getLocLng(mContext));
			j.put("city", SendNewLocatServ.getLocationCity(mContext));
			// These fields are read on the worker thread, so the values current when it runs are
			// sent. For example, after two full pages offset is 20 and size is 10, which asks for
			// items 20 to 29.
			j.put("type_id", type_id);
			j.put("dtype", dtype);
			j.put("offset", offset);
			j.put("size", pageSize);

			if (isLog)
			{
				System.out.println(HttpUrls.pro_list() + " 作品列表请求参数 == " + j.toString());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return j;
	}

	class RunGetWorksList implements Runnable
	{
		@Override
		public void run()
		{

			System.out.println("295 线程开始啦 = ");
			Map<String, String> params = new HashMap<String, String>();
			// The whole request travels as one JSON string in the "pms" form field.
			params.put("pms", getJsonPara().toString());

			try
			{

				// Each path shown here sends one handler message: what 1 with the page list when
				// res is 1, and what 0 for a bad res, a parse error or a network exception.
				HttpConnectionUtil.httpConnect(HttpUrls.pro_list(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback()
				{

					@Override
					public void execute(String response)
					{
						if (isLog)
						{
							System.out.println(HttpUrls.pro_list() + " 作品列表响应response == " + response);
						}
						try
						{
							JSONObject json = new JSONObject(response);
							// optJSONObject returns null when "data" is missing, so this call
							// throws and the catch below reports a failure.
							int res = json.optJSONObject("data").optInt("res");
							
							if (1 == res)
							{
								// The page is built here and handed to the handler, which puts it
								// into mList on the main thread.
								List<WorksEntity> page = new ArrayList<WorksEntity>();
								JSONArray arr = json.optJSONObject("data").optJSONArray("array");
								// A null or empty array still counts as a success, with an empty
								// page.
								if (arr != null && arr.length() > 0)
								{
									for (int i = 0; i < arr.length(); i++)
									{
										page.add(new WorksEntity(arr.getJSONObject(i)));
									}
								}
								handler.obtainMessage(res, page).sendToTarget();
							} else
							{
								handler.obtainMessage(0, "").sendToTarget();
							}
						} catch (Exception e)
						{
							handler.obtainMessage(0, "").sendToTarget();
							e.printStackTrace();
						}

					}
				}, new HttpLoadingCallback()
				{

					@Override
					public void loading(int what)
					{
					}
				});
			} catch (ClientProtocolException e)
			{
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			} catch (IOException e)
			{
				handler.obtainMessage(0, "").sendToTarget();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and mList.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (listview != null)
			{
				// The indicator stops on success and failure alike.
				listview.onRefreshComplete();
			}
			if (msg.what == 1)
			{
				// Offset 0 means a fresh load, so the page replaces the list instead of being
				// appended; a failed load keeps the rows shown.
				if (0 == offset)
				{
					mList = new ArrayList<WorksEntity>();
				}
				mList.addAll((List<WorksEntity>) msg.obj);
				// The next pull-up continues after the last loaded item. For example, two full
				// pages give 20, so the next request sends offset 20.
				offset = mList.size();
			}
			// The empty state covers both an empty result and a failure with nothing shown. Its
			// retry click restarts the refresh, ending any refresh still in progress first.
			if (mList.size() <= 0)
			{
				showNodata(layLvParent, new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (listview != null)
						{
							if (listview.isRefreshing())
							{
								listview.onRefreshComplete();
							}
							listview.setRefreshing();
						}

					}
				}, null, null);
			} else
			{
				hideNodata(layLvParent);
			}

			switch (msg.what)
			{
			case 0:
				System.out.println(" 441 handler 请求失败= ");
				break;
			case 1:
				System.out.println(" 433 handler 请求成功 = 2");
				// Only a success pushes the list to the adapter; a failure leaves the rows as they
				// are shown.
				setListData(mList);
				break;
			}
		};
	};

	/**
	 * Creates and wires the adapter on first use, then always hands it the given list, because
	 * handler may have replaced mList with a new object.
	 */
	private void setListData(List<WorksEntity> list)
	{
		if (adapter == null )
		{
			adapter = new WorksAdapter(mContext, list,0);// 设置适配器
			adapter.setList(list);
			listview.setAdapter(adapter);
			listview.setOnScrollListener(mScrollListener);
			// BOTH enables pull-down, which reloads from 0, and pull-up, which fetches the next
			// page.
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			listview.setFocusable(true);
			listview.setOnRefreshListener(this);
			listview.setOnItemClickListener(WorksListActivity.this);
		}
		if (listview != null && listview.isRefreshing())
		{
			listview.onRefreshComplete();
		}
		if (adapter != null)
		{
			adapter.setList(list);
		}
		
	}

	
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
	{
		// A fling marks the adapter busy, while idle or touch scrolling clears the flag.
		// notifyDataSetChanged then redraws the rows with the new flag.
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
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
			adapter.notifyDataSetChanged();
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		Intent goDetail = new Intent(mContext, WorksDetailAct.class);
		// arg2-1 is used as the mList index. The same index goes out as "position", which is the
		// extra the receiver below reads to find a row.
		goDetail.putExtra(INTENT_KEY, mList.get(arg2-1).getId());
		goDetail.putExtra("position", arg2-1);
		startActivity(goDetail);
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down always reloads from the first item; pull-up keeps offset at the count already
		// loaded.
		offset = 0;
		getHttpData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		getHttpData();
	}
	
	@Override
	public void chooseWorkType(View view, int type)
	{
		// Called with the type chosen in the popup; resetting offset makes the refresh replace the
		// list with the new category.
		type_id = type;
		setTabText(tabCate, type);
		offset = 0;
		
		if (listview != null)
		{
			listview.setRefreshing();
		}
	}
	
	BroadcastReceiver updateMarkOrUp = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("action_work_mark"))
			{
				// A missing "position" extra means row 0. A mark only sets the flag, while an up
				// also adds one to up_num.
				int pos = intent.getIntExtra("position", 0);
				mList.get(pos).setIs_fav(1);
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("action_work_up"))
			{
				int pos = intent.getIntExtra("position", 0);
				mList.get(pos).setIs_up(1);
				mList.get(pos).setUp_num(mList.get(pos).getUp_num() + 1);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(updateMarkOrUp);
	}

}

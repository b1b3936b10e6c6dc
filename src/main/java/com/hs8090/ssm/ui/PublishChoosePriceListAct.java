/*
 * Shows the current user's price items, fetched from the serv_list endpoint, in a pull-to-refresh
 * list so services can be ticked, and closes with result code 20 once at least one is chosen.
 * initView starts the first fetch, and onRestart and pull-to-refresh fetch again. RunGetPriceList
 * posts each reply to handler, which rebuilds priceInfoList, hands it to mAdapter and shows or
 * hides the no-data layout. No data intent goes back with result 20.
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
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.PriceListAdapter;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.PriceChoose;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishChoosePriceListAct extends BaseDialogAct implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>
{
	private static final boolean isLog = true;
	
	private TextView tvAddItem;
	
	private RelativeLayout layNodata;
	private PullToRefreshListView mListView;
	private PriceListAdapter mAdapter;
	/**
	 * Starts empty, so onRightClick and the failure branch of handler can read it before any
	 * fetch; each successful fetch replaces it with a new list.
	 */
	private ArrayList<PriceInfo> priceInfoList = new ArrayList<PriceInfo>();
	
	@Override
	public int getLayoutId()
	{
		return R.layout.act_listview_price;
	}
	
	@Override
	public void onLeftClick()
	{
		finish();
	}

	@Override
	public void onRightClick()
	{
		// Finishing requires at least one entry from PriceChoose.getChooseList for the loaded
		// list; otherwise the screen stays open with a prompt.
		if (PriceChoose.getChooseList(priceInfoList).size() <= 0)
		{
			toast("请至少选择一个服务项目", Toast.LENGTH_LONG, isLog);
		}
		else
		{
			setResult(20);
			finish();
		}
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
		
		// initView already starts the fetch, while mAdapter is created only after it. This works
		// because handler runs on the main thread and cannot process the reply until onCreate
		// returns.
		initView();

		initListener();
		
		mAdapter = new PriceListAdapter(mContext , 3);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Returning from another screen, such as AddPriceItemAct opened from the empty-list
		// button, reloads the list.
		startHttp();
	}

	private void startHttp()
	{
		if (super.isNetworkAvailable())
		{
			loading();
			new Thread(new RunGetPriceList()).start();
		}
		else
		{
			toast("您的网络不给力噢..." , Toast.LENGTH_LONG , isLog);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_add:
				Intent intent = new Intent(mContext, AddPriceItemAct.class);
				startActivity(intent);
				break;
		}
	}
	
	private void initView()
	{
		tvAddItem = (TextView) findViewById(R.id.tv_add);
		tvAddItem.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.lv);
		layNodata = (RelativeLayout) findViewById(R.id.layNodata);
		setChk();
		startHttp();
	}
	
	private void setChk()
	{
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("请选择服务项目");
		setRightText("完成");
		tvAddItem.setVisibility(View.GONE);
	}
	
	private void initListener()
	{
		mListView.setOnRefreshListener(this);		
	}
	
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each reply first ends both the loading indicator and any pull-to-refresh animation.
			hideProgress();
			if (mListView != null)
			{
				mListView.onRefreshComplete();
			}
			switch (msg.what)
			{
				case 0:
					System.out.println(" 获取 list 失败");
					toast("获取失败" , Toast.LENGTH_LONG , isLog);
					// On failure the list already shown stays. Only with nothing loaded does the
					// no-data view appear, and its button calls setRefreshing on the list to fetch
					// again.
					if (priceInfoList == null || priceInfoList.size() == 0)
					{
						showNodata(layNodata, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								mListView.setRefreshing();
							}
						}, "暂无数据","刷新");
					}
					else
					{
						hideNodata(layNodata);
					}
					break;
				case 1:
						JSONObject data = (JSONObject) msg.obj;
						System.out.println("data == " + data);
						JSONArray array = null;
						try
						{
							// The items arrive under "array"; if that can't be parsed, array stays
							// null and the screen keeps its current list and no-data state.
							array = new JSONArray(data.optString("array"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						if(array != null)
						{
							priceInfoList = new ArrayList<PriceInfo>();
							for(int i = 0; i < array.length(); i ++)
							{
								priceInfoList.add(new PriceInfo(array.optJSONObject(i)));
							}
							
							// When PriceChoose.staticChooseList holds entries, the new list is
							// replaced by the result of PriceChoose.setChoose before it is shown.
							if (PriceChoose.staticChooseList.size() > 0)
								priceInfoList = PriceChoose.setChoose(priceInfoList);
							
							mAdapter.setListData(priceInfoList);
							// The adapter is set on the list again after each successful fetch,
							// with the new data.
							mListView.setAdapter(mAdapter);
							
							// An empty list from a successful fetch offers AddPriceItemAct instead
							// of a refresh, and onRestart reloads once the user comes back from
							// it.
							if (priceInfoList.size() == 0)
							{
								showNodata(layNodata, new View.OnClickListener()
								{
									
									@Override
									public void onClick(View v)
									{
										Intent goAddPriceTab = new Intent(mContext, AddPriceItemAct.class);
										startActivity(goAddPriceTab);
									}
								},"您还没有添加价目表","添加");
							}
							else
							{
								hideNodata(layNodata);
							}
						}
					break;
			}
		};
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		startHttp();
	}
	/*
	 * @获取价目表
	 */
	class RunGetPriceList implements Runnable
	{
		@Override
		public void run()
		{
			Map<String, String> params = new HashMap<String, String>();
			
			JSONObject para = new JSONObject();
			
			try
			{
				// The request carries only the current user's id, sent inside the pms JSON string.
				para.put("uid", Globle.getInstance().getUserInfo().getId());
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			
			params.put("pms", para.toString());
			
			System.out.println("我的价目表（列表） == " + params.toString());
			
			try
			{
				HttpConnectionUtil.httpConnect(HttpUrls.serv_list(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback()
				{

					@Override
					public void execute(String response)
					{
						System.out.println("我的价目表响应的 == " + response);
						JSONObject respJson = null;

						try
						{
							respJson = new JSONObject(response);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

						// Only res 1 counts as success; an unparsable reply or a missing "data"
						// reads as 0. The data object is handed to the handler for parsing on the
						// main thread.
						JSONObject data = respJson == null ? null : respJson.optJSONObject("data");
						int res = data == null ? 0 : data.optInt("res");

						if (1 == res)
						{
							handler.obtainMessage(1, respJson.optJSONObject("data")).sendToTarget();
						}
						else
						{
							handler.obtainMessage(0,"").sendToTarget();
						}
					}
				}, new HttpLoadingCallback()
				{
					@Override
					public void loading(int progress)
					{
					}
				});
			}
			catch (ClientProtocolException e)
			{
				// Network errors post what 0 just like a non-1 res, so handler runs the same
				// failure and no-data logic.
				handler.obtainMessage(0,"").sendToTarget();
				e.printStackTrace();
			}
			catch (IOException e)
			{
				handler.obtainMessage(0,"").sendToTarget();
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows the current user's appointments in a pull-to-refresh list, loading them from the server in
 * pages of ten on background threads, and lets a row be cancelled after a confirm dialog.
 * RunGetYuYueList and RunCancelYuYue each put their JSON arguments into one "pms" field, POST it,
 * and report back only by sending codes to handler. The handler runs on the main thread, where it
 * ends the refresh spinner, merges pages into mList, or shows toasts. The shared field offset
 * drives paging: pull-down and onResume set it to 0 so the next page replaces the list, and each
 * page sets it to mList.size() so pull-up continues from there.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.YuYueAdapter;
import com.hs8090.ssm.adapter.YuYueAdapter.OnCancelListener;
import com.hs8090.ssm.entity.YuYueEntity;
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

public class MyYuYueListAct extends BaseDialogAct implements OnClickListener,
		OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	
	public static final String INTENT_KEY="MyYuYueListAct";
	
	private static final boolean isLog=true;
	private PullToRefreshListView listView;
	private YuYueAdapter adapter;
	private List<YuYueEntity> mList;
	/**
	 * Passed to YuYueAdapter; onCreate sets it to 1 for user type 0 and to 0 for every other type.
	 */
	private int listStyle;
	/**
	 * Request code given to confimDialog; confRsult checks it to know the cancel confirmation came
	 * back.
	 */
	private static final  int CANCEL_YUYUE=20;
	/**
	 * Id of the row whose cancel button was pressed last; stored before the dialog opens and read
	 * when it is confirmed, so only one cancellation is pending at a time.
	 */
	private String itemId="0";
	private RelativeLayout layNodata;
	private static final  int  pageSize=10;
	/**
	 * Number of rows already loaded, sent as "offset"; for example after two full pages it is 20.
	 */
	private int offset=0;
	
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
	
	/**
	 * 取消预约
	 * 
	 * */
	class RunCancelYuYue implements Runnable{
		
		private String _id;
		
		public RunCancelYuYue(String _id) {
			this._id=_id;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j=new JSONObject();
			try {
				j.put("id", _id);
			} catch (JSONException e1) {
				if(isLog) e1.printStackTrace();
			}
			// For example id "42" goes out as pms={"id":"42"}.
			params.put("pms", j.toString());
			if(isLog) System.out.println("取消预约 参数 = "+j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.yuyue_cancel(), params,
						HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if(isLog) System.out.println("取消预约  == "+response);
								JSONObject data=null;
								try {
									data=new JSONObject(response);
									data=data.optJSONObject("data");
								} catch (JSONException e) {
									// An unparsable reply is reported as failure 12, the same as
									// the network errors below.
									handler.obtainMessage(12).sendToTarget();
									if(isLog) e.printStackTrace();
									return;
								}
								// A missing "data" object or a missing "res" gives 0, so only res
								// 1 counts as success (message 11).
								int res=data!=null ? data.optInt("res") : 0;
								switch(res){
								case 1 :
									handler.obtainMessage(11).sendToTarget();
									break;
								default  :
									handler.obtainMessage(12).sendToTarget();
									break;
								}
							}
						}, new HttpLoadingCallback() {
							@Override
							public void loading(int status) {
							}
						});
			} catch (ClientProtocolException e) {
				handler.obtainMessage(12).sendToTarget();
				e.printStackTrace();
			} catch (IOException e) {
				handler.obtainMessage(12).sendToTarget();
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case CANCEL_YUYUE:
			loading();
			// The cancel request runs off the main thread; its outcome comes back through handler
			// as 11 or 12.
			new Thread(new RunCancelYuYue(itemId)).start();
			break;
		}
	}
	
	@Override
	public void switchImage(int index) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Globle.getInstance().getUserInfo().getUtype()==0){
			listStyle=1;
		}else{
			listStyle=0;
		}
		
		initView();
		initListener();
	}

	
	
	@Override
	public void backClick(View v) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resume reloads from the first page: any stuck refresh state is cleared, then
		// setRefreshing starts a load through the refresh listener.
		if(listView!=null){
			offset=0;
			listView.onRefreshComplete();
			listView.setRefreshing();
		}
	}

	@Override
	public void onClick(View view) {
	}

	private void initView() {
		setActionBGDraw(R.drawable.actionbar);
		// User type 2 gets the shop title; every other type gets the personal one.
		if(Globle.getInstance().getUserInfo().getUtype()==2){
			setTitleMSG("店铺预约");
		}else{
			setTitleMSG("我的预约");
		}
		setLeftDarw(R.drawable.actionbar_back);
		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		layNodata=(RelativeLayout) findViewById(R.id.layNodata);
		// BOTH enables pull-down (reload from offset 0) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mList=new ArrayList<YuYueEntity>();
		adapter=new YuYueAdapter(mContext, mList, listStyle,MyYuYueListAct.class.getName());
		listView.setAdapter(adapter);
		
		adapter.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onComClick(View v, String id, int pos) {
				// pos comes from the adapter and indexes mList directly; the size check only stops
				// calls on an empty list.
				if(mList.size()>0){
					Intent goComAct=new Intent(mContext, PublishComntAct.class);
					goComAct.putExtra("works_comment", mList.get(pos));
					// The comment-publishing intent here and in onCMTUpdateClick differ only in
					// the "PublishComntAct_EDIT" extra, "0" here and "1" there.
					goComAct.putExtra("works_commentOrServ", 0);
					goComAct.putExtra("PublishComntAct_EDIT", "0");
					startActivity(goComAct);
				}
			}
			
			@Override
			public void onCancelItemClick(View v, final String id, int pos) {
				// The network check happens before the dialog, so a confirmed cancel always has
				// the id in itemId.
				if(isNetworkAvailable()){
					itemId = id;
					
					confimDialog(mContext, "确定", "取消", "提示", "确定取消吗?", CANCEL_YUYUE);
				}else{
					toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
				}
			}

			@Override
			public void onCMTUpdateClick(View v, String id, int pos) {
				if(mList.size()>0){
					Intent goCom=new Intent(mContext, PublishComntAct.class);
					goCom.putExtra("works_comment", mList.get(pos));
					goCom.putExtra("works_commentOrServ", 0);
					goCom.putExtra("PublishComntAct_EDIT", "1");
					startActivity(goCom);
				}
			}
		});
		
		/**下拉刷新**/
		listView.setOnRefreshListener(this);
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent goDetailAct=new Intent(mContext, YuYueDetailAct.class);
		// The pull-to-refresh list puts a header row at position 0, so position 1 is mList.get(0).
		goDetailAct.putExtra("MyYuYueListAct", mList.get(position-1));
		
		startActivity(goDetailAct);
	}
	
	class RunGetYuYueList implements Runnable{

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j=new JSONObject();
			try {
				j.put("uid", Globle.getInstance().getUserInfo().getId());
				j.put("utype", Globle.getInstance().getUserInfo().getUtype());
				// For example the second pull-up after a full first page sends offset 10 and size
				// 10.
				j.put("offset", offset);
				j.put("size", pageSize);
			} catch (JSONException e1) {
				if(isLog) e1.printStackTrace();
			}
			params.put("pms", j.toString());
			if(isLog) System.out.println("预约列表参数 == "+j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.yuyue_list(), params,
						HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if(isLog) System.out.println("我的预约列表response == "+response);
								JSONObject data=null;
								int res=0;
								try {
									data=new JSONObject(response);
									data=data.optJSONObject("data");
								} catch (JSONException e) {
									handler.obtainMessage(0).sendToTarget();
									if(isLog) e.printStackTrace();
									return;
								}
								res=data!=null ? data.optInt("res") : 0;
								
								
								// Any res other than 1 is reported as failure 0, which keeps rows
								// already shown.
								if(res!=1){
									handler.obtainMessage(0).sendToTarget();
								}else{
									// The page goes to the handler, which adds it
									// to mList on the main thread.
									List<YuYueEntity> page = new ArrayList<YuYueEntity>();
									JSONArray list = new JSONArray();
									list=data.optJSONArray("array");
									// A missing or empty array still sends message 1 with an empty
									// page, so a first load with no rows shows the no-data panel.
									if(list!=null && list.length()>0){
										
										YuYueEntity entity =null;
										try {
											for(int i=0;i<list.length();i++){
												entity=new YuYueEntity(list.getJSONObject(i));
												page.add(entity);
											}
										} catch (JSONException e) {
											handler.obtainMessage(0).sendToTarget();
											if(isLog) e.printStackTrace();
										}
									
									}
									handler.obtainMessage(1, page).sendToTarget();
								}
								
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
	

	
	private void startHttp() {
		// Without a network no reply will come, so the spinner is ended here at once.
		if(isNetworkAvailable()){
			loading();
			new Thread(new RunGetYuYueList()).start();
		}else{
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper, and every
	 * change to mList and the views happens here.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code first hides the progress dialog and ends the refresh, so success and
			// failure both stop the spinner.
			hideProgress();/**提示一出现,圈圈就消失**/
			if(listView!=null && listView.isRefreshing()){listView.onRefreshComplete();}
			switch (msg.what) {
			case 0:// 数据请求失败
				// A failed load shows the no-data panel with a retry button only when nothing is
				// loaded; the retry starts a reload through setRefreshing.
				if(mList.size()==0)
					showNodata(layNodata, new OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "您还没有预约作品", "重试");
				else
					hideNodata(layNodata);
				break;
			case 1:// 填充列表
				// Offset 0 marks a fresh load, so the list is replaced rather than appended; for
				// example a 10-row first page sets offset 10, and a 4-row next page makes 14 rows
				// and offset 14.
				if(offset==0){
					mList=new ArrayList<YuYueEntity>();
				}
				mList.addAll((List<YuYueEntity>) msg.obj);
				offset = mList.size();
				// mList may be a new object, so the adapter is given the current reference.
				updataAdapter();
				
				if(isLog) System.out.println(" list size = "+mList.size());
				
				if(mList.size()==0)
					showNodata(layNodata, new OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "您还没有预约作品", "重试");
				else
					hideNodata(layNodata);
				
				break;
			case 11:// 成功
				toast("预约已取消", Toast.LENGTH_LONG, true);
				// After a successful cancel, setRefreshing reloads from the first page.
				if(listView!=null) listView.setRefreshing();
				break;
			case 12:// 失败
				toast("取消失败", Toast.LENGTH_LONG, true);
				break;
			case 50:
				toast("评价已取消", Toast.LENGTH_LONG, true);
				if(listView!=null) listView.setRefreshing();
				break;
			case 51:// 失败
				toast("撤消失败", Toast.LENGTH_LONG, true);
				break;
			}
		}
	};

	private void updataAdapter() {
		if(adapter!=null && mList!=null)
			adapter.setList(mList);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset before the request so the reply replaces the list instead of being appended.
		offset=0;
		startHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves offset at the number of rows loaded, so the server returns the page after them.
		startHttp();
	}
	
	
}

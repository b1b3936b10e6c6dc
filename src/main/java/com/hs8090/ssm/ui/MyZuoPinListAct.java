/*
 * Lists works in a pull-to-refresh list, paged ten at a time from the server, for the user whose
 * id arrives in the "user_id" intent extra. For the viewer's own works an edit button switches the
 * adapter into a delete mode, where a row can be deleted after a confirm dialog. RunGetMYWorkList
 * posts codes 0 and 1 to handler, and RunDelMy is started with the same handler, which shows codes
 * 101 and 102 as delete success and failure. The shared field offset works as in paging elsewhere:
 * reset to 0 for a fresh load, then set to mList.size() after each page or deletion.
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
import com.hs8090.ssm.adapter.ZuoPinAdapter;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.ssm.runnable.RunDelMy;
import com.hs8090.ssm.utils.StatuConstant;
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

public class MyZuoPinListAct extends BaseDialogAct implements OnClickListener,
		OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	public static final String INTENT_KEY="MyZuoPinListAct";

	private static final boolean isLog = true;
	private PullToRefreshListView listView;
	private ZuoPinAdapter adapter;
	private List<WorksEntity> mList;
	private RelativeLayout layNodata;
	private static final int pageSize = 10;
	/**
	 * Index in mList of the row whose delete was pressed; set before the dialog, read when
	 * starting RunDelMy and again when handler removes the row.
	 */
	private int delPos=0;
	private int isDelStyle=0;//0编辑，1删除
	private int offset = 0;
	/**
	 * Read from the "user_id" extra and sent as "uid", so whose works are listed depends on the
	 * caller.
	 */
	private String userId="";
	
	/**
	 * 0：自己作品， 1：他人作品,不传默认为自己作品
	 * */
	private int isMY=0;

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

		// The right button toggles: in mode 0 it enters delete mode only if there are rows, and in
		// mode 1 it returns to normal.
		switch (isDelStyle) {
		case 0:
			if(mList!=null && mList.size()>0){
				setDel();
			}else{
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
		// 101 is the code passed to confimDialog in onDelClick.
		case 101:
			loading();
			
			// RunDelMy gets the handler, the delete URL, the parameter name "pid" and the id of
			// the row at delPos.
			new Thread(new RunDelMy(handler, HttpUrls.my_pro_del(), "pid", 
					mList.get(delPos).getId())).start();
			
			break;
		}
	}

	@Override
	public void switchImage(int index) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// No user info or user type 0 hides the edit button; any other type shows it.
		if(Globle.getInstance().getUserInfo() ==null){
			setRightGone();
		}else{
			if(Globle.getInstance().getUserInfo().getUtype()==0){
				setRightGone();
			}else{
				setRightText("编辑");
			}
		}
		initView();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// mList is replaced before the reload and handed to the adapter at once. A failure reply
		// then sees an empty mList and shows the no-data panel.
		mList = new ArrayList<WorksEntity>();
		updataAdapter();
		
		if (listView != null) {
			offset =0;
			listView.setRefreshing();
		}
	}

	@Override
	public void onClick(View view) {
	}

	private void setNom(){
		setRightText("编辑");
		isDelStyle=0;
		if(adapter!=null){
			adapter.setDiaplayDel(isDelStyle);
		}
	}
	
	private void setDel(){
		setRightText("完成");
		isDelStyle=1;
		if(adapter!=null){
			adapter.setDiaplayDel(isDelStyle);
		}
	}
	
	private void initView() {
		
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("我的作品");
		setLeftDarw(R.drawable.actionbar_back);
		
		layNodata = (RelativeLayout) findViewById(R.id.layNodata);
		
		userId=getIntent().getStringExtra("user_id");
		// Without the extra the list counts as the viewer's own; initView runs after the button
		// setup in onCreate, so for another user's works the edit button is hidden here regardless
		// of type.
		isMY=getIntent().getIntExtra("is_other", StatuConstant.OtherUser.ME);
		if(isMY==StatuConstant.OtherUser.OTHER){
			setTitleMSG("全部作品");
			setRightGone();
		}
		
		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// BOTH enables pull-down (reload from offset 0) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mList = new ArrayList<WorksEntity>();
		adapter = new ZuoPinAdapter(mContext, mList);
		adapter.setOnDelMyItem(new OnDelMyItem() {
			@Override
			public void onDelClick(View v, String id, int pos) {
				// The network check happens before the dialog, so a confirmed delete has delPos
				// set.
				if(isNetworkAvailable()){
					delPos=pos;
					
					confimDialog(mContext, "确认", "取消", "提示", "是否要删除?",101);
					
				}else{
					toastShort("您的网络不给力噢...", true);
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent goDetail = new Intent(mContext, WorksDetailAct.class);
		// Position 0 is the list's header row, so position 1 maps to mList.get(0); only the work
		// id is passed on.
		goDetail.putExtra("WorksListAct_k", mList.get(position - 1).getId());
		startActivity(goDetail);
	}

	class RunGetMYWorkList implements Runnable {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				// Only the uid, offset and size are sent; for example the second page after a full
				// first one sends offset 10 and size 10.
				j.put("uid", userId);
				j.put("offset", offset);
				j.put("size", pageSize);
			} catch (JSONException e1) {
				if (isLog)
					e1.printStackTrace();
			}
			params.put("pms", j.toString());
			if (isLog)System.out.println("我的_作品列表参数 == " + j.toString());
			try {
				HttpConnectionUtil.httpConnect(HttpUrls.my_pro_list(), params,
						HttpMethod.POST, new HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								if (isLog)System.out.println("我的_作品列表response == " + response);
								
								JSONObject data = null;
								int res = 0;
								try {
									data =new JSONObject(response);
									data = data.optJSONObject("data");
									res = data != null ? data.optInt("res") : 0;
									/***作品列表**/
									if (res != 1) {
										handler.obtainMessage(0).sendToTarget();
									} else {
										// The page goes to the handler, which adds it
										// to mList on the main thread.
										List<WorksEntity> page = new ArrayList<WorksEntity>();
										JSONArray list = new JSONArray();
										list = data.optJSONArray("array");
										// A missing or empty array still sends message 1 with an
										// empty page, so the no-data panel appears on a first load
										// with no works.
										if (list != null && list.length() > 0) {
											WorksEntity entity = null;
											// A malformed entry jumps to the catch, and only
											// message 0 is sent; mList keeps its rows.
											for (int i = 0; i < list.length(); i++) {
												entity = new WorksEntity(list.getJSONObject(i));
												page.add(entity);
											}
										}
										handler.obtainMessage(1, page).sendToTarget();
									}
									
							
								} catch (JSONException e) {
									handler.obtainMessage(0).sendToTarget();
									if (isLog)
										e.printStackTrace();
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
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunGetMYWorkList()).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
			listView.onRefreshComplete();
		}
	}

	/**
	 * Created with the activity, so it runs on the main looper; every change to mList and the
	 * views happens here.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();/** 提示一出现,圈圈就消失 **/
			// Each code first hides the progress dialog and ends the refresh, so both outcomes
			// stop the spinner.
			if (listView != null && listView.isRefreshing()) {listView.onRefreshComplete();}
			switch (msg.what) {
			case 0:// 数据请求失败
				// A failed load shows the no-data panel with retry only when nothing is loaded;
				// existing rows stay.
				if (mList.size() == 0)
					showNodata(layNodata, new OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "您还没有发布过作品", "重试");
				else
					hideNodata(layNodata);
				break;
			case 1:// 填充列表
				// Offset 0 marks a fresh load, so the list is replaced; for example 10 rows then 3
				// more give 13 rows and offset 13.
				if (offset == 0) {
					mList = new ArrayList<WorksEntity>();
				}
				mList.addAll((List<WorksEntity>) msg.obj);
				offset = mList.size();
				updataAdapter();

				if (isLog) System.out.println(" list size = " + mList.size());

				if (mList.size() == 0)
					showNodata(layNodata, new OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setRefreshing();
						}
					}, "您还没有发布过作品", "重试");
				else
					hideNodata(layNodata);

				break;
			
			case 101:// 删除
					// The deleted entry is removed locally, with no reload from the server; the
					// next page starts one row earlier.
					mList.remove(delPos);
					offset = mList.size();
					adapter.notifyDataSetChanged();
					toast("删除成功", Toast.LENGTH_LONG, true);
					// Deleting the last row shows the no-data panel with its retry button.
					if (mList.size() == 0)
						showNodata(layNodata, new OnClickListener() {
							@Override
							public void onClick(View v) {
								listView.setRefreshing();
							}
						}, "您还没有发布过作品", "重试");
					else
						hideNodata(layNodata);
				break;
			case 102:// 删除
				toast("删除失败", Toast.LENGTH_LONG, true);
				break;
				
			}
		}
	};

	private void updataAdapter() {
		if (adapter != null && mList != null) {
			adapter.setList(mList);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset before the request so the reply replaces the list.
		offset = 0;
		startHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves offset at the current row count, so the server returns the rows after those.
		startHttp();
	}

	@Override
	public void backClick(View v) {

	}

}

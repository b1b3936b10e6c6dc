/*
 * Lists the job applications for the user whose id comes in the user_id extra, and lets that user
 * decide on each one. RunGetTeach fetches the list on a worker thread and posts the response's
 * data object to handler. The handler builds mList from it in reverse server order and binds the
 * adapter again. When the adapter reports a decision, RunJobHD sends that application's ids and
 * status; on success the handler removes the row with that id, and on failure it only shows a
 * toast. A resume and a pull in either direction all reload the full list, and only the handler
 * changes mList.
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
import com.hs8090.ssm.adapter.JobReqAdapter;
import com.hs8090.ssm.entity.JobReqEntity;
import com.hs8090.ssm.interf.OnListItemCtrl;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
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

public class MyJobManageAct extends BaseDialogAct implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final boolean isLog = true;

    /**
     * The add button of the shared layout. initView hides it, and onClick has no case for it.
     */
    private TextView tvAddItem;

    /**
     * The rows now on screen. The handler replaces it after each successful load and removes rows
     * from it after a decision succeeds.
     */
    private ArrayList<JobReqEntity> mList;

    private JobReqAdapter mAdapter;

    private PullToRefreshListView mListView;

    private RelativeLayout layNodata;

    /**
     * Read once from the launching intent and sent as uid. It is not read again on resume.
     */
    private String userId = "";

    /**
     * Reset on resume and on pull-down. The list request carries only uid, so this value does not
     * reach the server.
     */
    private int offset = 0;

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

    }

    @Override
    public void confRsult(Message msg) {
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
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume starts from an empty list, shown at once, and reloads, so applications
        // decided on elsewhere show up current.
        mList = new ArrayList<JobReqEntity>();
        mAdapter.setList(mList);
        offset = 0;

        // Loads directly rather than through setRefreshing, so the progress dialog shows but no
        // pull header does.
        startHttp();
    }

    private void startHttp() {
        // Without network this only ends the pull animation, and the rows already held stay.
        if (isNetworkAvailable()) {
            loading();
            new Thread(new RunGetTeach()).start();
        } else {
            toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        default:
            break;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Sets up the title bar only; it does not rely on any view found below.
        setNom();

        userId = getIntent().getStringExtra("user_id");

        layNodata = (RelativeLayout) findViewById(R.id.layNodata);

        mList = new ArrayList<JobReqEntity>();
        mAdapter = new JobReqAdapter(mContext, mList);

        tvAddItem = (TextView) findViewById(R.id.tv_add);
        tvAddItem.setVisibility(View.GONE);

        mListView = (PullToRefreshListView) findViewById(R.id.lv);

        // The adapter passes the application's id, teachId, shopId and the chosen status. They go
        // to the server unchanged.
        mAdapter.setOnListItemCtrlListener(new OnListItemCtrl() {

            @Override
            public void onEnterClick(View view, String id, String teachId, String shopId, int status, int pos) {

                // id travels with the request into the success message, so exactly that row can
                // be removed afterwards, even from a list that a resume has reloaded.
                startHttpJobHd(id, teachId, shopId, status);
            }
        });
    }

    /**
     * 设置标题栏
     */
    private void setNom() {
        setActionBGDraw(R.drawable.actionbar);
        setLeftDarw(R.drawable.actionbar_back);
        setTitleMSG("入职管理");
    }

    private void initListener() {
        tvAddItem.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    private void startHttpJobHd(String id, String teachId, String shopId, int status) {

        // Without network the decision is dropped with a toast, and the row stays so the user can
        // try again.
        if (isNetworkAvailable()) {
            loading();
            new Thread(new RunJobHD(id, teachId, shopId, status)).start();
        } else {
            toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
        }
    }

    /*
     * RUNNABLE
     */
    class RunGetTeach implements Runnable {

        @Override
        public void run() {
            // pms holds only uid, so each request returns the whole list.
            Map<String, String> params = new HashMap<String, String>();
            JSONObject para = new JSONObject();

            try {
                para.put("uid", userId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            params.put("pms", para.toString());
            System.out.println("入职申请列表参数 == " + params.toString());
            try {
                HttpConnectionUtil.httpConnect(HttpUrls.job_req_list(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

                    @Override
                    public void execute(String response) {
                        System.out.println("入职申请列表响应 == " + response);
                        JSONObject respJson = null;
                        try {
                            respJson = new JSONObject(response);
                        } catch (JSONException e) {
                            handler.obtainMessage(0, "").sendToTarget();
                            e.printStackTrace();
                            return;
                        }
                        JSONObject data = respJson.optJSONObject("data");
                        // A missing data object counts as res 0.
                        int res = data != null ? data.optInt("res") : 0;
                        if (1 == res) {
                            // The whole data object is passed on; case 1 parses its array on the
                            // main thread.
                            handler.obtainMessage(1, data).sendToTarget();

                        } else {
                            handler.obtainMessage(0, "").sendToTarget();
                        }
                    }

                }, new HttpLoadingCallback() {
                    @Override
                    public void loading(int status) {

                    }
                });
            } catch (ClientProtocolException e) {
                handler.obtainMessage(0, "").sendToTarget();
                e.printStackTrace();
            } catch (IOException e) {
                handler.obtainMessage(0, "").sendToTarget();
                e.printStackTrace();
            }
        }

    }

    class RunJobHD implements Runnable {

        /**
         * Set from the adapter callback, so the thread carries the values of one application even
         * if the list changes while the request runs.
         */
        String id ;
        String teachId;
        String shopId;
        int status;

        public RunJobHD(String 	id,
        String 					teachId,
        String 					shopId,
        int 					status
        ) {
            this.status = status;
            this.id = id;
            this.shopId = shopId;
            this.teachId = teachId;
        }

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject j = new JSONObject();

            try {
                // Server keys: id is the application, juid comes from teachId, suid comes from
                // shopId, and status is as the adapter gave it.
                j.put("id", id);
                j.put("juid", teachId);
                j.put("suid", shopId); 
                j.put("status", status);
                params.put("pms", j.toString());

                System.out.println(" 同意/拒绝 技师申请 参数 = "+j.toString());

                HttpConnectionUtil.httpConnect(HttpUrls.job_hd(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

                    @Override
                    public void execute(String response) {
                        System.out.println(" 同意/拒绝 技师申请响应 = "+response);
                        JSONObject j;
                        try {
                            j = new JSONObject(response);

                            int res = j.optJSONObject("data").optInt("res") ;
                            if (1 == res){
                                // The request's id goes into msg.obj for case 11.
                                handler.obtainMessage(11,id).sendToTarget();
                            }else {
                                handler.obtainMessage(12).sendToTarget();
                            }
                        } catch (JSONException e) {
                            handler.obtainMessage(12).sendToTarget();
                            e.printStackTrace();
                        }
                    }

                }, new HttpLoadingCallback() {

                    @Override
                    public void loading(int status) {
                    }

                });

            } catch (Exception e) {
                // Any exception while building the request or connecting is reported as case 12,
                // and the row stays.
                handler.obtainMessage(12).sendToTarget();
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // Opens the detail screen, passing the tapped row's id in the extra ServiceListActivity_k.
        Intent goDetail = new Intent(mContext, ServiceDetailAct.class);

        // 列表带有下拉刷新头部，位置需减一
        goDetail.putExtra("ServiceListActivity_k", mList.get(arg2 - 1).getId());

        startActivity(goDetail);
    }

    /*
     * HANDLER
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message first hides the progress dialog and ends any pull animation before its
            // case runs.
            hideProgress();

            if (mListView != null) {
                mListView.onRefreshComplete();
            }

            switch (msg.what) {
            case 0:
                System.out.println(" 获取 list 失败");
                // A failed load keeps the rows already held. When there are none, the retry button
                // in the empty state starts a refresh.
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
            case 1:
                JSONObject data = (JSONObject) msg.obj;
                System.out.println("data == "+data);
                JSONArray array = null;
                try {
                    // optString gives an empty string when array is missing. That string fails to
                    // parse, array stays null, and the rows are left as they were.
                    array = new JSONArray(data.optString("array"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This check uses the rows from before this load. Once the new rows are in, it
                // runs again below.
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
                if (array != null) {
                    
                    mList = new ArrayList<JobReqEntity>();
                    // 倒序加入，最新的申请排在前面
                    for (int i = array.length() - 1; i >= 0; i--) {
                        // Example: a server array [a, b, c] is shown as c, b, a.
                        mList.add(new JobReqEntity(array.optJSONObject(i)));
                    }
                    mAdapter.setList(mList);
                    // Sets the adapter on the list view again, so the view is bound to the
                    // refreshed rows.
                    mListView.setAdapter(mAdapter);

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
                }

                break;
            case 11:// 操作成功
                // The decided row is found by its id: a resume may have reloaded the list since the
                // request was sent. Removing it shifts every later row up by one.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    // Example: with rows [x, y, z] and y in obj, the rows become [x, z]. Because
                    // the loop walks down from the end, removing a row does not skip the next one,
                    // and any duplicate of y is removed too.
                    if (mList.get(i).getId().equals(msg.obj)) mList.remove(i);
                }
                mAdapter.notifyDataSetChanged();
                toast("操作成功" , Toast.LENGTH_LONG, true);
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
            case 12:// 操作失败
                
                // The row stays, so the user can decide again.
                toast("操作失败", Toast.LENGTH_LONG, true);

                break;
            default:
                break;
            }

        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both directions reload the full list, because the request ignores offset.
        offset = 0;
        startHttp();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        startHttp();
    }

}

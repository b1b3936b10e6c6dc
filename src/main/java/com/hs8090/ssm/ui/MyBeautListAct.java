/*
 * Shows the signed-in user's own home-service entries in a pull-to-refresh list, loads them from
 * the server one page at a time, and lets the user delete an entry after a confirm dialog. Each
 * load runs RunGetPriceList on a worker thread, which posts either the parsed page or a failure to
 * handler. Only the handler changes mList, offset, the adapter and the empty-state layout, and it
 * does so on the main thread. onResume empties the list, resets offset and calls setRefreshing; a
 * pull-down starts again from the first page, and a pull-up asks for the rows after those already
 * held. The right title button switches between view mode and edit mode, and edit mode makes the
 * adapter show delete buttons.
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
import com.hs8090.ssm.adapter.ServPriceAdapter;
import com.hs8090.ssm.entity.UserInfo;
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

public class MyBeautListAct extends BaseDialogAct implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final boolean isLog = true;

    private static final boolean isText = false;

    // 查看模式
    private int isDel = 0;

    /**
     * Id of the row whose delete button was tapped. The confirm result and the handler's 101 case
     * both read it; an index would name another row once a resume has reloaded the list.
     */
    private String delId;

    /**
     * The publish button. It is hidden in edit and review modes, so those modes offer only the
     * per-row actions.
     */
    private TextView tvAddItem;

    /**
     * Holds the rows of every page loaded so far. onResume and a page loaded at offset 0 replace
     * it with a new list rather than clearing it, which is why updataAdapter has to hand each new
     * list to the adapter.
     */
    private ArrayList<WorksEntity> mList;

    private ServPriceAdapter mAdapter;

    private PullToRefreshListView mListView;

    private RelativeLayout layNodata;

    /**
     * Read again on every resume. Its id is the uid that the list request sends.
     */
    private UserInfo user = null;

    /**
     * Counts the rows already held and is sent as the server's offset. It is 0 for a full reload;
     * after a page arrives or a row is deleted it equals mList.size(). Example: two full pages
     * give 20, and one delete then gives 19.
     */
    private int offset = 0;

    /**
     * The page size sent with every list request.
     */
    private static final int SIZE = 10;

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
        // From view mode this enters edit mode only when there are rows to delete; from edit mode
        // it always goes back to view mode.
        switch (isDel) {
        case 0:// 编辑
            if (mList != null && mList.size() > 0) {
                setDel();
            } else {
                toast("您还没有添加服务", Toast.LENGTH_LONG, true);
            }
            break;
        case 1:// 完成
            setNom();
            break;
        default:
            break;
        }
    }

    @Override
    public void confRsult(Message msg) {
        // 101 is the code that the delete button passes to confimDialog, so this runs only after
        // the user confirms a deletion.
        switch (msg.what) {
        case 101:
            loading();
            // The row is named by delId, not by its position. RunDelMy gets handler; the handler's
            // 101 case removes the row and its 102 case reports failure.
            new Thread(new RunDelMy(handler, HttpUrls.my_pro_home_del(), "pid", delId)).start() ;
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
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        // Every resume shows an empty list at once and then reloads from offset 0, so entries
        // added or changed on other screens are shown.
        super.onResume();

        user = Globle.getInstance().getUserInfo();

        mList = new ArrayList<WorksEntity>();
        updataAdapter();

        // setRefreshing shows the pull header, and the library's refresh callback starts the load.
        // offset is reset first, so the first page replaces the rows.
        if (mListView != null) {
            offset = 0;
            mListView.setRefreshing();
        }
    }

    /**
     * Both pull directions use this method. The request uses whatever offset the caller left. With
     * no network it only ends the pull animation, so the header does not keep spinning.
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

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.tv_add:// 新增
            Intent intent = new Intent(mContext, PublishServAct.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setActionBGDraw(R.drawable.actionbar);
        setLeftDarw(R.drawable.actionbar_back);
        setTitleMSG("美丽到家");

        layNodata = (RelativeLayout) findViewById(R.id.layNodata);

        tvAddItem = (TextView) findViewById(R.id.tv_add);
        tvAddItem.setText("发布美丽到家");

        mListView = (PullToRefreshListView) findViewById(R.id.lv);
        // isDel is 0 when the activity is created, so view mode is chosen here. The same branch
        // would pick edit labels for 1 and review labels for 3.
        if (isDel == 3) {// 审核模式
            setChk();
        } else {
            if (isDel == 0) {
                setNom();
            } else if (isDel == 1) {
                setDel();
            }
        }

        mList = new ArrayList<WorksEntity>();
        // The adapter keeps this list until updataAdapter passes it a newer one.
        mAdapter = new ServPriceAdapter(mContext, mList);

        mAdapter.setOnDelTeMai(new OnDelMyItem() {

            @Override
            public void onDelClick(View view, String pid, int pos) {
                // A delete tap is acted on only when there is network. The id is kept in delId,
                // and the dialog's result comes back through confRsult with code 101.
                if (isNetworkAvailable()) {
                    delId = pid;
                    confimDialog(mContext, "确认", "取消", "提示", "是否要删除?", 101);
                } else {
                    toastShort("您的网络不给力噢...", true);
                }
            }

        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * 设置为编辑模式
     */
    private void setDel() {
        // Edit mode. The right button reads 完成, and setDisplayDel(1) makes the adapter show a
        // delete button on each row.
        setRightText("完成");
        tvAddItem.setVisibility(View.GONE);
        isDel = 1;
        if (mAdapter != null) {
            mAdapter.setDisplayDel(isDel);
        }
    }

    /**
     * 设置为审核模式
     */
    private void setChk() {
        // Changes only the labels. Unlike setDel and setNom, it leaves isDel and the adapter as
        // they are.
        setRightText("完成");
        tvAddItem.setVisibility(View.GONE);
    }

    /**
     * 设置为查看模式
     */
    private void setNom() {
        setRightText("编辑");
        tvAddItem.setVisibility(View.VISIBLE);
        isDel = 0;
        if (mAdapter != null) {
            mAdapter.setDisplayDel(isDel);
        }
    }

    private void initListener() {
        tvAddItem.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    private void updataAdapter() {
        // Runs after each replacement of mList. The null checks make it do nothing until both the
        // adapter and the list exist.
        if (mAdapter != null) {
            if (mList != null) {
                mAdapter.setList(mList);
            }
        }
    }

    /*
     * RUNNABLE
     */
    class RunGetPriceList implements Runnable {

        @Override
        public void run() {
            // The server takes one form field, pms, which holds the JSON of uid, offset and size.
            Map<String, String> params = new HashMap<String, String>();
            JSONObject para = new JSONObject();

            try {
                para.put("uid", user.getId());
                // offset is read on the worker thread, so the request uses its value at the moment
                // the thread runs.
                para.put("offset", offset);
                para.put("size", SIZE);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            params.put("pms", para.toString());
            System.out.println("我的美丽到家参数 == " + params.toString());

            try {
                HttpConnectionUtil.httpConnect(HttpUrls.my_pro_home_list(), params, HttpConnectionUtil.HttpMethod.POST,
                        new HttpConnectionCallback() {

                            @Override
                            public void execute(String response) {
                                System.out.println("我的美丽到家响应的 == " + response);
                                try {
                                    JSONObject respJson = new JSONObject(response);
                                    JSONObject data = respJson.optJSONObject("data");
                                    // A missing data object counts as res 0 and is reported as a
                                    // failure.
                                    int res = data != null ? data.optInt("res") : 0;

                                    if (res == 1) {
                                        // The page goes to the handler, which adds it
                                        // to mList on the main thread.
                                        List<WorksEntity> page = new ArrayList<WorksEntity>();

                                        JSONArray arr = new JSONArray();
                                        arr = data.optJSONArray("array");

                                        // A missing or empty array still sends an empty page. The
                                        // handler can then show the empty state, and offset stays
                                        // where it was.
                                        if (arr != null) {
                                            if (arr.length() > 0) {
                                                for (int i = 0; i < arr.length(); i++) {
                                                    page.add(new WorksEntity(arr.getJSONObject(i)));
                                                }
                                            }
                                        }

                                        // mList and the adapter are updated only on the handler's
                                        // thread, in case 1.
                                        handler.obtainMessage(1, page).sendToTarget();

                                    } else {
                                        // A res other than 1, and JSON that cannot be parsed
                                        // (below), both go to case 0 with no page.
                                        handler.obtainMessage(0).sendToTarget();
                                    }

                                } catch (JSONException e) {
                                    handler.obtainMessage(0).sendToTarget();
                                    e.printStackTrace();
                                }

                            }

                        }, new HttpLoadingCallback() {

                            @Override
                            public void loading(int status) {

                            }

                        });

            } catch (ClientProtocolException e) {
                // Transport errors also go to case 0. The handler does not read the empty string
                // in obj.
                handler.obtainMessage(0, "").sendToTarget();
                e.printStackTrace();
            } catch (IOException e) {
                handler.obtainMessage(0, "").sendToTarget();
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        // Opens the detail screen for the tapped entry. Its id goes in the extra
        // ServiceListActivity_k.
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
            // Every result, success or failure, first hides the progress dialog and ends the pull
            // animation.
            hideProgress();

            if (mListView != null) {
                mListView.onRefreshComplete();
            }

            switch (msg.what) {
            case 0:
                System.out.println(" 获取 list 失败");
                toast("获取失败", Toast.LENGTH_LONG, true);
                // After a failed load the rows already held stay on screen. Only when there are
                // none does the empty state appear, with a button that opens PublishServAct.
                if (mList.size() == 0) {
                    showNodata(layNodata, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PublishServAct.class);
                            startActivity(intent);
                        }
                    }, "您没有发表服务", "发布");

                } else {
                    hideNodata(layNodata);
                }

                break;
            case 1:
                // offset 0 marks a full reload, so the page replaces the rows instead of being
                // appended. Example: a pull-up with 10 rows held and a 4-row page gives 14 rows,
                // and offset becomes 14.
                if (offset == 0) {
                    mList = new ArrayList<WorksEntity>();
                }
                mList.addAll((List<WorksEntity>) msg.obj);
                offset = mList.size();
                updataAdapter();
                if (mList.size() == 0) {
                    showNodata(layNodata, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PublishServAct.class);
                            startActivity(intent);
                        }
                    }, "您没有发表服务", "发布");

                } else {
                    hideNodata(layNodata);
                }
                break;
            case 101:
                // Removes the row confirmed for deletion, found by its id, if the list still holds
                // it. The next page starts one row earlier.
                for (int i = mList.size() - 1; i >= 0; i--) {
                    if (mList.get(i).getId().equals(delId)) mList.remove(i);
                }
                offset = mList.size();
                mAdapter.notifyDataSetChanged();
                toast("删除成功", Toast.LENGTH_LONG, true);

                if (mList.size() == 0) {
                    showNodata(layNodata, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PublishServAct.class);
                            startActivity(intent);
                        }
                    }, "您没有发表服务", "发布");

                } else {
                    hideNodata(layNodata);
                }
                break;
            // A failed delete leaves the list, offset and delId as they were.
            case 102:
                toast("删除失败", Toast.LENGTH_LONG, true);
                break;
            default:
                break;
            }

        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down starts from the first page, and case 1 then replaces the rows.
        offset = 0;
        startHttp();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up keeps offset, so it asks for the rows after those already held.
        startHttp();
    }

}

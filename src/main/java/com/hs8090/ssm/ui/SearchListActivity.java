/*
 * Shows paged search results for a query and a search type taken from the launching Intent. Rows
 * are fetched on a background thread and handed to the main thread through a Handler. A refresh
 * calls getHttpData, which starts RunGetWorksList; its callback parses the "data.array" JSON into
 * WorksEntity rows and sends them as message 1, or sends 0 on a failure it catches. The handler
 * ends the refresh, replaces or extends mList depending on offset, moves offset to the list size,
 * and rebinds through setListData. Tapping a row opens a service or works detail screen, chosen by
 * search_type.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hs8090.service.SendNewLocatServ;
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

public class SearchListActivity extends
        BaseWorksListPopAct implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final boolean isText = false;
    /**
     * Turns on the console traces in the handler and the worker thread.
     */
    private static final boolean isLog = true;

    private RelativeLayout layNodata;
    private PullToRefreshListView listview;
    private ViewGroup layTopTab;
    private TextView tabNear;//附近的
    private TextView tabHot;//人气最高
    private TextView tabLiked;//赞的最多
    private TextView tabCate;//全部分类
    private View line0;
    private View line;

    /**
     * Rows currently shown. The handler swaps in a new list when offset is 0 and appends
     * otherwise, and onItemClick indexes into it.
     */
    private List<WorksEntity> mList = new ArrayList<WorksEntity>();
    private WorksAdapter adapter;

    /**
     * One Runnable is reused, and each getHttpData call starts a new Thread on it. Offset and the
     * query fields are read when that thread builds its request.
     */
    private RunGetWorksList run = new RunGetWorksList();

    /**
     * Rows asked for per page, sent as "size".
     */
    private static final int pageSize = 10;
    private int type_id = 0;//类别
    /**
     * Selected tab: 0, 1 and 2 highlight the first three tabs and 4 highlights the category tab;
     * initTab colours the tabs from it.
     */
    private int dtype = 0;
    private int search_type = 0;//0为作品，1为服务
    private String searchStr = "";
    /**
     * Start index of the next page. When it is 0 the next response replaces the list; otherwise
     * the response is appended. After each page it equals mList.size(), so two full pages leave it
     * at 20.
     */
    private int offset = 0;


    @Override
    public int getLayoutId() {
        return R.layout.act_works_list_pull;
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {}

    @Override
    public void confRsult(Message msg) {}

    @Override
    public void switchImage(int index) {}

    @Override
    public void backClick(View view) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initTab and initListener use the tab views it looks up.
        initView();
        initTab();
        initListener();
        if (listview != null)
            listview.setRefreshing(); //自动刷新，相当于手动下拉刷新
    }


    private void initView() {
        setActionVisibility(View.VISIBLE);
        setActionBGDraw(R.drawable.actionbar);

        try {
            search_type = getIntent().getIntExtra(SearchWorksAct.TYPE, 0);//0为作品，1为服务
            // getStringExtra returns null when the extra is absent, so searchStr can be null here.
            // A missing type extra leaves search_type at 0.
            searchStr = getIntent().getStringExtra(SearchWorksAct.STR);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (search_type == 1) {//0为作品，1为服务
            setTitleMSG("搜索结果");
        } else {
            setTitleMSG("搜索结果");
        }

        layTopTab = (ViewGroup) findViewById(R.id.layout_top);
        layTopTab.setVisibility(View.GONE);
        listview = (PullToRefreshListView) findViewById(R.id.lv_hs);
        layNodata = (RelativeLayout) findViewById(R.id.layLvParent);

        tabNear = (TextView) findViewById(R.id.tv_0);
        tabHot = (TextView) findViewById(R.id.tv_1);
        tabLiked = (TextView) findViewById(R.id.tv_2);
        tabCate = (TextView) findViewById(R.id.tv_3);
        line0 = findViewById(R.id.line0);
        line = findViewById(R.id.line);


        tabCate.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        // Binding the still-empty list builds the adapter, wires the listeners and shows the
        // no-data panel until the first page arrives.
        setListData(mList);
    }

    private void initListener() {
        tabNear.setOnClickListener(this);
        tabLiked.setOnClickListener(this);
        tabHot.setOnClickListener(this);
        tabCate.setOnClickListener(this);
    }

    /**
     * Resets offset so the next refresh replaces the list, then gives the tab matching dtype the
     * text_FenSe colour and greys the others. A dtype outside 0, 1, 2 and 4 leaves the colours as
     * they were.
     */
    private void initTab() {
        offset = 0;

        if (dtype == 0) {
            tabNear.setTextColor(getResources().getColor(R.color.text_FenSe));
            tabHot.setTextColor(getResources().getColor(R.color.gray));
            tabLiked.setTextColor(getResources().getColor(R.color.gray));
            tabCate.setTextColor(getResources().getColor(R.color.gray));
        } else if (dtype == 1) {
            tabNear.setTextColor(getResources().getColor(R.color.gray));
            tabHot.setTextColor(getResources().getColor(R.color.text_FenSe));
            tabLiked.setTextColor(getResources().getColor(R.color.gray));
            tabCate.setTextColor(getResources().getColor(R.color.gray));
        } else if (dtype == 2) {
            tabNear.setTextColor(getResources().getColor(R.color.gray));
            tabHot.setTextColor(getResources().getColor(R.color.gray));
            tabLiked.setTextColor(getResources().getColor(R.color.text_FenSe));
            tabCate.setTextColor(getResources().getColor(R.color.gray));
        } else if (dtype == 4) {
            tabNear.setTextColor(getResources().getColor(R.color.gray));
            tabHot.setTextColor(getResources().getColor(R.color.gray));
            tabLiked.setTextColor(getResources().getColor(R.color.gray));
            tabCate.setTextColor(getResources().getColor(R.color.text_FenSe));
        }
    }


    @Override
    public void onClick(View v) {
        // Each of the first three tabs sets dtype, resets offset through initTab and starts a
        // refresh. The category tab opens a type chooser anchored at line0, and its choice comes
        // back in chooseWorkType.
        switch (v.getId()) {
            case R.id.tv_0:
                dtype = 0;
                initTab();
                if (listview != null) {
                    listview.setRefreshing();
                }
                break;
            case R.id.tv_1:
                dtype = 1;
                initTab();
                if (listview != null) {
                    listview.setRefreshing();
                }
                break;
            case R.id.tv_2:
                dtype = 2;
                initTab();
                if (listview != null) {
                    listview.setRefreshing();
                }
                break;
            case R.id.tv_3:
                popShowTypeChoose(line0);
                break;

            case R.id.tv_refresh:
                // Acts only when no refresh is running: it clears any leftover refresh state, then
                // starts a new one.
                if (listview != null && !listview.isRefreshing()) {
                    listview.onRefreshComplete();
                    listview.setRefreshing();
                }
                break;
        }

    }


    /**
     * Without a network connection, no thread starts and the refresh ends with a toast.
     */
    private void getHttpData() {
        if (isNetworkAvailable()) {
            new Thread(run).start();
        } else {
            listview.onRefreshComplete();
            toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
        }
    }


    /**
     * 搜索列表请求参数
     */
    private JSONObject getJsonPara() {
        // Describes the current page: offset and size pick the rows, type and str carry the query,
        // and lat, lng and city come from the stored location. After a first page of 10 rows, the
        // next request sends offset 10 and size 10.
        JSONObject j = new JSONObject();
        try {
            j.put("offset", offset);
            j.put("size", pageSize);
            j.put("type", search_type);
            j.put("str", searchStr);
            j.put("lat", SendNewLocatServ.getLocLat(mContext));
            j.put("lng", SendNewLocatServ.getLocLng(mContext));// 经 度
            j.put("city", SendNewLocatServ.getLocationCity(mContext));
            System.out.println("搜索列表请求参数 == " + j.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * The first call builds the adapter and wires the scroll, refresh and item listeners. Every
     * call ends a running refresh and rebinds the list. An empty list shows the no-data panel,
     * whose button starts a new refresh.
     */
    private void setListData(List<WorksEntity> list) {
        if (adapter == null) {
            adapter = new WorksAdapter(mContext, list,0);
            adapter.setList(list);
            listview.setAdapter(adapter);
            listview.setOnScrollListener(mScrollListener);

            // BOTH allows pull-down, which reloads from offset 0, and pull-up, which fetches the
            // next page from the current offset.
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            listview.setFocusable(true);
            listview.setOnRefreshListener(this);
            listview.setOnItemClickListener(this);
        }
        if (listview != null && listview.isRefreshing()) {
            listview.onRefreshComplete();
        }
        if (adapter != null) {
            adapter.setList(list);
        }

        if (list.size() == 0) {
            showNodata(layNodata, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listview != null)
                        listview.setRefreshing();
                }
            }, "您所在的城市找不到您想要的信息", "重试");
        } else {
            hideNodata(layNodata);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (search_type == 1) {//0为作品，1为服务
            Intent goDetail = new Intent(mContext, ServiceDetailAct.class);
            // position - 1 maps the tapped row to mList, counting position 0 as the list's header
            // row; row 1 is mList index 0. Each detail screen receives the id under its own extra
            // key.
            goDetail.putExtra("ServiceListActivity_k", mList.get(position - 1).getId());
            startActivity(goDetail);
        } else {
            Intent goDetail = new Intent(mContext, WorksDetailAct.class);
            goDetail.putExtra("WorksListAct_k", mList.get(position - 1).getId());
            startActivity(goDetail);
        }

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts from the first page. Pull-up keeps offset where the last page left
        // it, so it asks for the rows after those already shown.
        offset = 0;
        getHttpData();
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getHttpData();
    }


    /**
     * Created while the activity is constructed on the main thread, so it runs there. It always
     * ends the refresh first. Message 1 rebuilds or extends mList, while message 0 only logs and
     * leaves the list unchanged.
     */
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (listview != null)
                listview.onRefreshComplete();
            switch (msg.what) {
                case 0:
                    if (isLog)
                        System.out.println(" 441 handler 请求失败= ");
                    break;
                case 1:
                    if (isLog)
                        System.out.println(" 433 handler 请求成功 = 2");
                    // Offset 0 means a reload, so a fresh list replaces the old one before the
                    // page is added.
                    if (offset == 0) {
                        mList = new ArrayList<WorksEntity>();
                    }
                    mList.addAll((List<WorksEntity>) msg.obj);
                    // Moves offset to the total number of rows held: 10 after the first full page,
                    // 20 after a second. An empty page leaves it unchanged.
                    offset = mList.size();
                    setListData(mList);
                    break;
            }
        }
    };

    /**
     * Runs off the main thread, so it never touches views. Its results and the failures it catches
     * reach the list only through handler messages.
     */
    class RunGetWorksList implements Runnable {
        @Override
        public void run() {
            if (isLog)
                System.out.println("295 线程开始啦 = ");
            Map<String, String> params = new HashMap<String, String>();
            // All request fields travel as one JSON string under the form key "pms".
            params.put("pms", getJsonPara().toString());

            try {
                HttpConnectionUtil.httpConnect(HttpUrls.search(), params, HttpConnectionUtil.HttpMethod.POST,
                        new HttpConnectionCallback() {

                            @Override
                            public void execute(String response) {
                                if (isLog) {
                                    System.out.println(" 搜索列表响应response == " + response);
                                }

                                try {
                                    JSONObject json = new JSONObject(response);
                                    // If "data" is absent, optJSONObject returns null, and the
                                    // resulting exception is caught below and reported as message
                                    // 0.
                                    int res = json.optJSONObject("data").optInt("res");
                                    if (res == 1) {
                                        // The page goes to the handler, which puts it into mList
                                        // on the main thread.
                                        List<WorksEntity> page = new ArrayList<WorksEntity>();
                                        JSONObject data = json.optJSONObject("data");
                                        JSONArray array = data.optJSONArray("array");
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                WorksEntity work = new WorksEntity(array.getJSONObject(i));
                                                page.add(work);
                                            }
                                        }

                                        // res is 1 here, so the handler takes its success branch.
                                        // A missing or empty array still sends an empty page; on a
                                        // reload that empties the list and shows the no-data
                                        // panel.
                                        handler.obtainMessage(res, page).sendToTarget();
                                    } else {
                                        handler.obtainMessage(0, "").sendToTarget();
                                    }
                                } catch (Exception e) {
                                    handler.obtainMessage(0, "").sendToTarget();
                                    e.printStackTrace();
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


    /**
     * Marks the adapter busy only while the list is flinging. Each state change then redraws the
     * rows so they pick up the new busy flag.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case SCROLL_STATE_IDLE:
                    adapter.setBusy(false);
                    break;
                // 正在滚动
                case SCROLL_STATE_TOUCH_SCROLL:
                    adapter.setBusy(false);
                    break;
                // 正在飞滚
                case SCROLL_STATE_FLING:
                    adapter.setBusy(true);
                    break;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };


    /**
     * Called with the chooser's selection: it stores the type, shows it on the category tab, and
     * resets offset so the refresh replaces the list.
     */
    @Override
    public void chooseWorkType(View view, int type) {
        type_id = type;
        setTabText(tabCate, type);

        offset = 0;
        if (listview != null) {
            listview.setRefreshing();
        }
    }


}

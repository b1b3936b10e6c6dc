/*
 * Home-screen fragment. It shows a city-specific banner gallery fetched from the server, plus
 * category tiles that open list screens. initView sizes the banner, installs an empty gallery and
 * starts a RunGetBanner thread. That thread POSTs the current city and, on success, replaces
 * bannerList and signals handler, which rebuilds the gallery through updateBanner. An
 * "action_update_city" broadcast, registered in onAttach and unregistered in onDestroy, starts
 * another fetch. Tile clicks start WorksListActivity or ServiceListActivity with a type code, a
 * title and a service flag as extras.
 */
package com.hs8090.ssm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hs8090.service.SendNewLocatServ;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.BannerEntity;
import com.hs8090.ssm.ui.ServiceListActivity;
import com.hs8090.ssm.ui.WebViewActivity;
import com.hs8090.ssm.ui.WorksListActivity;
import com.hs8090.utils.BannerAdapter;
import com.hs8090.utils.BannerGallery;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Extra keys read by the list activities: the category type code, the screen title and the
     * works-versus-service flag.
     */
    public static final String PTYPE_KEY = "PTYPE_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String SERV_KEY = "serv_KEY";

    private ViewGroup layTop;
    private ViewGroup layCenter;
    private ViewGroup layBottom;
    private ViewGroup layGuang;//逛
    private ViewGroup layHuaZhuang;
    private ViewGroup layMeiJia;
    private ViewGroup layMeiRong;
    private ViewGroup layMeiFa;
    private ViewGroup layDaoJia;


    private BannerGallery bannerGallery = null;
    private ArrayList<BannerEntity> bannerList;
    /**
     * Index of the dot currently shown as selected; valid only while it is less than portImg's
     * size.
     */
    private int preSelImgIndex = 0;

    /**
     * One indicator dot per banner, rebuilt whenever a new banner list is installed.
     */
    private ArrayList<ImageView> portImg;
    private LinearLayout ll_focus_indicator_container = null;
    private View viewLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on every attach and unregistered in onDestroy, so the receiver lives as long
        // as the fragment instance.
        IntentFilter interFilter = new IntentFilter(
                "action_update_city");
        activity.registerReceiver(cityBR, interFilter);

    }

    /**
     * 刷新通知
     */
    BroadcastReceiver cityBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to this action and starts a fresh banner fetch on a new background
            // thread each time.
            if (intent.getAction().equals("action_update_city")) {
                new Thread(new RunGetBanner()).start();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of fragment_main_new are not
        // applied from a parent.
        viewLayout = inflater.inflate(R.layout.fragment_main_new, null);
        initView(viewLayout);
        initListener();
        return viewLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAttach; it must run while getActivity() is still
        // non-null.
        getActivity().unregisterReceiver(cityBR);
    }

    private void initView(View v) {
        //动态修改 banner 高度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int winW = dm.widthPixels;
        ViewGroup group =(ViewGroup)v.findViewById(R.id.lay_bigBottom);
        ViewGroup layBanner =(ViewGroup)v.findViewById(R.id.lay_banner);
        // The banner keeps a 16:7 aspect ratio, dividing before multiplying in integers. For
        // example, a width of 1080 gives 1080/16 = 67, and 67*7 = 469 pixels.
        int h=winW/16*7;
        RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,h);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layBanner.setLayoutParams(rlp);

        bannerGallery = (BannerGallery) v
                .findViewById(R.id.vp);
        ll_focus_indicator_container = (LinearLayout) v
                .findViewById(R.id.ll_focus_indicator_container);
        // The dot container is hidden here, so the dots built later by InitFocusIndicatorContainer
        // are created but not visible.
        ll_focus_indicator_container.setVisibility(View.GONE);
        bannerList = new ArrayList<BannerEntity>();
        // An empty adapter is installed first so the gallery is valid before the network response
        // arrives.
        updateBanner(bannerList);
        new Thread(new RunGetBanner()).start();


        layGuang = (ViewGroup) v.findViewById(R.id.layGuangGuang);
        layDaoJia = (ViewGroup) v.findViewById(R.id.layDaoJia);
        layHuaZhuang = (ViewGroup) v.findViewById(R.id.layHuaZhuang);
        layMeiJia = (ViewGroup) v.findViewById(R.id.layMeiJia);
        layMeiFa = (ViewGroup) v.findViewById(R.id.layMeiFa);
        layMeiRong = (ViewGroup) v.findViewById(R.id.layMeiRong);

    }

    private void initListener() {
        layGuang.setOnClickListener(this);
        layDaoJia.setOnClickListener(this);
        layHuaZhuang.setOnClickListener(this);
        layMeiJia.setOnClickListener(this);
        layMeiFa.setOnClickListener(this);
        layMeiRong.setOnClickListener(this);


    }

    @Override
    public void onClick(View arg0) {
        Intent goAct;
        // Each works tile sends its category code (0 for the discover tile, 1 to 4 for categories)
        // with SERV_KEY 0. The door-to-door tile sends SERV_KEY 1.
        switch (arg0.getId()) {
            case R.id.layGuangGuang://发现逛  worklist
                goAct = getIntentData();
                goAct.putExtra(PTYPE_KEY, 0);
                goAct.putExtra(TITLE_KEY, "发现美");
                goAct.putExtra(SERV_KEY, 0);//判断是服务 作品集合，serv_data_type
                startActivity(goAct);
                break;
            case R.id.layDaoJia:// 上门服务 servicelist

                // Unlike the other tiles, this one goes to the service list instead of the works
                // list built by getIntentData.
                goAct = new Intent(getActivity(), ServiceListActivity.class);
                goAct.putExtra(PTYPE_KEY, 0);//不用
                goAct.putExtra(TITLE_KEY, "上门服务");
                goAct.putExtra(SERV_KEY, 1);//判断是服务 作品集合，serv_data_type
                startActivity(goAct);
                break;
            case R.id.layHuaZhuang:
                goAct = getIntentData();
                goAct.putExtra(PTYPE_KEY, 4);
                goAct.putExtra(TITLE_KEY, "美妆设计");
                goAct.putExtra(SERV_KEY, 0);//判断是服务 作品集合，serv_data_type
                startActivity(goAct);
                break;
            case R.id.layMeiJia:
                goAct = getIntentData();
                goAct.putExtra(PTYPE_KEY, 3);
                goAct.putExtra(TITLE_KEY, "美甲美睫");
                goAct.putExtra(SERV_KEY, 0);//判断是服务 作品集合，serv_data_type
                startActivity(goAct);
                break;
            case R.id.layMeiFa:
                goAct = getIntentData();
                goAct.putExtra(PTYPE_KEY, 2);
                goAct.putExtra(TITLE_KEY, "美发造型");
                goAct.putExtra(SERV_KEY, 0);//判断是服务 作品集合，serv_data_type
                startActivity(goAct);
                break;
            case R.id.layMeiRong:
                goAct = getIntentData();
                goAct.putExtra(PTYPE_KEY, 1);
                goAct.putExtra(TITLE_KEY, "美容SPA");
                goAct.putExtra(SERV_KEY, 0);//判断是服务 作品集合，serv_data_type
                startActivity(goAct);
                break;
        }

    }

    /**
     * Every works-category tile shares this base intent, and the caller adds the extras.
     */
    private Intent getIntentData() {
        Intent intent = new Intent(getActivity(), WorksListActivity.class);
        return intent;

    }

    /**
     * Clears the old dots and, for a non-empty list, builds one unselected dot per banner and
     * restarts the selection at 0. For a null or empty list it leaves portImg as it was.
     */
    private void InitFocusIndicatorContainer(ArrayList<BannerEntity> blist) {
        ll_focus_indicator_container.removeAllViews();
        if (blist == null || blist.size() <= 0) {// 没图
            return;
        } else {
            portImg = new ArrayList<ImageView>();
            preSelImgIndex = 0;

        }
        try {
            for (int i = 0; i < blist.size(); i++) {
                ImageView localImageView = new ImageView(getActivity());
                // A dot's view id equals its banner index, 0 to size−1.
                localImageView.setId(i);
                localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                localImageView.setLayoutParams(localLayoutParams);
                localImageView.setPadding(5, 5, 5, 5);
                localImageView.setImageResource(R.drawable.h3_icon);
                portImg.add(localImageView);
                ll_focus_indicator_container.addView(localImageView);
            }

        } catch (Exception localException) {
        }
    }

    private void updateBanner(final ArrayList<BannerEntity> bList) {
        // Rebuilds the dots and sets a new adapter for bList. The selection and click listeners
        // are installed only when bList has items.
        InitFocusIndicatorContainer(bList);
        bannerGallery.setAdapter(new BannerAdapter(getActivity(), bList));

        bannerGallery.setFocusable(true);
        // The listeners below use % bList.size(), so the guard also keeps them from being
        // installed for an empty list, where that would divide by zero.
        if (bList.size() > 0) {

            bannerGallery
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int selIndex, long id) {
                            // 改变导航图片
                            int i = selIndex % bList.size();
                            // Resets the previously lit dot before lighting the new one.
                            // preSelImgIndex starts at 0 again with each new set of dots.
                            portImg.get(preSelImgIndex).setImageResource(R.drawable.h3_icon);
                            // The gallery position is reduced modulo the list size, so with 3
                            // banners position 7 lights dot 7 % 3 = 1.
                            portImg.get(i).setImageResource(R.drawable.h2_icon);

                            preSelImgIndex = i;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
            bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Positions wrap the same way as in onItemSelected. For example, with 4
                    // banners, position 9 opens banner 1.
                    int pos = position % bList.size();

                    Intent intent = new Intent(getActivity(),
                            WebViewActivity.class);

                    // Appending "" turns a null url or title into the string "null" in the extra.
                    intent.putExtra("img_url", bList.get(pos).getUrl() + "");
                    intent.putExtra("title", bList.get(pos).getTitle() + "");

                    startActivity(intent);
                }

            });

        }
    }

    /**
     * Runs on a worker thread and reaches the UI only through handler messages. Code 1 means
     * bannerList was replaced; code 0 means the fetch failed.
     */
    class RunGetBanner implements Runnable {

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject j;


            j = new JSONObject();

            try {
                // The request body is a single "pms" parameter holding JSON. getActivity() is
                // called on this thread, so a detached fragment yields a null context here.
                j.put("city", "" + SendNewLocatServ.getLocationCity(getActivity()));
                params.put("pms", j.toString());
                System.out.println("banner params= " + j.toString());

                HttpConnectionUtil.httpConnect(
                        HttpUrls.advert_list(), params,
                        HttpConnectionUtil.HttpMethod.POST,
                        new HttpConnectionCallback() {

                            @Override
                            public void execute(String response) {
                                System.out.println("banner response = " + response);
                                JSONObject data;
                                try {
                                    // The expected reply is {"data":{"res":1,"array":[...]}}. A
                                    // missing data object or array throws, and the catch then
                                    // reports failure.
                                    data = new JSONObject(response).optJSONObject("data");
                                    int res = data.optInt("res");
                                    if (res == 1) {
                                        ArrayList<BannerEntity> list = new ArrayList<BannerEntity>();
                                        JSONArray arr = new JSONArray();
                                        arr = data.optJSONArray("array");
                                        for (int i = 0; i < arr.length(); i++) {
                                            list.add(new BannerEntity(
                                                    (JSONObject) arr.get(i)));
                                        }
                                        // The whole list is swapped before message 1 is sent, so
                                        // handler reads the new list in updateBanner.
                                        bannerList = list;
                                        handler.obtainMessage(1).sendToTarget();

                                    } else {
                                        // Any res other than 1 counts as failure, and the banners
                                        // already shown are kept.
                                        handler.obtainMessage(0).sendToTarget();
                                    }
                                } catch (Exception e) {
                                    handler.obtainMessage(0).sendToTarget();
                                    e.printStackTrace();
                                }
                            }

                        }, new HttpLoadingCallback() {

                            @Override
                            public void loading(int status) {

                            }
                        }
                );
            } catch (Exception e) {
                // Catches failures from building the request or from the httpConnect call itself,
                // reporting them the same way as a bad response.
                handler.obtainMessage(0).sendToTarget();
                e.printStackTrace();
            }


        }
    }


    /**
     * Created at fragment construction and bound to that thread's looper. This is the path by
     * which fetch results reach the gallery.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://banner
                    updateBanner(bannerList);
                    break;
                // Failure is deliberately ignored, so the gallery keeps its previous (possibly
                // empty) banners.
                case 0:

                    break;

            }

        }
    };

    /**
     * Returns null rather than the viewLayout built in onCreateView.
     */
    @Override
    public View getView() {
        return null;
    }

    /**
     * The category popup from BaseFragment is not shown by this fragment, and any selection made
     * through it is ignored.
     */
    @Override
    public void chooseWorkType(View v, int type) {

    }

    /**
     * This fragment opens no confirm dialogs through confimFrgDialog, so any codes that arrive are
     * ignored.
     */
    @Override
    public void confRsult(Message msg) {

    }

    /**
     * Returns null, so callers that ask for a child handler get nothing from this fragment.
     */
    @Override
    public Handler getChildHandler() {
        return null;
    }

}

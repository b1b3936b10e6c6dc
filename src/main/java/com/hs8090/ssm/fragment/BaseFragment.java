/*
 * Shared base for the app's fragments. It offers a two-button confirm dialog, a login check,
 * avatar loading, a category drop-down popup and a reusable "no data" overlay. Dialog
 * confirmations travel as a message code through confHandler into the subclass's confRsult. Popup
 * selections go to the subclass's chooseWorkType as an int type code, and setTabText turns the
 * same codes into labels. baseActivity is only set once onAttach has run, and getActivity() must
 * be a BaseActivity for setImageSrc to work.
 */
package com.hs8090.ssm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.ui.BaseDialogAct;
import com.hs8090.ssm.ui.LoginActivity;
import com.hs8090.utils.HttpUrls;

public abstract class BaseFragment extends Fragment {
    /**
     * NO_LOGIN and GO_LOGIN are the message codes that isLoginTips hands to confimDialog_login for
     * its two buttons.
     */
    public static final int NO_LOGIN = 0;
    public static final int GO_LOGIN = 1;
    public static final int DIALOG_REN_ZHENG = 10;
    public static final int DIALOG_DAOJia_REN_ZHENG = 12;
    private static final String TAG = BaseFragment.class.getName();
    /**
     * Assigned in onAttach, so it is null before the fragment is attached.
     */
    public BaseActivity baseActivity;

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. It
     * forwards every message unchanged to confRsult, which is how the confirm button of
     * confimFrgDialog reaches the subclass.
     */
    public Handler confHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "confHandler msg");
            confRsult(msg);
        }
    };
    public PopupWindow popListChoose = null;
    private View viewpop = null;
    private ViewGroup popParentLayout;


    /**
     * Receives the what code given to confimFrgDialog once the user presses its confirm button.
     */
    public abstract void confRsult(Message msg);


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if this fragment is attached to an activity that is
        // not a BaseActivity.
        baseActivity = (BaseActivity)activity;
    }

    /**
     * Builds a new Dialog on every call, so repeated calls stack dialogs. Confirm posts what to
     * confHandler and then dismisses. Cancel only dismisses and sends nothing.
     */
    public void confimFrgDialog(Context contxt, String enterText, String cancelText, String title, String cont, final int what) {
        final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
        View layout = LayoutInflater.from(contxt).inflate(R.layout.dialog_1,
                null);
        dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView  txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
        TextView  tv_title = (TextView) layout.findViewById(R.id.txt_title);

        // Concatenating with "" means a null cont or title shows the text "null" rather than
        // throwing.
        txt_cont.setText("" + cont);
        tv_title.setText("" + title);

        Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
        btn_enter.setText(enterText);
        btn_enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message is only queued here; confRsult runs later on confHandler's looper,
                // after this click handler and the dismiss have returned.
                confHandler.sendEmptyMessage(what);
                dialog.dismiss();

            }
        });

        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelText);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //头像
    public void setImageSrc(ImageView imgViewa, String imgPath) {
        //网址
        if(((BaseActivity) getActivity()).isNetworkAvailable()){

            // Loads nothing when offline or when the path is null or empty, so the ImageView keeps
            // whatever image it already had.
            if (imgPath != null && !"".equals(imgPath)) {
                // imgPath is treated as relative and appended directly to the server base, so it
                // must not repeat the base.
                String s = HttpUrls.base() + imgPath;
                Globle.imgLoad.displayImage(s, imgViewa, Globle.dioHead);
                System.out.println(" 头像地址== " + s);
            }
        }


    }

    /**
     * Re-declared abstract so that every subclass must supply its own Fragment.getView
     * implementation.
     */
    @Override
    public abstract View getView();

    /**
     * Treats the user as logged out when the user info is missing or its id is null or empty. In
     * that case it shows the login dialog and returns false. The context is cast to BaseDialogAct,
     * so passing any other context throws.
     */
    public  boolean isLoginTips(Context context) {
        boolean res=true;
        if(Globle.getInstance().getUserInfo()==null||Globle.getInstance().getUserInfo().getId()==null||"".equals(Globle.getInstance().getUserInfo().getId())) {
            ((BaseDialogAct)context).confimDialog_login(getActivity(), "去登陆", "去逛逛", "提示", "您还没有登陆", GO_LOGIN, NO_LOGIN);
            res= false;
        }
        return res;
    }
    /**
     * The context only builds the Intent; the launch goes through the fragment's own
     * startActivity, so the fragment must be attached.
     */
    public  void goLogin(Context context){
        Intent goL=new Intent(context, LoginActivity.class);
        startActivity(goL);
    }

    /**
     * popMenu 显示所有子项方法
     *
     * @param parent
     * @param ctx
     */
    public void popShowTypeChoose(View parent, Context ctx) {
        // The popup and its view are built once and reused. Later calls only re-find the items,
        // re-show the window and replace the listeners.
        if (popListChoose == null) {
            popListChoose = new PopupWindow(ctx);
            viewpop = LayoutInflater.from(ctx).inflate(R.layout.view_pop_tab_cate,
                    null);
            // 设置弹出窗体的宽
            popListChoose.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            // 设置弹出窗体的高
            popListChoose.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popListChoose.setContentView(viewpop);
            // 设置弹出窗体的背景
            popListChoose.setBackgroundDrawable(new BitmapDrawable());
            // 设置弹出窗体可点击
            popListChoose.setFocusable(true);
            popListChoose.setOutsideTouchable(true);
            // 设置弹出窗体动画效果
            popListChoose.setAnimationStyle(R.style.AnimTop);
            popParentLayout = (ViewGroup)viewpop.findViewById(R.id.layout_pop_tab);
        }
        // The items are looked up inside popParentLayout, so the layout must keep them as
        // descendants of R.id.layout_pop_tab.
        TextView tv_limit = (TextView) popParentLayout
                .findViewById(R.id.tv_limit);
        TextView tv_MeiFa = (TextView) popParentLayout
                .findViewById(R.id.tv_MeiFa);
        TextView tv_MeiJia = (TextView) popParentLayout
                .findViewById(R.id.tv_MeiJia);
        TextView tv_MeiRong = (TextView) popParentLayout
                .findViewById(R.id.tv_MeiRong);
        TextView tv_HuaZhuang = (TextView) popParentLayout
                .findViewById(R.id.tv_HuaZhuang);
        TextView view = (TextView) popParentLayout
                .findViewById(R.id.tv_enter);

        // 向下展开
        popListChoose.showAsDropDown(parent);
        popParentLayout
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popListChoose.dismiss();
                        popParentLayout.clearAnimation();
                    }
                });
        // Type codes are not in on-screen order: limit → 0, MeiRong → 1, MeiFa → 2, MeiJia → 3,
        // HuaZhuang → 4. These match the codes in setTabText.
        tv_limit.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseWorkType(v, 0);
                popListChoose.dismiss();
                popParentLayout.clearAnimation();
            }
        });

        tv_MeiFa.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseWorkType(v, 2);
                popListChoose.dismiss();
                popParentLayout.clearAnimation();
            }
        });

        tv_MeiJia.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseWorkType(v, 3);
                popListChoose.dismiss();
                popParentLayout.clearAnimation();
            }
        });

        tv_MeiRong.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseWorkType(v, 1);
                popListChoose.dismiss();
                popParentLayout.clearAnimation();
            }
        });

        tv_HuaZhuang.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseWorkType(v, 4);
                popListChoose.dismiss();
                popParentLayout.clearAnimation();
            }
        });
    }

    public abstract void chooseWorkType(View v, int type);

    /**
     * Maps the type codes 0–4 from popShowTypeChoose to tab labels. Any other value leaves the
     * TextView's text unchanged.
     */
    public void setTabText(TextView tv, int type) {
        if (type == 0) {
            tv.setText("不限");

        } else if (1 == type) {
            tv.setText("美容");
        } else if (2 == type) {
            tv.setText("美发");
        } else if (3 == type) {
            tv.setText("美甲");
        } else if (4 == type) {
            tv.setText("化妆");
        }
    }

    public abstract Handler getChildHandler();

    /**
     * One overlay instance is kept per fragment and moved between parents by showNodata and
     * hideNodata.
     */
    View viewNoData;

    /**
     * Inflates the overlay lazily and centres it in parentView. A null text or btnText keeps the
     * layout's default strings. The refresh button runs the caller's listener and then removes the
     * overlay.
     */
    public void showNodata(final RelativeLayout parentView, final View.OnClickListener onClickListener,String text,String btnText) {
        if (viewNoData == null) {

            viewNoData = LayoutInflater.from(getActivity()).inflate(
                    R.layout.lay_no_data, null);
        }
            // Removing before adding lets repeated calls on the same parent re-attach the overlay
            // without adding it twice.
            parentView.removeView(viewNoData);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewNoData.setLayoutParams(rl);
            parentView.addView(viewNoData);
            TextView tv = (TextView) viewNoData.findViewById(R.id.tv_refresh);
            TextView tvtips = (TextView) viewNoData.findViewById(R.id.tv_nodata_refresh);
            if(text!=null){
                tvtips.setText(text);
            }
            if(btnText!=null){
                tv.setText(btnText);
            }
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The caller's listener runs first, so if it calls showNodata again on the
                    // same parent, the removeView right after takes that new overlay away too.
                    onClickListener.onClick(v);
                    parentView.removeView(viewNoData);

                }
            });
    }
    /**
     * Inflates the overlay if needed only so that removeView has a real view. Calling this before
     * showNodata simply removes nothing.
     */
    public void hideNodata(RelativeLayout parentView) {
        if(viewNoData==null){
            viewNoData= LayoutInflater.from(getActivity()).inflate(R.layout.lay_no_data, null);

        }
        parentView.removeView(viewNoData);
    }
}

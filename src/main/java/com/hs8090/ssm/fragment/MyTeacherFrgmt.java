/*
 * Builds the beautician's "mine" page. It inflates the profile layout, refills avatar, name, ID,
 * address and the like and comment counts from the global user on every resume, and sends taps on
 * its rows to other screens. The two verification rows start a background RunIsAuthSearch, and the
 * home-service row may start a login call. All of these are handed the shared handler, which first
 * hides the progress shown by loading() and then picks a screen from the status it receives. A
 * receiver registered in onCreate and unregistered in onDestroy turns on the message red dot, and
 * only the message row hides it again.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs8090.database.MySqliteTool;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.LoginMobPwdEntity;
import com.hs8090.ssm.runnable.RunIsAuthSearch;
import com.hs8090.ssm.ui.BaseDialogAct;
import com.hs8090.ssm.ui.InductionShopAct;
import com.hs8090.ssm.ui.LoginActivity;
import com.hs8090.ssm.ui.MessageActivity;
import com.hs8090.ssm.ui.MyAttentionListAct;
import com.hs8090.ssm.ui.MyBeautListAct;
import com.hs8090.ssm.ui.MyMarkListAct;
import com.hs8090.ssm.ui.MyOrderListAct;
import com.hs8090.ssm.ui.MyTimeManageAct;
import com.hs8090.ssm.ui.MyYuYueListAct;
import com.hs8090.ssm.ui.MyZuoPinListAct;
import com.hs8090.ssm.ui.PriceListAct;
import com.hs8090.ssm.ui.PublishWorksAct;
import com.hs8090.ssm.ui.SettingAct;
import com.hs8090.ssm.ui.TeacherDaoJiaRenZhengAct;
import com.hs8090.ssm.ui.TeacherInfoUpdataAct;
import com.hs8090.ssm.ui.TeacherInfoUpdataREAct;
import com.hs8090.ssm.ui.TeacherMeiLiREAct;
import com.hs8090.ssm.ui.UserInfoUpdataAct;
import com.hs8090.utils.GridViewImageActivity;
import com.hs8090.utils.HSUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 *
 * 美容师 我的 界面
 */
public class MyTeacherFrgmt extends BaseFragment implements View.OnClickListener{
	/**
	 * Log tag, used only by confRsult when no user is set.
	 */
	private static final String TAG = "com.hs8090.ssm.fragment.MyTeacherFrgmt";
	/**
	 * Host activity, cast in onAttach. It supplies progress, toasts, the network check and the
	 * context for the confirm dialog.
	 */
	private BaseDialogAct baseAct;

	// intent KEY
	public static final String KEY_INTENT0 = "MyTeacherFrgmt_";
	private View layoutView = null;
	private RelativeLayout layZuoPing, layDaoJia, layMyYuYue , layMyOrder, layMyWorks, layMyPhoto,layMyMessage,layoutPriceMG,
			laySetting, layInfo, layStoreRuZhu, layGuanZhu, layMark, layMeiLeiRenZheng;
	private TextView tvUpNum,tvComSum,tvMyname,tvShopId,tvAddr;  //点赞, 评论
	private ImageView imgRedMsg;	//消息 红点
	private ViewGroup layTimeMG;
	private RelativeLayout layShiMingRenZheng;//未认证
	private CircleImageView imgHead;	//头像

	//服务认证 和 实名认证
	private static final int isShiMing = 1,isMeili = 2;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * results posted from worker threads can start activities there.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so the progress closes even for a code that matches no case.
			baseAct.hideProgress();
			switch (msg.what) {
				case 110: //获取实名认证状态
					// obj must be an Integer status. Only 1 opens the info editor, and any other
					// value opens the verification form.
					int res_auth2 = (Integer) msg.obj;
					if (res_auth2 == 1){//已经认证 ，跳转到信息修改界面
						Intent goShiMingRenZheng = new Intent(getActivity(), TeacherInfoUpdataAct.class);
						startActivity(goShiMingRenZheng);
					}else {//没有进行实名认证
						Intent goShiMingRenZheng = new Intent(getActivity(), TeacherDaoJiaRenZhengAct.class);
						startActivity(goShiMingRenZheng);
					}
					break;
				case 111://获取美容认证状态
					// Same rule as code 110: status 1 opens the RE info editor, anything else
					// opens the beauty verification form.
					int res_auth1 = (Integer) msg.obj;
					if (res_auth1 == 1){//已经认证 ，跳转到信息修改界面
						Intent goShiMingRenZhengRE = new Intent(getActivity(), TeacherInfoUpdataREAct.class);
						startActivity(goShiMingRenZhengRE);
					}else {//没有进行美容认证
						Intent goShiMingRenZhengRE = new Intent(getActivity(), TeacherMeiLiREAct.class);
						startActivity(goShiMingRenZhengRE);
					}break;
				case 201:
					// This repeats the is_auth test from the layout_my_4 click branch. Only value
					// 2 reaches MyBeautListAct below, and any other value stops at the dialog.
					if (Globle.getInstance().getUserInfo().getIs_auth()!=2){	//如果不是美丽到家认证
						// DIALOG_DAOJia_REN_ZHENG comes back to confRsult, which opens
						// TeacherDaoJiaRenZhengAct.
						confimFrgDialog(baseAct,"立刻认证","暂不认证","提示","您没有进行美丽到家认证",DIALOG_DAOJia_REN_ZHENG);
						return;
					}
					Intent goDaoJia = new Intent(getActivity(), MyBeautListAct.class);
					// Sends the same extra, 0 under KEY_INTENT0, as the direct path in onClick.
					goDaoJia.putExtra(MyTeacherFrgmt.KEY_INTENT0, 0);
					startActivity(goDaoJia);
					break;
			}
		}
	};

	/**
	 * 消息红点广播
	 */
	BroadcastReceiver msgBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// action_msg_noif is the only action in onCreate's filter. The dot is only ever made
			// visible here.
			if (intent.getAction().equals("action_msg_noif")) {
				imgRedMsg.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the host is a BaseDialogAct, and every other method
		// relies on this reference.
		baseAct = ((BaseDialogAct) activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the XML root's layout params are not resolved against a
		// container.
		layoutView = inflater.inflate(R.layout.fragment_my_teacher_info, null);
		// Views must be bound before initListener attaches click handlers to them.
		initView(layoutView);
		initListener();
		return layoutView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no user set, the header keeps what it showed before and the red dot is left
		// untouched.
		if (Globle.getInstance().getUserInfo() != null) {
			//消息处理
			MySqliteTool db = new MySqliteTool(baseAct);
			// A true result for this user id turns the dot on. A false one leaves the current
			// visibility, so a dot set by the broadcast stays.
			if (db.isRead( Globle.getInstance().getUserInfo().getId())) {
				imgRedMsg.setVisibility(View.VISIBLE);
			}
			// Appending "" turns numbers into text and turns a null field into the string "null"
			// rather than throwing.
			setImageSrc(imgHead, Globle.getInstance().getUserInfo().getHead_img()+"");
			tvUpNum.setText(Globle.getInstance().getUserInfo().getUp_num()+"");
			tvComSum.setText(Globle.getInstance().getUserInfo().getCom_num()+"");
			tvMyname.setText(Globle.getInstance().getUserInfo().getNiceName()+"");
			tvShopId.setText("ID:"+Globle.getInstance().getUserInfo().getId());
			tvAddr.setText("地址:"+Globle.getInstance().getUserInfo().getAddr());
			HSUtils.goHome(imgHead, baseAct, 1,Globle.getInstance().getUserInfo().getId());
		}
	}

	/**
	 * layTimeMG is cast to a plain ViewGroup and the rest to RelativeLayout, so each cast must
	 * match the widget type in the XML.
	 */
	private void initView(View v) {
		layZuoPing = (RelativeLayout) v.findViewById(R.id.layout_my_0);
		layoutPriceMG = (RelativeLayout) v.findViewById(R.id.layout_my_9);//价目表
		layDaoJia = (RelativeLayout) v.findViewById(R.id.layout_my_4);//到家
		layMyYuYue = (RelativeLayout) v.findViewById(R.id.layout_my_1);//预约
		layMyOrder = (RelativeLayout) v.findViewById(R.id.layout_my_2);//订单
		imgHead = (CircleImageView) v.findViewById(R.id.cirImg_head);
		layMyWorks = (RelativeLayout) v.findViewById(R.id.layout_my_3);//作品
		tvUpNum = (TextView) v.findViewById(R.id.tv_ZanShu);
		tvComSum = (TextView) v.findViewById(R.id.tv_PingLun);
		layTimeMG = (ViewGroup) v.findViewById(R.id.layout_my_8);
		layMyPhoto = (RelativeLayout) v.findViewById(R.id.layout_my_5);//相册
		layMyMessage = (RelativeLayout) v.findViewById(R.id.layout_my_7);//消息
		laySetting = (RelativeLayout) v.findViewById(R.id.layout_my_12);//设置
		layGuanZhu = (RelativeLayout) v.findViewById(R.id.layout_my_guanZhu);//关注
		layMark = (RelativeLayout) v.findViewById(R.id.layout_my_mark);//标记
		layMeiLeiRenZheng = (RelativeLayout) v.findViewById(R.id.layout_my_servRen);//美丽认证
		imgRedMsg = (ImageView) v.findViewById(R.id.img_red_dian);//消息提醒
		tvAddr = (TextView) v.findViewById(R.id.tv_my_Addr);//地址
		tvMyname = (TextView) v.findViewById(R.id.tv_my_name);//名字
		tvShopId = (TextView) v.findViewById(R.id.tv_my_shopId);//店铺id

		layShiMingRenZheng = (RelativeLayout) v.findViewById(R.id.layout_my_10);//实名认证
		layInfo = (RelativeLayout) v.findViewById(R.id.layout_my_11);//个人信息
		layStoreRuZhu = (RelativeLayout) v.findViewById(R.id.layout_my_6);//店铺入住
	}

	/**
	 * Every row reports to onClick, which switches on the tapped view's id.
	 */
	private void initListener() {
		layZuoPing.setOnClickListener(this);
		layoutPriceMG.setOnClickListener(this);
		layDaoJia.setOnClickListener(this);
		layMyYuYue.setOnClickListener(this);
		layMyOrder.setOnClickListener(this);
		layMyWorks.setOnClickListener(this);
		layTimeMG.setOnClickListener(this);
		layMyPhoto.setOnClickListener(this);
		layMyMessage.setOnClickListener(this);
		layShiMingRenZheng.setOnClickListener(this);
		laySetting.setOnClickListener(this);
		layInfo.setOnClickListener(this);
		layStoreRuZhu.setOnClickListener(this);
		layGuanZhu.setOnClickListener(this);
		layMark.setOnClickListener(this);
		layMeiLeiRenZheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Most branches read getUserInfo() without a null check, so a user must already be set when
		// a row is tapped.
		switch (v.getId()) {
		case R.id.layout_my_0://作品
			// An empty city blocks publishing with a toast instead of opening PublishWorksAct.
			if (Globle.getInstance().getUserInfo().getCity().equals("")){//如果还没有完善个人信息
				baseAct.toastShort("您还没有完善个人信息",true);
				return;
			}
			Intent goPublish = new Intent(getActivity(), PublishWorksAct.class);
			goPublish.putExtra(KEY_INTENT0, 0);
			startActivity(goPublish);
			break;
		case R.id.layout_my_9://价目表
			Intent goJiaMuBiao = new Intent(getActivity(), PriceListAct.class);
			goJiaMuBiao.putExtra(KEY_INTENT0, 0);
			startActivity(goJiaMuBiao);
			break;
		case R.id.layout_my_1://预约
			Intent goYuYueList = new Intent(getActivity(), MyYuYueListAct.class);
			// Extra 0 selects the beautician side; MyUserInfoFrt passes 1 to the same screen.
			goYuYueList.putExtra("my_yuyue", 0);
			startActivity(goYuYueList);
			break;
		case R.id.layout_my_2://订单
			Intent goMyOrderList = new Intent(getActivity(), MyOrderListAct.class);
			// 0 again for the beautician; the user page sends 1 under "my_order".
			goMyOrderList.putExtra("my_order", 0);
			startActivity(goMyOrderList);
			break;
			case R.id.layout_my_mark: //标记
				Intent goMark = new Intent(getActivity(), MyMarkListAct.class);
				startActivity(goMark);
			break;
			case R.id.layout_my_guanZhu: //关注
				Intent goAtten = new Intent(getActivity(), MyAttentionListAct.class);
				startActivity(goAtten);
			break;
		case R.id.layout_my_3://作品
			Intent goMyWorkList = new Intent(getActivity(), MyZuoPinListAct.class);
			goMyWorkList.putExtra("my_order", 0);
			// Passes the user's own id with is_other 0, so the list shows this user's works.
			goMyWorkList.putExtra("user_id",Globle.getInstance().getUserInfo().getId());
			goMyWorkList.putExtra("is_other",0);//0 是否为他人,0是自己的列表
			startActivity(goMyWorkList);
			break;
		case R.id.layout_my_4://服务
			// Users with is_auth 2 go straight to the list. Everyone else triggers a fresh login
			// with the saved account and MD5 password, with the shared handler passed along.
			if (Globle.getInstance().getUserInfo().getIs_auth()==2){//如果是美丽到家认证  跳过到详情列表
				Intent goDaoJia = new Intent(getActivity(), MyBeautListAct.class);
				goDaoJia.putExtra(MyTeacherFrgmt.KEY_INTENT0, 0);
				startActivity(goDaoJia);
				return;
			}
			// Shows progress that the handler hides when any message arrives.
			baseAct.loading();
			LoginActivity.startLogin(baseAct,  LoginMobPwdEntity.getMobPwdEntity(baseAct).getAcc(),
					LoginMobPwdEntity.getMobPwdEntity(baseAct).getMd5pwd(),handler);
			break;
		case R.id.layout_my_5://相册
			Intent goGridView = new Intent(getActivity(), GridViewImageActivity.class);
			goGridView.putExtra("user_id", Globle.getInstance().getUserInfo().getId());
			goGridView.putExtra("is_other", 0);
			// Started for a result with request code 221, passing the user's own id and is_other
			// 0.
			startActivityForResult(goGridView, 221);
			break;
		case R.id.layout_my_6://店铺入住
			Intent goRuZhu = new Intent(getActivity(), InductionShopAct.class);
			startActivity(goRuZhu);
			break;
		case R.id.layout_my_7://消息
			// The dot is hidden as soon as the row is tapped, before the message screen opens.
			imgRedMsg.setVisibility(View.INVISIBLE);
			Intent goMyMessage = new Intent(getActivity(), MessageActivity.class);
			startActivity(goMyMessage);
			break;
		case R.id.layout_my_8://时间管理
			Intent goMyTimeMG = new Intent(getActivity(), MyTimeManageAct.class);
			goMyTimeMG.putExtra("my_order", 0);
			startActivity(goMyTimeMG);
			break;
		case R.id.layout_my_10://实名认证
			// Connectivity is checked first. Offline taps only toast and show no progress, so
			// nothing is left for the handler to hide.
			if(baseAct.isNetworkAvailable()){
				baseAct.loading();
				// The handler treats code 110 as the real-name status.
				new Thread(new RunIsAuthSearch(handler,Globle.getInstance().getUserInfo().getId(),isShiMing)).start();
			}else {
				baseAct.toastShort("您的网络不给力噢...",true);
			}
			break;
		case R.id.layout_my_servRen://美丽认证
			if(baseAct.isNetworkAvailable()){
				baseAct.loading();
				// The handler treats code 111 as the beauty status.
				new Thread(new RunIsAuthSearch(handler,Globle.getInstance().getUserInfo().getId(),isMeili)).start();
			}else {
				baseAct.toastShort("您的网络不给力噢...",true);
			}
			break;
		case R.id.layout_my_11://信息
			Intent goInfoUpdate = new Intent(getActivity(), UserInfoUpdataAct.class);
			startActivity(goInfoUpdate);
			break;
		case R.id.layout_my_12://设置
			Intent goSetting = new Intent(getActivity(), SettingAct.class);
			startActivity(goSetting);
			break;
		}
	}

	public static class DisplayRed extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			}

			}
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void chooseWorkType(View view, int type) {
	}

	@Override
	public void confRsult(Message msg) {
		// Dialog result codes: DIALOG_REN_ZHENG opens the info editor, DIALOG_DAOJia_REN_ZHENG opens
		// the home-service verification.
		// With no user set, only an error is logged.
		switch (msg.what) {
			case DIALOG_REN_ZHENG:
				if (Globle.getInstance().getUserInfo() !=null){
					Intent goShiMingRenZheng = new Intent(getActivity(), TeacherInfoUpdataAct.class);
					startActivity(goShiMingRenZheng);
				}else
					Log.e(TAG,"user 是 空");
				break;
				case DIALOG_DAOJia_REN_ZHENG:
					if (Globle.getInstance().getUserInfo() !=null){
						Intent goShiMingRenZheng = new Intent(getActivity(), TeacherDaoJiaRenZhengAct.class);
						startActivity(goShiMingRenZheng);
					}else
						Log.e(TAG,"user 是 空");
			break;
		}
	}

	@Override
	public Handler getChildHandler() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 消息栏 发送广播接收器
		IntentFilter filter = new IntentFilter();
		// The same action string the receiver compares against.
		filter.addAction("action_msg_noif");
		// Registered on the host activity, so onDestroy must unregister from that same activity.
		getActivity().registerReceiver(msgBr, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with onCreate's registration. Android throws IllegalArgumentException for a
		// receiver that is not registered.
		getActivity().unregisterReceiver(msgBr);
	}

}

/*
 * Shows the signed-in user's profile page and sends each tapped row to another screen. Before this
 * runs, onAttach keeps the host as a BaseDialogAct and onCreate registers a receiver for
 * "action_msg_noif". onCreateView binds the views and click handling, and each onResume refills
 * name, ID, address and head image from the Globle user. Login and real-name checks run elsewhere
 * and report back through handler, which picks the next screen or shows a confirm dialog.
 * confRsult then acts on that dialog's answer. The two red dots are lit from the local database on
 * resume or by the broadcast, and hidden when their rows are tapped.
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
import com.hs8090.ssm.ui.AllTeacherAct;
import com.hs8090.ssm.ui.BaseDialogAct;
import com.hs8090.ssm.ui.LoginActivity;
import com.hs8090.ssm.ui.MessageActivity;
import com.hs8090.ssm.ui.MyAttentionListAct;
import com.hs8090.ssm.ui.MyMarkListAct;
import com.hs8090.ssm.ui.MyOrderListAct;
import com.hs8090.ssm.ui.MyTeMaiListAct;
import com.hs8090.ssm.ui.MyYuYueListAct;
import com.hs8090.ssm.ui.SettingAct;
import com.hs8090.ssm.ui.ShopInfoUpdataAct;
import com.hs8090.ssm.ui.ShopInfoUpdataREAct;
import com.hs8090.ssm.ui.UserInfoUpdataAct;
import com.hs8090.utils.GridViewImageActivity;
import com.hs8090.utils.HSUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * All rows share this one listener, and onClick tells them apart by view id.
 */
public class MyShopInfoFrt extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "com.hs8090.ssm.fragment.MyShopInfoFrt";

	private View layoutView = null;
	// 预约
	private ViewGroup layoutWoDeYuYue;
	// 订单
	private ViewGroup layMyOrder;
	// 实名认证
	private ViewGroup layShiMingRenZheng;
	// 消息
	private ViewGroup layMyMessage;
	// 设置
	private ViewGroup laySetting;

	private TextView tvAddress;
	private TextView tvName;
	private TextView tvID;

	/**
	 * Set in onAttach and used as context, progress indicator, toast source and network check for
	 * the whole lifetime of the fragment.
	 */
	private BaseDialogAct baseAct;

	// 修改个人信息
	private ViewGroup layMyInfo;

	private ViewGroup layTeMai;

	private ViewGroup layMyTeach;

	private ViewGroup layGuanZhu;

	private ViewGroup layMark;

	private ViewGroup layPhoto;

	private ImageView imgRedMsg;

	private ImageView imgRedJiShi;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a BaseDialogAct, so only
		// such activities can host this fragment.
		baseAct = (BaseDialogAct) activity;
	}

	private CircleImageView imgHead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so its root gets no layout params from
		// container.
		layoutView = inflater.inflate(R.layout.fragment_my_shop_info_new, null);
		initView(layoutView);
		initListener();
		return layoutView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no user, nothing is refreshed and the red dots keep whatever visibility they
		// already had.
		if (Globle.getInstance().getUserInfo() != null) {
			MySqliteTool db = new MySqliteTool(baseAct);
			if (db.isRead(Globle.getInstance().getUserInfo().getId())) {
				// Both red dots show when the database reports this user id.
				imgRedMsg.setVisibility(View.VISIBLE);
				imgRedJiShi.setVisibility(View.VISIBLE);
			}
			// Concatenating with "" always passes a String, so a null head image becomes the text
			// "null".
			setImageSrc(
					imgHead,
					Globle.getInstance().getUserInfo().getHead_img() + "");
			tvAddress.setText("地址: "
					+ Globle.getInstance().getUserInfo().getAddr());
			tvID.setText("ID: " + Globle.getInstance().getUserInfo().getId());
			tvName.setText(Globle.getInstance().getUserInfo().getNiceName() + "");
			HSUtils.goHome(imgHead, baseAct, 2, Globle.getInstance()
					.getUserInfo().getId());
		}
	}

	private void initView(View v) {
		imgHead = (CircleImageView) v.findViewById(R.id.cirImg_head);
		layoutWoDeYuYue = (ViewGroup) v.findViewById(R.id.layout_my_0);
		layMyOrder = (ViewGroup) v.findViewById(R.id.layout_my_1);
		layShiMingRenZheng = (ViewGroup) v.findViewById(R.id.layout_my_5);
		layMyMessage = (ViewGroup) v.findViewById(R.id.layout_my_3);
		laySetting = (ViewGroup) v.findViewById(R.id.layout_my_7);
		tvAddress = (TextView) v.findViewById(R.id.tv_my_addr);
		tvID = (TextView) v.findViewById(R.id.tv_my_shopId);
		tvName = (TextView) v.findViewById(R.id.tv_my_name);
		layMyInfo = (ViewGroup) v.findViewById(R.id.layout_my_6);
		layTeMai = (ViewGroup) v.findViewById(R.id.layout_my_4);
		layMyTeach = (ViewGroup) v.findViewById(R.id.layout_my_2);
		// These two ids must be RelativeLayouts in the layout, otherwise the cast fails when the
		// view is created.
		layGuanZhu = (RelativeLayout) v.findViewById(R.id.layout_my_guanZhu);
		layMark = (RelativeLayout) v.findViewById(R.id.layout_my_mark);
		layPhoto = (ViewGroup) v.findViewById(R.id.layout_my_photo);
		imgRedMsg = (ImageView) v.findViewById(R.id.img_red_dian);
		imgRedJiShi = (ImageView) v.findViewById(R.id.img_red_dian_jishui);
	}

	/**
	 * Must run after initView, because every field used here is assigned there.
	 */
	private void initListener() {
		layoutWoDeYuYue.setOnClickListener(this);
		layMyOrder.setOnClickListener(this);
		layShiMingRenZheng.setOnClickListener(this);
		layMyMessage.setOnClickListener(this);
		laySetting.setOnClickListener(this);
		layTeMai.setOnClickListener(this);
		layMyInfo.setOnClickListener(this);
		layMyTeach.setOnClickListener(this);
		layGuanZhu.setOnClickListener(this);
		layMark.setOnClickListener(this);
		layPhoto.setOnClickListener(this);
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void onClick(View view) {
		// Ids not listed fall out of the switch with no effect.
		switch (view.getId()) {
		case R.id.layout_my_0:
			Intent goYuYueList = new Intent(getActivity(),
					MyYuYueListAct.class);
			goYuYueList.putExtra("my_yuyue", 0);
			startActivity(goYuYueList);
			break;
		case R.id.layout_my_1:
			Intent goMyOrderList = new Intent(getActivity(),
					MyOrderListAct.class);
			goMyOrderList.putExtra("my_order", 0);
			startActivity(goMyOrderList);
			break;
		case R.id.layout_my_2:
			// The second dot uses GONE here, which frees its space, while the messages row below
			// uses INVISIBLE, which keeps it.
			imgRedJiShi.setVisibility(View.GONE);
			Intent goMyTeach = new Intent(getActivity(), AllTeacherAct.class);
			// Unlike onResume, the click paths call getUserInfo() without a null check, so they
			// assume a user is present.
			goMyTeach.putExtra("user_id", Globle.getInstance().getUserInfo()
					.getId());
			goMyTeach.putExtra("is_other", 0);
			startActivity(goMyTeach);
			break;
		case R.id.layout_my_mark:
			Intent goMark = new Intent(getActivity(), MyMarkListAct.class);
			startActivity(goMark);
			break;
		case R.id.layout_my_guanZhu:
			Intent goAtten = new Intent(getActivity(),
					MyAttentionListAct.class);
			startActivity(goAtten);
			break;
		case R.id.layout_my_photo:
			Intent goPhoto = new Intent(getActivity(),
					GridViewImageActivity.class);
			goPhoto.putExtra("user_id", Globle.getInstance().getUserInfo()
					.getId());
			goPhoto.putExtra("is_other", 0);
			// Request code 221 lets a returned result from the photo grid be told apart from other
			// started activities.
			startActivityForResult(goPhoto, 221);
			break;
		case R.id.layout_my_3:
			imgRedMsg.setVisibility(View.INVISIBLE);
			Intent goMyMessage = new Intent(getActivity(), MessageActivity.class);
			startActivity(goMyMessage);
			break;
		case R.id.layout_my_4:// 我的到家
			// An is_auth value of exactly 1 opens the list at once. Otherwise the fragment logs in
			// again with the stored account and md5 password, and handler's case 201 repeats this
			// check on the refreshed user.
			if (Globle.getInstance().getUserInfo().getIs_auth() == 1) {
				Intent goDaoJia = new Intent(baseAct, MyTeMaiListAct.class);
				goDaoJia.putExtra("user_id",
						Globle.getInstance().getUserInfo().getId());
				goDaoJia.putExtra("is_other", 0);
				startActivity(goDaoJia);
			} else {
				// The progress indicator is shown first and is cleared by handler, which calls
				// hideProgress for every message it receives.
				baseAct.loading();
				LoginActivity.startLogin(baseAct, LoginMobPwdEntity
						.getMobPwdEntity(baseAct).getAcc(),
						LoginMobPwdEntity.getMobPwdEntity(baseAct).getMd5pwd(),
						handler);
			}
			break;
		case R.id.layout_my_5:// 我的实名认证
			// The auth lookup needs the network, so it is only started when one is available. It
			// runs on its own thread with the user id and 1, and its reply reaches handler, where
			// 110 or 111 chooses the screen.
			if (baseAct.isNetworkAvailable()) {
				baseAct.loading();
				new Thread(new RunIsAuthSearch(handler, Globle.getInstance()
						.getUserInfo().getId(), 1)).start();
			} else {
				baseAct.toastShort("您的网络不给力噢...", true);
			}
			break;
		case R.id.layout_my_6:// 修改个人信息
			Intent goInfoUpdate = new Intent(getActivity(),
					UserInfoUpdataAct.class);
			startActivity(goInfoUpdate);
			break;
		case R.id.layout_my_7:// 设置
			Intent goSetting = new Intent(getActivity(), SettingAct.class);
			startActivity(goSetting);
			break;
		}
	}

	@Override
	public void chooseWorkType(View view, int type) {
	}

	@Override
	public void confRsult(Message msg) {
		switch (msg.what) {
		case DIALOG_REN_ZHENG:
			if (Globle.getInstance().getUserInfo() != null) {
				Intent goShiMingRenZheng = new Intent(getActivity(),
						ShopInfoUpdataAct.class);
				startActivity(goShiMingRenZheng);
				
			} else {
				Log.e(TAG, "user 是 空");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public Handler getChildHandler() {
		return null;
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the fragment and can
	 * start activities from handleMessage.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			baseAct.hideProgress();
			switch (msg.what) {
			case 110:// 跳转到实名认证
				int rs = (Integer) msg.obj;
				Intent goShiMingRenZheng = new Intent(getActivity(),
						ShopInfoUpdataAct.class);
				startActivity(goShiMingRenZheng);
				break;
			// Result 111 opens the ShopInfoUpdataREAct variant of the real-name screen instead of
			// ShopInfoUpdataAct.
			case 111:
				Intent goShiMingRenZhengRE = new Intent(getActivity(),
						ShopInfoUpdataREAct.class);
				startActivity(goShiMingRenZhengRE);
				break;
			case 201:// 我的到家
				// is_auth is checked again here; if still not 1, the dialog's DIALOG_REN_ZHENG
				// comes back to confRsult, which opens ShopInfoUpdataAct.
				if (Globle.getInstance().getUserInfo().getIs_auth() == 1) {
					Intent goDaoJia = new Intent(baseAct, MyTeMaiListAct.class);
					goDaoJia.putExtra("user_id", Globle.getInstance()
							.getUserInfo().getId());
					goDaoJia.putExtra("is_other", 0);
					startActivity(goDaoJia);
				} else {
					// The DIALOG_REN_ZHENG tag is what confRsult matches when the user confirms.
					confimFrgDialog(baseAct, "立刻认证", "暂不认证", "提示",
							"您没有进行实名认证", DIALOG_REN_ZHENG);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration here is paired with unregistration in onDestroy on the same activity, so
		// each fragment instance holds one registration.
		super.onCreate(savedInstanceState);
		// 创建过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_msg_noif");
		// 注册广播接受者
		getActivity().registerReceiver(msgBr, filter);
	}

	/**
	 * Any "action_msg_noif" broadcast lights both dots, the same as a positive database check in
	 * onResume.
	 */
	BroadcastReceiver msgBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_msg_noif")) {
				imgRedMsg.setVisibility(View.VISIBLE);
				imgRedJiShi.setVisibility(View.VISIBLE);
			}
		}
	};

	public static class DisplayRed extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接受者
		getActivity().unregisterReceiver(msgBr);
	}

}

/*
 * Builds the ordinary user's "mine" page. It inflates its layout, refreshes avatar, signature and
 * name from the global user on every resume, and opens list, message, profile and settings screens
 * when a row is tapped. The red dot works as on the beautician page: a receiver registered in
 * onCreate and removed in onDestroy shows it on action_msg_noif, the local database can show it on
 * resume, and only the message row hides it.
 */
package com.hs8090.ssm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.database.MySqliteTool;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.ui.MessageActivity;
import com.hs8090.ssm.ui.MyAttentionListAct;
import com.hs8090.ssm.ui.MyMarkListAct;
import com.hs8090.ssm.ui.MyOrderListAct;
import com.hs8090.ssm.ui.MyYuYueListAct;
import com.hs8090.ssm.ui.SettingAct;
import com.hs8090.ssm.ui.UserInfoUpdataAct;

/**
 * 个人 用户 "我的" 界面
 */
public class MyUserInfoFrt extends BaseFragment implements View.OnClickListener{
	private View layoutView = null;
	/**
	 * Rows are held as plain ViewGroup, so any container type in the XML fits these casts.
	 */
	private ViewGroup layoutWoDeYuYue, layMyOrder,layMyMSG , layMyInfos, layGuanZhu,laySetting,layMarked;
	private TextView tvMyTxt,tvName;
	private ImageView imgRedMsg;
	private ImageView imgHead;

	/**
	 * 消息红点广播
	 */
	BroadcastReceiver msgBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This is the only action in onCreate's filter. It shows the dot and never hides it.
			if (intent.getAction().equals("action_msg_noif")) {
				imgRedMsg.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_my_users_info, null);
		initView(layoutView);
		initListener();
		return layoutView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a user, the header keeps its previous content.
		if (Globle.getInstance().getUserInfo() != null) {
			// 有没有本地消息
			MySqliteTool db = new MySqliteTool(getActivity());
			// A true result for this user id turns the dot on. A false one leaves whatever
			// visibility was set before.
			if (db.isRead(Globle.getInstance().getUserInfo().getId())) {
				imgRedMsg.setVisibility(View.VISIBLE);
			}
			// Appending "" turns a null field into the text "null" rather than failing.
			setImageSrc(imgHead,Globle.getInstance().getUserInfo().getHead_img() + "");//头像
			tvMyTxt.setText(Globle.getInstance().getUserInfo().getMy_text()+"");//个性心情
			tvName.setText(Globle.getInstance().getUserInfo().getNiceName()+"");//名称
		}
	}

	private void initView(View v) {
		imgHead = (ImageView) v.findViewById(R.id.img_head);
		layoutWoDeYuYue = (ViewGroup) v.findViewById(R.id.layout_my_0);//我的预约
		layMyOrder = (ViewGroup) v.findViewById(R.id.layout_my_1);//我的订单
		layMyInfos = (ViewGroup) v.findViewById(R.id.layout_my_5);//个人资料
		laySetting = (ViewGroup) v.findViewById(R.id.layout_my_6);//设置
		layMarked = (ViewGroup) v.findViewById(R.id.layout_my_2);//标记
		layGuanZhu = (ViewGroup) v.findViewById(R.id.layout_my_3);//关注

		tvMyTxt = (TextView) v.findViewById(R.id.tv_my_sing);//个性签名
		tvName = (TextView) v.findViewById(R.id.tv_my_name);//名字
		layMyMSG = (ViewGroup) v.findViewById(R.id.layout_my_4);//消息
		imgRedMsg = (ImageView) v.findViewById(R.id.img_red_dian);
	}

	private void initListener() {
		layoutWoDeYuYue.setOnClickListener(this);
		layMyOrder.setOnClickListener(this);
		layMyInfos.setOnClickListener(this);
		laySetting.setOnClickListener(this);
		layMarked.setOnClickListener(this);
		layGuanZhu.setOnClickListener(this);
		layMyMSG.setOnClickListener(this);
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_my_0://预约
			Intent goYuYueList = new Intent(getActivity(), MyYuYueListAct.class);
			// 1 selects the user's side of the shared list; the beautician page passes 0.
			goYuYueList.putExtra("my_yuyue", 1);
			startActivity(goYuYueList);
			break;
		case R.id.layout_my_1://订单
			Intent goMyOrderList = new Intent(getActivity(), MyOrderListAct.class);
			// 1 again for the user side; MyTeacherFrgmt sends 0.
			goMyOrderList.putExtra("my_order", 1);
			startActivity(goMyOrderList);
			break;
		case R.id.layout_my_2://标记
			Intent goMark = new Intent(getActivity(), MyMarkListAct.class);
			startActivity(goMark);
			break;
		case R.id.layout_my_3://关注
			Intent goAtten = new Intent(getActivity(), MyAttentionListAct.class);
			startActivity(goAtten);
			break;
		case R.id.layout_my_4://消息
			// The dot is hidden on tap, before MessageActivity opens.
			imgRedMsg.setVisibility(View.INVISIBLE);
			Intent goMyMessage = new Intent(getActivity(), MessageActivity.class);
			startActivity(goMyMessage);
			break;
		case R.id.layout_my_5://信息
			Intent goMyInfoUpdata = new Intent(getActivity(), UserInfoUpdataAct.class);
			startActivity(goMyInfoUpdata);
			break;
		case R.id.layout_my_6://设置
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
		filter.addAction("action_msg_noif");
		// Registered against the host activity, so onDestroy must unregister from the same one.
		getActivity().registerReceiver(msgBr, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with onCreate's registration. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(msgBr);
	}
}

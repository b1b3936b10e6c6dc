/*
 * Home screen with four bottom tabs (home, sale, brand shop, my) that swap fragments into one
 * container and reconfigure the action bar. clickMain is the single tab switch: it ignores the
 * current index, resets every tab's icon and text colour, highlights the chosen tab, replaces the
 * fragment and calls initActionBar. onCreate shows MainFragment, starts the location and
 * app-update services, and registers logoutBR for "LOGOUT" and "action_update_city"; onDestroy
 * unregisters it. On the home tab the left action-bar button opens a city picker built from a
 * cached JSON list, and the right button opens search.
 */
package com.hs8090.ssm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.service.AppUpdateServ;
import com.hs8090.service.SendNewLocatServ;
import com.hs8090.ssm.adapter.MyAdapter;
import com.hs8090.ssm.entity.CityChooseEntity;
import com.hs8090.ssm.entity.LoginMobPwdEntity;
import com.hs8090.ssm.fragment.MainFragment;
import com.hs8090.ssm.fragment.MyShopInfoFrt;
import com.hs8090.ssm.fragment.MyTeacherFrgmt;
import com.hs8090.ssm.fragment.MyUserInfoFrt;
import com.hs8090.ssm.fragment.StoreShopFragment;
import com.hs8090.ssm.fragment.TeMaiHuiListfragment;
import com.hs8090.ssm.ui.BaseDialogAct;
import com.hs8090.ssm.ui.LoginActivity;
import com.hs8090.ssm.ui.SearchWorksAct;
import com.hs8090.utils.SP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseDialogAct implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getName();
	private LinearLayout tabMain, tabHui, tabShop, tabMy;
	private FrameLayout layout;
	private FragmentManager fm = null;
	/**
	 * Values stored in TabIndex and passed to clickMain and initActionBar. They follow the bottom
	 * tab order main_bottom_tab0 to main_bottom_tab3.
	 */
	public static final int TAB_INDEX_Main = 0, TAB_INDEX_Hui = 1, TAB_INDEX_Shop = 2, TAB_INDEX_My = 3;
	/**
	 * Prefix put on the first city picker entry; it is stripped again when that entry is chosen.
	 */
	private static final String CITY_START = "所在城市:";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initListener, which sets listeners on the tab views that
		// initView looks up.
		initView();
		fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// TabIndex starts at 0, so the first fragment is placed here directly. Calling
		// clickMain(TAB_INDEX_Main) would do nothing until another tab has been chosen.
		ft.replace(R.id.layout_main_center, new MainFragment()).commit();
		initListener();

		IntentFilter filter = new IntentFilter("LOGOUT");
		filter.addAction("action_update_city");
		// The receiver is registered before the broadcast below is sent, so this activity's own
		// receiver also gets it and refreshes the city label on the home tab.
		registerReceiver(logoutBR, filter);

		startUpdateLocation();
		startUpdateV();

		Intent intent = new Intent("action_update_city");
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the city label on return, since the located city may have changed while
		// another screen was in front.
		if (TabIndex == TAB_INDEX_Main) {
			setLeftText(SendNewLocatServ.getLocationCity(mContext));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 启动地图提供的定位
	private void startUpdateLocation() {
		Log.d(TAG, "开始百度定位的服务");
		Intent locat = new Intent(mContext, SendNewLocatServ.class);
		startService(locat);
	}

	// 更新客户端版本
	private void startUpdateV() {
		Log.d(TAG, "开始更新app的服务");
		Intent locat = new Intent(mContext, AppUpdateServ.class);
		startService(locat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_bottom_tab0:
			clickMain(TAB_INDEX_Main);
			break;
		case R.id.main_bottom_tab1:
			clickMain(TAB_INDEX_Hui);
			break;
		case R.id.main_bottom_tab2:
			clickMain(TAB_INDEX_Shop);
			break;
		case R.id.main_bottom_tab3:
			// The my tab switches only when isLoginTips returns true; otherwise the current tab
			// stays.
			if (isLoginTips()) {
				clickMain(TAB_INDEX_My);
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		initActionBar(0);

		layout = (FrameLayout) findViewById(R.id.layout_main_center);

		tabMain = (LinearLayout) findViewById(R.id.main_bottom_tab0);
		tabHui = (LinearLayout) findViewById(R.id.main_bottom_tab1);
		tabShop = (LinearLayout) findViewById(R.id.main_bottom_tab2);
		tabMy = (LinearLayout) findViewById(R.id.main_bottom_tab3);

		imgMain = (ImageView) findViewById(R.id.img_0);
		imgHui = (ImageView) findViewById(R.id.img_1);
		imgShop = (ImageView) findViewById(R.id.img_2);
		imgMy = (ImageView) findViewById(R.id.img_3);

		tvMain = (TextView) findViewById(R.id.tv_0);
		tvHui = (TextView) findViewById(R.id.tv_1);
		tvShop = (TextView) findViewById(R.id.tv_2);
		tvMy = (TextView) findViewById(R.id.tv_3);
	}

	private void initListener() {
		tabHui.setOnClickListener(this);
		tabMain.setOnClickListener(this);
		tabShop.setOnClickListener(this);
		tabMy.setOnClickListener(this);
	}

	@Override
	public void switchImage(int position) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void backClick(View v) {

	}

	@Override
	public void onLeftClick() {
		// The city picker only works while the home tab is shown; initActionBar hides the left
		// button on the other tabs.
		if (TabIndex == TAB_INDEX_Main) {
			try {
				// The cached value must be a JSON object with an "array" of city objects. If it is
				// missing or malformed, the parse or arr.length() throws and the catch shows the
				// no-cities toast.
				String jsonCity = SP.getStringSP(mContext, "SSM", "city_list", "");
				JSONArray arr = new JSONObject(jsonCity).optJSONArray("array");
				List<CityChooseEntity> listC = new ArrayList<CityChooseEntity>();
				// The first entry, with id "0", is the currently located city behind the
				// CITY_START prefix. One entry per cached city follows it.
				listC.add(new CityChooseEntity("0", CITY_START + SendNewLocatServ.getLocationCity(mContext)));
				for (int i = 0; i < arr.length(); i++) {
					listC.add(new CityChooseEntity(((JSONObject) arr.get(i))));
				}
				if (listC.size() > 0) {
					showCityPop(listC);
				} else {
					toastShort("暂无开放的城市", true);
				}
			} catch (Exception e) {
				toastShort("暂无开放的城市", true);
			}
		}
	}

	PopupWindow cityPop;

	private void showCityPop(final List<CityChooseEntity> list) {
		final View cityView = getLayoutInflater().inflate(R.layout.pop_city_choose, null);
		// The popup window is built once and reused; only its content view and list adapter are
		// replaced on each call.
		if (cityPop == null) {
			cityPop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			cityPop.setBackgroundDrawable(new BitmapDrawable());
			cityPop.setFocusable(true);
			cityPop.setOutsideTouchable(true);
			cityPop.setAnimationStyle(R.style.AnimTop);
		}
		CityAdapter cAdapter = new CityAdapter(mContext, list);
		ListView lv = (ListView) cityView.findViewById(R.id.cityLv);
		lv.setAdapter(cAdapter);

		// Tapping the popup content outside the list rows closes the popup.
		cityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityPop.isShowing())
					cityPop.dismiss();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent("action_update_city");
				sendBroadcast(intent);
				// Removing the prefix turns the first entry, CITY_START followed by a name, back
				// into the bare name. Choosing it or any cached city therefore stores a plain city
				// name.
				String cityName = list.get(position).getName().replace(CITY_START, "");
				Globle.CURRENT_LOC_CITY = cityName;
				setLeftText(cityName);
				// Marks that the user picked a city by hand; onDestroy clears the flag and resets
				// CURRENT_LOC_CITY to the located city.
				Globle.isChooseCity = true;
				cityPop.dismiss();
				cityView.clearAnimation();
			}
		});

		cityPop.setContentView(cityView);
		cityPop.showAsDropDown(mActionBar);
	}

	@Override
	public void onRightClick() {
		if (TabIndex == TAB_INDEX_Main) {
			Intent goSearchAct = new Intent(mContext, SearchWorksAct.class);
			startActivity(goSearchAct);
		}
	}

	@Override
	public void confRsult(Message msg) {

	}

	BroadcastReceiver logoutBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// LOGOUT returns to the home tab. A city update relabels the left button only while
			// the home tab is shown.
			if (intent.getAction().equals("LOGOUT")) {
				clickMain(TAB_INDEX_Main);
			} else if (intent.getAction().equals("action_update_city")) {
				if (TabIndex == TAB_INDEX_Main) {
					setLeftText(SendNewLocatServ.getLocationCity(mContext));
				}
			}
		}
	};

	private ImageView imgMain, imgHui, imgShop, imgMy;
	private TextView tvMain, tvHui, tvShop, tvMy;

	/**
	 * Sets all four tabs to their normal icon and gray text; clickMain then highlights the chosen
	 * one, so only that tab ends up highlighted.
	 */
	private void tabBtnUpadata() {
		imgMain.setImageResource(R.drawable.main_i_n);
		tvMain.setTextColor(getResources().getColor(R.color.gray));

		imgHui.setImageResource(R.drawable.main_te_mai_n);
		tvHui.setTextColor(getResources().getColor(R.color.gray));

		imgShop.setImageResource(R.drawable.main_shop_n);
		tvShop.setTextColor(getResources().getColor(R.color.gray));

		imgMy.setImageResource(R.drawable.main_my_n);
		tvMy.setTextColor(getResources().getColor(R.color.gray));
	}

	// Index >>
	// 0=首页,1=特卖会,2=店铺,3=我的,若切换至相同的则无效,例如现在在第一页,还是切换到第一页 clickMain(0) 就无效 !
	private void clickMain(int Index) {
		// Choosing the tab already shown returns without changes, so no fragment is recreated.
		if (Index != TabIndex) {
			TabIndex = Index;
			tabBtnUpadata();
			if (Index == TAB_INDEX_Main) {
				setLeftText(SendNewLocatServ.getLocationCity(mContext));
				imgMain.setImageResource(R.drawable.main_i_p);
				tvMain.setTextColor(getResources().getColor(R.color.Shen_FenSe));
				FragmentTransaction ft = fm.beginTransaction();
				// commitAllowingStateLoss lets the LOGOUT broadcast switch back to home even after
				// the activity state has been saved, where commit would throw.
				ft.replace(R.id.layout_main_center, new MainFragment()).commitAllowingStateLoss();
			} else if (Index == TAB_INDEX_Hui) {
				imgHui.setImageResource(R.drawable.main_te_mai_p);
				tvHui.setTextColor(getResources().getColor(R.color.Shen_FenSe));
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.layout_main_center, new TeMaiHuiListfragment()).commit();
			} else if (Index == TAB_INDEX_Shop) {
				imgShop.setImageResource(R.drawable.main_shop_p);
				tvShop.setTextColor(getResources().getColor(R.color.Shen_FenSe));
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.layout_main_center, new StoreShopFragment()).commit();
			} else if (Index == TAB_INDEX_My) {
				imgMy.setImageResource(R.drawable.main_my_p);
				tvMy.setTextColor(getResources().getColor(R.color.Shen_FenSe));
				FragmentTransaction ft = fm.beginTransaction();
				// utype stays 0 when no user is stored, so a user without stored info gets
				// MyUserInfoFrt.
				int utype = 0;
				if (Globle.getInstance().getUserInfo() != null) {
					utype = Globle.getInstance().getUserInfo().getUtype();
					// For a stored user, LoginActivity.startLogin is called with the saved account
					// and MD5 password from LoginMobPwdEntity before the fragment is chosen.
					LoginActivity.startLogin(mContext, LoginMobPwdEntity.getMobPwdEntity(mContext).getAcc(), LoginMobPwdEntity.getMobPwdEntity(mContext).getMd5pwd(), null);
				}

				// 1 shows MyTeacherFrgmt and 2 shows MyShopInfoFrt. Any other value replaces
				// nothing, so the previous fragment stays under the highlighted my tab.
				switch (utype) {
				case 0:
					ft.replace(R.id.layout_main_center, new MyUserInfoFrt()).commit();
					break;
				case 1:
					ft.replace(R.id.layout_main_center, new MyTeacherFrgmt()).commit();
					break;
				case 2:
					ft.replace(R.id.layout_main_center, new MyShopInfoFrt()).commit();
					break;
				default:
					break;
				}
			}

			// The action bar is reconfigured after the fragment swap; the my tab hides it
			// altogether.
			initActionBar(Index);

		}
	}

	private void initActionBar(int Index) {
		if (Index == TAB_INDEX_Main) {
			setActionVisibility(View.VISIBLE);
			setActionBGDraw(R.drawable.actionbar);
			setTitleMSG("首页");
			setLeftText(SendNewLocatServ.getLocationCity(mContext));
			setRightDarw(R.drawable.h1_icon);
		} else if (Index == TAB_INDEX_Hui) {
			setActionVisibility(View.VISIBLE);
			setActionBGDraw(R.drawable.actionbar);
			setTitleMSG("特卖汇");
			setLeftInVisibile();
			setRightInVisibile();
		} else if (Index == TAB_INDEX_Shop) {
			setActionVisibility(View.VISIBLE);
			setActionBGDraw(R.drawable.actionbar);
			setTitleMSG("品牌店");
			setLeftInVisibile();
			setRightInVisibile();
		} else if (Index == TAB_INDEX_My) {
			setActionVisibility(View.GONE);
		}
	}

	/** 0=首页,1=特卖会,2=商城,3=我的 */
	public int TabIndex = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Globle.isChooseCity = false;
		// Restores the shared city to the located one, so a manual choice does not outlive this
		// activity.
		Globle.CURRENT_LOC_CITY = SendNewLocatServ.getLocationCity(mContext);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(logoutBR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it goes through the two-press exit check instead of closing at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long exitTime = 0;

	public void exit() {
		// A second press within 2000 ms finishes the activity. For example, a press at 10000 ms
		// stores the time; a press at 11500 ms (1500 apart) finishes, but one at 12500 ms (2500
		// apart) shows the tip again. exitTime starts at 0, so the first press always shows the
		// tip.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), R.string.main_exit_tips, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Adapter for the city popup list; each row shows the entity's name in tv_city.
	 */
	class CityAdapter extends MyAdapter<CityChooseEntity> {

		public CityAdapter(Context context, List<CityChooseEntity> list) {
			super(context, list);
		}

		@Override
		public int getContentView() {
			return R.layout.item_city_choose;
		}

		@Override
		public void onInitView(View view, int position) {
			TextView tvCity = (TextView) get(view, R.id.tv_city);
			CityChooseEntity e = getList().get(position);
			tvCity.setText(e.getName() + "");
		}
	}
}

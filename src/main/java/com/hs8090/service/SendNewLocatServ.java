/*
 * Keeps the device location fresh and reports it to the server for the logged-in user. The service
 * registers with TencentLocationManager in onCreate and unregisters in onDestroy. Each fix arrives
 * in onLocationChanged. The fix is converted, written to the "SSM_user_location" preferences
 * unless a city was chosen by hand, and then posted on a new thread by updataLoc. The static
 * helpers read those same preference keys back, so other code can get the last stored coordinates
 * and city without touching the service.
 */
package com.hs8090.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.utils.Gps;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.PositionUtil;
import com.hs8090.utils.SP;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendNewLocatServ extends Service implements TencentLocationListener{

	private final static String TAG = "com.hs8090.service.SendNewLocatServ";

	/**
	 * Built in onCreate and kept only so the same listener can be registered; the manager is kept
	 * so onDestroy can call removeUpdates on it.
	 */
	TencentLocationRequest request;
	TencentLocationManager locationManager;
	/**
	 * Passed to setAllowCache, so with false the request asks for fresh fixes only.
	 */
	private final static boolean		isText = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		locationManager = TencentLocationManager.getInstance(getApplicationContext());

		request = TencentLocationRequest.create();
		// The interval is in milliseconds: 10*1000 = 10000, one update request every 10 seconds.
		request.setInterval(10*1000);
		request.setRequestLevel(4);// 定位级别
		request.setAllowCache(isText);

		// 注册位置监听器
		int error = locationManager.requestLocationUpdates(request, this);
		switch (error) {
		case 0:
			Log.w(TAG, "注册成功 ");
			break;
		case 1:
			Log.w(TAG, "设备缺少使用腾讯定位SDK需要的基本条件");
			break;
		case 2:
			Log.w(TAG, "配置的 key 不正确");
			break;
		default:
			break;
		};


	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and the
		// recreated service registers the listener again in onCreate.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering stops onLocationChanged from being called on a destroyed service.
		locationManager.removeUpdates(this);
	}
	
	

	// -------------------------------------定位--------------------------------------------
	public static void saveLocation(Context ctx, float lat, float lng, String city){
		SP.putFloatSP(ctx, "SSM_user_location", "lat", lat);
		SP.putFloatSP(ctx, "SSM_user_location", "lng", lng);
		SP.putSP(ctx, "SSM_user_location", "city", city);
	}

	/**
	 * A city chosen by hand (Globle.isChooseCity) wins over the stored one. The default "北京" is
	 * returned only when no city is stored or the read throws. A stored empty city, saved when a
	 * fix had no city, comes back as "".
	 */
	public static String getLocationCity(Context ctx){
		String city = "北京";
		if(Globle.isChooseCity){
			city = Globle.CURRENT_LOC_CITY;
		}else{
			try {
				city = SP.getStringSP(ctx, "SSM_user_location", "city", city);
			} catch (Exception e) {}
		}
		return city;
	}

	/**
	 * Returns 0 when nothing is stored or the read throws, so callers cannot tell "no fix yet"
	 * from a real 0.
	 */
	public static float getLocLat(Context ctx){
		float lat = 0;
		try {
			lat = SP.getFloatSP(ctx, "SSM_user_location", "lat", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lat;
	}

	public static float getLocLng(Context ctx){
		float lng = 0;
		try {
			lng = SP.getFloatSP(ctx, "SSM_user_location", "lng", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lng;
	}

	/**
	 * The float is turned into text by concatenation, e.g. 39.9f gives "39.9". With nothing stored
	 * the read returns 0, so the result is "0.0"; the literal "0" is returned only when the read
	 * throws.
	 */
	public static String getStrLocLat(Context ctx){
		String lat ="0";
		try {
			lat = SP.getFloatSP(ctx, "SSM_user_location", "lat", 0) + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lat;
	}

	public static String getStrLocLng(Context ctx){
		String lng = "0";
		try {
			lng = SP.getFloatSP(ctx, "SSM_user_location", "lng", 0)+"";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lng;
	}

	/**
	 * Loops until an exception is thrown, because the catch sits outside the while. params and j
	 * are reused, so each pass overwrites the same keys before posting.
	 */
	Runnable LocatRin = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				while (true) {

					// uid falls back to "0" when there is no user, or the id is empty or already
					// "0".
					if(Globle.getInstance().getUserInfo() != null 
							&& !"".equals(Globle.getInstance().getUserInfo().getId())
							&&  !"0".equals(Globle.getInstance().getUserInfo().getId())){
						j.put("uid", Globle.getInstance().getUserInfo().getId());
					}else {
						j.put("uid", "0");
					}

					j.put("lat", Globle.getInstance().getUserInfo().getLat());
					j.put("lng", Globle.getInstance().getUserInfo().getLng());
					

					// With no network the post is skipped for this pass, and the loop just sleeps
					// until the next one.
					if(BaseActivity.isNetworkAvai(getApplicationContext()) &&  Globle.getInstance().getUserInfo() != null){
						params.put("pms", j.toString());
						Log.v(TAG, "定位更新can shu = " + j.toString());
						HttpConnectionUtil.httpConnect(HttpUrls.location_up(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

							@Override
							public void execute(String result) {
								Log.v(TAG, "定位更新  = " + result);
							}
						}, new HttpLoadingCallback() {

							@Override
							public void loading(int status) {
							}
						});

					}
					// 1000 * 60 * 10 = 600000 ms, so one report every ten minutes.
					Thread.sleep(1000 * 60 * 10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		// A null location is ignored; the error code and reason are not checked.
		if (location != null) {
			
			// The raw fix (logged as gcj02) goes through PositionUtil.gcj_To_Gps84, and only the
			// converted lat/lon are stored and uploaded.
			Gps gps = PositionUtil.gcj_To_Gps84(location.getLatitude(),
					location.getLongitude());
			double lat = gps.getWgLat();
			double lng = gps.getWgLon();
			Log.e(TAG, "定位gcj02   lat = " + location.getLatitude());
			Log.e(TAG, "定位gcj02   lng = " + location.getLongitude());
			Log.e(TAG, "定位更新参数lat = " + lat);
			Log.e(TAG, "定位更新参数lng = " + lng);
			Log.e(TAG, "定位更新参数city = " + location.getCity());

			// When the user picked a city by hand, neither the coordinates nor the city are
			// stored. updataLoc then posts whatever coordinates were saved earlier.
			if(!Globle.isChooseCity){
				if(location.getCity() != null){
					// The trailing "市" is stripped, e.g. "北京市" becomes "北京". The broadcast tells
					// listeners the stored city may have changed.
					saveLocation(getApplicationContext(), (float)lat, (float)lng, location.getCity().replace("市", ""));
					Intent intent = new Intent("action_update_city");
					sendBroadcast(intent);
				}else {
					// No broadcast here, and the city is stored as "", so getLocationCity will
					// return "" until a fix with a city arrives.
					saveLocation(getApplicationContext(), (float)lat, (float)lng, "");
				}

			}

			if(Globle.getInstance().getUserInfo() != null){
				// A new thread is started for every fix, which can be one every 10 seconds.
				new Thread(updataLoc).start();
			}

		}

	}

	/**
	 * Posts the coordinates read back from preferences, not those of the fix. This is why
	 * onLocationChanged saves before starting this runnable.
	 */
	Runnable updataLoc = new Runnable() {

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			JSONObject j = new JSONObject();
			try {
				if(Globle.getInstance().getUserInfo() != null 
						&& !"".equals(Globle.getInstance().getUserInfo().getId())){
					j.put("uid", Globle.getInstance().getUserInfo().getId());
				}else {
					j.put("uid", "0");
				}

				j.put("lat", SendNewLocatServ.getLocLat(getApplicationContext()));
				j.put("lng", SendNewLocatServ.getLocLng(getApplicationContext()));

				// Posting needs both network and a user; otherwise this fix is not reported, and
				// nothing is queued for later.
				if(BaseActivity.isNetworkAvai(getApplicationContext()) &&  Globle.getInstance().getUserInfo() != null){
					params.put("pms", j.toString());
					Log.v(TAG, "定位更新参数 = " + j.toString());
					HttpConnectionUtil.httpConnect(HttpUrls.location_up(), params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {

						@Override
						public void execute(String result) {
							Log.v(TAG, "定位更新响应  = " + result);
						}
					}, new HttpLoadingCallback() {

						@Override
						public void loading(int status) {
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};

	/**
	 * Status changes from the location SDK are ignored.
	 */
	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

}

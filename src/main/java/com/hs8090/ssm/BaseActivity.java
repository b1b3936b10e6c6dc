/*
 * Serves as the shared base for the app's screens: a single loading spinner, toasts, network and
 * location checks, custom confirm dialogs, and handling of login, update and logout broadcasts.
 * Dialog buttons post message codes to confimHandler, which first passes every message to the
 * subclass's confRsult and then acts on GO_LOGIN, 90 and LOGOUT_BASE itself. onCreate registers
 * tipsLoginReceiver and onDestroy unregisters it, so every live screen hears each broadcast. The
 * static loadingDialog and LoginActivity.displayLoginAct are shared by all instances. Subclasses
 * must call initData themselves before they use globle, uplodClient or spu.
 */
package com.hs8090.ssm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.ui.LoginActivity;
import com.hs8090.utils.DownLoadApkReceiver;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HttpUrls;
import com.hs8090.utils.SP;
import com.hs8090.utils.SharePreferenceUtil;
import com.hs8090.utils.WiFiInfoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply backClick, switchImage and confRsult; the upload-listener callback result has
 * an empty default here.
 */
public abstract class BaseActivity extends FragmentActivity implements HSUplodClient.HSUploadClientListener {
  
    /**
     * Stays null until initData builds it with the preference name "kouxin".
     */
    public SharePreferenceUtil spu = null;
    
    /**
     * Stays null until initData creates it with this activity as the constructor argument.
     */
    public HSUplodClient uplodClient = null;
    private static final String TAGS = "com.hs8090.ssm.BaseActivity";
    /**
     * Message code that confimDialog_login's enter button always sends; confimHandler turns it
     * into an "action_login" broadcast.
     */
    public static final int GO_LOGIN = 99999;// 去登录
    /**
     * Message code that makes confimHandler start LoginActivity with NEW_TASK and CLEAR_TOP; the
     * logout dialog uses it for both buttons.
     */
    public static final int LOGOUT_BASE =987; //退出登录 下线
    public static final int NO_LOGIN = 0;// 不登录
    /**
     * Static, so every instance shares one reference: loading() in one screen replaces the dialog
     * that any other screen showed.
     */
    public static ProgressDialog loadingDialog = null;
    /**
     * Assigned in initData by casting getApplication(), so the application class must be Globle.
     */
    public Globle globle;
	public static final String TAG = "BASE_ACTIVITY_LocationListener";//打印
    public abstract void backClick(View v);
    
    public abstract void switchImage(int flag);

    /**
     * Receives every message posted to confimHandler, including GO_LOGIN, 90 and LOGOUT_BASE,
     * before the base class acts on them.
     */
    public abstract void confRsult(Message msg);

 
    /**
     * Codes 1 and 2 get the same response: close the spinner and show a long, centred
     * network-failure toast. Other codes are ignored. Any exception from dismissing or toasting is
     * swallowed.
     */
    public Handler netMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            int flag = msg.what;
            switch (flag) {
            case 1:
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }

                    toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
                } catch (Exception e) {

                }
                break;
            case 2:
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog.cancel();
                    }
                    toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
                } catch (Exception e) {

                }
                break;
            }
        }
    };


 

    /**
     * Driven through loadingShow. Code 7 opens the spinner, 8 only dismisses it, 9 shows a short
     * network toast, and any other code dismisses and cancels it. For example, loadingShow(7)
     * posts 7, and this handler then runs loading() on its own looper.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 7:

                loading();

                break;
            case 8:

                if (loadingDialog != null) {

                    loadingDialog.dismiss();

                }

                break;
            case 9:
                toast("您的网络不给力噢...", Toast.LENGTH_SHORT, true);
                break;

            default:

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                break;
            }
        }
    };
    /**
     * Closes any earlier spinner first, so the static field never loses track of one that is still
     * showing. The new dialog cannot be cancelled, so the back key will not close it; it must be
     * closed through hideProgress or loadHandler.
     */
    public void loading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog.cancel();
            }
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setTitle("");
            loadingDialog.setMessage("请稍后");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception e) {

        }

    }
    /**
     * Acts only while the dialog is showing. The reference is kept, not set to null, so a later
     * loading() will dismiss it again harmlessly.
     */
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
        }
    }

    /**
     * Posts the code instead of calling loading() directly, so that work from other threads runs
     * on the thread whose looper loadHandler was bound to when the activity was constructed.
     */
    public void loadingShow(int type) {
        loadHandler.sendEmptyMessage(type);
    }
    
	/**
	 * Returns true as soon as any network reports CONNECTED. A null array, or no connected entry,
	 * gives false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager mgrConn = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo[] info = mgrConn.getAllNetworkInfo();  
	      if (info != null) {  
	          for (int i = 0; i < info.length; i++) {  
	              if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
	                  return true;  
	              }  
	          }  
	      }  
	     return false;
	}
	
	/**
	 * Same check as isNetworkAvailable, but static and taking a Context, for callers that hold no
	 * activity.
	 */
	public static boolean isNetworkAvai(Context ctx) {
		ConnectivityManager mgrConn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo[] info = mgrConn.getAllNetworkInfo();  
	      if (info != null) {  
	          for (int i = 0; i < info.length; i++) {  
	              if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
	                  return true;  
	              }  
	          }  
	      }  
	     return false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three actions handled by tipsLoginReceiver.
        IntentFilter intentFilter = new IntentFilter("action_login");
        intentFilter.addAction("action_update_app");
        intentFilter.addAction("action_logout");
        // Only the app's own broadcasts may log the user out or offer an update.
        registerAppReceiver(tipsLoginReceiver, intentFilter);
    }

    /**
     * Registers receiver for the app's own broadcasts only: from API 33 it is not exported, and
     * before that a sender needs the manifest's signature permission, which only the app holds.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so subclasses must keep calling
        // super.onCreate.
        unregisterReceiver(tipsLoginReceiver);
    
    }
   
    /**
     * Not called from onCreate; each subclass must call it before it touches globle, uplodClient
     * or spu.
     */
    protected void initData() {
        globle = (Globle)getApplication();
        uplodClient = new HSUplodClient(this);
        spu = new SharePreferenceUtil(getApplicationContext(),"kouxin");
    }

    /**
     * 检查是否已经登录
     * 
     * @return
     */
    public boolean checkLogin() {
        // Logged in means user info exists and its id is not empty. Unlike isLogin, an id of "0"
        // counts as logged in here.
        if (Globle.getInstance().getUserInfo() != null && !Globle.getInstance().getUserInfo().getId().equals("")) {// 登陆
            return true;
        }
        return false;
    }

    
    
    /***
     * 吐司
     *
     * @param cont 内容
     * @param time 时间
     * @param isCenter 是否局中显示
     */
    public void toast(String cont, int time, boolean isCenter) {
        try {
            // Uses the application context, so the toast does not depend on this window. Failures
            // are swallowed, so a toast that cannot be made simply does not appear.
            Toast t = Toast.makeText(this.getApplicationContext(), cont, time);
            if (isCenter) {
                t.setGravity(Gravity.CENTER, 0, 0);
            }
            t.show();
        } catch (Exception e) {
        }

    }

    /***
     * 吐司
     *
     * @param cont 内容
     * @param time 时间
     * @param isCenter 是否局中显示
     */
    public void toast(int cont, int time, boolean isCenter) {
        try {
            // Here cont is a string resource id, not text.
            Toast t = Toast.makeText(this.getApplicationContext(), cont, time);
            if (isCenter) {
                t.setGravity(Gravity.CENTER, 0, 0);
            }
            t.show();
        } catch (Exception e) {

        }
    }

    /**
     * Empty by default; subclasses override it to receive upload results.
     */
    @Override
    public void result(int what, String result) {
    }

    /**
     * 打开网络设置
     *
     * @param context 当前Activity
     */
    public void openNetDialog(final Context context) {
        // The context must be an Activity, because the cancel button casts it in order to finish
        // it. The confirm button only opens wireless settings and leaves the screen open.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        AlertDialog alertDialog = alert.setTitle("温馨提示").setMessage("亲！您的网络连接未打开哦")
                .setPositiveButton("前往打开", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        ((Activity) context).finish();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 打开定位设置
     *
     * @param context 当前Activity
     */
    public void openGPSDialog(final Context context) {
        // Confirming goes through openGPS, with its settings fallback. Cancelling only closes the
        // dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        AlertDialog alertDialog = alert.setTitle("温馨提示").setMessage("亲！打开GPS获得更好体验")
                .setPositiveButton("前往打开", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        openGPS();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                    }
                }).create();
        alertDialog.show();
    }
    
    
	/**
	 * 打开日期
	 * 
	 * @param dateListener
	 *            监听器
	 * 
	 */
	public void openDateDialog(DatePickerDialog.OnDateSetListener dateListener,
			int year, int month, int day) {
		// The arguments go straight to DatePickerDialog, whose month is zero-based (0 to 11), so
		// callers must pass the month in that form.
		new DatePickerDialog(this, dateListener, year, month, day).show();
	}
    
    
    
	/***
	 * 判断是否有开定位服务
	 * 
	 * @param context
	 * @return
	 */
	public static final boolean isOPenGPS(Context context) {

		// Returns true when either the GPS or the network provider is enabled, not only GPS.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


		if (gps || network) {
			return true;
		}

		return false;
	}
    
	/**
	 * Only logs status and fixes. getLocation_TWO registers it to keep providers active and
	 * removes it before returning.
	 */
	private LocationListener locationListener = new LocationListener() {  
	    // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数  
	    @Override  
	    public void onStatusChanged(String provider, int status, Bundle extras) {  
	        switch(status) {  
	        case LocationProvider.AVAILABLE:  
	            Log.i(TAG, "当前GPS状态为可见状态");  
	            break;  
	        case LocationProvider.OUT_OF_SERVICE:  
	            Log.i(TAG, "当前GPS状态为服务区外状态");  
	            break;  
	        case LocationProvider.TEMPORARILY_UNAVAILABLE:  
	            Log.i(TAG, "当前GPS状态为暂停服务状态");  
	            break;  
	        }  
	    }  

		@Override
		public void onProviderEnabled(String provider) {
		}
	 
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.i(TAG, "时间：" + location.getTime());  
            Log.i(TAG, "经度：" + location.getLongitude());  
            Log.i(TAG, "纬度：" + location.getLatitude());  
            Log.i(TAG, "海拔：" + location.getAltitude());
		} 
	};      

		
		
		
	/**
	 * Runs up to couint rounds. Each round reads the last known GPS fix, falls back to the network
	 * fix if that is null, and tries the WiFi location if both are missing. On the main thread
	 * only one round runs, so a WiFi fix from that round is what is returned. Elsewhere, each
	 * round ends with a one-second sleep: couint 3 with no fix takes about three seconds. With
	 * couint 0 the loop is skipped and null is returned. requestLocationUpdates needs location
	 * permission and a Looper on the calling thread.
	 */
	public Location getLocation_TWO(Context context,int couint) {
	
		HashMap<String, Object> rs = new HashMap<String, Object>();
	    LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	    Location location = null;
	    
	    boolean gpsflag = false;
	    boolean networkflag = false;
	    
	    gpsflag = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    networkflag = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    
	    int count = 0;
	    while(count < couint) {
	        if(gpsflag) {
	            // The GPS read comes first, so a GPS fix always wins over network and WiFi in the
	            // same round.
	            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            //注册监听函数 
	            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener); 
	        }
	       
	
	        if(location == null && networkflag) {
	            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener); 
	        }
	        
	        if(location != null) {
	            break;
	        } else {
	            //重新换另一个定位方法
	            WiFiInfoManager wifiInfoManager = new WiFiInfoManager(context);
	            location = wifiInfoManager.getWIFILocation(wifiInfoManager.getWifiInfo());
	        }

	        count ++ ;
	        // The main thread must not sleep: it would freeze the screen and hold back the updates.
	        if (Looper.myLooper() == Looper.getMainLooper()) {
	            break;
	        }
	        
	        try {
	            Thread.sleep(1000);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	        
	    }
	    
	    if(location == null) {
	    	rs.put("flag", "1");
	    }
	    // Removes every registration made in the loop, whichever provider it was for, so no
	    // updates reach the listener after the method returns.
	    locationManager.removeUpdates(locationListener);
	    
	    return location;
	}
	
	
	
	
	
	// 先取GPS位置，取不到再取网络位置
    public static Location getLocation(Context mContext) {
        // Reads only cached fixes and requests no updates, so it returns null when neither
        // provider has a last known location.
        LocationManager locMan;
        Location loc = null;
    
        locMan = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        loc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (null == loc) {
            //取得GPS数据出错
            loc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        Log.i(TAG, "---location:"+loc);
        return loc;
    }
    
    
    //GPS轉化成具體地址
    public String locationGetRedress(Location mLocation){
        StringBuilder builder = new StringBuilder();
        //緯度
        builder.append("北纬："+mLocation.getLatitude()).append("\n");
        //經度
        builder.append("东经："+mLocation.getLongitude()).append("\n");
        try {
            Geocoder coder = new Geocoder(this);
            List<Address> list = coder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 3);
            if (list.size() > 0) {
                Address address = list.get(0);
                //所有地址
                builder.append(address.getAddressLine(0)).append("\n");
                //城市
                builder.append(address.getLocality()).append("\n");
                //郵編
                builder.append(address.getPostalCode()).append("\n");
                //國家
                builder.append(address.getCountryName());
            }
        } catch (IOException e) { 
            e.printStackTrace();
        }
        return builder.toString();
    }
    
    
	
	
    /**
     * h单双选择对话框
     * 
     * @param contxt Activity
     * @param enterText 确定
     * @param cancelText 取消
     * @param title 提示
     * @param cont 内容
     * @param what 执行状态
     */
    public void confimDialog(final Context contxt, String enterText, String cancelText,
            String title, String cont, final int what) {
        // Uses the dialog_1 layout. Enter posts what to confimHandler; cancel only closes the
        // dialog and posts nothing. Adding "" to the text turns a null title or content into the
        // text "null" instead of failing.
        final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
        View layout = this.getLayoutInflater().inflate(R.layout.dialog_1, null);
        dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        TextView txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
        TextView tv_title = (TextView) layout.findViewById(R.id.txt_title);
        txt_cont.setText(cont + "");
        tv_title.setText(title + "");
        Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
        btn_enter.setText(enterText);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimHandler.sendEmptyMessage(what);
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
    
    
    
    /**
     * h单双选择对话框
     * 
     * @param contxt Activity
     * @param enterText 确定
     * @param cancelText 取消
     * @param title 提示
     * @param cont 内容
     * @param what_ok 确定状态
     * @param what_cancel 取消时执行状态
     */
    public void confimDialog_login(final Context contxt, String enterText, String cancelText,
            String title, String cont, final int what_ok, final int what_cancel) {
        // Whatever codes are passed, enter always posts GO_LOGIN, so confimHandler raises the
        // login broadcast. Cancel posts what_cancel. The title goes to the dialog's own title
        // rather than the layout's title view.
        final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
        View layout = this.getLayoutInflater().inflate(R.layout.dialog_1, null);
        dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        TextView txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
        txt_cont.setText(cont);
        dialog.setTitle(title);
        Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
        btn_enter.setText(enterText);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimHandler.sendEmptyMessage(GO_LOGIN);
                dialog.dismiss();
            }
        });

        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelText);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimHandler.sendEmptyMessage(what_cancel);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    
    /**
     * 输入框dialog
     * 
     * @param contxt
     *            Activity
     * @param ente_what
     *            确定时执行状态
     * @param cancel_what
     *            取消时执行状态
     */
    public void confimDialogEdit(final Context contxt, String enterText,
            String cancelText, final int ente_what,
            final int cancel_what) {
        // Enter closes the dialog only when the field is non-empty, and sends the typed text as
        // msg.obj with ente_what. Text made only of spaces passes, because it is not trimmed.
        // Empty input keeps the dialog open and shows a toast.
        final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
        View layout = this.getLayoutInflater().inflate(R.layout.dialog_2, null);
        dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        final EditText et = (EditText) layout.findViewById(R.id.et_shopId_input);
        Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
        btn_enter.setText(enterText);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et.getText().toString().equals("")) {
                    confimHandler.obtainMessage(ente_what,
                            et.getText().toString()).sendToTarget();
                    dialog.dismiss();
                } else {
                    toast("请输入店铺id", Toast.LENGTH_LONG, true);
                }
            }
        });

        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelText);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimHandler.sendEmptyMessage(cancel_what);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    
    /**
     * h单双选择对话框
     * 
     * @param contxt
     *            Activity
     * @param enterText
     *            确定
     * @param cancelText
     *            取消
     * @param title
     *            提示
     * @param cont
     *            内容
     * @param what_Left
     *            左按钮执行状态
     * @param what_Right
     *            右按钮执行状态
     */
    public void confimDialog2Btn(final Context contxt, String enterText, String cancelText, String title, String cont,
            final int what_Left, final int what_Right) {
        // Both buttons post their own code before closing. The logout flow passes LOGOUT_BASE for
        // both, so either button leads to the login screen.
        final Dialog dialog = new Dialog(contxt, R.style.MyDialog);
        View layout = this.getLayoutInflater().inflate(R.layout.dialog_1, null);
        dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        TextView txt_cont = (TextView) layout.findViewById(R.id.txt_cont);
        txt_cont.setText(cont);
        dialog.setTitle(title);
        Button btn_enter = (Button) layout.findViewById(R.id.btn_enter);
        btn_enter.setText(enterText);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimHandler.sendEmptyMessage(what_Left);
                dialog.dismiss();
            }
        });

        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelText);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimHandler.sendEmptyMessage(what_Right);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lives on the activity's thread, so dialog clicks and confRsult run there. Built-in handling
     * runs after confRsult for each code.
     */
    public Handler confimHandler = new Handler() {
        public void handleMessage(Message msg) {
            confRsult(msg);
            if(msg.what == GO_LOGIN) {
            	// Skips the broadcast while the login screen is marked as shown. setPackage below
            	// keeps the broadcast inside this app.
            	if(!LoginActivity.displayLoginAct){
                    Intent ii = new Intent("action_login");
                    ii.setPackage(getPackageName());
                        sendBroadcast(ii);
                }
            } else if(msg.what == 90){
				Log.v(TAG, "开始下载baseActivity");
            	// 90 is the code the update dialog in tipsLoginReceiver uses for its download
            	// button.
            	DownLoadApkReceiver.startRequest(BaseActivity.this, HttpUrls.app_download_url());
            }else if(msg.what == LOGOUT_BASE){
				// NEW_TASK with CLEAR_TOP lets the login screen start from this context and clears
				// activities above an existing LoginActivity in its task.
				Intent goLoginAct = new Intent(BaseActivity.this,
						LoginActivity. class);
				goLoginAct
				    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BaseActivity.this.startActivity(goLoginAct);
            }
        };
    };
    
    	/**
    	 *	判断是否登陆	
    	 */
    	public static boolean isLogin() {
            // Stricter than checkLogin: an id of "0" also counts as not logged in. Static, so
            // callers need no activity.
            if (Globle.getInstance().getUserInfo() != null && !Globle.getInstance().getUserInfo().getId().equals("")&& !Globle.getInstance().getUserInfo().getId().equals("0")) {// 登陆
                return true;
            }
            return false;
    	}
    	
    	
    	
    	/**
    	 * 打开定位设置
    	 */
    	public void openGPS() {
    		// If no activity handles the location settings action, it retries with the general
    		// settings screen. A second failure is ignored, so the call never throws.
    		Intent intent = new Intent();
    		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		try {
    			startActivity(intent);
    		} catch (ActivityNotFoundException ex) {
    			// 捕获异常,当打开定位设置页面不成功，
    			// 则打开系统设置的页面
    			intent.setAction(Settings.ACTION_SETTINGS);
    			try {
    				startActivity(intent);
    			} catch (Exception localException) {
    			}
    		}
    	}
    
    	/**
     * 去登陆
     */
    public void goLogin() {
        // Starts LoginActivity as a plain launch. tipsLoginReceiver sets displayLoginAct before
        // calling this.
        Intent goL = new Intent(this, LoginActivity.class);
        Log.d(TAGS, "登陆----------");
        startActivity(goL);
    }
    
    
    
    /***
     * 动态注册的广播
     */
    BroadcastReceiver tipsLoginReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context ctx, Intent intent) {
        	if(intent.getAction().equals("action_login")){
                if(!LoginActivity.displayLoginAct){
               	 LoginActivity.displayLoginAct = true;
               	 goLogin();
                }
            }else if(intent.getAction().equals("action_update_app")){
           	 	// Code 90 on the download button makes confimHandler start the APK download.
           	 	confimDialog(ctx, "下载", "稍后再说", "提示", "有新版本是否更新",90);
            }else if(intent.getAction().equals("action_logout")){
                SP.clearSP(ctx,"SSM_LOGIN");
                Globle.getInstance().setUser(null);
           	 	confimDialog2Btn(ctx, "去登陆", "知道啦", "提示", "您的账号在别处登录啦,请重新登录",LOGOUT_BASE,LOGOUT_BASE);
            }
          
        };
    };
    
    
  
    /**
     * 手机dp、px单位相互转化
     * 
     * @param context
     * @param dp
     * @return
     */
	public int dpToPx(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.0, so 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	public int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, truncated to 33.
		return (int) (pxValue / scale + 0.5f);
	}
	
	
    /**
     * URL字符串转链表
     */
    public List<String> stringToList(String str){
    	// A null or empty string gives an empty list, and text without a comma gives one element.
    	// String.split drops trailing empty pieces, so "a,b," gives [a, b], while ",a" keeps a
    	// leading empty string.
    	List<String> list = new ArrayList<String>();
    	try{
    		if(str != null){
    			if (str.indexOf(",") != -1) {  
    				 String[] imgArr = str.split(",");  
    				 for(int i=0; i<imgArr.length; i++){
    					 list.add(imgArr[i]);
    				 }
    			}else{
        			if(str.length() > 0){
        				list.add(str);
        			}
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return list;
    }
    
    
    /**
     * URL链表转字符串
     */
    public String  listToString(List<String> list){
    	// Appends a comma after each element, then cuts at the last comma, which is always the one
    	// added last. For example, [a, b] becomes "a,b," and then "a,b". A null or empty list
    	// gives "".
    	String imgs = "";
    	try{
    		if(list != null){
    			for(String imgStr : list){
    				imgs += imgStr  +",";
    			}
    		}
    		int  flag = imgs.lastIndexOf(",");
    		if(flag != -1){
    			imgs = imgs.substring(0, flag);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return imgs;
    }
    
	/**
	 * Measures a fixed 648 by 486 rectangle. The identity matrix leaves it at the origin, so top
	 * and left stay 0. On a 1080 by 1920 screen with both flags, deltaX = (1080 - 648) / 2 = 216
	 * and deltaY = (1920 - 486) / 2 = 717. The scale is applied after the translation, so the
	 * offsets become 324 and 1075.5. setImageMatrix only takes effect when the ImageView uses the
	 * MATRIX scale type.
	 */
	public void center(ImageView iv, boolean horizontal, boolean vertical) {
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		Matrix m = new Matrix();
		float w = 648;
		float h = 486;
		RectF rect = new RectF(0, 0, w, h);
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int screenH = screenHeight;
			if (height < screenH) {
				deltaY = (screenH - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenH) {
				deltaY = iv.getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			int screenW = windowManager.getDefaultDisplay().getWidth();
			if (width < screenW) {
				deltaX = (screenW - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenW) {
				deltaX = screenW - rect.right;
			}
		}
        Matrix matrix = new Matrix();
        matrix.postTranslate(deltaX, deltaY);//平移
        matrix.postScale(1.5f, 1.5f);//放大1.5倍
        iv.setImageMatrix(matrix);
	}
	
	
	/**
	 * Checks each listed term against the title, then the content, and stops at the first hit,
	 * showing a toast that names the term. It returns true only when no term appears. Matching
	 * uses case-sensitive indexOf on the entries exactly as written, so Latin letters match only
	 * in the case listed. Both title and cont must be non-null.
	 */
	boolean checkContent(String title,String cont){
    	boolean f = true;
    	String [] arr ={
    			"薄熙来","法轮功","共产党","起义","约炮","上嫖","找小姐","搞基","文爱","做爱","卖身","缓交","按摩","丝足","性保健","卖保险","会所","毛泽东","习近平",
    			"操","屄","滚","强奸","干你","招妓","一夜情","裸聊","饥渴","激情视频","上门服务","你妈","他妈","傻逼","装逼","FUCK","操你","你全家","鸡巴","烂货","卖逼","骚逼","骚货","犯贱","贱货","淫荡","淫妇","强奸你","轮奸你","捅死","插死","干死","弄死","滚你妈","撕烂","干烂","捅烂","全能神",
    			"妓女","卖身女 ","贱B","破鞋","日你","婊子","龟儿子","你女马","屎","咒你","人渣","屁股","屁眼","二逼","黑木耳","万人骑","野种",
    			};
    	
    	for(int i=0;i<arr.length;i++){
    		int flag = title.indexOf(arr[i]);
    		if (flag != -1){
    			Toast.makeText(getApplicationContext(), "抱歉，您发表的标题中含有敏感内容 “"+arr[i]+"“", Toast.LENGTH_LONG).show();
    			return false;
    		}
    		int flag2 = cont.indexOf(arr[i]);
    		if (flag2 != -1){
    			Toast.makeText(getApplicationContext(), "抱歉，您发表的内容中含有敏感内容 “"+arr[i]+"“", Toast.LENGTH_LONG).show();
    			return false;
    		}
    	}
    	
    	return f;
	}
	
	
	
	
	/**
	 * 獲得屏幕寬度
	 */
	public static int getScreen_getWidth(Context ctx) {
		// Pixel width from the resources' display metrics, which follows the current orientation.
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 屏幕宽度
		return width;
	}

	/**
	 * 獲得屏幕高度
	 */
	public static int getScreen_getHight(Context ctx) {
		// Pixel height from the same display metrics; it swaps with the width when the orientation
		// changes.
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int height = dm.heightPixels; // 屏幕高度
		return height;
	}
    
    
}

/*
 * Application subclass that sets up process-wide services when the app starts and holds shared
 * static state. onCreate records the instance for getInstance, initialises the Volley wrapper and
 * the map SDK, restores the logged-in user from shared preferences, configures the image loader
 * and starts the message service. Activities such as MainActivity read and write the static fields
 * userInfo, imgLoad, dio, dioHead, CURRENT_LOC_CITY and isChooseCity. The screen-size helpers
 * convert display pixels to dp using the display density.
 */
package com.hs8090.ssm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.hs8090.service.MsgService;
import com.hs8090.ssm.entity.UserInfo;
import com.hs8090.utils.MyVolley;
import com.hs8090.utils.SP;
import com.hs8090.utils.SharePreferenceUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 自定义单例模式之application
 * 
 */
public class Globle extends Application {
	public boolean isLogin = false;
	private int city_id = 0;
	public SharePreferenceUtil spu = null;
	public static UserInfo userInfo;
	private WindowManager wm;
	public static String appVersion;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so getInstance returns this running application to any
		// code that calls it during startup.
		appApplic = this;
		super.onCreate();

		MyVolley.init(getApplicationContext());

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// userInfo is restored only when the "SSM_LOGIN" preference file holds a non-empty id.
		// Otherwise it stays null, which callers such as MainActivity treat as having no user.
		String loginInfo = SP.getStringSP(getApplicationContext(), "SSM_LOGIN", "id", "");
		if (loginInfo != null && !"".equals(loginInfo)) {
			userInfo = UserInfo.getUserSP(getApplicationContext());
		}
		SDKInitializer.initialize(getApplicationContext());
		initImageLoad();

		startService(new Intent(getApplicationContext(), MsgService.class));
	}

	private static Globle appApplic;

	public static Globle getInstance() {
		if (appApplic == null) {
			appApplic = new Globle();
		}
		return appApplic;
	}

	public void setUser(UserInfo u) {
		userInfo = u;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Returns the display width in dp. For example, 1080 px at density 3.0 gives 1080 / 3 + 0.5 =
	 * 360.5, which is truncated to 360.
	 */
	public int getScrrenWidth() {
		System.out.println("get  w");
		int w = wm.getDefaultDisplay().getWidth();
		w = pxToDp(this, w);
		return w;
	}

	public int getScreenHeight() {
		int h = wm.getDefaultDisplay().getHeight();
		h = pxToDp(this, h);
		return h;
	}

	public int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 9 dp at density
		// 1.5 gives 13.5 + 0.5 = 14.0, which becomes 14 instead of 13.
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	public int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static DisplayImageOptions dioHead;

	public static DisplayImageOptions dio;
	public static ImageLoader imgLoad;

	public static boolean isChooseCity = false;
	public static String CURRENT_LOC_CITY = "";

	/** 初始化图片加载器ImageLoader */
	public void initImageLoad() {
		String storePath = "HS8090/SSM";
		// dioHead shows p9_icon while loading, for an empty URI and on failure, while dio uses
		// default_img in those cases. Both options cache in memory and on disk.
		dioHead = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.p9_icon).showImageForEmptyUri(R.drawable.p9_icon).showImageOnFail(R.drawable.p9_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
		dio = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img).showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).build();

		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), storePath + "/Cache");

		// The memory cache is capped at 2 MB with frequency-limited eviction and keeps one size
		// per image. Three loader threads run below normal priority and serve the newest requests
		// first (LIFO), with 5 s connect and 30 s read timeouts. dio is the options used when a
		// caller passes none.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800) // max width, max height
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
				.defaultDisplayImageOptions(dio).writeDebugLogs().build();
		imgLoad = ImageLoader.getInstance();
		imgLoad.init(config);
	}

	/** 获取版本名称 */
	public static String getVersionName(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	public static final String SYSVERSION = Build.VERSION.RELEASE;// 系统版本
	private static final boolean isLog = true; // 是否记录日志
}

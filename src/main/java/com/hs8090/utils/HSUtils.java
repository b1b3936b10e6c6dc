/*
 * Static helpers that fill views and start screens from server data. Image paths are joined to
 * HttpUrls.base() and drawn through the shared loader Globle.imgLoad, and thumbnail clicks open
 * PhotoActivity through onImgItemClick. Some helpers come in pairs that turn a value into text and
 * back: weekday checkboxes to an index string, and job names to ids. The rest format scores,
 * prices and distances, start the teacher or shop home screen, share through OnekeyShare, clear
 * login state, add a launcher shortcut and make a random code. No helper keeps state between
 * calls; all shared state lives in Globle, SP and LoginMobPwdEntity.
 */
package com.hs8090.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.LoginMobPwdEntity;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.ssm.ui.HomeShopActivity;
import com.hs8090.ssm.ui.HomeTeacherAct;
import com.hs8090.ssm.ui.PhotoActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class HSUtils {
	private static final String TAG = "com.hs8090.utils.HSUtils";

	/**
	 * Shows a score as one to five icons in three tiers, with five thresholds per tier; the score
	 * picks the first branch whose lower bound it meets. For example, 800 fails every bound from
	 * 25000 down to 1000 and meets 700, so lv0 to lv2 show the middle-tier icon and lv3 and lv4
	 * are hidden. lv0 is never hidden or re-shown here; only its image changes.
	 */
	public static void setScoreImageVis(int score,ImageView lv0,ImageView lv1,ImageView lv2
			,ImageView lv3,ImageView lv4){
		// The three tiers run from lowest to highest: blue for scores below 350, blueS from 350 to
		// 2499, and yellow from 2500 upward.
		int blue = R.drawable.n2_icon;
		int blueS = R.drawable.n2_icon_1;
		int yellow = R.drawable.n2_icon_2;
		// The views may have been hidden for an earlier score, e.g. in a reused list row.
		lv1.setVisibility(View.VISIBLE);
		lv2.setVisibility(View.VISIBLE);
		lv3.setVisibility(View.VISIBLE);
		lv4.setVisibility(View.VISIBLE);

		if(score>=25000){
			lv0.setImageResource(yellow);
			lv1.setImageResource(yellow);
			lv2.setImageResource(yellow);
			lv3.setImageResource(yellow);
			lv4.setImageResource(yellow);
		}else if(score>=15000){
			lv0.setImageResource(yellow);
			lv1.setImageResource(yellow);
			lv2.setImageResource(yellow);
			lv3.setImageResource(yellow);
			lv4.setVisibility(View.GONE);
		}else if(score>=9000){
			lv0.setImageResource(yellow);
			lv1.setImageResource(yellow);
			lv2.setImageResource(yellow);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score>=5000){
			lv0.setImageResource(yellow);
			lv1.setImageResource(yellow);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score>=2500){
			lv0.setImageResource(yellow);
			lv1.setVisibility(View.GONE);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score>=1600){
			lv0.setImageResource(blueS);
			lv1.setImageResource(blueS);
			lv2.setImageResource(blueS);
			lv3.setImageResource(blueS);
			lv4.setImageResource(blueS);
			
		}else if(score>=1000){
			lv0.setImageResource(blueS);
			lv1.setImageResource(blueS);
			lv2.setImageResource(blueS);
			lv3.setImageResource(blueS);
			lv4.setVisibility(View.GONE);
		}else if(score>=700){
			lv0.setImageResource(blueS);
			lv1.setImageResource(blueS);
			lv2.setImageResource(blueS);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score>=480){
			lv0.setImageResource(blueS);
			lv1.setImageResource(blueS);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score>=350){
			lv0.setImageResource(blueS);
			lv1.setVisibility(View.GONE);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score>=230){
			lv0.setImageResource(blue);
			lv1.setImageResource(blue);
			lv2.setImageResource(blue);
			lv3.setImageResource(blue);
			lv4.setImageResource(blue);
			
		}else if(score>=150){
			lv0.setImageResource(blue);
			lv1.setImageResource(blue);
			lv2.setImageResource(blue);
			lv3.setImageResource(blue);
			lv4.setVisibility(View.GONE);
		}else if(score>=50){
			lv0.setImageResource(blue);
			lv1.setImageResource(blue);
			lv2.setImageResource(blue);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score>=20){
			lv0.setImageResource(blue);
			lv1.setImageResource(blue);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}else if(score<=20){
			lv0.setImageResource(blue);
			lv1.setVisibility(View.GONE);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.GONE);
			lv4.setVisibility(View.GONE);
		}
	}//end fun1
	
	/**
	 * Fills a grid of up to nine thumbnails in three rows of three from the comma-separated
	 * relative paths in imgs_small. For example, with five paths the third row is hidden (5 < 7),
	 * the second row shows, slots 5 to 8 go invisible and slots 0 to 4 are loaded. Each click
	 * passes the whole imgs string plus the slot index to the photo screen.
	 */
	public static void setImg_9(Context context,String imgs_small,
			String imgs,View view){
		
		ImageView i0 = (ImageView)view.findViewById(R.id.img_s0);
		ImageView i1 = (ImageView)view.findViewById(R.id.img_s1);
		ImageView i2 = (ImageView)view.findViewById(R.id.img_s2);
		ImageView i3 = (ImageView)view.findViewById(R.id.img_s3);
		ImageView i4 = (ImageView)view.findViewById(R.id.img_s4);
		ImageView i5 = (ImageView)view.findViewById(R.id.img_s5);
		ImageView i6 = (ImageView)view.findViewById(R.id.img_s6);
		ImageView i7 = (ImageView)view.findViewById(R.id.img_s7);
		ImageView i8 = (ImageView)view.findViewById(R.id.img_s8);
		LinearLayout layAll = (LinearLayout)view.findViewById(R.id.layout_img_table0);
		LinearLayout lay2 = (LinearLayout)view.findViewById(R.id.layout_img_table2);
		LinearLayout lay3 = (LinearLayout)view.findViewById(R.id.layout_img_table3);
		ImageView[] arrImg = new ImageView[]{i0,i1,i2,i3,i4,i5,i6,i7,i8};
		
		// This resets the grid first, because the same view may have been hidden on an earlier
		// call with no images.
		layAll.setVisibility(View.VISIBLE);
		if(imgs_small==null||"".equals(imgs_small) )
		{
			layAll.setVisibility(View.GONE);
		}else{
			String[] arrPatH = imgs_small.split(",");
			Log.e(TAG, "图片个数= "+arrPatH.length);
			if(arrPatH.length<7)
				lay3.setVisibility(View.GONE);
			else
				lay3.setVisibility(View.VISIBLE);
			if(arrPatH.length<4)
				lay2.setVisibility(View.GONE);
			else
				lay2.setVisibility(View.VISIBLE);
			// Unused slots become INVISIBLE rather than GONE, so a partly filled row keeps its
			// cells in their places. With more than nine paths this loop does not run at all.
			for(int i = 8; i>=arrPatH.length;i--)
			{
				arrImg[i].setVisibility(View.INVISIBLE);
			}
			// With more than nine paths, slot 9 throws ArrayIndexOutOfBoundsException, which is
			// caught here. The loop then stops, leaving the first nine shown.
			try {
				for(int i = 0;i<arrPatH.length;i++)
				{
					arrImg[i].setVisibility(View.VISIBLE);
					Globle.imgLoad.displayImage(HttpUrls.base()+arrPatH[i], arrImg[i]);
					arrImg[i].setOnClickListener(new HSUtils.onImgItemClick(context,imgs,i));
				}
			} catch (Exception e) {
			}
			
		}//else
	
	}//end img 9
	
	/**
	 * Looks up the same grid in the activity's content view. Unlike the View version it only ever
	 * hides the container and rows and never makes them visible again, so it depends on the
	 * layout's starting visibility.
	 */
	public static void setImg_9(Context context,String imgs_small,
			String imgs,Activity view){
		
		ImageView i0 = (ImageView)view.findViewById(R.id.img_s0);
		ImageView i1 = (ImageView)view.findViewById(R.id.img_s1);
		ImageView i2 = (ImageView)view.findViewById(R.id.img_s2);
		ImageView i3 = (ImageView)view.findViewById(R.id.img_s3);
		ImageView i4 = (ImageView)view.findViewById(R.id.img_s4);
		ImageView i5 = (ImageView)view.findViewById(R.id.img_s5);
		ImageView i6 = (ImageView)view.findViewById(R.id.img_s6);
		ImageView i7 = (ImageView)view.findViewById(R.id.img_s7);
		ImageView i8 = (ImageView)view.findViewById(R.id.img_s8);
		LinearLayout layAll = (LinearLayout)view.findViewById(R.id.layout_img_table0);
		LinearLayout lay2 = (LinearLayout)view.findViewById(R.id.layout_img_table2);
		LinearLayout lay3 = (LinearLayout)view.findViewById(R.id.layout_img_table3);
		ImageView[] arrImg = new ImageView[]{i0,i1,i2,i3,i4,i5,i6,i7,i8};
		
		if(imgs_small==null||"".equals(imgs_small) )
		{
			layAll.setVisibility(View.GONE);
		}else{
			String[] arrPatH = imgs_small.split(",");
			if(arrPatH.length<7)
				lay3.setVisibility(View.GONE);
			if(arrPatH.length<4)
				lay2.setVisibility(View.GONE);
			for(int i = 8; i>=arrPatH.length;i--)
			{
				arrImg[i].setVisibility(View.INVISIBLE);
			}
			try {
				for(int i = 0;i<arrPatH.length;i++)
				{
					arrImg[i].setVisibility(View.VISIBLE);
					Globle.imgLoad.displayImage(HttpUrls.base()+arrPatH[i], arrImg[i]);
					arrImg[i].setOnClickListener(new HSUtils.onImgItemClick(context,imgs,i));
				}
			} catch (Exception e) {
			}
			
		}//else
	
	}//end img 9

	/**
	 * Turns the first seven checkboxes into indexes, where list position equals day number 0 to 6.
	 * For example, boxes 1 and 4 checked give "1,4," and the last comma is then cut off, giving
	 * "1,4"; no boxes checked gives "". The list must hold at least seven items.
	 */
	public static String getCheckedDay(List<CheckBox> chkList)
	{
		String result = "";
		for(int i = 0;i<7;i++)
		{
			if( chkList.get(i).isChecked() )
				result += i+",";
		}
		if("".equals(result))
		{
			result ="";
			Log.i(TAG, " 222 "+"字符串空");
		}
		else
			result = result.substring(0, result.length()-1);
		return result;
	}
	
	/**
	 * Reverses getCheckedDay by ticking the box for each token from "0" to "6" and skipping any
	 * other token. It never unticks, so boxes already checked stay checked. A null or empty
	 * string, or fewer than seven boxes, leaves the list as it is.
	 */
	public static void setCheckedList(String day,List<CheckBox> chkList)
	{
		if(day==null||"".equals(day)||chkList.size()<7)
			return;
		String[] arrDay = day.split(",");
		for( int i = 0; i< arrDay.length; i++)
		{
			if("0".equals(arrDay[i]))
				chkList.get(0).setChecked(true);
			else if("1".equals(arrDay[i]))
				chkList.get(1).setChecked(true);
			else if("2".equals(arrDay[i]))
				chkList.get(2).setChecked(true);
			else if("3".equals(arrDay[i]))
				chkList.get(3).setChecked(true);
			else if("4".equals(arrDay[i]))
				chkList.get(4).setChecked(true);
			else if("5".equals(arrDay[i]))
				chkList.get(5).setChecked(true);
			else if("6".equals(arrDay[i]))
				chkList.get(6).setChecked(true);
		}
	}
	
	/**
	 * 根据子项列表获取最大与最小值
	 * 返回 xx~yy
	 */
	public static String getPriceMax(List<PriceInfo> list)
	{
		// Returns "min~max" over all prices: prices 80, 30 and 120 give "30~120". A null or empty
		// list gives "0".
		String maxStr="0";
		List<Integer> listInt = new ArrayList<Integer>();
		if(list!= null&&list.size()>0)
		{
			for( int i = 0; i < list.size();i++)
				listInt.add(Integer.valueOf(list.get(i).getPrice()));
			int max = Collections.max(listInt);
			int min = Collections.min(listInt);
			// A price of zero or below anywhere in the list turns the whole result into "0"
			// instead of a range.
			if(max>0&&min>0)
			{
				maxStr = min+"~"+max;
			}else{
				return "0";
			}
		}
		return maxStr;
	}
	
	/**
	 * Maps the four fixed job-name strings to ids 1 to 4. Null, empty or any other text maps to 0,
	 * and only null or empty is logged. getJobName reverses this mapping.
	 */
	public static int getJobId(String job)
	{
		int id = 0;
		if(job==null||"".equals(job))
		{
			id=0;
			Log.e(TAG, "未选择职业");
		}
		else if("美容师".equals(job))
		{
			id = 1;
		}else if("美发师".equals(job))
		{
			id = 2;
		}else if("美甲师".equals(job))
		{
			id = 3;
		}else if("化妆师".equals(job))
		{
			id = 4;
		}else 
		{
			id = 0;
		}
		
		return id;
	}
	
	/**
	 * Reverses getJobId by returning the job name for ids 1 to 4. For 0 it logs and returns "",
	 * and any other id also returns "".
	 */
	public static String getJobName(int job)
	{
		String name = "";
		if(job==0)
		{
			Log.e(TAG, "未选择职业");
		}
		else if(1==job)
		{
			name = "美容师";
		}else if(2==job)
		{
			name = "美发师";
		}else if(3==job)
		{
			name = "美甲师";
		}else if(4==job)
		{
			name = "化妆师";
		}else 
		{
			return "";
		}
		
		return name;
	}
	
//	距离<1000 米 miter 。 >1000 公里 kilometer
	public static String getDistance(String m)
	{
		// Parses a distance in metres, held as text, with Float.valueOf; null or non-numeric text
		// throws. "1500" becomes 1.5 with the kilometre unit, while "850" keeps the caller's own
		// text "850" with the metre unit. Kilometres are not rounded, so "1234" gives 1.234.
		float fm = Float.valueOf(m);
		String result = "";
		if(fm>=1000)
		{
			result = fm/1000+" 公里";
		}else{
			result = m+" 米";
		}
		return result;
	}
	
	
	/**
	 * A click listener tied to one thumbnail. It stores the full image string and the slot index
	 * so that PhotoActivity can open at the tapped picture.
	 */
	public static class onImgItemClick implements View.OnClickListener
	{
		private String url="";
		private Context context=null;
		private int index = 0;
		
		public onImgItemClick(Context context,String url,int index){
			this.url = url;
			this.context = context;
			this.index = index;
		}
		@Override
		public void onClick(View arg0) {
			// The stored context is cast to Activity to start the screen, so it must be an
			// Activity or the click throws ClassCastException.
			Intent photoAct = new Intent(context,PhotoActivity.class);
			photoAct.putExtra("photo_big", url);
			photoAct.putExtra("PhotoActivityINTENT_INDEX", index);
			((Activity)context).startActivity(photoAct);
		}
		
	}
	
	//美容->HomeTeacherAct  店铺->HomeShopActivity
	public static void displayHome(Context ctx,int type,String tagId,String nickName,int score,String address,
			String tel,String storeName,String headUrl,int upNum,int comNum)
	{
		// Type 1 opens HomeTeacherAct and type 2 opens HomeShopActivity; any other type does
		// nothing. Null strings become "" and a null or empty tagId becomes "0", so the target
		// screen always finds every string extra. The numbers are passed through unchanged.
		switch (type) {
		case 1:
			Intent intents = new Intent(ctx,HomeTeacherAct.class);
			if(tagId!=null&&!tagId.equals(""))
				intents.putExtra("tag_uid", tagId);
			else
				intents.putExtra("tag_uid", "0");
			if(headUrl==null)
				intents.putExtra("head_img", "");
			else
				intents.putExtra("head_img", headUrl);
			if(nickName==null)
				intents.putExtra("nickName", "");
			else
				intents.putExtra("nickName", nickName);
			if(storeName==null)
				intents.putExtra("store_name", "");
			else
				intents.putExtra("store_name", storeName);
			if(address==null)
				intents.putExtra("address", "");
			else
				intents.putExtra("address", address);
			if(tel==null)
				intents.putExtra("tel", "");
			else
				intents.putExtra("tel", tel);
			intents.putExtra("score", score);
			intents.putExtra("up_num", upNum);
			intents.putExtra("com_num", comNum);
			ctx.startActivity(intents);
			break;
		case 2:
			Intent intents2 = new Intent(ctx,HomeShopActivity.class);
			if(tagId!=null&&!tagId.equals(""))
				intents2.putExtra("tag_uid", tagId);
			else
				intents2.putExtra("tag_uid", "0");
			if(headUrl==null)
				intents2.putExtra("head_img", "");
			else
				intents2.putExtra("head_img", headUrl);
			if(nickName==null)
				intents2.putExtra("nickName", "");
			else
				intents2.putExtra("nickName", nickName);
			if(storeName==null)
				intents2.putExtra("store_name", "");
			else
				intents2.putExtra("store_name", storeName);
			if(address==null)
				intents2.putExtra("address", "");
			else
				intents2.putExtra("address", address);
			if(tel==null)
				intents2.putExtra("tel", "");
			else
				intents2.putExtra("tel", tel);
			intents2.putExtra("score", score);
			intents2.putExtra("up_num", upNum);
			intents2.putExtra("com_num", comNum);
			ctx.startActivity(intents2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Binds a click on v that opens the same two home screens, with only tag_uid as an extra. The
	 * type and tagId are fixed when the listener is attached, and a null view is ignored.
	 */
	public static void goHome(View v,final Context ctx,final int type,final String tagId)
	{
		if(v!=null)
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (type) {
					case 1:
						Intent intents = new Intent(ctx,HomeTeacherAct.class);
						if(tagId!=null&&!tagId.equals(""))
							intents.putExtra("tag_uid", tagId);
						else
							intents.putExtra("tag_uid", "0");
						ctx.startActivity(intents);
						break;
					case 2:
						Intent intents2 = new Intent(ctx,HomeShopActivity.class);
						if(tagId!=null&&!tagId.equals(""))
							intents2.putExtra("tag_uid", tagId);
						else
							intents2.putExtra("tag_uid", "0");
						ctx.startActivity(intents2);
						break;

					default:
						break;
					}
					
				}
			});
	}
	
	/**
	 * 分享功能
	 * @param context
	 * @param title
	 * @param imgUrl 小图
	 * @param cont
	 */
	public static void showShared(Context context,String title,
			String imgUrl,String cont,String webUrl) {
		// The SDK is initialised before any OnekeyShare is built on each call.
		ShareSDK.initSDK(context);
		if(title==null||"".equals(title))
			title="";
		String imageUrlFull="";
		if(imgUrl==null||"".equals(imgUrl))
			imageUrlFull = "";
		else
		{
			imageUrlFull = HttpUrls.base()+imgUrl;
			// This replaces every "small" in the full URL, base included, with "min"; for example
			// base+"up/small/a.jpg" becomes base+"up/min/a.jpg".
			imageUrlFull = imageUrlFull.replace("small", "min");
		}
			
		Log.w(TAG, "t = "+title+" || i = "+imageUrlFull+" || web = "+webUrl);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 

		 // 分享文本
		 oks.setText(cont);
		 // title标题
		 oks.setTitle(title);
		 oks.setImageUrl(imageUrlFull);
		 oks.setUrl(webUrl);
		 // titleUrl是标题的网络链接
		 oks.setTitleUrl(webUrl);
		 // 启动分享GUI
		 oks.show(context);
	}
	
	/**
	 * Joins the item names with a comma after each, keeping the last comma: names A and B give
	 * "A,B,". A null or empty list gives "".
	 */
	public static String getPriceListName(List<PriceInfo> priceList)
	{
		String name="";
		if(priceList!=null&&priceList.size()>0)
		{
			int size = priceList.size();
			for(int i = 0;i<size;i++)
				name += priceList.get(i).getName()+",";
			return name;
		}
		return name;
	}
	
	/**
	 * Clears the saved login preferences, the in-memory user and the stored account before sending
	 * the "LOGOUT" broadcast. Because of this order, receivers that react to the broadcast already
	 * see the logged-out state.
	 */
	public static void logout(Context mContext)
	{
		SP.clearSP(mContext, "SSM_LOGIN");
		Globle.getInstance().setUser(null);
		LoginMobPwdEntity.clearAcc(mContext);
		Intent logoutIntent = new Intent("LOGOUT");
		mContext.sendBroadcast(logoutIntent);
	}
	
	/**
	 * 创建快捷方式
	 * @param activity
	 * @param loadAct
	 */
	public static void createShut(Activity activity,Class<?> loadAct)
	{
		// 安装快捷方式广播
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，如果是false就不会重复添加
		addIntent.putExtra("duplicate", false);
		// The shortcut is labelled with the app name and uses the launcher icon, and it starts
		// loadAct when tapped.
		String title = activity.getResources().getString(R.string.app_name);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				activity, R.drawable.ic_launcher);
		// 创建快捷方式的Intent
		Intent myIntent = new Intent(activity, loadAct);

		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		activity.sendBroadcast(addIntent);
	}
	
	// 生成六位随机码
	public static String getRandCode()
	{
		Random random = new Random(100000);
		// nextDouble() is in [0,1), so times 9 plus 1 falls in [1,10), and times 100000 truncated
		// lands in 100000 to 999999, always six digits. For example, 0.5 gives 5.5 × 100000 =
		// 550000.
		return (int)((new SecureRandom().nextDouble()*9+1)*100000)+"";
	}
	
	/**
	 * Maps ids "0", "1" and "2" to the first three entries of the sdate string array; any other id
	 * gives "". A null id throws NullPointerException.
	 */
	public static String stimeId2String(Context context,String id)
	{
		String[] arr = context.getResources().getStringArray(R.array.sdate);
		String s = "";
		if(id.equals("0"))
			s = arr[0];
		else if(id.equals("1"))
			s = arr[1];
		else if(id.equals("2"))
			s = arr[2];
		return s;
	}
}

/*
 * Shows a shop's home page. Identity extras from the launching intent are read first, then a
 * background RunUserHome request (type 2) is started. Its reply arrives on the handler as what
 * 160, becomes a HomeUserEntity, and fills the head image, name, address, phone and score stars.
 * The action bar's right text sends a follow request through RunRefadd, and that result lands on
 * the same handler. The banner gallery is seeded with one empty BannerEntity and keeps one
 * indicator dot per item in step with the selected page.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.BannerEntity;
import com.hs8090.ssm.entity.HomeUserEntity;
import com.hs8090.ssm.runnable.RunRefadd;
import com.hs8090.ssm.runnable.RunUserHome;
import com.hs8090.ssm.utils.StatuConstant;
import com.hs8090.utils.BannerAdapter;
import com.hs8090.utils.BannerGallery;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpUrls;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 店铺主页
 * 
 */
public class HomeShopActivity extends BaseDialogAct implements View.OnClickListener {
	private static final String TAG=HomeShopActivity.class.getName();
	private BannerGallery bannerGallery = null;
	private int preSelImgIndex = 0;
	private String tag_uid;
	private int score;
	/**
	 * Set only by the what-160 reply, so the map screen opened from lay_location gets whatever has
	 * been loaded by the time of the click.
	 */
	HomeUserEntity entity;
	private CircleImageView imgHead;
	private String headUrl;
	private String nickName;
	private String address;
	private String tel;
	private String storeName;
	private TextView tvAddress;
	private TextView tvTel;
	private TextView tvName;
	private ImageView lv0;
	private ImageView lv1;
	private ImageView lv2;
	private ImageView lv3;
	private ImageView lv4;
	private ViewGroup layPhoto;
	private ViewGroup layLocation;
	private ViewGroup layYouPrice;
	private ViewGroup layAllTeach;
	private ImageView imgBanner;
	private LinearLayout ll_focus_indicator_container = null;
	private ArrayList<ImageView> portImg;
	public static final String TITLE_KEY="TITLE_KEY";
	public static final String SERV_KEY="serv_KEY";
	public static final String PTYPE_KEY="PTYPE_KEY";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		setActionBGDraw(R.drawable.actionbar);
		setLeftDarw(R.drawable.actionbar_back);
		setTitleMSG("店铺主页");
		setRightText("关注");
		bannerGallery = (BannerGallery) findViewById(R.id.vp);
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		int winW=dm.widthPixels;
		ViewGroup layBanner=(ViewGroup) findViewById(R.id.lay_banner);
		// Sets a 16:7 banner height from the screen width; integer division happens before the
		// multiply, so a 1080-pixel width gives 1080/16 = 67, then 67*7 = 469.
		int h=winW/16*7;
		LinearLayout.LayoutParams rlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
		layBanner.setLayoutParams(rlp);
		// A single empty BannerEntity gives the gallery one page and the indicator one dot before
		// any real banner data exists.
		ArrayList<BannerEntity> list=new ArrayList<BannerEntity>();
		list.add(new BannerEntity());
		updateBanner(list);
		imgBanner=(ImageView) findViewById(R.id.img_banner);
	
		// The static banner image shares the same LayoutParams object, so it gets the same full
		// width and 16:7 height.
		imgBanner.setLayoutParams(rlp);
		layPhoto=(ViewGroup) findViewById(R.id.lay_photo);
		lv0 = (ImageView) findViewById(R.id.img0);
		lv1 = (ImageView) findViewById(R.id.img1);
		lv2 = (ImageView) findViewById(R.id.img2);
		lv3 = (ImageView) findViewById(R.id.img3);
		lv4 = (ImageView) findViewById(R.id.img4);
		layLocation=(ViewGroup) findViewById(R.id.lay_location);
		layYouPrice=(ViewGroup) findViewById(R.id.lay_YouPrice);
		layAllTeach=(ViewGroup) findViewById(R.id.lay_AllTeacher);
		layAllTeach.setOnClickListener(this);
		layYouPrice.setOnClickListener(this);
		layLocation.setOnClickListener(this);
		layPhoto.setOnClickListener(this);
		imgHead=(CircleImageView) findViewById(R.id.img_head);
		tvAddress=(TextView) findViewById(R.id.tv_address);
		tvTel=(TextView) findViewById(R.id.tv_tel);
		tvName=(TextView) findViewById(R.id.tv_shop_name);
		// Extras the caller did not put come back as null, and score falls back to 0.
		try {
			tag_uid=getIntent().getStringExtra("tag_uid");
			nickName=getIntent().getStringExtra("nickName");
			address=getIntent().getStringExtra("address");
			tel=getIntent().getStringExtra("tel");
			storeName=getIntent().getStringExtra("store_name");
			headUrl=getIntent().getStringExtra("head_img");
			score=getIntent().getIntExtra("score", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs last because the request needs tag_uid from the intent.
		startHttpUserHome();
	}
	
 

	@Override
	public void onRightClick() {
		// Nothing happens unless isLoginTips passes; the user's own id is compared so a shop
		// cannot be followed by its owner.
		if(isLoginTips()){
			if(tag_uid.equals(Globle.getInstance().getUserInfo().getId())){
				toastShort("您不能关注自己", true);
			}else{
				if(isNetworkAvailable()){
					loading();
					// The worker thread reports through handler, which hides the progress shown by
					// loading().
					new Thread(new RunRefadd(Globle.getInstance().getUserInfo().getId(), tag_uid, handler)).start();
				}else{
					toastShort("您的网络不给力噢...", true);
				}
			}
		}	
	}
	 @Override
	public void onClick(View arg0) {
		 switch(arg0.getId()){
		 case R.id.lay_photo:
			 Intent intent3=new Intent(mContext, OtherPhotoAct.class);
			 intent3.putExtra("user_id", tag_uid);
			 startActivity(intent3);
			 break;
		 case R.id.lay_location:
			 Intent goMap=new Intent(mContext, MapDisplayAct.class);
			 // Keyed by this class's name, so the map screen must read the entity under the same
			 // key.
			 goMap.putExtra(HomeShopActivity.class.getName(), entity);
			 startActivity(goMap);
			 break;
		 case R.id.lay_YouPrice:
			 Intent goTemai=new Intent(mContext, MyTeMaiListAct.class);
			 goTemai.putExtra("user_id", tag_uid);
			 goTemai.putExtra("is_other",1);
			 startActivity(goTemai);
			 break;
		 case R.id.lay_AllTeacher:
			 Intent goMyTeach=new Intent(mContext,AllTeacherAct.class);
			 goMyTeach.putExtra("user_id", tag_uid);
			 goMyTeach.putExtra("is_other", 1);
			 startActivity(goMyTeach);
			 break;
		 default:
			 break;
		 }
	}
@Override
public int getLayoutId() {
	return R.layout.act_home_shop;
}
	@Override
	public void confRsult(Message msg) {
		
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void switchImage(int index) {
		
	}

	@Override
	public void backClick(View view) {
		
	}
	/**
	 * Rebuilds the dot row from scratch, with one ImageView per banner item, its id set to the
	 * item's index, and all drawn unselected with h3_icon. portImg is replaced only when the list
	 * is non-empty.
	 */
	private void InitFocusIndicatorContainer(ArrayList<BannerEntity> blist)
	{
		ll_focus_indicator_container.removeAllViews();
		if(blist!=null && blist.size()>0)
		{
			ImageView localImageView;
			portImg = new ArrayList<ImageView>();
			for (int i = 0; i < blist.size(); i++) 
			{
				localImageView = new ImageView(mContext);
				localImageView.setId(i);
				localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				android.widget.LinearLayout.LayoutParams localLayoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				localImageView.setLayoutParams(localLayoutParams);
				localImageView.setPadding(5, 5, 5, 5);
				localImageView.setImageResource(R.drawable.h3_icon);
				portImg.add(localImageView);
				ll_focus_indicator_container.addView(localImageView);
			}
		}
	}
	/**
	 * The dots are built before the adapter and listeners are attached, because the selection
	 * listener indexes portImg by item position.
	 */
	private void updateBanner(final ArrayList<BannerEntity> bList) {
		InitFocusIndicatorContainer(bList);
		bannerGallery.setAdapter(new BannerAdapter(mContext, bList));
		bannerGallery.setFocusable(true);
		if(bList.size()>0)
		{
			bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int selIndex, long arg3) {
					// Positions are folded into the list size; with 3 banners, position 7 gives 7
					// % 3 = 1. The previous dot is reset to h3_icon, the new one is set to
					// h2_icon, and the index is remembered for the next change.
					final int i = selIndex % bList.size();
					portImg.get(preSelImgIndex).setImageResource(R.drawable.h3_icon);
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
					final int i = position % bList.size();
				}
			});
		}
	
		
	}
	   /**
	    * Passes 2 as the request type, where the technician page passes 1.
	    */
	   private void startHttpUserHome() {
			if (isNetworkAvailable()) {
				loading();
				new Thread(new RunUserHome(tag_uid, 2, handler)).start();
			} else {
				toastShort("您的网络不给力噢...", true);
			}

		}
	/**
	 * Created while the activity is built, so messages from the worker threads run on that thread,
	 * where view updates are made.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Progress is hidden for every message, including any what code the switch does not
			// match.
			hideProgress();
			switch (msg.what) {
			case 160://获取店铺主页结果
				// A null payload leaves the header views as they were.
				if(msg.obj!=null){
					entity=new HomeUserEntity((JSONObject)msg.obj);
					setViewData(entity.getHead_img(),entity.getNickName(),entity.getTel(),entity.getAddr(),entity.getScore(),entity.getCity());
				}
				break;
			case StatuConstant.NetResponse.SUCCESS1:
				toastShort("已关注", true);
				break;
			case StatuConstant.NetResponse.FAIL1:
				Log.e(TAG, "res = " + msg.obj);
				// The follow request's failure payload "-1" is shown as already following; any
				// other failure gets a generic message.
				if("-1".equals(msg.obj)){			
					toastShort("已经关注过该用户 ", true);
				}else {
					toastShort("关注失败 ", true);
				}
					break;
			}
		};
	};
	

	/**
	 * The head image is loaded only for a non-empty path, prefixed with the server base URL. A
	 * null address or phone prints as "null" through string concatenation. The score and the five
	 * star views go to HSUtils.setScoreImageVis.
	 */
	private void setViewData(String headImg, String nickName, String tel,String addres,int score,String city) {
		if (headImg != null&&!"".equals(headImg)) {
			Globle.imgLoad.displayImage(HttpUrls.base()+headImg, imgHead,Globle.dioHead);
		}
		tvAddress.setText("地址: "+addres);
		tvTel.setText("电话: "+tel);
		tvName.setText(nickName);
		HSUtils.setScoreImageVis(score, lv0, lv1, lv2, lv3, lv4);
}
}

/*
 * Shows another user's photos in a grid. initView wires the grid and back button, hides the cancel
 * button, attaches PhotoAdapter to an empty list, reads "user_id" from the intent and calls
 * startHttp. startHttp runs RunMyAlbum on a worker thread, which POSTs the uid to base() +
 * "my_album.php" and sends the raw response to the handler as message 1. On the thread that
 * created the activity, the handler parses data.obj into ImageEntity items when data.res is 1,
 * gives them to the adapter and shows or hides the no-photo text. Tapping a cell opens
 * PhotoActivity for that photo.
 */
package com.hs8090.ssm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.adapter.MyAdapter;
import com.hs8090.ssm.entity.ImageEntity;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他人的相册 
 */
public class OtherPhotoAct extends BaseDialogAct implements View.OnClickListener, AdapterView.OnItemClickListener{
	private GridView gridView;// 九宫格 
	private Button btnBack;// 返回 
	private PhotoAdapter adapter; // 九宫格适配器
	private List<ImageEntity> imglist;	// 图片集合 
	private TextView tvNoData;
	/**
	 * Replaced in initView by the "user_id" intent extra, which is null when the extra is absent.
	 */
	private String userId ="";
	private Button btnBJ;
	
	@Override
	public int getLayoutId() {
		return R.layout.index_image_gridview;
	}

	@Override
	public void onLeftClick() {
		finish();
	}
	@Override
	public void onRightClick() {
	}

	@Override
	public void confRsult(Message msg) {
	}
	@Override
	public void switchImage(int index) {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initView();
	}
    @Override
	public void backClick(View view) {
	}
	
	/**
	 * Only the back button (btn_bj) is handled; it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bj:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 初始化
	 */
	private void initView() {
		btnBack = (Button)findViewById(R.id.btn_bj);
		// The button with id cancel is hidden, so this screen shows no second action.
		btnBJ = (Button)findViewById(R.id.cancel);
		btnBJ.setVisibility(View.GONE);
		tvNoData = (TextView) findViewById(R.id.myText_nophoto);
		gridView = (GridView) findViewById(R.id.gridview_gridview);
		gridView.setOnItemClickListener(this);
		
		btnBack.setOnClickListener(this);
		
		// The null checks keep an existing list and adapter if initView runs again.
		if (imglist == null) {
			imglist = new ArrayList<ImageEntity>();
		}
		if (adapter == null) {
			adapter = new PhotoAdapter(mContext, imglist);
		}
		gridView.setAdapter(adapter);
		
		// Read before startHttp, because the worker thread sends userId as "uid".
		userId = getIntent().getStringExtra("user_id");
		
		startHttp();
	}

	private void startHttp() {
		if (isNetworkAvailable()) {
			loading();
			new Thread(new RunMyAlbum()).start();
		} else {
			toastShort("您的网络不给力噢...", true);
		}
	}
	
	class RunMyAlbum implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			String url = HttpUrls.base() + "my_album.php";	//	相册接口 
			JSONObject obj = new JSONObject();
			try {
				obj.put("uid", userId);	//	用户id 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("pms", obj.toString());
			try {
				// The HttpLoadingCallback forwards progress value j to loadingShow.
				HttpConnectionUtil.httpConnect(url,	params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
					
					@Override
					public void execute(String response) {
						System.out.println("其他人的相册response = " + response);
						// Parsing is left to the handler; the worker only passes the response
						// string along.
						handler.obtainMessage(1, response).sendToTarget();
					}
				}, new HttpLoadingCallback() {
					@Override
					public void loading(int j) {
						loadingShow(j);
					}
				});
			} catch (ClientProtocolException e) {
				// Every exception, including unexpected ones caught last, posts message 0, which
				// only hides the progress indicator.
				handler.obtainMessage(0).sendToTarget();
			} catch (IOException e) {
				handler.obtainMessage(0).sendToTarget();
			} catch (Exception e) {
				handler.obtainMessage(0).sendToTarget();
			}
		
		}
	}
	
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				try {
					// Any JSONException here, from a missing data, obj, res or item field,
					// abandons the whole update and the grid keeps its previous contents.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					JSONObject data = jsonObject.getJSONObject("data");
					// The obj array is read before res is checked, so a reply without "obj" throws
					// before its res value is looked at.
					JSONArray array = data.getJSONArray("obj");	//	返回的结果  res为1:成功   0:失败 
					if (data.getInt("res") == 1) {
						// imglist is reassigned so that onItemClick indexes the same list just
						// given to the adapter.
						imglist = new ArrayList<ImageEntity> ();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String id = obj.getString("id");
							String url = obj.getString("imgs");
							String url_s = obj.getString("imgs_s");
							
							ImageEntity entity = new ImageEntity(id, url, url_s, "0");
							imglist.add(entity);	
							
						}
						System.out.println("imglist大小= "+imglist.size());
						adapter.setList(imglist);
						// The no-photo text shows when the adapter reports zero items, e.g. when
						// obj is an empty array.
						if (adapter == null || adapter.getCount()<=0) {
							tvNoData.setVisibility(View.VISIBLE);
						} else {
							tvNoData.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
	    		default:
	    			break;
	    		}
	    }
	};
	
	/**
	 * Grid adapter whose cells show each entry's small image, loaded from HttpUrls.base() + url_s.
	 */
	private class PhotoAdapter extends MyAdapter<ImageEntity> {

		public PhotoAdapter(Context context, List<ImageEntity> list) {
			super(context, list);
		}
		@Override
		public int getContentView() {
			return R.layout.item_gridview_photo;
		}
		@Override
		public void onInitView(View view, int position) {
			ImageView imgView = (ImageView) get(view, R.id.iv_image);
			ImageEntity entity = getList().get(position);
			// Cells whose url_s is null or empty get no image request.
			if (entity.getUrl_s() != null && !"".equals(entity.getUrl_s())) {
					Globle.imgLoad.displayImage(HttpUrls.base()+entity.getUrl_s(), imgView);
			}
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent goPhoto = new Intent(mContext, PhotoActivity.class);
		// The url_s value, not the imgs value, is passed under the key "photo_big".
		goPhoto.putExtra("photo_big", imglist.get(position).getUrl_s());
		startActivity(goPhoto);
	}
}

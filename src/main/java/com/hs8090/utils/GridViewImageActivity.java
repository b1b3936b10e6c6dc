/*
 * Shows the album of a user's uploaded photos in a grid, lets the user view them full screen, add
 * new ones and delete a chosen set. request() does the network work on a worker thread and posts
 * the JSON reply to Handler, which fills imglist and rebuilds the grid through initlayout(). The
 * grid's extra last cell opens AlbumActivity; onActivityResult hands the picked paths to
 * SendkxService, and the upload-success broadcast makes receiver reload the album. The cancel
 * button toggles edit mode: taps then collect positions in posis and itemTag, and the second press
 * sends them to the server as a DEL request.
 */
package com.hs8090.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.service.SendkxService;
import com.hs8090.ssm.BaseActivity;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.ImageEntity;
import com.hs8090.widget.MyupdateDog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridViewImageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAGS = GridViewImageActivity.class.getName();
	/**
	 * Public and static, so it is shared by every instance; onCreate decodes it from the same
	 * p5_icon drawable the adapter draws in its add cell.
	 */
	public static Bitmap bimap;
	private GridView gridView;
	private GridViewImageAdapter adapter;
	/**
	 * Per-position selection flags, reallocated to the album size each time an ALBUM reply is
	 * parsed; edit-mode taps index it by grid position.
	 */
	private boolean[] itemTag;
	private List<ImageEntity> imglist;
	/**
	 * DEL and ALBUM serve both as request kinds for request() and as Message.what values that
	 * Handler switches on.
	 */
	public static final int DEL = 0x6a;
	private TextView nophotoView;
	public Button cancel;
	private Button bj_btn;
	/**
	 * Edit mode: true between the first and second press of cancel; while set, taps select photos
	 * instead of opening them.
	 */
	private boolean bianjiflag;
	/**
	 * Selected grid positions in tap order, turned into image ids when DEL is sent.
	 */
	private List<Integer> posis;
	public static final int ALBUM = 0x6b;
	private Button all_btn;
	private String userId = "";
	private int btntag = 0;
	/**
	 * When non-null after onCreate, this wins over userId as the uid sent to the album request.
	 */
	private String indexId = "0";
	private TextView tvTitle;
	/**
	 * Progress dialog kept open from the start of an upload until receiver dismisses it.
	 */
	MyupdateDog dog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicWay.num = 9;
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.p5_icon);
		PublicWay.activityList.add(this);
		setContentView(R.layout.index_image_gridview);
		tvTitle = findViewById(R.id.tvTitle);

		userId = getIntent().getStringExtra("user_id");
		// User type 2 gets one title and every other user, or no user info, gets the other.
		if (Globle.getInstance().getUserInfo() != null && Globle.getInstance().getUserInfo().getUtype() == 2) {
			tvTitle.setText("店铺相册");
		} else {
			tvTitle.setText("我的相册");
		}

		initData();
		posis = new ArrayList<Integer>();
		indexId = getIntent().getStringExtra("indexId");
		// imglist must exist before initlayout(), which reads its size and hands this same list to
		// the adapter.
		imglist = new ArrayList<ImageEntity>();
		IntentFilter intentFilter = new IntentFilter("com.hs8090.kouxin.imguploadsuccess");
		indexId = getIntent().getStringExtra("indexId");
		// receiver reloads the album whenever this upload-success action is broadcast.
		registerAppReceiver(receiver, intentFilter);
		initlayout();
		// The list is still empty here, so the grid first shows the no-photo text until the ALBUM
		// reply rebuilds it.
		request(ALBUM);

	}

	private void initlayout() {
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		bj_btn = (Button) findViewById(R.id.btn_bj);
		bj_btn.setOnClickListener(this);

		all_btn = (Button) findViewById(R.id.all_del);

		nophotoView = (TextView) findViewById(R.id.myText_nophoto);
		gridView = (GridView) findViewById(R.id.gridview_gridview);
		if (imglist.size() == 0) {
			nophotoView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			nophotoView.setVisibility(View.GONE);
		}
		// A new adapter is built on every call, sharing the imglist reference and taking
		// bianjiflag's value at this moment.
		adapter = new GridViewImageAdapter(this, imglist, bianjiflag);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (!bianjiflag) {

					for (int i = 0; i < imglist.size(); i++) {
						itemTag[i] = false;
					}
					ArrayList<String> list = new ArrayList<String>();

					// The adapter reports size + 1 cells, so position == size is the add cell;
					// with 4 photos, cells 0–3 open the viewer and cell 4 opens the picker.
					if (position == imglist.size()) {
						Intent intent = new Intent(GridViewImageActivity.this, AlbumActivity.class);
						startActivityForResult(intent, 900);
					} else {
						// Full URLs of all photos are passed so the viewer can page through the
						// album, starting at the tapped index.
						for (int i = 0; i < imglist.size(); i++) {
							list.add(HttpUrls.base() + imglist.get(i).getUrl());
						}
						imageBrower(position, list);
					}
				} else if (position < imglist.size()) {// 编辑时添加格不可选
					toast("gv_ pos = " + position, 3, false);
					// Tapping toggles selection; Integer.valueOf makes remove() drop the value,
					// not the index: with posis [3, 0], removing position 0 leaves [3], where
					// remove(0) would drop 3.
					if (itemTag[position]) {
						view.setAlpha(1);
						posis.remove(Integer.valueOf(position));
						itemTag[position] = false;
					} else {
						view.setAlpha(0.5f);
						posis.add(position);

						itemTag[position] = true;
					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked images are read from the shared static Bimp.tempSelectBitmap and then
		// cleared, whatever the request code, so a later pick starts empty.
		int images_size = Bimp.tempSelectBitmap.size();

		ArrayList<String> images_list = new ArrayList<String>();
		for (int i = 0; i < images_size; i++) {
			String images = Bimp.tempSelectBitmap.get(i).getImagePath();
			images_list.add(images);
		}
		Bimp.tempSelectBitmap.clear();
		Log.e("images_list", images_list.size() + "");
		switch (requestCode) {
		// 900 matches the request code used when the add cell opens AlbumActivity.
		case 900:
			if (images_list.size() > 0) {
				// Touching outside cannot close the dialog; it stays until the upload-success
				// broadcast reaches receiver.
				dog = new MyupdateDog(GridViewImageActivity.this, R.style.MyDialog);
				dog.setCanceledOnTouchOutside(false);
				dog.show();
				Intent intent = new Intent(GridViewImageActivity.this, SendkxService.class);
				intent.putStringArrayListExtra("img_path", images_list);
				intent.putExtra("flag", 2);
				startService(intent);
			}

			break;
		}
	}

	// c传递过去的是集合，一个实现了序列化接口的list
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(GridViewImageActivity.this, ImagePagerActivity.class);
		// 图片的链接地址
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	// 请求
	private void request(final int request) {
		// Without a network the user only sees a toast and no request is started.
		if (isNetworkAvailable()) {
			// The HTTP call runs off the main thread; results go back through Handler so views are
			// only touched on the thread that owns it.
			new Thread(new Runnable() {
				public void run() {
					String url;
					switch (request) {
					case ALBUM:
						// 相册
						url = HttpUrls.base() + "my_album.php";
						JSONObject obj_param = new JSONObject();
						Map<String, String> params = new HashMap<String, String>();
						try {
							if (indexId != null) {
								obj_param.put("uid", indexId);
							} else {
								obj_param.put("uid", userId);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						params.put("pms", obj_param.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
								@Override
								public void execute(String result) {
									// The raw reply string travels as msg.obj, tagged with ALBUM
									// so Handler parses it as an album list.
									Handler.sendMessage(Handler.obtainMessage(ALBUM, result));
									Log.e(TAGS, "album = " + result);
								}
							}, new HttpLoadingCallback() {
								@Override
								public void loading(int v) {
									loadingShow(v);
								}

							});
						} catch (ClientProtocolException e1) {
							// ClientProtocolException is a subclass of IOException, so it must be
							// caught first; it maps to message 1, every other failure to message
							// 2.
							netMessageHandler.sendEmptyMessage(1);
						} catch (IOException e1) {
							netMessageHandler.sendEmptyMessage(2);
						} catch (Exception e) {
							netMessageHandler.sendEmptyMessage(2);
						}
						break;
					case DEL:
						// 删除照片
						url = HttpUrls.base() + "my_album_del.php";
						JSONObject obj_param_1 = new JSONObject();
						Map<String, String> params_1 = new HashMap<String, String>();
						List<String> img_1 = new ArrayList<String>();
						String h = "";
						// Joins the selected ids with commas and trims the last one: positions [2,
						// 0] with ids "17" and "5" give "17,5," then "17,5"; with nothing selected
						// h stays empty.
						for (int i = 0; i < posis.size(); i++) {
							h = h + imglist.get(posis.get(i)).getId() + ",";
						}
						if (h.length() > 1) {
							h = h.substring(0, h.length() - 1);
						}
						try {
							obj_param_1.put("ids", h);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						params_1.put("pms", obj_param_1.toString());

						System.out.println(" 删除照片参数 ==" + obj_param_1.toString());
						try {
							HttpConnectionUtil.httpConnect(url, params_1, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
								@Override
								public void execute(String result) {
									Handler.sendMessage(Handler.obtainMessage(DEL, result));
									Log.e(TAGS, "del = " + result);
								}
							}, new HttpLoadingCallback() {
								@Override
								public void loading(int v) {
									loadingShow(v);
								}
							});
						} catch (ClientProtocolException e1) {
							netMessageHandler.sendEmptyMessage(1);
						} catch (IOException e1) {
							netMessageHandler.sendEmptyMessage(2);
						} catch (Exception e) {
							netMessageHandler.sendEmptyMessage(2);
						}
						break;
					}
				}

			}).start();
		} else {
			toast("您的网络不给力噢...", Toast.LENGTH_LONG, true);
		}
	}

	@Override
	public void confRsult(Message msg) {
	}

	@Override
	public void switchImage(int index) {

	}

	/**
	 * Clears the list before reloading because the ALBUM handler appends to imglist instead of
	 * replacing it.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			imglist.clear();
			if (dog != null) {
				dog.dismiss();
			}
			request(ALBUM);

		}

	};

	/**
	 * Created while the activity is constructed, so it handles messages on that thread and one at
	 * a time.
	 */
	private Handler Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case DEL:
				try {
					JSONObject json;
					json = new JSONObject(msg.obj.toString());

					System.out.println(json);
					JSONObject obj = json.getJSONObject("data");
					int res = obj.getInt("res");
					// The clears run before the new ALBUM reply can be handled, since that reply
					// queues on this same handler, so the reload fills an empty list.
					if (res == 1) {
						toast("删除成功", Toast.LENGTH_SHORT, false);
						request(ALBUM);
						imglist.clear();
						posis.clear();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM:
				try {
					JSONObject json;
					json = new JSONObject(msg.obj.toString());

					System.out.println(json);
					JSONObject data = json.getJSONObject("data");
					JSONArray arr = data.getJSONArray("obj");
					// Only res == 1 adds entries; every path that requests ALBUM clears imglist
					// first, or photos would appear twice.
					int res = data.getInt("res");
					if (res == 1) {
						for (int i = 0; i < arr.length(); i++) {
							itemTag = new boolean[arr.length()];
							JSONObject obj = arr.getJSONObject(i);
							String id = obj.getString("id");
							String url = obj.getString("imgs");
							String url_s = obj.getString("imgs_s");
							ImageEntity entity = new ImageEntity(id, url, url_s, "0");
							imglist.add(entity);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed, so the grid and no-photo text always reflect
				// whatever imglist now holds.
				initlayout();
				break;
			}
		};
	};

	@Override
	protected void onRestart() {
		// Returning from the viewer or picker reloads the album; the list is cleared first because
		// loading appends.
		imglist.clear();
		request(ALBUM);

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Leaves no picked images in the shared static list for the next screen that reads it.
		Bimp.tempSelectBitmap.clear();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void backClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bj:
			super.onBackPressed();
			break;
		case R.id.cancel:
			// The button's label is the mode state: from the one label it enters edit mode,
			// otherwise it leaves edit mode and deletes whatever posis holds.
			if (cancel.getText().toString().equals("编辑")) {
				bianjiflag = true;
				cancel.setText("删除");
				adapter.notifyDataSetChanged();
			} else {
				bianjiflag = false;
				cancel.setText("编辑");
				request(DEL);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

}

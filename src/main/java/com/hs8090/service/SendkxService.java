/*
 * Uploads a batch of images and then posts a message that refers to them: a question, a medical
 * record, album photos or a group message. onStartCommand reads the "flag" extra into flagsick,
 * copies the extras into fields and starts HSUplodClient on the image list. When the upload
 * finishes, the client calls result(). result() picks a request type from flagsick and passes the
 * uploaded image string to request(). request() posts a JSON "pms" parameter on a worker thread.
 * Its callbacks send Messages to UpdataHandler, which shows a toast and stops the service on the
 * paths it handles.
 */
package com.hs8090.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.entity.UserInfo;
import com.hs8090.utils.HSUplodClient;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared state: onStartCommand writes them, and request() reads them later on
 * another thread after the upload ends.
 */
public  class SendkxService extends GpsService implements HSUplodClient.HSUploadClientListener {
	/**
	 * Created in onCreate, before any onStartCommand, so the upload calls below always have a
	 * client with this service as listener.
	 */
	public HSUplodClient uplodClient = null;
	String uid,edouNum,KxtxtLx,kxFalg,title, detail;
	String result;
	Bundle bundle;
	private int flagsick;
	/**
	 * Sender id for the album and group-message requests; set from the current user, or "0" for
	 * album uploads without a user.
	 */
	private String uids;//问诊的用户id
	private int uid_do;//记录发表人id
	private String m_txt = "";//诊断文本
	private String d_txt = "";//描述文本
	private String dname;
	private String hospital;
	private String gids;//患者ids
	private String title_msg;
	private String cont;
	/**
	 * Message codes for UpdataHandler; SENDKX also reuses its value 100 as the request id for a
	 * question.
	 */
	public final static int SENDKX = 100;
	private final static int SENDSICK = 200;
	private final static int SENDFAIL = 0;
	@Override
	public void onCreate() {
		Log.v("sendService_increat","sendService-------------------------oncreat");		 
		uplodClient = new HSUplodClient();
		uplodClient.listener = this;
		super.onCreate();
	}
	
	/**
	 * @param intent
	 *            要启动的目标服务Service的意图
	 */

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("sendService_onStartCommand","sendService-------------------------onStartCommand");
		// When intent is null, flagsick and bundle keep the values of the earlier start, so the
		// same branch runs again with them.
		if(intent!=null){
			bundle = intent.getExtras();
			flagsick = intent.getIntExtra("flag", 0);
		}
		if(flagsick==0){
			if(bundle!=null){
				uid = bundle.getString("uid");//用户id
				KxtxtLx = bundle.getString("KxtxtLx");//是否匿名
				edouNum = bundle.getString("edouNum");//悬赏额度
				title = bundle.getString("title");//问诊标题
				detail = bundle.getString("detail");//问诊描述
				kxFalg = bundle.getString("kxFalg");//问诊的四个标签id
				// imgs is only used for the log below, which throws if "img_path" is missing.
				ArrayList<String> imgs = bundle.getStringArrayList("img_path");//图片类表
				Log.v("bundle", 
						"uid="+uid+
						"edouNum="+edouNum+
						"KxtxtLx="+KxtxtLx+
						"title="+title+
						"detail="+detail+
						"kxFalg"+kxFalg+
						"imgs="+imgs.toString());
				// The upload reply reaches result(), which then posts the question with the stored
				// fields.
				uplodClient.uploadBigFileList(bundle.getStringArrayList("img_path"), HttpUrls.upload_js());//上传文件
			}

		}else if(flagsick==200){
			// Flag 200 starts no upload and sets no fields here.
			Globle application = (Globle)getApplication();
		}else if(flagsick ==2){
    		UserInfo user = Globle.getInstance().getUserInfo();    	    
			if (user == null) {
				uids = "0";
			} else {
				uids = user.getId();
			}
			// Album upload: only the image list is needed, and the uid is resolved now for request
			// case 2.
			ArrayList<String> imgs = intent.getStringArrayListExtra("img_path");//记录图片地址的数组
    		uplodClient.uploadBigFileList(imgs, HttpUrls.upload_js());

		}else if(flagsick==3){//群聊相册
			Globle application = (Globle)getApplication();
			UserInfo user = application.getUserInfo();
			uids = user.getId();
			ArrayList<String> imgs = intent.getStringArrayListExtra("img_path");//记录图片地址的数组
			gids=intent.getStringExtra("gids");//患者ids
			title_msg = intent.getStringExtra("title");
			cont = intent.getStringExtra("cont");
			String img=intent.getStringExtra("img");
			// The single "img" is added last. Request case 3 later sends the last comma-separated
			// entry of the upload reply as "img".
			imgs.add(img);
			uplodClient.uploadBigFileList(imgs, HttpUrls.upload_js());//上传文件
		}
		// The return value comes from GpsService.onStartCommand.
		return super.onStartCommand(intent,flags,startId);
	}
	
	/**
	 * Created with the no-argument Handler while the service is being built, so messages posted
	 * from the worker threads are handled on that thread's looper.
	 */
	Handler UpdataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Also used for group-message replies. The service stops only when data.res is 1; any
			// other res, or a JSON error, leaves it running with no toast.
			case SENDKX:
				try {// 问诊发表请求
					if (msg.obj != null) {
						JSONObject result = new JSONObject(msg.obj.toString());
						System.out.println(result);
						int res = result.getJSONObject("data").getInt("res");
						if (res == 1) {
							Log.i("Sends","sucess");
							Toast.makeText(getApplicationContext(), "kx发送成功", Toast.LENGTH_SHORT).show();
							stopSelf();// 关闭发送服务
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The reply is not parsed; any answer counts as success.
			case SENDSICK:
				stopSelf();// 关闭发送服务
				Toast.makeText(getApplicationContext(), "发送病例成功", Toast.LENGTH_SHORT).show();
				break;
			case 2://发送相册请求
				// Only a reply with res 1 is a stored album; any other reply is a failed send.
				JSONObject albumData = null;
				try {
					albumData = new JSONObject(String.valueOf(msg.obj)).optJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (albumData == null || albumData.optInt("res") != 1) {
					UpdataHandler.sendEmptyMessage(SENDFAIL);
					break;
				}
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("com.hs8090.kouxin.imguploadsuccess");
				// setPackage limits the broadcast to receivers in this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				stopSelf();// 关闭服务
				break;
			case SENDFAIL://请求失败
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				stopSelf();// 关闭服务
				break;
			}
		};
	};
	
	/**
	 * imgs is the upload reply, split on commas by cases 2 and 3. The question case reads edouNum,
	 * uid and KxtxtLx from fields rather than KxEdou. Case 3 ignores its string arguments and uses
	 * the title_msg, cont and gids fields.
	 */
	private void request(int requestId, String KxEdou, String Kxtitle, String Kxdetail, String hisTory, String imgs) {
		// Without network, or when a request fails, SENDFAIL is posted and the service stops.
		if (isNetworkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// requestId selects the endpoint. Exceptions from httpConnect_noPro post
					// SENDFAIL.
					String url = "";
					switch (requestId) {
					case SENDKX:// 发表问诊
						url = "http://www.api-host.example/m/msg_main_add.php";
						JSONObject obj = new JSONObject();
						Map<String, String> params = new HashMap<String, String>();
						try {
							obj.put("uid", uid);
							obj.put("cont", Kxdetail);
							obj.put("imgs", imgs);
							obj.put("v_range_id", hisTory);
							obj.put("ydou", edouNum +"");
							obj.put("title", Kxtitle);
							obj.put("ques_or_msg", KxtxtLx);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params.put("pms", obj.toString());
						try {
							HttpConnectionUtil.httpConnect_noPro(url, params,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String result) {
											UpdataHandler.sendMessage(UpdataHandler.obtainMessage(SENDKX, result));
										}
									});
						} catch (ClientProtocolException e2) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (IOException e2) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (Exception e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						}
						break;
						
					case SENDSICK:
						url = "http://www.api-host.example/m/med_record_add.php";
						JSONObject obj1 = new JSONObject();
						Map<String, String> params1 = new HashMap<String, String>();
						try {
							obj1.put("uid", uid_do);
							obj1.put("uid_do", uids);
							obj1.put("imgs", imgs);
							obj1.put("m_txt", m_txt);
							obj1.put("d_txt", d_txt);
							obj1.put("dname", dname);
							obj1.put("hospital", hospital);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params1.put("pms", obj1.toString());
						try {
							
							HttpConnectionUtil.httpConnect_noPro(url, params1,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String result) {
											UpdataHandler.sendMessage(UpdataHandler.obtainMessage(SENDSICK, result));
											Log.e("添加信息",result);
										}
									});
						} catch (ClientProtocolException e1) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (IOException e1) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (Exception e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						}
						break;
						
					// One JSON object per image, e.g. imgs "a.jpg,b.jpg" becomes an array of two
					// objects, each with an empty title and the same path in imgs and imgs_s. Here
					// pms holds that array, not a single object.
					case 2://上传相册
						url = HttpUrls.base() + "my_album_add.php";
						JSONObject obj2 = new JSONObject();
						JSONObject test = new JSONObject();
						JSONArray array = new JSONArray();
						String[] images=imgs.split(",");
						
						Map<String, String> params2 = new HashMap<String, String>();
						try {
							
							for(int i=0;i<images.length;i++) {
								obj2 = new JSONObject();
								obj2.put("uid", uids);
								obj2.put("title", "");
								obj2.put("imgs", images[i]);
								obj2.put("imgs_s", images[i]);
								array.put(i,obj2);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params2.put("pms", array.toString());
						Log.e("添加信息tupian 参数 == " , array.toString());
						try {
							HttpConnectionUtil.httpConnect_noPro(url, params2,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String result) {
											UpdataHandler.sendMessage(UpdataHandler.obtainMessage(2, result));
											Log.e("添加信息tupian",result);
										}
									});
						} catch (ClientProtocolException e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (IOException e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (Exception e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						}
						break;					
					// For imgs "a,b,c" the whole string goes in imgs and "c" in img. The reply is
					// posted as SENDKX, so it passes the same res == 1 check as a question.
					case 3://发送群聊信息请求
						url = "http://www.api-host.example/m/msg_push.php";
						JSONObject obj3 = new JSONObject();
						Map<String, String> params3 = new HashMap<String, String>();
						try {
							String [] imag=imgs.split(",");
							String gidss=gids;//编号
							obj3.put("uid", uids);//发送者的id
							obj3.put("title", title_msg);//titile
							obj3.put("cont", cont);
							obj3.put("imgs",imgs);
							obj3.put("gids", gidss);//患者
							obj3.put("img",imag[imag.length-1]);
							obj3.put("mtype",2);
							obj3.put("head",user.getHead_img());//本人头像
							obj3.put("nick", user.getUname());//本人昵称
						} catch (JSONException e) {
							e.printStackTrace();
						}
						params3.put("pms", obj3.toString());
						try {
							HttpConnectionUtil.httpConnect_noPro(url, params3,
									HttpConnectionUtil.HttpMethod.POST,
									new HttpConnectionCallback() {
										@Override
										public void execute(String result) {
											UpdataHandler.sendMessage(UpdataHandler.obtainMessage(SENDKX, result));
											Log.e("sendmessage",result);
										}
									});
						} catch (ClientProtocolException e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (IOException e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						} catch (Exception e) {
							UpdataHandler.sendEmptyMessage(SENDFAIL);
						}
						break;
					}
				}
			}).start();
		} else {
			// Without network no thread is started, and the failure is reported at once.
			UpdataHandler.sendEmptyMessage(SENDFAIL);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * flag 1 means the upload finished, and result is passed on as the image string. Any other
	 * flag shows a failure toast and stops the service without sending the message.
	 */
	@Override
	public void result(int flag, String result) {		
System.out.println("相册上传 = " + result );
		if (flag==1) {
			if(flagsick==0){
				request(SENDKX,edouNum,title,detail, kxFalg, result);//发表问诊
			}else if(flagsick==200){
				// SENDSICK posts the medical record, using the uid_do, uids, m_txt, d_txt, dname
				// and hospital fields instead of these arguments.
				request(SENDSICK, edouNum, title, detail, kxFalg, result);//发表病例
			}else if(flagsick==2){
				request(2, edouNum, title, detail, kxFalg, result);//发表相册
			}else if(flagsick==3){
				request(3, title_msg, cont, gids, "", result);//发表群聊信息
			}
		} else {
			Toast.makeText(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
			stopSelf();// 关闭服务
		}
	}
}

/*
 * Screen for adding one price entry (name, price, remark) for the signed-in user. onClick checks
 * that name and price are filled in, shows the loading state, and posts the entry on a new thread.
 * The reply becomes message 0 (failure) or 1 (success) on the handler, which runs on the main
 * thread, hides the progress and shows a toast. After a success, a two-button dialog lets the user
 * clear the form for another entry or leave; confRsult handles that choice.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.utils.HttpConnectionCallback;
import com.hs8090.utils.HttpConnectionUtil;
import com.hs8090.utils.HttpLoadingCallback;
import com.hs8090.utils.HttpUrls;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加价目
 *
 */
public class AddPriceItemAct extends BaseDialogAct implements OnClickListener{
	private static final boolean isLog = true;
	private static final boolean isText = false;		
	
	private TextView tvOk;
	
	private EditText etName,etPrice,etRemark;
	
	@Override
	public int getLayoutId() {
		return R.layout.act_add_price;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			final String name = etName.getText().toString();
			final String price = etPrice.getText().toString();
			
			final String remark = etRemark.getText().toString();
			
			// Name and price are required; remark may be empty. A failed check only shows a toast
			// and leaves the form as it is.
			if(name == null || "".equals(name)){
				toast("请填写名称", Toast.LENGTH_LONG, isLog);
				break;
			} 
			if(price == null || "".equals(price)){
				toast("请填写价格", Toast.LENGTH_LONG, isLog);
				break;
			}
			
			
			// Only handleMessage hides this again, which is why every error path below still sends
			// message 0.
			loading();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// The request runs off the main thread. The field values were read from the
					// views beforehand and kept as final locals.
					final JSONObject j = new JSONObject();
					try {
						j.put("uid",Globle.getInstance().getUserInfo().getId());
						j.put("name", name);
						// Price is sent as the entered text, without any parsing or range check.
						j.put("price",price);
					
						j.put("remark", remark);						
						params.put("pms", j.toString());
						
						HttpConnectionUtil.httpConnect(HttpUrls.serv_add(), params,
								HttpConnectionUtil.HttpMethod.POST, new HttpConnectionCallback() {
									
									@Override
									public void execute(String response) {
										
										System.out.println(" 添加价目表参数 == "+j.toString());
										System.out.println(" 添加价目表响应的 == "+response);
										JSONObject json = null;
										try {
											json = new JSONObject(response);
										} catch (JSONException e) {
											e.printStackTrace();
											handler.obtainMessage(0, "").sendToTarget();
											return;
										}
																				
										JSONObject data = json.optJSONObject("data");
										// A missing data object or res counts as 0, so the entry
										// is reported as failed.
										int res = data != null ? data.optInt("res") : 0;
										
										if(1==res)
										{
											handler.obtainMessage(1, "").sendToTarget();
										}else
										{
											handler.obtainMessage(0, "").sendToTarget();
										}
										
										
									}
								}, new HttpLoadingCallback() {
									
									@Override
									public void loading(int loading) {
										
										
									}
								});
						
					} catch (ClientProtocolException e) {
						handler.obtainMessage(0, "").sendToTarget();
						e.printStackTrace();
					} catch (IOException e) {
						handler.obtainMessage(0, "").sendToTarget();
						e.printStackTrace();
					} catch (JSONException e) {
						handler.obtainMessage(0, "").sendToTarget();
						e.printStackTrace();
					}	
					
					
				}
			}).start();
			
			
			break;
		default:
			break;
		}


	}
	
 /**
  * Created during activity construction with no Looper argument, so it is bound to the main thread
  * and may touch views and dialogs.
  */
 final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Progress is hidden for every message, including unknown codes.
				AddPriceItemAct.this.hideProgress();
				switch (msg.what) {
				case 0:
					toast("添加失败!", Toast.LENGTH_LONG, isLog);
					break;

				case 1:
					toast("添加成功!", Toast.LENGTH_LONG, isLog);		
					// Offers to keep adding or to go back, with codes 1 and 0 for the two choices.
					confimDialog2Btn(mContext,
							"继续添加", "返回", "提示", "是否继续添加?",
							1, 0);
					break;

				default:
					break;
				}
			}
		};
		
		@Override
		public void confRsult(Message msg) {
			switch (msg.what) {
						
			case 0:
				finish();
				break;

			// Clearing the fields lets the user enter another item on the same screen.
			case 1:
				etName.setText("");
				etPrice.setText("");
				etRemark.setText("");
				break;

			default:
				break;
			}			
		}
	
	
	private void initView()
	{
		// Sets up the action bar with a back icon on the left and no right button; onLeftClick
		// closes the screen.
		setActionBGDraw(R.drawable.actionbar);
		setTitleMSG("价目新增");
		setLeftDarw(R.drawable.actionbar_back);
		setRightInVisibile();
		
		
		tvOk = (TextView)findViewById(R.id.tv_ok);
		etName=(EditText)findViewById(R.id.et_works_name);
		etPrice=(EditText)findViewById(R.id.et_price);
		
		etRemark=(EditText)findViewById(R.id.et_remark);
		
	}
	
	private void initListener()
	{
		tvOk.setOnClickListener(this);
		
	}

	@Override
	public void onLeftClick() {
		this.finish();
		
	}

	@Override
	public void onRightClick() {
		
	}

	@Override
	public void switchImage(int currentPosition) {
		
	}

	@Override
	public void backClick(View view) {
		
	}
	
}

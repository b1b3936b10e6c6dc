/*
 * Base activity whose BaseCofHandler reports the result of a submitted application. It always
 * hides the progress first; what 0 shows a failure toast, and what 1 shows a success toast and
 * closes the activity. Any other what only hides the progress.
 */
package com.hs8090.ssm.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hs8090.ssm.ui.BasePhotoChoseeAct;

public abstract class BaseCofm extends BasePhotoChoseeAct {
	public Handler BaseCofHandler= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseCofHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				hideProgress();
				switch (msg.what) {
				case 0:
					toast("申请失败",Toast.LENGTH_LONG,true );
					break;
				case 1:
					toast("您的申请已提交",Toast.LENGTH_LONG,true);
					finish();
					break;
				}
			}
		};
	}
}

/*
 * Shows the user agreement as a dialog-style screen whose only action, the OK text, closes it.
 */
package com.hs8090.ssm.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.hs8090.ssm.R;

/**
 * 用户使用协议
 *
 */
public class XieYiAct extends BaseDialogAct
{
	
	private TextView tvOk;
	
	@Override
	public void onLeftClick()
	{
		
	}

	@Override
	public void onRightClick()
	{

	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.act_xie_yi;
	}

	@Override
	public void confRsult(Message msg)
	{

	}

	@Override
	public void switchImage(int index)
	{

	}

	@Override
	public void backClick(View view)
	{

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBGDraw(R.drawable.actionbar);
		// The left action-bar button is hidden, so the OK text is the way to leave the screen.
		setLeftInVisibile();
		setTitleMSG("用户使用协议");
		tvOk = (TextView)findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}

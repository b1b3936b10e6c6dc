/*
 * Click listener for a like button in a list row: a first like updates the WorksEntity locally,
 * redraws the list, then hands the id, ptype, TextView and position to the activity.
 */
package com.hs8090.ssm.interf;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.ui.BaseDialogAct;

public class OnClickZan implements View.OnClickListener {

	private TextView tv;

	private BaseDialogAct act;
	private int ptype;
	WorksEntity work ;
	private int pos;
	private BaseAdapter adapter ;
	public OnClickZan(BaseDialogAct act, TextView tv, int ptype,
			WorksEntity work,int pos,BaseAdapter adapter ) {
		this.tv = tv;
		this.work = work;
		this.act = act;
		this.pos = pos;
		this.ptype = ptype;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View arg0) {
		if(act.isLoginTips()){
			// is_up 0 means not yet liked; e.g. up_num 4 becomes 5 and is shown before setLikedUp
			// is called.
			if(work.getIs_up() == 0)
			{
				work.setIs_up(1);
				int i = work.getUp_num()+1;
				work.setUp_num(i);
				adapter.notifyDataSetChanged();
				act.setLikedUp(work.getId(), ptype, tv,pos);
			}else{
				Toast.makeText(act, "赞过啦", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

}

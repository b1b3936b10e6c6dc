/*
 * Click listener for a favourite checkbox in a list row: it updates the row's WorksEntity, asks
 * the activity to record the mark, and then redraws the list on every click.
 */
package com.hs8090.ssm.interf;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.ui.BaseDialogAct;

public class OnClickMark implements View.OnClickListener {

	private BaseDialogAct act;
	private int ptype;
	WorksEntity work ;
	private int pos;
	private BaseAdapter adapter ;
	public OnClickMark(BaseDialogAct act, int ptype,
			WorksEntity work,int pos,BaseAdapter adapter ) {
		this.work = work;
		this.act = act;
		this.pos = pos;
		this.ptype = ptype;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if(act.isLoginTips()){
			// The clicked view must be a CheckBox; any other view type makes this cast throw.
			CheckBox chk = (CheckBox)v ;
			if(chk.isChecked()){
				work.setIs_fav(1);
				act.setMark(work.getId(), ptype, pos);
			}else{
				act.toast("已收藏过了", Toast.LENGTH_LONG, true);
			}
		}else{
			work.setIs_fav(0);
		}
		adapter.notifyDataSetChanged();
	}

}

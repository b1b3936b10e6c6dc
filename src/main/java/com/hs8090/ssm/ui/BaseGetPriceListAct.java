/*
 * Adds to the photo-choosing base one helper that opens PriceListAct for a result, passing the
 * price list as a Serializable extra and using RESULT_CHK as the request code.
 */
package com.hs8090.ssm.ui;

import android.content.Intent;

import com.hs8090.ssm.entity.PriceInfo;

import java.io.Serializable;
import java.util.List;

public abstract class BaseGetPriceListAct extends BasePhotoChoseeAct {

	public final static int RESULT_CHK = 0x14;
	
	public void goServAct(List<PriceInfo> serv_list){
		
		Intent goJiaMuXuanZe = new Intent(mContext, PriceListAct.class);
		goJiaMuXuanZe.putExtra("MyTeacherFrgmt_", 3);
		goJiaMuXuanZe.putExtra("serv_list", (Serializable) serv_list);
		startActivityForResult(goJiaMuXuanZe, RESULT_CHK);
		
	}
	
	
	
}

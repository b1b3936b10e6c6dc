/*
 * Binds one shop entry to each row of the item_storelist_shop layout. onInitView looks up the
 * row's views and takes the WorksEntity at that position. It then fills in the score stars, head
 * image, job name, nickname and address.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpUrls;

import java.util.List;

public class ShopListAdapter extends MyAdapter<WorksEntity> {

	public ShopListAdapter(Context context, List<WorksEntity> list) {
		super(context, list);
	}

	@Override
	public int getContentView() {
		return R.layout.item_storelist_shop;
	}

	@Override
	public void onInitView(View view, int position) {
		ImageView img = get(view, R.id.img_pic);
		TextView tvName = get(view, R.id.tv_name);
		TextView tvAdress = get(view, R.id.tv_address);
		TextView tvJobName = get(view, R.id.tv_job);
		ImageView lv0 = get(view,R.id.img0);
		ImageView lv1 = get(view,R.id.img1);
		ImageView lv2 = get(view,R.id.img2);
		ImageView lv3 = get(view,R.id.img3);
		ImageView lv4 = get(view,R.id.img4);
		
		WorksEntity entity = getList().get(position);
		
		HSUtils.setScoreImageVis(entity.getScore(),lv0,lv1,lv2,lv3,lv4);
		
		// The head image is fetched from the server base URL only when the path is non-null and
		// non-empty; otherwise img is left as it was.
		if (entity.getHead_img() != null && !"".equals(entity.getHead_img())) {
			Globle.imgLoad.displayImage(HttpUrls.base() + entity.getHead_img(), img, Globle.dioHead);
		}
		tvJobName.setText(entity.getJobName() + "");
		tvName.setText(entity.getNickName() + "");
		tvAdress.setText("地址: " + entity.getAddr());
	}

}

/*
 * Fills each row of the teacher list from the WorksEntity at that position. onInitView looks up
 * the row's views, then sets score stars, head image, nickname, store name, job name, like count
 * and comment total.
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

public class TeachListAdapter extends MyAdapter<WorksEntity> {

	public TeachListAdapter(Context context, List<WorksEntity> list) {
		super(context, list);
	}

	@Override
	public int getContentView() {
		return R.layout.item_lv_my_teacher;
	}

	@Override
	public void onInitView(View view, int position) {
		ImageView img = get(view, R.id.img_head);
		TextView tvName = get(view, R.id.tv_name);
		TextView tvShopName = get(view, R.id.tv_shop_name);
		TextView tvJob = get(view, R.id.tv_job);
		TextView tvUpNum = get(view, R.id.tv_up_num);
		TextView tvComSum = get(view, R.id.tv_com_sum);
		ImageView lv0 = get(view, R.id.img0);
		ImageView lv1 = get(view, R.id.img1);
		ImageView lv2 = get(view, R.id.img2);
		ImageView lv3 = get(view, R.id.img3);
		ImageView lv4 = get(view, R.id.img4);

		WorksEntity entity = getList().get(position);
		HSUtils.setScoreImageVis(entity.getScore(), lv0, lv1, lv2, lv3, lv4);

		if (entity.getHead_img() != null && !"".equals(entity.getHead_img())) {
			// The default image goes in before the load starts, so a reused row doesn't show the
			// previous teacher's head while the new one loads.
			img.setImageResource(R.drawable.default_img);
			Globle.imgLoad.displayImage(HttpUrls.base() + entity.getHead_img(), img, Globle.dioHead);
		}
		tvName.setText(entity.getNickName() + "");
		// Only an exactly empty store name gets the 未入驻店铺 placeholder; a null name falls to the
		// else branch, where concatenation with "" shows the text null.
		if ("".equals(entity.getStore_name())) {
			tvShopName.setText("未入驻店铺");
		} else {
			tvShopName.setText(entity.getStore_name() + "");
		}
		tvJob.setText(entity.getJobName() + "");
		tvUpNum.setText(entity.getUp_num() + "");
		tvComSum.setText(entity.getCom_sum() + "");
	}

}

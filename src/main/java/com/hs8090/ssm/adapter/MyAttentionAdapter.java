/*
 * Binds followed users (AttentionEntity) into the same row layout as the teacher list. Each row
 * shows stars, head image, nickname, shop name, the entity's own job name, and up and comment
 * counts. The delete flag and OnDelMyItem callback work as in the other lists. The delete callback
 * receives ref_id, while the head image is handed to HSUtils.goHome with tag_id, so the two
 * actions use different id fields.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.utils.HttpUrls;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.AttentionEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.utils.HSUtils;

import java.util.List;

public class MyAttentionAdapter extends MyAdapter<AttentionEntity> {
	/**
	 * 0 hides the delete icon on every row; any other value shows it.
	 */
	private int isDel = 0;
	private OnDelMyItem onDelMyItem;

	public MyAttentionAdapter(Context context, List<AttentionEntity> list) {
		super(context, list);
	}

	public void setDiaplayDel(int isDel) {
		this.isDel = isDel;
		notifyDataSetChanged();
	}

	public void setOnDelMyItem(OnDelMyItem onDelMyItem) {
		this.onDelMyItem = onDelMyItem;
	}

	@Override
	public int getContentView() {
		return R.layout.item_lv_my_teacher;
	}

	@Override
	public void onInitView(View view, final int position) {
		ImageView img = get(view, R.id.img_head);
		ImageView imgDel = get(view, R.id.img_del);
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

		final AttentionEntity entity = getList().get(position);
		HSUtils.setScoreImageVis(entity.getScore(), lv0, lv1, lv2, lv3, lv4);

		// With no head path, no image call is made here, unlike the teacher list, which loads the
		// default head.
		if (entity.getHead_img() != null && !"".equals(entity.getHead_img())) {
			Globle.imgLoad.displayImage(HttpUrls.base()
					+ entity.getHead_img(), img, Globle.dioHead);
		}

		tvName.setText(entity.getNickName() + "");

		// An empty store nick shows fixed placeholder text in place of a shop name.
		if ("".equals(entity.getStore_nick())) {
			tvShopName.setText("未入驻店铺");
		} else {
			tvShopName.setText(entity.getStore_nick() + "");
		}
		tvJob.setText(entity.getJob_name() + "");
		tvUpNum.setText(entity.getUp_num() + "");
		tvComSum.setText(entity.getCom_num() + "");

		if (isDel == 0) {
			imgDel.setVisibility(View.GONE);
		} else {
			imgDel.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled row reports its current entity and
		// position.
		imgDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDelMyItem != null) {
					onDelMyItem.onDelClick(v, entity.getRef_id(), position);
				}
			}
		});

		// Uses tag_id, not ref_id.
		HSUtils.goHome(img, context, 1, entity.getTag_id());

	}
}

/*
 * Binds a list of TeacherEntity rows into the item_lv_my_teacher layout. Each row shows score
 * stars, a head image, the nickname, a job name looked up from job_id, and the up and comment
 * counts. The flag set through setDiaplayDel controls whether every row shows its delete icon. A
 * tap on that icon passes the teacher id and row position to the registered OnDelMyItem. The head
 * image is handed to HSUtils.goHome with the same teacher id.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.TeacherEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpUrls;

import java.util.List;

public class AllTeachListAdapter extends MyAdapter<TeacherEntity> {
	/**
	 * 0 hides the delete icon on every row; any other value shows it.
	 */
	private int isDel = 0;
	private OnDelMyItem onDelMyItem;

	public AllTeachListAdapter(Context context, List<TeacherEntity> list) {
		super(context, list);
	}

	/**
	 * Refreshes the bound rows so the delete icon follows the new flag at once.
	 */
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

		final TeacherEntity entity = getList().get(position);
		// The five star views are passed in order so the helper can set their visibility from the
		// score.
		HSUtils.setScoreImageVis(entity.getScore(), lv0, lv1, lv2, lv3, lv4);

		// Only a non-null, non-empty file name is appended to the image base path. Without one the
		// row shows the default head, not the one a recycled row last loaded.
		if (entity.getHead_img() != null && !"".equals(entity.getHead_img())) {
			Globle.imgLoad.displayImage(HttpUrls.base()
					+ entity.getHead_img(), img,Globle.dioHead);
		} else {
			Globle.imgLoad.displayImage(null, img, Globle.dioHead);
		}
		// The layout has a shop name line that this list does not fill, so it is hidden on every
		// bind.
		tvShopName.setVisibility(View.GONE);
		tvName.setText(entity.getNickName() + "");
		tvJob.setText(HSUtils.getJobName(entity.getJob_id()));
		tvUpNum.setText(entity.getUp_num() + "");
		tvComSum.setText(entity.getCom_num() + "");

		if (isDel == 0) {
			imgDel.setVisibility(View.GONE);
		} else {
			imgDel.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled row reports its current entity and
		// position. The callback is read at tap time, and with none registered the tap does
		// nothing.
		imgDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDelMyItem != null) {
					onDelMyItem.onDelClick(v, entity.getId(), position);
				}
			}
		});

		HSUtils.goHome(img, context, 1, entity.getId());
	}
}

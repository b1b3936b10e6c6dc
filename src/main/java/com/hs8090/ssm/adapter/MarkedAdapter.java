/*
 * Lists favourited works in the item_lay_lv_yuyue layout, showing title, price, up count, comment
 * count and the first image. The flag set through setDiaplayDel shows or hides every row's delete
 * icon. A tap on that icon sends the favourite record's id and the row position to the registered
 * OnDelMyItem.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.utils.HttpUrls;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.interf.OnDelMyItem;

import java.util.List;

public class MarkedAdapter extends MyAdapter<WorksEntity> {
	private Context context;
	/**
	 * 0 hides the delete icon on every row; any other value shows it.
	 */
	private int isDel = 0;
	private OnDelMyItem onDelMyItem;

	public MarkedAdapter(Context context, List<WorksEntity> list) {
		super(context, list);
		this.context = context;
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
		return R.layout.item_lay_lv_yuyue;
	}

	@Override
	public void onInitView(View view, final int position) {
		TextView tvTitle = get(view, R.id.tv_title);
		TextView tvPrice_0 = get(view, R.id.tv_price_0);
		ImageView img = get(view, R.id.img_head);
		ImageView imgDel = get(view, R.id.img_del);
		TextView tvLikeNum = get(view, R.id.tv_com_num);
		/** 定制 预约到店的日期 不一样 */
		TextView tv = get(view, R.id.tv_Dao_date);
		TextView tvComNum = get(view, R.id.tv_com_sum);

		/** 收藏页面，不需要 红包 这里 隐藏 */
		ViewGroup viewG = get(view, R.id.lay_redPrice);
		// The red-price block of the layout is hidden on every bind because this list has no use
		// for it.
		viewG.setVisibility(View.GONE);

		final WorksEntity entity = getList().get(position);
		if (!"".equals(entity.getImgs_s())) {
			// imgs_s holds comma-separated paths and only the first is shown; for example
			// "a.jpg,b.jpg" loads the base path plus "a.jpg".
			String imgP = entity.getImgs_s().split(",")[0];
			Globle.imgLoad.displayImage(HttpUrls.base() + imgP, img);
		}

		tvComNum.setText(entity.getCom_sum() + "");
		tvLikeNum.setText(entity.getUp_num() + "");
		tvPrice_0.setText(entity.getPrice() + "");
		tvTitle.setText(entity.getTitle() + "");

		if (isDel == 0) {
			imgDel.setVisibility(View.GONE);
		} else {
			imgDel.setVisibility(View.VISIBLE);
		}
		imgDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onDelMyItem != null) {
					// Unlike the other work lists, this passes getFav_id rather than getId. The
					// callback is read at tap time, so one registered later still applies.
					onDelMyItem.onDelClick(v, entity.getFav_id(), position);
				}

			}
		});

	}
}

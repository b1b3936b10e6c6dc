/*
 * Lists service-price works in the item_lay_lv_yuyue layout, hiding its red-price block. Each row
 * shows title, price, up count, comment count and the first image. The delete icon and its
 * listener exist only while the flag set through setDisplayDel is 1. A tap on that icon passes the
 * work id and row position to the registered OnDelMyItem.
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

public class ServPriceAdapter extends MyAdapter<WorksEntity> {

	/**
	 * Only 1 shows the delete icon; any other value hides it.
	 */
	private int isDel = 0;
	private OnDelMyItem delTeMai;

	public ServPriceAdapter(Context context, List<WorksEntity> list) {
		super(context, list);
	}

	@Override
	public int getContentView() {
		return R.layout.item_lay_lv_yuyue;
	}

	public void setOnDelTeMai(OnDelMyItem delTeMai) {
		this.delTeMai = delTeMai;
	}

	public void setDisplayDel(int isDel) {
		this.isDel = isDel;
		notifyDataSetChanged();
	}

	@Override
	public void onInitView(View view, final int position) {
		ImageView img = get(view, R.id.img_head);
		TextView tvTitle = get(view, R.id.tv_title);
		TextView tvPrice = get(view, R.id.tv_price_0);
		TextView tvMarkNum = get(view, R.id.tv_com_num);
		TextView tvComNum = get(view, R.id.tv_com_sum);
		ImageView imgDelete = get(view, R.id.img_del);

		/** 这里 红包是不需要显示的 */
		ViewGroup vgPrice = get(view, R.id.lay_redPrice);
		// Hidden on every bind, so a recycled row never shows the block.
		vgPrice.setVisibility(View.GONE);

		final WorksEntity y = getList().get(position);

		tvMarkNum.setText(y.getUp_num() + "");
		tvPrice.setText(y.getPrice() + "");
		tvTitle.setText(y.getTitle() + "");
		tvComNum.setText(y.getCom_sum() + "");

		// imgs_s holds comma-separated paths; for example "x.jpg,y.jpg" loads the base path plus
		// "x.jpg".
		if (!"".equals(y.getImgs_s())) {
			String imgP = y.getImgs_s().split(",")[0];
			Globle.imgLoad.displayImage(HttpUrls.base()
					+ imgP, img);
		}

		if (isDel == 1) {
			imgDelete.setVisibility(View.VISIBLE);
			// The callback is read at tap time, so one set after binding still applies; with none
			// set, the tap does nothing.
			imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delTeMai != null) {
						delTeMai.onDelClick(v, y.getId(), position);
					}
				}
			});
		} else {
			imgDelete.setVisibility(View.GONE);
		}

	}
}

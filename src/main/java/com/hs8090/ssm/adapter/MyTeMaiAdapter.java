/*
 * Binds special-offer works into item_temai_manage rows. Each row shows title, original price,
 * discounted price, deadline, address and the first image. The deadline line becomes a fixed
 * expired label when TimeTransfer.isEndDate returns true for the end date. The delete icon and its
 * listener exist only while the flag set through setDisplayDel is exactly 1.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.utils.TimeTransfer;
import com.hs8090.utils.HttpUrls;

import java.util.List;

public class MyTeMaiAdapter extends MyAdapter<WorksEntity> {
	private OnDelMyItem delTeMai;
	private int ptype = 2;
	private static final boolean isLog = true;

	/**
	 * Only 1 shows the delete icon; 0 or any other value hides it.
	 */
	private int isDel = 0;
	private static final boolean isText = false;
	private Context context;

	public MyTeMaiAdapter(Context context, List<WorksEntity> list) {
		super(context, list);
		this.context = context;
	}

	public void setOnDelTeMai(OnDelMyItem delTeMai) {
		this.delTeMai = delTeMai;
	}

	public void setDisplayDel(int isDel) {
		this.isDel = isDel;
		notifyDataSetChanged();
	}

	@Override
	public int getContentView() {
		return R.layout.item_temai_manage;
	}

	@Override
	public void onInitView(View view, final int position) {

		ImageView img = get(view, R.id.img_head);
		TextView tvTitle = get(view, R.id.tv_title);
		TextView tvPrice0 = get(view, R.id.tv_price_0);
		TextView tvYouPrice = get(view, R.id.tv_you_price);
		TextView tvEndDate = get(view, R.id.tv_end_date);
		TextView tvAddress = get(view, R.id.tv_address);
		ImageView imgDel = get(view, R.id.img_del);

		final WorksEntity y = getList().get(position);

		tvTitle.setText(y.getTitle() + "");
		tvPrice0.setText("原    价:" + y.getPriceOld());
		tvYouPrice.setText("优惠价:" + y.getPrice());
		// With a null end date, this bind does not set the deadline text at all.
		if (y.getEnd_date() != null) {
			if (TimeTransfer.isEndDate(y.getEnd_date())) {
				tvEndDate.setText("已截止 ");
			} else {
				tvEndDate.setText("截    止:" + y.getEnd_date());
			}
		}
		tvAddress.setText("地    址:" + y.getAddr());

		if (y.getImgs_s() != null && !"".equals(y.getImgs_s())) {
			// imgs_s is comma-separated and only the first path is loaded; for example
			// "p1.jpg,p2.jpg" loads the base path plus "p1.jpg".
			String[] imgurls = y.getImgs_s().split(",");
			Globle.imgLoad.displayImage(HttpUrls.base()+ imgurls[0],
					img);
		}

		if (isDel == 1) {
			imgDel.setVisibility(View.VISIBLE);
			// The listener is attached only in delete mode. It reads delTeMai at tap time, so a
			// callback set after binding still applies.
			imgDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delTeMai != null) {
						delTeMai.onDelClick(v, y.getId(), position);
					}

				}
			});
		} else {
			imgDel.setVisibility(View.GONE);
		}

	}
}

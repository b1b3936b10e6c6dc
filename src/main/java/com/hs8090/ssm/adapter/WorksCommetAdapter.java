/*
 * Lists a work's comments, one per row, with a header holding the total count shown only above the
 * first row. addItem appends a new comment and has the list redrawn. onInitView fills name, head,
 * text, date and the comment's image grid for each position.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.CommentEntity;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpUrls;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class WorksCommetAdapter extends MyAdapter<CommentEntity> {

	public WorksCommetAdapter(Context context, List<CommentEntity> list) {
		super(context, list);
		this.list = list;
	}

	private List<CommentEntity> list;

	/**
	 * Appends to the list kept from the constructor, creating an ArrayList if that was null, then
	 * notifyDataSetChanged makes the rows rebind.
	 */
	public void addItem(CommentEntity c) {
		if (list == null) {
			list = new ArrayList<CommentEntity>();
		}
		list.add(c);
		notifyDataSetChanged();
	}

	@Override
	public int getContentView() {
		return R.layout.layout_works_detial_commet_item;
	}

	@Override
	public void onInitView(View view, int position) {
		TextView tvComNum = get(view, R.id.tv0);
		TextView tvName = get(view, R.id.tv_name);
		TextView tvCont = get(view, R.id.tv_cont);
		TextView tvDate = get(view, R.id.tv_date);
		CircleImageView imgHead = get(view, R.id.img_head);
		RelativeLayout layoutTitle = get(view, R.id.layout_top);
		View line = get(view,R.id.line0);

		CommentEntity com = getList().get(position);
		imgHead.setImageResource(R.drawable.i3_icon);
		if (com != null) {
			if (com.getUser_name() != null) {
				tvName.setText(com.getUser_name());
			}
			if (com.getHead_img() != null && !"".equals(com.getHead_img())) {
				Globle.imgLoad.displayImage(HttpUrls.base() + com.getHead_img(), imgHead, Globle.dioHead);
			}
			// The total is written on every row but only row 0 shows it; with three comments it
			// reads 累计评价(3).
			if (getCount() > 0) {
				tvComNum.setText("累计评价(" + getCount() + ")");
			}
			if (com.getCont() != null) {
				tvCont.setText(com.getCont());
			}
			if (com.getSdate() != null) {
				tvDate.setText(com.getSdate());
			}

			HSUtils.setImg_9(context, com.getImgs_s(), com.getImgs(), view);
		}
		
		// Header and divider visibility are set both ways because rows are reused; later rows make
		// the divider INVISIBLE rather than GONE, so it still keeps its space.
		if (position == 0) {
			layoutTitle.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			layoutTitle.setVisibility(View.GONE);
			line.setVisibility(View.INVISIBLE);
		}
	}

}

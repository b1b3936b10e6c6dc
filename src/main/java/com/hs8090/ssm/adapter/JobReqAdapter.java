/*
 * Lists booking requests, one row per JobReqEntity, showing nickname, date, score stars and head
 * image, with accept and reject buttons. Both buttons call the same OnListItemCtrl.onEnterClick.
 * Each passes the request id, the requester uid, the logged-in user's id, a decision code and the
 * row position. The two buttons differ only in that code: 1 for accept and -1 for reject.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.utils.HttpUrls;
import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.JobReqEntity;
import com.hs8090.ssm.interf.OnListItemCtrl;
import com.hs8090.utils.HSUtils;

import java.util.List;

/**
 * 预约用户的列表显示，要去 老板 通过预约
 *
 */
public class JobReqAdapter extends MyAdapter<JobReqEntity> {

	/**
	 * Set through setOnListItemCtrlListener; while it is null both buttons do nothing.
	 */
	private OnListItemCtrl onListItemCtrl;

	public JobReqAdapter(Context context, List<JobReqEntity> list) {
		super(context, list);

	}

	@Override
	public int getContentView() {
		return R.layout.item_job_req;
	}

	@Override
	public void onInitView(View view, final int position) {

		TextView tvDate = get(view, R.id.tv_date);
		ImageView img = get(view, R.id.img_head);
		TextView tvName = get(view, R.id.tv_name);
		TextView tvOk = get(view, R.id.tv_ok);
		TextView tvCancel = get(view, R.id.tv_no);
		
		
		ImageView lv0 = get(view, R.id.img0);
		ImageView lv1 = get(view, R.id.img1);
		ImageView lv2 = get(view, R.id.img2);
		ImageView lv3 = get(view, R.id.img3);
		ImageView lv4 = get(view, R.id.img4);

		final JobReqEntity entity = getList().get(position);
		
		tvName.setText(entity.getNickName() + "");
		tvDate.setText(entity.getSdate() + "");
		
		HSUtils.setScoreImageVis(entity.getScore(), lv0, lv1, lv2, lv3, lv4);
		// Both listeners are rebuilt on every bind, so the captured entity and position match the
		// row after recycling.
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListItemCtrl != null) {
					// The user is read when the button is tapped, not when the row is bound, so a
					// login made after the list was drawn still counts. With no user, the click is
					// dropped.
					if (Globle.getInstance().getUserInfo() != null) {
						onListItemCtrl.onEnterClick(v, entity.getId(),
								entity.getUid(), Globle.getInstance().getUserInfo()
										.getId(), 1,
								position);
					}

				}
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListItemCtrl != null) {
					if (Globle.getInstance().getUserInfo() != null) {
						onListItemCtrl.onEnterClick(v, entity.getId(),
								entity.getUid(), Globle.getInstance().getUserInfo()
										.getId(), -1,
								position);
					}

				}
			}
		});

		// The image is only loaded when head_img is not the empty string; otherwise no load call
		// is made for this row.
		if (!"".equals(entity.getHead_img())) {
			Globle.imgLoad.displayImage(HttpUrls.base()+  entity.getHead_img(),
					img,Globle.dioHead);
		}

	}

	public void setOnListItemCtrlListener(OnListItemCtrl onListItemCtrl) {
		this.onListItemCtrl = onListItemCtrl;

	}

}

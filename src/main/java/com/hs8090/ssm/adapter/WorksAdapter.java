/*
 * Binds one works entry per row. For a non-null WorksEntity, onInitView fills comment count,
 * title, content, price, store name, like count and author. It then sets up the favourite
 * checkbox, like button, score stars, author head and first work image. The constructor's ptype
 * goes to both OnClickMark and OnClickZan, with the entity, position and this adapter. The context
 * must be a BaseDialogAct, since it is cast on every bind.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.interf.OnClickMark;
import com.hs8090.ssm.interf.OnClickZan;
import com.hs8090.ssm.ui.BaseDialogAct;
import com.hs8090.utils.HSUtils;
import com.hs8090.utils.HttpUrls;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class WorksAdapter extends MyAdapter<WorksEntity> {

	private static final String TAG = "com.hs8090.ssm.adapter.WorksAdapter";
	private Context context;
	private static final boolean isLog = true;

	private int ptype = 0;

	public WorksAdapter(Context context, List<WorksEntity> list, int ptype) {
		super(context, list);
		this.context = context;
		this.ptype = ptype;
	}

	@Override
	public int getContentView() {
		return R.layout.item_lv_works;
	}

	@Override
	public void onInitView(View view, int position) {
		CircleImageView imgHeadSmall = (CircleImageView) get(view, R.id.img_head);
		ImageView imgBigBg = get(view, R.id.img_bg_works);
		CheckBox chkMark = get(view, R.id.checkbox);
		TextView tvAuthorName = get(view, R.id.textView1);
		TextView tvTitle = get(view, R.id.tv_title);
		TextView tvShopName = get(view, R.id.textView2);
		TextView tvPrice = get(view, R.id.tv_price);

		TextView tvCont = get(view, R.id.tv_cont);
		TextView tvComNum = get(view, R.id.tvComNum);

		LinearLayout layLiked = get(view, R.id.layout_Up);
		TextView tvUpNum = get(view, R.id.tv_up_num);
		ImageView lv0 = get(view, R.id.img0);
		ImageView lv1 = get(view, R.id.img1);
		ImageView lv2 = get(view, R.id.img2);
		ImageView lv3 = get(view, R.id.img3);
		ImageView lv4 = get(view, R.id.img4);

		WorksEntity w = getList().get(position);
		if (w != null) {
			tvComNum.setText("评论数:"+w.getCom_sum());
			tvTitle.setText(w.getTitle() + "");
			tvCont.setText(w.getCont() + "");
			tvPrice.setText(w.getPrice() + "");
			tvShopName.setText(w.getStore_name() + "");
			tvUpNum.setText(w.getUp_num() + "");
			tvAuthorName.setText(w.getUser_name() + "");
			// The listener is replaced on every bind, so a reused row acts on its current entity
			// and position, not the one it showed before.
			chkMark.setOnClickListener(new OnClickMark((BaseDialogAct) context,ptype,w,position,this));
			// Checkbox state comes from is_fav: 0 gives unchecked and any other value checked. It
			// is set on every bind because recycled rows keep their old checked state.
			if (w.getIs_fav() == 0) {
				chkMark.setChecked(false);
			} else {
				chkMark.setChecked(true);
			}
			layLiked.setOnClickListener(new OnClickZan((BaseDialogAct) context, null, ptype, w, position, this));
			if (w.getIs_up() == 0) {
				layLiked.setBackgroundResource(R.drawable.i9_bg);
			} else {
				layLiked.setBackgroundResource(R.drawable.i7_bg);
			}
			HSUtils.setScoreImageVis(w.getScore(), lv0, lv1, lv2, lv3, lv4);

			imgHeadSmall.setImageResource(R.drawable.i3_icon);
			if (w.getHead_img() != null && !"".equals(w.getHead_img())) {
				String str = HttpUrls.base() + w.getHead_img();
				Globle.imgLoad.displayImage(str, imgHeadSmall, Globle.dioHead);
			}
			HSUtils.goHome(imgHeadSmall, context,1, w.getUid());
			// Takes the first comma-separated path, e.g. "a.jpg,b.jpg" gives "a.jpg"; an empty
			// imgs_s yields an empty string, which sends the row to the else branch.
			String endStr = w.getImgs_s().split(",")[0];
			if (endStr != null && endStr != null && !"".equals(endStr)) {
				Globle.imgLoad.displayImage(HttpUrls.base() + endStr, imgBigBg);
				Log.v(TAG, "图片的url==== " + endStr);
			} else {
				// no picture: the empty-image picture replaces what the recycled row showed
				Globle.imgLoad.displayImage(null, imgBigBg);
			}
		}
	}
}

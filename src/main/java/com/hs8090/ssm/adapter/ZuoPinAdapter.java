/*
 * Binds WorksEntity items to rows of one list layout. onInitView takes the row's entity from
 * getList() and finds its views through get, then fills counts, price, title and the first image.
 * The isDel flag sets whether the delete icon shows: setDiaplayDel changes it and redraws the
 * rows. A tap on the icon goes to the OnDelMyItem callback given to setOnDelMyItem.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.WorksEntity;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.utils.HttpUrls;

import java.util.List;

public class ZuoPinAdapter extends MyAdapter<WorksEntity>
{
	private OnDelMyItem onDelMyItem;
	public ZuoPinAdapter(Context mContext, List<WorksEntity> list) {
		super(mContext, list);
	}
	/**
	 * 0 hides the delete icon on every row; any other value, such as 1, shows it.
	 */
	private int isDel = 0;   //是否显示删除按钮
	/**
	 * notifyDataSetChanged makes the rows already bound run onInitView again, so the new flag
	 * reaches them without a reload.
	 */
	public void setDiaplayDel(int isShowDel){
		this.isDel = isShowDel;
		notifyDataSetChanged();
	}

	public void setOnDelMyItem(OnDelMyItem onDelMyItem)
	{
		this.onDelMyItem = onDelMyItem;
	}

	@Override
	public int getContentView() {
		return R.layout.item_lay_lv_yuyue;
	}
	
	@Override
	public void onInitView(View convertView, final int position) {
		
		ImageView img = get(convertView, R.id.img_head);
		TextView tvTitle = get(convertView, R.id.tv_title);
		TextView tvPrice = get(convertView, R.id.tv_price_0);
		TextView tvMarkNum = get(convertView, R.id.tv_com_num);
		TextView tvComNum = get(convertView, R.id.tv_com_sum);
		ImageView imgDel = get(convertView, R.id.img_del);
		final ViewGroup layRedPrice = get(convertView, R.id.lay_redPrice);
		// Set to GONE on every bind, so no row from this adapter ever shows the red-price block.
		layRedPrice.setVisibility(View.GONE);
		final WorksEntity y = getList().get(position);
		// Appending "" gives setText text. A null value prints as "null".
		tvMarkNum.setText(y.getUp_num()+"");
		tvPrice.setText(y.getPrice()+"");
		tvTitle.setText(y.getTitle()+"");
		tvComNum.setText(y.getCom_sum()+"");
		// imgs_s must not be null here. Only the first comma-separated entry is loaded:
		// "a.jpg,b.jpg" shows a.jpg, and an empty string shows the empty-image picture in place of
		// what the recycled row showed.
		if(!"".equals(y.getImgs_s())){
			String imgP = y.getImgs_s().split(",")[0];
			Globle.imgLoad.displayImage(HttpUrls.base()+imgP, img);
		}else{
			Globle.imgLoad.displayImage(null, img);
		}
		// Both branches set visibility every time because rows are reused and could keep the other
		// state.
		if(isDel==0){
			imgDel.setVisibility(View.GONE);
		}else{
			imgDel.setVisibility(View.VISIBLE);
		}
		// A fresh listener per bind captures this row's entity and position, so a reused view
		// reports the item it shows now; the tap does nothing when no callback is set.
		imgDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDelMyItem!=null){
					onDelMyItem.onDelClick(v, y.getPid(),position);
				}

			}
		});
	}
}

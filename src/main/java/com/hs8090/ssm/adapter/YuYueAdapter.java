/*
 * Shows booking or order rows from YuYueEntity objects, with action buttons that depend on status.
 * clsName picks the mode: when it equals MyYuYueListAct's class name, statuses are appointment
 * states; otherwise they are order states with a payment step. Button taps go to the
 * OnCancelListener with the entity id and row position, and do nothing when no listener is set.
 * The pay button only shows a toast. The button bar appears only for rows whose uid matches the
 * logged-in user.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs8090.ssm.Globle;
import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.YuYueEntity;
import com.hs8090.ssm.ui.MyYuYueListAct;
import com.hs8090.utils.HttpUrls;

import java.util.List;

public class YuYueAdapter extends MyAdapter<YuYueEntity> {
	private int style = 1;
	/**
	 * Class name of the screen using this adapter; onInitView compares it with MyYuYueListAct to
	 * choose the status labels and buttons.
	 */
	private String clsName;

	public YuYueAdapter(Context context, List<YuYueEntity> list,int style,String clsName) {
		super(context, list);
		this.style = style;
		this.clsName = clsName;
	}

	@Override
	public int getContentView() {
		return R.layout.item_lv_my_yuyue;
	}

	@Override
	public void onInitView(View view, int position) {
		TextView tvYuYueDate = get(view, R.id.tv_date);
		TextView tvStatu = get(view, R.id.textView1);
		ImageView img = get(view, R.id.img_head);
		TextView tvTitle = get(view, R.id.tv_title);
		TextView tvDaoDate = get(view, R.id.tv_Dao_date);
		TextView tvPrice = get(view, R.id.tv_price_0);
		TextView tvMarkNum = get(view, R.id.tv_com_num);
		TextView tvComNum = get(view, R.id.tv_com_sum);
		ViewGroup layRedPrice = get(view, R.id.lay_redPrice);
		ViewGroup layBottom = get(view,R.id.layout_bottom);
		
		TextView tvWhite = get(view, R.id.tv_0);
		TextView tvRed = get(view, R.id.tv_1);

		final YuYueEntity y = getList().get(position);
		layRedPrice.setVisibility(View.INVISIBLE);
		tvYuYueDate.setText("预约时间: " + y.getSdate());
		tvMarkNum.setText(y.getUp_num()+"");
		tvPrice.setText(y.getPrice()+"");
		tvTitle.setText(y.getTitle()+"");
		tvComNum.setText(y.getCom_sum()+"");
		
		// The button bar is shown only when the logged-in user's id equals the entity's uid; the
		// status branches below may hide it again, so this check must run first.
		if (Globle.getInstance().getUserInfo().getId().equals(y.getUid())) {
			layBottom.setVisibility(View.VISIBLE);
		}else{
			layBottom.setVisibility(View.GONE);
		}
		
		if (MyYuYueListAct.class.getName().equals(clsName)) {
			if (y.getStatus() == 0) {//未评价,可取消预约,可评价
				tvStatu.setText("未评价");
				tvWhite.setVisibility(View.VISIBLE);
				tvWhite.setText("取消预约");
				tvRed.setVisibility(View.VISIBLE);
				tvRed.setText("评价");

				// The handler captures this row's y and position at bind time; a later bind
				// replaces it, so a reused row never reports an earlier entity.
				tvWhite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onCancelItemClick(v, y.getId(),position);
						}
					}
				});
				
				tvRed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onComClick(v, y.getId(),position);
						}
					}
				});
				
			} else if (y.getStatus() == 1) {//已评价,可修改评价,可取消预约
				tvStatu.setText("已评价");
				tvRed.setVisibility(View.VISIBLE);
				tvRed.setText("修改评价");
				
				tvWhite.setVisibility(View.VISIBLE);
				tvWhite.setText("取消预约");
				tvWhite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onCancelItemClick(v, y.getId(),position);
						}
					}
				});
				
				tvRed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onCMTUpdateClick(v, y.getId(), position);
						}
					}
				});
				
			} else if (y.getStatus() == -1) {
				// Cancelled and completed bookings hide the whole button bar, overriding the owner
				// check above.
				tvStatu.setText("已取消");
				layBottom.setVisibility(View.GONE);
			} else if (y.getStatus() == 3) {
				tvStatu.setText("已完成");
				layBottom.setVisibility(View.GONE);
			}
		}else{
			// Order mode maps 0 to unpaid (cancel or pay), 1 to unrated (cancel or rate), 2 to
			// paid, -1 to cancelled and 3 to completed; any other status sets no label or button
			// here.
			if (y.getStatus() == 0) {
				tvStatu.setText("未付款");
				tvWhite.setVisibility(View.VISIBLE);
				tvWhite.setText("取消订单");
				tvRed.setVisibility(View.VISIBLE);
				tvRed.setText("付款");
				tvRed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Payment is not forwarded to the listener; the tap only shows a toast.
						Toast.makeText(context, "付款", Toast.LENGTH_LONG).show();
					}
				});
				tvWhite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onCancelItemClick(v, y.getId(),position);
						}
					}
				});
			} else if (y.getStatus() == 1) {
				tvStatu.setText("未评价");
				tvRed.setVisibility(View.VISIBLE);
				tvRed.setText("评价");
				tvWhite.setVisibility(View.VISIBLE);
				tvWhite.setText("取消订单");
				tvWhite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onCancelItemClick(v, y.getId(),position);
						}
					}
				});
				tvRed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onComClick(v, y.getId(),position);
						}
					}
				});
			} else if (y.getStatus() == 2) {
				tvStatu.setText("已付款");
				// Hidden explicitly because a reused row may still show the red button from
				// another status.
				tvRed.setVisibility(View.GONE);
				tvWhite.setVisibility(View.VISIBLE);
				// The 撤销评价 button reports through onCMTUpdateClick, the same callback that 修改评价
				// uses in appointment mode.
				tvWhite.setText("撤销评价");
				tvWhite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCancelListener != null) {
							onCancelListener.onCMTUpdateClick(v, y.getId(), position);
						}
					}
				});
			} else if (y.getStatus() == -1) {
				tvStatu.setText("已取消");
				layBottom.setVisibility(View.GONE);
			} else if (y.getStatus() == 3) {
				tvStatu.setText("已完成");
				layBottom.setVisibility(View.GONE);
			}
		}
		
		// Only the first comma-separated image is shown; an empty or null imgs_s leaves img
		// untouched.
		if (y.getImgs_s() != null && !"".equals(y.getImgs_s())) {
			String imgP = y.getImgs_s().split(",")[0];
			Globle.imgLoad.displayImage(HttpUrls.base() + imgP, img);
		}
	}

	/**
	 * May stay null; every forwarding handler checks it before calling.
	 */
	OnCancelListener onCancelListener;

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	/**
	 * Callbacks for the row buttons, each given the tapped view, the entity id and the row
	 * position: onComClick for rating, onCMTUpdateClick for changing or revoking a rating, and
	 * onCancelItemClick for cancelling.
	 */
	public static interface OnCancelListener {
		void onComClick(View v, String iid, int pos);

		void onCMTUpdateClick(View v, String id, int pos);

		void onCancelItemClick(View v, String iid, int pos);
	}

}

/*
 * A BaseAdapter over PriceInfo rows, with a mode held in type that decides how each row behaves.
 * In mode 0 the row is read-only, in 1 it shows a delete icon, and in 3 a checkbox is shown and
 * selects the item. getCount reads the list directly, so setListData has to run before the adapter
 * is shown. setListData turns null into an empty list. Checkbox changes are written back into each
 * PriceInfo, and getChkList returns that same list so the selection can be read from the items.
 * setStyle and updataStyle both change the mode and redraw.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs8090.ssm.R;
import com.hs8090.ssm.entity.PriceInfo;
import com.hs8090.ssm.interf.OnDelMyItem;
import com.hs8090.utils.ViewHolder;

import java.util.ArrayList;

public class PriceListAdapter extends BaseAdapter {
	private ArrayList<PriceInfo> list;
	private Context context;
	/**
	 * Only 0, 1 and 3 are handled in getView; any other value changes no visibility and sets no
	 * listeners.
	 */
	private int type = 0;
	private OnDelMyItem onDelMyItem;

	public PriceListAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public void setStyle(int type) {
		this.type = type;
		notifyDataSetChanged();
	}

	public void setListData(ArrayList<PriceInfo> list) {
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<PriceInfo>();
		}
		notifyDataSetChanged();
	}

	public void setOnDelItem(OnDelMyItem onDelMyItem) {
		this.onDelMyItem = onDelMyItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false keeps the parent's layout
			// params without adding the row twice.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lv_price, parent, false);
		}

		PriceInfo p = list.get(position);
		if (p != null) {
			final PriceInfo padpter = p;
			ImageView delete = (ImageView) ViewHolder.getViews(convertView,
					R.id.img_delete);
			CheckBox chk = (CheckBox) ViewHolder.getViews(convertView,
					R.id.checkbox);
			TextView title = (TextView) ViewHolder.getViews(convertView,
					R.id.tv_title);
			TextView remark = (TextView) ViewHolder.getViews(convertView,
					R.id.tv_info);
			TextView price = (TextView) ViewHolder.getViews(convertView,
					R.id.tv_price);

			// Mode 0 hides only the delete icon; the checkbox visibility is not changed in this
			// branch.
			if (type == 0) {
				// 价格标准设置-处于只读状态
				styleN(convertView);
				delete.setVisibility(View.INVISIBLE);
			} else if (1 == type) {
				// 价格标准修改，删除.
				styleN(convertView);
				delete.setVisibility(View.VISIBLE);
				// The listener captures this row's item and position, so it reports the right id
				// after recycling.
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onDelMyItem != null) {
							onDelMyItem.onDelClick(v, padpter.getId(),
									position);
						}
					}
				});
				chk.setVisibility(View.INVISIBLE);
			} else if (3 == type) {
				// 价格可勾选
				styleN(convertView);
				delete.setVisibility(View.INVISIBLE);
				chk.setVisibility(View.VISIBLE);
				// A non-focusable checkbox leaves the list row itself able to receive item clicks.
				chk.setFocusable(false);
				chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The checked state is stored on the item. The redraw then reapplies it
						// through chk.setChecked on each bound row.
						padpter.setChecked(isChecked);
						notifyDataSetChanged();
					}
				});
			}
			title.setText(p.getName() + "");
			remark.setText(p.getRemark() + "");
			price.setText(p.getPrice() + " 元");
			// The check state is reapplied from the item on every bind, so a recycled row shows
			// its own item's selection.
			chk.setChecked(p.isChecked());
		}
		return convertView;
	}

	private View styleN(View convertView) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lv_price, null);
		}
		return convertView;
	}

	/**
	 * Returns the adapter's own list, or a new empty list if none was ever set. The selection
	 * lives in each item's checked flag.
	 */
	public ArrayList<PriceInfo> getChkList() {
		if (list == null) {
			return new ArrayList<PriceInfo>();
		} else {
			return list;
		}

	}

	public void updataStyle(int style) {
		type = style;
		notifyDataSetChanged();

	}

}

/*
 * Caches a list row's child views by id in a SparseArray stored as the row's tag, so findViewById
 * runs once per id per recycled row.
 */
package com.hs8090.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 行内控件缓存: 以 SparseArray 存在 convertView 的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static View getViews(View convertView, int id) {
		// The row's tag must be unused or already this SparseArray; any other tag object fails the
		// cast.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View v = views.get(id);
		if (v == null) {
			v = convertView.findViewById(id);
			// A null lookup is stored too, but get returns null for it, so the next call searches
			// again.
			views.put(id, v);
		}
		return v;
	}
}

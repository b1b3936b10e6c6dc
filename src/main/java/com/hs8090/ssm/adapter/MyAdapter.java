/*
 * Generic list adapter in which a subclass supplies the row layout id and fills a row for a given
 * position. getView inflates the layout only when no recycled view is offered, then always calls
 * onInitView. Subclasses read items through getList and find row views through get, which hands
 * caching to ViewHolder.
 */
package com.hs8090.ssm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hs8090.utils.ViewHolder;

import java.util.List;

/**
 * 通用列表适配器: 子类给出行布局 getContentView() 并在 onInitView 中绑定数据。
 * 持有调用者传入的 list 引用(可为 null，此时没有行)。
 */
public abstract class MyAdapter<T> extends BaseAdapter {

	protected Context context;
	private List<T> list;
	private boolean busy = false;

	public MyAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public abstract int getContentView();

	public abstract void onInitView(View view, int position);

	/** 行内控件(缓存在 tag 中) */
	@SuppressWarnings("unchecked")
	public <V extends View> V get(View view, int id) {
		return (V) ViewHolder.getViews(view, id);
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
		// Replacing the list must be followed by a refresh, otherwise the view keeps the old row
		// count.
		notifyDataSetChanged();
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but with attachToRoot false keeps the layout's own size
			// parameters without adding the row to the parent.
			convertView = LayoutInflater.from(context).inflate(getContentView(), parent, false);
		}
		onInitView(convertView, position);
		return convertView;
	}
}

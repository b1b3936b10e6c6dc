// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): a pull-to-refresh
// wrapper around a real ListView. The ListView holds one empty, non-selectable header row (the
// library's loading header), so item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		lv.addHeaderView(new View(context), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		ListAdapter a = lv.getAdapter();
		return a == null || a.isEmpty() || lv.getChildCount() == 0
				|| (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		ListAdapter a = lv.getAdapter();
		int n = lv.getChildCount();
		return a == null || a.isEmpty() || n == 0 || (lv.getLastVisiblePosition() >= a.getCount() - 1
				&& lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * In this stub the listener is set straight on the ListView, while the library keeps it and
	 * passes on scroll events from its own listener on the list.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}

/*
 * A ListView with a code-built pull-to-refresh header and a swipe-direction callback. The
 * constructor adds a header row hidden by a negative top padding equal to its height. onTouchEvent
 * shrinks that negative padding by half the finger's downward travel while the list is at its top.
 * On release it either pins the header open and calls onRefresh, or hides the header again. The
 * caller must keep firstItemIndex current and call onRefreshComplete when loading ends, because
 * the refreshing flag blocks further pulls until then.
 */
package com.hs8090.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表: 构造时加入一个头部行(所以数据位置为 position - 1)。
 * 在顶部(firstItemIndex == 0, 由调用者在 onScroll 中设置)下拉超过头部高度后松开即 onRefresh。
 */
public class HSListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Public and written by the caller; pulling works only while it is 0.
	 */
	public int firstItemIndex = 0;
	private OnRefreshListener refreshListener;
	private GestureListener gestureListener;
	private LinearLayout header;
	private TextView tvHeader;
	private int headerHeight;
	private float downX, downY;
	private boolean refreshing = false;

	public HSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 50 dp to pixels, so density 2 gives 100 px. This one value is the header
		// height, the pull threshold and the swipe threshold.
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		tvHeader = new TextView(context);
		tvHeader.setGravity(Gravity.CENTER);
		tvHeader.setText("下拉刷新");
		header = new LinearLayout(context);
		header.addView(tvHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// A top padding of minus the header height pushes the text fully out of view while the
		// header stays a list row.
		header.setPadding(0, -headerHeight, 0, 0);
		// false makes the header row unselectable.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setGestureListener(GestureListener l) {
		gestureListener = l;
	}

	/** 刷新结束, 收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		tvHeader.setText("下拉刷新");
		header.setPadding(0, -headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half of the vertical travel since the last ACTION_DOWN, so the finger must move twice
		// the header height. Example: with headerHeight 100, a drag of 240 px gives pull 120,
		// which is at least 100, so releasing refreshes.
		float pull = (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && firstItemIndex == 0 && pull > 0) {
				// Example: pull 40 with height 100 gives padding -60, so 40 px of the header show.
				header.setPadding(0, (int) pull - headerHeight, 0, 0);
				tvHeader.setText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!refreshing && firstItemIndex == 0 && pull >= headerHeight && refreshListener != null) {
				refreshing = true;
				header.setPadding(0, 0, 0, 0);
				tvHeader.setText("正在刷新...");
				refreshListener.onRefresh();
			} else if (!refreshing) {
				header.setPadding(0, -headerHeight, 0, 0);
			}
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			// A swipe is reported only when the larger of |dx| and |dy| exceeds headerHeight, and
			// the dominant axis picks the direction. Example: dx -150, dy 30 gives LEFT. A tie
			// counts as vertical.
			if (gestureListener != null && Math.max(Math.abs(dx), Math.abs(dy)) > headerHeight) {
				gestureListener.gesture(Math.abs(dx) > Math.abs(dy)
						? (dx > 0 ? GestureListener.Direcations.RIGHT : GestureListener.Direcations.LEFT)
						: (dy > 0 ? GestureListener.Direcations.DOWN : GestureListener.Direcations.UP));
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling and clicks keep working
		// alongside the pull.
		return super.onTouchEvent(ev);
	}
}

// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): the base of a
// refreshable view. It keeps the mode, the refresh listener and the refreshing state, and turns a
// vertical drag that starts at an edge of the wrapped view into a refresh from that edge.
// setRefreshing() calls the listener (the app's first loads rely on it).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/** Bit 1: pull down at the start; bit 2: pull up at the end. Values as the XML attribute ptrMode. */
	public enum Mode {
		DISABLED(0), PULL_FROM_START(1), PULL_FROM_END(2), BOTH(3), MANUAL_REFRESH_ONLY(4);

		final int flags;

		Mode(int flags) {
			this.flags = flags;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mStartReady, mEndReady;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ptrMode is read when the app's resources declare that attribute.
		int attr = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
		if (attrs != null && attr != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
			int flags = a.getInt(0, mMode.flags);
			a.recycle();
			for (Mode m : Mode.values())
				if (m.flags == flags) mMode = m;
		}
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh as a pull-down would, unless one is running. */
	public final void setRefreshing() {
		startRefresh(true);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	private void startRefresh(boolean fromStart) {
		if (mRefreshing) return;
		mRefreshing = true;
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (fromStart) mListener2.onPullDownToRefresh(this);
			else mListener2.onPullUpToRefresh(this);
		}
	}

	// A drag of at least 60dp that begins with the view at its top (down) or at its end (up) refreshes
	// from that edge, if the mode allows it. The events still reach the wrapped view.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mStartReady = isReadyForPullStart();
			mEndReady = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY, min = 60 * getResources().getDisplayMetrics().density;
			// The library drags the view with the finger and refreshes on release once the pull
			// passes the loading header's height; here nothing moves and the distance needed is a
			// fixed 60dp.
			if (dy >= min && mStartReady && (mMode.flags & 1) != 0) startRefresh(true);
			else if (-dy >= min && mEndReady && (mMode.flags & 2) != 0) startRefresh(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

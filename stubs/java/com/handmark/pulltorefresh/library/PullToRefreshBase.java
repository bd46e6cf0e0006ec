/*
 * Stand-in for the Android-PullToRefresh library (com.handmark): own small version, only the
 * members the app calls. A vertical LinearLayout holding the refreshable view; a pull-down
 * gesture while that view is at its top calls OnRefreshListener.onRefresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private TextView hint;
	private Mode mode;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing = false;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		hint = new TextView(context);
		hint.setText("正在刷新…");
		hint.setVisibility(View.GONE);
		addView(hint);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its start, so a pull-down means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		hint.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isReadyForPull() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pull = 60 * getResources().getDisplayMetrics().density;
			if (downY >= 0 && ev.getY() - downY > pull && isReadyForPull()
					&& mode == Mode.PULL_FROM_START && refreshListener != null
					&& !refreshing) {
				refreshing = true;
				hint.setVisibility(View.VISIBLE);
				refreshListener.onRefresh(this);
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

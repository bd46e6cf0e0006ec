/*
 * Stand-in for the Android-PullToRefresh library's staggered-grid wrapper: own small version,
 * only the members the app calls. Wraps the stand-in StaggeredGridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StaggeredGridView(context, null);
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		getRefreshableView().setOnLoadmoreListener(listener);
	}
}

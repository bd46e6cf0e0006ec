/*
 * Stand-in for the StaggeredGridView library (com.bulletnoid): own small version, only the
 * members the app calls. A vertical scroll view holding the header, StaticVariable.ColumnNumber
 * columns filled from the adapter (each item into the shortest column) and the footer; it calls
 * OnLoadmoreListener.onLoadmore() when scrolled to the end.
 */
package com.bulletnoid.android.widget.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.solnerel.babybaodian.StaticVariable;

import java.util.ArrayList;
import java.util.List;

public class StaggeredGridView extends ScrollView {

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	private FrameLayout header;
	private FrameLayout footer;
	private LinearLayout[] columns;
	private int[] heights;
	private ListAdapter adapter;
	private OnLoadmoreListener loadmoreListener;
	private boolean loading = false;
	// the adapter items the columns show, in order
	private List<Object> shown = new ArrayList<Object>();

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		header = new FrameLayout(context);
		footer = new FrameLayout(context);
		LinearLayout grid = new LinearLayout(context);
		int n = Math.max(1, StaticVariable.ColumnNumber);
		columns = new LinearLayout[n];
		heights = new int[n];
		for (int i = 0; i < n; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			grid.addView(columns[i], new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1));
		}
		body.addView(header);
		body.addView(grid);
		body.addView(footer);
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		loadmoreListener = listener;
	}

	public void setHeaderView(View v) {
		header.removeAllViews();
		header.addView(v);
	}

	public void setFooterView(View v) {
		footer.removeAllViews();
		footer.addView(v);
	}

	/** Shows the footer (loading). */
	public void disFooterView() {
		footer.setVisibility(View.VISIBLE);
	}

	/** Hides the footer; nothing more is loading. */
	public void hideFooterView() {
		footer.setVisibility(View.GONE);
		loading = false;
	}

	// Appends the new items when the shown ones are still the adapter's first ones, else rebuilds.
	private void fill() {
		loading = false;
		int count = adapter == null ? 0 : adapter.getCount();
		boolean same = count >= shown.size();
		for (int i = 0; same && i < shown.size(); i++)
			same = shown.get(i) == adapter.getItem(i);
		if (!same) {
			shown.clear();
			for (int c = 0; c < columns.length; c++) {
				columns[c].removeAllViews();
				heights[c] = 0;
			}
		}
		int width = getWidth() > 0 ? getWidth() : getResources()
				.getDisplayMetrics().widthPixels;
		int spec = MeasureSpec.makeMeasureSpec(width / columns.length,
				MeasureSpec.EXACTLY);
		for (int i = shown.size(); i < count; i++) {
			int c = 0;
			for (int k = 1; k < columns.length; k++)
				if (heights[k] < heights[c])
					c = k;
			View v = adapter.getView(i, null, columns[c]);
			columns[c].addView(v);
			v.measure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += v.getMeasuredHeight();
			shown.add(adapter.getItem(i));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (t > oldt && !loading && loadmoreListener != null
				&& t + getHeight() >= getChildAt(0).getHeight()) {
			loading = true;
			loadmoreListener.onLoadmore();
		}
	}
}

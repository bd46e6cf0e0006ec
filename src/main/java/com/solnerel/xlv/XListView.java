/*
 * A ListView with a pull-down header and a tap-to-load footer. The header content starts at height
 * 0 and grows through its layout params while onTouchEvent tracks vertical moves at the top of the
 * list. On release past mRefreshHeight, the header is held open and onRefresh fires. A tap on the
 * footer fires onLoadMore. The two flags block a repeat until the owner calls stopRefresh or
 * stopLoadMore.
 */
package com.solnerel.xlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a header that a pull-down shows (release past its height to refresh) and a
 * footer that loads more when tapped.
 */
public class XListView extends ListView {

	/**
	 * Each callback should be answered with stopRefresh or stopLoadMore; until then the view
	 * ignores further pulls or footer taps.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooter;
	/**
	 * Sixty density-independent pixels in real pixels, for example 120 px at density 2. It is both
	 * the release threshold and the height the header holds while refreshing.
	 */
	private int mRefreshHeight;
	/**
	 * -1 marks that no earlier touch point is known for the current gesture.
	 */
	private float mLastY = -1;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mPullLoadEnable = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		// Height 0 hides the header until a pull grows it.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Passing false keeps the header from acting as a selectable list item.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		// A quarter of the threshold above and below the text, for example 30 px at density 2.
		mFooter.setPadding(0, mRefreshHeight / 4, 0, mRefreshHeight / 4);
		mFooter.setText("查看更多");
		// Hidden until setPullLoadEnable(true), so footer taps cannot start a load before then.
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores taps while a load is running or before a listener is set.
				if (!mLoading && mListener != null) {
					mLoading = true;
					mFooter.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
		footer.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		// Collapses the header that was held at mRefreshHeight during the refresh.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		// Leaves the footer text alone when loading is disabled, since the footer is then hidden.
		if (mPullLoadEnable) mFooter.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		// Reads the layout-param height rather than the measured height, so a value set by
		// setHeaderHeight is seen at once, before the next layout pass.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int h) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped so that a move back up shrinks the header to 0 but never below.
		lp.height = Math.max(h, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If no DOWN was seen, this first MOVE only records its position and adds nothing (dy
			// is 0).
			if (mLastY == -1) mLastY = ev.getRawY();
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉时拉出头部
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				// The pull is damped: a 90 px move adds 50 px of header.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				mHeaderHint.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list pinned at its top row while the header changes height.
				setSelection(0);
				// Consuming the move stops the list from scrolling under the pull.
				return true;
			}
			break;
		// UP, CANCEL and every other action end the gesture here.
		default:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// 下拉结束, 不当作点击行
				ev.setAction(MotionEvent.ACTION_CANCEL);
				// 松开时超过头部高度则刷新
				if (getHeaderHeight() > mRefreshHeight && mListener != null) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					// The header is held at exactly the threshold height until stopRefresh
					// collapses it.
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// After a pull, this passes a CANCEL rather than an UP, so the list treats the gesture as
		// cancelled.
		return super.onTouchEvent(ev);
	}
}

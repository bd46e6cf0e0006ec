/*
 * Changes only measuring; scrolling, adapters and layout stay as in the stock GridView.
 */
package com.solnerel.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all its rows, so it shows them in full inside a ScrollView.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two bits
	 * hold the mode. With AT_MOST, the grid's height becomes the sum of its rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量, 显示全部行
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

/*
 * Changes only how the list is measured: the width spec passes through unchanged, and the height
 * spec is replaced so the list reports the summed height of all its rows.
 */
package com.almezo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：放在可滚动的页面（或另一个列表的行）里时显示全部的行，
 * 高度为所有行的高度之和。
 */
public class NonScrollListView extends ListView {

	public NonScrollListView(Context context) {
		super(context);
	}

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView measure every row instead of one screen.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 keeps the size within the bits a MeasureSpec leaves for the size
		// once its two mode bits are taken.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

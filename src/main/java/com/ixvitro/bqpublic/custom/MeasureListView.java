/*
 * Ignores the height the parent offers and measures every row under a very large AT_MOST limit.
 */
package com.ixvitro.bqpublic.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes the full height of its rows, for use inside sheets and scrolling parents.
 */
public class MeasureListView extends ListView {

	public MeasureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size must fit in 30 bits, since the top two bits of a MeasureSpec carry the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

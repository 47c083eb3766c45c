/*
 * Replaces the height spec with a very large AT_MOST bound, so the grid measures all of its rows.
 */
package com.ixvitro.bqpublic.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows, so a face page never scrolls inside itself.
 */
public class MeasureGridView extends GridView {

	public MeasureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

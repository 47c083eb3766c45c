/*
 * Draws everything in onDraw from the view size and one progress value. setProgress clamps the
 * value and calls invalidate, so it must be called on the UI thread.
 */
package com.ixvitro.bqpublic.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring drawn over a gallery image: a dark disc, a white arc for the percent
 * done and the percent as text.
 */
public class CircleProgressView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private float ringWidth;
	private int progress;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ring is 3dip wide, converted to pixels with the screen density.
		ringWidth = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the ring width is taken off so the stroke stays inside the view.
		float radius = Math.min(cx, cy) - ringWidth / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(0xFFFFFFFF);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at the top (-90 degrees) and sweeps clockwise; 25 percent sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Offsetting by half of descent plus ascent centres the text vertically on cy.
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}

	/**
	 * @param percent download progress 0..100
	 */
	public void setProgress(int percent) {
		progress = Math.max(0, Math.min(percent, 100));
		invalidate();
	}
}

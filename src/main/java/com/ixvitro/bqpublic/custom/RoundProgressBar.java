/*
 * Attributes are read once in the constructor. After that, onDraw works only from those fields,
 * the view size and the progress value. Each draw paints a background ring, then the progress
 * shape over it, then optional text. setProgress clamps the value and uses postInvalidate, so it
 * is the only setter and needs no UI thread.
 */
package com.ixvitro.bqpublic.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorlarex.bqpublic.R;

/**
 * Round progress bar: a circle with a progress arc (style STROKE) or sector (style FILL) and,
 * when textIsDisplayable, the percentage in its centre. Colours, widths and max come from the
 * RoundProgressBar attributes.
 */
public class RoundProgressBar extends View {

	/**
	 * Values of the style attribute: 0 draws an arc outline and 1 draws a filled sector from the
	 * centre.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF2E8BE6);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF2E8BE6);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 12 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		// Kept at least 1 so the sweep and percent divisions never divide by zero.
		max = Math.max(1, a.getInteger(R.styleable.RoundProgressBar_max, 100));
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read once so the arc and the text in one frame use the same value.
		int p = progress;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius leaves half the stroke width inside the bounds.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
		}
		// useCenter is true only for FILL, which joins the arc to the centre. For example, p=30
		// with max=120 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * p / max, style == FILL, paint);

		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Integer division rounds down, e.g. p=1 with max=3 shows 33%.
			canvas.drawText(100 * p / max + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	/**
	 * May be called off the UI thread; values are held to 0..max.
	 */
	public synchronized void setProgress(int progress) {
		// A value above max shows a full circle, and a negative value shows an empty one.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}

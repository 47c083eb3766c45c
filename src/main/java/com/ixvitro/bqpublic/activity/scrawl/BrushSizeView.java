/*
 * Previews the current brush as a filled circle. init builds the paint from ScrawlModel, and
 * update rescales the size and colour and redraws. init must run before update or onDraw, because
 * both use the paint it creates.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class BrushSizeView extends View {
    private static final int BRUSH_CIRCLE_MAX = 15;
    private static final int BRUSH_CIRCLE_SPACING = 2;

    private ScrawlModel mScrawlModel;
    private Paint mPaint;
    private float mBrushSize;
    private int mBrushColor;
    private int x;
    private int y;

    public BrushSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ScrawlModel scrawlModel) {
    	mScrawlModel = scrawlModel;
		// Pen mode starts with the brush_a colour and srokeWidth; eraser mode paints white with
		// eraserSrokeWidth.
		if (!mScrawlModel.isEraserPaint()) {
			mBrushSize = mScrawlModel.srokeWidth;
			mBrushColor = getResources().getColor(R.color.brush_a);
			mPaint = new Paint();
	        mPaint.setColor(mBrushColor);
	        mPaint.setAntiAlias(true);
	        mPaint.setStrokeWidth(mBrushSize);
		} else {
			mBrushSize = mScrawlModel.eraserSrokeWidth;
			mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setColor(Color.WHITE);
	        mPaint.setStrokeWidth(mBrushSize);
		}
        
        // x and y form the circle centre: BRUSH_CIRCLE_MAX dp converted to pixels by
        // AndroidUtil.dip2px.
        x = AndroidUtil.dip2px(getContext(), BRUSH_CIRCLE_MAX);
        y = AndroidUtil.dip2px(getContext(), BRUSH_CIRCLE_MAX);
    }
    
    public void update(final ScrawlModel mScrawlModel){
    	this.mScrawlModel = mScrawlModel;
    	final float per = 0.5f;// 只用在该控件上的刻度
    	if (!this.mScrawlModel.isEraserPaint()){
        	// Halves the width for this preview only. For example, a srokeWidth of 20 gives 10,
        	// and onDraw adds a spacing of 2 for a radius of 12.
        	mBrushSize = this.mScrawlModel.srokeWidth * per; 
        	mBrushColor = this.mScrawlModel.mScrawlColorModel.curColor;
        	mPaint.setColor(mBrushColor);
        } else {
        	// In eraser mode the paint keeps its colour from init; only the size changes.
        	mBrushSize = this.mScrawlModel.eraserSrokeWidth * per;
        }
    	invalidate();
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(x, y, mBrushSize + BRUSH_CIRCLE_SPACING, mPaint);
    }
}

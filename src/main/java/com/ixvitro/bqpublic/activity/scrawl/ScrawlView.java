/*
 * Android View that hands its painting and touch gestures to a ScrawlModel; until a model is set,
 * it draws nothing and declines touches.
 */
package com.ixvitro.bqpublic.activity.scrawl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScrawlView extends View {

    private ScrawlModel mScrawlModel;
    public static final int BRUSH_MAX_SIZE = 30;
    public static final int BRUSH_DEFALUT_SIZE = 5;
    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScrawlView(Context context, int width, int height) {
        super(context);
    }

    public void setmScrawlModel(ScrawlModel mScrawlModel) {
        this.mScrawlModel = mScrawlModel;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(mScrawlModel != null){
            mScrawlModel.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Returning false on the down event stops this view from receiving the rest of that
        // gesture.
        if(mScrawlModel == null){
            return false;
        }
        // Maps down, move and up to the model's touch_start, touch_move and touch_up, and
        // invalidates after each so that onDraw shows the change. Other actions, such as a cancel,
        // are consumed without any change.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScrawlModel.touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mScrawlModel.touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mScrawlModel.touch_up();
                invalidate();
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
}

/*
 * Extends ViewPager with one switch; when the switch is off, the pager skips both interception and
 * its own touch handling.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Face pager that can stop taking touches, so a face preview can be dragged across faces
 * without flipping pages.
 */
public class FaceViewPager extends ViewPager {

    private boolean touchIntercept = true;

    public FaceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean intercept) {
        this.touchIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the superclass never sees the event while the switch is
        // off, so no page drag starts.
        return touchIntercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false tells the parent that the pager did not consume the event.
        return touchIntercept && super.onTouchEvent(ev);
    }
}

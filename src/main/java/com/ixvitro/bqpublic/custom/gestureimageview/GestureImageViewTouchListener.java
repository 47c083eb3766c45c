/*
 * Follows one gesture at a time in mode: NONE between gestures, DRAG with one finger, ZOOM with
 * two. A down starts DRAG and resets the per-gesture flags. A second finger switches to ZOOM,
 * lifting one of the two fingers goes back to DRAG, and the release ends the gesture and may start
 * a fling. The image is changed only through its zoomTo, panBy, startFling and stopAnimation
 * methods. Callers read the two edge flags after each move to decide whether to turn the page
 * instead.
 */
package com.ixvitro.bqpublic.custom.gestureimageview;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Turns touches into zoom, drag and fling of a GestureImageView. The events may come from
 * another view (the gallery holding the image); they are moved into the image's coordinates.
 * A drag toward a page edge that the picture cannot follow any further sets getIsToNext (finger
 * moving left, right edge in view) or getIsTotBefore (finger moving right, left edge in view).
 */
public class GestureImageViewTouchListener implements View.OnTouchListener {

  private static final int NONE = 0;
  private static final int DRAG = 1;
  private static final int ZOOM = 2;

  private GestureImageView image;
  private VelocityTracker velocityTracker;
  private int mode = NONE;
  private float lastX, lastY;
  private float startDistance;
  private float startScale;
  /** This gesture zoomed the picture. */
  private boolean pinched;
  /** The last drag step moved the picture. */
  private boolean moved;
  /**
   * Both flags are cleared on every down and are changed only by horizontal drag steps.
   */
  private boolean isToNext;
  private boolean isTotBefore;
  /**
   * Reused buffers for getLocationOnScreen, so no arrays are made per event.
   */
  private int[] viewLocation = new int[2];
  private int[] imageLocation = new int[2];

  public GestureImageViewTouchListener(GestureImageView image) {
    this.image = image;
  }

  public boolean getIsToNext() {
    return isToNext;
  }

  public boolean getIsTotBefore() {
    return isTotBefore;
  }

  /**
   * @return true when the event zoomed or moved the picture; on release, whether the gesture did
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Works on a copy so that moving its coordinates never alters the event the caller still
    // holds; the copy is recycled in finally.
    MotionEvent e = MotionEvent.obtain(event);
    if (v != image) {
      v.getLocationOnScreen(viewLocation);
      image.getLocationOnScreen(imageLocation);
      // Adds the difference of the two screen positions. With the gallery at screen y 200 and the
      // image at y 250, the offset is -50, so a gallery y of 300 becomes 250 in the image.
      e.offsetLocation(viewLocation[0] - imageLocation[0], viewLocation[1] - imageLocation[1]);
    }
    try {
      return handle(e);
    } finally {
      e.recycle();
    }
  }

  private boolean handle(MotionEvent e) {
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // A new touch stops a running fling at once.
        image.stopAnimation();
        mode = DRAG;
        pinched = false;
        moved = false;
        isToNext = false;
        isTotBefore = false;
        lastX = e.getX();
        lastY = e.getY();
        // A tracker left over from a gesture that had no release is recycled before a new one is
        // obtained.
        if (velocityTracker != null) {
          velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
        return true;
      case MotionEvent.ACTION_POINTER_DOWN:
        // Only a gesture that started with a down can zoom; a second finger seen in NONE is
        // ignored.
        if (mode != NONE && e.getPointerCount() >= 2) {
          mode = ZOOM;
          pinched = true;
          // Spread of the first two pointers when the pinch started; later moves scale relative to
          // it.
          startDistance = MathUtils.distance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
          startScale = image.getScale();
        }
        // Returning true claims the gesture while it runs.
        return mode != NONE;
      case MotionEvent.ACTION_MOVE:
        if (velocityTracker != null) {
          velocityTracker.addMovement(e);
        }
        // In ZOOM with fewer than two pointers the move falls through and is ignored.
        if (mode == ZOOM && e.getPointerCount() >= 2) {
          float distance = MathUtils.distance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
          // Two fingers that touch down on the same point give 0, so the division is skipped.
          if (startDistance > 0) {
            // The scale follows the spread ratio: starting at scale 1 with fingers 200 px apart,
            // 300 px asks for 1.5. The focus is the midpoint between the two fingers.
            image.zoomTo(startScale * distance / startDistance, (e.getX(0) + e.getX(1)) / 2,
                (e.getY(0) + e.getY(1)) / 2);
          }
          return true;
        }
        if (mode == DRAG) {
          float dx = e.getX() - lastX;
          float dy = e.getY() - lastY;
          lastX = e.getX();
          lastY = e.getY();
          // Steps are from the last event, not from the down, so the picture tracks the finger
          // even after being clamped at an edge.
          moved = image.panBy(dx, dy);
          // A step with no horizontal movement leaves both edge flags as they were.
          if (dx < 0) {
            isToNext = image.isAtRightEdge();
            isTotBefore = false;
          } else if (dx > 0) {
            isTotBefore = image.isAtLeftEdge();
            isToNext = false;
          }
          return moved;
        }
        return false;
      case MotionEvent.ACTION_POINTER_UP:
        // The count still includes the finger being lifted, so 2 means one finger stays.
        if (mode == ZOOM && e.getPointerCount() <= 2) {
          // The finger that stays goes on dragging.
          int keep = e.getActionIndex() == 0 ? 1 : 0;
          lastX = e.getX(keep);
          lastY = e.getY(keep);
          mode = DRAG;
          moved = false;
        }
        return mode != NONE;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // The gallery passes a release on twice; only the first one ends the gesture.
        if (mode == NONE) {
          return false;
        }
        // Taken before the fling, so a pinch that ended in a drag still reports the gesture as
        // used.
        boolean consumed = pinched || moved;
        // A fling starts only on a real release after a drag whose last step moved the picture; a
        // cancel or a pinch never flings.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && mode == DRAG && moved && velocityTracker != null) {
          velocityTracker.addMovement(e);
          // 1000 makes the velocities pixels per second.
          velocityTracker.computeCurrentVelocity(1000);
          image.startFling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        }
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        // NONE also makes any further release of the same gesture return false at once.
        mode = NONE;
        return consumed;
    }
    return false;
  }
}

/*
 * Keeps the picture's geometry in three numbers, scale and the top-left position x, y. Every
 * change to them goes through applyMatrix, which clamps the position and writes the image matrix.
 * fit resets them whenever the picture or the view size changes. zoomTo and panBy change them from
 * touches, and startFling drives repeated panBy calls through a frame loop posted on the view. The
 * touch listener is made here and is set on the view only when no ancestor is an AdapterView.
 */
package com.ixvitro.bqpublic.custom.gestureimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted and centred, and lets it be pinch-zoomed (up to 4 times
 * the fitted size), dragged and flung. The image matrix always holds the current scale and
 * position. Standing alone the view takes its own touches; inside an AdapterView, such as the
 * image gallery, the list hands them to gestureImageViewTouchListener instead.
 */
public class GestureImageView extends ImageView {

  /**
   * The limit is relative to fitScale: with fitScale 0.5 the largest scale is 2.0.
   */
  private static final float MAX_ZOOM = 4f;
  /**
   * Delay between animation frames, about 62 frames a second.
   */
  private static final long FRAME_MS = 16;
  /** Slack in pixels for telling that an edge of the picture is in view. */
  private static final float EDGE_SLACK = 1f;

  /**
   * Public so that an enclosing list can pass it events; one is made per view, in the constructor.
   */
  public GestureImageViewTouchListener gestureImageViewTouchListener;

  private Matrix matrix = new Matrix();
  /**
   * Scale at which the whole picture fits the view; zoomTo never goes below it.
   */
  private float fitScale = 1f;
  private float scale = 1f;
  /** Position of the picture's top left corner in the view. */
  private float x, y;

  /**
   * Animation now running, or null; animator reads it on every frame and stops when it is null.
   */
  private Animation animation;
  private long lastFrameTime;
  /**
   * Runs on the UI thread through postDelayed. It hands the animation the milliseconds since the
   * last frame and posts itself again while update returns true.
   */
  private Runnable animator = new Runnable() {
    @Override
    public void run() {
      Animation running = animation;
      if (running == null) {
        return;
      }
      long now = SystemClock.uptimeMillis();
      long delta = now - lastFrameTime;
      lastFrameTime = now;
      if (running.update(GestureImageView.this, delta)) {
        postDelayed(this, FRAME_MS);
      } else if (animation == running) {
        animation = null;
      }
    }
  };

  public GestureImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // MATRIX is needed for setImageMatrix to take effect; any other scale type would lay the
    // picture out itself.
    setScaleType(ScaleType.MATRIX);
    gestureImageViewTouchListener = new GestureImageViewTouchListener(this);
  }

  /**
   * Shows a new picture, fitted, and stops any fling of the old one.
   */
  public void setGalleryImageBitmap(Bitmap bitmap) {
    // Stopped first because fit, run from setImageBitmap, recentres the picture; a fling left
    // running would go on panning the new one.
    stopAnimation();
    setImageBitmap(bitmap);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // Every new drawable starts fitted and centred, whatever the old picture's zoom was.
    fit();
  }

  /**
   * Shown size of the picture divided by its own size.
   */
  public float getScale() {
    return scale;
  }

  /**
   * Width of the picture itself, unscaled.
   */
  public int getImageWidth() {
    Drawable d = getDrawable();
    return d == null ? 0 : d.getIntrinsicWidth();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The view size is known only after layout, so a picture set earlier falls into fit's
    // zero-size branch and is fitted here.
    fit();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Inside an AdapterView the listener is removed so each event is handled once, when the list
    // passes it on.
    setOnTouchListener(isInAdapterView() ? null : gestureImageViewTouchListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Removes the posted frame callback so no frame runs on a view that has left the window.
    stopAnimation();
    super.onDetachedFromWindow();
  }

  /**
   * Moves the picture by (dx, dy), kept so that it covers the view where it is bigger than the
   * view and is centred where it is smaller.
   *
   * @return whether the picture moved
   */
  boolean panBy(float dx, float dy) {
    if (getDrawable() == null) {
      return false;
    }
    float oldX = x;
    float oldY = y;
    x += dx;
    y += dy;
    applyMatrix();
    // Compared after applyMatrix has clamped, so a drag past an edge reports false: at x = 0 on a
    // picture wider than the view, panBy(30, 0) is clamped back to 0.
    return x != oldX || y != oldY;
  }

  /**
   * Scales the picture to newScale (held between the fitted size and MAX_ZOOM times it), keeping
   * the picture point under (focusX, focusY) in place.
   */
  void zoomTo(float newScale, float focusX, float focusY) {
    // Clamped first: with fitScale 0.5 a request for 3 becomes 2 and a request for 0.2 becomes
    // 0.5.
    newScale = Math.max(fitScale, Math.min(newScale, fitScale * MAX_ZOOM));
    // Scales the focus's distance from the left edge by the ratio of the scales. With x = 0, focus
    // 500 and scale going from 1 to 2, x becomes -500, so picture point 500 stays under the
    // finger.
    x = focusX - (focusX - x) * newScale / scale;
    y = focusY - (focusY - y) * newScale / scale;
    scale = newScale;
    applyMatrix();
  }

  /** Whether the picture's left edge is in view. */
  boolean isAtLeftEdge() {
    return x >= -EDGE_SLACK;
  }

  /** Whether the picture's right edge is in view. */
  boolean isAtRightEdge() {
    // With scale 2, image width 1000 and view width 1080, the right edge is in view once x is at
    // most -919.
    return x + scale * getImageWidth() <= getWidth() + EDGE_SLACK;
  }

  void startFling(float velocityX, float velocityY) {
    FlingAnimation fling = new FlingAnimation();
    fling.setVelocityX(velocityX);
    fling.setVelocityY(velocityY);
    fling.setListener(new FlingAnimationListener() {
      @Override
      public void onMove(float offsetX, float offsetY) {
        panBy(offsetX, offsetY);
      }

      @Override
      public void onComplete() {
      }
    });
    // Removes any frame callback still queued, so only one frame loop runs.
    stopAnimation();
    animation = fling;
    // Baseline for the first frame's delta; without it the first step would use the time of an
    // older animation.
    lastFrameTime = SystemClock.uptimeMillis();
    postDelayed(animator, FRAME_MS);
  }

  void stopAnimation() {
    animation = null;
    removeCallbacks(animator);
  }

  /**
   * Fits the picture into the view and centres it.
   */
  private void fit() {
    // setImageDrawable runs inside ImageView's constructor, before this class is set up.
    if (matrix == null) {
      return;
    }
    Drawable d = getDrawable();
    int dw = d == null ? 0 : d.getIntrinsicWidth();
    int dh = d == null ? 0 : d.getIntrinsicHeight();
    // With no picture or no size yet, the state goes back to scale 1 at the origin and the matrix
    // is left as it was.
    if (dw <= 0 || dh <= 0 || getWidth() <= 0 || getHeight() <= 0) {
      fitScale = 1f;
      scale = 1f;
      x = 0;
      y = 0;
      return;
    }
    // The smaller ratio makes the whole picture fit: a 2000x1000 picture in a 1080x1920 view gives
    // min(0.54, 1.92) = 0.54.
    fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
    scale = fitScale;
    applyMatrix();
  }

  private void applyMatrix() {
    Drawable d = getDrawable();
    if (d == null) {
      return;
    }
    // Each axis is clamped on its own, so a wide picture can be centred vertically while being
    // dragged horizontally.
    x = clamp(x, scale * d.getIntrinsicWidth(), getWidth());
    y = clamp(y, scale * d.getIntrinsicHeight(), getHeight());
    // Scale first, then translate: the order means x and y are in view pixels, not in picture
    // pixels.
    matrix.setScale(scale, scale);
    matrix.postTranslate(x, y);
    setImageMatrix(matrix);
  }

  private static float clamp(float pos, float size, int viewSize) {
    // A picture no bigger than the view is centred, whatever pos is: 540 wide in a 1080 view gives
    // 270. A bigger one stays between viewSize - size and 0, so it always covers the view.
    if (size <= viewSize) {
      return (viewSize - size) / 2;
    }
    return Math.min(0, Math.max(viewSize - size, pos));
  }

  private boolean isInAdapterView() {
    // Walks every ancestor, not only the direct parent, because the picture may sit in a layout
    // inside a list row.
    for (ViewParent p = getParent(); p != null; p = p.getParent()) {
      if (p instanceof AdapterView) {
        return true;
      }
    }
    return false;
  }
}

package com.ixvitro.bqpublic.custom.gestureimageview;

/**
 * An animation used when a 'fling' (throw) gesture has occurred.
 */
public class FlingAnimation implements Animation {
  /**
   * Velocity is multiplied by this once per update call, not per second, so how long a fling lasts
   * depends on the frame rate.
   */
  private float factor = 0.85f;
  private float velocityX, velocityY;
  private float threshold = 10.0f;
  private FlingAnimationListener listener;

  @Override
  public boolean update(GestureImageView imageView, long deltaMs) {

    // Worked example: 1000 px/s over a 16 ms frame moves 16 px. The velocity used is the one
    // before this frame's decay.
    float seconds = deltaMs / 1000f;
    float offsetX = velocityX * seconds;
    float offsetY = velocityY * seconds;

    velocityX *= factor;
    velocityY *= factor;

    // Motion continues while either axis stays above the threshold, so it stops once both
    // axes drop to 10 px/s or less.
    boolean moving = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

    if(listener != null) {
      listener.onMove(offsetX, offsetY);
      if(!moving) {
        listener.onComplete();
      }
    }

    return moving;
  }



  /**
   * Set the horizontal velocity.
   *
   * @param velocity The new horizontal velocity in pixels per second.
   */
  public void setVelocityX(float velocity) {
    this.velocityX = velocity;
  }

  /**
   * Set the vertical velocity.
   *
   * @param velocity The new vertical velocity in pixels per second.
   */
  public void setVelocityY(float velocity) {
    this.velocityY = velocity;
  }

  /**
   * Set the factor used to construct each next animation.
   *
   * @param factor The new decelerating factor.
   */
  public void setFactor(float factor) {
    this.factor = factor;
  }

  public void setListener(FlingAnimationListener listener) {
    this.listener = listener;
  }
}

package com.ixvitro.bqpublic.custom.gestureimageview;

/**
 * A listener to communicate a flinging position to the client. When the position will change
 * because of this animation, call onMove. When the animation will finish soon, call onComplete.
 */
public interface FlingAnimationListener {

  /**
   * Offsets are the distance moved during one update, in pixels, not an absolute position.
   */
  void onMove(float offsetX, float offsetY);

  /**
   * Called in the same update as the final onMove.
   */
  void onComplete();

}

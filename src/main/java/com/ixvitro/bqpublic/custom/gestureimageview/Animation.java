package com.ixvitro.bqpublic.custom.gestureimageview;

/**
 * An Animation describes how elements like the Image should be animated
 */
public interface Animation {

  /**
   * Perform the animation, after handling touch events.
   *
   * @param imageView View to draw attributes from
   * @return true if the animation is still running
   */
  boolean update(GestureImageView imageView, long deltaMs);


}

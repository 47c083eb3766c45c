package com.ixvitro.bqpublic.custom.gestureimageview;

/**
 * A listener to communicate a growing scale and focus point to the client. Whenever
 * the scale is being changed by this animation, call onZoom. If this animation is 
 * about to be complete, then call onComplete.
 */
public interface ZoomAnimationListener {
  
  /**
   * The zoom animation wants to change the scale and also focus on the
   * point at (focusX, focusY).
   * 
   * @param scale A new scale
   * @param focusX A new x coordinate
   * @param focusY A new y coordinate
   */
  public void onZoom(float scale, float focusX, float focusY);
  
  /**
   * The animation is about to be complete soon. 
   */
  public void onComplete();
  
}

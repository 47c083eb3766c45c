package com.ixvitro.bqpublic.custom.gestureimageview;

/**
 * The GestureImageViewListener gets all relevant events from the GestureImageView in order to
 * react on them after for example a touch event.
 */
public interface GestureImageViewListener {

  void onPosition(float x, float y);

  void onScale(float scale);

  void onTouch(float x,float y);
  
}

package com.ixvitro.bqpublic.custom.gestureimageview;

/**
 * A listener to communicate a moving position to the client. Whenever the
 * position is being changed by this animation, call onMove.
 */
public interface MoveAnimationListener {

  void onMove(float offsetX, float offsetY);

}

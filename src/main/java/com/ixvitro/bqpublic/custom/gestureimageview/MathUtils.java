/*
 * Holds the one geometry helper the pinch zoom needs to measure how far apart two fingers are.
 */
package com.ixvitro.bqpublic.custom.gestureimageview;

/**
 * Geometry helpers for touch handling.
 */
public class MathUtils {

  /**
   * Straight-line distance between (x1, y1) and (x2, y2).
   */
  public static float distance(float x1, float y1, float x2, float y2) {
    float dx = x2 - x1;
    float dy = y2 - y1;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }
}

/*
 * Pairs one frame's bitmap with its integer delay.
 */
package com.util.androidgiflib;

import android.graphics.Bitmap;

/**
 * 序列帧图片
 */
 public class GifFrame
 {
	 public Bitmap image;
	 public int delay;
   
	 public GifFrame(Bitmap im, int del) {
		 this.image = null; this.delay = 0;
		 this.image = im;
		 this.delay = del;
	 }
 }

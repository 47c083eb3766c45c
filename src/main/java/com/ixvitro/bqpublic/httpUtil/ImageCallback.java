/*
 * Returning imageUrl with each bitmap lets one listener match every result to its own request.
 */
package com.ixvitro.bqpublic.httpUtil;

import android.graphics.Bitmap;

/**
 * AsyncImageLoader的回调，在调用loadDrawable的线程上执行；失败时bitmap为null
 */
public interface ImageCallback {
	void imageLoaded(Bitmap bitmap, String imageUrl);
}

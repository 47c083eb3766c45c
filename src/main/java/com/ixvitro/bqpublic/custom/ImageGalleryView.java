/*
 * Gallery that shares horizontal gestures between paging and a zoomable GestureImageView inside
 * the selected item. When only one item is visible, a touch listener set by the two-argument
 * constructor forwards each event to the image's gesture listener and records in isInHandler
 * whether the image took it; onFling then stays passive for that gesture. onScroll lets the
 * gallery move only when the scaled image fits the screen width or its edge is already showing.
 * onFling turns a fling into a fixed 300-pixel scroll instead of the platform fling. All touch
 * paths set GlobalData.isHandlerGallery true on down and false on up or cancel.
 */
package com.ixvitro.bqpublic.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.util.androidgiflib.GifImageView;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gestureimageview.GestureImageView;
import com.dorlarex.bqpublic.R;

public class ImageGalleryView extends Gallery {

	private GestureImageView imageView = null;
	private GifImageView gifImageView = null;
	private View layoutView;
	/**
	 * Set by the constructor's touch listener; it stays false in instances built with the other
	 * two constructors.
	 */
	private boolean isInHandler = false;
	/**
	 * Passed to GlobalData.getScreenWidth, where true makes the portrait height serve as the
	 * width.
	 */
	private boolean isLanscape = false;

	public ImageGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getLastVisiblePosition() == getFirstVisiblePosition()) { // 只有一张图片可以缩放，滚动
					switch (event.getAction()) {
					// 按下
					case MotionEvent.ACTION_DOWN: {
						GlobalData.isHandlerGallery = true;
						break;
					}
					case MotionEvent.ACTION_CANCEL:
						// 松开
					case MotionEvent.ACTION_UP: {
						GlobalData.isHandlerGallery = false;
						break;
					}
					}
					layoutView = getSelectedView();
					if (layoutView instanceof RelativeLayout) {
						imageView = (GestureImageView) layoutView
								.findViewById(R.id.image_gallery_item_image);
						gifImageView = (GifImageView) layoutView
								.findViewById(R.id.image_gallery_item_gif_image);

						if (imageView.getVisibility() == View.VISIBLE
								&& imageView.gestureImageViewTouchListener != null
								&& imageView.gestureImageViewTouchListener.onTouch(
										v, event)) {
							// Records that the image consumed this event, which makes the next
							// onFling return immediately. Returning false below still lets the
							// gallery's own handling run.
							isInHandler = true;
						} else {
							isInHandler = false;
							// 子控件获取滚动事件
						}
					}
				}
				return false;
			}
		});
	}

	public ImageGalleryView(Context context) {
		super(context);
	}

	public void setIsLandscape(boolean isLandscape) {
		this.isLanscape = isLandscape;
	}

	public ImageGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Drops the cached child references so the detached views are not held by this gallery.
	 */
	@Override
	protected void onDetachedFromWindow() {
		imageView = null;
		gifImageView = null;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean result = false;
		View view = getSelectedView();
		if (view instanceof RelativeLayout) {
			imageView = (GestureImageView) view
					.findViewById(R.id.image_gallery_item_image);
			gifImageView = (GifImageView) view
					.findViewById(R.id.image_gallery_item_gif_image);
			// 获得当前图片的显示大小
			float[] v = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(v);
			// 缩放后宽度
			float width = imageView.getScale() * imageView.getImageWidth();
			if (imageView.getVisibility() == View.VISIBLE) {
				// A zoomed image that still fits the screen cannot pan, so the drag always pages
				// the gallery.
				if ((int) width <= GlobalData.getScreenWidth(isLanscape)) {
					result = true;
					super.onScroll(e1, e2, distanceX, distanceY);
				} else {
					// MTRANS_X is the image's left edge. With width 1000 and left -300, right is
					// 700, which is below a 720 screen width, so a leftward drag now pages the
					// gallery.
					float left = v[Matrix.MTRANS_X];
					float right = left + width;
					Rect r = new Rect();
					imageView.getGlobalVisibleRect(r);

					// 向左滑
					if (distanceX > 0) {

						// 小于屏幕宽度，>0，在左边；>宽度，在右边，可显示
						// 不在屏幕范围内
						if (r.left > 0
								|| right < GlobalData
										.getScreenWidth(isLanscape)
								|| imageView.gestureImageViewTouchListener
										.getIsToNext()) {

							result = true;
							super.onScroll(e1, e2, distanceX, distanceY);
						}
					}
					// 向右滑
					else if (distanceX < 0) {
						// <0,在左边，大于屏幕宽度，在右边，能显示
						// 不在屏幕范围内
						if (left > 0
								|| r.right < GlobalData
										.getScreenWidth(isLanscape)
								|| imageView.gestureImageViewTouchListener
										.getIsTotBefore()) {
							result = true;
							super.onScroll(e1, e2, distanceX, distanceY);
						}
					}
				}
			} else {
				// Without a visible still image, for example when the GIF view is showing, every
				// drag pages the gallery.
				result = true;
				super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else {
			result = true;
			super.onScroll(e1, e2, distanceX, distanceY);
		}

		return result;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings become fixed scrolls: -300 moves toward the previous item and 300 toward the
		// next. A speed at or below 200 pixels per second pages only when the image's listener
		// reports a boundary.
		boolean result = false;
		View view = getSelectedView();
		if (isInHandler) {
			return result;
		}

		if (view instanceof RelativeLayout) {
			imageView = (GestureImageView) view
					.findViewById(R.id.image_gallery_item_image);
			gifImageView = (GifImageView) view
					.findViewById(R.id.image_gallery_item_gif_image);
			// 获得当前图片的显示大小
			float[] v = new float[9];
			Matrix m = imageView.getImageMatrix();
			m.getValues(v);
			// 缩放后宽度
			float width = imageView.getScale() * imageView.getImageWidth();
			if (imageView.getVisibility() == View.VISIBLE) {
				// 宽度小于屏幕宽度，触摸屏幕的速度velocityX>200
				if ((int) width <= GlobalData.getScreenWidth(isLanscape)) {
					// For example, velocityX 350 scrolls by -300 to the previous item, while 150
					// with no boundary flag leaves result false and nothing moves.
					if (velocityX > 200
							|| imageView.gestureImageViewTouchListener
									.getIsTotBefore()) {
						result = true;
						super.onScroll(e1, e2, -300, 0);
					} else if (velocityX < -200
							|| imageView.gestureImageViewTouchListener
									.getIsToNext()) {
						result = true;
						super.onScroll(e1, e2, 300, 0);
					}
				} else {
					float left = v[Matrix.MTRANS_X];
					float right = left + width;
					Rect r = new Rect();
					imageView.getGlobalVisibleRect(r);

					// The same edge rules as onScroll, with the direction flipped because a
					// positive velocity means the finger moves right.
					if (velocityX > 0) {
						// <0,在左边，大于屏幕宽度，在右边，能显示
						if (left > 0
								|| r.right < GlobalData
										.getScreenWidth(isLanscape)
								|| imageView.gestureImageViewTouchListener
										.getIsTotBefore()) {
							if (velocityX > 200
									|| imageView.gestureImageViewTouchListener
											.getIsTotBefore()) {
								result = true;
								super.onScroll(e1, e2, -300, 0);
							}
						}
					} else if (velocityX < 0) {
						// 小于屏幕宽度，>0，在左边；>宽度，在右边，可显示
						if (r.left > 0
								|| right < GlobalData
										.getScreenWidth(isLanscape)
								|| imageView.gestureImageViewTouchListener
										.getIsToNext()) {
							if (velocityX < -200
									|| imageView.gestureImageViewTouchListener
											.getIsToNext()) {
								result = true;
								super.onScroll(e1, e2, 300, 0);
							}
						}
					}
				}
			} else {
				if (velocityX > 200) {
					result = true;
					super.onScroll(e1, e2, -300, 0);
				} else if (velocityX < -200) {
					result = true;
					super.onScroll(e1, e2, 300, 0);
				}
			}
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN: {
			GlobalData.isHandlerGallery = true;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			// 松开
		case MotionEvent.ACTION_UP: {
			GlobalData.isHandlerGallery = false;
			// On release with one visible item, the event is also passed to the image's gesture
			// listener so it sees the end of the gesture. super.onTouchEvent still runs for every
			// action.
			if (getLastVisiblePosition() == getFirstVisiblePosition()) {// 只有一张图片可以缩放，滚动
				View view = getSelectedView();
				if (view instanceof RelativeLayout) {
					imageView = (GestureImageView) view
							.findViewById(R.id.image_gallery_item_image);
					gifImageView = (GifImageView) view
							.findViewById(R.id.image_gallery_item_gif_image);

					if (imageView.getVisibility() == View.VISIBLE) {

						if (imageView.gestureImageViewTouchListener != null)
							imageView.gestureImageViewTouchListener.onTouch(
									view, event);

					}
				}
			}
			break;
		}
		}

		return super.onTouchEvent(event);
	}
}

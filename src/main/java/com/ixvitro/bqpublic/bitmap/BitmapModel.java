/*
 * Decodes two drawable bitmaps once at construction and hands them out through the getters.
 * destory() recycles both and sets them to null. After that, each getter decodes a fresh bitmap
 * through BitmapUtil on every call and does not store it.
 */
package com.ixvitro.bqpublic.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorlarex.bqpublic.R;

/**
 * Bitmap管理器 
 */
public class BitmapModel {
	private Bitmap companyHeadIcon;
	private Bitmap defalutBitmap;
	public Context context;

	public BitmapModel(Context context) {
		this.context = context;
		companyHeadIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_person);
		defalutBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_icon);
	}

	public void destory() {

		// 回收公司头像 bitmap
		if (null != companyHeadIcon && !companyHeadIcon.isRecycled()) {
			companyHeadIcon.recycle();
			companyHeadIcon = null;
		}

		// 回收默认 bitmap
		if (null != defalutBitmap && !defalutBitmap.isRecycled()) {
			defalutBitmap.recycle();
			defalutBitmap = null;
		}

	}

	public Bitmap getCompanyHeadIcon() {
		return companyHeadIcon == null ? BitmapUtil.decodeResource(
				R.drawable.ic_person, 1.0f, context) : companyHeadIcon;
	}

	public Bitmap getDefaultContentIcon() {
		return defalutBitmap == null ? BitmapUtil.decodeResource(
				R.drawable.default_icon, 1.0f, context) : defalutBitmap;
	}

}

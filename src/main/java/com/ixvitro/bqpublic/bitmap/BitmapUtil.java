/*
 * Decodes pictures to fit a box without loading the full-size pixels. converBitmap reads the
 * bounds, picks a power-of-two sample, then fitIn and scale shrink the result to the exact limit.
 * Chat-bubble pictures and the two placeholders are decoded once and kept in a shared map guarded
 * by its own lock. scale and rotate recycle their input whenever they produce a new bitmap, so
 * callers must use only the returned one.
 */
package com.ixvitro.bqpublic.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ixvitro.bqpublic.common.Constants;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.faces.CustomFaceData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位图工具：按边界解码、旋转、占位图，以及聊天小图的缓存
 */
public class BitmapUtil {

	/**
	 * Placeholders and chat pictures decoded by getPicBitmap, kept until clearMap. A picture is
	 * keyed by its path and length, so a file that grows while downloading is decoded again.
	 */
	private static final Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

	/** 聊天中图片的显示边界，与缩略图相同（200dip） */
	private static final float PIC_MAX_DIP = 200.0F;
	/** 大图浏览的解码边界，与发送图片的压缩边界相同 */
	private static final int COMPRESS_MAX_PX = 960;

	/**
	 * Decodes the file so that it fits within maxWidth by maxHeight: a power-of-two sample size
	 * first, then an exact scale. Returns null when the file cannot be decoded.
	 */
	public static Bitmap converBitmap(File file, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight; no pixels are allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			// A size that is not positive means BitmapFactory could not read the file as an image.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			// ratio is how many times the picture exceeds the box on its worse side. For example,
			// 3000x2000 into 960x960 gives max(3.125, 2.08) = 3.125.
			float ratio = Math.max((float) opts.outWidth / maxWidth, (float) opts.outHeight / maxHeight);
			int sample = 1;
			// The sample stays a power of two no larger than ratio, so the decoded image is never
			// smaller than the box. A ratio of 3.125 gives sample 2, which decodes about
			// 1500x1000; fitIn then scales that by 0.64 to 960x640.
			while (sample * 2 <= ratio) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			return fitIn(bm, maxWidth, maxHeight);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rotates bm by degree and keeps the result within maxWidth by maxHeight. When bm is null the
	 * file at path is decoded first.
	 */
	public static Bitmap rotate(String path, Bitmap bm, int degree, int maxWidth, int maxHeight) {
		if (bm == null) {
			bm = converBitmap(new File(path), maxWidth, maxHeight);
			if (bm == null) {
				return null;
			}
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// createBitmap may return bm itself, so bm is recycled only when a new bitmap came
			// back.
			Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			if (rotated != bm) {
				bm.recycle();
			}
			return fitIn(rotated, maxWidth, maxHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bm;
		}
	}

	public static Bitmap createBitmapArgb888(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 解码assets中的图片
	 */
	public static Bitmap decodeAssertFile(String assetPath) throws IOException {
		InputStream is = GlobalData.applicationContext.getAssets().open(assetPath);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Decodes a drawable and scales both sides by scale.
	 */
	public static Bitmap decodeResource(int resId, float scale, Context context) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
		// A scale of exactly 1 returns the decoded bitmap without a copy.
		if (bm == null || scale == 1.0f) {
			return bm;
		}
		return scale(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale));
	}

	/**
	 * Decodes a drawable scaled to limitHeight, keeping its aspect ratio, e.g. a face shown at
	 * the height of a text line.
	 */
	public static Bitmap decodeResource(int resId, Context context, int limitHeight) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bm == null || limitHeight <= 0 || bm.getHeight() == limitHeight) {
			return bm;
		}
		// The width keeps the aspect ratio, e.g. a 40x60 drawable scaled to height 30 gives width
		// 20. It is at least 1, so a very narrow drawable still scales.
		int width = Math.max(1, Math.round((float) bm.getWidth() * limitHeight / bm.getHeight()));
		return scale(bm, width, limitHeight);
	}

	/**
	 * 大图浏览时解码原图或缩略图，限制在960x960以内
	 */
	public static Bitmap getCompressBitmap(File file) {
		return converBitmap(file, COMPRESS_MAX_PX, COMPRESS_MAX_PX);
	}

	/**
	 * Decodes the picture at path for a chat bubble (within 200dip) and keeps it in the map.
	 * Returns null when the path is empty or the file is missing or cannot be decoded.
	 */
	public static Bitmap getPicBitmap(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		// Because the length is in the key, a partly downloaded file and its finished form are
		// cached separately, and the older entry stays in the map.
		String key = path + ":" + file.length();
		// The decode happens inside the lock, so two threads asking for the same path decode it
		// only once.
		synchronized (bitmapMap) {
			Bitmap bm = bitmapMap.get(key);
			// An entry that was recycled elsewhere is decoded again instead of being handed out.
			if (bm == null || bm.isRecycled()) {
				// The 200dip bound is converted to pixels for this screen and used for both sides.
				int max = AndroidUtil.dip2px(GlobalData.applicationContext, PIC_MAX_DIP);
				bm = converBitmap(file, max, max);
				if (bm != null) {
					bitmapMap.put(key, bm);
				}
			}
			return bm;
		}
	}

	/**
	 * 图片加载中的占位图
	 */
	public static Bitmap loadDefalutPic() {
		return loadMapPic(Constants.ImagePreview.IMAGE_PREVIEW_LOAD_WAIT, R.drawable.image_preview_load_wait);
	}

	/**
	 * 图片加载失败的占位图
	 */
	public static Bitmap loadFailPic() {
		return loadMapPic(Constants.ImagePreview.IMAGE_PREVIEW_LOAD_FAILURE, R.drawable.image_preview_load_failure);
	}

	/**
	 * 自定义表情目录中的所有文件，按路径排序；没有时为空列表
	 */
	public static List<CustomFaceData> getCustomFaceFromPath() {
		List<CustomFaceData> faces = new ArrayList<CustomFaceData>();
		String dir = FileUtil.getCustomFacePath();
		// An empty face path gives an empty list, as does a directory that cannot be listed.
		File[] files = dir.length() > 0 ? new File(dir).listFiles() : null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					faces.add(new CustomFaceData(f.getAbsolutePath()));
				}
			}
			Collections.sort(faces);
		}
		return faces;
	}

	/**
	 * Forgets the cached bitmaps. They are not recycled, since views may still show them.
	 */
	public static void clearMap() {
		synchronized (bitmapMap) {
			bitmapMap.clear();
		}
	}

	private static Bitmap loadMapPic(String key, int resId) {
		synchronized (bitmapMap) {
			Bitmap bm = bitmapMap.get(key);
			// Uses the same reload rule as getPicBitmap, keyed by the placeholder constant.
			if (bm == null || bm.isRecycled()) {
				bm = decodeResource(resId, 1.0f, GlobalData.applicationContext);
				if (bm != null) {
					bitmapMap.put(key, bm);
				}
			}
			return bm;
		}
	}

	/** Scales bm down, never up, to fit within maxWidth by maxHeight. */
	private static Bitmap fitIn(Bitmap bm, int maxWidth, int maxHeight) {
		if (bm == null || (bm.getWidth() <= maxWidth && bm.getHeight() <= maxHeight)) {
			return bm;
		}
		// One factor for both sides keeps the aspect ratio, e.g. 1500x1000 into 960x960 uses 0.64.
		// Each side is at least 1 pixel.
		float s = Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight());
		return scale(bm, Math.max(1, Math.round(bm.getWidth() * s)), Math.max(1, Math.round(bm.getHeight() * s)));
	}

	private static Bitmap scale(Bitmap bm, int width, int height) {
		// createScaledBitmap may hand back bm itself, so bm is recycled only when a new bitmap was
		// made. After this call, only the result may be used.
		Bitmap scaled = Bitmap.createScaledBitmap(bm, width, height, true);
		if (scaled != bm) {
			bm.recycle();
		}
		return scaled;
	}
}

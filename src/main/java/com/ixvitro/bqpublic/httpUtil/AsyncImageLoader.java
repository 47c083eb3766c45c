/*
 * Loads chat pictures in the background. loadDrawable answers from a memory LRU cache when it can;
 * otherwise it queues the URL on a fixed thread pool. A worker finds or downloads the original on
 * the SD card, decodes it within MAX_PX and caches the bitmap; for image messages it also writes a
 * JPEG thumbnail. On a cache hit the callback runs before loadDrawable returns; otherwise a
 * Handler on the caller's thread delivers it later.
 */
package com.ixvitro.bqpublic.httpUtil;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.Constants;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Downloads pictures into a cache directory on the SD card and keeps the decoded bitmaps in
 * memory. Each file is named after its URL with ':' and '/' removed, as AsyncAudioLoader does.
 */
public class AsyncImageLoader {

	/**
	 * There are at most 5 concurrent downloads. Further requests queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Decoded bitmaps by URL, up to an eighth of the heap.
	 */
	private LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Weighs entries in bytes, so the cap counts memory rather than entries; for example,
			// a 960×720 ARGB_8888 bitmap weighs 960*720*4 = 2,764,800 bytes.
			return value.getByteCount();
		}
	};
	/** 解码边界，与发送图片的压缩边界相同 */
	private static final int MAX_PX = 960;
	/** 缩略图边界（dip），与附件缩略图相同 */
	private static final float THUMB_DIP = 200.0F;

	/**
	 * The bitmap comes to the callback on the thread that called this method, which needs a
	 * Looper for the Handler; it is null when the picture cannot be had. kind is the Chat message
	 * type: for an image message (Chat.TYPE_IMAGE_MESSAGE) a thumbnail is also written beside the
	 * original. Every caller passes 1 as flag, which is not read.
	 */
	public void loadDrawable(final String imageUrl, final ImageCallback callback, final int kind, int flag) {
		Bitmap cached = getImageFromCache(imageUrl);
		if (cached != null) {
			callback.imageLoaded(cached, imageUrl);
			return;
		}
		// Created here, on the calling thread, so that the worker's result is handed back to that
		// thread.
		final Handler handler = new Handler() {

			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				// Any Throwable, including an OutOfMemoryError while decoding, is logged and
				// becomes a null result, so the callback always fires.
				try {
					bm = loadImage(imageUrl, kind);
				} catch (Throwable e) {
					AndroidUtil.printMessage(AndroidUtil.dumpThrowable(e));
				}
				handler.sendMessage(handler.obtainMessage(0, bm));
			}
		});
	}

	/**
	 * 内存中的图片，没有时为null
	 */
	public Bitmap getImageFromCache(String imageUrl) {
		// A bitmap recycled elsewhere may still sit in the cache; it is reported as absent so
		// callers never draw it, and the next load replaces the entry.
		Bitmap bm = imageUrl == null ? null : imageCache.get(imageUrl);
		return bm == null || bm.isRecycled() ? null : bm;
	}

	/**
	 * 原图在SD卡上的路径（不论是否已下载），url为null时为""
	 */
	public String getLocalSrcPathInDiskByKey(String imageUrl) {
		if (imageUrl == null) {
			return "";
		}
		return getCachePath() + File.separator + imageUrl.replaceAll(":", "").replaceAll("/", "");
	}

	/**
	 * 缩略图在SD卡上的路径：原图路径加上THUMBTH_SUFF
	 */
	public String getLocalThumnbPathInDiskByKey(String imageUrl) {
		return getLocalSrcPathInDiskByKey(imageUrl) + Constants.ImagePreview.THUMBTH_SUFF;
	}

	public boolean isContainsSrcInDisk(String imageUrl) {
		return imageUrl != null && new File(getLocalSrcPathInDiskByKey(imageUrl)).exists();
	}

	/**
	 * 清空内存缓存
	 */
	public void clearCache() {
		imageCache.evictAll();
	}

	/**
	 * Empties the memory cache and deletes the whole picture cache directory.
	 */
	public void clearAll() {
		clearCache();
		FileUtil.deleteDirectory(getCachePath());
	}

	private String getCachePath() {
		return FileUtil.getBQPUBLICSDcardPath() + File.separator + "imagecache";
	}

	/**
	 * Takes the original from disk, downloading it first when it is not there, then decodes it.
	 */
	private Bitmap loadImage(String imageUrl, int kind) throws IOException {
		File src = new File(getLocalSrcPathInDiskByKey(imageUrl));
		// Skips the network when the original is already on disk; a download that fails or is
		// refused ends with null.
		if (!src.exists() && !download(imageUrl, src)) {
			return null;
		}
		Bitmap bm = BitmapUtil.converBitmap(src, MAX_PX, MAX_PX);
		if (bm == null) {
			return null;
		}
		// The bitmap is cached before the thumbnail step, so if writing the thumbnail throws, the
		// decoded original still stays in memory.
		imageCache.put(imageUrl, bm);
		File thumb = new File(getLocalThumnbPathInDiskByKey(imageUrl));
		// The thumbnail is made once per URL and reused afterwards. It is decoded again from the
		// source file, bounded by 200dip in pixels; for example, density 2.0 gives 400 px.
		if (kind == Chat.TYPE_IMAGE_MESSAGE && !thumb.exists()) {
			int max = AndroidUtil.dip2px(GlobalData.applicationContext, THUMB_DIP);
			Bitmap thumbBm = BitmapUtil.converBitmap(src, max, max);
			if (thumbBm != null) {
				FileOutputStream out = new FileOutputStream(thumb);
				thumbBm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// The thumbnail bitmap is recycled at once because it is needed only for the file
				// and never enters the cache.
				thumbBm.recycle();
			}
		}
		return bm;
	}

	/**
	 * Fetches the URL into a temporary file of this thread and renames it to dest, so a partial
	 * download is never taken for the picture. A 4xx or 5xx status gives false.
	 */
	private boolean download(String imageUrl, File dest) throws IOException {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts of 60 seconds each, twice those of HttpUtil.requestWithPost.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse httpResponse = httpclient.execute(new HttpGet(imageUrl));
			if (httpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST
					|| httpResponse.getEntity() == null) {
				return false;
			}
			// The thread id in the name stops two workers that fetch the same URL from writing the
			// same temporary file.
			File tmp = new File(dest.getParent(), dest.getName() + "." + Thread.currentThread().getId() + ".tmp");
			InputStream is = httpResponse.getEntity().getContent();
			try {
				FileUtil.writeSDCardByInput(is, null, false, tmp.getParent(), tmp.getName());
				// A failed rename gives false, so loadImage returns null for this attempt.
				return tmp.renameTo(dest);
			} finally {
				is.close();
				// After a rename the temporary path is gone and the delete does nothing; after a
				// failure it removes the partial file.
				tmp.delete();
			}
		} finally {
			// Each download has its own client, shut down here on every path.
			httpclient.getConnectionManager().shutdown();
		}
	}
}

/*
 * Downloads audio files on a fixed pool of 10 threads and saves each one in an audio folder under
 * the app's SD card path. loadAudio creates a Handler on the calling thread, which therefore needs
 * a Looper, and the worker posts its result there for the callback. The callback receives the
 * saved file path, AUDIO_NOT_ONSERVER on an HTTP error or I/O failure, or null if any other
 * exception escapes.
 */
package com.ixvitro.bqpublic.httpUtil;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvitro.bqpublic.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AsyncAudioLoader {

	/**
	 * Marker path passed back when the server answers 400 or above or the download hits an I/O
	 * error.
	 */
	public static String AUDIO_NOT_ONSERVER = "audio_not_onserver";
	private ExecutorService executorService = Executors.newFixedThreadPool(10);
	private String cachePath;
	private static final int FILESIZE = 4 * 1024;

	public AsyncAudioLoader() {
		cachePath = FileUtil.getBQPUBLICSDcardPath() + File.separator + "audio";
	}

	public String loadAudio(final String audioUrl, final IAudioCallback callback) {

		final Handler handler = new Handler() {

			public void handleMessage(Message message) {
				if(message.obj!=null){
					Log.e("loadAudio:", "" + message.obj);
					callback.audioLoaded((String) message.obj, audioUrl);
				}else{
					callback.audioLoaded(null, audioUrl);
				}
			}
		};
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String path = getHttpAudio(audioUrl, handler);
					handler.sendMessage(handler.obtainMessage(0, path));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, null));
				}

			}
		});
		// The result arrives only through the callback; the return value is always null.
		return null;
	}

	public String getHttpAudio(final String strPath, Handler handler) {
		HttpGet httpRequest = new HttpGet(strPath);
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both connecting and waiting for data time out after 60 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 60000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		InputStream is = null;

		try {
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			Log.e("getHttpAudio:",""+httpResponse.getStatusLine().getStatusCode());
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
				return AUDIO_NOT_ONSERVER;
			}
			HttpEntity httE = httpResponse.getEntity();
			// BufferedHttpEntity reads a non-repeatable body fully into memory before it is
			// written out.
			BufferedHttpEntity bufHttpE = new BufferedHttpEntity(httE);
			is = bufHttpE.getContent();
			// The file name is the URL with every ':' and '/' removed, so URLs that differ only in
			// where slashes fall, such as "a/bc" and "ab/c", share one file.
			return writeToSDCard(strPath.replaceAll(":", "")
					.replaceAll("/", ""), is);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return AUDIO_NOT_ONSERVER;
	}

	public String writeToSDCard(String path, InputStream is) throws IOException {
		FileUtil.createDir(cachePath);
		File file = new File(cachePath + File.separator + path);

		// An existing file with the same name is overwritten.
		OutputStream os = new FileOutputStream(file);
		int i = 0;
		byte[] bytes = new byte[FILESIZE];
		// The copy uses 4 KB chunks and stops when read returns -1 at the end of the stream.
		while ((i = is.read(bytes)) > 0) {
			os.write(bytes, 0, i);
		}
		os.close();
		os.flush();
		return file.getAbsolutePath();
	}

	public void clearAll() {
		// Deletes the whole audio cache folder.
		FileUtil.deleteDirectory(cachePath);
	}
}

/*
 * Downloads an update package when its button is clicked and hands it to the system installer.
 * onClick shows a horizontal progress dialog and calls downFile, which streams the response on a
 * background thread into BqPublic/mPlus.apk on external storage, raising the dialog's progress as
 * bytes arrive. After a finished write or a reused file, down posts an UpdateRunnable to
 * m_handler, and update then starts the install activity. Storage problems and exceptions are
 * reported instead through sendShowMessage to the application object. The isContinue flag is
 * shared between the dialog's key listener and the download thread, and the download thread always
 * finishes the hosting activity when it ends.
 */
package com.ixvitro.bqpublic.custom;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.ixvitro.bqpublic.activity.SmallDialogActivity;
import com.ixvitro.bqpublic.application.CrashApplication;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

public class UpdateBtnConfirmListener implements View.OnClickListener{
	private static final Logger logger = Logger.getLogger("");
	private SmallDialogActivity context ;
	private Handler m_handler = new Handler();
	private ZzyProgressDialog m_pd;
	private String downUrl = "";
	/**
	 * Set to false only by the Back key in the dialog, and read by the download loop on the other
	 * thread; nothing in this class sets it back to true.
	 */
	private boolean isContinue = true;
	
	public UpdateBtnConfirmListener(SmallDialogActivity context,String url){
		super();
		this.context = context;
		this.downUrl = url;
	}
	
	@Override
	public void onClick(View v) {
		m_pd = BqPublicUtil.getProcessDialog(context, context.getResources().getString(R.string.update_wait_downloading), false);
		m_pd.setCanceledOnTouchOutside(false);
		m_pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The listener returns true for every key, so the dialog consumes all keys; only Back on
		// key-down dismisses it and stops the transfer.
		m_pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					m_pd.dismiss();
					isContinue = false;
				}
				return true;
			}
		});
		m_pd.show();
		// downFile returns at once; the transfer and all its cleanup run on the new thread.
		this.downFile(downUrl);
	}
	
	private void downFile(final String urlStr) {
		new Thread() {

			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					boolean isSpace = false;
					int length = conn.getContentLength();
					long space = FileUtil.getExternalStorageSize();
					File sdpath = FileUtil.getExternalStorageDirectory();
					// Equal sizes also count as no space: a 5,000,000-byte package with 5,000,000
					// bytes free takes the 10002 branch.
					if (length >= space) {
						isSpace = true;
					}
					if (null == sdpath) {
						logger.warn("downFile: sdcard is unmount...");
						sendShowMessage(10001,0);
					} else if (isSpace) {
						logger.warn("downFile: space is full...");
						sendShowMessage(10002,0);
					} else {
						m_pd.setMax(length);
						InputStream is = conn.getInputStream();
						FileOutputStream fos = null;
						String path = "";
						if (is != null) {
							File file = new File(sdpath + "/BqPublic",
									"mPlus.apk");
							boolean download = true;
							// When the cached file is kept, nothing is read, path stays empty in
							// the log line, and the install still goes ahead with the existing
							// file.
							if (file.exists() && file.isFile()) {
								// 如果有file的缓存，那么判断文件的size是否为totalSize，如果不为则删除重新下载
								if (file.length() != length) {
									file.delete();
								} else {
									download = false;
								}
							}
							if (download) {
								try {
									fos = new FileOutputStream(file);
								} catch (Exception e) {
									e.printStackTrace();
								}
								path = file.getAbsolutePath();
								byte[] buffer = new byte[1024];
								int rd = 0;
								int total = rd;
								// Each read fills at most 1024 bytes and progress is the running
								// byte count against setMax(length); reads of 1024, 1024 and 512
								// leave progress at 2560.
								while (true) {
									rd = is.read(buffer);
									if (rd == -1) {
										break;
									}
									// Returning here still runs the finally block, so the dialog
									// is cancelled, the connection dropped and the activity
									// finished; the partial file is shorter than length, so the
									// next attempt deletes it and starts over.
									if(!isContinue) return;
									fos.write(buffer, 0, rd);
									total = total + rd;
									m_pd.setProgress(total);
								}
								fos.flush();
							}
						}
						logger.info("downFile: download OK!!! path:" + path);
						if (fos != null) {
							fos.close();
						}
						down(sdpath.getPath() + "/BqPublic");
					}

				} catch (IOException e) {
					// 如果出现异常，发送错误提示
					e.printStackTrace();
					logger.error(AndroidUtil.dumpThrowable(e));
					// IOException and every other exception send the same code, -100001.
					sendShowMessage(-100001,0);
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(AndroidUtil.dumpThrowable(e));
					sendShowMessage(-100001,0);
				} finally {
					// 不管是否下载成功，都要取消进度条和关闭连接
					m_pd.cancel();
					if (conn != null) {
						conn.disconnect();
					}
					// This runs on every path, success included, so the activity is finished
					// regardless of the install posted through down.
					context.finish();
				}
			}
		}.start();
	}
	
	private void down(String downDir) {
		m_handler.post(new UpdateRunnable(downDir));
	}
	
	/**
	 * Runs on m_handler's looper rather than the download thread, cancelling the dialog there
	 * before starting the installer.
	 */
	class UpdateRunnable implements Runnable {
		private String fileDir;
		public UpdateRunnable(String fileDir) {
			this.fileDir = fileDir;
		}
		
		public void run() {
			m_pd.cancel();
			update(fileDir);
		}

	}
	
	/**
	 * Builds a file URI for mPlus.apk in fileDir, the same name downFile wrote, and opens it with
	 * the package-archive MIME type.
	 */
	private void update(String fileDir) {
		// 指定intent的意图
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// fileDir是下载到本地的apk文件所在的目录
		File file = new File(fileDir + "/mPlus.apk");
		// 指定intent的数据和类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// 用一个新的栈来启动intent
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		context.finish();
	}
	
	/**
	 * Wraps what and arg1 in a Message for the CrashApplication held in
	 * GlobalData.applicationContext; every call in this class passes arg1 as 0.
	 */
	private void sendShowMessage(int what, int arg1) {
		CrashApplication app = null;
		if(GlobalData.applicationContext != null) {
			app = (CrashApplication) GlobalData.applicationContext;
		}
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		app.sendMessage(msg);
	}
}

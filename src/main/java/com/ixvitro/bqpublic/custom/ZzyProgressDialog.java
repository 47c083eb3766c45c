package com.ixvitro.bqpublic.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Progress dialog of the APK download. setMax and setProgress may be called from the download
 * thread; they are passed on to the main thread.
 */
public class ZzyProgressDialog extends ProgressDialog {

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ZzyProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void setMax(final int max) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.setMax(max);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ZzyProgressDialog.super.setMax(max);
				}
			});
		}
	}

	@Override
	public void setProgress(final int value) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.setProgress(value);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ZzyProgressDialog.super.setProgress(value);
				}
			});
		}
	}
}

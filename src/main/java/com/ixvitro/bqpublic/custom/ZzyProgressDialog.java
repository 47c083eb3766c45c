/*
 * Gives the download progress dialog its own type; it adds nothing to ProgressDialog beyond the
 * constructor that takes a Context.
 */
package com.ixvitro.bqpublic.custom;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the APK download. ProgressDialog's setMax and setProgress may already be
 * called from the download thread: the progress bar passes them on to the main thread.
 */
public class ZzyProgressDialog extends ProgressDialog {

	public ZzyProgressDialog(Context context) {
		super(context);
	}
}

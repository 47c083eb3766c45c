/*
 * Bottom menu for an image preview with send and cancel entries; choosing send asks
 * ImagePreviewActivity to show its alert dialog.
 */
package com.ixvitro.bqpublic.custom.popwin;

import com.ixvitro.bqpublic.activity.ImagePreviewActivity;
import com.dorlarex.bqpublic.R;

public class ImageBottomPopwin extends BottomPopwin {
	/**
	 * Held as the concrete activity type so that showAlertDialog can be called on it.
	 */
	private ImagePreviewActivity activity;
	
	public ImageBottomPopwin(ImagePreviewActivity context) {
		super(new int[]{R.string.chat_source_img_send,R.string.cancel}, context);
		activity = context;
	}
	
	@Override
	protected void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			activity.showAlertDialog();
			break;
		}
	}
}

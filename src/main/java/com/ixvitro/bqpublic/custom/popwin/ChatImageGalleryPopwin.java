/*
 * Bottom menu for a chat image with save and cancel entries. setAttach supplies an ImageMessage, a
 * FileTranslation or both. Choosing save runs a storage-space check, and only if it passes is each
 * non-null item saved on its own background thread.
 */
package com.ixvitro.bqpublic.custom.popwin;

import android.content.Context;

import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.dorlarex.bqpublic.R;

import java.io.IOException;

public class ChatImageGalleryPopwin extends BottomPopwin {
	private ImageMessage imageMsg;
	private FileTranslation attach;
	
	public ChatImageGalleryPopwin(Context context) {
		super(new int[]{R.string.save_to_album,R.string.cancel}, context);
	}
	
	public void setAttach(ImageMessage imageMsg, FileTranslation attach) {
		this.imageMsg = imageMsg;
		this.attach = attach;
	}
	
	@Override
	protected void handleClickListener(int pos) {
		switch (pos) {
		case 0:
			// Nothing is saved unless this check returns true.
			if(BqPublicUtil.ToastForSdcardSpaceEnough(true)) {
				if(imageMsg != null ) {
					new Thread(){
						public void run() {
							try {
								imageMsg.saveToMobile();
							} catch (IOException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				if(attach != null ) {
					// The two saves run independently, so neither waits for the other or sees its
					// errors.
					new Thread(){
						public void run() {
							try {
								// For the attachment, exceptions other than IOException are caught
								// with no output.
								attach.saveToMobile();
							} catch (IOException e) {
								e.printStackTrace();
							}catch (Exception e) {
							}
						}
					}.start();
				}
			}
			break;
		}
	}
}

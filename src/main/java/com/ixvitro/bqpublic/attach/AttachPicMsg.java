/*
 * Variant of AttachFileMsg for pictures that always reports itself as a small picture. Before
 * sending, it makes sure a JPEG thumbnail exists, deriving a thumbnail path when the record has
 * none.
 */
package com.ixvitro.bqpublic.attach;

import android.graphics.Bitmap;

import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AttachPicMsg extends AttachFileMsg {

	public AttachPicMsg(FileTranslation ft,  long senderId, boolean isCommonPic, boolean isSmallPic) {
		super(ft, senderId, isCommonPic, isSmallPic);
	}

	public AttachPicMsg(FileTranslation ft, long senderId, String recvIds) {
		super(ft, senderId, recvIds);
	}
	
	@Override
	public boolean isSmallPic() {
		return true;
	}
	
	/**
	 * A thumbnail whose path is already set is generated only if that file is missing. With no
	 * path set, "<dir>/<name>_small" is derived, stored in ft.thumbFilePath and generated.
	 * IOExceptions are printed, not thrown, so sending goes on without a thumbnail.
	 */
	@Override
	protected void doBeforeSend(){
		
		if(ft.thumbFilePath != null && ft.thumbFilePath.length() > 0){
			//if doesn't have the thumbnail, generate the thumb picture
			File file = new File(ft.thumbFilePath);
			if(!file.exists()){
				try {
					generateThumbPic(ft.filePath, ft.thumbFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else{
			File file = new File(ft.filePath);
			ft.thumbFilePath = file.getParent() + File.separator + file.getName() + "_small";
			try {
				generateThumbPic(ft.filePath, ft.thumbFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Decodes the source scaled to fit 200 dp in each dimension, writes it as JPEG at quality 90,
	 * then recycles the bitmap.
	 */
	private void generateThumbPic(String oldPath, String newPath) throws IOException{
		
		int maxHeight = AndroidUtil.dip2px(GlobalData.applicationContext, 200.0F);
		int maxWidth = AndroidUtil.dip2px(GlobalData.applicationContext, 200.0F);
		
		File file = new File(oldPath);
		Bitmap bm = BitmapUtil.converBitmap(file, maxHeight, maxWidth);
		File filetemp = new File(newPath);
		FileOutputStream out = new FileOutputStream(filetemp);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		bm.recycle();
	}
	
}

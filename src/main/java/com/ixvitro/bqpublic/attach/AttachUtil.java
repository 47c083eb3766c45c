/*
 * Maps an attachment type code to a folder and file suffix under the app's SD card folder,
 * creating the folder when a path is asked for.
 */
package com.ixvitro.bqpublic.attach;

import com.ixvitro.bqpublic.util.FileUtil;

import java.io.File;

public class AttachUtil {

	/**
	 * Returns null when the SD card is not mounted, since the path is then empty.
	 */
	public static File getFileByType(int type){
		
		String path = getPathByType(type);
		File file = null;
		if(path.length() > 0){
			file = FileUtil.createDir(path);
		}
		return file;
	}
	
	/**
	 * Returns "" if the SD card is not mounted. Types 1, 5 and 6 share "image", 2 is "audio", 3 is
	 * "video" and any other type is "other"; mkDirs runs each time so the returned folder exists.
	 */
	public static String getPathByType(int type){
		
		if(!FileUtil.isSDCardMounted()) return "";
		
		String dir = "other";
		switch(type){
		case 2:
			dir = "audio";
			break;
		case 1:
		case 5:
		case 6:
			dir = "image";
			break;
		case 3:
			dir = "video";
			break;
		}
		String path = FileUtil.getBQPUBLICSDcardPath() + "/" + dir + "/";
		mkDirs(dir);
		return path;
	}
	
	/**
	 * Only type 2 gets a real suffix, ".amr"; image types 1, 5 and 6 get none.
	 */
	public static String getSuffixByType(int type){
		
		String suffix = "other";
		switch(type){
		case 2:
			suffix = ".amr";
			break;
		case 1:
		case 5:
		case 6:
			suffix = "";
			break;
		}
		
		return suffix;
	}
	
	public static String mkDirs(String dir) {
		// create the sdcard file folder
		try {
			if (!FileUtil.isSDCardMounted())
				return "";
			String path = FileUtil.getBQPUBLICSDcardPath() + "/" + dir + "/";
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

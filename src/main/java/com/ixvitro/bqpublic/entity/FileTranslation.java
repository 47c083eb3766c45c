/*
 * Describes one chat attachment and works with its local copy. getFileDir parses type into a
 * ChatMessage type code to choose a folder; isThumbFile and isSourceFile return the file only when
 * it exists, the source also needing its length to equal size. saveToCustomFace turns the source
 * into a custom face: GIFs are copied unchanged, other pictures are decoded with their EXIF
 * rotation applied and re-encoded as JPEG, and a toast reports the outcome.
 */
package com.ixvitro.bqpublic.entity;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.ixvitro.bqpublic.attach.AttachUtil;
import com.ixvitro.bqpublic.attach.FileTypeUtil;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.DataUtil;
import com.ixvitro.bqpublic.util.FileUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class FileTranslation implements Serializable {

	private static final long serialVersionUID = -4040857077208085603L;
	
	public static final String PIC_THUMBNAIL_SUFFIX = "_small";
    /*附件名称 */
    public String name;
    /*文件路径（本地） */
    public String filePath;
    /*文件类型 */
    public String type;
    /*附件大小 */
    public long size;
    /*附件关联的聊天chatId */
    public long chatId;
    /*附件fileId */
    public long fileid;
    /*聊天记录奔雷的id（文字信息chatId，关联外键为此） */
    public long baseChatId;  
    public long filelen;
    /*是否被阅读过 */
    public boolean isread = true;
    /*是否在服务器上(默认在服务器上，如果是自己上传的文件则是再网上中) */
    public boolean isOnServer = true;
    /*是否下载了文件 */
    public boolean isDonwloaded = false;
	/*下载进度*/
	public 	int mCurrentProgress=0;
	
	//自动生成的属性
	/*增量更新表时自动生成的id*/
	public long id;
	/*附件中的 缩略图片地址 */
	public String thumbFilePath = "";
	
	//语音类型
	//AMR
	public static final int AUDIO_TYPE_AMR = 1;
	//SPEEX
	public static final int AUDIO_TYPE_SPEEX = 2;
	
	
	
	public String getFileDir(){
		// type holds the code as text, so null or non-numeric text makes parseInt throw
		// NumberFormatException. For example "7" goes to other/ plus the folder FileTypeUtil picks
		// from name, while "1" goes to AttachUtil.getPathByType(1).
		int ftype = Integer.parseInt(type);
		if(ftype==ChatMessage.TYPE_FILE || ftype==ChatMessage.TYPE_COMMON_FILE){
			return DataUtil.mkDirs("other"+File.separator+FileTypeUtil.getDirByFileName(name));
		}else{
			return AttachUtil.getPathByType(ftype);
		}
		
	}

	/*获取文件本身的名字 */
	public String getFileName(){
		// Only backslash separators are searched; a name without one is returned whole.
		int i = name.lastIndexOf("\\");
		return (i==-1)?name:name.substring(i);
	}
	
	
	@Override
	public String toString() {
		return "FileTranslation [name=" + name + ", filePath=" + filePath
				+ ", type=" + type + ", size=" + size + ", chatId=" + chatId
				+ ", fileid=" + fileid + ", baseChatId=" + baseChatId
				+ ", filelen=" + filelen + ", isread=" + isread
				+ ", isOnServer=" + isOnServer + ", isDonwloaded="
				+ isDonwloaded + ", id=" + id + ", thumbFilePath="
				+ thumbFilePath + "]";
	}

	public File isThumbFile(){
		// Returns null when the path is null, empty or names no existing file.
		if(null!=thumbFilePath && thumbFilePath.length()>0){
			File file = new File(thumbFilePath);
			if(file.exists()){
				return file;
			}
		}
		return null;
	}
	
	public File isSourceFile(){
		if(null!=filePath && filePath.length()>0){
			File file = new File(filePath);
			// The length check rejects partial downloads: with size 2048 and 1024 bytes on disk,
			// null is returned.
			if(file.exists() && file.length() == size){
				return file;
			}
		}
		return null;
	}
	
	
	/*保存至手机*/
	public void saveToMobile() throws IOException{
		// Without an application context nothing is saved and no error is raised.
		if(GlobalData.applicationContext!=null){
			FileUtil.saveToMobile(GlobalData.applicationContext, filePath);
		}
	};
	
	/*保存自定义表情*/
	public void saveToCustomFace() throws IOException{
		//先判断一下现在的个数
		if(BitmapUtil.getCustomFaceFromPath().size()<191){
			File file = new File(filePath);
			// The millisecond timestamp keeps successive saves from reusing a name.
			String customName = "custom_face_466_"+System.currentTimeMillis();
			try {
				//区分GIF
				boolean isGif = false;
				// The stream is opened only to sniff the GIF header and is closed before any
				// decoding.
				FileInputStream temp = new FileInputStream(file.getAbsolutePath());
				GifImgHelperUtil gifUtil = new GifImgHelperUtil();
				isGif = gifUtil.isGif(temp);
				temp.close();
				
				if(!isGif){
					// For non-GIFs customName becomes a full path, which is why the fallback copy
					// below strips it back to a bare name with getName().
					customName = DataUtil.getCustomFacePath() + customName;
					//其他图片处理
					Bitmap customFaceBm = getCustomBm(file);//此处获取
					if (customFaceBm != null) {
						File customFile = new File(customName);
						FileOutputStream out = new FileOutputStream(customFile);
						customFaceBm.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} else {
						// Used when decoding yields no bitmap: the original bytes are copied under
						// the new name instead.
						FileUtil.copyFile(file, DataUtil.getCustomFacePath(), new File(customName).getName());
					}
				}else{
					// GIFs are copied byte for byte so their animation survives; decoding into a
					// Bitmap would keep only one frame.
					FileUtil.copyFile(file, DataUtil.getCustomFacePath(), customName);
				}
				AndroidUtil.showShortToastNotUi(GlobalData.applicationContext,R.string.add_custom_face_success);
			} catch (Exception e) {
				// Any failure while sniffing, decoding or copying ends here with a failure toast
				// instead of propagating.
				e.printStackTrace();
				AndroidUtil.showShortToastNotUi(GlobalData.applicationContext,R.string.add_custom_face_failure);
			}
		}else{
			// Reached when 191 or more custom faces already exist.
			AndroidUtil.showShortToastNotUi(GlobalData.applicationContext,R.string.custom_face_is_full);
		}
	}
	
	private Bitmap getCustomBm(File file) throws IOException{
		Bitmap customFaceBm=null;
		
		//获取角度
	    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
	    // A missing orientation tag yields -1, which matches no branch below and leaves degree at
	    // 0.
	    int orc = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
	    
	    int degree=0;
	    if(orc == ExifInterface.ORIENTATION_ROTATE_90){
	    	degree = 90;
	    }else if(orc == ExifInterface.ORIENTATION_ROTATE_180){
	    	degree = 180;
	    }else if(orc == ExifInterface.ORIENTATION_ROTATE_270){
	    	degree = 270;
	    }
	    
		// Upright images go to converBitmap with 960 by 960; rotated ones get 480 by 480 and are
		// then turned, e.g. ORIENTATION_ROTATE_270 gives degree 270.
		if(degree==0){
	    	customFaceBm = BitmapUtil.converBitmap(file, 960, 960);
	    }else{
	    	customFaceBm = BitmapUtil.converBitmap(file, 480, 480);
	    	//旋转
	    	customFaceBm = BitmapUtil.rotate(file.getAbsolutePath(), customFaceBm, degree, 480, 480);
	    }
		
		return customFaceBm;
	}
	
}

/*
 * Image payload of a Chat whose link doubles as the key into GlobalData.asyncImageLoader's disk
 * cache. getSrcPath, getThumnPath and isSourceFile all delegate to that loader, so they need it
 * set up first, and saveToMobile copies the source file found that way.
 */
package com.ixvitro.bqpublic.entity;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.IOException;
import java.io.Serializable;

public class ImageMessage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/*图片id（不是关联id，而是自己的id） */
	public long id;
	/*该条消息的id（关联外键值为此值） */
	public long chatId;
	/*图片名字 经常与size一起使用，用来做全局检索图片的key */
	public String name="";
	/*图片大小 判断图片有没有下载 ，与其他附件为不一定相同，附件中一定是源文件*/
	public long size;
	/*图片链接地址（相对地址,不是完整的path） */
	public String link;
	
	public ImageMessage() {
		super();
	}

	public ImageMessage(String name, long size, String link, String path) {
		super();
		this.name = name;
		this.size = size;
		this.link = link;
	}
	
	/**获取图片源路径*/
	public String getSrcPath(){
		ImageMessage imgmgs = this;
		return GlobalData.asyncImageLoader.getLocalSrcPathInDiskByKey(imgmgs.link);
	}
	
	/**获取图片缩略图路径*/
	public String getThumnPath(){
		ImageMessage imgmgs = this;
		return GlobalData.asyncImageLoader.getLocalThumnbPathInDiskByKey(imgmgs.link);
	}
	
	public boolean isSourceFile(){
		ImageMessage imgmgs = this;
		// Presence is decided by the loader alone; unlike FileTranslation.isSourceFile, no size
		// comparison happens here.
		return GlobalData.asyncImageLoader.isContainsSrcInDisk(imgmgs.link);
	}
	
	/*保存至手机*/
	public void saveToMobile() throws IOException{
		if(GlobalData.applicationContext!=null){
			// Does nothing without an application context; otherwise the path from getSrcPath is
			// handed to FileUtil as returned.
			FileUtil.saveToMobile(GlobalData.applicationContext, getSrcPath());
		}
	};

	@Override
	public String toString() {
		return "ImageMessage [id=" + id + ", chatId=" + chatId + ", name="
				+ name + ", size=" + size + ", link=" + link + "]";
	}
	
	
}

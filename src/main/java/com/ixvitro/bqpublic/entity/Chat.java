/*
 * Holds one message in a chat list: shared header fields plus one payload field per kind, with
 * type choosing which payload applies. Chats sort by time through compareTo. equals matches by id
 * alone, so two Chats with the same id match even when other fields differ. showBitmap and
 * isGifPic both branch on type, reading imageMessage for picture messages and singleChat for
 * session messages.
 */
package com.ixvitro.bqpublic.entity;

import android.graphics.Bitmap;

import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.gestureimageview.GestureImageView;
import com.ixvitro.bqpublic.custom.gifview.GifImgHelperUtil;
import com.ixvitro.bqpublic.httpUtil.ImageCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Chat implements Serializable, Comparable<Chat>{
	
	/**
	 * Keeping this value fixed lets Chats serialized earlier still deserialize after the class
	 * changes.
	 */
	private static final long serialVersionUID = 2588716682127845321L;
	
	/*页标识 */
	public int curPage;
	
	//id_部分基本信息
	/*消息wap分配的Id */
	public long id;
	/*消息的收到时间 */
	public long time;
	/*该消息的收发类型 */
	public short chatType;  
	/*该消息的摘要 */
	public String subject;
	/*该消息的类型 除了type类型，其他都没用 */
	public short type;    /*type是用来做判断的*/
	/* 该消息是否是离线状态时发送出去的  只针对TYPE_CHAT_MESSAGE类型*/
	public boolean sendBeforeLogin = false;
	
	//各个type类型
	/*文字消息 */
	public TextMessage textMessage;
	/*单图消息 */
	public SinglePicMessage singlePicMessage;
	/*多图消息 */
	public ArrayList<MorePicMessage> morePicMessages;
	/*图片消息 */
	public ImageMessage imageMessage;
	/*语音消息 */
	public VoiceMessage voiceMessage;
	/*视频消息 */
	public VideoMessage videoMessage;
	/*最近@我的消息记录 */
	public SingleChat singleChat;
	
	
	/*消息类型：文本 */
	public static final short TYPE_TEXT=0;
	/*消息类型：图文 - 单图 */
	public static final short TYPE_SINGLE_PIC_MESSAGE=1;
	/*消息类型：图文 - 多图 */
	public static final short TYPE_MORE_PIC_MESSAGE=2;
	/*消息类型：图片 */
	public static final short TYPE_IMAGE_MESSAGE=3;
	/*消息类型：语音 */
	public static final short TYPE_AUDIO_MESSAGE=4;
	/*消息类型：视频 */
	public static final short TYPE_VIDEO_MESSAGE=5;
	/*消息类型：会话消息 */
	public static final short TYPE_CHAT_MESSAGE=6;
	
	/*聊天类型：收消息 */
	public final static short CHATTYPE_RECV = 0;
	/*聊天类型：发消息 */
	public final static short CHATTYPE_SEND = 1;
	
	/*消息状态：正常 */
	public final static int STATE_NORMAL = 0;
	/*消息状态：已删除 */
	public final static int STATE_DELETE = 1;

	public Chat() {
		super();
	}
	
	@Override
	public int compareTo(Chat another) {
		// Orders chats by time, oldest first.
		return Long.compare(this.time, another.time);
	}
	
	/*从网络获取消息后，更新本地所有信息 */
	public void updateSelf(Chat sc) {
		// Only these six header fields are copied; payload fields such as textMessage or
		// imageMessage, and sendBeforeLogin, keep their local values.
		this.id = sc.id;
		this.chatType = sc.chatType;
		this.type = sc.type;
		this.curPage = sc.curPage;
		this.time = sc.time;
		this.subject = sc.subject;
	}

	/**
	 * This compares chatType against CHATTYPE_SEND.
	 */
	public boolean isSend(){
		return chatType==CHATTYPE_SEND;
	}
	
	public String getSubject(){
		// Returns an empty string instead of null so callers can use the subject directly.
		return this.subject==null?"":this.subject;
	}
	
	/*显示大图（根据不同type类型，各有不同的展示效果 从内存或扫描本地sd卡得到图片，并显示出来） */
	public void showBitmap(final GestureImageView mGestureView) {
		// Image messages try the memory cache first; on a miss a default picture is shown at once
		// and replaced when the asynchronous load finishes.
		if (type == Chat.TYPE_IMAGE_MESSAGE) {
			if (imageMessage != null) {
				// 从内存中获取
				Bitmap image = GlobalData.asyncImageLoader.getImageFromCache(imageMessage.link);
				if (image != null) {
					mGestureView.setGalleryImageBitmap(image);
				} else {
					// 显示默认图片
					mGestureView.setGalleryImageBitmap(BitmapUtil .loadDefalutPic());
					// 从网络或本地获取
					GlobalData.asyncImageLoader.loadDrawable(imageMessage.link, new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// The link check drops a result whose URL differs from the current
							// imageMessage.link, so a late load for another link cannot overwrite
							// the view.
							if (bitmap != null && imageUrl.equals(imageMessage.link)) {
								mGestureView.setGalleryImageBitmap(bitmap);
							}
						}
					},3,1);
				}
			} else {
				// 显示图片错误图示
				mGestureView.setGalleryImageBitmap(BitmapUtil.loadFailPic());
			}
		} else if (type == Chat.TYPE_CHAT_MESSAGE) {
			// For session messages only singleChat chatType 1, 5 or 6 gets a picture; any other
			// type, or a null bitmap from getShowBitmap, leaves the view as it was.
			if (singleChat != null && (singleChat.chatType == 1 || singleChat.chatType == 5 || singleChat.chatType == 6)) {
				Bitmap bm = singleChat.getShowBitmap();
				if (bm != null) {
					mGestureView.setGalleryImageBitmap(bm);
				}
			}
		}
	}
	
	/*是否是gif图  */
	public boolean isGifPic() {
		boolean isGif = false;
		if (type == Chat.TYPE_IMAGE_MESSAGE) {
			if (imageMessage != null) {
				// 获取本地原图路径
				String picPath = imageMessage.getSrcPath();
				if(picPath!=null && picPath.length()>0){
					File file = new File(picPath);
					// The size match means the source must be fully on disk: with size 100000 and
					// only 40000 bytes written, the file is skipped and the result stays false.
					if(file.exists() && file.length() == imageMessage.size){
						try {
							isGif = GifImgHelperUtil.isGif(picPath);
						} catch (Exception e) {
							// A failed check is only logged, so the method reports false rather
							// than throwing.
							e.printStackTrace();
						}
					}
				}
			}
		} else if (type == Chat.TYPE_CHAT_MESSAGE) {
			// Uses the same chatType 1, 5 or 6 filter as showBitmap and defers to
			// singleChat.isGif.
			if (singleChat != null && (singleChat.chatType == 1 || singleChat.chatType == 5 || singleChat.chatType == 6)) {
				isGif = singleChat.isGif();
			}
		}
		
		return isGif;
	}

	@Override
	public String toString() {
		return "Chat [curPage=" + curPage + ", id=" + id + ", time=" + time
				+ ", chatType=" + chatType + ", subject=" + subject
				+ ", type=" + type + ", sendBeforeLogin=" + sendBeforeLogin
				+ ", textMessage=" + textMessage + ", singlePicMessage="
				+ singlePicMessage + ", morePicMessages=" + morePicMessages
				+ ", imageMessage=" + imageMessage + ", voiceMessage="
				+ voiceMessage + ", videoMessage=" + videoMessage
				+ ", singleChat=" + singleChat + "]";
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEquel = false;
		// Only the exact runtime class and id are compared; time, type and content are ignored, so
		// two Chats with id 42 are equal.
		if(null!=obj && obj.getClass()==this.getClass()){
			Chat chat = (Chat)obj;
			if(chat.id == this.id){
				isEquel = true;
			}
		}
		return isEquel;
	}
}

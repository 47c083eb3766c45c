/*
 * Backs an image gallery of chat pictures held in PicChatCache. The constructor reloads the cache,
 * records the page count and takes the starting page from the cached copy of the given chat. If
 * that chat is not cached, the constructor shows a toast and finishes the activity, and the page
 * stays 0. Later reads go through the cache by currentPage, and setCurrentPage moves the page and
 * the current chat together. pageCount is stored, so resetPageCount must follow any change to the
 * cache.
 */
package com.ixvitro.bqpublic.activity.chat;

import com.ixvitro.bqpublic.activity.ChatGalleryImageActivity;
import com.ixvitro.bqpublic.cache.PicChatCache;
import com.ixvitro.bqpublic.custom.gestureimageview.GestureImageView;
import com.ixvitro.bqpublic.entity.Chat;
import com.ixvitro.bqpublic.entity.FileTranslation;
import com.ixvitro.bqpublic.entity.ImageMessage;
import com.ixvitro.bqpublic.entity.SingleChat;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

import org.apache.log4j.Logger;

public class ChatGalleryImageModel {

	protected ChatGalleryImageActivity activity;
	private int currentPage = 0;
	private int pageCount;
	private Chat currentPicChat;

	private Logger logger = Logger.getLogger("");

	public ChatGalleryImageModel(ChatGalleryImageActivity activity, Chat currentPicChat) {
		this.activity = activity;
		this.currentPicChat = currentPicChat;
		// initData runs before size and getPicChat so both read the data it prepares.
		PicChatCache.initData();
		pageCount = PicChatCache.size();
		logger.debug("this.pageCount:" + pageCount);
		Chat curChatCache = PicChatCache.getPicChat(currentPicChat);

		if (curChatCache != null) {
			currentPage = curChatCache.curPage;
		} else {

			logger.debug("this.pageCount:" + pageCount);
			logger.debug("this.currentPicChat:" + this.currentPicChat);
			AndroidUtil.showShortToast(activity, R.string.chat_cannot_view_pic);
			activity.finish();
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public Chat getCurrentChat() {
		return this.currentPicChat;
	}

	public ImageMessage getCurImageMessage() {
		return PicChatCache.getItem(currentPage).imageMessage;
	}

	public FileTranslation getCurFileTranslation() {
		SingleChat singleChat = PicChatCache.getItem(currentPage).singleChat;
		// Null when the picture has no single chat or that chat has no file transfer.
		return singleChat == null ? null : singleChat.fileTrans;
	}

	public Chat getChat(int position) {
		return PicChatCache.getItem(position);
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		// Keeping currentPicChat in step with the page makes isCurrentFile and getCurrentChat
		// follow paging.
		this.currentPicChat = PicChatCache.getItem(currentPage);

	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * 重新设置pageCount
	 */
	public void resetPageCount() {
		// Without this call, the adapter's getCount keeps reporting the old size after a picture
		// is removed.
		this.pageCount = PicChatCache.size();
	}

	public boolean isGifPic(Chat item) {
		return item.isGifPic();
	}

	/**
	 * 判断指定文件是否为当前显示的图片
	 * 
	 * @param ftId
	 * @return
	 */
	public boolean isCurrentFile(long ftId) {
		// Matching is by image message id, so a chat without an image message never matches.
		return this.currentPicChat.imageMessage != null && this.currentPicChat.imageMessage.id == ftId;
	}

	public void showBitmap(Chat cItem, GestureImageView mGestureView) {
		cItem.showBitmap(mGestureView);
	}
}

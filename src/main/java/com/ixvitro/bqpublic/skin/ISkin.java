/*
 * Declares the resource lookups a skin must provide, one int getter per UI element. SkinManager
 * holds the chosen implementation, and every implementing class must supply each getter, so adding
 * one here means adding it to each implementation.
 */
package com.ixvitro.bqpublic.skin;

public interface ISkin {
	/**
	 * Each value is an Android resource id, a drawable or a color depending on the getter, except
	 * where noted.
	 */
	int getTitleBarBg();
	int getRefreshBarBg();
	int getTextColor();
	int getChatSendBtnBg();
	int getChatFacePageBtnBg();
	int getChatFaceDeleteBtnBg();
	int getChatFaceClickSelector();
	int getChatFaceBg();
	int getChatFaceLineBg();
	int getBroadCastBottombarBg();
	int getChatToolbarBtnSelector();
	int getChatSendBtnSelector();
	int getChatRecordBtnSelector();
	int getCommonBottomFirstBtnSelector();
	int getCommonBottomNextBtnSelector();
	int getCommonBottomPrevBtnSelector();
	int getCommonBottomEndBtnSelector();
	int getCommonBottomDelBtnSelector();
	int getChatMsgPopBgColor();
	int getFindSearchBtnBg();
	int getChatToolbarFaceBtnBg();
	int getChatToolbarImageBtnBg();
	int getChatToolbarPhotoBtnBg();
	int getChatToolbarFileBtnBg();
	int getChatToolbarVideoBtnBg();
	int getChatToolbarVoipBtnBg();
	int getChatToolbarFontBg();
	int getChatPressRecordBtnPressSelector();
	int getChatPressRecordBtnDefalutSelector();
	/**
	 * In DefaultSkin this returns a packed color value, not a resource id, so callers apply it
	 * directly.
	 */
	int getZxingBottombarBg();
	int getAboutLogoBg();
	int getChatLeftItemBg();
	int getScrawlClearIconBg();
	int getScrawlUndoIconBg();
	int getScrawlPalletIconBg();
	int getScrawlPhotoIconBg();
	int getScrawlEraserIconBg();
	int getScrawlBrushIconBg();
	int getChatCustomFaceManagerBtnBg();
	int getChatFaceBottomBtnLayout();
	int getChatFaceBottomBtnBg();
	int getCustomFaceManagerAddBtnBg();
	int getCustomFaceManagerAddTextColor();
	int getChatBgChooseBtnBg();
	int getChatToolbarScrawlBtnBg();
	int getCustomFacePreviewBg();
	int getSysFacePreviewBg();
}

/*
 * Supplies the default skin as fixed Android resource ids, one getter per UI element, so each call
 * returns the same constant. Most getters return R.drawable ids and several return R.color ids.
 * getZxingBottombarBg instead returns a computed color value, not an id, so a caller must know
 * which kind each getter yields before applying it to a view.
 */
package com.ixvitro.bqpublic.skin;

import android.graphics.Color;

import com.dorlarex.bqpublic.R;

public class DefaultSkin implements ISkin {
	@Override
	public int getTitleBarBg() {
		return R.drawable.ic_title_background;
	}

	@Override
	public int getRefreshBarBg() {
		// This is a color resource id, not a color value, so it must be resolved through Resources
		// before it can be used as a background color.
		return R.color.refreshview_skin_default;
	}

	@Override
	public int getTextColor() {
		// Returns a drawable resource id for a selector, not an R.color id, so it is looked up as
		// a drawable resource.
		return R.drawable.text_color_selector;
	}

	@Override
	public int getChatSendBtnBg() {
		return R.drawable.chat_send_btn_default_selector;
	}

	@Override
	public int getChatFacePageBtnBg() {
		return R.drawable.chat_face_page_indicator_selector;
	}

	@Override
	public int getChatFaceDeleteBtnBg() {
		return R.drawable.chat_face_deletebtn_default_selector;
	}

	@Override
	public int getChatFaceBg() {
		// This getter and getChatFaceLineBg both return color resource ids for the face panel,
		// unlike the drawable getters around them.
		return R.color.chat_face_bg_default;
	}

	@Override
	public int getChatFaceLineBg() {
		return R.color.chat_face_line_default;
	}

	@Override
	public int getBroadCastBottombarBg() {
		return R.drawable.broadcast_bottombar_default_bg;
	}

	@Override
	public int getChatToolbarBtnSelector() {
		// The toolbar, send and record getters here all return the blue variants of their
		// selectors.
		return R.drawable.chat_bottom_toolbar_blue_selector;
	}

	@Override
	public int getChatSendBtnSelector() {
		return R.drawable.chat_bottom_send_blue_selector;
	}

	@Override
	public int getChatRecordBtnSelector() {
		return R.drawable.chat_bottom_record_blue_selector;
	}

	@Override
	public int getCommonBottomFirstBtnSelector() {
		// The five common bottom-bar getters (first, next, previous, end, delete) each return
		// their own blue selector, one per button position.
		return R.drawable.bottombar_firstbtn_blue_selector;
	}

	@Override
	public int getCommonBottomNextBtnSelector() {
		return R.drawable.bottombar_nextbtn_blue_selector;
	}

	@Override
	public int getCommonBottomPrevBtnSelector() {
		return R.drawable.bottombar_prevbtn_blue_selector;

	}

	@Override
	public int getCommonBottomEndBtnSelector() {
		return R.drawable.bottombar_endbtn_blue_selector;
	}

	@Override
	public int getCommonBottomDelBtnSelector() {
		return R.drawable.bottombar_deletebtn_blue_selector;
	}

	@Override
	public int getChatMsgPopBgColor() {
		// Returns a color resource id, which is resolved the same way as getRefreshBarBg.
		return R.color.chatMsgBackground_default;
	}

	@Override
	public int getChatFaceClickSelector() {
		return R.drawable.chat_face_default_click_selector;
	}

	@Override
	public int getFindSearchBtnBg() {
		return R.drawable.find_friend_search_default_btn_selector;
	}

	@Override
	public int getChatToolbarFaceBtnBg() {
		return R.drawable.chat_toolbar_face_selector;
	}

	@Override
	public int getChatToolbarImageBtnBg() {
		return R.drawable.chat_toolbar_image_selector;
	}

	@Override
	public int getChatToolbarPhotoBtnBg() {
		return R.drawable.chat_toolbar_photo_selector;
	}

	@Override
	public int getChatToolbarFileBtnBg() {
		return R.drawable.chat_toolbar_file_selector;
	}

	@Override
	public int getChatToolbarVideoBtnBg() {
		return R.drawable.chat_toolbar_video_selector;
	}

	@Override
	public int getChatToolbarVoipBtnBg() {
		return R.drawable.chat_toolbar_voip_selector;
	}

	@Override
	public int getChatToolbarFontBg() {
		return R.color.media_toolbar_btn_font_selector;
	}

	@Override
	public int getChatPressRecordBtnPressSelector() {
		// The pressed and idle images of the record button come from two separate getters that
		// return plain drawables, not one selector; this one gives the pressed image.
		return R.drawable.chat_btn_voice_pressed;
	}

	@Override
	public int getChatPressRecordBtnDefalutSelector() {
		return R.drawable.chat_btn_voice_default;
	}

	@Override
	public int getZxingBottombarBg() {
		// Not a resource id: Color.rgb(51, 59, 65) packs the opaque color 0xFF333B41 (0x33, 0x3B,
		// 0x41 with full alpha), which is applied directly as a color.
		return Color.rgb(51, 59, 65);
	}

	@Override
	public int getAboutLogoBg() {
		return R.drawable.logo;
	}

	@Override
	public int getChatLeftItemBg() {
		return R.drawable.chat_left_bg_selector;
	}

	@Override
	public int getScrawlClearIconBg() {
		return R.drawable.scrawl_clear_selector;
	}

	@Override
	public int getScrawlUndoIconBg() {
		return R.drawable.scrawl_undo_selector;
	}

	@Override
	public int getScrawlPalletIconBg() {
		return R.drawable.scrawl_pallet_selector;
	}

	@Override
	public int getScrawlPhotoIconBg() {
		return R.drawable.scrawl_photo_selector;
	}

	@Override
	public int getScrawlEraserIconBg() {
		// The eraser and brush getters return single pressed-state drawables, while the other
		// scrawl icons return selectors.
		return R.drawable.scrawl_eraser_press;
	}

	@Override
	public int getScrawlBrushIconBg() {
		return R.drawable.scrawl_brush_press;
	}

	@Override
	public int getChatCustomFaceManagerBtnBg() {
		return R.drawable.chat_custom_face_manager_btn_default;
	}

	@Override
	public int getChatFaceBottomBtnLayout() {
		return R.drawable.chat_face_bottom_btn_layout_shape;
	}

	@Override
	public int getChatFaceBottomBtnBg() {
		// This getter and getCustomFaceManagerAddTextColor return color resource ids among
		// drawable getters, so each must be resolved as a color.
		return R.color.chat_face_bottom_check_btn_default_color;
	}

	@Override
	public int getCustomFaceManagerAddBtnBg() {
		return R.drawable.custom_face_manager_add_btn_selector;
	}

	@Override
	public int getCustomFaceManagerAddTextColor() {
		return R.color.custom_face_manager_add_btn_default_color;
	}

	@Override
	public int getChatBgChooseBtnBg() {
		return R.drawable.chat_bg_select_icon;
	}

	@Override
	public int getChatToolbarScrawlBtnBg() {
		return R.drawable.chat_toolbar_scrawl_selector;
	}

	@Override
	public int getCustomFacePreviewBg() {
		return R.drawable.custom_face_preview_bg_default;
	}

	@Override
	public int getSysFacePreviewBg() {
		return R.drawable.system_face_preview_bg_default;
	}

}

package com.ixvitro.bqpublic.activity.scrawl.inf;

/**
 * Listener told when the brush color picker popup closes.
 */
public interface IPopupDismiss {

	/**
	 * pass the event to activity when the popup of the brush color picker is
	 * dismissed
	 * */
	void brushColorPickerPopDismiss(boolean isColorChanged);
}

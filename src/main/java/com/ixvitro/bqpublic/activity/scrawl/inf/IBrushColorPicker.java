package com.ixvitro.bqpublic.activity.scrawl.inf;

/**
 * the interface of instance that listen to brush color picker
 * 
 * */
public interface IBrushColorPicker {

	/**
	 * call this method when a color in brush color picker popup window is
	 * selected
	 * */
	void setColorIndex(int colorIndex);
}

package com.ixvitro.bqpublic.activity.scrawl.inf;

/**
 * the interface of ScrawlBrush instance that allow call the
 * ScrawlView.setScrawlBrush(ScrawlBrush brush) method
 * 
 * */
public interface IScrawlBrush {

	/**
	 * pass the event from BrushPopup to ScrawlView
	 * */
	void curScrawBrush(int curBrushIndex);

}

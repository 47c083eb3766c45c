package com.ixvitro.bqpublic.activity.scrawl.inf;

/**
 * Callback used to store a newly drawn scrawl path.
 */
public interface IScrawlContent {

	/**
	 * interface for scrawl brushes that will save the new scrawl path
	 * */
	void scrawlPath();
}

package com.ixvitro.bqpublic.media;

/**
 * Callback run once a ZzyPlayer clip has played to its end.
 */
public interface IPlayComplete {
	
	/**
	 * playing callback function
	 */
	public void doAfterPlay();
}

package com.ixvitro.bqpublic.media;

/**
 * record information listener
 */
public interface IZzyRecordInfoListener {
	/**
	 * Called when recording reaches MAX_DURATION_FOR_MOTO while still active.
	 */
	public void onInfo();
}

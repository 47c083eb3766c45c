/*
 * Plays an audio file through one lazily created MediaPlayer. setFilePath supplies the source, and
 * play() creates the player through init() when none is held. The completion handler installed in
 * init() releases the player and calls the IPlayComplete listener. A null mp means no player is
 * held, and stop() and isPlaying() rely on that.
 */
package com.ixvitro.bqpublic.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ZzyPlayer {
	private MediaPlayer mp;
	private String filePath;
	private IPlayComplete listener;
	private static final Logger logger = Logger.getLogger("");
	
	public ZzyPlayer(IPlayComplete listener) {
		this.listener = listener;
	}
	
	public void play() throws IOException {
		Log.e("media", "\u5f00\u59cb\u64ad\u653e...");
		if (mp == null) {
			init();
		}
		// reset() returns a reused player to the idle state so a new data source can be set.
		mp.reset();
		mp.setDataSource(filePath);
		mp.prepare();
		mp.start();
	}
	
	public void stop() {
		Log.e("media", "\u505c\u6b62\u64ad\u653e...");
		// Nothing to stop if no playback has started or playback has already
		// completed.
		if (mp == null) {
			return;
		}
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
		mp = null;
	}
	
	/**
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public boolean isPlaying() {
		if (mp == null) {
			return false;
		}
		else {
			return mp.isPlaying();
		}
	}

	public int getMediaDuration() {
		if(mp == null){
			mp = new MediaPlayer();
		}
		mp.reset();
		try {
			mp.setDataSource(filePath);
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			logger.info("getMedia duration error...");
			return 0;
		}
		// Converts milliseconds to whole seconds, rounded down, with a floor of 1: 800 ms gives 1
		// and 2500 ms gives 2. The player is released afterwards, so the next play() builds a
		// fresh one through init().
		int duration = mp.getDuration()/1000;
		mp.release();
		mp = null;
		if(duration < 1)
		{
			duration = 1;
		}
		return  duration;
	}

	private void init() {
		mp = new MediaPlayer();
		mp.setLooping(false);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mp.release();
				mp = null;
				if (listener != null) {
					listener.doAfterPlay();
				}
			}
		});
		
	}
}

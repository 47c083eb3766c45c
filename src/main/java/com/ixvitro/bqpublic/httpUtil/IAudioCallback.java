/*
 * Each call carries the requested URL, so one listener can serve several audio downloads.
 */
package com.ixvitro.bqpublic.httpUtil;

/**
 * AsyncAudioLoader的回调：path为本地文件路径，出错时为null，服务器上没有时为AUDIO_NOT_ONSERVER
 */
public interface IAudioCallback {
	void audioLoaded(String path, String audioUrl);
}

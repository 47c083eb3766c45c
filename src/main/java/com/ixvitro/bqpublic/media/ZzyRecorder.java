/*
 * Records microphone audio to an AMR file in the audio directory, named from the user name and a
 * seconds timestamp. resetPath() fixes the path and builds a configured MediaRecorder through
 * init(). start() prepares and starts it, arms a timer and may raise the screen-off timeout;
 * stop() undoes all three. getAmplitudeEMA() feeds level displays while recording is under way.
 */
package com.ixvitro.bqpublic.media;

import android.media.MediaRecorder;
import android.util.Log;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.ixvitro.bqpublic.util.BqPublicUtil;
import com.ixvitro.bqpublic.util.FileUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ZzyRecorder
{
	private MediaRecorder recorder;
	private MediaRecorder.OnInfoListener listener;
	private Timer timer;
	private String path;
	private long fileNameTime;
	private boolean recording;
	/**
	 * Limit passed to MediaRecorder.setMaxDuration; reaching it is reported to the OnInfoListener.
	 */
	public static final int MAX_DURATION = 60500;
	public static final int MIN_RECORD_TIME = 1500;
	public static final int MIN_SCREEN_LOCK_TIME = 60000;
	/**
	 * Delay of the timer armed in start(). It fires 4.5 s after MAX_DURATION and calls
	 * motoListener only if recording is still flagged.
	 */
	public static final int MAX_DURATION_FOR_MOTO = 65000;
	public static final int SET_SCREEN_LOCK_TIME = 120000;
	public static String FORMAT_END = ".amr";
	private IZzyRecordInfoListener motoListener;
	private int systemScreenLockTime = 0;
	private double mEMA = 0.0;
	static final private double EMA_FILTER = 0.6;
	
	/**
	 * Builds a new output path from the current time and re-creates the recorder.
	 * @param listener
	 */
	public void resetPath(final MediaRecorder.OnInfoListener listener)
	{
		fileNameTime = System.currentTimeMillis()/1000;
		path = FileUtil.mkDirs("audio")
				+ "/" + GlobalData.USERNAME + "_" + fileNameTime +  FORMAT_END;
		this.listener = listener;
		init();
		AndroidUtil.printMessage("record path:" + path);
	}
	
	/**
	 * @throws IOException 
	 */
	public void start() throws IOException
	{
		if (recorder == null)
			{ init(); }
		
		if (!recording)
		{
			Log.i("recorder","start recorder...");
			timer = new Timer();
			TimerTask task = new TimerTask(){
				public void run() {
					if(recorder!=null && isRecording() && motoListener!=null){
						motoListener.onInfo();
					}
				}
			};
		    timer.schedule(task, MAX_DURATION_FOR_MOTO);
		    // raise a short screen-off timeout while recording; restored in stop()
		    int tempTime =BqPublicUtil.getSCREEN_OFF_TIMEOUT(GlobalData.applicationContext);
		    // A timeout of 60 s or less is raised to 120 s and the old value is kept in
		    // systemScreenLockTime for stop() to restore. A longer timeout is left alone and not
		    // recorded.
		    if(tempTime <= MIN_SCREEN_LOCK_TIME){
		    	BqPublicUtil.setSCREEN_OFF_TIMEOUT(GlobalData.applicationContext, SET_SCREEN_LOCK_TIME);
		    	systemScreenLockTime = tempTime;
		    }
		    recorder.prepare();
		    // recording is set only after start() returns, so if start() throws, the flag stays false
		    // and stop() will not call recorder.stop().
		    recorder.start();
		    recording = true;
		}
	}
	
	public void stop()
	{
		if (recorder != null)
		{
			AndroidUtil.printMessage("record:stop recorder...");
			// recorder.stop() runs only after a successful start. MediaRecorder throws a
			// RuntimeException when no valid data was captured; that exception is logged so the
			// release below still happens.
			if (recording)
			{
				try {
					recorder.stop();
					AndroidUtil.printMessage("record:is stopped");
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
			recorder.release();			
			recorder = null;
			AndroidUtil.printMessage("record:is release");
		}
		recording = false;
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(systemScreenLockTime>0){
			AndroidUtil.printMessage("record:set system lock time..." + systemScreenLockTime);
			BqPublicUtil.setSCREEN_OFF_TIMEOUT(GlobalData.applicationContext,systemScreenLockTime);
			systemScreenLockTime = 0;
		}
	}
	
	/**
	 * Stops and frees the recorder, clearing the flag even if stop() fails. Unlike stop(), it
	 * leaves the timer and the screen-off timeout as they are.
	 */
	public void release(){
		if (recorder != null)
		{
			try {
				if (recording) {
					recorder.stop();
				}
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally {
				recording = false;
				recorder.release();			
				recorder = null;
			}
		}
	}
	
	public boolean isRecording(){
		return recording;
	}
	public String getPath()
	{
		return path;
	}
	public long getFileNameTime() {
		return fileNameTime;
	}
	public void setListener(MediaRecorder.OnInfoListener listener)
	{
		this.listener = listener;
	}
	
	public void setMotoListener(IZzyRecordInfoListener motoListener) {
		this.motoListener = motoListener;
	}
	
	/**
	 * MediaRecorder requires the audio source before the output format and the format before the
	 * encoder. The output path used is whatever resetPath() last built.
	 */
	private void init()
	{
		recorder = new MediaRecorder();
		recorder.setOnInfoListener(listener);
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioChannels(1);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.setMaxDuration(MAX_DURATION);
	}
	
	/**
	 * Get the sound Amplitude.
	 * 
	 * @return the sound Amplitude
	 */
	public double getAmplitude() {
		try {
			if (recorder != null)
				{ return (recorder.getMaxAmplitude() / 2700.0); }
			else
				{ return 0; }
		} 
		catch (Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * get amplitude, smoothed by an exponential moving average
	 * @return smoothed amplitude
	 */
	public double getAmplitudeEMA()
	{
		double amp = getAmplitude();
		// Each call blends 60% of the new reading with 40% of the previous average. Starting from
		// 0, two readings of 5 give 3.0 and then 4.2. mEMA is kept across recordings.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
	    return mEMA;
	  }
}

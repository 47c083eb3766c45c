/*
 * Animates a recording indicator. A background thread polls the recorder's smoothed amplitude
 * every 250 ms while it is recording and posts a level from 0 to 5 to a Handler. The Handler then
 * swaps the ImageView to the matching frame. The no-argument Handler binds to the Looper of the
 * thread that builds this object, so the image updates run on that thread.
 */
package com.ixvitro.bqpublic.media;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dorlarex.bqpublic.R;

public class RecorderStateListener {
	private ZzyRecorder recorder;
	private ImageView imageAnim;
	private myThread mthread;
	private int decibel;
	
	public RecorderStateListener(ImageView image, ZzyRecorder recorder)
	{
		this.imageAnim = image;
		this.recorder = recorder;
	}
	
	/**
	 * A Thread can only be started once, so a new polling thread is created whenever the previous
	 * one has finished.
	 */
	public void start() {
		if(mthread == null || !mthread.isAlive())
		{
			mthread = new myThread();
			mthread.start();
		}
	}
	
	/**
	 * Message.what values 0 to 5 select frames 1 to 6; any other value is ignored.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message mes) {
			switch(mes.what)
			{
				case 0:
					imageAnim.setImageResource(R.drawable.chat_recording_anim_1);
					break;
				case 1:
					imageAnim.setImageResource(R.drawable.chat_recording_anim_2);
					break;
				case 2:
					imageAnim.setImageResource(R.drawable.chat_recording_anim_3);
					break;
				case 3:
					imageAnim.setImageResource(R.drawable.chat_recording_anim_4);
					break;
				case 4:
					imageAnim.setImageResource(R.drawable.chat_recording_anim_5);
					break;
				case 5:
					imageAnim.setImageResource(R.drawable.chat_recording_anim_6);
					break;
			}
		}
	};
	
	private class myThread extends Thread
	{
	
		public void run() {
			// The loop exits as soon as isRecording() is false. If start() is called before the
			// recorder has started, the thread ends at once.
			while(recorder.isRecording()) 
			{
				// The cast truncates, so the bands are 0, 1-2, 3-4, 5-6, 7-9 and everything else.
				// For example, an EMA of 4.7 becomes 4 and shows level 2.
				decibel = (int)recorder.getAmplitudeEMA();
				if(decibel == 0)
				{
					Message mes = new Message();
					mes.what = 0;
					myHandler.sendMessage(mes);
				}
				else if(decibel > 0 && decibel < 3)
				{
					Message mes = new Message();
					mes.what = 1;
					myHandler.sendMessage(mes);
				}
				else if(decibel >= 3 && decibel < 5)
				{
					Message mes = new Message();
					mes.what = 2;
					myHandler.sendMessage(mes);
				}
				else if(decibel >= 5 && decibel < 7)
				{
					Message mes = new Message();
					mes.what = 3;
					myHandler.sendMessage(mes);
				}
				else if(decibel >= 7 && decibel < 10)
				{
					Message mes = new Message();
					mes.what = 4;
					myHandler.sendMessage(mes);
				}
				else 
				{
					Message mes = new Message();
					mes.what = 5;
					myHandler.sendMessage(mes);
				}
				// An interrupt is only logged; polling continues until recording stops.
				try {
					sleep(250);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		
	}
}

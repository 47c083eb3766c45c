/*
 * Full-screen player for a video URL taken from the intent extra. onCreate binds the views and
 * listeners, shows a loading dialog and posts a message to the handler. The handler sets the URI,
 * attaches the MediaController and starts playback. The prepared callback dismisses the loading
 * dialog, and a playback error shows a toast and closes the screen. The playback position is saved
 * in onPause and restored in onResume. A ScreenObserver marks screen-off events, so onRestart
 * skips the loading dialog when the stop came from the screen turning off.
 */
package com.ixvitro.bqpublic.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixvitro.bqpublic.broadcast.ScreenObserver;
import com.ixvitro.bqpublic.util.AndroidUtil;
import com.dorlarex.bqpublic.R;

public class VideoActivity extends CoreActivity {
	public static final String VIDEO_LINK_INTENT = "video_link";
    // 视频显示区域
    private VideoView mVideoView;
    private Button iphoneLeftBtn;
    // 控制栏显示类
    private MediaController mControl;
    // 暂停时的播放进度
    private int mPositionWhenPaused = -1;
    // 屏幕状态监听类
    private ScreenObserver mScreenObserver;
    /**
     * Set by the screen-off callback, then read and cleared in onRestart.
     */
    private boolean isScreenOff = false;
    private String videoUrl = "";
    /**
     * Static, so one dialog reference is shared across instances; showProgressDialog replaces it
     * whenever none is showing.
     */
    private static ProgressDialog dialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	videoUrl = getIntent().getStringExtra(VIDEO_LINK_INTENT);
    	setContentView(R.layout.activity_video);
    	findView();
    	addListener();
    	showProgressDialog(getString(R.string.chat_video_progress));
    	// The handler ignores the message code; the URI is set when the message is processed,
    	// after onCreate returns.
    	handler.sendEmptyMessage(0x123);
    }
    
    private void addListener(){
    	mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger toggles the control bar, and returning true consumes every
				// touch event on the video.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if (!mControl.isShowing()) {
						mControl.show();
					} else {
						mControl.hide();
					}
				}
	            return true;
			}
		});
    	mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				dismissDialog();
			}
		});
    	mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				AndroidUtil.showShortToast(VideoActivity.this, R.string.chat_video_error);
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
    	mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
    	iphoneLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				Log.e("videoActivity...:", "onScreenOn.....");
			}
			@Override
			public void onScreenOff() {
				Log.e("videoActivity...:", "onScreenOff.....");
				isScreenOff = true;
			}
		});
    }
    
    private void findView(){
    	iphoneLeftBtn = (Button) findViewById(R.id.iphoneLeftBtn);
    	mVideoView = (VideoView) findViewById(R.id.video_view);
    	iphoneLeftBtn.setText(R.string.chat_video_finish);
    	mControl = new MediaController(this);
    	iphoneLeftBtn.setVisibility(View.VISIBLE);
    	mScreenObserver = new ScreenObserver(this);
    }
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen on key release; other keys return false and are left unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
    
    @Override
    protected void onResume() {
    	// Example: paused at 42000 ms, so the video seeks to 42000 and the marker returns to -1
    	// before playback resumes.
    	if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        mVideoView.start();
    	Log.e("VideoActivity:", "onResume");
    	super.onResume();
    }
    
    @Override
    protected void onStart() {
    	Log.e("VideoActivity:", "onStart");
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	Log.e("VideoActivity:", "onStop");
    	super.onStop();
    }
    
    @Override
    protected void onRestart() {
    	// Coming back from a stopped state shows the loading dialog again, unless the stop came
    	// from the screen turning off; the flag is cleared either way.
    	if (!isScreenOff) {
    		showProgressDialog(getString(R.string.chat_video_progress));
	    }
	    isScreenOff = false;
    	Log.e("VideoActivity:", "onRestart");
    	super.onRestart();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.e("VideoActivity:", "onDestroy");
        // Stop listening for screen
    	mScreenObserver.stopScreenStateUpdate();
    	dismissDialog();
    }

    @Override
    public void onPause() {
        // The position is captured before pausing so onResume can seek back to it.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.pause();
        Log.e("VideoActivity:", "onPause");
        super.onPause();
    }
    
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		Log.e("video url:", String.valueOf(videoUrl));
    		// With no URL nothing is loaded, so the loading dialog stays until the user cancels
    		// it.
    		if(videoUrl!= null){
    			mVideoView.setVideoURI(Uri.parse(videoUrl));
    		    mVideoView.setMediaController(mControl);
    		    mControl.setMediaPlayer(mVideoView);
    		    mVideoView.requestFocus();
    		    mVideoView.start();
    		}
    	};
    };
    
    private void showProgressDialog(String msg) {
		// A new dialog is created only when none exists or the previous one is no longer showing.
		// Cancelling it, for example with the back key, finishes the activity.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(msg);
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
    }
    
    private void dismissDialog(){
    	if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
    	mVideoView.setBackgroundDrawable(null); 
    }
}

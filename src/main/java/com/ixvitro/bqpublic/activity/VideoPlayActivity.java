/*
 * Previews a recorded video file and reports the user's choice to the caller as a "path" plus a
 * "state". The states are VIDEO_TO_SEND on send, VIDEO_TO_CANCEL after a confirmed cancel, and 0
 * after a confirmed retake; both confirmations delete the file first. The MediaPlayer follows the
 * surface: surfaceCreated builds and prepares one from path and shows a thumbnail under the play
 * button, and surfaceDestroyed releases it. The play button starts playback and enables the video
 * area, so that a tap on the area pauses it again; completion rewinds and restores the thumbnail.
 * In VIDEO_FILE_PREVIEW mode the send and retake bar is hidden, and a TO_REPOST_VIDEO result is
 * passed straight back up.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.custom.ZzyDialog;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.DataUtil;
import com.dorlarex.bqpublic.R;

import java.io.File;

/**
 * 本地视频预览播放Activity
 * 
 */
public class VideoPlayActivity extends CoreActivity implements SurfaceHolder.Callback {

	/** 返回状态：确认发送小视频 */
	public final static int VIDEO_TO_SEND = 1;
	/** 返回状态：取消发送小视频 */
	public final static int VIDEO_TO_CANCEL = 2;
	/** 表示本Activity只是预览视频 */
	public final static int VIDEO_FILE_PREVIEW = 3;
	/** 转发小视频的请求码 */
	public final static int TO_REPOST_VIDEO = 4;

	/**
	 * Read from the "mode" extra; it defaults to 0, which keeps the send and retake bar visible.
	 */
	private int mode;
	
	/**
	 * 标题栏控件
	 */
	private RelativeLayout titleLayout;
	private Button backBtn;
	private ImageView rightBtn;
	
	/**
	 * Shown only in VIDEO_FILE_PREVIEW mode.
	 */
	private Button moreBtn;
	/** 底部按钮栏布局 */
	private LinearLayout bottomBtnLayout;
	/** 重拍按钮 */
	private Button recordBtn;
	/** 发送按钮 */
	private Button sendBtn;
	/** 视频大小信息 */
	private TextView videoSizeTv;
	/** 视频大小 */
	private long videoSize;
	/** 视频的路径 */
	private String path = "";
	/** 视频录制的时间,格式为 0:59 */
	private String recordTimeStr = "0:00";

	private RelativeLayout playVideoLayout;
	private ImageView videoPreviewImage;
	private ImageView startPlayBtn;
	private SurfaceView playSurfaceView;
	private SurfaceHolder playSurfaceHolder;

	/**
	 * Null whenever no surface exists or preparing failed; every use checks for null first.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Replaced on each completion and recycled in onDestroy.
	 */
	private Bitmap videoPreviewBitmap;
	/**
	 * Built once from path; its length feeds the size label, and it is deleted on a confirmed
	 * cancel or retake.
	 */
	private File file;
	/**
	 * Created on first use and reused on later shows.
	 */
	private ZzyDialog quitSaveDialog;
	private ZzyDialog rerecordDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置保持屏幕常亮
		setContentView(R.layout.video_play_layout);
		path = this.getIntent().getStringExtra("path");
		recordTimeStr = this.getIntent().getStringExtra("recordTimeStr");
		// With mode 3 the bottom bar is hidden in initViews.
		mode = this.getIntent().getIntExtra("mode", 0);
		file = new File(path);
		initViews();
		initListener();
	}

	/**
	 * 初始化View组件
	 */
	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.videotitleBarLayout);
		backBtn = (Button) findViewById(R.id.videoLeftBtn);
		rightBtn = (ImageView) findViewById(R.id.videoRightBtn); // 播放界面无需切换摄像头的图标
		recordBtn = (Button) findViewById(R.id.videorecord);
	 	sendBtn = (Button) findViewById(R.id.videosend);
		moreBtn = (Button)  findViewById(R.id.videoRightmoreBtn);
		videoSizeTv = (TextView) findViewById(R.id.videorecord_size);
		startPlayBtn = (ImageView) findViewById(R.id.startplaybtn);
		videoPreviewImage = (ImageView) findViewById(R.id.video_preview_image);
		playSurfaceView = (SurfaceView) findViewById(R.id.playvideo_surface);
		playVideoLayout = (RelativeLayout) findViewById(R.id.playvideo_layout);
		bottomBtnLayout= (LinearLayout)findViewById(R.id.videoBottomLayout);
		if (mode==VIDEO_FILE_PREVIEW) {
			bottomBtnLayout.setVisibility(View.INVISIBLE);
			moreBtn.setVisibility(View.VISIBLE);
		}

		rightBtn.setVisibility(View.GONE);
		playSurfaceHolder = playSurfaceView.getHolder();
		playSurfaceHolder.addCallback(this);
		// Fixes the surface buffer at 720 by 480, independent of the view's on-screen size.
		playSurfaceHolder.setFixedSize(720, 480); // 设置分辨率
		playSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		playSurfaceHolder.setKeepScreenOn(true); // 屏幕常亮
		
		// File.length returns 0 for a missing file. Example: a 1.2 MB clip of 12 seconds gives the
		// size string followed by " 0:12".
		videoSize = file.length();
		videoSizeTv.setText(DataUtil.getShowFileSizeString(videoSize) + " "
				+ recordTimeStr);
		initSkin();
	}

	/**
	 * 初始化各项事件监听器
	 */
	private void initListener() {
		PlayClickListener playListener =new PlayClickListener();
		backBtn.setOnClickListener(playListener);
		recordBtn.setOnClickListener(playListener);
		sendBtn.setOnClickListener(playListener);
		startPlayBtn.setOnClickListener(playListener);
		playVideoLayout.setOnClickListener(playListener);
		moreBtn.setOnClickListener(playListener);
		// The video area stays disabled until playback starts, so a tap on it only pauses while
		// playing.
		playVideoLayout.setEnabled(false);
	}

	/**
	 * 初始化视频预览播放
	 */
	private void initPlayer() {
		// A new player is built each time the surface is created, because surfaceDestroyed
		// releases the old one.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediaPlayer != null) {
					// Rewinding here means the next start plays from the beginning.
					mediaPlayer.seekTo(0);
				}
				videoPreviewImage.setVisibility(View.VISIBLE);
				videoPreviewBitmap = ThumbnailUtils.createVideoThumbnail(path,
						1);
				try {
					// If setting the image throws, the preview is hidden instead.
					videoPreviewImage.setImageBitmap(videoPreviewBitmap);
				} catch (Exception e) {
					videoPreviewImage.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
				playVideoLayout.setEnabled(false); // 让视频显示框不可点
				startPlayBtn.setVisibility(View.VISIBLE);
				startPlayBtn.bringToFront(); // 播放按钮将在视频上显示
			}
		});
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The display is attached before prepare, so the first frame can draw once the player is
		// prepared.
		mediaPlayer.setDisplay(playSurfaceView.getHolder()); // 设置多媒体播放器的显示器
		try {
			// Any failure in setDataSource or prepare is logged and the player is released, so
			// startPlay then has no player to start.
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();

			videoPreviewImage.setVisibility(View.VISIBLE);
			videoPreviewBitmap = ThumbnailUtils.createVideoThumbnail(path,
					1);
			try {
				videoPreviewImage.setImageBitmap(videoPreviewBitmap);
			} catch (Exception e) {
				videoPreviewImage.setVisibility(View.INVISIBLE);
				e.printStackTrace();
			}
			// After a successful prepare the player sits at position 0 and waits for the play
			// button.
			mediaPlayer.seekTo(0);
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// These run even after a failed prepare, so the play button still appears; startPlay then
		// only hides the overlay.
		playVideoLayout.setEnabled(false);
		startPlayBtn.setVisibility(View.VISIBLE);
		startPlayBtn.bringToFront(); // 播放按钮将在视频上显示
	}

	/**
	 * @Title: showCancelDialog
	 * @Description: 显示提示不保存的对话框
	 */
	private void showCancelDialog() {
		if (quitSaveDialog == null) {
			quitSaveDialog = new ZzyDialog(this);
			quitSaveDialog.setContentText(R.string.video_quit_if_cancel);
			quitSaveDialog.setConfirmText(R.string.confirm);
			quitSaveDialog.setTitleText("");
			quitSaveDialog.setContentTwoText("");
			quitSaveDialog.setConfirmBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quitSaveDialog.dismiss();
					// Deletes the recording before reporting VIDEO_TO_CANCEL; the caller stores
					// that state and closes the recording screen.
					if (file.exists()) { // 删除文件
						file.delete();
					}
					GlobalData.isUseBackCamera = false;
					Intent intentcancel = new Intent();
					intentcancel.putExtra("path", path);
					intentcancel.putExtra("state", VideoPlayActivity.VIDEO_TO_CANCEL);
					setResult(RESULT_OK, intentcancel);
					VideoPlayActivity.this.finish();
				}
			});
		}
		quitSaveDialog.show();
	}

	/**
	 * @Title: showRerecordDialog
	 * @Description: 显示是否重拍提示对话框
	 */
	private void showRerecordDialog() {
		if (rerecordDialog == null) {
			rerecordDialog = new ZzyDialog(this);
			rerecordDialog.setContentText(R.string.video_quit_if_retake);
			rerecordDialog.setConfirmText(R.string.confirm);
			rerecordDialog.setTitleText("");
			rerecordDialog.setContentTwoText("");
			rerecordDialog.setConfirmBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rerecordDialog.dismiss();
					if (file.exists()) { // 删除文件
						file.delete();
					}
					Intent intentcancel = new Intent();
					intentcancel.putExtra("path", path);
					// State 0 leaves the caller's sendstate at 0, so the recording screen stays
					// open for a new take.
					intentcancel.putExtra("state", 0);
					setResult(RESULT_OK, intentcancel);
					VideoPlayActivity.this.finish();
				}
			});
		}
		rerecordDialog.show();
	}

	
	/**
	 * 初始化皮肤
	 */
	private void initSkin() {
		SkinManager skinManager = SkinManager.getInstance();
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		bottomBtnLayout.setBackgroundColor(skinManager.getiSkin().getZxingBottombarBg());
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == TO_REPOST_VIDEO) { // 请求直接转发
				// Only a result marked return_select_person is forwarded. Its content, style and
				// repostChatId are copied into this screen's own result before it closes.
				if (data != null && data.getBooleanExtra("return_select_person",false)) {
					Intent intent = new Intent();
					intent.putExtra("return_select_person", true);
					intent.putExtra("content", data.getStringExtra("content"));
					intent.putExtra("style", data.getIntExtra("style", 0));
					intent.putExtra("repostChatId",data.getLongExtra("repostChatId", 0));
					setResult(RESULT_OK, intent);
					VideoPlayActivity.this.finish();
				} 
			}
		}
	}

	/**
	 * 开始播放视频
	 */
	private void startPlay() {
		// The overlay is hidden and the area enabled even when there is no player.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		videoPreviewImage.setVisibility(View.INVISIBLE);
		startPlayBtn.setVisibility(View.INVISIBLE);
		playVideoLayout.setEnabled(true);
	}

	/**
	 * 停止播放
	 */
	private void stopPlay() {
		if (mediaPlayer != null) {
			// pause keeps the position, so the next start resumes where it stopped.
			mediaPlayer.pause();
		}
		playVideoLayout.setEnabled(false);
		startPlayBtn.setVisibility(View.VISIBLE);
		startPlayBtn.bringToFront();
	}

	/**
	 * 释放播放器资源
	 */
	private void stopAll() {
		// Stops and releases the player and drops the surface references.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		playSurfaceView = null;
		playSurfaceHolder = null;
		mediaPlayer = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playSurfaceHolder = holder;
		initPlayer();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		playSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next surfaceCreated prepares a fresh player, so playback restarts from position 0
		// after the surface returns.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only path is saved. The other extras still come from the activity's intent when onCreate
		// runs again.
		outState.putString("path", path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		path = savedInstanceState.getString("path");
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// super is not called for back, so the default finish is skipped and the cancel dialog
		// decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelDialog();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released first, then the thumbnail bitmap is recycled if it is still live.
		stopAll();
		if (videoPreviewBitmap != null && !videoPreviewBitmap.isRecycled()) {
			videoPreviewBitmap.recycle();
			videoPreviewBitmap = null;
		}
	}

	private class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.videoLeftBtn: // 视频预览界面返回按钮
				showCancelDialog();
				break;

			case R.id.videorecord: // 视频预览界面重拍
				showRerecordDialog();
				break;
			case R.id.videosend: // 视频预览界面发送
				Intent intentsend = new Intent();
				// Sends the absolute path, which may differ in form from the path given in the
				// extra.
				intentsend.putExtra("path", file.getAbsolutePath());
				intentsend.putExtra("state", VideoPlayActivity.VIDEO_TO_SEND);
				setResult(RESULT_OK, intentsend);
				GlobalData.isUseBackCamera = false;
				VideoPlayActivity.this.finish();
				break;
			case R.id.playvideo_layout: // 停止播放
				stopPlay();
				break;
			case R.id.startplaybtn: // 开始播放
				startPlay();
				break;

			}
		}

	}

}

/*
 * Records a short video clip and hands the file to VideoPlayActivity for preview, then copies that
 * screen's result into its own result. Tapping start builds a Timer that ticks once a second on a
 * background thread; each tick posts VIDEO_PLAY to mHandler, which updates the time label, blinks
 * the REC indicator and stops the recording at 60 seconds. A normal stop (stop button or time
 * limit) opens the preview right away. A stop forced by onPause only prepares toPlayIntent, and
 * the preview is then opened later by ForceToStopRecordHandler or by onResume. Both of those paths
 * check and toggle isHadJump before they launch.
 */
package com.ixvitro.bqpublic.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.media.ZzyVideo;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.dorlarex.bqpublic.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 小视频录制Activity，集成了拍摄小视频录制的基本功能，实现了好友小视频分享功能
 * 
 */
public class VideoMessageActivity extends CoreActivity {

	/**
	 * 更新录制时间Handler
	 */
	private Handler mHandler;
	/**
	 * 记录录制时间
	 */
	private Timer mTimer;
	/**
	 * Nulled together with mTimer in resetHandle, so the next initTimer builds a new task and a
	 * new Timer. A cancelled Timer, or a TimerTask that was already scheduled, cannot be scheduled
	 * again.
	 */
	private TimerTask mTimerTask;
	/**
	 * 当前摄像头的录制状态
	 */
	int cameraState = 0;
	/**
	 * 正在录制小视频时，需要强制停止后直接发送的Handler
	 */
	private ForceToStopRecordHandler handler;

	/**
	 * Serves both as the message code of timer ticks and as the request code for the preview
	 * activity.
	 */
	public final static int VIDEO_PLAY = 1;
	/**
	 * The only message code ForceToStopRecordHandler acts on; that handler is passed into every
	 * ZzyVideo built here.
	 */
	public final static int NEED_FORCE_TO_STOP = 2;
	/**
	 * 标题栏布局
	 */
	private RelativeLayout titleLayout;
	private Button backBtn;
	private ImageView changeCameraBtn;
	private TextView videoTimeTv;
	private TextView pressToRecordTv;
	private ImageView startRecordBtn;
	private ImageView stopRecordBtn;
	private RelativeLayout bottomBtnLayout;
	private ImageView imageREC;
	private SurfaceView recordSurfaceView;

	/**
	 * Replaced in onResume when it reports itself destroyed. This class sets camera state 1 on
	 * start and 2 on stop, and treats -1 and 0 as idle.
	 */
	private ZzyVideo videoControl;

	/**
	 * Assigned only in forceToStopRecord and consumed by the two deferred launch paths.
	 */
	private Intent toPlayIntent;

	/**
	 * 录制好视频的文件路径
	 */
	private String videoPath = "";
	/**
	 * 返回状态，如果是0，表示没有返回数据，如果是1，表示录制好之后确认发送了，如果是2，表示取消或录制发生了错误
	 */
	private int sendstate = 0;
	/**
	 * 录制时间计时器
	 */
	private int recordTime = 0;
	/**
	 * Shown in the label and passed to the preview as the "recordTimeStr" extra, in the form m:ss.
	 */
	private String recordTimeStr = "0:00";
	/**
	 * 是否已经跳转到了播放界面
	 */
	private boolean isHadJump =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置保持屏幕常亮
		setContentView(R.layout.video_message_layout);
		// Built before initViews, because initViews passes it into the ZzyVideo constructor.
		handler = new ForceToStopRecordHandler(getMainLooper());
		initViews();
		initListener();
	}

	/**
	 * 初始化计时器
	 */
	private void initTimer() {
		if (mHandler == null) {
			// No Looper is given, so this handler binds to the calling thread; initTimer runs from
			// a click listener, so that is the main thread and UI updates are allowed here.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == VIDEO_PLAY) {
						// Example: at recordTime 5 the label reads "0:05" and the odd value hides
						// the indicator. At 6 it shows again. At 60 the label is fixed at "1:00"
						// and the recording stops.
						if (recordTime >= 60) {
							recordTimeStr = "1:00";
							videoTimeTv.setText(recordTimeStr);
							stopVideoRecord();
						} else {
							recordTimeStr = "0:"
									+ String.format("%02d", recordTime);
							videoTimeTv.setText(recordTimeStr);
							if (recordTime % 2 == 0) {
								imageREC.setVisibility(View.VISIBLE);
							} else {
								imageREC.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			};
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, so it only counts and posts, leaving view
					// work to mHandler.
					recordTime++;
					Message message = new Message();
					message.what = VIDEO_PLAY;
					mHandler.sendMessage(message);
				}
			};
		}
		// The first tick comes after one second, so the label first reads 0:01. recordTime is not
		// reset here; it is only reset in the rebuild branch of onResume.
		mTimer.scheduleAtFixedRate(mTimerTask, 1000L, 1000L);
	}

	/**
	 * 初始化View组件
	 */
	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.videotitleBarLayout);
		backBtn = (Button) findViewById(R.id.videoLeftBtn);
		changeCameraBtn = (ImageView) findViewById(R.id.videoRightBtn); // 切换前后摄像头
		videoTimeTv = (TextView) findViewById(R.id.videorecord_time_tv);
		pressToRecordTv = (TextView) findViewById(R.id.press_to_record_tv);
		startRecordBtn = (ImageView) findViewById(R.id.startrecordbtn);
		stopRecordBtn = (ImageView) findViewById(R.id.stoprecordbtn);
		bottomBtnLayout = (RelativeLayout) findViewById(R.id.videoBottomLayout);
		recordSurfaceView = (SurfaceView) findViewById(R.id.recordvideo_surface);
		imageREC = (ImageView) findViewById(R.id.videoledhint);
		videoTimeTv.setText(recordTimeStr);
		backBtn.setText(R.string.goback);
		// Must come after titleLayout and bottomBtnLayout are looked up, because initSkin styles
		// them.
		initSkin();
		// Camera.getNumberOfCameras exists only from API 9. The && short-circuits, so it is never
		// called on older releases.
		if ((Integer.parseInt(Build.VERSION.SDK) >= 9 && Camera
				.getNumberOfCameras() >= 2)) { // 判断如果支持切换摄像头
			videoControl = new ZzyVideo(this, recordSurfaceView, true, handler, sendstate);
		} else {
			changeCameraBtn.setVisibility(View.GONE);
			videoControl = new ZzyVideo(this, recordSurfaceView, false, handler, sendstate);
		}

	}

	/**
	 * 初始化各项事件监听器
	 */
	private void initListener() {
		VideoClickListener btnlistener = new VideoClickListener();
		backBtn.setOnClickListener(btnlistener);
		changeCameraBtn.setOnClickListener(btnlistener);
		startRecordBtn.setOnClickListener(btnlistener);
		stopRecordBtn.setOnClickListener(btnlistener);
	}

	
	/**
	 * 初始化皮肤
	 */
	private void initSkin() {
		SkinManager manager = SkinManager.getInstance();
		titleLayout.setBackgroundResource(manager.getiSkin().getTitleBarBg());
		bottomBtnLayout.setBackgroundColor(manager.getiSkin().getZxingBottombarBg());
	}

	/**
	 * 停止录制视频
	 */
	private void stopVideoRecord() {
		// A tap within the first second does nothing, because recordTime is still 0. Nothing
		// happens either unless the recorder is in state 1.
		if (recordTime >= 1 && videoControl.getCameraState() == 1) {
			videoControl.setCameraState(2);
			videoControl.stopRecord();
			videoControl.setIsJump(true);

			Intent intent = new Intent(this, VideoPlayActivity.class);
			intent.putExtra("path", videoControl.getVideoPath());
			intent.putExtra("recordTimeStr", recordTimeStr);
			// The preview's answer arrives in onActivityResult under request code VIDEO_PLAY.
			startActivityForResult(intent, VIDEO_PLAY);
			// Cancels the timer so no further ticks arrive once recording has stopped.
			resetHandle();
			stopRecordBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 强制停止录制视频，如切换后台，来电时会调用
	 */
	private void forceToStopRecord() {
		/**
		 * 中途切换后台或有来电都会强制停止录制，并准备好跳转到播放预览界面的Intent
		 */
		if (videoControl.getCameraState() == 1) {
			// Unlike stopVideoRecord, this has no minimum length and does not launch anything. It
			// only flags the jump and builds the intent for later.
			videoControl.setCameraState(2);
			videoControl.stopRecord();
			videoControl.setIsJump(true);
			videoControl.setIsNeedToJump(true);
			toPlayIntent = new Intent(this, VideoPlayActivity.class);
			toPlayIntent.putExtra("path", videoControl.getVideoPath());
			toPlayIntent.putExtra("recordTimeStr", recordTimeStr);
			resetHandle();
			stopRecordBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 开始录制视频
	 */
	private void startVideoRecord() {
		videoControl.startRecorder();
		videoControl.setCameraState(1);
		pressToRecordTv.setVisibility(View.GONE); // 不再提示 LONG CLICK
		startRecordBtn.setVisibility(View.GONE);
		stopRecordBtn.setVisibility(View.VISIBLE);
		// Back is disabled while recording; onKeyDown likewise ignores the back key unless the
		// state is -1 or 0.
		backBtn.setEnabled(false);
		changeCameraBtn.setVisibility(View.INVISIBLE);
		changeCameraBtn.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume. Example: the preview returns state 1 (send),
		// sendstate becomes 1, and onResume then closes this screen. State 0 (retake) leaves it
		// open.
		if (resultCode == RESULT_OK) {
			if (requestCode == VIDEO_PLAY) {
				videoPath = data.getExtras().getString("path");
				sendstate = data.getExtras().getInt("state");
				Intent intent = new Intent();
				intent.putExtra("path", videoPath);
				intent.putExtra("state", sendstate);
				setResult(RESULT_OK, intent);
			}
		}
	}
	
	/**
	 * 释放录制时间计数器的资源
	 */
	private void resetHandle() {
		// cancel drops the scheduled task; the fields are nulled so that initTimer recreates all
		// three objects.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask = null;
		}
		if (mHandler != null) {
			mHandler = null;
		}
	}

	/**
	 * 回到该页面时调用该方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startRecordBtn.setVisibility(View.VISIBLE);
		// Deferred path after a forced stop. The preview is launched from toPlayIntent unless
		// isHadJump shows a launch already happened, in which case the flag is cleared instead.
		if (videoControl.getIsNeedStopRecord()) {
			videoControl.setIsNeedStopRecord(false);
			videoControl.setIsNeedToJump(false);
			if (!isHadJump) {
				isHadJump = true;
				startActivityForResult(toPlayIntent, VIDEO_PLAY);
			} else {
				isHadJump = false;
			}
		} else {
			isHadJump = false;
		}
		
		// Rebuilds the recorder and restores the idle UI: time 0:00, start visible, stop hidden,
		// back and switch enabled.
		if (videoControl.getIsDestoryed()) { // 录制控件已销毁，重新创建
			resetHandle();
			videoControl = null;

			if ((Integer.parseInt(Build.VERSION.SDK) >= 9 && Camera
					.getNumberOfCameras() >= 2)) { // 判断如果支持切换摄像头
				changeCameraBtn.setVisibility(View.VISIBLE);
				videoControl = new ZzyVideo(this, recordSurfaceView, true, handler, sendstate);
			} else {
				changeCameraBtn.setVisibility(View.GONE);
				videoControl = new ZzyVideo(this, recordSurfaceView, false, handler, sendstate);
			}

			videoControl.setIsDestoryed(false);
			videoControl.setIsJump(false);
			// 重置控件
			recordTime = 0;
			recordTimeStr = "0:00";
			videoTimeTv.setText(recordTimeStr);
			pressToRecordTv.setVisibility(View.VISIBLE);
			startRecordBtn.setVisibility(View.VISIBLE);
			stopRecordBtn.setVisibility(View.GONE);
			backBtn.setEnabled(true);
			changeCameraBtn.setEnabled(true);
		}

		// A failed camera preview maps to state 2, but only when no result was set yet.
		if (videoControl.getIsStartPreviewFailed()) {
			if (sendstate == 0) {
				sendstate = 2; // 返回录制失败状态
			}
		}
		// Any non-zero state ends this screen after 100 ms on the main thread; the result set in
		// onActivityResult travels with it.
		if (sendstate != 0) {
			/**
			 * 延时关闭本页面
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					VideoMessageActivity.this.finish();
				}
			}, 100);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the recorder through stopAll before dropping the reference, then stops the
		// timer.
		if (videoControl != null) {
			videoControl.stopAll();
			videoControl = null;
		}
		resetHandle();
		recordSurfaceView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Covers screen lock or leaving mid-recording; the recorded part is kept and previewed
		// later.
		if (videoControl.getCameraState() == 1) { // 录制视频时锁屏的话，保存已经录下来的视频。
			forceToStopRecord();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In states 1 and 2 the back key is swallowed without finishing, because false is
			// returned and super is not called.
			if (videoControl.getCameraState() == -1 || videoControl.getCameraState() == 0) {
				GlobalData.isUseBackCamera = false;
				this.finish();
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * @ClassName: VideoClickListener
	 * @Description: 点击事件实现接口
	 */
	private class VideoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Refreshed on every click but not read by this listener.
			cameraState = videoControl.getCameraState();
			switch (v.getId()) {
			case R.id.videoLeftBtn: // 小视频录制界面返回按键
				GlobalData.isUseBackCamera = false;
				VideoMessageActivity.this.finish();
				break;
			case R.id.videoRightBtn: // 小视频录制界面切换前后摄像头
				// Flips the camera on the recorder and mirrors the choice in
				// GlobalData.isUseBackCamera.
				if (videoControl.getIsFrontCamera()) {
					GlobalData.isUseBackCamera = true;
					videoControl.setIsFrontCamera(false);
				} else {
					GlobalData.isUseBackCamera = false;
					videoControl.setIsFrontCamera(true);
				}
				break;
			case R.id.stoprecordbtn: // 停止录制视频时
				stopVideoRecord();
				break;
			case R.id.startrecordbtn: // 开始录制视频时
				// The timer starts before the recorder, so ticks begin counting from this tap.
				initTimer(); // 开始录制时启动时间记录
				startVideoRecord();
				break;
			}
		}
	}

	/**
	 * @ClassName: ForceToStopRecordHandler
	 * @Description: 强制停止录制并跳转到播放界面
	 */
	private class ForceToStopRecordHandler extends Handler {

		public ForceToStopRecordHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEED_FORCE_TO_STOP:
				// Launches the preview only if no launch happened yet; otherwise it clears
				// isHadJump for the next cycle.
				if (!isHadJump) {
					isHadJump = true;
					videoControl.unRegisterScreenActionReceiver(); // 注销屏幕监测广播接收器
					startActivityForResult(toPlayIntent, VIDEO_PLAY);
				} else {
					isHadJump = false;
				}
				break;
			}
		}
	}
	
}

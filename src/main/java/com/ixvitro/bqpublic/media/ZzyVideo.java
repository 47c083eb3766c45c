/*
 * Drives a camera preview on a SurfaceView and records it to an mp4 file with MediaRecorder; it
 * also listens for the screen turning off. The constructor registers as surface callback and
 * broadcast receiver and sets PREVIEWDISPLAY. surfaceCreated() then opens the camera through
 * startPreview() and initCamera(). startRecorder() hands the unlocked camera to MediaRecorder and
 * moves to RECORDING, and stopRecord() moves to RECORDINGFINISH. surfaceDestroyed() tears
 * everything down unless isJumpActivity is set, and it always unregisters the receiver. The flags
 * set here are read back by the activity through the getters.
 */
package com.ixvitro.bqpublic.media;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvitro.bqpublic.activity.VideoMessageActivity;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.util.DataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ZzyVideo extends BroadcastReceiver implements SurfaceHolder.Callback
{
	/**
	 * Lifecycle values of cameraState: INIT before setup and after stopAll(), PREVIEWDISPLAY while
	 * previewing, then RECORDING and RECORDINGFINISH.
	 */
	public static final  int CAMERA_INIT = -1;
	public static final  int CAMERA_PREVIEWDISPLAY = 0;
	public static final  int CAMERA_RECORDING = 1;
	public static final  int CAMERA_RECORDINGFINISH  = 2;
	private static final Logger logger = Logger.getLogger("");
	
	private Camera camera;
	private SurfaceView recordSurfaceView;
	private SurfaceHolder recordSurfaceHolder;
	private MediaRecorder recorder;
	private VideoMessageActivity context;
	private Handler handler;
	private String path = "";
	private int cameraState = CAMERA_INIT;
	private boolean isDestoryed = false;
	private boolean isNeedStopRecord = false;
	private boolean isJumpActivity = false;
	private boolean isNeedToJump = false;
	private boolean isScreenLocked = false; 
	private boolean isFrontCamera = false;
	private boolean isRegisterReceiver = false;
	//启动预览失败
	private boolean isStartPreviewFailed = false;
	/**
	 * Set to false when sendstate is nonzero or when opening the camera gives up; when false,
	 * failed startPreview() calls are not retried.
	 */
	private boolean isNeedPreview = true;
	/**
	 * Retry counter shared by camera opening in initCamera() and recorder start in
	 * startRecorder(); each resets it to 0 on success.
	 */
	private int count = 0;
	/**
	 * Preview size chosen in initCamera() and reused as the video size; startRecorder() swaps the
	 * two values when start() fails.
	 */
	private int height;
	private int width;

	/**
	 * 构造
	 * @param context	 Activity
	 * @param surfaceView 预览窗口
	 * @param isFrontCamera 是否前置摄像头
	 * @param handler 更新主线程
	 */
	public ZzyVideo(VideoMessageActivity context, SurfaceView surfaceView, boolean isFrontCamera, Handler handler, int sendstate) {
		this.recordSurfaceView = surfaceView;
		this.isFrontCamera = isFrontCamera;
		this.context = context;
		this.handler = handler;
		if(sendstate!=0){
			isNeedPreview = false;
		}
		recordSurfaceHolder = this.recordSurfaceView.getHolder();
		recordSurfaceHolder.addCallback(this);
		// Push-buffer surfaces are needed for camera preview on older Android releases; newer ones
		// ignore this setting.
		recordSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Set before any surface exists so that surfaceCreated() starts the preview.
		cameraState = CAMERA_PREVIEWDISPLAY;
		registerScreenActionReceiver();
	}
	
	public int getCameraState() {
		return cameraState;
	}
	public void setCameraState(int cameraState) {
		this.cameraState = cameraState;
	}
	public boolean getIsDestoryed() {
		return isDestoryed;
	}
	public void setIsDestoryed(boolean isDestory) {
		this.isDestoryed = isDestory;
	}
	public boolean getIsNeedStopRecord() {
		return isNeedStopRecord;
	}
	public void setIsNeedStopRecord(boolean isNeedStopRecord) {
		this.isNeedStopRecord = isNeedStopRecord;
	}
	
	public boolean getIsJump() {
		return isJumpActivity;
	}
	public void setIsJump(boolean isJumpActivity) {
		this.isJumpActivity = isJumpActivity;
	}
	public boolean getIsStartPreviewFailed() {
		return isStartPreviewFailed;
	}
	public void setIsStartPreviewFailed(boolean isStartPreview) {
		this.isStartPreviewFailed = isStartPreview;
	}
	
	public boolean getIsNeedToJump(){
		return isNeedToJump;
	}
	public void setIsNeedToJump(boolean isJump){
		isNeedToJump = isJump;
	}
	
	public boolean getIsScreenLocked(){
		return isScreenLocked;
	}
	
	public void setIsScreenLocked(boolean isScreenLocked){
		this.isScreenLocked = isScreenLocked;
	}

	/**
	 * @return true if the front camera is selected
	 */
	public boolean getIsFrontCamera() {
		return isFrontCamera;
	}
	/**
	 * Selects the camera and restarts the preview.
	 * @param isFrontCamera true for the front camera, false for the back camera
	 */
	public void setIsFrontCamera(boolean isFrontCamera)
	{
		// The choice may still be overridden in initCamera() when GlobalData.isUseBackCamera is
		// true.
		this.isFrontCamera = isFrontCamera;
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		startPreview();
	}
	
	/**
	 * @return path of the current video file (mp4)
	 */
	public String getVideoPath(){
		return path;
	}
	
	/**
	 * Restarts the camera preview (also called from surfaceCreated).
	 */
	public void startPreview(){
		if (camera != null){
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		initCamera();
	}
	
	/**
	 * Returns the index of the first front-facing camera, or -1 when there is none.
	 */
	private int FindFrontCamera(){
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for(int i = 0; i < Camera.getNumberOfCameras(); i++){
			Camera.getCameraInfo(i, cameraInfo);  
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
	            { return i; }  
		}
		logger.info("ZzyVideo.class...FindFrontCamera()...front camera is not find");
		return -1;
	}
	private int FindBackCamera(){
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for(int i = 0; i < Camera.getNumberOfCameras(); i++){
			Camera.getCameraInfo(i, cameraInfo);  
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
	            { return i; }  
		}
		logger.info("ZzyVideo.class...FindBackCamera()...back camera is not find");
		return -1;
	}
	
	public void initCamera()
	{
		// GlobalData.isUseBackCamera forces the back camera and resets isFrontCamera, which keeps
		// the orientation hint in startRecorder() consistent with the camera actually opened.
		if (camera == null)
		{
			try {
				if (GlobalData.isUseBackCamera || !isFrontCamera){
					isFrontCamera = false;
					camera = Camera.open(FindBackCamera());
				}
				else
				{
					isFrontCamera = true;
					camera = Camera.open(FindFrontCamera());
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if (camera == null)
		{		
			// retry opening the camera a few times before giving up
			if (count < 5) {
				new Handler().postDelayed(
					new Runnable() {
						
						@Override public void run()
							{ count++; initCamera(); }
					},100);
			}
			else
			{
				isNeedPreview = false;
				context.finish();
			}
		}
		else
		{
			// Cleared so that startRecorder() begins its own retries from zero.
			count = 0;
		
			try {
				Camera.Parameters parameters = camera.getParameters();
				// Fixed 320x240 preview; the same numbers become the recording size.
				height = 240;
				width = 320;
				parameters.setPreviewSize(width,height);
				parameters.setPreviewFrameRate(20);
				camera.setParameters(parameters);
				
				// Rotates the preview 90 degrees for portrait display.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(recordSurfaceHolder);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			try {
				camera.startPreview();
			}
			catch(Exception e) {
				// Tries startPreview() twice more, 200 ms apart. If both tries fail,
				// isStartPreviewFailed is set for the activity to read through its getter.
				if (isNeedPreview) {
					new Handler().postDelayed(
						new Runnable() {							
							@Override public void run()
							{
								try {
									camera.startPreview();
								}
								catch(Exception e)
								{
									new Handler().postDelayed(
										new Runnable() {										
											@Override public void run() {
												try {
													camera.startPreview();
												}
												catch(Exception e) {
													isStartPreviewFailed = true;
												}
											}
										},200);
								}
							}
						},200);
				}
			}
		}
	}
	
	public void startRecorder()
	{
		// A call made while already recording does nothing.
		if(cameraState != CAMERA_RECORDING)
		{
			try {	
				if (recorder == null)
				{
					recorder = new MediaRecorder();
				}
				else {
					recorder.reset();
				}
				Date date = new Date();
				// Timestamp to the second, 14 digits, which gives each recording its own file
				// name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String timeStr = sdf.format(date);
				path = DataUtil.mkDirs("other/video") + "/手机视频"
						+ "_" + timeStr + ".mp4";
				camera.stopPreview();
				// The camera must be unlocked before MediaRecorder.setCamera() can use it;
				// stopRecord() and stopAll() lock it again before releasing it.
				camera.unlock();
				recorder.setCamera(camera);
				recorder.setPreviewDisplay(recordSurfaceHolder.getSurface());
				// MediaRecorder needs the sources set before the output format or profile, and the
				// format before the encoders and sizes.
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				
				// the C8800 model uses the low-quality camcorder profile
				if	(Build.MODEL.toString().equalsIgnoreCase("C8800")){
					recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
				}
				else{
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.setVideoSize(width,height);
					recorder.setVideoFrameRate(15);
				}
				
				// The hint tells players how to rotate the output: 90 degrees for the back camera
				// and 270 for the front one.
				if (!isFrontCamera) {
					recorder.setOrientationHint(90);
				}
				else {
					recorder.setOrientationHint(270);
				}
				recorder.setOutputFile(path);
				recorder.prepare();
				
				try {
					recorder.start();
				}
				catch(Exception e){
					// retry with width and height swapped
					int temp = width;
					width = height;
					height = temp;
					// Retries recursively with the size swapped. count is incremented before
					// each retry, so a start() that keeps failing stops after three attempts.
					count++;
					if (count >= 3) {
						count = 0;
						context.finish();
						return;
					}
					// Starting from 320x240, the retries run at 240x320 with count 1 and 320x240
					// with count 2. The next failure brings count to 3, which finishes the
					// activity. The recursive call resets the existing recorder and builds a new
					// file path.
					startRecorder();
					return;					
				}				
			}			
			catch (Exception e)
			{
				// A setup or prepare failure is only logged; cameraState keeps its old value, so
				// the call can be made again.
				e.printStackTrace();
				return;
			}
			// Reached only when setup succeeded, so cameraState becomes RECORDING only then.
			count = 0;
			cameraState = CAMERA_RECORDING;
		}
	}
	
	public void stopRecord()
	{
		if (recorder != null)
		{
			// stop() throws if the recorder was never started
			try {
				recorder.stop();
			}
			catch(Exception e){
				logger.info("ZzyVideo...stopRecord IllegalStateException");
			}
			recorder.reset();
			recorder.release();
			recorder = null;
			// Set only when a recorder existed, so a call with no recorder leaves the state
			// unchanged.
			cameraState = CAMERA_RECORDINGFINISH;
		}
		if (camera != null)
		{
			// lock() takes the camera back from MediaRecorder before it is released.
			camera.lock();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Frees the recorder and camera without calling stop(), drops the surface references and
	 * returns to INIT. In INIT, surfaceCreated() no longer starts a preview and screen-off
	 * broadcasts are ignored.
	 */
	public void stopAll()
	{
		if(recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		
		if(camera != null) {
			camera.lock();
			camera.release();
			camera = null;
		}
		recordSurfaceView = null;
		recordSurfaceHolder = null;
		cameraState = CAMERA_INIT;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		recordSurfaceHolder = holder;
		// Releases any camera still held and clears the field.
		if (camera != null)
			{ camera.release(); camera = null; }
		
		// Only the preview state reopens the camera, so a surface recreated after recording has
		// finished does not start a new preview.
		if (cameraState == CAMERA_PREVIEWDISPLAY)
			{ startPreview(); }
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		recordSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		isDestoryed = true;
		// Once recording has started or finished, and a screen-off has set isNeedToJump, the
		// recording is marked as needing to be stopped.
		if (cameraState != CAMERA_INIT && cameraState != CAMERA_PREVIEWDISPLAY){
			if(isNeedToJump){
				isNeedStopRecord = true;
			}
		}
		// When isJumpActivity is set, the camera and recorder stay alive across the surface loss.
		if(!isJumpActivity) {
			stopAll ();
		} 
		unRegisterScreenActionReceiver();
	}
	
	/*
	 * broadcast receiver for screen on/off
	 */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        // getRunningTasks(1) returns at most the top task; screen events are ignored while that
        // task's top activity name contains SmallDialogActivity.
        if((list != null && list.get(0).topActivity.toString().contains("SmallDialogActivity"))){
        	return;
        }
        // Screen-on is registered for as well but not handled.
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        	if (cameraState == CAMERA_INIT || cameraState == CAMERA_PREVIEWDISPLAY)
    			return;
            isNeedToJump = true;
            isNeedStopRecord = true;
            isScreenLocked = true;
            // Informs the activity's handler with what=2 after marking the recording to be
            // stopped.
            handler.sendEmptyMessage(2);
            
        } 
    }

	/**
	 * Register the Receiver for screen on/off actions
	 */
    public void registerScreenActionReceiver() {
    	// The flag prevents double registration and lets unregister run only once, since
    	// unregisterReceiver throws for a receiver that is not registered.
    	if(!isRegisterReceiver){
	    	isRegisterReceiver = true;
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_SCREEN_OFF);
	        filter.addAction(Intent.ACTION_SCREEN_ON);
	        context.registerReceiver(this, filter);
    	}
    }

    /**
     * Unregister the screen action receiver
     */
    public void unRegisterScreenActionReceiver()
    {
    	if(isRegisterReceiver){
    		isRegisterReceiver = false;
    		context.unregisterReceiver(this);
    	}
    }
    
}

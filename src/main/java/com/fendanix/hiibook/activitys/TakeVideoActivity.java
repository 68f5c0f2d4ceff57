/*
 * Records a video clip of up to 50 seconds with the device camera and returns its file path to the
 * calling activity. onCreate builds the views and registers a SurfaceHolder callback; that
 * callback opens the camera when the surface exists, sizes and starts the preview when it changes,
 * and releases the recorder and camera when it is destroyed. Clicks move recordState through 0
 * (idle), 1 (recording), 2 (finished) and 3 (error). Starting a recording sets up the shared
 * MediaRecorder on the shared Camera, and a Timer posts ticks to recordHandler, which updates the
 * time label and ends the recording at 50 seconds.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TakeVideoActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton, switchCameraButton, lightButton;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private TextView timeText, takeVideoButton, reTakeButton, sendButton;
	private String logTag = "TakeVideoActivity";

	private String videoPath;
	private MediaRecorder mediaRecorder = null;
	private Camera camera;
	private Bitmap bitmap;
	/**
	 * flashModeIndex picks from the auto, on and off cycle and starts at auto; backCameraId keeps
	 * the last back-facing index found and stays 0 if there is none.
	 */
	private int backCameraId, cameraCount, flashModeIndex = 0, recordState = 0; // 0表示未录像；1表示正在录像;
																				// 2.表示录像完成;3表示录像出错，切换摄像头和对焦不起作用

	private Timer recordTimer;
	/**
	 * Incremented by the Timer thread once a second and read by recordHandler on the main thread;
	 * reset to 0 whenever a recording starts.
	 */
	private int recordSeconds = 0;
	/**
	 * Starts at 0, which openCamera treats as "open the default camera" before replacing it with
	 * backCameraId.
	 */
	private int currentCameraId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be found before initCameraSurface reads surfaceView and before
		// setListeners attaches handlers to the buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_audio_record);
		initViews();
		initCameraSurface();
		setListeners();

	}

	private void initViews() {
		View titleLayout = findViewById(R.id.photo_title);
		backButton = (Button) titleLayout.findViewById(R.id.back);
		switchCameraButton = (Button) titleLayout.findViewById(R.id.qiehuan_camera);
		lightButton = (Button) titleLayout.findViewById(R.id.modify_light);
		timeText = (TextView) titleLayout.findViewById(R.id.title);
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
		takeVideoButton = (TextView) this
				.findViewById(R.id.tool_takeVideo);
		takeVideoButton.setBackgroundResource(R.drawable.tool_take_video);
		reTakeButton = (TextView) this
				.findViewById(R.id.tool_Re_takeVideo);
		sendButton = (TextView) this
				.findViewById(R.id.tool_Send_takeVideo);
	}

	@SuppressLint("NewApi")
	private void initCameraSurface() {

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFixedSize(176, 144);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraCount = Camera.getNumberOfCameras();// 获取摄像机数量
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop does not stop at the first match, so with several back-facing cameras the
		// highest index wins.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);// 获取摄像机信息
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			}
		}
		// Created early; the start methods make a new one if releaseRecorderAndCamera has set this
		// field to null.
		mediaRecorder = new MediaRecorder();

	}

	@SuppressLint("NewApi")
	public void openCamera() {
		// The null check means repeated calls reuse the camera already held, such as the one
		// opened by surfaceCreated before recording.
		if (camera == null) {
			if (currentCameraId == 0) {
				camera = Camera.open();// 打开摄像机
				currentCameraId = backCameraId;
			} else {
				camera = Camera.open(currentCameraId);
			}

			// A fixed portrait angle; surfaceCreated and switchCamera override it with
			// getDisplayRotation.
			camera.setDisplayOrientation(90);
		}

	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@SuppressLint("NewApi")
		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			Log.info(logTag, "surfaceCallback====surfaceCreated");
			try {
				// If opening or attaching the preview throws, the camera is released and left
				// null, and surfaceChanged then reports the failure.
				openCamera();
				camera.setPreviewDisplay(surfaceHolder);
				camera.setDisplayOrientation(getDisplayRotation(TakeVideoActivity.this));
			} catch (Exception e) {
				Log.error(logTag, e.getMessage(), e);
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
				int height) {
			Log.info(logTag, "surfaceCallback====surfaceChanged");
			// A null camera here means surfaceCreated failed, so the user is told and the screen
			// closes instead of starting a preview.
			if (camera == null) {

				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(TakeVideoActivity.this,
								getString(R.string.tip_open_failing),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});

				return;
			}

			// The preview and picture sizes are applied before startPreview, because the preview
			// runs with whatever parameters are set at that moment.
			configureCameraSize();
			camera.startPreview();

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			Log.info(logTag, "surfaceCallback====surfaceDestroyed");
			// Frees the camera and recorder whenever the preview surface goes away, stopping a
			// recording that is in progress.
			releaseRecorderAndCamera();
		}
	};

	private void setListeners() {
		backButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		lightButton.setOnClickListener(this);
		takeVideoButton.setOnClickListener(this);
		reTakeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// State 0 starts recording, 1 asks the handler to finish, 2 opens the saved clip in a
		// viewer; state 3 does nothing on this button.
		if (v == takeVideoButton) {
			if (recordState == 0) {
				startRecordingFixedSize();
			} else if (recordState == 1) {
				recordHandler.sendEmptyMessage(2);
			} else if (recordState == 2) {
				if (videoPath != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(videoPath), "video/mp4");
					startActivity(intent);
				} else {
					Toast.makeText(TakeVideoActivity.this,
							getString(R.string.tip_no_video),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v == backButton) {
			finish();
		} else if (v == switchCameraButton) {
			if (recordState == 1) {
				Toast.makeText(TakeVideoActivity.this,
						getString(R.string.tip_no_camera), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			switchCamera();
		} else if (v == lightButton) {
			// toggleFlashMode advances the index first, so the icon shows the new mode: starting
			// at 0, the first tap gives 1 and the "on" icon.
			toggleFlashMode("auto");
			switch (flashModeIndex) {
			case 0:
				lightButton.setBackgroundResource(R.drawable.modify_camera_light_auto);
				break;
			case 1:
				lightButton.setBackgroundResource(R.drawable.modify_camera_light_on);
				break;
			case 2:
				lightButton.setBackgroundResource(R.drawable.modify_camera_light_off);
				break;

			}
		} else if (v == reTakeButton) {
			// Tears down the current recorder and camera, stopping a running recording, then
			// starts a new file, so videoPath ends up pointing at the new clip.
			releaseRecorderAndCamera();
			startRecordingFixedSize();

		} else if (v == sendButton) {
			// videoPath is set as soon as storage is mounted, before the recorder is prepared, so
			// a non-null path here is what gets returned.
			if (videoPath != null) {
				Intent intent = new Intent();
				intent.putExtra("selCameraVideo", videoPath);
				setResult(ResultCode.SELECT_CAMERA_VIDEO, intent);
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing in onStop frees the camera whenever the activity is no longer visible.
		releaseRecorderAndCamera();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the state set to 0, a later releaseRecorderAndCamera resets and releases the
			// recorder without calling stop().
			recordState = 0;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	private void startRecording() {
		// Reached from startRecordingFixedSize's outer catch; unlike that method it takes the
		// first supported video size and unlocks the camera after setting up the recorder.
		try {

			videoPath = null;
			// When external storage is not mounted, nothing is set up, videoPath stays null and
			// recordState is unchanged.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// The file is named by the current time in milliseconds, so each start writes a
				// new file in Constant.VIDEO_DIR.
				videoPath = new File(Constant.VIDEO_DIR, System.currentTimeMillis()
						+ ".mp4").getAbsolutePath();
				File file = new File(Constant.VIDEO_DIR);
				if (!file.exists()) {
					file.mkdirs();
				}

				openCamera();

				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
				}

				mediaRecorder.reset();
				mediaRecorder.setCamera(camera);
				mediaRecorder.setOrientationHint(90);
				mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());// 预览窗口
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);// 音频源
				mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 录像输出格式
				mediaRecorder
						.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频编码格式
				mediaRecorder.setAudioSamplingRate(8000);
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码格式
				// 1.5 * 1024 * 1024 = 1572864 bits per second.
				mediaRecorder.setVideoEncodingBitRate((int) (1.5 * 1024 * 1024));
				List<Camera.Size> videoSizes = camera.getParameters()
						.getSupportedVideoSizes();
				// Uses the first entry of the list the device reports; with a null or empty list
				// the recorder keeps its own default size.
				if (videoSizes != null && videoSizes.size() > 0) {
					mediaRecorder.setVideoSize(videoSizes.get(0).width,
							videoSizes.get(0).height);
				}

				// Unlocking hands the camera to the MediaRecorder so it can capture from it.
				camera.unlock();
				mediaRecorder.setVideoFrameRate(30);
				mediaRecorder.setOutputFile(videoPath);
				// 50 * 1000 = 50000 ms, the same limit the UI timer enforces with its 50 ticks.
				mediaRecorder.setMaxDuration(50 * 1000);
				mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						// This listener only shows a toast; moving the UI to the finished state is
						// done by the timer through recordHandler message 2.
						if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
							Toast.makeText(TakeVideoActivity.this,
									"take video end", Toast.LENGTH_SHORT).show();
						}
					}
				});

				try {
					mediaRecorder.prepare();
					mediaRecorder.start();
					recordState = 1;
					recordSeconds = 0;
					// Message 0 makes recordHandler update the buttons and start the one-second
					// Timer.
					recordHandler.sendEmptyMessage(0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// State 3 makes switchCamera stop after releasing the camera and makes screen
					// taps skip autofocus.
					recordState = 3;
				} catch (IOException e) {
					e.printStackTrace();
					recordState = 3;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			recordState = 3;
		}
	}

	@SuppressLint("NewApi")
	private synchronized void startRecordingFixedSize() {
		try {

			videoPath = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				videoPath = new File(Constant.VIDEO_DIR, System.currentTimeMillis()
						+ ".mp4").getAbsolutePath();
				File file = new File(Constant.VIDEO_DIR);
				if (!file.exists()) {
					file.mkdirs();
				}

				// The camera is needed here because setCamera below attaches the recorder to it.
				openCamera();
				// The camera is unlocked before setCamera() so MediaRecorder can take it over.
				// releaseRecorderAndCamera() locks it again before releasing it.
				camera.unlock();

				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
				}

				mediaRecorder.reset();
				mediaRecorder.setCamera(camera);
				mediaRecorder.setOrientationHint(90);
				mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());// 预览窗口
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);// 音频源
				mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 录像输出格式
				mediaRecorder
						.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频编码格式
				mediaRecorder.setAudioSamplingRate(8000);
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码格式
				mediaRecorder.setVideoEncodingBitRate((int) (1.5 * 1024 * 1024));
				// A fixed 640x480 size; failures from prepare() or start() only set state 3 in the
				// inner catches, while other exceptions reach the outer catch.
				mediaRecorder.setVideoSize(640, 480);
				mediaRecorder.setVideoFrameRate(30);
				mediaRecorder.setOutputFile(videoPath);
				mediaRecorder.setMaxDuration(50 * 1000);
				mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
							Toast.makeText(TakeVideoActivity.this,
									"take video end", Toast.LENGTH_SHORT).show();
						}
					}
				});

				try {
					mediaRecorder.prepare();
					mediaRecorder.start();
					recordState = 1;
					recordSeconds = 0;
					recordHandler.sendEmptyMessage(0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					recordState = 3;
				} catch (IOException e) {
					e.printStackTrace();
					recordState = 3;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			recordState = 3;
			// Releasing first nulls both recorder and camera, so startRecording reopens the camera
			// through openCamera and builds a fresh MediaRecorder.
			releaseRecorderAndCamera();
			startRecording();
		}
	}

	public void releaseRecorderAndCamera() {
		if (mediaRecorder != null) {

			try {
				mediaRecorder.setOnInfoListener(null);
				// stop() is called only while the state says a recording is running; in every
				// other state the recorder is just reset and released.
				if (recordState == 1) {
					mediaRecorder.stop();
					// Waits 500 ms on the calling thread after stop(); called from recordHandler
					// or a lifecycle method, that is the main thread.
					Thread.sleep(500);
					recordState = 0;
				}
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception e) {
				// Even when stop() or the wait throws, the recorder is reset, released and nulled
				// so the next start builds a new one.
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
		if (camera != null) {
			// lock() takes the camera back from the recorder before release.
			camera.lock();
			camera.release();
			camera = null;
		}

		if (recordTimer != null) {
			// Cancelling stops further ticks; the handler replaces recordTimer with a new Timer on
			// the next start.
			recordTimer.cancel();
		}

	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * the Timer thread posts to it instead of touching the views.
	 */
	private Handler recordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				sendButton.setVisibility(View.INVISIBLE);
				reTakeButton.setVisibility(View.VISIBLE);
				takeVideoButton.setBackgroundResource(R.drawable.tool_take_videostop);
				timeText.setText("00:00:00");
				// A Timer left from an earlier recording is cancelled so two never tick together.
				if (recordTimer != null) {
					recordTimer.cancel();
				}
				recordTimer = new Timer();
				// First tick after 1000 ms and then every 1000 ms.
				recordTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						recordSeconds++;

						// On the 50th tick the timer cancels itself and sends message 2, about 50
						// seconds after the start.
						if (recordSeconds >= 50) {
							recordTimer.cancel();
							recordHandler.sendEmptyMessage(2);
						} else {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = recordSeconds;
							recordHandler.sendMessage(msg);
						}
					}
				}, 1000, 1000);

				break;
			case 1:
				// The seconds are not zero-padded, so 7 shows as "00:00:7" and 12 as "00:00:12".
				timeText.setText("00:00:" + recordSeconds);
				break;
			case 2:
				// Sets state 2 before the release call, so the button then offers playback and the
				// send button appears.
				recordState = 2;
				releaseRecorderAndCamera();
				takeVideoButton
						.setBackgroundResource(R.drawable.tool_take_video_done);
				sendButton.setVisibility(View.VISIBLE);
				break;

			}

		};
	};

	/**
	 * 根据屏幕旋转返回相机预览的显示角度
	 */
	public static int getDisplayRotation(Activity activity) {
		// Maps display rotation to preview degrees: ROTATION_0 gives 90, ROTATION_180 gives 270,
		// ROTATION_270 gives 180, and ROTATION_90 falls through to 0.
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 90;
		case Surface.ROTATION_180:
			return 270;
		case Surface.ROTATION_270:
			return 180;
		}
		return 0;
	}

	public synchronized void toggleFlashMode(String defaultMode) {
		// Cycles 0, 1, 2, 0; for example index 2 becomes (2 + 1) % 3 = 0, which is auto.
		flashModeIndex = (flashModeIndex + 1) % 3;
		// The switch always assigns mode, so defaultMode's value is replaced in every case.
		String mode = defaultMode;
		switch (flashModeIndex) {
		case 0:
			mode = Camera.Parameters.FLASH_MODE_AUTO;
			break;
		case 1:
			mode = Camera.Parameters.FLASH_MODE_ON;
			break;
		case 2:
			mode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		default:
			mode = Camera.Parameters.FLASH_MODE_AUTO;
			break;
		}
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				List<String> modes = params.getSupportedFlashModes();
				String flashMode = params.getFlashMode();
				// Parameters are written only if the device lists flash modes, the mode differs
				// from the current one and the mode is supported; otherwise the index still
				// advances.
				if (modes != null && !mode.equals(flashMode)) {
					if (modes.contains(mode)) {
						params.setFlashMode(mode);
						camera.setParameters(params);
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void switchCamera() {
		// The old camera is released first, because a second camera generally cannot be opened
		// while this one is held.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// In the error state the camera stays released and null, so no preview is shown.
		if (recordState == 3) {
			return;
		}
		// The next index wraps around; with two cameras, id 1 becomes (1 + 1) % 2 = 0.
		camera = Camera.open((currentCameraId + 1) % cameraCount);
		currentCameraId = (currentCameraId + 1) % cameraCount;
		try {
			camera.setPreviewDisplay(this.surfaceHolder);
			camera.setDisplayOrientation(getDisplayRotation(this));
			configureCameraSize();
			camera.startPreview();
		} catch (IOException e) {
			// If attaching the preview fails, the new camera is released and the field nulled.
			e.printStackTrace();
			camera.release();
			camera = null;
		}
	}

	private void configureCameraSize() {
		chooseCameraSizes();
	}

	private void chooseCameraSizes() {
		Camera.Parameters parameters = camera.getParameters();
		int previewWidth = 0;
		int previewHeight = 0;
		List<Camera.Size> list = parameters.getSupportedPreviewSizes();
		// Each pass overwrites the result with the larger values of one adjacent pair, so only the
		// last pair counts; for [1920x1080, 1280x720, 640x480] the loop ends at 1280x720.
		for (int j = 0; j < list.size() - 1; j++) {
			int front = list.get(j).width;
			int frontHeight = list.get(j).height;
			int end = list.get(j + 1).width;
			int endHeight = list.get(j + 1).height;
			Log.debug(logTag, j + " previewSize:" + front + ";"
					+ frontHeight);
			Log.debug(logTag, (j + 1) + " previewSize:" + end + ";"
					+ endHeight);
			previewWidth = front >= end ? front : end;
			previewHeight = frontHeight >= endHeight ? frontHeight : endHeight;
		}
		// Raises each value to at least the first entry's; in the example 1280 <= 1920 and 720 <=
		// 1080 give 1920x1080, and a one-entry list skips the loop and uses that entry.
		if (previewWidth <= list.get(0).width) {

			previewWidth = list.get(0).width;
		}

		if (previewHeight <= list.get(0).height) {
			previewHeight = list.get(0).height;
		}

		Log.debug(logTag, "sel previewSize:" + previewWidth + ";"
				+ previewHeight);
		parameters.setPreviewSize(previewWidth, previewHeight);

		list = parameters.getSupportedPictureSizes();
		int width = 0;
		int pictureHeight = 0;

		// Same pairwise pass as for the preview, with width and height chosen separately.
		for (int k = 0; k < list.size() - 1; k++) {
			int front = list.get(k).width;
			int frontHeight = list.get(k).height;
			int end = list.get(k + 1).width;
			int endHeight = list.get(k + 1).height;
			Log.debug(logTag, k + " picTuresize:" + end + ";"
					+ endHeight);
			Log.debug(logTag, (k + 1) + " picTuresize:" + end + ";"
					+ endHeight);
			width = front >= end ? front : end;
			pictureHeight = frontHeight >= endHeight ? frontHeight
					: endHeight;
		}
		// Here the first entry is an upper bound: for [4000x3000, 1600x1200, 640x480] the loop
		// yields 1600x1200, which is not above 4000x3000 and so stays.
		if (width > list.get(0).width) {
			width = list.get(0).width;
		}
		if (pictureHeight > list.get(0).height) {
			pictureHeight = list.get(0).height;
		}
		Log.debug(logTag, "sel picTuresize:" + width + ";"
				+ pictureHeight);
		parameters.setPictureSize(width, pictureHeight);
		camera.setParameters(parameters);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// A tap asks for autofocus only while a camera is open and the state is not an error; the
		// result is only logged.
		if (camera != null && recordState != 3) {
			camera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera focusCamera) {
					Log.info(logTag, "onTouchEvent autou focus:" + success);

				}
			});
		}
		return super.onTouchEvent(motionEvent);

	}

	protected void invokeSetDisplayOrientation(Camera camera, int degrees) {
		// Finds setDisplayOrientation by reflection at run time and calls it with the given
		// degrees; any exception is swallowed, leaving the orientation unchanged.
		try {
			Method extraFunction = camera.getClass().getMethod(
					"setDisplayOrientation", int.class);
			if (null != extraFunction) {
				extraFunction.invoke(camera, degrees);
			}
		} catch (Exception ex) {
		}
	}
}

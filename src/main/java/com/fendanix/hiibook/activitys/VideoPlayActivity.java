/*
 * Plays a video attachment passed in the intent, downloading it first when no local copy exists.
 * onCreate reads the attachment and index, registers for download status, then calls loadVideo,
 * which finds a file path for a meeting reply, a meeting or a mail message and either starts
 * playback through setupPlayer or starts a download. Download callbacks for the matching URL post
 * percentages to the main-thread handler. On completion the handler calls loadVideo again, which
 * plays the file without starting a second download. Once playback is prepared, a TimeThread posts
 * an elapsed-seconds counter every second until onDestroy stops it.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Acts as its own click listener and download status listener. The download listener is registered
 * in onCreate and removed in onDestroy, so callbacks only reach a live activity.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener,
		OnRetryableFileDownloadStatusListener {

	/**
	 * newIntent writes these keys and onCreate reads them back, so both sides must use the same
	 * constants.
	 */
	protected static final String VIDEO_PATH_KEY = "video_path",
			ATTACH_INDEX_KEY = "attach_index";

	private TextView titleView;
	private Button backButton, menuButton;
	private VideoView videoView;
	private TextView progressValueView, progressPlayView;
	private Serializable attachment;// 视频文件
	private String localPath;// 本地路径
	private int attachIndex;// 如果是附件集合此isv索引

	/**
	 * Created anew each time the player reports prepared; onDestroy stops only the latest
	 * instance.
	 */
	private TimeThread timeThread;
	private String TAG = VideoPlayActivity.class.getSimpleName();
	private Long annexId = 0l;
	private int replyId = 0;
	private boolean finishing = false;
	/**
	 * Starts as an empty string so the URL comparison in the download callbacks can run before any
	 * download has begun. It is set to the remote path only when this screen starts a download.
	 */
	private String annexPath = "";

	/**
	 * The extras are added only for a non-null path. Without them onCreate gets a null attachment,
	 * loadVideo matches no branch, and the index defaults to 0.
	 */
	public static Intent newIntent(Context packageContext, Serializable path, int index) {
		Intent intent = new Intent(packageContext, VideoPlayActivity.class);
		if (path != null) {
			intent.putExtra(VIDEO_PATH_KEY, path);
			intent.putExtra(ATTACH_INDEX_KEY, index);
		}
		return intent;
	}

	/**
	 * Runs on the main thread so background callbacks can update views: what 0 reloads after a
	 * finished download, what 1 shows playback seconds (arg1 = duration, arg2 = elapsed), what 2
	 * shows the download percentage held in obj.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Passing true lets loadVideo play a file that now exists, but prevents a second
				// download if it is still missing.
				loadVideo(true);
				break;
			case 1:
				int duration = msg.arg1;
				int second = msg.arg2;
				// TimeThread's final message carries duration + 1, so this check keeps the label
				// from going past the total.
				if (second <= duration) {
					progressPlayView.setText(second + "/" + duration + " S");
				}
				break;
			case 2:
				int percentage = (Integer) msg.obj;
				// At 100 or more the label is hidden and cleared, leaving only the playback
				// counter visible.
				if (percentage >= 100) {
					progressValueView.setVisibility(View.INVISIBLE);
					progressValueView.setText("");
				} else {
					progressValueView.setVisibility(View.VISIBLE);
					progressValueView.setText(percentage + "%");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);
		attachment = getIntent().getSerializableExtra(VIDEO_PATH_KEY);
		attachIndex = getIntent().getIntExtra(ATTACH_INDEX_KEY, 0);
		initViews();
		initListeners();
		// Registered before loadVideo so status events for a download started there reach this
		// activity.
		FileDownloader.registerDownloadStatusListener(this);
		loadVideo(false);

	}

	// Binds the title bar, progress labels and the video view.
	private void initViews() {
		View titleLayout = findViewById(R.id.main_title);
		titleLayout.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) titleLayout.findViewById(R.id.back);
		titleView = (TextView) titleLayout.findViewById(R.id.title);
		menuButton = (Button) titleLayout.findViewById(R.id.menu);
		backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
		titleView.setText(getString(R.string.tv_video));
		progressValueView = (TextView) findViewById(R.id.progress_value);
		progressPlayView = (TextView) findViewById(R.id.progress_play);
		videoView = (VideoView) findViewById(R.id.videoView1);

	}

	// Registers the click listener of the back button.
	private void initListeners() {
		backButton.setOnClickListener(this);
	}

	/**
	 * Picks a path in this order: the attachment's own local path if that file exists, then the
	 * derived target path if a remote path is known. If neither file exists, a download is started
	 * only on the first call (isAgain false) and only when the status value is not 1. An index
	 * past the end of the list does nothing and shows no message.
	 */
	private void loadVideo(boolean isAgain) {
		if (videoView != null) {
			if (attachment instanceof MeetingReplyLinkLocal) {
				MeetingReplyLinkLocal meetingReplyLinkLocal = (MeetingReplyLinkLocal) attachment;
				if (meetingReplyLinkLocal.getMeetingAnnexs().size() > attachIndex) {
					MeetingAnnexsLocal videoLocalAttachment = meetingReplyLinkLocal
							.getMeetingAnnexs().get(attachIndex);
					if (videoLocalAttachment != null) {
						annexId = videoLocalAttachment.getId();
						replyId = videoLocalAttachment.getReplyId();
						if (videoLocalAttachment.getLocalPath() != null
								&& new File(videoLocalAttachment.getLocalPath()).exists()) {// 本地添加附件
							localPath = videoLocalAttachment.getLocalPath();
							setupPlayer(0);
						} else {// 此处为附件路径下载处理
							if (videoLocalAttachment.getAnnexPath() != null) {
								// The download target; the completion callback reloads from this
								// same path.
								localPath = videoLocalAttachment.getTargetPathHashCodePath();
								Log.info(TAG, "local path is:" + localPath + " "
										+ meetingReplyLinkLocal.getStatus() + " " + videoLocalAttachment.getStatus());
								if (new File(localPath).exists()) {
									setupPlayer(0);
								} else {
									if (!isAgain) {
										if (meetingReplyLinkLocal.getStatus() != 1) {
											annexPath = videoLocalAttachment.getAnnexPath();
											FileUpdownController
													.getInstance(getApplication()).downloadFile(
															annexPath, localPath);
										}
									}
								}

							}
						}
					} else {
						Toast.makeText(this,
								getString(R.string.tv_video_not_in), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (attachment instanceof MeetingLinkLocal) {
				// Same resolution as the meeting-reply branch, for a meeting's attachment list.
				MeetingLinkLocal meetingLinkLocal = (MeetingLinkLocal) attachment;
				if (meetingLinkLocal.getMeetingAnnexs().size() > attachIndex) {
					MeetingAnnexsLocal videoLocalAttachment = meetingLinkLocal
							.getMeetingAnnexs().get(attachIndex);
					if (videoLocalAttachment != null) {
						annexId = videoLocalAttachment.getId();
						replyId = videoLocalAttachment.getReplyId();
						if (videoLocalAttachment.getLocalPath() != null
								&& new File(videoLocalAttachment.getLocalPath()).exists()) {
							localPath = videoLocalAttachment.getLocalPath();
							setupPlayer(0);
						} else {// 此处为附件路径下载处理
							if (videoLocalAttachment.getAnnexPath() != null) {
								localPath = videoLocalAttachment.getTargetPathHashCodePath();
								Log.info(TAG, "local path is:" + localPath);
								if (new File(localPath).exists()) {
									setupPlayer(0);
								} else {
									if (!isAgain) {
										if (meetingLinkLocal.getStatus() != 1) {
											annexPath = videoLocalAttachment.getAnnexPath();
											FileUpdownController
													.getInstance(getApplication()).downloadFile(
															annexPath, localPath);
										}
									}
								}
							}

						}
					} else {
						Toast.makeText(this,
								getString(R.string.tv_video_not_in), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (attachment instanceof MailUserMessage) {// 邮件视频
				// Only the first attachment of the mail is used; attachIndex has no effect here.
				MailUserMessage mail = (MailUserMessage) attachment;
				List<MailAttachment> attachList = mail
						.getAttachs();
				if (attachList != null && attachList.size() != 0) {
					annexId = attachList.get(0).getId();
					replyId = attachList.get(0).getRly_msgId();
					if (attachList.get(0).getPath() != null
							&& new File(attachList.get(0).getPath())
									.exists()) {
						localPath = attachList.get(0).getPath();
						setupPlayer(0);
					} else {// 此处为附件路径下载处理
						if (attachList.get(0).getServerPaht() != null) {
							localPath = attachList.get(0).getTargetPathHashCodePath();
							Log.info(TAG, "local path is:" + localPath);
							if (new File(localPath).exists()) {
								setupPlayer(0);
							} else {
								if (!isAgain) {
									if (attachList.get(0).getStatus() != 1) {
										annexPath = attachList.get(0).getServerPaht();
										FileUpdownController
												.getInstance(getApplication())
												.downloadFile(
														annexPath,
														localPath);
									}
								}
							}

						}
					}
				} else {
					Toast.makeText(this, getString(R.string.tv_video_not_in), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Playback starts in the prepared callback instead of right away, because the media duration
	 * needed by TimeThread is only known once the player is prepared.
	 */
	private void setupPlayer(int position) {
		videoView.setVideoPath(localPath);
		// 准备播放回调
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// 开始播放
						videoView.start();
						// A new counter starts at 0 seconds for this prepared video.
						timeThread = new TimeThread();
						timeThread.setDuration(mp.getDuration());
						timeThread.start();
					}
				});
		// 播放失败回调
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.info(TAG, "error");
				// Returning false leaves VideoView's own error handling in place.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// 解注册
		FileDownloader.unregisterDownloadStatusListener(VideoPlayActivity.this);
		// stop time thread.
		if (timeThread != null) {
			// The flag ends the loop at its next check. The interrupt wakes the thread from sleep
			// at once, so it exits through InterruptedException instead of waiting up to a second.
			timeThread.setStopRequested(true);
			timeThread.interrupt();
		}
		videoView.stopPlayback();
		super.onDestroy();
	}

	/**
	 * Counts wall-clock seconds after playback starts rather than reading the player's position,
	 * so pausing or seeking does not affect the numbers shown.
	 */
	private class TimeThread extends Thread {
		private boolean stopRequested = false;
		private int duration = 0;
		private int second = 0;

		@Override
		public void run() {
			super.run();
			try {
				// Example: a 65,400 ms video gives duration 65. Messages carry seconds 1 through
				// 66, and the handler ignores the last one because 66 > 65.
				while (!stopRequested && second <= duration) {
					second++;
					sleep(1000);
					Message message = new Message();
					message.what = 1;
					message.arg1 = duration;
					message.arg2 = second;
					handler.sendMessage(message);
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				Log.info(TAG, "time thread get stop");
			}
		}

		public void setStopRequested(boolean stopRequested) {
			this.stopRequested = stopRequested;
		}

		public void setDuration(int duration) {
			// Converts milliseconds to whole seconds. Integer division already drops the
			// remainder, so 65,400 gives 65.
			this.duration = (int) Math.floor(duration / 1000);
		}
	}

	/**
	 * Only the downloading and completed states affect this screen; the other callbacks are left
	 * empty.
	 */
	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadfileInfo) {
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadfileInfo) {
	}

	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadfileInfo) {
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadfileInfo) {
	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadfileInfo,
			float downloadSpeedInKBps, long elapsedDownloadTimeInMillis) {
		if (downloadfileInfo != null && annexPath.equals(downloadfileInfo.getUrl())) {
			// Computes a whole percentage: the fraction is scaled by 10,000, rounded, then
			// integer-divided by 100. Example: 3 MB of 8 MB gives 0.375 → 3750 → 37, shown as
			// "37%".
			long rate = Math.round((double) (downloadfileInfo.getDownloadedSize() / 1024.0F / 1024.0F)
					/ (downloadfileInfo.getFileSize() / 1024.0F / 1024.0F) * 100.0 * 100.0) / 100L;
			Message message = new Message();
			message.what = 2;
			message.obj = (int) rate;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadfileInfo) {
		if (downloadfileInfo != null && annexPath.equals(downloadfileInfo.getUrl())) {
			Message message = new Message();
			message.what = 2;
			message.obj = 100;
			handler.sendMessage(message);
			// The 500 ms delay lets the 100% message be handled first, and then what 0 reloads and
			// plays the finished file.
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	@Override
	public void onFileDownloadStatusFailed(String filePath,
			DownloadFileInfo downloadfileInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
	}

	@Override
	public void onClick(View v) {
		if (backButton == v) {
			finishing = true;
			finish();
		}
	}

}

/*
 * Plays one video attachment carried in the fragment's Serializable argument. The argument is
 * either a MeetingReplyLinkLocal, where the annex is chosen by attachIndex, or a MailUserMessage,
 * where the first attachment is used. Whenever the page becomes visible, loadVideo looks for an
 * existing local file and prepares the VideoView, or else starts a download through
 * FileUpdownController. The fragment stays registered as a FileDownloader listener from onCreate
 * to onDestroy, and matching progress and completion callbacks become handler messages that update
 * the percent label and, after completion, call loadVideo again so the new file plays. Once
 * prepared, playback starts and a TimeThread posts elapsed seconds once per second until
 * stopPlayback ends both.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.pageshow.CustomPaperAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ViewPaperVideoFragment extends Fragment implements OnRetryableFileDownloadStatusListener {

    private String tag = "ViewPaperVideoFragment";
    /**
     * Bundle key for the whole payload object (a MeetingReplyLinkLocal or MailUserMessage), not
     * for a path string; onCreate reads it back into data.
     */
    protected static final String KEY_VIDEO_PATH = "video_path";
    /**
     * Index into the meeting reply's annex list; newInstance always stores 0, and the mail branch
     * of loadVideo ignores it.
     */
    protected static final String KEY_ATTACH_INDEX = "attach_index";
    /**
     * Reported to the item click listener on tap; nothing in this class changes it, so it stays 0.
     */
    private int position = 0;
    private int attachIndex = 0;
    private View rootView;
    private Activity activity;
    private DisplayImageOptions imageOptions;
    private CustomPaperAdapter.OnItemClickListener listener;
    private VideoView videoView;
    private Serializable data;
    private TextView progressValue, playProgress;
    private TimeThread timeThread;
    /**
     * Mirrors the last setUserVisibleHint value so onResume loads only for the page the pager is
     * showing.
     */
    private boolean visibleToUser = false;
    private MeetingAnnexsLocal annex;
    private MailAttachment attachment;
    /**
     * File that prepareVideo hands to the VideoView and that the error listener deletes; loadVideo
     * sets it before any prepare or download.
     */
    private String localPath;
    private int retryCount = 0;
    /**
     * URL of the download this fragment started. Because the listener hears about every download,
     * the progress and completion callbacks act only when fileInfo's URL equals this value. It
     * stays empty until loadVideo starts a download.
     */
    private String remotePath = "";

    /**
     * Keeps the payload in the arguments bundle so it is restored when the fragment is re-created,
     * with the attachment index fixed at 0.
     */
    public static ViewPaperVideoFragment newInstance(Serializable data) {
        ViewPaperVideoFragment fragment = new ViewPaperVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_VIDEO_PATH, data);
        bundle.putInt(KEY_ATTACH_INDEX, 0);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity attachedActivity) {
        super.onAttach(attachedActivity);
        // loadVideo checks this field for null before showing toasts or starting downloads, so
        // both are skipped until the fragment is attached.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = getArguments().getSerializable(KEY_VIDEO_PATH);
            attachIndex = getArguments().getInt(KEY_ATTACH_INDEX, 0);
        }
        // Paired with the unregister call in onDestroy, so callbacks arrive for the fragment's
        // whole lifetime, not only while its view exists.
        FileDownloader.registerDownloadStatusListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the player and the timer thread when the view goes away.
        stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();
        rootView = inflater.inflate(R.layout.videoplay_fragment, container, false);
        // Must follow the inflate, because initViews looks its views up in rootView.
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setUserVisibleHint can arrive before onCreateView, and loadVideo then returns early on a
        // null videoView; this call covers that case once the view exists.
        if (visibleToUser) {
            loadVideo(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.info(tag, "isVisibleToUser=" + isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (visibleToUser) {
            loadVideo(false);
        } else {
            // Leaving the page stops playback and the timer instead of letting an off-screen video
            // keep playing.
            stopPlayback();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.info(tag, "onDetach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.info(tag, "onHiddenChanged " + hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileDownloader.unregisterDownloadStatusListener(this);
    }

    private void initViews() {
        progressValue = (TextView) rootView.findViewById(R.id.progress_value);
        playProgress = (TextView) rootView.findViewById(R.id.progress_play);
        videoView = (VideoView) rootView.findViewById(R.id.videoView1);
        // Returning true consumes every touch, so the VideoView's own touch handling never runs;
        // only ACTION_UP is forwarded, as a tap at position.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.onItemView(v, position);
                        }
                        break;
                }
                return true;
            }
        });
    }

    public CustomPaperAdapter.OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(CustomPaperAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves the file to play in this order: the entity's own local path if that file exists,
     * then the hashed target path if it exists, and otherwise a download to the hashed path.
     * isAutoDownload is true only for the reload after a completed download, and it stops that
     * reload from starting another download.
     */
    private void loadVideo(boolean isAutoDownload) {
        if (videoView == null || data == null) {
            return;
        }
        if (data instanceof MeetingReplyLinkLocal) {
            MeetingReplyLinkLocal replyLink = (MeetingReplyLinkLocal) data;
            // A list shorter than attachIndex + 1 falls through silently, with no toast.
            if (replyLink.getMeetingAnnexs() != null && replyLink.getMeetingAnnexs().size() > attachIndex) {
                annex = replyLink.getMeetingAnnexs().get(attachIndex);
                if (annex != null) {
                    if (annex.getLocalPath() != null && new File(annex.getLocalPath()).exists()) {
                        localPath = annex.getLocalPath();
                        prepareVideo(0);
                    } else if (annex.getAnnexPath() != null) {
                        localPath = annex.getTargetPathHashCodePath();
                        Log.info(tag, "local path is:" + localPath + " " + replyLink.getStatus() + " " + annex.getStatus());
                        if (new File(localPath).exists()) {
                            //已经下载过的文件，不触发重新下载的动作
                            prepareVideo(0);
                        } else if (!isAutoDownload && replyLink.getStatus() != 1 && activity != null) {
                            // A download starts only when this is not an auto reload, the reply
                            // link's status is not 1 and an activity is attached. remotePath is
                            // set first so the download callbacks can match it.
                            remotePath = annex.getAnnexPath();
                            FileUpdownController.getInstance(activity.getApplication()).
                                    downloadFile(remotePath, localPath);
                        }
                    }
                } else {
                    // Reached only when the annex entry at attachIndex is null.
                    if (activity != null) {
                        Toast.makeText(activity, getString(R.string.tip_video_not_exists), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (data instanceof MailUserMessage) {
            MailUserMessage message = (MailUserMessage) data;
            List<MailAttachment> attachments = message.getAttachs();
            if (attachments != null && attachments.size() != 0) {
                // Only the first attachment is used here, whatever attachIndex holds.
                attachment = attachments.get(0);
                if (attachment.getPath() != null && new File(attachment.getPath()).exists()) {
                    localPath = attachment.getPath();
                    prepareVideo(0);
                } else if (attachment.getServerPaht() != null) {
                    localPath = attachment.getTargetPathHashCodePath();
                    Log.info(tag, "local path is:" + localPath);
                    if (new File(localPath).exists()) {
                        //已经下载过的文件，不触发重新下载的动作
                        prepareVideo(0);
                    } else if (!isAutoDownload && attachment.getStatus() != 1 && activity != null) {

                        // Same conditions as the meeting branch, except that the status checked is
                        // the attachment's own.
                        remotePath = attachment.getServerPaht();
                        FileUpdownController.getInstance(activity.getApplication()).
                                downloadFile(remotePath, localPath);
                    }
                }
            } else {
                // Shown when the message's attachment list is null or empty.
                if (activity != null) {
                    Toast.makeText(activity, getString(R.string.tip_video_not_exists), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only sets the path and the listeners; the VideoView prepares the file itself, and nothing
     * plays until the prepared callback starts it.
     */
    private void prepareVideo(int position) {
        videoView.setVideoPath(localPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                videoView.start();
                timeThread = new TimeThread();
                // getDuration is in milliseconds; setDuration turns it into whole seconds.
                timeThread.setDuration(player.getDuration());
                timeThread.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.info(tag, "error");
                //播放出错，可能是文件损坏，删除本地文件
                File file = new File(localPath);
                if (file.exists()) {
                    // With the file deleted, the next loadVideo that is not an auto reload finds
                    // no local copy and downloads it again.
                    file.delete();
                }
                // Returning false leaves the error to the VideoView's default handling.
                return false;
            }
        });
    }

    /**
     * 停止视频播放等操作
     */
    public void stopPlayback() {
        // The flag ends the loop at its next check, and the interrupt wakes the thread from sleep;
        // the resulting InterruptedException also ends run.
        if (timeThread != null) {
            timeThread.setStopped(true);
            timeThread.interrupt();
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Only the downloading and completed statuses drive the screen; the other callbacks are left
     * empty.
     */
    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo fileInfo, int total) {

    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo fileInfo) {

    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo fileInfo) {

    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo fileInfo) {

    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo fileInfo, float downloadSpeed, long speed) {
        if (fileInfo != null && this.remotePath.equals(fileInfo.getUrl())) {
            // Whole percent after dropping two decimals by integer division. For 1 MB downloaded
            // of 3 MB: 0.3333 × 10000 = 3333.33, rounded to 3333, then 3333 / 100 = 33.
            long percent = Math.round(((double) (fileInfo.getDownloadedSizeLong() / 1024.0f / 1024.0f)) / ((double) (fileInfo.getFileSizeLong() / 1024.0f / 1024.0f)) * 100 * 100) / 100;
            Message message = new Message();
            message.what = 2;
            message.obj = (int) percent;
            // Case 2 of the handler unboxes the Integer in obj, and sending through the handler
            // moves the label update onto the handler's thread.
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo fileInfo) {

    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo fileInfo) {
        //数据下载完成
        if (fileInfo != null && this.remotePath.equals(fileInfo.getUrl())) {
            // Forcing 100 hides the percent label. 500 ms later, message 0 reruns loadVideo with
            // isAutoDownload true, which now finds the file at localPath and prepares it.
            Message message = new Message();
            message.what = 2;
            message.obj = 100;
            handler.sendMessage(message);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo fileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {

    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Code 0 reloads the video, 1 shows play time in seconds and 2 shows
     * a download percent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadVideo(true);
                    break;
                case 1: //处理播放时间
                    int duration = msg.arg1;
                    int currentTime = msg.arg2;
                    Log.info(tag, "视屏长度:" + duration + ";当前：" + currentTime);
                    // The last tick reports one second past the duration (see TimeThread), and
                    // this check keeps that value off the label.
                    if (currentTime <= duration) {
                        playProgress.setText(currentTime + "/" + duration + " S");
                    }
                    break;
                case 2: //处理下载进度
                    int percent = (Integer) msg.obj;
                    // 100 or more hides and clears the label; anything lower is shown as text such
                    // as 42%.
                    if (percent >= 100) {
                        progressValue.setVisibility(View.INVISIBLE);
                        progressValue.setText("");
                    } else {
                        progressValue.setVisibility(View.VISIBLE);
                        progressValue.setText(percent + "%");
                    }
                    break;
            }
        }
    };

    /**
     * Counts seconds since playback started instead of reading the player's position.
     */
    private class TimeThread extends Thread {
        private boolean stopped = false;
        private int durationSeconds = 0;
        private int elapsedSeconds = 0;

        @Override
        public void run() {
            super.run();
            try {
                // With durationSeconds 3 the loop sends 1, 2, 3 and then 4, because the check runs
                // before the increment; the handler drops the 4.
                while (!stopped && elapsedSeconds <= durationSeconds) {
                    elapsedSeconds++;
                    // Sleeping before sending makes the first message report 1, one second after
                    // playback starts.
                    sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = durationSeconds;
                    msg.arg2 = elapsedSeconds;
                    handler.sendMessage(msg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.info(tag, "time thread get stop");
            }
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        public void setDuration(int duration) {
            // Integer division already truncates: 65432 ms becomes 65 s. A duration under one
            // second, or -1, gives 0, so a single tick of 1 is sent and then dropped by the
            // handler.
            this.durationSeconds = (int) Math.floor(duration / 1000);
        }
    }
}

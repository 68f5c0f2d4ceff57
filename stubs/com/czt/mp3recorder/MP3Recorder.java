// Stand-in for the MP3 recorder library (com.czt.mp3recorder, not served by Maven Central): records the microphone
// to the given file with android.media.MediaRecorder. The stand-in writes AAC in an MPEG-4 container whatever the
// file's extension (MediaPlayer, which the app uses to read the duration, plays it either way).
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_STOPPED = 3;

    private MediaRecorder mediaRecorder;
    private String filePath;
    private int state = STATE_IDLE;
    /** 0 means no limit. */
    private int maxDuration;
    private long startTime;

    public MP3Recorder() {
    }

    /** The file of the current (or last) recording. */
    public String getFilePath() {
        return filePath;
    }

    /** Ms after which a recording stops by itself (set before start). */
    public void setMaxDuration(int maxDurationMs) {
        this.maxDuration = maxDurationMs;
    }

    /** Starts recording to the file, creating its folder. */
    public synchronized void start(String path) throws IOException {
        if (mediaRecorder != null) {
            stop();
        }
        filePath = path;
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        state = STATE_PREPARING;
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            if (maxDuration > 0) {
                recorder.setMaxDuration(maxDuration);
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            stop();
                        }
                    }
                });
            }
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            state = STATE_STOPPED;
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
        mediaRecorder = recorder;
        startTime = System.currentTimeMillis();
        state = STATE_RECORDING;
    }

    /**
     * Stops and releases the recorder.
     *
     * @return the recording's length in whole seconds, rounded up (0 when nothing was recording)
     */
    public synchronized int stop() {
        if (mediaRecorder == null) {
            if (state != STATE_IDLE) {
                state = STATE_STOPPED;
            }
            return 0;
        }
        long duration = System.currentTimeMillis() - startTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured; the file is then unusable but released below.
        }
        mediaRecorder.release();
        mediaRecorder = null;
        state = STATE_STOPPED;
        return (int) (duration % 1000 != 0 ? duration / 1000 + 1 : duration / 1000);
    }

    public int getState() {
        return state;
    }

    /** Sets the state, e.g. STATE_STOPPED after a start the app gave up on. */
    public void setState(int state) {
        this.state = state;
    }

    public synchronized boolean isRecording() {
        return mediaRecorder != null;
    }
}

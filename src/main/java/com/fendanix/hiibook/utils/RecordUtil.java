/*
 * Records microphone audio to an AMR file and plays audio back through Android's MediaRecorder and
 * MediaPlayer. startRecord sets the shared state field, configures the recorder on a new thread
 * and runs a one-second Timer that reports elapsed seconds and calls stopRecord at 60. stopRecord
 * tears down on a pooled thread and returns state to 0. setFilePath must be called before
 * startRecord. Each play method stops current playback, then prepares a fresh MediaPlayer on a
 * pooled thread, while the playing flag blocks a second start; static helpers play a bundled
 * sound, throttle replays and measure durations in whole seconds.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordUtil {

    /**
     * Narrowband AMR, the encoder chosen in startRecord, works at this 8000 Hz rate.
     */
    private static final int SAMPLE_RATE = 8000 ;   //8k

    /**
     * One recorder serves every recording of this instance: stopRecord and the failure paths reset
     * it, and only release() frees it.
     */
    private MediaRecorder recorder;
    private MediaPlayer player;

    private String logTag = "RecordUtil";
    private Timer timer;
    private String filePath;
    /**
     * Set before the pool task runs, so a second play call made while a player is still being
     * prepared is ignored; cleared on completion, on setup failure, or by stopPlaying when it
     * stops a playing player.
     */
    private boolean playing = false;
    /**
     * Moves from 0 to 1 in startRecord, from 1 to 2 on the first timer tick or from 1 to 3 on a
     * setup failure, and back to 0 in stopRecord.
     */
    private int state = 0;      //0 stopped 1 starting 2 recording 3 error
    private int elapsedSeconds = 0;
    /**
     * Static, so the throttle in canPlayAgain is shared by every instance; holds the time in
     * milliseconds of the last call that returned true.
     */
    public static long lastPlayTime = 0;

    private AnimationDrawable animation = null;

    /**
     * Called on the Timer's background thread, not the caller's.
     */
    public interface OnReceiveRecordTime {
        void onTick(int seconds);
    }

    public interface OnReceiveStopListener {
        void onStop();
    }

    public interface OnReceiveVoiceListener {
        void onDuration(int seconds);
    }

    public RecordUtil() {
        recorder = new MediaRecorder();
    }

    /**
     * Returns at once and does the storage checks and recorder setup on a new thread, so a failure
     * shows up only later as state 3 through getState.
     */
    public void startRecord(final OnReceiveRecordTime listener) {
        synchronized (this) {
            // Checking and setting state under the lock keeps two overlapping calls from both
            // configuring the recorder. A call while starting or recording is dropped; from
            // stopped or error a new start proceeds.
            if (state == 1 || state == 2) {
                return;
            } else {
                state = 1;
            }
        }

        new Thread() {
            @Override
            public void run() {
                super.run();

                elapsedSeconds = 0;
                String sDStateString = Environment.getExternalStorageState();
                // Recording only goes ahead when external storage is mounted read-write; otherwise
                // state becomes 3 and no timer starts, which leaves stopRecord only resetting the
                // recorder.
                if (!sDStateString.equals(Environment.MEDIA_MOUNTED)) {
                    Log.info(logTag, "SD Card is not mounted,It is  "
                            + sDStateString + ".");
                    state = 3;
                } else {
                    File file = new File(filePath).getParentFile();
                    if (!file.exists() && !file.mkdirs()) {
                        Log.info(logTag, filePath + ";Path to file could not be created");
                        state = 3;
                    } else {
                        try {
                            // MediaRecorder needs this order: source, output format, encoder and
                            // its settings, output file, then prepare before start; a call out of
                            // order throws IllegalStateException, handled below.
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            recorder.setAudioSamplingRate(SAMPLE_RATE);
                            recorder.setOutputFile(filePath);
                            recorder.prepare();

                            recorder.start();

                            timer = new Timer();
                            // With a delay of 0 the first tick runs at once and moves state from 1
                            // to 2. Ticks then come every 1000 ms, so ticks at 0 s, 1 s, … 59 s
                            // report 1 through 60, and the tick at about 59 s calls stopRecord
                            // with no listener.
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    elapsedSeconds++;
                                    if (elapsedSeconds == 1) {
                                        state = 2;
                                    }
                                    if (listener != null) {
                                        listener.onTick(elapsedSeconds);
                                    }
                                    // recording stops by itself after 60 seconds
                                    if (elapsedSeconds >= 60) {
                                        try {
                                            stopRecord(null);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 0, 1000);

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            // Resetting returns the recorder to its initial state so the next
                            // startRecord can configure it again, and state 3 keeps stopRecord
                            // from calling stop().
                            recorder.reset();
                            state = 3;
                        } catch (IOException e) {
                            e.printStackTrace();
                            recorder.reset();
                            state = 3;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Only queues the teardown on the shared pool and returns, so the lock covers just the
     * queueing; the listener signals when the work is done.
     */
    public synchronized void stopRecord(final OnReceiveStopListener listener) throws IOException {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // wait up to 5 seconds for the recorder to leave the starting state
                    long currentTimeMillis = System.currentTimeMillis();
                    // Polls every millisecond while state is 1, so a stop that arrives right after
                    // startRecord waits for the first tick or a failure before choosing whether to
                    // call stop().
                    while (state == 1) {
                        Thread.sleep(1);
                        if (System.currentTimeMillis() - currentTimeMillis >= 5000) {
                            break;
                        }
                    }
                    // The timer keeps running during this half-second pause, so one more onTick
                    // may arrive before it is cancelled.
                    Thread.sleep(500);
                    if (timer != null) {
                        timer.cancel();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.error(logTag, "InterruptedException", e);
                }

                // State 0 means nothing is left to tear down, so a repeated stopRecord only calls
                // its listener.
                if (state != 0) {
                    if (recorder != null) {
                        // stop() is called only once recording has reached state 2; after an
                        // error, or if state is still 1 when the wait ends, the recorder is only
                        // reset.
                        if (state == 2) {
                            try {
                                // Catching every exception from stop(), which throws when, for
                                // example, no audio data was captured, ensures reset() and the
                                // listener call still run.
                                recorder.setOnErrorListener(null);
                                recorder.stop();
                            } catch (IllegalStateException e) {
                                Log.warn(logTag, "stopRecord", e);
                            } catch (RuntimeException e) {
                                Log.warn(logTag, "stopRecord", e);
                            } catch (Exception e) {
                                Log.warn(logTag, "stopRecord", e);
                            }
                        }
                        recorder.reset();
                    }
                    state = 0;
                }

                // Runs on the pool thread, and is called even when there was nothing to stop.
                if (listener != null) {
                    listener.onStop();
                }
            }
        });
    }

    /**
     * @return 0 stopped, 1 starting, 2 recording, 3 error
     */
    public int getState() {
        return state;
    }

    /**
     * The recorder is created only in the constructor, so once it is released here this instance
     * cannot record again.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            stopPlaying();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * stopPlaying runs first and stops any earlier animation before this one is stored and
     * started; the completion handler's stopPlaying call stops it again.
     */
    public void playWithAnimation(final String path, AnimationDrawable animation, float volume, final OnReceiveStopListener listener) {
        stopPlaying();
        if (animation != null) {
            this.animation = animation;
            if (!animation.isRunning()) {
                animation.start();
            }
        }
        if (!playing) {
            playing = true;
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.info("RecordUtil", "normal 1 start play");
                        // The player is assigned on the pool thread, so isPlaying and stopPlaying
                        // see null until this line runs.
                        player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        player.start();
                        // On completion stopPlaying stops the animation, and playing is cleared
                        // here as well because stopPlaying clears it only while the player reports
                        // that it is playing.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlaying();
                                playing = false;
                                if (listener != null) {
                                    listener.onStop();
                                }
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        // Clearing the flag on any setup failure lets the next call start; an
                        // animation started above keeps running until stopPlaying.
                        playing = false;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        playing = false;
                    }
                }
            });
        }
    }

    public void playWithAnimation(final String path, AnimationDrawable animation) {
        stopPlaying();
        if (animation != null) {
            this.animation = animation;
            if (!animation.isRunning()) {
                animation.start();
            }
        }
        if (!playing) {
            playing = true;
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.info("RecordUtil", "normal 2 start play");
                        player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        player.start();
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlaying();
                                playing = false;
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        playing = false;
                    }
                }
            });
        }
    }

    /**
     * The listener is called on completion only, not when setup fails.
     */
    public void play(final String path, final OnReceiveStopListener listener) {
        stopPlaying();
        if (!playing) {
            playing = true;
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.info("RecordUtil", "normal 3 start play");
                        player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        player.start();
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlaying();
                                playing = false;
                                if (listener != null) {
                                    listener.onStop();
                                }
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        playing = false;
                    }
                }
            });
        }
    }

    public void play(final String path) {
        stopPlaying();
        if (!playing) {
            playing = true;
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.info("RecordUtil", " normal start play");
                        player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        player.start();
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlaying();
                                playing = false;
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        playing = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        playing = false;
                    }
                }
            });
        }
    }

    /**
     * Returns true at most once every three seconds.
     */
    public static boolean canPlayAgain() {
        // More than 3000 ms must pass: with the last accepted call at 10000 ms, a call at 13000
        // returns false and one at 13001 returns true and becomes the new mark. Rejected calls
        // leave the mark unchanged.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastPlayTime > 3000) {
            lastPlayTime = currentTimeMillis;
            return true;
        }
        return false;
    }

    /**
     * Plays msg.wav from the assets on a local MediaPlayer that is independent of every instance's
     * player and playing flag, so it can overlap other playback and releases itself when it ends.
     */
    public static void playSystemSound(final Context context) {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetFileDescriptor fileDescriptor = context.getAssets().openFd("msg.wav");

                    Log.info("RecordUtil", "system start play");
                    final MediaPlayer player = new MediaPlayer();
                    // Offset and length are passed because an asset descriptor refers to a region
                    // of the package file, not to a file of its own.
                    player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    player.prepare();
                    player.start();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            player.stop();
                            player.release();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asynchronous form of getVoiceDuration: the listener runs on the pool thread and gets 0
     * instead of an exception when MediaPlayer.create returns null.
     */
    public static void loadVoiceDuration(final Context context, final String uri, final OnReceiveVoiceListener listener) {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
                if(mediaPlayer == null){
                    if (listener != null) {
                        listener.onDuration(0);
                    }
                }else {
                    int duration = mediaPlayer.getDuration();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    // Rounds up to whole seconds: 2500 ms gives 2 + 1 = 3, while 3000 ms gives
                    // exactly 3.
                    if (duration % 1000 != 0) {
                        if (listener != null) {
                            listener.onDuration(duration / 1000 + 1);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDuration(duration / 1000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the duration in seconds, rounded up.
     */
    public static int getVoiceDuration(Context context,  String uri) throws IOException {
        // Blocks the calling thread while MediaPlayer.create prepares the file; a null result
        // becomes an IOException.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
        if(mediaPlayer == null) {
            throw new IOException("MediaPlayer create return null");
        }else {
            int duration = mediaPlayer.getDuration();
            mediaPlayer.reset();
            mediaPlayer.release();
            return duration % 1000 != 0 ? duration / 1000 + 1 : duration / 1000;
        }
    }

    public synchronized void stopPlaying() {
        // Only a player that is actually playing is stopped, reset, released and cleared, while
        // the animation is stopped in every case.
        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
            this.player.reset();
            this.player.release();
            this.player = null;
            playing = false;
        }
        if (this.animation != null) {
            if (this.animation.isRunning()) {
                this.animation.stop();
            }
            this.animation = null;
        }
    }

    /**
     * False while a player is still being prepared on the pool thread, even though playing is
     * already set.
     */
    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

}
